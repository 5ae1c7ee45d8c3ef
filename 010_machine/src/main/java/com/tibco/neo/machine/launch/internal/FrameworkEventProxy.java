package com.tibco.neo.machine.launch.internal;

import com.tibco.neo.machine.launch.LaunchException;

import java.lang.reflect.Method;

/**
 * A contruct acting as a proxy for an <tt>org.osgi.framework.FrameworkEvent</tt> object. This proxy may be used to call
 * methods of the <tt>FrameworkEvent</tt> class.
 * <p>
 * This class is not thread-safe.
 * 
 * @see org.osgi.framework.FrameworkEvent
 */
public final class FrameworkEventProxy extends Proxy {
	/**
	 * These mirror the org.osgi.framework.FrameworkEvent type values. Each value is a single bit,
	 * so types can be combined into a mask, e.g. ERROR | WARNING = 18.
	 */
	public static final int STARTED = 1; // 0x00000001  FrameworkEvent.STARTED
	public static final int ERROR = 2; // 0x00000002  FrameworkEvent.ERROR
	public static final int PACKAGES_REFRESHED = 4; // 0x00000004  FrameworkEvent.PACKAGES_REFRESHED
	public static final int STARTLEVEL_CHANGED = 8; // 0x00000008  FrameworkEvent.STARTLEVEL_CHANGED
	public static final int WARNING = 16; // 0x00000010  FrameworkEvent.WARNING
	public static final int INFO = 32; // 0x00000020  FrameworkEvent.INFO

	/**
	 * This instance keeps its own cached copy of the Bundle class, separate from the one held by
	 * BundleProxy. It is filled on first call of getBundle().
	 */
	private Class<?> class_Bundle; // org.osgi.framework.Bundle
	private Method method_getThrowable; // FrameworkEvent.getThrowable()
	private Method method_getBundle; // FrameworkEvent.getBundle()
	private Method method_getType; // FrameworkEvent.getType()

	/**
	 * Constructs a new <tt>FrameworkEventProxy</tt> with the given group and event.
	 * 
	 * @param group
	 *            the {@link ProxyScope} that created this object
	 * @param event
	 *            a <tt>org.osgi.framework.FrameworkEvent</tt> object
	 */
	public FrameworkEventProxy(ProxyScope group, Object event) {
		super(group, event);
	}

	/**
	 * Returns the result of the <tt>org.osgi.framework.FrameworkEvent.getThrowable()</tt> method being called on the
	 * adapted object.
	 * 
	 * @return the result of the <tt>org.osgi.framework.FrameworkEvent.getThrowable()</tt> method being called on the
	 *         adapted object.
	 * @throws LaunchException
	 *             If any errors occur.
	 * @see org.osgi.framework.FrameworkEvent#getThrowable()
	 */
	public Throwable getThrowable() throws LaunchException {
		try {
			return (Throwable) proxyInvoke(method_getThrowable());
		} catch (LaunchException cause) {
			throw new LaunchException(cause, InternalMessageBundle.FRAMEWORK_EVENT_PROXY__GET_THROWABLE_ERROR, this);
		}
	}

	/**
	 * Returns the result of the <tt>org.osgi.framework.FrameworkEvent.getBundle()</tt> method being called on the
	 * adapted object. This result will be a {@link BundleProxy} if the associated bundle is not null.
	 * 
	 * @return the result of the <tt>org.osgi.framework.FrameworkEvent.getBundle()</tt> method being called on the
	 *         adapted object.
	 * @throws LaunchException
	 *             If any errors occur.
	 * @see org.osgi.framework.FrameworkEvent#getBundle()
	 */
	public BundleProxy getBundle() throws LaunchException {
		try {
			Object bundle = proxyInvoke(method_getBundle());
			// A null bundle is returned as null, so no BundleProxy is ever created around a null
			// target. Non-null bundles are adapted through the shared scope.
			BundleProxy bundleProxy = (bundle != null ? proxyGetScope().getBundleProxy(bundle) : null);

			return bundleProxy;
		} catch (LaunchException cause) {
			// This also wraps failures from the scope's getBundleProxy, not only failures from the
			// reflective call.
			throw new LaunchException(cause, InternalMessageBundle.FRAMEWORK_EVENT_PROXY__GET_BUNDLE_ERROR, this);
		}
	}

	/**
	 * Returns the result of the <tt>org.osgi.framework.FrameworkEvent.getType()</tt> method being called on the adapted
	 * object.
	 * 
	 * @return the result of the <tt>org.osgi.framework.FrameworkEvent.getType()</tt> method being called on the adapted
	 *         object.
	 * @throws LaunchException
	 *             If any errors occur.
	 * @see org.osgi.framework.FrameworkEvent#getType()
	 */
	public int getType() throws LaunchException {
		try {
			// The boxed Integer is unboxed here. Compare the result against the type constants
			// declared at the top of this class.
			return (Integer) proxyInvoke(method_getType());
		} catch (LaunchException cause) {
			throw new LaunchException(cause, InternalMessageBundle.FRAMEWORK_EVENT_PROXY__GET_TYPE_ERROR, this);
		}
	}

	private Class<?> class_Bundle() throws LaunchException {
		if (class_Bundle == null) {
			class_Bundle = proxyReflect("org.osgi.framework.Bundle");
		}

		return class_Bundle;
	}

	private Method method_getThrowable() throws LaunchException {
		if (method_getThrowable == null) {
			// These lookups run against the proxied event's type rather than a class resolved by
			// name.
			method_getThrowable = proxyReflect(proxyGetType(), Throwable.class, "getThrowable");
		}

		return method_getThrowable;
	}

	private Method method_getBundle() throws LaunchException {
		if (method_getBundle == null) {
			// getBundle's declared return type is Bundle, so class_Bundle() must be resolved
			// before this method can be looked up.
			method_getBundle = proxyReflect(proxyGetType(), class_Bundle(), "getBundle");
		}

		return method_getBundle;
	}

	private Method method_getType() throws LaunchException {
		if (method_getType == null) {
			method_getType = proxyReflect(proxyGetType(), int.class, "getType");
		}

		return method_getType;
	}
}
