package com.tibco.neo.launch.tra;

/**
 * Provides access to blank line found in configuration.
 * 
 * @see Line
 * @see Configuration
 */
public final class BlankLine extends Line {

    /** the text that had been in the line */
    private String text;

    /**
     * @param text the text previously residing in this line
     */
    BlankLine(String text) {
        // text may be null; toString then turns it into the empty string.
        this.text = text;
    }

    /**
     * Creates an blank line.
     * Initially it will not map to any particular configuration.
     */
    public BlankLine() {
        this(null);
    }

    @Override
    public boolean equals(Object id) {
        if (id == this) {
            return true;
        }

        // Every blank line equals every other, whatever whitespace it held.
        if (id instanceof BlankLine) {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        if (this.text == null) {
            this.text = "";
        }

        return this.text;
    }

    @Override
    boolean isBlank() {
        return true;
    }
}
