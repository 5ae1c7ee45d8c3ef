/*
 * Abstract EMF resource factory whose subclasses create the concrete resource for each given URI.
 */
package com.tibco.neo.model.serialization;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;

public abstract class CustomResourceFactory extends ResourceFactoryImpl
{
	public abstract Resource createResource( URI uri);
}
