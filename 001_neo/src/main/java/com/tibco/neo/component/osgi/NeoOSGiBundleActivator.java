package com.tibco.neo.component.osgi;

import com.tibco.neo.component.StaticDefaultExtensionRegistryProvider;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * OSGi bundle activator. On startup, the activator:
 * <ul>
 * <li>Creates the extension registry manager (OSGiExtensionRegistryManager).</li>
 * <li>Creates the component registry manager (OSGiComponentRegistryManager).</li>
 * <li>Registers the extension registry manager as a DefaultExtensionRegistryProvider.</li>
 * <li>Creates and registers a BundleListener to be notified of bundle changes.</li>
 * <li>Registers the extension registry manager as an OSGi service.</li>
 * <li>Registers the component registry manager as an OSGi service.</li>
 * <li>Creates the EMF package registry manager (OSGiEMFPackageRegistryManager) and initializes the
 *     per-bundle EMF package registries of the resolved bundles.</li>
 * </ul>
 * 
 * <p>On shutdown, the activator:
 * <ul>
 * <li>Unregisters (removes) the extension registry and component registry services.</li>
 * <li>Unregisters (removes) the registered bundle listener.</li>
 * </ul>
 * </p>
 */
public class NeoOSGiBundleActivator implements BundleActivator
{
    /**
     * Kept so stop can undo what start registered.
     */
    private NeoOSGiBundleListener bundleListener;
    private ServiceRegistration extensionRegistration;
    private ServiceRegistration componentRegistration;

    /**
     * {@inheritDoc}
     */
    public void start( BundleContext context )
    {
        OSGiExtensionRegistryManager extensionManager = new OSGiExtensionRegistryManager( context );
        OSGiComponentRegistryManager componentManager = new OSGiComponentRegistryManager( context );

        // Published as the static default provider before the listener and services exist, so
        // default-registry lookups resolve to this manager from here on.
        StaticDefaultExtensionRegistryProvider.defaultExtensionRegistryProvider = extensionManager;

        OSGiEMFPackageRegistryManager emfPackageManager = new OSGiEMFPackageRegistryManager( context );

        bundleListener = new NeoOSGiBundleListener( extensionManager, componentManager, emfPackageManager );
        context.addBundleListener( bundleListener );

        // Registered under both the class name and the interface name, so a lookup by either finds
        // the same instance.
        extensionRegistration = context.registerService( new String[]{ OSGiExtensionRegistryManager.class.getName(),
            IOSGiExtensionRegistryManager.class.getName() }, extensionManager, null );
        componentRegistration = context.registerService( new String[]{ OSGiComponentRegistryManager.class.getName(),
            IOSGiComponentRegistryManager.class.getName() }, componentManager, null );

        emfPackageManager.init( extensionManager );
    }

    /**
     * {@inheritDoc}
     */
    public void stop( BundleContext context )
    {
        // Null checks allow stop to run even if start did not get as far as registering.
        if( extensionRegistration != null )
            extensionRegistration.unregister();
        if( componentRegistration != null )
            componentRegistration.unregister();

        context.removeBundleListener( bundleListener );

        StaticDefaultExtensionRegistryProvider.defaultExtensionRegistryProvider = null;
    }
}
