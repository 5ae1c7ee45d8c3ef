package com.tibco.neo.launch.model;

import com.tibco.neo.launch.LaunchException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.osgi.service.resolver.HostSpecification;
import org.eclipse.osgi.service.resolver.ResolverError;
import org.eclipse.osgi.service.resolver.State;
import org.eclipse.osgi.service.resolver.StateHelper;
import org.eclipse.osgi.service.resolver.StateObjectFactory;
import org.osgi.framework.FrameworkUtil;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A plugin closure determines the plugin roots,
 * class path, and library path for a launch.
 *
 */
public class PluginClosure extends ExceptionCache {

	/** @see Plugin */
	public static List<Plugin> convertFilesToPlugins(List<File> files) {
		List<Plugin> result = new ArrayList<Plugin>();
		for (File file : files) {
			result.add(new Plugin(file));
		}
		return result;
	}

	/** @see Plugin */
	public static String formatFiles(List<File> files) {
		StringBuilder buf = new StringBuilder();
		for (File file : files) {
			// The separator goes only between entries, so [a, b] becomes "a:b" on Unix.
			if (buf.length() > 0) {
				buf.append(File.pathSeparatorChar);
			}
			buf.append(file);
		}
		return buf.toString();
	}

	/** @see Plugin */
	public static String formatPlugins(List<Plugin> plugins) {
		StringBuilder buf = new StringBuilder();
		for (Plugin plugin : plugins) {
			if (buf.length() > 0) {
				buf.append(File.pathSeparatorChar);
			}
			buf.append(plugin.getFile());
		}
		return buf.toString();
	}

	/**
	 * Convert a java.io.File.pathSeparator delimited list of paths into a list of  Files.
	 * @param paths some file paths, delimited by java.io.File.pathSeparator
	 */
	public static List<File> parsePaths(String paths) {
		// A null input yields an empty list. StringTokenizer skips empty tokens, so "a::b" gives
		// two files.
		if (paths == null) {
			paths = "";
		}
		List<File> files = new ArrayList<File>();
		for (StringTokenizer i = new StringTokenizer(paths, File.pathSeparator); i.hasMoreTokens(); ) {
			String token = i.nextToken();
			files.add(new File(token));
		}
		return files;
	}

	private static final Installation DEFAULT_INSTALLATION = new Installation();

	private FrameworkProperties frameworkProperties;
	private Installation installation;
	private boolean flatten;
	private List<Root> roots;
	private List<Plugin> pluginList;
	private List<Plugin> startList;
	private List<File> classPathList;
	private List<File> libraryPathList;

	/**
	 * Create a plugin closure using an installation with
	 * platform-specific framework properties.
	 * @param installation the installation, non-null
	 */
	public PluginClosure(Installation installation) {
		this(installation, false);
	}

	/**
	 * Create a plugin closure using an installation with
	 * platform-specific framework properties.
	 * @param installation the installation, non-null
	 * @param flatten whether to flatten out the plugin
	 */
	public PluginClosure(Installation installation, boolean flatten) {
		this.installation = installation != null ? installation : DEFAULT_INSTALLATION;
		this.flatten = flatten;
		this.frameworkProperties = this.installation.getFrameworkProperties();
		this.roots = new ArrayList<Root>();
	}

	/**
	 * Create a plugin closure using plugins.
	 * @param installation the installation, non-null
	 * @param pluginParam a plugin specification, may be null
	 * @param startParam a start specification, may be null
	 */
	public PluginClosure(Installation installation, String pluginParam, String startParam) {
		this(installation, pluginParam, startParam, false);
	}

	/**
	 * Create a plugin closure using plugins.
	 * @param installation the installation, non-null
	 * @param pluginParam a plugin specification, may be null
	 * @param startParam a start specification, may be null
	 * @param flatten whether to flatten out the plugin
	 */
	public PluginClosure(Installation installation, String pluginParam, String startParam, boolean flatten) {
		this.installation = installation != null ? installation : DEFAULT_INSTALLATION;
		this.frameworkProperties = this.installation.getFrameworkProperties();
		this.flatten = flatten;
		this.roots = new ArrayList<Root>();
		setPlugins(convertFilesToPlugins(parsePaths(pluginParam)));
		setStarts(convertFilesToPlugins(parsePaths(startParam)));
	}

	public boolean isFlatten() {
		return flatten;
	}

	public Installation getInstallation() {
		// The shared default installation is reported as null.
		return installation != DEFAULT_INSTALLATION ? installation : null;
	}

	@Override
	public void clear() {
		synchronized (this) {
			super.clear();
			roots.clear();
			pluginList = null;
			startList = null;
			classPathList = null;
			libraryPathList = null;
		}
	}

	public void addRoot(Root root) {
		if (root == null) {
			throw new NullPointerException(Res.format(Res.PLUGIN_CLOSURE_NULL_ROOT_ERROR));
		}
		synchronized (this) {
			pluginList = null;
			classPathList = null;
			libraryPathList = null;
			// This invalidates pluginList and the cached paths, so the next getPlugins recalculates. startList
			// stays as it is until clear.
			roots.add(root);
		}
	}

	public void setPlugins(Plugin... p) {
		synchronized (this) {
			synchronized (installation) {
				pluginList = new ArrayList<Plugin>();
				int n = p != null ? p.length : 0;
				for (int i = 0; i < n; ++i) {
					addPlugin(p[i]);
				}
				// The list is built mutable for addPlugin, then frozen for callers.
				pluginList = Collections.unmodifiableList(pluginList);
			}
		}
	}

	public void setPlugins(List<Plugin> p) {
		synchronized (this) {
			synchronized (installation) {
				pluginList = new ArrayList<Plugin>();
				int n = p != null ? p.size() : 0;
				for (int i = 0; i < n; ++i) {
					addPlugin(p.get(i));
				}
				pluginList = Collections.unmodifiableList(pluginList);
			}
		}
	}

	public void setPlugins(Set<Plugin> p) {
		synchronized(this) {
			synchronized (installation) {
				pluginList = new ArrayList<Plugin>();
				if (p != null && p.size() > 0) {
					for (Plugin plugin : p) {
						addPlugin(plugin);
					}
				}
				pluginList = Collections.unmodifiableList(pluginList);
			}
		}
	}

	private void addPlugin(Plugin mask) {
		if (mask == null) {
			return;
		}
		File file = mask.getFile();
		// Only the file of the mask is used. The stored instance is the installation's own plugin,
		// and files unknown to it add a warning instead.
		Plugin plugin = installation.getPlugin(file);
		if (plugin != null) {
			pluginList.add(plugin);
		} else {
			addWarning(new LaunchException(Res.format(
					Res.PLUGIN_CLOSURE_PLUGIN_NOT_IN_INSTALLATION_WARNING,
					file)));
		}
	}

	/**
	 * A null pluginList means stale, for example after addRoot or clear. The second check under
	 * the lock prevents two threads from calculating at once.
	 */
	public synchronized List<Plugin> getPlugins() {
		if (pluginList == null) {
			synchronized (this) {
				if (pluginList == null) {
					calculate();
				}
			}
		}
		return pluginList;
	}

	public void setStarts(Plugin... p) {
		synchronized (this) {
			synchronized (installation) {
				startList =  new ArrayList<Plugin>();
				int n = p != null ? p.length : 0;
				for (int i = 0; i < n; ++i) {
					addStart(p[i]);
				}
				startList = Collections.unmodifiableList(startList);
			}
		}
	}

	public void setStarts(List<Plugin> p) {
		synchronized (this) {
			synchronized (installation) {
				startList =  new ArrayList<Plugin>();
				int n = p != null ? p.size() : 0;
				for (int i = 0; i < n; ++i) {
					addStart(p.get(i));
				}
				startList = Collections.unmodifiableList(startList);
			}
		}
	}

	public void setStarts(Set<Plugin> p) {
		synchronized (this) {
			synchronized (installation) {
				startList =  new ArrayList<Plugin>();
				if (p != null && p.size() > 0) {
					for (Plugin plugin : p) {
						addStart(plugin);
					}
				}
				startList = Collections.unmodifiableList(startList);
			}
		}
	}

	private void addStart(Plugin mask) {
		if (mask == null) {
			return;
		}
		File file = mask.getFile();
		Plugin plugin = installation.getPlugin(file);
		if (plugin != null) {
			startList.add(plugin);
		} else {
			addWarning(new LaunchException(Res.format(
					Res.PLUGIN_CLOSURE_PLUGIN_NOT_IN_INSTALLATION_WARNING,
					file)));
		}
	}

	/**
	 * Get the start levels. The return value is an ordered unmodifiable
	 * list of plugins to be started.
	 * @return the start levels
	 */
	public synchronized List<Plugin> getStarts() {
		if (startList == null) {
			calculate();
		}
		return startList;
	}

	/**
	 * Get the class path. The return value is an ordered unmodifiable
	 * list of class path JAR files and class directories.
	 * @see Plugin#getBundleClasspaths()
	 * @return the class path
	 */
	public synchronized List<File> getClassPath() {
		if (classPathList == null) {
			calculateClassPath();
		}
		return classPathList;
	}

	/**
	 * Get the library path. The return value is an ordered unmodifiable list
	 * of directories that contain native libraries.
	 * @see BundleNativeCode
	 * @return the library path
	 */
	public synchronized List<File> getLibraryPath() {
		if (libraryPathList == null) {
			calculateClassPath();
		}
		return libraryPathList;
	}

	/**
	 * Create the plugin list and start list.
	 */
	private void calculate() {
		// The lists are assigned before the try so the finally block never wraps null. If a step
		// fails, whatever was collected so far is kept.
		pluginList = new ArrayList<Plugin>();
		startList = new ArrayList<Plugin>();
		try {
			// state object factory and state
			StateObjectFactory factory = StateObjectFactory.defaultFactory;
			// The state is created with a resolver so that resolveState can run on it.
			State state = factory.createState(true);
			// Resolution is evaluated against this launch's framework properties.
			state.setPlatformProperties(frameworkProperties);

			// visit roots to add (tagged) plugins to state
			ResolveContext context = new ResolveContext(factory, state);
			// Every candidate must be in the state before resolveState runs; expansion happens
			// only after resolution.
			visitRoots(context, roots);

			// resolve the state
			resolveState(context);

			// expand roots to collect resolved plugins and fragments
			expandRoots(context);

			BundleDescription[] resolved = context.resolvedDescriptions.toArray(
					new BundleDescription[context.resolvedDescriptions.size()]);

			// remap bundle descriptions to plugins
			Set<Plugin> plugins = new HashSet<Plugin>();
			for (int i = 0; i < resolved.length; ++i) {
				// Each description carries the Plugin it was built from, set in visitPlugin.
				plugins.add((Plugin) resolved[i].getUserObject());
			}

			// if flatten is specified collapse duplicate bundles picking the highest
			// versions while unflattened includes all
			if (flatten) {
				// The LinkedHashMap keeps each symbolic name at the position where it was first
				// visited. A later, higher version replaces the value but keeps that slot. For
				// example, visiting a 1.0, then b 2.0, then a 1.2 yields [a 1.2, b 2.0].
				Map<String,Plugin> filteredVisitedPlugins = new LinkedHashMap<String,Plugin>();
				for (Plugin plugin : context.visited) {
					if (plugins.contains(plugin)) {
						String symbolicName = plugin.getSymbolicName();
						Plugin oldPlugin = filteredVisitedPlugins.get(symbolicName);
						// With equal versions, the plugin visited first is kept.
						if (oldPlugin == null || oldPlugin.getVersion().lessThan(plugin.getVersion())) {
							filteredVisitedPlugins.put(symbolicName, plugin);
						}
					}
				}
				for (Map.Entry<String,Plugin> entry : filteredVisitedPlugins.entrySet()) {
					pluginList.add(entry.getValue());
				}
			} else {
				for (Plugin plugin : context.visited) {
					if (plugins.contains(plugin)) {
						pluginList.add(plugin);
					}
				}
			}

			// add plugins to start levels
			collectStartLevels(context);

			// build ordered list of plugins to start
			while (context.startLevels.size() > 0) {
				// Each pass takes the smallest remaining level, so levels {4, 1, 3} start in the
				// order 1, 3, 4. Plugins within one level keep their insertion order.
				Integer level = null;
				for (Integer level2 : context.startLevels.keySet()) {
					if (level == null || level.compareTo(level2) > 0) {
						level = level2;
					}
				}
				if (level == null) {
					break;
				}
				Set<Plugin> s = context.startLevels.remove(level);
				if (s == null) {
					break;
				}
				startList.addAll(s);
			}

		    // process any errors
			reportResolverErrors(context);
		} catch (LaunchException e) {
			// LaunchException
			addError(e);
		} catch (Throwable e) {
			// other exception
			addError(new LaunchException(e, Res.format(Res.PLUGIN_CLOSURE_CALCULATION_ERROR)));
		} finally {
			// ensure no null lists
			pluginList = Collections.unmodifiableList(pluginList);
			// This is unmodifiable even after an error, and non-null, so getStarts does not
			// recalculate.
			startList = Collections.unmodifiableList(startList);
		}
	}

	private void calculateClassPath() {
		Set<File> classPath = new LinkedHashSet<File>();
		Set<File> libraryPath = new LinkedHashSet<File>();
		try {
			// Locks are taken in the order this, then installation, the same order as the setters.
			synchronized (this) {
				synchronized (installation) {
					FrameworkProperties frameworkProperties = installation.getFrameworkProperties();

					// make a set of plugins
					Set<Plugin> plugins = new HashSet<Plugin>(getPlugins());

					// collect primaries with optional fragments
					List<List<Plugin>> primaries = new ArrayList<List<Plugin>>();
					// Only non-fragments start a group. Fragments join their host's group, and
					// only when they are in the closure.
					for (Plugin primary : getPlugins()) {
						if (primary.getFragmentHost() != null) {
							// not primary
							continue;
						}
						List<Plugin> current = new ArrayList<Plugin>();
						primaries.add(current);
						current.add(primary);
						for (Plugin fragment : installation.getFragments(primary)) {
							if (!plugins.contains(fragment)) {
								// not included
								continue;
							}
							current.add(fragment);
						}
					}

					// add class path and library path
					for (List<Plugin> current : primaries) {
						addClassPath(classPath, current);
						addLibraryPath(libraryPath, current, frameworkProperties);
					}
				}
			}
		} finally {
			// Both lists are always set, even on exception, so either getter fills both and
			// neither recalculates after a failure.
			classPathList = Collections.unmodifiableList(new ArrayList<File>(classPath));
			libraryPathList = Collections.unmodifiableList(new ArrayList<File>(libraryPath));
		}
	}

	//————— Resolve context —————//

	private static final class ResolveContext {
		public StateObjectFactory factory;
		public State state;
		public StateHelper stateHelper;
		/**
		 * This is incremented before each use, so the first bundle description gets id 1 and ids
		 * are unique within one calculation.
		 */
		public long nextId;
		public List<Root> roots;
		public Set<Plugin> assumed;
		public Set<Plugin> visited;
		public Set<Plugin> excluded;
		public Set<Plugin> processed;
		private Map<Integer,Set<Plugin>> startLevels;
		public Set<BundleDescription> resolvedDescriptions;

		public ResolveContext(StateObjectFactory factory, State state) {
			this.factory = factory;
			this.state = state;
			this.stateHelper = state.getStateHelper();
			roots = new ArrayList<Root>();
			assumed = new LinkedHashSet<Plugin>();
			visited = new LinkedHashSet<Plugin>();
			excluded = new LinkedHashSet<Plugin>();
			processed = new LinkedHashSet<Plugin>();
			startLevels = new LinkedHashMap<Integer,Set<Plugin>>();
			resolvedDescriptions = new LinkedHashSet<BundleDescription>();
		}
	}

	//————— Build state ruleset —————//

	private void visitRoots(ResolveContext context, List<Root> roots) {
		for (Root root : roots) {
			visitRoot(context, root);
		}
	}

	private void visitRoot(ResolveContext context, Root root) {
		context.roots.add(root);
		if (root instanceof ExtensionRoot) {
			visitExtensionRoot(context, (ExtensionRoot)root);
		} else if (root instanceof InstallationRoot) {
			visitInstallationRoot(context, (InstallationRoot)root);
		} else if (root instanceof PluginRoot) {
			visitPluginRoot(context, (PluginRoot)root);
		}
	}

	private void visitExtensionRoot(ResolveContext context, ExtensionRoot root) {
		String extensionPoint = root.getExtensionPoint();
		for (Plugin plugin : installation.getExtensionPlugins(extensionPoint)) {
			visitPlugin(context, plugin);
		}
	}

	private void visitInstallationRoot(ResolveContext context, InstallationRoot root) {
		for (Plugin plugin : installation.getPlugins()) {
			visitPlugin(context, plugin);
		}
	}

	private void visitPluginRoot(ResolveContext context, PluginRoot root) {
		// get symbolic name and version range
		String symbolicName = root.getSymbolicName();
		VersionRange versionRange = root.getVersionRange();

		// get all matching plugins
		List<Plugin> plugins = installation.getPlugins(symbolicName, versionRange);

		// Assumed plugins are not visited, so they enter the state only if some other plugin's
		// dependencies reach them. expandRoots then strips them from the result.
		if (root.isAssume()) {
			// add assumed plugins
			context.assumed.addAll(plugins);
		} else if (root.isInclude()) {
			// traverse dependencies
			for (Plugin plugin : plugins) {
				visitPlugin(context, plugin);
			}
		} else if (root.isExclude()) {
			// add excluded plugins
			context.excluded.addAll(plugins);
		}
	}

	private void visitPlugin(ResolveContext context, Plugin plugin) {
		// Failures are recorded as errors so that the remaining roots and dependencies are still
		// visited.
		try {
			// Exclusion is checked at visit time, so an exclude root only blocks plugins visited
			// after it. The order of roots therefore matters.
			if (context.excluded.contains(plugin)) {
				// don't visit excluded
				return;
			}
			if (context.visited.contains(plugin)) {
				// don't revisit
				return;
			}

			// mark as visited
			context.visited.add(plugin);

			// get the manifest as a dictionary
			Dictionary<String,String> manifestDictionary = new Hashtable<String,String>();
			Manifest manifest = plugin.getManifest();
			if (manifest != null) {
				for (String key :  manifest.getHeaderNames()) {
					manifestDictionary.put(key, manifest.getHeader(key));
				}
			} else {
				// synthesize manifest dictionary
				manifestDictionary.put("Manifest-Version", "1.0");
				manifestDictionary.put("Bundle-ManifestVersion", "2");
				manifestDictionary.put("Bundle-SymbolicName", plugin.getSymbolicName());
				manifestDictionary.put("Bundle-Version", plugin.getVersion().toString());
				addWarning(new LaunchException(Res.format(
						Res.PLUGIN_CLOSURE_SYNTHESIZED_MANIFEST_WARNING,
						plugin.getFile())));
			}

			// get the manifest location as a string
			String location = plugin.getFile().toString();

			// create bundle description...
			BundleDescription bd = context.factory.createBundleDescription(context.state,
					manifestDictionary, location, context.nextId += 1);

			// ...and add to state
			context.state.addBundle(bd);

			// associate the bundle description with the plugin for later reference
			bd.setUserObject(plugin);

			// FRAGMENTS...
			FragmentHost fragmentHost = plugin.getFragmentHost();
			// A fragment pulls in every host version in range, and a host pulls in all its
			// fragments. The resolver chooses among them.
			if (fragmentHost != null) {
				// is a fragment
				String symbolicName = fragmentHost.getSymbolicName();
				VersionRange versionRange = fragmentHost.getVersionRange();
				// ...traverse fragment host
				List<Plugin> plugins = installation.getPlugins(symbolicName, versionRange);
				for (Plugin depPlugin : plugins) {
					visitPlugin(context, depPlugin);
				}
			} else {
				// is a host
				// ...traverse fragments
				List<Plugin> depPlugins = installation.getFragments(plugin);
				for (Plugin depPlugin : depPlugins) {
					visitPlugin(context, depPlugin);
				}
			}

			// REQUIRES...
			List<RequireBundle> required = installation.getRequired(plugin);
			for (RequireBundle requiredBundle : required) {
				// get symbolic name and version range of required plugin
				String symbolicName = requiredBundle.getSymbolicName();
				VersionRange versionRange = requiredBundle.getVersionRange();

				// traverse required plugins
				for (Plugin depPlugin : installation.getPlugins(symbolicName, versionRange)) {
					// All matching versions are visited, not just the highest.
					visitPlugin(context, depPlugin);
				}
			}

			// IMPORTS...
			List<ImportPackage> imports = installation.getImports(plugin);
			for (ImportPackage imp : imports) {
				visitExportedPackage(context, imp.getPackage(), imp.getVersion());
			}

			// EXTENSIONS...
			for (Extension extension : plugin.getExtensions()) {
				String point = extension.getPoint();
				// ...ignore if not our extension point
				if (!"com.tibco.neo.launch.plugin".equals(point)) {
					continue;
				}
				// ...get the extension element
				Element element = extension.getElement();
				if (element == null) {
					continue;
				}
				for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						// element
						String name = node.getNodeName();
						if ("osgi-require".equals(name)) {
							// required OSGi plugin
							String rootParam = ((Element)node).getAttribute("root");
							if (rootParam != null) {
								// ...process the  plugin root to add new roots
								try {
									// Nested roots are visited immediately and also recorded in
									// context.roots for expansion. A bad root adds an error, and
									// the siblings continue.
									visitRoot(context, Root.parseRoot(rootParam));
								} catch (LaunchException e) {
									addError(e);
								} catch (Throwable e) {
									addError(new LaunchException(e));
								}
							}
						}
					}
				}
			}
		} catch (LaunchException e) {
			// Launch
			addError(e);
		} catch (Throwable e) {
			// other exception
			addError(new LaunchException(e));
		}
	}

	/**
	 * Add plugins that supply exported packages
	 * that are in the range of {@code versionRange}
	 * or all plugins exporting the package if
	 * {@code versionRange == null}.
	 * @param context the resolver context
	 * @param packageName a package name
	 * @param versionRange a version range, may be null
	 */
	private void visitExportedPackage(ResolveContext context, String packageName, VersionRange versionRange) {
		List<ExportPackage> exports = installation.getExportPackages(packageName);
		for (ExportPackage export : exports) {
			Version packageVersion = export.getVersion();
			// A null range accepts any exported version.
			if (versionRange != null && !versionRange.contains(packageVersion)) {
				// not in range
				continue;
			}
			visitPlugin(context, export.getPlugin());
		}
	}

	//————— Resolve the state and collect results —————//

	/**
	 * Resolve the context's model.
	 */
	private void resolveState(ResolveContext context) {
		context.state.resolve(false);
	}

	/**
	 * Re-query the state to get plugins and fragments matching roots.
	 * @param context the resolve context
	 */
	private void expandRoots(ResolveContext context) {
		// traverse roots to get resolved plugins and fragments
		for (Root root : context.roots) {
			expandRoot(context, root);
		}

		// remove any assume plugins
		for (Iterator<?> i = context.resolvedDescriptions.iterator(); i.hasNext(); ) {
			// Assumed plugins may have been expanded as prerequisites; they are dropped here so
			// they never reach pluginList.
			BundleDescription bd = (BundleDescription) i.next();
			Plugin plugin = (Plugin) bd.getUserObject();
			if (context.assumed.contains(plugin)) {
				i.remove();
			}
		}
	}

	/**
	 * Expand a single root.
	 * @param context the resolve context
	 * @param root a root, non-null
	 */
	private void expandRoot(ResolveContext context, Root root) {
		if (root instanceof ExtensionRoot) {
			expandExtensionRoot(context, (ExtensionRoot)root);
		} else if (root instanceof InstallationRoot) {
			// This expands every resolved bundle in the state, whichever root brought it in.
			expandInstallation(context);
		} else if (root instanceof PluginRoot) {
			expandPluginRoot(context, (PluginRoot)root);
		}
	}

	/**
	 * Expands an extension point root.
	 * @param context the resolve context
	 * @param root an extension point root
	 */
	private void expandExtensionRoot(ResolveContext context, ExtensionRoot root) {
		String extensionPoint = root.getExtensionPoint();
		for (Plugin plugin : installation.getExtensionPlugins(extensionPoint)) {
			String symbolicName = plugin.getSymbolicName();
			Version version = plugin.getVersion();
			// The lookup needs an exact version match, converted through the string form.
			BundleDescription bd = context.state.getBundle(symbolicName,
					new org.osgi.framework.Version(version.toString()));
			if (bd != null) {
				expandBundle(context, bd);
			} else {
				addError(new LaunchException(Res.format(
						Res.PLUGIN_CLOSURE_PLUGIN_NOT_IN_STATE_ERROR,
						plugin.getFile())));
			}
		}
	}

	/**
	 * Expands an installation root.
	 * @param context the resolve context
	 */
	private void expandInstallation(ResolveContext context) {
		BundleDescription[] resolved = context.state.getResolvedBundles();
		for (BundleDescription bd : resolved) {
			expandBundle(context, bd);
		}
	}

	/**
	 * Expands a plugin root.
	 * @param context the resolve context
	 * @param root a plugin root
	 */
	private void expandPluginRoot(ResolveContext context, PluginRoot root) {
		if (root.isExclude()) {
			// won't be in state
			return;
		}
		String symbolicName = root.getSymbolicName();
		VersionRange versionRange = root.getVersionRange();
		BundleDescription bd = findBundle(context, symbolicName, versionRange);
		if (bd != null) {
			// A fragment root expands its resolved hosts instead. The fragment then arrives
			// through the host's attached fragments, so an unattached fragment is left out.
			HostSpecification hs = bd.getHost();
			if (hs != null) {
				// is a fragment
				BundleDescription[] hosts = hs.getHosts();
				for (BundleDescription host : hosts) {
					expandBundle(context, host);
				}
			} else {
				// is not a fragment
				expandBundle(context, bd);
			}
		}
	}

	/**
	 * Finds a bundle in {@code context.state} with {@code symbolicName}
	 * and a version in {@code versionRange} if non-null. If there
	 * are multiple
	 * choices then the one with the highest version is returned.
	 * @param context the resolve context
	 * @param  symbolicName a symbolic name, non-null
	 * @param  versionRange a version range, may be null
	 * @return a matching bundle, may be null
	 */
	private BundleDescription findBundle(ResolveContext context, String symbolicName, VersionRange versionRange) {
		BundleDescription result = null;
		Plugin latest = null;
		for (BundleDescription bd : context.state.getBundles(symbolicName)) {
			Plugin plugin = (Plugin) bd.getUserObject();
			Version version = plugin.getVersion();
			if (versionRange != null && !versionRange.contains(version)) {
				// not matching range
				continue;
			}
			// On equal versions, the first bundle found is kept.
			if (latest == null || latest.getVersion().lessThan(plugin.getVersion())) {
				latest = plugin;
				result = bd;
			}
		}
		// No match adds an error, and the caller receives null.
		if (latest == null) {
			// none found
			if (versionRange != null) {
				addError(new LaunchException(Res.format(
						Res.PLUGIN_CLOSURE_SYMBOLIC_NAME_VERSION_RANGE_NOT_IN_STATE_ERROR,
						symbolicName, versionRange)));
			} else {
				addError(new LaunchException(Res.format(
						Res.PLUGIN_CLOSURE_SYMBOLIC_NAME_NOT_IN_STATE_ERROR,
						symbolicName)));
			}
		}
		return result;
	}

	/**
	 * Recursively expands a bundle and its prerequisites
	 * tracking done bundles in the context.
	 * @param context the resolve context
	 * @param bundleDescription a bundle description, non-null
	 */
	private void expandBundle(ResolveContext context, BundleDescription bundleDescription) {
		Plugin plugin = (Plugin) bundleDescription.getUserObject();
		// Unresolved bundles are marked processed but never added, so their prerequisites and
		// fragments are not walked from them.
		if (context.processed.contains(plugin)) {
			// done
			return;
		}

		// mark as done
		context.processed.add(plugin);

		// depth-first recurse
		StateHelper state = context.state.getStateHelper();
		if (bundleDescription.isResolved()) {
			// resolved bundle - add and recurse prerequisites and fragments
			context.resolvedDescriptions.add(bundleDescription);
			for (BundleDescription required : state.getPrerequisites(new BundleDescription[] { bundleDescription })) {
				// This skips the bundle itself should it appear among its own prerequisites.
				if (required != bundleDescription) {
					expandBundle(context, required);
				}
			}
			BundleDescription[] fragments2 = bundleDescription.getFragments();
			for (BundleDescription fragment : fragments2) {
				expandBundle(context, fragment);
			}
		}
	}

	/**
	 * Report any problems found in the state.
	 * @param context the resolve context
	 */
	private void reportResolverErrors(ResolveContext context) {
		for (BundleDescription bd : context.state.getBundles()) {
			if (!bd.isResolved()) {
				ResolverError[] errors = context.state.getResolverErrors(bd);
				for (ResolverError error : errors) {
					ResolverException e = ResolverException.valueOf(error, installation);
					// Singleton selection errors are not reported; all other resolver errors on
					// unresolved bundles are.
					if (!(e instanceof SingletonSelectionException)) {
						addError(e);
					}
				}
			}
		}
	}

	/**
	 * Collect the start levels of all plugin roots.
	 * @param context the resolve context
	 */
	private void collectStartLevels(ResolveContext context) {
		// Start levels come only from roots added through addRoot. Roots reached through
		// osgi-require elements live in context.roots and are not consulted here.
		for (Root root : roots) {
			if (root instanceof PluginRoot) {
				addStartLevel(context, (PluginRoot)root);
			}
		}
	}

	/**
	 * Add all matching plugins from {@code pluginList}
	 * to the start level specified in {@code root}.
	 * @param context the resolve context
	 * @param root a root, non-null
	 */
	private void addStartLevel(ResolveContext context, PluginRoot root) {
		Integer level = root.getStartLevel();
		if (level == null) {
			// no start level
			return;
		}
		String symbolicName = root.getSymbolicName();
		VersionRange versionRange = root.getVersionRange();
		// Only plugins already in pluginList get start levels, so this must run after pluginList
		// is built, and a flattened-away version gets no level.
		for (Plugin plugin : pluginList) {
			if (!symbolicName.equals(plugin.getSymbolicName())) {
				continue;
			}
			Version version = plugin.getVersion();
			if (versionRange != null && !versionRange.contains(version)) {
				// doesn't match range
				continue;
			}
			Set<Plugin> set = context.startLevels.get(level);
			if (set == null) {
				context.startLevels.put(level, set = new LinkedHashSet<Plugin>());
			}
			set.add(plugin);
		}
	}

	//════════ Class path support ════════//

	/**
	 * Add class path entries for a list of plugins, perhaps
	 * including fragments..
	 * @param out the output, non-null
	 * @param plugins a list of plugins, non-null
	 */
	private void addClassPath(Set<File> out, List<Plugin> plugins) {
		try {
			// collect bundle class paths for all plugins
			Set<String> classPaths = new LinkedHashSet<String>();
			for (Plugin plugin : plugins) {
				classPaths.addAll(plugin.getBundleClasspaths());
			}
			// add bundle class paths
			for (Plugin plugin : plugins) {
				File file = plugin.getFile();
				for (String classPath : classPaths) {
					if (".".equals(classPath)) {
						// definition for surrounding directory
						out.add(file);
					} else if (plugin.getPaths().contains(classPath)) {
						// definition for embedded JAR?
						if (plugin.isJar()) {
							// embedded JAR - cannot add to class path
							addError(new LaunchException(Res.format(
									Res.PLUGIN_CLOSURE_EMBEDDED_JAR_CLASS_PATH_ERROR,
									file, classPath)));
						} else {
							//  existing embedded directory
							File subFile = new File(file, classPath);
							out.add(canonical(subFile));
						}
					}
				}
			}
		} catch (LaunchException e) {
			// Launch
			addError(e);
		} catch (Throwable e) {
			// other exception
			addError(new LaunchException(e, Res.format(Res.PLUGIN_CLOSURE_ERROR)));
		}
	}

	/**
	 * Add library path directories for a list of plugins
	 * that contain native code. Optionally include fragments.
	 * @param out the output, non-null
	 * @param plugins a list of plugins, non-null
	 * @param frameworkProperties framework properties, non-null
	 */
	private void addLibraryPath(Set<File> out, List<Plugin> plugins, FrameworkProperties frameworkProperties) {
		// One failure, such as an invalid selection filter, ends the scan for the remaining
		// plugins in this group.
		try {
			for (Plugin plugin : plugins) {
				List<BundleNativeCode> candidates = null;
				Version frameworkOSVersion;
				try {
					// If the version cannot be parsed, the value stays null and the os-version
					// check is skipped.
					frameworkOSVersion = new Version(frameworkProperties.getProperty("org.osgi.framework.os.version")); //$NON-NLS-1$
				} catch (Throwable e) {
					frameworkOSVersion = null;
				}
				for (BundleNativeCode nativeCode : plugin.getBundleNativeCode()) {
					// check os-name
					String osName = nativeCode.getOSName();
					// Entries without an osname or processor never match.
					if (osName == null || !AliasResolver.osNameMatchesCurrentOS(osName)) {
						continue;
					}

					// check processor
					String processor = nativeCode.getProcessor();
					if (processor == null || !AliasResolver.processorNameMatchesCurrentProcessor(processor)) {
						continue;
					}

					// check os-version
					VersionRange osVersionRange = nativeCode.getOSVersion();
					if (frameworkOSVersion != null && osVersionRange != null) {
						if (!osVersionRange.contains(frameworkOSVersion)) {
							continue;
						}
					}

					// check language
					String language = nativeCode.getLanguage();
					if (language != null) {
						// A missing language property never equals a declared language, so such
						// entries are skipped.
						if (!language.equalsIgnoreCase(frameworkProperties.getProperty("org.osgi.framework.language"))) {
							continue;
						}
					}

					// check selection filter
					String selectionFilter = nativeCode.getSelectionFilter();
					if (selectionFilter != null) {
						if (!FrameworkUtil.createFilter(selectionFilter).match((Dictionary<String, ?>) (Dictionary<?, ?>) frameworkProperties)) {
							continue;
						}
					}

					// add possible match
					if (candidates == null) {
						candidates = new ArrayList<BundleNativeCode>();
					}
					candidates.add(nativeCode);
				}

				// match found in primary...
				if (candidates != null) {
					// select highest priority native
					Collections.sort(candidates);
					BundleNativeCode selected = candidates.get(0);
					File file = plugin.getFile();
					for (String name : selected.getLibraries()) {
						// patch up relative path and add parent directory to
						// library path
						File libT = new File(file, name);
						// The parent directory goes on the library path. For example, plugin /p
						// with library os/linux/libx.so adds /p/os/linux.
						out.add(canonical(libT).getParentFile());
					}
				}
			}
		} catch (LaunchException e) {
			// Launch
			addError(e);
		} catch (Throwable e) {
			// other exception
			addError(new LaunchException(e, Res.format(Res.PLUGIN_CLOSURE_ERROR)));
		}
	}

	/**
	 * Clean up a file to have a canonical path.
	 * @param file a file
	 * @return the file's canonical file, or the original
	 *         file if an exception occurs.
	 */
	private File canonical(File file) {
		try {
			// If canonicalization fails, the file is returned unchanged.
			file = file.getCanonicalFile();
		} catch (Throwable t) {
			;
		}
		return file;
	}
}
