package com.tibco.neo.component.osgi;

import com.tibco.neo.component.ResourceResolver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.osgi.service.resolver.ExportPackageDescription;
import org.eclipse.osgi.service.resolver.PlatformAdmin;
import org.eclipse.osgi.service.resolver.State;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Abstract superclass of OSGiExtensionRegistryManager and OSGiComponentRegistryManager.
 */
public abstract class OSGiRegistryManager
{
    private BundleContext bundleContext;

    public OSGiRegistryManager( BundleContext bundleContext )
    {
        this.bundleContext = bundleContext;
    }

    /*
     * Returns the bundle context.
     */
    protected BundleContext getBundleContext()
    {
        return bundleContext;
    }

    /*
     * Collects the bundle graph for the given root bundle. The graph consists of the root bundle,
     * its resolved required bundles, the exporters of its resolved package imports and its resolved
     * fragments, collected recursively. An empty collection is returned if the PlatformAdmin service
     * is unavailable or the root bundle is unknown to its state.
     */
    protected Collection<Bundle> getGraph( Bundle rootBundle )
    {
        // Without PlatformAdmin no graph can be computed, and callers get an empty registry.
        ServiceReference adminRef = bundleContext.getServiceReference( PlatformAdmin.class.getName() );
        if( adminRef == null )
            return Collections.emptyList();

        PlatformAdmin admin = (PlatformAdmin) bundleContext.getService( adminRef );
        try
        {
        if( admin == null )
            return Collections.emptyList();

        // false requests the read-only resolver state.
        State rootState = admin.getState( false );
        BundleDescription bundleDesc = rootState.getBundle( rootBundle.getBundleId() );
        if( bundleDesc != null )
        {
            // Result order is depth-first: root first, then required bundles, package exporters,
            // then fragments.
            HashSet<String> scanned = new HashSet<String>();
            ArrayList<Bundle> bundles = new ArrayList<Bundle>();
            collectGraph( bundles, scanned, bundleDesc );
            return bundles;
        }

        return Collections.emptyList();
        }
        finally
        {
            bundleContext.ungetService( adminRef );
        }
    }

    /*
     * Collects the bundle graph recursively. The system bundle (id 0), bundles without a symbolic
     * name, bundles already visited (by symbolic name) and bundles unknown to the bundle context
     * are skipped.
     */
    private void collectGraph( Collection<Bundle> result, Set<String> scanned, BundleDescription bundleDesc )
    {
        // The system bundle (id 0) and bundles without a symbolic name are never part of a graph.
        if( bundleDesc.getBundleId() == 0 || bundleDesc.getSymbolicName() == null )
            return;

        // Visited is tracked by symbolic name. This ends cycles, and only the first version
        // reached of a given name is included.
        if( scanned.contains( bundleDesc.getSymbolicName() ) )
            return;

        // Mark this bundle as visited.
        scanned.add( bundleDesc.getSymbolicName() );

        // Skip this bundle if it does not exist according to the BundleContext.
        Bundle bundle = bundleContext.getBundle( bundleDesc.getBundleId() );
        // Already marked visited, so a bundle missing from the context is not looked up again.
        if( bundle == null )
            return;

        // Add this bundle as part of the graph.
        result.add( bundle );

        // Go through required bundles and recurse into resolved dependencies
        for( BundleDescription depDesc : bundleDesc.getResolvedRequires() )
            collectGraph( result, scanned, depDesc );

        // Go through package imports...
        for( ExportPackageDescription impDesc : bundleDesc.getResolvedImports() )
        {
            // ...we are ONLY interested in their exporters
            collectGraph( result, scanned, impDesc.getExporter() );
        }

        // Recurse into resolved fragments whose host is the given bundle.
        for( BundleDescription frgmtDesc : bundleDesc.getFragments() )
            if( frgmtDesc.isResolved() )
                collectGraph( result, scanned, frgmtDesc );
    }

    /**
     * Implementation of ResourceResolver that resolves resources loaded from an OSGi bundle.
     */
    protected class BundleResourceResolver implements ResourceResolver
    {
        private static final String PROPERTIES_SUFFIX = ".properties";
        
        private Bundle bundle;
        /**
         * Holds only the last file loaded. translate uses it whatever baseName it is given.
         */
        private ResourceBundle resourceBundle;

        public BundleResourceResolver( Bundle bundle )
        {
            this.bundle = bundle;
        }

        public void loadResources( String baseName )
        {
            InputStream inputStream = null;
            try
            {
                // getEntry looks only inside this bundle, not its classpath or fragments. A
                // missing file leaves the previously loaded bundle in place.
                URL bundleURL = bundle.getEntry( baseName + PROPERTIES_SUFFIX );
                if( bundleURL != null )
                {
                    inputStream = bundleURL.openStream();
                    resourceBundle = new PropertyResourceBundle( inputStream );
                    inputStream.close();
                }
            }
            catch( IOException ex )
            {
                if( inputStream != null )
                {
                    try { inputStream.close(); } catch( IOException ex1 ) {}
                }
            }
        }
        
        public String translate( String baseName, String key )
        {
            // Only keys of the form "%name" are translated. For example, "%label" looks up
            // "label". Anything else, or a missing entry, returns the key unchanged.
            if( baseName != null && key.length() > 0 && key.charAt( 0 ) == '%' && resourceBundle != null )
                try
                {
                    return resourceBundle.getString( key.substring( 1 ) );
                }
                catch( Exception ex ) {}
            
            return key;
        }
    }
}
