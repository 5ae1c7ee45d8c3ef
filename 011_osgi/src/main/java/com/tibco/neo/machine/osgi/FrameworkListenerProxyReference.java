package com.tibco.neo.machine.osgi;

/**
 * This interface defines a reference to a proxy to an underlying
 * <code>org.osgi.framework.FrameworkListener</code>.
 */
public interface FrameworkListenerProxyReference extends Proxy {
    /**
     * Called to get the underlying listener proxy object.
     * 
     * @return underlying proxy to a listener
     */
    Object getListenerProxy();
}
