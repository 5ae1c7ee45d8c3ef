/*
 * Builds, once per instance, a dynamic Java proxy that implements the proxied type plus the OSGi
 * BundleListener interface, with this object as its invocation handler, so framework listener
 * calls come back here.
 */
package com.tibco.neo.machine.launch.internal;

import com.tibco.neo.machine.launch.LaunchException;

public class SynchronousBundleListenerProxy extends BundleListenerProxy
{
    private static final String CLASS_NAME = "org.osgi.framework.SynchronousBundleListener";
    
    private Object synchronousListenerProxy;
    private Class<?> class_BundleListener;
    
    public SynchronousBundleListenerProxy ( ProxyScope scope, ClassLoader loader )
    throws LaunchException
    {
        super ( scope, loader, CLASS_NAME );
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Object getListenerProxy ()
    throws LaunchException
    {
        // Built on first call and cached, so later calls return the same listener object.
        if ( synchronousListenerProxy == null )
        {
            Class<?> type = proxyGetType ();
            ClassLoader loader = type . getClassLoader ();
            // Both interfaces must be visible from the type's own class loader, or
            // newProxyInstance throws IllegalArgumentException.
            synchronousListenerProxy = java . lang . reflect . Proxy . newProxyInstance (
                loader, new Class [] { type, class_BundleListener () }, this );
        }
        return synchronousListenerProxy;
    }
    
    private Class<?> class_BundleListener ()
    throws LaunchException
    {
        // Resolved by name through the inherited proxyReflect, so a missing class surfaces as a
        // LaunchException.
        if ( class_BundleListener == null )
        {
            class_BundleListener = proxyReflect ( "org.osgi.framework.BundleListener" );
        }
        return class_BundleListener;
    }
}
