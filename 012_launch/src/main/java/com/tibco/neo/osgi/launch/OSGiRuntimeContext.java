package com.tibco.neo.osgi.launch;

import com.tibco.neo.osgi.launch.internal.InverseClassLoader;
import com.tibco.neo.osgi.launch.internal.LaunchMessageBundle;
import com.tibco.neo.osgi.launch.model.ComponentIDModel;
import com.tibco.neo.osgi.launch.model.OSGiRuntimeModel;
import com.tibco.neo.osgi.launch.model.ReleaseUnitMemberModel;
import com.tibco.neo.osgi.launch.model.VersionModel;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Execution context maintained for the lifetime of a successfully launched
 * {@link OSGiRuntimeModel}.
 */
@SuppressWarnings("unchecked")
public class OSGiRuntimeContext extends RuntimeContext {
	/**
	 * The property that disables the execution of shutdown hooks. A valid value of this property is <code>true</code>.
	 */
	public static final String NO_SHUTDOWN_HOOK_PROPERTY = "com.tibco.neo.osgi.noShutdownHook";

	/**
	 * The array type for specifying no URLs
	 */
	private static final URL[] NO_URLS = new URL[0];

	/**
	 * The file scheme value
	 */
	private static final String FILE_SCHEME = "file";

	/**
	 * The location argument prefix
	 */
	private static final String LOCATION_ARG = "location";

	/**
	 * Property prefix for Equinox.
	 */
	private static final String ECLIPSE_PREFIX = "eclipse.";

	/**
	 * Property prefix for OSGi.
	 */
	private static final String OSGI_PREFIX = "osgi.";

	/**
	 * Property that tells the framework whether to use the system properties
	 */
	private static final String FRAMEWORK_USE_SYSTEM_PROPERTIES = "osgi.framework.useSystemProperties";

	/**
	 * The OSGi component ID.
	 */
	private static final ComponentIDModel OSGI_COMPONENT_ID = new ComponentIDModel("org.eclipse.osgi");

	/**
	 * The Equinox common component ID
	 */
	private static final ComponentIDModel EQUINOX_COMMON_ID = new ComponentIDModel("org.eclipse.equinox.common");

	/**
	 * The update configurator ID
	 */
	private static final ComponentIDModel UPDATE_CONFIGURATOR_ID = new ComponentIDModel("org.eclipse.update.configurator");

	/**
	 * The version 3.3.0
	 */
	private static final VersionModel VERSION_3_3_0 = new VersionModel("3.3.0");

	/**
	 * The eclipse starter class name
	 */
	private static final String ECLIPSE_STARTER_CLASS = "org.eclipse.core.runtime.adaptor.EclipseStarter";

	/**
	 * The get headers method constant
	 */
	private static final String GET_HEADERS_METHOD = "getHeaders";

	/**
	 * The install bundle method constant
	 */
	private static final String INSTALL_BUNDLE_METHOD = "installBundle";

	/**
	 * The set initial properties constant
	 */
	private static final String SET_INITIAL_PROPERTIES_METHOD = "setInitialProperties";

	/**
	 * The shutdown method constant
	 */
	private static final String SHUTDOWN_METHOD = "shutdown";

	/**
	 * The start method constant
	 */
	private static final String START_METHOD = "start";

	/**
	 * The startup method constant
	 */
	private static final String STARTUP_METHOD = "startup";

	/**
	 * Parameter type array for a single map instance.
	 */
	private static final Class<?>[] MAP_PARAM_TYPES = { Map.class };

	/**
	 * Parameter type array for no instances
	 */
	private static final Class<?>[] NO_PARAM_TYPES = null;

	/**
	 * Parameter type array for a single string instance.
	 */
	private static final Class<?>[] STRING_PARAM_TYPES = { String.class };

	/**
	 * Parameter type array for a string array and a runnable
	 */
	private static final Class<?>[] STARTUP_PARAM_TYPES = { String[].class, Runnable.class };

	/**
	 * The Equinox reference prefix
	 */
	private static final String REFERENCE_PREFIX = "reference:";

	/**
	 * The "Fragment-Host" bundle header
	 */
	private static final String FRAGMENT_HOST_HEADER = "Fragment-Host";

	/**
	 * The machine location
	 */
	private URI machineLocation;

	/**
	 * The runtime name
	 */
	private String runtimeName;

	/**
	 * The framework class loader
	 */
	private ClassLoader frameworkClassLoader;

	/**
	 * The framework bundle context
	 */
	private Object frameworkBundleContext;

	/**
	 * The context class loader
	 */
	private ClassLoader contextClassLoader;

	/**
	 * Main constructor. Starts the OSGi framework and installs and starts the runtime's bundles.
	 * 
	 * @param launch the launch parameters
	 */
	OSGiRuntimeContext(final RuntimeLaunch launch) {
		// The whole framework start happens here, and any failure is rethrown wrapped as a start
		// error. The fields read by the getters are assigned only after every step succeeds.
		super(launch);
		this.machineLocation = launch.getMachineLocation();
		this.runtimeName = launch.getRuntimeName();

		ClassLoader parentLoader = launch.getParentClassLoader();
		OSGiRuntimeModel runtime = (OSGiRuntimeModel) launch.getRuntime();

		// Start Equinox
		Properties props = System.getProperties();
		Properties systemProperties = new Properties();
		Class<?> startedClazz = null;

		try {
			// Extract all Equinox properties
			for (Iterator<Object> i = props.keySet().iterator(); i.hasNext();) {
				String key = (String) i.next();
				if (!key.startsWith(ECLIPSE_PREFIX) && !key.startsWith(OSGI_PREFIX)) {
					continue;
				}

				systemProperties.put(key, props.get(key));
				i.remove();
			}

			// Disable system properties
			props.setProperty(FRAMEWORK_USE_SYSTEM_PROPERTIES, Boolean.FALSE.toString());

			// Find bundles to activate
			Set<ReleaseUnitMemberModel> members = new LinkedHashSet<ReleaseUnitMemberModel>(runtime.getReleaseUnitMembers());
			ReleaseUnitMemberModel fwBundle = null;

			// Get the OSGi framework bundle
			Set<ReleaseUnitMemberModel> fwMembers = new LinkedHashSet<ReleaseUnitMemberModel>(runtime.getFrameworkMembers());
			// Framework members take priority. The first org.eclipse.osgi member in declared order
			// becomes the framework, and later ones are ignored.
			for (ReleaseUnitMemberModel member : fwMembers) {
				if (!OSGI_COMPONENT_ID.equals(member.getComponentID())) {
					continue;
				}

				// Select first OSGi release unit member
				if (fwBundle == null) {
					fwBundle = member;
				}
			}

			// Get the OSGi framework bundle
			ReleaseUnitMemberModel highestOSGiBundle = null;
			// org.eclipse.osgi is always removed from the regular bundle set, so it is never
			// installed as a bundle. The highest version is kept as a fallback, and on equal
			// versions the first one wins because lessThan is strict.
			for (Iterator<ReleaseUnitMemberModel> i = members.iterator(); i.hasNext();) {
				ReleaseUnitMemberModel member = i.next();
				if (!OSGI_COMPONENT_ID.equals(member.getComponentID())) {
					continue;
				}

				// Do not install the OSGi bundle as a regular bundle
				i.remove();

				if ((highestOSGiBundle == null) || (highestOSGiBundle.getVersion().lessThan(member.getVersion()))) {
					highestOSGiBundle = member;
				}
			}

			// If no OSGi framework was found in the framework members, use the highest OSGi version from the members
			if ((fwBundle == null) && (highestOSGiBundle != null)) {
				// The fallback is also added to the framework members, so it ends up on the
				// bootstrap class path.
				fwBundle = highestOSGiBundle;
				fwMembers.add(highestOSGiBundle);
			}

			// If no OSGi framework bundle was found, ...
			if (fwBundle == null) {
				// Neither the framework members nor the regular members contain org.eclipse.osgi.
				throw new LaunchException(LaunchMessageBundle.format(LaunchMessageBundle.OSGIRUNTIMECONTEXT_FRAMEWORK_NOT_FOUND_ERROR));
			}

			// Add constant arguments
			Map<String, String> fwProperties = new HashMap<String, String>(runtime.getFrameworkProperties());
			// These two keys always override same-named entries from the model's framework
			// properties.
			fwProperties.put("com.tibco.neo.osgi.machineLocation", machineLocation.toASCIIString());
			fwProperties.put("com.tibco.neo.osgi.runtimeName", runtimeName);

			// Collect the framework class path
			List<URL> prevCps = new ArrayList<URL>();
			// Every framework member goes on the bootstrap class path, not just the OSGi bundle.
			for (ReleaseUnitMemberModel member : fwMembers) {
				prevCps.add(member.getLocation().toURL());
			}

			// Run bootstrap
			ClassLoader bootstrapCL = new InverseClassLoader(prevCps.toArray(NO_URLS), parentLoader);
			// EclipseStarter is loaded by name from the loader built over those URLs and called
			// reflectively. As a result, the launcher has no compile-time dependency on Equinox.
			Class<?> startupClazz = bootstrapCL.loadClass(ECLIPSE_STARTER_CLASS);
			Method setInitialMethod = startupClazz.getMethod(SET_INITIAL_PROPERTIES_METHOD, MAP_PARAM_TYPES);
			// The initial properties must be set before startup. These are static methods, hence
			// the null target.
			setInitialMethod.invoke(null, fwProperties);

			// Start OSGi runtime
			Method startupMethod = startupClazz.getMethod(STARTUP_METHOD, STARTUP_PARAM_TYPES);
			// Startup gets an empty argument array and a null Runnable. The returned object is
			// used as the bundle context for installing bundles.
			Object bundleContext = startupMethod.invoke(null, new Object[] { new String[0], null });
			startedClazz = startupClazz;

			// Install all bundles
			List<Object> installedBundles = new ArrayList<Object>();
			Method installBundleMethod = null;

			// A member that fails any location check is recorded as a warning and skipped. The
			// rest are still installed.
			for (ReleaseUnitMemberModel member : members) {
				// Get bundle location
				URI location = member.getLocation();

				// Validate bundle location
				if (location == null) {
					addWarning(LaunchMessageBundle.error(LaunchMessageBundle.OSGIRUNTIMECONTEXT_LOCATION_NULL, member, LOCATION_ARG));
					continue;
				}

				// Validate bundle location
				if (!location.isAbsolute()) {
					addWarning(LaunchMessageBundle.error(LaunchMessageBundle.OSGIRUNTIMECONTEXT_LOCATION_RELATIVE, member, LOCATION_ARG, location));
					continue;
				}

				// Validate file scheme
				if (!location.getScheme().equals(FILE_SCHEME)) {
					addWarning(LaunchMessageBundle.error(LaunchMessageBundle.OSGIRUNTIMECONTEXT_LOCATION_SCHEME, member, LOCATION_ARG, location));
					continue;
				}

				// Validate that the file exist
				File referencedFile = new File(location);
				if (!referencedFile.exists()) {
					addWarning(LaunchMessageBundle.error(LaunchMessageBundle.OSGIRUNTIMECONTEXT_LOCATION_NONEXISTENCE, member, LOCATION_ARG, location));
					continue;
				}

				// Get the bundle install method
				if (installBundleMethod == null) {
					// The method is looked up once, from the first installation, and reused for
					// every member.
					Class<?> bundleContextClazz = bundleContext.getClass();
					installBundleMethod = bundleContextClazz.getMethod(INSTALL_BUNDLE_METHOD, STRING_PARAM_TYPES);
				}

				// Compute bundle reference
				StringBuilder ref = new StringBuilder();
				// For example, file:/opt/b.jar becomes "reference:file:/opt/b.jar". The reference:
				// prefix makes Equinox use the bundle in place instead of copying it.
				ref.append(REFERENCE_PREFIX);
				File file = new File(location);
				ref.append(FILE_SCHEME);
				ref.append(':');
				ref.append(file.toString());

				// Install the bundle
				Object bundle = installBundleMethod.invoke(bundleContext, new Object[] { ref.toString() });
				// Start order follows install order, with two exceptions. Equinox Common older
				// than 3.3.0 is moved to the front. The update configurator is installed but never
				// started.
				ComponentIDModel componentID = member.getComponentID();
				VersionModel version = member.getVersion();

				// Queue the bundle for start
				if (UPDATE_CONFIGURATOR_ID.equals(componentID)) {
					// Do not start the update configurator
					continue;
				} else if (EQUINOX_COMMON_ID.equals(componentID) && VERSION_3_3_0.greaterThan(version)) {
					// Equinox Common prior to 3.3.0 is started first
					installedBundles.add(0, bundle);
				} else {
					installedBundles.add(bundle);
				}
			}

			// Start all bundles (except fragments)
			Method getHeadersMethod = null;
			Method startMethod = null;

			// Bundles start only after all are installed. Bundles with a Fragment-Host header are
			// installed but not started. The header and start methods are resolved once, from the
			// first bundle's class.
			for (Object bundle : installedBundles) {
				// Get the get headers method
				if (getHeadersMethod == null) {
					getHeadersMethod = bundle.getClass().getMethod(GET_HEADERS_METHOD);
				}
				Dictionary headers = (Dictionary) getHeadersMethod.invoke(bundle);

				// Skip starting all fragments
				Object hostName = headers.get(FRAGMENT_HOST_HEADER);
				if (hostName != null) {
					continue;
				}

				// Get the start method
				if (startMethod == null) {
					startMethod = bundle.getClass().getMethod(START_METHOD);
				}

				// Start the bundle
				try {
					// A bundle that fails to start is recorded as a warning, unwrapped from
					// InvocationTargetException to its own exception. The remaining bundles still
					// start.
					startMethod.invoke(bundle);
				} catch (Exception e) {
					// Extract actual exception
					Throwable actualException = e;
					if (actualException instanceof InvocationTargetException) {
						actualException = ((InvocationTargetException) actualException).getTargetException();
					}

					// Record the exception
					addWarning(actualException);
				}
			}

			// Register shutdown hook
			String noShutdown = fwProperties.get(NO_SHUTDOWN_HOOK_PROPERTY);
			// The value is read from the framework properties, not from System properties. Any
			// case of "true" disables the hook, and any other value, including absent, registers
			// it.
			if (!"true".equalsIgnoreCase(noShutdown)) {
				registerHook();
			}

			this.frameworkBundleContext = bundleContext;
			this.frameworkClassLoader = bootstrapCL;
			// The caller's context class loader at startup is recorded, and it is reinstated
			// around the framework shutdown.
			this.contextClassLoader = Thread.currentThread().getContextClassLoader();
		} catch (Exception e) {
			// Stop the framework if it was already started
			if (startedClazz != null) {
				try {
					startedClazz.getDeclaredMethod(SHUTDOWN_METHOD, NO_PARAM_TYPES).invoke(null);
				} catch (Exception shutdownError) {
					// The original start error is the one reported
				}
			}
			throw LaunchMessageBundle.error(e, LaunchMessageBundle.OSGIRUNTIMECONTEXT_START_ERROR, machineLocation,
					runtimeName);
		} finally {
			// This runs whether startup succeeded or failed. It drops the override and then
			// restores the extracted properties. A same-named property set during startup is
			// overwritten.
			props.remove(FRAMEWORK_USE_SYSTEM_PROPERTIES);
			props.putAll(systemProperties);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see RuntimeContext#doDestroy()
	 */
	@Override
	void doDestroy() {
		unregisterHook();

		ClassLoader previousContextClassLoader = Thread.currentThread().getContextClassLoader();
		try {
			// Look up the shutdown method
			Class<?> startupClazz = frameworkClassLoader.loadClass(ECLIPSE_STARTER_CLASS);
			// Null parameter types select the no-argument shutdown method.
			Method shutdownMethod = startupClazz.getDeclaredMethod(SHUTDOWN_METHOD, NO_PARAM_TYPES);

			// Stop Equinox
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			// shutdown is static, so the target argument is ignored.
			shutdownMethod.invoke(startupClazz);
		} catch (Exception e) {
			addWarning(LaunchMessageBundle.error(e, LaunchMessageBundle.OSGIRUNTIMECONTEXT_STOP_ERROR, machineLocation,
					runtimeName));
			// A failed shutdown becomes a warning. The finally block still clears the loaders,
			// restores the context loader and calls super.doDestroy.
			return;
		} finally {
			frameworkClassLoader = null;
			contextClassLoader = null;
			Thread.currentThread().setContextClassLoader(previousContextClassLoader);

			super.doDestroy();
		}
	}

	/**
	 * @return the context class loader
	 */
	public ClassLoader getContextClassLoader() {
		// After destroy, checkDestroyed is relied on to stop the getters from returning the
		// cleared loaders.
		synchronized (this) {
			checkDestroyed();
			return this.contextClassLoader;
		}
	}

	/**
	 * @return the framework class loader
	 */
	public ClassLoader getFrameworkClassLoader() {
		synchronized (this) {
			checkDestroyed();
			return this.frameworkClassLoader;
		}
	}

	/**
	 * @return the framework bundle context
	 */
	public Object getFrameworkBundleContext() {
		synchronized (this) {
			checkDestroyed();
			return this.frameworkBundleContext;
		}
	}
}
