package com.tibco.neo.machine.osgi;

import java.io.InputStream;
import java.util.Dictionary;

/**
 * This interface defines a proxy to an underlying <code>org.osgi.framework.BundleContext</code>.
 */
public interface BundleContextProxy extends Proxy {
    /**
     * Called to add a bundle listener for bundle events.
     * 
     * @param listener proxy to a bundle listener
     * 
     * @return reference to internal listener dependent bundle events
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    BundleListenerProxyReference addBundleListener(BundleListenerProxy listener) throws OSGiLauncherException;

    /**
     * Called to add a framework listener for framework events.
     * 
     * @param listener proxy to a framework listener
     * 
     * @return reference to internal listener dependent framework events
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    FrameworkListenerProxyReference addFrameworkListener(FrameworkListenerProxy listener) throws OSGiLauncherException;

    /**
     * Called to get a proxy to the underlying bundle associated with this bundle context.
     * 
     * @return proxy to the bundle associated with this bundle context
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    BundleProxy getBundle() throws OSGiLauncherException;

    /**
     * Called to get the bundle with the specified bundle identifier.
     * 
     * @param id bundle identifier
     * @return proxy to bundle with the specified identifier or <code>null</code> if none found
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    BundleProxy getBundle(long id) throws OSGiLauncherException;

    /**
     * Called to get the bundles currently handled by the associated environment.
     * 
     * @return handled bundles in associated environment
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    BundleProxy[] getBundles() throws OSGiLauncherException;

    /**
     * Called to get the value of a associated environment property.
     * 
     * @param key property key
     * @return value associated with the specified property
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    String getProperty(String key) throws OSGiLauncherException;

    /**
     * Called to get the service reference provided the specified class name.
     * 
     * @param name fully qualified class name of the service object
     * @return reference or <code>null</code> if none found
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    ServiceReferenceProxy getServiceReference(String name) throws OSGiLauncherException;

    /**
     * Called to get service references that satisfy the specified class name and filter.
     * 
     * @param clazz class name of service object
     * @param filter LDAP expression
     * 
     * @return matching references or <code>null</code> if none found
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    ServiceReferenceProxy[] getServiceReferences(String clazz, String filter) throws OSGiLauncherException;

    /**
     * Called to retrieve the service associated with the service proxy reference received.
     * 
     * @param reference service reference for requested service
     * @return service proxy or <code>null</code> if such service is not found
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    ServiceProxy getService(final ServiceReferenceProxy reference) throws OSGiLauncherException;

    /**
     * Called to install a bundle in a memory repository.
     * 
     * @param location location to identify a bundle in repository
     * @return bundle installed in repository
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    BundleProxy installBundle(String location) throws OSGiLauncherException;

    /**
     * Called to install a bundle from a given input stream.
     * 
     * @param location location to identify the bundle
     * @param stream input stream where to read bundle data from
     * @return bundle installed
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    BundleProxy installBundle(String location, InputStream stream) throws OSGiLauncherException;

    /**
     * Called to remove the specified bundle listener.
     * 
     * @param reference reference to listener to be removed
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    void removeBundleListener(BundleListenerProxyReference reference) throws OSGiLauncherException;

    /**
     * Called to remove the specified framework listener.
     * 
     * @param reference to listener to be removed
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    void removeFrameworkListener(FrameworkListenerProxyReference reference) throws OSGiLauncherException;

    /**
     * Called to unget the specified service.
     * 
     * @param reference reference to service
     * @return <code>true</code> if service is ungetted, <code>false</code> otherwise
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    boolean ungetService(final ServiceReferenceProxy reference) throws OSGiLauncherException;

    /**
     * Called to register new service.
     * 
     * @param clazz fully qualified service interface names to register the service under
     * @param service service object or factory for the service
     * @param properties properties for this service
     * 
     * @return proxy attached to registered service
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    ServiceRegistrationProxy registerService(String clazz, Object service, Dictionary<String, Object> properties) throws OSGiLauncherException;
}
