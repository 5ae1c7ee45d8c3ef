package com.tibco.neo.machine.launch.internal;

import com.tibco.neo.machine.launch.LaunchException;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * A contruct acting as a proxy for an <tt>org.eclipse.core.runtime.adaptor.EclipseStarter</tt> object. This proxy may
 * be used to call methods of the <tt>EclipseStarter</tt> class.
 * <p>
 * This class is not thread-safe.
 * 
 * @see org.eclipse.core.runtime.adaptor.EclipseStarter
 */
public final class EclipseStarterProxy extends Proxy {
	/**
	 * Kept as a string so the class is only resolved at run time, through the loader passed to the
	 * constructor.
	 */
	private static final String CLASS_NAME = "org.eclipse.core.runtime.adaptor.EclipseStarter";

	private Method method_setInitialProperties; // org.eclipse.core.runtime.adaptor.EclipseStarter.setInitialProperties()
	private Method method_startup; // org.eclipse.core.runtime.adaptor.EclipseStarter.startup()
	private Method method_shutdown; // org.eclipse.core.runtime.adaptor.EclipseStarter.shutdown()
	private Class<?> class_BundleContext; // org.osgi.framework.BundleContext

	/**
	 * Constructs a new <tt>EclipseStarterProxy</tt> with the given group class loader.
	 * 
	 * @param scope
	 *            a {@link ProxyScope} that should be shared by this <tt>EclipseStarterProxy</tt>
	 * @param loader
	 *            the classloader to get class <tt>org.eclipse.core.runtime.adaptor.EclipseStarter</tt> from
	 * @throws LaunchException
	 *             If class <tt>org.eclipse.core.runtime.adaptor.EclipseStarter</tt> is not found.
	 */
	public EclipseStarterProxy(ProxyScope scope, ClassLoader loader) throws LaunchException {
		// The EclipseStarter class is resolved here. If it cannot be found, construction fails
		// instead of failing on the first call.
		super(scope, loader, CLASS_NAME);
	}

	/**
	 * Calls method <tt>org.eclipse.core.runtime.adaptor.EclipseStarter.setInitialProperties()</tt>.
	 * 
	 * @param initialProperties
	 *            the properties to set for the Eclipse process
	 * @throws LaunchException
	 *             If any errors occur.
	 * @see org.eclipse.core.runtime.adaptor.EclipseStarter#setInitialProperties(Map)
	 */
	public void setInitialProperties(Map<?, ?> initialProperties) throws LaunchException {
		proxyInvoke(method_setInitialProperties(), initialProperties);
	}

	/**
	 * Calls method <tt>org.eclipse.core.runtime.adaptor.EclipseStarter.startup()</tt>.
	 * 
	 * @param args
	 *            the command-line args to pass into the Eclipse process
	 * @param endSplashHandler
	 *            The handler that should be run to end the splash screen
	 * @throws LaunchException
	 *             If any errors occur.
	 * @see org.eclipse.core.runtime.adaptor.EclipseStarter#startup(String[], Runnable)
	 */
	public Object startup(String[] args, Runnable endSplashHandler) throws LaunchException {
		// The result is returned as Object because its type, BundleContext, is only known
		// reflectively.
		return proxyInvoke(method_startup(), args, endSplashHandler);
	}

	/**
	 * Calls method <tt>org.eclipse.core.runtime.adaptor.EclipseStarter.shutdown()</tt> method on the adapted object.
	 * 
	 * @throws LaunchException
	 *             If any errors occur.
	 * @see org.eclipse.core.runtime.adaptor.EclipseStarter#shutdown()
	 */
	public void shutdown() throws LaunchException {
		proxyInvoke(method_shutdown());
	}

	private Method method_setInitialProperties() throws LaunchException {
		if (method_setInitialProperties == null) {
			// The parameter types listed here select the exact overload. For example, a Map.class
			// argument matches setInitialProperties(Map).
			method_setInitialProperties = proxyReflect(class_EclipseStarter(), void.class, "setInitialProperties", Map.class);
		}

		return method_setInitialProperties;
	}

	private Method method_startup() throws LaunchException {
		if (method_startup == null) {
			// The return type is BundleContext, which must come from the framework side. It is
			// resolved through class_BundleContext() before the method can be looked up.
			method_startup = proxyReflect(class_EclipseStarter(), class_BundleContext(), "startup", String[].class, Runnable.class);
		}

		return method_startup;
	}

	private Method method_shutdown() throws LaunchException {
		if (method_shutdown == null) {
			method_shutdown = proxyReflect(class_EclipseStarter(), void.class, "shutdown");
		}

		return method_shutdown;
	}

	private Class<?> class_BundleContext() throws LaunchException {
		if (class_BundleContext == null) {
			// Resolved by name and cached, like the method handles above.
			class_BundleContext = proxyReflect("org.osgi.framework.BundleContext");
		}

		return class_BundleContext;
	}

	private Class<?> class_EclipseStarter() throws LaunchException {
		// The proxied type is EclipseStarter itself, so no separate lookup or cache field is
		// needed.
		return proxyGetType();
	}
}
