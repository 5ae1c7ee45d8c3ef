package com.tibco.neo.machine.osgi;

/**
 * This interface defines a proxy to an underlying <code>org.osgi.framework.startlevel.FrameworkStartLevel</code>.
 */
public interface FrameworkStartLevelProxy extends Proxy {
    /** Constant 'org.osgi.framework.startlevel.FrameworkStartLevel'. */
    static final String ORG_OSGI_FRAMEWORK_STARTLEVEL = "org.osgi.framework.startlevel.FrameworkStartLevel";

    /**
     * Called to get the active start level value of framework.
     * 
     * @return framework's startup level
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    int getStartLevel() throws OSGiLauncherException;

    /**
     * Called to modify the start level of the framework.
     * 
     * @param startLevel new start level for the framework
     * @param listeners optional references to framework listeners
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    void setStartLevel(int startLevel, FrameworkListenerProxyReference... listeners) throws OSGiLauncherException;

    /**
     * Called to return the initial start level value that is assigned to the bundles when they are first installed.
     * 
     * @return the initial bundle start level
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    int getInitialBundleStartLevel() throws OSGiLauncherException;

    /**
     * Called to modify the initial start level value that will be assigned to newly installed bundles.
     * 
     * @param startLevel integer start level value that will be assigned to all future installed bundles
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    void setInitialBundleStartLevel(int startLevel) throws OSGiLauncherException;
}
