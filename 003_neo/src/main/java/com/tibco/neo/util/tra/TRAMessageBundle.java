/*
 * Declares the message keys for the TRA file classes. When the class loads, its static block
 * passes it to initializeMessages, which fills each static non-final BundleMessage field with a
 * message read from BUNDLE_NAME and keyed by the field's name.
 */
package com.tibco.neo.util.tra;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

/**
 * Messages of the TRA file classes; the texts are in com/tibco/neo/util/tra/Resources.properties.
 */
public class TRAMessageBundle extends MessageBundle
{
    /**
     * Being final, this field is read by initializeMessages but never overwritten by it.
     */
    public static final String BUNDLE_NAME = "com.tibco.neo.util.tra.Resources"; //$NON-NLS-1$

    public static BundleMessage TRA_FILE_DELETE_FAILED_ERROR;
    public static BundleMessage TRA_FILE_DST_EXISTS_ERROR;
    public static BundleMessage TRA_FILE_RENAME_FAILED_ERROR;
    public static BundleMessage TRA_FILE_ILLEGAL_UNICODE_ESCAPE_ERROR;
    public static BundleMessage TRA_FILE_INCLUDE_ERROR;
    public static BundleMessage TRA_LINE_CIRCULAR_INCLUDE_ERROR;

    static
    {
        initializeMessages(TRAMessageBundle.class);
    }
}
