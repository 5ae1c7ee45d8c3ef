/*
 * Stand-in for the maker's com.tibco.tpcl.org.eclipse.emf.OSGiEnabledPackageRegistry (outside code
 * that no registry serves), written from its callers in this project
 * (001_neo com.tibco.neo.component.osgi.OSGiEMFPackageRegistryManager). It is EMF's global EPackage
 * registry, installed the way EMF allows: start the JVM with
 * -Dorg.eclipse.emf.ecore.EPackage.Registry.INSTANCE=com.tibco.tpcl.org.eclipse.emf.OSGiEnabledPackageRegistry
 * before EPackage.Registry is first touched. In OSGi, the EMF ecore bundle finds this class through
 * its buddy policy (dependent), so the bundle holding it must import org.eclipse.emf.ecore.impl.
 */
package com.tibco.tpcl.org.eclipse.emf;

import java.lang.reflect.Method;

import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageRegistryImpl;

/**
 * The global EPackage registry. A URI not bound in it is looked up, while a bundle is set on the
 * current thread, in that bundle's registry, which the service lookup context gives through its
 * <code>getBundleEMFPackageRegistry(bundle)</code> method.
 */
public class OSGiEnabledPackageRegistry extends EPackageRegistryImpl
{
  private static final long serialVersionUID = 1L;

  private static volatile Object lookupContext;
  private static volatile Method lookupMethod;
  private static final ThreadLocal<Object> threadBundle = new ThreadLocal<Object>();

  /**
   * Sets the object that gives each bundle's package registry.
   *
   * @param ctx an object with a public method <code>EPackage.Registry getBundleEMFPackageRegistry(keyType)</code>,
   *          or <code>null</code> to answer from this registry only
   * @param keyType the parameter type of that method, that is the type of the bundles set on threads
   */
  public static void setServiceLookupContext(Object ctx, Class<?> keyType)
  {
    Method m = null;
    if (ctx != null)
    {
      try
      {
        m = ctx.getClass().getMethod("getBundleEMFPackageRegistry", keyType);
      }
      catch (NoSuchMethodException e)
      {
        throw new IllegalArgumentException(e);
      }
    }
    lookupMethod = m;
    lookupContext = ctx;
  }

  /**
   * Sets the bundle whose registry also answers lookups made on the current thread.
   *
   * @param bundle the bundle, or <code>null</code> for none
   * @return the bundle set before
   */
  public static Object setThreadLocalBundle(Object bundle)
  {
    Object previous = threadBundle.get();
    threadBundle.set(bundle);
    return previous;
  }

  public OSGiEnabledPackageRegistry()
  {
    super();
  }

  @Override
  protected EPackage delegatedGetEPackage(String nsURI)
  {
    EPackage.Registry reg = bundleRegistry();
    return reg != null ? reg.getEPackage(nsURI) : null;
  }

  @Override
  protected EFactory delegatedGetEFactory(String nsURI)
  {
    EPackage.Registry reg = bundleRegistry();
    return reg != null ? reg.getEFactory(nsURI) : null;
  }

  private EPackage.Registry bundleRegistry()
  {
    Object bundle = threadBundle.get();
    Object ctx = lookupContext;
    Method m = lookupMethod;
    if (bundle == null || ctx == null || m == null)
      return null;
    try
    {
      return (EPackage.Registry) m.invoke(ctx, bundle);
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
