package com.tibco.neo.machine.osgi;

/**
 * Proxy for an OSGi service registration.
 */
public interface ServiceRegistrationProxy extends Proxy {
}
