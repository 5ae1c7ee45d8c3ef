package com.tibco.neo.machine.osgi;

/**
 * Proxy for an OSGi SynchronousBundleListener.
 */
public interface SynchronousBundleListenerProxy extends BundleListenerProxy {
}
