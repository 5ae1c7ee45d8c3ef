/*
 * Collects plugins found in sites into several indexes that are all guarded by a lock on this
 * instance: by tag, by file, by symbolic name, in one sorted list, and in per-package export and
 * import lists, fragment-to-host links, extension points and extensions. addSites and addSite read
 * a site's plugin files and pass each one to addPlugin(File), which builds a Plugin and hands it
 * to addPlugin(Plugin). That method reads all metadata first and then updates every index in one
 * locked step. Metadata failures are stored as errors and duplicate tags as warnings in the
 * inherited cache. Query methods return unmodifiable lists or shared empty constants, and list
 * prints the whole model as an indented tree.
 */
package com.tibco.neo.launch.model;

import com.tibco.neo.launch.LaunchException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class to represent (sites + plugins) and their meta-data in aggregate.
 * Internal operation and visibility are synchronized on this instance.
 * 
 * @see Site
 * @see Plugin
 */
public class Installation extends ExceptionCache {
	/**
	 * Equivalent to Installation(null).
	 * 
	 * @see Installation#Installation(FrameworkProperties)
	 */
	public Installation () {
		this(null);
	}

	/**
	 * Constructs an empty installation.  
	 */
	public Installation (final FrameworkProperties frameworkProperties) {
		// A null argument is replaced with a default FrameworkProperties, so
		// getFrameworkProperties never returns null.
		this.frameworkProperties = frameworkProperties == null ? new FrameworkProperties() : frameworkProperties;
		// Every index starts empty; clear must reset this same set of collections so that the
		// indexes stay consistent with each other.
		sites = new ArrayList<Site> ();
		pluginsByTag = new HashMap<Tag, Plugin>();
		pluginsByFile = new HashMap<File, Plugin> ();
		plugins = new ArrayList<Plugin> ();
		pluginsByName = new HashMap<String, List<Plugin>> ();
		requiredBundlesByPlugin = new HashMap<Plugin, List<RequireBundle>> ();
		importsByPlugin = new HashMap<Plugin, List<ImportPackage>> ();
		exportsByPackage = new HashMap<String, List<ExportPackage>> ();
		importsByPackage = new HashMap<String, List<ImportPackage>> ();
		fragmentsByHost = new HashMap<Plugin, List<Plugin>> ();
		fragments = new ArrayList<Plugin> ();
		extensionPointsByName = new HashMap<String, List<ExtensionPoint>> ();
		extensionsByPoint = new HashMap<String, List<Extension>> ();
	}
	
	/**
	 * Returns the frameworkProperties for this installation.
	 * 
	 * @return the frameworkProperties for this installation.
	 */
	public FrameworkProperties getFrameworkProperties () {
		return frameworkProperties;
	}

	/* (non-Javadoc)
	 * @see com.tibco.neo.launch.model.ExceptionCache#clear()
	 */
	@Override
	public void clear () {
		// Everything is emptied under the instance lock, so a reader holding the lock never sees
		// some indexes emptied and others still filled.
		synchronized (this) {
			super.clear();
			sites.clear();
			pluginsByTag.clear();
			pluginsByFile.clear();
			plugins.clear();
			pluginsByName.clear();
			requiredBundlesByPlugin.clear();
			importsByPlugin.clear();
			exportsByPackage.clear();
			importsByPackage.clear();
			fragmentsByHost.clear();
			fragments.clear();
			extensionPointsByName.clear();
			extensionsByPoint.clear();
		}
	}

	/**
	 * Adds all sites specified by the given list of site paths.
	 * 
	 * @param sitePath a list of site paths
	 */
	public void addSites (final String sitePath) {
		// Sites are added one at a time in list order, so plugins from earlier sites are
		// registered first and win duplicate-tag conflicts.
		final List<Site> siteList = Site.parseSiteList(sitePath);
		for (final Site site : siteList) {
			addSite(site);
		}
	}
	
	/**
	 * Adds the given site. No harm if the site is <code>null</code>.
	 * 
	 * @param site the site to add
	 */
	public void addSite (final Site site) {
		// A null site is ignored.
		if (site == null) {
			return;
		}
		synchronized (this) {
			// The site is recorded before its files are read, so getSites lists it even when
			// reading its plugin files fails.
			sites.add(site);
			List<File> files = null;
			try {
				files = site.getPluginFiles();
			} catch (final Throwable e) {
				// Any failure while listing files becomes a stored error; the site then
				// contributes no plugins and no exception reaches the caller.
				addError(new LaunchException(e, Res.format(Res.INSTALLATION_ADD_SITE_ERROR, site.getSiteDirectory())));
			}
			if (files != null) {
				for (final File file : files) {
					addPlugin(file);
				}
			}
		}
	}
	
	/**
	 * Returns an immutable list of all sites in order of specification.
	 * 
	 * @return an immutable list of all sites in order of specification
	 */
	public List<Site> getSites () {
		synchronized (this) {
			// Collections.unmodifiableList is a read-only view of the live list, so later addSite
			// calls show through it.
			return Collections.<Site>unmodifiableList(sites);
		}
	}
	
	/**
	 * Returns the Plugin built from the file, or null when the file is null or construction fails
	 * (the failure is stored as an error). A plugin rejected as a duplicate by addPlugin(Plugin)
	 * is still returned.
	 */
	public Plugin addPlugin (final File file) {
		if (file == null) {
			return null;
		}
		Plugin plugin = null;
		synchronized (this) {
			try {
				plugin = new Plugin(file);
			} catch (final Throwable e) {
				addError(new LaunchException(e, Res.format(Res.INSTALLATION_CREATE_PLUGIN_ERROR, file)));
			}
			if (plugin != null) {
				addPlugin(plugin);
			}
		}
		return plugin;
	}
	
	/**
	 * Registers one plugin in every index. A null plugin is ignored.
	 */
	public void addPlugin (final Plugin plugin) {
		if (plugin == null) {
			return;
		}
		File file = null;
		String symbolicName = null;
		Version version = null;
		Tag tag = null;
		List<RequireBundle> requireBundles = null;
		List<ExportPackage> exportPackages = null;
		List<ImportPackage> importPackages = null;
		FragmentHost fragmentHost = null;
		List<ExtensionPoint> extensionPoints = null;
		List<Extension> extensions = null;
		// All metadata is read before the lock is taken. If any getter throws, an error is stored
		// and the method returns with no index touched, so no plugin is ever half-registered.
		try {
			file = plugin.getFile();
			symbolicName = plugin.getSymbolicName();
			version = plugin.getVersion();
			tag = plugin.getTag();
			requireBundles = plugin.getRequireBundles();
			exportPackages = plugin.getExportPackages();
			importPackages = plugin.getImportPackages();
			fragmentHost = plugin.getFragmentHost();
			extensionPoints = plugin.getExtensionPoints();
			extensions = plugin.getExtensions();
		} catch (final Throwable e) {
			addError(new LaunchException(e, Res.format(Res.INSTALLATION_METADATA_ERROR, plugin.getFile())));
			return;
		}
		synchronized (this) {
			final Plugin duplicatePlugin = pluginsByTag.get(tag);
			// Prohibit plugins of identical symbolic name and version
			if (duplicatePlugin != null) {
				// The first plugin registered with a tag is kept. A later plugin with the same tag
				// is stored as a warning naming both plugins and changes no index.
				addWarning(new DuplicatePluginException(duplicatePlugin, plugin));
				return;
			}
			pluginsByTag.put(tag, plugin);
			pluginsByFile.put(file, plugin);
			// binarySearch returns the match index, or -(insertionPoint)-1 when there is no match;
			// adding 1 and taking the absolute value gives the insertion point. Example: with no
			// match and insertion point 3 it returns -4, then -3, then 3. With an equal element at
			// index 2 it returns 2, then 3, so the new plugin goes after it. Either way the list
			// stays in Plugin's natural order.
			plugins.add(Math.abs(Collections.binarySearch(plugins, plugin) + 1), plugin);
			// This local list shadows the field and holds every version registered under one
			// symbolic name, kept sorted the same way.
			List<Plugin> plugins = pluginsByName.get(symbolicName);
			if (plugins == null) {
				pluginsByName.put(symbolicName, plugins = new ArrayList<Plugin> ());
			}
			plugins.add(Math.abs(Collections.binarySearch(plugins, plugin) + 1), plugin);
			// NB:  Using a list ensures iteration order.
			requiredBundlesByPlugin.put(plugin, requireBundles);
			// Exports are appended per package name in registration order; a package exported by
			// several plugins gets one entry per exporter.
			for (final ExportPackage exportPackage : exportPackages) {
				final String packageName = exportPackage.getPackage();
				List<ExportPackage> packages = exportsByPackage.get(packageName);
				if (packages == null) {
					exportsByPackage.put(packageName, packages = new ArrayList<ExportPackage> ());
				}
				packages.add(exportPackage);
			}
			// The plugin's import list is stored as given, and each import is also appended to its
			// package's list, mirroring the export index.
			importsByPlugin.put(plugin, importPackages);
			for (final ImportPackage importPackage : importPackages) {
				final String packageName = importPackage.getPackage();
				List<ImportPackage> packages = importsByPackage.get(packageName);
				if (packages == null) {
					importsByPackage.put(packageName, packages = new ArrayList<ImportPackage> ());
				}
				packages.add(importPackage);
			}

			// NB:  installation is parsed to handle out of order source file processing
			if (fragmentHost == null) {
				// New host; parse fragments
				for (final Plugin fragment : fragments) {
					// A plugin with no host header is treated as a host. Every fragment seen so
					// far is linked to it if the fragment names this symbolic name and either
					// gives no version range or a range containing this version. With the branch
					// below, this makes linking independent of the order in which hosts and
					// fragments arrive.
					final FragmentHost host = fragment.getFragmentHost();
					if (!symbolicName.equals(host.getSymbolicName())) {
						// different name
						continue;
					}
					final VersionRange versionRange = host.getVersionRange();
					if ((versionRange != null) && !versionRange.contains(version)) {
						// out of range
						continue;
					}
					List<Plugin> fragmentList = fragmentsByHost.get(plugin);
					if (fragmentList == null) {
						fragmentsByHost.put(plugin, fragmentList = new ArrayList<Plugin> ());
					}
					fragmentList.add(fragment);
				}
			} else {
				// New fragment; parse hosts
				fragments.add(plugin);
				// A new fragment is linked to each host already registered under the named
				// symbolic name that passes the same range check. Hosts that arrive later are
				// linked by the branch above.
				final String name = fragmentHost.getSymbolicName();
				List<Plugin> hosts = pluginsByName.get(name);
				if (hosts != null) {
					final VersionRange versionRange = fragmentHost.getVersionRange();
					for (final Plugin host : hosts) {
						if ((versionRange == null) || versionRange.contains(host.getVersion())) {
							List<Plugin> fragmentList = fragmentsByHost.get(host);
							if (fragmentList == null) {
								fragmentsByHost.put(host, fragmentList = new ArrayList<Plugin> ());
							}
							fragmentList.add(plugin);
						}
					}
				}
			}
			
			for (final ExtensionPoint extensionPoint : extensionPoints) {
				// Extension points are keyed by the declaring plugin's symbolic name, a dot and
				// the id. For example, plugin a.b with id views gives a.b.views. Points without an
				// id are skipped, and several versions of one plugin add to the same key.
				final String extensionPointId = extensionPoint.getId();
				if (extensionPointId == null) {
					continue;
				}
				final String extensionPointName = symbolicName + '.' + extensionPointId;
				List<ExtensionPoint> extensionPointList = extensionPointsByName.get(extensionPointName);
				if (extensionPointList == null) {
					extensionPointsByName.put(extensionPointName, extensionPointList = new ArrayList<ExtensionPoint> ());
				}
				extensionPointList.add(extensionPoint);
			}
			
			for (final Extension extension : extensions) {
				// Extensions are keyed by their point string exactly as written, with no prefix
				// added, so they share a key with an extension point only when they name its full
				// dotted name.
				final String extensionPoint = extension.getPoint();
				if (extensionPoint == null) {
					continue;
				}
				List<Extension> extensionList = extensionsByPoint.get(extensionPoint);
				if (extensionList == null) {
					extensionsByPoint.put(extensionPoint, extensionList = new ArrayList<Extension> ());
				}
				extensionList.add(extension);
			}
		}
	}

	/**
	 * Equivalent to getPlugins(symbolicName, versionRange).size() > 0 ? getPlugins(symbolicName, versionRange).get(0) : null.
	 * 
	 * @param symbolicName
	 * @param versionRange
	 * @return equivalent to getPlugins(symbolicName, versionRange).size() > 0 ? getPlugins(symbolicName, versionRange).get(0) : null
	 */
	public Plugin getPlugin (final String symbolicName, final VersionRange versionRange) {
		// Takes the first entry of the sorted per-name list that falls in the range, or returns
		// null when none does.
		synchronized (this) {
			final List<Plugin> plugins = getPlugins(symbolicName, versionRange);
			final Plugin plugin = plugins.size() > 0 ? plugins.get(0) : null;
			return plugin;
		}
	}

	public Plugin getPlugin (final String symbolicName, final Version version) {
		// Builds a Tag so that the lookup matches the exact name and version; null when no such
		// plugin exists.
		return this.getPlugin(new Tag(symbolicName, version));
	}
	
	public Plugin getPlugin (final Tag tag) {
		synchronized (this) {
			return pluginsByTag.get(tag);
		}
	}
	
	public Plugin getPlugin (final File file) {
		synchronized (this) {
			return pluginsByFile.get(file);
		}
	}
	
	/**
	 * Returns an immutable list of all plugins in sorted order.
	 * 
	 * @return an immutable list of all plugins in sorted order
	 */
	public List<Plugin> getPlugins () {
		synchronized (this) {
			// The list is copied under the lock, so the caller gets a fixed snapshot that later
			// additions do not change.
			return Collections.<Plugin>unmodifiableList(new ArrayList<Plugin> (plugins));
		}
	}
	
	/**
	 * Equivalent to getPlugins(symbolicName, <code>null</code>).
	 * 
	 * @param symbolicName
	 * @return equivalent to getPlugins(symbolicName, <code>null</code>)
	 */
	public List<Plugin> getPlugins (final String symbolicName) {
		return getPlugins(symbolicName, (VersionRange)null);
	}
	
	/**
	 * Returns an immutable list of all installed plugins that are named by <code>symbolicName</code> (if it is non-<code>null</code>) and 
	 * with versions in the range <code>versionRange</code> (or unconstrained by versions, if the latter is <code>null</code>).
	 * 
	 * @param symbolicName
	 * @param versionRange
	 * @return an immutable list of all installed plugins that are named by <code>symbolicName</code> (if it is non-<code>null</code>) and 
	 *         with versions in the range <code>versionRange</code> (or unconstrained by versions, if the latter is <code>null</code>)
	 */
	public List<Plugin> getPlugins (final String symbolicName, final VersionRange versionRange) {
		if (symbolicName == null) { 
			// A null name gives the shared empty list rather than null.
			return Installation.EMPTY_PLUGINS;
		}
		synchronized (this) {
			final List<Plugin> plugins = pluginsByName.get(symbolicName);
			if (plugins != null) {
				if (versionRange != null) {
					// Filtering keeps the sorted order of the per-name list.
					final List<Plugin> copy = new ArrayList<Plugin>();
					for (final Plugin plugin : plugins) {
						if (!versionRange.contains(plugin.getVersion())) {
							// out of range
							continue;
						}
						copy.add(plugin);
					}
					return Collections.unmodifiableList(copy);
				} else {
					// Return a shallow copy of the list
					return Collections.<Plugin>unmodifiableList(new ArrayList<Plugin> (plugins));
				}
			}
			return Installation.EMPTY_PLUGINS;
		}
	}

	/**
	 * One shared unmodifiable empty list is returned wherever there are no plugins to report.
	 */
	private static final List<Plugin> EMPTY_PLUGINS = Collections.<Plugin>unmodifiableList(new ArrayList<Plugin> ());

	/**
	 * Returns the fragments linked to this host, or the empty constant when the plugin is null or
	 * has none.
	 */
	public List<Plugin> getFragments (final Plugin plugin) {
		List<Plugin> fragments = null;
		if (plugin != null) {
			synchronized (this) {
				fragments = fragmentsByHost.get(plugin);
			}
		}
		if (fragments == null) {
			fragments = Installation.EMPTY_PLUGINS;
		}
		return fragments;
	}
	
	/**
	 * Returns the plugin's Require-Bundle entries as stored by addPlugin, or the empty constant
	 * when the plugin is null or unknown.
	 */
	public List<RequireBundle> getRequired (final Plugin plugin) {
		List<RequireBundle> requiredBundles = null;
		if (plugin != null) {
			synchronized (this) {
				requiredBundles = requiredBundlesByPlugin.get(plugin);
			}
		}
		if (requiredBundles == null) {
			requiredBundles = Installation.EMPTY_REQUIRE_BUNDLES;
		}
		return requiredBundles;
	}

	private static final List<RequireBundle> EMPTY_REQUIRE_BUNDLES = Collections.<RequireBundle>unmodifiableList(new ArrayList<RequireBundle> ());
	private Map<Plugin, List<RequireBundle>> requiredBundlesByPlugin;
	
	/**
	 * Returns the plugin's import entries as stored by addPlugin, or the empty constant when the
	 * plugin is null or unknown.
	 */
	public List<ImportPackage> getImports (final Plugin plugin) {
		List<ImportPackage> importedPackages = null;
		if (plugin != null) {
			synchronized (this) {
				importedPackages = importsByPlugin.get(plugin);
			}
		}
		if (importedPackages == null) {
			importedPackages = Installation.EMPTY_IMPORT_PACKAGES;
		}
		return importedPackages;
	}

	private static final List<ImportPackage> EMPTY_IMPORT_PACKAGES = Collections.<ImportPackage>unmodifiableList(new ArrayList<ImportPackage> ());
	private Map<Plugin, List<ImportPackage>> importsByPlugin;

	public List<String> getPackages () {
		synchronized (this) {
			// A set merges exported and imported names, so a package appears once even when it is
			// both exported and imported, and also appears when it is only imported. The result is
			// sorted alphabetically.
			final Set<String> packages = new HashSet<String> (exportsByPackage.keySet());
			packages.addAll(importsByPackage.keySet());
			final ArrayList<String> packageList = new ArrayList<String> (packages);
			Collections.sort(packageList);
			return Collections.<String>unmodifiableList(packageList);
		}
	}
	
	public List<String> getExportPackages () {
		synchronized (this) {
			final ArrayList<String> packageList = new ArrayList<String> (exportsByPackage.keySet());
			Collections.sort(packageList);
			return Collections.<String>unmodifiableList(packageList);
		}
	}

	public List<ExportPackage> getExportPackages (final String packageName) {
		synchronized (this) {
			final List<ExportPackage> packages = exportsByPackage.get(packageName);
			if ((packages != null) && (packages.size() > 0)) {
				// Callers get a copy, so later registrations do not change a list they already
				// hold.
				return Collections.<ExportPackage>unmodifiableList(new ArrayList<ExportPackage> (packages));
			}
			return EMPTY_EXPORT_PACKAGES;
		}
	}
	
	private static final List<ExportPackage> EMPTY_EXPORT_PACKAGES = Collections.<ExportPackage>unmodifiableList(new ArrayList<ExportPackage> ());
	private Map<String, List<ExportPackage>> exportsByPackage;

	public List<String> getImportPackages () {
		synchronized (this) {
			final ArrayList<String> packageList = new ArrayList<String> (importsByPackage.keySet());
			Collections.sort(packageList);
			return Collections.<String>unmodifiableList(packageList);
		}
	}

	public List<ImportPackage> getImportPackages (final String packageName) {
		synchronized (this) {
			final List<ImportPackage> packages = importsByPackage.get(packageName);
			if ((packages != null) && (packages.size() > 0)) {
				return Collections.<ImportPackage>unmodifiableList(new ArrayList<ImportPackage> (packages));
			}
			return EMPTY_IMPORT_PACKAGES;
		}
	}

	private Map<String, List<ImportPackage>> importsByPackage;
	/**
	 * Maps each host plugin to the fragments linked to it, in the order they were linked.
	 */
	private Map<Plugin, List<Plugin>> fragmentsByHost;
	/**
	 * Every plugin that has a fragment host header, in registration order; scanned whenever a new
	 * host arrives.
	 */
	private List<Plugin> fragments;

	public List<String> getExtensionPoints () {
		synchronized (this) {
			// Unites declared point names with the point names used by extensions, so a point that
			// is only extended and never declared is still listed.
			final Set<String> extensionPoints = new HashSet<String> (extensionPointsByName.keySet());
			extensionPoints.addAll(extensionsByPoint.keySet());
			final ArrayList<String> extensionPointList = new ArrayList<String> (extensionPoints);
			Collections.sort(extensionPointList);
			return Collections.<String>unmodifiableList(extensionPointList);
		}
	}
	
	/**
	 * For each symbolic name that extends the point, keeps only the plugin with the highest
	 * version. Example: extensions from a 1.0, then a 2.0, then a 1.5: 1.0 is replaced because 1.0
	 * >= 2.0 is false, and 2.0 is kept because 2.0 >= 1.5. The result follows HashMap order, not
	 * any sort.
	 */
	public List<Plugin> getExtensionPlugins (final String point) {
		List<Plugin> plugins = null;
		final Map<String, Plugin> pluginsByName = new HashMap<String, Plugin> ();
		synchronized (this) {
			final List<Extension> extensions = extensionsByPoint.get(point);
			if (extensions != null) {
				for (final Extension extension : extensions) {
					final Plugin plugin = extension.getPlugin();
					final String name = plugin.getSymbolicName();
					final Plugin existingPlugin = pluginsByName.get(name);
					if ((existingPlugin == null) || 
							!existingPlugin.getVersion().greaterThanOrEqualTo(plugin.getVersion())) {
						pluginsByName.put(name, plugin);
					}
				}
			}
			if (pluginsByName.size() > 0) {
				plugins = new ArrayList<Plugin> (pluginsByName.values());
			}
		}
		return (plugins != null) ? Collections.<Plugin>unmodifiableList(plugins) : EMPTY_PLUGINS;
	}
	
	/**
	 * Keyed by name plus version; holds at most one plugin per tag because of the duplicate check
	 * in addPlugin.
	 */
	private Map<Tag, Plugin> pluginsByTag;
	private Map<String, List<Plugin>> pluginsByName;
	private Map<String, List<ExtensionPoint>> extensionPointsByName;
	private Map<String, List<Extension>> extensionsByPoint;
	private Map<File, Plugin> pluginsByFile;
	private List<Site> sites;
	/**
	 * All registered plugins in Plugin's natural order, maintained by binary-search insertion.
	 */
	private List<Plugin> plugins;
	private FrameworkProperties frameworkProperties;
	
	public void list () {
		list(System.out);
	}
	
	/**
	 * Locks the stream before the instance, so two list calls on the same stream do not
	 * interleave. The nested getters re-enter the instance lock, which Java monitors allow. Any
	 * failure while writing is ignored; the writer is flushed but not closed, so the caller's
	 * stream stays open.
	 */
	public void list (final OutputStream outputStream) {
		if (outputStream == null) {
			return;
		}
		synchronized (outputStream) {
			synchronized (this) {
				PrintWriter out = null;
				try {
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(outputStream)));
					writeLine(out, 0, "installation {");
					writeLine(out, 1, "plugins {");
					for (final Plugin plugin : plugins) {
						writeLine(out, 2, plugin.getTag() + " @" + plugin.getFile());
					}
					writeLine(out, 1, "}");
					writeLine(out, 1, "packages {");
					for (final String packageName : getPackages()) {
						writeLine(out, 2,  packageName + " {");
						final List<ExportPackage> exporters = getExportPackages(packageName);
						if (exporters.size() > 0) {
							writeLine(out, 3, "exported-by {");
							for (final ExportPackage exporter : exporters) {
								writeLine(out, 4, exporter.getPlugin() + "");
							}
							writeLine(out, 3, "}");
						}
						final List<ImportPackage> importers = getImportPackages(packageName);
						if (importers.size() > 0) {
							writeLine(out, 3, "imported-by {");
							for (final ImportPackage importer : importers) {
								writeLine(out, 4, importer.getPlugin() + "");
							}
							writeLine(out, 3, "}");
						}
						writeLine(out, 2, "}");
					}
					writeLine(out, 1, "}");
					writeLine(out, 1, "extension-points {");
					for (final String extensionPoint : getExtensionPoints()) {
						writeLine(out, 2, extensionPoint + " {");
						// A name from getExtensionPoints may only be an extension target, so this
						// lookup can return null and is checked before use.
						final List<ExtensionPoint> extensionProviders = extensionPointsByName.get(extensionPoint);
						if ((extensionProviders != null) && (extensionProviders.size() > 0)) {
							writeLine(out, 3, "provided-by {");
							for (final ExtensionPoint extensionProvider : extensionProviders) {
								writeLine(out, 4, extensionProvider.getPlugin().getTag().toString());
							}
							writeLine(out, 3, "}");
						}
						final List<Extension> extensionUsers = extensionsByPoint.get(extensionPoint);
						if ((extensionUsers != null) && (extensionUsers.size() > 0) && (extensionUsers.size() > 0)) {
							writeLine(out, 3, "extended-by {");
							for (final Extension extensionUser : extensionUsers) {
								writeLine(out, 4, extensionUser.getPlugin().getTag().toString());
							}
							writeLine(out, 3, "}");
						}
						writeLine(out, 2, "}");
					}
					writeLine(out, 1, "}");
					writeLine(out, 1, "errors {");
					// Each stored error prints its message, then its stack trace into the same
					// writer, then a closing brace.
					for (final Throwable error : getErrors()) {
						writeLine(out, 2, error.getMessage() + " {");
						error.printStackTrace(out);
						writeLine(out, 2, "}");
					}
					writeLine(out, 1, "}");
					writeLine(out, 1, "warnings {");
					for (final Throwable warning : getWarnings()) {
						writeLine(out, 2, warning.getMessage() + " {");
						warning.printStackTrace(out);
						writeLine(out, 2, "}");
					}
					writeLine(out, 1, "}");
					writeLine(out, 0, "}");
				} catch (final Throwable t) {
					// ignore
				} finally {
					if (out != null) {
						out.flush();
					}
				}
			}
		}
	}

	/**
	 * Each indentation level adds four spaces; for example, level 3 writes 12 spaces before the
	 * text.
	 */
	private void writeLine (final PrintWriter out, final int indentation, final String text) {
		for (int i = 0; i < indentation; i++) {
			out.print("    ");
		}
		out.print(text);
		out.println();
	}
	
}
