package com.tibco.neo.machine.osgi;

/**
 * This interface defines a proxy to an underlying <code>org.osgi.framework.FrameworkEvent</code>.
 */
public interface FrameworkEventProxy extends EventObjectProxy {
    /** Constant 'STARTED'. */
    static final int STARTED = 1;
    /** Constant 'ERROR'. */
    static final int ERROR = 2;
    /** Constant 'PACKAGES_REFRESHED'. */
    static final int PACKAGES_REFRESHED = 4;
    /** Constant 'STARTLEVEL_CHANGED'. */
    static final int STARTLEVEL_CHANGED = 8;
    /** Constant 'WARNING'. */
    static final int WARNING = 16;
    /** Constant 'INFO'. */
    static final int INFO = 32;
    /** Constant 'STOPPED'. */
    static final int STOPPED = 64;
    /** Constant 'STOPPED_UPDATE'. */
    static final int STOPPED_UPDATE = 128;
    /** Constant 'STOPPED_BOOTCLASSPATH_MODIFIED'. */
    static final int STOPPED_BOOTCLASSPATH_MODIFIED = 256;
    /** Constant 'WAIT_TIMEDOUT'. */
    static final int WAIT_TIMEDOUT = 512;

    /**
     * Called to get the throwable associated with this event.
     * 
     * @return throwable associated with event or <code>null</code> if none
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    Throwable getThrowable() throws OSGiLauncherException;

    /**
     * Called to get the bundle associated with this event.
     * 
     * @return proxy to or representation of bundle associated with the event or <code>null</code> if not applicable
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    BundleProxy getBundle() throws OSGiLauncherException;

    /**
     * Called to get the type of framework event.
     * 
     * @return type of event occurred
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    int getType() throws OSGiLauncherException;
}
