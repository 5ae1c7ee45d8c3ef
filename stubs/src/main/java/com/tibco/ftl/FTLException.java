/*
 * Stand-in for the messaging client's checked exception (com.tibco.ftl), written from its callers in this
 * project.
 */
package com.tibco.ftl;

/**
 * Thrown when a client operation fails.
 */
public class FTLException extends Exception {
    private static final long serialVersionUID = 1L;

    public FTLException(String message) {
        super(message);
    }
}
