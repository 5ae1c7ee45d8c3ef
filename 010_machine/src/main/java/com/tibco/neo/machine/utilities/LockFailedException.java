package com.tibco.neo.machine.utilities;

import com.tibco.neo.localized.BundleMessage;

import java.net.URI;

/**
 * Signals that a lock was specified but failed to acquire. 
 * 
 */
public class LockFailedException extends LockException {
    private static final long serialVersionUID = -6950003182055783899L;
    /**
     * ID of the lock that could not be acquired, stored as given and possibly null.
     */
    private String id;

    /**
     * Main Constructor for LockFailedException.
     * 
     * @param location				the location of the missing file.
     * @param id					the ID for the lock.
     * @param cause					the lock exception.
     * @param bmsg                  the bundle message identifying the message.
     * @param args                  a comma separated list of the arguments, never <code>null</code>.
     */
    public LockFailedException(URI location, String id, Throwable cause, BundleMessage bmsg, Object... args) {
        // Location, cause and message are handled by LockException; only the ID is added here.
        super(location, cause, bmsg, args);
        this.id = id;
    }
    
    /**
     * Returns the lock ID.
     * 
     * @return						the lock ID.
     */
    public String getID() {
        return id;
    }
}
