/*
 * Launcher view of the OSGi StartLevel service. It reads and sets the framework level, a single
 * bundle's level, and the level given to newly installed bundles.
 */
package com.tibco.neo.machine.osgi;

public interface StartLevelProxy extends ServiceProxy {
	/**
	 * Service name passed to getServiceReference when the factory looks up this service.
	 */
	public static final String ORG_OSGI_SERVICE_STARTLEVEL = "org.osgi.service.startlevel.StartLevel";

	public int getStartLevel() throws OSGiLauncherException;

	public void setStartLevel(int startLevel) throws OSGiLauncherException;

	public int getBundleStartLevel(BundleProxy bundleProxy) throws OSGiLauncherException;

	public void setBundleStartLevel(BundleProxy bundleProxy, int startLevel) throws OSGiLauncherException;

	public int getInitialBundleStartLevel() throws OSGiLauncherException;

	public void setInitialBundleStartLevel(int startLevel) throws OSGiLauncherException;
}
