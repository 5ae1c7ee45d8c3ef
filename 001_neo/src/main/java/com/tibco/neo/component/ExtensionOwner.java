package com.tibco.neo.component;

import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

/**
 * Provides classes and resources for extension installation.
 * 
 */
public interface ExtensionOwner {
	/**
	 * Get the version of the component that owns this extension.
	 * 
	 * @return The version of the component.
	 */
	public VersionNumber getVersion();

	/**
	 * The component ID of the owner--generally, the ID of the component that
	 * caused the extension to come into the system.
	 * 
	 * @return The component's ID.
	 */
	public ComponentID getComponentID();

	/**
	 * Both methods declare Throwable, so callers must catch Throwable, which covers Errors as well
	 * as exceptions.
	 */
	public Class<?> loadExtensionClass(String className)
			throws Throwable;

	public Object instantiateExtension(String className)
			throws Throwable;
}
