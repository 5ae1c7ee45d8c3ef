package com.tibco.neo.machine.osgi;

/**
 * This interface defines a proxy to an underlying <code>org.osgi.framework.startlevel.BundleStartLevel</code>.
 */
public interface BundleStartLevelProxy extends Proxy {
    /** Constant 'org.osgi.framework.startlevel.BundleStartLevel'. */
    static final String ORG_OSGI_BUNDLE_STARTLEVEL = "org.osgi.framework.startlevel.BundleStartLevel";

    /**
     * Called to get the start level of this bundle.
     * 
     * @return start level of bundle
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    int getStartLevel() throws OSGiLauncherException;

    /**
     * Called to get whether activation policy is used or not in respect to this bundle.
     * 
     * @return <code>true</code> if activation policy is used; <code>false</code> otherwise
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    boolean isActivationPolicyUsed() throws OSGiLauncherException;

    /**
     * Called to get whether this bundle is persistently started (remains started across framework restarts) or not.
     * 
     * @return <code>true</code> if and only if persistently started; <code>false</code> otherwise
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    boolean isPersistentlyStarted() throws OSGiLauncherException;

    /**
     * Called to set the start level of this bundle to a new value.
     * 
     * @param startLevel new start level to set
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    void setStartLevel(int startLevel) throws OSGiLauncherException;
}
