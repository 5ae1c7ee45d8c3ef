/*
 * Drives the framework's PackageAdmin service through reflection, so the launcher needs no
 * compile-time OSGi types. It wraps the raw service object taken from a ServiceProxy. Each
 * BundleProxy array becomes a genuine Bundle[] built with the framework's own class loader, and
 * refreshPackages or resolveBundles is then invoked through ProxyImpl.proxyInvoke. The reflected
 * Method and Class objects are looked up on first use and kept in fields for later calls. Any
 * OSGiLauncherException from lookup or invocation is rewrapped with an operation-specific message,
 * keeping the original as cause.
 */
package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.BundleProxy;
import com.tibco.neo.machine.osgi.OSGiLauncherException;
import com.tibco.neo.machine.osgi.PackageAdminProxy;
import com.tibco.neo.machine.osgi.ServiceProxy;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * Package Administration service proxy.
 */
public final class PackageAdminProxyImpl extends ServiceProxyImpl implements PackageAdminProxy
{
    /**
     * Create.
     *
     * @param serviceProxy Service proxy
     * @throws OSGiLauncherException On error
     */
    public PackageAdminProxyImpl(ServiceProxy serviceProxy) throws OSGiLauncherException
    {
        // Only the underlying service object is kept, so this proxy's type and class loader are
        // those of that object; ProxyImpl rejects a null object with NullPointerException.
        super(serviceProxy.proxyGetObject());
    }

    /**
     * {@inheritDoc}
     */
    @Override public void refreshPackages(BundleProxy[] bundleProxies) throws OSGiLauncherException
    {
        try
        {
            Object bundles = null;
            // A null or empty array leaves bundles null, so the framework receives a null argument
            // rather than a zero-length array.
            if(bundleProxies != null && bundleProxies.length > 0)
            {
                // Method.invoke needs an array of the reflected Bundle type; for three proxies
                // this builds a Bundle[3] from the service's loader, where an Object[] would be
                // rejected.
                bundles = Array.newInstance(class_Bundle(), bundleProxies.length);
                for(int i = 0; i < bundleProxies.length; i++)
                {
                    BundleProxy bundleProxy = bundleProxies[i];
                    Object bundle = bundleProxy.proxyGetObject();
                    // Array.set throws IllegalArgumentException if an element is not an instance
                    // of that Bundle class, and the catch below does not handle it.
                    Array.set(bundles, i, bundle);
                }
            }
            // Because bundles is declared as Object, the varargs call wraps it as the single
            // argument instead of spreading the array's elements.
            proxyInvoke(method_refreshPackages(), bundles);
        }
        catch(OSGiLauncherException cause)
        {
            throw new OSGiLauncherException(cause, InternalMessageBundle.PACKAGE_ADMIN_PROXY__REFRESH_PACKAGES_ERROR);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override public boolean resolveBundles(BundleProxy[] bundleProxies) throws OSGiLauncherException
    {
        try
        {
            Object bundles = null;
            if(bundleProxies != null && bundleProxies.length > 0)
            {
                bundles = Array.newInstance(class_Bundle(), bundleProxies.length);
                for(int i = 0; i < bundleProxies.length; i++)
                {
                    BundleProxy bundleProxy = bundleProxies[i];
                    Object bundle = bundleProxy.proxyGetObject();
                    Array.set(bundles, i, bundle);
                }
            }
            return (Boolean)proxyInvoke(method_resolveBundles(), bundles);
        }
        catch(OSGiLauncherException cause)
        {
            throw new OSGiLauncherException(cause, InternalMessageBundle.PACKAGE_ADMIN_PROXY__RESOLVE_BUNDLES_ERROR);
        }
    }

    /**
     * Find, or create, the <tt>refreshPackages(Bundle[] bundles)</tt> method.
     *
     * @return Method
     * @throws OSGiLauncherException On error
     */
    private Method method_refreshPackages() throws OSGiLauncherException
    {
        // Lookup demands an exact void return type, so a mismatch fails here rather than at
        // invocation.
        if(method_refreshPackages == null)
            method_refreshPackages = proxyReflect(class_PackageAdmin(), void.class, "refreshPackages", class_Bundle_Array());
        return method_refreshPackages;
    }

    /**
     * Find, or create, the <tt>resolveBundles(Bundle[] bundles)</tt> method.
     *
     * @return Method
     * @throws OSGiLauncherException On error
     */
    private Method method_resolveBundles() throws OSGiLauncherException
    {
        if(method_resolveBundles == null)
            method_resolveBundles = proxyReflect(class_PackageAdmin(), boolean.class, "resolveBundles", class_Bundle_Array());
        return method_resolveBundles;
    }

    /**
     * Find, or load, the Bundle class.
     *
     * @return Class
     * @throws OSGiLauncherException On error
     */
    private Class<?> class_Bundle() throws OSGiLauncherException
    {
        if(class_Bundle == null)
            class_Bundle = proxyReflect("org.osgi.framework.Bundle");
        return class_Bundle;
    }

    /**
     * Find, or create, the Bundle array class.
     *
     * @return Class
     * @throws OSGiLauncherException On error
     */
    private Class<?> class_Bundle_Array() throws OSGiLauncherException
    {
        if(class_Bundle_Array == null)
            class_Bundle_Array = Array.newInstance(class_Bundle(), 0).getClass();
        return class_Bundle_Array;
    }

    /**
     * Find, or load, the PackageAdmin interface.
     *
     * @return Class
     * @throws OSGiLauncherException On error
     */
    private Class<?> class_PackageAdmin() throws OSGiLauncherException
    {
        if(class_PackageAdmin == null)
            class_PackageAdmin = proxyReflect("org.osgi.service.packageadmin.PackageAdmin");
        return class_PackageAdmin;
    }

    /** Cached */
    private Method method_refreshPackages;
    private Method method_resolveBundles;

    private Class<?> class_Bundle;
    private Class<?> class_Bundle_Array;
    private Class<?> class_PackageAdmin;
}
