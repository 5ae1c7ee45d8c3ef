package com.tibco.neo.component.osgi;

import com.tibco.neo.component.ComponentRegistry;

import org.osgi.framework.Bundle;

/**
 * Registered as a framework service by NeoOSGiBundleActivator alongside the concrete class.
 */
public interface IOSGiComponentRegistryManager
{
   //returns a merged component registry across all bundles
   public ComponentRegistry getRegistry ();
   //returns a component registry of the bundles reachable from the given bundle
   public ComponentRegistry getRegistry (Bundle bundle);
}
