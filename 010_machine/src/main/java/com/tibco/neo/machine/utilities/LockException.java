package com.tibco.neo.machine.utilities;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.localized.BundleMessage;

import java.net.URI;

/**
 * Signals that a lock failure occurred.  The only information that is kept with this exception is the location of the lock. 
 * 
 */
public class LockException extends com.tibco.neo.exception.BaseException {
    private static final long serialVersionUID = -1130045460118733699L;
    /**
     * The only lock detail kept here; it is stored as given, without a null check.
     */
    private URI location;
    
    /**
     * Main Constructor for LockException.
     * 
     * @param location                  the location of the lock.
     * @param cause                     the cause if any.
     * @param bmsg                      the bundle message identifying the message.
     * @param args                      a comma separated list of the arguments, never <code>null</code>.
     */
    public LockException(URI location, Throwable cause, BundleMessage bmsg, Object... args) {
        // BaseException takes the message and arguments before the cause, so the order differs
        // from this constructor's parameters.
        super(bmsg, args, cause);
        this.location = location;
    }
    
    /**
     * Returns the location of the lock for this exception.
     * 
     * @return                          the lock's loation.
     */
    public URI getLocation() {
        return location;
    }
}
