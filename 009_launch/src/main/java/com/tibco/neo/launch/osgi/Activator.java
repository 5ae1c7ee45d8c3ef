package com.tibco.neo.launch.osgi;

import com.tibco.neo.launch.LaunchException;
import com.tibco.neo.launch.internal.Application;
import com.tibco.neo.launch.locator.Locator;
import com.tibco.neo.launch.model.Clause;
import com.tibco.neo.launch.model.ExceptionCache;
import com.tibco.neo.launch.model.Header;
import com.tibco.neo.launch.model.Installation;
import com.tibco.neo.launch.model.Plugin;
import com.tibco.neo.launch.model.PluginClosure;
import com.tibco.neo.launch.model.Site;
import com.tibco.neo.launch.model.VersionRange;
import com.tibco.neo.launch.tra.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Implementation of {@link BundleActivator} that can also be launched from a
 * command line. Launched from the command line, it starts a subordinate
 * framework instance; the framework plug-in is looked up in the installation,
 * or can be given with the {@code osgi.framework} system property. Plug-in
 * sites, roots, installs and starts are passed on to the subordinate framework
 * as system properties. As a bundle activator, it installs and starts the
 * closure of plug-ins described by those properties.
 */
public class Activator extends ExceptionCache implements BundleActivator {

	/**
	 * Launches the subordinate framework instance. Once the launch completes
	 * or fails, the virtual machine is exited with the framework's exit code
	 * only if {@code osgi.noShutdown} is set to something other than
	 * {@code true}.
	 */
	public static void main(String[] args) {
		// Every failure is caught below so that the finally block always decides the exit code.
		try {
			// Optionally pause so that a debugger can be attached.
			if (System.getProperty("debug") != null) {
				// Pauses for ten seconds (10000 ms).
				System.out.println(Res.format(Res.ACTIVATOR_DEBUG_PAUSING));
				try {
					Thread.sleep(10000);
				} catch (Throwable e) {
					// Ignore.
				}
				System.out.println(Res.format(Res.ACTIVATOR_DEBUG_PAUSED));
			}

			// To facilitate overriding of properties held in the transmitted
			// configuration file, we load them into the configuration object
			// here.
			Configuration configuration = new Configuration();

			// If the configuration file is under the control of a wrapper
			// process, wait (up to ten minutes) until the wrapper releases its
			// lock on the file before reading it.
			String path = System.getProperty("wrapper.tra.file");
			if (path == null)
				;
			else {
				RandomAccessFile file = null;
				try {
					file = new RandomAccessFile(path, "rw");
					FileChannel channel = file.getChannel();
					boolean waited = false;
					long started = System.currentTimeMillis();
					// Ten minutes, in milliseconds.
					long until = started + (10 * 60 * 1000);
					long now = started;
					for (;;) {
						// A null lock means another process holds the file; the loop retries once
						// a second.
						FileLock lock = channel.tryLock();
						if (lock == null)
							;
						else {
							// Reading through the locked file's own descriptor keeps the lock held
							// while the configuration is read. The lock is released only
							// afterwards.
							configuration.read(new FileInputStream(file
									.getFD()));
							try {
								lock.release();
							} catch (Exception e) {
								// Ignore.
							}
							break;
						}
						if (!waited) {
							waited = true;
							if (logger.isLoggable(Level.INFO))
								logger.log(Level.INFO, Res.format(
										Res.ACTIVATOR_WAITING_LOG, path));
						}
						Thread.sleep(1000);
						now = System.currentTimeMillis();
						if (now < until)
							;
						else
							break;
					}
					if (!waited || !logger.isLoggable(Level.INFO))
						;
					else
						logger.log(Level.INFO, Res.format(
								Res.ACTIVATOR_WAITED_LOG, path));
					// Reaching this point with now still below the deadline means the lock was
					// obtained. Otherwise the ten minutes (600000 ms) ran out and the file was
					// never read.
					if (now < until || !logger.isLoggable(Level.INFO))
						;
					else
						logger.log(Level.INFO, Res.format(
								Res.ACTIVATOR_WAIT_TIMEOUT, path));
				} catch (Exception e) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE,
								Res.format(Res.ACTIVATOR_WAIT_ERROR, path), e);
				} finally {
					if (file == null)
						;
					else
						try {
							file.close();
						} catch (Exception e) {
							// Ignore.
						}
				}
			}

			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO,
						Res.format(Res.ACTIVATOR_LAUNCHING_LOG, new Date()));

			// By default, keep the virtual machine running when the framework
			// terminates.
			if (System.getProperty("osgi.noShutdown") == null)
				System.setProperty("osgi.noShutdown",
						"true");
			// By default, do not run an Eclipse application.
			if (System.getProperty("eclipse.ignoreApp") == null)
				System.setProperty("eclipse.ignoreApp",
						"true");
			// By default, install the resolver state implementation (the
			// framework extension org.eclipse.osgi.compatibility.state found
			// beside the framework plug-in) with the framework.
			if (System.getProperty("osgi.framework.extensions") == null)
				System.setProperty("osgi.framework.extensions",
						"org.eclipse.osgi.compatibility.state");

			Locator locator = new Locator();

			// The framework will look in this directory for plug-ins.
			System.setProperty("osgi.install.area",
					locator.getEclipseDirectory().toURI().toASCIIString());

			// This is where the subordinate framework happens to store its
			// configuration information.
			String configarea = System
					.getProperty("osgi.configuration.area");
			if (configarea == null)
				configarea = System.getProperty("tibco.osgi.config");
			if (configarea == null)
				configarea = System.getenv("tibco.osgi.config");
			if (configarea == null)
				configarea = configuration.get("tibco.osgi.config");
			if (configarea == null) {
				// createTempFile only reserves a unique name. The file is deleted and recreated as
				// a directory under that name. deleteOnExit removes it only if it is empty at
				// exit.
				File temporary = File.createTempFile("com.tibco.neo.launch", null);
				temporary.delete();
				temporary.mkdirs();
				temporary.deleteOnExit();
				configarea = temporary.toString();
			}
			if (configarea == null)
				;
			else {
				new File(configarea).mkdirs();
				System.setProperty(
						"osgi.configuration.area",
						configarea);
				System.setProperty("tibco.osgi.config", configarea);
			}

			// This sets the sites the framework will look in for plug-ins. By
			// default, the Eclipse directory found by the locator is used.
			String sites = configuration.get("tibco.sites");
			// For sites, roots, installs and starts, the configuration file takes precedence over
			// the system property, which takes precedence over the environment. The configuration
			// area uses the reverse order for its first three sources.
			if (sites == null)
				sites = System.getProperty("tibco.sites");
			if (sites == null)
				sites = System.getenv("tibco.sites");
			if (sites == null)
				;
			else
				System.setProperty("tibco.sites", sites);

			// This sets the plug-in tree the framework will look in for plug-ins
			// to start and install. The closure of these plug-in tree trunks
			// will be installed and started in the child framework instance.
			String trunks = configuration.get("tibco.osgi.roots");
			if (trunks == null)
				trunks = System.getProperty("tibco.osgi.roots");
			if (trunks == null)
				trunks = System.getenv("tibco.osgi.roots");
			if (trunks == null)
				;
			else
				System.setProperty("tibco.osgi.roots", trunks);
			String installs = configuration.get("tibco.osgi.installs");
			if (installs == null)
				installs = System.getProperty("tibco.osgi.installs");
			if (installs == null)
				installs = System.getenv("tibco.osgi.installs");
			if (installs == null)
				;
			else
				System.setProperty("tibco.osgi.installs", installs);
			String starts = configuration.get("tibco.osgi.starts");
			if (starts == null)
				starts = System.getProperty("tibco.osgi.starts");
			if (starts == null)
				starts = System.getenv("tibco.osgi.starts");
			if (starts == null)
				;
			else
				System.setProperty("tibco.osgi.starts", starts);

			// Construct the complete installation.
			Installation installation = new Installation();
			if (sites == null)
				installation
						.addSite(new Site(locator.getEclipseDirectory()));
			else
				for (Site site : Site.parseSiteList(sites))
					installation.addSite(site);

			// If no initial bundles are specified, start this launch plug-in
			// in the subordinate framework.
			if (System.getProperty("osgi.bundles") == null) {
				// "@1:start" asks the framework to install this plug-in at start level 1 and start
				// it.
				Plugin launchPlugin = installation.getPlugin(
						"com.tibco.neo.launch", (VersionRange) null);
				if (launchPlugin == null)
					throw new LaunchException(
							"Could not find launch plugin \"com.tibco.neo.launch\".");
				File file = launchPlugin.getFile();
				StringBuffer buffer = new StringBuffer();
				buffer.append(file);
				buffer.append("@1:start");
				System.setProperty("osgi.bundles", buffer.toString());
			}

			// Locate the framework: either the framework plug-in of the
			// installation, or the file named by "osgi.framework" relative to
			// the plug-ins directory.
			File frameworkfile;
			if (System.getProperty("osgi.framework") == null) {
				Plugin plugin = installation.getPlugin(
						"org.eclipse.osgi", (VersionRange) null);
				if (plugin == null)
					throw new LaunchException(
							"Could not find framework plugin \"org.eclipse.osgi\".");
				frameworkfile = plugin.getFile();
			} else {
				File pluginsDirectory = locator.getPluginsDirectory();
				frameworkfile = new File(pluginsDirectory,
						System.getProperty("osgi.framework"));
			}

			// Turn the framework file into a URI for conversion into a URL so
			// that it's easier to shunt to the new framework.
			URI frameworkfileURI;
			try {
				frameworkfileURI = frameworkfile.toURI();
				// The property is rewritten in URI form for the subordinate framework to read.
				System.setProperty("osgi.framework",
						frameworkfileURI.toASCIIString());
			} catch (Throwable e) {
				throw new RuntimeException(Res.format(
						Res.ACTIVATOR_FRAMEWORK_URL_ERROR,
						locator.getHomeDirectory()), e);
			}

			// Create the class loader we'll use to start the child framework.
			URLClassLoader loader;
			try {
				// The framework classes are loaded from a separate loader whose parent is the
				// system class loader.
				loader = new URLClassLoader(new URL[] { frameworkfileURI
						.toURL() });
			} catch (Throwable e) {
				throw new RuntimeException(
						Res.format(Res.ACTIVATOR_FRAMEWORK_LOADER_ERROR), e);
			}

			// And reflectively launch the framework using the Eclipse-specific
			// starting process.
			Class<?> starter;
			try {
				starter = loader.loadClass("org.eclipse.core.runtime.adaptor.EclipseStarter");
				frameworkStarter = starter;
			} catch (Throwable e) {
				throw new RuntimeException(
						Res.format(Res.ACTIVATOR_FRAMEWORK_CLASS_ERROR,
								"org.eclipse.core.runtime.adaptor.EclipseStarter"), e);
			}
			Method run;
			try {
				// run is static, so it is invoked with a null target. The arguments of main are
				// passed through unchanged.
				run = starter.getDeclaredMethod("run", String[].class,
						Runnable.class);
			} catch (Throwable e) {
				throw new RuntimeException(
						Res.format(Res.ACTIVATOR_FRAMEWORK_METHOD_ERROR,
								"org.eclipse.core.runtime.adaptor.EclipseStarter"), e);
			}
			try {
				Runnable terminated = new Runnable() {

					@Override
					public void run() {
						// Ignore
					}
				};
				run.invoke(null, args, terminated);
			} catch (Throwable e) {
				throw new RuntimeException(
						Res.format(Res.ACTIVATOR_FRAMEWORK_INVOKE_ERROR), e);
			}

			// If all is successful, add a shutdown hook to be safe.
			addShutdownHook();

			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO,
						Res.format(Res.ACTIVATOR_LAUNCHED_LOG, new Date()));
		} catch (Throwable e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE,
						Res.format(Res.ACTIVATOR_LAUNCH_ERROR, new Date()), e);
			// Continue on to determining the appropriate exit code for the
			// failure.
		} finally {
			// Pick up the exit code of the child framework.
			int status;
			try {
				// A missing property makes parseInt throw, so a framework that never reported an
				// exit code yields -1.
				status = Integer.parseInt(System
						.getProperty("eclipse.exitcode"));
			} catch (Throwable e) {
				// If it didn't terminate normally and return a status code, we
				// pick something plausible.
				status = -1;
			}
			// osgi.noShutdown defaults to "true" here as well, since the try block may have failed
			// before setting it. The process therefore exits only when the property was explicitly
			// set to another value.
			if (System.getProperty("osgi.noShutdown") == null)
				System.setProperty("osgi.noShutdown",
						"true");
			if (!Boolean
					.getBoolean("osgi.noShutdown")) {
				// Terminate the process when the task is complete.
				System.exit(status);
			}
		}
	}

	/**
	 * Implements framework shutdown. Removes the shutdown hook and
	 * reflectively shuts down the Eclipse starter.
	 */
	public static void shutdown() {

		removeShutdownHook();

		Class<?> starter;
		try {
			// This uses the starter loaded by main when there is one; otherwise it uses the class
			// loader that loaded this class, so it reaches the starter visible to this bundle.
			starter = frameworkStarter;
			if (starter == null)
				starter = Activator.class.getClassLoader().loadClass(
						"org.eclipse.core.runtime.adaptor.EclipseStarter");
		} catch (Throwable e) {
			throw new RuntimeException(
					Res.format(Res.ACTIVATOR_FRAMEWORK_CLASS_ERROR,
							"org.eclipse.core.runtime.adaptor.EclipseStarter"), e);
		}
		if (starter == null)
			return;

		Method shutdown;
		try {
			shutdown = starter.getDeclaredMethod("shutdown");
		} catch (Throwable e) {
			throw new RuntimeException(
					Res.format(Res.ACTIVATOR_FRAMEWORK_METHOD_ERROR,
							"org.eclipse.core.runtime.adaptor.EclipseStarter"), e);
		}
		try {
			shutdown.invoke(null);
		} catch (Throwable e) {
			throw new RuntimeException(
					Res.format(Res.ACTIVATOR_FRAMEWORK_INVOKE_ERROR), e);
		}
	}

	/**
	 * Obtains a view of the current OSGi installation environment as seen
	 * from the framework to which a bundle is currently attached.
	 * 
	 * @param context
	 *            Bundle context in which the request was made.
	 * @return The OSGi installation associated with the bundle.
	 */
	public static Installation getOSGiInstallation(BundleContext context) {

		// Convert the bundles to a model.
		Installation installation = new Installation();
		try {

			File area = getInstallArea(context);
			String framework = context.getProperty("osgi.framework");

			Bundle[] bundles = context.getBundles();
			for (Bundle bundle : bundles)
				try {
					String location = null;
					location = bundle.getLocation();
					// "System Bundle" stands for the framework itself, so its location comes from
					// the osgi.framework property. Reference prefixes are removed to leave a file
					// path.
					if (location == null)
						;
					else if (location.equals("System Bundle"))
						location = stripFilePrefix(framework);
					else if (location.startsWith("initial@reference:"))
						location = stripFilePrefix(location.substring("initial@reference:"
								.length()));
					else if (location.startsWith("reference:"))
						location = stripFilePrefix(location.substring("reference:"
								.length()));
					else
						location = stripFilePrefix(location);
					if (location == null)
						;
					else {
						File file = new File(location);
						// Relative locations are resolved against the install
						// area.
						if (file.isAbsolute())
							;
						else
							file = new File(area, location);
						// Just to play safe.
						try {
							file = file.getCanonicalFile();
						} catch (Throwable e) {
							// Ignore.
						}
						Plugin plugin = installation.addPlugin(file);
						if (plugin == null)
							;
						else
							plugin.setAttachment(bundle);
					}
				} catch (Throwable e) {
					// A bad bundle is recorded, and the remaining bundles are still modelled.
					installation.addError(new LaunchException(e));
					continue;
				}
			String sites = System.getProperty("tibco.sites");
			if (sites == null)
				sites = System.getenv("tibco.sites");
			if (sites == null)
				;
			else
				try {
					Header siteHeader = new Header(sites);
					for (Clause siteClause : siteHeader.getClauses()) {
						for (String siteType : siteClause.getValues()) {
							if (siteType.equals("site")) {
								String siteLocation = siteClause
										.getAttribute("directory");
								File location = new File(siteLocation);
								Site site = new Site(location);
								for (File file : site.getPluginFiles())
									try {
										// Plug-ins already known from the framework's bundles are
										// not added again, so their bundle attachments are kept.
										if (installation.getPlugin(file) == null)
											installation.addPlugin(file);
									} catch (Throwable e) {
										// One bad plug-in file aborts the remaining sites; the
										// outer catch records the failure.
										throw new LaunchException(e);
									}
							}
						}
					}
				} catch (Throwable e) {
					installation.addError(new LaunchException(e));
				}
		} catch (Exception e) {
			installation.addError(e);
		}

		return installation;
	}

	/**
	 * Installs a closure of plug-ins into a framework context.
	 * 
	 * @param context
	 *            Bundle context in which a plug-in closure is to be installed.
	 * @param closure
	 *            Closure to be updated with bundle attachments.
	 */
	public static void installPlugins(BundleContext context,
			PluginClosure closure) {

		try {
			File area = getInstallArea(context);
			File plugins = new File(area, "plugins");
			for (Plugin plugin : closure.getPlugins())
				if (plugin.getAttachment() != null) {
					continue;
				} else {
					File location = plugin.getFile();
					File parent = location.getParentFile();
					StringBuilder name = new StringBuilder();
					// Plug-ins directly under the install area's plugins directory get a relative
					// location. For an area of /opt/x and a file /opt/x/plugins/a.jar this is
					// "reference:file:plugins/a.jar", which the framework resolves against the
					// install area.
					if (parent.equals(plugins)) {
						File plugindir = new File(new File("plugins"),
								location.getName());
						name.append("reference:").append("file:")
								.append(plugindir);
					} else {
						// The "reference:" prefix is added only when the URL path and the raw URI
						// path agree, that is, when nothing in the path needs escaping. For
						// "/opt/a b.jar" the URL path is "/opt/a b.jar" but the raw path is
						// "/opt/a%20b.jar", so the bundle is installed from the plain URI.
						if (location.toURL().getPath()
								.equals(location.toURI().getRawPath()))
							name.append("reference:");
						name.append(location.toURI().toASCIIString());
					}
					// An install failure stops the remaining plug-ins; the catch clauses below
					// record it in the closure.
					Bundle installed = context.installBundle(name.toString());
					plugin.setAttachment(installed);
				}
		} catch (LaunchException e) {
			closure.addError(e);
		} catch (Throwable e) {
			closure.addError(new LaunchException(e));
		}
	}

	/**
	 * Starts a closure of plug-ins in a framework context.
	 * 
	 * @param context
	 *            Bundle context in which a plug-in closure is to be installed.
	 * @param closure
	 *            Closure of installed plug-ins to be started.
	 */
	public static void startPlugins(BundleContext context,
			PluginClosure closure) {

		try {
			// Only plug-ins that have a bundle attached are started. A failing start is recorded
			// and the loop goes on to the next plug-in.
			for (Plugin plugin : closure.getStarts())
				try {
					Bundle bundle = (Bundle) plugin.getAttachment();
					if (bundle == null)
						;
					else
						bundle.start();
				} catch (Throwable e) {
					closure.addError(new LaunchException(e,
							"Could not start plugin at \"" + plugin.getFile()
									+ "\"."));
				}
		} catch (LaunchException e) {
			closure.addError(e);
		} catch (Throwable e) {
			closure.addError(new LaunchException(e));
		}
	}

	@Override
	public void start(final BundleContext context) throws Exception {

		if (logger.isLoggable(Level.INFO))
			logger.log(Level.INFO,
					Res.format(Res.ACTIVATOR_STARTING_LOG, new Date()));

		try {

			// Construct the installation from the framework bundles.
			Installation installation = getOSGiInstallation(context);

			// Whether any problems or not, record the installation details.
			addExceptionCache(installation);

			// Report any unexpected installation failures.
			reportThrowables();

			// If the OSGi install and starts properties are provided, then we
			// prefer those values; otherwise, we define the closure based on
			// "OSGi roots".
			PluginClosure closure;
			String installs = System.getProperty("tibco.osgi.installs");
			if (installs == null)
				installs = System.getenv("tibco.osgi.installs");
			String starts = System.getProperty("tibco.osgi.starts");
			if (starts == null)
				starts = System.getenv("tibco.osgi.starts");
			// Explicit installs take precedence over roots; starts may still be null.
			if (installs != null)
				closure = new PluginClosure(installation, installs, starts);
			else {
				String trunks = System.getProperty("tibco.osgi.roots");
				if (trunks == null)
					trunks = System.getenv("tibco.osgi.roots");
				closure = Application.createClosure(installation, trunks,
						Res.format(Res.ACTIVATOR_ERROR), false);
			}

			// Install and start the closure.
			installPlugins(context, closure);
			startPlugins(context, closure);

			// Whether any problems or not, record the closure details.
			addExceptionCache(closure);

			// Report any failures associated with installing the closure.
			reportThrowables();

			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO,
						Res.format(Res.ACTIVATOR_STARTED_LOG, new Date()));
		} catch (Throwable e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE,
						Res.format(Res.ACTIVATOR_START_ERROR), e);
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {

		try {

			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO,
						Res.format(Res.ACTIVATOR_STOPPING_LOG, new Date()));

			// Nothing to explicitly stop.

			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO,
						Res.format(Res.ACTIVATOR_STOPPED_LOG, new Date()));
		} catch (Throwable e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, Res.format(Res.ACTIVATOR_STOP_ERROR),
						e);
		}
	}

	private static File getInstallArea(BundleContext context) {
		String areaLocation = context
				.getProperty("osgi.install.area");
		areaLocation = stripFilePrefix(areaLocation);
		File area = new File(areaLocation);
		return area;
	}

	/**
	 * A null location throws here.
	 */
	private static String stripFilePrefix(String areaLocation) {
		// The "file:" scheme is matched case-insensitively.
		if (areaLocation.toLowerCase().startsWith("file:"))
			areaLocation = areaLocation.substring("file:".length());
		return areaLocation;
	}

	private void reportThrowables() {

		List<Throwable> errors = getErrors();
		for (Throwable error : errors)
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, error.getMessage(), error);
		List<Throwable> warnings = getWarnings();
		for (Throwable warning : warnings)
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, warning.getMessage(), warning);
		// Clearing prevents the same throwables from being logged again by a later report.
		clearThrowables();
	}

	private static void addShutdownHook() {

		// add, remove and run all hold the class lock, so the hook field changes consistently.
		synchronized (Activator.class) {

			if (shutdownHook == null)
				try {
					Thread hook = new Thread(new Runnable() {

						@Override
						public void run() {
							runShutdownHook();
						}
					});
					Runtime.getRuntime().addShutdownHook(hook);
					// The hook is recorded only once registration has succeeded.
					shutdownHook = hook;
				} catch (Exception e) {
					// Shutdown will run when requested, so don't fuss.
				}
		}
	}

	private static void removeShutdownHook() {

		synchronized (Activator.class) {

			if (shutdownHook == null)
				;
			else {
				try {
					Runtime.getRuntime().removeShutdownHook(shutdownHook);
				} catch (Exception e) {
					// Don't fuss.
				}
				// The hook is forgotten even if removal failed.
				shutdownHook = null;
			}
		}
	}

	private static void runShutdownHook() {

		synchronized (Activator.class) {

			// A null hook means shutdown already happened through shutdown(), so it is not run a
			// second time.
			if (shutdownHook == null)
				;
			else {
				// shutdown() calls removeShutdownHook on this same thread. The class lock is
				// reentrant, and a removal attempted while the virtual machine is shutting down
				// throws, which is ignored there.
				shutdown();
				shutdownHook = null;
			}
		}
	}

	private static Thread shutdownHook;

	private static Class<?> frameworkStarter;

	private static final Logger logger = Logger.getLogger(Activator.class
			.getName());
}
