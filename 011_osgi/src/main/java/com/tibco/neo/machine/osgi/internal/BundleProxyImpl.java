/*
 * Wraps a framework Bundle object that is reachable only through reflection and exposes it through
 * the BundleProxy interface. The OSGi interfaces are named as strings and resolved at run time
 * through proxyReflect, and each Method is looked up once, on first use, and kept in a field.
 * Every public method runs its cached Method through proxyInvoke. It then turns the raw result
 * into a Java value or another proxy wrapper, and rewraps any OSGiLauncherException with a
 * bundle-specific message key and this proxy as argument.
 */
package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.BundleContextProxy;
import com.tibco.neo.machine.osgi.BundleProxy;
import com.tibco.neo.machine.osgi.BundleStartLevelProxy;
import com.tibco.neo.machine.osgi.FrameworkStartLevelProxy;
import com.tibco.neo.machine.osgi.FrameworkWiringProxy;
import com.tibco.neo.machine.osgi.OSGiLauncherException;
import com.tibco.neo.machine.osgi.VersionProxy;

import java.lang.reflect.Method;
import java.util.Dictionary;

/**
 *
 * <p>
 * Implementation of Bundle interface
 */
public class BundleProxyImpl
        extends ProxyImpl
        implements BundleProxy {

    /**
     * Each Class and Method field starts null and is filled lazily by the matching private
     * accessor below, so public methods go through those accessors rather than reading the fields.
     */
    private Class<?> class_Bundle;
    private Class<?> class_BundleContext;
    private Class<?> class_Version;
    private Class<?> class_BundleStartLevel;
    private Class<?> class_FrameworkStartLevel;
    private Class<?> class_FrameworkWiring;
    private Method method_getBundleContext;
    private Method method_getBundleId;
    private Method method_getHeaders;
    private Method method_getLocation;
    private Method method_getState;
    private Method method_getSymbolicName;
    private Method method_getVersion;
    private Method method_start;
    private Method method_stop;
    private Method method_uninstall;
    private Method method_update;
    private Method method_adapt;


    /**
     * No reflection happens here; class and method lookups wait until the first call that needs
     * them.
     */
    public BundleProxyImpl(Object bundle) {
        super(bundle);
    }

    @Override
    public BundleContextProxy getBundleContext()
            throws OSGiLauncherException {

        try {
            // In the OSGi API getBundleContext returns null when the bundle has no context, for
            // example when it is not starting, active or stopping, so null is passed through
            // instead of being wrapped.
            Object object = proxyInvoke(method_getBundleContext());
            return (object != null ? new BundleContextProxyImpl(object) : null);
        }
        catch (OSGiLauncherException cause) {
            // The original exception is kept as the cause, and the new one adds which operation
            // failed and this proxy.
            throw new OSGiLauncherException(cause, InternalMessageBundle.BUNDLE_PROXY__GET_BUNDLE_CONTEXT_ERROR, this);
        }
    }

    @Override
    public long getBundleId()
            throws OSGiLauncherException {

        try {
            // The reflective call returns the primitive long boxed as a Long, which is unboxed
            // here.
            return (Long) proxyInvoke(method_getBundleId());
        }
        catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause, InternalMessageBundle.BUNDLE_PROXY__GET_BUNDLE_ID_ERROR, this);
        }
    }

    @Override
    public Dictionary<?, ?> getHeaders()
            throws OSGiLauncherException {

        try {
            // The framework Dictionary is returned as is, not wrapped in a proxy.
            return (Dictionary<?, ?>) proxyInvoke(method_getHeaders());
        }
        catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause, InternalMessageBundle.BUNDLE_PROXY__GET_HEADERS_ERROR, this);
        }
    }

    @Override
    public String getLocation()
            throws OSGiLauncherException {

        try {
            return (String) proxyInvoke(method_getLocation());
        }
        catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause, InternalMessageBundle.BUNDLE_PROXY__GET_LOCATION_ERROR, this);
        }
    }

    @Override
    public int getState()
            throws OSGiLauncherException {

        try {
            // Reflection boxes the int state as an Integer, and its value is one of the OSGi
            // Bundle state constants.
            return (Integer) proxyInvoke(method_getState());
        }
        catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause, InternalMessageBundle.BUNDLE_PROXY__GET_STATE_ERROR, this);
        }
    }

    @Override
    public VersionProxy getVersion()
            throws OSGiLauncherException {

        try {
            // The framework Version object is wrapped rather than returned, so callers get a
            // VersionProxy instead of an OSGi type.
            return new VersionProxyImpl(proxyInvoke(method_getVersion()));
        }
        catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause, InternalMessageBundle.BUNDLE_PROXY__GET_STATE_ERROR, this);
        }
    }

    @Override
    public String getSymbolicName()
            throws OSGiLauncherException {

        try {
            return (String) proxyInvoke(method_getSymbolicName());
        }
        catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause, InternalMessageBundle.BUNDLE_PROXY__GET_SYMBOLIC_NAME_ERROR, this);
        }
    }

    @Override
    public void start()
            throws OSGiLauncherException {

        try {
            // start, stop, uninstall and update are looked up with no parameter types, so the
            // no-argument OSGi overloads are the ones invoked.
            proxyInvoke(method_start());
        }
        catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause, InternalMessageBundle.BUNDLE_PROXY__START_ERROR, this);
        }
    }

    @Override
    public void stop()
            throws OSGiLauncherException {

        try {
            proxyInvoke(method_stop());
        }
        catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause, InternalMessageBundle.BUNDLE_PROXY__STOP_ERROR, this);
        }
    }

    @Override
    public void uninstall()
            throws OSGiLauncherException {

        try {
            proxyInvoke(method_uninstall());
        }
        catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause, InternalMessageBundle.BUNDLE_PROXY__UNINSTALL_ERROR, this);
        }
    }

    @Override
    public void update()
            throws OSGiLauncherException {

        try {
            proxyInvoke(method_update());
        }
        catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause, InternalMessageBundle.BUNDLE_PROXY__UPDATE_ERROR, this);
        }
    }

    @Override
    public BundleStartLevelProxy adaptBundleStartLevel()
            throws OSGiLauncherException {

        try {
            // adapt is called with the reflected BundleStartLevel class as its single argument,
            // and the framework returns null when this bundle cannot be adapted to that type.
            Object object = proxyInvoke(method_adapt(), class_BundleStartLevel());
            if (object == null) {
                // This is thrown inside the try, so it is caught just below and becomes the cause
                // of the generic adapt error. If getSymbolicName fails here, that failure is
                // wrapped the same way.
                throw new OSGiLauncherException(InternalMessageBundle.BUNDLE_PROXY__BUNDLESTARTLEVEL_ADAPT_ERROR, getSymbolicName());
            }
            return new BundleStartLevelProxyImpl(object);
        }
        catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause, InternalMessageBundle.BUNDLE_PROXY__ADAPT_ERROR, this);
        }
    }

    @Override
    public FrameworkStartLevelProxy adaptFrameworkStartLevel()
            throws OSGiLauncherException {

        try {
            // This uses the same adapt pattern with FrameworkStartLevel. In the OSGi API that
            // adaptation is offered by the system bundle, so other bundles yield null and end in
            // the error below.
            Object object = proxyInvoke(method_adapt(), class_FrameworkStartLevel());
            if (object == null) {
                throw new OSGiLauncherException(InternalMessageBundle.BUNDLE_PROXY__FRAMEWORKSTARTLEVEL_ADAPT_ERROR, getSymbolicName());
            }
            return new FrameworkStartLevelProxyImpl(object);
        }
        catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause, InternalMessageBundle.BUNDLE_PROXY__ADAPT_ERROR, this);
        }
    }

    @Override
    public FrameworkWiringProxy adaptFrameworkWiring()
            throws OSGiLauncherException {

        try {
            // This uses the same adapt pattern with FrameworkWiring, which, like
            // FrameworkStartLevel, is offered by the system bundle.
            Object object = proxyInvoke(method_adapt(), class_FrameworkWiring());
            if (object == null) {
                throw new OSGiLauncherException(InternalMessageBundle.BUNDLE_PROXY__FRAMEWORKWIRING_ADAPT_ERROR, getSymbolicName());
            }
            return new FrameworkWiringProxyImpl(object);
        }
        catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause, InternalMessageBundle.BUNDLE_PROXY__ADAPT_ERROR, this);
        }
    }

    /**
     * The Bundle interface is resolved once and is the first argument of every method lookup
     * below, so it is reflected before any Bundle method.
     */
    private Class<?> class_Bundle()
            throws OSGiLauncherException {

        if (class_Bundle == null) {
            // Naming the type as a string keeps this class free of a compile-time dependency on
            // the OSGi API.
            class_Bundle = proxyReflect("org.osgi.framework.Bundle");
        }
        return class_Bundle;
    }

    private Class<?> class_BundleContext()
            throws OSGiLauncherException {

        if (class_BundleContext == null) {
            class_BundleContext = proxyReflect("org.osgi.framework.BundleContext");
        }
        return class_BundleContext;
    }

    private Class<?> class_Version()
            throws OSGiLauncherException {

        if (class_Version == null) {
            class_Version = proxyReflect("org.osgi.framework.Version");
        }
        return class_Version;
    }

    private Class<?> class_BundleStartLevel()
            throws OSGiLauncherException {

        if (class_BundleStartLevel == null) {
            class_BundleStartLevel = proxyReflect("org.osgi.framework.startlevel.BundleStartLevel");
        }
        return class_BundleStartLevel;
    }

    private Class<?> class_FrameworkStartLevel()
            throws OSGiLauncherException {

        if (class_FrameworkStartLevel == null) {
            class_FrameworkStartLevel = proxyReflect("org.osgi.framework.startlevel.FrameworkStartLevel");
        }
        return class_FrameworkStartLevel;
    }

    private Class<?> class_FrameworkWiring()
            throws OSGiLauncherException {

        if (class_FrameworkWiring == null) {
            class_FrameworkWiring = proxyReflect("org.osgi.framework.wiring.FrameworkWiring");
        }
        return class_FrameworkWiring;
    }

    private Method method_getBundleContext()
            throws OSGiLauncherException {

        if (method_getBundleContext == null) {
            // The lookup takes the declaring class, the expected return type and the method name,
            // followed by any parameter types.
            method_getBundleContext = proxyReflect(class_Bundle(), class_BundleContext(), "getBundleContext");
        }
        return method_getBundleContext;
    }

    private Method method_getBundleId()
            throws OSGiLauncherException {

        if (method_getBundleId == null) {
            // long.class names the primitive return type, which matches the Long unboxing in
            // getBundleId.
            method_getBundleId = proxyReflect(class_Bundle(), long.class, "getBundleId");
        }
        return method_getBundleId;
    }

    private Method method_getHeaders()
            throws OSGiLauncherException {

        if (method_getHeaders == null) {
            method_getHeaders = proxyReflect(class_Bundle(), Dictionary.class, "getHeaders");
        }
        return method_getHeaders;
    }

    private Method method_getLocation()
            throws OSGiLauncherException {

        if (method_getLocation == null) {
            method_getLocation = proxyReflect(class_Bundle(), String.class, "getLocation");
        }
        return method_getLocation;
    }

    private Method method_getState()
            throws OSGiLauncherException {

        if (method_getState == null) {
            method_getState = proxyReflect(class_Bundle(), int.class, "getState");
        }
        return method_getState;
    }

    private Method method_getSymbolicName()
            throws OSGiLauncherException {

        if (method_getSymbolicName == null) {
            method_getSymbolicName = proxyReflect(class_Bundle(), String.class, "getSymbolicName");
        }
        return method_getSymbolicName;
    }

    private Method method_getVersion()
            throws OSGiLauncherException {

        if (method_getVersion == null) {
            // The return type is the reflected Version class, so the first getVersion call also
            // resolves class_Version.
            method_getVersion = proxyReflect(class_Bundle(), class_Version(), "getVersion");
        }
        return method_getVersion;
    }

    private Method method_start()
            throws OSGiLauncherException {

        if (method_start == null) {
            method_start = proxyReflect(class_Bundle(), void.class, "start");
        }
        return method_start;
    }

    private Method method_stop()
            throws OSGiLauncherException {

        if (method_stop == null) {
            method_stop = proxyReflect(class_Bundle(), void.class, "stop");
        }
        return method_stop;
    }

    private Method method_uninstall()
            throws OSGiLauncherException {

        if (method_uninstall == null) {
            method_uninstall = proxyReflect(class_Bundle(), void.class, "uninstall");
        }
        return method_uninstall;
    }

    private Method method_update()
            throws OSGiLauncherException {

        if (method_update == null) {
            method_update = proxyReflect(class_Bundle(), void.class, "update");
        }
        return method_update;
    }

    private Method method_adapt()
            throws OSGiLauncherException {

        if (method_adapt == null) {
            // The generic adapt method erases its return type to Object, so Object.class is given,
            // and Class.class is its single parameter type.
            method_adapt = proxyReflect(class_Bundle(), Object.class, "adapt", Class.class);
        }
        return method_adapt;
    }
}
