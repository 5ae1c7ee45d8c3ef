/*
 * Builds extension registries from the plugin.xml, fragment.xml and tibco_plugin.xml files of
 * Eclipse-style plug-ins, which are either directories or jar bundles, and keeps one default
 * registry per thread. A plug-in directory is listed through the optional filter and sorted, and
 * the result goes to the collection-based loadRegistry. That method sends each entry to the folder
 * or jar loader, which parses only when the component registry manager's OSGi map has a Bundle for
 * the entry's absolute path. Failures from every step go into one shared ContainingException,
 * which is thrown after the first plug-in that produced any.
 */
package com.tibco.neo.component;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.model.componentjar.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supports Eclipse plugin.xml directories.
 */

public class FolderExtensionRegistryManager implements DefaultExtensionRegistryProvider {

    /**
     * Reads this thread's value only, so a registry set on another thread is not visible here;
     * returns null if the calling thread never called setDefaultRegistry.
     */
    public ExtensionRegistry getDefaultRegistry() {
        return extensionRegistryThreadLocal.get();
    }

    /**
     * Sets the default extension registry for the current thread.
     * @param defaultRegistry the default extension registry for the current thread
     */
    public void setDefaultRegistry(ExtensionRegistry defaultRegistry) {
        extensionRegistryThreadLocal.set(defaultRegistry);
    }

    /**
     * Creates a new extension registry from plugin.xml resources in an Eclipse plug-in directory.
     * @param pluginFolder the Eclipse plug-in directory
     * @param filter optional filter for ignoring plug-in directories
     * @return a newly created extension registry
     * @throws ContainingException if there are parse errors in the extension XML
     */
    public ExtensionRegistry createRegistry(File pluginFolder, FilenameFilter filter, FolderComponentRegistryManager componentRegistryManager)
            throws ContainingException {
        // Each call fills a new registry, so registries returned by earlier calls are not changed.
        ExtensionRegistry er = new ExtensionRegistry();
        loadRegistry(er, pluginFolder, filter, componentRegistryManager);
        return er;
    }

    /**
     * Creates a new extension registry from the given plug-in files.
     * @return a newly created extension registry
     * @throws ContainingException if there are parse errors in the extension XML
     */
    public ExtensionRegistry createRegistry(Collection<File> bundleFiles, FolderComponentRegistryManager componentRegistryManager)
            throws ContainingException {
        ExtensionRegistry er = new ExtensionRegistry();
        loadRegistry(er, bundleFiles, componentRegistryManager);
        return er;
    }

    /**
     * Loads the given extension registry from plugin.xml resources in the given Eclipse plug-in directory.
     * @param extensionRegistry the extension registry to load
     * @param pluginFolder the Eclipse plug-in directory
     * @param filter optional filter for ignoring plug-in directories
     * @throws ContainingException if there are parse errors in the extension XML
     */
    public void loadRegistry(ExtensionRegistry extensionRegistry, File pluginFolder, FilenameFilter filter,
            FolderComponentRegistryManager componentRegistryManager) throws ContainingException {
        if (logger.isTraceEnabled())
            logger.trace("creating extension registry and adding info to component registry from plugin.xml resources");

        // Sort the inner Eclipse plug-in directories and then iterate them
        Collection<File> bundleFiles = new ArrayList<File>();
        // A null filter accepts every entry. listFiles returns null when the path is not a
        // readable directory, and that case fails with one IOException child; an empty directory
        // instead gives an empty registry.
        File[] pluginFolderContents = pluginFolder.listFiles(filter);
        if (pluginFolderContents == null) {
            ContainingException errors = new ContainingException(ComponentMessageBundle.EXTENSION_REGISTRY_LOAD_ERROR);
            errors.addChild(new IOException("cannot list bundle folder \"" + pluginFolder.getAbsolutePath() + "\""));
            throw errors;
        }
        // Sorting by path fixes the load order, so extensions from plug-ins whose names sort first
        // are added to the registry first.
        Arrays.sort(pluginFolderContents);
        for (File candidatePlugin : pluginFolderContents) {
            bundleFiles.add(candidatePlugin);
        }

        loadRegistry(extensionRegistry, bundleFiles, componentRegistryManager);
    }

    /**
     * Loads the given extension registry from plugin.xml resources in the given plug-in files.
     * @param extensionRegistry the extension registry to load
     * @throws ContainingException if there are parse errors in the extension XML
     */
    public void loadRegistry(ExtensionRegistry extensionRegistry, Collection<File> bundleFiles,
            FolderComponentRegistryManager componentRegistryManager) throws ContainingException {
        // This one container collects the errors of all three XML lookups for every plug-in in the
        // collection.
        ContainingException errors = new ContainingException(ComponentMessageBundle.EXTENSION_REGISTRY_LOAD_ERROR);

        for (File candidatePlugin : bundleFiles) {
            // A plug-in directory holds its XML files directly; otherwise the XML files are
            // looked up as entries inside a jar bundle
            if (candidatePlugin.isDirectory() == true) {
                loadFolderRegistry(candidatePlugin, PLUGIN_XML_FILE, extensionRegistry, componentRegistryManager, errors);
                loadFolderRegistry(candidatePlugin, FRAGMENT_XML_FILE, extensionRegistry, componentRegistryManager, errors);
                loadFolderRegistry(candidatePlugin, TIBCO_PLUGIN_XML_FILE, extensionRegistry, componentRegistryManager, errors);
            } else {
                loadJarRegistry(candidatePlugin, PLUGIN_XML_FILE, extensionRegistry, componentRegistryManager, errors);
                loadJarRegistry(candidatePlugin, FRAGMENT_XML_FILE, extensionRegistry, componentRegistryManager, errors);
                loadJarRegistry(candidatePlugin, TIBCO_PLUGIN_XML_FILE, extensionRegistry, componentRegistryManager, errors);
            }
            // Checked after each plug-in, not at the end, so loading stops at the first plug-in
            // with errors. Whatever that plug-in and the earlier ones added stays in the registry,
            // and later plug-ins are never read.
            if (errors.getChildCount() > 0) {
                throw errors;
            }
        }
        if (logger.isTraceEnabled())
            logger.trace("extension registry initialized");
    }

    /**
     * Adds the extensions of one XML file in a plug-in directory; a missing file is skipped
     * without an error.
     */
    private void loadFolderRegistry(File pluginFolder, String pluginXMLFileLeafName, ExtensionRegistry extensionRegistry,
            FolderComponentRegistryManager componentRegistryManager, ContainingException errors) {
        File pluginXMLFile = new File(pluginFolder, pluginXMLFileLeafName);
        if (pluginXMLFile.exists() == false) {
            return;
        }

        InputStream is = null;
        try {
            is = new FileInputStream(pluginXMLFile);
        } catch (IOException e) {
            if (logger.isTraceEnabled())
                logger.trace("error getting input stream for \"{}\"", new Object[] { pluginXMLFile.getAbsolutePath() }, e);
            errors.addChild(e);
            return;
        }

        // The OSGi map is keyed by absolute path. A plug-in with no entry has its XML skipped with
        // only a trace message and no error, because its extensions would have no component ID or
        // version for their owner.
        Bundle osgiBundle = componentRegistryManager.getOSGiMap().get(pluginFolder.getAbsolutePath());
        if (osgiBundle == null) {
            if (logger.isTraceEnabled())
                logger.trace("cannot find component meta-data for plugin {}, cannot parse plugin XML {}", new Object[] { pluginFolder.getAbsolutePath(), pluginXMLFile.getName() });
            try {
                is.close();
            } catch (IOException e) {
            }
            return;
        }

        // Resources named by the XML are looked up in this plug-in's own folder.
        ResourceResolver resourceResolver = new FolderResourceResolver(pluginFolder);
        parseRegistry(is, resourceResolver, extensionRegistry, osgiBundle, errors);
        try {
            is.close();
        } catch (IOException e) {
        }
    }

    /**
     * The suffix test is case-sensitive, so "a.jar" is read but "a.JAR" is skipped without an
     * error.
     */
    private void loadJarRegistry(File jarBundle, String pluginXMLFileLeafName, ExtensionRegistry extensionRegistry,
            FolderComponentRegistryManager componentRegistryManager, ContainingException errors) {
        if (jarBundle.getName().endsWith(JAR_SUFFIX) == false) {
            return;
        }

        ZipFile zipFile;
        try {
            zipFile = new ZipFile(jarBundle);
        } catch (IOException e) {
            errors.addChild(e);
            return;
        }

        // The XML is looked up only as an entry at the root of the jar.
        ZipEntry ent = zipFile.getEntry(pluginXMLFileLeafName);
        if (ent == null) {
            closeZip(zipFile);
            return;
        }

        InputStream is;
        try {
            is = zipFile.getInputStream(ent);
        } catch (IOException e) {
            if (logger.isTraceEnabled())
                logger.trace("error getting input stream for \"{}\"", new Object[] { ent.getName() }, e);
            errors.addChild(e);
            closeZip(zipFile);
            return;
        }

        Bundle osgiBundle = componentRegistryManager.getOSGiMap().get(jarBundle.getAbsolutePath());
        if (osgiBundle == null) {
            if (logger.isTraceEnabled())
                logger.trace("cannot find component meta-data for plugin {}, cannot parse plugin XML {}", new Object[] { jarBundle.getAbsolutePath(), pluginXMLFileLeafName });
            try {
                is.close();
            } catch (IOException e) {
            }
            closeZip(zipFile);
            return;
        }

        // The resolver reads from the same open ZipFile, so the zip may be closed only after
        // parsing has finished.
        ResourceResolver resourceResolver = new JarResourceResolver(zipFile);
        parseRegistry(is, resourceResolver, extensionRegistry, osgiBundle, errors);
        try {
            is.close();
        } catch (IOException e) {
        }
        closeZip(zipFile);
    }

    /**
     * Close failures are ignored, since the entry has already been read or skipped.
     */
    private void closeZip(ZipFile zipFile) {
        try {
            zipFile.close();
        } catch (IOException e) {
        }
    }

    /**
     * If the parser throws, nothing from this XML file is added. Otherwise extensions are added
     * before extension points, and a descriptor the registry rejects is recorded in errors while
     * the loop goes on with the next one.
     */
    private void parseRegistry(InputStream is, ResourceResolver resourceResolver, ExtensionRegistry extensionRegistry,
            Bundle osgiBundle, ContainingException errors) {
        PluginXMLParser parser = new PluginXMLParser();
        if (logger.isTraceEnabled())
            logger.trace(new StringBuilder("this plugin is mapped to an OSGi component \"").append(osgiBundle.getComponentID()).append(' ').append(osgiBundle.getVersion()).append('"').toString());
        try {
            parser.parse(is, resourceResolver, new ClassLoaderExtensionOwner(osgiBundle.getComponentID(), osgiBundle.getVersion()));
        } catch (ContainingException e) {
            if (logger.isTraceEnabled())
                logger.trace(new StringBuilder("plugin.xml contains parse errors: ").append(e.getMessage(true, true)).toString());
            // The parser's child errors are flattened into the shared container so that each parse
            // error stays a direct child; a parse exception without children is added as a whole.
            if (e.getChildCount() > 0) {
                errors.addChildren(e.getChildren());
            } else {
                errors.addChild(e);
            }
            return;
        }

        if (logger.isTraceEnabled())
            logger.trace(new StringBuilder("adding extensions and extension points for component \"").append(osgiBundle.getComponentID()).append(' ').append(osgiBundle.getVersion()).append('"').toString());
        Iterator<ExtensionDescriptor> extensionIterator = parser.extensionDescsIterator();
        while (extensionIterator.hasNext()) {
            ExtensionDescriptor desc = extensionIterator.next();
            if (logger.isTraceEnabled())
                logger.trace(new StringBuilder("adding extension with ID \"").append(desc.getExtensionID() == null ? "[none]" : desc.getExtensionID()).append('"').toString());
            try {
                extensionRegistry.addExtension(desc);
            } catch (BaseException e) {
                errors.addChild(e);
                if (logger.isTraceEnabled())
                    logger.trace(new StringBuilder("error adding extension: ").append(e.getMessage(true)).toString());
            }
        }
        Iterator<PointDescriptor> pointIterator = parser.extensionPointDescsIterator();
        while (pointIterator.hasNext()) {
            PointDescriptor desc = pointIterator.next();
            if (logger.isTraceEnabled())
                logger.trace(new StringBuilder("adding extension point with ID \"").append(desc.getPointID()).append('"').toString());
            try {
                extensionRegistry.addPoint(desc);
            } catch (BaseException e) {
                errors.addChild(e);
                if (logger.isTraceEnabled())
                    logger.trace(new StringBuilder("error adding extension point: ").append(e.getMessage(true)).toString());
            }
        }
    }

    /**
     * Holds the default registry of each thread separately.
     */
    private final ThreadLocal<ExtensionRegistry> extensionRegistryThreadLocal = new ThreadLocal<ExtensionRegistry>();

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Only file names with this suffix are opened as jar bundles.
     */
    private static final String JAR_SUFFIX = ".jar";
    private static final String PLUGIN_XML_FILE = "plugin.xml";
    private static final String FRAGMENT_XML_FILE = "fragment.xml";
    private static final String TIBCO_PLUGIN_XML_FILE = "tibco_plugin.xml";

}
