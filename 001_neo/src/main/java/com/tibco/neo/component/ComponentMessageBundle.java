/*
 * Holds the localized message handles that the component package passes to its exceptions: one
 * public static BundleMessage per error or warning text, grouped by the code that reports it. The
 * static block hands this class to MessageBundle.initializeMessages when the class is first
 * initialized. ComponentRegistry and DependencyException then read these fields directly and pass
 * them, with an argument array, to BaseException constructors.
 */
package com.tibco.neo.component;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

public class ComponentMessageBundle extends MessageBundle
{
    /**
     * A compile-time constant, so the Java compiler copies its value into every class that
     * references it; after changing it, those classes must be recompiled.
     */
    public static final String BUNDLE_NAME = "com.tibco.neo.component.Resources";

    /**
     * Static initializers and field initializers run in textual order, so this block runs before
     * the declarations below. Giving any of those fields an explicit initializer, even null, would
     * run after this call and overwrite whatever it stored.
     */
    static
    {
        initializeMessages(ComponentMessageBundle.class);
    }

    /*
     * Component Registry
     */
    public static BundleMessage COMPONENT_REGISTRY_LOAD_ERROR;
    /**
     * ComponentRegistry.addComponent reports this in ADD_UNIQUE mode with four arguments: the
     * already registered bundle's ID and version, then the rejected bundle's ID and version.
     */
    public static BundleMessage COMPONENT_REGISTRY_DUPLICATE_COMPONENT_ERROR;
    /**
     * Used with no arguments for the top-level ContainingException in checkDependencyConstraints.
     * It is created only on the first failure and thrown once after all bundles are checked, with
     * one child per failing dependency.
     */
    public static BundleMessage COMPONENT_REGISTRY_COMPATIBILITY_ERRORS;
    /**
     * Child error for a dependency that resolves to null; the arguments are the depending bundle's
     * ID, then the missing dependency's ID.
     */
    public static BundleMessage COMPONENT_REGISTRY_MISSING_COMPONENT;

    /*
     * Dependency Exception
     */
    public static BundleMessage DEPENDENCY_EXCEPTION_DEPENDENCY_ERROR;

    /*
     * Extension Registry
     */
    public static BundleMessage EXTENSION_REGISTRY_LOAD_ERROR;
    public static BundleMessage EXTENSION_REGISTRY_ADD_ERROR;
    public static BundleMessage EXTENSION_REGISTRY_DUPLICATE_EXTENSION;
    public static BundleMessage EXTENSION_REGISTRY_DUPLICATE_EXTENSION_POINT;
    public static BundleMessage EXTENSION_REGISTRY_SCANNER_ERROR;
    public static BundleMessage EXTENSION_REGISTRY_SCANNER_NO_DEFAULT_CLASS;
    public static BundleMessage EXTENSION_REGISTRY_SCANNER_NO_SUCH_CLASS_ATTR;
    public static BundleMessage EXTENSION_REGISTRY_SCANNER_CLASS_LOAD_ERROR;
    public static BundleMessage EXTENSION_REGISTRY_SCANNER_EXT_CONFIG_ERROR;
    
    /*
     * FeatureParser
     */
    public static BundleMessage FEATURE_PARSER_INVALID_COMPONENT_ID;
    public static BundleMessage FEATURE_PARSER_INVALID_DEP_VERSION;
    public static BundleMessage FEATURE_PARSER_INVALID_MATCH_TYPE;
    public static BundleMessage FEATURE_PARSER_INVALID_VERSION;
    public static BundleMessage FEATURE_PARSER_INVALID_VALUE;
    public static BundleMessage FEATURE_PARSER_PLUGIN_AND_FEATURE_PRESENT;
    public static BundleMessage FEATURE_PARSER_INVALID_PATCH_USE;
    
    /*
     * GenericParser
     */
    public static BundleMessage GENERIC_PARSER_LINE_LOC;
    public static BundleMessage GENERIC_PARSER_LINE_COL_LOC;
    public static BundleMessage GENERIC_PARSER_MISSING_ATTR;
    public static BundleMessage GENERIC_PARSER_PARSE_ERROR_1;
    public static BundleMessage GENERIC_PARSER_PARSE_ERROR_2;
    public static BundleMessage GENERIC_PARSER_PARSE_ERROR_MSG;
    public static BundleMessage GENERIC_PARSER_PARSE_FATAL_ERROR;
    public static BundleMessage GENERIC_PARSER_PARSE_SETUP_ERROR;
    public static BundleMessage GENERIC_PARSER_PARSE_WARNING;
    public static BundleMessage GENERIC_PARSER_READ_IO_ERROR_1;
    public static BundleMessage GENERIC_PARSER_READ_IO_ERROR_2;
    public static BundleMessage GENERIC_PARSER_UNKNOWN_ATTR;
    public static BundleMessage GENERIC_PARSER_UNKNOWN_ELEMENT;
    
    /*
     * ManifestParser
     */
    public static BundleMessage MANIFEST_PARSER_INVALID_LINE_CONTINUATION;
    public static BundleMessage MANIFEST_PARSER_MALFORMED_MANIFEST_LINE;
    public static BundleMessage MANIFEST_PARSER_INVALID_BUNDLE_SYMBOLIC_NAME;
    public static BundleMessage MANIFEST_PARSER_INVALID_BUNDLE_VERSION;
    public static BundleMessage MANIFEST_PARSER_INVALID_DEP_BUNDLE_SYMBOLIC_NAME;
    public static BundleMessage MANIFEST_PARSER_INVALID_USES;
    public static BundleMessage MANIFEST_PARSER_INVALID_VERSION;
    public static BundleMessage MANIFEST_PARSER_MISSING_VERSION;
    public static BundleMessage MANIFEST_PARSER_MISSING_KEY;
    public static BundleMessage MANIFEST_PARSER_PARSE_ERROR_1;
    public static BundleMessage MANIFEST_PARSER_PARSE_ERROR_2;
    
    /*
     * Plugin Parser
     */
    public static BundleMessage PLUGIN_PARSER_INVALID_COMPONENT_ID;
    public static BundleMessage PLUGIN_PARSER_INVALID_DEP;
    public static BundleMessage PLUGIN_PARSER_INVALID_DEP_VERSION;
    public static BundleMessage PLUGIN_PARSER_INVALID_EXTENSION_ID;
    public static BundleMessage PLUGIN_PARSER_INVALID_MATCH_TYPE;
    public static BundleMessage PLUGIN_PARSER_INVALID_PLUGIN;
    public static BundleMessage PLUGIN_PARSER_INVALID_VERSION;
    
    
    /*
     * Release Unit Registry
     */
    public static BundleMessage RELEASE_UNIT_REGISTRY_DUPLICATE_RELEASE_UNIT_ERROR;
    public static BundleMessage RELEASE_UNIT_REGISTRY_COMPATIBILITY_ERRORS;
    public static BundleMessage RELEASE_UNIT_REGISTRY_MISSING_COMPONENT;
}
