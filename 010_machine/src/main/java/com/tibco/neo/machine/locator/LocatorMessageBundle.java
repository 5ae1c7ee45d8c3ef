/*
 * Declares the localized message keys used by the locator classes, loaded as a group when the
 * class initializes.
 */
package com.tibco.neo.machine.locator;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

public class LocatorMessageBundle extends MessageBundle
{
	public static final String BUNDLE_NAME = "com.tibco.neo.machine.locator.Resources"; //$NON-NLS-1$

	/**
	 * Used as the heading container in both validate methods, with individual problems added as
	 * its children.
	 */
	public static BundleMessage PROV_PROP_CONFIG_VALIDATION_ERRORS;
	public static BundleMessage PROV_PROP_CONFIG_MISSING_PROVISIONING_PROPS;
	public static BundleMessage PROV_PROP_CONFIG_INVALID_PROPS;
	public static BundleMessage PROV_PROP_CONFIG_MISSING_PROPS;
	
	public static BundleMessage PRODUCT_DESC_CONFIG_MISSING_PRODUCT_ID;
	public static BundleMessage PRODUCT_DESC_CONFIG_MISSING_PRODUCT_VERSION;
	public static BundleMessage PRODUCT_DESC_CONFIG_INVALID_RPF_ID;
	public static BundleMessage PRODUCT_DESC_CONFIG_MISSING_RPF_ID;
	public static BundleMessage PRODUCT_DESC_CONFIG_INVALID_PATCH_ID;	

	public static BundleMessage GENERIC_PROV_PROP_CONFIG_MISSING_LOCATOR_NAME;
	public static BundleMessage GENERIC_PROV_PROP_CONFIG_MISSING_LOCATOR_VERSION;
	
	/**
	 * MISSING_RELEASE_UNIT takes the component ID and version as arguments, and ZIP_ERROR takes
	 * the absolute JAR path.
	 */
	public static BundleMessage GENERIC_RESOURCE_LOCATOR_MISSING_RELEASE_UNIT;
	public static BundleMessage GENERIC_RESOURCE_LOCATOR_ZIP_ERROR;
	public static BundleMessage GENERIC_RESOURCE_LOCATOR_ERRORS;
	
	static
	{
		// None of the fields above is assigned elsewhere in this class, so they rely on this call
		// during class initialization.
		initializeMessages(LocatorMessageBundle.class);
	}
}
