/*
 * Access to the parts of a wrapped OSGi version, and comparison with other objects.
 */
package com.tibco.neo.machine.osgi;

/**
 * Proxy for an OSGi Version.
 */
public interface VersionProxy extends Comparable<Object>, Proxy {
	public int getMajor() throws OSGiLauncherException;

	public int getMinor() throws OSGiLauncherException;

	public int getMicro() throws OSGiLauncherException;

	public String getQualifier() throws OSGiLauncherException;

	/**
	 * Unlike the getters, this declares no checked exception, because an override of
	 * Comparable.compareTo cannot add one.
	 */
	public int compareTo(final Object object);
}
