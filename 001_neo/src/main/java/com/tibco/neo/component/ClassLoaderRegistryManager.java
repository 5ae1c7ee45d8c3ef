/*
 * Provides helpers for registry managers that read localized text through a ClassLoader.
 * getBaseFromURL strips a known suffix from a URL string. The inner resolver loads every matching
 * .properties resource visible to its ClassLoader into a caller-supplied map of ResourceBundles.
 * translate later answers %-prefixed keys from that map and passes any other key through
 * unchanged.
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

/**
 * Base class for registry managers that load their resources through a ClassLoader.
 */
public abstract class ClassLoaderRegistryManager
{
    /**
     * Returns the base form of a URL with the given suffix.
     * <ul>
     * <li>If the given URL ends with the given suffix, returns the portion without the suffix.</li>
     * <li>Otherwise, returns the given URL.</li>
     * </ul>
     */
    protected String getBaseFromURL( String url, String suffix )
    {
        // Example: url "a/b.properties" (14 chars) with suffix ".properties" (11 chars) gives
        // substring(0, 3), which is "a/b". An empty suffix always matches and returns the whole
        // URL.
        int len = url.length();
        int suffLen = suffix.length();
        if( url.endsWith( suffix ) )
            return url.substring( 0, len - suffLen );
        else
            return url;
    }

    /**
     * Implementation of ResourceResolver for resolving resources loaded from a ClassLoader.
     */
    protected class ClassLoaderResourceResolver implements ResourceResolver
    {
        private static final String PROPERTIES_SUFFIX = ".properties";
        
        private String rootPath;
        private ClassLoader classLoader;
        /**
         * This is the same map instance the caller passed in, so bundles stored here are visible
         * to the caller and to any resolver sharing it.
         */
        private HashMap<String, ResourceBundle> bundles;
    
        public ClassLoaderResourceResolver( ClassLoader classLoader, String rootPath, HashMap<String, ResourceBundle> bundles )
        {
            this.classLoader = classLoader;
            this.rootPath = rootPath;
            this.bundles = bundles;
        }
        
        public void loadResources( String baseName )
        {
            String file = baseName + PROPERTIES_SUFFIX;
            String f = concat( rootPath, file );
            ResourceBundle bundle = bundles.get( f );
            if( bundle != null )
                return;
                
            // getResources may list one URL more than once, so this set makes each URL be read and
            // stored only once.
            HashSet<String> scanned = new HashSet<String>();
            
            Enumeration<URL> e;
            try
            {
                e = classLoader.getResources( file );
            }
            catch( IOException ex )
            {
                return;
            }

            while( e.hasMoreElements() )
            {
                URL res = e.nextElement();
                String key = res.toString();
                
                if( scanned.contains( key ) )
                    continue;
                else
                    scanned.add( key );
                
                InputStream is = null;
                try
                {
                    URLConnection uc = res.openConnection();
                    // Turns off the connection cache so the stream reads the resource's current
                    // content.
                    uc.setUseCaches( false );
                    is = uc.getInputStream();
                    bundle = new PropertyResourceBundle( is );
                    // Each resource is stored under its own URL string, so copies of one file from
                    // different class path entries do not overwrite each other.
                    bundles.put( key, bundle );
                }
                catch( IOException ex )
                {
                }
                finally
                {
                    // A failed open or parse skips only this URL. The stream is closed either way,
                    // and the loop goes on to the next resource.
                    if( is != null )
                    {
                        try { is.close(); } catch( IOException ex ) {}
                    }
                }
            }
        }
        
        public String translate( String baseName, String key )
        {
            // Only keys starting with '%' are looked up, with the '%' removed, so "%title" asks
            // the bundle for "title". An empty key, a null baseName, a missing bundle or a missing
            // entry all return the key unchanged.
            if( baseName != null && key.length() > 0 && key.charAt( 0 ) == '%' )
            {
                ResourceBundle bundle = bundles.get( concat( rootPath, baseName + PROPERTIES_SUFFIX ) );
                if( bundle != null )
                    try { return bundle.getString( key.substring( 1 ) ); }
                    catch( Exception ex ) {}
            }
            
            return key;
        }
        
        private String concat( String s1, String s2 )
        {
            return s1 + s2;
        }
    }    
}
