package com.tibco.neo.component.osgi;

import com.tibco.neo.component.ExtensionOwner;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

import org.osgi.framework.Bundle;

/**
 * Implementation of ExtensionOwner for use in an OSGi runtime environment. It takes an OSGi
 * Bundle object and assumes that the extension descriptors are owned by the given bundle.
 */
public class OSGiExtensionOwner implements ExtensionOwner
{
    private BundleMapKey key;
    private Bundle bundle;
    
    /**
     * Constructor.
     * 
     * @param   bundle  the OSGi bundle object
     */
    public OSGiExtensionOwner( Bundle bundle )
    {
        this.bundle = bundle;
        // The key is built once here, so ID and version reflect the bundle at construction time.
        this.key = new BundleMapKey( bundle );
    }
    
    /**
     * {@inheritDoc}
     */
    public ComponentID getComponentID()
    {
        return key.getComponentID();
    }
    
    /**
     * {@inheritDoc}
     */
    public VersionNumber getVersion()
    {
        return key.getVersion();
    }
    
    /**
     * {@inheritDoc}
     */
    public Object instantiateExtension( String extensionClass ) throws Throwable
    {
        // Needs a public no-argument constructor. Any exception from it propagates to the caller.
        return loadExtensionClass( extensionClass ).newInstance();
    }
    
    /**
     * {@inheritDoc}
     */
    public Class<?> loadExtensionClass( String extensionClass ) throws Throwable
    {
        // Classes are loaded through the owning bundle, so they resolve against that bundle's
        // imports.
        return bundle.loadClass( extensionClass );
    }
}
