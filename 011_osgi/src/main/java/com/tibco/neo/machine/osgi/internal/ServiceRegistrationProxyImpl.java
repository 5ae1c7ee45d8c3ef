/*
 * Holds a raw OSGi service registration object inside ProxyImpl, which rejects null and records
 * the object's class and class loader; nothing else is added.
 */
package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.ServiceRegistrationProxy;

/**
 * ServiceRegistrationProxy implementation class.
 *
 */
public class ServiceRegistrationProxyImpl extends ProxyImpl implements ServiceRegistrationProxy
{
    /**
     * Create.
     *
     * @param serviceRegistration Wrapped serviceRegistration
     */
    public ServiceRegistrationProxyImpl(Object serviceRegistration)
    {
        super(serviceRegistration);
    }

}
