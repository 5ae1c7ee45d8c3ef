package com.tibco.neo.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Configuration (element/attribute/value) for an element in an installed extension.
 *
 */
public class ElementConfig implements Cloneable {
	/**
	 * Returns the descriptor who owns this extension.
	 *
	 * @return the descriptor who owns this extension.
	 */
	public ExtensionDescriptor getOwnerDescriptor() {
		return ownerDescriptor;
	}

	/**
	 * Returns the name of the element.
	 *
	 * @return the name of the element.
	 */
	public String getName() {
		return elementName;
	}

	/**
	 * Returns the value of the element.
	 *
	 * @return the value of the element.
	 */
	public String getValue() {
		return elementValue;
	}

	/**
	 * Returns the local value of the element.
	 *
	 * @return the local value of the element.
	 */
	public String getLocalValue() {
		return elementLocalValue;
	}

	/**
	 * Returns the parent of the element.
	 *
	 * @return the parent element, or null if this element is a root element
	 */
	public ElementConfig getParent() {
		return parent;
	}

	/**
	 * Returns an iterator of the attribute names defined on the element in
	 * document order.
	 *
	 * @return an iterator of the attribute names using
	 * {@link #getAttributeValue(String)} to fetch values, the iterator may not
	 * support removal.
	 */
	public Iterator<String> getAttributeNameIterator() {
		// The three attribute lists are created together on the first addAttribute; null means no
		// attributes.
		if (attrName == null) {
			// One shared empty iterator serves every instance, since it never yields an element.
			return EMPTY_ATTR_LIST_ITERATOR;
		}
		return attrName.iterator();
	}

	/**
	 * Gets a particular attribute value.
	 *
	 * @param name
	 *            the attribute name.
	 * @return the attribute value, or null if there is no such attribute
	 */
	public String getAttributeValue(String name) {
		if (attrName == null) {
			return null;
		}
		// attrName, attrValue and attrLocalValue are parallel lists matched by index; indexOf
		// returns the first entry with this name.
		final int idx = (attrName).indexOf(name);
		return (idx != -1 ? attrValue.get(idx) : null);
	}

	/**
	 * Gets a particular attribute local value.
	 *
	 * @param name
	 *            the attribute name.
	 * @return the attribute value, or null if there is no such attribute
	 */
	public String getAttributeLocalValue(String name) {
		if (attrName == null) {
			return null;
		}
		final int idx = (attrName).indexOf(name);
		return (idx != -1 ? attrLocalValue.get(idx) : null);
	}

	/**
	 * Gets an iterator of children elements.
	 *
	 * @return an iterator of the children elements, the iterator may not support
	 * removal.
	 */
	public Iterator<ElementConfig> getChildIterator() {
		if (children == null) {
			return EMPTY_LIST_ITERATOR;
		}

		return children.iterator();
	}

	/**
	 * Gets an iterator of children elements whose tag name matches the specified
	 * name.
	 *
	 * @param tagName
	 *            the tag name to match all children.
	 * @return an iterator of the matching children elements, the iterator may not
	 * support removal. The empty iterator will be returned if no children
	 * match the tag name.
	 */
	public Iterator<ElementConfig> getChildIterator(String tagName) {
		if (children == null) {
			return EMPTY_LIST_ITERATOR;
		}

		ArrayList<ElementConfig> result = null;
		for (Iterator<ElementConfig> it = children.iterator(); it
				.hasNext();) {
			final ElementConfig nextChild = it
					.next();
			// Exact, case-sensitive match; a null tagName matches no child.
			if (nextChild.elementName.equals(tagName)) {
				// The list is built only on the first match; with none, the shared empty iterator
				// is returned.
				if (result == null) {
					result = new ArrayList<ElementConfig>(4);
				}
				result.add(nextChild);
			}
		}

		return (result != null ? result.iterator() : EMPTY_LIST_ITERATOR);
	}

	public ElementConfig(ExtensionDescriptor ownerDescriptor, String elementName) {
		this.ownerDescriptor = ownerDescriptor;
		this.elementName = elementName;
	}

	public void setValue(String elementValue) {
		this.elementValue = elementValue;
	}

	public void setLocalValue(String elementLocalValue) {
		this.elementLocalValue = elementLocalValue;
	}

	public void setParent(ElementConfig parent) {
		this.parent = parent;
	}

	public void addAttribute(String name, String value, String localValue) {
		if (this.attrName == null) {
			this.attrName = new ArrayList<String>(4);
			this.attrValue = new ArrayList<String>(4);
			this.attrLocalValue = new ArrayList<String>(4);
		}
		// A repeated name is inserted at the index of the earlier entry, ahead of it, so lookups
		// return the newest value while the old one stays listed. Example: with [a, b], adding a
		// again gives [a(new), a(old), b], and the name iterator yields a twice.
		final int idx = this.attrName.indexOf(name);
		if (idx >= 0) {
			attrName.add(idx, name);
			attrValue.add(idx, value);
			attrLocalValue.add(idx, localValue);
		} else {
			attrName.add(name);
			attrValue.add(value);
			attrLocalValue.add(localValue);
		}
	}

	public void addChild(ElementConfig child) {
		if (children == null) {
			children = new ArrayList<ElementConfig>(4);
		}

		children.add(child);
		// Every added child points back to this element; adding the same child twice lists it
		// twice.
		child.setParent(this);
	}

	/**
	 * {@inheritDoc}
	 *
	 * This method makes a deep clone. This clone's parent is set to null. The
	 * element owner descriptor is the original descriptor--clones are not
	 * supported across descriptors.
	 *
	 * @see java.lang.Object#clone()
	 */
	@Override
    public Object clone()
	{
		// The owner descriptor is shared, not cloned. The copy's parent stays null because it is
		// never set here.
		ElementConfig ec = new ElementConfig(ownerDescriptor, elementName);
		ec.elementValue = elementValue;
		ec.elementLocalValue = elementLocalValue;
		// New lists, so attribute changes on the copy leave the original untouched; the strings
		// themselves are shared.
		if (this.attrName != null) {
			ec.attrName = new ArrayList<String>(attrName);
		}
		if (attrValue != null) {
			ec.attrValue = new ArrayList<String>(attrValue);
		}
		if (attrLocalValue != null) {
			ec.attrLocalValue = new ArrayList<String>(
					attrLocalValue);
		}

		if (children != null) {
			for (ElementConfig e : children) {
				// Each child is cloned recursively, and addChild makes the copy its parent.
				ec.addChild((ElementConfig) e.clone());
			}
		}

		return ec;
	}

	// ---------------------------------------------------------------------
	// ---------------------------------------------------------------------
	//
	// Attributes
	//
	// ---------------------------------------------------------------------
	// ---------------------------------------------------------------------

	private String elementName;

	private String elementValue;

	private String elementLocalValue;

	private ElementConfig parent;

	private ArrayList<ElementConfig> children;

	private ArrayList<String> attrName;

	private ArrayList<String> attrValue;

	private ArrayList<String> attrLocalValue;

	private ExtensionDescriptor ownerDescriptor;

	private static Iterator<ElementConfig> EMPTY_LIST_ITERATOR;

	private static Iterator<String> EMPTY_ATTR_LIST_ITERATOR;

	static {
		// Iterators from Collections.emptyList() hold no elements, so hasNext is always false.
		final List<ElementConfig> emptyElementList = Collections.emptyList();
		EMPTY_LIST_ITERATOR = emptyElementList.iterator();
		final List<String> emptyAttrList = Collections.emptyList();
		EMPTY_ATTR_LIST_ITERATOR = emptyAttrList.iterator();
	}
}
