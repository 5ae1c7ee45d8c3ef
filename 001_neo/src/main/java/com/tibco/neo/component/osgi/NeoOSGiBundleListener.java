package com.tibco.neo.component.osgi;

import com.tibco.neo.component.ExtensionDescriptor;
import com.tibco.neo.serialization.EMFPackageRegistryManager;
import com.tibco.neo.serialization.EMFResourceFactoryRegistryManager;

import java.util.Collection;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.SynchronousBundleListener;

/**
 * Implementation of BundleListener tasked with being notified when an OSGi bundle is resolved
 * or unresolved. When a bundle is resolved:
 * <ul>
 * <li>If a registry has not yet been initialized, then do nothing for it.</li>
 * <li>If the extension registry has been initialized, then union the bundle's extensions/extension points
 *     with the extension registry.</li>
 * <li>If the component registry has been initialized, then add the bundle as a component to it.</li>
 * <li>Initialize the bundle's EMF package registry.</li>
 * </ul>
 * 
 * <p>When a bundle is unresolved:
 * <ul>
 * <li>Unload the bundle's extensions from the EMF package and resource factory registries.</li>
 * <li>Drop the bundle's EMF package registry.</li>
 * <li>Drop any cached data for the bundle.</li>
 * <li>If component registry has been initialized, then remove the bundle as a component from the registry.</li>
 * <li>If extension registry has been initialized, then remove the bundle's extensions/extension points
 *     from the extension registry.</li>
 * </ul>
 * </p>
 */
public class NeoOSGiBundleListener implements SynchronousBundleListener
{
    private OSGiExtensionRegistryManager extensionManager;
    private OSGiComponentRegistryManager componentManager;
    private OSGiEMFPackageRegistryManager emfPackageManager;
    
    /**
     * Constructor.
     * 
     * @param   extensionManager    the extension registry manager
     * @param   componentManager    the component registry manager
     * @param   emfPackageManager   the EMF package registry manager
     */
    public NeoOSGiBundleListener( OSGiExtensionRegistryManager extensionManager,
        OSGiComponentRegistryManager componentManager, OSGiEMFPackageRegistryManager emfPackageManager )
    {
        this.extensionManager = extensionManager;
        this.componentManager = componentManager;
        this.emfPackageManager = emfPackageManager;
    }
    
    /**
     * {@inheritDoc}
     */
    public void bundleChanged( BundleEvent event )
    {
        Bundle bundle = event.getBundle();
        switch( event.getType() )
        {
            case BundleEvent.RESOLVED:
                // Each manager adds the bundle only if its global registry is already loaded.
                // Otherwise the bundle is picked up when that registry is first loaded from all
                // bundles.
                extensionManager.addBundle( bundle );
                componentManager.addBundle( bundle );
                emfPackageManager.initBundleEMFPackageRegistry( extensionManager, bundle );
                break;
            case BundleEvent.UNRESOLVED:
                // Must be read before removeBundle, which drops the cached extension data;
                // afterwards this would return null. It is also null if the bundle's extensions
                // were never parsed, and then there is nothing to unload.
                Collection<ExtensionDescriptor> extensionDescs
                    = extensionManager.getBundleExtensions( bundle );
                // Both registries are unloaded from the same descriptors before the extension
                // manager forgets them.
                if( extensionDescs != null )
                {
                    new EMFPackageRegistryManager().unloadRegistry( extensionDescs );
                    new EMFResourceFactoryRegistryManager().unloadRegistry( extensionDescs );
                }
                emfPackageManager.deinitBundleEMFPackageRegistry( bundle );
                
                extensionManager.removeBundle( bundle );
                componentManager.removeBundle( bundle );
                break;
        }
    }
}
