/*
 * Wraps an OSGi bundle context object that is held only as a plain Object, and calls its methods
 * through reflection, so this code never compiles against the OSGi framework types. Each public
 * method gets its target Method from a private accessor that looks it up once and caches it, then
 * calls it on the wrapped object through proxyInvoke. Framework objects that come back, such as
 * bundles, service references and services, are wrapped in proxies obtained from the shared
 * ProxyScope. Listener arguments are passed as the dynamic proxy object their wrapper produces.
 * Any LaunchException is rethrown inside a new LaunchException whose bundle message names the
 * failed operation and its subject.
 */
package com.tibco.neo.machine.launch.internal;

import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.machine.launch.LaunchException;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * The BundleContext proxy.
 */
public final class BundleContextProxy
  extends Proxy
{
  /**
   * The methods.
   */
  private Method method_addBundleListener;
  /**
   * Each Method field stays null until its matching accessor below first needs it, and after that
   * the same reflected Method is reused for every later call.
   */
  private Method method_addFrameworkListener;
  private Method method_getBundle;
  private Method method_getBundles;
  private Method method_getProperty;
  private Method method_getService;
  private Method method_getServiceReference;
  private Method method_installBundle_String;
  private Method method_installBundle_String_InputStream;
  private Method method_removeBundleListener;
  private Method method_removeFrameworkListener;
  private Method method_ungetService;

  /**
   * The classes.
   */
  private Class<?> class_Bundle;
  /**
   * These hold the OSGi framework types needed as parameter and return types in the method
   * lookups; each is resolved by name on first use and then cached.
   */
  private Class<?> class_BundleListener;
  /**
   * Holds the Bundle array type that getBundles returns; it is derived from class_Bundle rather
   * than looked up by name.
   */
  private Class<?> class_Bundle_Array;
  private Class<?> class_FrameworkListener;
  private Class<?> class_ServiceReference;

  /**
   * The constructor.
   *
   * @param scope
   *          The scope.
   * @param bundleContext
   *          The Bundle context object.
   */
  public BundleContextProxy(ProxyScope scope, Object bundleContext)
  {
    // No method or class is looked up here, so a framework object that lacks one of the expected
    // methods fails only when the matching public method is first called.
    super(scope, bundleContext);
  }

  /**
   * Appends a BundleListenerProxy to the receiver.
   *
   * @param listener
   * @throws LaunchException
   */
  public void addBundleListener(BundleListenerProxy listener)
    throws LaunchException
  {
    // The listener is checked up front because its getListenerProxy result is what gets handed to
    // the framework.
    Util.assertNotNull(listener, "listener");

    try
    {
      // For a BundleListenerProxy the dynamic proxy is built on the first call and the same
      // instance is returned afterwards, so removeBundleListener later passes the framework the
      // very object that was added here.
      Object object = listener.getListenerProxy();

      // The reflected method has a void return type, so the value that proxyInvoke returns is not
      // used.
      proxyInvoke(method_addBundleListener(), object);
    }
    catch (LaunchException le)
    {
      // The wrapped context object is passed as the message argument, so the error names the
      // context the listener was being added to.
      throw new LaunchException(le, InternalMessageBundle.BUNDLE_CONTEXT_PROXY__ADD_BUNDLE_LISTENER_ERROR, proxyGetObject());
    }
  }

  /**
   * Appends a FrameworkListenerProxy to the receiver.
   *
   * @param listener
   * @throws LaunchException
   */
  public void addFrameworkListener(FrameworkListenerProxy listener)
    throws LaunchException
  {
    Util.assertNotNull(listener, "listener");

    try
    {
      Object object = listener.getListenerProxy();

      // The framework receives the listener wrapper's own proxy object, never the wrapper itself,
      // since the reflected parameter type is the OSGi FrameworkListener interface.
      proxyInvoke(method_addFrameworkListener(), object);
    }
    catch (LaunchException le)
    {
      throw new LaunchException(le,InternalMessageBundle.BUNDLE_CONTEXT_PROXY__ADD_FRAMEWORK_LISTENER_ERROR, proxyGetObject());
    }
  }

  /**
   * Gets the Bundle object associated with this Bundle Context.
   *
   * @return The Bundle.
   * @throws LaunchException
   */
  public BundleProxy getBundle()
    throws LaunchException
  {
    try
    {
      // The raw Bundle returned by the framework is turned into a BundleProxy through the scope
      // rather than exposed directly.
      Object object = proxyInvoke(method_getBundle());
      return proxyGetScope().getBundleProxy(object);
    }
    catch (LaunchException le)
    {
      throw new LaunchException(le, InternalMessageBundle.BUNDLE_CONTEXT_PROXY__GET_BUNDLE_ERROR, proxyGetObject());
    }
  }

  /**
   * Retrieves all the Bundles that are installed.
   *
   * @return An array of all installed Bundles.
   * @throws LaunchException
   */
  public BundleProxy[] getBundles()
    throws LaunchException
  {
    try
    {
      // The result is an array whose component type is the OSGi Bundle class, which is known only
      // at run time, so its length and elements are read through java.lang.reflect.Array.
      Object object = proxyInvoke(method_getBundles());
      // A null result yields an empty array rather than null; for example, three installed bundles
      // give count 3 and a BundleProxy array of length 3.
      int count = (object != null) ? Array.getLength(object) : 0;
      BundleProxy[] returnValue = new BundleProxy[count];

      for (int i = 0; i < count; i++)
      {
        Object bundle = Array.get(object, i);
        // Each raw bundle is mapped separately through the scope, and the result keeps the
        // framework's element order.
        BundleProxy listener = proxyGetScope().getBundleProxy(bundle);

        returnValue[i] = listener;
      }

      return returnValue;
    }
    catch (LaunchException le)
    {
      throw new LaunchException(le, InternalMessageBundle.BUNDLE_CONTEXT_PROXY__GET_BUNDLES_ERROR, proxyGetObject());
    }
  }

  /**
   * Returns the value of the specified property.
   *
   * @param key The key for the property.
   * @return The property value.
   * @throws LaunchException
   */
  public String getProperty(String key)
    throws LaunchException
  {
    try
    {
      // The cast matches the String return type used when getProperty was looked up; the key is
      // also passed to the error message so the failing property can be identified.
      return (String) proxyInvoke(method_getProperty(), key);
    }
    catch (LaunchException le)
    {
      throw new LaunchException(le, InternalMessageBundle.BUNDLE_CONTEXT_PROXY__GET_PROPERTY_ERROR, proxyGetObject(), key);
    }
  }

  /**
   * Retrieve the BundleProxy object that represents the installed Bundle.
   *
   * @param location An installed target.
   * @return The installed Bundle.
   * @throws LaunchException
   *           If the specified Bundle cannot be installed.
   */
  public BundleProxy installBundle(String location)
    throws LaunchException
  {
    try
    {
      // The location string is passed through unchanged, and the returned framework Bundle is
      // wrapped through the scope.
      Object result = proxyInvoke(method_installBundle_String(), location);
      return proxyGetScope().getBundleProxy(result);
    }
    catch (LaunchException le)
    {
      // Here the error message gets the location rather than the wrapped context, so the failing
      // install target is named.
      throw new LaunchException(le, InternalMessageBundle.BUNDLE_CONTEXT_PROXY__INSTALL_BUNDLE_ERROR, location);
    }
  }

  /**
   * Retrieve the BundleProxy object that represents the installed Bundle.
   *
   * @param location An installed target.
   * @param input An input stream from which the Bundle is read.
   * @return The installed Bundle.
   * @throws LaunchException
   *           If the specified Bundle cannot be installed.
   */
  public BundleProxy installBundle(String location, InputStream input)
    throws LaunchException
  {
    try
    {
      // Same as the single-argument install, but the reflected overload takes the stream as its
      // second parameter; the stream is handed over without being read or closed here.
      Object result = proxyInvoke(method_installBundle_String_InputStream(), location, input);
      return proxyGetScope().getBundleProxy(result);
    }
    catch (LaunchException le)
    {
      throw new LaunchException(le, InternalMessageBundle.BUNDLE_CONTEXT_PROXY__INSTALL_BUNDLE_STREAM_ERROR, location);
    }
  }

  /**
   * Retrieve a ServiceReferenceProxy object that represents the available service.
   *
   * @param clazz An available class.
   * @return null if there is no such service: otherwise the ServiceReference.
   * @throws LaunchException
   *           If the service reference cannot be retrieved.
   */
  public ServiceReferenceProxy getServiceReference(String clazz)
    throws LaunchException
  {
    try
    {
      // The class name is passed as given to the framework's getServiceReference lookup.
      Object result = proxyInvoke(method_getServiceReference(), clazz);

      // A null result means no matching service was found, and it is returned as null instead of
      // being wrapped, so callers must check for null.
      if (result == null)
        return null;

      return proxyGetScope().getServiceReferenceProxy(result);
    }
    catch (LaunchException le)
    {
      throw new LaunchException(le, InternalMessageBundle.BUNDLE_CONTEXT_PROXY__GET_SERVICE_REFERENCE_ERROR, clazz);
    }
  }

  /**
   * Retrieve a service object for an existing service reference.
   *
   * @param serviceReferenceProxy An exist service reference.
   * @return null if there is no service: otherwise the service object which identified by the reference.
   * @throws LaunchException
   *           If the service cannot be retrieved.
   */
  public ServiceProxy getService(ServiceReferenceProxy serviceReferenceProxy)
    throws LaunchException
  {
    try
    {
      // The proxy is unwrapped to the raw framework reference because the reflected getService
      // takes the OSGi ServiceReference type, not its proxy.
      Object serviceReference = serviceReferenceProxy.proxyGetObject();
      Object result = proxyInvoke(method_getService(), serviceReference);

      // As with getServiceReference, a null service is passed back as null rather than wrapped.
      if (result == null)
        return null;

      return proxyGetScope().getServiceProxy(result);
    }
    catch (LaunchException le)
    {
      throw new LaunchException(le, InternalMessageBundle.BUNDLE_CONTEXT_PROXY__GET_SERVICE_REFERENCE_ERROR, serviceReferenceProxy);
    }
  }

  /**
   * Removes a BundleListener that has previously been added.
   *
   * @param listener
   */
  public void removeBundleListener(BundleListenerProxy listener)
    throws LaunchException
  {
    Util.assertNotNull(listener, "listener");

    try
    {
      // The listener proxy object is obtained the same way as in addBundleListener, so the
      // framework is asked to remove the same object it was given.
      Object object = listener.getListenerProxy();

      proxyInvoke(method_removeBundleListener(), object);
    }
    catch (LaunchException le)
    {
      throw new LaunchException(le, InternalMessageBundle.BUNDLE_CONTEXT_PROXY__REMOVE_BUNDLE_LISTENER_ERROR, proxyGetObject());
    }
  }

  /**
   * Removes an FrameworkListener that has previously been added.
   *
   * @param listener
   */
  public void removeFrameworkListener(FrameworkListenerProxy listener)
    throws LaunchException
  {
    Util.assertNotNull(listener, "listener");

    try
    {
      Object object = listener.getListenerProxy();

      proxyInvoke(method_removeFrameworkListener(), object);
    }
    catch (LaunchException le)
    {
      throw new LaunchException(le, InternalMessageBundle.BUNDLE_CONTEXT_PROXY__REMOVE_FRAMEWORK_LISTENER_ERROR, proxyGetObject());
    }
  }

  /**
   * Releases a ServiceReference that was previously associated with the Bundle.
   *
   * @param serviceReferenceProxy The target to release.
   */
  public boolean ungetService(ServiceReferenceProxy serviceReferenceProxy)
    throws LaunchException
  {
    // The check comes before unwrapping, since a null argument would otherwise fail when
    // proxyGetObject is called on it.
    Util.assertNotNull(serviceReferenceProxy, "serviceReferenceProxy");

    try
    {
      // Get the serviceReference
      Object serviceReference = serviceReferenceProxy.proxyGetObject();
      // The reflected method returns a primitive boolean, which reflection hands back boxed as a
      // Boolean, so the cast and unboxing give the framework's answer directly.
      return (Boolean) proxyInvoke(method_ungetService(), serviceReference);
    }
    catch (LaunchException le)
    {
      throw new LaunchException(le, InternalMessageBundle.BUNDLE_CONTEXT_PROXY__UNGET_SERVICE_ERROR, serviceReferenceProxy);
    }
  }

  /***************************************************************************
   *
   * void addBundleListener(org.osgi.framework.BundleListener)
   *
   **************************************************************************/
  private Method method_addBundleListener()
    throws LaunchException
  {
    // The lookup uses the wrapped object's type, the expected return type, the name and the
    // parameter types; Void.TYPE stands for the void return type.
    if (method_addBundleListener == null)
      method_addBundleListener = proxyReflect(proxyGetType(), Void.TYPE, "addBundleListener", class_BundleListener());

    return method_addBundleListener;
  }

  /***************************************************************************
   *
   * void addFrameworkListener(org.osgi.framework.FrameworkListener)
   *
   **************************************************************************/
  private Method method_addFrameworkListener()
    throws LaunchException
  {
    if (method_addFrameworkListener == null)
      method_addFrameworkListener = proxyReflect( proxyGetType(),Void.TYPE, "addFrameworkListener", class_FrameworkListener());

    return method_addFrameworkListener;
  }

  /***************************************************************************
   *
   * org.osgi.framework.Bundle getBundle()
   *
   **************************************************************************/
  private Method method_getBundle()
    throws LaunchException
  {
    // Requires class_Bundle to resolve first, because the expected return type is part of the
    // lookup.
    if (method_getBundle == null)
      method_getBundle = proxyReflect(proxyGetType(), class_Bundle(), "getBundle");

    return method_getBundle;
  }

  /***************************************************************************
   *
   * org.osgi.framework.Bundle[] getBundles()
   *
   **************************************************************************/
  private Method method_getBundles()
    throws LaunchException
  {
    if (method_getBundles == null)
      method_getBundles = proxyReflect(proxyGetType(), class_Bundle_Array(), "getBundles");

    return method_getBundles;
  }

  /***************************************************************************
   *
   * String getProperty(String)
   *
   **************************************************************************/
  private Method method_getProperty()
    throws LaunchException
  {
    if (method_getProperty == null)
      method_getProperty = proxyReflect(proxyGetType(), String.class, "getProperty", String.class);

    return method_getProperty;
  }

  /***************************************************************************
   *
   * org.osgi.framework.Bundle installBundle(String)
   *
   **************************************************************************/
  private Method method_installBundle_String()
    throws LaunchException
  {
    // Both install overloads share the name installBundle, so the parameter types passed here are
    // what select the single-String form.
    if (method_installBundle_String == null)
      method_installBundle_String = proxyReflect(proxyGetType(), class_Bundle(), "installBundle", String.class);

    return method_installBundle_String;
  }

  /***************************************************************************
   *
   * org.osgi.framework.Bundle installBundle(String, InputStream)
   *
   **************************************************************************/
  private Method method_installBundle_String_InputStream()
    throws LaunchException
  {
    // The extra InputStream parameter type selects the two-argument installBundle overload.
    if (method_installBundle_String_InputStream == null)
      method_installBundle_String_InputStream = proxyReflect(proxyGetType(), class_Bundle(), "installBundle", String.class, InputStream.class);

    return method_installBundle_String_InputStream;
  }

  /***************************************************************************
   *
   * org.osgi.framework.ServiceReference getServiceReference(String)
   *
   **************************************************************************/
  private Method method_getServiceReference()
    throws LaunchException
  {
    if (method_getServiceReference == null)
      method_getServiceReference = proxyReflect(proxyGetType(), class_ServiceReference(), "getServiceReference", String.class);

    return method_getServiceReference;
  }

  /***************************************************************************
   *
   * Object getService(org.osgi.framework.ServiceReference)
   *
   **************************************************************************/
  private Method method_getService()
    throws LaunchException
  {
    // The expected return type is Object because the framework's getService returns the service as
    // Object.
    if (method_getService == null)
      method_getService = proxyReflect(proxyGetType(), Object.class, "getService", class_ServiceReference());

    return method_getService;
  }

  /***************************************************************************
   *
   * void removeBundleListener(org.osgi.framework.BundleListener)
   *
   **************************************************************************/
  private Method method_removeBundleListener()
    throws LaunchException
  {
    if (method_removeBundleListener == null)
      method_removeBundleListener = proxyReflect(proxyGetType(), Void.TYPE, "removeBundleListener", class_BundleListener());

    return method_removeBundleListener;
  }

  /***************************************************************************
   *
   * void removeFrameworkListener(org.osgi.framework.FrameworkListener)
   *
   **************************************************************************/
  private Method method_removeFrameworkListener()
    throws LaunchException
  {
    if (method_removeFrameworkListener == null)
      method_removeFrameworkListener = proxyReflect(proxyGetType(), Void.TYPE, "removeFrameworkListener", class_FrameworkListener());

    return method_removeFrameworkListener;
  }

  /***************************************************************************
   *
   * boolean ungetService(org.osgi.framework.ServiceReference)
   *
   **************************************************************************/
  private Method method_ungetService()
    throws LaunchException
  {
    // Boolean.TYPE, the primitive boolean class, is the return type here, matching the framework
    // method's primitive boolean result.
    if (method_ungetService == null)
      method_ungetService = proxyReflect(proxyGetType(), Boolean.TYPE, "ungetService", class_ServiceReference());

    return method_ungetService;
  }

  /***************************************************************************
   *
   * org.osgi.framework.Bundle
   *
   **************************************************************************/
  private Class<?> class_Bundle()
    throws LaunchException
  {
    // The class is resolved by its fully qualified name through proxyReflect and cached, so later
    // method lookups that need it reuse the same Class object.
    if (class_Bundle == null)
      class_Bundle = proxyReflect("org.osgi.framework.Bundle");

    return class_Bundle;
  }

  /***************************************************************************
   *
   * org.osgi.framework.BundleListener
   *
   **************************************************************************/
  private Class<?> class_BundleListener()
    throws LaunchException
  {
    if (class_BundleListener == null)
      class_BundleListener = proxyReflect("org.osgi.framework.BundleListener");

    return class_BundleListener;
  }

  /***************************************************************************
   *
   * org.osgi.framework.Bundle []
   *
   **************************************************************************/
  private Class<?> class_Bundle_Array()
    throws LaunchException
  {
    // A zero-length Bundle array is created only to take its class, which gives the Bundle array
    // type for the same Bundle class that class_Bundle resolved.
    if (class_Bundle_Array == null)
      class_Bundle_Array = Array.newInstance(class_Bundle(), 0).getClass();

    return class_Bundle_Array;
  }

  /***************************************************************************
   *
   * org.osgi.framework.FrameworkListener
   *
   **************************************************************************/
  private Class<?> class_FrameworkListener()
    throws LaunchException
  {
    if (class_FrameworkListener == null)
      class_FrameworkListener = proxyReflect("org.osgi.framework.FrameworkListener");

    return class_FrameworkListener;
  }

  /***************************************************************************
   *
   * org.osgi.framework.ServiceReference
   *
   **************************************************************************/
  private Class<?> class_ServiceReference()
    throws LaunchException
  {
    // This type is shared by the getServiceReference, getService and ungetService lookups, so it
    // is resolved once and reused by all three.
    if (class_ServiceReference == null)
      class_ServiceReference = proxyReflect("org.osgi.framework.ServiceReference");

    return class_ServiceReference;
  }
}
