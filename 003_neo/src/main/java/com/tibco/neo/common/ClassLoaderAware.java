package com.tibco.neo.common;

/**
 * Classes that implement <code>ClassLoaderAware</code> are able to store
 * a ClassLoader that is handed to them via this setter.
 */
public interface ClassLoaderAware {
    /**
     * Sets the ClassLoader
     * @param loader   The loader to set
     */
    public void setClassLoader(ClassLoader loader);
}
