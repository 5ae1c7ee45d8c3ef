package com.tibco.neo.launch.tra;

/**
 * Provides access to error information found in a configuration. An error line represents syntactically
 * incorrect information present in the backing file for the configuration.
 * 
 * @see Line
 * @see Configuration
 */
public final class ErrorLine extends Line {

    /** the text of the invalid line */
    private String message;

    /**
     * @param message the text of the invalid line
     */
    ErrorLine(String message) {
        // message is the raw invalid text and is written back unchanged. It is not passed through
        // validate.
        this.message = message;
    }

    @Override
    public boolean equals(Object id) {
        if (id == this) {
            return true;
        }

        if (id instanceof ErrorLine) {
            // Two error lines are equal when their text matches exactly.
            return this.toString().equals(id.toString());
        }

        return false;
    }

    @Override
    public String toString() {
        return this.message;
    }
}
