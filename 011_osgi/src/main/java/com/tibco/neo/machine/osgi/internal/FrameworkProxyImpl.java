package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.FrameworkEventProxy;
import com.tibco.neo.machine.osgi.FrameworkProxy;
import com.tibco.neo.machine.osgi.OSGiLauncherException;

import java.lang.reflect.Method;

/**
 * The Class FrameworkProxyImpl.
 */
public class FrameworkProxyImpl extends BundleProxyImpl implements FrameworkProxy {
	/** The method_init. */
	private Method method_init;

	/** The method_wait for stop. */
	private Method method_waitForStop;

	/** The class_ framework event. */
	private Class<?> class_FrameworkEvent;

	/**
	 * Instantiates a new framework proxy impl.
	 *
	 * @param framework
	 *            the framework
	 * @throws OSGiLauncherException
	 *             Generic exception that may be thrown by the re-implementation
	 *             of the OSGi Launcher
	 */
	public FrameworkProxyImpl(Object framework) throws OSGiLauncherException {
		super(framework);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init() throws OSGiLauncherException {
		try {
			// A failed lookup or invocation is rethrown as an init error carrying this proxy.
			proxyInvoke(method_init());
		} catch (OSGiLauncherException cause) {
			throw new OSGiLauncherException(cause, InternalMessageBundle.FRAMEWORK_PROXY__INIT_ERROR, this);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FrameworkEventProxy waitForStop(long timeout) throws OSGiLauncherException {

		try {
			// The raw FrameworkEvent returned by the framework is wrapped so callers never touch
			// the framework class directly.
			Object object = proxyInvoke(method_waitForStop(), timeout);
			return new FrameworkEventProxyImpl(object);

		} catch (OSGiLauncherException cause) {
			throw new OSGiLauncherException(cause, InternalMessageBundle.FRAMEWORK_PROXY__WAIT_FOR_STOP_ERROR, this);
		}
	}

	/**
	 * Method_init.
	 *
	 * @return the method
	 * @throws OSGiLauncherException
	 *             Generic exception that may be thrown by the re-implementation
	 *             of the OSGi Launcher
	 */
	private Method method_init() throws OSGiLauncherException {
		// Each reflective lookup is done on first use and cached. A lookup that throws leaves the
		// field null, so the next call tries again.
		if (method_init == null) {
			method_init = proxyReflect(proxyGetType(), Void.TYPE, "init");
		}
		return method_init;
	}

	/**
	 * Method_wait for stop.
	 *
	 * @return the method
	 * @throws OSGiLauncherException
	 *             Generic exception that may be thrown by the re-implementation
	 *             of the OSGi Launcher
	 */
	private Method method_waitForStop() throws OSGiLauncherException {
		if (method_waitForStop == null) {
			// The return type is the framework's FrameworkEvent class, loaded by name through
			// proxyReflect.
			method_waitForStop = proxyReflect(proxyGetType(), class_FrameworkEvent(), "waitForStop", Long.TYPE);
		}
		return method_waitForStop;
	}

	/**
	 * Class_ framework event.
	 *
	 * @return the class
	 * @throws OSGiLauncherException
	 *             Generic exception that may be thrown by the re-implementation
	 *             of the OSGi Launcher
	 */
	private Class<?> class_FrameworkEvent() throws OSGiLauncherException {
		if (class_FrameworkEvent == null) {
			class_FrameworkEvent = proxyReflect("org.osgi.framework.FrameworkEvent");
		}
		return class_FrameworkEvent;
	}
}
