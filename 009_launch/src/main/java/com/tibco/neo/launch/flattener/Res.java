package com.tibco.neo.launch.flattener;

import com.tibco.neo.launch.internal.ResUtil;

import java.util.ResourceBundle;

/**
 * This enum defines the resource keys for the Flattener class.
 * 
 */
enum Res {
    /**
     * Message for generic flattener errors.
     * 
     */
    FLATTENER_ERROR,
    /**
     * Flattener footer.
     * 
     */
    FLATTENER_FOOTER,
    /**
     * Flattener command line did not specify any configuration files.
     * 
     */
    FLATTENER_NO_FILES_ERROR,
    /**
     * Message describing {@link NullPointerException} thrown by the Flattener(Configuration)
     * constructor.
     * 
     */
    FLATTENER_NULL_CONFIGURATION_ERROR,
    /**
     * Message describing {@link NullPointerException} thrown by the Flattener(PluginClosure)
     * constructor.
     * 
     */
    FLATTENER_NULL_PLUGIN_CLOSURE_ERROR,
    /**
     * Flattener statistics.
     * 
     */
    FLATTENER_STATISTICS;
    /**
     * Resource bundle for this enum.
     * 
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(ResUtil.getBaseName(Res.class));

    /**
     * Formats the resource defined by the given key with the given arguments.
     * 
     * @param key must not be <code>null</code>. Must be the name of a resource defined by this
     * enum. For example, {@link #FLATTENER_ERROR}.
     * @param arguments are arguments used to format the resource. For example, some of the elements
     * may be {@link java.text.MessageFormat} elements such as '{0}' or '{1}'.
     * @return the formatted resource string.
     */
    public static String format(Res key,
                                Object... arguments) {
        // BUNDLE is loaded when Res is first initialized; if ResourceBundle.getBundle finds no
        // bundle for the base name, initialization fails and every format call throws.
        return ResUtil.format(BUNDLE, key, arguments);
    }
}
