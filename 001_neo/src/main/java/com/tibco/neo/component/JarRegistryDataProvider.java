/*
 * Collects every .jar file among the given files and, recursively, inside the given directories,
 * then hands them out one at a time as RegistryData. Two independent iterators walk the same jar
 * set, so nextManifest and nextPluginDesc each visit every jar once, skip jars lacking the wanted
 * entry and return null when exhausted. Each result carries an entry stream and a resolver that
 * both read from the still-open JarFile.
 */
package com.tibco.neo.component;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Given a set of Jar files and directories, reads the META-INF/MANIFEST.MF file of each .jar as a RegistryData. Also
 * supplies plugin descriptors, whose *.properties files are resolved from the same jar.
 */
public class JarRegistryDataProvider extends RegistryDataProvider {
    
    /**
     * Cursor for nextManifest, kept apart from pluginIter so that reading one kind of descriptor
     * does not advance the other.
     */
    private Iterator<File> manifestIter = null;
    private Iterator<File> pluginIter = null;
    
    public JarRegistryDataProvider(File jarflds[]) throws IOException {
        // The set must be complete before the iterators are made, since adding to a HashSet
        // afterwards would make them fail; jarSet is already initialized because field
        // initializers run before the constructor body.
        setupJARList(jarflds);
        manifestIter = jarSet.iterator();
        pluginIter = jarSet.iterator();
    }


    @Override
    public RegistryData nextManifest() throws IOException {
        // read the next manifest
        while (manifestIter.hasNext()) {
            File jarFile = manifestIter.next();
            // One call may open and close several jars before finding a manifest; the jar returned
            // is left open because its stream and resolver read from it.
            JarFile zipFile = new JarFile(jarFile);
            JarEntry ent = zipFile.getJarEntry("META-INF/MANIFEST.MF");
            if (ent == null) {
                zipFile.close();
                continue;
            }
            // For /opt/a.jar this gives jar:/opt/a.jar and jar:/opt/a.jar!/META-INF/MANIFEST.MF.
            String manifestURI = "jar:" + jarFile.getAbsolutePath();
            String mfuri = manifestURI + "!/" + "META-INF/MANIFEST.MF";
            return new RegistryData(zipFile.getInputStream(ent), mfuri, manifestURI, new JarFileResourceResolver(zipFile));
        }
        return null;
    }

    @Override
    public RegistryData nextPluginDesc() throws IOException {
        while (pluginIter.hasNext()) {
            File jarFile = pluginIter.next();
            JarFile zipFile = new JarFile(jarFile);
            JarEntry ent = zipFile.getJarEntry("plugin.xml");
            if (ent == null) {
                zipFile.close();
                continue;
            }
            String manifestURI = "jar:" + jarFile.getAbsolutePath();
            String mfuri = manifestURI + "!/" + "plugin.xml";
            return new RegistryData(zipFile.getInputStream(ent), mfuri, manifestURI, new JarFileResourceResolver(zipFile));
        }
        return null;
    }

    /**
     * Equal File paths collapse, so each jar is held once; iteration order is unspecified.
     */
    private Set<File> jarSet = new HashSet<File>();

    private void setupJARList(File jarDirs[]) throws IOException {
        for (File aFile : jarDirs) {
            if (aFile.isDirectory()) {
                File[] contents = aFile.listFiles();
                // A folder that cannot be listed aborts construction instead of being skipped.
                if (contents == null) {
                    throw new IOException("cannot list folder \"" + aFile.getAbsolutePath() + "\"");
                }
                setupJARList(contents);
            } else {
                // Case-sensitive match, so a.JAR is ignored, as is every non-jar file.
                if (aFile.getName().endsWith(".jar")) {
                    jarSet.add(aFile);
                }
            }
        }
    }

    class JarFileResourceResolver implements ResourceResolver {
        private ResourceBundle resourceBundle;
        private static final String PROPERTIES_SUFFIX = ".properties"; //$NON-NLS-1$
        private JarFile jarFile;
        
        /**
         * Constructor. Pass in the jar file from which the properties files are read.
         * @param jarFile the jar containing the resources
         */
        public JarFileResourceResolver(JarFile jarFile) {
            this.jarFile = jarFile;
        }
    
        public void loadResources(String resourceName) {
            // For resourceName plugin this looks up plugin.properties at the jar root; if absent,
            // resourceBundle keeps its previous value, null when nothing was loaded.
            JarEntry je = jarFile.getJarEntry(resourceName + PROPERTIES_SUFFIX);
            if (je != null) {
                InputStream is = null;
                try {
                    is = jarFile.getInputStream(je);
                    resourceBundle = new PropertyResourceBundle(is);   
                    is.close();
                } catch (IOException e) {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e1) {
                            // nothing to do
                        }
                    }
                }
            }
        }
    
        public String translate(String resourceName, String text) {
            // Only text starting with % is a key: %title looks up title, while title or an empty
            // string comes back as is.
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

}
