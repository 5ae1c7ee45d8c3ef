/*
 * Wraps a raw OSGi service reference object in the reflective ProxyImpl, gaining its type, class
 * loader and invocation support without adding members.
 */
package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.ServiceReferenceProxy;

/**
 * ServiceReferenceProxy implementation class.
 *
 */
public class ServiceReferenceProxyImpl extends ProxyImpl implements ServiceReferenceProxy
{
    /**
     * Create.
     *
     * @param serviceReference Wrapped serviceReference
     */
    public ServiceReferenceProxyImpl(Object serviceReference)
    {
        super(serviceReference);
    }
}
