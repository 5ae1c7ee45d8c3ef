/*
 * Holds the error messages that the substitution variable resource reports; its code formats them
 * into an IOException on save or a SAXParseException on load.
 */
package com.tibco.neo.svar.svarmodel.util;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

/**
 * Util Message Bundle
 * 
 */
public class UtilMessageBundle extends MessageBundle {
	public static final String BUNDLE_NAME = "com.tibco.neo.svar.svarmodel.util.Resources";

	// Error messages
	public static BundleMessage SVAR_RESOURCE_INVALID_RESOURCE_CONTENTS;
	public static BundleMessage SVAR_RESOURCE_INVALID_NS_URI;
	/**
	 * Formatted with the name of the element that was expected, such as repository or
	 * globalVariable.
	 */
	public static BundleMessage SVAR_RESOURCE_EXPECTED_ELT;
	/**
	 * Formatted with the local name of the property element that was rejected.
	 */
	public static BundleMessage SVAR_RESOURCE_INVALID_PROPERTY;
	public static BundleMessage SVAR_RESOURCE_ELT_NOT_ALLOWED;
	public static BundleMessage SVAR_RESOURCE_INVALID_BOOLEAN;
	public static BundleMessage SVAR_RESOURCE_INVALID_DATATYPE;

	static {
		// initialize resource bundles
		MessageBundle.initializeMessages(UtilMessageBundle.class);
	}

	/**
	 * Constructor.
	 */
	private UtilMessageBundle() {
	}
}
