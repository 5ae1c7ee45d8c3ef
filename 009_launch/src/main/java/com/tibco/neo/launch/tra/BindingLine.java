package com.tibco.neo.launch.tra;

/**
 * Provides access to binding information found in a configuration. A "binding" represents a
 * key value pair.
 * <p>
 * The following are examples of bindings:
 * <blockquote><pre>
 *   tibco.property1=5
 *   tibco.property2=value 2
 *   tibco.multipleValues=value1a value1b value1c
 * </pre></blockquote>
 * 
 * @see Line
 * @see Configuration
 */
public final class BindingLine extends Line {

    /** the string forming the line when serialized */
    private String cachedLine;
    /** the binding key piece in the line */
    private String key;
    /**  the binding value piece in the line */
    private String value;

    /**
     * @param cachedLine the line to cache representing this binding
     * @param key the key of the key=value pair
     * @param value the value of the key=value pair
     */
    BindingLine(String cachedLine, String key, String value) {
        // cachedLine may be null, and toString then builds the text from key and value. A non-null
        // cachedLine is returned as-is, keeping the exact text that was read.
        this.cachedLine = cachedLine;
        // Key and value must be non-null; validate throws NullPointerException otherwise.
        this.key = Util.validate(key);
        this.value = Util.validate(value);
    }

    /**
     * Creates a binding with the specified key and value. Initially it will not map to any particular
     * configuration.
     * 
     * @param key the new key
     * @param value the new value
     */
    public BindingLine(String key, String value) {
        this(null, key, value);
    }

    /**
     * @return the key for the key=value pair
     */
    public String getKey() {
        return this.key;
    }

    /**
     * @return the value for the key=value pair
     */
    public String getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof BindingLine) {
            BindingLine other = (BindingLine) obj;
            // Only key and value are compared; the cached text plays no part.
            if (this.key.equals(other.key) && this.value.equals(other.value)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        // The text is built once and reused. The key is encoded with the flag true and the value
        // with false, joined by '='.
        if (this.cachedLine == null) {
            StringBuilder buf = new StringBuilder();
            Configuration.encode(buf, this.key, true);
            buf.append('=');
            Configuration.encode(buf, this.value, false);
            this.cachedLine = buf.toString();
        }
        return this.cachedLine;
    }

    @Override
    boolean isBinding() {
        return true;
    }

    @Override
    boolean isBinding(String aKey) {
        // This is an exact, case-sensitive key match, and a null aKey gives false.
        return this.key.equals(aKey);
    }
}
