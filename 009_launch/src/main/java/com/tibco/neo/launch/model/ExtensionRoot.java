package com.tibco.neo.launch.model;

import com.tibco.neo.launch.LaunchException;

import java.util.List;

/**
 * A root specified by extension point.
 *
 */
public class ExtensionRoot extends Root {

	/**
	 * Constructs an ExtensionRoot using the supplied Clause.
	 * 
	 * @param c
	 *            The Clause to parse.
	 * @throws NullPointerException
	 *             The supplied Clause was null.
	 * @throws LaunchException
	 *             The supplied Clause does not represent a valid ExtensionRoot.
	 */
	public ExtensionRoot(Clause c) {
		// The clause must have exactly one value, "extension", plus an extension-point attribute,
		// as in extension;extension-point="a.b". Any other value or value count throws
		// LaunchException.
		if (c == null)
			throw new NullPointerException(
					Res.format(Res.EXTENSION_ROOT_NULL_CLAUSE_ERROR));
		List<String> values = c.getValues();
		if (values.size() == 1
				&& "extension".equals(values.get(0))) {
			String ep = c.getAttribute("extension-point");
			if (ep == null)
				throw new LaunchException(Res.format(
						Res.EXTENSION_ROOT_MISSING_EXTENSION_POINT_ERROR,
						c.toString()));
			this.extensionPoint = ep;
		} else {
			throw new LaunchException(
					Res.format(Res.EXTENSION_ROOT_CLAUSE_VALUE_ERROR));
		}
	}

	/**
	 * Constructs an ExtensionRoot using the supplied extension point.
	 * 
	 * @param extensionPoint
	 *            The extension point.
	 * @throws LaunchException
	 *             The supplied extension point was null.
	 */
	public ExtensionRoot(String extensionPoint) {
		// Only null is rejected here. The extension point text is not otherwise checked.
		if (extensionPoint == null)
			throw new LaunchException(
					Res.format(Res.EXTENSION_ROOT_NULL_EXTENSION_POINT_ERROR));
		this.extensionPoint = extensionPoint;
	}

	/**
	 * Returns the extension point on which this ExtensionRoot was specified.
	 * 
	 * @return The extension point on which this ExtensionRoot was specified.
	 */
	public String getExtensionPoint() {
		return extensionPoint;
	}

	/**
	 * Returns a string representation of this ExtensionRoot.
	 * 
	 * @return A string representation of this ExtensionRoot.
	 */
	public synchronized String toString() {
		// extensionPoint is never null after either constructor, so the result is always
		// extension;extension-point="<point>" with the point quoted.
		if (stringValue == null) {
			StringBuffer sb = new StringBuffer();
			// value
			sb.append("extension");
			// attribute
			if (extensionPoint != null) {
				sb.append(";");
				sb.append("extension-point");
				sb.append("=");
				sb.append("\"");
				sb.append(extensionPoint);
				sb.append("\"");
			}
			stringValue = sb.toString();
		}
		return stringValue;
	}

	private String extensionPoint;

	private String stringValue;

}
