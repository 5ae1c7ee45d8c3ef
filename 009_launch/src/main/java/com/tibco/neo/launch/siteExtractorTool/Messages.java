package com.tibco.neo.launch.siteExtractorTool;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads all of the NLS strings
 */
public class Messages {

    /** the messages bundle name */
    private static final String BUNDLE_NAME = "com.tibco.neo.launch.siteExtractorTool.messages"; //$NON-NLS-1$

    /** the resource bundle being loaded */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * No initialization allowed
     */
    private Messages() {
        // won't be called
    }

    /**
     * @param key the key of the message
     * @return the bundled string for the key, or the key enclosed in '!' if it is missing
     */
    public static String getString(String key) {
        // A missing key never throws here. The caller gets the key itself wrapped in '!', so
        // "USAGE" with no entry comes back as "!USAGE!".
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
