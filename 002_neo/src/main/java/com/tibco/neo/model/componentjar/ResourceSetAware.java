package com.tibco.neo.model.componentjar;

import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * Lets a caller hand in the ResourceSet that an operation should use.
 */
public interface ResourceSetAware 
{    
    /**
     * Set the appropriate ResourceSet to use for this operation.
     * @param resourceSet
     */
    public void setResourceSet(ResourceSet resourceSet);

}
