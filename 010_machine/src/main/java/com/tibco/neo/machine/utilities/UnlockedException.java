/*
 * A LockException subtype that passes the lock location, cause, localized message and its
 * arguments straight to the parent constructor.
 */
package com.tibco.neo.machine.utilities;

import com.tibco.neo.localized.BundleMessage;

import java.net.URI;

public class UnlockedException extends LockException {

    private static final long serialVersionUID = 7417332975316782973L;

    public UnlockedException(URI location, Throwable cause, BundleMessage bmsg, Object... args) {
        super(location, cause, bmsg, args);
    }
}
