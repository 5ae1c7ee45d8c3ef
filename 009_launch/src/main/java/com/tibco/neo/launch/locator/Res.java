/*
 * Error-message keys for Locator; each constant's name is resolved in
 * com.tibco.neo.launch.locator.Resources.
 */
package com.tibco.neo.launch.locator;

import com.tibco.neo.launch.internal.ResUtil;

import java.util.ResourceBundle;

enum Res {

    // Must match keys in resource bundle.
    LOCATOR_FILE_NOT_JAR_ERROR,
    LOCATOR_MALFORMED_FILE_ERROR,
    LOCATOR_MALFORMED_FILE_URL_ERROR,
    LOCATOR_MALFORMED_JAR_ERROR,
    LOCATOR_NOT_COMPONENTS_DIR_ERROR,
    LOCATOR_NOT_ECLIPSE_DIR_ERROR,
    LOCATOR_NOT_HOME_DIR_ERROR,
    LOCATOR_NOT_JAR_ERROR,
    LOCATOR_NOT_PLUGINS_DIR_ERROR,
    LOCATOR_NULL_ERROR,

    ;
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(ResUtil.getBaseName(Res.class));

    /**
     * Arguments, such as the home path or resource URL, fill MessageFormat placeholders; with
     * none, the bundle text is returned unformatted.
     */
    public static String format(Res key, Object ... arguments) {
        return ResUtil.format(BUNDLE, key, arguments);
    }
}
