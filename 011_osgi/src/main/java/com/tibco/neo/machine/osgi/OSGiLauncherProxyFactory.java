/*
 * Builds proxies over the OSGi framework and over three services reached through a bundle context
 * proxy: the agent service, PackageAdmin and StartLevel. Each service is fetched in two steps.
 * First a reference is looked up by service class name, then the service is taken from that
 * reference, and the service step rejects a null reference. The required flag decides whether a
 * missing reference or service raises an OSGiLauncherException or is handed back to the caller.
 */
package com.tibco.neo.machine.osgi;

import com.tibco.neo.machine.osgi.internal.AgentServiceProxyImpl;
import com.tibco.neo.machine.osgi.internal.FrameworkProxyImpl;
import com.tibco.neo.machine.osgi.internal.InternalMessageBundle;
import com.tibco.neo.machine.osgi.internal.PackageAdminProxyImpl;
import com.tibco.neo.machine.osgi.internal.StartLevelProxyImpl;
import com.tibco.neo.machine.osgi.internal.Util;

public class OSGiLauncherProxyFactory {

	/**
	 * A null framework gives null rather than a proxy, so callers must check the result before
	 * use.
	 */
	public static FrameworkProxy createFrameworkProxy(Object framework) throws OSGiLauncherException {
		return (framework != null) ? new FrameworkProxyImpl(framework) : null;
	}

	/**
	 * The agent service is looked up by a literal class name. The other two services take their
	 * names from constants on their proxy interfaces.
	 */
	public static ServiceReferenceProxy getAgentServiceReference(BundleContextProxy bundleContextProxy,
			boolean required) throws OSGiLauncherException {
		Util.assertNotNull(bundleContextProxy, "bundleContextProxy");
		ServiceReferenceProxy serviceReferenceProxy = bundleContextProxy
				.getServiceReference("com.tibco.amf.hpa.core.runtime.osgi.agent.AgentService");
		// With required false, a missing reference comes back as null for the caller to handle.
		if (serviceReferenceProxy == null && required)
			throw new OSGiLauncherException(InternalMessageBundle.AGENT_SERVICE_PROXY__GET_REQUIRED_SERVICE_ERROR);
		return serviceReferenceProxy;
	}

	/**
	 * Expects the reference from getAgentServiceReference. A null reference fails the assertion
	 * before the context is asked for the service.
	 */
	public static AgentServiceProxy getAgentService(BundleContextProxy bundleContextProxy,
			ServiceReferenceProxy serviceReferenceProxy, boolean required) throws OSGiLauncherException {
		Util.assertNotNull(bundleContextProxy, "bundleContextProxy");
		Util.assertNotNull(serviceReferenceProxy, "serviceReferenceProxy");
		ServiceProxy serviceProxy = bundleContextProxy.getService(serviceReferenceProxy);
		if (serviceProxy == null && required)
			throw new OSGiLauncherException(InternalMessageBundle.AGENT_SERVICE_PROXY__GET_REQUIRED_SERVICE_ERROR);
		// This null return must stay ahead of the wrapping, because the AgentServiceProxyImpl
		// constructor calls proxyGetObject on the service it receives.
		if (serviceProxy == null)
			return null;
		return new AgentServiceProxyImpl(serviceProxy);
	}

	public static ServiceReferenceProxy getPackageAdminServiceReference(BundleContextProxy bundleContextProxy,
			boolean required) throws OSGiLauncherException {
		Util.assertNotNull(bundleContextProxy, "bundleContextProxy");
		ServiceReferenceProxy serviceReferenceProxy = bundleContextProxy
				.getServiceReference(PackageAdminProxy.ORG_OSGI_SERVICE_PACKAGEADMIN);
		if (serviceReferenceProxy == null && required)
			throw new OSGiLauncherException(
					InternalMessageBundle.PACKAGE_ADMIN_PROXY__GET_REQUIRED_SERVICE_REFERENCE_ERROR);
		return serviceReferenceProxy;
	}

	/**
	 * Pairs with getPackageAdminServiceReference. When that method returns null under required
	 * false, the caller must not pass the null here, since the assertion rejects it.
	 */
	public static PackageAdminProxy getPackageAdminService(BundleContextProxy bundleContextProxy,
			ServiceReferenceProxy serviceReferenceProxy, boolean required) throws OSGiLauncherException {
		Util.assertNotNull(bundleContextProxy, "bundleContextProxy");
		Util.assertNotNull(serviceReferenceProxy, "serviceReferenceProxy");
		ServiceProxy serviceProxy = bundleContextProxy.getService(serviceReferenceProxy);
		if (serviceProxy == null && required)
			throw new OSGiLauncherException(InternalMessageBundle.PACKAGE_ADMIN_PROXY__GET_REQUIRED_SERVICE_ERROR);
		return new PackageAdminProxyImpl(serviceProxy);
	}

	public static ServiceReferenceProxy getStartLevelServiceReference(BundleContextProxy bundleContextProxy,
			boolean required) throws OSGiLauncherException {
		Util.assertNotNull(bundleContextProxy, "bundleContextProxy");
		ServiceReferenceProxy serviceReferenceProxy = bundleContextProxy
				.getServiceReference(StartLevelProxy.ORG_OSGI_SERVICE_STARTLEVEL);
		if (serviceReferenceProxy == null && required)
			throw new OSGiLauncherException(
					InternalMessageBundle.START_LEVEL_PROXY__GET_REQUIRED_SERVICE_REFERENCE_ERROR);
		return serviceReferenceProxy;
	}

	/**
	 * Pairs with getStartLevelServiceReference. When that method returns null under required
	 * false, the caller must not pass the null here, since the assertion rejects it.
	 */
	public static StartLevelProxy getStartLevelService(BundleContextProxy bundleContextProxy,
			ServiceReferenceProxy serviceReferenceProxy, boolean required) throws OSGiLauncherException {
		Util.assertNotNull(bundleContextProxy, "bundleContextProxy");
		Util.assertNotNull(serviceReferenceProxy, "serviceReferenceProxy");
		ServiceProxy serviceProxy = bundleContextProxy.getService(serviceReferenceProxy);
		if (serviceProxy == null && required)
			throw new OSGiLauncherException(InternalMessageBundle.START_LEVEL_PROXY__GET_REQUIRED_SERVICE_ERROR);
		return new StartLevelProxyImpl(serviceProxy);
	}
}
