package com.tibco.neo.machine.osgi;

/**
 * This interface defines a proxy to an underlying <code>org.osgi.framework.BundleEvent</code>.
 */
public interface BundleEventProxy extends EventObjectProxy {
    /** Constant 'INSTALLED'. */
    static final int INSTALLED = 1;
    /** Constant 'STARTED'. */
    static final int STARTED = 2;
    /** Constant 'STOPPED'. */
    static final int STOPPED = 4;
    /** Constant 'UPDATED'. */
    static final int UPDATED = 8;
    /** Constant 'UNINSTALLED'. */
    static final int UNINSTALLED = 16;
    /** Constant 'RESOLVED'. */
    static final int RESOLVED = 32;
    /** Constant 'UNRESOLVED'. */
    static final int UNRESOLVED = 64;
    /** Constant 'STARTING'. */
    static final int STARTING = 128;
    /** Constant 'STOPPING'. */
    static final int STOPPING = 256;
    /** Constant 'LAZY_ACTIVATION'. */
    static final int LAZY_ACTIVATION = 512;

    /**
     * Called to get the bundle that associated event describes; this bundle is the source of the event.
     * 
     * @return bundle associated to this event
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    BundleProxy getBundle() throws OSGiLauncherException;

    /**
     * Called to get the associated bundle event type.
     * 
     * @return associated bundle event type
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    int getType() throws OSGiLauncherException;
}
