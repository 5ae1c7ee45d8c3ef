package com.tibco.neo.component;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.ExtensionID;
import com.tibco.neo.model.types.ExtensionPointID;
import com.tibco.neo.model.types.VersionNumber;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores descriptors for extensions declared in this registry as well as descriptors for extension points
 * declared in this registry. Extensions and points not found here are looked up in the optional parent registry.
 * Provides a <code>getExtensionIterator</code> method that iterates over all extensions in this 
 * registry and a <code>getPointIterator</code> that iterates over extension points in this registry.
 */
public class ExtensionRegistry {
    /**
     * Values accepted by setAddBehavior; any other int is rejected there. A new registry starts in
     * ADD_UNIQUE mode.
     */
    public static int ADD_REPLACE = 0;
    public static int ADD_UNIQUE = 1;
    
	/**
	 * private 'dummy' ExtensionOwner that throws exceptions - used to declare the empty 'default' extension point
	 * instantiated where extensions are declared with no known extension point
	 */
	private class NullExtensionOwner implements ExtensionOwner {
		private ComponentID componentID;
		private VersionNumber version;
		public NullExtensionOwner(ComponentID componentID, VersionNumber version) {
			this.componentID = componentID;
			this.version = version;
		}
		public ComponentID getComponentID() {
			return componentID;
		}
		public VersionNumber getVersion() {
			return version;
		}
		/**
		 * A placeholder point's owner can never load or create extension classes; both calls throw
		 * UnsupportedOperationException.
		 */
		public Object instantiateExtension(String className) throws Throwable {
			throw new UnsupportedOperationException();
		}
		public Class<?> loadExtensionClass(String className) throws Throwable {
			throw new UnsupportedOperationException();
		}
	};

	/**
	 * creates a registry without a parent
	 */
	public ExtensionRegistry() {
	    // A null parent means every lookup stops at this registry, with or without recurse.
	    this(null);
	}
	
	/**
     * @param parent parent registry to check for extensions/points not declared in this registry
     */
    public ExtensionRegistry(ExtensionRegistry parent) {
        this.parent = parent;
        // Concurrent maps let the unsynchronized getters and iterators read while the synchronized
        // add and remove methods write. Their iterators are weakly consistent and do not throw
        // ConcurrentModificationException.
        extensionMap = new ConcurrentHashMap<ExtensionID, ExtensionDescriptor>();
        pointMap = new ConcurrentHashMap<ExtensionPointID, PointDescriptor>();
    }
    
    /**
     * If set to ADD_UNIQUE will throw a BaseException if the extension or the point already exists.
     * If set to ADD_REPLACE will overwrite any existing extension or point.
     */
    public void setAddBehavior(int addBehavior) throws IllegalArgumentException {
        // Checked before assignment, so a bad value leaves the current behavior unchanged.
        if(addBehavior!=ADD_UNIQUE && addBehavior!=ADD_REPLACE)
            throw new IllegalArgumentException();
        
        this.addBehavior = addBehavior;
    }

	/**
	 * adds a single extension to the appropriate extension point in the registry - should not be called with extension
	 * points themselves! if the extension point is not found in the registry, it is added to the map and marked as a
	 * placeholder, to be replaced with the actual point when its declaring bundle is added
	 * @throws BaseException if the add behavior is ADD_UNIQUE and the same extension has already been declared in 
	 * this registry
	 */
	public synchronized void addExtension(ExtensionDescriptor extension) throws BaseException {
		ExtensionID uniqueID = extension.getExtensionID();
		// An extension declared without an ID gets a generated one, "__" plus the counter. For
		// example, the first two become "__583066" and "__583067", so each anonymous extension
		// gets its own key.
		if (uniqueID == null) {
			uniqueID = new ExtensionID(extension.getComponentID(), "__" + (uniqueIntForExtensionID++));
		}
		// putIfAbsent checks and inserts in one step. A duplicate keeps the first descriptor and
		// throws before the new extension is attached to any point.
		if( addBehavior == ADD_UNIQUE ) {
            if (extensionMap.putIfAbsent(uniqueID, extension) != null) {
                throw new BaseException(ComponentMessageBundle.EXTENSION_REGISTRY_DUPLICATE_EXTENSION, 
                        new Object[] { uniqueID });
            }
		} else if( addBehavior == ADD_REPLACE ) {
		    extensionMap.put(uniqueID, extension);
		}
		ExtensionPointID pointID = extension.getPointID();
		PointDescriptor pointDescriptor = pointMap.get(pointID);
		// A real point takes the extension directly. A missing or placeholder point goes to the
		// branch below.
		if (pointDescriptor != null && !pointDescriptor.isPlaceHolder()) {
			pointDescriptor.addImplementingExtension(extension);
		}
		else {
			// attach to a placeholder point until the declaring bundle adds the real point
            pointDescriptor = pointMap.get(pointID);
            if (pointDescriptor == null) {
			    // The placeholder owner carries the point's component ID and a null version. The
			    // true flag marks it as a placeholder, so a later addPoint may replace it even
			    // under ADD_UNIQUE.
			    pointDescriptor = new PointDescriptor(new NullExtensionOwner(pointID.getComponentID(), null), true);
			    pointDescriptor.setPointID(pointID);
			    pointMap.put(pointID, pointDescriptor);
            }
			pointDescriptor.addImplementingExtension(extension);
		}
	}

	/**
	 * Called by the component registry when adding the point. If an implementing extension was added before its 
	 * extension point, a placeholder point exists to which the extensions are attached; it is replaced by the 
	 * true point when that point is added to the registry.
	 * @throws BaseException if the add behavior is ADD_UNIQUE and the same non-placeholder extension point has 
	 * already been declared in this registry
	 */
	public synchronized void addPoint(PointDescriptor pointDesc) throws BaseException {
        // A non-null result means a real point or a placeholder already holds this ID, and the map
        // still holds that entry.
        PointDescriptor existingPoint = pointMap.putIfAbsent(pointDesc.getPointID(), pointDesc);
        if (existingPoint != null) {
            existingPoint = pointMap.get(pointDesc.getPointID());
            // A placeholder never counts as a duplicate, so the real point can take over a
            // placeholder created by addExtension in either mode.
            if (addBehavior == ADD_UNIQUE && !existingPoint.isPlaceHolder()) {
                throw new BaseException(ComponentMessageBundle.EXTENSION_REGISTRY_DUPLICATE_EXTENSION_POINT, 
                        new Object[] { pointDesc.getPointID() });
            }
            // The new descriptor is updated from the entry it replaces before the map put. Under
            // ADD_REPLACE that entry may be a real point rather than a placeholder.
            pointDesc.updateFromPlaceholder(existingPoint);
            pointMap.put(pointDesc.getPointID(), pointDesc);
        }
	}

	/**
	 * called by the component registry to clear all extensions and points for the specified component
	 * @param componentID id of bundle whose extension declarations need to be cleared
	 */
	public synchronized void removeAllComponentID(ComponentID componentID) {
		// A null version removes every version of the component.
		removeAllComponentIDBelowVersion(componentID, null);
	}

    /**
     * called by the component registry to clear extensions and points for all versions below the
     * one specified for the specified component ID. if no version is specified all components
     * matching the specified component id are removed
     * @param componentID     comp. name of bundle whose extension declarations need to be cleared
     * @param version         the min component version to KEEP in the registry. components below this version are removed
     */
    public synchronized void removeAllComponentIDBelowVersion(ComponentID componentID, VersionNumber version) {

		// Removing through the values iterator deletes the entry from the flat extension map only.
		for (Iterator<ExtensionDescriptor> i = getExtensionIterator(); i.hasNext(); ) {
			ExtensionDescriptor ed = i.next();
			// compareTo > 0 means the declarer is older than version. With version 2.0, a 1.5
			// declarer is removed, while 2.0 and 2.1 are kept. Equal versions are kept.
			if (ed.getDeclarer().getComponentID().equals(componentID) && 
			    (version==null || version.compareTo(ed.getDeclarer().getVersion())>0) ) {
				i.remove();
			}
		}
		// Each point's implementing list is cleaned separately, because the removal above does not
		// touch those lists.
		for (Iterator<PointDescriptor> pointIterator = getPointIterator(); pointIterator.hasNext(); ) {
			PointDescriptor pointDesc = pointIterator.next();
			for (Iterator<ExtensionDescriptor> implementingIterator = pointDesc.getImplementingExtensionIterator(); implementingIterator.hasNext(); ) {
				ExtensionDescriptor ed = implementingIterator.next();
				if (ed.getDeclarer().getComponentID().equals(componentID) && 
			        (version==null || version.compareTo(ed.getDeclarer().getVersion())>0) ) {                
					implementingIterator.remove();
				}
			}
			// The point's own declarer is checked only after its list has been cleaned. This way
			// the hasNext test below sees only extensions that remain.
			if (pointDesc.getDeclarer().getComponentID().equals(componentID) && 
			    (version==null || version.compareTo(pointDesc.getDeclarer().getVersion())>0)) {
				// if other components still have extensions attached to the point, keep it as a placeholder
				if (pointDesc.getImplementingExtensionIterator().hasNext()) {
					// As a placeholder, the point can later be replaced by addPoint without a
					// duplicate error.
					pointDesc.setPlaceHolder(true);
				}
				else {
					pointIterator.remove();
				}
			}
		}
	}

    /**
     * convenience method to get the iterator for the contained extensions
     * @return iterator over all extensions in this registry
     */
    public Iterator<ExtensionDescriptor> getExtensionIterator() {
        // Live view of the map: remove() on this iterator deletes from the registry. Parents are
        // not included.
        return extensionMap.values().iterator();
    }

    /**
     * provide access to the iterator for extension points declared by components in this registry
     * @return iterator over all extension point descriptors for points declared by bundles in this registry
     */
    public Iterator<PointDescriptor> getPointIterator() {
        // Includes placeholder points as well as real ones, from this registry only.
        return pointMap.values().iterator();
    }

	/**
	 * convenience method to get the iterator for extensions that implement the specified extension point, 
	 * searching this registry and its parents
	 * @return iterator for extensions that implement the specified extension point. returns an empty 
	 * iterator if the point cannot be found or (in the case of point placeholders) if no extensions attach to it
	 */
	public Iterator<ExtensionDescriptor> getImplementingExtensionIterator(String pointIDstr) {
		return getImplementingExtensionIterator(pointIDstr, true);
	}
	
    /**
     * convenience method to get the iterator for extensions that implement the specified extension point 
     * @return iterator for extensions that implement the specified extension point. returns an empty 
     * iterator if the point cannot be found or (in the case of point placeholders) if no extensions attach to it
     */
    public Iterator<ExtensionDescriptor> getImplementingExtensionIterator(String pointIDstr, boolean recurse) {
        return getImplementingExtensionIterator(new ExtensionPointID(pointIDstr), recurse);
    }
    
	/**
	 * convenience method to get the iterator for extensions that implement the specified extension point, 
	 * searching this registry and its parents
	 * @return iterator for extensions that implement the specified extension point. returns an empty 
	 * iterator if the point cannot be found or (in the case of point placeholders) if no extensions attach to it
	 */
    public Iterator<ExtensionDescriptor> getImplementingExtensionIterator(ExtensionPointID pointID) {
        return getImplementingExtensionIterator(pointID, true);
    }
    
	/**
     * convenience method to get the iterator for extensions that implement the specified extension point 
     * @return iterator for extensions that implement the specified extension point. returns an empty 
     * iterator if the point cannot be found or (in the case of point placeholders) if no extensions attach to it
     */
    public Iterator<ExtensionDescriptor> getImplementingExtensionIterator(ExtensionPointID pointID, boolean recurse) {
        PointDescriptor pointDesc = getPointDescriptor(pointID, recurse);
        if (pointDesc == null) {
            // An unknown point yields an empty iterator, never null.
            return EMPTY_LIST_ITERATOR;
        }
        return pointDesc.getImplementingExtensionIterator();
    }
    
    /**
     * retrieves the descriptor for the specified extension from this registry and all parents
     * @param extensionID id (non-null) of the extension to be retrieved
     * @return the extension descriptor, or null if it could not be found
     */
    public ExtensionDescriptor getExtensionDescriptor(ExtensionID extensionID) {
        return getExtensionDescriptor(extensionID, true);
    }
    
    /**
     * retrieves the descriptor for the specified extension from this registry and optionally all parents
     * @param extensionID id (non-null) of the extension to be retrieved
     * @return the extension descriptor, or null if it could not be found
     */
    public ExtensionDescriptor getExtensionDescriptor(ExtensionID extensionID, boolean recurse) {
        // Walks from this registry up the parent chain. With recurse false, the first lookup
        // returns even when it is null, so only this registry is checked.
        for(ExtensionRegistry reg = this; reg!=null; reg=reg.parent) {
            ExtensionDescriptor ed = reg.extensionMap.get(extensionID);
            if (ed != null || !recurse) {
                return ed;
            }
        }
        return null;
    }
    
    /**
     * retrieves the descriptor for the specified extension from this registry and all parents
     * @param extensionIDstr id (non-null) of the extension to be retrieved
     * @return the extension descriptor, or null if it could not be found
     */
    public ExtensionDescriptor getExtensionDescriptor(String extensionIDstr) {
        return getExtensionDescriptor(extensionIDstr, true);
    }
    
    /**
     * retrieves the descriptor for the specified extension from this registry and optionally all parents
     * @param extensionIDstr id (non-null) of the extension to be retrieved
     * @return the extension descriptor, or null if it could not be found
     */
    public ExtensionDescriptor getExtensionDescriptor(String extensionIDstr, boolean recurse) {
        return getExtensionDescriptor(new ExtensionID(extensionIDstr), recurse);
    }
    
    /**
     * retrieves the descriptor for the specified extension point from all registries
     * @param pointID id (non-null) of the extension point to be retrieved
     * @return the extension point descriptor, or null if it could not be found
     */
    public PointDescriptor getPointDescriptor(ExtensionPointID pointID) {
        return getPointDescriptor(pointID, true);
    }
    
    /**
     * retrieves the descriptor for the specified extension point from this registry and optionally all parents
     * @param pointID id (non-null) of the extension point to be retrieved
     * @param recurse if true search up the full parental chain
     * @return the extension point descriptor, or null if it could not be found
     */
    public PointDescriptor getPointDescriptor(ExtensionPointID pointID, boolean recurse) {
        // The first non-null entry wins. A placeholder in this registry therefore hides a real
        // point with the same ID in a parent.
        for(ExtensionRegistry reg = this; reg!=null; reg=reg.parent) {
            PointDescriptor pd = reg.pointMap.get(pointID);
            if (pd != null || !recurse) {
                return pd;
            }
        }
        return null;
    }
    
    /**
     * retrieves the descriptor for the specified extension point from all registries
     * @param pointIDstr id (non-null) of the extension point to be retrieved as a string
     * @return the extension point descriptor, or null if it could not be found
     */
    public PointDescriptor getPointDescriptor(String pointIDstr) {
        return getPointDescriptor(pointIDstr, true);
    }
    
    /**
     * retrieves the descriptor for the specified extension point from this registry and optionally all parents
     * @param pointIDstr id (non-null) of the extension point to be retrieved as a string
     * @param recurse if true search up the full parental chain
     * @return the extension point descriptor, or null if it could not be found
     */
    public PointDescriptor getPointDescriptor(String pointIDstr, boolean recurse) {
        return getPointDescriptor(new ExtensionPointID(pointIDstr), recurse);
    }
	
	/**
	 * extension point descriptors (including placeholders) keyed by extension point ID
	 */
	private ConcurrentHashMap<ExtensionPointID, PointDescriptor> pointMap;

    /**
     * extension descriptors keyed by extension ID
     */
    private ConcurrentHashMap<ExtensionID, ExtensionDescriptor> extensionMap;
    
    /**
     * Optional parent from which unfound/unmapped extension or point IDs can be found
     */
    private ExtensionRegistry parent;

    /**
     * Suffix for the next generated extension ID. It increases by one per anonymous extension and
     * is changed only inside synchronized addExtension.
     */
    private int uniqueIntForExtensionID = 583066;
    
    private int addBehavior = ADD_UNIQUE;
    
    /**
     * Iterator over an empty list, returned for unknown points. It has no elements, so the same
     * instance can be returned to every caller.
     */
    private static Iterator<ExtensionDescriptor> EMPTY_LIST_ITERATOR;
    static {
        List<ExtensionDescriptor> l = Collections.emptyList();
        EMPTY_LIST_ITERATOR = l.iterator();
    }
}
