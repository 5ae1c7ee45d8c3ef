/*
 * Holds public static BundleMessage constants grouped by name prefix, plus the name of the
 * resource bundle they belong to. The static block hands this class to the inherited
 * initializeMessages the first time the class is initialized.
 */
package com.tibco.neo.model.types;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

public class TypesMessageBundle
    extends MessageBundle
{

    /**
     * Static initializers run in textual order, and the message fields below have no initializers
     * of their own, so anything this call assigns to them is not overwritten afterwards.
     */
    static
    {
        // initialize all the message constants
        initializeMessages(TypesMessageBundle.class);
    }

    public static BundleMessage COMPONENT_ID_NULL_VALUE;
    public static BundleMessage COMPONENT_ID_INVALID_LENGTH;
    public static BundleMessage COMPONENT_ID_INVALID_CHARS;

    public static BundleMessage LIMITED_LENGTH_LENGTH_EXCEEDED;
    public static BundleMessage LIMITED_LENGTH_INVALID_LENGTH;
    public static BundleMessage LIMITED_LENGTH_NULL_VALUE;
    
    public static BundleMessage EXTENSION_ID_INVALID_CHARS;
    public static BundleMessage EXTENSION_ID_INVALID_LENGTH;

    
    public static BundleMessage EXTENSION_POINT_ID_INVALID_CHARS;
    public static BundleMessage EXTENSION_POINT_ID_INVALID_LENGTH;

    public static BundleMessage INFO_INVALID_RU_ID;
    public static BundleMessage INFO_INVALID_RU_VERSION;
    public static BundleMessage INFO_INVALID_RU_VERSION_RANGE;
    public static BundleMessage INFO_MISSING_RU_ID;
    public static BundleMessage INFO_MISSING_RU_VERSION;
    public static BundleMessage INFO_MISSING_RU_VERSION_RANGE;
    
    public static BundleMessage MODEL_BLOB_UNSUPPORTED_OPERATION;
    public static BundleMessage MODEL_BLOB_READ_ERROR;
    public static BundleMessage MODEL_BLOB_INVALID_BLOB;

    public static BundleMessage VERSION_NUMBER_NULL_VALUE;
    public static BundleMessage VERSION_NUMBER_INVALID_CHARS;
    public static BundleMessage VERSION_NUMBER_INVALID;
    
    /**
     * This is a compile-time constant, so its value is already set when the static block above
     * runs, even though it is declared last.
     */
    public static final String BUNDLE_NAME =
        "com.tibco.neo.model.types.Resources";    
}
