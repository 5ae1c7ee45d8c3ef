package com.tibco.neo.machine.osgi;

import java.util.Dictionary;

/**
 * This interface defines a proxy to an underlying <code>org.osgi.framework.Bundle</code>.
 */
public interface BundleProxy extends Proxy {
    /** Constant 'UNINSTALLED'. */
    static final int UNINSTALLED = 1;
    /** Constant 'INSTALLED'. */
    static final int INSTALLED = 2;
    /** Constant 'RESOLVED'. */
    static final int RESOLVED = 4;
    /** Constant 'STARTING'. */
    static final int STARTING = 8;
    /** Constant 'STOPPING'. */
    static final int STOPPING = 16;
    /** Constant 'ACTIVE'. */
    static final int ACTIVE = 32;

    /**
     * Called to get a proxy to the bundle context associated with this bundle.
     * 
     * @return proxy to associated bundle context
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    BundleContextProxy getBundleContext() throws OSGiLauncherException;

    /**
     * Called to get the identifier of this bundle.
     * 
     * @return bundle identifier
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    long getBundleId() throws OSGiLauncherException;

    /**
     * Called to get the headers of this bundle.
     * 
     * @return dictionary with this bundle headers
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    Dictionary<?, ?> getHeaders() throws OSGiLauncherException;

    /**
     * Called to get the location of this bundle.
     * 
     * @return bundle location
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    String getLocation() throws OSGiLauncherException;

    /**
     * Called to get the state of this bundle.
     * 
     * @return bundle state
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    int getState() throws OSGiLauncherException;

    /**
     * Called to get the version of this bundle.
     * 
     * @return bundle version
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    VersionProxy getVersion() throws OSGiLauncherException;

    /**
     * Called to get the symbolic name of this bundle.
     * 
     * @return bundle symbolic name
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    String getSymbolicName() throws OSGiLauncherException;

    /**
     * Called to start this bundle.
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    void start() throws OSGiLauncherException;

    /**
     * Called to stop this bundle.
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    void stop() throws OSGiLauncherException;

    /**
     * Called to uninstall this bundle.
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    void uninstall() throws OSGiLauncherException;

    /**
     * Called to update this bundle using a new one.
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    void update() throws OSGiLauncherException;

    /**
     * Called to get proxy to a bundle start level that corresponds to this bundle.
     * 
     * @return proxy to adapt this bundle as a a bundle start level
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    BundleStartLevelProxy adaptBundleStartLevel() throws OSGiLauncherException;

    /**
     * Called to get proxy to a framework start level that corresponds to this bundle.
     * 
     * @return proxy to adapt this bundle as a framework start level
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    FrameworkStartLevelProxy adaptFrameworkStartLevel() throws OSGiLauncherException;

    /**
     * Called to get proxy to a framework wiring that correponds to this bundle.
     * 
     * @return proxy to adapt this bundle as a framework wiring
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    FrameworkWiringProxy adaptFrameworkWiring() throws OSGiLauncherException;
}
