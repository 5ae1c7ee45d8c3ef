package com.tibco.neo.launch.tra;

/**
 * @see Configuration
 */
public abstract class Line {

    /** The configuration owning this line or null */
    Configuration configuration;
    /** the next line in a doubly linked list */
    Line next;
    /** the previous line in a doubly linked list */
    Line prev;

    /**
     * Only accessible within this package.
     */
    Line() {
        // nothing more
    }

    /**
     * @return this line's parent configuration or <code>null</code>
     */
    public Configuration getConfiguration() {
        return this.configuration;
    }

    /**
     * @return the next line after this line or <code>null</code>
     */
    public Line getNextLine() {
        return this.next;
    }

    /**
     * @return the previous line before this line or <code>null</code>
     */
    public Line getPreviousLine() {
        return this.prev;
    }

    /**
     * Removes this line from the configuration representing this line.
     */
    public void remove() {
        // A line not attached to a configuration has nothing to be removed from, so this does
        // nothing. Otherwise the owning configuration unlinks it.
        if (this.configuration != null) {
            this.configuration.removeLine(this);
        }
    }

    @Override
    public int hashCode() {
        // The hash is derived from each subclass's serialized text, not from its fields.
        return this.toString().hashCode();
    }

    /**
     * @return <code>true</code> if this line represents a key value pair; <code>false</code> otherwise
     */
    boolean isBinding() {
        // All type tests default to false; each subclass overrides only the one that describes it.
        return false;
    }

    /**
     * Checks to see if this line represents a key value pair whose key maps to the specified key.
     *
     * @param key the key to check against
     * @return <code>true</code> if this line represents a key value pair whose key maps to the specified key;
     * <code>false</code> if this line doesn't represent a key value pair or its key doesn't match the specified key
     */
    boolean isBinding(String key) {
        // Only BindingLine compares keys, so every other line answers false for any key.
        return false;
    }

    /**
     * @return <code>true</code> if this line represents a blank line; <code>false</code> otherwise
     */
    boolean isBlank() {
        return false;
    }

    /**
     * @return <code>true</code> if this line represents a comment line; <code>false</code> otherwise
     */
    boolean isComment() {
        return false;
    }

    /**
     * @return <code>true</code> if this line represents a include line; <code>false</code> otherwise
     */
    boolean isInclude() {
        return false;
    }
}
