/*
 * Groups static BundleMessage fields for XML resource read, write and transform-factory errors and
 * for SAX handler locations, errors and warnings; the class is never instantiated.
 */
package com.tibco.neo.model.serialization;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

public class SerializationMessageBundle extends MessageBundle {
    public static final String BUNDLE_NAME = "com.tibco.neo.model.serialization.Resources";

    public static BundleMessage XML_COMPATIBILITY_RESOURCE_READ_ERROR;
    public static BundleMessage XML_COMPATIBILITY_RESOURCE_TRANSFORM_FACTORY_ERROR;
    public static BundleMessage XML_COMPATIBILITY_RESOURCE_WRITE_ERROR;

    public static BundleMessage SAX_HANDLER_LINE_LOC;
    public static BundleMessage SAX_HANDLER_LINE_COL_LOC;
    public static BundleMessage SAX_HANDLER_PARSE_ERROR;
    public static BundleMessage SAX_HANDLER_PARSE_ERROR_MSG;
    public static BundleMessage SAX_HANDLER_PARSE_FATAL_ERROR;
    public static BundleMessage SAX_HANDLER_PARSE_WARNING;

    static {
        // The fields have no initializers, so they stay null until this call, which runs once when
        // the class is initialized.
        MessageBundle.initializeMessages(SerializationMessageBundle.class);
    }

    private SerializationMessageBundle() {
    }
}
