package com.tibco.neo.machine.launch.internal;

/**
 * Wraps a service object; subclasses reuse its scope, object and loader.
 */
public class ServiceProxy extends Proxy
{
    /**
     * Create a service proxy
     * @param group The proxy scope
     * @param service The service object
     */
    public ServiceProxy ( ProxyScope group, Object service )
    {
        super ( group, service );
    }
}
