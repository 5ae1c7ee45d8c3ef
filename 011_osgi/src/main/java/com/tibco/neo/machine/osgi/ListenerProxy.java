/*
 * Memberless type that OSGiLauncher.start takes as listeners and hands on to the framework.
 */
package com.tibco.neo.machine.osgi;

public interface ListenerProxy
{
}
