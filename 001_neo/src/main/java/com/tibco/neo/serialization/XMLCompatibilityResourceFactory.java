package com.tibco.neo.serialization;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;

/**
 * This class provides a simple way to create a factory
 * for a type of serialization format.
 */
@Deprecated
public abstract class XMLCompatibilityResourceFactory extends ResourceFactoryImpl
{
    /**
     * Subclasses need to override this method to return the
     * XMLCompatibilityResource instances that they require.
     */
    public abstract Resource createResource(URI uri);
}
