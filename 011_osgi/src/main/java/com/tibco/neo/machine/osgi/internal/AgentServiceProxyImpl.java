/*
 * Wraps the agent service object and calls its provisionReleaseUnits method through reflection, so
 * this code needs no compile-time link to the agent class. The class and the method are resolved
 * on first use and cached in fields. The class comes first because the method lookup needs it. A
 * failed lookup or invocation is rethrown as a launcher exception that carries this proxy.
 */
package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.AgentServiceProxy;
import com.tibco.neo.machine.osgi.OSGiLauncherException;
import com.tibco.neo.machine.osgi.ServiceProxy;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Proxy for the agent service; its class and method are looked up by reflection.
 */
public final class AgentServiceProxyImpl extends ServiceProxyImpl implements AgentServiceProxy {

	private Method method_provisionReleaseUnits;
	private Class<?> class_AgentService;

	public AgentServiceProxyImpl(ServiceProxy serviceProxy) throws OSGiLauncherException {
		// Only the underlying object of the given proxy is kept, and a null proxy fails here.
		super(serviceProxy.proxyGetObject());
	}

	public Map<String, Object> provisionReleaseUnits(Map<String, Object> parameters) throws OSGiLauncherException {
		try {
			return (Map<String, Object>) proxyInvoke(method_provisionReleaseUnits(), parameters);
		} catch (OSGiLauncherException cause) {
			// The original failure stays as the cause, and this proxy is supplied as the message
			// argument.
			throw new OSGiLauncherException(cause, InternalMessageBundle.AGENT_SERVICE_PROXY__PROVISION_RELEASE_UNITS_ERROR,
					this);
		}
	}

	/**
	 * Resolves a method named provisionReleaseUnits that takes a Map and is expected to return a
	 * Map.
	 */
	private Method method_provisionReleaseUnits() throws OSGiLauncherException {
		if (method_provisionReleaseUnits == null)
			method_provisionReleaseUnits = proxyReflect(class_AgentService(), Map.class, "provisionReleaseUnits",
					Map.class);
		return method_provisionReleaseUnits;
	}

	private Class<?> class_AgentService() throws OSGiLauncherException {
		if (class_AgentService == null)
			class_AgentService = proxyReflect("com.tibco.amf.hpa.core.runtime.osgi.agent.AgentService");
		return class_AgentService;
	}

}
