package com.tibco.neo.component;

import java.io.InputStream;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Resource Resolver operating on a property resource assumed
 * to be in file <bare base name>.properties in the plugin zip file
 */
class JarResourceResolver implements ResourceResolver {
    private static final String PROPERTIES_SUFFIX = ".properties"; //$NON-NLS-1$

    private ResourceBundle resourceBundle;
    private ZipFile pluginZipFile;

    
    /**
     * Constructor. Pass in the plugin zip file from which the properties files are read.
     * @param pluginZipFile the zip file containing the resources
     */
    public JarResourceResolver(ZipFile pluginZipFile) {
        this.pluginZipFile = pluginZipFile;
    }

    /**
     * A missing entry or a failed read leaves resourceBundle as it was. If nothing loaded before,
     * translate passes every text through.
     */
    public void loadResources(String resourceName) {
        ZipEntry ent = pluginZipFile.getEntry(resourceName + PROPERTIES_SUFFIX);
        if (ent == null) {
            return; // Malformed package- missing properties file
        }
        // The stream is closed whether or not the bundle loads.
        try (InputStream is = pluginZipFile.getInputStream(ent)) {
            resourceBundle = new PropertyResourceBundle(is);
        } catch (Exception e) {
            // Carry on and don't load a resource bundle
        }
    }

    public String translate(String resourceName, String text) {
        // Only text starting with '%' is a key, and the '%' is dropped for the lookup. Empty text
        // is returned as is.
        if (resourceName == null || !(text.length() > 0) || text.charAt(0) != '%' || resourceBundle == null) {
            return text;   // If these conditions exist, text to translate isn't a message key
        }
        try {
            return resourceBundle.getString(text.substring(1));
        } catch (Exception e) {
            return text;    // If the translation isn't found, return the text in the plugin desc file
        }       
    }

}
