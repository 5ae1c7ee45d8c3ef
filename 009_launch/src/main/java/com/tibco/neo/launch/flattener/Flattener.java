/*
 * Rewrites launch configuration files with a resolved plugin closure, and also exposes a closure's
 * plugins, class path and library path to callers. The command-line entry reads each named file
 * (or starts empty when it is missing) and builds an installation from the sites setting. It then
 * resolves closures for the flattener roots, the optional OSGi roots and, with -adjust true, the
 * fixed adjuster roots, and stores their formatted results back into the configuration. Finally it
 * appends a footer listing collected errors and warnings, rotates numbered backups and rewrites
 * the file. The constructors build or accept a closure, copy its lists and then make them
 * read-only; problems are recorded in the inherited exception cache rather than thrown, except for
 * a null argument.
 */
package com.tibco.neo.launch.flattener;

import com.tibco.neo.launch.LaunchException;
import com.tibco.neo.launch.internal.Application;
import com.tibco.neo.launch.model.ExceptionCache;
import com.tibco.neo.launch.model.Installation;
import com.tibco.neo.launch.model.Plugin;
import com.tibco.neo.launch.model.PluginClosure;
import com.tibco.neo.launch.tra.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Flattens plugin relationships.
 * 
 */
public class Flattener
        extends
            ExceptionCache {
    /**
     * Root list naming the launch plugin at a version from 1.1.0 inclusive to 2.0.0 exclusive; its
     * closure's class path is stored as the adjuster class path when -adjust true is given.
     */
    private static final String ADJUSTER_ROOTS = "plugin;symbolic-name=com.tibco.neo.launch;version-range=\"[1.1.0,2.0.0)\"";

    /**
     * Arguments are read in order, and only those starting with '-' are treated as options, so a
     * bare word not consumed by -adjust, -file or -files is skipped. Any Throwable, including the
     * no-files error, ends the whole run with a stack trace, so files after a failing one are not
     * processed.
     */
    public static void main(String[] args) {
        try {
            boolean adjust = false;
            List<String> fileNames = new ArrayList<String>();
            int i = 0;
            while (i < args.length) {
                String arg = Application.nextArg(args, i++);
                if (arg.startsWith("-")) {
                    String key = arg.substring(1);
                    if ("debug".equals(key)) { // -debug
                        // Pauses for 10000 ms before continuing; this option takes no value.
                        Thread.sleep(10000);
                    } else if ("adjust".equals(key)) { // -adjust <boolean>
                        try {
                            // Only the exact value "true" enables adjustment; a missing value
                            // makes nextArg throw, which is swallowed here and leaves adjust
                            // false.
                            adjust = "true".equals(Application.nextArg(
                                    args,
                                    i++));
                        } catch (Exception exception) {
                            // default is false
                        }
                    } else if ("file".equals(key)) { // -file file
                        fileNames.add(Application.nextArg(args, i++));
                    } else if ("files".equals(key)) { // -files file+
                        // Consumes every remaining argument as a file name, including ones that
                        // begin with '-', so -files must come last.
                        while (i < args.length)
                            fileNames.add(Application.nextArg(args, i++));
                    } else {
                        Application.unknownArg(key);
                    }
                }
            }
            // Checked only after all options are parsed, so at least one -file or -files name must
            // appear somewhere on the line.
            if (fileNames.size() == 0) {
                throw new LaunchException(Res.format(Res.FLATTENER_NO_FILES_ERROR));
            }
            // One Configuration object is reused across all files; each pass either reads the next
            // file into it or, for a missing file, clears it.
            Configuration configuration = new Configuration();
            for (String fileName : fileNames) {
                long start = System.nanoTime();
                Date now = new Date();
                File file = new File(fileName);
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        configuration.read(fis);
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException ioe) {
                            }
                        }
                    }
                } else {
                    // With no settings, createInstallation gets null sites and createClosure gets
                    // null roots, so the closure falls back to a single InstallationRoot.
                    configuration.clear();
                }
                configuration.setFooterLines();
                // The same message is attached to every error that the installation and closure
                // builders record for this file.
                String errorMessage = Res.format(Res.FLATTENER_ERROR);
                Installation installation = Application.createInstallation(
                        configuration.get("tibco.sites"),
                        errorMessage);
                PluginClosure closure = Application.createClosure(
                        installation,
                        configuration.get("tibco.flattener.roots"),
                        errorMessage,
                        true);
                configuration.put(
                        "tibco.flattener.plugin.closure",
                        PluginClosure.formatPlugins(closure.getPlugins()));
                configuration.put(
                        "tibco.flattener.class.path",
                        PluginClosure.formatFiles(closure.getClassPath()));
                configuration.put(
                        "tibco.flattener.library.path",
                        PluginClosure.formatFiles(closure.getLibraryPath()));
                PluginClosure osgiClosure = null;
                // OSGi closures are resolved only when the OSGi roots key is present; otherwise
                // existing install and start keys are blanked rather than removed, and absent ones
                // are not added.
                if (configuration.containsKey("tibco.osgi.roots")) {
                    osgiClosure = Application.createClosure(
                            installation,
                            configuration.get("tibco.osgi.roots"),
                            errorMessage,
                            true);
                    configuration.put(
                            "tibco.osgi.installs",
                            PluginClosure.formatPlugins(osgiClosure.getPlugins()));
                    configuration.put(
                            "tibco.osgi.starts",
                            PluginClosure.formatPlugins(osgiClosure.getStarts()));
                } else {
                    if (configuration.containsKey("tibco.osgi.installs")) {
                        configuration.put("tibco.osgi.installs", "");
                    }
                    if (configuration.containsKey("tibco.osgi.starts")) {
                        configuration.put("tibco.osgi.starts", "");
                    }
                }
                // adjusterClosure stays null without -adjust; formatFooter and printStatistics
                // skip null caches.
                PluginClosure adjusterClosure = null;
                if (adjust) {
                    adjusterClosure = Application.createClosure(
                            installation,
                            ADJUSTER_ROOTS,
                            errorMessage,
                            true);
                    configuration.put(
                            "tibco.adjuster.class.path",
                            PluginClosure.formatFiles(adjusterClosure.getClassPath()));
                } else if (configuration.containsKey("tibco.adjuster.class.path")) {
                    configuration.put("tibco.adjuster.class.path", "");
                }
                // The footer carries the timestamp taken at the start of this file, plus every
                // error and warning from the installation and the three closures.
                configuration.setFooterLines(Application.formatFooter(
                        Res.format(Res.FLATTENER_FOOTER, now),
                        installation,
                        closure,
                        osgiClosure,
                        adjusterClosure));
                // The backup count comes from the configuration; a missing or non-numeric value
                // falls to the default through the Throwable catch, and anything below 1 becomes
                // 1, so at least one backup slot is used.
                int backups;
                try {
                    backups = Integer.valueOf(configuration.get(Configuration.TIBCO_TRA_BACKUPS_KEY));
                } catch (Throwable throwable) {
                    backups = Configuration.TIBCO_TRA_BACKUPS_DEFAULT;
                }
                if (backups < 1)
                    backups = 1;
                // backupFiles[0] is the file itself and entry k is fileName.k; the loop probes .1,
                // .2 and so on until it reaches the first number that does not exist, and numbers
                // beyond that gap are never touched.
                List<File> backupFiles = new ArrayList<File>();
                backupFiles.add(file);
                String rootBackupName = new StringBuilder().append(fileName).append('.').toString();
                for (int index = 1;; ++index) {
                    File backupFile = new File(new StringBuilder().append(rootBackupName).append(
                            index).toString());
                    backupFiles.add(backupFile);
                    if (!backupFile.exists()) {
                        // Walks the chain from the end, deleting slots above the limit and
                        // shifting the others up by one. Example with backups 2 and app, app.1,
                        // app.2 present: the list is app..app.3, app.3 is deleted, app.2 is
                        // deleted and app.1 renamed to app.2, then app.1 is deleted and app
                        // renamed to app.1.
                        for (int fileIndex = backupFiles.size() - 1; fileIndex > 0; --fileIndex) {
                            if (fileIndex > backups) {
                                backupFiles.get(fileIndex).delete();
                            } else {
                                backupFiles.get(fileIndex).delete();
                                backupFiles.get(fileIndex - 1).renameTo(
                                        backupFiles.get(fileIndex));
                            }
                        }
                        // Writing happens only after rotation, so the new content goes to fileName
                        // while the previous content sits in .1.
                        FileOutputStream fos = new FileOutputStream(fileName);
                        try {
                            configuration.write(fos);
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException ioe) {
                                }
                            }
                        }
                        // Elapsed time in seconds is nanoseconds divided by 1E9; for example,
                        // 250000000 ns gives 0.25.
                        Application.printStatistics(
                                Res.format(
                                        Res.FLATTENER_STATISTICS,
                                        file,
                                        now,
                                        (System.nanoTime() - start) / 1E9),
                                installation,
                                closure,
                                osgiClosure,
                                adjusterClosure);
                        // Leaves the probe loop once the file has been rotated and written; the
                        // loop has no other exit.
                        break;
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Resolved from the sites setting, or taken from the given closure.
     */
    private Installation installation;

    private PluginClosure closure;

    /**
     * plugins, classPath and libraryPath start as ArrayLists filled by copyFromClosure and are
     * replaced by read-only wrappers before the constructor returns.
     */
    private List<Plugin> plugins;

    private List<File> classPath;

    private List<File> libraryPath;

    /**
     * Reads roots and sites under the configuration's lock, then resolves the installation and
     * closure outside it. A failure reading either key is recorded as an error and leaves that
     * value null, which the helpers treat as no sites and the installation root.
     */
    public Flattener(Configuration configuration) {
        super();
        if (configuration == null) {
            throw new NullPointerException(Res.format(Res.FLATTENER_NULL_CONFIGURATION_ERROR));
        }
        initLists();
        try {
            String roots = null;
            String sites = null;
            synchronized (configuration) {
                try {
                    roots = configuration.get("tibco.flattener.roots");
                    sites = configuration.get("tibco.sites");
                } catch (Throwable cause) {
                    addError(new LaunchException(cause, Res.format(Res.FLATTENER_ERROR)));
                }
            }
            String errorMessage = Res.format(Res.FLATTENER_ERROR);
            installation = Application.createInstallation(sites, errorMessage);
            closure = Application.createClosure(installation, roots, errorMessage, true);
            addExceptionCache(installation);
            copyFromClosure();
        } finally {
            // Runs on every path out of the try, so the getters hand out read-only views.
            unmodifiableLists();
        }
    }

    /**
     * Uses the closure's own installation, so both come from the same resolution and nothing is
     * recomputed.
     */
    public Flattener(PluginClosure closure) {
        super();
        if (closure == null) {
            throw new NullPointerException(Res.format(Res.FLATTENER_NULL_PLUGIN_CLOSURE_ERROR));
        }
        initLists();
        try {
            this.closure = closure;
            installation = this.closure.getInstallation();
            addExceptionCache(installation);
            copyFromClosure();
        } finally {
            unmodifiableLists();
        }
    }

    public Installation getInstallation() {
        return installation;
    }

    public PluginClosure getPluginClosure() {
        return closure;
    }

    public List<Plugin> getPlugins() {
        return plugins;
    }

    public List<File> getClassPath() {
        return classPath;
    }

    public List<File> getLibraryPath() {
        return libraryPath;
    }

    private void initLists() {
        plugins = new ArrayList<Plugin>();
        classPath = new ArrayList<File>();
        libraryPath = new ArrayList<File>();
    }

    /**
     * Wraps the same list objects, so copyFromClosure must run before this or later additions
     * would be rejected.
     */
    private void unmodifiableLists() {
        plugins = Collections.unmodifiableList(plugins);
        classPath = Collections.unmodifiableList(classPath);
        libraryPath = Collections.unmodifiableList(libraryPath);
    }

    /**
     * Copies under the closure's lock. A LaunchException is recorded as it is, while any other
     * Throwable is wrapped with the generic flattener message, so construction completes with
     * whatever was copied before the failure.
     */
    private void copyFromClosure() {
        try {
            synchronized (closure) {
                plugins.addAll(closure.getPlugins());
                classPath.addAll(closure.getClassPath());
                libraryPath.addAll(closure.getLibraryPath());
                addExceptionCache(closure);
            }
        } catch (LaunchException launchException) {
            addError(launchException);
        } catch (Throwable cause) {
            addError(new LaunchException(cause, Res.format(Res.FLATTENER_ERROR)));
        }
    }
}
