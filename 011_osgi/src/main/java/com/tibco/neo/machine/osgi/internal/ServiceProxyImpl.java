package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.ServiceProxy;

/**
 * ServiceProxy implementation class.
 *
 */
public class ServiceProxyImpl extends ProxyImpl implements ServiceProxy
{
    /**
     * Create.
     *
     * @param service Wrapped service
     */
    public ServiceProxyImpl(Object service)
    {
        // The service object itself is wrapped, and its class supplies the reflection loader.
        super(service);
    }
}
