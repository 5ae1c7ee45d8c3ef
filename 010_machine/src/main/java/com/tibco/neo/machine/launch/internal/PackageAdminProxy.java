package com.tibco.neo.machine.launch.internal;

import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.machine.launch.LaunchException;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * Proxy up <code>org.osgi.service.packageadmin.PackageAdmin</code>.
 */
public final class PackageAdminProxy extends ServiceProxy {

/**
 * Define the name of class <code>org.osgi.service.packageadmin.PackageAdmin</code>.
 */
public static final String ORG_OSGI_SERVICE_PACKAGEADMIN = "org.osgi.service.packageadmin.PackageAdmin"; //$NON-NLS-1$


/**
 * Returns the service reference of the package admin service from the bundle context proxy.
 * @param bundleContextProxy The bundle context proxy to query.
 * @param required Determine whether the service reference is required or not.
 * @return The service reference, or null if none and not required.
 * @throws LaunchException If required is true but there is no service reference.
 */
public static ServiceReferenceProxy getServiceReference (BundleContextProxy bundleContextProxy, boolean required) throws LaunchException {
    Util.assertNotNull(bundleContextProxy,"bundleContextProxy"); //$NON-NLS-1$
    // The service is looked up by class name string, matching the reflective access used for all
    // PackageAdmin calls.
    ServiceReferenceProxy serviceReferenceProxy = bundleContextProxy.getServiceReference(ORG_OSGI_SERVICE_PACKAGEADMIN);
    //If required is true and serviceReferenceProxy instance is null, then throws LaunchException.
    if (serviceReferenceProxy == null && required) throw new LaunchException(InternalMessageBundle.PACKAGE_ADMIN_PROXY__GET_REQUIRED_SERVICE_REFERENCE_ERROR);
    return serviceReferenceProxy;
}

/**
 * Returns the package admin service for the given service reference.
 * @param bundleContextProxy The bundle context proxy to query.
 * @param serviceReferenceProxy The service reference of the package admin service.
 * @param required Determine whether the service is required or not.
 * @return The service, or null if none and not required.
 * @throws LaunchException If required is true but there is no service.
 */
public static PackageAdminProxy getService (BundleContextProxy bundleContextProxy, ServiceReferenceProxy serviceReferenceProxy, boolean required) throws LaunchException {
    Util.assertNotNull(bundleContextProxy,"bundleContextProxy"); //$NON-NLS-1$
    Util.assertNotNull(serviceReferenceProxy,"serviceReferenceProxy"); //$NON-NLS-1$
    ServiceProxy serviceProxy = bundleContextProxy.getService(serviceReferenceProxy);
    // If the required is true and serviceProxy is null, then throws LaunchException.
    if (serviceProxy == null && required) throw new LaunchException(InternalMessageBundle.PACKAGE_ADMIN_PROXY__GET_REQUIRED_SERVICE_ERROR);
    // The service is optional and not available.
    if (serviceProxy == null) return null;
    //Create PackageAdminProxy object.
    PackageAdminProxy packageAdminProxy = new PackageAdminProxy (serviceProxy);
    return packageAdminProxy;
}

/**
 * Method refreshPackages.
 */
private Method method_refreshPackages;

/**
 * Method resolveBundles.
 */
private Method method_resolveBundles;

/**
 * Class org.osgi.framework.Bundle.
 */
private Class<?> class_Bundle;

/**
 * The class corresponding to Bundle[].
 */
private Class<?> class_Bundle_Array;

/**
 * Class org.osgi.service.packageadmin.PackageAdmin.
 */
private Class<?> class_PackageAdmin;

/**
 * Constructs a new package admin proxy.
 * @param service The service proxy representing the package admin service.
 * @throws LaunchException If the proxy could not be created.
 */
public PackageAdminProxy(ServiceProxy service) throws LaunchException {
    // The new proxy shares the scope and underlying object of the given service proxy and adds
    // only the reflected PackageAdmin methods.
    super(service.proxyGetScope(),service.proxyGetObject());
}

/**
 * Tells the admin to refresh the specified bundles.
 * @param bundles The bundles to refresh or null if all bundles reflected by the admin.
 * @throws LaunchException If the admin could not be reflected.
 */
public void refreshPackages(BundleProxy[] bundles) throws LaunchException {
    try {
        Object bundlesArgument = null;
        // A null or empty array is passed on as null, which PackageAdmin treats as a request
        // covering all bundles.
        if (bundles != null && bundles.length > 0) {
            Class<?> array = class_Bundle_Array();
            bundlesArgument = Array.newInstance(array.getComponentType(),bundles.length);
            for (int index = 0; index < bundles.length; index++) {
                BundleProxy bundleProxy = bundles[index];
                // Each proxy is unwrapped to the framework's own Bundle object, because the
                // reflected method is invoked on real framework instances.
                Object bundle = bundleProxy.proxyGetObject();
                Array.set(bundlesArgument,index,bundle);
            }
        }
        proxyInvoke(method_refreshPackages(),bundlesArgument);
    } catch (LaunchException cause) {
        // Any reflection or invocation failure is rewrapped so the caller sees a refresh-specific
        // message with the original cause attached.
        throw new LaunchException(cause,InternalMessageBundle.PACKAGE_ADMIN_PROXY__REFRESH_PACKAGES_ERROR);
    }
}

/**
 * Tells the admin to resolve the specified bundles.
 * @param bundles The bundles to resolve or null if the resolver should resolve across all installed bundles.
 * @return Whether the resolving succeeded.
 * @throws LaunchException If the admin could not be reflected.
 */
public boolean resolveBundles(BundleProxy[] bundles) throws LaunchException {
    try {
        Object bundlesArgument = null;
        if (bundles != null && bundles.length > 0) {
            Class<?> array = class_Bundle_Array();
            bundlesArgument = Array.newInstance(array.getComponentType(),bundles.length);
            for (int index = 0; index < bundles.length; index++) {
                BundleProxy bundleProxy = bundles[index];
                Object bundle = bundleProxy.proxyGetObject();
                Array.set(bundlesArgument,index,bundle);
            }
        }
        // The reflected boolean result comes back boxed and is unboxed for the caller.
        return (Boolean)proxyInvoke(method_resolveBundles(),bundlesArgument);
    } catch (LaunchException cause) {
        throw new LaunchException(cause,InternalMessageBundle.PACKAGE_ADMIN_PROXY__RESOLVE_BUNDLES_ERROR);
    }
}

/**
 * Returns the reflected method refreshPackages.
 * @return The reflected method refreshPackages.
 */
private Method method_refreshPackages() throws LaunchException {
    if (method_refreshPackages == null) {
        // The method is looked up once by name, return type void and a Bundle[] parameter, then
        // cached in the field.
        method_refreshPackages = proxyReflect(class_PackageAdmin(),void.class,"refreshPackages",class_Bundle_Array()); //$NON-NLS-1$
    }
    return method_refreshPackages;
}

/**
 * Returns the reflected method resolveBundles.
 * @return The reflected method resolveBundles.
 */
private Method method_resolveBundles() throws LaunchException {
    if (method_resolveBundles == null) {
        // The method is looked up once, like refreshPackages, but with a boolean return type that
        // proxyReflect must match.
        method_resolveBundles = proxyReflect(class_PackageAdmin(),boolean.class,"resolveBundles",class_Bundle_Array()); //$NON-NLS-1$
    }
    return method_resolveBundles;
}

/**
 * Returns the reflected class org.osgi.framework.Bundle.
 * @return The reflected class org.osgi.framework.Bundle.
 */
private Class<?> class_Bundle() throws LaunchException {
    if (class_Bundle == null) {
        // The class is resolved by name through proxyReflect and cached, so later lookups skip the
        // reflection.
        class_Bundle = proxyReflect("org.osgi.framework.Bundle"); //$NON-NLS-1$
    }
    return class_Bundle;
}

/**
 * Returns the reflected class org.osgi.framework.Bundle[].
 * @return The reflected class org.osgi.framework.Bundle[].
 */
private Class<?> class_Bundle_Array() throws LaunchException {
    if (class_Bundle_Array == null) {
        // A zero-length array instance is used only to obtain the Class object for Bundle[],
        // because Bundle itself is known only reflectively.
        class_Bundle_Array = Array.newInstance(class_Bundle(),0).getClass();
    }
    return class_Bundle_Array;
}

/**
 * Returns the reflected class org.osgi.service.packageadmin.PackageAdmin.
 * @return The reflected class org.osgi.service.packageadmin.PackageAdmin.
 */
private Class<?> class_PackageAdmin() throws LaunchException {
    // The PackageAdmin class is resolved by the same name used for the service lookup, keeping the
    // two consistent.
    if (class_PackageAdmin == null) {
        class_PackageAdmin = proxyReflect(ORG_OSGI_SERVICE_PACKAGEADMIN);
    }
    return class_PackageAdmin;
}

}
