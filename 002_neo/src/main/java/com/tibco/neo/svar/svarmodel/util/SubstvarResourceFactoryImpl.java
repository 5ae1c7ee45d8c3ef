package com.tibco.neo.svar.svarmodel.util;

import com.tibco.neo.model.serialization.CustomResourceFactory;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * The <b>Resource Factory </b> associated with the package.
 * 
 */
public class SubstvarResourceFactoryImpl extends CustomResourceFactory {
	/**
	 * Creates a SubstvarResourceImpl instance associated with the specified URI.
	 * 
	 * @param uri
	 *            the URI of the new resource.
	 * @return a new SubstvarResourceImpl.
	 */
	public Resource createResource(URI uri) {
		// Each call builds a new resource for any URI; the URI's scheme or extension is not
		// checked here.
		return new SubstvarResourceImpl(uri);
	}
}
