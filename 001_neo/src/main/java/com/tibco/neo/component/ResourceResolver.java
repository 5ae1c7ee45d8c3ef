package com.tibco.neo.component;

/**
 * Callback interface for translating text strings.
 */

public interface ResourceResolver
{
    /**
     * Load the resources with the specified baseName to be used in translations.
     *
     * @param baseName  Base name of the resource bundle to be loaded.
     */

    public void loadResources(String baseName);


    /**
     * Return the resolved string.
     *
     * @param baseName  Base name of the resource bundle.
     * @param resToResolve  String to be resolved.
     */

    public String translate(String baseName, String resToResolve);
}
