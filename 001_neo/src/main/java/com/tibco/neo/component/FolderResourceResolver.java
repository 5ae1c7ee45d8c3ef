/*
 * Turns display text from plug-in XML that begins with '%' into the value of that key in a
 * properties file from the plug-in folder. loadResources has to be called first; until a bundle
 * loads, translate returns every text unchanged.
 */
package com.tibco.neo.component;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Used when parsing the XML from an Eclipse plug-in directory.
 */

class FolderResourceResolver implements ResourceResolver {

    /**
     * Constructor.
     * @param pluginFolder the folder with the resources
     */
    public FolderResourceResolver(File pluginFolder) {
        this.pluginFolder = pluginFolder;
    }

    /**
     * Opens resourceName plus ".properties" in the plug-in folder, for example "plugin" gives
     * plugin.properties. If the file cannot be read, any bundle loaded by an earlier call is kept.
     */
    public void loadResources(String resourceName) {
        InputStream is = null;
        try {
            is = new FileInputStream(new File(pluginFolder, new StringBuilder(String.valueOf(resourceName)).append(PROPERTIES_SUFFIX).toString()));
            resourceBundle = new PropertyResourceBundle(is);
        } catch (Exception e) {
            // A missing or unreadable properties file is ignored
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public String translate(String resourceName, String text) {
        // For example "%label" becomes the value of key "label", while a missing key or text
        // without a leading '%' comes back as given.
        if (resourceName != null && (text.length() > 0 && text.charAt(0) == '%') && resourceBundle != null) {
            try {
                return resourceBundle.getString(text.substring(1));
            } catch (Exception e) {
                // Ignore
            }
        }
        return text;
    }

    private static final String PROPERTIES_SUFFIX = ".properties";

    private ResourceBundle resourceBundle;
    private File pluginFolder;

}
