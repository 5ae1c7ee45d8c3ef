package com.tibco.neo.machine.osgi;

/**
 * This interface defines a proxy to an underlying <code>org.osgi.framework.BundleListener</code>.
 */
public interface BundleListenerProxy extends ListenerProxy {
    /**
     * Invoked when state change occurs in bundle this listener is associated to.
     * 
     * @param event proxy to event that bundle triggered
     */
    void bundleChanged(BundleEventProxy event);
}
