package com.tibco.neo.launch.model;

import com.tibco.neo.launch.tra.Configuration;

import java.io.InputStream;

/**
 * This utility class contains general utility methods for the launch model.
 */
public class Util
{

    /**
     * Validates a given symbolic name:  an alphanumeric first character
     * followed by alphanumerics, '.', '-' or '_'.
     * @param symbolicName The symbolic name to check.
     * @return The received symbolic name with no alterations.
     * @throws NullPointerException If the symbolic name is <code>null</code>.
     * @throws IllegalArgumentException If the symbolic name is otherwise illegal.
     */
    public static String validateSymbolicName(String symbolicName)
    {
        if (symbolicName == null)
        {
            throw new NullPointerException(Res.format(Res.UTIL_NULL_SYMBOLIC_NAME_ERROR));
        }
        // The empty name is rejected before charAt(0) is read.
        if (symbolicName.length() == 0)
        {
            throw new IllegalArgumentException(Res.format(Res.UTIL_ILLEGAL_SYMBOLIC_NAME_ERROR, symbolicName));
        }
        int i = 0;
        int l = symbolicName.length();
        // A non-alphanumeric first character leaves i at 0, so the check below fails. Only ASCII
        // letters and digits count.
        if (isAlphanumeric(symbolicName.charAt(i)))
        {
            for (i++; i < l; i++)
            {
                // Dots are accepted anywhere after the first character, so "a..b" and "a." pass,
                // while "a b" stops at the space.
                if ((symbolicName.charAt(i) == '.') || isSymbolicNameChar(symbolicName.charAt(i)))
                {
                    continue;
                }
                break;
            }
        }
        // Reaching the end means every character was accepted.
        if (i < l)
        {
            throw new IllegalArgumentException(Res.format(Res.UTIL_ILLEGAL_SYMBOLIC_NAME_ERROR, symbolicName));
        }
        return symbolicName;
    }

    /**
     * Loads a configuration object from the given resource, resolved relative
     * to the <code>FrameworkProperties</code> class.  If the resource is
     * missing or cannot be read, the returned configuration holds whatever
     * was read so far.
     * @param resourceName The name of the resource from which to load the
     * configuration object.
     * @return The newly loaded configuration object.
     */
    static Configuration loadConfiguration(String resourceName)
    {
        Configuration properties = new Configuration();
        InputStream is = null;
        try
        {
            is = FrameworkProperties.class.getResourceAsStream(resourceName);
            // A missing resource yields an empty configuration without error. A relative name
            // resolves against the package of FrameworkProperties.
            if (is != null)
            {
                properties.read(is);
            }
        }
        catch (Throwable t)
        {
            // Read failures are printed, and the partly filled configuration is still returned.
            t.printStackTrace();
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            catch (Throwable t)
            {
            }
        }
        return properties;
    }

    /**
     * Tells whether or not the given character is alphanumeric.
     * @param c The character to test.
     * @return <code>true</code> if the given character is alphanumeric.
     */
    private static boolean isAlphanumeric(char c)
    {
        return ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9'));
    }

    /**
     * Tells whether or not the given character is a valid symbolic name character.
     * @param c The character to test.
     * @return <code>true</code> if the given character is a valid symbolic name
     * character.
     */
    private static boolean isSymbolicNameChar(char c)
    {
        return (c == '-') || (c == '_') || ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9'));
    }

}
