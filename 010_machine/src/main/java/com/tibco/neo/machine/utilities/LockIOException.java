package com.tibco.neo.machine.utilities;

import com.tibco.neo.localized.BundleMessage;

import java.net.URI;

/**
 * Signals that a lock failure occurred.  The only information that is kept with this exception is the location of the lock. 
 * 
 */
public class LockIOException extends LockException {
    private static final long serialVersionUID = 5943944853356404837L;
    
    /**
     * Main Constructor for LockIOException.
     * 
     * @param location					the location of the lock in the file system.
     * @param cause						the lock exception.
     * @param bmsg						the bundle message identifying the message.
     * @param args						the arguments.
     */
    public LockIOException(URI location, Throwable cause, BundleMessage bmsg, Object... args) {
        // Adds no state of its own; callers can tell I/O lock failures apart from other
        // LockException types only by catching this class.
        super(location, cause, bmsg, args);
    }
}
