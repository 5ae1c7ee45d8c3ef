package com.tibco.neo.component;

import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.ExtensionID;
import com.tibco.neo.model.types.ExtensionPointID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The descriptor class used by extension point to hold metadata.
 * Most of the information in this class is parsed from
 * the plugin declaration.
 * In addition, the ExtensionPoint object will maintain
 * a list of all the active implementing extensions.
 */
public class PointDescriptor implements Cloneable {

    /**
     * Constructor with declaring component.
     *
     * This will initialize the label and schemaURI to the empty string.
     *
     * @param componentID of the declaring component.
     */
    public PointDescriptor(ComponentID componentID) {
        // No owner is recorded by this constructor, so getDeclarer returns null.
        this.componentID = componentID;
        this.declarer = null;;
        this.label = "";
        this.schemaURI = "";
    }

    /**
     * Constructor with initial values.
     *
     * This will initialize the label and schemaURI to the empty string.
     *
     * @param declarer owner of the extension for this point.
     */
    public PointDescriptor(ExtensionOwner declarer) {
        this.declarer = declarer;
        // With a null declarer the component ID stays null, and setPointID(String) then passes
        // that null on.
        if (this.declarer != null)
            this.componentID = declarer.getComponentID();
        this.label = "";
        this.schemaURI = "";
    }

    /**
     * Constructor to construct a place holder extension point.
     */
    public PointDescriptor(ComponentID componentID, 
            boolean placeHolder) {
        this(componentID);
        this.placeHolder = placeHolder;
    }
    /**
     * Constructor to construct a place holder extension point.
     */
    public PointDescriptor(ExtensionOwner declarer, 
            boolean placeHolder) {
        this(declarer);
        this.placeHolder = placeHolder;
    }

    /**
     * @return the ID of the component which defines this extension point
     */
    public ComponentID getComponentID() {
	return componentID;
    }

    public ExtensionOwner getDeclarer() {
        return declarer;
    }


    /**
     * @return the extension point ID
     */
    public ExtensionPointID getPointID() {
        return pointID;
    }

    /**
     * @return display label for this extension point.
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the URI of a resource bundle providing an XML schema for
     * implementing extensions
     * (usually the URI of a plug-in relative path)
     */
    public String getSchemaURI() {
        return schemaURI;
    }

    /**
     * @return Iterator of extensions implementing this point
     */
    public Iterator<ExtensionDescriptor> getImplementingExtensionIterator() {
        // The map is created lazily on the first add; until then a shared empty iterator is
        // returned. ConcurrentHashMap iterators do not throw ConcurrentModificationException if
        // the map changes during iteration.
        if (this.implementingExtensions == null) {
            return EMPTY_LIST_ITERATOR;
        } else {
            return this.implementingExtensions.values().iterator();
        }
    }

    /**
     * Returns the implementing descriptor with the given extension id.
     *
     * @param extensionID of the desired implementing extension.
     *
     * @return descriptor for the implementing extension or if it is not found, returns null.
     */
    public ExtensionDescriptor getImplementingExtensionDescriptor(
            ExtensionID extensionID) {
        if (this.implementingExtensions == null) {
            return null;
        }
        return this.implementingExtensions.get(extensionID);
    }

    /**
     * @return an Iterator over the root config elements of all implementing extensions
     */
    public Iterator<ElementConfig> getAllImplementingExtensionsRootElements()
    {
        // get the iterator for implementing extensions

        Iterator<ExtensionDescriptor> impExtIter = getImplementingExtensionIterator();

        // Root iterators are taken now, one per implementing extension in map order. Extensions
        // added later are not included.
        ArrayList<Iterator<ElementConfig>> listOfIters = new ArrayList<Iterator<ElementConfig>>();

        // for each extension get all the root config elements.
        // keep collecting them in listOfIters.

        while (impExtIter.hasNext())
        {
            ExtensionDescriptor ed = impExtIter.next();
            listOfIters.add(ed.getConfigRootsIterator());
        }

        // the custom iterator decides at runtime where to fetch the data from
        // the listOfIters. 

        return new Iterator<ElementConfig>()
        {
            int index = 0;
            // return true if any of the iterators has more data.
            public boolean hasNext()
            {
                // Exhausted iterators are skipped, and index only ever moves forward.
                while (index < listOfIters.size())
                {
                    if (listOfIters.get(index).hasNext())
                        return true;

                    index++;
                }

                return false;
            }

            public ElementConfig next()
            {
                // Advances through hasNext to the next iterator with data, then reads from it.
                // When no data remains, this throws NoSuchElementException.
                if (!hasNext())
                    throw new NoSuchElementException();
                return listOfIters.get(index).next();
            }

            // Unsupported 
            public void remove()
            {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Sets the unique ID for this point
     *
     * @param pointID to set
     */
    public void setPointID(ExtensionPointID pointID) {
        this.pointID = pointID;
    }

    /**
     * Sets the unique ID for this point from a string.
     * This version of the method assumes the componentID is the one
     * used during construction of this object.
     *
     * @param pointIDstr to set as a String
     */
    public void setPointID(String pointIDstr)
    {
        // Qualified with the component ID fixed at construction.
        this.pointID = new ExtensionPointID(componentID, pointIDstr);
    }

    /**
     * Allows updating the 'human readable' name for this point.
     * There are no constraints on this value except it cannot be set to null.
     *
     * @param label to set Display
     */
    public void setLabel(String label) {
        // A null label is stored as an empty string, so callers can test its length without a null
        // check.
        this.label = (label != null ? label : "");
    }

    /**
     * Set a new schema uri.
     *
     * @param uri to set Location of an XML schema
     */
    public void setSchemaURI(String uri) {
        this.schemaURI = (uri != null ? uri : "");
    }

    /**
     * Add an extension to the list of implementation extensions.
     *
     * @param extension to add as a descriptor
     */
    public void addImplementingExtension(ExtensionDescriptor extension) {
	if (this.implementingExtensions == null) {
	    this.implementingExtensions =
                new ConcurrentHashMap<ExtensionID, ExtensionDescriptor>(8);
	}

        {
            // An extension without an ID gets a synthetic one from a per-descriptor counter. With
            // the initial counter the first is "__583066" and the next "__583067". An existing
            // entry with the same ID is replaced.
            ExtensionID uniqueID = extension.getExtensionID();

            if (uniqueID == null)
            {
                final String idStr = "__" + uniqueIntForExtensionID++;
                uniqueID = new ExtensionID(extension.getComponentID(),idStr);
            }

            this.implementingExtensions.put(uniqueID, extension);
        }
    }

    /**
     * Clears out implementing extensions. This
     * provides a faster way to clear implementing extensions 
     * without requiring each extension descriptor
     * to removing itself from the implementing extension list.
     */
    public void clearImplementingExtensions() {
        if (this.implementingExtensions != null) {
            // Clears in place, so a descriptor sharing this map through updateFromPlaceholder
            // loses the extensions too.
            this.implementingExtensions.clear();
        }
    }
	
	/**
	 * This method is used to determine if this descriptor
	 * has been populated by looking at the actual plugin.xml
	 * file for the requisite component (defined by a component registry provider).
	 * If the component has not been defined then descriptor
	 * will be considered a place holder.
	 *
     * @return true if the point is a place holder,
     * false if the point is supported by an actual
     * extension point declaration
	 */	
	public boolean isPlaceHolder()
	{
		return placeHolder;
	}
	
	/**
	 * Updates the place holding point with the implementing extensions
	 * contained by the given point. This will allow a defined point to
	 * pick up the extensions that were acquired when the point was a
	 * place holder.
	 *
	 * Note: this is a shallow copy operation.
	 *
	 * @param placeHolderPoint containing descriptions of extensions
	 */	
	public void updateFromPlaceholder(PointDescriptor placeHolderPoint)
	{
		// The map instance is shared, not copied, so later additions through either descriptor are
		// seen by both.
		this.implementingExtensions = placeHolderPoint.implementingExtensions;
		this.uniqueIntForExtensionID = Math.max(this.uniqueIntForExtensionID, placeHolderPoint.uniqueIntForExtensionID);
	}
	
	/**
	 * Marks whether this descriptor is a place holder.
	 *
	 * @param placeHolder if set to true, the descriptor 
     * will return true from {@link #isPlaceHolder()}
	 *
	 * @see #isPlaceHolder()
	 * @see #updateFromPlaceholder(PointDescriptor)
	 */	
	public void setPlaceHolder(boolean placeHolder) 
	{
		this.placeHolder = placeHolder;
	}

    /** {@inheritDoc} */
    @Override
    public Object clone()
    {
        // Built through the owner constructor. componentID is then copied explicitly, so a value
        // set by the ComponentID constructor is kept.
        PointDescriptor pd = new PointDescriptor(declarer);

        pd.componentID = this.componentID;
        pd.pointID = this.pointID;
        pd.label = this.label;
        pd.schemaURI = this.schemaURI;
        pd.placeHolder = this.placeHolder;

        if (this.implementingExtensions != null)
        {
            // The map is copied so the clone can add or remove extensions independently; the
            // descriptors inside it are shared. Copying the counter continues the synthetic ID
            // sequence.
            pd.implementingExtensions =
                    new ConcurrentHashMap<ExtensionID, ExtensionDescriptor>(this.implementingExtensions);
        }

        pd.uniqueIntForExtensionID = this.uniqueIntForExtensionID;
        
        return pd;
    }

    /**
     * ID for the component in which this extension point is declared.
     */
    private ComponentID componentID;

    private ExtensionOwner declarer;

    /**
     * Unique identifier for this extension point.
     * Note: this object retains globally unique identity
     * by default; however, it can be reduced to a local identifier
     * where the component ID is implied.
     */
    private ExtensionPointID pointID;

    /**
     * Human readable name for this extension point.
     */
    private String label;

    /**
     * An optional URI
     * which can be resolved to a resource which describes the 
     * schema to which extensions will conform.
     */
    private String schemaURI;

    /**
     * Indicates if this descriptor is a place holder.
     * When a point is not declared, the place holder is used.
     * Once the component document has been parsed and the actual
     * point is declared the place holder should be cleared
     * using {@link #updateFromPlaceholder(PointDescriptor)}.
     */
    private boolean placeHolder;

    /**
     * List of the Extension objects for all extensions
     * which extend this extension point.
     * The active extensions are keyed by
     * thier unique ID.
     */
    private ConcurrentHashMap<ExtensionID, ExtensionDescriptor> implementingExtensions;

    /**
     * used for guaranteeing uniqueness when an extension ID isnt available,
     * this int is converted to a string and used as the extension ID.
     */
    private int uniqueIntForExtensionID = 583066;

    /**
     * An iterator that has no data.
     */
    private static Iterator<ExtensionDescriptor> EMPTY_LIST_ITERATOR;
    static {
        List<ExtensionDescriptor> l = Collections.emptyList();
        EMPTY_LIST_ITERATOR = l.iterator();
    }

} // end of class PointDescriptor
