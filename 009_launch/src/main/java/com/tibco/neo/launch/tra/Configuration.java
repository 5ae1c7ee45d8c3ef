/*
 * Parses, edits and writes a line-oriented key/value configuration format, and also serves as a
 * Map<String,String> of its resolved bindings. read splits the input into blank, comment, include,
 * binding and error lines. These are kept in a doubly linked list, so write and toString reproduce
 * the layout, and edits go through the line methods or put/remove. The map view is built lazily:
 * ensureCache walks the lines and includes, substitutes %NAME% placeholders, keeps the last value
 * per key and sorts entries, keys and values for binary search. Each change to a binding or
 * include calls invalidate, which drops those caches and bumps modCount so open iterators fail
 * fast.
 */
package com.tibco.neo.launch.tra;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own default ConfigurationResolver. Its Map reads use the resolved entries, so keys
 * bound in included configurations are visible through get, while put and remove only edit this
 * object's own lines.
 */
public class Configuration implements Cloneable, ConfigurationResolver, Map<String, String> {
    /**
     * Key names for bindings. Of these, the shown code treats only the include key and the two
     * prefixes below specially; every other key is an ordinary binding here.
     */
    public static final String APPLICATION_ARGS_KEY = "application.args";
    public static final String APPLICATION_START_DIR_KEY = "application.start.dir";
    public static final String APPLICATION_LIBRARY_KEY = "application.library";
    public static final String APPLICATION_PROCESSID_KEY = "application.processid";
    public static final String APPLICATION_ENVIRONMENT_CUSTOM_PATH_KEY = "application.environment.custom.path";
    public static final String WRAPPER_TRA_FILE_KEY = "wrapper.tra.file";
    public static final String TIBCO_OSGI_INSTALLS_KEY = "tibco.osgi.installs";
    public static final String TIBCO_FLATTENER_LIBRARY_PATH_KEY = "tibco.flattener.library.path";
    public static final String TIBCO_FLATTENER_CLASS_PATH_KEY = "tibco.flattener.class.path";
    public static final String TIBCO_INCLUDE_TRA_KEY = "tibco.include.tra";
    public static final String TIBCO_CLASS_PATH_EXTENDED_KEY = "tibco.class.path.extended";
    public static final String TIBCO_ADJUSTER_CLASS_PATH_KEY = "tibco.adjuster.class.path";
    public static final String TIBCO_OSGI_ROOTS_KEY = "tibco.osgi.roots";
    public static final String TIBCO_FLATTENER_ROOTS_KEY = "tibco.flattener.roots";
    public static final String TIBCO_TRA_BACKUPS_KEY = "tibco.tra.backups";
    public static final String TIBCO_OSGI_CONFIG_KEY = "tibco.osgi.config";
    public static final String TIBCO_OSGI_STARTS_KEY = "tibco.osgi.starts";
    public static final String TIBCO_FLATTENER_PLUGIN_CLOSURE_KEY = "tibco.flattener.plugin.closure";
    public static final String TIBCO_SITES_KEY = "tibco.sites";
    public static final String JAVA_CLASS_PATH_KEY = "java.class.path";
    public static final String JAVA_LIBRARY_PATH_KEY = "java.library.path";
    public static final String JAVA_LIBRARY_KEY = "java.library";
    public static final String JAVA_HEAP_SIZE_MAX_KEY = "java.heap.size.max";
    public static final String JAVA_HEAP_SIZE_INITIAL_KEY = "java.heap.size.initial";
    public static final String JAVA_THREAD_STACK_SIZE_KEY = "java.thread.stack.size";
    public static final String JAVA_START_CLASS_KEY = "java.start.class";
    public static final String JAVA_START_METHOD_KEY = "java.start.method";
    public static final String JAVA_STOP_METHOD_KEY = "java.stop.method";
    public static final String JAVA_EXTENDED_PROPERTIES_KEY = "java.extended.properties";
    public static final String NTSERVICE_NAME_KEY = "ntservice.name";
    public static final String NTSERVICE_DISPLAYNAME_KEY = "ntservice.displayname";
    public static final String NTSERVICE_ACCOUNT_KEY = "ntservice.account";
    public static final String NTSERVICE_PASSWORD_KEY = "ntservice.password";
    public static final String NTSERVICE_INTERACTIVE_KEY = "ntservice.interactive";
    public static final String NTSERVICE_STARTTYPE_KEY = "ntservice.starttype";
    public static final String NTSERVICE_DEPENDENCIES_KEY = "ntservice.dependencies";
    public static final String NTSERVICE_BINARY_PATH_ABSOLUTE_KEY = "ntservice.binary.path.absolute";
    /**
     * These two are prefixes, not whole keys. collectEntries strips them and files the remainder
     * into tibcoEnvironment or javaProperties, which back getEnvironment(String) and getProperty.
     */
    public static final String TIBCO_ENV_KEY = "tibco.env.";
    public static final String JAVA_PROPERTY_KEY = "java.property.";

    public static final int TIBCO_TRA_BACKUPS_DEFAULT = 3;

    @Override
    //
    //  Default ConfigurationResolver: reads the configuration from the file at the given location.
    public Configuration resolveConfiguration(String location) throws IOException {
        Configuration configuration = null;

        //  Resolve the location to a configuration...
        InputStream input = null;

        //  Always close an opened input stream, ignoring errors on close.
        try {
            // A new instance is built on each call, so its environment and properties come from
            // the current process. If the file cannot be opened, FileInputStream throws and the
            // exception propagates once the finally block finds no stream to close.
            configuration = new Configuration();
            input = new FileInputStream(location);
            configuration.read(input);
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                }
                catch (Throwable ignore) {
                }
            }
        }
        return configuration;
    }

    public ConfigurationResolver getConfigurationResolver() {
        return configurationResolver;
    }

    public void setConfigurationResolver(ConfigurationResolver configurationResolver) {
        // Passing null restores this object as the resolver, so the field never holds null.
        this.configurationResolver = configurationResolver != null ? configurationResolver : this;
    }

    public Configuration() {
        //  Make the JVM system properties visible to the configuration.
        for (Object key : System.getProperties().keySet()) {
            // Non-string keys and null values are skipped, so the map holds strings only. It is a
            // copy taken now, not a live view of System properties.
            if (key instanceof String) {
                String name = (String) key;
                String value = System.getProperty(name);
                if (value != null) {
                    properties.put(name, value);
                }
            }
        }
        // javaProperties must exist before invalidate or ensureCache run, since both use it. The
        // field initializers have already created properties and tibcoEnvironment by this point.
        javaProperties = new HashMap<String, String>();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy is a fresh instance, so a custom resolver and changes made through
        // setEnvironment or setProperties are not carried over. It starts from the current process
        // environment and system properties.
        Configuration configuration = new Configuration();

        //  "Reconstruct" the configuration content in the newly created configuration.
        //  Error lines are not copied.
        for (Line line = getFirstLine(); line != null; line = line.next) {

            if (line.isBinding()) {
                BindingLine binding = (BindingLine) line;
                // Lines are rebuilt from their parsed parts rather than moved, so the source keeps
                // its own lines, and the new lines are created without the raw text they were read
                // from.
                configuration.addBindingLine(binding.getKey(), binding.getValue());
            }
            else if (line.isBlank()) {
                configuration.addBlankLine();
            }
            else if (line.isComment()) {
                configuration.addCommentLine(((CommentLine) line).getComment());
            }
            else if (line.isInclude()) {
                configuration.addIncludeLine(((IncludeLine) line).getSpecification());
            }
        }
        return configuration;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        //  Compare the resolved entries rather than the lines.
        if (object instanceof Configuration) {
            Configuration configuration = (Configuration) object;
            // deepEquals compares the two key-sorted entry arrays pairwise with
            // ConfigurationEntry.equals. Two configurations are therefore equal when they resolve
            // to the same key/value pairs, whatever their comments, line order or includes.
            return Arrays.deepEquals(entryArray(), configuration.entryArray());
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        ConfigurationEntry[] entries = entryArray();

        for (int i = 0; i < entries.length; i++) {
            // Each entry hashes by key only. Equal configurations have the same keys, so they
            // produce the same sum, and the order of addition does not matter.
            hashCode += entries[i].hashCode();
        }
        return hashCode;
    }

    @Override
    public String toString() {
        // Produces the same text that write emits, built in memory and joined with the platform
        // line separator that BufferedWriter.newLine also uses.
        StringBuilder buffer = new StringBuilder();

        //  Each line is followed by the line separator.
        for (Line line = getFirstLine(); line != null; line = line.next) {
            buffer.append(line.toString());
            buffer.append(LINE_SEPARATOR);
        }
        return buffer.toString();
    }

    public void write(OutputStream output) throws IOException {
        // Null is rejected before any writer is wrapped around the stream.
        if (output == null) {
            throw new NullPointerException();
        }

        //  Wrap the output stream in a Latin-1 writer.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output, CHARSET_NAME));

        try {

            //  Write every line, each followed by a newline.
            for (Line line = getFirstLine(); line != null; line = line.next) {
                writer.write(line.toString());
                writer.newLine();
            }
        }
        finally {
            try {
                // The flush in finally pushes out buffered text even when a write fails partway.
                // The stream itself is left open for the caller to close.
                writer.flush();
            }
            catch (Throwable ignore) {
            }
        }
    }

    public void read(InputStream input) throws IOException {

        //  Wrap the input stream in a Latin-1 reader.
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, CHARSET_NAME));
        // Existing lines are dropped first, so reading replaces the content rather than merging
        // into it. clear also invalidates the cache.
        clear();
        final StringBuilder buffer = new StringBuilder();
        boolean continuing = true;

        while (continuing) {
            // An I/O error from this read lies outside the per-line try, so it propagates to the
            // caller and the lines already appended stay in place.
            String line = reader.readLine();

            if (line == null) {
                continuing = false;
            }
            else {

                //  Process a single line of input, which is not guaranteed to contain an entry;
                //  the line may be empty or it may contain a comment.
                buffer.setLength(0);
                buffer.append(line);

                try {

                    //  First, skip over any leading whitespace.
                    skipWhitespace(buffer);

                    if (!hasContent(buffer)) {

                        //  If the entire line is whitespace, record a blank line.
                        appendLine(new BlankLine(line), null);
                    }
                    else if (isCommentStart(peekChar(buffer))) {

                        //  Skip the comment delimiter and capture the rest of the line as the comment.
                        consumeChar(buffer);

                        StringBuilder comment = new StringBuilder();

                        // readChar resolves escapes, so the stored comment text is unescaped.
                        // Whitespace right after the delimiter is kept.
                        while (hasContent(buffer)) {
                            comment.append(readChar(buffer));
                        }
                        appendLine(new CommentLine(line, comment.toString()), null);
                    }
                    else {

                        //  A line ending in an odd number of backslashes continues on the next line;
                        //  leading whitespace of the continuation line is dropped.
                        StringBuilder whole = new StringBuilder(line);
                        // Example: 'path=a\' followed by '   b' leaves the buffer as 'path=ab',
                        // with the second line's leading spaces dropped, while whole keeps both
                        // physical lines. A line ending in two backslashes holds one escaped
                        // backslash and is not continued.
                        while (endsWithContinuation(buffer)) {
                            buffer.setLength(buffer.length() - 1);  // Removes the '\'
                            line = reader.readLine();

                            // When input ends right after a continuation, the trailing backslash
                            // is already gone and the outer loop is told to stop. The binding is
                            // still recorded from what was gathered.
                            if (line == null) {
                                continuing = false;
                                break;
                            }
                            else {
                                // The binding keeps every physical line, so writing it back
                                // keeps the continued value whole.
                                whole.append(LINE_SEPARATOR).append(line);
                                StringBuilder extra = new StringBuilder(line);

                                // Remove leading whitespace
                                skipWhitespace(extra);

                                // Append.
                                buffer.append(extra);
                            }
                        }
                        // From here on, line holds the joined physical text. The stored binding or
                        // include line receives it, and so does an error line if parsing fails
                        // later.
                        line = whole.toString();

                        //  Capture everything up to the end of the key, resolving escapes.
                        StringBuilder keybuf = new StringBuilder();

                        // The checks look at the raw next character before readChar runs, so an
                        // escaped space or separator becomes part of the key. For example,
                        // 'a\=b=c' yields key 'a=b' and value 'c'.
                        while (hasContent(buffer)) {
                            char next = peekChar(buffer);

                            //  If whitespace ends the key, skip it and an optional following separator.
                            if (isWhitespace(next)) {
                                consumeChar(buffer);
                                skipWhitespace(buffer);

                                // Handles 'key = value' and 'key value' alike: both give key 'key'
                                // and value 'value'.
                                if (hasContent(buffer) && isSeparator(peekChar(buffer))) {
                                    consumeChar(buffer);
                                }
                                break;
                            }
                            else if (isSeparator(next)) {

                                //  Digest the separator.
                                consumeChar(buffer);
                                break;
                            }
                            keybuf.append(readChar(buffer));
                        }

                        //  Skip whitepace at the front of the value...
                        skipWhitespace(buffer);

                        //  Convert the escaped value...
                        StringBuilder valbuf = new StringBuilder();

                        // Only leading whitespace was skipped, so trailing whitespace stays in the
                        // value.
                        while (hasContent(buffer)) {
                            valbuf.append(readChar(buffer));
                        }

                        String key = keybuf.toString();
                        String value = valbuf.toString();

                        // Only an exact match of the key becomes an include. Its value is kept
                        // unresolved as the include specification.
                        if (key.equals(TIBCO_INCLUDE_TRA_KEY)) {

                            //  Record the include line.
                            appendLine(new IncludeLine(line, value), null);
                        }
                        else {

                            //  Record the binding line.
                            appendLine(new BindingLine(line, key, value), null);
                        }
                    }
                }
                catch (Throwable throwable) {

                    //  Record an unparsable input line as an error line.
                    appendLine(new ErrorLine(line), null);
                }
            }
        }
    }

    private boolean hasContent(StringBuilder string) {
        return string.length() > 0;
    }

    private void skipWhitespace(StringBuilder string) {
        // Removes characters from the front in place. The parser relies on the buffer shrinking as
        // it is consumed.
        while (hasContent(string) && isWhitespace(string.charAt(0))) {
            string.deleteCharAt(0);
        }
    }

    private boolean endsWithContinuation(StringBuilder string) {

        //  Scan backwards in the string, counting the number of "\" characters;
        //  the line is continued if the count is odd.
        boolean continuation = false;

        // Counts only the unbroken run of backslashes at the end: three backslashes mean the line
        // is continued, two mean it is not.
        for (int index = string.length() - 1; index >= 0; index--) {
            char charAt = string.charAt(index);

            if (charAt == '\\') {
                continuation = !continuation;
            }
            else {
                break;
            }
        }
        return continuation;
    }

    private boolean isWhitespace(char character) {
        switch (character) {
            case ' ':
            case '\t':
            case '\n':
            case '\r':
            case '\f':
                return true;
        }
        return false;
    }

    /**
     * '!' and '#' start a comment only as the first non-whitespace character of a line, since only
     * read checks this. Elsewhere they are ordinary characters in a key or value.
     */
    private boolean isCommentStart(char character) {
        switch (character) {
            case '!':
            case '#':
                return true;
        }
        return false;
    }

    /**
     * Only the first unescaped ':' or '=' ends the key. Later ones stay in the value, so 'a=b=c'
     * gives value 'b=c'.
     */
    private boolean isSeparator(char character) {
        switch (character) {
            case ':':
            case '=':
                return true;
        }
        return false;
    }

    /**
     * Consumes one logical character. A backslash plus the next character yields that character,
     * with n, t, r and f mapped to control characters and anything else taken literally, so '\:'
     * gives ':' and '\\' gives one backslash. A lone trailing backslash is returned as itself.
     */
    private char readChar(StringBuilder string) {
        char character = consumeChar(string);

        switch (character) {

            case '\\': {

                if (hasContent(string)) {
                    character = consumeChar(string);

                    switch (character) {
                        case 'n':
                            character = '\n';
                            break;
                        case 't':
                            character = '\t';
                            break;
                        case 'r':
                            character = '\r';
                            break;
                        case 'f':
                            character = '\f';
                            break;
                        case 'u':
                            character = 0x00;

                            for (int i = 0; i < 4; i++) {
                                if (hasContent(string)) {
                                    // Taken before the next digit overwrites character, which
                                    // holds the running total until then.
                                    char hexdigit = (char) (character << 4);
                                    character = consumeChar(string);

                                    if ((character >= '0') && (character <= '9')) {
                                        character = (char) (hexdigit + (character - '0'));
                                    }
                                    else if ((character >= 'a') && (character <= 'f')) {
                                        character = (char) (hexdigit + (character - 'a' + 10));
                                    }
                                    else if ((character >= 'A') && (character <= 'F')) {
                                        character = (char) (hexdigit + (character - 'A' + 10));
                                    }
                                    else {
                                        throw new IllegalArgumentException();
                                    }
                                }
                                else {
                                    throw new IllegalArgumentException();
                                }
                            }
                            break;
                    }
                }
                break;
            }
        }
        return character;
    }

    private char peekChar(StringBuilder string) {
        // Callers check hasContent first. On an empty buffer, charAt throws
        // IndexOutOfBoundsException, which read also turns into an error line.
        return string.charAt(0);
    }

    private char consumeChar(StringBuilder string) {
        char character = string.charAt(0);
        string.deleteCharAt(0);
        return character;
    }

    //  Escapes a string for output in a configuration file.
    static void encode(StringBuilder destination, String source, boolean keyOnly) {
        // A null destination does nothing, and a null source encodes as empty, so neither case
        // throws.
        if (destination == null) return;

        // allwhite stays true while only spaces have been seen. This lets the space case escape
        // leading spaces in values, because read would otherwise skip them; in keys, every space
        // is escaped.
        boolean allwhite = true;
        int len = (source != null ? source.length() : 0);

        // Iterate over each char in source
        for (int i = 0; i < len; i++) {
            char achar = source.charAt(i);
            if (achar != ' ') allwhite = false;

            // Replace control characters and non-ASCII with a Unicode escape sequence
            if (achar < ' ' || achar > 126) {
                destination.append('\\').append('u');
                String hex = Integer.toHexString(achar);
                for (int j = hex.length(); j < 4; j++) {
                    destination.append('0');
                }
                destination.append(hex);
                continue;
            }

            switch (achar) {
                case '=':
                case ':':
                case '#':
                case '!':
                    // these are the symbols that could mess up the reading
                    destination.append('\\').append(achar);
                    break;
                case '\\':
                    destination.append('\\').append('\\');
                    break;
                case '\t':
                    destination.append('\\').append('t');
                    break;
                case '\n':
                    destination.append('\\').append('n');
                    break;
                case '\r':
                    destination.append('\\').append('r');
                    break;
                case '\f':
                    destination.append('\\').append('f');
                    break;
                case ' ':
                    // escape spaces in keys and leading spaces
                    if (keyOnly || allwhite) destination.append('\\');
                    destination.append(achar);
                    break;
                default:
                    destination.append(achar);
                    break;
            }
        }
    }

    /**
     * One resolved key/value pair. configuration points at the configuration whose cache build
     * created it, even when the binding came from an include.
     */
    private static final class ConfigurationEntry implements Map.Entry<String, String>, Comparable<ConfigurationEntry> {
        public ConfigurationEntry(Configuration configuration, String key, String value) {
            this.configuration = configuration;
            this.key = key;
            this.value = value;
        }

        private Configuration configuration;
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        /**
         * Writes through put, which rewrites the binding lines and invalidates the caches, so
         * afterwards this object belongs to a discarded snapshot. The return value is the resolved
         * value from before the change.
         */
        public String setValue(String value) {
            String evaluated = Util.validate(value);
            String previous = configuration.get(key);
            configuration.put(key, evaluated);
            this.value = value;
            return previous;
        }

        /**
         * Ordering by key alone lets Arrays.sort in ensureCache line entryCache up index for index
         * with keyCache.
         */
        public int compareTo(ConfigurationEntry entry) {
            return key.compareTo(entry.key);
        }

        @Override
        public boolean equals(Object object) {
            if (object == this) {
                return true;
            }

            if (object instanceof Map.Entry<?, ?>) {
                Map.Entry entry = (Map.Entry) object;
                // Equal only when both key and value match. A null key or value on the other entry
                // compares unequal.
                return key.equals(entry.getKey()) && value.equals(entry.getValue());
            }
            else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Hashes the key only. Entries that are equal share a key, so they still hash alike.
            return key.hashCode();
        }

        @Override
        public String toString() {
            StringBuilder buffer = new StringBuilder();
            buffer.append(key);
            buffer.append('=');
            buffer.append(value);
            return buffer.toString();
        }
    }

    //  Returns the cached, sorted array of entries.
    private ConfigurationEntry[] entryArray() {
        ensureCache();
        return entryCache;
    }

    //  Returns the cached, sorted array of keys.
    private String[] keyArray() {
        ensureCache();
        return keyCache;
    }

    //  Returns the cached, sorted array of values.
    private String[] valueArray() {
        ensureCache();
        return valueCache;
    }

    //  Rebuilds the sorted entry, key and value caches if they are stale.
    private void ensureCache() {
        if (cacheValid) return;
        // The cache is marked valid before it is built. The finally block then installs and sorts
        // whatever was collected, so the arrays are non-null even if collection throws.
        cacheValid = true;
        ArrayList<ConfigurationEntry> newEntries = new ArrayList<ConfigurationEntry>();
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        try {
            // The stack starts with this configuration, so an include that leads back here is not
            // read again.
            ArrayList<Configuration> stack = new ArrayList<Configuration>();
            stack.add(this);
            collectEntries(stack, this, newEntries);

            int size = newEntries.size();
            for (int i = 0; i < size; i++) {
                ConfigurationEntry entry = newEntries.get(i);
                String key = entry.getKey();
                // Keys are already unique here because collectEntries keeps one entry per key.
                // Values are deduplicated, so valueCache can be shorter than entryCache when keys
                // share a value.
                if (!keys.contains(key)) {
                    keys.add(key);
                }
                String value = entry.value;
                if (!values.contains(value)) {
                    values.add(value);
                }
            }
        }
        finally {
            entryCache = newEntries.toArray(new ConfigurationEntry[newEntries.size()]);
            keyCache = keys.toArray(new String[keys.size()]);
            valueCache = values.toArray(new String[values.size()]);
            // With one entry per key, sorting entries by key and sorting the keys give arrays of
            // equal length and order. get relies on this to use a keyCache index on entryCache.
            Arrays.sort(entryCache);
            Arrays.sort(keyCache);
            Arrays.sort(valueCache);
        }
    }

    /**
     * Recursively collect the entries from a configuration & all its includes into an ArrayList
     * 
     * @param stack the list of all includes obtained traversing down
     * @param configuration
     * @param newEntries the list of entries that are populated after going through this config
     */
    private void collectEntries(List<Configuration> stack, Configuration configuration, List<ConfigurationEntry> newEntries) {
        StringBuilder keyBuf = new StringBuilder();
        StringBuilder valBuf = new StringBuilder();

        // Lines are handled in file order, so a placeholder sees only entries collected before it,
        // including those from earlier includes.
        for (Line line = configuration.getFirstLine(); line != null; line = line.next) {
            if (line instanceof BindingLine) {
                BindingLine binding = (BindingLine) line;
                String key = binding.getKey();
                String value = binding.getValue();
                int len = value.length();

                // Reset buffers
                valBuf.setLength(0);

                // Iterate over each char in value
                for (int i = 0; i < len; ) {
                    char achar = value.charAt(i++);

                    // Example: with 'base=/opt' collected earlier and no environment variable
                    // named base, 'lib=%base%/lib' resolves to '/opt/lib'. The same character
                    // opens and closes a placeholder; if no closing '%' follows, the rest of the
                    // value becomes the name.
                    if (achar == ENVAR_STARTCHAR) {
                        // Walk to ENVAR_ENDCHAR or to end of value, filling buffer
                        keyBuf.setLength(0);
                        while (i < len) {
                            achar = value.charAt(i++);
                            if (achar == ENVAR_ENDCHAR) break;
                            keyBuf.append(achar);
                        }

                        // Get key name, and actual environment var value if it exists
                        String ekey = keyBuf.toString();
                        // getEnvironment checks the tibco.env. values recorded so far in this pass
                        // before the process environment, so an earlier 'tibco.env.X' binding
                        // supplies %X%.
                        String evalue = getEnvironment(ekey);

                        // If not found, check in the cache of already parsed values
                        if (evalue == null) {
                            // Searching from the end finds the entry for that key. Since keys are
                            // unique, this is its current, already resolved value.
                            for (int z = newEntries.size() - 1; z >= 0; z--) {
                                ConfigurationEntry entry = newEntries.get(z);
                                if (entry.getKey().equals(ekey)) {
                                    evalue = entry.getValue();
                                    break;
                                }
                            }
                        }

                        // Replace the placeholder with either the value, or if not found "remove" it (no-op)
                        if (evalue != null) valBuf.append(evalue);
                    }
                    else {
                        valBuf.append(achar);
                    }
                }
                String val = valBuf.toString();

                int mapSize = newEntries.size();
                boolean replaced = false;

                // Try to find key in the cache of the entries
                for (int i = 0; i < mapSize; i++) {
                    ConfigurationEntry entry = newEntries.get(i);
                    if (key.equals(entry.getKey())) {
                        replaced = true;
                        entry.value = val;
                        break;
                    }
                }
                // If not found yet, add to cache
                if (!replaced) {
                    // New entries refer to this configuration even when the binding came from an
                    // include, so setValue writes to the top level.
                    newEntries.add(new ConfigurationEntry(this, key, val));
                }

                // Record TIBCO environment variables without the prefix
                if (key.startsWith(TIBCO_ENV_KEY)) {
                    key = key.substring(TIBCO_ENV_KEY.length());
                    // The resolved value is stored, so placeholders are already expanded.
                    // invalidate clears this map, so it is filled only while a cache rebuild runs.
                    tibcoEnvironment.put(key, val);
                }

                //  Record Java properties without the prefix.
                if (key.startsWith(JAVA_PROPERTY_KEY)) {
                    key = key.substring(JAVA_PROPERTY_KEY.length());
                    javaProperties.put(key, val);
                }
            }
            else if (line instanceof IncludeLine) {
                IncludeLine include = (IncludeLine) line;
                Configuration next = include.getInclude();
                // The stack is never popped, so a configuration already reached in this rebuild is
                // skipped, as is a null include. contains compares with equals, which for
                // configurations compares resolved entries.
                if (next != null && !stack.contains(next)) {
                    stack.add(next);
                    collectEntries(stack, next, newEntries);
                }
            }
        }
    }

    private int getModCount() {
        return modCount;
    }

    private KeySet keySetView;

    /**
     * Iterates a snapshot of the sorted keys taken at construction. It throws
     * ConcurrentModificationException once modCount moves, except after its own remove.
     */
    private static final class KeyIterator implements Iterator<String> {
        public KeyIterator(Configuration configuration) {
            configuration.ensureCache();
            this.configuration = configuration;
            this.keys = configuration.keyArray();
            expectedModCount = configuration.getModCount();
        }

        private Configuration configuration;
        private String[] keys;
        private int expectedModCount;
        private int index;

        public boolean hasNext() {
            if (expectedModCount != configuration.getModCount()) {
                throw new ConcurrentModificationException();
            }
            return index < keys.length;
        }

        public String next() {
            if (expectedModCount != configuration.getModCount()) {
                throw new ConcurrentModificationException();
            }
            return keys[index++];
        }

        public void remove() {

            //  see Javadoc for Iterator.remove()
            if (expectedModCount != configuration.getModCount()) {
                throw new ConcurrentModificationException();
            }
            if (index == 0 || index > keys.length) {
                throw new IllegalStateException();
            }
            String key = keys[index - 1];
            // remove drops every binding line for the key in this configuration and bumps
            // modCount. expectedModCount is then resynced so iteration over the old snapshot can
            // continue.
            configuration.remove(key);
            expectedModCount = configuration.getModCount();
        }
    }

    /**
     * A live view: size and each new iterator read the current caches, rebuilding them when stale.
     */
    private static final class KeySet extends AbstractSet<String> {
        public KeySet(Configuration configuration) {
            this.configuration = configuration;
        }

        private Configuration configuration;

        @Override
        public Iterator<String> iterator() {
            return new KeyIterator(configuration);
        }

        @Override
        public int size() {
            return configuration.keyArray().length;
        }
    }

    private Values valuesView;

    /**
     * Walks the distinct sorted values, so a value shared by several keys is returned once.
     */
    private static final class ValueIterator implements Iterator<String> {
        public ValueIterator(Configuration configuration) {
            configuration.ensureCache();
            this.configuration = configuration;
            this.values = configuration.valueArray();
            this.entries = configuration.entryArray();
            expectedModCount = configuration.getModCount();
        }

        private Configuration configuration;
        private String[] values;
        private ConfigurationEntry[] entries;
        private int expectedModCount;
        private int index;

        public boolean hasNext() {
            if (expectedModCount != configuration.getModCount()) {
                throw new ConcurrentModificationException();
            }
            return index < values.length;
        }

        public String next() {
            if (expectedModCount != configuration.getModCount()) {
                throw new ConcurrentModificationException();
            }
            return values[index++];
        }

        public void remove() {

            //  see Javadoc for Iterator.remove()
            if (expectedModCount != configuration.getModCount()) {
                throw new ConcurrentModificationException();
            }
            if (index == 0 || index > values.length) {
                throw new IllegalStateException();
            }
            String value = values[index - 1];
            List<String> keys = null;

            // Removing a value removes every key bound to it. With a=1 and b=1, the values hold a
            // single '1', and removing it deletes both a and b.
            for (int i = 0; i < entries.length; i++) {
                ConfigurationEntry entry = entries[i];

                if (value.equals(entry.getValue())) {
                    if (keys == null) {
                        keys = new ArrayList<String>();
                    }
                    keys.add(entry.getKey());
                }
            }
            // Keys are gathered from the snapshot first and removed afterwards. Each
            // configuration.remove call drops the live caches, but this iterator keeps using its
            // own arrays.
            if (keys != null) {
                for (Object key : keys) {
                    configuration.remove(key);
                }
            }
            expectedModCount = configuration.getModCount();
        }
    }

    private static final class Values extends AbstractCollection<String> {
        public Values(Configuration configuration) {
            this.configuration = configuration;
        }

        private Configuration configuration;

        @Override
        public Iterator<String> iterator() {
            return new ValueIterator(configuration);
        }

        @Override
        public int size() {
            // Counts distinct values, which can be fewer than the map's size().
            return configuration.valueArray().length;
        }
    }

    private EntrySet entrySetView;

    /**
     * Hands out the cached ConfigurationEntry objects themselves. setValue on one writes through
     * to the configuration and, like any change, makes this iterator throw on its next call.
     */
    private static final class EntryIterator implements Iterator<Map.Entry<String, String>> {
        public EntryIterator(Configuration configuration) {
            this.configuration = configuration;
            this.entries = configuration.entryArray();
            expectedModCount = configuration.getModCount();
        }

        private Configuration configuration;
        private ConfigurationEntry[] entries;
        private int expectedModCount;
        private int index;

        public boolean hasNext() {
            if (expectedModCount != configuration.getModCount()) {
                throw new ConcurrentModificationException();
            }
            return index < entries.length;
        }

        public Map.Entry<String, String> next() {
            if (expectedModCount != configuration.getModCount()) {
                throw new ConcurrentModificationException();
            }
            return entries[index++];
        }

        public void remove() {

            //  see Javadoc for Iterator.remove()
            if (expectedModCount != configuration.getModCount()) {
                throw new ConcurrentModificationException();
            }
            if (index == 0 || index > entries.length) {
                throw new IllegalStateException();
            }
            ConfigurationEntry entry = entries[index - 1];
            configuration.remove(entry.getKey());
            expectedModCount = configuration.getModCount();
        }
    }

    private static final class EntrySet extends AbstractSet<Map.Entry<String, String>> {
        public EntrySet(Configuration configuration) {
            this.configuration = configuration;
        }

        private Configuration configuration;

        @Override
        public Iterator<Map.Entry<String, String>> iterator() {
            return new EntryIterator(configuration);
        }

        @Override
        public int size() {
            return configuration.entryArray().length;
        }
    }

    /**
     * Joins lines in toString, and joins continued physical lines into one stored line in read.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    // Linked list of configuration lines.
    private Line firstLine;
    /**
     * Ends of a doubly linked list threaded through Line.prev and Line.next. Each linked line's
     * configuration field points back here, and the line methods check that owner.
     */
    private Line lastLine;
    /**
     * Defaults to this object, whose resolveConfiguration treats the location as a file path.
     */
    private ConfigurationResolver configurationResolver = this;
    /**
     * Copied from the process environment when the instance is created. setEnvironment replaces
     * it, and getEnvironment consults it after tibcoEnvironment.
     */
    private Map<String, String> environment = new HashMap<String, String>(System.getenv());

    //  Values of "tibco.env." bindings, keyed without the prefix.
    private Map<String, String> tibcoEnvironment = new HashMap<String, String>();

    //  Properties, initialized from the JVM system properties.
    private Map<String, String> properties = new HashMap<String, String>();

    //  Values of "java.property." bindings, keyed without the prefix.
    private Map<String, String> javaProperties;
    /**
     * Incremented by invalidate on every change that can alter the resolved map. Iterators compare
     * it to detect that their snapshot is stale.
     */
    private int modCount;
    /**
     * False after invalidate; ensureCache rebuilds only when it is false.
     */
    private boolean cacheValid;
    private ConfigurationEntry[] entryCache;
    private String[] keyCache;
    private String[] valueCache;

    private static final char ENVAR_STARTCHAR = '%';
    private static final char ENVAR_ENDCHAR = '%';
    /**
     * Java's name for ISO-8859-1, used by both read and write, so each byte maps to exactly one
     * char.
     */
    private static final String CHARSET_NAME = "8859_1";

    public CommentLine setHeaderLines(String... comments) {
        // Only the unbroken run of comment lines at the very top is replaced; a blank line ends
        // that run.
        while (firstLine instanceof CommentLine) {
            removeLine(firstLine);
        }

        CommentLine last = null;
        // Prepending from the last comment backwards leaves them in argument order: ('a','b')
        // prepends 'b' and then 'a'. The line for comments[0] is returned; with no comments, the
        // result is null.
        for (int i = comments.length - 1; i >= 0; --i) {
            CommentLine current = new CommentLine(null, comments[i]);
            if (i == 0) last = current;
            prependLine(current, null);
        }
        return last;
    }

    public CommentLine setFooterLines(String... comments) {
        while (lastLine instanceof CommentLine) {
            removeLine(lastLine);
        }

        // A blank line separates the footer from the content, unless the list is empty or already
        // ends with a blank line. With no comments, nothing is added and null is returned.
        if (comments.length > 0 && lastLine != null && !lastLine.isBlank()) appendLine(new BlankLine(), null);
        CommentLine first = null;
        for (int i = 0; i < comments.length; i++) {
            CommentLine current = new CommentLine(null, comments[i]);
            if (i == 0) first = current;
            appendLine(current, null);
        }
        return first;
    }

    public BlankLine addBlankLine() {
        return (BlankLine) appendLine(new BlankLine(null), null);
    }

    public CommentLine addCommentLine(String comment) {
        if (comment == null) {
            throw new NullPointerException();
        }
        return (CommentLine) appendLine(new CommentLine(null, comment), null);
    }

    public IncludeLine addIncludeLine(String specification) {
        if (specification == null) {
            throw new NullPointerException();
        }
        return (IncludeLine) appendLine(new IncludeLine(null, specification), null);
    }

    public BindingLine addBindingLine(String key, String value) {
        String validKey = Util.validate(key);

        // The include key has to go through addIncludeLine, so it becomes an include line as read
        // would make it. The check uses the raw key.
        if (TIBCO_INCLUDE_TRA_KEY.equals(key)) {
            throw new IllegalArgumentException();
        }

        String validValue = Util.validate(value);
        // Appending does not replace an earlier binding for the key; during resolution, the later
        // one wins.
        invalidate();
        return (BindingLine) appendLine(new BindingLine(null, validKey, validValue), null);
    }

    public Line prependLine(Line line, Line at) {
        // at must already belong to this configuration. With at null, the line goes to the head;
        // otherwise it goes directly before at.
        if (at != null && at.configuration != this) {
            throw new IllegalStateException();
        }
        if (line == null) {
            throw new NullPointerException();
        }

        line.remove();

        // Only binding and include lines change the resolved map, so blank, comment and error
        // lines move without invalidating the cache.
        if (line.isBinding() || line.isInclude()) {
            invalidate();
        }

        // When at is the head, the new line becomes the head. Otherwise at has a predecessor,
        // which is rewired on both sides.
        if (at == null || at == firstLine) {
            line.next = firstLine;

            if (firstLine != null) {
                firstLine.prev = line;
            }
            else {
                lastLine = line;
            }
            firstLine = line;
        }
        else {
            line.next = at;
            line.prev = at.prev;
            at.prev.next = line;
            at.prev = line;
        }
        line.configuration = this;
        return line;
    }

    public Line appendLine(Line line, Line at) {
        if (at != null && at.configuration != this) {
            throw new IllegalStateException();
        }
        if (line == null) {
            throw new NullPointerException();
        }

        line.remove();

        if (line.isBinding() || line.isInclude()) {
            invalidate();
        }

        // Mirrors prependLine: a null at, or the tail, appends. Otherwise the line goes right
        // after at, and at's old successor points back to it.
        if (at == null || at == lastLine) {
            line.prev = lastLine;

            if (lastLine != null) {
                lastLine.next = line;
            }
            else {
                firstLine = line;
            }
            lastLine = line;
        }
        else {
            line.prev = at;
            line.next = at.next;
            at.next = line;
            line.next.prev = line;
        }
        line.configuration = this;
        return line;
    }

    public Line replaceLine(Line oldLine, Line newLine) {
        if (oldLine == null) {
            throw new NullPointerException();
        }
        if (oldLine.configuration != this) {
            throw new IllegalArgumentException();
        }

        // Replacing a line with itself changes nothing. A null newLine acts as removal of oldLine.
        if (newLine == oldLine) return newLine;
        if (newLine == null) {
            oldLine.remove();
            return newLine;
        }

        // Invalidates when either side is a binding or include, since either the old or the new
        // line can contribute to the map.
        if (oldLine.isBinding() || oldLine.isInclude() || newLine.isBinding() || newLine.isInclude()) {
            invalidate();
        }

        newLine.remove();

        // newLine takes over oldLine's neighbours, and the head or tail pointer if oldLine held
        // it. oldLine is then fully detached.
        newLine.prev = oldLine.prev;
        if (newLine.prev != null) {
            oldLine.prev.next = newLine;
        }
        else {
            firstLine = newLine;
        }
        newLine.next = oldLine.next;
        if (newLine.next != null) {
            oldLine.next.prev = newLine;
        }
        else {
            lastLine = newLine;
        }
        oldLine.configuration = null;
        oldLine.next = null;
        oldLine.prev = null;
        newLine.configuration = this;
        return newLine;
    }

    public Line removeLine(Line line) {
        if (line == null) {
            throw new NullPointerException();
        }

        if (line.configuration != this) {
            throw new IllegalArgumentException();
        }

        if (line.isBinding() || line.isInclude()) {
            invalidate();
        }

        // Unlinks the line, moving firstLine or lastLine when it sat at an end. Its links and
        // owner are then cleared so it can be inserted elsewhere.
        if (line.prev != null) {
            line.prev.next = line.next;
        }
        else {
            firstLine = line.next;
        }

        if (line.next != null) {
            line.next.prev = line.prev;
        }
        else {
            lastLine = line.prev;
        }
        line.configuration = null;
        line.next = null;
        line.prev = null;
        return line;
    }

    public Line getFirstLine() {
        return firstLine;
    }

    public Line getLastLine() {
        return lastLine;
    }

    public void clear() {
        // Drops the whole list by resetting its ends. invalidate runs first so no stale cache
        // outlives the content.
        invalidate();
        firstLine = null;
        lastLine = null;
    }

    public boolean containsKey(Object key) {
        String evaluated = Util.validate(key);
        // Binary search works because keyCache is sorted. The argument goes through Util.validate
        // first, as in the other map lookups here.
        if (Arrays.binarySearch(keyArray(), evaluated) >= 0) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean containsValue(Object value) {
        String evaluated = Util.validate(value);
        // Searches the distinct resolved values, which already have their placeholders
        // substituted.
        if (Arrays.binarySearch(valueArray(), evaluated) >= 0) {
            return true;
        }
        else {
            return false;
        }
    }

    public Set<Map.Entry<String, String>> entrySet() {
        // The view is created once and reused. It reads the live caches, so it reflects later
        // changes.
        if (entrySetView == null) {
            entrySetView = new EntrySet(this);
        }
        return entrySetView;
    }

    public String get(Object key) {
        String evaluated = Util.validate(key);
        // keyCache and entryCache share one order, so the key's index in keyCache selects its
        // entry. The value returned is the resolved one, which may come from an include.
        int index = Arrays.binarySearch(keyArray(), evaluated);

        if (index < 0) {
            return null;
        }
        else {
            return entryArray()[index].getValue();
        }
    }

    public boolean isEmpty() {
        // Empty means no resolved entries, so content made only of comments and blank lines counts
        // as empty.
        if (size() == 0) {
            return true;
        }
        else {
            return false;
        }
    }

    public Set<String> keySet() {
        if (keySetView == null) {
            keySetView = new KeySet(this);
        }
        return keySetView;
    }

    public String put(String key, String value) {
        // Passes a null comments array, which tells the full put to leave existing comments above
        // the binding alone.
        return put(key, value, null);
    }

    public String put(String key, String value, String... comments) {
        String evaluatedKey = Util.validate(key);
        String evaluatedValue = Util.validate(value);
        // Read before invalidate, so the previous resolved value is returned, possibly one from an
        // include.
        String previous = get(evaluatedKey);
        invalidate();

        //  The new binding line replaces the last existing binding for the key;
        //  earlier bindings for the key are removed.
        BindingLine binding = new BindingLine(null, evaluatedKey, evaluatedValue);
        boolean found = false;

        // Walks from the end, so the last binding for the key is found first and replaced in
        // place, keeping its position in the file.
        for (Line line = lastLine; line != null; ) {

            if (!line.isBinding(evaluatedKey)) {
                line = line.prev;
            }
            else {

                //  If new comments are given, remove the comment lines directly above this binding.
                if (comments != null) {
                    while (line.prev != null && line.prev.isComment()) {
                        removeLine(line.prev);
                    }
                }

                if (found) {

                    //  Remove this earlier binding together with the blank lines directly above it.
                    while (line.prev != null && line.prev.isBlank()) {
                        removeLine(line.prev);
                    }
                    Line prev = line.prev;
                    removeLine(line);
                    line = prev;
                }
                else {
                    found = true;

                    //  Replace the last match.
                    Line prev = line.prev;
                    replaceLine(line, binding);
                    line = prev;
                }
            }
        }

        // A new key goes at the end, after a blank line.
        if (!found) {
            appendLine(new BlankLine(null), null);
            appendLine(binding, null);
        }

        //  Insert the comments above the binding line, in order.
        int len = comments != null ? comments.length : 0;

        // Each comment is inserted directly above the binding, after the comments already
        // inserted, so ('x','y') ends up as x, then y, then the binding.
        for (int i = 0; i < len; i++) {
            String comment = comments[i];
            prependLine(new CommentLine(null, comment), binding);
        }
        return previous;
    }

    public void putAll(Map<? extends String, ? extends String> map) {
        for (Map.Entry<? extends String, ? extends String> entry : map.entrySet()) {
            // Each pair goes through put, so each one rewrites lines and invalidates the cache
            // separately.
            put(entry.getKey(), entry.getValue());
        }
    }

    public String remove(Object key) {
        String evaluated = Util.validate(key);
        String previous = get(evaluated);
        invalidate();

        // Removes every binding line for the key in this configuration's own lines. Comment lines
        // above them, and bindings inside included configurations, are left in place.
        for (Line line = firstLine; line != null; ) {

            if (line.isBinding(evaluated)) {
                Line next = line.next;
                removeLine(line);
                line = next;
            }
            else {
                line = line.next;
            }
        }
        return previous;
    }

    public int size() {
        // Counts distinct resolved keys, including keys that come from includes.
        return entryArray().length;
    }

    public Collection<String> values() {
        if (valuesView == null) {
            valuesView = new Values(this);
        }
        return valuesView;
    }

    public Map<String, String> getEnvironment() {
        // A read-only view over the live map; setEnvironment is the way to change it.
        return Collections.unmodifiableMap(environment);
    }

    public void setEnvironment(Map<String, String> environment) {

        //  Validate all entries.
        if (environment != null) {
            // Validation runs before the clear, so an exception from Util.validate leaves the
            // current environment unchanged. Passing null empties it.
            for (Map.Entry<String, String> entry : environment.entrySet()) {
                Util.validate(entry.getKey());
                Util.validate(entry.getValue());
            }
        }
        this.environment.clear();

        if (environment != null) {
            this.environment.putAll(environment);
        }
    }

    public String getEnvironment(String key) {

        //  Prefer the cached TIBCO environment map, if it contains a value for this key;
        //  otherwise use the process environment.
        if (tibcoEnvironment.containsKey(key)) {
            // tibcoEnvironment holds values only after a cache rebuild. Between an edit and the
            // next map read, lookups fall through to the process environment.
            return tibcoEnvironment.get(key);
        }
        else {
            return environment.get(key);
        }
    }

    public Map<String, String> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    public void setProperties(Map<String, String> properties) {

        //  Validate all entries.
        if (properties != null) {
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                Util.validate(entry.getKey());
                Util.validate(entry.getValue());
            }
        }
        // Same pattern as setEnvironment: every entry is validated first, then the map is
        // replaced. Passing null empties it.
        this.properties.clear();

        if (properties != null) {
            this.properties.putAll(properties);
        }
    }

    public String getProperty(String key) {

        //  Prefer the cached Java properties map, if it contains a value for this key;
        //  otherwise use the properties.
        if (javaProperties.containsKey(key)) {
            // invalidate clears javaProperties and only ensureCache refills it, so
            // 'java.property.' bindings show here only once the map has been read since the last
            // edit.
            return javaProperties.get(key);
        }
        else {
            return properties.get(key);
        }
    }

    private void invalidate() {
        // Drops all derived state at once: the three sorted caches and both prefix maps, which
        // ensureCache refills together. The modCount bump tells open iterators that their snapshot
        // is stale.
        modCount++;
        cacheValid = false;
        entryCache = null;
        keyCache = null;
        valueCache = null;
        tibcoEnvironment.clear();
        javaProperties.clear();
    }
}
