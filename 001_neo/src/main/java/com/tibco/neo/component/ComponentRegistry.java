package com.tibco.neo.component;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.model.componentjar.Bundle;
import com.tibco.neo.model.componentjar.Dependency;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A registry of components.
 * 
 */
public class ComponentRegistry implements ComponentResolver {
    /**
     * Indicates that a duplicate component will replace the earlier one
     * if its version is higher.
     */
    public static int ADD_REPLACE = 0;
    /**
     * Indicates that an attempt to insert a duplicate component will result in
     * an exception.
     */
    public static int ADD_UNIQUE = 1;
    
    /**
     * Create a registry without a parent resolver.
     */
    public ComponentRegistry() {
        // With no parent, a lookup that misses in this registry returns null.
        this(null);
    }
    
    /**
     * Create a registry which has a parent resolver. The parent is
     * referenced if the registry does not know a component.
     * 
     * @param parent The parent resolver.
     */
    public ComponentRegistry(ComponentResolver parent) {
        // May be null; resolve then stops at this registry.
        this.parent = parent;
    }
    
    /**
     * Sets the add behavior for the store.
     * 
     * @param behavior The new behavior. May be one of <code>ADD_REPLACE</code>
     *          or <code>ADD_UNIQUE</code> (the default target
     *          if not specified).
     * @throws IllegalArgumentException if <code>behavior</code> is not one
     *          of <code>ADD_REPLACE</code> or <code>ADD_UNIQUE</code>.
     */
    public void setAddBehavior(int behavior) throws IllegalArgumentException {
        // Any other value is rejected, so addComponent always takes one of its two branches. Until
        // this is called the behavior is ADD_UNIQUE.
        if (behavior == ADD_REPLACE || behavior == ADD_UNIQUE) {
            addBehavior = behavior;
        } else {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Add a descriptor to the registry. Behavior occurs according to the
     * behavior specified.
     * 
     * @param bundle
     *            The descriptor of the component.
     * @throws BaseException
     *             If the component is already registered and the behavior
     *             is <code>ADD_UNIQUE</code>.
     */
    public synchronized void addComponent(Bundle bundle)
            throws BaseException {
        // Entries are keyed by component ID, so only one version of a component is held at a time.
        Bundle existingDesc = componentRegistry.get(bundle.getComponentID());
        // An entry for INTERNAL_COMPONENT_ID is overwritten unconditionally, whatever the add
        // behavior or version.
        if (existingDesc == null
            || existingDesc.getComponentID().equals(INTERNAL_COMPONENT_ID)) {
            componentRegistry.put(bundle.getComponentID(), bundle);
        } else {
            if (addBehavior == ADD_UNIQUE) {
                throw new BaseException(ComponentMessageBundle.COMPONENT_REGISTRY_DUPLICATE_COMPONENT_ERROR, 
                                        new Object[] {
                                            existingDesc.getComponentID(), 
                                            existingDesc.getVersion(),
                                            bundle.getComponentID(), 
                                            bundle.getVersion()
                                        });
            } else if (addBehavior == ADD_REPLACE) {
                // Only a strictly higher version replaces the entry; an equal or lower one is
                // dropped without error. Example: with 1.2 held, adding 1.1 or 1.2 keeps 1.2,
                // adding 1.3 stores 1.3.
                if (bundle.getVersion().compareTo(existingDesc.getVersion()) > 0) {
                    componentRegistry.put(bundle.getComponentID(), bundle);
                }
            }
        }
    }
    
    /**
     * Remove all components with the component ID.
     * 
     * @param componentID
     *            The component ID.
     */
    public synchronized void removeComponent(ComponentID componentID) {
        // Only this registry is changed. An unknown ID is a no-op, and the parent still resolves
        // the ID if it knows it.
        componentRegistry.remove(componentID);
    }

    /**
     * Check all dependency constraints on the components in the registry when
     * resolved against each other. Also resolves against the parent registry
     * if necessary.
     * 
     * @throws ContainingException
     *             If any components fail compatibility checks. Contains a
     *             child exception for each missing or incompatible dependency.
     * @see #checkDependencyConstraints(boolean)
     */
    public void checkDependencyConstraints()
                                        throws ContainingException {
        checkDependencyConstraints(true);
    }

    /**
     * Check all dependency constraints on the components in the registry when
     * resolved against each other; whether the resolution will also check the
     * parent registry is indicated by the parameter.
     * 
     * @param checkParent If <code>true</code> then the check will resolve
     *          against the <code>parent</code> set for the registry. If
     *          <code>false</code>, no parent resolution will be performed.
     * @throws ContainingException
     *             If any components fail compatibility checks. Contains a
     *             <code>BaseException</code> for each missing dependency and a
     *             <code>DependencyException</code> for each dependency whose
     *             resolved version is out of range.
     */
    public synchronized void checkDependencyConstraints(boolean checkParent)
                                        throws ContainingException {
        // Created only on the first failure, so nothing is thrown when every dependency resolves
        // in range. All failures are collected rather than stopping at the first.
        ContainingException errors = null;
        for (Iterator<Bundle> iterator = bundleIterator(); iterator.hasNext(); ) {
            Bundle bundle = iterator.next();
            for (Object element2 : bundle.getDependencies()) {
                final Dependency dep = (Dependency) element2;
                // With checkParent false, only components held in this registry can satisfy a
                // dependency.
                Bundle resolvedDependency = resolve(dep.getComponentID(), checkParent);
                if (resolvedDependency == null) {
                    // create exception if necessary
                    if (errors == null) {
                        errors = new ContainingException(
                              ComponentMessageBundle.COMPONENT_REGISTRY_COMPATIBILITY_ERRORS);
                    }
                    // create exception for missing component
                    errors.addChild(new BaseException(ComponentMessageBundle.COMPONENT_REGISTRY_MISSING_COMPONENT,
                                    new Object[] {
                                          bundle.getComponentID(),
                                          dep.getComponentID() }));
                } else {
                    VersionNumber actualVersion = resolvedDependency.getVersion();
                    // Resolved but outside the declared range; reported with the version actually
                    // found.
                    if (!dep.inRange(actualVersion)) {
                        // create exception if necessary
                        if (errors == null) {
                            errors = new ContainingException(
                                  ComponentMessageBundle.COMPONENT_REGISTRY_COMPATIBILITY_ERRORS);
                        }
                        // create exception for bad dependency
                        errors.addChild(new DependencyException(bundle.getComponentID(), dep, actualVersion));
                    }
                }
            }
        }
        
        if (errors != null) {
            throw errors;
        }
    }
    
    /* (non-Javadoc)
     * @see com.tibco.neo.component.ComponentResolver#getParent()
     */
    public ComponentResolver getParent() {
        return parent;
    }
    
    /* (non-Javadoc)
     * @see com.tibco.neo.component.ComponentResolver#resolve(java.lang.String)
     */
    public Bundle resolve(String id) {
        return resolve(id, true);
    }
    
    /* (non-Javadoc)
     * @see com.tibco.neo.component.ComponentResolver#resolve(java.lang.String, boolean)
     */
    public Bundle resolve(String id, boolean checkParent) {
        return resolve(new ComponentID(id), checkParent);
    }
    
    /* (non-Javadoc)
     * @see com.tibco.neo.component.ComponentResolver#resolve(com.tibco.neo.model.types.ComponentID)
     */
    public Bundle resolve(ComponentID id) {
        return resolve(id, true);
    }
    
    /* (non-Javadoc)
     * @see com.tibco.neo.component.ComponentResolver#resolve(com.tibco.neo.model.types.ComponentID, boolean)
     */
    public Bundle resolve(ComponentID id, boolean checkParent) {
        // A local entry always wins over the parent, even if the parent holds a higher version.
        Bundle toReturn;
        synchronized (this) {
            toReturn = componentRegistry.get(id);
        }
        if (toReturn == null && checkParent) {
            ComponentResolver parentResolver = getParent();
            if (parentResolver != null) {
                // The parent is asked with true, so once delegation starts it continues up the
                // whole chain.
                toReturn = parentResolver.resolve(id, true);
            }
        }
        return toReturn;
    }
    
    /**
     * An iterator across the bundles in this registry. The iterator is
     * not guaranteed to be ordered in any way.
     * 
     * @return The iterator.
     */
    public Iterator<Bundle> bundleIterator() {
        // Iterates the live map values. Removal through the iterator removes the component, and
        // adding or removing components while iterating can make the iterator throw
        // ConcurrentModificationException.
        return componentRegistry.values().iterator();
    }
    
    /*
     * Attributes.
     */
    private static final ComponentID INTERNAL_COMPONENT_ID = new ComponentID(
          "com.tibco.neo.model.base");
    private int addBehavior = ADD_UNIQUE;
    private HashMap<ComponentID,Bundle> componentRegistry = new HashMap<ComponentID,Bundle>();
    private ComponentResolver parent;
}
