package com.tibco.neo.util.tra;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * A class for working with TRA (TIBCO runtime agent) properties files.
 * This class implements the <code>Map&lt;Object, Object&gt;</code>
 * interface.
 * <p>
 * <b><i>This class is not thread safe.</i></b>
 */
public class TRAFile implements Map<Object, Object>, Iterable<TRALine>
{
    //
    // Private fields.
    //

    /**
     * The marker returned by {@link #peekChar(StringBuilder)} when there are
     * no more characters left on the current line.
     */
    private final static int END_OF_LINE = -1;

    /**
     * The marker returned by {@link #peekChar(StringBuilder)} when the only
     * character left on the current line is a backslash. This indicates that
     * the value continues on the next line.
     */
    private final static int LINE_CONTINUATION = -2;

    /**
     * The encoding that TRA files should use. If there is characters that
     * can't be passed using this encoding then the characters will need to
     * be escaped using the Unicode &#092;u0000 escaping.
     */
    private final static String ENCODING = "ISO-8859-1";

    /* The underlying file that this class encapsulates. This needn't
     * reference a real file.
     */
    private File file;

    /* The total number of lines in the file.
     */
    private int lineCount;

    /* The total number of properties (or bindings) in the file.
     */
    private int propertyCount;

    /* The first line (or entry) in the file.
     */
    private TRALine firstLine;

    /* The last line (or entry) in the file.
     */
    private TRALine lastLine;

    /* The first property in the file. This field will be null if
     * there are no properties.
     */
    TRALine firstBinding;

    /* The last property in the file. This field will be null if
     * there are no properties.
     */
    private TRALine lastBinding;

    /* A modification counter that is only ever increased.
     */
    private int modCount;

    /* The key set. This is set to null until it is first requested. Once
     * requested it will never be set back to null.
     */
    private TRAKeySet keys;

    /* The value set. This is set to null until it is first requested. Once
     * requested it will never be set back to null.
     */
    private ValueCollection values;

    /* The entry set. This is set to null until it is first requested. Once
     * requested it will never be set back to null.
     */
    private TRAEntrySet entries;

    /* The environment variables of this instance.
     */
    private Map<String, String> environment;

    /* The system properties of this instance.
     */
    private Map<Object, Object> systemProperties;

    private TRALine includingLine;

    //
    // Public constructors and methods.
    //

    /**
     * Opens or creates the specified TRA file. If the file does not currently
     * exist then it is not immediately created, to create the file you must
     * call {@link #write()} or {@link #write(OutputStream)}. If the file
     * already exists then it is not automatically parsed when passed to this
     * constructor. In order to parse the file you must call
     * {@link #read()} or {@link #read(InputStream)}.
     * <p>
     * The file provided to this constructor will be converted to an absolute
     * path using {@link File#getCanonicalFile()}. The final absolute path of
     * the file will be available via {@link #getFile()}.
     *
     * @param file the underlying file for the TRA file.
     */
    public TRAFile(
        File file)
    {
        // Both public constructors copy. Only package code can share maps through the
        // four-argument constructor.
        this(
            file,
            null,
            null,
            true);
    }

    /**
     * Opens or creates the specified TRA file passing in the environment and
     * system properties to use. If the file does not currently exist then it
     * is not immediately created, to create the file you must call
     * {@link #write()} or {@link #write(OutputStream)}. If the file already
     * exists then it is not automatically parsed when passed to this
     * constructor. In order to parse the file you must call {@link #read()}
     * or {@link #read(InputStream)}.
     * <p>
     * The file provided to this constructor will be converted to an absolute
     * path using {@link File#getCanonicalFile()}. The final absolute path of
     * the file will be available via {@link #getFile()}.
     * <p>
     * Any properties passed to this constructor will be <b>copied</b> and will
     * <b>not</b> be referenced by the <code>TRAFile</code> instance.
     *
     * @param file the underlying file for the TRA file.
     * @param environment the map of environment variables.
     * @param systemProperties the map of system properties to use.
     */
    public TRAFile(
        File file,
        Map<String, String> environment,
        Map<Object, Object> systemProperties)
    {
        this(
            file,
            environment,
            systemProperties,
            true);
    }

    /**
     * Package private constructor for creating a TRAFile instance.
     *
     * @param file the underlying file for the TRA file.
     * @param environment the map of environment variables.
     * @param systemProperties the map of system properties to use.
     * @param copy whether the environment and system properties should be copied.
     */
    TRAFile(
        File file,
        Map<String, String> environment,
        Map<Object, Object> systemProperties,
        boolean copy)
    {
        /* First get the canonical path for the file.
         */
        try
            {
            // getCanonicalFile also resolves "." and ".." segments in the path. If it throws, the
            // path is kept exactly as given, possibly relative. A null file is kept as null, and
            // read() and write() later fail on it.
            if (file != null)
                 file = file.getCanonicalFile();
            }
        catch (IOException exception)
            {
            /* Then the canonical path isn't possible for this platform for
             * some reason so just keep the path intact and carry on.
             */
            }

        /* First set up the file that will be used for file I/O.
         */
        this.file = file;

        /* Now set up the environment variables.
         */
        if (environment == null)
             environment = System.getenv();

        // With copy set, the map is filled from a snapshot. Later changes to the caller's map or
        // to the process environment are not seen.
        if (copy)
            {
            /* Now copy the environment to the internal Map that we'll be
             * using.
             */
            this.environment = new HashMap<String, String>();

            /* Now copy along each of the environment variables, skipping
             * null keys and values.
             */
            for (Map.Entry<String, String> thisEntry :
                     environment.entrySet())
                {
                String key = thisEntry.getKey();

                // Null keys and values are skipped, so the copied map only ever holds non-null
                // strings.
                if (key == null) continue;

                String value = thisEntry.getValue();

                if (value == null) continue;

                /* Finally set the mapping.
                 */
                this.environment.put(
                    key,
                    value);
                }
            }
        else
            {
            // Without copying, the given map is used directly and its later changes show through.
            // When the argument was null, this is the unmodifiable map from System.getenv().
            this.environment = environment;
            }

        /* Now set up the system props for this instance.
         */
        if (systemProperties == null)
            systemProperties = System.getProperties();

        if (copy)
            {
            /* Now copy the system properties to the internal Map that we'll be
             * using.
             */
            this.systemProperties =  new HashMap<Object, Object>();

            /* Now copy along each of the system properties whose key and
             * value are both strings.
             */
            for (Map.Entry<Object, Object> thisEntry :
                     systemProperties.entrySet())
                {
                /* Obtain the key and value.
                 */
                Object key = thisEntry.getKey();
                
                // Entries whose key or value is not a String are dropped. The copy therefore holds
                // only String-to-String pairs, even though it is typed Object to Object.
                if (!(key instanceof String)) continue;

                Object value = thisEntry.getValue();

                if (!(value instanceof String)) continue;

                /* Now set the mapping.
                 */
                this.systemProperties.put(
                    (String)key,
                    (String)value);
                }
            }
        else
            {
            // Without copying, a null argument leaves this instance holding the live
            // System.getProperties() object. Later System.setProperty calls are then visible here.
            this.systemProperties = systemProperties;
            }
    }

    /**
     * Returns the underlying file that this class represents.
     *
     * @return the file represented by this class.
     */
    public File getFile()
    {
        return file;
    }

    /**
     * Sets the header comment block. If a header comment block already exists
     * then it is replaced with the comment block provided.
     *
     * @param header the header comment block.
     */
    public void setHeader(
        String ... header)
    {
        /* First remove any existing header from this file.
         */
        while (
               (firstLine != null) &&
               (firstLine.isComment())
              )
            {
            // detach must move firstLine on to the next line, or this loop would not end. Only
            // comment lines before the first blank line or binding are removed. Unlike setFooter,
            // a new comment line is created and attached even when header is empty.
            firstLine.detach();
            }

        /* Now just add the header comment block that we have been passed.
         */
        TRALine.createCommentLine(header).insertAfter(
            this,
            null);
    }

    /**
     * Sets the footer comment block. If a footer comment block already exists
     * then it is replaced with the comment block provided. If the specified
     * footer is empty then no new footer is added. In this way it is possible
     * to use this method to just strip out an existing footer.
     *
     * @param footer the footer comment block.
     */
    public void setFooter(
        String ... footer)
    {
        /* First remove any existing footer from this file.
         */
        while (
               (lastLine != null) &&
               (lastLine.isComment())
              )
            {
            // As in setHeader, detach must move lastLine back for this loop to end. Only comment
            // lines after the last blank line or binding are removed.
            lastLine.detach();
            }

        /* Now just add the footer comment block that we have been passed.
         */
        if (footer.length > 0)
            {
            // lastLine is now the last non-comment line, or null when the file held only comments
            // and is now empty. Either way the footer goes at the very end.
            TRALine.createCommentLine(footer).insertAfter(
             this,
             lastLine);
            }
    }

    /**
     * Returns the property attached to the specified key.
     *
     * @param key the key of the property.
     *
     * @return the value of the specified property, or null if there is none.
     */
    public String getProperty(
        String key)
        throws IOException
    {
        /* First make sure the key provided isn't going to cause problems.
         */
        String thisKey = checkNotNull(key);

        /* Now walk backwards from the last binding (or property).
         */
        TRALine previousBinding;

        // Walking backwards from lastBinding makes the last of several bindings with the same key
        // win.
        for (
             previousBinding = lastBinding;
             previousBinding != null;
             previousBinding = previousBinding.getPrevBinding()
            )
            {
            /* Does this binding have the specified key? If it does then
             * return its value.
             */
            if (previousBinding.getKey().equals(thisKey))
                return previousBinding.getProperty();
            }

        /* Then this binding could not be found.
         */
        return null;
    }

    /**
     * Sets the property attached to the specified key. If a property already
     * exists for this key then it is replaced with the value provided. If a
     * property doesn't already exist for this key then a new property will be
     * added after the last property of this file.
     *
     * @param key the key of the property.
     * @param value the value of the property.
     *
     * @return the old value of the property.
     * @throws IOException if the property could not be read or set.
     */
    public String setProperty(
        String key,
        String ... value)
        throws IOException
    {
        /* First make sure the key provided isn't going to cause problems.
         */
        String thisKey = checkNotNull(key);

        /* Now walk backwards from the last binding (or property).
         */
        TRALine previousBinding;

        // Only the last binding with this key is changed. Earlier duplicates keep their old values
        // and stay hidden from getProperty. A new key is attached after lastBinding rather than
        // lastLine, so a trailing footer comment stays at the end. When there are no bindings yet,
        // lastBinding is null and the line is attached the same way setHeader attaches its header.
        for (
             previousBinding = lastBinding;
             previousBinding != null;
             previousBinding = previousBinding.getPrevBinding()
            )
            {
            /* Does this binding have the specified key? If it does then
             * replace the current value with the value provided.
             */
            if (previousBinding.getKey().equals(thisKey))
                {
                /* Save the existing value and then set the new value.
                 */
                String oldValue = previousBinding.getProperty();

                previousBinding.setProperty(value);

                /* Finally return the old value to the caller.
                 */
                return oldValue;
                }
            }

        /* This property has not been defined in this file yet so create a new
         * property after the last binding.
         */
        TRALine.createBindingLine(thisKey, value).insertAfter(
            this,
            lastBinding);

        /* Finally return a null value, there was no property to return.
         */
        return null;
    }

    /**
     * Sets the comment attached to the specified key. If the key doesn't exist
     * in the properties then no action is taken and the method returns
     * <code>false</code>.
     *
     * @param key the key of the property.
     * @param comment the comment of the property.
     *
     * @return <code>true</code> if the specified comment was set, otherwise
     *  <code>false</code> for an unrecognised key.
     */
    public boolean setComment(
        String key,
        String ... comment)
    {
        /* First make sure the key provided isn't going to cause problems.
         */
        String thisKey = checkNotNull(key);

        /* Now walk backwards from the last binding (or property).
         */
        TRALine previousBinding;

        for (
             previousBinding = lastBinding;
             previousBinding != null;
             previousBinding = previousBinding.getPrevBinding()
            )
            {
            /* Does this binding have the specified key? If it does then
             * set its comment.
             */
            if (previousBinding.getKey().equals(thisKey))
                {
                // As in setProperty, only the last binding with this key receives the comment.
                previousBinding.setComment(comment);

                /* Finally return true to the caller.
                 */
                return true;
                }
            }

        /* No binding has this key.
         */
        return false;
    }

    /**
     * Removes all properties from this file that match the specified key.
     *
     * @param key the name of the property to remove.
     *
     * @return the value of the last property encountered.
     */
    public String removeProperty(
        String key)
        throws IOException
    {
        /* Make sure the key provided isn't going to cause weirdness.
         */
        String thisKey = checkNotNull(key);

        // This holds the value, not the name, of the last matching binding. It stays null when no
        // binding matched.
        String propertyName = null;

        // The walk goes forwards and detaches every binding with the key, so no duplicates remain.
        // The value returned is that of the last one, which is the value getProperty returned
        // before the call.
        for (
             TRALine currentBinding = firstBinding,
                     nextBinding = null;
             currentBinding != null;
             currentBinding = nextBinding
            )
            {
            /* Remember the next binding before this one may be removed.
             */
            nextBinding = currentBinding.getNextBinding();

            /* Does this binding reference a key that we should now remove?
             */
            if (currentBinding.getKey().equals(thisKey))
                {
                /* Just in case the caller wants the value we are about to
                 * remove then store it for returning later.
                 */
                propertyName = currentBinding.getProperty();

                /* Remove the current binding.
                 */
                currentBinding.detach();
                }
            }

        /* Return the last property to the caller.
         */
        return propertyName;
    }

    //
    // Public methods from Iterable interface.
    //
    public Iterator<TRALine> iterator()
    {
        // This starts at index 0 like listIterator(). The iterator visits every line, not only
        // bindings.
        return listIterator(0);
    }

    /**
     * Returns a <code>ListIterator</code> over the lines in this file starting
     * at the first line.
     *
     * @return the <code>ListIterator</code> that will iterate over this
     *  instance.
     */
    public ListIterator<TRALine> listIterator()
    {
        return new TRALineIterator(this, 0);
    }

    /**
     * Returns a <code>ListIterator</code> over the lines in this file. The list
     * iterator contains nodes, including comments, empty lines and properties.
     * <p>
     * The resulting <code>ListIterator</code> <b><i>is not</i></b> intended to
     * be thread safe and all operations on it should be done within the same
     * thread.
     *
     * @param index the initial position of the <code>ListIterator</code> in
     *  this collection.
     *
     * @return the <code>ListIterator</code> that will iterate over this
     *  instance.
     */
    public ListIterator<TRALine> listIterator(
        int index)
    {
        return new TRALineIterator(this, index);
    }

    //
    // Public methods from Map interface.
    //

    /**
     * Removes all lines from this file, including all comment lines.
     */
    public void clear()
    {
        /* Simply remove the first line repeatedly until there are no lines
         * left.
         */
        while (firstLine != null)
            firstLine.detach();
    }

    /**
     * Returns <code>true</code> if this TRA file contains the specified key.
     *
     * @param key the key to check the existence of.
     *
     * @return <code>true</code> if this TRA file contains the specified key,
     *  otherwise <code>false</code>.
     *
     * @throws NullPointerException if the specified key is null.
     */
    public boolean containsKey(
        Object key)
    {
        /* Walk over each of the properties/bindings in this file and check
         * to see if one matches the key.
         */
        TRALine currentBinding = null;
        
        /* Make sure the key is a non-null string.
         */
         toNonNullString(key);
    
        /* Walk over each of the bindings to see if any match the key.
         */
        for (
             currentBinding = firstBinding;
             currentBinding != null;
             currentBinding = currentBinding.getNextBinding()
            )
            {
            /* Check to see if this binding has the key.
             */
             if (currentBinding.getKey().equals(key))
                 return true;
            }
    
        /* Finally return no key.
         */
        return false;
    }
    
    /**
     * Returns <code>true</code> if this TRA file contains the specified value.
     *
     * @param value the value to check the existance of.
     *
     * @return <code>true</code> if this TRA file contains the specified value,
     *  otherwise <code>false</code>.
     */
    public boolean containsValue(
        Object value)
    {
        /* Walk over each of the properties/bindings in this file and check
         * to see if one matches the value.
         */
        TRALine currentBinding = null;
        
        /* Make sure the value is a non-null string.
         */
        toNonNullString(value);
    
        /* Walk over each of the bindings to see if any match the value.
         */
        for (
             currentBinding = firstBinding;
             currentBinding != null;
             currentBinding = currentBinding.getNextBinding()
            )
            {
            /* Check to see if this binding has the value.
             */
             if (currentBinding.getValue().equals(value))
                 return true;
            }
    
        /* Finally return no value.
         */
        return false;
    }

    /**
     * Returns the entry set of this TRA file. This is a view on the properties.
     *
     * @return the entry set for this TRA file.
     */
    public Set<Map.Entry<Object, Object>> entrySet()
    {
        // The view is created once and kept, so every later call returns the same object.
        if (entries == null)
            entries = new TRAEntrySet(this);

        return entries;
    }

    /**
     * Returns the property attached to the specified key. This is a wrapper
     * method that throws any IOExceptions generated by
     * {@link #getProperty(String)} as IllegalStateExceptions.
     *
     * @param key the key of the property.
     *
     * @return the value of the specified property.
     *
     * @throws IllegalStateException if the property could not be read.
     */
    public Object get(
        Object key)
    {
        try
            {
            // toNonNullString rejects a non-String key with ClassCastException and a null key with
            // NullPointerException before any lookup.
            return getProperty(toNonNullString(key));
            }
        catch (IOException exception)
            {
            throw wrapIOException(exception);
            }
    }

    /**
     * Returns <code>true</code> if this TRA file is empty. An empty TRA file
     * is one that doesn't contain any properties, although it may still contain
     * comments and blank lines.
     *
     * @return <code>true</code> if this TRA file is empty, otherwise
     *  <code>false</code>
     */
    public boolean isEmpty()
    {
        return size() == 0;
    }

    /**
     * Returns the key set of this TRA file. This is a view on the properties.
     *
     * @return the key set for this TRA file.
     */
    public Set<Object> keySet()
    {
        if (keys == null)
           keys = new TRAKeySet(this);

        return keys;
    }

    /**
     * Sets the property attached to the specified key. This is a wrapper
     * method that throws any IOExceptions generated by
     * {@link #setProperty(String, String...)} as IllegalStateExceptions.
     *
     * @param key the key of the property.
     * @param value the value to set on the property.
     *
     * @return the old value of the property.
     *
     * @throws IllegalStateException if the property could not be set.
     */
    public Object put(
        Object key,
        Object value)
    {
        try
            {
            // Both key and value must be non-null Strings. The value goes on as a one-element
            // varargs array.
            return setProperty(
                toNonNullString(key),
                toNonNullString(value));
            }
        catch (IOException exception)
            {
            throw wrapIOException(exception);
            }
    }

    /**
     * Sets properties attached to the specified keys. This is a wrapper method
     * that throws any IOExceptions generated by
     * {@link #setProperty(String, String...)} as IllegalStateExceptions.
     *
     * @param properties whose keys and values are to be added to this
     *  TRAFile.
     *
     * @throws IllegalStateException if a property could not be set.
     */
    public void putAll(
        Map< ? extends Object, ? extends Object > properties)
    {
        for (Map.Entry< ? extends Object, ? extends Object> thisPair :
                properties.entrySet())
             {
             // Entries are put one at a time. If one throws, the entries put before it stay in the
             // file.
             put(
                 thisPair.getKey(),
                 thisPair.getValue());
             }
    }

    /**
     * Removes all properties from this file that match the specified key.
     *
     * @param key the key of the value to remove.
     *
     * @return the last occurrence of the specified property value.
     * @throws IllegalStateException if the property could not be removed.
     */
    public Object remove(
        Object key)
    {
        try
            {
            return removeProperty(toNonNullString(key));
            }
        catch (IOException exception)
            {
            throw wrapIOException(exception);
            }
    }

    /**
     * Returns the total number of properties in this TRA file. This method
     * is equivalent to
     * <pre>
     * getPropertyCount().
     * </pre>
     *
     * @return the total number of properties in this TRA file.
     */
    public int size()
    {
        return getPropertyCount();
    }

    /**
     * Returns this TRA file as a collection.
     *
     * @return the collection of property values in this TRA file.
     */
    public Collection<Object> values()
    {
        if (values == null)
            values = new ValueCollection(this);

        return values;
    }

    /**
     * Compares this file with the object specified for equality. An object is
     * considered to be equal if it is a TRAFile instance that contains the same
     * lines or property in the same format.
     *
     * @param thatObject the object to compare this file with.
     *
     * @return <code>true</code> if the specified object is equal to this TRA
     *  file, otherwise <code>false</code>.
     */
    public boolean equals(
        Object thatObject)
    {
        if (thatObject == this) return true;

        /* A file is only equal to another TRAFile instance, so check for this
         * first.
         */
        if (!(thatObject instanceof TRAFile))
            return false;

        /* Now we need to test each of the line of properties in this file to
         * see if they are equal to the corresponding line or property in the
         * other file. We stop as soon as find a line which is not equals, or
         * if either file is "longer" like a string (i.e. if there are more
         * lines or properties in one file).
         */
        TRAFile thatFile = (TRAFile)thatObject;

        // Equality compares every line in order, comments and blank lines included. The file path,
        // environment and system properties play no part. A TRAFile never equals a Map of another
        // class, even one with the same mappings.
        TRALine thisLine = firstLine;
        TRALine thatLine = thatFile.firstLine;

        while (thisLine != null)
            {
            if (thatLine == null) return false;

            if (!thisLine.equals(thatLine)) return false;

            thisLine = thisLine.getNext();
            thatLine = thatLine.getNext();
            }

        /* Now the lines are tested, so test one last time to make sure that
         * the other line isn't "longer".
         */
        if (thatLine != null) return false;

        /* If we made it through all of the previous tests, then the files
         * are considered to be the equal.
         */
        return true;
    }

    /**
     * Returns the hash code for this file.
     *
     * @return the hash code for this file.
     */
    public int hashCode()
    {
        int code = 0;

        /* The hash code is the xor of the hash code of each line.
         */
        for (TRALine thisLine = firstLine;
                thisLine != null;
                thisLine = thisLine.getNext())
            {
            // XOR ignores line order, and two equal lines cancel each other out. Files with lines
            // in a different order or with repeated lines can therefore share a hash. Equal files
            // still get equal hashes, because equals demands the same lines in the same order.
            code ^= thisLine.hashCode();
            }

        return code;
    }

    /**
     * Returns this file as a string.
     *
     * @return this file as a string.
     */
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();

        /* The string representation of this file is the string representation
         * of the entire file.
         */
        for (TRALine thisLine = firstLine;
                thisLine != null;
                thisLine = thisLine.getNext())
            {
            // No separator is added between lines here. Each line's own toString decides the text
            // that appears.
            buffer.append(thisLine);
        }

        return buffer.toString();
    }

    /**
     * Returns an unmodifiable view of the environment variables for this
     * instance.
     *
     * @return the environment variables for this file.
     */
    public Map<String, String> getEnvironment()
    {
        // The wrapper is read-only but still reflects the map held by this instance. When the maps
        // were not copied, that is the caller's map.
        return Collections.unmodifiableMap(environment);
    }

    /**
     * Returns an unmodifiable view of the system properties for this
     * instance.
     *
     * @return the system properties for this file.
     */
    public Map<Object, Object> getSystemProperties()
    {
        return Collections.unmodifiableMap(systemProperties);
    }

    /**
     * Copies the system properties and returns the copy.
     *
     * @return the copy of the system properties used by this instance.
     */
    Map<Object, Object> copySystemProperties()
    {
        // The copy is a new HashMap, so the caller may change it without affecting this instance.
        return new HashMap<Object, Object>(systemProperties);
    }

    /**
     * Copies the environment variables and returns the copy.
     *
     * @return the copy of the environment variables used by this instance.
     */
    Map<String, String> copyEnvironment()
    {
        return new HashMap<String, String>(environment);
    }

    //
    // Public methods.
    //

    /**
     * Writes this file out to its underlying file. Before writing, the
     * existing file and its numbered backups (file.1, file.2, ...) are each
     * shifted one number along, keeping at most as many backups as the
     * "tibco.tra.backups" property specifies (3 by default, at least 1).
     *
     * @throws IOException if an I/O error occured whilst writing to the file.
     */
    public void write()
        throws IOException
    {
        /* First of all backup any existing TRA file. To do this first pick the
         * backup count from the "tibco.tra.backups" property.
         */
        int backupCount = 0;

        // The backup count is read from this file's own bindings, not from the system properties.
        // A missing key passes null to Integer.valueOf, which throws, and a non-numeric value
        // throws too. In both cases the default of 3 applies.
        try
            {
            backupCount = Integer.valueOf(
                getProperty(TRAConstants.TIBCO_TRA_BACKUPS_KEY));
            }
        catch (Throwable exception)
            {
            /* Any exception means we will try the default value of 3 which
             * will allow backup up to 3 older files.
             */
            backupCount = TRAConstants.TIBCO_TRA_BACKUPS_DEFAULT;
            }

        /* Make sure at least one backup is kept.
         */
        if (backupCount < 1)
            backupCount = 1;

        /* Now collect the file followed by each existing backup name, up to
         * and including the first backup name that doesn't exist yet.
         */
        List<File> fileList = new ArrayList<File>();

        // Index 0 is the live file and index n is the backup with suffix n. A null file fails with
        // a NullPointerException at file.toString() just below.
        fileList.add(file);

        // For example, app.tra gives the prefix "app.tra." and backup names app.tra.1, app.tra.2
        // and so on.
        String filePrefix = file.toString() + '.';

        // Worked example with a backup count of 3 when app.tra, app.tra.1 and app.tra.2 exist. The
        // list becomes [app.tra, app.tra.1, app.tra.2, app.tra.3], and the loop stops at
        // app.tra.3, the first name that does not exist. The shifting below then renames app.tra.2
        // to app.tra.3, app.tra.1 to app.tra.2 and app.tra to app.tra.1, which leaves three
        // backups. On the next write the list also holds app.tra.4. Index 3 is at or beyond the
        // backup count, so app.tra.3 is deleted before app.tra.2 is renamed onto that name.
        for (int index = 1; true; index++)
            {
            File thisFile = new File(filePrefix + index);

            fileList.add(thisFile);

            /* Does this file exist yet? If it doesn't then we have found the
             * first free backup name, otherwise we simply keep incrementing
             * the filename suffix.
             */
            if (thisFile.exists()) continue;

            /* Now shift each existing file one name along, deleting those
             * beyond the backup count.
             */
            for (int index2 = fileList.size() - 1;
                    index2 >= 0;
                    index2--)
                {
                /* Unused indicies beyond the backup count should be deleted.
                 */
                if (index2 >= backupCount)
                    {
                    // The walk runs from the highest index down. Every name beyond the backup
                    // count is removed, and every rename target is vacated, before anything is
                    // moved onto it. The last list entry never exists, so deleting it returns at
                    // once.
                    deleteRecursively(fileList.get(index2));

                    continue;
                    }

                /* Now attempt to rename things.
                 */
                File thisFile2 = fileList.get(index2);

                // renameWithRetries throws as soon as its target exists, so this step depends on
                // the descending order above. An entry that does not exist, such as the main file
                // on its first write, is skipped without renaming anything.
                if (thisFile2.exists())
                    renameWithRetries(
                        thisFile2,
                        fileList.get(index2 + 1));
                }

            /* Now the files have been moved over, write out the latest TRA
             * file.
             */
            OutputStream fileStream = null;

            try
                {
                // New content is written only after any existing file has been renamed to the .1
                // name. Index 0 is always below the backup count, so that rename always happens. A
                // failure while writing therefore leaves the previous version as app.tra.1.
                fileStream = new FileOutputStream(file);

                // write(OutputStream) closes this stream through its writer. The flush and close
                // in the finally block then act on a closed FileOutputStream, which accepts both
                // without error.
                write(fileStream);
                }
            finally
                {
                /* Just in case an error occured clean up our file stream.
                 */
                if (fileStream != null)
                    {
                    fileStream.flush();

                    fileStream.close();
                    }
                }

            /* Then we have finished processing, so break out and return.
             */
            break;
            }
    }

    /**
     * Writes this file out to the specified <code>stream</code>. If the
     * <code>stream</code> is null then a null pointer exception is thrown.
     *
     * @param stream the stream to write this TRA file.
     *
     * @throws IOException if an I/O error occured whilst writing to the file.
     */
    public void write(
        OutputStream stream)
        throws IOException
    {
        /* First of all make sure the stream isn't going to cause us any
         * problems.
         */
        if (stream == null)
            throw new NullPointerException("out");

        /* Now write the file out one line-at-a-time. The main work for each
         * line is done in the lines themselves.
         */
        BufferedWriter writer = null;

        // ISO-8859-1 maps each char from 0 to 255 to exactly one byte. OutputStreamWriter
        // substitutes its replacement byte for any character above that range.
        try
            {
            /* Wrap the stream in a writer using the TRA file encoding.
             */
            writer = new BufferedWriter(
                new OutputStreamWriter(
                    stream,
                    ENCODING));

            /* Now write out the text lines of each line in turn.
             */
            for (TRALine thisLine = firstLine;
                    thisLine != null;
                    thisLine = thisLine.getNext())
                {
                /* This line needs to be written out now, so obtain the text
                 * lines from the line itself.
                 */
                String[] thisEntry = thisLine.getLines();

                /* And write each of these lines out.
                 */
                for (int index = 0; index < thisEntry.length; index++)
                    {
                    // A single TRALine may span several raw lines, such as a comment block, a
                    // blank block or a continued value. Each raw line is written back as getLines
                    // returns it.
                    writer.write(thisEntry[index]);

                    // newLine writes the platform line separator, so output differs between
                    // platforms. Reading accepts any of them, because BufferedReader.readLine
                    // splits on \n, \r and \r\n.
                    writer.newLine();
                    }
                }
            }
        finally
            {
            /* Flush and close the writer.
             */
            writer.flush();

            // Closing the BufferedWriter also closes the stream that was passed in, so the caller
            // cannot write to it afterwards.
            writer.close();
            }
    }

    /**
     * Deletes the specified <code>file</code> from disk, this includes
     * recursively deleting the contents of directories in a depth first
     * fashion. If there is an issue deleting the specified file then an
     * exception is thrown.
     *
     * @param file the file to recursively delete.
     *
     * @throws IOException if the specified <code>file</code> could not be
     *  deleted for some reason.
     * @throws NullPointerException if the <code>file</code> is null.
     */
    private static void deleteRecursively(
        File file)
        throws IOException
    {
        /* Ensure the file isn't going to cause us any upset.
         */
        if (file == null) throw new NullPointerException("file");

        /* We want to recurse to delete the contents of a directory, so
         * query for each of the file that the directory contains.
         */
        if (file.isDirectory())
           {
           /* Query for the files and iterate over each of them, calling
            * recursively to delete them.
            */
           File[] subFiles = file.listFiles();

           // A directory's contents are deleted first, because File.delete fails on a non-empty
           // directory.
           for (int index = 0, arrayLength = subFiles.length;
                   index < arrayLength;
                   index++)
                {
                deleteRecursively(subFiles[index]);
                }
           }

        /* Attempt a deletion of the specified file.
         */
        for (int index = 0; index < 25; index++)
             {
             /* Does the file already not exist? If so then we should return
              * immediately before we do any deletions.
              */
             if (!file.exists()) return;

             /* Was the delete successful? Then we should also return
              * immediately.
              */
             if (file.delete()) return;

             /* Then we need to attempt a GC, and wait a moment before we try
              * to delete the file again.
              */
             System.gc();

             // Up to 25 attempts with a 50 ms pause give about 1.25 seconds of waiting, plus the
             // garbage collections, before the delete counts as failed. The exists check comes
             // first, so a file removed by someone else in the meantime counts as success.
             try
                 {
                 Thread.sleep(50);
                 }
             catch (InterruptedException exception)
                 {
                 /* Ignore interruptions during our sleep period, we just want to
                  * redo the deletion.
                  */
                 }
             }

        /* Then the file was not deleted for some reason.
         */
        throw new IOException(
            TRAMessageBundle.TRA_FILE_DELETE_FAILED_ERROR.format(
                new Object[] { file }));
    }

    /**
     * Renames <code>src</code> to <code>dst</code>. If a rename fails then a
     * GC is attempted and the rename is retried after a short pause.
     *
     * @param src the current file name of a TRA file.
     * @param dst the new file name of a TRA file.
     *
     * @throws IOException if <code>dst</code> already exists, or <code>src</code>
     *  could not be renamed.
     * @throws NullPointerException if either the <code>src</code> or
     *  <code>dst</code> are null.
     */
    private static void renameWithRetries(
        File src,
        File dst)
        throws IOException
    {
        /* Make sure neither file is null.
         */
        if (src == null)
            throw new NullPointerException("src");

        if (dst == null)
            throw new NullPointerException("dst");

        /* Then try attempt to do the renaming, but attempt to check the
         * renaming is allowed.
         */
        for (int index = 0; index < 25; index++)
             {
             /* Check to see if the destination file already exists. If it
              * does, then we know we cannot rename so we must exit with an
              * exception.
              */
             if (dst.exists())
                 {
                 throw new IOException(
                     TRAMessageBundle.TRA_FILE_DST_EXISTS_ERROR.format(
                         new Object[] { src, dst }));
                 }

             /* Now attempt a renaming.
              */
             if (src.renameTo(dst)) return;

             /* Then we need to attempt a GC, and wait a moment before we try
              * to rename the file again.
              */
             System.gc();

             try
                 {
                 // This uses the same budget of 25 attempts at 50 ms as deleteRecursively. The
                 // destination is checked again before every attempt, so one that appears
                 // meanwhile ends the retries with an error instead of being replaced.
                 Thread.sleep(50);
                 }
             catch (InterruptedException exception)
                 {
                 /* Ignore interruptions during our sleep period, we just want to
                  * redo the renaming.
                  */
                 }
             }

        /* Then the file was not renamed for some reason.
         */
        throw new IOException(
            TRAMessageBundle.TRA_FILE_RENAME_FAILED_ERROR.format(
                new Object[] { src, dst }));
    }

    /**
     * Reads in the existing contents of this TRA file. If the existing file
     * cannot be opened for some reason then an <code>IOException</code> is
     * thrown. If the <code>file</code> is null then a NullPointerException
     * is thrown.
     *
     * @throws IOException if an I/O error occured whilst reading from the file.
     */
    public void read()
        throws IOException
    {
        /* Make sure that our file isn't null.
         */
        if (file == null) throw new NullPointerException("file");

        /* Now open up our file and read it using the InputStream variant.
         */
        InputStream fileStream = null;

        try
            {
            // A missing or unreadable file fails here, before read(InputStream) calls clear(), so
            // the lines already held are kept.
            fileStream = new FileInputStream(file);

            read(fileStream);
            }
        finally
            {
            if (fileStream != null)
                fileStream.close();
            }
    }

    /**
     * Reads in the existing contents of this TRA file. If the stream cannot
     * be read for some reason then an <code>IOException</code> is thrown. If
     * the <code>stream</code> is null then a NullPointerException is thrown.
     *
     * @throws IOException if an I/O error occured whilst reading from the file.
     */
    public void read(
        InputStream stream)
        throws IOException
    {
        /* Make sure our arguments aren't null so nothing fails with weird
         * error messages.
         */
        if (stream == null)
            throw new NullPointerException("in");

        /* Wrap the InputStream in a BufferedReader using the TRA file
         * encoding so that we can read in a line at a time.
         */
        BufferedReader reader = new BufferedReader(
            new InputStreamReader(
                stream,
                ENCODING));

        /* First reset any information about the current TRA file.
         */
        clear();

        /* The list of file lines that have been read but not yet taken by
         * a line entry.
         */
        List<String> lines = new ArrayList<String>();

        /* These StringBuilder are used to parse a line of text without having
         * to create lots of temporary intermediary strings during the parsing.
         */
        StringBuilder lineBuilder = new StringBuilder();
        StringBuilder tokenBuilder = new StringBuilder();

        // Between entries, lines holds at most one raw line. That line is the look-ahead that
        // ended the previous blank or comment block and does not yet belong to any entry. Parsing
        // starts from an empty file because clear() ran above. If an entry throws partway through,
        // the lines attached so far stay in place. The reader is never closed here, so the
        // caller's stream stays open.
        while (true)
            {
            /* Read in the next entry, this will correspond to either a block
             * of empty lines, a comment block or a property.
             */
            TRALine thisLine = readLineEntry(
                reader,
                lines,
                lineBuilder,
                tokenBuilder);

            /* If there is no further line then we are done.
             */
            if (thisLine == null) break;

            /* There is a line so append it to the end of our line list.
             */
            thisLine.insertAfter(
                this,
                lastLine);
            }
    }

    /**
     * Reads a single entry from a file, either empty lines, a comment block, or
     * the next property/binding.
     */
    private TRALine readLineEntry(
        BufferedReader reader,
        List<String> lines,
        StringBuilder lineBuilder,
        StringBuilder tokenBuilder)
        throws IOException
    {
        /* So first of all lets load up a new line from the stream. If we can't
         * find a new line then we haven't actually got another line so we're
         * done.
         */
        if (!loadLine(
                reader,
                lines,
                lineBuilder)) return null;

        /* This line may be empty, a comment or a property. The resulting
         * line will take as many file lines as necessary to create the node.
         */
        int lineCount = 1;

        /* If the line is blank (or only holds a trailing backslash) then it
         * starts a block of empty lines.
         */
        int currentCharacter = peekChar(lineBuilder);

        // A line starts a blank block when it is empty after its leading whitespace, or when it
        // holds nothing but a single backslash. A lone backslash is therefore never a continuation
        // at the start of an entry. The block ends at the first line with other content. That line
        // stays in lines as look-ahead for the next call, which is why it is not counted.
        if (isEndMarker(currentCharacter))
            {
            /* Keep reading until we find a line which is not empty.
             */
            while (readNextLine(
                       reader,
                       lines,
                       lineBuilder))
                {
                /* Is this line still part of the empty block? If it isn't
                 * then we are done, if it is, then we must remember to keep
                 * this line with the others.
                 */
                currentCharacter = peekChar(lineBuilder);

                // This lineCount is the local count of raw lines in the current entry, and it
                // shadows the field of the same name.
                if (isEndMarker(currentCharacter)) lineCount++;
                else break;
                }

           /* Now return an empty line block to the caller.
            */
           return new TRALine(
               0,
               null,
               null,
               takeLines(
                   lines,
                   lineCount));
           }

        /* Is this line a comment line? Then the comment block may span
         * several lines.
         */
        if (isCommentChar(currentCharacter))
            {
            /* Keep reading lines, stopping at the end of the stream or at a
             * line which is not a comment.
             */
            while (readNextLine(
                       reader,
                       lines,
                       lineBuilder))
                {
                /* Now work out if this line is a comment part of the original
                 * comment block or if it is something else entirely.
                 */
                currentCharacter = peekChar(lineBuilder);

                // Comment detection happens after leading whitespace has been skipped, so an
                // indented '#' or '!' line also joins the block. A blank line or a binding ends
                // the block and becomes the start of the next entry.
                if (isCommentChar(currentCharacter)) lineCount++;
                else break;
                }

            /* Now that we have all the comment lines, just return them back
             * to the caller.
             */
            return new TRALine(
                1,
                null,
                null,
                takeLines(
                    lines,
                    lineCount));
            }

        /* Otherwise this is a property, which may span several lines. First
         * read the key and the optional separator.
         */
        String key = readKey(
            lines,
            lineBuilder,
            tokenBuilder);

        // readKey stops at whitespace, '=' or ':'. So "key value", "key=value" and "key : value"
        // all split the same way. A line that begins with '=' or ':' gives the empty key.
        skipWhitespace(lineBuilder);

        currentCharacter = peekChar(lineBuilder);

        // Only one separator character is consumed. "a==b" gives the value "=b", and "a = : b"
        // gives ": b".
        if (
            (currentCharacter == '=') ||
            (currentCharacter == ':')
           )
           {
           /* Then simply remove the separator and any whitespace after it.
            */
           nextChar(lineBuilder);

           // Whitespace after the separator is dropped. Whitespace at the end of the value is
           // kept, because readValue reads up to the end of the line.
           skipWhitespace(lineBuilder);
           }

        /* Now read the value on this line.
         */
        String value = readValue(
            lines,
            lineBuilder,
            tokenBuilder);

        /* Now we need to test to see if the value continues on to future
         * lines. If it does then we want to keep a record of the ending
         * lines and continue reading.
         */
        boolean isContinuing = (peekChar(lineBuilder) == LINE_CONTINUATION)
            ? true
            : false;

        // readNextLine drops the leading whitespace of each continued line before its text is
        // appended. So "a=one \" followed by "    two" gives "one two". A blank continuation line
        // ends the value and is counted with the binding. If the stream ends right after a
        // continuation, the value keeps what was read and the trailing backslash is not part of
        // it.
        while (isContinuing)
            {
            /* Read in the next line, which continues the value.
             */
            if (readNextLine(
                    reader,
                    lines,
                    lineBuilder))
                {
                /* Increase our total line count, there is another line in the
                 * array.
                 */
                lineCount++;

                /* Append the next bit of the value from this line.
                 */
                value += readValue(
                    lines,
                    lineBuilder,
                    tokenBuilder);

                /* And finally, test to see if the value continues further.
                 */
                isContinuing = (peekChar(lineBuilder) == LINE_CONTINUATION)
                    ? true
                    : false;
                }
            else
                {
                /* Then we can't possible read any more as we have come to the
                 * end of the file.
                 */
                break;
                }
            }

        /* Finally return the binding with all of the lines it spans.
         */
        return new TRALine(
            2,
            key,
            value,
            takeLines(
                lines,
                lineCount));
    }

    /**
     * Loads the last unconsumed line into <code>lineBuilder</code>, first
     * reading a new line from <code>reader</code> if there is no unconsumed
     * line. Leading whitespace is skipped.
     *
     * @param reader the reader for the lines of this file.
     * @param lines the list of lines that haven't yet been taken.
     * @param lineBuilder compacted representation of the current line.
     *
     * @return <code>true</code> if a line has been loaded, otherwise
     *  <code>false</code> at the end of the stream.
     */
    private boolean loadLine(
        BufferedReader reader,
        List<String> lines,
        StringBuilder lineBuilder)
        throws IOException
    {
        /* First work out if there are any unconsumed lines. If not, then we
         * will load a new line into our line builder, otherwise we will just
         * copy the unconsumed line into the builder.
         */
        if (lines.size() == 0)
            {
            /* Now attempt to read in a line.
             */
            String thisLine = reader.readLine();

            // A new line is read only when no look-ahead is left. An existing look-ahead is reused
            // instead, so no raw line is read twice or skipped.
            if (thisLine != null)
                 lines.add(thisLine);
            else return false;
            }

        /* Now store the last line that was read into our line buffer so that
         * we can start working with it.
         */
        lineBuilder.setLength(0);

        // When this runs, lines holds exactly one entry, so the last element is the line being
        // loaded.
        lineBuilder.append(lines.get(lines.size() - 1));

        /* Finally skip each of the whitespace characters at the start of the
         * line.
         */
        skipWhitespace(lineBuilder);

        return true;
    }

    /**
     * Reads the next line from <code>reader</code>, adds it to
     * <code>lines</code> and loads it into <code>lineBuilder</code> with
     * leading whitespace skipped.
     *
     * @param reader the reader for the lines of this file.
     * @param lines the list of lines that haven't yet been taken.
     * @param lineBuilder compacted representation of the current line.
     *
     * @return <code>true</code> if a line has been read in, otherwise
     *  <code>false</code> at the end of the stream.
     */
    private boolean readNextLine(
        BufferedReader reader,
        List<String> lines,
        StringBuilder lineBuilder)
        throws IOException
    {
        /* Attempt to read the next line.
         */
        String thisLine = reader.readLine();

        // Unlike loadLine, this always reads a fresh line. It is used only while an entry is still
        // growing, never to start one.
        if (thisLine != null)
             lines.add(thisLine);
        else return false;

        /* Now load the latest line into the line-builder.
         */
        lineBuilder.setLength(0);

        // The builder always holds the newest raw line. Earlier lines of the same entry stay in
        // lines only so that takeLines can hand their original text to the TRALine.
        lineBuilder.append(lines.get(lines.size() - 1));

        skipWhitespace(lineBuilder);

        /* And finally we are ready to continue on.
         */
        return true;
    }

    /**
     * Take the specified number of lines from the front of the list, or in
     * other words each of the lines read from the file leading up to the
     * construction of this particular line.
     */
    private String[] takeLines(
        List<String> lines,
        int lineCount)
    {
        // lineCount never exceeds lines.size(), because every counted line was added by loadLine
        // or readNextLine. Any line not taken moves to the front and becomes the look-ahead.
        String[] theLines = new String[lineCount];

        for (int index = 0; index < lineCount; index++)
             theLines[index] = lines.remove(0);

        return theLines;
    }

    /**
     * Returns <code>true</code> if the specified character is one we expect to
     * appear at the end of a line.
     *
     * @param lineCharacter the character we are testing.
     *
     * @return <code>true</code> if the specified character is one we expect to
     *  appear at the end of a line, otherwise <code>false</code>.
     */
    private boolean isEndMarker(
        int lineCharacter)
    {
        /* The end of line and line-continuation are both markers we are
         * looking for.
         */
        switch (lineCharacter)
            {
            case END_OF_LINE:
            case LINE_CONTINUATION:
                return true;
            default:
                return false;
            }
    }

    /**
     * Returns <code>true</code> if the specified character is one we expect to
     * appear at the start of a comment line.
     *
     * @param lineCharacter the character we are testing.
     *
     * @return <code>true</code> if the specified character is one we expect to
     *  appear at the start of a comment line, otherwise <code>false</code>.
     */
    private boolean isCommentChar(
        int lineCharacter)
    {
        /* Both the hash (#) and the exclaimation (!) start a comment line.
         */
        switch (lineCharacter)
            {
            case '!':
            case '#':
                return true;
            default:
                return false;
            }
    }

    /**
     * Reads in a key from the line builder. A key is defined as a sequence of
     * characters until there is an equals sign, colons or whitespace. Leading
     * whitespace should have been removed before calling the method.
     *
     * @param lines the array of lines that have been read so far.
     * @param lineBuilder the current parsed line in the form we can manipulate
     *  more easily later on.
     * @param tokenBuilder an internal StringBuilder object that can be used to
     *  process conversions of escaped tokens to normal tokens.
     *
     * @return a string containing the key for this entry.
     *
     * @throws IOException if the key contains an illegal Unicode escape
     *  sequence.
     */
    private String readKey(
        List<String> lines,
        StringBuilder lineBuilder,
        StringBuilder tokenBuilder)
        throws IOException
    {
        /* First clear the current state of our token builder before we start
         * creating new strings.
         */
         tokenBuilder.setLength(0);

        /* Keep reading in the current key token until we reach the end of
         * the line or some form of separator.
         */
         while (
                (lineBuilder.length() > 0) &&
                (peekChar(lineBuilder) != LINE_CONTINUATION) &&
                (isKeyChar(peekChar(lineBuilder)))
               )
             {
             // The key test looks at the backslash, not at the escaped character, so an escape
             // lets a separator or a space into the key. "a\=b=c" gives the key "a=b" and the
             // value "c", and "a\ b=c" gives the key "a b".
             tokenBuilder.append(readChar(
                 lines,
                 lineBuilder));
             }

         // The result is the empty string when the line starts with '=' or ':'.
         return tokenBuilder.toString();
    }

    /**
     * Tests whether the specified character is a key character.
     *
     * @param keyChar the character to test.
     *
     * @return <code>true</code> if the specified character is a key
     * character, otherwise <code>false</code>. A character is a key character
     * if it is not whitespace or an equals or colons.
     */
    private boolean isKeyChar(
        int keyChar)
    {
        /* First test to see if this character is a whitespace character. If
         * it is then this cannot be a key character.
         */
        if (isWhitespace(keyChar))
            return false;

        /* An equals or colons is not a key character either.
         */
        switch (keyChar)
            {
            case '=':
            case ':':
                return false;
            }

        /* Finally return true at last, this must be a key character!
         */
        return true;
    }

    /**
     * Reads in a value from the line builder. A value is defined as a sequence
     * of characters until the end of the line or a trailing line-continuation
     * backslash.
     *
     * @param lines the array of lines that have been read so far.
     * @param lineBuilder the current parsed line in the form we can manipulate
     *  more easily later on.
     * @param tokenBuilder an internal StringBuilder object that can be used to
     *  process conversions of escaped tokens to normal tokens.
     *
     * @return a string containing a value for a TRA file entry.
     *
     * @throws IOException if the value contains an illegal Unicode escape
     *  sequence.
     */
    private String readValue(
        List<String> lines,
        StringBuilder lineBuilder,
        StringBuilder tokenBuilder)
        throws IOException
    {
        /* First clear the current state of our token builder before we start
         * creating new strings.
         */
         tokenBuilder.setLength(0);

        /* Keep reading in the current value token until we reach the end of
         * the line or a line continuation.
         */
        OUTER:
         while (true)
             {
             // A backslash that is the last character on the line stops the value as a
             // continuation marker. A backslash anywhere else goes to readChar together with the
             // character after it. So a line ending in two backslashes yields one literal
             // backslash and does not continue.
             switch (peekChar(lineBuilder))
                 {
                 case END_OF_LINE:
                 case LINE_CONTINUATION:
                     break OUTER;
                 default:
                     tokenBuilder.append(readChar(lines, lineBuilder));
                 }
             }

         return tokenBuilder.toString();
    }

    /**
     * Reads in a character from the line builder, but also interprets TIBCO's
     * escaped Unicode characters for them. The characters which are searched
     * for are 'u', 'n', and 'r'. Any others are returned as the escaped
     * character itself and no problem is indicated. Please note that all of
     * the characters are escaped using the backslash character and the
     * control sequences and Unicode delimiters are the same as Java uses in
     * strings.
     *
     * @param lines the array of lines that have been read so far.
     * @param buffer the current parsed line in the form we can manipulate
     *  more easily later on.
     *
     * @return the unescaped character.
     *
     * @throws IOException if the value contains an illegal Unicode escape
     *  sequence.
     */
    private char readChar(
        List<String> lines,
        StringBuilder buffer)
        throws IOException
    {
        /* We can only possibly do anything interesting if this is a slash.
         */
        char lineCharacter = nextChar(buffer);

        // Only a backslash starts an escape. Every other character, including '=' and ':' inside a
        // value, is taken as it stands.
        if (lineCharacter != '\\') return lineCharacter;

        lineCharacter = nextChar(buffer);
        
        /* Now to test the character to  see what kind of escaped character
         * it is.
         */
        switch (lineCharacter)
            {
            // The length check is on what remains of the line after the 'u'. Fewer than four
            // characters is an error, while four or more are read even if not all of them are hex
            // digits.
            case 'u':
                /* Then this is the escaped character sequence for Unicode
                 * characters.
                 */
                if (buffer.length() < 4)
                    {
                    /* Fewer than 4 characters follow, so the escape is
                     * illegal.
                     */
                    String thisFile = lines.get(lines.size() - 1);

                    // The message is built from the raw current line, which is always the last
                    // element of lines.
                    throw new IOException(
                        TRAMessageBundle.TRA_FILE_ILLEGAL_UNICODE_ESCAPE_ERROR.format(thisFile));
                    }

                /* Now read the 4 hexadecimal digits.
                 */
                int unicodeValue = 0;

                for (int index = 0; index < 4; index++)
                     {
                     /* Read in the next digit; characters which are not hex
                      * digits are skipped.
                      */
                     char digitChar = nextChar(buffer);

                     switch (digitChar)
                         {
                         case '0':
                         case '1':
                         case '2':
                         case '3':
                         case '4':
                         case '5':
                         case '6':
                         case '7':
                         case '8':
                         case '9':
                             // Each digit shifts the running value four bits left. Four digits
                             // give at most 0xFFFF, which fits a char exactly.
                             unicodeValue = (unicodeValue << 4) + (digitChar - '0');
                             break;
                         case 'a':
                         case 'b':
                         case 'c':
                         case 'd':
                         case 'e':
                         case 'f':
                             unicodeValue = (unicodeValue << 4) + (10 + (digitChar - 'a'));
                             break;
                         case 'A':
                         case 'B':
                         case 'C':
                         case 'D':
                         case 'E':
                         case 'F':
                             unicodeValue = (unicodeValue << 4) + (10 + (digitChar - 'A'));
                             break;
                         default:
                         }
                     }

                /* The sequence is complete, so return the character.
                 */
                return (char)unicodeValue;
            // n, r, t and f are the control characters TRALine.escape writes. "\\", "\=" or "\:"
            // yield the escaped character itself.
            case 'n':
                return '\n';
            case 'r':
                return '\r';
            case 't':
                return '\t';
            case 'f':
                return '\f';
            }

        /* Any other escaped character is returned as itself.
         */
        return lineCharacter;
    }

    /**
     * Returns the next character in the line builder and removes it from the
     * queue.
     */
    private char nextChar(
        StringBuilder builder)
    {
        // An empty builder throws StringIndexOutOfBoundsException, so callers must already know
        // that a character is left. Removing from the front shifts the rest, so each call costs
        // time in proportion to the remaining line.
        char lineCharacter = builder.charAt(0);

        builder.deleteCharAt(0);

        return lineCharacter;
    }

    /**
     * Returns the next character in the line builder without removing it from
     * the queue, or END_OF_LINE if there are no more characters available.
     */
    private int peekChar(
        StringBuilder builder)
    {
        // Both markers are negative, so they can never equal a char value, which always lies
        // between 0 and 65535.
        int builderLength = builder.length();

        /* If there are no more characters then return the END_OF_LINE marker.
         */
        if (builderLength == 0)
            return END_OF_LINE;

        /* Otherwise we'll peek at the first character.
         */
        char lineCharacter = builder.charAt(0);

        /* If this is the last character and it is a slash then return the
         * LINE_CONTINUATION marker instead. This will signal to the
         * caller that this line needs to find another line.
         */
        if (
            (lineCharacter == '\\') &&
            (builderLength == 1)
           )
           return LINE_CONTINUATION;
        else return lineCharacter;
    }

    /**
     * Removes all whitespace characters from the start of the line-builder.
     */
    private void skipWhitespace(
        StringBuilder builder)
    {
        /* Strip off all beginning whitespace.
         */
        while (
            (builder.length() > 0) &&
            (isWhitespace(builder.charAt(0)))
           )
           builder.deleteCharAt(0);
    }

    /**
     * Returns true if the specified <code>lineCharacter</code> is considered
     * to be whitespace. This is the same set of characters that the
     * {@link Character#isSpace(char)} method considers.
     *
     * @param lineCharacter the character to test.
     *
     * @return <code>true</code> if the specified character is whitespace,
     *  otherwise <code>false</code>.
     */
    private boolean isWhitespace(
        int lineCharacter)
    {
        /* Tab, line feed, form feed, carriage return and space.
         */
        switch (lineCharacter)
            {
            // Only these five characters count. Others that Character.isWhitespace accepts, such
            // as vertical tab, are treated as key or value characters.
            case '\t':
            case '\n':
            case '\f':
            case '\r':
            case ' ':
                return true;
            }

        return false;
    }

    /**
     * Converts an <code>IOException</code> to an
     * <code>IllegalStateException</code> with the message that
     * indicates that an included file could not be read.
     * @param ioe the exception to convert.
     * @return equivalent <code>IllegalStateException</code>.
     */
    static IllegalStateException wrapIOException(IOException ioe) {
        // Every IOException gets the same include-error message. The original exception remains
        // available as the cause.
        return new IllegalStateException(
                    TRAMessageBundle.TRA_FILE_INCLUDE_ERROR.format(),
                    ioe);
    }

    //
    // Package private accessor-methods.
    //

    /**
     * Returns the first line in this file.
     *
     * @return the first line in this file.
     */
    TRALine getFirstLine()
    {
        return firstLine;
    }

    /**
     * Sets the first line in this file.
     *
     * @param line the first line in this file.
     */
    void setFirstLine(
        TRALine line)
    {
        firstLine = line;
    }

    /**
     * Returns the last line in this file.
     *
     * @return the last line in this file.
     */
    TRALine getLastLine()
    {
        return lastLine;
    }

    /**
     * Sets the last line in this file.
     *
     * @param line the last line in this file.
     */
    void setLastLine(
        TRALine line)
    {
        lastLine = line;
    }

    /**
     * Returns the line that stores the first binding in this file. This method
     * will return null if there are no bindings in the file.
     *
     * @return the first binding in this file.
     */
    TRALine getFirstBinding()
    {
        return firstBinding;
    }

    /**
     * Sets the line that stores the first binding in this file.
     *
     * @param binding the first binding in this file.
     */
    void setFirstBinding(
        TRALine binding)
    {
        firstBinding = binding;
    }

    /**
     * Returns the line that stores the last binding in this file. This method
     * will return null if there are no bindings in the file.
     *
     * @return the last binding in this file.
     */
    TRALine getLastBinding()
    {
        return lastBinding;
    }

    /**
     * Sets the line that stores the last binding in this file.
     *
     * @param line the last binding in this file.
     */
    void setLastBinding(
        TRALine line)
    {
        lastBinding = line;
    }

    //
    // Private methods for all internal processing.
    //

    /**
     * Converts the specified object to a normal string and if it isn't null and
     * it isn't a string type, then a <code>ClassCastException</code> is thrown.
     * Once it is determined that the <code>object</code> isn't null and is a
     * string it is returned as a string.
     *
     * @param object the object to check and return as a string.
     *
     * @return the specified <code>object</code> converted to a string.
     *
     * @throws ClassCastException if the <code>object</code> is not a string.
     * @throws NullPointerException if the <code>object</code> is null.
     */
    private static String toNonNullString(
        Object object)
    {
        /* This check is certainly easy but it does make the intent very
         * clear.
         */
        String string = (String)object;

        // The cast runs first, so a non-String throws ClassCastException before any null check.
        // Null passes the cast and is then rejected by checkNotNull.
        return checkNotNull(string);
    }

    /**
     * Checks the specified <code>string</code> to make sure isn't null and if
     * it is null then a <code>NullPointerException</code> is thrown.
     *
     * @param string the string to ensure isn't null.
     *
     * @return the specified <code>string</code> if it isn't null.
     *
     * @throws NullPointerException if the <code>string</code> is null.
     */
    private static String checkNotNull(
        String string)
    {
        /* Throw the null pointer exception for a null string.
         */
        if (string == null)
            throw new NullPointerException("string");

        /* Then if the string isn't null, we must return the string itself.
         */
        return string;
    }

    /**
     * Returns the modification counter of this file.
     *
     * @return the modification counter of this file.
    */
    int getModCount()
    {
        return modCount;
    }

    /**
     * Increases the modification counter of this file.
     */
    void incrementModCount()
    {
        modCount++;
    }

    /**
     * Returns the total number of properties in this file. A property is a line
     * which is neither an empty line nor a comment line but actually has a
     * binding.
     *
     * @return the total number of properties in this file.
    */
    int getPropertyCount()
    {
        return propertyCount;
    }

    /**
     * Increases the total number of properties in this file. This method will
     * be called if a new binding is added to the file.
     */
    void incrementPropertyCount()
    {
        // size() and isEmpty() read propertyCount directly. Every attach or detach of a binding
        // must therefore call the matching increment or decrement.
        propertyCount++;
    }

    /**
     * Decreases the total number of properties in this file. This method will
     * be called if a binding is removed from the file.
     */
    void decrementPropertyCount()
    {
        propertyCount--;
    }

    /**
     * Returns the total number of lines in this file.
     *
     * @return the total number of lines in this file.
    */
    int getLineCount()
    {
        return lineCount;
    }

    /**
     * Increases the total number of lines in this file. This method will
     * be called if a new line is added to the file.
     */
    void incrementLineCount()
    {
        lineCount++;
    }

    /**
     * Decreases the total number of lines in this file. This method will
     * be called if a line is removed from the file.
     */
    void decrementLineCount()
    {
        lineCount--;
    }

	/**
	 * @return the includingLine
	 */
	TRALine getIncludingLine() {
		return includingLine;
	}

	/**
	 * @param includingLine the includingLine to set
	 */
	void setIncludingLine(TRALine includingLine) {
		this.includingLine = includingLine;
	}

}
