package com.tibco.neo.machine.launch.internal;

import com.tibco.neo.machine.launch.LaunchException;

import java.lang.reflect.Method;
import java.util.Dictionary;

/**
 * A contruct acting as a proxy for an <tt>org.osgi.framework.Bundle</tt> object. This proxy may be used to call
 * methods of the <tt>Bundle</tt> class.
 * <p>
 * This class is not thread-safe.
 * 
 * @see org.osgi.framework.Bundle
 */
public final class BundleProxy extends Proxy {
	/**
	 * These mirror the org.osgi.framework.Bundle state values so callers can compare getState()
	 * results without linking against OSGi. Each value is a single bit, so states can be OR-ed
	 * into a mask, e.g. RESOLVED | ACTIVE = 36.
	 */
	public static final int UNINSTALLED = 1; // 0x00000001  Bundle.UNINSTALLED
	public static final int INSTALLED = 2; // 0x00000002  Bundle.INSTALLED
	public static final int RESOLVED = 4; // 0x00000004  Bundle.RESOLVED
	public static final int STARTING = 8; // 0x00000008  Bundle.STARTING
	public static final int STOPPING = 16; // 0x00000010  Bundle.STOPPING
	public static final int ACTIVE = 32; // 0x00000020  Bundle.ACTIVE

	/**
	 * Each of these is looked up on first use and then cached. Null means "not yet looked up".
	 * Nothing here is synchronized, which matches the class being documented as not thread-safe.
	 */
	private Class<?> class_Bundle; // org.osgi.framework.Bundle
	private Method method_getBundleId; // Bundle.getBundleId()
	private Method method_getHeaders; // Bundle.getHeaders()
	private Method method_getLocation; // Bundle.getLocation()
	private Method method_getState; // Bundle.getState()
	private Method method_getSymbolicName; // Bundle.getSymbolicName()
	private Method method_start; // Bundle.start()
	private Method method_stop; // Bundle.stop()
	private Method method_uninstall; // Bundle.uninstall()
	private Method method_update; // Bundle.update()

	/**
	 * Constructs a new <tt>BundleProxy</tt> with the given group and Bundle.
	 * 
	 * @param group
	 *            the {@link ProxyScope} that created this object
	 * @param bundle
	 *            a <tt>org.osgi.framework.Bundle</tt> object
	 */
	public BundleProxy(ProxyScope group, Object bundle) {
		// No reflection happens here. The Bundle class and each method are first resolved when the
		// matching public method is first called.
		super(group, bundle);
	}

	/**
	 * Returns the result of the <tt>org.osgi.framework.Bundle.getBundleId()</tt> method being called on the adapted
	 * object.
	 * 
	 * @return the result of the <tt>org.osgi.framework.Bundle.getBundleId()</tt> method being called on the adapted
	 *         object.
	 * @throws LaunchException
	 *             If any errors occur.
	 * @see org.osgi.framework.Bundle#getBundleId()
	 */
	public long getBundleId() throws LaunchException {
		try {
			// getBundleId returns a primitive long, which reflective invocation hands back boxed.
			// The cast and auto-unboxing turn it back into a long.
			return (Long) proxyInvoke(method_getBundleId());
		} catch (LaunchException cause) {
			// The original failure is kept as the cause. The new exception adds an
			// operation-specific message and names this proxy.
			throw new LaunchException(cause, InternalMessageBundle.BUNDLE_PROXY__GET_BUNDLE_ID_ERROR, this);
		}
	}

	/**
	 * Returns the result of the <tt>org.osgi.framework.Bundle.getHeaders()</tt> method being called on the adapted
	 * object.
	 * 
	 * @return the result of the <tt>org.osgi.framework.Bundle.getHeaders()</tt> method being called on the adapted
	 *         object.
	 * @throws LaunchException
	 *             If any errors occur.
	 * @see org.osgi.framework.Bundle#getHeaders()
	 */
	public Dictionary<?, ?> getHeaders() throws LaunchException {
		try {
			// This cast is unchecked. The Dictionary's key and value types are not verified here.
			return (Dictionary<?, ?>) proxyInvoke(method_getHeaders());
		} catch (LaunchException cause) {
			throw new LaunchException(cause, InternalMessageBundle.BUNDLE_PROXY__GET_HEADERS_ERROR, this);
		}
	}

	/**
	 * Returns the result of the <tt>org.osgi.framework.Bundle.getLocation()</tt> method being called on the adapted
	 * object.
	 * 
	 * @return the result of the <tt>org.osgi.framework.Bundle.getLocation()</tt> method being called on the adapted
	 *         object.
	 * @throws LaunchException
	 *             If any errors occur.
	 * @see org.osgi.framework.Bundle#getLocation()
	 */
	public String getLocation() throws LaunchException {
		try {
			return (String) proxyInvoke(method_getLocation());
		} catch (LaunchException cause) {
			throw new LaunchException(cause, InternalMessageBundle.BUNDLE_PROXY__GET_LOCATION_ERROR, this);
		}
	}

	/**
	 * Returns the result of the <tt>org.osgi.framework.Bundle.getState()</tt> method being called on the adapted
	 * object.
	 * 
	 * @return the result of the <tt>org.osgi.framework.Bundle.getState()</tt> method being called on the adapted
	 *         object.
	 * @throws LaunchException
	 *             If any errors occur.
	 * @see org.osgi.framework.Bundle#getState()
	 */
	public int getState() throws LaunchException {
		try {
			// The boxed Integer is unboxed here. Compare the result against the state constants
			// declared at the top of this class.
			return (Integer) proxyInvoke(method_getState());
		} catch (LaunchException cause) {
			throw new LaunchException(cause, InternalMessageBundle.BUNDLE_PROXY__GET_STATE_ERROR, this);
		}
	}

	/**
	 * Returns the result of the <tt>org.osgi.framework.Bundle.getSymbolicName()</tt> method being called on the adapted
	 * object.
	 * 
	 * @return the result of the <tt>org.osgi.framework.Bundle.getSymbolicName()</tt> method being called on the adapted
	 *         object.
	 * @throws LaunchException
	 *             If any errors occur.
	 * @see org.osgi.framework.Bundle#getSymbolicName()
	 */
	public String getSymbolicName() throws LaunchException {
		try {
			return (String) proxyInvoke(method_getSymbolicName());
		} catch (LaunchException cause) {
			throw new LaunchException(cause, InternalMessageBundle.BUNDLE_PROXY__GET_SYMBOLIC_NAME_ERROR, this);
		}
	}

	/**
	 * Calls the <tt>org.osgi.framework.Bundle.start()</tt> method on the adapted object.
	 * 
	 * @throws LaunchException
	 *             If any errors occur.
	 * @see org.osgi.framework.Bundle#start()
	 */
	public void start() throws LaunchException {
		try {
			// Bundle.start() is void, so any value returned by the invocation is ignored. The same
			// applies to stop, uninstall and update.
			proxyInvoke(method_start());
		} catch (LaunchException cause) {
			throw new LaunchException(cause, InternalMessageBundle.BUNDLE_PROXY__START_ERROR, this);
		}
	}

	/**
	 * Calls the <tt>org.osgi.framework.Bundle.stop()</tt> method on the adapted object.
	 * 
	 * @throws LaunchException
	 *             If any errors occur.
	 * @see org.osgi.framework.Bundle#stop()
	 */
	public void stop() throws LaunchException {
		try {
			proxyInvoke(method_stop());
		} catch (LaunchException cause) {
			throw new LaunchException(cause, InternalMessageBundle.BUNDLE_PROXY__STOP_ERROR, this);
		}
	}

	/**
	 * Calls the <tt>org.osgi.framework.Bundle.uninstall()</tt> method on the adapted object.
	 * 
	 * @throws LaunchException
	 *             If any errors occur.
	 * @see org.osgi.framework.Bundle#uninstall()
	 */
	public void uninstall() throws LaunchException {
		try {
			proxyInvoke(method_uninstall());
		} catch (LaunchException cause) {
			throw new LaunchException(cause, InternalMessageBundle.BUNDLE_PROXY__UNINSTALL_ERROR, this);
		}
	}

	/**
	 * Calls the <tt>org.osgi.framework.Bundle.update()</tt> method on the adapted object.
	 * 
	 * @throws LaunchException
	 *             If any errors occur.
	 * @see org.osgi.framework.Bundle#update()
	 */
	public void update() throws LaunchException {
		try {
			proxyInvoke(method_update());
		} catch (LaunchException cause) {
			throw new LaunchException(cause, InternalMessageBundle.BUNDLE_PROXY__UPDATE_ERROR, this);
		}
	}

	private Class<?> class_Bundle() throws LaunchException {
		if (class_Bundle == null) {
			// Resolved by name rather than through Bundle.class, so this class needs no OSGi types
			// at compile or load time.
			class_Bundle = proxyReflect("org.osgi.framework.Bundle");
		}

		return class_Bundle;
	}

	private Method method_getBundleId() throws LaunchException {
		if (method_getBundleId == null) {
			// Every method lookup goes through class_Bundle(). The Bundle class is therefore
			// resolved once and shared by all lookups in this instance.
			method_getBundleId = proxyReflect(class_Bundle(), long.class, "getBundleId");
		}

		return method_getBundleId;
	}

	private Method method_getHeaders() throws LaunchException {
		if (method_getHeaders == null) {
			method_getHeaders = proxyReflect(class_Bundle(), Dictionary.class, "getHeaders");
		}

		return method_getHeaders;
	}

	private Method method_getLocation() throws LaunchException {
		if (method_getLocation == null) {
			method_getLocation = proxyReflect(class_Bundle(), String.class, "getLocation");
		}

		return method_getLocation;
	}

	private Method method_getState() throws LaunchException {
		if (method_getState == null) {
			method_getState = proxyReflect(class_Bundle(), int.class, "getState");
		}

		return method_getState;
	}

	private Method method_getSymbolicName() throws LaunchException {
		if (method_getSymbolicName == null) {
			method_getSymbolicName = proxyReflect(class_Bundle(), String.class, "getSymbolicName");
		}

		return method_getSymbolicName;
	}

	private Method method_start() throws LaunchException {
		if (method_start == null) {
			method_start = proxyReflect(class_Bundle(), void.class, "start");
		}

		return method_start;
	}

	private Method method_stop() throws LaunchException {
		if (method_stop == null) {
			method_stop = proxyReflect(class_Bundle(), void.class, "stop");
		}

		return method_stop;
	}

	private Method method_uninstall() throws LaunchException {
		if (method_uninstall == null) {
			method_uninstall = proxyReflect(class_Bundle(), void.class, "uninstall");
		}

		return method_uninstall;
	}

	private Method method_update() throws LaunchException {
		if (method_update == null) {
			method_update = proxyReflect(class_Bundle(), void.class, "update");
		}

		return method_update;
	}
}
