/*
 * Declares the OSGi component's localized message constants and passes this class to the inherited
 * initializeMessages when the class loads.
 */
package com.tibco.neo.component.osgi;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

public class OSGiMessageBundle extends MessageBundle {
  public static final String BUNDLE_NAME = "com.tibco.neo.component.osgi.Resources"; //$NON-NLS-1$

  public static BundleMessage EPACKAGE_INVALID_PACKAGE;
  public static BundleMessage EPACKAGE_MISSING_PACKAGE;
  public static BundleMessage EPACKAGE_MISSING_ATTRIBUTE;
  public static BundleMessage RESOURCE_MISSING_DECLARER;
  public static BundleMessage EXTENSION_REGISTRY_LOAD_ERROR;

  static {
    // Runs once during class initialization, so it completes before other code reads any of these
    // static fields.
    initializeMessages(OSGiMessageBundle.class);
  }
}
