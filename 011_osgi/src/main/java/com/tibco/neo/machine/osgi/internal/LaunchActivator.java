package com.tibco.neo.machine.osgi.internal;

import java.util.concurrent.atomic.AtomicReference;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator for OSGi framework launch bundle.
 */
public class LaunchActivator implements BundleActivator {
	/** {@link BundleContext} for OSGi framework launch bundle. */
	private final static AtomicReference<BundleContext> bundleContext = new AtomicReference<BundleContext>();

	/**
	 * Get the {@link BundleContext} for OSGi framework launch bundle.
	 * 
	 * @return The {@link BundleContext} for OSGi framework launch bundle.
	 */
	public static BundleContext getBundleContext() {
		// Null before start has run and again after stop.
		return bundleContext.get();
	}

	/** Constructs an activator. */
	public LaunchActivator() {
	}

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		// Held in an AtomicReference so a context set on the framework's thread is visible to
		// callers on other threads. A later start replaces an earlier context.
		LaunchActivator.bundleContext.set(bundleContext);
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		LaunchActivator.bundleContext.set(null);
	}

}
