package com.tibco.neo.machine.osgi;

import com.tibco.neo.machine.osgi.internal.InternalMessageBundle;
import com.tibco.neo.machine.osgi.internal.OSGiFramework;
import com.tibco.neo.machine.osgi.internal.Util;

import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts, stops and provisions an OSGi framework.
 */
public class OSGiLauncher
{
    /**
     * The indicator of the status of the node's descriptor.
     */
    public static final String AMX_NODE_DESC_STATUS = "amx.node.desc.status";

    /**
     * The node descriptor status of disabled.
     */
    public static final String AMX_NODE_DESC_STATUS_DISABLED = "disabled";

    /**
     * The type of a launch descriptor for bundle start levels.
     */
    public static final String BUNDLE_START_LEVEL_KEY = "bundleStartLevel";

    /**
     * The type of a launch descriptor for component IDs.
     */
    public static final String COMPONENT_ID_KEY = "componentID";

    /**
     * The type of a launch descriptor for custom string properties.
     */
    public static final String CUSTOM_PROPERTIES_KEY = "customProperties";

    /**
     * The type of a launch descriptor for optional dependencies.
     */
    public static final String DEPENDENCY_OPTIONAL_KEY = "optional";

    /**
     * The type of a launch descriptor for dependency version range expressions.
     */
    public static final String DEPENDENCY_RANGE_KEY = "range";

    /**
     * The type of a controller descriptor for dependent, distinct RPFs.
     */
    public static final String DEPENDENT_RPFS_KEY = "dependentProductFeatures";

    /**
     * The type of a <code>Launcher.start</code> parameters and launch descriptor for framework properties.
     */
    public static final String FRAMEWORK_PROPERTIES_KEY = "frameworkProperties";

    /**
     * The type of a provisioning descriptor for a framework members.
     */
    public static final String FRAMEWORK_MEMBERS_KEY = "members";

    /**
     * The type of a launcher descriptor for initial framework start level.
     */
    public static final String FRAMEWORK_START_LEVEL_KEY = "frameworkStartLevel";

    /**
     * The type of a launch descriptor for initial bundle start level.
     */
    public static final String INITIAL_BUNDLE_START_LEVEL_KEY = "initialBundleStartLevel";

    /**
     * The mode key launch descriptor value.
     */
    public static final String MODE_KEY = "mode";

    /**
     * The mode key stable launch descriptor value.
     */
    public static final String STABLE_MODE = "stable";

    /**
     * The mode key refresh launch descriptor value.
     */
    public static final String REFRESH_MODE = "refresh";

    /**
     * The key of an content descriptor operation.
     */
    public static final String OPERATION_KEY = "operation";

    /**
     * The value of an add operation.
     */
    public static final String ADD_OPERATION = "add";

    /**
     * The value of a remove operation.
     */
    public static final String REMOVE_OPERATION = "remove";

    /**
     * The type of a <code>Launcher.start</code> parameters and launch descriptor for a parent class loader.
     */
    public static final String PARENT_CLASS_LOADER_KEY = "parentClassLoader";

    /**
     * The type of a <code>Launcher.start</code> parameters and launch descriptor for a class loader.
     */
    public static final String CLASS_LOADER_KEY = "classLoader";

    /**
     * The type of a provisioning descriptor for release unit members.
     */
    public static final String RELEASE_UNIT_MEMBERS_KEY = "releaseUnitMembers";

    /**
     * The type of a descriptor for release units.
     */
    public static final String RELEASE_UNITS_KEY = "releaseUnits";

    /**
     * The type of a launch descriptor for customized system properties.
     */
    public static final String SYSTEM_PROPERTIES_KEY = "systemProperties";

    /**
     * The type of a copy exception of a failed launch, start, or stop.
     */
    public static final String THROWABLES_KEY = "throwables";

    /**
     * The type of a launch descriptor for URIs.
     */
    public static final String URI_KEY = "uri";

    /**
     * The type of a launch descriptor for versions.
     */
    public static final String VERSION_KEY = "version";

    /**
     * The type of a launch descriptor for OSGi services.
     */
    public static final String OSGI_SERVICES_KEY = "osgi.services";

    /**
     * The type of a copy of an service object.
     */
    public static final String SERVICE_OBJECT_KEY = "object";

    /**
     * The type of a copy of an service class name.
     */
    public static final String SERVICE_CLASS_KEY = "class";

    /**
     * The type of a dictionary of service properties.
     */
    public static final String SERVICE_PROPERTIES_KEY = "properties";

    /**
     * The type of a copy of an registered service.
     */
    public static final String SERVICE_REGISTRATION_KEY = "registration";

    public static final String STOP_CODE_PROPERTY_PREFIX = "com.tibco.runtime.stop.code.";

    public static final String STOP_REASON_PROPERTY_PREFIX = "com.tibco.runtime.stop.reason.";

    public static final String STOP_MODE_PROPERTY_PREFIX = "com.tibco.runtime.stop.mode.";

    public static final String STOP_CODE_PROPERTY = "com.tibco.runtime.stop.code";

    public static final String STOP_REASON_PROPERTY = "com.tibco.runtime.stop.reason";

    public static final String STOP_MODE_PROPERTY = "com.tibco.runtime.stop.mode";

    /**
     * Used only as a monitor for synchronized blocks; its lock() and unlock() are never called.
     * Code locking it through the ReentrantLock API would therefore not exclude these blocks.
     */
    private ReentrantLock lock;

    private boolean destroyed;

    private boolean destroyOnExit;

    private OSGiFramework framework;

    private Logger logger;

    /**
     * Creates a launcher instance that is prepared to create a new OSGi framework.
     */
    public OSGiLauncher()
    {
        logger = LoggerFactory.getLogger(OSGiLauncher.class);
        lock = new ReentrantLock();
    }

    /**
     * Indicates whether the launcher has been destroyed and can no longer be used.
     * 
     * @return <code>true</code> if the latter is true.
     */
    public boolean isDestroyed()
    {
        synchronized (lock)
        {
            return destroyed;
        }
    }

    /**
     * Indicates whether the launcher will finalize any running OSGi framework upon exit of the hosting JVM.
     * 
     * @return <code>true</code> if the latter is true.
     * @throws IllegalStateException if the launcher is destroyed.
     */
    public boolean isDestroyOnExit()
    {
        synchronized (lock)
        {
            assertNotDestroyed();
            return destroyOnExit;
        }
    }

    /**
     * Sets whether the launcher will finalize any running OSGi framework upon exit of the hosting JVM.
     * 
     * @param destroyOnExit <code>true</code> if any running OSGi framework should finalized upon exit.
     * @throws IllegalStateException if the launcher is destroyed.
     */
    public void setDestroyOnExit(boolean destroyOnExit)
        throws OSGiLauncherException
    {
        synchronized (lock)
        {
            assertNotDestroyed();
            // The hook is changed only when the flag changes, so each change registers or
            // unregisters once. Without a framework, the flag takes effect at the next start.
            if (this.destroyOnExit != destroyOnExit)
            {
                this.destroyOnExit = destroyOnExit;
                if (framework != null)
                {
                    if (this.destroyOnExit)
                    {
                        framework.registerShutdownHook();
                    }
                    else
                    {
                        framework.unregisterShutdownHook();
                    }
                }
            }
        }
    }

    /**
     * Indicates whether and OSGi framework it running.
     * 
     * @return <code>true</code> if the latter is true.
     * @throws IllegalStateException if the launcher is destroyed.
     */
    public boolean isRunning()
    {
        // Throws IllegalStateException once destroyed. Returns false when no framework was
        // started.
        boolean result = false;
        synchronized (lock)
        {
            assertNotDestroyed();
            if (framework != null)
            {
                result = framework.isRunning();
            }
        }
        return (result);
    }

    /**
     * Returns the running OSGi framework.
     * 
     * @return an OSGi framework or <code>null</code>.
     */
    public Object getFramework()
    {
        // Unlike most methods, this does not check the destroyed state. After destroy it returns
        // null because the field is cleared.
        Object result = null;
        synchronized (lock)
        {
            if (framework != null)
            {
                result = framework.getFramework();
            }
        }
        return (result);
    }

    /**
     * Returns a proxy of the running OSGi framework.
     * 
     * @return an OSGi framework proxy.
     * @throws OSGiLauncherException when the OSGi framework could not be proxied.
     */
    public FrameworkProxy getFrameworkProxy()
        throws OSGiLauncherException
    {
        // Passes on the result of getFramework, which is null when nothing was started.
        return (OSGiLauncherProxyFactory.createFrameworkProxy(getFramework()));
    }

    /**
     * Launches an OSGi framework from the given parameters, stopping any framework started before.
     * 
     * @param parameters the launch parameters.
     * @param listeners a list of listeners awaiting launch, start, stop method or error.
     * @return the encoded launch descriptor.
     * @throws OSGiLauncherException when the node is disabled or the framework could not be started.
     */
    public Map<String, Object> start(Map<String, Object> parameters, ListenerProxy... listeners)
        throws OSGiLauncherException
    {
        Util.trace(logger, "starting runtime...");
        Map<String, Object> result = parameters;
        synchronized (lock)
        {
            assertNotDestroyed();
            LaunchModel launch = LaunchDecoder.decode(parameters);

            // Refuse to start a node whose descriptor is disabled
            Map<String, String> frameworkProperties = launch.getFrameworkProperties();
            // Checked before any framework is touched, so a disabled descriptor leaves a running
            // framework as it is.
            if (frameworkProperties != null)
            {
                String property = frameworkProperties.get(AMX_NODE_DESC_STATUS);
                if (AMX_NODE_DESC_STATUS_DISABLED.equals(property))
                {
                    OSGiLauncherException exception =
                        new OSGiLauncherException(InternalMessageBundle.OSGI_LAUNCHER__DISABLED_AMX_NODE_ERROR);
                    Util.error(logger, exception, exception.getLocalizedMessage());
                    launch.addThrowable(exception);
                    throw (exception);
                }
            }
            if (framework != null)
            {
                // The previous framework is stopped before the new one is created. If stop throws,
                // the old reference stays. Clearing it first means a failing constructor leaves no
                // stopped framework referenced.
                framework.stop(null, null, null);
                framework = null;
            }
            // The shutdown hook follows the current destroyOnExit flag; setDestroyOnExit adjusts
            // it afterwards.
            framework = new OSGiFramework(launch, listeners);
            if (destroyOnExit)
            {
                framework.registerShutdownHook();
            }
            // The returned descriptor is encoded from the decoded model, not taken from the
            // caller's map.
            result = LaunchEncoder.encode(launch);
        }
        Util.trace(logger, "started runtime...");
        return (result);
    }

    /**
     * Stops the OSGi framework.
     * 
     * @return the framework stop event or <code>null</code>.
     * @throws OSGiLauncherException when the framework could not be stopped.
     */
    public FrameworkEventProxy stop()
        throws OSGiLauncherException
    {
        Util.trace(logger, "stopping runtime...");
        FrameworkEventProxy result = null;
        synchronized (lock)
        {
            assertNotDestroyed();
            if (framework != null)
            {
                // The framework stays referenced after stopping, so isRunning and waitForStop
                // still consult it until start replaces it or destroy clears it.
                result = framework.stop(null, null, null);
            }
        }
        Util.trace(logger, "stopped runtime (%1$s).", result);
        return (result);
    }

    /**
     * Stops the OSGi framework messaged with exit code, reason, and mode.
     * 
     * @param code an exit code.
     * @param reason an exit reason.
     * @param mode an exit mode.
     * @return the framework stop event or <code>null</code>.
     * @throws OSGiLauncherException when the framework could not be stopped.
     */
    public FrameworkEventProxy stop(Integer code, String reason, String mode)
        throws OSGiLauncherException
    {
        Util.trace(logger, "stopping runtime...");
        if (code != null)
        {
            Util.trace(logger, "code (%1$d)", code);
        }
        if (reason != null)
        {
            Util.trace(logger, "reason (%1$s)", reason);
        }
        if (mode != null)
        {
            Util.trace(logger, "mode (%1$s)", mode);
        }
        FrameworkEventProxy result = null;
        synchronized (lock)
        {
            assertNotDestroyed();
            if (framework != null)
            {
                // Same as stop(), but passes code, reason and mode on; any of them may be null.
                result = framework.stop(code, reason, mode);
            }
        }
        Util.trace(logger, "stopped runtime (%1$s).", result);
        return (result);
    }

    /**
     * Waits for the running framework to stop.
     * 
     * @param timeout the time to wait.
     * @return a framework stop event or <code>null</code> if there is no framework or none occurs.
     * @throws OSGiLauncherException when waiting for the framework failed.
     */
    public FrameworkEventProxy waitForStop(
        long timeout)
        throws OSGiLauncherException
    {
        Util.trace(logger, "waiting for stop (%1$d)...", timeout);
        OSGiFramework framework = null;
        synchronized (lock)
        {
            assertNotDestroyed();
            // The reference is copied under the lock and the wait happens outside it, so stop,
            // start and destroy are not blocked for the timeout. A later start does not redirect a
            // wait already under way.
            framework = this.framework;
        }
        FrameworkEventProxy result = null;
        if (framework != null)
        {
            result = framework.waitForStop(timeout);
        }
        Util.trace(logger, "waited for stop (%1$s).", result);
        return (result);
    }

    /**
     * Stops any OSGi framework and marks the launcher as destroyed.
     * 
     * @throws OSGiLauncherException when the framework could not be stopped.
     */
    public void destroy()
        throws OSGiLauncherException
    {
        Util.trace(logger, "destroying...");
        synchronized (lock)
        {
            // Repeated calls do nothing. stop() re-enters the monitor and still sees destroyed as
            // false. The finally block marks the launcher destroyed even when stopping throws, so
            // it cannot be reused.
            if (!destroyed)
            {
                try
                {
                    stop();
                }
                finally
                {
                    framework = null;
                    destroyed = true;
                }
            }
        }
        Util.trace(logger, "destroyed.");
    }

    /**
     * Provisions release units through the agent service of the running framework.
     * 
     * @param parameters the provisioning parameters.
     * @return the result of the agent service.
     * @throws OSGiLauncherException when the agent service could not be obtained or used.
     */
    public Map<String, Object> provisionReleaseUnits(Map<String, Object> parameters)
        throws OSGiLauncherException
    {
        Util.assertNotNull(parameters, "parameters");
        Util.trace(logger, "provisioning release units...");
        Map<String, Object> result;
        // The lock is held for the whole provisioning call, so start, stop and destroy wait until
        // it returns.
        synchronized (lock)
        {
            assertNotDestroyed();
            FrameworkProxy frameworkP = getFrameworkProxy();
            // Without a framework or bundle context this fails with IllegalArgumentException
            // "!running", not with an OSGiLauncherException.
            if (frameworkP == null)
            {
                throw (new IllegalArgumentException("!running"));
            }
            BundleContextProxy bundleContextP = frameworkP.getBundleContext();
            if (bundleContextP == null)
            {
                throw (new IllegalArgumentException("!running"));
            }
            ServiceReferenceProxy agentServiceReferenceP = null;
            try
            {
                agentServiceReferenceP = OSGiLauncherProxyFactory.getAgentServiceReference(bundleContextP, true);
                AgentServiceProxy agentServiceP =
                    OSGiLauncherProxyFactory.getAgentService(bundleContextP, agentServiceReferenceP, true);
                result = agentServiceP.provisionReleaseUnits(parameters);
            }
            finally
            {
                // Skipped when the reference lookup threw, so that its error reaches the caller.
                if (agentServiceReferenceP != null)
                {
                    bundleContextP.ungetService(agentServiceReferenceP);
                }
            }
        }
        Util.trace(logger, "provisioned release units.");
        return (result);
    }

    /**
     * Calls isDestroyed, which re-enters the same monitor. Throws IllegalStateException, not
     * OSGiLauncherException.
     */
    private void assertNotDestroyed()
    {
        if (isDestroyed())
        {
            Util.trace(logger, "runtime is destroyed");
            throw (new IllegalStateException("destroyed"));
        }
    }
}
