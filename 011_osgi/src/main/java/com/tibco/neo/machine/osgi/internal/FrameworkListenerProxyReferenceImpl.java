/*
 * Adapts a FrameworkListenerProxy to the framework's own listener interface by implementing that
 * interface with a java.lang.reflect.Proxy. The superclass is built from the listener interface's
 * name in the given loader. getListenerProxy creates a proxy of that type, once, with this object
 * as its handler. Every call other than hashCode, equals and toString counts as an event delivery
 * and is forwarded to the wrapped listener.
 */
package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.FrameworkListenerProxy;
import com.tibco.neo.machine.osgi.FrameworkListenerProxyReference;
import com.tibco.neo.machine.osgi.OSGiLauncherException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class FrameworkListenerProxyReferenceImpl
                extends ProxyImpl
                implements InvocationHandler, FrameworkListenerProxyReference
{

	// -------------------------------------------------------------------------
	// Class Members
	// -------------------------------------------------------------------------

	private static final String CLASS_NAME = "org.osgi.framework.FrameworkListener"; //$NON-NLS-1$

	// -------------------------------------------------------------------------
	// Instance Members
	// -------------------------------------------------------------------------

	private Object listenerProxy;
	private FrameworkListenerProxy listener;

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	public FrameworkListenerProxyReferenceImpl(
	                ClassLoader loader,
	                FrameworkListenerProxy listener)
	                throws OSGiLauncherException
	{
		super(loader, CLASS_NAME);

		this.listener = Util.assertNotNull(listener, "listener"); //$NON-NLS-1$
	}

	// -------------------------------------------------------------------------
	// Public Methods
	// -------------------------------------------------------------------------

	public FrameworkListenerProxy getListener()
	{
		return this.listener;
	}

	public Object invoke(
	                Object proxy,
	                Method method,
	                Object[] args)
	                throws Throwable
	{
		if (method.getName().equals("hashCode")) { //$NON-NLS-1$
			return hashCode();
		}
		else if (method.getName().equals("equals")) { //$NON-NLS-1$
			// Equality is identity with the proxy itself, so only the same proxy object compares
			// equal to it.
			return proxy == args[0];
		}
		else if (method.getName().equals("toString")) { //$NON-NLS-1$
			return toString();
		}
		else {
			// Any other method is taken as the event callback: its first argument is wrapped as a
			// framework event and passed to the listener, and the call returns null.
			Object eventObject = args[0];
			FrameworkEventProxyImpl eventProxy = new FrameworkEventProxyImpl(eventObject);
			this.listener.frameworkEvent(eventProxy);
			return null;
		}
	}

	public Object getListenerProxy()
	{
		if (this.listenerProxy == null) {
			Class<?> type = proxyGetType();
			// The proxy is defined in the listener interface's own class loader, so it implements
			// the exact interface type that was loaded there.
			ClassLoader loader = type.getClassLoader();
			this.listenerProxy = Proxy.newProxyInstance(loader, new Class<?>[] { type }, this);
		}
		return this.listenerProxy;
	}

}
