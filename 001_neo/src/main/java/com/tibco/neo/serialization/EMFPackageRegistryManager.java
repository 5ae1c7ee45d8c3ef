package com.tibco.neo.serialization;

import com.tibco.neo.component.ElementConfig;
import com.tibco.neo.component.ExtensionDescriptor;
import com.tibco.neo.component.ExtensionOwner;
import com.tibco.neo.component.ExtensionRegistry;
import com.tibco.neo.component.ExtensionRegistryScanner;
import com.tibco.neo.component.ParserUtils;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.model.componentjar.ComponentjarPackage;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.ExtensionPointID;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EPackage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper class that deals with EMF packages.
 *
 */
public class EMFPackageRegistryManager
{
    /**
     * Name of the EPackage interface field that holds the unique instance of the
     * package.
     *
     */
    private static final String SINGLETON_PACKAGE_INSTANCE_FIELD_NAME = "eINSTANCE";

    /**
     * Loads the EPackage URI/class bindings from the extension registry into the
     * EMF global package registry.
     *
     * @param extensionRegistry
     *                 The extension registry whose EPackage extensions are to be
     *                 read.
     *
     * @throws ContainingException
     *                  If the Resource cannot be read properly.
     *
     */

    public void loadRegistry ( ExtensionRegistry extensionRegistry )
    throws ContainingException
	{

        // The message is a constant, so this guard only skips the logger call itself.
        if ( logger.isTraceEnabled() )
        {
            logger.trace("loading EMF package registry from extension registry");
        }
        // Every package class is resolved here, before the lock is taken, so class loading never
        // runs while registrySyncObject is held. No inclusion regexps are passed, so which
        // components are read depends on what compilePatterns returns for null.
        Map<ComponentID, Map<String, EPackage>> pkgMap = getPackagesFromExtensionRegistry(extensionRegistry, null);
        // This is the same lock that unloadRegistry takes, so a load and an unload through this
        // class never interleave. Code that writes EPackage.Registry.INSTANCE directly does not
        // take this lock.
        synchronized (registrySyncObject)
        {
            for (final Map<String, EPackage> pkgSet : pkgMap.values())
            {
                for (final Map.Entry<String, EPackage> entry : pkgSet.entrySet())
                {
                // A URI that is already bound is overwritten. When two components declare the same
                // URI, the one iterated last wins, and HashMap iteration order is unspecified.
                EPackage.Registry.INSTANCE.put(entry.getKey(), entry.getValue());
                }
            }
        }

        if ( logger.isTraceEnabled() )
        {
            logger.trace("loaded EMF package registry");
        }
	}

    /**
     * Updates the global EPackage registry, removing all the package/URI bindings in 
     * the collection of extension descriptors.
     * 
     * @param extensionDescriptors The collection of extension to unload.
     * 
     */

    public void unloadRegistry ( Collection<ExtensionDescriptor> extensionDescriptors  )
    {
        synchronized ( registrySyncObject )
        {
            for (Iterator<ExtensionDescriptor> iterator = extensionDescriptors.iterator(); iterator.hasNext();)
            {
                final ExtensionDescriptor extensionDescriptor = iterator.next();
                // Only descriptors of the generated_package extension point are looked at;
                // descriptors for other points are passed over.
                if ( extensionDescriptor.getPointID().equals(EMF_PACKAGE_EXTENSION_POINT)
                     )
                {
                    for ( Iterator<ElementConfig> elementConfigIterator = extensionDescriptor.getConfigRootsIterator();
                                elementConfigIterator.hasNext();
                        )
                    {
                        ElementConfig elementConfig = elementConfigIterator.next();
                        if ( EMF_PACKAGE_ELT_NAME.equals(elementConfig.getName() )
                            )
                        {
                            String uri = elementConfig.getAttributeValue( EMF_URI_ATTR_NAME );
                            // Removes whatever package is currently bound to the URI, even if a
                            // later load bound it for a different component.
                            EPackage.Registry.INSTANCE.remove( uri );
                        }
                    }
                }
            }
        }
    }
    /**
     * Loads the EMF package from a specified package definition class.
     * The returned EPackage is the single instance of the defined interface, and must be unique
     * within the the system.
     *
     * @param packageInterfaceName
     *                 Name of the package definition interface.
     *
     * @param declarer The owner used to load the package definition class
     *
     * @return The unique instance of the package.
     *
     * @throws BaseException    if the declarer is missing, the class cannot be loaded, doesn't implement
     *              the EPackage interface, doesn't have a static EPackage instance or it's probably linked
     *              to a missing dependent class
     * @see EPackage
     */
    public static EPackage findEPackageForModel ( String packageInterfaceName, ExtensionOwner declarer )
    throws BaseException
    {
        // A null declarer is rejected before any class loading is attempted.
        if ( declarer == null )
        {
            throw new BaseException( SerializationMessageBundle.RESOURCE_MISSING_DECLARER );
        }
        // Load the interface class from the bundle implementing it.
        //
        Class<?> pkgClass;
        try
        {
            // Throwable is caught so that linkage errors, such as a dependent class missing from
            // the declaring bundle, become a BaseException instead of escaping the caller.
            pkgClass = declarer.loadExtensionClass( packageInterfaceName );
        }
        catch ( Throwable t )
        {
            if ( logger.isTraceEnabled() )
            {
                logger.trace("cannot load EPackage class \""
                    + packageInterfaceName
                    + "\": "
                    + t);
            }
            throw new BaseException(
                    SerializationMessageBundle.EPACKAGE_MISSING_PACKAGE,
                    new Object[]
                   { packageInterfaceName },
                   t
                   );
        }
        // Now find the "static EPackage" instance in the class
        //
        try
        {
            // getField finds public fields, including those declared on interfaces, and get(null)
            // reads the static value. Reading eINSTANCE can run the package's class initializer.
            // An initializer failure, a missing field or a field that is not an EPackage
            // (ClassCastException) all land in the catch below.
            return (EPackage)pkgClass
                      .getField( SINGLETON_PACKAGE_INSTANCE_FIELD_NAME )
                      .get(null)
                      ;
        }
        catch ( Throwable t )
        {
            if ( logger.isTraceEnabled() )
            {
                logger.trace("cannot find EPackage class \""
                    + packageInterfaceName
                    + "\" "
                    + SINGLETON_PACKAGE_INSTANCE_FIELD_NAME
                    + " field (probably missing dependent class): "
                    + t
                    );
            }
            throw new BaseException(
                    SerializationMessageBundle.EPACKAGE_INVALID_PACKAGE,
                    new Object[]
                    {
                        packageInterfaceName,
                    },
                    t
                    );
        }
    } // end findEPackageForModel
    /**
     * Scans the extension registry to load the list of EMF packages and
     * their interface classes. For each of them load and then instantiate
     * the class to create the actual singleton EPackage reference.
     *
     * @param extensionRegistry
     *                 The extension registry whose EPackage extensions are to be
     *                 read.
     *
     * @param includedPluginRegexps
     *                 A collection of regular expressions to select
     *                 which plugins will be accounted for when reading all EMF
     *                 packages from the extension registry
     *
     * @returns A map bundle: (Map uri: EPackage object), containing
     *      all the package/URI/plugin bindings. An empty map if
     *      not issue with the extension registry, but there was
     *      no package definition, or their UrI was invalid
     *
     * @throws ContainingException
     *
     */

    private Map<ComponentID, Map<String, EPackage>> getPackagesFromExtensionRegistry
                  (
                      ExtensionRegistry extensionRegistry,
                      Collection<String> includedPluginRegexps
                      )
    throws ContainingException
	{
        if ( logger.isTraceEnabled() )
        {
            logger.trace("scanning extension registry for EMF packages");
        }

        // Outer key is the owning component, inner key is the package URI. Within one component, a
        // repeated URI replaces the earlier entry.
        final Map<ComponentID, Map<String, EPackage>> pkgMap = new HashMap<ComponentID, Map<String, EPackage>>();
        final Collection<Pattern> includedPluginPatterns =
                                ParserUtils.compilePatterns(includedPluginRegexps);

        new ExtensionRegistryScanner(
                  extensionRegistry,
                  EMF_PACKAGE_EXTENSION_POINT
                  )
        {
            // Returns true for every package element that passed the inclusion filter, even when
            // it produced errors. Filtered-out and non-package elements return false.
            protected boolean handleElement ( ElementConfig configElement )
            {
                if ( configElement.getName().equals( EMF_PACKAGE_ELT_NAME ) )
                {
                    // An empty pattern collection includes every component. Otherwise the
                    // ComponentID's string form must match at least one pattern.
                    if ( includedPluginPatterns.size() > 0
                       && !ParserUtils.matchesOneOf(
                                           includedPluginPatterns,
                                           configElement.getOwnerDescriptor().getComponentID().toString()
                                           )
                       )
                    {
                        if ( logger.isTraceEnabled() )
                        {
                            logger.trace("component \""
                                      + configElement.getOwnerDescriptor().getComponentID()
                                      + '"'
                                      + " does not match inclusion regexp - ignoring it");
                        }
                        return false;
                    }
                    if ( logger.isTraceEnabled() )
                    {
                        logger.trace("checking EMF package binding for component \""
                            + configElement.getOwnerDescriptor().getComponentID() + '"'
                            );
                    }
                    final String uri = configElement.getAttributeLocalValue( EMF_URI_ATTR_NAME );
                    final String className = configElement.getAttributeLocalValue( EMF_CLASS_ATTR_NAME );
                    // Both attributes are checked before giving up, so an element missing both
                    // yields two separate errors.
                    if ( uri == null )
                    {
                        if ( logger.isTraceEnabled() )
                        {
                            logger.trace("missing URI attribute");
                        }
                        addError(
                                  new BaseException(
                                                  SerializationMessageBundle.EPACKAGE_MISSING_ATTRIBUTE,
                                                  new Object[] { EMF_URI_ATTR_NAME }
                                                  )
                                  );
                    }
                    if ( className == null )
                    {
                        if ( logger.isTraceEnabled() )
                        {
                            logger.trace("missing class name attribute");
                        }
                        addError( new BaseException(
                                      SerializationMessageBundle.EPACKAGE_MISSING_ATTRIBUTE,
                                      new Object[] { EMF_CLASS_ATTR_NAME }
                                      )
                                  );
                    }
                    // An element missing either attribute is reported and skipped; nothing is put
                    // in the map for it.
                    if ( uri != null && className != null )
                    {
                        if ( logger.isTraceEnabled() )
                        {
                            logger.trace("adding EPackage \""
                                + className
                                + " with URI \""
                                + uri
                                + "\" owned by component \""
                                + configElement.getOwnerDescriptor().getComponentID()
                                + "\" to package map"
                                );
                        }

                        Map<String, EPackage> pkgUriMap = pkgMap.get(configElement.getOwnerDescriptor().getComponentID());
                        // The component's inner map is created before its package is loaded. A
                        // component whose only package fails therefore still appears, with an
                        // empty map.
                        if (pkgUriMap == null)
                        {
                            pkgUriMap = new HashMap<String, EPackage>();
                            pkgMap.put(configElement.getOwnerDescriptor().getComponentID(), pkgUriMap);
                        }
                        try
                        {
                            pkgUriMap.put(uri, findEPackageForModel(className, configElement.getOwnerDescriptor().getDeclarer()));
                        }
                        catch ( BaseException e )
                        {
                            if ( logger.isTraceEnabled() )
                            {
                                logger.trace("EPackage missing or uninstantiable "
                                    + "(check missing dependent classes): "
                                    + e.getMessage(true));
                            }
                            // The failure is recorded and scanning continues with the next
                            // element.
                            addError(e);
                        }
                    }
                    return true;
                }
                return false;

            } // end handleElement
        }.scan();

        if ( logger.isTraceEnabled() )
        {
            logger.trace("created EMF package registry");
        }
        return pkgMap;

    } // end getPackagesFromExtensionRegistry

    /** The package registry management extension point. */

    private static final ExtensionPointID EMF_PACKAGE_EXTENSION_POINT =
                                new ExtensionPointID("org.eclipse.emf.ecore.generated_package");
    /** The package element in the registry */

    private static final String EMF_PACKAGE_ELT_NAME = "package";

    /** The EPackage interface class attribute */

    private static final String EMF_CLASS_ATTR_NAME = "class";

    /**
     * The unique global URI attribute.
     *
     */
    private static final String EMF_URI_ATTR_NAME = "uri";

    /** A primitive mutex critical section */

    private final static Object registrySyncObject = new Object();

    /** The log facility */

    private static final Logger logger
                                = LoggerFactory.getLogger( EMFPackageRegistryManager.class);

    // Touches the ComponentjarPackage instance so that it gets registered with EMF.
    static
    {
        ((Object) ComponentjarPackage.eINSTANCE).toString();
    }

} // end EMFPackageRegistryManager
