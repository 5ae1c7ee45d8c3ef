package com.tibco.neo.machine.osgi;

import java.util.Collection;

/**
 * This interface defines a proxy to an underlying <code>org.osgi.framework.wiring.FrameworkWiring</code>.
 */
public interface FrameworkWiringProxy extends Proxy {
    /** Constant 'org.osgi.framework.wiring.FrameworkWiring'. */
    static final String ORG_OSGI_FRAMEWORK_WIRING = "org.osgi.framework.wiring.FrameworkWiring";

    /**
     * Called to refresh the packages of the specified bundles.
     * 
     * @param bundles bundles whose exported packages are being replaced; <code>null</code> for all installed bundles
     * @param listeners optional references to framework listeners
     * 
     * @throws OSGiLauncherException if any problem occurs
     */
    void refreshBundles(Collection<BundleProxy> bundles, FrameworkListenerProxyReference... listeners) throws OSGiLauncherException;

    /**
     * Called to resolve the specified bundles.
     * 
     * @param bundles bundles to be resolved; <code>null</code> is for attempting to resolve all unresolved bundles
     * @return result of the resolve request
     * @throws OSGiLauncherException if any problem occurs
     */
    boolean resolveBundles(Collection<BundleProxy> bundles) throws OSGiLauncherException;
}
