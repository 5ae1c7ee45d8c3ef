package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.FrameworkListenerProxyReference;
import com.tibco.neo.machine.osgi.FrameworkStartLevelProxy;
import com.tibco.neo.machine.osgi.OSGiLauncherException;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * The Class FrameworkStartLevelProxyImpl.
 * 
 */

public class FrameworkStartLevelProxyImpl extends ProxyImpl implements FrameworkStartLevelProxy {

	/** The method_get start level. */
	private Method method_getStartLevel;

	/** The method_set start level. */
	private Method method_setStartLevel;

	/** The method_get initial bundle start level. */
	private Method method_getInitialBundleStartLevel;

	/** The method_set initial bundle start level. */
	private Method method_setInitialBundleStartLevel;

	/** The class_ start level. */
	private Class<?> class_StartLevel;

	/** The class_ framework listener. */
	private Class<?> class_FrameworkListener;

	/**
	 * Instantiates a new framework start level proxy impl.
	 * 
	 * @param object
	 *            the object
	 */
	public FrameworkStartLevelProxyImpl(Object object) {
		super(object);
	}

	/**
	 * Gets the start level.
	 *
	 * @return the start level
	 * @throws OSGiLauncherException
	 *             the lab osgi launcher exception
	 * @see org.osgi.framework.startlevel.FrameworkStartLevel#getStartLevel
	 */
	public int getStartLevel() throws OSGiLauncherException {

		try {
			// The Integer result is unboxed; a null return would throw NullPointerException, which
			// this catch does not handle.
			return (Integer) proxyInvoke(method_getStartLevel());

		} catch (OSGiLauncherException e) {
			throw new OSGiLauncherException(e, InternalMessageBundle.START_LEVEL_PROXY__GET_START_LEVEL_ERROR);
		}
	}

	/**
	 * Sets the start level.
	 *
	 * @param startlevel
	 *            the start level
	 * @param ref
	 *            the ref
	 * @throws OSGiLauncherException
	 *             the lab osgi launcher exception
	 * @see org.osgi.framework.startlevel.FrameworkStartLevel#setStartLevel
	 */
	public void setStartLevel(int startlevel, FrameworkListenerProxyReference... ref) throws OSGiLauncherException {

		try {
			// The listeners are copied into an array of the framework's own FrameworkListener
			// type, because the reflected parameter is FrameworkListener[] and an Object[] would
			// fail the argument check. A null ref throws NullPointerException, while calling with
			// no listeners gives an empty array.
			Object frameWrkClassArray = Array.newInstance(class_FrameworkListener(), ref.length);
			for (int i = 0; i < ref.length; i++) {
				// Each element must be an instance of the loaded FrameworkListener class, or
				// Array.set throws IllegalArgumentException.
				Array.set(frameWrkClassArray, i, ref[i].getListenerProxy());
			}
			// The array is passed as one argument, matching the varargs parameter as it appears
			// through reflection.
			proxyInvoke(method_setStartLevel(), startlevel, frameWrkClassArray);

		} catch (OSGiLauncherException e) {
			throw new OSGiLauncherException(e, InternalMessageBundle.START_LEVEL_PROXY__SET_START_LEVEL_ERROR);
		}
	}

	/**
	 * Gets the initial bundle start level.
	 *
	 * @return the initial bundle start level
	 * @throws OSGiLauncherException
	 *             the lab osgi launcher exception
	 * @see org.osgi.framework.startlevel.FrameworkStartLevel#getInitialBundleStartLevel
	 */
	public int getInitialBundleStartLevel() throws OSGiLauncherException {

		try {
			return (Integer) proxyInvoke(method_getInitialBundleStartLevel());

		} catch (OSGiLauncherException e) {
			throw new OSGiLauncherException(e, InternalMessageBundle.START_LEVEL_PROXY__GET_INITIAL_START_LEVEL_ERROR);
		}
	}

	/**
	 * Sets the initial bundle start level.
	 *
	 * @param startlevel
	 *            the new initial bundle start level
	 * @throws OSGiLauncherException
	 *             the lab osgi launcher exception
	 * @see org.osgi.framework.startlevel.FrameworkStartLevel#setInitialBundleStartLevel
	 */
	public void setInitialBundleStartLevel(int startlevel) throws OSGiLauncherException {

		try {
			proxyInvoke(method_setInitialBundleStartLevel(), startlevel);

		} catch (OSGiLauncherException e) {
			throw new OSGiLauncherException(e, InternalMessageBundle.START_LEVEL_PROXY__SET_INITIAL_START_LEVEL_ERROR);
		}
	}

	/**
	 * Method_ get start level.
	 *
	 * @return the method
	 * @throws OSGiLauncherException
	 *             the lab osgi launcher exception
	 */
	private Method method_getStartLevel() throws OSGiLauncherException {
		if (method_getStartLevel == null) {
			method_getStartLevel = proxyReflect(class_StartLevel(), int.class, "getStartLevel");
		}
		return method_getStartLevel;
	}

	/**
	 * Method_ set start level.
	 *
	 * @return the method
	 * @throws OSGiLauncherException
	 *             the lab osgi launcher exception
	 */
	private Method method_setStartLevel() throws OSGiLauncherException {
		if (method_setStartLevel == null) {
			// Through reflection a varargs parameter is a plain array type, so the lookup needs
			// the FrameworkListener[] class.
			Class[] argTypes = { int.class, getArrayTypeForClass(class_FrameworkListener()) };
			method_setStartLevel = proxyReflect(class_StartLevel(), void.class, "setStartLevel", argTypes);
		}
		return method_setStartLevel;
	}

	/**
	 * Method_ get initial bundle start level.
	 *
	 * @return the method
	 * @throws OSGiLauncherException
	 *             the lab osgi launcher exception
	 */
	private Method method_getInitialBundleStartLevel() throws OSGiLauncherException {
		if (method_getInitialBundleStartLevel == null) {
			method_getInitialBundleStartLevel = proxyReflect(class_StartLevel(), int.class,
					"getInitialBundleStartLevel");
		}
		return method_getInitialBundleStartLevel;
	}

	/**
	 * Method_ set initial bundle start level method.
	 *
	 * @return the method
	 * @throws OSGiLauncherException
	 *             the lab osgi launcher exception
	 */
	private Method method_setInitialBundleStartLevel() throws OSGiLauncherException {
		if (method_setInitialBundleStartLevel == null) {
			method_setInitialBundleStartLevel = proxyReflect(class_StartLevel(), void.class,
					"setInitialBundleStartLevel", int.class);
		}
		return method_setInitialBundleStartLevel;
	}

	/**
	 * Class_ start level.
	 *
	 * @return the class
	 * @throws OSGiLauncherException
	 *             the lab osgi launcher exception
	 */
	private Class<?> class_StartLevel() throws OSGiLauncherException {
		if (class_StartLevel == null) {
			// The interface is loaded by name through proxyReflect, so the framework's own copy of
			// it is used.
			class_StartLevel = proxyReflect("org.osgi.framework.startlevel.FrameworkStartLevel");
		}
		return class_StartLevel;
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
		// A zero-length array exists only to yield the array class, e.g. FrameworkListener gives
		// FrameworkListener[].
		Object array = Array.newInstance(clzz, 0);
		return array.getClass();
	}

}
