package com.tibco.neo.component;

/**
 * Interface for communicating which extension registry to use by default
 * when instantiating extensions. 
 * 
 */
public interface DefaultExtensionRegistryProvider
{
    /**
     * Registry used for instantiating extensions when no other is named.
     */
    public ExtensionRegistry getDefaultRegistry();
}
