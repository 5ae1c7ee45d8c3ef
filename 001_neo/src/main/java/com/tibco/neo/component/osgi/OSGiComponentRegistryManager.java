/*
 * Builds component registries from the manifest headers of OSGi bundles. The global registry
 * covers every installed bundle; it is built on the first getRegistry() call and then kept current
 * by addBundle and removeBundle. Per-bundle registries hold only the bundles in that bundle's
 * graph and are cached by BundleMapKey. Both kinds draw on one cache of parsed descriptors, so
 * each manifest is parsed once until its bundle is removed. Each public or package method
 * synchronizes on the instance, which guards the three instance fields.
 */
package com.tibco.neo.component.osgi;

import com.tibco.neo.component.ComponentRegistry;
import com.tibco.neo.component.ManifestMFParser;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.model.componentjar.Bundle;
import com.tibco.neo.model.types.ComponentID;

import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSGi-based implementation of the component registry manager.
 */
public class OSGiComponentRegistryManager extends OSGiRegistryManager implements IOSGiComponentRegistryManager
{
    /**
     * One parser is shared by every instance. parse and getBundle are two calls on the parser's
     * state, so parseBundleDescriptor holds the parser's lock across both.
     */
    private static ManifestMFParser manifestParser = new ManifestMFParser();
    private static final Logger LOGGER = LoggerFactory.getLogger(OSGiComponentRegistryManager.class);
    /**
     * This stays null until the first getRegistry(). While it is null, addBundle and removeBundle
     * skip updating it, because the later load reads every bundle anyway.
     */
    private ComponentRegistry componentRegistry;
    private Map<BundleMapKey, ComponentRegistry> registriesByBundle = new HashMap<BundleMapKey, ComponentRegistry>();
    /**
     * Only successfully parsed descriptors are stored, so a manifest that failed to parse is
     * parsed again on the next request.
     */
    private Map<BundleMapKey, Bundle> bundleDescriptors = new HashMap<BundleMapKey, Bundle>();

    /**
     * Constructor.
     * 
     * @param   bundleContext   the bundle context
     */
    public OSGiComponentRegistryManager( BundleContext bundleContext )
    {
        super( bundleContext );
    }

    /**
     * {@inheritDoc}
     */
    public synchronized ComponentRegistry getRegistry()
    {
        return loadRegistry();
    }

    /**
     * {@inheritDoc}
     */
    public synchronized ComponentRegistry getRegistry( org.osgi.framework.Bundle bundle )
    {
        return computeRegistry( bundle );
    }

    synchronized void addBundle( org.osgi.framework.Bundle bundle )
    {
        if( componentRegistry != null )
            addBundleComponent( bundle, componentRegistry );
    }

    synchronized void removeBundle( org.osgi.framework.Bundle bundle )
    {
        // Both caches drop the bundle, so a later request parses and computes it again.
        BundleMapKey key = new BundleMapKey( bundle );
        registriesByBundle.remove( key );
        bundleDescriptors.remove( key );

        if( componentRegistry != null )
        {
            // The component is removed by symbolic name, which would also drop any other installed
            // version with that name. Each remaining bundle that shares the name is therefore
            // added back. The != test compares references, and the null check skips bundles
            // without a symbolic name.
            componentRegistry.removeComponent( new ComponentID( bundle.getSymbolicName() ) );
            for( org.osgi.framework.Bundle other : getBundleContext().getBundles() )
                if( other != bundle && other.getSymbolicName() != null
                    && other.getSymbolicName().equals( bundle.getSymbolicName() ) )
                    addBundleComponent( other, componentRegistry );
        }
    }

    /*
     * Loads the component registry from all deployed bundles.
     */
    private ComponentRegistry loadRegistry()
    {
        if( componentRegistry == null )
        {
            componentRegistry = new ComponentRegistry();
            // The global registry uses ADD_REPLACE, while the per-root registries built in
            // computeRegistry keep ComponentRegistry's default add behavior.
            componentRegistry.setAddBehavior( ComponentRegistry.ADD_REPLACE );

            // getBundles returns every installed bundle, not only resolved ones. Bundles whose
            // headers fail to parse are left out.
            for( org.osgi.framework.Bundle bundle : getBundleContext().getBundles() )
                addBundleComponent( bundle, componentRegistry );
        }

        return componentRegistry;
    }

    /*
     * Computes (or looks up if previously computed) the component registry of the given
     * root bundle. The set of components loaded into the registry consists only of the
     * root bundle and those bundles listed in its bundle graph.
     */
    private ComponentRegistry computeRegistry( org.osgi.framework.Bundle osgiBundle )
    {
        BundleMapKey key = new BundleMapKey( osgiBundle );
        ComponentRegistry registry = registriesByBundle.get( key );
        if( registry != null )
        {
            if( LOGGER.isDebugEnabled() )
                LOGGER.debug( "returning pre-computed component registry for " + key );
            return registry;
        }

        if( LOGGER.isDebugEnabled() )
            LOGGER.debug( "computing component registry for " + key );

        registry = new ComponentRegistry();

        // If PlatformAdmin is unavailable, or the root is unknown to its state, the graph is empty
        // and an empty registry is cached for this root.
        Collection<org.osgi.framework.Bundle> bundles = getGraph( osgiBundle );
        for( org.osgi.framework.Bundle bundle : bundles )
            addBundleComponent( bundle, registry );

        // The registry is cached even when some components failed to add. It stays cached until
        // removeBundle drops this root.
        registriesByBundle.put( key, registry );
        return registry;

    }

    /*
     * Creates (or looks up if previously created) an EMF componentjar.Bundle object from the OSGi
     * representation of the bundle (i.e. org.osgi.framework.Bundle) and adds it as a component
     * to the given registry.
     */
    private void addBundleComponent( org.osgi.framework.Bundle osgiBundle, ComponentRegistry registry )
    {
        BundleMapKey key = new BundleMapKey( osgiBundle );
        Bundle bundle = bundleDescriptors.get( key );
        if( bundle == null )
        {
            if( LOGGER.isDebugEnabled() )
                LOGGER.debug( "no pre-computed bundle descriptor for graph member " + key + ", creating" );

            // A null result means the manifest failed to parse, so the bundle is skipped for this
            // registry.
            bundle = parseBundleDescriptor( osgiBundle );
            if( bundle != null )
                bundleDescriptors.put( key, bundle );
        }
        else
        {
            if( LOGGER.isDebugEnabled() )
                LOGGER.debug( "found pre-computed bundle descriptor for graph member " + key );
        }

        if( bundle != null )
        {
            if( LOGGER.isDebugEnabled() )
                LOGGER.debug( "putting bundle descriptor for graph member " + key + " into registry" );
            try
            {
                registry.addComponent( bundle );
            }
            catch( BaseException ex )
            {
                // Add failures are only logged at debug level and otherwise ignored, which leaves
                // the component out of this registry.
                if( LOGGER.isDebugEnabled() )
                    LOGGER.debug( "error putting bundle descriptor " + bundle.getComponentID() + " into registry: "
                        + ex.getMessage( true ) );
            }
        }
    }

    /*
     * Creates an EMF componentjar.Bundle descriptor object from the given OSGi bundle object. This
     * is accomplished by parsing the manifest headers of the bundle.
     */
    private Bundle parseBundleDescriptor( org.osgi.framework.Bundle osgiBundle )
    {
        Dictionary headers = osgiBundle.getHeaders();
        // The headers Dictionary is copied into a plain map with String values, which is the form
        // passed to the parser here.
        HashMap manifest = new HashMap();
        for( Enumeration keys = headers.keys(); keys.hasMoreElements(); )
        {
            String name = (String) keys.nextElement();
            manifest.put( name, (String) headers.get( name ) );
        }

        try
        {
            synchronized( manifestParser )
            {
                manifestParser.parse( manifest, null );
                return manifestParser.getBundle();
            }
        }
        catch( ContainingException ex )
        {
            if( LOGGER.isDebugEnabled() )
                LOGGER.debug( "error parsing " + osgiBundle.getSymbolicName() + " manifest: "
                    + ex.getMessage( true, true ) );
            // Null tells addBundleComponent to skip the bundle and cache nothing for it.
            return null;
        }
    }
}
