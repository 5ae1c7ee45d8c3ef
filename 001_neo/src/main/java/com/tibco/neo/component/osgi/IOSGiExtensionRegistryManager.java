package com.tibco.neo.component.osgi;

import com.tibco.neo.component.ExtensionRegistry;
import com.tibco.neo.exception.ContainingException;

import org.osgi.framework.Bundle;

/**
 * Registered as a framework service alongside the concrete class; both lookups can fail with
 * ContainingException.
 */
public interface IOSGiExtensionRegistryManager
{
   //returns a merged extension registry across all bundles
   public ExtensionRegistry getRegistry () throws ContainingException;
   //returns an extension registry of the bundles reachable from the given bundle
   public ExtensionRegistry getRegistry (Bundle bundle) throws ContainingException;
}
