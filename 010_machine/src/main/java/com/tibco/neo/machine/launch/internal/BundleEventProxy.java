package com.tibco.neo.machine.launch.internal;

import com.tibco.neo.machine.launch.LaunchException;

import java.lang.reflect.Method;

/**
 * The BundleEvent Proxy.
 */
public final class BundleEventProxy
 extends Proxy
{
 /**
   * The constants.
   */
  public static final int INSTALLED = 1;
  /**
   * getType returns the framework's int unchanged, so these values must equal the framework's
   * event codes. Each is a distinct power of two from 1 through 512.
   */
  public static final int STARTED = 2;
  public static final int STOPPED = 4;
  public static final int UPDATED = 8;
  public static final int UNINSTALLED = 16;
  public static final int RESOLVED = 32;
  public static final int UNRESOLVED = 64;
  public static final int STARTING = 128;
  public static final int STOPPING = 256;
  public static final int LAZY_ACTIVATION = 512;

  /**
   * The methods.
   */
  private Method method_getBundle;
  private Method method_getType;

  /**
   * The classes.
   */
  private Class<?> class_Bundle;

  /**
   * The constructor.
   *
   * @param scope The scope.
   * @param bundleEvent The bundle event.
   */
  public BundleEventProxy(ProxyScope scope, Object bundleEvent)
  {
    super(scope, bundleEvent);
  }

  /**
   * Gets the Bundle object that identifies the source of this bundle event.
   *
   * @return The bundle.
   * @throws LaunchException
   */
  public BundleProxy getBundle()
   throws LaunchException
  {
    try
    {
      Object bundle = proxyInvoke( method_getBundle() );
      return proxyGetScope().getBundleProxy( bundle );
    }
    catch ( LaunchException le )
    {
      // The error names this proxy, not the wrapped event object.
      throw new LaunchException( le, InternalMessageBundle.BUNDLE_EVENT_PROXY__GET_BUNDLE_ERROR, this );
    }
  }

  /**
   * Gets the type of bundle event represented by this object.
   *
   * @return The event type.
   * @throws LaunchException
   */
  public int getType()
    throws LaunchException
  {
    try
    {
      // The reflected int arrives boxed as an Integer and is unboxed here. A null result would
      // throw NullPointerException rather than LaunchException.
      return  ((Integer)proxyInvoke( method_getType() )).intValue();
    }
    catch ( LaunchException le )
    {
      throw new LaunchException( le, InternalMessageBundle.BUNDLE_EVENT_PROXY__GET_TYPE_ERROR, this );
    }
  }

  /***************************************************************************
  *
  * org.osgi.framework.Bundle
  *
  **************************************************************************/
 private Class<?> class_Bundle()
   throws LaunchException
 {
   // The class is resolved by name on first use and then cached. Nothing here is synchronized.
   if ( class_Bundle == null )
     class_Bundle = proxyReflect( "org.osgi.framework.Bundle" );
   return class_Bundle;
 }

 /***************************************************************************
  *
  * org.osgi.framework.Bundle getBundle()
  *
  **************************************************************************/
  private Method method_getBundle()
    throws LaunchException
  {
    if ( method_getBundle == null )
      method_getBundle = proxyReflect( proxyGetType(), class_Bundle(), "getBundle" );
    return method_getBundle;
  }

  /***************************************************************************
   *
   * int getType()
   *
   **************************************************************************/
  private Method method_getType()
    throws LaunchException
  {
    // Integer.TYPE is the primitive int return type of the framework's getType.
    if ( method_getType == null )
      method_getType = proxyReflect( proxyGetType(), Integer.TYPE, "getType" );
    return method_getType;
  }
}
