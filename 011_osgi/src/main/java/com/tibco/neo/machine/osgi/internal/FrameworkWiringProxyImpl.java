package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.BundleProxy;
import com.tibco.neo.machine.osgi.FrameworkListenerProxyReference;
import com.tibco.neo.machine.osgi.FrameworkWiringProxy;
import com.tibco.neo.machine.osgi.OSGiLauncherException;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The Class FrameworkWiringProxyImpl.
 */
public class FrameworkWiringProxyImpl extends ProxyImpl implements FrameworkWiringProxy {

	/** The method_refresh bundles. */
	private Method method_refreshBundles;

	/** The method_resolve bundles. */
	private Method method_resolveBundles;

	/** The class_ framework listener. */
	private Class<?> class_FrameworkListener;

	/** The class_ framework wiring. */
	private Class<?> class_FrameworkWiring;

	/**
	 * Instantiates a new framework wiring proxy impl.
	 *
	 * @param object
	 *            the object
	 */
	public FrameworkWiringProxyImpl(Object object) {
		super(object);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void refreshBundles(Collection<BundleProxy> bundleProxies, FrameworkListenerProxyReference... proxyReference)
			throws OSGiLauncherException {

		try {
			Collection<Object> bundles = null;

			// A null or empty collection is passed as null, which FrameworkWiring takes as
			// "refresh the removal-pending bundles", not "refresh nothing".
			if (null != bundleProxies && bundleProxies.size() > 0) {
				bundles = new ArrayList<Object>(bundleProxies.size());
				for (BundleProxy bundleProxy : bundleProxies) {
					bundles.add(bundleProxy.proxyGetObject());
				}
			}

			Object frameWrkClassArray = null;

			// proxyReference is null only when a caller passes null explicitly; a null listener
			// array is then passed through unchanged.
			if (null != proxyReference) {

				frameWrkClassArray = Array.newInstance(class_FrameworkListener(), proxyReference.length);

				for (int i = 0; i < proxyReference.length; i++) {
					// Each listener must be an instance of the framework's FrameworkListener
					// class, or Array.set throws IllegalArgumentException.
					Array.set(frameWrkClassArray, i, proxyReference[i].getListenerProxy());
				}
			}

			// The array goes in as a single argument matching the FrameworkListener[] parameter.
			proxyInvoke(method_refreshBundles(), bundles, frameWrkClassArray);

		} catch (OSGiLauncherException cause) {
			throw new OSGiLauncherException(cause, InternalMessageBundle.FRAMEWORK_WIRING__REFRESH_PACKAGES_ERROR);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean resolveBundles(Collection<BundleProxy> bundleProxies) throws OSGiLauncherException {

		try {
			Collection<Object> bundles = null;

			// A null or empty collection is passed as null, which FrameworkWiring takes as
			// "resolve all unresolved bundles".
			if (null != bundleProxies && bundleProxies.size() > 0) {
				bundles = new ArrayList<Object>(bundleProxies.size());
				for (BundleProxy bundleProxy : bundleProxies) {
					bundles.add(bundleProxy.proxyGetObject());
				}
			}

			// The Boolean result is unboxed; a null return would throw NullPointerException, which
			// this catch does not handle.
			return (Boolean) proxyInvoke(method_resolveBundles(), bundles);

		} catch (OSGiLauncherException cause) {
			throw new OSGiLauncherException(cause, InternalMessageBundle.FRAMEWORK_WIRING__RESOLVE_PACKAGES_ERROR);
		}
	}

	/**
	 * Method_ refresh bundles.
	 *
	 * @return the method
	 * @throws OSGiLauncherException
	 *             the lab osgi launcher exception
	 */
	private Method method_refreshBundles() throws OSGiLauncherException {
		if (method_refreshBundles == null) {
			// Through reflection the varargs listener parameter is a plain array type, so the
			// lookup needs the FrameworkListener[] class.
			Class[] argTypes = { Collection.class, getArrayTypeForClass(class_FrameworkListener()) };
			method_refreshBundles = proxyReflect(class_FrameworkWiring(), void.class, "refreshBundles", argTypes);
		}
		return method_refreshBundles;
	}

	/**
	 * Method_ resolve bundles.
	 *
	 * @return the method
	 * @throws OSGiLauncherException
	 *             the lab osgi launcher exception
	 */
	private Method method_resolveBundles() throws OSGiLauncherException {
		if (method_resolveBundles == null) {
			method_resolveBundles = proxyReflect(class_FrameworkWiring(), boolean.class, "resolveBundles",
					Collection.class);
		}
		return method_resolveBundles;
	}

	/**
	 * Class_ framework wiring.
	 *
	 * @return the class
	 * @throws OSGiLauncherException
	 *             the lab osgi launcher exception
	 */
	private Class<?> class_FrameworkWiring() throws OSGiLauncherException {
		if (class_FrameworkWiring == null) {
			class_FrameworkWiring = proxyReflect("org.osgi.framework.wiring.FrameworkWiring");
		}
		return class_FrameworkWiring;
	}

	/**
	 * Class_ framework listener.
	 *
	 * @return the class
	 * @throws OSGiLauncherException
	 *             the lab osgi launcher exception
	 */
	private Class<?> class_FrameworkListener() throws OSGiLauncherException {
		if (class_FrameworkListener == null) {
			class_FrameworkListener = proxyReflect("org.osgi.framework.FrameworkListener");
		}
		return class_FrameworkListener;
	}

	/**
	 * Gets the array type for class.
	 *
	 * @param clzz
	 *            the clzz
	 * @return the array type for class
	 */
	private Class<?> getArrayTypeForClass(Class<?> clzz) {
		Object array = Array.newInstance(clzz, 0);
		return array.getClass();
	}

}
