/*
 * Wraps a framework bundle event held as an Object and reads its bundle and type through
 * reflection. The Bundle class and both Method objects are resolved on first use and cached in
 * fields, and errors are rethrown as OSGiLauncherException with this proxy as context.
 */
package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.BundleEventProxy;
import com.tibco.neo.machine.osgi.BundleProxy;
import com.tibco.neo.machine.osgi.OSGiLauncherException;

import java.lang.reflect.Method;

public class BundleEventProxyImpl extends EventObjectProxyImpl implements BundleEventProxy {

    private Class<?> class_Bundle;

    private Method method_getBundle;

    private Method method_getType;

    public BundleEventProxyImpl(final Object event) {
        super(event);
    }

    public BundleProxy getBundle() throws OSGiLauncherException {
        try {
            final Object bundle = proxyInvoke(this.method_getBundle());
            // A null bundle from the event is returned as null rather than wrapped.
            final BundleProxyImpl bundleProxy = (bundle != null) ? new BundleProxyImpl( bundle) : null;
            return bundleProxy;
        } catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause, InternalMessageBundle.FRAMEWORK_EVENT_PROXY__GET_BUNDLE_ERROR, this);
        }
    }

    public int getType() throws OSGiLauncherException {
        try {
            // getType is looked up with an int return type; the boxed Integer from proxyInvoke is
            // unboxed by the cast.
            return (Integer) proxyInvoke(this.method_getType());
        } catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause, InternalMessageBundle.FRAMEWORK_EVENT_PROXY__GET_TYPE_ERROR, this);
        }
    }

    private Class<?> class_Bundle() throws OSGiLauncherException {
        if (this.class_Bundle == null) {
            this.class_Bundle = proxyReflect("org.osgi.framework.Bundle");
        }
        return this.class_Bundle;
    }

    private Method method_getBundle() throws OSGiLauncherException {
        if (this.method_getBundle == null) {
            // The lookup needs the Bundle class as its return type, so that class is resolved by
            // name first.
            this.method_getBundle = proxyReflect(this.proxyGetType(), class_Bundle(), "getBundle");
        }
        return this.method_getBundle;
    }

    private Method method_getType() throws OSGiLauncherException {
        if (this.method_getType == null) {
            this.method_getType = proxyReflect(this.proxyGetType(), int.class, "getType");
        }
        return this.method_getType;
    }

}
