package com.tibco.neo.machine.utilities;

import com.tibco.neo.localized.BundleMessage;

import java.net.URI;

/**
 * Signals that a lock that was in use was broken.  When a holder of the lock can retrieve the ID or they can call to reacquire the lock.  An attempt will be made to reacquire the lock.  A more subclass instance will be thrown if the lock was not reacquired successfully. 
 * 
 */
public class BrokenLockException extends UnlockedException {
    private static final long serialVersionUID = -876155502842059897L;
    /**
     * The lock ID held before the lock was broken, kept so the holder can identify or reacquire
     * it; it is stored as given and may be null.
     */
    private String id;

    /**
     * Main Constructor for BrokenLockException.
     * 
     * @param location					the location of the missing file
     * @param id						the previous id for the lock
     * @param cause						the lock exception
     * @param bmsg						the bundle message identifying the message.
     * @param args						the arguments.
     */
    public BrokenLockException(URI location, String id, Throwable cause, BundleMessage bmsg, Object... args) {
        // Location, cause and message are passed up unchanged; this class only adds the ID.
        super(location, cause, bmsg, args);
        this.id = id;
    }
    
    /**
     * Returns the lock's ID.
     * 
     * @return 							the lock's ID.
     */
    public String getID() {
        return id;
    }
}
