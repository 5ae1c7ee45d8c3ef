package com.tibco.neo.machine.launch.internal;

/**
 * Adds no behaviour; it only types the wrapped service reference object.
 */
public final class ServiceReferenceProxy extends Proxy
{
    /**
     * Create a service reference proxy
     * @param scope The proxy scope
     * @param serviceReference The service reference object
     */
    public ServiceReferenceProxy ( ProxyScope scope, Object serviceReference )
    {
        super ( scope, serviceReference );
    }
}
