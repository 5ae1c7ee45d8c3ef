/*
 * Builds a component registry from every META-INF/MANIFEST.MF that a class loader can see.
 * loadRegistry walks those manifests and parses each with ManifestMFParser. Only manifests that
 * yield an OSGi bundle are added to the registry. Failures are collected rather than stopping the
 * run at the first one. Each accepted bundle is also recorded in osgiMap under the base URL of its
 * manifest, and ClassLoaderExtensionRegistryManager reads that map through getOSGiMap, so this
 * loading has to run before extension descriptors are matched; the map lives on the instance and
 * grows across calls.
 */
package com.tibco.neo.component;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.model.componentjar.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassLoaderComponentRegistryManager {

	/**
	 * Uses the thread's context class loader, which must not be null because loadRegistry calls
	 * getResources on it.
	 */
	public ComponentRegistry createRegistry(Collection<String> ignoredPluginDependencies) throws ContainingException {
		return createRegistry(ignoredPluginDependencies,  Thread.currentThread().getContextClassLoader());
	}
	public ComponentRegistry createRegistry(Collection<String> ignoredPluginDependencies, ClassLoader classLoader) throws ContainingException {
		ComponentRegistry registry = new ComponentRegistry();
		loadRegistry(registry, ignoredPluginDependencies, classLoader);
		return registry;
	}
	public void loadRegistry(ComponentRegistry componentRegistry, Collection<String> ignoredPluginDependencies) throws ContainingException {
		loadRegistry(componentRegistry, ignoredPluginDependencies, Thread.currentThread().getContextClassLoader());
	}
	/**
	 * Failures in single manifests, whether reading, parsing or registry rejection, are gathered
	 * as children of one ContainingException. That exception is thrown only after every manifest
	 * has been tried, so one bad jar does not hide the good ones; only a failure of getResources
	 * itself aborts at once.
	 */
	public void loadRegistry(ComponentRegistry componentRegistry, Collection<String> ignoredPluginDependencies, ClassLoader classLoader) throws ContainingException {
		if(logger.isTraceEnabled()) { //NOI18N
			logger.trace("creating component registry from manifest resources"); //NOI18N
		}
		// Holds URL strings already handled in this call, so a manifest listed twice by the
		// enumeration is neither parsed nor registered twice.
		HashSet<String> alreadySeen = new HashSet<>();
		Enumeration<URL> manifestIter;
		try {
			manifestIter = classLoader.getResources(MANIFEST_MF_FILE);
		} catch (IOException e) {
			throw new ContainingException(ComponentMessageBundle.COMPONENT_REGISTRY_LOAD_ERROR, e);
		}
		ContainingException errors = new ContainingException(ComponentMessageBundle.COMPONENT_REGISTRY_LOAD_ERROR);
		Collection<Pattern> ignoredPatterns = ParserUtils.compilePatterns(ignoredPluginDependencies);
		// Shared by every resolver created in this call, so a properties file loaded for one
		// manifest is not read again for another.
		HashMap<String, ResourceBundle> resourceBundleMap = new HashMap<>();
		while(manifestIter.hasMoreElements()) {
			InputStream inputStream;
			ResourceResolver resourceResolver;
			String urlStr;
			String baseURI;
			try {
				URL manifestURL = manifestIter.nextElement();
				urlStr = manifestURL.toString();
				baseURI = ParserUtils.getBaseFromURL(urlStr, MANIFEST_MF_FILE);
				if(!alreadySeen.contains(urlStr)) {
					alreadySeen.add(urlStr);
					URLConnection conn = manifestURL.openConnection();
					// Caching is turned off so the connection does not hand back a previously
					// cached copy of the resource.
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
			ManifestMFParser parser = new ManifestMFParser();
			try {
				parser.parse(inputStream, resourceResolver);
			} catch(ContainingException e) {
				if(logger.isTraceEnabled()) { //NOI18N
					logger.trace("manifest contains parse errors: " + e.getMessage(true, true)); //NOI18N
				}
				// A parse exception that already aggregates errors is flattened into the
				// collector, while one with no children is added whole; the manifest is skipped
				// either way, and the finally block still closes its stream.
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
			Bundle bundle = parser.getBundle();
			// A null bundle means the manifest parsed but carried no OSGi content; it is skipped
			// without counting as an error.
			if(bundle == null) {
				if(logger.isTraceEnabled()) { //NOI18N
					logger.trace("manifest is non-OSGi, ignoring it"); //NOI18N
				}
				continue;
			}
			if(logger.isTraceEnabled()) { //NOI18N
				logger.trace("adding bundle \"" + bundle.getComponentID() //NOI18N
						+ "\" to component registry and plugin map"); //NOI18N
			}
			// The ID's string form is tested against every ignored pattern. On a match the bundle
			// is still registered, but with an empty dependency list.
			if(ParserUtils.matchesOneOf(ignoredPatterns, bundle.getComponentID().toString())) {
				if(logger.isTraceEnabled()) { //NOI18N
					logger.trace("ignored-dependency regexp match -- removing bundle \"" //NOI18N
							+ bundle.getComponentID() + "\" dependencies"); //NOI18N
				}
				bundle.getDependencies().clear();
			}
			// Keyed by base URL so the extension loader can pair a plugin descriptor in the same
			// location with this bundle; the entry stays even if addComponent below rejects the
			// bundle.
			osgiMap.put(baseURI, bundle);
			try {
				componentRegistry.addComponent(bundle);
			} catch(BaseException e) {
				errors.addChild(e);
			}
		}
		if(logger.isTraceEnabled()) { //NOI18N
			logger.trace("created component registry"); //NOI18N
		}
		if(errors.getChildCount() > 0) {
			throw errors;
		}
	}
	HashMap<String, Bundle> getOSGiMap() {
		return osgiMap;
	}
	private final HashMap<String, Bundle> osgiMap = new HashMap<>();
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private static final String META_INF_DIR = "META-INF"; //$NON-NLS-1$
	private static final String MANIFEST_MF_LEAF = "MANIFEST.MF"; //$NON-NLS-1$
	/**
	 * Resolves to META-INF/MANIFEST.MF, the name passed to getResources and stripped from each URL
	 * to get its base.
	 */
	private static final String MANIFEST_MF_FILE = META_INF_DIR + '/' + MANIFEST_MF_LEAF;
}
