package com.tibco.neo.machine.launch.internal;

import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.machine.launch.LaunchException;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Class proxy registry
 * This ensures that there is only one proxy per object instance
 */
public class ProxyScope
{
    /**
     * Keys are compared by identity, so two equal but distinct objects get separate proxies, and
     * equals or hashCode of objects from the other loader are never called. Keys are wrapped
     * objects or, for class proxies, Class objects. Entries are never removed, so keys stay
     * reachable as long as the scope.
     */
    private Map<Object,Proxy> proxies;

    /**
     * Constructor
     */
    public ProxyScope ()
    {
        proxies = new IdentityHashMap<Object,Proxy> ();
    }

    /**
     * Get the proxy for the specified object
     * @param object The object to lookup
     * @return Return the proxy or null
     */
    public Proxy getProxy ( Object object )
    {
        // Returns null when nothing is registered, including for a null argument.
        return proxies . get ( object );
    }

    /**
     * Set the proxy for the specified object
     * @param object The object
     * @param proxy The proxy
     */
    public void setProxy ( Object object, Proxy proxy )
    {
        Util . assertNotNull ( object, "object" );
        Util . assertNotNull ( proxy, "proxy" );
        // Replaces any proxy already stored for the same key.
        proxies . put ( object, proxy );
    }

    /**
     * Get or create the bundle proxy for the specified object
     * @param object the bundle object
     * @return Return the bundle proxy
     * @throws LaunchException Thrown if the proxy could not be created
     */
    public BundleProxy getBundleProxy ( Object object )
    throws LaunchException
    {
        // Throws ClassCastException if a proxy of another kind is already registered for this
        // object.
        BundleProxy result = (BundleProxy) proxies . get ( object );
        if ( result == null )
        {
            // The constructor already registers the new proxy under the same key.
            result = new BundleProxy ( this, object );
            setProxy ( object, result );
        }
        return result;
    }

    /**
     * Get or create the bundle context proxy for the specified object
     * @param object the bundle context object
     * @return Return the bundle context proxy
     * @throws LaunchException Thrown if the proxy could not be created
     */
    public BundleContextProxy getBundleContextProxy ( Object object )
    throws LaunchException
    {
        BundleContextProxy result = (BundleContextProxy) proxies . get ( object );
        if ( result == null )
        {
            result = new BundleContextProxy ( this, object );
            setProxy ( object, result );
        }
        return result;
    }

    /**
     * Get or create the bundle event proxy for the specified object
     * @param object the bundle event object
     * @return Return the bundle event proxy
     * @throws LaunchException Thrown if the proxy could not be created
     */
    public BundleEventProxy getBundleEventProxy ( Object object )
    throws LaunchException
    {
        BundleEventProxy result = (BundleEventProxy) proxies . get ( object );
        if ( result == null )
        {
            result = new BundleEventProxy ( this, object );
            setProxy ( object, result );
        }
        return result;
    }

    /**
     * Get or create the framework event proxy for the specified object
     * @param object the framework event object
     * @return Return the framework event proxy
     * @throws LaunchException Thrown if the proxy could not be created
     */
    public FrameworkEventProxy getFrameworkEventProxy ( Object object )
    throws LaunchException
    {
        FrameworkEventProxy result = (FrameworkEventProxy) proxies . get ( object );
        if ( result == null )
        {
            result = new FrameworkEventProxy ( this, object );
            setProxy ( object, result );
        }
        return result;
    }

    /**
     * Get or create the service proxy for the specified object
     * @param object the service object
     * @return Return the service proxy
     * @throws LaunchException Thrown if the proxy could not be created
     */
    public ServiceProxy getServiceProxy ( Object object )
    throws LaunchException
    {
        // Any subclass stored for the object, such as StartLevelProxy, passes this cast.
        ServiceProxy result = (ServiceProxy) proxies . get ( object );
        if ( result == null )
        {
            result = new ServiceProxy ( this, object );
            setProxy ( object, result );
        }
        return result;
    }

    /**
     * Get or create the service reference proxy for the specified object
     * @param object the service reference object
     * @return Return the service reference proxy
     * @throws LaunchException Thrown if the proxy could not be created
     */
    public ServiceReferenceProxy getServiceReferenceProxy ( Object object )
    throws LaunchException
    {
        ServiceReferenceProxy result = (ServiceReferenceProxy) proxies . get ( object );
        if ( result == null )
        {
            result = new ServiceReferenceProxy ( this, object );
            setProxy ( object, result );
        }
        return result;
    }
}
