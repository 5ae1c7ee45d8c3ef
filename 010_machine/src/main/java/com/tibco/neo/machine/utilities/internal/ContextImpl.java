/*
 * Base lifecycle for contexts bound to a non-null MachineUtilities. destroy runs the subclass hook
 * doDestroy at most once under the object's monitor, and it marks the context destroyed even when
 * the hook throws. checkDestroyed lets subclasses refuse further work with an
 * IllegalStateException.
 */
package com.tibco.neo.machine.utilities.internal;

import com.tibco.neo.machine.utilities.Context;
import com.tibco.neo.machine.utilities.MachineUtilities;

public class ContextImpl implements Context {
    private MachineUtilities utilities;
    
    public ContextImpl(MachineUtilities utilities) {
        if (utilities == null) {
            throw new NullPointerException("utilities");
        }
        this.utilities = utilities;
    }

    /**
     * Garbage collection also triggers destroy, so a context never destroyed explicitly still runs
     * its hook once.
     */
    protected void finalize() throws Throwable {
        destroy();
        super.finalize();
    }

    public MachineUtilities getMachineUtilities() {
        return utilities;
    }

    public void destroy() {
        synchronized (this) {
            try {
                if (!destroyed) {
                    doDestroy();
                }
            } catch (Exception exception) {
            } finally {
                destroyed = true;
            }
        }
    }

    public boolean isDestroyed() {
        synchronized (this) {
            return destroyed;
        }
    }

    protected void doDestroy() {
    }

    protected void checkDestroyed() {
        synchronized (this) {
            if (destroyed) {
                throw new IllegalStateException();
            }
        }
    }

    private boolean destroyed;
}
