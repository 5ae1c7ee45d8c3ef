package com.tibco.neo.machine.launch.internal;

import com.tibco.neo.machine.launch.LaunchException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * A contruct acting as a proxy for an <tt>org.osgi.framework.FrameworkListener</tt> object. This proxy may used to
 * obtain a proxied object which delegates all method calls to itself.
 * <p>
 * This class may be subclassed to override the {@link #frameworkEvent(FrameworkEventProxy)} method to implement the
 * <tt>org.osgi.framework.FrameworkListener</tt>.
 * <p>
 * This class is not thread-safe.
 * 
 * @see org.osgi.framework.FrameworkListener
 */
public class FrameworkListenerProxy extends Proxy implements InvocationHandler {
	private static final String CLASS_NAME = "org.osgi.framework.FrameworkListener";

	/**
	 * This is built on the first call of getListenerProxy() and reused afterwards. Null means it
	 * has not been built yet.
	 */
	private Object listenerProxy;

	/**
	 * Constructs a new <tt>FrameworkListenerProxy</tt> with the given group and class loader.
	 * 
	 * @param scope
	 *            the {@link ProxyScope} that created this object
	 * @param loader
	 *            the classloader to get class <tt>org.osgi.framework.FrameworkListener</tt> from
	 * @throws LaunchException
	 *             If class <tt>org.osgi.framework.FrameworkListener</tt> is not found.
	 */
	public FrameworkListenerProxy(ProxyScope scope, ClassLoader loader) throws LaunchException {
		super(scope, loader, CLASS_NAME);
	}

	/**
	 * Called when this <tt>FrameworkListenerProxy</tt> is called.
	 * 
	 * @param frameworkEvent
	 *            The <tt>FrameworkEventProxy</tt> object providing access to the <tt>FrameworkEvent</tt>
	 */
	public void frameworkEvent(FrameworkEventProxy frameworkEvent) {
		// The default does nothing. Subclasses override this method to react to events.
		return;
	}

	/**
	 * Called when this <tt>FrameworkListenerProxy</tt> is invoked from a <tt>java.lang.reflect.Proxy</tt> object. This
	 * method will adapt the <tt>frameworkEvent</tt> object into a <tt>FrameworkEventProxy</tt> object and passed to
	 * {@link #frameworkEvent(FrameworkEventProxy)}.
	 * 
	 * @see InvocationHandler#invoke(Object, Method, Object[])
	 */
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			String name = method.getName();
			if ("equals".equals(name)) {
				return Boolean.valueOf(proxy == args[0]);
			}
			if ("hashCode".equals(name)) {
				return Integer.valueOf(System.identityHashCode(proxy));
			}
			return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
		}
		// FrameworkListener declares a single one-argument method, so the event is read from the
		// first argument.
		Object eventObject = args[0];
		FrameworkEventProxy eventProxy = proxyGetScope().getFrameworkEventProxy(eventObject);

		frameworkEvent(eventProxy);

		// frameworkEvent returns void, so the dynamic proxy call yields null.
		return null;
	}

	/**
	 * Returns a <tt>java.lang.reflect.Proxy</tt> object that acts as a proxy for <tt>this</tt> proxied object. This
	 * method will create the <tt>java.lang.reflect.Proxy</tt> object only once. Subsequent calls to this method will
	 * return the same <tt>Proxy</tt> object.
	 * 
	 * @return a <tt>java.lang.reflect.Proxy</tt> object that acts as a proxy for <tt>this</tt> proxied object.
	 */
	public Object getListenerProxy() {
		if (listenerProxy == null) {
			Class<?> type = proxyGetType();
			// The listener interface's own class loader is used, so the generated proxy implements
			// the same FrameworkListener type the framework sees.
			ClassLoader loader = type.getClassLoader();

			// Every call on the returned object is routed to invoke() on this instance.
			listenerProxy = java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[] {type}, this);
		}

		return listenerProxy;
	}
}
