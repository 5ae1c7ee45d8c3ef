/*
 * Declares the message fields of the bundle named by BUNDLE_NAME and passes this class to
 * initializeMessages once, at class load.
 */
package com.tibco.neo.A;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

public class ResourceMessages extends MessageBundle
{
	public static final String BUNDLE_NAME = "com.tibco.neo.resource.Resources";
 
	public static BundleMessage MESSAGE1;		
	public static BundleMessage MESSAGE2;

                
	static
	{
		initializeMessages(ResourceMessages.class);
	}
}
