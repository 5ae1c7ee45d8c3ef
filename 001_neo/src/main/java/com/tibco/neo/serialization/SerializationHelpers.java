package com.tibco.neo.serialization;

import com.tibco.neo.component.ComponentResolver;
import com.tibco.neo.model.componentjar.VersionClosure;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * XML persistence helpers
 */
@Deprecated
public class SerializationHelpers
{
    /**
     * Loads a resource in memory through file based Resource loading.
     *
     * @param resourceSet
     *               The resourceSet that is used to locate a resource that has the same
     *               URI as the parameter Resource.
     *
     * @param resource
     *                The Resource to be loaded.
     *
     * @param loadOptions
     *                The loading options as defined in the existing
     *                XMLResource XML_ options constants.
     */
    public static VersionClosure loadResource(
                            ResourceSet resourceSet,
                            Resource resource,
                            Map loadOptions,
                            ComponentResolver componentResolver)
                                    throws IOException
    {
        // A null stream selects file-based loading in the overload below.
        return loadResource(resourceSet, resource,null, loadOptions,componentResolver);
    }
    
    /**
     * Loads a resource in memory. Unlike Resource, a null inputStream MUST NOT
     * be used when a input stream is absolutely necessary for both stream
     * based and file based resource loading.
     *
     * @param resourceSet
     *               The resourceSet that is used to locate a resource that has the same
     *               URI as the parameter Resource.
     *
     * @param resource
     *                The Resource to be loaded.
     *
     * @param inputStream
     *                The inputStream from which the Resource is loaded. This is used
     *                in priority, but only if it is not null. Otherwise, a file
     *                based Resource loading is attempted.
     *
     * @param loadOptions
     *                The loading options as defined in the existing
     *                XMLResource XML_ options constants.
     */
    public static VersionClosure loadResource(
                            ResourceSet resourceSet,
                            Resource resource,
                            InputStream inputStream,
                            Map loadOptions,
                            ComponentResolver componentResolver)
                                    throws IOException
    {
        VersionClosure versionClosure = null;
        
        // The stream takes priority. The caller keeps ownership of it, since it is not closed
        // here.
        if (inputStream != null)
        {
            resource.load(inputStream,loadOptions);
        }
        else
        {
            resource.load(loadOptions);
        }
        // Takes the first component versions descriptor out of the resource contents, if it exists
        for (Iterator<?> i = resource.getContents().iterator();
            i.hasNext();
            )
        {
            Object o = i.next();
    
            // Only the first VersionClosure is taken; any later ones stay in the contents. Null is
            // returned when none is found.
            if (o instanceof VersionClosure)
            {
                versionClosure = (VersionClosure)o;
                // Removed through the iterator to avoid a ConcurrentModificationException. The
                // closure is then no longer part of the resource contents, so saving the resource
                // will not write it.
                i.remove();
                break;
            }
        }
        return versionClosure;
    }
    
    public static EObject createProxy(URI uri, EReference reference)
    {
        // The proxy has the reference's declared type, not the type of the object it will resolve
        // to.
        return createProxy(uri, reference.getEReferenceType());
    }

    public static EObject createProxy(URI uri, EClass eclass)
    {
        // Created through the class's own package factory, so eclass must be one that factory can
        // instantiate. Only the proxy URI is set; all features keep their defaults until the proxy
        // is resolved.
        EObject o =
            eclass
                .getEPackage()
                .getEFactoryInstance()
                .create(eclass);
        ((InternalEObject)o).eSetProxyURI(uri);
        return o;
    }

    private SerializationHelpers() {}

}
