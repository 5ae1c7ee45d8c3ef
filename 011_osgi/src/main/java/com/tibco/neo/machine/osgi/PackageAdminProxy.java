/*
 * Launcher view of the OSGi PackageAdmin service. The constant is the service name that the
 * factory looks up.
 */
package com.tibco.neo.machine.osgi;

/**
 * Proxy for the OSGi PackageAdmin service.
 */
public interface PackageAdminProxy extends ServiceProxy {
	public static final String ORG_OSGI_SERVICE_PACKAGEADMIN = "org.osgi.service.packageadmin.PackageAdmin";

	public void refreshPackages(BundleProxy[] bundleProxies) throws OSGiLauncherException;

	public boolean resolveBundles(BundleProxy[] bundleProxies) throws OSGiLauncherException;
}
