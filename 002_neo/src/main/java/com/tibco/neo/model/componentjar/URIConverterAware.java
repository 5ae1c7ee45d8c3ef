package com.tibco.neo.model.componentjar;

import org.eclipse.emf.ecore.resource.URIConverter;

/**
 * Lets a caller hand in the URIConverter that an operation should use.
 */
public interface URIConverterAware 
{    
    /**
     * Set the appropriate URIConverter to use for this operation.
     * @param uriConverter
     */
    public void setURIConverter(URIConverter uriConverter);

}
