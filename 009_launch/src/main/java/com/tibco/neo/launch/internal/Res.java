/*
 * Launcher message keys; each constant's name is looked up in this package's Resources bundle and
 * formatted through ResUtil.
 */
package com.tibco.neo.launch.internal;

import java.util.ResourceBundle;

enum Res {

    // Must match keys in resource bundle.
    APPLICATION_ARGUMENT_EXPECTED_ERROR,
    APPLICATION_ARGUMENT_MISSING_ERROR,
    APPLICATION_ARGUMENT_UNKNOWN_ERROR,
    APPLICATION_CAUSE_FORMAT,
    APPLICATION_ERROR_HEADING,
    APPLICATION_PRINT_ERROR,
    APPLICATION_PRINT_ERRORS,
    APPLICATION_PRINT_WARNING,
    APPLICATION_PRINT_WARNINGS,
    APPLICATION_THROWABLE_FORMAT,
    APPLICATION_WARNING_HEADING,

    ;
    /**
     * Loaded once at enum initialization from com.tibco.neo.launch.internal.Resources; a constant
     * without a matching key makes getString throw.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(ResUtil.getBaseName(Res.class));

    public static String format(Res key, Object ... arguments) {
        return ResUtil.format(BUNDLE, key, arguments);
    }
}
