/*
 * Central table of localized messages for the machine utilities code, each exposed as a public
 * static BundleMessage. Callers format them with arguments, as InstallComponentsContextImpl does
 * for missing plugin files and null or invalid model URIs. The fields have no initializers here,
 * and the only code in this class that can set them is the static block that hands the class to
 * initializeMessages.
 */
package com.tibco.neo.machine.utilities.internal;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

public class InternalMessageBundle extends MessageBundle {
    static {
        // Runs when the class is first initialized, before any static field of this class is read.
        initializeMessages(InternalMessageBundle.class);
    }

    /**
     * Base name of the resource bundle holding the message texts.
     */
    public static final String BUNDLE_NAME = "com.tibco.neo.machine.utilities.internal.Resources";

    public static BundleMessage MACHINE_UTILITIES__MACHINE_EXISTS_ERROR;
    
    public static BundleMessage MACHINE_UTILITIES__NULL_EXTENSION_REGISTRY_ERROR;

    public static BundleMessage MACHINE_UTILITIES__SERIALIZE_TYPE_ERROR;

    public static BundleMessage MACHINE_UTILITIES__SERIALIZE_SIZE_ERROR;

    public static BundleMessage MACHINE_UTILITIES__DESERIALIZE_TYPE_ERROR;

    public static BundleMessage MACHINE_UTILITIES__DESERIALIZE_NULL_ERROR;

    public static BundleMessage MACHINE_UTILITIES__DESERIALIZE_SIZE_ERROR;

    public static BundleMessage MACHINE_UTILITIES__DESERIALIZE_ANYTYPE_ERROR;

    public static BundleMessage SANDBOX_CONTEXT_IMPL__INVALID_ERROR;

    public static BundleMessage FEATURE_PARSER__PARSE_ERROR;

    public static BundleMessage FEATURE_PARSER__DOCUMENT_ELEMENT_ERROR;

    public static BundleMessage FEATURE_PARSER__MISSING_PLUGIN_ERROR;

    public static BundleMessage FEATURE_PARSER__MISSING_PLUGIN_ID_ERROR;

    public static BundleMessage FEATURE_PARSER__MISSING_PLUGIN_VERSION_ERROR;

    public static BundleMessage FEATURE_PARSER__MATCH_ERROR;

    public static BundleMessage LOCK_MACHINE_CONTEXT_IMPL__LOCK_FAILED_LOCKER_ERROR;

    public static BundleMessage LOCK_MACHINE_CONTEXT_IMPL__LOCK_FAILED_ERROR;

    public static BundleMessage LOCK_MACHINE_CONTEXT_IMPL__SERIALIZE_ERROR;

    public static BundleMessage LOCK_MACHINE_CONTEXT_IMPL__DESERIALIZE_ERROR;

    public static BundleMessage LOCK_MACHINE_CONTEXT_IMPL__DELETE_ERROR;

    public static BundleMessage LOCK_MACHINE_CONTEXT_IMPL__RENAME_ERROR;

    public static BundleMessage LOCK_MACHINE_CONTEXT_IMPL__FILE_MISSING_ERROR;

    public static BundleMessage LOCK_MACHINE_CONTEXT_IMPL__INPUT_STREAM_ERROR;

    public static BundleMessage LOCK_MACHINE_CONTEXT_IMPL__OUTPUT_STREAM_ERROR;

    public static BundleMessage LOCK_MACHINE_CONTEXT_IMPL__LOCATION_NOT_FOUND_ERROR;

    public static BundleMessage LOCK_MACHINE_CONTEXT_IMPL__LOCATION_NOT_VALID_ERROR;

    public static BundleMessage LOCK_MACHINE_CONTEXT_IMPL__LOCATION_NOT_FILE_ERROR;

    public static BundleMessage LOCK_MACHINE_CONTEXT_IMPL__OWNER_FORMAT;

    public static BundleMessage LOCK_MACHINE_CONTEXT_IMPL__UPDATE_LOCK_ERROR;

    public static BundleMessage LOCK_MACHINE_CONTEXT_IMPL__UNLOCKED_ERROR;

    public static BundleMessage LOCK_MACHINE_CONTEXT_IMPL__BROKEN_LOCK_ERROR;

    /**
     * Formatted with the member's component ID, its version, the last plugin file URI tried and
     * the installation.
     */
    public static BundleMessage INSTALL_COMPONENTS_CONTEXT_IMPL__MISSING_PLUGIN_FILE_ERROR;

    /**
     * Used as the message of the ContainingException that collects install failures.
     */
    public static BundleMessage INSTALL_COMPONENTS_CONTEXT_IMPL__INSTALL_ERROR;

    public static BundleMessage REMOVE_COMPONENTS_CONTEXT_IMPL__REMOVE_ERROR;

    /**
     * Both URI messages are formatted with the model object, the property name and the URI.
     */
    public static BundleMessage INSTALL_COMPONENTS_CONTEXT_IMPL__MODEL_URI_NULL_ERROR;

    public static BundleMessage INSTALL_COMPONENTS_CONTEXT_IMPL__MODEL_URI_INVALID_ERROR;
}
