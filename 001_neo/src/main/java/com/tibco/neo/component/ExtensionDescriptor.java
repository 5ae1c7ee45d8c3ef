package com.tibco.neo.component;

import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.ExtensionID;
import com.tibco.neo.model.types.ExtensionPointID;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Descriptor of an extension declared (owned) by a component.
 */
public class ExtensionDescriptor implements Cloneable {
	/**
	 * Getter for the extension's "owner".
	 *
	 * @return The owner of the extension, or null if none was given.
	 */
	public ExtensionOwner getDeclarer() {
		return declarer;
	}

	/**
	 * The component ID of the component that contains the extension.
	 *
	 * @return The component ID of the component that contains this extension.
	 */
	public ComponentID getComponentID() {
		return componentID;
	}

	/**
	 * Getter for the extension ID.
	 *
	 * @return the extension's ID.
	 */
	public ExtensionID getExtensionID() {
		return extensionID;
	}

	/**
	 * Getter for the extension point that the extension declares it wishes
	 * to plug into.
	 *
	 * @return the extension point this extension plugs into.
	 */
	public ExtensionPointID getPointID() {
		return pointID;
	}

	/**
	 * Getter for the user-targeted label that describes this particular
	 * extension.
	 *
	 * @return the label that identifies this extension in user-targeted
	 * displays.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Returns an iterator over the config roots of this extension.
	 *
	 * @return extension configuration roots of the extension, an iterator over
	 * instances of {@link ElementConfig}. The iterator may not support removal.
	 */
	public Iterator<ElementConfig> getConfigRootsIterator() {
		// Iterates the descriptor's own list, so removal through the iterator changes its roots.
		return configRoots.iterator();
	}

	/**
	 * Getter for configuration root elements matching a particular element
	 * name.
	 *
	 * @param elementName
	 *            the name of the root elements to find
	 * @return the set of extension configuration roots matching the given name.
	 * An iterator over instances of {@link ElementConfig}, always returns a
	 * non-null result.
	 */
	public Iterator<ElementConfig> getConfigRootsIterator(String elementName) {
		// A fresh list on every call; no match gives an empty iterator, never null.
		final ArrayList<ElementConfig> results = new ArrayList<ElementConfig>();
		for (ElementConfig root : this.configRoots) {
			if (root.getName().equals(elementName)) {
				results.add(root);
			}
		}
		return results.iterator();
	}

	public ExtensionDescriptor(ComponentID componentID) {
		this.componentID = componentID;
		// getDeclarer returns null for descriptors built this way.
		this.declarer = null;
		this.configRoots = new ArrayList<ElementConfig>(4);
		this.label = "";
	}

	public ExtensionDescriptor(ExtensionOwner declarer) {
		this.declarer = declarer;
		// A null declarer leaves componentID null.
		if (this.declarer != null) {
			this.componentID = declarer.getComponentID();
		}
		this.configRoots = new ArrayList<ElementConfig>(4);
		this.label = "";
	}

	public void setExtensionID(ExtensionID extensionID) {
		this.extensionID = extensionID;
	}

	public void setExtensionID(String extensionIDStr) {
		// Qualified with this descriptor's componentID, which is null when it was built from a
		// null declarer.
		this.extensionID = new ExtensionID(componentID, extensionIDStr);
	}

	public void setPointID(ExtensionPointID plugsIntoID) {
		this.pointID = plugsIntoID;
	}

	public void setLabel(String label) {
		// null is stored as "", so getLabel never returns null.
		this.label = (label != null ? label : "");
	}

	public void addConfigRoot(ElementConfig assignmentRoot) {
		configRoots.add(assignmentRoot);
	}

	public Object clone() {
		// Built through the ComponentID constructor, which sets the declarer to null, so the
		// declarer has to be copied afterwards.
		ExtensionDescriptor toReturn = new ExtensionDescriptor(componentID);
		toReturn.extensionID = extensionID;
		toReturn.declarer = declarer;
		toReturn.pointID = pointID;
		toReturn.label = label;

		// Config roots are deep clones, but each clone's owner descriptor is still this
		// descriptor, not the copy.
		toReturn.configRoots = new ArrayList<ElementConfig>(configRoots
				.size());
		for (ElementConfig e : configRoots) {
			toReturn.configRoots.add((ElementConfig) e.clone());
		}

		return toReturn;
	}

	// ---------------------------------------------------------------------
	// ---------------------------------------------------------------------
	//
	// Attributes
	//
	// ---------------------------------------------------------------------
	// ---------------------------------------------------------------------

	/** The owner that declared the extension. */
	private ExtensionOwner declarer;

	/** The component that contains the extension. */
	private ComponentID componentID;

	/** The extension identifier for this extension. */
	private ExtensionID extensionID;

	/** The extension point to which this extension plugs. */
	private ExtensionPointID pointID;

	/** The label describing the extension. */
	private String label;

	/** Configuration roots for the extension. */
	private ArrayList<ElementConfig> configRoots;
}
