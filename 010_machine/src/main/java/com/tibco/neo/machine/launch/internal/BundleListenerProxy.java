package com.tibco.neo.machine.launch.internal;

import com.tibco.neo.machine.launch.LaunchException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * The BundleListenerProxy Proxy.
 */
public class BundleListenerProxy
  extends Proxy implements InvocationHandler
{
  /**
   * The class name of the proxy type targeted by this instance.
   */
  private static final String CLASS_NAME = "org.osgi.framework.BundleListener";

  /**
   * The implementation listenerProxy that will be proxied for this instance.
   */
  private Object listenerProxy;

  /**
   * Constructs a new instance for an already loaded class that implements the
   * BundleListener interface and which will be proxied by the created instance.
   *
   * @param scope The proxy scope into which this instance will be constructed.
   * @param loader The loader of the class to be proxied.
   * @throws LaunchException
   *           If the data items cannot be found, including if the class to be
   *           proxied cannot be found, or is the wrong type.
   */
  public BundleListenerProxy(ProxyScope scope, ClassLoader loader)
   throws LaunchException
  {
    // This targets the framework BundleListener interface by name.
    this(scope, loader, CLASS_NAME);
  }

  /**
   * Constructs a new instance for an already loaded class that implements the
   * BundleListener interface and which will be proxied by the created instance.
   *
   * @param scope The proxy scope into which this instance will be constructed.
   * @param loader The loader of the class to be proxied.
   * @param className The fully qualified name of the class to be proxied.
   * @throws LaunchException
   *           If the data items cannot be found, including if the class to be
   *           proxied cannot be found, or is the wrong type.
   */
  protected BundleListenerProxy(ProxyScope scope, ClassLoader loader, String className)
   throws LaunchException
  {
    // Subclasses may name another listener interface, but invoke below still treats args[0] as a
    // bundle event.
    super(scope, loader, className);
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args)
    throws Throwable
  {
    // Every call on the generated proxy arrives here, whatever the method. For the listener
    // callback, the first argument is taken as the BundleEvent.
    if ( method.getDeclaringClass() == Object.class )
    {
      String name = method.getName();
      if ( "equals".equals(name) )
      {
        return Boolean.valueOf(proxy == args[0]);
      }
      if ( "hashCode".equals(name) )
      {
        return Integer.valueOf(System.identityHashCode(proxy));
      }
      return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
    }
    Object bundleEvent = args[0];
    BundleEventProxy bundleEventProxy = proxyGetScope().getBundleEventProxy(bundleEvent);

    bundleEvent(bundleEventProxy);
    // The listener callback returns void, so null is returned.
    return null;
  }

  /**
   * Receives notification that a bundle has had a specified change occur to its lifecycle.
   *
   * @param bundleEvent
   */
  public void bundleEvent(BundleEventProxy bundleEvent)
  {
  }

  /**
   * Gets the listenerProxy associated with this instance. If one has not yet been
   * created it is created now.
   *
   * @return The listenerProxy.
   * @throws LaunchException
   *           If the listenerProxy cannot be created.
   */
  public Object getListenerProxy()
   throws LaunchException
  {
    // The proxy is created once and cached, so add and remove calls pass the framework the same
    // object. This check is not synchronized.
    if ( null == listenerProxy )
    {
      Class<?> proxyType = proxyGetType();
      // The proxy is defined in the loader of the listener interface, so the framework sees its
      // own type.
      ClassLoader loader = proxyType.getClassLoader();

      // The OSGi listener.
      Class<?>[] hints = new Class<?>[] { proxyType };

      // This instance is the invocation handler, so framework callbacks reach invoke above.
      listenerProxy = java.lang.reflect.Proxy.newProxyInstance(loader, hints, this);
    }

    return listenerProxy;
  }
}
