/*
 * Stand-in for the messaging client's value exception (com.tibco.ftl.exceptions), written from its callers in this
 * project.
 */
package com.tibco.ftl.exceptions;

import com.tibco.ftl.FTLException;

/**
 * Thrown when a value is out of range or missing.
 */
public class FTLInvalidValueException extends FTLException {
    private static final long serialVersionUID = 1L;

    public FTLInvalidValueException(String message) {
        super(message);
    }
}
