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
import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads a component registry from a folder of OSGi bundles or a collection of bundle folders/jar files, 
 * keeping a map of bundle file paths to parsed bundles.
 */
public class FolderComponentRegistryManager {
    
    public FolderComponentRegistryManager() {
    }

    public ComponentRegistry createRegistry(File pluginFolder, FilenameFilter filter, Collection<String> ignoredPluginDependencies) throws ContainingException {
        ComponentRegistry cr = new ComponentRegistry();
        loadRegistry(cr, pluginFolder, filter, ignoredPluginDependencies);
        return cr;
    }

    public ComponentRegistry createRegistry(Collection<File> bundleFiles, Collection<String> ignoredPluginDependencies) throws ContainingException {
        ComponentRegistry cr = new ComponentRegistry();
        loadRegistry(cr, bundleFiles, ignoredPluginDependencies);
        return cr;
    }

    /**
	 * loads details of all bundles in the specified bundle folder, in sorted file order.
	 * @param componentRegistry component registry to load
     * @param pluginFolder bundle folder
     * @param filter including file filter (can be null)
     * @param ignoredPluginDependencies regular expression list of plugin dependencies to ignore
	 */
    public void loadRegistry(ComponentRegistry componentRegistry, File pluginFolder, FilenameFilter filter,
    		Collection<String> ignoredPluginDependencies) throws ContainingException {
		if (logger.isTraceEnabled()) {
			logger.trace("creating component registry from manifest resources in \"{}\"", new Object[] { pluginFolder });
		}
		Collection<File> bundleFiles = new ArrayList<File>();
		File[] pluginFolderContents = pluginFolder.listFiles(filter);
		if (pluginFolderContents == null) {
			ContainingException errors = new ContainingException(ComponentMessageBundle.COMPONENT_REGISTRY_LOAD_ERROR);
			errors.addChild(new IOException("cannot list bundle folder \"" + pluginFolder.getAbsolutePath() + "\""));
			throw errors;
		}
        // Sorting loads bundles in a fixed name order, independent of the order the file system
        // lists them.
        Arrays.sort(pluginFolderContents);

        for (File candidatePlugin : pluginFolderContents) {
            bundleFiles.add(candidatePlugin);
        }
		loadRegistry(componentRegistry, bundleFiles, ignoredPluginDependencies);
	}

    public void loadRegistry(ComponentRegistry componentRegistry, Collection<File> bundleFiles, 
    		Collection<String> ignoredPluginDependencies) throws ContainingException {
        
		ContainingException errors = new ContainingException(ComponentMessageBundle.COMPONENT_REGISTRY_LOAD_ERROR);
		Collection<Pattern> ignoredPatterns = ParserUtils.compilePatterns(ignoredPluginDependencies);
		for (File candidatePlugin : bundleFiles) {
			Bundle bundle;
		    // Folders are treated as unpacked bundles. Every other file goes through the jar path,
		    // which skips names not ending in ".jar".
		    if (candidatePlugin.isDirectory()) {
		    	bundle = parseFolderBundleManifest(candidatePlugin, errors);
		    }
		    else {
		    	bundle = parseJarBundleManifest(candidatePlugin, errors);
		    }
		    
		    // A null bundle means there is no manifest, the file is not a jar, or a failure that
		    // was already recorded in errors.
		    if (bundle == null) {
		    	if (logger.isTraceEnabled()) {
			        logger.trace("manifest is non-OSGi, ignoring it");
		    	}
	            continue;
		    }
		    if (logger.isTraceEnabled()) {
		    	logger.trace("adding bundle \"" + bundle.getComponentID() + "\" to component registry and plugin map");
		    }

		    // bundles matching one of the ignored-dependency patterns have all their dependencies dropped
		    if (ParserUtils.matchesOneOf(ignoredPatterns, bundle.getComponentID().toString())) {
		    	if (logger.isTraceEnabled()) {
		    		logger.trace("ignored-dependency regexp match -- removing bundle \"" + bundle.getComponentID() + "\" dependencies");
		    	}
		    	// Dependencies are cleared in place before the bundle is added, so the registry
		    	// never receives them.
		    	bundle.getDependencies().clear();
		    }

		    // Keyed by absolute path, so loading the same path again keeps only the latest bundle.
		    // The entry is made even when addComponent fails below.
		    osgiMap.put(candidatePlugin.getAbsolutePath(), bundle);
		    
		    // Add failures are collected so the remaining bundles still load.
		    try {
                componentRegistry.addComponent(bundle);
            } catch (BaseException e) {
				errors.addChild(e);
			}
		}

		if (logger.isTraceEnabled()) {
			logger.trace("created component registry");
		}

		// Thrown only after every file has been processed. Bundles that were added successfully
		// stay in the registry.
		if (errors.getChildCount() > 0) {
			throw errors;
		}	
    }
    
    HashMap<String, Bundle> getOSGiMap() {
        return osgiMap;
    }

    /**
	 * @param unpackedBundle unpacked bundle root
	 * @param errors container for parsing errors
     * @return the bundle resolved from parsing the manifest or null
     */
	private Bundle parseFolderBundleManifest(File unpackedBundle, ContainingException errors) {
		File manifestFile = new File(new File(unpackedBundle, META_INF_FOLDER), MANIFEST_MF_LEAF);
		if (!manifestFile.exists()) {
			if (logger.isTraceEnabled()) {
				logger.trace("ignoring folder \"{}\" with no META-INF/MANIFEST.MF file", new Object[] { unpackedBundle.getAbsolutePath() });
			}
			return null;
		}
		
		FileInputStream inputStream = null;
		try {
		    inputStream = new FileInputStream(manifestFile);
		} catch (IOException e) {
	        if (logger.isTraceEnabled()) {
		        logger.trace("error getting input stream for \"{}\"", new Object[] { manifestFile.getAbsolutePath() }, e);
	        }
		    errors.addChild(e);
		    return null;
		}
        ResourceResolver resourceResolver = new FolderResourceResolver(unpackedBundle);
		Bundle bundle = parseManifestStream( inputStream, resourceResolver, errors );
		
		try {
			// Closed after parsing has finished, because the parser reads from this stream; close
			// errors are ignored.
			inputStream.close();
		} catch (IOException e) { }
		return bundle;
	}

	/**
	 * @param jarBundle jar file to parse 
	 * @param errors container for parsing errors
     * @return the bundle resolved from parsing the manifest or null
     */
	private Bundle parseJarBundleManifest(File jarBundle, ContainingException errors) {
		if (!jarBundle.getName().endsWith(JAR_SUFFIX)) {
			return null;
		}
		ZipFile zipFile;
		try {
			zipFile = new ZipFile(jarBundle);
		} catch (IOException e) {
			errors.addChild(e);
			return null;
		}
		ZipEntry ent = zipFile.getEntry(META_INF_FOLDER + "/" + MANIFEST_MF_LEAF);
		if (ent == null) {
			try {
				zipFile.close();
			} catch (IOException e) { }
			return null;
		}
		
		InputStream inputStream = null;
		try {
			inputStream = zipFile.getInputStream(ent);
		} catch (IOException e) {
	        if (logger.isTraceEnabled()) {
		        logger.trace("error getting input stream for \"{}\"", new Object[] { ent.getName() }, e);
	        }
			errors.addChild(e);
			try {
				zipFile.close();
			} catch (IOException closeError) { }
			return null;
		}
        // The ZipFile stays open until parsing ends, because the entry stream and the resolver are
        // built on it.
        ResourceResolver resourceResolver = new JarResourceResolver(zipFile);
		Bundle bundle = parseManifestStream(inputStream, resourceResolver, errors);

		try {
			zipFile.close();
		} catch (IOException e) { }
		return bundle;
	}

	/**
	 * @param inputStream stream to parse 
	 * @param errors container for parser errors
     * @param resourceResolver resolver used to get resources
     * @return the bundle resolved from parsing the manifest or null
	 */
    private Bundle parseManifestStream(InputStream inputStream, ResourceResolver resourceResolver, ContainingException errors) {
		ManifestMFParser parser = new ManifestMFParser();
		try {
			parser.parse(inputStream, resourceResolver);
		} catch (ContainingException e) {
			if (logger.isTraceEnabled()) {
				logger.trace("manifest contains parse errors: " + e.getMessage(true, true));
			}
			// The parser's child errors are flattened into the shared container. A container with
			// no children is added as a single error instead.
			if (e.getChildCount() > 0) {
	            errors.addChildren(e.getChildren());
			} else {
			    errors.addChild(e);
			}
            return null;
		}
        return parser.getBundle();
    }

    /**
     * Grows across every loadRegistry call on this manager and is never cleared.
     */
    private final HashMap<String, Bundle> osgiMap = new HashMap<String, Bundle>();
    private final Logger logger = LoggerFactory.getLogger(getClass());
    
	private static final String JAR_SUFFIX = ".jar";
	private static final String META_INF_FOLDER = "META-INF";
	private static final String MANIFEST_MF_LEAF = "MANIFEST.MF";
}
