package com.tibco.neo.machine.osgi;

/**
 * Proxy for an OSGi service reference.
 */
public interface ServiceReferenceProxy extends Proxy {
}
