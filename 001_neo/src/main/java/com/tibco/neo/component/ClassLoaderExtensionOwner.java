package com.tibco.neo.component;

import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

/**
 * An extension owner backed by a component and class loader.
 */
public class ClassLoaderExtensionOwner implements ExtensionOwner {
	/**
	 * Constructor. Uses the ambient thread class loader, which must not
	 * be <code>null</code>.
	 * 
	 * @param componentID The component ID.
	 * @param version The component version.
	 */
	public ClassLoaderExtensionOwner(ComponentID componentID, VersionNumber version) {
		// The context class loader is read once here, so later changes to the thread's loader do
		// not affect this owner.
		this(componentID, version, Thread.currentThread().getContextClassLoader());
	}
	
	/**
	 * Constructor.
	 * 
	 * @param componentID The component ID.
	 * @param version The component version.
	 * @param classLoader The class loader. Must not be <code>null</code>.
	 */
	public ClassLoaderExtensionOwner(ComponentID componentID, VersionNumber version,
			ClassLoader classLoader) {
		this.componentID = componentID;
		this.version = version;
		this.classLoader = classLoader;
	}
	@Override
	public ComponentID getComponentID() {
		return componentID;
	}

	@Override
	public VersionNumber getVersion() {
		return version;
	}

	@Override
	public Object instantiateExtension(String className) throws Throwable {
		Class<?> extensionClass = loadExtensionClass(className);
		// The class needs an accessible no-arg constructor. Class.newInstance passes on anything
		// that constructor throws, checked exceptions included, which is why these methods declare
		// Throwable.
		return extensionClass.newInstance();
	}
	@Override
	public Class<?> loadExtensionClass(String className) throws Throwable {
		return classLoader.loadClass(className);
	}
	private ComponentID componentID;
	private ClassLoader classLoader;
	private VersionNumber version;
}
