/*
 * Adapts a BundleListenerProxy to the framework by building a java.lang.reflect.Proxy that
 * implements either BundleListener or SynchronousBundleListener, chosen by the listener's type at
 * construction. The framework calls the proxy, invoke wraps each event in a BundleEventProxyImpl
 * and forwards it to the caller's bundleChanged, and Object methods are answered by identity. The
 * proxy is built once and cached, so the context's add and remove calls pass the same object.
 */
package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.BundleListenerProxy;
import com.tibco.neo.machine.osgi.BundleListenerProxyReference;
import com.tibco.neo.machine.osgi.OSGiLauncherException;
import com.tibco.neo.machine.osgi.SynchronousBundleListenerProxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class BundleListenerProxyReferenceImpl extends ProxyImpl implements
        InvocationHandler, BundleListenerProxyReference {

    private static final String BUNDLE_LISTENER = "org.osgi.framework.BundleListener";
    
    private static final String SYNCHRONOUS_BUNDLE_LISTENER = "org.osgi.framework.SynchronousBundleListener";

    private BundleListenerProxy listener;

    private Object listenerProxy;

    public BundleListenerProxyReferenceImpl(final ClassLoader loader,
            final BundleListenerProxy listener) throws OSGiLauncherException {
        // The interface name goes to the base class, whose proxyGetType later gives the type the
        // proxy implements; a SynchronousBundleListenerProxy gets the synchronous interface.
        super(
                loader,
                (listener instanceof SynchronousBundleListenerProxy) ? SYNCHRONOUS_BUNDLE_LISTENER
                        : BUNDLE_LISTENER);
        this.listener = Util.assertNotNull(listener, "listener");
    }

    public BundleListenerProxy getListener() {
        return this.listener;
    }

    public Object invoke(final Object proxy, final Method method,
            final Object[] args) throws Throwable {
        // equals, hashCode and toString arrive here too; equality is proxy identity, so two
        // proxies match only when they are the same object, which keeps removal tied to the exact
        // registered instance.
        if (method.getDeclaringClass() == Object.class) {
            final String name = method.getName();
            if ("equals".equals(name)) {
                return Boolean.valueOf(proxy == args[0]);
            }
            if ("hashCode".equals(name)) {
                return Integer.valueOf(System.identityHashCode(proxy));
            }
            // Any remaining Object method gets a toString-style value of class name, "@" and the
            // identity hash in hex.
            return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
        }
        // Every non-Object call is taken as bundleChanged, whose single argument is the
        // framework's bundle event.
        final Object eventObject = args[0];
        final BundleEventProxyImpl eventProxy = new BundleEventProxyImpl( eventObject);
        this.listener.bundleChanged(eventProxy);
        return null;
    }

    public Object getListenerProxy() {
        if (this.listenerProxy == null) {
            final Class<?> type = this.proxyGetType();
            // The proxy is defined in the interface's own loader, so the generated class can see
            // the interface it implements.
            final ClassLoader loader = type.getClassLoader();
            this.listenerProxy = Proxy.newProxyInstance(loader,
                    new Class<?>[] { type }, this);
        }
        return this.listenerProxy;
    }

}
