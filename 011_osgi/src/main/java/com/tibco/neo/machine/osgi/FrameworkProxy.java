package com.tibco.neo.machine.osgi;

/**
 * This interface defines a proxy to an underlying <code>org.osgi.framework.Framework</code>.
 */
public interface FrameworkProxy extends BundleProxy {
    /**
     * Called to initialize a framework.
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    void init() throws OSGiLauncherException;

    /**
     * Called to force a thread to wait for a framework's shutdown.
     * 
     * @param timeout maximun time in milliseconds to wait for framework to stop (<code>0</code> for infinite)
     * @return framework event with details of shutdown (framework stopped, timed out, etc)
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    FrameworkEventProxy waitForStop(final long timeout) throws OSGiLauncherException;
}
