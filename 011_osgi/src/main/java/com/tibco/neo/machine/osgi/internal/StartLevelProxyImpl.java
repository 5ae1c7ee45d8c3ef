/*
 * Exposes the framework's StartLevel service through reflection: reading and setting the framework
 * start level, one bundle's start level, and the initial level given to newly installed bundles.
 * The raw service object comes from a ServiceProxy. Each public method fetches a lazily cached
 * Method, passes unwrapped arguments to ProxyImpl.proxyInvoke, and unboxes any int result. Bundle
 * and StartLevel classes are loaded through the service object's class loader, so the reflected
 * signatures match the framework's own types. Failures are rewrapped with an operation-specific
 * message that carries the arguments involved.
 */
package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.BundleProxy;
import com.tibco.neo.machine.osgi.OSGiLauncherException;
import com.tibco.neo.machine.osgi.ServiceProxy;
import com.tibco.neo.machine.osgi.StartLevelProxy;

import java.lang.reflect.Method;

/**
 * StartLevel service proxy.
 *
 */
public final class StartLevelProxyImpl extends ServiceProxyImpl implements StartLevelProxy
{
    /**
     * Create.
     *
     * @param serviceProxy Service proxy
     * @throws OSGiLauncherException On error
     */
    public StartLevelProxyImpl(ServiceProxy serviceProxy) throws OSGiLauncherException
    {
        // Rewraps the service object itself; ProxyImpl rejects a null object with
        // NullPointerException.
        super(serviceProxy.proxyGetObject());
    }

    /**
     * {@inheritDoc}
     */
    @Override public int getStartLevel() throws OSGiLauncherException
    {
        try
        {
            // Method.invoke returns the primitive int boxed as Integer, which is unboxed on
            // return.
            return (Integer)proxyInvoke(method_getStartLevel());
        }
        catch(OSGiLauncherException cause)
        {
            // Only OSGiLauncherException is rewrapped; runtime exceptions from reflection pass
            // through unchanged.
            throw new OSGiLauncherException(cause, InternalMessageBundle.START_LEVEL_PROXY__GET_START_LEVEL_ERROR);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override public void setStartLevel(int startlevel) throws OSGiLauncherException
    {
        try
        {
            // The int is autoboxed into the varargs array and unboxed again by Method.invoke to
            // fit the int parameter.
            proxyInvoke(method_setStartLevel(), startlevel);
        }
        catch(OSGiLauncherException cause)
        {
            // The requested level goes into the message so the failing value can be seen, for
            // example 5 after setStartLevel(5).
            throw new OSGiLauncherException(cause, InternalMessageBundle.START_LEVEL_PROXY__SET_START_LEVEL_ERROR, startlevel);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override public int getBundleStartLevel(BundleProxy bundleProxy) throws OSGiLauncherException
    {
        // Checked outside the try, so a null proxy surfaces as NullPointerException rather than a
        // wrapped launcher error.
        Util.assertNotNull(bundleProxy, "bundleProxy");
        try
        {
            Object bundle = bundleProxy.proxyGetObject();
            // The unwrapped bundle must be an instance of the Bundle class from this service's
            // loader, or invoke rejects it with IllegalArgumentException.
            return (Integer)proxyInvoke(method_getBundleStartLevel(), bundle);
        }
        catch(OSGiLauncherException cause)
        {
            throw new OSGiLauncherException(cause, InternalMessageBundle.START_LEVEL_PROXY__GET_BUNDLE_START_LEVEL_ERROR, bundleProxy);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override public void setBundleStartLevel(BundleProxy bundleProxy, int startlevel) throws OSGiLauncherException
    {
        Util.assertNotNull(bundleProxy, "bundleProxy");
        try
        {
            Object bundle = bundleProxy.proxyGetObject();
            // Arguments follow the reflected (Bundle, int) order of method_setBundleStartLevel.
            proxyInvoke(method_setBundleStartLevel(), bundle, startlevel);
        }
        catch(OSGiLauncherException cause)
        {
            throw new OSGiLauncherException(cause, InternalMessageBundle.START_LEVEL_PROXY__SET_BUNDLE_START_LEVEL_ERROR, bundleProxy, startlevel);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override public int getInitialBundleStartLevel() throws OSGiLauncherException
    {
        try
        {
            return (Integer)proxyInvoke(method_getInitialBundleStartLevel());
        }
        catch(OSGiLauncherException cause)
        {
            throw new OSGiLauncherException(cause, InternalMessageBundle.START_LEVEL_PROXY__GET_INITIAL_BUNDLE_START_LEVEL_ERROR);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override public void setInitialBundleStartLevel(int startlevel) throws OSGiLauncherException
    {
        try
        {
            proxyInvoke(method_setInitialBundleStartLevel(), startlevel);
        }
        catch(OSGiLauncherException cause)
        {
            throw new OSGiLauncherException(cause, InternalMessageBundle.START_LEVEL_PROXY__SET_INITIAL_BUNDLE_START_LEVEL_ERROR, startlevel);
        }
    }

    /**
     * Find, or create, the <tt>getBundleStartLevel(Bundle bundle)</tt> method.
     *
     * @return Method
     * @throws OSGiLauncherException On error
     */
    private Method method_getBundleStartLevel() throws OSGiLauncherException
    {
        // The parameter type is the Bundle class from this proxy's loader, so getMethod matches
        // the framework's own signature, and int.class must equal the return type exactly.
        if(method_getBundleStartLevel == null)
            method_getBundleStartLevel = proxyReflect(class_StartLevel(), int.class, "getBundleStartLevel", class_Bundle());
        return method_getBundleStartLevel;
    }

    /**
     * Find, or create, the <tt>getInitialBundleStartLevel()</tt> method.
     *
     * @return Method
     * @throws OSGiLauncherException On error
     */
    private Method method_getInitialBundleStartLevel() throws OSGiLauncherException
    {
        // Cached after the first successful lookup; a failed lookup leaves the field null, so the
        // next call tries again.
        if(method_getInitialBundleStartLevel == null)
            method_getInitialBundleStartLevel = proxyReflect(class_StartLevel(), int.class, "getInitialBundleStartLevel");
        return method_getInitialBundleStartLevel;
    }

    /**
     * Find, or create, the <tt>getStartLevel()</tt> method.
     *
     * @return Method
     * @throws OSGiLauncherException On error
     */
    private Method method_getStartLevel() throws OSGiLauncherException
    {
        if(method_getStartLevel == null)
            method_getStartLevel = proxyReflect(class_StartLevel(), int.class, "getStartLevel");
        return method_getStartLevel;
    }

    /**
     * Find, or create, the <tt>setBundleStartLevel(Bundle bundle, int startlevel)</tt> method.
     *
     * @return Method
     * @throws OSGiLauncherException On error
     */
    private Method method_setBundleStartLevel() throws OSGiLauncherException
    {
        // The signature order, Bundle then int, must stay in step with the argument order in
        // setBundleStartLevel.
        if(method_setBundleStartLevel == null)
            method_setBundleStartLevel = proxyReflect(class_StartLevel(), void.class, "setBundleStartLevel", class_Bundle(), int.class);
        return method_setBundleStartLevel;
    }

    /**
     * Find, or create, the <tt>setInitialBundleStartLevel(int startlevel)</tt> method.
     *
     * @return Method
     * @throws OSGiLauncherException On error
     */
    private Method method_setInitialBundleStartLevel() throws OSGiLauncherException
    {
        if(method_setInitialBundleStartLevel == null)
            method_setInitialBundleStartLevel = proxyReflect(class_StartLevel(), void.class, "setInitialBundleStartLevel", int.class);
        return method_setInitialBundleStartLevel;
    }

    /**
     * Find, or create, the <tt>setStartLevel(int startlevel)</tt> method.
     *
     * @return Method
     * @throws OSGiLauncherException On error
     */
    private Method method_setStartLevel() throws OSGiLauncherException
    {
        // Setters are looked up with a void return type; proxyReflect fails if the reflected
        // method returns anything else.
        if(method_setStartLevel == null)
            method_setStartLevel = proxyReflect(class_StartLevel(), void.class, "setStartLevel", int.class);
        return method_setStartLevel;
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
     * Find, or load, the StartLevel interface.
     *
     * @return Class
     * @throws OSGiLauncherException On error
     */
    private Class<?> class_StartLevel() throws OSGiLauncherException
    {
        // Loaded with initialization through the class loader of the wrapped service object, not
        // the launcher's own loader.
        if(class_StartLevel == null)
            class_StartLevel = proxyReflect("org.osgi.service.startlevel.StartLevel");
        return class_StartLevel;
    }

    /** Cached */
    private Method method_getBundleStartLevel;
    private Method method_getInitialBundleStartLevel;
    private Method method_getStartLevel;
    private Method method_setBundleStartLevel;
    private Method method_setInitialBundleStartLevel;
    private Method method_setStartLevel;

    /**
     * Kept per instance, separate from the copy held by PackageAdminProxyImpl.
     */
    private Class<?> class_Bundle;
    private Class<?> class_StartLevel;
}
