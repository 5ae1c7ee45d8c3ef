package com.tibco.neo.launch.internal;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Utility methods for fetching and formatting resource strings.
 */
public class ResUtil {

    // Constants
    private static final String NULL_NAME = "null";
    private static final String RESOURCES_SUFFIX = ".Resources";

    /**
     * Looks up the string for the specified key and formats it using the specified
     * arguments.
     *
     * @param bundle The resource bundle to use.
     * @param key The key identifying the string to look up.
     * @param arguments The zero or more arguments to be used in message formatting.
     * @return The looked up string, formatted with arguments if there were any.
     */
    public static String format(ResourceBundle bundle, Enum<?> key, Object ... arguments) {

        // A null key looks up the literal key "null". A key absent from the bundle throws
        // MissingResourceException.
        String result = bundle.getString(key != null ? key.name() : NULL_NAME);

        // Format the string.
        if (arguments.length > 0) {
            result = MessageFormat.format(result, arguments);
        }

        return result;
    }

    /**
     * Derives the resource base name from the specified enum class.
     *
     * @param enumClass The enum class from which to derive the resource base name.
     * @return String The derived resource base name.
     */
    public static String getBaseName(Class enumClass) {
        // Example: "a.b.Res" becomes "a.b.Resources". A class in the default package has no '.',
        // so substring(0, -1) throws.
        return
            enumClass
                .getName()
                .substring(
                    0,
                    enumClass.getName().lastIndexOf('.')) +
                RESOURCES_SUFFIX;
    }
}
