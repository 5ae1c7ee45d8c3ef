/*
 * Wraps a framework BundleStartLevel object, as returned by BundleProxyImpl.adaptBundleStartLevel,
 * and exposes its start-level getters and setter through BundleStartLevelProxy. Like the bundle
 * proxy, it resolves the OSGi interface by name, caches each Method on first use, invokes it
 * through proxyInvoke and rewraps failures with a start-level message key.
 */
package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.BundleStartLevelProxy;
import com.tibco.neo.machine.osgi.OSGiLauncherException;

import java.lang.reflect.Method;

public class BundleStartLevelProxyImpl
        extends ProxyImpl
        implements BundleStartLevelProxy {

    private Method method_getStartLevel;
    private Method method_setStartLevel;
    private Method method_isActivationPolicyUsed;
    private Method method_isPersistentlyStarted;
    /**
     * Holds the reflected BundleStartLevel interface, which is the declaring type for every method
     * lookup in this class.
     */
    private Class<?> class_StartLevel;


    public BundleStartLevelProxyImpl(Object startLevel) {
        super(startLevel);
    }


    @Override
    public int getStartLevel()
            throws OSGiLauncherException {

        try {
            // Reflection returns the int start level boxed as an Integer, which is unboxed here.
            return (Integer) proxyInvoke(method_getStartLevel());
        }
        catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause, InternalMessageBundle.START_LEVEL_PROXY__GET_START_LEVEL_ERROR);
        }
    }

    @Override
    public boolean isActivationPolicyUsed()
            throws OSGiLauncherException {

        try {
            // Both boolean queries come back boxed as Boolean and are unboxed to the primitive
            // result.
            return (Boolean) proxyInvoke(method_isActivationPolicyUsed());
        }
        catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause, InternalMessageBundle.START_LEVEL_PROXY__SET_START_LEVEL_ERROR);
        }
    }

    @Override
    public boolean isPersistentlyStarted()
            throws OSGiLauncherException {

        try {
            return (Boolean) proxyInvoke(method_isPersistentlyStarted());
        }
        catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause, InternalMessageBundle.START_LEVEL_PROXY__SET_START_LEVEL_ERROR);
        }
    }

    @Override
    public void setStartLevel(int startlevel)
            throws OSGiLauncherException {

        try {
            // The int argument is boxed for the reflective call. The lookup declares int.class as
            // the parameter type, so setStartLevel(int) is the method matched.
            proxyInvoke(method_setStartLevel(startlevel), startlevel);
        }
        catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause, InternalMessageBundle.START_LEVEL_PROXY__SET_START_LEVEL_ERROR);
        }
    }

    private Method method_getStartLevel()
            throws OSGiLauncherException {

        if (method_getStartLevel == null) {
            // Each accessor calls class_StartLevel first, so the interface is resolved before any
            // method lookup.
            method_getStartLevel = proxyReflect(class_StartLevel(), int.class, "getStartLevel");
        }
        return method_getStartLevel;
    }

    private Method method_setStartLevel(int startLevel)
            throws OSGiLauncherException {

        if (method_setStartLevel == null) {
            method_setStartLevel = proxyReflect(class_StartLevel(), void.class, "setStartLevel", int.class);
        }
        return method_setStartLevel;
    }

    private Method method_isActivationPolicyUsed()
            throws OSGiLauncherException {

        if (method_isActivationPolicyUsed == null) {
            method_isActivationPolicyUsed = proxyReflect(class_StartLevel(), boolean.class, "isActivationPolicyUsed");
        }
        return method_isActivationPolicyUsed;
    }

    private Method method_isPersistentlyStarted()
            throws OSGiLauncherException {

        if (method_isPersistentlyStarted == null) {
            method_isPersistentlyStarted = proxyReflect(class_StartLevel(), boolean.class, "isPersistentlyStarted");
        }
        return method_isPersistentlyStarted;
    }

    private Class<?> class_StartLevel()
            throws OSGiLauncherException {

        if (class_StartLevel == null) {
            // This is the same interface name that BundleProxyImpl passes to adapt, so the methods
            // found here belong to the type of the adapted object.
            class_StartLevel = proxyReflect("org.osgi.framework.startlevel.BundleStartLevel");
        }
        return class_StartLevel;
    }
}
