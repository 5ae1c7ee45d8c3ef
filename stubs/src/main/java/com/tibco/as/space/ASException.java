/*
 * Stand-in for the data-grid client's checked exception (com.tibco.as.space), written from its callers in this
 * project. Metaspaces and spaces live in this JVM.
 */
package com.tibco.as.space;

/**
 * Thrown when a metaspace or space operation fails.
 */
public class ASException extends Exception {
    private static final long serialVersionUID = 1L;

    public ASException(String message) {
        super(message);
    }
}
