/*
 * Resolves %-prefixed texts in descriptors to localized strings from .properties files found
 * through a class loader. loadResources reads every copy of a named properties file into the
 * shared resourceBundleMap. translate later looks a bundle up by the key baseURL plus name plus
 * .properties, so loadResources must be called for a name before translate can resolve it.
 */
package com.tibco.neo.component;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

class ClassLoaderResourceResolver implements ResourceResolver
{
	public ClassLoaderResourceResolver (ClassLoader classLoader, String baseURL,
			HashMap<String, ResourceBundle> resourceBundleMap) {
		this.classLoader = classLoader;
		this.baseURL = baseURL;
		this.resourceBundleMap = resourceBundleMap;
	}
	/**
	 * Each copy found is stored under its full URL string, so one call also fills entries for
	 * other bases sharing the map, while the early return checks only this resolver's key. A URL
	 * that fails to read is skipped, and a failure to enumerate leaves the map unchanged.
	 */
	public void loadResources (String resourceName) {
		resourceName += PROPERTIES_SUFFIX;
		String key = makeResourceKey (baseURL, resourceName);
		ResourceBundle resourceBundle = resourceBundleMap.get(key);
		if (resourceBundle != null)
		{
			// This bundle is already loaded -- optimize this so we don't have
			// to do it again.
			return;
		}
		HashSet<String> alreadySeen = new HashSet<>();
		Enumeration<URL> urlEnum;
		try {
			urlEnum = classLoader.getResources (resourceName);
		} catch (IOException e) {
			// Ignore any error and return;
			// we've done the best we could.
			return;
		}
		while (urlEnum.hasMoreElements ()) {
			URL propertiesURL = urlEnum.nextElement();
			String urlStr = propertiesURL.toString ();
			InputStream inputStream = null;
			if (! alreadySeen.contains (urlStr))
			{
				alreadySeen.add (urlStr);
				try {
					URLConnection conn = propertiesURL.openConnection ();
					conn.setUseCaches (false);
					inputStream = conn.getInputStream ();
					ResourceBundle bundle = new PropertyResourceBundle (inputStream);
					// For example, with base B and name plugin, translate finds this bundle only
					// if urlStr equals B followed by plugin.properties.
					resourceBundleMap.put(urlStr, bundle);
				} catch (IOException e) {
					// No resources available from this URL, so silently skip it.
				} finally {
					if (inputStream != null)
					{
						try {
							inputStream.close ();
						} catch (IOException e) {}
					}
				}
			}
		}
	}
	/**
	 * Only text starting with % is translated, using the rest as the key, so "%label" looks up
	 * "label". A null resourceName, empty text, missing bundle or missing key returns the text
	 * unchanged.
	 */
	public String translate (String resourceName, String text) {
		if (resourceName != null && text.length () > 0 && text.charAt (0) == '%')
		{
			String key = makeResourceKey (baseURL, resourceName + PROPERTIES_SUFFIX);
			ResourceBundle resourceBundle = resourceBundleMap.get(key);
			if (resourceBundle != null)
			{
				try {
					return resourceBundle.getString (text.substring (1));
				} catch (Exception e) {
					// Return the original text.
				}
			}
		}
		return text;
	}
	private String makeResourceKey (String baseURL, String resourceName) {
		return baseURL + resourceName;
	}

	private ClassLoader classLoader;
	private String baseURL;
	private HashMap<String, ResourceBundle> resourceBundleMap;
	private static final String PROPERTIES_SUFFIX = ".properties";
}
