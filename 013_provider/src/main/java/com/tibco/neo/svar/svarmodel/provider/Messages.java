/*
 * Loads localized strings from a properties bundle into public static fields named for
 * SubstitutionBindingItemProvider.
 */
package com.tibco.neo.svar.svarmodel.provider;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings for this bundle.
 * 
 */
public class Messages extends NLS {
	
	/**
	 * Base name of the properties file, without locale suffix or extension.
	 */
	private static final String BUNDLE_NAME = "com.tibco.neo.svar.svarmodel.provider.messages"; //$NON-NLS-1$

	public static String SubstitutionBindingItemProvider_0;

	public static String SubstitutionBindingItemProvider_1;

	public static String SubstitutionBindingItemProvider_2;

	static {
		// NLS assigns each public static String field the bundle value whose key matches the field
		// name.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	private Messages() {
	}
}
