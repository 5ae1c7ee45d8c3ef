package com.tibco.neo.component;

/**
 * Holds a statically accessible default extension registry provider.
 */
public class StaticDefaultExtensionRegistryProvider
{
    /**
     * The default extension registry provider, or null if none has been set.
     */
    public static DefaultExtensionRegistryProvider defaultExtensionRegistryProvider = null;
}
