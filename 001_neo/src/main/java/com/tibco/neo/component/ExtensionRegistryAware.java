package com.tibco.neo.component;

/**
 * Implemented by objects that can use an ExtensionRegistry
 */
public interface ExtensionRegistryAware {

    /**
     * Receives the registry the implementer should use for extension lookups.
     */
    void setExtensionRegistry(ExtensionRegistry registry);
}
