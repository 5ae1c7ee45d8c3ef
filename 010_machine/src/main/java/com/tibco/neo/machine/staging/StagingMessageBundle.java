/*
 * Holds localized message keys as public static BundleMessage fields, grouped for staging zip
 * creation, the URL connector, install and uninstall. No field is assigned in this class itself;
 * the static block hands this class to MessageBundle.initializeMessages when the class is first
 * loaded.
 */
package com.tibco.neo.machine.staging;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

public class StagingMessageBundle extends MessageBundle {
	/**
	 * Base name of the resource bundle that backs these messages.
	 */
	public static final String BUNDLE_NAME = "com.tibco.neo.machine.staging.Resources"; //$NON-NLS-1$

	// staging zip creation localizable text
	public static BundleMessage STAGING_ZIP_CREATE_TASK_NAME;
	/**
	 * StagingBuilder wraps IOExceptions from writing the staging zip in a BaseException with this
	 * message.
	 */
	public static BundleMessage STAGING_ZIP_IO_ERROR;
	public static BundleMessage STAGING_ZIP_COPYING;
	public static BundleMessage STAGING_ZIP_CHECKSUMMING;
	public static BundleMessage STAGING_ZIP_CANCEL;
	/**
	 * Formatted with no arguments to describe the TIBCOInstallation in each machine model
	 * fragment.
	 */
	public static BundleMessage STAGING_MACHINE_MODEL_FRAGMENT_DESC;
	
	// URL Connector messages
	public static BundleMessage URL_CONNECTOR_MALFORMED_URL;
	
	// install localizable text messages
	public static BundleMessage INSTALL_TASK_NAME;
	public static BundleMessage INSTALL_CHECKSUM_CONFLICT;
	public static BundleMessage INSTALL_DUPLICATE_FILE;
	public static BundleMessage INSTALL_INSTALL_ERROR;
	public static BundleMessage INSTALL_MISSING_STAGING_AREA_ENTRY;
	public static BundleMessage INSTALL_MISSING_SOURCE_INSTALLATION;
	public static BundleMessage INSTALL_NO_SUCH_INSTALLATION;
	public static BundleMessage INSTALL_SAME_RUM_DIFFERENT_FILE;
	public static BundleMessage INSTALL_RUM_CHECKSUM_CONFLICT;
	
	// uninstall localizable text messages
	public static BundleMessage UNINSTALL_ERROR;
	public static BundleMessage UNINSTALL_PF_DEPENDED_ON;
	public static BundleMessage UNINSTALL_PREFLIGHTING;
	public static BundleMessage UNINSTALL_DELETING;
	public static BundleMessage UNINSTALL_REMOVE_RELEASE_UNIT;
	
	static {
        // initialize resource bundle
        MessageBundle.initializeMessages(StagingMessageBundle.class);
	}
}
