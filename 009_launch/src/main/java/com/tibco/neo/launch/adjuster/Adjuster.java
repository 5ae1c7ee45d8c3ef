/*
 * Reads a .tra configuration, resolves the plugin closure it names, and writes the configuration
 * back to a sibling ".adj" file. The command line selects the input, and the resolution is done by
 * constructing Adjuster instances. Each constructor fills four lists by resolving root tag files
 * against an Installation through a PluginClosure, then makes the lists read-only. main builds one
 * shared Installation from "tibco.sites" and passes it to up to three Adjusters, one each for the
 * flattener closure, the OSGi installs and the OSGi starts. Errors from the installation and the
 * closure are merged into this object's ExceptionCache.
 */
package com.tibco.neo.launch.adjuster;

import com.tibco.neo.launch.LaunchException;
import com.tibco.neo.launch.internal.Application;
import com.tibco.neo.launch.model.ExceptionCache;
import com.tibco.neo.launch.model.Installation;
import com.tibco.neo.launch.model.Plugin;
import com.tibco.neo.launch.model.PluginClosure;
import com.tibco.neo.launch.model.Tag;
import com.tibco.neo.launch.model.Version;
import com.tibco.neo.launch.model.VersionRange;
import com.tibco.neo.launch.tra.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A plugin closure resolver. Provides sorted classpath, librarypath, and plugins from a set of plugins.
 * <p>
 * On the command line:<br>
 * usage: adjuster -file &lt;config name&gt; [-wrapper] [-debug]<br>
 * Without -file, the config name is taken from the system property wrapper.tra.file.
 */
public class Adjuster extends ExceptionCache {

    /** Adjusts the plugin closure of a .tra file and writes the result to &lt;config name&gt;.adj. */
    public static void main(String[] args) {
        // Any Throwable raised during parsing, resolution or I/O reaches the catch at the end,
        // which prints it and exits with -1.
        try {
            boolean wrapper = false;

            // A first pass finds -wrapper anywhere in the arguments, so it takes effect even if it
            // comes after an unknown option.
            for (int h = 0; h < args.length; h++) {
                String arg = args[h];

                if (arg.startsWith("-")) {
                    arg = arg.substring(1);

                    if ("wrapper".equals(arg)) {
                        wrapper = true;
                    }
                }
            }

            String configName = null;

            // Process arguments
            int i = 0;

            while (i < args.length) {
                // nextArg reads args[i] and then i advances; the -file branch reads the following
                // value the same way.
                String arg = Application.nextArg(args, i++);
                if (arg.startsWith("-")) {
                    arg = arg.substring(1);

                    if ("debug".equals(arg)) {
                        // Pauses ten seconds (10000 ms) before going on.
                        Thread.sleep(10000);
                    } else if ("file".equals(arg)) {
                        configName = Application.nextArg(args, i++);
                    } else if (!"wrapper".equals(arg) && !wrapper) {
                        Application.unknownArg(arg);
                    }
                }
            }

            // Get default file
            if (configName == null) {
                configName = System.getProperty("wrapper.tra.file");
            }

            if (configName == null) {
                throw new LaunchException(Res.format(Res.ADJUSTER_NO_FILE_ERROR));
            }

            long time = System.nanoTime();
            Date startDate = new Date();
            Configuration config = new Configuration();
            File configFile = new File(configName);

            // A missing file is not an error: the configuration stays empty, so later get calls on
            // it see no keys.
            if (configFile.exists()) {
                FileInputStream in = new FileInputStream(configFile);

                try {
                    config.read(in);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException io) {
                            // ignore
                        }
                    }
                }
            }

            config.setFooterLines();

            String errorMessage = Res.format(Res.ADJUSTER_ERROR);
            // One installation is built here and shared by every Adjuster below, so the sites are
            // scanned once.
            Installation installation = Application.createInstallation(config.get("tibco.sites"), errorMessage);

            Adjuster adjuster = new Adjuster(installation,
                config.get("tibco.flattener.plugin.closure"));

            // Update configuration
            config.put("tibco.flattener.plugin.closure", PluginClosure.formatPlugins(adjuster.getPlugins()));
            config.put("tibco.flattener.class.path", PluginClosure.formatFiles(adjuster.getClassPath()));
            config.put("tibco.flattener.library.path", PluginClosure.formatFiles(adjuster.getLibraryPath()));

            Adjuster adjusterInstalls = null;

            // The installs and starts keys are rewritten only if they are already present;
            // otherwise they stay absent and their Adjuster stays null.
            if (config.containsKey("tibco.osgi.installs")) {
                adjusterInstalls = new Adjuster(installation, config.get("tibco.osgi.installs"));
                config.put("tibco.osgi.installs", PluginClosure.formatPlugins(adjusterInstalls.getPlugins()));
            }

            Adjuster adjusterStarts = null;

            if (config.containsKey("tibco.osgi.starts")) {
                adjusterStarts = new Adjuster(installation, config.get("tibco.osgi.starts"));
                config.put("tibco.osgi.starts", PluginClosure.formatPlugins(adjusterStarts.getPlugins()));
            }

            config.setHeaderLines(Res.format(Res.ADJUSTER_CP_HEADER));
            config.setFooterLines(Application.formatFooter(Res.format(Res.ADJUSTER_FOOTER, startDate), adjuster));

            if (!wrapper) {
                // Elapsed nanoseconds are divided by 1e9 to give seconds, e.g. 2,500,000,000 ns
                // becomes 2.5.
                Application.printStatistics(Res.format(Res.ADJUSTER_STATISTICS, configFile, startDate,
                    (System.nanoTime() - time) / 1000000000.0), adjuster, adjusterInstalls, adjusterStarts);
            }

            // For example, "app.tra" is written to "app.tra.adj"; the input file itself is left
            // unchanged.
            FileOutputStream out = new FileOutputStream(configName + ".adj"); //$NON-NLS-1$

            try {
                config.write(out);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException io) {
                        // ignore
                    }
                }
            }

            System.exit(0);
        } catch (Throwable t) {
            t.printStackTrace();

            System.exit(-1);
        }
    }

    /** Does nothing. */
    public static void shutdown() {
    }

    /** Single-step constructor. */
    public Adjuster(String sites, String rootPaths) {
        // Builds the installation from a sites string and then delegates to the Installation
        // constructor.
        this(Application.createInstallation(sites, Res.format(Res.ADJUSTER_ERROR)), rootPaths);
    }

    /** Single-step constructor. */
    public Adjuster(Installation installation, String rootPaths) {
        // The root string is parsed into files before delegating, so the List constructor does the
        // resolution.
        this(installation, PluginClosure.parsePaths(rootPaths));
    }

    /** Single-step constructor. */
    public Adjuster(Installation installation, List<File> rootPaths) {
        // Construct
        try {
            // The lists are created before anything that can throw, so finishLists in the finally
            // block always has lists to wrap.
            initLists();

            // A null installation is replaced by a shared empty one so that resolve never
            // dereferences null; getInstallation maps it back to null.
            this.installation = installation != null ? installation : emptyInstallation;
            if (rootPaths == null) {
                // A null root list becomes the empty static default, so resolve sees no roots.
                rootPaths = defaultPaths;
            }

            // Resolve
            resolve(rootPaths);
        } finally {
            // Runs even if resolve throws; the exception still propagates, but the getters see
            // read-only lists.
            finishLists();
        }
    }

    /** Single-step constructor. */
    public Adjuster(Configuration config) {
        String errorMessage = Res.format(Res.ADJUSTER_ERROR);

        // Construct
        try {
            initLists();

            // Unlike the other constructors, this one catches every failure and records it as an
            // error. A caller must therefore check the exception cache rather than rely on an
            // exception, and the lists hold whatever was resolved before the failure.
            this.installation = Application.createInstallation(config.get("tibco.sites"), errorMessage);

            // Resolve
            String rootPathsString = null;

            // Only this read of the closure key holds the configuration's monitor.
            synchronized (config) {
                rootPathsString = config.get("tibco.flattener.plugin.closure");
            }

            resolve(PluginClosure.parsePaths(rootPathsString));
        } catch (Throwable t) {
            addError(new LaunchException(t, errorMessage));
        } finally {
            finishLists();
        }
    }

    /** Returns the installation that includes all resolved plugins, or null if none was given. */
    public Installation getInstallation() {
        return installation != emptyInstallation ? installation : null;
    }

    /** Returns the computed plugin closure. */
    public PluginClosure getPluginClosure() {
        return pluginClosure;
    }

    /** Returns the unresolved root paths. */
    public List<File> getFlattened() {
        return flattened;
    }

    /** Returns the ordered list of unique plug-ins. */
    public List<Plugin> getPlugins() {
        return plugins;
    }

    /** Returns the ordered list of unique jars in the classpath. */
    public List<File> getClassPath() {
        return classPath;
    }

    /** Returns the ordered list of unique paths in the library path. */
    public List<File> getLibraryPath() {
        return libraryPath;
    }

    /** Initializes lists. */
    private void initLists() {
        flattened = new ArrayList<File>();
        plugins = new ArrayList<Plugin>();
        classPath = new ArrayList<File>();
        libraryPath = new ArrayList<File>();
    }

    /** Finishes list construction. */
    private void finishLists() {
        flattened = Collections.unmodifiableList(flattened);
        plugins = Collections.unmodifiableList(plugins);
        classPath = Collections.unmodifiableList(classPath);
        libraryPath = Collections.unmodifiableList(libraryPath);
    }

    /** Resolves all tag files in the given roots to plug-in instances. */
    private void resolve(List<File> roots) {
        if (roots != null) {
            flattened.addAll(roots);
        }

        Set<Plugin> resolved = new LinkedHashSet<Plugin>();

        // Each root is read as a tag file giving a symbolic name and version. The plugin is looked
        // up in the range from that version to the next micro version, e.g. 1.2.3 to 1.2.4; the
        // two booleans are passed to VersionRange as given.
        for (File file : flattened) {
            try {
                Tag root = new Tag(file);
                String id = root.getSymbolicName();
                Version version = root.getVersion();
                Version upper = new Version(version.getMajor(), version.getMinor(), version.getMicro() + 1);
                VersionRange range = new VersionRange(version, false, upper, true);
                Plugin plugin = installation.getPlugin(id, range);

                // A root with no matching plugin is skipped without recording an error.
                if (plugin != null) {
                   // The LinkedHashSet keeps first-seen order and drops a plugin reached from two
                   // roots.
                   resolved.add(plugin);
                }
            } catch (Exception e) {
                // A failure on one root records a generic error without its cause, and the loop
                // goes on with the next root.
                addError(new LaunchException(Res.format(Res.ADJUSTER_ERROR)));
            }
        }

        // The closure expands the resolved roots; its ordered plugins and paths are copied into
        // this object's lists.
        pluginClosure = new PluginClosure(installation);
        pluginClosure.setPlugins(resolved);

        plugins.addAll(pluginClosure.getPlugins());
        classPath.addAll(pluginClosure.getClassPath());
        libraryPath.addAll(pluginClosure.getLibraryPath());

        // Errors collected by the installation and the closure are merged into this object's own
        // exception cache.
        addExceptionCache(installation);
        addExceptionCache(pluginClosure);
    }

    /** Default paths. */
    private static final List<File> defaultPaths = new ArrayList<File>();

    /** Empty installation. */
    private static final Installation emptyInstallation = new Installation();

    /** Installation the plugins are resolved against. */
    private Installation installation;

    /** A container for a plug-in closure. */
    private PluginClosure pluginClosure;

    /** List of all the unresolved root paths. */
    private List<File> flattened;

    /** List of non-redundant plugins. */
    private List<Plugin> plugins;

    /** List of non-redundant classpath jar paths. */
    private List<File> classPath;

    /** List of non-redundant library paths. */
    private List<File> libraryPath;

}
