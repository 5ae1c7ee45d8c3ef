/*
 * Wraps a framework bundle context that is held only as an Object and reaches each of its
 * operations through reflection, so callers work with proxy interfaces instead of org.osgi types.
 * Every public method follows one path: fetch a reflected Method from a lazily filled field, call
 * it on the wrapped object with proxyInvoke, wrap any returned framework object in the matching
 * proxy implementation, and turn an OSGiLauncherException into a new one carrying a message key
 * and context. Listener registration goes through reference objects whose cached dynamic proxy is
 * what the framework actually receives.
 */
package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.BundleContextProxy;
import com.tibco.neo.machine.osgi.BundleListenerProxy;
import com.tibco.neo.machine.osgi.BundleListenerProxyReference;
import com.tibco.neo.machine.osgi.BundleProxy;
import com.tibco.neo.machine.osgi.FrameworkListenerProxy;
import com.tibco.neo.machine.osgi.FrameworkListenerProxyReference;
import com.tibco.neo.machine.osgi.OSGiLauncherException;
import com.tibco.neo.machine.osgi.ServiceProxy;
import com.tibco.neo.machine.osgi.ServiceReferenceProxy;
import com.tibco.neo.machine.osgi.ServiceRegistrationProxy;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Dictionary;

public class BundleContextProxyImpl extends ProxyImpl implements
        BundleContextProxy {

    /**
     * Reflected framework methods, one field per overload; each stays null until its getter below
     * resolves it against the wrapped object's type, and is reused after that.
     */
    private Method method_addBundleListener;

    private Method method_addFrameworkListener;

    private Method method_getBundle_void;

    private Method method_getBundle_long;

    private Method method_getBundles;

    private Method method_getProperty;

    private Method method_getService;

    private Method method_getServiceReference;

    private Method method_getServiceReferences;

    private Method method_registerService;

    private Method method_installBundle_String;

    private Method method_installBundle_String_InputStream;

    private Method method_removeBundleListener;

    private Method method_removeFrameworkListener;

    private Method method_ungetService;

    /**
     * Framework types resolved on first use; the plain types are looked up by fully qualified
     * name, while the two array types are derived from their element types.
     */
    private Class<?> class_Bundle;

    private Class<?> class_Bundle_Array;

    private Class<?> class_BundleListener;

    private Class<?> class_FrameworkListener;

    private Class<?> class_ServiceReference;

    private Class<?> class_ServiceReferenceArray;

    private Class<?> class_ServiceRegistration;

    /**
     * The context object given here is the target of every proxyInvoke call in this class, and
     * this class resolves no method or type at construction, so a lookup failure only surfaces
     * when an operation is first called.
     */
    public BundleContextProxyImpl(final Object bundleContext) {
        super(bundleContext);
    }

    /**
     * Returns the reference rather than nothing because removeBundleListener needs that same
     * reference to hand the framework the same proxy object again.
     */
    public BundleListenerProxyReference addBundleListener(
            final BundleListenerProxy listener) throws OSGiLauncherException {
        Util.assertNotNull(listener, "listener");
        try {
            final BundleListenerProxyReferenceImpl reference = new BundleListenerProxyReferenceImpl(
                    this.proxyGetLoader(), listener);
            // The framework receives the dynamic proxy, not the caller's listener; events reach
            // the caller through the reference's invoke method.
            final Object proxy = reference.getListenerProxy();
            this.proxyInvoke(method_addBundleListener(), proxy);
            return reference;
        } catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause,
                    InternalMessageBundle.BUNDLE_CONTEXT_PROXY__ADD_BUNDLE_LISTENER_ERROR, this.proxyGetObject());
        }
    }

    /**
     * Same steps as addBundleListener, with a framework listener reference; keep the returned
     * reference for removeFrameworkListener.
     */
    public FrameworkListenerProxyReference addFrameworkListener(
            final FrameworkListenerProxy listener) throws OSGiLauncherException {
        Util.assertNotNull(listener, "listener");
        try {
            final FrameworkListenerProxyReferenceImpl reference = new FrameworkListenerProxyReferenceImpl(
                    this.proxyGetLoader(), listener);
            final Object proxy = reference.getListenerProxy();
            this.proxyInvoke(method_addFrameworkListener(), proxy);
            return reference;
        } catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause,
                    InternalMessageBundle.BUNDLE_CONTEXT_PROXY__ADD_FRAMEWORK_LISTENER_ERROR, this.proxyGetObject());
        }
    }

    public BundleProxy getBundle() throws OSGiLauncherException {
        try {
            // The result is wrapped directly; only the id overload below maps a null result to
            // null.
            final Object bundle = this.proxyInvoke(method_getBundle_void());
            return new BundleProxyImpl(bundle);
        } catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause,
                    InternalMessageBundle.BUNDLE_CONTEXT_PROXY__GET_BUNDLE_VOID_ERROR, this.proxyGetObject());
        }
    }

    public BundleProxy getBundle(final long bundleId)
            throws OSGiLauncherException {
        try {
            final Object bundle = this.proxyInvoke(method_getBundle_long(), bundleId);
            // A null from the framework, as for an id with no installed bundle, is returned as
            // null rather than wrapped.
            return ((bundle != null) ? new BundleProxyImpl(bundle) : null);
        } catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause,
                    InternalMessageBundle.BUNDLE_CONTEXT_PROXY__GET_BUNDLE_LONG_ERROR, this.proxyGetObject(), Long.valueOf(bundleId));
        }
    }

    public BundleProxy[] getBundles() throws OSGiLauncherException {
        try {
            final Object bundles = this.proxyInvoke(method_getBundles());
            // A null result becomes an empty array, so a successful call never returns null;
            // Array.getLength and Array.get read the framework's Bundle[] without naming its type.
            // For example, a framework array of three bundles yields three new BundleProxyImpl
            // wrappers in the same order.
            final int length = (bundles != null) ? Array.getLength(bundles)
                    : 0;
            final BundleProxyImpl[] bundleProxyArray = new BundleProxyImpl[length];
            for (int i = 0; i < length; i++) {
                final Object bundle = Array.get(bundles, i);
                final BundleProxyImpl bundleProxy = new BundleProxyImpl(bundle);
                bundleProxyArray[i] = bundleProxy;
            }
            return bundleProxyArray;
        } catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause,
                    InternalMessageBundle.BUNDLE_CONTEXT_PROXY__GET_BUNDLES_ERROR, this.proxyGetObject()) ;
        }
    }

    public ServiceReferenceProxy getServiceReference(final String clazz)
            throws OSGiLauncherException {
        try {
            final Object serviceReference = this.proxyInvoke(method_getServiceReference(), clazz);
            // No matching service yields null instead of a wrapper; on failure the message cites
            // the requested class name.
            if (serviceReference == null) {
                return null;
            }
            return new ServiceReferenceProxyImpl(serviceReference);
        } catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause,
                    InternalMessageBundle.BUNDLE_CONTEXT_PROXY__GET_SERVICE_REFERENCE_ERROR, clazz);
        }
    }

    public ServiceReferenceProxy[] getServiceReferences(final String clazz,
            final String filter) throws OSGiLauncherException {
        try {
            final Object serviceReferences = this.proxyInvoke(method_getServiceReferences(), clazz, filter);
            // Here a null result stays null instead of becoming an empty array as in getBundles,
            // so callers must check for it; otherwise each ServiceReference is wrapped by
            // position.
            if (serviceReferences != null) {
                final int length = Array.getLength(serviceReferences);
                final ServiceReferenceProxyImpl[] proxyArray = new ServiceReferenceProxyImpl[length];
                for (int i = 0; i < length; i++) {
                    final Object bundle = Array.get(serviceReferences, i);
                    final ServiceReferenceProxyImpl serviceRefProxy = new ServiceReferenceProxyImpl(bundle);
                    proxyArray[i] = serviceRefProxy;
                }
                return proxyArray;
            } else {
                return null;
            }
        } catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause,
                    InternalMessageBundle.BUNDLE_CONTEXT_PROXY__GET_SERVICE_REFERENCES_ERROR, clazz);
        }
    }

    public ServiceRegistrationProxy registerService(final String clazz,
            final Object service, final Dictionary<String, Object> properties)
            throws OSGiLauncherException {
        try {
            // The service object and properties pass through unchanged; only the returned
            // registration is wrapped, and a null registration maps to null.
            final Object serviceRegistration = this.proxyInvoke(method_registerService(), clazz, service, properties);
            if (serviceRegistration == null) {
                return null;
            }
            return new ServiceRegistrationProxyImpl(serviceRegistration);
        } catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause,
                    InternalMessageBundle.BUNDLE_CONTEXT_PROXY__REGISTER_SERVICE_ERROR, clazz );
        }
    }

    public String getProperty(final String key) throws OSGiLauncherException {
        try {
            // The framework value is cast to String; a null, as for a key with no property, passes
            // through as null.
            return (String) this.proxyInvoke(method_getProperty(), key);
        } catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause,
                    InternalMessageBundle.BUNDLE_CONTEXT_PROXY__GET_PROPERTY_ERROR, key);
        }
    }

    public ServiceProxy getService(
            final ServiceReferenceProxy serviceReferenceProxy)
            throws OSGiLauncherException {
        try {
            // The caller's reference is unwrapped to the framework ServiceReference it holds,
            // since the reflected getService expects that type, not the proxy.
            final Object serviceReference = serviceReferenceProxy.proxyGetObject();
            final Object service = this.proxyInvoke(method_getService(), serviceReference);
            if (service == null) {
                return null;
            }
            return new ServiceProxyImpl(service);
        } catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause,
                    InternalMessageBundle.BUNDLE_CONTEXT_PROXY__GET_SERVICE_ERROR, serviceReferenceProxy);
        }
    }

    public BundleProxy installBundle(final String location)
            throws OSGiLauncherException {
        try {
            // Installs from a location string and wraps the resulting bundle; on failure the
            // message cites the location.
            final Object bundle = this.proxyInvoke(method_installBundle_String(),
                    location);
            return new BundleProxyImpl(bundle);
        } catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause,
                    InternalMessageBundle.BUNDLE_CONTEXT_PROXY__INSTALL_BUNDLE_ERROR, location);
        }
    }

    public BundleProxy installBundle(final String location,
            final InputStream input) throws OSGiLauncherException {
        try {
            // The stream is passed as the second argument, matching the framework's
            // installBundle(String, InputStream) overload.
            final Object bundle = this.proxyInvoke(
                    method_installBundle_String_InputStream(), location, input);
            return new BundleProxyImpl(bundle);
        } catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause,
                    InternalMessageBundle.BUNDLE_CONTEXT_PROXY__INSTALL_BUNDLE_STREAM_ERROR, location) ;
        }
    }

    public void removeBundleListener(BundleListenerProxyReference listener)
            throws OSGiLauncherException {
        Util.assertNotNull(listener, "listener");
        try {
            // getListenerProxy hands back the proxy cached when the listener was added, so the
            // framework can match it against what it registered; a reference never added would
            // build a fresh proxy here.
            final Object proxy = listener.getListenerProxy();
            this.proxyInvoke(method_removeBundleListener(), proxy);
        } catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause,
                    InternalMessageBundle.BUNDLE_CONTEXT_PROXY__REMOVE_BUNDLE_LISTENER_ERROR,
                    this.proxyGetObject());
        }
    }

    public void removeFrameworkListener(
            final FrameworkListenerProxyReference listener)
            throws OSGiLauncherException {
        Util.assertNotNull(listener, "listener");
        try {
            // As with bundle listeners, removal relies on the reference returning the same proxy
            // instance it gave at registration.
            final Object proxy = listener.getListenerProxy();
            this.proxyInvoke(method_removeFrameworkListener(), proxy);
        } catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause, 
                    InternalMessageBundle.BUNDLE_CONTEXT_PROXY__REMOVE_FRAMEWORK_LISTENER_ERROR,
                    this.proxyGetObject());
        }
    }

    public boolean ungetService(
            final ServiceReferenceProxy serviceReferenceProxy)
            throws OSGiLauncherException {
        Util.assertNotNull(serviceReferenceProxy, "serviceReferenceProxy");
        try {
            final Object serviceReference = serviceReferenceProxy.proxyGetObject();
            // The framework's boolean result arrives boxed and is unboxed by the cast.
            final boolean result = (Boolean) this.proxyInvoke(method_ungetService(),
                    serviceReference);
            return result;
        } catch (OSGiLauncherException cause) {
            throw new OSGiLauncherException(cause,
                    InternalMessageBundle.BUNDLE_CONTEXT_PROXY__UNGET_SERVICE_ERROR,
                    serviceReferenceProxy);
        }
    }

    /**
     * Each getter below follows one pattern: while its field is null, look up the named method on
     * the wrapped object's type with the given return and parameter types, store it, and return
     * the stored Method on later calls.
     */
    private Method method_addBundleListener() throws OSGiLauncherException {
        // addBundleListener(BundleListener): void
        if (this.method_addBundleListener == null) {
            // The parameter type is the framework BundleListener class obtained through
            // class_BundleListener(), not a compile-time class.
            this.method_addBundleListener = proxyReflect(this.proxyGetType(),
                    void.class, "addBundleListener", class_BundleListener());
        }
        return this.method_addBundleListener;
    }

    private Method method_addFrameworkListener() throws OSGiLauncherException {
        // addFrameworkListener(FrameworkListener): void
        if (this.method_addFrameworkListener == null) {
            this.method_addFrameworkListener = proxyReflect(
                    this.proxyGetType(), void.class, "addFrameworkListener",
                    class_FrameworkListener());
        }
        return this.method_addFrameworkListener;
    }

    private Method method_getBundle_void() throws OSGiLauncherException {
        // getBundle(): Bundle
        if (this.method_getBundle_void == null) {
            // getBundle is overloaded, so the parameter list, empty here and long below, decides
            // which one is found.
            this.method_getBundle_void = proxyReflect(this.proxyGetType(),
                    class_Bundle(), "getBundle");
        }
        return this.method_getBundle_void;
    }

    private Method method_getBundle_long() throws OSGiLauncherException {
        // getBundle(long): Bundle
        if (this.method_getBundle_long == null) {
            // long.class, not Long.class, selects the primitive-parameter overload; proxyInvoke
            // later receives the boxed id.
            this.method_getBundle_long = proxyReflect(this.proxyGetType(),
                    class_Bundle(), "getBundle", long.class);
        }
        return this.method_getBundle_long;
    }

    private Method method_getBundles() throws OSGiLauncherException {
        // getBundles(): Bundle[]
        if (this.method_getBundles == null) {
            // The return type is the Bundle[] class built by class_Bundle_Array().
            this.method_getBundles = proxyReflect(this.proxyGetType(),
                    class_Bundle_Array(), "getBundles");
        }
        return this.method_getBundles;
    }

    private Method method_getProperty() throws OSGiLauncherException {
        // getProperty(String): String
        if (this.method_getProperty == null) {
            this.method_getProperty = proxyReflect(this.proxyGetType(),
                    String.class, "getProperty", String.class);
        }
        return this.method_getProperty;
    }

    private Method method_getService() throws OSGiLauncherException {
        // getService(ServiceReference): Object
        if (this.method_getService == null) {
            // Object is the return type because getService returns the service instance itself.
            this.method_getService = proxyReflect(this.proxyGetType(),
                    Object.class, "getService", class_ServiceReference());
        }
        return this.method_getService;
    }

    private Method method_getServiceReference() throws OSGiLauncherException {
        // getServiceReference(String): ServiceReference
        if (this.method_getServiceReference == null) {
            this.method_getServiceReference = proxyReflect(
                    this.proxyGetType(), class_ServiceReference(), "getServiceReference",
                    String.class);
        }
        return this.method_getServiceReference;
    }

    private Method method_getServiceReferences() throws OSGiLauncherException {
        // getServiceReferences(String,String): ServiceReference[]
        if (this.method_getServiceReferences == null) {
            // Both parameters are String: an interface name and a filter string.
            this.method_getServiceReferences = proxyReflect(
                    this.proxyGetType(), class_ServiceReferenceArray(),
                    "getServiceReferences", String.class, String.class);
        }
        return this.method_getServiceReferences;
    }

    private Method method_registerService() throws OSGiLauncherException {
        // registerService(String,Object,Dictionary): ServiceRegistration
        if (this.method_registerService == null) {
            // The raw Dictionary class is the parameter type; generic type arguments take no part
            // in reflective lookup.
            this.method_registerService = proxyReflect(this.proxyGetType(),
                    class_ServiceRegistration(), "registerService", String.class,
                    Object.class, Dictionary.class);
        }
        return this.method_registerService;
    }

    private Method method_installBundle_String() throws OSGiLauncherException {
        // installBundle(String): Bundle
        if (this.method_installBundle_String == null) {
            this.method_installBundle_String = proxyReflect(
                    this.proxyGetType(), class_Bundle(), "installBundle", String.class);
        }
        return this.method_installBundle_String;
    }

    private Method method_installBundle_String_InputStream()
            throws OSGiLauncherException {
        // installBundle(String,java.io.InputStream): Bundle
        if (this.method_installBundle_String_InputStream == null) {
            // The two installBundle getters cache separately because they reflect different
            // overloads.
            this.method_installBundle_String_InputStream = proxyReflect(
                    this.proxyGetType(), class_Bundle(), "installBundle", String.class,
                    InputStream.class);
        }
        return this.method_installBundle_String_InputStream;
    }

    private Method method_removeBundleListener() throws OSGiLauncherException {
        // removeBundleListener(BundleListener): void
        if (this.method_removeBundleListener == null) {
            // The removal lookups reuse the listener classes cached by the add lookups, so each
            // class is resolved by name once.
            this.method_removeBundleListener = proxyReflect(
                    this.proxyGetType(), void.class, "removeBundleListener",
                    class_BundleListener());
        }
        return this.method_removeBundleListener;
    }

    private Method method_removeFrameworkListener()
            throws OSGiLauncherException {
        // removeFrameworkListener(FrameworkListener): void
        if (this.method_removeFrameworkListener == null) {
            this.method_removeFrameworkListener = proxyReflect(
                    this.proxyGetType(), void.class,
                    "removeFrameworkListener", class_FrameworkListener());
        }
        return this.method_removeFrameworkListener;
    }

    private Method method_ungetService() throws OSGiLauncherException {
        // ungetService(ServiceReference): boolean
        if (this.method_ungetService == null) {
            // boolean.class matches the primitive return type that ungetService declares.
            this.method_ungetService = proxyReflect(this.proxyGetType(),
                    boolean.class, "ungetService", class_ServiceReference());
        }
        return this.method_ungetService;
    }

    private Class<?> class_Bundle() throws OSGiLauncherException {
        if (this.class_Bundle == null) {
            // Every Bundle-returning lookup above shares this one cached class.
            this.class_Bundle = proxyReflect("org.osgi.framework.Bundle");
        }
        return this.class_Bundle;
    }

    private Class<?> class_Bundle_Array() throws OSGiLauncherException {
        if (this.class_Bundle_Array == null) {
            // A zero-length array is created only to read its class; if class_Bundle() is Bundle,
            // this yields the Bundle[] class used as getBundles' return type.
            this.class_Bundle_Array = Array.newInstance(class_Bundle(), 0)
                    .getClass();
        }
        return this.class_Bundle_Array;
    }

    private Class<?> class_BundleListener() throws OSGiLauncherException {
        if (this.class_BundleListener == null) {
            // Shared by the add and remove bundle listener lookups.
            this.class_BundleListener = proxyReflect("org.osgi.framework.BundleListener");
        }
        return this.class_BundleListener;
    }

    private Class<?> class_FrameworkListener() throws OSGiLauncherException {
        if (this.class_FrameworkListener == null) {
            // Shared by the add and remove framework listener lookups.
            this.class_FrameworkListener = proxyReflect("org.osgi.framework.FrameworkListener");
        }
        return this.class_FrameworkListener;
    }

    private Class<?> class_ServiceReference() throws OSGiLauncherException {
        if (this.class_ServiceReference == null) {
            // ServiceReference serves both as a parameter type and, through
            // class_ServiceReferenceArray(), as an array element type.
            this.class_ServiceReference = proxyReflect("org.osgi.framework.ServiceReference");
        }
        return this.class_ServiceReference;
    }

    private Class<?> class_ServiceReferenceArray()
            throws OSGiLauncherException {
        if (this.class_ServiceReferenceArray == null) {
            // Same zero-length array step as class_Bundle_Array(), giving the ServiceReference[]
            // class.
            this.class_ServiceReferenceArray = Array.newInstance(class_ServiceReference(), 0).getClass();
        }
        return this.class_ServiceReferenceArray;
    }

    private Class<?> class_ServiceRegistration() throws OSGiLauncherException {
        if (this.class_ServiceRegistration == null) {
            // Resolved only when registerService is first looked up.
            this.class_ServiceRegistration = proxyReflect("org.osgi.framework.ServiceRegistration");
        }
        return this.class_ServiceRegistration;
    }

}
