/*
 * Declares the localized messages used by the serialization classes: EPackage loading, resource
 * factory setup, XML compatibility reading and writing, and SAX parse reporting. No field is
 * assigned directly here; the static block passes the class to MessageBundle.initializeMessages
 * when the class is initialized.
 */
package com.tibco.neo.serialization;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

public class SerializationMessageBundle extends MessageBundle
{
    /** The localized messages definitions file */
    public static final String BUNDLE_NAME = "com.tibco.neo.serialization.Resources";

    public static BundleMessage EPACKAGE_INVALID_PACKAGE;
    public static BundleMessage EPACKAGE_MISSING_PACKAGE;
    public static BundleMessage EPACKAGE_MISSING_ATTRIBUTE;

    public static BundleMessage RESOURCE_INIT_ERROR;
    public static BundleMessage RESOURCE_MISSING_ATTRIBUTE;
    public static BundleMessage RESOURCE_FACTORY_CTOR_ERROR;
    public static BundleMessage RESOURCE_INVALID_FACTORY_CLASS;
    public static BundleMessage RESOURCE_UNKNOWN_FACTORY_CLASS;
    public static BundleMessage RESOURCE_MISSING_DECLARER;

    public static BundleMessage XML_COMPATIBILITY_RESOURCE_READ_ERROR;
    public static BundleMessage XML_COMPATIBILITY_RESOURCE_TRANSFORM_FACTORY_ERROR;
    public static BundleMessage XML_COMPATIBILITY_RESOURCE_WRITE_ERROR;

    /**
     * These location formats take the line number, or the line and column numbers, as Integer
     * arguments when SAXBasedEventHandler builds an error location.
     */
    public static BundleMessage SAX_HANDLER_LINE_LOC;
    public static BundleMessage SAX_HANDLER_LINE_COL_LOC;
    public static BundleMessage SAX_HANDLER_PARSE_ERROR;
    public static BundleMessage SAX_HANDLER_PARSE_ERROR_MSG;
    public static BundleMessage SAX_HANDLER_PARSE_FATAL_ERROR;
    public static BundleMessage SAX_HANDLER_PARSE_WARNING;

    static
    {
        // This runs once, at class initialization, so the first access to any of these fields
        // triggers it.
        MessageBundle.initializeMessages(SerializationMessageBundle.class);
    }
    
    /**
     * The private constructor means the class is used only through its static fields.
     */
    private SerializationMessageBundle(){}
}
