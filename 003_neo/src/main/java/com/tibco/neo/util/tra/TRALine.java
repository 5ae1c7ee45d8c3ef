/*
 * Models one logical entry of a line-based key=value configuration file: a run of empty lines, a
 * comment block, or a binding whose value may be split over physical lines that end in a
 * backslash. Each entry owned by a TRAFile sits in two doubly linked lists kept by that file: one
 * of all lines, one of bindings only. insertAfter and detach keep both lists, the file's counts
 * and its mod count in step. A binding's value is resolved lazily by getProperty, which walks the
 * file's bindings from the first up to this one, expanding %name% references and loading included
 * files on the way. Resolved values are cached per line, and invalidateCache clears them for every
 * binding that could depend on a change.
 */
package com.tibco.neo.util.tra;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TRALine
implements Map.Entry<Object, Object>, Iterable<String> {
    /**
     * Hands out the physical line array in order, from index 0; the array is read and never
     * changed, and remove is rejected.
     */
    private static final class LineIterator
    implements Iterator<String> {
        private String[] lines;
        private int index;

        public LineIterator(String[] lines) {
            this.lines = lines;
        }

        @Override
        public boolean hasNext() {
            if (this.index < this.lines.length) {
                return true;
            }
            return false;
        }

        @Override
        public String next() {
            // Once every element has been returned, next throws IllegalStateException.
            if (this.index == this.lines.length) {
                throw new IllegalStateException();
            }
            return this.lines[this.index++];
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final String EMPTY = "";
    /**
     * A single empty value, used when no values are given, so a binding always has at least one
     * physical line, such as "key=".
     */
    private static final String[] NULL_LINES = new String[]{""};
    /**
     * Flag values: isBinding and isComment test their bits, and isEmpty is true only when flags is
     * exactly 0.
     */
    static final int TYPE_EMPTY = 0;
    static final int TYPE_COMMENT = 1;
    static final int TYPE_BINDING = 2;
    /**
     * Owning file; null while the line is detached, set by insertAfter and cleared by detach.
     */
    private TRAFile file;
    private int flags;
    private String key;
    /**
     * Cached resolved value of a binding; null means not yet resolved, and resolve fills it on
     * demand.
     */
    private String property;
    /**
     * Physical lines as written, already escaped, while content holds the joined raw values
     * without escapes.
     */
    private String[] lines;
    private String content;
    /**
     * File loaded for an include binding; resolve fills it, and detach clears it so that a
     * reattached line loads again.
     */
    private TRAFile include;
    private TRALine prev;
    private TRALine next;
    /**
     * Links within the file's chain of bindings only; comment and empty lines are skipped.
     */
    private TRALine prevBinding;
    private TRALine nextBinding;

    /**
     * Example: key "a" with values "x" and "y" gives lines "a=x\" and "y" and content "xy"; with
     * no values it gives "a=" and content "". A null key or value throws NullPointerException
     * through asString.
     */
    public static TRALine createBindingLine(String key, String ... values) {
        if (values.length == 0) {
            values = NULL_LINES;
        }
        StringBuilder builder = new StringBuilder();
        String[] lines = new String[values.length];
        for (int i = 0; i < values.length; ++i) {
            String value = TRALine.asString(values[i]);
            builder.append(value);
            boolean continued = i < values.length - 1;
            if (i == 0) {
                lines[i] = TRALine.bindingText(key, value, continued);
                continue;
            }
            lines[i] = TRALine.continuationText(value, continued);
        }
        return new TRALine(2, TRALine.asString(key), builder.toString(), lines);
    }

    /**
     * Each value becomes a physical line "# value"; a null or empty array is rejected.
     */
    public static TRALine createCommentLine(String ... values) {
        if (values == null || values.length < 1) {
            throw new IllegalArgumentException();
        }
        String[] lines = new String[values.length];
        for (int i = 0; i < values.length; ++i) {
            lines[i] = TRALine.commentText(values[i]);
        }
        return new TRALine(1, null, null, lines);
    }

    /**
     * Builds lineCount blank physical lines as one entry, with no key or content.
     */
    public static TRALine createEmptyLine(int lineCount) {
        if (lineCount < 1) {
            throw new IllegalArgumentException();
        }
        String[] lines = new String[lineCount];
        for (int i = 0; i < lineCount; ++i) {
            lines[i] = "";
        }
        return new TRALine(0, null, null, lines);
    }

    /**
     * The new line has no file; it stays detached until insertAfter links it.
     */
    TRALine(int flags, String key, String value, String[] lines) {
        this();
        this.flags = flags;
        this.key = key;
        this.content = value;
        this.lines = lines;
    }

    private TRALine() {
    }

    public TRAFile getTRA() {
        return this.file;
    }

    public Iterator<String> getPhysicalLines() {
        return this.iterator();
    }

    public String getContent() {
        return this.content;
    }

    public boolean isBinding() {
        if ((this.flags & 2) != 0) {
            return true;
        }
        return false;
    }

    public boolean isComment() {
        if ((this.flags & 1) != 0) {
            return true;
        }
        return false;
    }

    /**
     * A binding or comment never counts as empty, since its flags are nonzero.
     */
    public boolean isEmpty() {
        if (this.flags == 0) {
            return true;
        }
        return false;
    }

    /**
     * An include is a binding whose key equals the fixed include key below.
     */
    public boolean isInclude() {
        if (this.isBinding() && "tibco.include.tra".equals(this.key)) {
            return true;
        }
        return false;
    }

    /**
     * The included file is only loaded while resolving, so getProperty runs first when nothing is
     * loaded yet; a detached include line still returns null, because a detached line takes its
     * raw content without resolving.
     */
    public TRAFile getInclude() throws IOException {
        if (this.isInclude() && this.include == null) {
            this.getProperty();
        }
        return this.include;
    }

    public String getProperty() throws IOException {
        if (!this.isBinding()) {
            return null;
        }
        if (this.property == null) {
            // Detached lines have no file to resolve against, so the raw content is their value.
            if (this.file == null) {
                // 37 is the character '%': only content holding a reference, or an include, needs
                // the walk through earlier bindings.
                this.property = this.content;
            } else if (this.content.indexOf(37) >= 0 || this.isInclude()) {
                // An include resolves too, so that its file is loaded.
                Map<String, String> env = this.file.copyEnvironment();
                Map<Object, Object> props = this.file.copySystemProperties();
                // The walk adds to env, props and map as it goes; map collects every earlier key
                // with its resolved value.
                HashMap<String, String> map = new HashMap<String, String>();
                // resolve stops at this line and sets its property on the way, so the field is
                // filled when this returns.
                this.resolve(this.file, env, props, map);
            } else {
                this.property = this.content;
            }
        }
        return this.property;
    }

    /**
     * Returns the previous resolved value, which may itself trigger resolving and an IOException.
     * The cache is cleared before content changes, so later bindings that referenced this key
     * resolve again. Example: setProperty() gives content "" and the single line "key=".
     */
    public String setProperty(String ... values) throws IOException {
        if (!this.isBinding()) {
            throw new IllegalStateException();
        }
        String old = this.getProperty();
        this.invalidateCache();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; ++i) {
            builder.append(TRALine.asString(values[i]));
        }
        this.content = builder.toString();
        // An empty value list still yields one physical line holding the key.
        if (values.length == 0) {
            values = NULL_LINES;
        }
        String[] lines = new String[values.length];
        for (int i = 0; i < values.length; ++i) {
            boolean continued = i < values.length - 1;
            if (i == 0) {
                lines[i] = TRALine.bindingText(this.key, values[i], continued);
                continue;
            }
            lines[i] = TRALine.continuationText(values[i], continued);
        }
        this.lines = lines;
        return old;
    }

    /**
     * Requires the line to be in a file; non-bindings are ignored. All comment lines directly
     * above this binding are removed, then the new block is inserted after whatever line now
     * precedes it, or at the start of the file, so it ends up directly above the binding.
     */
    public void setComment(String ... values) {
        if (this.file == null) {
            throw new IllegalStateException();
        }
        if (!this.isBinding()) {
            return;
        }
        while (this.prev != null && this.prev.isComment()) {
            this.prev.detach();
        }
        TRALine.createCommentLine(values).insertAfter(this.file, this.prev);
    }

    @Override
    public Object getKey() {
        return this.key;
    }

    @Override
    public Object getValue() {
        // Map.Entry methods cannot declare IOException, so it is rethrown through TRAFile.wrapIOException,
        // whose result must be unchecked.
        try {
            return this.getProperty();
        }
        catch (IOException e) {
            throw TRAFile.wrapIOException(e);
        }
    }

    @Override
    public Object setValue(Object value) {
        try {
            return this.setProperty(TRALine.asString(value));
        }
        catch (IOException e) {
            throw TRAFile.wrapIOException(e);
        }
    }

    @Override
    public Iterator<String> iterator() {
        return new LineIterator(this.lines);
    }

    /**
     * Equality compares the physical text only, not the file, flags or resolved value.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TRALine)) {
            return false;
        }
        TRALine that = (TRALine)obj;
        int n = this.lines.length;
        if (n != that.lines.length) {
            return false;
        }
        for (int i = 0; i < n; ++i) {
            if (this.lines[i].equals(that.lines[i])) continue;
            return false;
        }
        return true;
    }

    /**
     * XOR of each line's hash matches equals on the text; identical lines cancel, so two equal
     * lines hash to 0.
     */
    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < this.lines.length; ++i) {
            h ^= this.lines[i].hashCode();
        }
        return h;
    }

    @Override
    public String toString() {
        // Each physical line is followed by the platform line separator, including the last.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < this.lines.length; ++i) {
            builder.append(this.lines[i]);
            builder.append(LINE_SEPARATOR);
        }
        return builder.toString();
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    String[] getLines() {
        return this.lines;
    }

    TRALine getPrev() {
        return this.prev;
    }

    void setPrev(TRALine line) {
        this.prev = line;
    }

    TRALine getNext() {
        return this.next;
    }

    void setNext(TRALine line) {
        this.next = line;
    }

    TRALine getPrevBinding() {
        return this.prevBinding;
    }

    void setPrevBinding(TRALine line) {
        this.prevBinding = line;
    }

    TRALine getNextBinding() {
        return this.nextBinding;
    }

    void setNextBinding(TRALine line) {
        this.nextBinding = line;
    }

    // Links this line into the given file after ref (at the start when ref is null),
    // and into the file's chain of bindings if this line is a binding.
    void insertAfter(TRAFile tra, TRALine ref) {
        if (tra == null) {
            throw new NullPointerException();
        }
        if (ref != null && ref.file != tra) {
            throw new IllegalArgumentException();
        }
        // A line already in a file is taken out first, so it belongs to at most one file at a
        // time.
        if (this.file != null) {
            this.detach();
        }
        this.file = tra;
        this.file.incrementModCount();
        // Example: inserting C after A in A-B links A-C-B; after B, C becomes the last line; with
        // ref null, C becomes the first.
        if (ref != null) {
            this.prev = ref;
            this.next = ref.next;
            if (ref.next != null) {
                ref.next.prev = this;
            } else {
                this.file.setLastLine(this);
            }
            ref.next = this;
        } else if (this.file.getFirstLine() != null) {
            this.next = this.file.getFirstLine();
            this.file.getFirstLine().prev = this;
            this.file.setFirstLine(this);
        } else {
            this.file.setFirstLine(this);
            this.file.setLastLine(this);
        }
        this.file.incrementLineCount();
        if (!this.isBinding()) {
            return;
        }
        // The binding neighbour is the nearest binding at or before ref; when none exists, this
        // binding goes to the front of the binding chain.
        while (ref != null && !ref.isBinding()) {
            ref = ref.prev;
        }
        if (ref != null) {
            this.prevBinding = ref;
            this.nextBinding = ref.nextBinding;
            if (ref.nextBinding != null) {
                ref.nextBinding.prevBinding = this;
            } else {
                this.file.setLastBinding(this);
            }
            ref.nextBinding = this;
        } else if (this.file.getFirstBinding() != null) {
            this.nextBinding = this.file.getFirstBinding();
            this.file.getFirstBinding().prevBinding = this;
            this.file.setFirstBinding(this);
        } else {
            this.file.setFirstBinding(this);
            this.file.setLastBinding(this);
        }
        this.file.incrementPropertyCount();
        // A new binding may give a value to a name that later bindings reference, so cached values
        // from here on are cleared.
        this.invalidateCache();
    }

    void detach() {
        if (this.file == null) {
            return;
        }
        this.file.incrementModCount();
        // Drops the back link from the included file so its changes no longer reach this file.
        if (this.include != null) {
            this.include.setIncludingLine(null);
        }
        if (this.isBinding()) {
            // Runs while nextBinding is still linked, since invalidateCache follows that chain to
            // reach dependent bindings.
            this.invalidateCache();
            if (this.prevBinding != null) {
                this.prevBinding.nextBinding = this.nextBinding;
            } else {
                this.file.setFirstBinding(this.nextBinding);
            }
            if (this.nextBinding != null) {
                this.nextBinding.prevBinding = this.prevBinding;
            } else {
                this.file.setLastBinding(this.prevBinding);
            }
            this.nextBinding = null;
            this.prevBinding = null;
            this.file.decrementPropertyCount();
        }
        if (this.prev != null) {
            this.prev.next = this.next;
        } else {
            this.file.setFirstLine(this.next);
        }
        if (this.next != null) {
            this.next.prev = this.prev;
        } else {
            this.file.setLastLine(this.prev);
        }
        this.file.decrementLineCount();
        this.next = null;
        this.prev = null;
        this.file = null;
        this.include = null;
    }

    /**
     * The replacement is detached first, and only then is this line's prev read. If the
     * replacement was this line's predecessor, ref is already the line before it. The replacement
     * then takes this line's place in the same file.
     */
    void replaceWith(TRALine line) {
        if (line == null) {
            throw new NullPointerException();
        }
        line.detach();
        TRALine ref = this.prev;
        TRAFile tra = this.file;
        this.detach();
        line.insertAfter(tra, ref);
    }

    // Clears the cached resolved values of this binding and of every binding that may depend on it.
    private void invalidateCache() {
        for (TRALine line = this; line != null; line = line.nextBinding) {
            line.property = null;
            // A loaded include's bindings are cleared by the recursive call, which also clears the
            // bindings after the including line through the check below. The loop then stops,
            // since the rest of this chain is covered that way.
            if (line.include != null) {
                TRALine first = line.include.getFirstBinding();
                if (first != null) {
                    first.invalidateCache();
                    break;
                }
            }
        }
        // When this file is itself included, bindings after the including line in the parent may
        // reference values set here.
        if (this.file != null && this.file.getIncludingLine() != null) {
            TRALine line = this.file.getIncludingLine().nextBinding;
            while (line != null) {
                line.invalidateCache();
                line = line.nextBinding;
            }
        }
    }

    // Resolves %name% references of the bindings of tra up to this line, loading included files on the way.
    private void resolve(TRAFile tra, Map<String, String> env, Map<Object, Object> props, Map<String, String> map) throws IOException {
        StringBuilder value = new StringBuilder();
        StringBuilder macro = new StringBuilder();
        TRALine line = tra.getFirstBinding();
        while (line != null) {
            // Bindings that are already resolved are reused as they stand, but still feed env,
            // props and map below, and their loaded includes are walked.
            boolean cached = line.property != null;
            if (!cached) {
                line.property = line.content;
                // Example: content "%A%/bin" with A mapped to "/opt" gives "/opt/bin"; an unknown
                // name is dropped, so "%X%y" gives "y"; an unclosed "%abc" takes the rest of the
                // text as the name.
                if (line.property.indexOf(37) != -1) {
                    value.setLength(0);
                    int end = line.property.length();
                    int ptr = 0;
                    while (ptr < end) {
                        char c = line.property.charAt(ptr++);
                        if (c != '%') {
                            value.append(c);
                            continue;
                        }
                        macro.setLength(0);
                        while (ptr < end && (c = line.property.charAt(ptr++)) != '%') {
                            macro.append(c);
                        }
                        String name = macro.toString();
                        String v = null;
                        // Lookup order is environment, then system properties, then earlier keys,
                        // so env wins on a clash.
                        if (v == null) {
                            v = env.get(name);
                        }
                        if (v == null) {
                            v = (String)props.get(name);
                        }
                        if (v == null) {
                            v = map.get(name);
                        }
                        if (v == null) continue;
                        value.append(v);
                    }
                    line.property = value.toString();
                }
            }
            // Every resolved binding is added to map so later bindings can reference its key. Keys
            // with the environment or property prefix also feed env or props under the name that
            // follows the prefix.
            map.put(line.key, line.property);
            if (line.key.startsWith("tibco.env.")) {
                env.put(line.key.substring("tibco.env.".length()), line.property);
            } else if (line.key.startsWith("java.property.")) {
                props.put(line.key.substring("java.property.".length()), line.property);
            } else if (line.isInclude()) {
                // Relative paths are taken against the directory of the file being walked.
                // Canonical form lets the circular check compare equal files found by different
                // paths.
                if (line.include == null && !cached) {
                    File path = new File(line.property);
                    if (!path.isAbsolute()) {
                        File base = tra.getFile();
                        if (base != null) {
                            path = new File(base.getParentFile(), line.property);
                        }
                    }
                    path = path.getCanonicalFile();
                    TRAFile root = this.file;
                    // Climbs through the lines given by getIncludingLine until there are none, so the
                    // circular check starts from the topmost file.
                    while (root != null && root.getIncludingLine() != null) {
                        root = root.getIncludingLine().file;
                    }
                    this.checkCircularInclude(path, line, root);
                    line.include = new TRAFile(path, env, props, false);
                    line.include.read();
                    // Lets a change before the include reach the bindings after it.
                    line.include.setIncludingLine(line);
                }
                // The included file's bindings are walked in full, since this line is not in it.
                // That feeds the maps before the rest of this file continues.
                if (line.include != null) {
                    this.resolve(line.include, env, props, map);
                }
            }
            // Stops at this line, so bindings after it are not resolved by this call.
            if (line == this) {
                break;
            }
            line = line.nextBinding;
        }
    }

    /**
     * Walks, depth first, every include binding of parent other than line, and the files they
     * include. Unloaded includes are loaded on the way by getProperty. Throws when target is
     * already included somewhere in that tree; returns at once when parent is null.
     */
    private void checkCircularInclude(File target, TRALine line, TRAFile parent) throws IOException {
        if (parent == null) {
            return;
        }
        TRALine other = parent.getFirstBinding();
        while (other != null) {
            if (other != line && other.isInclude()) {
                if (other.include == null) {
                    other.getProperty();
                }
                // An include still being loaded further up has no file yet.
                if (other.include != null && target.equals(other.include.getFile())) {
                    throw new IOException(TRAMessageBundle.TRA_LINE_CIRCULAR_INCLUDE_ERROR.format(other.include.getFile(), target));
                }
                this.checkCircularInclude(target, line, other.include);
            }
            other = other.nextBinding;
        }
    }

    /**
     * Null is rejected, and a non-String value fails the cast with ClassCastException, as in
     * setValue with an Integer.
     */
    private static String asString(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return (String)value;
    }

    private static String commentText(String comment) {
        StringBuilder builder = new StringBuilder();
        builder.append("# ");
        builder.append(TRALine.asString(comment));
        return builder.toString();
    }

    /**
     * Example: key "a b" and value " x=1" give "a\ b=\ x\=1"; a trailing backslash marks that
     * another physical line follows.
     */
    private static String bindingText(String key, String value, boolean continued) {
        StringBuilder builder = new StringBuilder();
        builder.append(TRALine.escape(key, true));
        builder.append('=');
        builder.append(TRALine.escape(value, false));
        if (continued) {
            builder.append('\\');
        }
        return builder.toString();
    }

    /**
     * Leading whitespace on a continuation line is skipped when properties text is read, so escape
     * also marks a space at index 0 here.
     */
    private static String continuationText(String value, boolean continued) {
        StringBuilder builder = new StringBuilder();
        builder.append(TRALine.escape(value, false));
        if (continued) {
            builder.append('\\');
        }
        return builder.toString();
    }

    private static String escape(String str, boolean key) {
        int len = str.length();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < len; ++i) {
            char ch = str.charAt(i);
            if (ch > '=' && ch < '\u007f') {
                if (ch == '\\') {
                    buf.append('\\');
                    buf.append('\\');
                    continue;
                }
                buf.append(ch);
                continue;
            }
            switch (ch) {
                case '\t': {
                    buf.append('\\');
                    buf.append('t');
                    break;
                }
                case '\n': {
                    buf.append('\\');
                    buf.append('n');
                    break;
                }
                case '\f': {
                    buf.append('\\');
                    buf.append('f');
                    break;
                }
                case '\r': {
                    buf.append('\\');
                    buf.append('r');
                    break;
                }
                case ' ': {
                    if (i == 0 || key) {
                        buf.append('\\');
                    }
                    buf.append(' ');
                    break;
                }
                case '=': 
                case ':': 
                case '#': 
                case '!': {
                    buf.append('\\');
                    buf.append(ch);
                    break;
                }
                default: {
                    if (ch >= ' ' && ch <= '~') {
                        buf.append(ch);
                        break;
                    }
                    buf.append('\\');
                    buf.append('u');
                    buf.append(TRALine.hexDigit(ch >> 12 & 0xF));
                    buf.append(TRALine.hexDigit(ch >> 8 & 0xF));
                    buf.append(TRALine.hexDigit(ch >> 4 & 0xF));
                    buf.append(TRALine.hexDigit(ch & 0xF));
                }
            }
        }
        return buf.toString();
    }

    /**
     * Only the low four bits of nibble pick the digit, in upper case.
     */
    private static char hexDigit(int nibble) {
        return "0123456789ABCDEF".charAt(nibble & 0xF);
    }
}
