package com.tibco.neo.launch.model;

import org.w3c.dom.Element;

/**
 * A class to represent an extension of an extension point.
 *
 */
public class Extension {

	/**
	 * Constructs an extension with the supplied parameters.
	 * 
	 * @param plugin
	 *            The plugin that owns this extension.
	 * @param point
	 *            The id of the extension point for which this is an extension.
	 * @param element
	 *            The element representing this extension in serialised form.
	 */
	Extension(Plugin plugin, String point, Element element) {
		this.plugin = plugin;
		// The point id must pass Util.validateSymbolicName. Whatever it throws propagates, and no
		// Extension is built.
		this.point = Util.validateSymbolicName(point);
		this.element = element;
	}

	/**
	 * Returns the plugin that owns this extension.
	 * 
	 * @return The plugin that owns this extension.
	 */
	public Plugin getPlugin() {
		return plugin;
	}

	/**
	 * Returns the id of the extension point for which this is an extension.
	 * 
	 * @return The id of the extension point for which this is an extension.
	 */
	public String getPoint() {
		return point;
	}

	/**
	 * Returns the element representing this extension.
	 * 
	 * @return The element representing this extension.
	 */
	public Element getElement() {
		return element;
	}

	/**
	 * Returns a string representation of this extension.
	 * 
	 * @return A string representation of this extension.
	 */
	public synchronized String toString() {
		// Cached on first use. The text is only the point id, and fields are set only in the
		// constructor.
		if (stringValue == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(point);
			stringValue = sb.toString();
		}
		return stringValue;
	}

	private Plugin plugin;

	private String point;

	private Element element;

	private String stringValue;

}
