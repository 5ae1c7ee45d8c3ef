package com.tibco.neo.component;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.model.types.ExtensionPointID;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

/**
 * Implemented by classes that scan an extension registry from an optional extension point ID and gather errors
 * from each scan in a containing exception. Implementing classes must encapsulate scanner-specific business logic in
 * the handleElement method. If the element should have children iterated, it should be marked accordingly.
 */
public abstract class ExtensionRegistryScanner {

    /**
     * Package-private fields, set once by the constructor.
     */
    ExtensionRegistry extensionRegistry;
	ExtensionPointID extensionPointID;

    /**
     * Collects errors for this scanner instance. It is never cleared, so a second scan also
     * rethrows errors from the first.
     */
    ContainingException ex = new ContainingException(ComponentMessageBundle.EXTENSION_REGISTRY_SCANNER_ERROR);
	
	public ExtensionRegistryScanner(ExtensionRegistry extensionRegistry) {
	    this(extensionRegistry, null);
	}
	
	public ExtensionRegistryScanner(ExtensionRegistry extensionRegistry, ExtensionPointID extensionPointID) {
		this.extensionPointID = extensionPointID;
		this.extensionRegistry = extensionRegistry;
	}
	
	/**
	 * Starts the iteration over the registry. All contained elements are passed to handleElement, and their children
	 * are iterated over based on its return value. Throws a ContainingException containing all scan 
	 * errors if any are reported
	 * @throws ContainingException if any errors were reported during scan
	 */
	public void scan() throws ContainingException {
	    Iterator<ExtensionDescriptor> i;
		// With a point ID, only extensions implementing that point are visited, including ones
		// found through parent registries. Without a point ID, every extension in this registry is
		// visited, but parents are not.
		if (extensionPointID != null) {
			i = extensionRegistry.getImplementingExtensionIterator(extensionPointID);
			while (i.hasNext()) {
				handleElements(i.next().getConfigRootsIterator());
			}
		}
		else {
			i = extensionRegistry.getExtensionIterator();
			while (i.hasNext()) {
                handleElements(i.next().getConfigRootsIterator());
			}
		}
		// Errors do not stop the scan; they are thrown together once every element has been
		// handled.
		if (ex.getChildCount() > 0) {
			throw ex;
		}
	}
	
	/**
	 * 
	 * @param element element to handle
	 * @return whether to iterate over children of the handled element
	 */
	protected abstract boolean handleElement(ElementConfig element);
		
    /**
     * Handler for scanners that process extensions declaring a single class. 
     * @return the instantiated extension
     */
     protected Object instantiateExtension(ClassLoader cl, ElementConfig configElement) throws BaseException  {
         return instantiateExtension(cl, configElement, null);
     }

     /**
      * Handler for scanners that process extensions declaring a single class. 
      * Uses the declarer of the config element's owning extension to load the class
      * @return the instantiated extension
      */
      protected Object instantiateExtension(ElementConfig configElement) throws BaseException  {
          // A null class loader makes the declarer of the owning extension load the class.
          return instantiateExtension(null, configElement, null);
      }
     
     /**
      * Generic extension class instantiation - looks for a constructor taking the config element and uses it if
      * found. Otherwise the default constructor is used, and the extension is configured with the config element
      * if it is a ConfigurableExtension.
      * @param cl Class loader to use for the instantiating the extension class. If null, the extension's declarer
      * will be used to load the class
      * @param attrName attribute holding the class name, or null to look up the default class name
      * @return the instantiated extension
       */
     protected Object instantiateExtension(ClassLoader cl, ElementConfig configElement, String attrName) throws BaseException {

         String className;
         
         // With no attribute name, the class name comes from findDefaultClassName.
         if (attrName == null) {
             // find attribute named 'class', the element value or a child with an attribute named class
             if ((className = findDefaultClassName(configElement)) == null) {
                 throw new BaseException(ComponentMessageBundle.EXTENSION_REGISTRY_SCANNER_NO_DEFAULT_CLASS, 
                     new Object[] { extensionPointID });
             }
         }
         else if ((className = configElement.getAttributeLocalValue(attrName)) == null) {
             throw new BaseException(ComponentMessageBundle.EXTENSION_REGISTRY_SCANNER_NO_SUCH_CLASS_ATTR, 
                 new Object[] { attrName, extensionPointID });
         }

         // load the extension class and instantiate the extension
         Class<?> extClass;
         try {
             if (cl != null) {
                 extClass = cl.loadClass(className);
             }
             else {
                 extClass = configElement.getOwnerDescriptor().getDeclarer().loadExtensionClass(className);
             }
         } catch (Throwable t) {
             throw new BaseException(ComponentMessageBundle.EXTENSION_REGISTRY_SCANNER_CLASS_LOAD_ERROR, 
                 new Object[] { className, extensionPointID }, t);
         }
         Object extension;
         Constructor<?> ctor = null;
         try {
             // A missing public ElementConfig constructor leaves ctor null. That exception is
             // ignored and the default constructor is used.
             ctor = extClass.getConstructor( new Class<?>[] { ElementConfig.class } );
         }
         catch (Exception e) { }
         
         if (ctor != null) {
             // if a constructor accepting an ElementConfig can be found, use it
             try {
                 extension = ctor.newInstance(new Object[] { configElement });
             }
             catch (InvocationTargetException e) {
                 // A BaseException thrown by the extension's constructor is rethrown unchanged to
                 // keep its own message. Any other cause is wrapped.
                 if (e.getTargetException() instanceof BaseException) {
                     throw (BaseException)(e.getTargetException());
                 }
                 else {
                     throw new BaseException(ComponentMessageBundle.EXTENSION_REGISTRY_SCANNER_EXT_CONFIG_ERROR, 
                         new Object[] { className, extensionPointID }, e);
                 }
             }
             catch (Exception e) {
                 throw new BaseException(ComponentMessageBundle.EXTENSION_REGISTRY_SCANNER_EXT_CONFIG_ERROR, 
                     new Object[] { className, extensionPointID }, e);
             }
         }
         else {
             // otherwise instantiate using the default constructor
             try {
                 extension = extClass.newInstance();
             } catch (Exception e) {
                 throw new BaseException(ComponentMessageBundle.EXTENSION_REGISTRY_SCANNER_EXT_CONFIG_ERROR,
                         new Object[] { className, extensionPointID }, e);
             }

             // Only the no-arg path calls configure. Extensions built through the ElementConfig
             // constructor are not configured a second time.
             if ( extension instanceof ConfigurableExtension )
             {
                 ConfigurableExtension configurableExtension = (ConfigurableExtension)extension;
                 configurableExtension.configure(configElement);
             }

         }
         return extension;
     }
        	
	/**
     * @return the extension registry
     */
    protected ExtensionRegistry getExtensionRegistry() {
        return extensionRegistry;
    }

    /**
	 * @return the extensionPointID
	 */
	protected ExtensionPointID getExtensionPointID() {
		return extensionPointID;
	}
	
	/**
	 * Subclasses report problems here instead of throwing, so the scan goes on and the error
	 * surfaces at the end of scan.
	 */
	protected void addError(Throwable t) {
	    ex.addChild(t);
	}
	
	protected void addErrors(ContainingException container) {
	    ex.addChildren(container.getChildren());
	}

	/**
	 * performs a recursive iteration over the elements, handling each element and handling any children of the element
	 * if indicated to do so by the returned value of handleElement. the iteration ends when all elements and their 
	 * children have been processed 
	 * @param configEltIterator iterator over top-level contained elements for an extension or point
	 */
	private void handleElements(Iterator<ElementConfig> configEltIterator) {
		while (configEltIterator.hasNext()) {
			ElementConfig elt = configEltIterator.next();
			
			// if true is returned, iterate recursively over the element's children
    		if (handleElement(elt)) {
    		    // Recursion depth follows the depth of the element tree.
    		    handleElements(elt.getChildIterator());
    		}
		}
	}

    /** 
     * Default XML finder. Looks for a named attribute called 'class', then for non-empty element text, then for 
     * a 'class' attribute on the first child element
     * @param configElement element in which to look for class name
     * @return the class name or null
     */
    private static String findDefaultClassName(ElementConfig configElement) {
        String className;

        // find attribute named 'class', the element value or a child with an attribute named class
        if ((className = configElement.getAttributeLocalValue("class")) != null) {
            return className;
        }
        else if ((className = configElement.getValue().trim()).length() > 0) {
            return className;
        }
        else {
            Iterator<ElementConfig> i = configElement.getChildIterator();
            // Only the first child is checked; later children are never examined.
            if (i.hasNext()) {
                configElement = i.next();
                if ((className = configElement.getAttributeLocalValue("class")) != null) {
                    return className;
                }
            }
        }
        
        return null;
    }

}
