/*
 * Stand-in for the messaging client's format exception (com.tibco.ftl.exceptions), written from its callers in this
 * project.
 */
package com.tibco.ftl.exceptions;

import com.tibco.ftl.FTLException;

/**
 * Thrown when a message lacks the form an operation needs.
 */
public class FTLInvalidFormatException extends FTLException {
    private static final long serialVersionUID = 1L;

    public FTLInvalidFormatException(String message) {
        super(message);
    }
}
