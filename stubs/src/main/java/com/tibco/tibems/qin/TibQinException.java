/*
 * Stand-in for the group messaging client's checked exception (com.tibco.tibems.qin), written from
 * its callers in this project.
 */
package com.tibco.tibems.qin;

/**
 * Thrown when a group operation fails.
 */
public class TibQinException extends Exception {
    private static final long serialVersionUID = 1L;

    public TibQinException(String message) {
        super(message);
    }
}
