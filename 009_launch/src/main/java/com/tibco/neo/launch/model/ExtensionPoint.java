package com.tibco.neo.launch.model;

import org.w3c.dom.Element;

/**
 * A class to represent an extension point.
 *
 */
public class ExtensionPoint {

	/**
	 * Constructs an extension point with the supplied parameters.
	 * 
	 * @param plugin
	 *            The plugin that owns this extension point.
	 * @param id
	 *            The id of this extension point.
	 * @param name
	 *            The name of this extension point.
	 * @param element
	 *            The element representing this extension point in serialised
	 *            form.
	 */
	ExtensionPoint(Plugin plugin, String id, String name, Element element) {
		this.plugin = plugin;
		// Only the id is validated. The name may be null or any text.
		this.id = Util.validateSymbolicName(id);
		this.name = name;
		this.element = element;
	}

	/**
	 * Returns the plugin that owns this extension point.
	 * 
	 * @return The plugin that owns this extension point.
	 */
	public Plugin getPlugin() {
		return plugin;
	}

	/**
	 * Returns the id of this extension point.
	 * 
	 * @return The id of this extension point.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Returns the name of this extension point.
	 * 
	 * @return The name of this extension point.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the element representing this extension point.
	 * 
	 * @return The element representing this extension point.
	 */
	public Element getElement() {
		return element;
	}

	/**
	 * Returns a string representation of this extension point.
	 * 
	 * @return A string representation of this extension point.
	 */
	public synchronized String toString() {
		// Cached on first use, since fields are set only in the constructor. The form is
		// id;name=Name, for example "a.b;name=Points", and the name part is left out when the name
		// is null.
		if (stringValue == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(id);
			if (name != null) {
				sb.append(";");
				sb.append("name");
				sb.append("=");
				sb.append(name);
			}
			stringValue = sb.toString();
		}
		return stringValue;
	}

	private Plugin plugin;

	private String id;

	private String name;

	private Element element;

	private String stringValue;

}
