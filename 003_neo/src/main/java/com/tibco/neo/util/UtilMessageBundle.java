/*
 * Holds the util package's localized messages as public static BundleMessage fields, declared here
 * without initializers. The static block at the end passes this class to
 * MessageBundle.initializeMessages when the class is first loaded, so that call runs before any
 * code can read a field. Callers read a field and call format() on it to get the message text.
 */
package com.tibco.neo.util;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

public class UtilMessageBundle extends MessageBundle {

    /**
     * A compile-time constant, so classes that read it get the literal copied in and must be
     * recompiled if it changes.
     */
    public final static String BUNDLE_NAME = "com.tibco.neo.util.Resources"; //$NON-NLS-1$

    /**
     * These fields are not final, so any code can reassign them after initialization.
     */
    public static BundleMessage FILE_CREATE_FOLDER_ERROR;
    public static BundleMessage FILE_DELETE_ERROR;
    public static BundleMessage FILE_RENAME_ERROR;
    public static BundleMessage FILE_CHANGE_UPDATE_ERROR;
    public static BundleMessage FILE_CHANGE_DELETE_ERROR;
    public static BundleMessage FILE_CHANGE_RENAME_ERROR;
    public static BundleMessage FILE_CHANGE_REPLACE_ERROR;
    public static BundleMessage FILE_CHANGE_ROLLBACK_CREATE_ERROR;
    public static BundleMessage FILE_CHANGE_ROLLBACK_UPDATE_ERROR_1;
    public static BundleMessage FILE_CHANGE_ROLLBACK_UPDATE_ERROR_2;
    public static BundleMessage FILE_CHANGE_ROLLBACK_DELETE_ERROR;
    public static BundleMessage FILE_CHANGE_ROLLBACK_RENAME_ERROR;
    public static BundleMessage CHANGE_ROLLBACK_FAILURE_CONTAINER;
    public static BundleMessage FILE_MISSING_FOLDER;
    public static BundleMessage FILE_INVALID_FOLDER;

    public static BundleMessage BASIC_MISSING_VERSION;
    public static BundleMessage BASIC_INVALID_VERSION;
    public static BundleMessage BASIC_MISSING_PARAM_VALUE;
    public static BundleMessage BASIC_INVALID_RESOURCE;

    public static BundleMessage SECURITY_PROPERTIES_OBFUSCATION_EXCEPTION;
    public static BundleMessage SECURITY_PROPERTIES_UNOBFUSCATION_EXCEPTION;
    public static BundleMessage SECURITY_PROPERTIES_READ_EXCEPTION;
    public static BundleMessage SECURITY_PROPERTIES_WRITE_EXCEPTION;
    public static BundleMessage SECURITY_PROPERTIES_UNKNOWN_VERSION_EXCEPTION;
    public static BundleMessage SECURITY_PROPERTIES_NO_FILE_EXCEPTION;
    public static BundleMessage SECURITY_PROPERTIES_ALREADY_LOCKED_EXCEPTION;

    /**
     * The UserActionContext constructor formats this message into its IllegalArgumentException
     * when the action is null or blank after trim().
     */
    public static BundleMessage USER_ACTION_CONTEXT_ACTION_CANNOT_BE_NULL;


    static {
        // Initialize the bundle
        MessageBundle.initializeMessages(UtilMessageBundle.class);
    }
}
