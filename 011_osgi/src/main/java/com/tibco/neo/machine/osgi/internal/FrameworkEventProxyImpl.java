/*
 * Wraps a framework event object through reflection, adding its throwable, bundle and type to the
 * event-object wrapper. Each accessor resolves its method on the wrapped type once, caches the
 * Method, invokes it, and rethrows failures wrapped with this proxy as context. A returned bundle
 * is wrapped in a new BundleProxyImpl on each call. toString turns the type code into a readable
 * name.
 */
package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.BundleProxy;
import com.tibco.neo.machine.osgi.FrameworkEventProxy;
import com.tibco.neo.machine.osgi.OSGiLauncherException;

import java.lang.reflect.Method;

public class FrameworkEventProxyImpl
                extends EventObjectProxyImpl
                implements FrameworkEventProxy
{

	// -------------------------------------------------------------------------
	// Instance Members
	// -------------------------------------------------------------------------

	private Class<?> class_Bundle;
	/**
	 * Cached reflection handles, null until their first lookup.
	 */
	private Method method_getThrowable;
	private Method method_getBundle;
	private Method method_getType;

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	public FrameworkEventProxyImpl(
	                Object reference)
	{
		super(reference);
	}

	// -------------------------------------------------------------------------
	// Public Methods
	// -------------------------------------------------------------------------

	public Throwable getThrowable()
	                throws OSGiLauncherException
	{
		try {
			return (Throwable) proxyInvoke(method_getThrowable());
		}
		catch (OSGiLauncherException cause) {
			throw new OSGiLauncherException(cause, InternalMessageBundle.FRAMEWORK_EVENT_PROXY__GET_THROWABLE_ERROR,
			                                this);
		}
	}

	public BundleProxy getBundle()
	                throws OSGiLauncherException
	{
		try {
			Object bundle = proxyInvoke(method_getBundle());
			// A null bundle stays null. Otherwise a new wrapper is made on each call, so two calls
			// return distinct proxy objects.
			BundleProxyImpl bundleProxy = (bundle != null) ? new BundleProxyImpl(bundle) : null;
			return bundleProxy;
		}
		catch (OSGiLauncherException cause) {
			throw new OSGiLauncherException(cause, InternalMessageBundle.FRAMEWORK_EVENT_PROXY__GET_BUNDLE_ERROR, this);
		}
	}

	@SuppressWarnings("boxing")
	public int getType()
	                throws OSGiLauncherException
	{
		try {
			// The reflective call returns the int result boxed as an Integer, which is unboxed
			// here.
			return (Integer) proxyInvoke(method_getType());
		}
		catch (OSGiLauncherException cause) {
			throw new OSGiLauncherException(cause, InternalMessageBundle.FRAMEWORK_EVENT_PROXY__GET_TYPE_ERROR, this);
		}
	}

	@Override
	public String toString()
	{
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("FrameworkEvent{"); //$NON-NLS-1$
			// Each case label is a compile-time type constant, and any code outside them prints
			// <UNKNOWN>.
			switch (getType()) {
				case STARTED: {
					builder.append("STARTED"); //$NON-NLS-1$
					break;
				}
				case ERROR: {
					builder.append("ERROR"); //$NON-NLS-1$
					break;
				}
				case PACKAGES_REFRESHED: {
					builder.append("PACKAGES_REFRESHED"); //$NON-NLS-1$
					break;
				}
				case STARTLEVEL_CHANGED: {
					builder.append("STARTLEVEL_CHANGED"); //$NON-NLS-1$
					break;
				}
				case WARNING: {
					builder.append("WARNING"); //$NON-NLS-1$
					break;
				}
				case INFO: {
					builder.append("INFO"); //$NON-NLS-1$
					break;
				}
				case STOPPED: {
					builder.append("STOPPED"); //$NON-NLS-1$
					break;
				}
				case STOPPED_UPDATE: {
					builder.append("STOPPED_UPDATE"); //$NON-NLS-1$
					break;
				}
				case STOPPED_BOOTCLASSPATH_MODIFIED: {
					builder.append("STOPPED_BOOTCLASSPATH_MODIFIED"); //$NON-NLS-1$
					break;
				}
				case WAIT_TIMEDOUT: {
					builder.append("WAIT_TIMEOUT"); //$NON-NLS-1$
					break;
				}
				default: {
					builder.append("<UNKNOWN>"); //$NON-NLS-1$
					break;
				}
			}
			builder.append("}"); //$NON-NLS-1$
			return builder.toString();
		}
		catch (OSGiLauncherException cause) {
			// A failing getType still yields text, so toString does not throw
			// OSGiLauncherException.
			return "FrameworkEvent{<ERROR>}"; //$NON-NLS-1$
		}
	}

	// -------------------------------------------------------------------------
	// Private Methods
	// -------------------------------------------------------------------------

	private Class<?> class_Bundle()
	                throws OSGiLauncherException
	{
		if (this.class_Bundle == null) {
			// The Bundle type is resolved by name rather than by a compile-time reference, and
			// serves as the expected return type in the getBundle lookup.
			this.class_Bundle = proxyReflect("org.osgi.framework.Bundle"); //$NON-NLS-1$
		}
		return this.class_Bundle;
	}

	private Method method_getThrowable()
	                throws OSGiLauncherException
	{
		if (this.method_getThrowable == null) {
			// Each lookup passes the expected return type along with the method name: Throwable
			// here, the Bundle type for getBundle, and int for getType.
			this.method_getThrowable = proxyReflect(proxyGetType(), Throwable.class, "getThrowable"); //$NON-NLS-1$
		}
		return this.method_getThrowable;
	}

	private Method method_getBundle()
	                throws OSGiLauncherException
	{
		if (this.method_getBundle == null) {
			this.method_getBundle = proxyReflect(proxyGetType(), class_Bundle(), "getBundle"); //$NON-NLS-1$
		}
		return this.method_getBundle;
	}

	private Method method_getType()
	                throws OSGiLauncherException
	{
		if (this.method_getType == null) {
			this.method_getType = proxyReflect(proxyGetType(), int.class, "getType"); //$NON-NLS-1$
		}
		return this.method_getType;
	}

}
