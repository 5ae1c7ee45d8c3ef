/*
 * Exposes an event object through reflection, using the lookup and invoke helpers of ProxyImpl. On
 * first use, getSource resolves the no-argument getSource method on the wrapped object's type and
 * caches it. It then invokes that method on the wrapped reference.
 */
package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.EventObjectProxy;
import com.tibco.neo.machine.osgi.OSGiLauncherException;

import java.lang.reflect.Method;

public class EventObjectProxyImpl
                extends ProxyImpl
                implements EventObjectProxy
{

	// -------------------------------------------------------------------------
	// Instance Members
	// -------------------------------------------------------------------------

	private Method method_getSource;

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	public EventObjectProxyImpl(
	                Object reference)
	{
		super(reference);
	}

	// -------------------------------------------------------------------------
	// Public Methods
	// -------------------------------------------------------------------------

	public Object getSource()
	                throws OSGiLauncherException
	{
		try {
			// Any failure, in either the lookup or the call, is rethrown wrapped with this proxy
			// as context.
			return proxyInvoke(method_getSource());
		}
		catch (OSGiLauncherException cause) {
			throw new OSGiLauncherException(cause, InternalMessageBundle.EVENT_OBJECT_PROXY__GET_SOURCE_ERROR, this);
		}
	}

	// -------------------------------------------------------------------------
	// Private Methods
	// -------------------------------------------------------------------------

	private Method method_getSource()
	                throws OSGiLauncherException
	{
		if (this.method_getSource == null) {
			// The lookup names Object as the expected return type of getSource.
			this.method_getSource = proxyReflect(proxyGetType(), Object.class, "getSource"); //$NON-NLS-1$
		}
		return this.method_getSource;
	}

}
