package com.tibco.neo.serialization;

import com.tibco.neo.component.ElementConfig;
import com.tibco.neo.component.ExtensionDescriptor;
import com.tibco.neo.component.ExtensionOwner;
import com.tibco.neo.component.ExtensionRegistry;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.model.types.ExtensionPointID;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class that deals with EMF Resources extension points. This is used
 * to read resource file URI and content parsing extension points and
 * bind them to the Resource framework.
 *
 * @see Resource
 * @see ExtensionRegistry
 *
 */
public class EMFResourceFactoryRegistryManager
{
    /**
     * Configures EMF to persist all XML type resources through the Eclipse XMI
     * serializer, whatever the resource extension is.
     *
     * @param resourceSet The ResourceSet that holds the Resource file
     *
     */
    public void initXMISerialization ( ResourceSet resourceSet )
    {
        // "*" is the EMF wildcard key, used for any extension with no binding of its own. Only
        // this resource set's registry is changed, not the global one, and any earlier wildcard
        // factory is replaced.
        resourceSet
            .getResourceFactoryRegistry()
            .getExtensionToFactoryMap()
            .put(
               "*",
               new XMIResourceFactoryImpl()
               );
    }

    /**
     * Updates the global EMF Registry of resource factories types, ie. it remove the
     * named URI prefix/resource factory bindings.
     *
     * @param extensionDescriptors The collection of extension to unload.
     *
     */
    public void unloadRegistry( Collection<ExtensionDescriptor> extensionDescriptors )
    {
        // Each descriptor is checked against both extension points independently.
        for (Iterator<ExtensionDescriptor> iterator = extensionDescriptors.iterator(); iterator.hasNext();)
        {
            final ExtensionDescriptor extensionDescriptor = iterator.next();
            if (extensionDescriptor.getPointID().equals(EMF_EXTENSION_PARSER_EXTENSION_POINT))
            {
                for ( final Iterator<ElementConfig> elementConfigIterator = extensionDescriptor.getConfigRootsIterator();
                            elementConfigIterator.hasNext();
                    )
                {
                    final ElementConfig elementConfig = elementConfigIterator.next();
                    if (EMF_PARSER_ELT_NAME.equals(elementConfig.getName()))
                    {
                        final String type = elementConfig.getAttributeValue(EMF_TYPE_ATTR_NAME);               
                        // This always acts on the global registry, whichever registry loadRegistry
                        // was given.
                        synchronized (extensionSyncObject)
                        {
                            Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().remove(type);
                        }
                    }
                }                
            }
            if (extensionDescriptor.getPointID().equals(EMF_PROTOCOL_PARSER_EXTENSION_POINT))
            {
                for ( final Iterator<ElementConfig> elementConfigIterator = extensionDescriptor.getConfigRootsIterator();
                            elementConfigIterator.hasNext();
                    )
                {
                    final ElementConfig elementConfig = elementConfigIterator.next();
                    if (EMF_PARSER_ELT_NAME.equals(elementConfig.getName()))
                    {
                        final String protocol = elementConfig.getAttributeValue(EMF_PROTOCOL_ATTR_NAME);               
                        synchronized (protocolSyncObject)
                        {
                            Resource.Factory.Registry.INSTANCE.getProtocolToFactoryMap().remove(protocol);
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans the extension registry to bind the protocol and file extension
     * parsers to their resource factories.
     *
     * @param extensionRegistry
     *                  The extension registry whose parser extensions
     *                  are to be read.
     *
     * @param resourceFactoryRegistry
     *                  An optional resourceFactory registry to load the extension
     *                  registry elements in. If null or missing,
     *                  the global EMF registry is used instead.
     *
     * @throws ContainingException
     *
     */
    public void loadRegistry
          (
               ExtensionRegistry extensionRegistry,
               Resource.Factory.Registry resourceFactoryRegistry
               )
    throws ContainingException
    {
        // Stays null while nothing fails, and is created on the first error.
        ContainingException errors = null;

        // A null registry means the global EMF registry, as the Javadoc states.
        if (resourceFactoryRegistry == null)
        {
            // use the global EMF registry
            resourceFactoryRegistry = Resource.Factory.Registry.INSTANCE;
        }

        // With no extension registry, only the "*" XMI default below is installed.
        if (extensionRegistry != null)
        {
            // The protocol map and the extension map each have their own lock. This method and
            // unloadRegistry take them.
            synchronized (protocolSyncObject)
            {
                // add the protocol parsers to the Resource registry
                for ( Iterator<ExtensionDescriptor> i = extensionRegistry.getImplementingExtensionIterator(EMF_PROTOCOL_PARSER_EXTENSION_POINT); i.hasNext(); )
                {
                    final ExtensionDescriptor ex = i.next();

                    for ( Iterator<ElementConfig> j = ex.getConfigRootsIterator(); j.hasNext(); )
                    {
                        final ElementConfig elt = j.next();

                        if ( elt.getName().equals( EMF_PARSER_ELT_NAME ) )
                        {
                            final String protocolName = elt.getAttributeLocalValue(EMF_PROTOCOL_ATTR_NAME);
                            final String className = elt.getAttributeLocalValue(EMF_CLASS_ATTR_NAME);

                            if (protocolName == null)
                            {
                                // Reassigned because the helper creates the container on the first
                                // error.
                                errors = addMissingAttributeError(errors, EMF_PROTOCOL_ATTR_NAME);
                            }
                            if (className == null)
                            {
                                errors = addMissingAttributeError(errors, EMF_CLASS_ATTR_NAME);
                            }

                            // An element missing either attribute is reported and skipped.
                            if (protocolName != null && className != null)
                            {
                                try
                                {
                                    // An existing binding for the same protocol is overwritten, so
                                    // the last extension iterated wins.
                                    resourceFactoryRegistry.getProtocolToFactoryMap().put(
                                            protocolName,
                                            makeResourceFactory(
                                                      className,
                                                      ex.getDeclarer()
                                                      )
                                            );

                                    if ( logger.isTraceEnabled() )
                                    {
                                        logger.trace("Bundle " 
                                            + ex.getDeclarer().getComponentID()
                                            + " associated protocol '"
                                            + protocolName
                                            + "' with resource factory: "
                                            + className
                                            );
                                    }
                                }
                                catch ( BaseException e )
                                {
                                    // The failure is collected and the loop goes on with the
                                    // remaining elements.
                                    if (errors == null)
                                    {
                              	      errors = new ContainingException(SerializationMessageBundle.RESOURCE_INIT_ERROR);
                                    }
                                    errors.addChild( e );
                                }
                            }
                        }
                    }
                }
            }
            synchronized (extensionSyncObject)
            {
                // add the extension parsers to the Resource registry
                for ( Iterator<ExtensionDescriptor> i = extensionRegistry.getImplementingExtensionIterator(EMF_EXTENSION_PARSER_EXTENSION_POINT); i .hasNext(); )
                {
                    final ExtensionDescriptor ex = i.next();

                    for ( Iterator<ElementConfig> j = ex.getConfigRootsIterator(); j.hasNext(); )
                    {
                        final ElementConfig elt = j.next();

                        if ( elt.getName().equals( EMF_PARSER_ELT_NAME ) )
                        {
                            final String type = elt.getAttributeLocalValue(EMF_TYPE_ATTR_NAME);
                            final String className = elt.getAttributeLocalValue(EMF_CLASS_ATTR_NAME);

                            if (type == null)
                            {
                                errors = addMissingAttributeError(errors, EMF_TYPE_ATTR_NAME);
                            }
                            if (className == null)
                            {
                                errors = addMissingAttributeError(errors, EMF_CLASS_ATTR_NAME);
                            }

                            if (type != null && className != null)
                            {
                                try
                                {
                                    // An existing binding for the same file extension is
                                    // overwritten, including "*" if an extension declares it. That
                                    // one is replaced again at the end of this method.
                                    resourceFactoryRegistry.getExtensionToFactoryMap().put(
                                        type,
                                        makeResourceFactory(
                                                  className,
                                                  ex.getDeclarer()
                                                  )
                                        );

                                    if ( logger.isTraceEnabled() )
                                    {
                                        logger.trace("Bundle " 
                                            + ex.getDeclarer().getComponentID()
                                            + " associated resource extension '"
                                            + type
                                            + "' with resource factory: "
                                            + className
                                            );
                                    }
                                }
                                catch ( BaseException e )
                                {
                                    if (errors == null)
                                    {
                                        errors = new ContainingException(SerializationMessageBundle.RESOURCE_INIT_ERROR);
                                    }
                                    errors.addChild(e);
                                }
                            }
                        }
                    }
                }
            }
        }
        // default to using default parsers for unknown extensions, ie XMI
        resourceFactoryRegistry.getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
        // The factories that did load stay bound; the failures are reported together.
        if (errors != null)
        {
            throw errors;
        }
    }
    /**
     * The file extension and protocol parsing extension points
     *
     * <pre>
     * &lt;extension point="org.eclipse.emf.ecore.protocol_parser"&gt;
     * &lt;parser protocolName="" class="" /&gt;
     * &lt;/extension&gt;
     * </pre>
     */
    private static ExtensionPointID EMF_EXTENSION_PARSER_EXTENSION_POINT = new ExtensionPointID("org.eclipse.emf.ecore.extension_parser");
    /**
     * Elements of this point are named "parser" and carry the protocolName and class attributes.
     * Extension-parser elements carry type instead of protocolName.
     */
    private static ExtensionPointID EMF_PROTOCOL_PARSER_EXTENSION_POINT = new ExtensionPointID("org.eclipse.emf.ecore.protocol_parser");

    /** The parser to resource factory binding */
    private static String EMF_PARSER_ELT_NAME = "parser";

    /** The protocol name attribute */
    private static String EMF_PROTOCOL_ATTR_NAME = "protocolName";

    /** The file extension attribute of the resource factory */
    private static String EMF_TYPE_ATTR_NAME = "type";

    /** The resource factory class */
    private static String EMF_CLASS_ATTR_NAME = "class";

    /** Adds a missing attribute error, creating the error container if needed. */

    private ContainingException addMissingAttributeError(
                ContainingException errors,
                String attrName
                )
    {
        // Callers must use the returned value, since the container may be newly created here.
        if (errors == null)
        {
            errors = new ContainingException(SerializationMessageBundle.RESOURCE_INIT_ERROR);
        }
        errors.addChild(
                    new BaseException(
                                SerializationMessageBundle.RESOURCE_MISSING_ATTRIBUTE,
                                new Object[] { attrName }));
        return errors;
    }

    /** Loads and instantiates the named resource factory class through its declarer. */

    private Resource.Factory makeResourceFactory(
                            String className,
                            ExtensionOwner declarer
                            )
    throws BaseException
    {
        // A null declarer fails before any class loading.
        if ( declarer == null )
        {
            throw new BaseException( SerializationMessageBundle.RESOURCE_MISSING_DECLARER );
        }
        Class<?> c;
        try
        {
            // Throwable is caught so that linkage errors from missing dependent classes are
            // reported as an unknown factory class.
            c = declarer.loadExtensionClass(className);
        }
        catch (Throwable t)
        {
            throw new BaseException( SerializationMessageBundle.RESOURCE_UNKNOWN_FACTORY_CLASS,
                                     new Object[] { className },
                                     t );
        }

        // The type is checked before instantiation, so a class that is not a factory is rejected
        // without running its constructor.
        if (!Resource.Factory.class.isAssignableFrom(c))
        {
            throw new BaseException( SerializationMessageBundle.RESOURCE_INVALID_FACTORY_CLASS,
                                     new Object[] { className } );
        }
        try
        {
            // Needs an accessible no-argument constructor. Class.newInstance rethrows any
            // exception from the constructor, including checked ones, and those are caught below;
            // Errors are not.
            return (Resource.Factory)c.newInstance();
        }
        catch (Exception e)
        {
            throw new BaseException( SerializationMessageBundle.RESOURCE_FACTORY_CTOR_ERROR,
                                     new Object[] { className },
                                     e );
        }
    }

    /** The log facility */
    
    private static final Logger logger = LoggerFactory.getLogger( EMFResourceFactoryRegistryManager.class);
    
    /** A primitive mutex for access to the EMF global registry  */

    private static final Object extensionSyncObject = new Object();
    
    /** A primitive mutex for access to the EMF global registry  */

    private static final Object protocolSyncObject = new Object();
    
} // end EMFResourceFactoryRegistryManager
