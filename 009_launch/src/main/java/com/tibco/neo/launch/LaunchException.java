package com.tibco.neo.launch;

/**
 * Base exception for launch.
 */
public class LaunchException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** Construct an empty launch exception. */
    public LaunchException() {
    }

    /** Construct an launch exception containing the given cause. */
    public LaunchException(Throwable cause) {
        super(cause);
    }

    /** Construct an launch exception containing the given message. */
    public LaunchException(String message) {
        super(message);
    }

    /** Construct an launch exception containing the given message and cause. */
    public LaunchException(Throwable cause, String message) {
        // Note the argument order: this takes the cause first, but the superclass constructor
        // takes the message first.
        super(message, cause);
    }

}
