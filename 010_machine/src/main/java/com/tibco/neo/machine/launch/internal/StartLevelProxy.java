package com.tibco.neo.machine.launch.internal;

import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.machine.launch.LaunchException;

import java.lang.reflect.Method;

/**
 * Calls the start level service held by another class loader through reflection. Methods and
 * classes are resolved on first use and cached in the fields below.
 */
public final class StartLevelProxy extends ServiceProxy
{
    /**
     * Used both as the service lookup name and as the class name loaded through the service
     * object's loader.
     */
    public static final String ORG_OSGI_SERVICE_STARTLEVEL = "org.osgi.service.startlevel.StartLevel";

    /**
     * Each field stays null until first resolved; a failed lookup leaves it null, so the next call
     * retries. There is no locking, so concurrent first calls may each reflect and store equal
     * Methods.
     */
    private Method method_getBundleStartLevel;
    private Method method_getInitialBundleStartLevel;
    private Method method_getStartLevel;
    private Method method_setBundleStartLevel;
    private Method method_setInitialBundleStartLevel;
    private Method method_setStartLevel;

    private Class<?> class_Bundle;
    private Class<?> class_StartLevel;

    /**
     * Get the service reference for this service
     * @param bundleContextProxy a valid bundle context proxy
     * @param required true if the service reference is required otherwise false
     * @return Return the service reference or null if not available
     * @throws LaunchException Thrown if the service reference was required but not available
     */
    public static ServiceReferenceProxy getServiceReference ( BundleContextProxy bundleContextProxy, boolean required )
    throws LaunchException
    {
        Util . assertNotNull ( bundleContextProxy, "bundleContextProxy" );

        ServiceReferenceProxy serviceReferenceProxy =
            bundleContextProxy . getServiceReference ( StartLevelProxy . ORG_OSGI_SERVICE_STARTLEVEL );

        // When not required, a missing reference yields null rather than an exception.
        if (( serviceReferenceProxy == null ) && required )
            throw new LaunchException ( InternalMessageBundle . START_LEVEL_PROXY__GET_REQUIRED_SERVICE_REFERENCE_ERROR );

        return serviceReferenceProxy;
    }


    /**
     * @param bundleContextProxy This is a valid bundle context proxy.
     * @param serviceReferenceProxy This is the start level service reference
     * @param required true if the service is required otherwise false
     * @return Return the start level proxy or null if not available
     * @throws LaunchException Thrown if the start level service was requested but not available
     */
    public static StartLevelProxy getService (
        BundleContextProxy bundleContextProxy, ServiceReferenceProxy serviceReferenceProxy, boolean required )
            throws LaunchException
    {
        Util . assertNotNull ( bundleContextProxy, "bundleContextProxy" );
        Util . assertNotNull ( serviceReferenceProxy, "serviceReferenceProxy" );

        ServiceProxy serviceProxy = bundleContextProxy . getService ( serviceReferenceProxy );

        if (( serviceProxy == null ) && required )
            throw new LaunchException ( InternalMessageBundle . START_LEVEL_PROXY__GET_REQUIRED_SERVICE_ERROR );

        // Not required and unavailable: callers must handle null.
        if ( serviceProxy == null )
            return null;

        StartLevelProxy startLevelProxy = new StartLevelProxy ( serviceProxy );

        return startLevelProxy;
    }


    /**
     * This class provides an interface to the {@link org.osgi.service.startlevel.StartLevel OSGi Start Level Service}.
     *
     * @param serviceProxy This is a valid service proxy.
     * @throws LaunchException Thrown if there is a problem accessing the start level interface.
     */
    public StartLevelProxy ( ServiceProxy serviceProxy )
    throws LaunchException
    {
        // Registers the same object again, so the scope now maps it to this StartLevelProxy
        // instead of the earlier ServiceProxy. The cast in getServiceProxy still succeeds because
        // this is a subclass.
        super ( serviceProxy . proxyGetScope (), serviceProxy . proxyGetObject () );
    }


    /**
     * Returns the active start level.
     *
     * @return This is the current active start level.
     *
     * @throws LaunchException Thrown if there is a problem accesing the active start level.
     */
    public int getStartLevel ()
    throws LaunchException
    {
        try
        {
            // invoke returns the int result boxed, hence the Integer cast.
            return (Integer) proxyInvoke ( method_getStartLevel () );
        }
        catch ( LaunchException cause )
        {
            throw new LaunchException (
                cause, InternalMessageBundle . START_LEVEL_PROXY__GET_START_LEVEL_ERROR );
        }
    }


    /**
     * Sets the active start level.
     *
     * @param startlevel This is the requested active start level.
     *
     * @throws LaunchException Thrown if there is a problem setting the active start level.
     */
    public void setStartLevel ( int startlevel )
    throws LaunchException
    {
        try
        {
            // The int is autoboxed into the argument array and unboxed again by invoke.
            proxyInvoke ( method_setStartLevel (), startlevel );
        }
        catch ( LaunchException cause )
        {
            throw new LaunchException (
                cause, InternalMessageBundle . START_LEVEL_PROXY__SET_START_LEVEL_ERROR, startlevel );
        }
    }


    /**
     * Returns the start level of the specified bundle.
     *
     * @param bundleProxy This is a valid bundle proxy.
     *
     * @return This is the requested bundle start level.
     *
     * @throws LaunchException Thrown if there is a problem accessing the bundle start level.
     */
    public int getBundleStartLevel ( BundleProxy bundleProxy )
    throws LaunchException
    {
        Util . assertNotNull ( bundleProxy, "bundleProxy" );

        try
        {
            Object bundle = bundleProxy . proxyGetObject ();
            // The raw bundle, not its proxy, is passed, because the target expects the Bundle type
            // of its own loader.
            return (Integer) proxyInvoke ( method_getBundleStartLevel (), bundle );
        }
        catch ( LaunchException cause )
        {
            // The bundle proxy is formatted through toString, which prints the wrapped bundle.
            throw new LaunchException (
                cause, InternalMessageBundle . START_LEVEL_PROXY__GET_BUNDLE_START_LEVEL_ERROR, bundleProxy );
        }
    }


    /**
     * Sets the start level of the specified bundle.
     *
     * @param bundleProxy This is a valid bundle proxy.
     * @param startlevel This is the requested bundle start level.
     *
     * @throws LaunchException Thrown if there is a problem modifying the bundle start level.
     */
    public void setBundleStartLevel ( BundleProxy bundleProxy, int startlevel )
    throws LaunchException
    {
        Util . assertNotNull ( bundleProxy, "bundleProxy" );

        try
        {
            Object bundle = bundleProxy . proxyGetObject ();
            proxyInvoke ( method_setBundleStartLevel (), bundle, startlevel );
        }
        catch ( LaunchException cause )
        {
            throw new LaunchException (
                cause, InternalMessageBundle . START_LEVEL_PROXY__SET_BUNDLE_START_LEVEL_ERROR, bundleProxy, startlevel );
        }
    }


    /**
     * Returns the initial bundle start level.
     *
     * @return This is the initial bundle start level.
     *
     * @throws LaunchException Thrown if there is a problem accessing the initial bundle start level.
     */
    public int getInitialBundleStartLevel ()
    throws LaunchException
    {
        try
        {
            return (Integer) proxyInvoke ( method_getInitialBundleStartLevel () );
        }
        catch ( LaunchException cause )
        {
            throw new LaunchException (
                cause, InternalMessageBundle . START_LEVEL_PROXY__GET_INITIAL_BUNDLE_START_LEVEL_ERROR );
        }
    }


    /**
     * Sets the initial bundle start level.
     *
     * @param startlevel This is the requested initial bundle start level.
     *
     * @throws LaunchException Thrown if there is a problem modifying the initial bundle start level.
     */
    public void setInitialBundleStartLevel ( int startlevel )
    throws LaunchException
    {
        try
        {
            proxyInvoke ( method_setInitialBundleStartLevel (), startlevel );
        }
        catch ( LaunchException cause )
        {
            throw new LaunchException (
                cause, InternalMessageBundle . START_LEVEL_PROXY__SET_INITIAL_BUNDLE_START_LEVEL_ERROR, startlevel );
        }
    }


    private Method method_getBundleStartLevel ()
    throws LaunchException
    {
        if ( method_getBundleStartLevel == null )
            method_getBundleStartLevel = proxyReflect ( class_StartLevel (), int.class, "getBundleStartLevel", class_Bundle () );

        return method_getBundleStartLevel;
    }

    private Method method_getInitialBundleStartLevel ()
    throws LaunchException
    {
        if ( method_getInitialBundleStartLevel == null )
            method_getInitialBundleStartLevel = proxyReflect ( class_StartLevel (), int.class, "getInitialBundleStartLevel" );

        return method_getInitialBundleStartLevel;
    }

    private Method method_getStartLevel ()
    throws LaunchException
    {
        if ( method_getStartLevel == null )
            method_getStartLevel = proxyReflect ( class_StartLevel (), int.class, "getStartLevel" );

        return method_getStartLevel;
    }

    private Method method_setBundleStartLevel ()
    throws LaunchException
    {
        if ( method_setBundleStartLevel == null )
            method_setBundleStartLevel = proxyReflect ( class_StartLevel (), void.class, "setBundleStartLevel", class_Bundle (), int.class );

        return method_setBundleStartLevel;
    }

    private Method method_setInitialBundleStartLevel ()
    throws LaunchException
    {
        if ( method_setInitialBundleStartLevel == null )
            method_setInitialBundleStartLevel = proxyReflect ( class_StartLevel (), void.class, "setInitialBundleStartLevel", int.class );

        return method_setInitialBundleStartLevel;
    }

    private Method method_setStartLevel ()
    throws LaunchException
    {
        if ( method_setStartLevel == null )
            method_setStartLevel = proxyReflect ( class_StartLevel (), void.class, "setStartLevel", int.class );

        return method_setStartLevel;
    }

    private Class<?> class_Bundle ()
    throws LaunchException
    {
        // Loaded through this proxy's loader, the one that defined the service object's class.
        if ( class_Bundle == null )
            class_Bundle = proxyReflect ( "org.osgi.framework.Bundle" );

        return class_Bundle;
    }

    private Class<?> class_StartLevel ()
    throws LaunchException
    {
        if ( class_StartLevel == null )
            class_StartLevel = proxyReflect ( StartLevelProxy . ORG_OSGI_SERVICE_STARTLEVEL );

        return class_StartLevel;
    }
}
