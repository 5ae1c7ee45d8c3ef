/*
 * Starts an OSGi framework through EclipseStarterProxy inside its own class loader, and keeps its
 * installed bundles in step with a configured list of release unit locations. startImpl builds a
 * FrameworkClassLoader over the framework members and hides the eclipse. and osgi. system
 * properties while the framework starts and is first updated; stopImpl shuts the framework down
 * and clears the handles that mark it as running. updateImpl matches installed bundles against
 * releaseUnitMembers by file. It uninstalls, installs, assigns start levels and starts bundles,
 * then resolves, refreshes packages and moves the framework start level, blocking between steps on
 * lock and condition waits that temporary listeners wake. Setters that change membership or start
 * levels rerun updateImpl on a running framework, and stop and restart it when the framework
 * reports a forced restart. Each public accessor works under the instance lock.
 */
package com.tibco.neo.machine.launch;

import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.machine.launch.internal.BundleContextProxy;
import com.tibco.neo.machine.launch.internal.BundleEventProxy;
import com.tibco.neo.machine.launch.internal.BundleListenerProxy;
import com.tibco.neo.machine.launch.internal.BundleProxy;
import com.tibco.neo.machine.launch.internal.EclipseStarterProxy;
import com.tibco.neo.machine.launch.internal.FrameworkClassLoader;
import com.tibco.neo.machine.launch.internal.FrameworkEventProxy;
import com.tibco.neo.machine.launch.internal.FrameworkListenerProxy;
import com.tibco.neo.machine.launch.internal.InternalMessageBundle;
import com.tibco.neo.machine.launch.internal.LaunchExceptionHolder;
import com.tibco.neo.machine.launch.internal.OSGiComponent;
import com.tibco.neo.machine.launch.internal.PackageAdminProxy;
import com.tibco.neo.machine.launch.internal.ProxyScope;
import com.tibco.neo.machine.launch.internal.ServiceReferenceProxy;
import com.tibco.neo.machine.launch.internal.StartLevelProxy;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the launch configuration (parent loader, framework members, properties, release unit
 * members and start levels) together with the live framework handles. The framework counts as
 * running exactly while frameworkBundleContext is non-null, which doIsRunning reports to the
 * superclass.
 */
public class OSGiLauncher
    extends AbstractLauncher
{
    // Manifest constants

    public static final String TIBCO_BUNDLE_TYPE_HEADER = "TIBCO-BundleType"; //$NON-NLS-1$

    public static final String UNMANAGED_DIRECTIVE = "unmanaged"; //$NON-NLS-1$

    // OSGi property name constants for bundle start level

    public static final String OSGI_BUNDLES_DEFAULTSTARTLEVEL = "osgi.bundles.defaultStartLevel"; //$NON-NLS-1$

    /**
     * startImpl always overwrites this key with the effective framework start level. A value under
     * this key in the user properties is only read when no explicit level has been set.
     */
    public static final String OSGI_STARTLEVEL = "osgi.startLevel"; //$NON-NLS-1$

    /**
     * Last fallback for the framework start level, used when setFrameworkStartLevel supplied
     * nothing and the osgi.startLevel property is absent or unparseable.
     */
    public static final int DEFAULT_FRAMEWORK_START_LEVEL = 6;

    /**
     * Last fallback for release unit member start levels, used when no per-location override,
     * explicit level or parseable osgi.bundles.defaultStartLevel property exists. With the
     * defaults, members sit below the framework level of 6.
     */
    public static final int DEFAULT_RELEASE_UNIT_MEMBER_START_LEVEL = 4;

    // Private constants

    private static final String PROPERTY_PREFIX_ECLIPSE = "eclipse."; //$NON-NLS-1$

    /**
     * Together with the eclipse. prefix, this selects which system properties startImpl removes
     * before starting the framework and puts back afterwards.
     */
    private static final String PROPERTY_PREFIX_OSGI = "osgi."; //$NON-NLS-1$

    /**
     * Set to false in the system properties for the duration of startImpl, then removed in its
     * finally block.
     */
    private static final String OSGI_FRAMEWORK_USESYSTEMPROPERTIES = "osgi.framework.useSystemProperties"; //$NON-NLS-1$

    /**
     * Empty argument array handed to the framework startup call, so no command-line arguments
     * reach it.
     */
    private static final String[] STRINGS = new String[0];

    // Instance fields

    private Logger logger = LoggerFactory
        .getLogger(OSGiLauncher.class);

    /**
     * Parent of the FrameworkClassLoader that is built anew on each start; null is stored and
     * passed through as given.
     */
    private ClassLoader parentClassLoader;

    /**
     * User framework properties, held as an insertion-ordered copy. startImpl adds its start-level
     * entries to a fresh copy, so a launch never modifies this map.
     */
    private Map<String, String> frameworkProperties;

    /**
     * An ordered array of release unit locations denoting the OSGi framework to launch; together they form the
     * class path of the framework class loader.
     */
    private URI[] frameworkMembers;

    /**
     * Locations the running framework is reconciled against. Matching uses the File each location
     * resolves to through OSGiComponent, not the URI text.
     */
    private URI[] releaseUnitMembers;

    /**
     * Framework's implementation class loader.
     */
    private ClassLoader frameworkClassLoader;

    /**
     * Framework's bundle context.
     */
    private Object frameworkBundleContext;

    /**
     * The context class loader of the thread that started the framework; used while stopping it.
     */
    private ClassLoader contextClassLoader;

    /**
     * The user set framework start level. When null, a parseable value of the OSGI_STARTLEVEL framework property
     * is used instead.
     */
    private Integer frameworkStartLevel;

    /**
     * The user set start level for all bundles. When null, a parseable value of the
     * OSGI_BUNDLES_DEFAULTSTARTLEVEL framework property is used instead.
     */
    private Integer releaseUnitMemberStartLevel;

    /**
     * Per-location start level overrides. Only non-null levels are stored, and a location absent
     * here falls back to the launcher-wide member start level.
     */
    private Map<URI, Integer> releaseUnitMemberStartLevels = new HashMap<URI, Integer>();

    public ClassLoader getParentClassLoader()
    {
        synchronized (this)
        {
            assertNotDestroyed();
            return parentClassLoader;
        }
    }

    public void setParentClassLoader(
        ClassLoader parentClassLoader)
        throws LaunchException
    {
        synchronized (this)
        {
            assertNotDestroyed();

            this.parentClassLoader = parentClassLoader;
        }
    }

    public Map<String, String> getFrameworkProperties()
    {
        synchronized (this)
        {
            assertNotDestroyed();

            // Returns a copy so callers cannot change the stored properties; returns null when
            // none were ever set.
            return copy(frameworkProperties);
        }
    }

    /**
     * Refused while running, because the properties only take effect when startImpl builds the
     * framework's initial properties.
     */
    public void setFrameworkProperties(
        Map<String, String> properties)
    {
        synchronized (this)
        {
            assertNotDestroyed();

            assertNotRunning();

            // Stored as a copy. Passing null clears the properties, so the next start begins from
            // an empty map.
            frameworkProperties = copy(properties);
        }
    }

    /**
     * Returns the first framework member, or null when none are set or the array is empty.
     */
    public URI getFrameworkMember()
    {
        synchronized (this)
        {
            assertNotDestroyed();
            URI result = null;

            if (this.frameworkMembers != null && this.frameworkMembers.length > 0)
            {
                result = this.frameworkMembers[0];
            }
            return result;
        }
    }

    public URI[] getFrameworkMembers()
    {
        synchronized (this)
        {
            assertNotDestroyed();
            return copy(this.frameworkMembers);
        }
    }

    public void setFrameworkMember(
        URI location)
        throws LaunchException
    {
        Util.assertNotNull(location, "location"); //$NON-NLS-1$

        // Constructing a File from the URI throws IllegalArgumentException unless it is an
        // absolute, hierarchical file: URI with a path and no authority, query or fragment. The
        // exception is rewrapped with the URI text as its message, and this check runs before the
        // lock is taken.
        try
        {
            new File(location);
        }
        catch (IllegalArgumentException cause)
        {
            throw new IllegalArgumentException(location.toString(), cause);
        }

        synchronized (this)
        {
            assertNotDestroyed();

            assertNotRunning();

            // Replaces any earlier multi-member class path with this single location.
            this.frameworkMembers = new URI[]
            {
                location
            };
        }
    }

    public void setFrameworkMembers(
        URI... locations)
        throws LaunchException
    {
        Util.assertNotNull(locations, "locations"); //$NON-NLS-1$

        // Each element is null-checked and file-validated in order. The first failure names its
        // index, e.g. locations[2], and leaves the current members unchanged.
        for (int i = 0; i < locations.length; ++i)
        {
            if (locations[i] == null)
            {
                throw new NullPointerException(String.format("locations[%1$d]", i)); //$NON-NLS-1$
            }

            try
            {
                new File(locations[i]);
            }
            catch (IllegalArgumentException cause)
            {
                throw new IllegalArgumentException(locations[i].toString(), cause);
            }
        }

        synchronized (this)
        {
            assertNotDestroyed();

            assertNotRunning();

            this.frameworkMembers = locations;
        }
    }

    public Integer getFrameworkStartLevel()
    {
        synchronized (this)
        {
            assertNotDestroyed();

            return frameworkStartLevel;
        }
    }

    /**
     * On a running framework the new level is applied at once: updateImpl moves the framework
     * start level, and if it reports a forced restart the framework is stopped and started again.
     */
    public void setFrameworkStartLevel(
        Integer startLevel)
        throws LaunchException
    {
        synchronized (this)
        {
            assertNotDestroyed();

            // A null level clears the override, so a parseable osgi.startLevel property or the
            // default of 6 applies. Levels below 1 throw IllegalArgumentException.
            frameworkStartLevel = assertStartLevel(startLevel);

            if (isRunning() && updateImpl(new ProxyScope()))
            {
                stopImpl();

                startImpl();
            }
        }
    }

    public URI[] getReleaseUnitMembers()
    {
        synchronized (this)
        {
            assertNotDestroyed();

            // Returns an empty array rather than null when no members are configured, and always a
            // fresh array.
            int length = releaseUnitMembers != null
                ? releaseUnitMembers.length
                : 0;

            URI[] result = new URI[length];

            if (length > 0)
            {
                System.arraycopy(releaseUnitMembers, 0, result, 0, length);
            }

            return result;
        }
    }

    public void setReleaseUnitMembers(
        URI... locations)
        throws LaunchException
    {
        // All locations are validated into a new array before the lock is taken, so one bad entry
        // leaves the current members untouched.
        URI[] releaseUnitMembers = new URI[locations.length];

        for (int i = 0; i < locations.length; ++i)
        {
            URI location = locations[i];

            if (location == null)
            {
                throw new NullPointerException(String.format("locations[%1$d]", i)); //$NON-NLS-1$
            }

            try
            {
                new File(location);
            }
            catch (IllegalArgumentException cause)
            {
                throw new IllegalArgumentException(location.toString(), cause);
            }

            releaseUnitMembers[i] = location;
        }

        synchronized (this)
        {
            assertNotDestroyed();

            this.releaseUnitMembers = releaseUnitMembers;

            // On a running framework the update uninstalls bundles whose files are no longer
            // listed and installs members that have no bundle yet.
            if (isRunning() && updateImpl(new ProxyScope()))
            {
                stopImpl();

                startImpl();
            }
        }
    }

    public Integer getReleaseUnitMemberStartLevel()
    {
        synchronized (this)
        {
            assertNotDestroyed();

            return releaseUnitMemberStartLevel;
        }
    }

    /**
     * This value is not pushed to a running framework here. The next updateImpl pass reads it when
     * it sets the initial bundle start level and the levels of members without an override.
     */
    public void setReleaseUnitMemberStartLevel(
        Integer startLevel)
        throws LaunchException
    {
        synchronized (this)
        {
            assertNotDestroyed();

            releaseUnitMemberStartLevel = assertStartLevel(startLevel);
        }
    }

    public Map<URI, Integer> getReleaseUnitMemberStartLevels()
    {
        synchronized (this)
        {
            assertNotDestroyed();

            return new HashMap<URI, Integer>(releaseUnitMemberStartLevels);
        }
    }

    public void setReleaseUnitMembersStartLevels(
        Map<URI, Integer> startLevels)
        throws IllegalArgumentException, LaunchException
    {
        synchronized (this)
        {
            assertNotDestroyed();

            // Every override is dropped first, so passing null or an empty map leaves no overrides
            // at all.
            releaseUnitMemberStartLevels.clear();

            if (startLevels != null)
            {
                for (Map.Entry<URI, Integer> entry : startLevels.entrySet())
                {
                    // A null key throws NullPointerException, and a level below 1 throws
                    // IllegalArgumentException.
                    URI releaseUnit = assertReleaseUnit(entry.getKey());

                    Integer startLevel = assertStartLevel(entry.getValue());

                    // this implementation only cares about non-null start levels
                    if (startLevel != null)
                    {
                        releaseUnitMemberStartLevels.put(releaseUnit, startLevel);
                    }
                }
            }

            if (isRunning() && updateImpl(new ProxyScope()))
            {
                stopImpl();

                startImpl();
            }
        }
    }

    /**
     * Null until a start builds the loader; stopImpl and destroyImpl reset it.
     */
    public ClassLoader getFrameworkClassLoader()
    {
        synchronized (this)
        {
            assertNotDestroyed();

            return frameworkClassLoader;
        }
    }

    /**
     * Object returned by EclipseStarterProxy.startup; it is non-null exactly while the launcher
     * counts as running.
     */
    public Object getFrameworkBundleContext()
    {
        synchronized (this)
        {
            assertNotDestroyed();

            return frameworkBundleContext;
        }
    }

    /**
     * Any LaunchException during start triggers stopImpl, so a half-started framework is shut down
     * and its handles cleared before the exception propagates.
     */
    @Override
    protected void doStart()
        throws LaunchException
    {
        try
        {
            // a forced restart stops the framework and starts it once more
            boolean restart = startImpl();
            if (restart)
            {
                stopImpl();

                restart = startImpl();
            }
        }
        catch (LaunchException cause)
        {
            // If stopImpl itself throws, its exception propagates instead of the original start
            // failure.
            stopImpl();
            throw cause;
        }
    }

    @Override
    protected void doStop()
        throws LaunchException
    {
        stopImpl();
    }

    /**
     * Running depends only on whether startImpl stored a bundle context that stopImpl or
     * destroyImpl has not yet cleared.
     */
    @Override
    protected boolean doIsRunning()
    {
        if (frameworkBundleContext != null)
        {
            return true;
        }
        return false;
    }

    @Override
    protected void doDestroy()
        throws LaunchException
    {
        destroyImpl();
    }

    /**
     * Returns whether the framework asked for a forced restart during its first update, and
     * requires at least one framework member. The system properties stay hidden until updateImpl
     * has finished, because the finally block restores them only after the whole start and update
     * sequence ends or fails.
     */
    private boolean startImpl()
        throws LaunchException
    {
        boolean restart = false;

        try
        {
            if (logger.isTraceEnabled())
            {
                logger.trace("starting OSGi runtime");
            }

            if (frameworkMembers == null || frameworkMembers.length == 0)
            {
                throw new LaunchException(InternalMessageBundle.OSGI_LAUNCHER__NULL_FRAMEWORK_ERROR);
            }

            // Saved so that stopImpl can run the framework shutdown under the same context class
            // loader that was current at start.
            contextClassLoader = Thread
                .currentThread()
                .getContextClassLoader();

            // Save and reset system properties so we control how framework starts.
            Properties systemProperties = System
                .getProperties();

            Properties removedProperties = new Properties();

            try
            {
                // Removal goes through the key-set iterator, which removes the entry from the
                // Properties object itself. For example, osgi.install.area and eclipse.home move
                // into removedProperties while java.home stays.
                for (Iterator<Object> properties = systemProperties
                    .keySet()
                    .iterator(); properties.hasNext();)
                {
                    String key = (String) properties.next();

                    if (key.startsWith(PROPERTY_PREFIX_ECLIPSE) || key.startsWith(PROPERTY_PREFIX_OSGI))
                    {
                        removedProperties.put(key, systemProperties.get(key));
                        properties.remove();
                    }
                }

                systemProperties
                    .setProperty(OSGI_FRAMEWORK_USESYSTEMPROPERTIES, Boolean.FALSE.toString());

                // Goes through the public getter, and with it the not-destroyed check.
                ClassLoader parentClassLoader = getParentClassLoader();

                // framework classes are loaded from the framework members
                frameworkClassLoader = new FrameworkClassLoader(parentClassLoader, frameworkMembers);

                ProxyScope scope = new ProxyScope();

                EclipseStarterProxy eclipseStarterProxy = new EclipseStarterProxy(scope, frameworkClassLoader);

                // Works on a copy so that the entries put below never reach the stored user
                // properties.
                Map<String, String> frameworkProperties = copy(this.frameworkProperties);

                if (frameworkProperties == null)
                {
                    frameworkProperties = new LinkedHashMap<String, String>();
                }

                // Resolved from the stored properties, not this local copy. With no explicit level
                // and a user osgi.startLevel of 8, the framework starts at 8; with an unparseable
                // value it starts at 6.
                int frameworkStartLevel = getEffectiveFrameworkStartLevel();

                frameworkProperties.put(OSGI_STARTLEVEL, String.valueOf(frameworkStartLevel));

                // we make sure no bundles auto start
                frameworkProperties.put(OSGI_BUNDLES_DEFAULTSTARTLEVEL, String.valueOf(Integer.MAX_VALUE));

                eclipseStarterProxy.setInitialProperties(frameworkProperties);

                // A non-null result marks the launcher as running, which the assertions in
                // updateImpl require.
                frameworkBundleContext = eclipseStarterProxy
                    .startup(STRINGS, null);

                // Reconciles the bundles with the configured members while the new class loader
                // and proxy scope are in place.
                restart = updateImpl(scope);
            }
            finally
            {
                // Restore environment
                systemProperties
                    .remove(OSGI_FRAMEWORK_USESYSTEMPROPERTIES);
                systemProperties
                    .putAll(removedProperties);
            }

            if (logger.isTraceEnabled())
            {
                logger.trace("started OSGi runtime");
            }

            return restart;
        }
        catch (LaunchException cause)
        {
            if (logger.isErrorEnabled())
            {
                logger.error(InternalMessageBundle.OSGI_LAUNCHER__START_ERROR.format(), cause);
            }

            throw cause;
        }
    }

    /**
     * Shuts the framework down through a new EclipseStarterProxy over the framework class loader.
     * It then clears the bundle context, class loader and saved context loader whether or not
     * shutdown failed, so the launcher reads as stopped even after an error, which is logged and
     * rethrown.
     */
    private void stopImpl()
        throws LaunchException
    {
        if (logger.isTraceEnabled())
        {
            logger.trace("stopping OSGi runtime");
        }

        LaunchExceptionHolder exception = new LaunchExceptionHolder();

        // The caller's own context loader, restored in the finally block after the shutdown has
        // run under the loader saved at start.
        ClassLoader contextClassLoader = Thread
            .currentThread()
            .getContextClassLoader();

        try
        {
            Thread
                .currentThread()
                .setContextClassLoader(this.contextClassLoader);

            ProxyScope scope = new ProxyScope();

            // Null when the framework never started or was already stopped; in that case only the
            // clearing below happens.
            if (frameworkClassLoader != null)
            {
                EclipseStarterProxy eclipseStarterProxy = new EclipseStarterProxy(scope, frameworkClassLoader);

                try
                {
                    // This stops the framework, which drains its start level to 0 and stops every
                    // bundle, and waits until it has stopped.
                    eclipseStarterProxy.shutdown();
                }
                catch (LaunchException cause)
                {
                    // Shutdown errors and errors from building the proxy go into one holder and
                    // are reported once, after cleanup.
                    exception.setException(cause);
                }
            }
        }
        catch (LaunchException cause)
        {
            exception.setException(cause);
        }
        finally
        {
            frameworkBundleContext = null;
            frameworkClassLoader = null;
            this.contextClassLoader = null;

            Thread
                .currentThread()
                .setContextClassLoader(contextClassLoader);
        }

        if (exception.isException())
        {
            if (logger.isErrorEnabled())
            {
                logger.error(InternalMessageBundle.OSGI_LAUNCHER__STOP_ERROR.format(), exception.getException());
            }

            exception.throwException();
        }
        else if (logger.isTraceEnabled())
        {
            logger.trace("stopped OSGi runtime");
        }
    }

    /**
     * Only drops the references held by the launcher and calls no framework shutdown itself. The
     * start-level settings and per-location overrides are left as they are.
     */
    private void destroyImpl()
        throws LaunchException
    {
        if (logger.isTraceEnabled())
        {
            logger.trace("destroying OSGi runtime");
        }

        contextClassLoader = null;

        frameworkBundleContext = null;

        frameworkClassLoader = null;

        frameworkMembers = null;

        frameworkProperties = null;

        parentClassLoader = null;

        releaseUnitMembers = null;

        if (logger.isTraceEnabled())
        {
            logger.trace("destroyed OSGi runtime");
        }
    }

    /**
     * Returns true when the framework reports osgi.forcedRestart after the package refresh; the
     * framework start level is then left for the caller's restart. Requires a running framework.
     * Failures are collected in the holder, both service references are released in finally, and
     * the first collected exception is then logged and thrown.
     */
    private boolean updateImpl(
        ProxyScope scope)
        throws LaunchException
    {
        boolean restart = false;

        LaunchExceptionHolder exception = new LaunchExceptionHolder();

        BundleContextProxy bundleContextP = null;

        ServiceReferenceProxy packageAdminReferenceP = null;

        ServiceReferenceProxy startLevelReferenceP = null;

        try
        {
            if (logger.isTraceEnabled())
            {
                logger.trace("updating OSGi runtime");
            }

            assertFrameworkBundleContext();

            assertFrameworkClassLoader();

            bundleContextP = scope.getBundleContextProxy(frameworkBundleContext);

            // records the newly installed bundles to be started, by start level
            TreeMap<Integer, List<OSGiComponent>> startMap = new TreeMap<Integer, List<OSGiComponent>>();

            packageAdminReferenceP = PackageAdminProxy.getServiceReference(bundleContextP, true);

            PackageAdminProxy packageAdminP = PackageAdminProxy.getService(bundleContextP, packageAdminReferenceP, true);

            startLevelReferenceP = StartLevelProxy.getServiceReference(bundleContextP, true);

            StartLevelProxy startLevelP = StartLevelProxy.getService(bundleContextP, startLevelReferenceP, true);

            // let bundle states settle before updating
            waitForBundleStates(scope, bundleContextP, exception);

            // Set before any install below, so newly installed bundles begin at this level (4 by
            // default). Kept and new non-fragment members then get their per-location level
            // explicitly.
            int bundleStartLevel = getEffectiveReleaseUnitMemberStartLevel();

            startLevelP.setInitialBundleStartLevel(bundleStartLevel);

            if (logger.isTraceEnabled())
            {
                logger.trace(String.format("updated default bundle start level to %1$d", bundleStartLevel));
            }

            // Read here but applied only after every bundle has been installed, started and
            // refreshed, so the start level climbs with the final bundle set in place.
            int frameworkStartLevel = getEffectiveFrameworkStartLevel();

            // map of bundle files to installed bundles, tracked as we process
            Map<File, OSGiComponent> mapBundles = new LinkedHashMap<File, OSGiComponent>();

            BundleProxy[] bundlesP = bundleContextP.getBundles();

            for (int i = 0; i < bundlesP.length; ++i)
            {
                BundleProxy bundleP = bundlesP[i];

                if (logger.isTraceEnabled())
                {
                    logger.trace(String.format("found OSGi bundle \"%1$s\" %2$s", bundleP, toString(bundleP.getState())));
                }

                OSGiComponent component = new OSGiComponent(bundleP);

                // System and unmanaged bundles never enter mapBundles, so the reconciliation below
                // never uninstalls, levels or starts them.
                if (component.isSystemBundle())
                {
                    if (logger.isTraceEnabled())
                    {
                        logger.trace("  ignoring system bundle");
                    }

                    continue;
                }

                if (component.isUnmanaged())
                {
                    if (logger.isTraceEnabled())
                    {
                        logger.trace("  ignoring unmanaged");
                    }

                    continue;
                }

                // Keyed by File, so an installed bundle matches a configured member when both
                // yield equal files, even if their URIs differ in text.
                File file = component.getFile();

                mapBundles.put(file, component);

                if (logger.isTraceEnabled())
                {
                    logger.trace(String.format("  at \"%1$s\"", file));
                }
            }

            // Configured members keyed the same way. A duplicate location collapses into one
            // entry: the later component replaces the earlier value in the first entry's position.
            Map<File, OSGiComponent> mapPlugins = new LinkedHashMap<File, OSGiComponent>();

            int imax = releaseUnitMembers != null
                ? releaseUnitMembers.length
                : 0;

            for (int i = 0; i < imax; ++i)
            {
                URI releaseUnitMember = releaseUnitMembers[i];

                OSGiComponent component = new OSGiComponent(releaseUnitMember);

                File file = component.getFile();

                mapPlugins.put(file, component);

                if (logger.isTraceEnabled())
                {
                    logger.trace(String.format("found model release unit member at \"%1$s\"", file));
                }
            }

            if (logger.isTraceEnabled())
            {
                logger.trace("processing OSGi bundles...");
            }

            // note we have to remove while iterating, so key iterator
            for (Iterator<File> bundleIterator = mapBundles
                .keySet()
                .iterator(); bundleIterator.hasNext();)
            {
                File file = bundleIterator.next();

                OSGiComponent component = mapBundles
                    .get(file);

                // An installed bundle that is still listed is kept. Its level is refreshed from
                // the overrides, and it is started unless it is a fragment.
                if (mapPlugins.containsKey(file))
                {
                    if (logger.isTraceEnabled())
                    {
                        logger.trace(String.format("  keeping OSGi bundle \"%1$s\"", component));
                    }

                    URI releaseUnitMember = component.getURI();

                    int startLevel = getEffectiveReleaseUnitMemberStartLevel(releaseUnitMember);

                    startLevelP.setBundleStartLevel(component.getBundle(), startLevel);

                    if (logger.isTraceEnabled())
                    {
                        logger.trace(String.format("    updated bundle \"%1$s\" to start level %2$d",
                            component,
                            startLevel));
                    }

                    if (!component.isFragment())
                    {
                        component.start();

                        if (logger.isTraceEnabled())
                        {
                            logger.trace(String.format("    started bundle \"%1$s\"", component));
                        }
                    }
                }
                else
                {
                    if (logger.isTraceEnabled())
                    {
                        logger.trace(String.format("  removing OSGi bundle \"%1$s\"", component));
                    }

                    // removing an extension bundle may call for a framework restart
                    if (component.isExtensionBundle() && logger.isTraceEnabled())
                    {
                        logger.trace(String.format("    uninstalled bundle \"%1$s\" is an extension; we may restart",
                            component));
                    }

                    // Removed through the iterator before uninstalling, so that uninstalled
                    // bundles are not offered below as candidate fragment hosts.
                    bundleIterator.remove();

                    component.uninstall();

                    if (logger.isTraceEnabled())
                    {
                        logger.trace(String.format("    uninstalled bundle \"%1$s\"", component));
                    }
                }
            }

            if (logger.isTraceEnabled())
            {
                logger.trace("processed OSGi bundles.");
            }

            if (logger.isTraceEnabled())
            {
                logger.trace("processing new model release unit members...");
            }

            for (Iterator<Map.Entry<File, OSGiComponent>> pluginInterator = mapPlugins
                .entrySet()
                .iterator(); pluginInterator.hasNext();)
            {
                Map.Entry<File, OSGiComponent> entry = pluginInterator.next();

                File file = entry.getKey();

                // Only members with no bundle installed for their file are installed. For example,
                // with installed {a,b} and members {b,c}, a was uninstalled above, b was kept, and
                // only c installs here.
                if (!mapBundles.containsKey(file))
                {
                    OSGiComponent component = entry.getValue();

                    component.install(bundleContextP);

                    // and record the installed bundle (by file)
                    mapBundles.put(file, component);

                    if (logger.isTraceEnabled())
                    {
                        logger.trace(String.format("  installed bundle \"%1$s\"", component));
                    }

                    // Fragments are never queued for starting. A plain fragment instead triggers
                    // an update of each host that getFragmentHosts finds among the installed
                    // bundles, while an extension fragment is only traced and left to the
                    // forced-restart check.
                    if (component.isFragment())
                    {
                        if (logger.isTraceEnabled())
                        {
                            logger.trace(String.format("    is a fragment", component));
                        }

                        if (component.isExtensionBundle())
                        {
                            if (logger.isTraceEnabled())
                            {
                                logger.trace(String.format("    is an extension; we may restart"));
                            }
                        }
                        else
                        {
                            for (OSGiComponent host : component
                                .getFragmentHosts(mapBundles
                                    .values()
                                    .iterator()))
                            {
                                host.update();

                                if (logger.isTraceEnabled())
                                {
                                    logger.trace(String.format("    updated potential host %1$s", host));
                                }
                            }
                        }
                    }
                    else
                    {
                        // A non-fragment gets its level before starting and is grouped by that
                        // level. For example, members at levels 5, 4 and 5 give {4=[second],
                        // 5=[first, third]}.
                        URI releaseUnitMember = component.getURI();

                        int startLevel = getEffectiveReleaseUnitMemberStartLevel(releaseUnitMember);

                        startLevelP.setBundleStartLevel(component.getBundle(), startLevel);

                        List<OSGiComponent> components = startMap.get(startLevel);

                        if (components == null)
                        {
                            startMap.put(startLevel, components = new ArrayList<OSGiComponent>());
                        }

                        components.add(component);
                    }
                }
            }

            if (logger.isTraceEnabled())
            {
                logger.trace("processed new model release unit members.");
            }

            // Runs after every uninstall and install and before any queued bundle is started.
            synchronousResolveBundles(scope, packageAdminP, exception);

            // TreeMap iterates keys in ascending order, so lower-level groups start first, and
            // each group starts in install order.
            for (Map.Entry<Integer, List<OSGiComponent>> entry : startMap.entrySet())
            {
                Integer startLevel = entry.getKey();

                List<OSGiComponent> components = entry.getValue();

                if (logger.isTraceEnabled())
                {
                    logger.trace(String.format("starting installed bundles at level \"%1$d\"", startLevel));
                }

                for (int imax1 = components.size(), i = 0; i < imax1; ++i)
                {
                    OSGiComponent component = components.get(i);

                    component.start();

                    if (logger.isTraceEnabled())
                    {
                        logger.trace(String.format("started installed bundle \"%1$s\"", component));
                    }
                }
            }

            // Runs after the starts. Its completion is awaited through the PACKAGES_REFRESHED
            // event for at most a minute.
            synchronousRefreshPackages(scope, bundleContextP, packageAdminP, exception);

            restart = isForcedRestart(bundleContextP);

            if (restart)
            {
                if (logger.isTraceEnabled())
                {
                    logger.trace("refresh forced a restart");
                }
            }

            if (!restart)
            {
                int currentStartLevel = startLevelP.getStartLevel();

                // Set only when the level differs; a target below the current level is set the
                // same way.
                if (frameworkStartLevel != currentStartLevel)
                {
                    startLevelP.setStartLevel(frameworkStartLevel);

                    if (logger.isTraceEnabled())
                    {
                        logger.trace(String.format("increasing framework start level from %1$d to %2$d",
                            currentStartLevel,
                            frameworkStartLevel));
                    }
                }

                // Blocks without a timeout until the framework reports the target level, then
                // waits for STARTING and STOPPING bundles to settle.
                waitForFrameworkStartLevel(scope, bundleContextP, startLevelP, frameworkStartLevel, exception);

                waitForBundleStates(scope, bundleContextP, exception);
            }
        }
        catch (LaunchException cause)
        {
            // Stored rather than thrown, so the service references are still released in finally
            // and any release failure lands in the same holder.
            exception.setException(cause);
        }
        finally
        {
            if (bundleContextP != null)
            {
                packageAdminReferenceP = releaseServiceReference(packageAdminReferenceP, bundleContextP, exception);

                startLevelReferenceP = releaseServiceReference(startLevelReferenceP, bundleContextP, exception);
            }
        }

        if (exception.isException())
        {
            if (logger.isErrorEnabled())
            {
                logger.error(InternalMessageBundle.OSGI_LAUNCHER__UPDATE_ERROR.format(), exception.getException());
            }

            throw exception.getException();
        }

        if (logger.isTraceEnabled())
        {
            logger.trace("updated OSGi runtime");
        }

        return restart;
    }

    /**
     * Blocks until the StartLevel service reports the target level. After each STARTLEVEL_CHANGED
     * or ERROR event from a temporary framework listener, it reads the level again. An ERROR event
     * becomes a LaunchException in the holder, which is thrown at the top of the next loop pass.
     * There is no timeout.
     */
    private void waitForFrameworkStartLevel(
        final ProxyScope scope,
        BundleContextProxy bundleContextProxy,
        StartLevelProxy startLevelProxy,
        final int frameworkStartLevel,
        final LaunchExceptionHolder exception)
        throws LaunchException
    {
        if (logger.isTraceEnabled())
        {
            logger.trace(String.format("ensuring framework start level reaches %1$d", frameworkStartLevel));
        }

        // A fresh lock and condition for each call, shared only with this call's listener.
        final Lock lock = new ReentrantLock();

        final Condition condition = lock.newCondition();

        FrameworkListenerProxy frameworkListener = new FrameworkListenerProxy(scope, frameworkClassLoader)
        {
            @Override
            public void frameworkEvent(
                FrameworkEventProxy eventP)
            {
                try
                {
                    int type = eventP.getType();

                    switch (type)
                    {
                    case FrameworkEventProxy.ERROR:
                    {
                        if (logger.isTraceEnabled())
                        {
                            logger.trace(String.format("framework listener for framework start level waiter called with a framework error event %1$s",
                                eventP));
                        }

                        frameworkEventError(eventP, exception);

                        signal(lock, condition);

                        break;
                    }

                    case FrameworkEventProxy.STARTLEVEL_CHANGED:
                    {
                        if (logger.isTraceEnabled())
                        {
                            logger.trace(String.format("framework listener for framework start level waiter called with a startlevel changed event %1$s",
                                eventP));
                        }

                        signal(lock, condition);

                        break;
                    }
                    }
                }
                catch (LaunchException cause)
                {
                    if (logger.isTraceEnabled())
                    {
                        logger.trace("framework listener for framework start level waiter internal error", cause);
                    }

                    // A callback cannot throw a checked exception back to the waiter, so failures
                    // are handed over through the shared holder.
                    exception.setException(cause);
                }
            }
        };

        // Registered before the level is first read, so a change that happens right after the read
        // still signals the waiter.
        bundleContextProxy.addFrameworkListener(frameworkListener);

        // Held from each check until the wait releases it, so an event in between is not lost.
        lock.lock();

        try
        {
            while (true)
            {
                // Throws any failure the listener recorded before the level is read again.
                exception.throwException();

                int startLevel = startLevelProxy.getStartLevel();

                if (startLevel == frameworkStartLevel)
                {
                    break;
                }

                if (logger.isTraceEnabled())
                {
                    logger.trace(String.format("waiting for framework start level %1$d to reach target of %2$d",
                        startLevel,
                        frameworkStartLevel));
                }

                // Zero means no timeout. await locks the already held reentrant lock again;
                // Condition.await gives up every hold while waiting and restores them on return.
                await(lock, condition, 0);
            }
        }
        catch (LaunchException cause)
        {
            throw cause;
        }
        finally
        {
            lock.unlock();

            // Removed after unlocking, on success and failure alike.
            bundleContextProxy.removeFrameworkListener(frameworkListener);
        }

        if (exception.isException())
        {
            if (logger.isTraceEnabled())
            {
                logger.trace(String.format("error ensuring framework start level reached %1$d", frameworkStartLevel));
            }

            exception.throwException();
        }
        else if (logger.isTraceEnabled())
        {
            logger.trace(String.format("ensured framework start level reached %1$d", frameworkStartLevel));
        }
    }

    /**
     * Asks PackageAdmin to resolve all unresolved bundles (the null argument selects all of them)
     * and stores any failure in the holder before throwing it.
     */
    private void synchronousResolveBundles(
        ProxyScope scope,
        PackageAdminProxy packageAdminProxy,
        final LaunchExceptionHolder exception)
        throws LaunchException
    {
        if (logger.isTraceEnabled())
        {
            logger.trace("resolving bundles");
        }

        try
        {
            packageAdminProxy.resolveBundles(null);
        }
        catch (LaunchException cause)
        {
            exception.setException(cause);
        }

        if (exception.isException())
        {
            if (logger.isTraceEnabled())
            {
                logger.trace("error resolving bundles");
            }

            exception.throwException();
        }
        else if (logger.isTraceEnabled())
        {
            logger.trace("resolved bundles");
        }
    }

    /**
     * Starts a PackageAdmin refresh of all bundles and waits until a PACKAGES_REFRESHED or ERROR
     * event sets done, or until one minute passes. Timing out ends the wait without an error,
     * while an ERROR event becomes a LaunchException that is thrown after the listener is removed.
     */
    private void synchronousRefreshPackages(
        ProxyScope scope,
        BundleContextProxy bundleContextP,
        PackageAdminProxy packageAdminProxy,
        final LaunchExceptionHolder exception)
        throws LaunchException
    {
        if (logger.isTraceEnabled())
        {
            logger.trace("refreshing packages");
        }

        final Lock lock = new ReentrantLock();

        final Condition condition = lock.newCondition();

        // A one-element array, because the anonymous listener can only capture final locals yet
        // must flip the flag.
        final boolean[] done = new boolean[]
        {
            false
        };

        FrameworkListenerProxy frameworkListener = new FrameworkListenerProxy(scope, frameworkClassLoader)
        {
            @Override
            public void frameworkEvent(
                FrameworkEventProxy eventP)
            {
                try
                {
                    int type = eventP.getType();

                    switch (type)
                    {
                    case FrameworkEventProxy.ERROR:
                    {
                        if (logger.isTraceEnabled())
                        {
                            logger.trace(String.format("framework listener for synchronous refresh packages waiter called with a ERROR event %1$s",
                                eventP));
                        }

                        done[0] = true;

                        frameworkEventError(eventP, exception);

                        signal(lock, condition);

                        break;
                    }

                    case FrameworkEventProxy.PACKAGES_REFRESHED:
                    {
                        if (logger.isTraceEnabled())
                        {
                            logger.trace(String.format("framework listener for synchronous refresh packages waiter called with PACKAGES_REFRESHED event %1$s",
                                eventP));
                        }

                        done[0] = true;

                        signal(lock, condition);

                        break;
                    }
                    }
                }
                catch (LaunchException cause)
                {
                    if (logger.isTraceEnabled())
                    {
                        logger.trace("framework listener for synchronous refresh packages waiter internal error", cause);
                    }

                    exception.setException(cause);
                }
            }
        };

        bundleContextP.addFrameworkListener(frameworkListener);

        // Held from each check until the wait releases it, so an event in between is not lost.
        lock.lock();

        try
        {
            // Issued only after the listener is registered and the lock is held, so the completion
            // event cannot be missed before the first check.
            packageAdminProxy.refreshPackages(null);

            // wait at most a minute for the refresh to finish
            long max = System.nanoTime() + TimeUnit.MINUTES.toNanos(1);

            while (true)
            {
                exception.throwException();

                if (done[0])
                {
                    break;
                }

                long now = System.nanoTime();

                if (now > max)
                {
                    if (logger.isTraceEnabled())
                    {
                        logger.trace("waited for refresh packages for a minute; giving up");
                    }
                    break;
                }

                if (logger.isTraceEnabled())
                {
                    logger.trace("waiting for refresh packages to complete");
                }

                // Remaining time in milliseconds, never below 1, because 0 would make await wait
                // with no timeout. For example, 400 microseconds left rounds down to 0 ms and
                // becomes 1.
                await(lock, condition, Math.max(1L, TimeUnit.NANOSECONDS.toMillis(max - now)));
            }
        }
        catch (LaunchException cause)
        {
            exception.setException(cause);
        }
        finally
        {
            lock.unlock();

            bundleContextP.removeFrameworkListener(frameworkListener);
        }

        if (exception.isException())
        {
            if (logger.isTraceEnabled())
            {
                logger.trace("error refreshing packages");
            }

            exception.throwException();
        }
        else if (logger.isTraceEnabled())
        {
            logger.trace("refreshed packages");
        }
    }

    /**
     * Scans every bundle's state and returns once none is STARTING or STOPPING. Otherwise it
     * waits, without a timeout, until any bundle event or framework ERROR wakes it, then scans
     * again. Errors are stored in the holder and thrown only after both listeners are removed.
     */
    private void waitForBundleStates(
        ProxyScope scope,
        BundleContextProxy bundleContextProxy,
        final LaunchExceptionHolder exception)
        throws LaunchException
    {
        if (logger.isTraceEnabled())
        {
            logger.trace("ensuring bundle states have quiesced");
        }

        final Lock lock = new ReentrantLock();

        final Condition condition = lock.newCondition();

        // the framework listener records framework errors; the bundle listener wakes the waiter on every bundle event
        FrameworkListenerProxy frameworkListener = new FrameworkListenerProxy(scope, frameworkClassLoader)
        {
            @Override
            public void frameworkEvent(
                FrameworkEventProxy eventP)
            {
                try
                {
                    int type = eventP.getType();

                    switch (type)
                    {
                    case FrameworkEventProxy.ERROR:
                    {
                        if (logger.isTraceEnabled())
                        {
                            logger.trace(String.format("framework listener for bundle state waiter called with a framework error event %1$s",
                                eventP));
                        }

                        frameworkEventError(eventP, exception);

                        signal(lock, condition);

                        break;
                    }
                    }
                }
                catch (LaunchException cause)
                {
                    if (logger.isTraceEnabled())
                    {
                        logger.trace("framework listener for bundle state waiter internal error", cause);
                    }

                    exception.setException(cause);
                }
            }
        };

        BundleListenerProxy bundleListener = new BundleListenerProxy(scope, frameworkClassLoader)
        {
            @Override
            public void bundleEvent(
                BundleEventProxy eventP)
            {
                if (logger.isTraceEnabled())
                {
                    logger.trace(String.format("bundle listener for bundle state waiter called with a bundle event %1$s",
                        eventP));
                }

                signal(lock, condition);
            }
        };

        bundleContextProxy.addFrameworkListener(frameworkListener);

        // The outer finally removes the framework listener even when registering the bundle
        // listener fails.
        try
        {
            bundleContextProxy.addBundleListener(bundleListener);

            // Held from each check until the wait releases it, so an event in between is not lost.
            lock.lock();

            try
            {
                while (true)
                {
                    exception.throwException();

                    boolean done = true;

                    BundleProxy bundleProxies[] = bundleContextProxy.getBundles();
                    // A null bundle array counts as no bundles, which ends the wait at once.
                    int imax = bundleProxies != null
                        ? bundleProxies.length
                        : 0;

                    for (int i = 0; i < imax; ++i)
                    {
                        BundleProxy bundleProxy = bundleProxies[i];

                        int state = bundleProxy.getState();

                        switch (state)
                        {
                        case BundleProxy.STARTING:
                        case BundleProxy.STOPPING:
                        {
                            if (logger.isTraceEnabled())
                            {
                                logger.trace(String.format("bundle %1$s has state %2$s; must wait for states to quiesce",
                                    bundleProxy,
                                    toBundleStateString(state)));
                            }

                            done = false;
                            break;
                        }
                        }

                        // One transitional bundle is enough to keep waiting, so the scan stops at
                        // the first one.
                        if (!done)
                        {
                            break;
                        }
                    }

                    if (done)
                    {
                        break;
                    }

                    if (logger.isTraceEnabled())
                    {
                        logger.trace("waiting for bundle state to quiesce");
                    }

                    await(lock, condition, 0);
                }
            }
            catch (LaunchException cause)
            {
                exception.setException(cause);
            }
            finally
            {
                lock.unlock();

                bundleContextProxy.removeBundleListener(bundleListener);
            }
        }
        finally
        {
            bundleContextProxy.removeFrameworkListener(frameworkListener);
        }

        if (exception.isException())
        {
            if (logger.isTraceEnabled())
            {
                logger.trace("error ensuring bundle states have quiesced");
            }

            exception.throwException();
        }
        else if (logger.isTraceEnabled())
        {
            logger.trace("ensured bundle states have quiesced");
        }
    }

    /**
     * Order of precedence: the explicit setFrameworkStartLevel value, then a parseable
     * osgi.startLevel in the user properties, then 6. For example, a null level with "7" gives 7,
     * and a null level with "x" gives 6.
     */
    private Integer getEffectiveFrameworkStartLevel()
    {
        Integer startLevel = frameworkStartLevel;
        if (startLevel == null && frameworkProperties != null)
        {
            String value = frameworkProperties
                .get(OSGI_STARTLEVEL);
            if (value != null)
            {
                try
                {
                    startLevel = Integer
                        .valueOf(value);
                }
                catch (NumberFormatException e)
                {
                    // fall back to the default
                }
            }
        }
        if (startLevel == null)
        {
            startLevel = DEFAULT_FRAMEWORK_START_LEVEL;
        }
        return startLevel;
    }

    /**
     * Same order of precedence for bundles: the setReleaseUnitMemberStartLevel value, then a
     * parseable osgi.bundles.defaultStartLevel in the user properties, then 4. The
     * Integer.MAX_VALUE that startImpl puts under that key lives only in its local copy, so it is
     * never read here.
     */
    private Integer getEffectiveReleaseUnitMemberStartLevel()
    {
        Integer startLevel = releaseUnitMemberStartLevel;
        if (startLevel == null && frameworkProperties != null)
        {
            String value = frameworkProperties
                .get(OSGI_BUNDLES_DEFAULTSTARTLEVEL);
            if (value != null)
            {
                try
                {
                    startLevel = Integer
                        .valueOf(value);
                }
                catch (NumberFormatException e)
                {
                    // fall back to the default
                }
            }
        }
        if (startLevel == null)
        {
            startLevel = DEFAULT_RELEASE_UNIT_MEMBER_START_LEVEL;
        }
        return startLevel;
    }

    /**
     * The per-location override wins. For example, a location mapped to 2 gets 2, and any other
     * location gets the launcher-wide member level. Lookup uses URI equality with the URI passed
     * in.
     */
    private Integer getEffectiveReleaseUnitMemberStartLevel(
        URI releaseUnitMember)
    {
        Util.assertNotNull(releaseUnitMember, "releaseUnitMember"); //$NON-NLS-1$
        Integer startLevel = releaseUnitMemberStartLevels
            .get(releaseUnitMember);
        if (startLevel == null)
        {
            startLevel = getEffectiveReleaseUnitMemberStartLevel();
        }
        return startLevel;
    }

    /**
     * Converts a bundle state to text for the quiesce trace; unmatched values give <unknown>.
     */
    private static String toBundleStateString(
        int state)
    {
        switch (state)
        {
        case BundleProxy.UNINSTALLED:
            return "UNINITIALIZED";
        case BundleProxy.INSTALLED:
            return "INSTALLED";
        case BundleProxy.RESOLVED:
            return "RESOLVED";
        case BundleProxy.ACTIVE:
            return "ACTIVE";
        case BundleProxy.STARTING:
            return "STARTING";
        case BundleProxy.STOPPING:
            return "STOPPING";
        default:
            return "<unknown>";
        }
    }

    /**
     * null stays null, so properties that were never set remain distinguishable from an empty map.
     */
    private static Map<String, String> copy(
        Map<String, String> properties)
    {
        // LinkedHashMap retains the ordering
        return properties != null
            ? new LinkedHashMap<String, String>(properties)
            : null;
    }

    private static URI[] copy(
        URI[] uris)
    {
        URI[] result = null;

        if (uris != null)
        {
            result = new URI[uris.length];
            System.arraycopy(uris, 0, result, 0, uris.length);
        }

        return result;
    }

    /**
     * Wraps the event's throwable in a LaunchException, naming the bundle when the event carries
     * one, and stores it for the waiting thread to throw.
     */
    private void frameworkEventError(
        FrameworkEventProxy eventP,
        LaunchExceptionHolder exception)
        throws LaunchException
    {
        Throwable throwable = eventP.getThrowable();

        BundleProxy bundleP = eventP.getBundle();

        LaunchException error;

        if (bundleP != null)
        {
            error = new LaunchException(throwable, InternalMessageBundle.OSGI_LAUNCHER__FRAMEWORK_BUNDLE_EXCEPTION, bundleP);
        }
        else
        {
            error = new LaunchException(throwable, InternalMessageBundle.OSGI_LAUNCHER__FRAMEWORK_EXCEPTION);
        }

        exception.setException(error);
    }

    /**
     * A negative duration returns at once, zero waits until signalled, and a positive value waits
     * at most that many milliseconds. Interruption, timeout and spurious wake-ups all simply
     * return, so every caller re-checks its condition in a loop.
     */
    private void await(
        Lock lock,
        Condition condition,
        long milliseconds)
    {
        if (milliseconds < 0)
        {
            return;
        }

        lock.lock();
        try
        {
            if (milliseconds > 0)
            {
                condition.await(milliseconds, TimeUnit.MILLISECONDS);
            }
            else
            {
                condition.await();
            }
        }
        catch (InterruptedException e)
        {
            return;
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Takes the lock because Condition.signalAll requires the caller to hold it. While the waiter
     * holds the lock between checks, this blocks until the waiter is inside await, so no wake-up
     * is lost.
     */
    private void signal(
        Lock lock,
        Condition condition)
    {
        lock.lock();
        try
        {
            condition.signalAll();
        }
        finally
        {
            lock.unlock();
        }
    }

    private boolean isForcedRestart(
        BundleContextProxy bundleContextP)
    {
        // Returns true only when the osgi.forcedRestart framework property is exactly "true". A
        // missing value, any other text, or a LaunchException while reading it all give false.
        Util.assertNotNull(bundleContextP, "bundleContextP"); //$NON-NLS-1$

        // check forcedRestart, in case we are going down again
        boolean result = false;

        try
        {
            String property = bundleContextP
                .getProperty("osgi.forcedRestart"); //$NON-NLS-1$
            result = Boolean.toString(true)
                .equals(property);
        }
        catch (LaunchException e)
        {
            // ignore
        }

        return result;
    }

    /**
     * Ungets a non-null reference and always returns null, which the caller assigns back to its
     * variable. A failure is added to the holder instead of being thrown, so the second release
     * still runs.
     */
    private ServiceReferenceProxy releaseServiceReference(
        ServiceReferenceProxy serviceReferenceP,
        BundleContextProxy bundleContextP,
        LaunchExceptionHolder exception)
    {
        if (serviceReferenceP != null)
        {
            try
            {
                bundleContextP
                    .ungetService(serviceReferenceP);
            }
            catch (LaunchException cause)
            {
                exception.setException(cause);
            }
        }

        return null;
    }

    /**
     * Converts a bundle state to text for the per-bundle trace; unmatched values give <UNKNOWN>.
     */
    private static String toString(
        int state)
    {
        switch (state)
        {
        case BundleProxy.UNINSTALLED:
            return "UNINSTALLED"; //$NON-NLS-1$
        case BundleProxy.INSTALLED:
            return "INSTALLED"; //$NON-NLS-1$
        case BundleProxy.RESOLVED:
            return "RESOLVED"; //$NON-NLS-1$
        case BundleProxy.ACTIVE:
            return "ACTIVE"; //$NON-NLS-1$
        case BundleProxy.STARTING:
            return "STARTING"; //$NON-NLS-1$
        case BundleProxy.STOPPING:
            return "STOPPING"; //$NON-NLS-1$
        default:
            return "<UNKNOWN>"; //$NON-NLS-1$
        }
    }

    /**
     * Throws NullPointerException for a null key in the overrides map passed to
     * setReleaseUnitMembersStartLevels.
     */
    private URI assertReleaseUnit(
        URI releaseUnit)
    {
        if (releaseUnit == null)
        {
            throw new NullPointerException();
        }
        return releaseUnit;
    }

    /**
     * Null passes through and means no override; any value below 1, such as 0 or -3, throws
     * IllegalArgumentException.
     */
    private Integer assertStartLevel(
        Integer startLevel)
    {
        if (startLevel != null && startLevel.intValue() < 1)
        {
            throw new IllegalArgumentException(String.format("startLeven(%1$d)<1", startLevel)); //$NON-NLS-1$
        }
        return startLevel;
    }

    /**
     * Throws a LaunchException when no framework is running, i.e. before startImpl stored a
     * context or after stopImpl or destroyImpl cleared it.
     */
    private Object assertFrameworkBundleContext()
        throws LaunchException
    {
        if (frameworkBundleContext == null)
        {
            throw new LaunchException(InternalMessageBundle.OSGI_LAUNCHER__NULL_FRAMEWORK_BUNDLE_CONTEXT_ERROR);
        }
        return frameworkBundleContext;
    }

    /**
     * Throws a LaunchException when no framework class loader exists, which holds before a start
     * and after a stop or destroy.
     */
    private ClassLoader assertFrameworkClassLoader()
        throws LaunchException
    {
        if (frameworkClassLoader == null)
        {
            throw new LaunchException(InternalMessageBundle.OSGI_LAUNCHER__NULL_FRAMEWORK_CLASS_LOADER_ERROR);
        }
        return frameworkClassLoader;
    }
}
