package com.tibco.neo.machine.osgi.internal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import org.slf4j.Logger;

/**
 * OSGi launcher utilities
 *
 */
public class Util
{
    /**
     * Log error
     *
     * @param logger Internal Logger
     * @param error The cause
     * @param message Message
     */
    public static void error(Logger logger, Throwable error, String message)
    {
        // The level check avoids building log output that would be discarded.
        if(logger.isErrorEnabled())
            logger.error(message, error);
    }
/**
     * Log warning
     *
     * @param logger Internal Logger
     * @param warning The cause
     * @param message Message
     */
    public static void warn(Logger logger, Throwable warning, String message)
    {
        if(logger.isWarnEnabled())
            logger.warn(message, warning);
    }

    /**
     * Log warning
     *
     * @param logger Internal Logger
     * @param message Message
     */
    public static void warn(Logger logger, String message)
    {
        if(logger.isWarnEnabled())
            logger.warn(message);
    }

    /**
     * Log information
     *
     * @param logger Internal Logger
     * @param message Message
     */
    public static void info(Logger logger, String message)
    {
        if(logger.isInfoEnabled())
            logger.info(message);
    }

    /**
     * Log debug
     *
     * @param logger Internal Logger
     * @param message Message
     */
    public static void debug(Logger logger, String message)
    {
        if(logger.isDebugEnabled())
            logger.debug(message);
    }

    /**
     * Log debug
     *
     * @param logger Internal Logger
     * @param message Format string
     */
    public static void debug(Logger logger, String message, Object arg0)
    {
        // The message uses String.format syntax such as %s, not SLF4J {} placeholders. It is
        // formatted only when debug is enabled.
        if(logger.isDebugEnabled())
            logger.debug(String.format(message, arg0));
    }

    /**
     * Log debug
     *
     * @param logger Internal Logger
     * @param message Format string
     */
    public static void debug(Logger logger, String message, Object arg0, Object arg1)
    {
        if(logger.isDebugEnabled())
            logger.debug(String.format(message, arg0, arg1));
    }

    /**
     * Log debug
     *
     * @param logger Internal Logger
     * @param message Format string
     */
    public static void debug(Logger logger, String message, Object arg0, Object arg1, Object arg2)
    {
        if(logger.isDebugEnabled())
            logger.debug(String.format(message, arg0, arg1, arg2));
    }

    /**
     * Log debug
     *
     * @param logger Internal Logger
     * @param message Format string
     */
    public static void debug(Logger logger, String message, Object arg0, Object arg1, Object arg2, Object arg3)
    {
        if(logger.isDebugEnabled())
            logger.debug(String.format(message, arg0, arg1, arg2, arg3));
    }

    /**
     * Log debug
     *
     * @param logger Internal Logger
     * @param message Format string
     */
    public static void debug(Logger logger, String message, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4)
    {
        if(logger.isDebugEnabled())
            logger.debug(String.format(message, arg0, arg1, arg2, arg3, arg4));
    }

    /**
     * Log debug
     *
     * @param logger Internal Logger
     * @param message Format string
     */
    public static void debug(Logger logger, String message, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5)
    {
        if(logger.isDebugEnabled())
            logger.debug(String.format(message, arg0, arg1, arg2, arg3, arg4, arg5));
    }

    /**
     * Log trace
     *
     * @param logger Internal Logger
     * @param message Message
     */
    public static void trace(Logger logger, String message)
    {
        if(logger.isTraceEnabled())
            logger.trace(message);
    }

    /**
     * Log trace
     *
     * @param logger Internal Logger
     * @param message Format string
     */
    public static void trace(Logger logger, String message, Object arg0)
    {
        // Same as debug: String.format syntax, formatted only when trace is enabled.
        if(logger.isTraceEnabled())
            logger.trace(String.format(message, arg0));
    }

    /**
     * Log trace
     *
     * @param logger Internal Logger
     * @param message Format string
     */
    public static void trace(Logger logger, String message, Object arg0, Object arg1)
    {
        if(logger.isTraceEnabled())
            logger.trace(String.format(message, arg0, arg1));
    }

    /**
     * Log trace
     *
     * @param logger Internal Logger
     * @param message Format string
     */
    public static void trace(Logger logger, String message, Object arg0, Object arg1, Object arg2)
    {
        if(logger.isTraceEnabled())
            logger.trace(String.format(message, arg0, arg1, arg2));
    }

    /**
     * Log trace
     *
     * @param logger Internal Logger
     * @param message Format string
     */
    public static void trace(Logger logger, String message, Object arg0, Object arg1, Object arg2, Object arg3)
    {
        if(logger.isTraceEnabled())
            logger.trace(String.format(message, arg0, arg1, arg2, arg3));
    }

    /**
     * Log trace
     *
     * @param logger Internal Logger
     * @param message Format string
     */
    public static void trace(Logger logger, String message, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4)
    {
        if(logger.isTraceEnabled())
            logger.trace(String.format(message, arg0, arg1, arg2, arg3, arg4));
    }

    /**
     * Log trace
     *
     * @param logger Internal Logger
     * @param message Format string
     */
    public static void trace(Logger logger, String message, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5)
    {
        if(logger.isTraceEnabled())
            logger.trace(String.format(message, arg0, arg1, arg2, arg3, arg4, arg5));
    }

    /**
     * Check the given instance is not null.
     *
     * @param <T> The type that checked
     *
     * @param object the instance check
     *
     * @return the instance if non-null
     *
     * @throws NullPointerException if the object was null
     */
    public static <T> T assertNotNull(T object)
    {
        // A null message gives a NullPointerException with no detail message.
        return assertNotNull(object, null);
    }

    /**
     * Check that the object is not null and if it is, throw a NullPointerException.
     *
     * @param <T> The type that checked
     *
     * @param object the instance check
     *
     * @param message an optional message to use for the NullPointerException
     *
     * @return the instance if non-null
     *
     * @throws NullPointerException if the object was null
     */
    public static <T> T assertNotNull(T object, String message)
    {
        if(object == null)
        {
            if(message != null)
                throw new NullPointerException(message);
            else
                throw new NullPointerException();
        }
        return object;
    }

    /**
     * Close a jar, ignoring any error.
     *
     * @param jar JAR to close (optional)
     * @return <tt>null</tt>
     */
    public static JarFile close(JarFile jar)
    {
        // Always returns null, so a caller can write jar = Util.close(jar) to clear its reference.
        // Close errors are dropped.
        if(jar != null)
        {
            try
            {
                jar.close();
            }
            catch(IOException ignore)
            {
            }
        }
        return null;
    }

    /**
     * Close an input stream, ignoring any error.
     *
     * @param in input stream to close (optional)
     * @return <tt>null</tt>
     */
    public static <T extends InputStream> T close(T in)
    {
        // The generic return type lets in = Util.close(in) compile for any stream subtype.
        if(in != null)
        {
            try
            {
                in.close();
            }
            catch(IOException ignore)
            {
            }
        }
        return null;
    }

    /**
     * Close an output stream, ignoring any error.
     *
     * @param out output stream to close (optional)
     * @return <tt>null</tt>
     */
    public static <T extends OutputStream> T close(T out)
    {
        if(out != null)
        {
            try
            {
                out.close();
            }
            catch(IOException ignore)
            {
            }
        }
        return null;
    }

    /**
     * Close a writer, ignoring any error.
     *
     * @param writer writer to close (optional)
     * @return <tt>null</tt>
     */
    public static <T extends Writer> T close(T writer)
    {
        if(writer != null)
        {
            try
            {
                writer.close();
            }
            catch(IOException ignore)
            {
            }
        }
        return null;
    }

    /**
     * Get the canonical file for the given file, handling the possible error.
     *
     * @param file File
     *
     * @return file
     *
     * @throws IOException wrapping any occurring exception
     * @throws NullPointerException if the file is null
     */
    public static File canonicalFile(File file) throws IOException
    {
        // Checked before the try, because the catch(Exception) below would otherwise turn the
        // NullPointerException into an IOException.
        if(file == null)
            throw new NullPointerException("file");

        try
        {
            // Any failure here, including a SecurityException, is rethrown as IOException naming
            // the file.
            return file.getCanonicalFile();
        }
        catch(Exception cause)
        {
            IOException io = new IOException(InternalMessageBundle.LAUNCH_UTIL__CANONICAL_FILE_ERROR.format(new Object[]{file}));
            // Keeps the original exception as the cause.
            io.initCause(cause);
            throw io;
        }
    }

    /**
     * Utility method for comma-separated String concatenation
     *
     * @param first Is this the first element in the toString() result
     * @param b StringBuilder
     * @param format Format string
     * @param args Format arguments (optional)
     * @return new value for first
     */
    public static boolean toString(boolean first, StringBuilder b, String format, Object... args)
    {
        // Commas go between entries only. Example: toString(true, b, "a=%s", 1), then
        // toString(false, b, "b=%s", 2), gives "a=1,b=2".
        if(first)
            first = false;
        else
            b.append(",");
        b.append(String.format(format, args));
        return first;
    }

    /**
     * Utility method to create the list representation of a list for toString()
     *
     * @param first Is this the first element in the toString() result
     * @param b StringBuilder
     * @param list List of things whose string values are emitted in the list
     * @param name The name of the list
     * @return new value for first
     */
    public static <E> boolean toString(boolean first, StringBuilder b, List<E> list, String name)
    {
        // A null or empty list writes nothing and returns first unchanged. Example: list [x, y]
        // named "items" gives "items=[x,y]".
        final int size = list != null ? list.size() : 0;
        if(size > 0)
        {
            if(first)
                first = false;
            else
                b.append(",");
            b.append(name);
            b.append("=[");
            StringBuilder listB = new StringBuilder();
            boolean listFirst = true;
            for(int i = 0; i < size; i++)
                listFirst = toString(listFirst, listB, "%1$s", list.get(i));
            b.append(listB);
            b.append("]");
            return first;
        }
        return first;
    }

    /**
     * Utility method to create the map representation of a map for toString()
     *
     * @param first Is this the first element in the toString() result
     * @param b StringBuilder
     * @param map Map
     * @param name The name of the map
     * @return new value for first
     */
    public static <K, V> boolean toString(boolean first, StringBuilder b, Map<K, V> map, String name)
    {
        // A null or empty map writes nothing. Entries follow the map's own iteration order.
        // Example: "props={k=v,k2=v2}".
        final int size = map != null ? map.size() : 0;
        if(size > 0)
        {
            if(first)
                first = false;
            else
                b.append(",");
            b.append(name);
            b.append("={");
            StringBuilder listB = new StringBuilder();
            boolean listFirst = true;
            for(Map.Entry<K, V> entry : map.entrySet())
                listFirst = toString(listFirst, listB, "%1$s=%2$s", entry.getKey(), entry.getValue());
            b.append(listB);
            b.append("}");
            return first;
        }
        return first;
    }
}
