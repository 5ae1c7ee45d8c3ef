package com.tibco.neo.util;

import com.tibco.neo.exception.BaseException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class extends {@link TreeMap} with support for {@link Properties} files, where values can be String or
 * String[] (string arrays). When String[] values are written out they are joined into a single value that starts
 * with a newline and has each line preceded by a newline; such values are split back into arrays on load.
 * 
 * <h1>Special keys</h1>
 * 
 * <ul>
 * <li>'.secure' - 'true' when the properties are secured.</li>
 * <li>'.substituted' - 'true' when the %%name%% substitutions have been applied.</li>
 * <li>'.template.' prefix - holds the unsubstituted value of each property.</li>
 * <li>'.local.files' - the files referenced through the '%%com.tibco.configuration.directory%%' variable.</li>
 * <li>'.local.deletes' - the files that are no longer needed.</li>
 * </ul>
 * 
 * <h1>Substitution</h1>
 * 
 * Tokens of the form %%name%% are replaced by the configuration directory, the Trinity lookup scheme, a system
 * property or an environment variable. Unresolved tokens are replaced by an empty string.
 * 
 * <h1>Formats</h1>
 * 
 * The properties are stored either as an XML or as a traditional properties file, chosen by the format or by the
 * file name extension.
 * 
 */
public class SecurityProperties extends TreeMap<String, Object> {

    /** Extension XML content type */
    public static final String XML_FORMAT = "xml";

    /** Extension Properties content type */
    public static final String PROPERTIES_FORMAT = "properties";

    /** Key to the secure flag */
    public static final String SECURE_KEY = ".secure";

    /** Secure default flag */
    public static final String SECURE_DEFAULT = "false";
    
    /** Property template prefix */
    public static final String TEMPLATE_PREFIX = ".template.";
    
    /** Local files property key */
    public static final String LOCAL_FILES_KEY = ".local.files";

    /** Local deletes property key */
    public static final String LOCAL_DELETES_KEY = ".local.deletes";

    /** Substituted flag property key */
    public static final String SUBSTITUTED_KEY = ".substituted";

    /** Configuration directory substitution variable */
    public static final String CONFIGURATION_DIRECTORY_VARIABLE = "com.tibco.configuration.directory";

    /** Substitution variable for Trinity URL to lookup */
    public static final String TRINITY_LOOKUP_SCHEME_VARIABLE = "com.tibco.trinity.lookup.scheme";

    /** Trinity J2EE lookup scheme */
    public static final String J2EE_LOOKUP_SCHEME = "java";

    /** Trinity JVM lookup scheme */
    public static final String JVM_LOOKUP_SCHEME = "class";

    /** Trinity OSGI lookup scheme */
    public static final String OSGI_LOOKUP_SCHEME = "osgi";
    
    /** Serial UID */
    private static final long serialVersionUID = -1577637520879466072L;

    /** Constant regex for properties substitutions */
    private static final Pattern PATTERN = Pattern.compile("%%([^%]*)%%");

    /** Static no files */
    private static final File[] NO_FILES = new File[0];
    
    /** Constant encoding format */
    private static final String UTF8 = "UTF8";

    /** Constant file suffixes */
    private static final String XML_SUFFIX = ".xml";
    private static final String PROPERTIES_SUFFIX = ".properties";

    /** Properties file */
    private File file;

    /** Format type */
    private String format;

    /** Used for resolving substitutions */
    private File configurationDirectory;
    private String trinityLookupScheme;

    /**
     * Creates {@link SecurityProperties} instance
     */
    public SecurityProperties() {
    	// Silence the JMX remote logging.
		try {
			// Failures while adjusting these loggers are ignored, so construction never fails
			// here.
			Logger.getLogger("com.sun.jmx.remote.generic").setLevel (Level.OFF);
			Logger.getLogger("com.sun.jmx.remote.opt").setLevel (Level.OFF);
			Logger.getLogger("javax.management.remote.generic").setLevel(Level.OFF);
			Logger.getLogger("javax.management.remote.misc").setLevel(Level.OFF);
		} catch (Exception whatever) {}
    }

    /**
     * Creates {@link SecurityProperties} instance with existing {@link Properties}
     *
     * @param properties
     */
    public SecurityProperties(Properties properties) {
    	// Silence the JMX remote logging.
		try {
			Logger.getLogger("com.sun.jmx.remote.generic").setLevel (Level.OFF);
			Logger.getLogger("com.sun.jmx.remote.opt").setLevel (Level.OFF);
			Logger.getLogger("javax.management.remote.generic").setLevel(Level.OFF);
			Logger.getLogger("javax.management.remote.misc").setLevel(Level.OFF);
		} catch (Exception whatever) {}
		
        // This copies the given properties without substitution and without recording local
        // deletes. Values that start with a newline are split into arrays, as on load.
        populate(properties, false, false);
    }

    /**
     * Returns {@link File} object representing the resource where the properties are read from or written to.
     *
     * @return {@link File}
     */
    public File getFile() {
        return file;
    }

    /**
     * Set the {@link File} representing this resource for the {@link SecurityProperties}.
     *
     * @param file
     */
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Returns format: 'xml' or 'properties'
     *
     * @return String
     */
    public String getFormat() {
        return format;
    }

    /**
     * Sets the format for this {@link SecurityProperties}
     *
     * @param format
     *            'xml' or 'properties'
     */
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     *
     * @return Configuration {@link File} directory
     */
    public File getConfigurationDirectory() {
        return configurationDirectory;
    }

    /**
     * Sets the configuration directory for external resources
     *
     * @param configurationDirectory
     */
    public void setConfigurationDirectory(File configurationDirectory) {
        this.configurationDirectory = configurationDirectory;
    }

    /**
     * Returns the lookup scheme for Trinity URLs
     *
     * @return String
     */
    public String getTrinityLookupScheme() {
        return trinityLookupScheme;
    }

    /**
     * Set the lookup scheme for Trinity URLs
     *
     * @param trinityLookupScheme
     */
    public void setTrinityLookupScheme(String trinityLookupScheme) {
        this.trinityLookupScheme = trinityLookupScheme;
    }

    /**
     * Return the local files associated with this {@link SecurityProperties}. This is a convenience wrapper around the
     * '.local.files' property.
     *
     * @return {@link File} array
     */
    public File[] getLocalFiles() {
        // Only a String[] value counts. A missing key or a plain String value yields the shared
        // zero-length array.
        File[] files = NO_FILES;

        Object value = get(LOCAL_FILES_KEY);
        if (value instanceof String[]) {
            String[] values = (String[]) value;
            files = new File[values.length];
            for (int ix = 0; ix < values.length; ix++)
                files[ix] = new File(values[ix]);
        }

        return files;
    }

    /**
     * Returns the local file deletes for this {@link SecurityProperties}.
     *
     * @return {@link File} array
     */
    public File[] getLocalDeletes() {
        File[] files = NO_FILES;

        Object value = get(LOCAL_DELETES_KEY);
        if (value instanceof String[]) {
            String[] values = (String[]) value;
            files = new File[values.length];
            for (int ix = 0; ix < values.length; ix++)
                files[ix] = new File(values[ix]);
        }

        return files;
    }

    /**
     * Sets the local file deletion locations. NOTE: this list of locations replaces the entire contents of the local
     * deletions list.
     *
     * @param files
     */
    public void setLocalDeletes(File[] files) {
        // A null array and null entries are skipped, and duplicates collapse through the HashSet,
        // so the stored order is not the given order. An empty result removes the key instead of
        // storing an empty array.
        int length = (files != null) ? files.length : 0;
        Set<String> locations = new HashSet<String>(length);

        for (int ix = 0; ix < length; ix++)
            if (files[ix] != null)
                locations.add(files[ix].toString());

        if (locations.size() > 0)
            put(LOCAL_DELETES_KEY, locations.toArray(new String[locations.size()]));
        else
            remove(LOCAL_DELETES_KEY);
    }

    /**
     * Returns true when the {@link SecurityProperties} is secured, false otherwise.
     *
     * @return boolean
     */
    public boolean isSecure() {
        boolean value = false;

        Object property = get(SECURE_KEY);
        // Only a String value counts. Boolean.valueOf accepts "true" in any case and treats
        // anything else as false.
        if (property instanceof String)
            value = Boolean.valueOf((String) property);

        return value;
    }

    /**
     * Sets the secure flag for the {@link SecurityProperties}.
     *
     * @param flag
     *            'true' or 'false'
     */
    public void setSecure(boolean flag) {
        put(SECURE_KEY, Boolean.valueOf(flag).toString());
    }

    /**
     * Returns true when the {@link SecurityProperties} is currently substituted, false otherwise.
     *
     * @return boolean
     */
    public boolean isSubstituted() {
        boolean value = false;

        Object property = get(SUBSTITUTED_KEY);
        if (property instanceof String)
            value = Boolean.valueOf((String) property);

        return value;
    }

    /**
     * Sets the substituted flag for the {@link SecurityProperties}. True means the properties are already substituted.
     *
     * @param flag
     *            'true'
     */
    public void setSubstituted(boolean flag) {
        // false removes the key instead of storing "false". A missing key reads as not
        // substituted.
        if (flag)
            put(SUBSTITUTED_KEY, "true");
        else
            remove(SUBSTITUTED_KEY);
    }

    /**
     * Retrieve a filtered {@link Properties} values from the {@link SecurityProperties}. Any multi-line values are combined
     * into single properties with line separators between the value lines.
     *
     * @return {@link Properties}
     */
    public Properties toProperties() {
        Properties properties = new Properties();
        StringBuilder multiBuffer = null;

        // Every String[] value is written as one string: a leading newline, then a newline before
        // each line. For example, {"a", "b"} becomes "\n\na\nb" and {} becomes "\n". populate
        // splits these back into arrays.
        for (Map.Entry<String,Object> entry : entrySet()) {
            String key = entry.getKey();
            if (key != null) {
                Object value = entry.getValue();
                if (value instanceof String) {
                    properties.put(key, (String) value);
                } else if (value instanceof String[]) {
                    // One buffer is reused for all entries. toString copies its contents, so
                    // values already stored are unaffected.
                    multiBuffer = joinLines(multiBuffer, (String[]) value);
                    properties.put(key, multiBuffer.toString());
                }
            }
        }

        return properties;
    }

    /**
     * Substitutes all the property values within the SecurityProperties, keeping the original values as templates.
     */
    public void substitute() {
        // The flag makes this run once. A second pass would otherwise turn already substituted
        // values into templates.
        if(isSubstituted())
            return;

        // Checking for substitutions
        Map<String,Object> templates = new TreeMap<String, Object>();
        Set<String> localFiles = new TreeSet<String>();
        Iterator<Map.Entry<String,Object>> iter = entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String,Object> member = iter.next();
            String key = member.getKey();
            Object value = member.getValue();
            if (key == null) {
                continue;
            } else if (key.startsWith(TEMPLATE_PREFIX) || key.equals(LOCAL_FILES_KEY)) {
                // Stale templates and local files are dropped through the iterator, the only way
                // to remove entries during this traversal. They are rebuilt below.
                iter.remove();
            } else {
                // The copy keeps the template apart from the String[] that is substituted in place
                // just below. Templates are collected in a separate map because adding keys while
                // iterating would throw ConcurrentModificationException.
                templates.put(new StringBuilder(TEMPLATE_PREFIX).append(key).toString(), copyValue(value));
                if (value instanceof String) {
                    member.setValue(substituteValue(localFiles, (String) value));
                } else if (value instanceof String[]) {
                    String[] list = (String[]) value;
                    // Array values are rewritten in place, inside the array the map already holds.
                    for (int ix = 0; ix < list.length; ix++)
                        list[ix] = substituteValue(localFiles, list[ix]);
                }
            }
        }
        
        // Add the templates
        putAll(templates);

        // Add the local files
        if (localFiles.size() > 0)
            put(LOCAL_FILES_KEY, localFiles.toArray(new String[localFiles.size()]));
        
        setSubstituted(true);
    }
    
    /**
     * Gets the property template back from the substitution
     * 
     * @return {@link Properties} template
     */
    public Properties template() {        
        Properties template = new Properties();
        StringBuilder multiBuffer = null;
        
        // Only .template. keys contribute, with the prefix cut off, so ".template.a" becomes "a".
        // Array templates are joined the same way as in toProperties.
        for(Map.Entry<String, Object> member : entrySet()) {
            String key = member.getKey();
            
            // All template property values start with the template prefix
            if(key == null || !key.startsWith(TEMPLATE_PREFIX))
                continue;
            
            // Remove template prefix
            key = key.substring(TEMPLATE_PREFIX.length());

            Object value = member.getValue();
            if (value instanceof String) {
                template.put(key, value);
            } else if (value instanceof String[]) {
                multiBuffer = joinLines(multiBuffer, (String[]) value);
                template.put(key, multiBuffer.toString());
            }
        }
        
        return template;
    }

    /**
     * Writes a given {@link Properties} file to a provided {@link File}. 
     * 
     * @param properties
     * @param file
     * @param format
     * @throws BaseException
     */
    public static void write(Properties properties, File file, String format) throws BaseException {        
        if(file == null)
            throw new NullPointerException("file");
      
        // populate clears and reloads, so this copy reflects only the given properties.
        SecurityProperties secure = new SecurityProperties(properties);
        secure.setFile(file);
        secure.setFormat(format);
        secure.write();
    }

    /**
     * Writes a given {@link Properties} file to a provided {@link File}, performing property substitution prior to
     * writing.
     * 
     * @param properties
     * @param file
     * @param format
     * @param configurationDirectory
     * @param trinityLookupScheme
     * @throws BaseException
     */
    public static void write(Properties properties, File file, String format, File configurationDirectory, String trinityLookupScheme) throws BaseException {
        if(file == null)
            throw new NullPointerException("file");

        SecurityProperties secure = new SecurityProperties(properties);
        secure.setFile(file);
        secure.setFormat(format);
        secure.setConfigurationDirectory(configurationDirectory);
        secure.setTrinityLookupScheme(trinityLookupScheme);
        // Because substitution runs first, the file holds the resolved values, their .template.
        // copies and .substituted=true. Reading it back therefore skips a second substitution.
        secure.substitute();
        secure.write();
    }
    
    /**
     * Writes this {@link SecurityProperties} to a provided {@link File}. 
     *
     * @throws BaseException
     */
    public void write() throws BaseException {
        File file = getFile();
        if (file == null)
            throw new BaseException(UtilMessageBundle.SECURITY_PROPERTIES_NO_FILE_EXCEPTION);

        // failure keeps only the first error. close always runs, so the lock is released even when
        // storing fails.
        BaseException failure = null;
        LockedOutputStream out = null;

        try {
            try {
                // LockedOutputStream does not truncate on open. The old tail is cut when out is
                // closed.
                out = new LockedOutputStream(this.file);
            } catch (IOException e) {
                throw new BaseException(UtilMessageBundle.SECURITY_PROPERTIES_WRITE_EXCEPTION, new Object[] { file }, e);
            }

            // Converts the key values into a properties changing multi-line String[] values
            // back to the multi-line string.
            Properties properties = toProperties();
            if (isXmlFormat()) {
                // The encoding name goes into the XML declaration and also drives the byte
                // conversion.
                properties.storeToXML(out, null, UTF8);
            } else {
                // store writes ISO 8859-1, escaping other characters, and load reads the same way.
                properties.store(out, null);
            }
        } catch (IOException e) {
            if(failure == null)
                failure = new BaseException(UtilMessageBundle.SECURITY_PROPERTIES_WRITE_EXCEPTION, new Object[] { file }, e);
        } catch (BaseException e) {
            if(failure == null)
                failure = e;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    if(failure == null)
                        failure = new BaseException(UtilMessageBundle.SECURITY_PROPERTIES_WRITE_EXCEPTION, new Object[] { file }, e);
                }
            }
        }

        if(failure != null)
            throw failure;
    }

    /**
     * Constructs a {@link SecurityProperties} from a property {@link File}.
     *
     * @param file
     * @param format
     * @param configurationDirectory
     * @param trinityLookupScheme
     * @return {@link SecurityProperties} instance
     * @throws BaseException
     */
    public static SecurityProperties read(File file, String format, File configurationDirectory, String trinityLookupScheme) throws BaseException {
        if(file == null)
            throw new NullPointerException("file");
        
        // Create properties
        SecurityProperties properties = new SecurityProperties();
        properties.setFile(file);
        properties.setFormat(format);
        properties.setConfigurationDirectory(configurationDirectory);
        properties.setTrinityLookupScheme(trinityLookupScheme);
        
        // Read from file
        properties.read();
        
        return properties;
    }

    /**
     * Loads up the {@link SecurityProperties} from a provided {@link File}.
     *
     * @throws BaseException
     */
    public void read() throws BaseException {
        File file = getFile();
        if (file == null)
            throw new BaseException(UtilMessageBundle.SECURITY_PROPERTIES_NO_FILE_EXCEPTION);

        // This follows the same pattern as write: the first error is kept and close always runs.
        BaseException failure = null;
        Properties properties = new Properties();
        LockedInputStream in = null;
        try {
            try {
                in = new LockedInputStream(this.file);
            } catch (IOException e) {
                throw new BaseException(UtilMessageBundle.SECURITY_PROPERTIES_READ_EXCEPTION, new Object[] { file }, e);
            }

            if (isXmlFormat()) {
                properties.loadFromXML(in);
            } else {
                properties.load(in);
            }
        } catch (IOException e) {
            if(failure == null)
                failure = new BaseException(UtilMessageBundle.SECURITY_PROPERTIES_READ_EXCEPTION, new Object[] { file }, e);
        } catch (BaseException e) {
            if(failure == null)
                failure = e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    if(failure == null)
                        failure = new BaseException(UtilMessageBundle.SECURITY_PROPERTIES_READ_EXCEPTION, new Object[] { file }, e);
                }
            }
        }

        // The map is repopulated only after the stream is closed, and on any failure the current
        // contents stay untouched. Loading substitutes unless the file was stored with
        // .substituted=true, in which case the loaded .template. entries are kept as they are.
        if(failure != null)
            throw failure;

        // Populate with substitutions
        populate(properties, true, false);
    }
    
    /**
     * Updates the {@link SecurityProperties} from a {@link Properties} instance
     * 
     * @param input
     *            properties
     * @throws BaseException
     */
    public void update(Properties input) throws BaseException {
        if (input == null)
            throw new NullPointerException("properties");
        
        // Unlike read, this records the local files known before the call as local deletes after
        // the reload.
        populate(input, true, true);
    }    

    /**
     * Returns the local deletes of the {@link SecurityProperties} and clears them.
     *
     * @throws BaseException
     * @return {@link File} array of the local deletes
     */
    public File[] delete() throws BaseException {
    	// The deletes are read before being cleared, so the caller gets the list that was just
    	// dropped.
    	File[] deletedFiles = getLocalDeletes();
    	setLocalDeletes(null);
    	return deletedFiles;
    }

    /**
     * {@inheritDoc}
     * 
     * @param key
     * @param value
     * @return
     */
    public Object put(String key, Object value) {
        // put accepts only non-null String keys, and only String values or String[] values with no
        // null element. Values replaced through Map.Entry.setValue do not pass through here.
        if (key == null)
            throw new NullPointerException("key");
        else if (value == null)
            throw new NullPointerException("value");

        // Filter values for single lines and multiple lines
        if (!(value instanceof String)) {
            if (value instanceof String[]) {
                String[] list = (String[]) value;
                for (int ix = 0; ix < list.length; ix++) {
                    if (list[ix] == null)
                        throw new NullPointerException(String.format("value[%1$d]", ix));
                }
            } else {
                throw new IllegalArgumentException(String.format("value{%1$s}", value.getClass()));
            }
        }
        
        // Updates property
        return super.put(key, value);
    }

    /**
     * Loads the properties into the security properties.
     *
     * @param properties
     * @param substituteValues <code>true</code> means substitutions are applied after loading.
     * @param keepLocalDeletes <code>true</code> means the previous local files are recorded as local deletes.
     */
    private void populate(Properties properties, boolean substituteValues, boolean keepLocalDeletes) {
        if(properties == null)
            throw new NullPointerException("properties");
        
        // Keep the local files if flagged by keepLocalDeletes
        File[] localFiles = keepLocalDeletes ? getLocalFiles() : null;

        // Unresolved out
        clear();

        // Load the properties into memory, noting values with newlines (\n) in the value.
        if (properties != null) {
            List<String> lines = new ArrayList<String>();
            StringBuilder value = new StringBuilder();
            for (Map.Entry<Object,Object> property : properties.entrySet()) {
                Object tempKey = property.getKey();
                // Non-String keys or values, possible when a Properties object is filled through
                // its Map methods, are skipped.
                if (!(tempKey instanceof String))
                    continue;

                Object tempValue = property.getValue();
                if (!(tempValue instanceof String))
                    continue;

                String string = (String) tempValue;
                int length = string.length();
                // A value starting with a newline is taken as a joined array, so "\n\na\nb" gives
                // {"a", "b"} and "\n" gives {}. A plain string that starts with a newline is split
                // too: "\nx" yields {}, because its second character is not a newline.
                if (length > 0 && string.charAt(0) == '\n') {
                    lines.clear();
                    int ix = 1;
                    while (ix < length) {
                        // Each line is preceded by a newline; stop at the first character that isn't one.
                        if (string.charAt(ix++) != '\n')
                            break;

                        // This collects one line, up to the next newline or the end of the string.
                        while (ix < length && string.charAt(ix) != '\n') {
                            value.append(string.charAt(ix++));
                        }
                        lines.add(value.toString());
                        value.setLength(0);
                    }

                    tempValue = lines.toArray(new String[lines.size()]);
                }

                put((String) tempKey, tempValue);
            }
        }

        // Load path allows substitutions
        if(substituteValues)
            substitute();

        // localFiles was captured before clear, which drops the .local.files entry. This runs
        // after substitution, so it replaces any .local.deletes value that was loaded.
        if (keepLocalDeletes)
            setLocalDeletes(localFiles);
    }

    /**
     * Cleans up the string builder so we can sequence multi-line escapes
     *
     * @param buffer
     */
    private StringBuilder joinLines(StringBuilder buffer, String[] lines) {
        // The buffer is cleared and reused rather than allocated per value. Null lines are
        // skipped, and a null or empty array yields "\n".
        if (buffer != null)
            buffer.setLength(0);
        else
            buffer = new StringBuilder();

        // A leading newline marks the value as multi-line.
        buffer.append('\n');

        for (int jx = 0, length = (lines != null) ? lines.length : 0; jx < length; jx++) {
            if (lines[jx] != null)
                buffer.append('\n').append(lines[jx]);
        }

        return buffer;
    }

    /**
     * Returns a cloned value for the value provided. The original value is either a String or a String[]. When the
     * original value is a string array, a cloned string array is returned, otherwise the given value is returned.
     * 
     * @param value
     * @return Clone of String[] or original value when not an array.
     */
    private Object copyValue(Object value) {
        // This is a shallow copy. The String elements are shared, and strings are immutable.
        if (value instanceof String[]) {
            String[] object = (String[]) value;
            String[] clone = new String[object.length];
            if (object.length > 0)
                System.arraycopy(object, 0, clone, 0, object.length);
            value = clone;
        }
        return value;
    }

    /**
     * Performs substitution of %%name%% tokens encoded within a value. When the configuration directory variable was
     * resolved, the resulting value is added to the local files.
     * 
     * @param localFiles
     *            where extracted file references are added
     * @param value
     *            - the value to substitute
     */
    private String substituteValue(Set<String> localFiles, String value) {
        if(localFiles == null)
            throw new NullPointerException("files");
        
        // Create a buffer if something will need to be substituted
        int position = 0;
        StringBuilder buffer = null;
        boolean isFile = false;

        // Extract Java property or environment variables written as %%VAR%%
        Matcher matcher = PATTERN.matcher(value);
        while (matcher.find()) {
            // The builder is created only when a token is found, so a value without tokens is
            // returned as the same instance.
            if (buffer == null)
                buffer = new StringBuilder(value.length() * 2);
            buffer.append(value, position, matcher.start());
            // Group 1 is the text between the %% pairs, so "%%user.home%%/x" looks up the name
            // user.home. A token name cannot contain '%'.
            String substitution = matcher.group(1);
            String resolved = null;
            // Lookup order is the field, then the system property, then the environment variable
            // of the same name.
            if (CONFIGURATION_DIRECTORY_VARIABLE.equals(substitution)) {
                resolved = (configurationDirectory != null) ? configurationDirectory.toString() : null;
                if (resolved == null)
                    resolved = System.getProperty(CONFIGURATION_DIRECTORY_VARIABLE);
                if (resolved == null)
                    resolved = System.getenv(CONFIGURATION_DIRECTORY_VARIABLE);
                // Only this variable marks the value as a file reference, and only when it
                // resolved.
                if (resolved != null)
                    isFile = true;
            } else if (TRINITY_LOOKUP_SCHEME_VARIABLE.equals(substitution)) {
                resolved = trinityLookupScheme;
                if (resolved == null)
                    resolved = System.getProperty(TRINITY_LOOKUP_SCHEME_VARIABLE);
                if (resolved == null)
                    resolved = System.getenv(TRINITY_LOOKUP_SCHEME_VARIABLE);
            } else {
                resolved = System.getProperty(substitution);
                if (resolved == null)
                    resolved = System.getenv(substitution);
            }
            // An unresolved token is dropped and nothing is left in its place.
            if (resolved != null)
                buffer.append(resolved);
            position = matcher.end();
        }

        // Substitute values
        if (buffer != null) {
            int length = value.length();
            if (position < length)
                buffer.append(value, position, length);
            value = buffer.toString();
        }
        
        // Add file references
        if(isFile) {
            // Determine if path contains a path separator
            if (value.contains(File.pathSeparator)) {
                // PATH variables parse into separate files
                StringTokenizer tokenizer = new StringTokenizer(value, File.pathSeparator);

                // A value holding File.pathSeparator is split into trimmed paths, and
                // StringTokenizer skips empty pieces.
                while (tokenizer.hasMoreTokens())
                    localFiles.add(tokenizer.nextToken().trim());
            } else {
                // The whole substituted value is recorded, not only the directory, and a single
                // path is stored untrimmed.
                localFiles.add(value);
            }
        }
        
        return value;
    }    

    /**
     * Returns true when the format indicator, the {@link File} name extension indicate XML, otherwise the format is
     * considered traditional properties.
     *
     * @return boolean
     */
    private boolean isXmlFormat() {
        // Format is set
        String type = format;
        // The format is compared case-sensitively. Any other value, or null, falls back to the
        // file extension, which is compared case-insensitively, and then to the properties format.
        if(type != null) {
            if(type.equals(XML_FORMAT))
                return true;
            else if(type.equals(PROPERTIES_FORMAT))
                return false;
        }
        
        // Extract the file name
        String name = (file != null) ? file.getName() : null;
        if(name != null) {
            name = name.toLowerCase();
            if(name.endsWith(XML_SUFFIX))
                return true;
            else if(name.endsWith(PROPERTIES_SUFFIX))
                return false;
        }
        
        // Default is traditional properties
        return false;
    }
}
