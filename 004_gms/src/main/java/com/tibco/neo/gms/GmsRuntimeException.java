package com.tibco.neo.gms;

/**
 * Runtime exception thrown by the group management service.
 */
public class GmsRuntimeException extends RuntimeException {
    /**
     * Unchecked wrapper. The transport's checked exceptions are passed in as the cause, so callers
     * of the group API need not declare them.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a runtime exception.
     */
    public GmsRuntimeException() {
        super();
    }

    /**
     * Creates a runtime exception.
     *
     * @param message
     *            the message
     */
    public GmsRuntimeException(String message) {
        super(message);
    }

    /**
     * Creates a runtime exception.
     *
     * @param cause
     *            the cause
     */
    public GmsRuntimeException(Throwable cause) {
        super(cause);
    }

    /**
     * Creates a runtime exception.
     *
     * @param message
     *            the message
     * @param cause
     *            the cause
     */
    public GmsRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
