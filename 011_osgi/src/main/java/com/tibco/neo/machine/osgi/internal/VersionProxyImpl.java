/*
 * Reads the parts of a wrapped org.osgi.framework.Version object through reflection, so the class
 * is found by name rather than linked at compile time. Each public accessor gets its Method handle
 * from a lazy getter, which first resolves and caches the Version class, then resolves and caches
 * the handle, and passes it to proxyInvoke. Lookup or call failures are rewrapped with a message
 * naming the accessor that failed.
 */
package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.OSGiLauncherException;
import com.tibco.neo.machine.osgi.VersionProxy;

import java.lang.reflect.Method;

/**
 * Implementation of the VersionProxy interface
 */
public class VersionProxyImpl extends ProxyImpl implements VersionProxy {

	/** Lazily resolved reflective handles on org.osgi.framework.Version */
	private Method method_compareTo;
	private Method method_getMajor;
	private Method method_getMicro;
	private Method method_getMinor;
	private Method method_getQualifier;

	/** The loaded org.osgi.framework.Version class */
	private Class<?> class_Version;

	/**
	 * The wrapped object goes to the superclass and nothing is resolved yet, so a missing Version
	 * class only shows up on the first accessor call.
	 */
	public VersionProxyImpl(Object version) {
		super(version);
	}

	public int getMajor() throws OSGiLauncherException {
		try {
			// The handle is looked up with an int return type, so the reflective result arrives
			// boxed as an Integer and is unboxed here.
			Integer value = (Integer) proxyInvoke(method_getMajor());
			return value.intValue();
		}
		catch (final OSGiLauncherException cause) {
			// The original failure is kept as the cause, and this proxy is passed along for the
			// message.
			throw new OSGiLauncherException(
					cause,
					InternalMessageBundle.VERSION_PROXY__GET_MAJOR_ERROR,
					this);
		}
	}

	public int getMinor() throws OSGiLauncherException {
		try {
			Integer value = (Integer) proxyInvoke(method_getMinor());
			return value.intValue();
		}
		catch (final OSGiLauncherException cause) {
			throw new OSGiLauncherException(
					cause,
					InternalMessageBundle.VERSION_PROXY__GET_MINOR_ERROR,
					this);
		}
	}

	public int getMicro() throws OSGiLauncherException {
		try {
			Integer value = (Integer) proxyInvoke(method_getMicro());
			return value.intValue();
		}
		catch (final OSGiLauncherException cause) {
			throw new OSGiLauncherException(
					cause,
					InternalMessageBundle.VERSION_PROXY__GET_MICRO_ERROR,
					this);
		}
	}

	public String getQualifier() throws OSGiLauncherException {
		try {
			return (String) proxyInvoke(method_getQualifier());
		}
		catch (final OSGiLauncherException cause) {
			throw new OSGiLauncherException(
					cause,
					InternalMessageBundle.VERSION_PROXY__GET_QUALIFIER_ERROR,
					this);
		}
	}

	public int compareTo(Object object) {
		// An argument that is not a VersionProxy fails here with ClassCastException, while a null
		// argument is passed on as a null version.
		VersionProxy proxy = (VersionProxy) object;
		// The raw wrapped object is passed because the underlying compareTo receives a Version,
		// not a proxy.
		Object version = proxy == null ? null : proxy.proxyGetObject();
		try {
			Integer value = (Integer) proxyInvoke(method_compareTo(), version);
			return value.intValue();
		}
		catch (final OSGiLauncherException cause) {
			// compareTo declares no checked exception, so the failure is turned into an unchecked
			// one.
			throw new IllegalStateException(
					InternalMessageBundle.VERSION_PROXY__COMPARE_TO_ERROR.format(new Object[] { this, object }),
					cause);
		}
	}

	private Method method_compareTo() throws OSGiLauncherException {
		// If the lookup throws, the field stays null and the next call tries again.
		if (method_compareTo == null) {
			method_compareTo = proxyReflect(class_Version(), int.class, "compareTo", Object.class);
		}
		return method_compareTo;
	}

	private Method method_getMajor() throws OSGiLauncherException {
		if (method_getMajor == null) {
			method_getMajor = proxyReflect(class_Version(), int.class, "getMajor");
		}
		return method_getMajor;
	}

	private Method method_getMicro() throws OSGiLauncherException {
		if (method_getMicro == null) {
			method_getMicro = proxyReflect(class_Version(), int.class, "getMicro");
		}
		return method_getMicro;
	}

	private Method method_getMinor() throws OSGiLauncherException {
		if (method_getMinor == null) {
			method_getMinor = proxyReflect(class_Version(), int.class, "getMinor");
		}
		return method_getMinor;
	}

	private Method method_getQualifier() throws OSGiLauncherException {
		if (method_getQualifier == null) {
			method_getQualifier = proxyReflect(class_Version(), String.class, "getQualifier");
		}
		return method_getQualifier;
	}

	private Class<?> class_Version() throws OSGiLauncherException {
		if (class_Version == null) {
			// The class is resolved once from its name and shared by all five handle getters.
			class_Version = proxyReflect("org.osgi.framework.Version");
		}
		return class_Version;
	}

}
