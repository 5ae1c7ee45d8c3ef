package com.tibco.neo.machine.osgi;

/**
 * This interface defines a proxy to an underlying <code>java.util.EventObject</code>.
 */
public interface EventObjectProxy extends Proxy {
    /**
     * Called to get object on which associated event of this proxy occurred.
     * 
     * @return object where event occurred
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    Object getSource() throws OSGiLauncherException;
}
