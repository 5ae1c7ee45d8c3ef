package com.tibco.neo.component.osgi;

import com.tibco.neo.component.DefaultExtensionRegistryProvider;
import com.tibco.neo.component.ExtensionDescriptor;
import com.tibco.neo.component.ExtensionRegistry;
import com.tibco.neo.component.PluginXMLParser;
import com.tibco.neo.component.PointDescriptor;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSGi-based implementation of the extension registry manager.
 * <ul>
 * <li>Extension registries are per-OSGi bundle. Each extension registry is the union of the
 *     extensions and extension points of the bundles in that bundle's bundle graph.</li>
 * <li>Extension registries are created on-demand by invoking the <tt>getRegistry(Bundle)</tt>
 *     method and cached afterwards until the bundle is removed.</li>
 * <li>The global registry returned by <tt>getRegistry()</tt> is loaded from all bundles and
 *     updated as bundles are added or removed.</li>
 * <li>Extensions and extension points are read from plugin.xml, fragment.xml or tibco_plugin.xml
 *     of each bundle, in that order.</li>
 * </ul>
 */
public class OSGiExtensionRegistryManager extends OSGiRegistryManager implements
    DefaultExtensionRegistryProvider, IOSGiExtensionRegistryManager
{
    private static final Logger LOGGER = LoggerFactory.getLogger(OSGiExtensionRegistryManager.class);
    private static final String PLUGIN_XML_PATH = "plugin.xml";
    private static final String FRAGMENT_XML_PATH = "fragment.xml";
    private static final String TIBCO_PLUGIN_XML_PATH = "tibco_plugin.xml";
    /**
     * Chooses which registry getDefaultRegistry returns on this thread. A bundle set here stays
     * until replaced.
     */
    private ThreadLocal<Bundle> threadBundle = new ThreadLocal<Bundle>();
    private ExtensionRegistry extensionRegistry;
    private Map<BundleMapKey, ExtensionRegistry> registriesByBundle = new ConcurrentHashMap<BundleMapKey, ExtensionRegistry>();
    private Map<BundleMapKey, BundleExtensions> bundleData = new ConcurrentHashMap<BundleMapKey, BundleExtensions>();

    /**
     * Constructor.
     * 
     * @param   bundleContext   the bundle context
     */
    public OSGiExtensionRegistryManager( BundleContext bundleContext )
    {
        super( bundleContext );
    }

    /**
     * {@inheritDoc}
     * 
     * <p>NOTE: This implementation returns the default registry on a thread-by-thread basis.
     *          A registry is computed for the <b>last available</b> bundle set on the thread.
     *          The last available bundle is set via <tt>setThreadLocalBundle</tt>.</p>
     */
    public ExtensionRegistry getDefaultRegistry()
    {
        try
        {
            // With a thread bundle, the registry covers only that bundle's graph; without one, it
            // covers all bundles.
            if( threadBundle.get() != null )
                return getRegistry( threadBundle.get() );
            else
                return getRegistry();
        }
        catch( ContainingException ex )
        {
            // A load error is reported to this caller as a null registry, not as an exception.
            return null;
        }
    }

    /**
     * Sets the last available bundle on the current thread.
     * 
     * @param   bundle  the bundle to set as last available on the current thread
     */
    public void setThreadLocalBundle( Bundle bundle )
    {
        this.threadBundle.set( bundle );
    }

    /**
     * Returns the entire extension registry loaded from all deployed bundles.
     * 
     * @return  the entire extension registry
     */
    public ExtensionRegistry getRegistry() throws ContainingException
    {
        return loadRegistry();
    }

    /**
     * Computes (or looks up if previously computed) the extension registry of the given
     * root bundle. The set of extensions loaded into the registry consists only of the
     * root bundle and those bundles listed in its bundle graph.
     * 
     * @param   bundle  the requested root bundle
     * @return  the extension registry associated with the given root bundle 
     */
    public ExtensionRegistry getRegistry( Bundle bundle ) throws ContainingException
    {
        return computeRegistry( bundle );
    }

    /* Called by the NeoOSGiBundleListener when a bundle is resolved. */
    void addBundle( Bundle bundle )
    {
        // Only updates an already loaded global registry. Otherwise loadRegistry reads the bundle
        // later along with all the others.
        if( extensionRegistry != null )
            addBundleExtensions( bundle, extensionRegistry, null, true );
    }

    /* Called by the NeoOSGiBundleListener when a bundle is unresolved. */
    void removeBundle( Bundle bundle )
    {
        BundleMapKey key = new BundleMapKey( bundle );
        registriesByBundle.remove( key );
        // Only this bundle's own cached registry is dropped. Registries of other root bundles
        // whose graph included it stay cached.
        bundleData.remove( key );

        if( extensionRegistry != null )
        {
            extensionRegistry.removeAllComponentID( key.getComponentID() );
            for( Bundle other : getBundleContext().getBundles() )
                if( other.getBundleId() != bundle.getBundleId()
                    && bundle.getSymbolicName().equals( other.getSymbolicName() ) )
                    addBundleExtensions( other, extensionRegistry, null, true );
        }
    }

    Collection<ExtensionDescriptor> getBundleExtensions( Bundle bundle )
    {
        BundleExtensions data = bundleData.get( new BundleMapKey( bundle ) );
        if( data != null )
            return data.getExtensions();
        else
            return null;
    }

    /**
     * Returns a registry holding only the extensions and extension points declared by the given
     * bundle itself, or null if the bundle declares none (it has no plugin file).
     *
     * @param   bundle  the bundle
     * @return  the bundle's own extension registry, or null
     */
    public ExtensionRegistry getLocalExtensionRegistry( Bundle bundle ) throws ContainingException
    {
        ExtensionRegistry registry = new ExtensionRegistry();
        registry.setAddBehavior( ExtensionRegistry.ADD_REPLACE );
        ContainingException error = addBundleExtensions( bundle, registry, null, false );
        if( error != null )
            throw error;
        return bundleData.containsKey( new BundleMapKey( bundle ) ) ? registry : null;
    }

    /*
     * Loads the extension registry from all deployed bundles.
     */
    private ExtensionRegistry loadRegistry() throws ContainingException
    {
        // The field is assigned before filling, so a load error is thrown only on the first call.
        // Later calls return the registry as it was filled.
        if( extensionRegistry == null )
        {
            ContainingException topLevelError = null;

            extensionRegistry = new ExtensionRegistry();
            extensionRegistry.setAddBehavior( ExtensionRegistry.ADD_REPLACE );

            // Errors from every bundle are gathered into one exception, so one bad bundle does not
            // stop the others from loading.
            for( Bundle bundle : getBundleContext().getBundles() )
                topLevelError = addBundleExtensions( bundle, extensionRegistry, topLevelError, true );

            if( topLevelError != null )
                throw topLevelError;
        }

        return extensionRegistry;
    }

    /*
     * Computes (or looks up if previously computed) the extension registry of the given
     * root bundle. The set of extensions loaded into the registry consists only of the
     * root bundle and those bundles listed in its bundle graph.
     */
    private ExtensionRegistry computeRegistry( Bundle rootBundle ) throws ContainingException
    {
        BundleMapKey key = new BundleMapKey( rootBundle );

        ExtensionRegistry registry = registriesByBundle.get( key );
        if( registry != null )
        {
            if( LOGGER.isDebugEnabled() )
                LOGGER.debug( "returning pre-computed extension registry for " + key );
            return registry;
        }

        if( LOGGER.isDebugEnabled() )
            LOGGER.debug( "computing extension registry for " + key );

        registry = new ExtensionRegistry();
        // Cached only if every bundle in the graph loaded without error. After an error the whole
        // graph is computed again on the next call.
        registry.setAddBehavior( ExtensionRegistry.ADD_REPLACE );

        ContainingException topLevelError = null;

        Collection<Bundle> bundles = getGraph( rootBundle );
        for( Bundle bundle : bundles )
            topLevelError = addBundleExtensions( bundle, registry, topLevelError, false );

        if( topLevelError != null )
            throw topLevelError;

        registriesByBundle.put( key, registry );
        return registry;
    }

    /*
     * Adds the extensions and extension points declared by the given bundle into the given registry.
     * If replaceOlder is true, all entries of the same component with a lower version are removed
     * from the registry first. Errors are collected into the returned top-level exception.
     */
    private ContainingException addBundleExtensions( Bundle bundle, ExtensionRegistry registry,
        ContainingException topLevelError, boolean replaceOlder )
    {
        BundleMapKey key = new BundleMapKey( bundle );
        BundleExtensions data = bundleData.get( key );
        // Parse failures and bundles without a plugin file leave no cache entry, so they are
        // retried on every call.
        if( data == null )
        {
            if( LOGGER.isDebugEnabled() )
                LOGGER.debug( "no pre-computed extensions/points for bundle " + key + ", creating" );

            try
            {
                data = parseBundleExtensions( bundle );
                if( data != null )
                    bundleData.put( key, data );
            }
            catch( ContainingException ex )
            {
                // The first error creates the top-level exception, and later errors are added to
                // it as children.
                if( topLevelError == null )
                    topLevelError = new ContainingException( OSGiMessageBundle.EXTENSION_REGISTRY_LOAD_ERROR );
                topLevelError.addChildren( ex.getChildren() );
            }
        }
        else
        {
            if( LOGGER.isDebugEnabled() )
                LOGGER.debug( "found pre-computed extensions/points for " + key );
        }

        if( data != null )
        {
            if( LOGGER.isDebugEnabled() )
                LOGGER.debug( "putting extensions/points for graph member " + key + " into registry" );

            // Example: adding version 2.0 of a component first removes its 1.x entries from this
            // registry.
            if( replaceOlder )
                registry.removeAllComponentIDBelowVersion( key.getComponentID(), key.getVersion() );

            for( PointDescriptor point : data.getPoints() )
            {
                try
                {
                    // Points are cloned for each registry. Extensions are the cached instances
                    // themselves, shared by every registry the bundle is added to.
                    registry.addPoint( (PointDescriptor) point.clone() );
                }
                catch( BaseException ex2 )
                {
                    if( topLevelError == null )
                        topLevelError = new ContainingException( OSGiMessageBundle.EXTENSION_REGISTRY_LOAD_ERROR );
                    topLevelError.addChild( ex2 );

                    if( LOGGER.isDebugEnabled() )
                        LOGGER.debug( "error putting extension point " + point.getPointID()
                            + " into registry: " + ex2.getMessage( true ) );
                }
            }

            for( ExtensionDescriptor extension : data.getExtensions() )
            {
                try
                {
                    registry.addExtension( extension );
                }
                catch( BaseException ex2 )
                {
                    if( topLevelError == null )
                        topLevelError = new ContainingException( OSGiMessageBundle.EXTENSION_REGISTRY_LOAD_ERROR );
                    topLevelError.addChild( ex2 );

                    if( LOGGER.isDebugEnabled() )
                        LOGGER.debug( "error putting extension " + extension.getExtensionID()
                            + " into registry: " + ex2.getMessage( true ) );
                }
            }
        }
        return topLevelError;
    }

    /*
     * Parses the plugin.xml (or fragment.xml, or tibco_plugin.xml) of the given bundle and returns the
     * BundleExtensions tuple containing all extensions and extension points declared in it, or null
     * if the bundle has none of these files.
     */
    private BundleExtensions parseBundleExtensions( Bundle bundle )
        throws ContainingException
    {
        PluginXMLParser pluginParser = new PluginXMLParser();
        InputStream inputStream = null;
        try
        {
            // Only the first file found is read, in the order plugin.xml, fragment.xml,
            // tibco_plugin.xml.
            URL pluginURL = bundle.getEntry( PLUGIN_XML_PATH );
            if( pluginURL == null )
            {
                pluginURL = bundle.getEntry( FRAGMENT_XML_PATH );
            }
            if( pluginURL == null )
            {
                pluginURL = bundle.getEntry( TIBCO_PLUGIN_XML_PATH );
            }
            // No plugin file means the bundle declares nothing, which is not an error.
            if( pluginURL == null )
                return null;

            inputStream = pluginURL.openStream();
            // A ContainingException from the parser propagates unchanged; only IOException is
            // wrapped below.
            pluginParser.parse( inputStream, new BundleResourceResolver( bundle ), new OSGiExtensionOwner( bundle ) );
        }
        catch( IOException ex )
        {
            ContainingException topLevelError = new ContainingException( OSGiMessageBundle.EXTENSION_REGISTRY_LOAD_ERROR );
            topLevelError.addChild( ex );
            if( LOGGER.isDebugEnabled() )
                LOGGER.debug( "cannot open plugin.xml for " + bundle.getSymbolicName() + ": "
                    + ex.getMessage() );
            throw topLevelError;
        }
        finally
        {
            if( inputStream != null )
            {
                try { inputStream.close(); } catch( IOException ex ) {}
            }
        }

        // The results are read from the parser state left by parse, so closing the stream
        // beforehand is fine.
        ArrayList<ExtensionDescriptor> extensions = new ArrayList<ExtensionDescriptor>();
        Iterator extsIterator = pluginParser.extensionDescsIterator();
        while( extsIterator.hasNext() )
            extensions.add( (ExtensionDescriptor) extsIterator.next() );

        ArrayList<PointDescriptor> points = new ArrayList<PointDescriptor>();
        Iterator pointsIterator = pluginParser.extensionPointDescsIterator();
        while( pointsIterator.hasNext() )
            points.add( (PointDescriptor) pointsIterator.next() );

        return new BundleExtensions( extensions, points );
    }

    /*
     * Tuple of extensions and extension points.
     */
    private class BundleExtensions
    {
        private Collection<ExtensionDescriptor> extensions;
        private Collection<PointDescriptor> points;

        public BundleExtensions( Collection<ExtensionDescriptor> extensions, Collection<PointDescriptor> points )
        {
            this.extensions = extensions;
            this.points = points;
        }

        public Collection<ExtensionDescriptor> getExtensions()
        {
            return extensions;
        }

        public Collection<PointDescriptor> getPoints()
        {
            return points;
        }
    }
}
