package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.BundleContextProxy;
import com.tibco.neo.machine.osgi.BundleListenerProxy;
import com.tibco.neo.machine.osgi.BundleProxy;
import com.tibco.neo.machine.osgi.FrameworkClassLoader;
import com.tibco.neo.machine.osgi.FrameworkEventProxy;
import com.tibco.neo.machine.osgi.FrameworkListenerProxy;
import com.tibco.neo.machine.osgi.FrameworkListenerProxyReference;
import com.tibco.neo.machine.osgi.FrameworkProxy;
import com.tibco.neo.machine.osgi.FrameworkWiringProxy;
import com.tibco.neo.machine.osgi.LaunchMemberModel;
import com.tibco.neo.machine.osgi.LaunchModel;
import com.tibco.neo.machine.osgi.LaunchRPFModel;
import com.tibco.neo.machine.osgi.ListenerProxy;
import com.tibco.neo.machine.osgi.OSGiLauncher;
import com.tibco.neo.machine.osgi.OSGiLauncherException;
import com.tibco.neo.machine.osgi.OSGiLauncherProxyFactory;
import com.tibco.neo.machine.osgi.ServiceRegistrationProxy;
import com.tibco.neo.machine.osgi.SynchronousBundleListenerProxy;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSGiFramework is responsible for driving the OSGi framework through
 * various states including instantiating the framework, initializing the
 * framework, synchronizing the framework components, starting the
 * framework, sending shutdown notifications, and stopping the framework.
 * In addition, the class also ensures the OSGi shutdown hook thread is
 * registered in the event of an ungraceful shutdown of the virtual
 * machine.
 */
public class OSGiFramework extends Thread {

    static private final String STOP_MODE_ABORT = "abort";
    static private final String STOP_MODE_IMMEDIATE = "immediate";

    /**
     * The OSGi beginning start level key.
     */
    static private final String ORG_OSGI_FRAMEWORK_STARTLEVEL_BEGINNING_KEY =
            "org.osgi.framework.startlevel.beginning";

    /**
     * The OSGi UUID key.
     */
    static private final String ORG_OSGI_FRAMEWORK_UUID_KEY =
            "org.osgi.framework.uuid";

    /**
     * The OSGi initial bundle start level key.
     */
    static private final String OSGI_BUNDLES_DEFAULTSTARTLEVEL_KEY =
            "osgi.bundles.defaultStartLevel";
    
    /**
     * The OSGi use system properties key.
     */
    static private final String OSGI_FRAMEWORK_USESYSTEMPROPERTIES =
            "osgi.framework.useSystemProperties";

    /**
     * The OSGi fall back start level key.
     */
    static private final String OSGI_STARTLEVEL_KEY =
            "osgi.startLevel";

    /**
     * The equinox refresh duplicates key.
     */
    static private final String EQUINOX_REFRESH_DUPLICATE_BSN =
            "equinox.refresh.duplicate.bsn";

    static private final String PROPERTY_PREFIX_ECLIPSE = "eclipse.";
    static private final String PROPERTY_PREFIX_OSGI = "osgi.";

    /**
     * Thread name. This object is itself the shutdown hook thread, so it must never be started
     * directly: Runtime.addShutdownHook rejects a thread that has already been started.
     */
    static private final String NAME = "OSGiLauncherHook";

    // The framework created by this launcher.
    private Object framework;
    // Whether the shutdown hook for this launcher is registered.
    private boolean hook;
    private final Logger logger;
    private volatile FrameworkMonitor monitor;

    /**
     * Constructor.
     * @param launch The non-null launch model; must not be modified once
     *  passed to the constructor.
     * @param listeners The array of non-null listener proxies.
     * @exception OSGiLauncherException if the framework could not be
     *  initialized or started successfully or the framework listeners could
     *  not be registered.
     */
    public OSGiFramework(
            final LaunchModel launch,
            final ListenerProxy... listeners)
            throws OSGiLauncherException {
        super(NAME);
        Util.assertNotNull(launch, "launch");
        this.logger = LoggerFactory.getLogger(OSGiLauncher.class);
        FrameworkProxy frameworkP = null;
        BundleContextProxy bundleContextP = null;
        try {
            // Prepare the system properties, which requires temporarily
            // removing eclipse and osgi properties from the system properties
            final Properties systemProperties = System.getProperties();
            final Map<String, String> frameworkProperties;
            // Holding the system properties lock keeps removal, framework creation and restore in
            // one block, so two launches in this class cannot interleave and see each other's
            // removed eclipse and osgi properties.
            synchronized (systemProperties) {
                // This runs before the try, so if it throws there is nothing to restore; it
                // returns null when no eclipse or osgi property was present.
                final Properties removedProperties = 
                    this.prepareSystemProperties(launch, systemProperties);
                try {
                    // Create the framework properties.
                    frameworkProperties = this.createFrameworkProperties(launch);
                    // Create and initialize the framework monitor; its clean-up of the storage
                    // must come before the framework is created and opens that storage.
                    if ( this.monitor == null ) {
                        this.monitor = new FrameworkMonitor(this.logger,
                                frameworkProperties, launch);
                        this.monitor.init();
                    }
                    // Create the framework class loader.
                    final ClassLoader loader = this.createLoader(launch);
                    // Create the framework factory and use the launch's loader.
                    final FrameworkFactoryProxyImpl frameworkFactoryP = this.createFrameworkFactory(loader);
                    // Create the framework proxy.
                    frameworkP = this.createFramework(frameworkFactoryP, frameworkProperties);
                    // Initialize the framework.
                    this.framework = frameworkP.proxyGetObject();
                    bundleContextP = this.initFramework(frameworkP);
                }
                finally {
                    // Restore the system properties to allow the plug-ins to
                    // resume setting the expected properties.
                    this.restoreSystemProperties(systemProperties, removedProperties);
                }
            }
            // Register listeners and service providers before starting the
            // framework; these changes are pending until the framework has
            // been started.
            this.registerListeners(bundleContextP, listeners);
            this.registerServices(launch, bundleContextP);
            // syncComponents returns true only after it installed or uninstalled an extension
            // bundle on a framework that held more than the system bundle. The loop ends because
            // the next pass finds that extension already in place (or already gone) and returns
            // false; anything that changes the install or uninstall flags per pass must keep that
            // true.
            boolean restart = this.syncComponents(launch, bundleContextP, frameworkProperties);
            while ( restart ) {
                // Stop the framework.
                Util.trace(this.logger, "stop framework");
                // Wait without a timeout for the stop to complete before starting again.
                frameworkP.stop();
                // Wait for the framework to stop.
                Util.trace(this.logger, "wait for framework to stop");
                frameworkP.waitForStop(0L);
                // Start the framework.
                frameworkP.start();
                // Get the bundle context; it will be a new instance of the
                // system bundle context.
                bundleContextP = frameworkP.getBundleContext();
                // Re-register the listeners and service providers.
                this.registerListeners(bundleContextP, listeners);
                this.registerServices(launch, bundleContextP);
                // Try again to synchronize the components.
                restart = this.syncComponents(launch, bundleContextP, frameworkProperties);
            }
            // Start the framework (a no-op after a restart above), so that the start level
            // can be raised.
            frameworkP.start();
            // Synchronize the framework start level.
            this.syncFramework(launch, bundleContextP, frameworkProperties);
            // OK now that the framework is started start the monitor.
            this.monitor.start(frameworkP);
        }
        catch (final Throwable cause) {
            // Suppress any errors raised while cleaning up after an failure.
            try {
                // Shutting down here may itself fail; such errors are swallowed so the original
                // cause is what the caller gets.
                if ( frameworkP != null ) {
                    frameworkP.stop();
                    frameworkP.waitForStop(0L);
                    frameworkP = null;
                }
            }
            catch (final Throwable ignore) {
                // Ignore any errors raised while shutting down after an
                // unsuccessful start up.
            }
            finally {
                frameworkP = null;
            }
            
            final OSGiLauncherException exception =
                    new OSGiLauncherException(
                    cause, InternalMessageBundle.OSGI_LAUNCHER__START_ERROR);
            Util.error(
                    this.logger, exception, exception.getLocalizedMessage());
            // The failure is also recorded on the launch model before being thrown.
            this.addThrowable(launch, exception, null);
            throw exception;
        }
        finally {
            bundleContextP = null;
        }
    }

    /**
     * Register a service.
     * @param clazz Full name of the service interface.
     * @param service An object that implements the service interface or a
     *  ServiceFactory object.
     * @param properties Properties for the registered service. The keys in
     *  the properties object must all be String objects.
     * @return A service registration object or <code>null</code> if not
     *  registered.
     * @exception IllegalStateException if the framework is not running.
     * @exception SecurityException if this bundle is not allowed to register
     *  the service objects for the specified <code>clazz</code>.
     * @exception IllegalArgumentException if the service is not an
     *  instanceof the named service or is not a ServiceFactory.
     */
    public ServiceRegistrationProxy registerService(
            final String clazz,
            final Object service,
            final Dictionary<String, Object> properties)
            throws OSGiLauncherException {
        final FrameworkProxy frameworkP =
                OSGiLauncherProxyFactory.createFrameworkProxy(this.framework);
        // Returns null when there is no framework or no bundle context to register with.
        if ( frameworkP != null ) {
            final BundleContextProxy bundleContextP = frameworkP.getBundleContext();
            if ( bundleContextP != null ) {
                return bundleContextP.registerService(clazz, service, properties);
            }
        }
        return null;
    }

    /**
     * @return The non-null framework instance.
     */
    public Object getFramework() {
        return this.framework;
    }

    /**
     * @return If the framework is running.
     */
    public boolean isRunning() {
        boolean result = false;
        BundleContextProxy bundleContextP = null;
        try {
            final FrameworkProxy frameworkP =
                    OSGiLauncherProxyFactory.createFrameworkProxy(this.framework);
            if ( frameworkP != null ) {
                bundleContextP = frameworkP.getBundleContext();
                if ( bundleContextP != null ) {
                    final int level =
                            bundleContextP.getBundle(0L).adaptFrameworkStartLevel().getStartLevel();
                    if ( level > 0 ) {
                        result = true;
                    }
                }
            }
        }
        catch (final Exception ignore) {
            // Ignore any errors raised while verifying that the framework is
            // running. If an exception was raised then the framework is not
            // running.
        }
        return result;
    }

    /**
     * Request the framework to stop passing it's stop code, stop reason,
     * and stop mode.
     * @param code The stop code; defaults to -1 if <code>null</code>.
     * @param reason The stop reason; defaults to default stop reason if
     *  <code>null</code>.
     * @param mode The stop mode; defaults to immediate if <code>null</code>.
     * @return The event indicating the stopped status of the framework if a
     *  wait was performed; if a wait was not performed, <code>null</code> is
     *  returned.
     * @exception OSGiLauncherException If the framework submitted a request
     *  to stop the framework, but was unable to note the stop code, stop
     *  reason, or stop mode.
     */
    public FrameworkEventProxy stop(
            Integer code,
            String reason,
            String mode)
            throws OSGiLauncherException {
        FrameworkEventProxy result = null;

        // Default code, reason, and mode.
        if ( code == null ) {
            code = -1;
            Util.trace(this.logger, "defaulting code (%1$d)", code);
        }
        if ( reason == null ) {
            reason = InternalMessageBundle.OSGI_LAUNCHER__STOP_REASON_DEFAULT.format();
            Util.trace(this.logger, "defaulting reason (%1$s)", reason);
        }
        if ( mode == null ) {
            mode = STOP_MODE_IMMEDIATE;
            Util.trace(this.logger, "defaulting mode (%1$s)", mode);
        }

        // Save the current property values in case two launches are running
        // at the same time.
        String keyCode = null;
        String keyReason = null;
        String keyMode = null;
        String propCode = null;
        String propReason = null;
        String propMode = null;
        try {
            final FrameworkProxy frameworkP =
                    OSGiLauncherProxyFactory.createFrameworkProxy(this.framework);
            if ( frameworkP != null ) {
                final BundleContextProxy bundleContextP = frameworkP.getBundleContext();
                if ( bundleContextP != null ) {
                    final String uuid = bundleContextP
                            .getProperty(ORG_OSGI_FRAMEWORK_UUID_KEY);
                    // Without a UUID no stop properties are set, but the stop request still goes
                    // ahead.
                    if ( uuid != null ) {
                        // Suffixing the framework UUID keeps two frameworks in one VM from reading
                        // each other's stop code, reason and mode, e.g.
                        // "com.tibco.runtime.stop.code.<uuid>".
                        keyCode = "com.tibco.runtime.stop.code" + '.' + uuid;
                        keyReason = "com.tibco.runtime.stop.reason" + '.' + uuid;
                        keyMode = "com.tibco.runtime.stop.mode" + '.' + uuid;
                        // setProperty returns the previous value; the finally block puts it back
                        // or clears the key when it had none.
                        propCode = System.setProperty(
                                keyCode, String.valueOf(code));
                        propReason = System.setProperty(
                                keyReason, reason);
                        propMode = System.setProperty(
                                keyMode, mode);
                    }
                }
                Util.trace(this.logger, "requesting framework stop");
                frameworkP.stop();
                // A timeout of zero waits until the framework reports it has stopped, however long
                // that takes.
                result = this.waitForStop(frameworkP, 0L);
            }
            else {
                Util.trace(this.logger, "attempt to stop an OSGi launcher that is not running");
            }
        }
        catch (final OSGiLauncherException cause) {
            // Launcher exceptions pass through unchanged; anything else is logged and wrapped.
            throw cause;
        }
        catch (final Throwable cause) {
            Util.error(this.logger, cause, cause.getLocalizedMessage());
            throw new OSGiLauncherException(
                    cause, InternalMessageBundle.OSGI_LAUNCHER__INTERNAL_ERROR);
        }
        finally {
            this.restoreSystemProperty(keyCode, propCode);
            this.restoreSystemProperty(keyReason, propReason);
            this.restoreSystemProperty(keyMode, propMode);
        }

        return result;
    }

    /**
     * @param timeout Maximum time to wait in milliseconds. A value of zero
     *  will wait indefinitely.
     * @return The event indicating the stopped status of the framework or
     *  <code>null</code> if a framework was not running when this stop
     *  request was received.
     * @exception OSGiLauncherException if an error occurred while the
     *  framework was waiting for the framework to stop.
     */
    public FrameworkEventProxy waitForStop(
            final long timeout)
            throws OSGiLauncherException {
        FrameworkEventProxy result = null;
        final FrameworkProxy frameworkP;
        synchronized (this) {
            // Reading the framework under the instance lock; returns null when there is none.
            frameworkP = OSGiLauncherProxyFactory.createFrameworkProxy(this.framework);
        }
        if ( frameworkP != null ) {
            result = this.waitForStop(frameworkP, timeout);
        }
        return result;
    }

    public void registerShutdownHook()
    throws OSGiLauncherException {
        synchronized (this){
            // The flag stops a second registration, which addShutdownHook would reject with
            // IllegalArgumentException.
            if (!this.hook ) {
                try {
                    Runtime.getRuntime().addShutdownHook(this);
                    Util.trace(this.logger, "registered hook");
                    this.hook = true;
                }
                catch (final java.lang.IllegalStateException cause) {
                    // Ignore an attempt to register a shutdown hook during
                    // VM shutdown.
                    Util.trace(this.logger,
                            "could register hook: %1$s",
                            cause.getLocalizedMessage());
                }
                catch (final java.lang.IllegalArgumentException cause) {
                    throw new OSGiLauncherException(
                            cause,
                            InternalMessageBundle.OSGI_LAUNCHER__HOOK_REGISTER_ERROR);
                }
            }
        }
    }

    public void unregisterShutdownHook()
    throws OSGiLauncherException {
        synchronized (this) {
            if ( this.hook ) {
                try {
                    Runtime.getRuntime().removeShutdownHook(this);
                    Util.trace(this.logger, "unregistered hook");
                }
                catch (final java.lang.IllegalStateException cause) {
                    // Ignore an attempt to unregister a shutdown hook during
                    // VM shutdown.
                    Util.trace(this.logger,
                            "could unregister hook: %1$s",
                            cause.getLocalizedMessage());
                }
                // The flag is cleared even when removal failed because the VM is already shutting
                // down.
                this.hook = false;
            }
        }
    }

    /**
     * If the stop mode system property is abort the request to stop is
     * ignored, otherwise the OSGi framework will be stopped with status code
     * zero, the hook stop reason and immediate stop mode.
     */
    @Override
    public void run() {
        try {
            // This reads the key without the UUID suffix, not the per-framework keys that stop()
            // writes.
            String systemMode = System.getProperty("com.tibco.runtime.stop.mode");
            if ( OSGiFramework.STOP_MODE_ABORT.equals(systemMode)) {
                Util.trace(this.logger, InternalMessageBundle.OSGI_LAUNCHER__HOOK_IGNORE_INFO.format());
            }
            else {
                Util.trace(this.logger, InternalMessageBundle.OSGI_LAUNCHER__HOOK_RUN_INFO.format());
                // A hook-driven stop uses code 0, where a stop with no code given uses -1.
                Integer code = Integer.valueOf(0);
                String reason = InternalMessageBundle.OSGI_LAUNCHER__STOP_REASON_HOOK.format();
                String mode = OSGiFramework.STOP_MODE_IMMEDIATE;
                this.stop(code, reason, mode);
            }
        }
        catch (final OSGiLauncherException cause) {
            // Only warn about an error raised during hook execution; we're
            // already shutting down anyway.
            Util.warn(this.logger, cause, InternalMessageBundle.OSGI_LAUNCHER__HOOK_STOP_WARNING.format());
        }
    }

    // Save any system properties that need to be temporarily removed while
    // creating the framework.
    private Properties prepareSystemProperties(
            final LaunchModel launch,
            final Properties systemProperties) {
        Util.assertNotNull(launch, "launch");
        Util.assertNotNull(systemProperties, "systemProperties");

        Properties removedProperties = null;

        // Set the system properties of the launch.
        final Map<String, String> modelProperties = launch.getSystemProperties();
        if ( modelProperties != null ) {
            for (final Map.Entry<String, String> entry : modelProperties.entrySet()) {
                final String key = entry.getKey();
                final String value = entry.getValue();
                Util.trace(this.logger,
                        "setting system property \"%1$s\" to \"%2$s\"",
                        key, value);
                System.setProperty(entry.getKey(), entry.getValue());
            }
        }

        // Remove the eclipse and osgi properties while creating the framework
        // and tell the framework not to use the system properties.
        synchronized (systemProperties) {
            // A launch system property with an eclipse. or osgi. prefix is set just above and then
            // removed here too, so the framework never sees it; restoreSystemProperties puts it
            // back afterwards. The cast fails on any key that is not a String.
            for (final Iterator<Object> properties = systemProperties.keySet().iterator(); properties.hasNext(); ) {
                final String key = (String) properties.next();
                if ( key.startsWith(PROPERTY_PREFIX_ECLIPSE) || key.startsWith(PROPERTY_PREFIX_OSGI) ) {
                    if ( removedProperties == null ) {
                        removedProperties = new Properties();
                    }
                    removedProperties.put(key, systemProperties.get(key));
                    properties.remove();
                }
            }
            // An existing value of this key has an osgi. prefix, so the loop above already saved
            // it before this overwrite.
            systemProperties.setProperty(
                    OSGI_FRAMEWORK_USESYSTEMPROPERTIES, Boolean.FALSE.toString());
        }
        return removedProperties;
    }

    private void restoreSystemProperties(
            final Properties systemProperties,
            final Properties removedProperties) {
        Util.assertNotNull(systemProperties, "systemProperties");
        synchronized (systemProperties) {
            // Removing the forced value first and then applying putAll brings back any value the
            // key held before prepareSystemProperties.
            systemProperties.remove(OSGI_FRAMEWORK_USESYSTEMPROPERTIES);
            if ( removedProperties != null ) {
                systemProperties.putAll(removedProperties);
            }
        }
    }

    private void restoreSystemProperty(
            final String key,
            final String value) {
        if ( key != null ) {
            if ( value != null ) {
                System.setProperty(key, value);
            }
            else {
                System.clearProperty(key);
            }
        }
    }

    private ClassLoader createLoader(
            final LaunchModel launch)
    throws OSGiLauncherException {
        Util.assertNotNull(launch, "launch");
        Util.trace(this.logger, "create loader");
        // A loader supplied by the launch wins; otherwise a FrameworkClassLoader is built over the
        // framework member URIs in member order, with the launch's parent loader.
        ClassLoader classLoader = launch.getClassLoader();
        if ( classLoader == null ) {
            final List<URI> frameworkMembers = new ArrayList<URI>();
            for (final LaunchMemberModel plugin : launch.getFrameworkMembers()) {
                final URI uri = plugin.getURI();
                frameworkMembers.add(uri);
            }
            final ClassLoader loader;
            loader = new FrameworkClassLoader(
                    launch.getParentClassLoader(),
                    frameworkMembers.toArray(new URI[frameworkMembers.size()]));
            return loader;
        }
        return classLoader;
    }

    private FrameworkFactoryProxyImpl createFrameworkFactory(
            final ClassLoader loader)
    throws OSGiLauncherException {
        Util.assertNotNull(loader, "loader");
        Util.trace(this.logger, "create framework factory");
        final FrameworkFactoryProxyImpl frameworkFactoryP;
        frameworkFactoryP = new FrameworkFactoryProxyImpl(loader);
        return frameworkFactoryP;
    }

    private Map<String, String> createFrameworkProperties(
            final LaunchModel launch)
    throws OSGiLauncherException {
        Util.assertNotNull(launch, "launch");
        Util.trace(this.logger, "create factory properties");
        // A launch without framework properties (they are optional) starts from an empty map.
        final Map<String, String> result = new LinkedHashMap<String, String>();
        if ( launch.getFrameworkProperties() != null ) {
            result.putAll(launch.getFrameworkProperties());
        }

        // The framework UUID is the suffix of the stop property keys in stop(), so a UUID is
        // always present. An existing value is kept.
        if ( !result.containsKey(ORG_OSGI_FRAMEWORK_UUID_KEY) ) {
            result.put(ORG_OSGI_FRAMEWORK_UUID_KEY, UUID.randomUUID().toString());
        }

        if ( !result.containsKey(EQUINOX_REFRESH_DUPLICATE_BSN) ) {
            result.put(EQUINOX_REFRESH_DUPLICATE_BSN, Boolean.FALSE.toString());
        }

        // The launch gets its own copy of the final properties, so later changes to either map are
        // not shared.
        launch.setFrameworkProperties(new LinkedHashMap<String, String>(result));
        return result;
    }

    private FrameworkProxyImpl createFramework(
            final FrameworkFactoryProxyImpl frameworkFactoryP,
            final Map<String, String> frameworkProperties)
    throws OSGiLauncherException {
        Util.assertNotNull(frameworkFactoryP, "frameworkFactory");
        Util.assertNotNull(frameworkProperties, "frameworkProperties");
        Util.trace(this.logger, "create framework");
        FrameworkProxyImpl frameworkP;
        frameworkP = frameworkFactoryP.newFramework(frameworkProperties);
        return frameworkP;
    }

    private BundleContextProxy initFramework(
            final FrameworkProxy frameworkP)
    throws OSGiLauncherException {
        Util.assertNotNull(frameworkP, "framework");
        Util.trace(this.logger, "initialize framework");
        frameworkP.init();
        final BundleContextProxy bundleContextP = frameworkP.getBundleContext();
        return bundleContextP;
    }

    private void registerListeners(
            final BundleContextProxy bundleContextP,
            final ListenerProxy... listeners)
    throws OSGiLauncherException {
        Util.assertNotNull(bundleContextP, "bundleContext");
        Util.trace(this.logger, "register listeners");
        // A null array registers nothing and null elements are skipped; a listener implementing
        // both interfaces is registered for both.
        final int imax = listeners != null ? listeners.length : 0;
        for (int i = 0; i < imax; ++i) {
            final ListenerProxy listener = listeners[i];
            if ( listener instanceof BundleListenerProxy) {
                if ( listener instanceof SynchronousBundleListenerProxy ) {
                    Util.trace(this.logger,
                            "registering synchronous bundle listener %1$s", listener);
                }
                else {
                    Util.trace(this.logger,
                            "registring bundle listener %1$s", listener);
                }
                bundleContextP.addBundleListener((BundleListenerProxy) listener);
            }
            if ( listener instanceof FrameworkListenerProxy ) {
                Util.trace(this.logger,
                        "registering framework listener %1$s", listener);
                bundleContextP.addFrameworkListener((FrameworkListenerProxy) listener);
            }
        }
    }

    private void registerServices(
            final LaunchModel launch,
            final BundleContextProxy bundleContextP)
    throws OSGiLauncherException {
        Util.assertNotNull(bundleContextP, "bundleContext");
        Util.trace(this.logger, "register services");
        final Map<String, Map<String, Object>> services = launch.getServices();
        for (final Map.Entry<String, Map<String, Object>> entry : services.entrySet()) {
            Util.trace(this.logger, "registering service " + entry.getKey());
            final ServiceRegistrationProxy serviceRegistrationP;
            // Each service map must hold "class", "object" and "properties"; a null registration
            // aborts the launch with an exception.
            serviceRegistrationP = bundleContextP.registerService(
                    (String) entry.getValue().get("class"), 
                    entry.getValue().get("object"),
                    (Dictionary<String, Object>) entry.getValue().get("properties"));
            if ( serviceRegistrationP == null ) {
                throw new OSGiLauncherException(
                        InternalMessageBundle.OSGI_FRAMEWORK_SERVICE_REGISTRATION_ERROR,
                        entry.getValue().get("class"));
            }
            // The registration is stored back in the same map, replacing the one from a previous
            // pass after a restart.
            entry.getValue().put("registration", serviceRegistrationP);
        }
    }

    // This returns true if the operation was successful but a framework
    // restart is required.
    private boolean syncComponents(
            final LaunchModel launch,
            final BundleContextProxy bundleContextP,
            final Map<String, String> frameworkProperties)
    throws OSGiLauncherException {
        Util.assertNotNull(bundleContextP, "bundleContext");
        Util.assertNotNull(frameworkProperties, "frameworkProperties");

        Util.trace(this.logger, "synchronizing components...");

        // Set when an extension bundle is uninstalled or installed, which
        // requires the framework to be restarted.
        boolean restart = false;

        // Components are keyed by File, so two URIs that resolve to the same file collapse into
        // one entry, and framework bundles and launch members meet on that key.
        final Map<File, Component> components = new LinkedHashMap<File, Component>();
        int syncInstalls = 0;
        int syncUninstalls = 0;
        int syncLevels = 0;

        // Create component objects from framework bundles, skipping the
        // system bundle and bundles that have been marked unmanaged.
        final BundleProxy[] bundleP_F = bundleContextP.getBundles();
        for (final BundleProxy bundleP : bundleP_F) {
            final Component component = new Component(bundleP);
            if ( component.isSystemBundle() ) {
                Util.trace(this.logger, "skipping system bundle %1$s", component);
            }
            else {
                final boolean unmanaged = component.isUnmanaged();
                if ( unmanaged ) {
                    Util.trace(this.logger, "skipping unmanaged %1$s", component);
                }
                else {
                    // Every managed non-system bundle starts out marked for uninstall; a matching
                    // launch member clears the mark below. For example, 5 managed bundles, 4
                    // matched and 2 unmatched members give syncUninstalls 1 and syncInstalls 2.
                    component.setSyncUninstall(true);
                    ++syncUninstalls;
                    final File file = component.getFile();
                    components.put(file, component);
                }
            }
        }

        // Match the framework bundles against the release unit members and
        // release product feature members described in the launch.
        final Set<LaunchMemberModel> releaseUnitMembers = new HashSet<LaunchMemberModel>();
        // A HashSet drops members that are equal but gives no iteration order, so when two
        // distinct members share a file, which one is "first" below is not fixed.
        releaseUnitMembers.addAll(launch.getReleaseUnitMembers());
        for (final LaunchRPFModel rpf : launch.getProductFeatures()) {
            releaseUnitMembers.addAll(rpf.getMembers());
        }
        for (final LaunchMemberModel member : releaseUnitMembers) {
            final URI uri = member.getURI();
            final File file = Component.toFile(uri);
            Component component = components.get(file);
            if ( component != null ) {
                if ( component.getModel() != null ) {
                    // The release unit members may have two entries that
                    // point to the same file; keep the first one.
                    continue;
                } 
                else {
                    // A component that is still marked for uninstall never gets a model, so
                    // uninstall errors reach only the launch through addThrowable, not a member
                    // model.
                    component.setSyncUninstall(false);
                    --syncUninstalls;
                }
            }
            else {
                component = new Component(uri);
                component.setSyncInstall(true);
                ++syncInstalls;
                components.put(file, component);
            }
            component.setModel(member);
            final Integer modelStartLevel = member.getBundleStartLevel();
            if ( modelStartLevel != null ) {
                component.setBundleStartLevel(modelStartLevel);

                // Only consider the start level if the component is neither
                // being uninstalled nor installed and already has an
                // associated bundle.
                if ( !component.isSyncUninstall() && !component.isSyncInstall() ) {
                    final BundleProxy bundleP = component.peekBundle();
                    if ( bundleP != null ) {
                        final int bundleStartLevel =
                                bundleP.adaptBundleStartLevel().getStartLevel();
                        if ( bundleStartLevel != modelStartLevel ) {
                            component.setSyncStartLevel(true);
                            ++syncLevels;
                        }
                    }
                }
            }
        }

        // Show the synchronization list.
        if ( this.logger.isTraceEnabled() ) {
            int index = 0;
            for (final Map.Entry<File, Component> entry : components.entrySet()) {
                final Component component = entry.getValue();
                try {
                    final String op;
                    if ( component.isSyncUninstall() ) {
                        op = "-";
                    }
                    else if ( component.isSyncInstall() ) {
                        op = "+";
                    }
                    else {
                        op = " ";
                    }
                    if ( component.isSyncStartLevel() ) {
                        final BundleProxy bundleP = component.getBundle();
                        final int from = bundleP.adaptBundleStartLevel().getStartLevel();
                        final int to = component.getBundleStartLevel();
                        Util.trace(this.logger,
                                "[%1$ 4d] %2$s (%3$ 4d->%4$ 4d) %5$s",
                                ++index, op, from, to, component
                                );
                    }
                    else {
                        Util.trace(this.logger,
                                "[%1$ 4d] %2$s              %3$s",
                                ++index, op, component
                                );
                    }
                }
                catch (final OSGiLauncherException cause) {
                    Util.warn(this.logger,
                            cause,
                            InternalMessageBundle.OSGI_LAUNCHER__INTERNAL_WARNING.format()
                            );
                }
            }
        }

        // Uninstall components.
        if ( syncUninstalls > 0 ) {
            Util.trace(this.logger, "uninstalling bundles");

            // Uninstall all component bundles.
            for (final Map.Entry<File, Component> entry : components.entrySet()) {
                final Component component = entry.getValue();
                if ( !component.isSyncUninstall() ) {
                    continue;
                }
                try {
                    if ( !component.isFragment() ) {
                        Util.trace(this.logger,
                                "(uninstall host) %1$s", component);
                    }
                    else if ( !component.isExtension() ) {
                        Util.trace(this.logger,
                                "(uninstall fragment) %1$s", component);
                    }
                    else {
                        // An extension requires that the framework itself be
                        // restarted.
                        Util.trace(this.logger,
                                "(uninstall extension) %1$s", component);
                        restart = true;
                    }
                    component.uninstall();
                }
                catch (final OSGiLauncherException cause) {
                    // Uninstall failures are recorded and logged, and the remaining uninstalls
                    // still go ahead.
                    this.addThrowable(launch, cause, component);
                    Util.warn(this.logger,
                            cause,
                            InternalMessageBundle.OSGI_LAUNCHER__INTERNAL_WARNING.format()
                            );
                }
            }

            // Refresh packages to apply all changes.
            Util.trace(this.logger, "refresh packages");
            final List<Throwable> errors = new LinkedList<Throwable>();
            this.refreshPackages(errors, bundleContextP);
            for (final Throwable cause : errors) {
                Util.warn(this.logger,
                        cause,
                        InternalMessageBundle.OSGI_LAUNCHER__INTERNAL_WARNING.format()
                        );
            } 

            // If a restart is required and there is more than the system bundle
            // then return now.
            if ( restart && bundleP_F.length > 1 ) {
                Util.trace(this.logger, "uninstall of extension bundle requires restart");
                return true;
            }
        }

        // Install new component bundles.
        if ( syncInstalls > 0 ) {
            Util.trace(this.logger, "installing bundles");

            // Figure out what the initial start level will be for new
            // components that do not have an explicit start level; this
            // also forces a set if it is not defined.
            final int initialBundleStartLevel = this.queryBundleStartLevel(
                    launch, frameworkProperties, bundleContextP);

            final List<BundleProxy> resolves = new LinkedList<BundleProxy>();

            // Install all new component bundles.
            for (final Map.Entry<File, Component> entry : components.entrySet()) {
                final Component component = entry.getValue();
                if ( !component.isSyncInstall() ) {
                    continue;
                }
                try {
                    Util.trace(this.logger, "(install) %1$s", component);
                    component.install(bundleContextP);

                    final BundleProxy bundleP = component.getBundle();
                    final Integer bundleStartLevel = component.getBundleStartLevel();
                    final int level = bundleStartLevel != null
                            ? bundleStartLevel
                            : initialBundleStartLevel;
                    Util.trace(this.logger, "(start level %2$d) %1$s", bundleP, level);
                    bundleP.adaptBundleStartLevel().setStartLevel(level);

                    // Resolve later, once all new bundles are installed, since
                    // a fragment host may appear in the same set of new
                    // bundles as the fragment.
                    Util.trace(this.logger, "(will resolve) %1$s", bundleP);
                    // Resolving waits until every new bundle is installed, because a fragment and
                    // its host may both be in this batch.
                    resolves.add(bundleP);

                    // An extension requires that the framework itself be
                    // restarted.
                    if (component.isExtension()) {
                        Util.trace(this.logger, "(extension) %1$s", bundleP);
                        restart = true;
                    }
                }
                catch (final OSGiLauncherException cause) {
                    Util.warn(this.logger,
                            cause,
                            InternalMessageBundle.OSGI_LAUNCHER__INTERNAL_WARNING.format()
                            );
                }
            }

            // Resolve all of the bundles now that any new fragment hosts and
            // their corresponding fragments have been installed.
            if ( !resolves.isEmpty() ) {
                try {
                    Util.trace(this.logger, "(resolving all)");
                    final FrameworkWiringProxy frameworkWiringP =
                            bundleContextP.getBundle(0L).adaptFrameworkWiring();
                    frameworkWiringP.resolveBundles(resolves);
                }
                catch (final OSGiLauncherException cause) {
                    Util.warn(this.logger,
                            cause, 
                            InternalMessageBundle.OSGI_LAUNCHER__INTERNAL_WARNING.format()
                            );
                }
            }

            // bundleP_F is the snapshot taken before any install, so on a framework that held only
            // the system bundle an installed extension does not cause a restart.
            if (restart && bundleP_F.length > 1) {
                Util.trace(this.logger, "install of extension bundle requires restart.");
                return true;
            }
        }

        // Synchronize bundle start levels.
        if ( syncLevels > 0 ) {
            Util.trace(this.logger, "synchronizing bundle start levels.");
            for (final Map.Entry<File, Component> entry : components.entrySet()) {
                final Component component = entry.getValue();
                if ( !component.isSyncStartLevel() ) {
                    continue;
                }
                final BundleProxy bundleP = component.peekBundle();
                if ( bundleP == null ) {
                    Util.trace(this.logger, "(no bundle) %1$s", component);
                    continue;
                }
                try {
                    final Integer to = component.getBundleStartLevel();
                    final int from =
                            bundleP.adaptBundleStartLevel().getStartLevel();
                    Util.trace(this.logger, "(%2$ 4d->%3$ 4d) %1$s", component, from, to);
                    // "to" is non-null here: the start level flag is only set when the member gave
                    // an explicit start level.
                    bundleP.adaptBundleStartLevel().setStartLevel(to);
                }
                catch (final OSGiLauncherException cause) {
                    this.addThrowable(launch, cause, component);
                    Util.warn(this.logger,
                            cause,
                            InternalMessageBundle.OSGI_LAUNCHER__INTERNAL_WARNING.format()
                            );
                }
            }
        }

        // Ensure that all launch components are started.
        Util.trace(this.logger, "ensuring components started.");
        // This covers kept bundles as well as new ones. Fragments are skipped because OSGi rejects
        // starting a fragment, and under OSGi start semantics a bundle whose start level is above
        // the framework's active level is only marked for start.
        for (final Map.Entry<File, Component> entry : components.entrySet()) {
            final Component component = entry.getValue();
            final BundleProxy bundleP = component.peekBundle();
            if ( bundleP == null ) {
                Util.trace(this.logger, "(no bundle) %1$s", component);
            }
            else if ( component.isSyncUninstall() ) {
                Util.trace(this.logger, "(uninstalled) %1$s", component);
            }
            else if ( component.isFragment() ) {
                Util.trace(this.logger, "(fragment) %1$s", component);
            }
            else {
                try {
                    Util.trace(this.logger, "(start) %1$s", component);
                    bundleP.start();
                }
                catch (final OSGiLauncherException cause) {
                    Util.warn(this.logger,
                            cause,
                            InternalMessageBundle.OSGI_LAUNCHER__INTERNAL_WARNING.format()
                            );
                }
            }
        }
        Util.trace(this.logger, "synchronized components.");
        return false;
    }

    private void syncFramework(
            final LaunchModel launch,
            final BundleContextProxy bundleContextP,
            final Map<String, String> frameworkProperties)
    throws OSGiLauncherException {
        Util.assertNotNull(launch, "launch");
        Util.assertNotNull(bundleContextP, "bundleContext");
        Util.assertNotNull(frameworkProperties, "frameworkProperties");
        Util.trace(this.logger, "synchronizing framework start level...");

        // Synchronize the framework start level to the beginning start level
        // of the launch.
        final int beginningStartLevel = this.queryBeginningStartLevel(
                launch, frameworkProperties);
        Util.trace(this.logger, "setting framework start level to %1$d...", beginningStartLevel);
        final List<Throwable> errors = new LinkedList<Throwable>();
        // Errors reported while the level changes are logged as warnings and do not fail the
        // launch.
        final FrameworkEventProxy eventP = this.setFrameworkStartLevel(
                errors, bundleContextP, beginningStartLevel);
        Util.trace(this.logger, "set framework start level to %1$d.", beginningStartLevel);
        for (final Throwable cause : errors) {
            Util.warn(this.logger,
                    cause,
                    InternalMessageBundle.OSGI_LAUNCHER__INTERNAL_WARNING.format()
                    );
        } 
        Util.trace(this.logger, "framework started (%1$s)", eventP);

        Util.trace(this.logger, "synchronized framework start level.");
    }

    /**
     * @param errors The null or modifiable list of errors raised asynchronously
     *  during package refresh.
     * @param bundleContextP The non-null system bundle context to use to query
     *  the refresh packages result object.
     * @return The framework event proxy returned when refresh packages is
     *  complete.
     * @exception OSGiLauncherException if an error occurred refreshing the
     *  packages or the bundle context proxy was null.
     */
    private FrameworkEventProxy refreshPackages(
            final List<Throwable> errors,
            final BundleContextProxy bundleContextP)
            throws OSGiLauncherException {
        Util.assertNotNull(bundleContextP, "bundleContext");
        final AtomicReference<FrameworkEventProxy> result = new AtomicReference<FrameworkEventProxy>();
        final CountDownLatch latch = new CountDownLatch(1);
        final FrameworkListenerProxy listener = new FrameworkListenerProxy() {
            @Override
            public void frameworkEvent(
                    final FrameworkEventProxy frameworkEventP) {
                try {
                    Util.trace(OSGiFramework.this.logger, "%1$s", frameworkEventP);
                    switch (frameworkEventP.getType()) {
                        case FrameworkEventProxy.ERROR:
                            if ( errors != null ) {
                                errors.add(frameworkEventP.getThrowable());
                            }
                            break;
                        case FrameworkEventProxy.PACKAGES_REFRESHED:
                            // Only the first refreshed event is kept. The latch is released by
                            // that event or by a failure inside this handler; error events alone
                            // do not release it.
                            result.compareAndSet(null, frameworkEventP);
                            // Only release the waiting thread when we've
                            // seen the packages refreshed outcome.
                            latch.countDown();
                            break;
                        default:
                            break;
                    }
                }
                catch (final OSGiLauncherException cause) {
                    if ( errors != null ) {
                        errors.add(cause);
                    }
                    latch.countDown();
                }
            }
        };
        final FrameworkListenerProxyReference fwkListenerProxy = new FrameworkListenerProxyReferenceImpl(bundleContextP.proxyGetLoader(), listener); 

        try {
            // Refresh packages using a framework listener to determine when
            // the operation has completed.
            final FrameworkWiringProxy frameworkWiring =
                    bundleContextP.getBundle(0L).adaptFrameworkWiring();
            // Under FrameworkWiring, a null bundle list refreshes the bundles pending removal,
            // i.e. the ones uninstalled above.
            frameworkWiring.refreshBundles(null, fwkListenerProxy);
            // Wait for the framework listener to fire.
            latch.await();
        }
        catch (final InterruptedException cause) {
            throw new OSGiLauncherException(
                    cause, InternalMessageBundle.OSGI_LAUNCHER__INTERNAL_ERROR);
        }
        // This is null when the latch was released by a handler failure rather than by the
        // refreshed event.
        return result.get();
    }

    /**
     * @param errors The null or modifiable list of errors raised asynchronously
     *  during start level update.
     * @param bundleContextP The non-null bundle context to use to query the
     *  framework start level result object.
     * @param level The non-negative level to set.
     * @return The framework event proxy returned when framework start level
     *  update is complete.
     * @exception OSGiLauncherException if an error occurred setting the
     *  framework start level or the bundle context proxy was null.
     */
    private FrameworkEventProxy setFrameworkStartLevel(
            final List<Throwable> errors,
            final BundleContextProxy bundleContextP,
            final int level)
            throws OSGiLauncherException {
        Util.assertNotNull(bundleContextP, "bundleContext");
        final AtomicReference<FrameworkEventProxy> result = new AtomicReference<FrameworkEventProxy>();
        final CountDownLatch latch = new CountDownLatch(1);
        final FrameworkListenerProxy listener = new FrameworkListenerProxy() {
            @Override
            public void frameworkEvent(
                    final FrameworkEventProxy frameworkEventP) {
                try {
                    Util.trace(OSGiFramework.this.logger, "%1$s", frameworkEventP);
                    switch (frameworkEventP.getType()) {
                        case FrameworkEventProxy.ERROR:
                            if ( errors != null ) {
                                errors.add(frameworkEventP.getThrowable());
                            }
                            break;
                        case FrameworkEventProxy.STARTLEVEL_CHANGED:
                            // Only a start-level-changed event or a handler failure releases the
                            // waiting thread, so this method blocks until the framework reaches
                            // the requested level.
                            result.compareAndSet(null, frameworkEventP);
                            latch.countDown();
                            break;
                        default:
                            break;
                    }
                }
                catch (final OSGiLauncherException cause) {
                    if ( errors != null ) {
                        errors.add(cause);
                    }
                    latch.countDown();
                }
            }
        };
        final FrameworkListenerProxyReference fwkListenerProxy = new FrameworkListenerProxyReferenceImpl(bundleContextP.proxyGetLoader(), listener);
        try {
            // Set the framework start level using a framework listener to
            // determine when the operation has completed.
            bundleContextP.getBundle(0L).adaptFrameworkStartLevel().setStartLevel(level, fwkListenerProxy);
            // Wait for the framework listener to fire.
            latch.await();
        }
        catch (final InterruptedException cause) {
            throw new OSGiLauncherException(
                    cause, InternalMessageBundle.OSGI_LAUNCHER__INTERNAL_ERROR);
        }
        return result.get();
    }

    private int queryBundleStartLevel(
            final LaunchModel launch,
            final Map<String, String> frameworkProperties,
            final BundleContextProxy bundleContextP)
            throws OSGiLauncherException {
        Util.assertNotNull(launch, "launch");
        Util.assertNotNull(frameworkProperties, "frameworkProperties");

        // Precedence: launch value, then the osgi.bundles.defaultStartLevel property, then
        // whatever the framework reports. A non-numeric property is ignored, so "4" gives 4, while
        // "x" falls through to the framework query.
        Integer level = launch.getInitialBundleStartLevel();

        // ... From the launch parameters.
        if ( level != null ) {
            Util.trace(this.logger,
                    "initial bundle start level %1$d from launch parameters",
                    level);
        }
        else {
            // ... From the framework's default bundle start level property.
            final String propInitialBundleStartLevel = frameworkProperties
                    .get(OSGI_BUNDLES_DEFAULTSTARTLEVEL_KEY);
            if ( propInitialBundleStartLevel != null ) {
                try {
                    level = Integer.valueOf(propInitialBundleStartLevel);
                    Util.trace(this.logger,
                            "initial bundle start level %1$d from framework property \"%2$s\"",
                            level,
                            OSGI_BUNDLES_DEFAULTSTARTLEVEL_KEY);
                }
                catch (final NumberFormatException ignore) {
                    // Ignore an invalid value.
                }
            }
        }

        // ... From the start level service.
        if ( level == null ) {
            level = bundleContextP.getBundle(0L).adaptFrameworkStartLevel().getInitialBundleStartLevel();
            Util.trace(this.logger,
                    "initial bundle start level %1$d queried from start level service",
                    level);
        }
        else {
            // Ensure the start level service's initial bundle start level is
            // set to the value we need.
            Util.trace(this.logger, "setting initial bundle start level to %1$d", level);
            // Setting the framework's initial level makes any bundle installed later without an
            // explicit level use the same value.
            bundleContextP.getBundle(0L).adaptFrameworkStartLevel().setInitialBundleStartLevel(level);
        }
        return level;
    }

    private int queryBeginningStartLevel(
            final LaunchModel launch,
            final Map<String, String> frameworkProperties)
            throws OSGiLauncherException {
        Util.assertNotNull(launch, "launch");
        Util.assertNotNull(frameworkProperties, "frameworkProperties");

        // ... From launch.
        Integer level = launch.getFrameworkStartLevel();

        if ( level != null ) {
            Util.trace(this.logger, "beginning start level %1$d from launch parameters", level);
        }

        if ( level == null ) {
            // ... From framework properties.
            final String prop = frameworkProperties
                    .get(ORG_OSGI_FRAMEWORK_STARTLEVEL_BEGINNING_KEY);
            if ( prop != null ) {
                try {
                    level = Integer.valueOf(prop);
                    Util.trace(this.logger,
                            "beginning start level %1$d from framework property \"%2$s\"",
                            level,
                            ORG_OSGI_FRAMEWORK_STARTLEVEL_BEGINNING_KEY);
                }
                catch (final NumberFormatException ignore) {
                    // Ignore an invalid value.
                }
            }
        }

        if ( level == null ) {
            // ... From framework properties, the fall back OSGi level.
            final String prop = frameworkProperties.get(OSGI_STARTLEVEL_KEY);
            if ( prop != null ) {
                try {
                    level = Integer.valueOf(prop);
                    Util.trace(this.logger,
                            "beginning start level %1$d from framework property \"%2$s\"",
                            level,
                            OSGI_STARTLEVEL_KEY);
                }
                catch (final NumberFormatException ignore) {
                    // Ignore an invalid value.
                }
            }
        }

        // Default beginning start level.
        return level != null ? level : 1;
    }

    private FrameworkEventProxy waitForStop(
            final FrameworkProxy frameworkP,
            final long timeout)
            throws OSGiLauncherException {
        Util.assertNotNull(frameworkP, "framework");
        boolean unregister = true;
        boolean timedout = false;

        // Wait until we get the stopped framework event or are notified
        // that the wait for the framework to stop timed out.
        while ( true ) {
            Util.trace(this.logger, "waiting for framework to stop...");
            final FrameworkEventProxy result = frameworkP.waitForStop(timeout);
            // Only a stopped-update result waits again. Every other result, including an error,
            // ends the wait.
            switch (result.getType()) {
                case FrameworkEventProxy.ERROR:
                    break;
                case FrameworkEventProxy.STOPPED:
                    Util.trace(this.logger, "waited for framework to stop: STOPPED");
                    break;
                case FrameworkEventProxy.STOPPED_UPDATE:
                    // The system bundle was updated; wait again.
                    Util.trace(this.logger, "waited for framework to stop: STOPPED_UPDATE, system bundle was updated; waiting again");
                    continue;
                case FrameworkEventProxy.STOPPED_BOOTCLASSPATH_MODIFIED:
                    Util.trace(this.logger, "waited for framework to stop: STOPPED_BOOTCLASSPATH_MODIFIED");
                    this.unregisterShutdownHook();
                    break;
                case FrameworkEventProxy.WAIT_TIMEDOUT:
                    // After a timeout the hook stays registered and the monitor is not awaited, so
                    // the framework may still be running and a caller may wait again.
                    timedout = true;
                    unregister = false;
                    break;
                default:
                    Util.trace(this.logger, "waited for framework to stop: STOPPED_BOOTCLASSPATH_MODIFIED");
                    break;
            }
            if ( unregister ) {
                this.unregisterShutdownHook();
            }
            // Wait for the monitor to finish unless the wait timed out.
            if ( !timedout ) {
                // The monitor field is volatile and read once here, since this path runs without
                // holding the instance lock.
                final FrameworkMonitor monitor = this.monitor;
                if ( monitor != null ) {
                    monitor.waitForStop();
                }
            }
            Util.trace(this.logger, "waited for framework to stop (%1$s).", result);
            return result;
        }
    }

    private Throwable addThrowable(
            final LaunchModel launch,
            final Throwable throwable,
            final Component component) {
        // Nothing is recorded when the launch or the throwable is null; the member model gets it
        // only when the component has one.
        if ( launch != null && throwable != null ) {
            launch.addThrowable(throwable);
            final LaunchMemberModel model = component != null
                    ? component.getModel()
                    : null;
            if ( model != null ) {
                model.addThrowable(throwable, false);
            }
        }
        return throwable;
    }
}
