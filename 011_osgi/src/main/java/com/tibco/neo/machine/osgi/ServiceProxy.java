package com.tibco.neo.machine.osgi;

/**
 * Generic OSGi service proxy. All service proxies extend this interface.
 */
public interface ServiceProxy extends Proxy {
}
