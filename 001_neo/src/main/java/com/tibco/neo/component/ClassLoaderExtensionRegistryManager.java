/*
 * Builds an extension registry from the plugin.xml, fragment.xml and tibco_plugin.xml resources
 * visible to a class loader. Each descriptor is tied to the OSGi bundle that
 * ClassLoaderComponentRegistryManager recorded at the same base URL, so that manager must have
 * loaded its registry first; descriptors with no matching bundle are dropped. Parsed extensions
 * and extension points go into the registry. Every failure is collected into one
 * ContainingException thrown after all three resource sets are processed. Separately, the class
 * keeps a per-thread default registry for DefaultExtensionRegistryProvider.
 */
package com.tibco.neo.component;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.model.componentjar.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class that creates an {@link ExtensionRegistry extension registry}
 * using a class loader.
 */
public class ClassLoaderExtensionRegistryManager implements DefaultExtensionRegistryProvider {
	/**
	 * Returns the registry set on the calling thread, or null if this thread never set one; values
	 * set on other threads are not visible here.
	 */
	public ExtensionRegistry getDefaultRegistry() {
		return extensionRegistryThreadLocal.get();
	}
	public void setDefaultRegistry(ExtensionRegistry defaultRegistry) {
		extensionRegistryThreadLocal.set(defaultRegistry);
	}
	
	/**
	 * Uses the thread's context class loader, which must not be null because getResources is
	 * called on it.
	 */
	public ExtensionRegistry createRegistry(ClassLoaderComponentRegistryManager componentRegistryManager) throws ContainingException {
		return createRegistry(componentRegistryManager, Thread.currentThread().getContextClassLoader());
	}
	public ExtensionRegistry createRegistry(ClassLoaderComponentRegistryManager componentRegistryManager, ClassLoader classLoader)
			throws ContainingException {
		ExtensionRegistry registry = new ExtensionRegistry();
		loadRegistry(registry, componentRegistryManager, classLoader);
		return registry;
	}
	public void loadRegistry(ExtensionRegistry extensionRegistry,
			ClassLoaderComponentRegistryManager componentRegistryManager) throws ContainingException {
		loadRegistry(extensionRegistry, componentRegistryManager, Thread.currentThread().getContextClassLoader());
	}
	/**
	 * All three resource enumerations are fetched before any parsing, so an IOException from any
	 * of them aborts with nothing added. They are then processed in the order plugin.xml,
	 * fragment.xml, tibco_plugin.xml, with one shared error collector and one shared properties
	 * cache.
	 */
	public void loadRegistry(ExtensionRegistry extensionRegistry,
			ClassLoaderComponentRegistryManager componentRegistryManager, ClassLoader classLoader)
			throws ContainingException {
		if(logger.isTraceEnabled()) { //NOI18N
			logger.trace("creating extension registry and adding info to component registry from plugin.xml resources"); //NOI18N
		}
		ContainingException errors = new ContainingException(ComponentMessageBundle.EXTENSION_REGISTRY_LOAD_ERROR);
		HashMap<String, ResourceBundle> resourceBundleMap = new HashMap<>();
		Enumeration<URL> pluginXMLIter;
		Enumeration<URL> fragmentXMLIter;
		Enumeration<URL> tibcoPluginXMLIter;
		try {
			pluginXMLIter = classLoader.getResources(PLUGIN_XML_FILE);
			fragmentXMLIter = classLoader.getResources(FRAGMENT_XML_FILE);
			tibcoPluginXMLIter = classLoader.getResources(TIBCO_PLUGIN_XML_FILE);
		} catch(IOException e) {
			throw new ContainingException(ComponentMessageBundle.EXTENSION_REGISTRY_LOAD_ERROR, e);
		}
		loadRegistry(pluginXMLIter, extensionRegistry, componentRegistryManager, classLoader, resourceBundleMap, errors);
		loadRegistry(fragmentXMLIter, extensionRegistry, componentRegistryManager, classLoader, resourceBundleMap, errors);
		loadRegistry(tibcoPluginXMLIter, extensionRegistry, componentRegistryManager, classLoader, resourceBundleMap, errors);
		// Thrown only after all three sets have been tried, which means the trace below is logged
		// only when no error was collected.
		if(errors.getChildCount() > 0) {
			throw errors;
		}
		if(logger.isTraceEnabled()) { //NOI18N
			logger.trace("extension registry initialized"); //NOI18N
		}
	}

	/**
	 * Handles one enumeration. Its duplicate set is local to this call, so it drops only URLs
	 * repeated within the same resource name. Found errors are added to the caller's collector
	 * rather than thrown.
	 */
	private void loadRegistry(Enumeration<URL> pluginXMLIter, ExtensionRegistry extensionRegistry,
			ClassLoaderComponentRegistryManager componentRegistryManager, ClassLoader classLoader,
			HashMap<String, ResourceBundle> resourceBundleMap, ContainingException errors) throws ContainingException {
		HashSet<String> alreadySeen = new HashSet<>();
		HashMap<String, Bundle> osgiMap = componentRegistryManager.getOSGiMap();
		while(pluginXMLIter.hasMoreElements()) {
			InputStream inputStream;
			ResourceResolver resourceResolver;
			String urlStr;
			String baseURI;
			try {
				URL pluginXMLURL = pluginXMLIter.nextElement();
				urlStr = pluginXMLURL.toString();
				// tibco_plugin.xml is checked before the plugin.xml fallback because a URL ending
				// in tibco_plugin.xml also ends in plugin.xml. The longer name must be tried first
				// so the right suffix is passed to getBaseFromURL.
				if(urlStr.endsWith(TIBCO_PLUGIN_XML_FILE)) {
					baseURI = ParserUtils.getBaseFromURL(urlStr, TIBCO_PLUGIN_XML_FILE);
				} else if(urlStr.endsWith(FRAGMENT_XML_FILE)) {
					baseURI = ParserUtils.getBaseFromURL(urlStr, FRAGMENT_XML_FILE);
				} else {
					baseURI = ParserUtils.getBaseFromURL(urlStr, PLUGIN_XML_FILE);
				}
				if(!alreadySeen.contains(urlStr)) {
					alreadySeen.add(urlStr);
					URLConnection conn = pluginXMLURL.openConnection();
					conn.setUseCaches(false);
					inputStream = conn.getInputStream();
					resourceResolver = new ClassLoaderResourceResolver(classLoader, baseURI, resourceBundleMap);
				} else {
					continue;
				}
			} catch(IOException e) {
				if(logger.isTraceEnabled()) { //NOI18N
					logger.trace("error getting next manifest stream from class loader:" + e); //NOI18N
				}
				errors.addChild(e);
				continue;
			}
			if(logger.isTraceEnabled()) { //NOI18N
				logger.trace("found manifest resource with URL \"" + urlStr //NOI18N
						+ "\", base URL for possible l10n translation is \"" + baseURI + '"'); //NOI18N
			}
			PluginXMLParser parser = new PluginXMLParser();
			// Only descriptors whose base URL matches a bundle recorded by the component manager
			// are parsed. Any other descriptor has its stream closed and is skipped with no error
			// recorded, so an empty osgiMap gives an empty registry.
			Bundle osgiBundle = osgiMap.get(baseURI);
			if(osgiBundle == null) {
				try {
					inputStream.close();
				} catch(IOException e) {}
				continue;
			}
			if(osgiBundle != null) {
				if(logger.isTraceEnabled()) { //NOI18N
					logger.trace("this plugin.xml URL is mapped to an OSGi component \"" //NOI18N
							+ osgiBundle .getComponentID() + ' ' + osgiBundle.getVersion() + '"'); //NOI18N
				}
				try {
					// The owner carries the bundle's ID and version plus this class loader, so
					// extension classes named in the descriptor are later loaded and instantiated
					// through that loader.
					parser.parse(inputStream, resourceResolver, new ClassLoaderExtensionOwner(osgiBundle.getComponentID(),
							osgiBundle.getVersion(), classLoader));
				} catch(ContainingException e) {
					if(logger.isTraceEnabled()) { //NOI18N
						logger.trace("plugin.xml contains parse errors: " + e.getMessage(true, true)); //NOI18N
					}
					// Flattened like manifest parse errors: children are copied into the collector
					// if present, else the exception itself is added; the descriptor's contents
					// are then skipped.
					if(e.getChildCount() > 0) {
						errors.addChildren(e.getChildren());
					} else {
						errors.addChild(e);
					}
					continue;
				} finally {
					try {
						inputStream.close();
					} catch(IOException e) {}
				}
				if(logger.isTraceEnabled()) { //NOI18N
					logger.trace("adding extensions and extension points for component \"" //NOI18N
							+ osgiBundle .getComponentID() + ' ' + osgiBundle.getVersion() + '"'); //NOI18N
				}
				// Extensions are added before extension points. A rejected extension is recorded
				// and the loop moves on to the next one.
				for(Iterator<ExtensionDescriptor> itor = parser.extensionDescsIterator(); itor.hasNext();) {
					ExtensionDescriptor desc = itor.next();
					if(logger.isTraceEnabled()) { //NOI18N
						logger.trace("adding extension with ID \"" //NOI18N
								+ (desc.getExtensionID() == null ? "[none]" : desc.getExtensionID()) //NOI18N
								+ '"'); 
					}
					try {
						extensionRegistry.addExtension(desc);
					} catch(BaseException e) {
						errors.addChild(e);
						if(logger.isTraceEnabled()) { //NOI18N
							logger.trace("error adding extension: " + e.getMessage(true)); //NOI18N
						}
					}
				}
				// Point failures are collected the same way, so one rejected point does not stop
				// the remaining points of this descriptor.
				for(Iterator<PointDescriptor> itor = parser.extensionPointDescsIterator(); itor.hasNext();) {
					PointDescriptor desc = itor.next();
					if(logger.isTraceEnabled()) { //NOI18N
						logger.trace("adding extension point with ID \"" //NOI18N
								+ desc.getPointID() + '"'); //NOI18N
					}
					try {
						extensionRegistry.addPoint(desc);
					} catch(BaseException e) {
						errors.addChild(e);
						if(logger.isTraceEnabled()) { //NOI18N
							logger.trace("error adding extension point: " + e.getMessage(true)); //NOI18N
						}
					}
				}
			}
		}
	}
	/**
	 * Each thread sees only the value it stored through setDefaultRegistry.
	 */
	private final ThreadLocal<ExtensionRegistry> extensionRegistryThreadLocal = new ThreadLocal<>();
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private static final String PLUGIN_XML_FILE = "plugin.xml"; //$NON-NLS-1$
	private static final String FRAGMENT_XML_FILE = "fragment.xml";
	private static final String TIBCO_PLUGIN_XML_FILE = "tibco_plugin.xml";
}
