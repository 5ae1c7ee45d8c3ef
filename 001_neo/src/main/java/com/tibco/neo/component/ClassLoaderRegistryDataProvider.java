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

/**
 * Minimal implementation of <code>RegistryDataProvider</code>, providing
 * <code>RegistryData</code> objects from a provider defined by a
 * <code>ClassLoader</code>.
 * 
 * Instances of this class are not thread-safe.
 * 
 */


public class ClassLoaderRegistryDataProvider extends RegistryDataProvider
{

  // Data members

  private HashSet<String> alreadySeen;
  /**
   * Both enumerations are created on the first call to nextManifest or nextPluginDesc and kept
   * until exhausted.
   */
  private Enumeration<URL> manifestIter;
  private Enumeration<URL> pluginIter;
  private ClassLoader classLoader;
  private HashMap<String, ResourceBundle> resourceBundleMap;


  // Public constructors

  /** Constructor.
    * @param classLoader Class loader to use.
    * @exception IOException Communications error.
    */
       
  public ClassLoaderRegistryDataProvider (ClassLoader classLoader)
      throws IOException
  {
    super ();
    // One set serves both kinds of file, so a URL returned once is never returned again by either
    // method.
    this.alreadySeen = new HashSet<String>();
    this.classLoader = classLoader;
    this.manifestIter = null;
    this.pluginIter = null;
    this.resourceBundleMap = new HashMap<String, ResourceBundle>();
  }
    
  
  // Public methods

  /** Return the class loader that was used in the constructor. */
  
  public ClassLoader getClassLoader ()
  {
    return classLoader;
  }

  /** Get the next MANIFEST.MF files, if any, making sure that no
    * duplicate files are returned.
    * @exception IOException Communications error.
    */

  @Override
  public RegistryData nextManifest ()
      throws IOException
  {
    // Loops only to skip URLs already returned. Returns null once the class loader has nothing
    // left.
    while (true)
    {
      if (manifestIter == null)
      {
        manifestIter = classLoader.getResources ("META-INF/MANIFEST.MF");
      }
      if (! manifestIter.hasMoreElements ())
      {
        return null;
      }
      URL manifestURL = manifestIter.nextElement ();
      String urlStr = manifestURL.toString ();
      String baseURI = getBaseFromURL (urlStr, "META-INF/MANIFEST.MF");
      if (alreadySeen.contains (urlStr))
      {
        continue;
      }
      alreadySeen.add (urlStr);
      URLConnection conn = manifestURL.openConnection ();
      conn.setUseCaches (false);
      // The open stream is handed to the returned RegistryData, and this method does not close it.
      return new RegistryData (conn.getInputStream (), urlStr, baseURI,
          new ClassLoaderResourceResolver (baseURI));
    }
  }

  /** Get the next plugin.xml files, if any, making sure that no
    * duplicate files are returned.
    * @exception IOException Communications error.
    */

  @Override
  public RegistryData nextPluginDesc ()
      throws IOException
  {
    while (true)
    {
      if (pluginIter == null)
      {
        pluginIter = classLoader.getResources ("plugin.xml");
      }
      if (! pluginIter.hasMoreElements ())
      {
        return null;
      }
      URL pluginURL = pluginIter.nextElement ();
      String urlStr = pluginURL.toString ();
      String baseURI = getBaseFromURL (urlStr, "plugin.xml");
      if (alreadySeen.contains (urlStr))
      {
        continue;
      }
      alreadySeen.add (urlStr);
      URLConnection conn = pluginURL.openConnection ();
      conn.setUseCaches (false);
      return new RegistryData (conn.getInputStream (), urlStr, baseURI,
          new ClassLoaderResourceResolver (baseURI));
    }
  }

  /**
   * Shares the provider's class loader and bundle map, so properties loaded for one descriptor
   * stay available to later ones.
   */
  class ClassLoaderResourceResolver implements ResourceResolver
  {
    public ClassLoaderResourceResolver (String baseURL) {
      this.baseURL = baseURL;
    }
    public void loadResources (String resourceName) {
      resourceName += PROPERTIES_SUFFIX;
      // Loaded bundles are stored under their own full URL, so this check hits only for a file at
      // baseURL + name. For example, baseURL "jar:file:/a.jar!/" and name "plugin" give the key
      // "jar:file:/a.jar!/plugin.properties".
      String key = makeResourceKey (baseURL, resourceName);
      ResourceBundle resourceBundle =
          resourceBundleMap.get (key);
      if (resourceBundle != null)
      {
	      // This bundle is already loaded -- optimize this so we don't have
	      // to do it again.
	      return;
      }
	    HashSet<String> alreadySeen = new HashSet<String>();
      Enumeration<URL> urlEnum;
      try {
	      // Every copy of the file on the class path is loaded, each under its own URL, not just
	      // the copy at this base.
	      urlEnum = classLoader.getResources (resourceName);
	    } catch (IOException e) {
	      // Ignore any error and return;
		    // we've done the best we could.
		    return;
	    }
      while (urlEnum.hasMoreElements ()) {
        URL propertiesURL = urlEnum.nextElement ();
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
            resourceBundleMap.put (urlStr, bundle);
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
    public String translate (String resourceName, String text) {
      // Only text starting with '%' is translated, using the rest of the text as the key. text
      // must not be null, and empty text comes back unchanged. A missing bundle or key also
      // returns the text unchanged.
      if (resourceName != null && text.length () > 0 && text.charAt (0) == '%')
      {
	      String key = makeResourceKey (baseURL, resourceName + PROPERTIES_SUFFIX);
        ResourceBundle resourceBundle =
            resourceBundleMap.get (key);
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

    private String baseURL;
    private static final String PROPERTIES_SUFFIX = ".properties";
  }
}
