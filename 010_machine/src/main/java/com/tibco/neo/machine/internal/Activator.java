package com.tibco.neo.machine.internal;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * <!-- begin-user-doc -->
 * An implementation of the OSGi bundle activator
 * <!-- end-user-doc -->
 */
public class Activator implements BundleActivator {
    /**
     * Guards the static context, which start and stop write on the framework's thread while any
     * thread may call getBundleContext.
     */
    private static final Object bundleContextLock = new Object();
    /**
     * <!-- begin-user-doc -->
     * The context if machine(bundle) is OSGi aware
     * <!-- end-user-doc -->
     */
    private static BundleContext bundleContext;

    /**
     * <!-- begin-user-doc -->
     * Accessor for the OSGi bundle context, returns null if container is not OSGi aware
     * <!-- end-user-doc -->
     */
    public static BundleContext getBundleContext() {
        // Null before start has run and again after stop.
        synchronized (bundleContextLock) {
            return bundleContext;
        }
    }

    public void start(BundleContext context) throws Exception {
        synchronized (bundleContextLock) {
            bundleContext = context;
        }
    }

    public void stop(BundleContext context) throws Exception {
        synchronized (bundleContextLock) {
            bundleContext = null;
        }
    }

}
