package com.tibco.neo.launch.siteExtractorTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This class will walk the site and collect the manifests, feature.xml and properties files of its
 * plug-ins and features into a single zip file
 */
public class SiteExtractor {

    /** The file name of the feature properties file */
    private static final String FEATURE_PROPERTIES = "feature.properties"; //$NON-NLS-1$
    /** The file name of the feature.xml */
    private static final String FEATURE_XML = "feature.xml"; //$NON-NLS-1$
    /** The file name of the plugin properties file */
    private static final String PLUGIN_PROPERTIES = "plugin.properties"; //$NON-NLS-1$
    /** the directory used containing features */
    private static final String FEATURES_DIR = "features"; //$NON-NLS-1$
    /** the directory used containing plugins */
    private static final String PLUGINS_DIR = "plugins"; //$NON-NLS-1$
    /** The file name of the manifest */
    private static final String MANIFEST = "MANIFEST.MF"; //$NON-NLS-1$
    /** The directory name of the manifest */
    private static final String META_INF = "META-INF"; //$NON-NLS-1$

    /**
     * @param site the site input file
     * @param target the target output file
     * @throws IOException if there is problem
     */
    public SiteExtractor(File site, File target) throws IOException {
        // This rejects a site that is not an existing directory before the target stream is
        // opened, so no output file is created for a bad site.
        if (!site.isDirectory() || !site.exists()) {
            throw new IllegalArgumentException(Messages.getString("ROOT_IS_NOT_A_DIR")); //$NON-NLS-1$
        }

        // Opening the stream creates or truncates the target; main refuses an existing target
        // before reaching this.
        ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(target));
        try {
            walkSite(site, zo);
        } finally {
            zo.close();
        }
    }

    /**
     * @param site the site whose plug-ins and features should be extracted
     * @param zo the output stream to write the zips into
     * @throws IOException if there is a problem
     */
    private void walkSite(File site, ZipOutputStream zo) throws IOException {
        // Plug-ins are walked before features, so their entries come first in the zip. A missing
        // subdirectory lists as null and adds nothing.
        String[] dirs = new String[] { PLUGINS_DIR, FEATURES_DIR };
        for (String dir2 : dirs) {
            File dir = new File(site, dir2);
            File[] files = dir.listFiles();
            for (File file : files != null ? files : new File[0]) {
                // Unpacked bundles are read as directories. Of plain files, only names ending in
                // .zip or .jar are read; any other file is ignored.
                if (file.isDirectory()) {
                    addDirectory(file, zo);
                } else {
                    String name = file.getName();
                    if (name.endsWith(".zip") || name.endsWith(".jar")) { //$NON-NLS-1$ //$NON-NLS-2$
                        addArchive(file, zo);
                    }
                }
            }
        }
    }

    /**
     * @param dir the directory selected
     * @param out the output stream to add files into
     * @throws IOException if there is a problem
     */
    private void addDirectory(File dir, ZipOutputStream out) throws IOException {
        // One directory is probed for both plug-in and feature files, whichever parent it came
        // from. Entry paths are rebuilt from the constant names, so a directory "a" with a
        // manifest gives "plugins/a/META-INF/MANIFEST.MF".
        String name = dir.getName();

        File file = new File(dir, PLUGIN_PROPERTIES);
        if (file.exists()) {
            addFile(out, file, PLUGINS_DIR + '/' + name + '/' + file.getName());
        }
        // The manifest sits one level down, under META-INF.
        file = new File(dir, META_INF);
        file = new File(file, MANIFEST);
        if (file.exists()) {
            addFile(out, file, PLUGINS_DIR + '/' + name + '/' + META_INF + '/' + MANIFEST);
        }
        file = new File(dir, FEATURE_XML);
        if (file.exists()) {
            addFile(out, file, FEATURES_DIR + '/' + name + '/' + FEATURE_XML);
        }
        file = new File(dir, FEATURE_PROPERTIES);
        if (file.exists()) {
            addFile(out, file, FEATURES_DIR + '/' + name + '/' + FEATURE_PROPERTIES);
        }
    }

    /**
     * @param file the file to add
     * @param out the output stream to add files into
     * @throws IOException if there is a problem
     */
    private void addArchive(File file, ZipOutputStream out) throws IOException {
        ZipInputStream zi = new ZipInputStream(new FileInputStream(file));
        try {
        ZipEntry entry = null;
        while ((entry = zi.getNextEntry()) != null) {
            String name = entry.getName();
            // Names are matched case-insensitively and only at the archive root or as
            // META-INF/MANIFEST.MF. Copies at any other depth are skipped.
            if (PLUGIN_PROPERTIES.equalsIgnoreCase(name) || FEATURE_XML.equalsIgnoreCase(name)
                    || (META_INF + '/' + MANIFEST).equalsIgnoreCase(name) || FEATURE_PROPERTIES.equalsIgnoreCase(name)) {

                // The top folder is the name of the archive's parent directory, "plugins" or
                // "features" as walked. A trailing .zip or .jar (4 characters) is cut from that
                // name.
                String dirName = file.getParentFile().getName();
                if (dirName.endsWith(".zip") || dirName.endsWith(".jar")) { //$NON-NLS-1$ //$NON-NLS-2$
                    dirName = dirName.substring(0, dirName.length() - 4);
                }

                // The archive name keeps its extension, so META-INF/MANIFEST.MF inside
                // plugins/x.jar becomes "plugins/x.jar/META-INF/MANIFEST.MF".
                ZipEntry ze = new ZipEntry(dirName + '/' + file.getName() + '/' + name);
                out.putNextEntry(ze);
                int size = 0;
                byte[] buffer = new byte[8192];
                // read returns only the current entry's bytes and -1 at its end, so the loop
                // copies just this entry.
                while ((size = zi.read(buffer)) > 0) {
                    out.write(buffer, 0, size);
                }
                out.closeEntry();
            }
            // Every entry is closed, copied or not, so getNextEntry starts at the following one.
            zi.closeEntry();
        }
        } finally {
            zi.close();
        }
    }

    /**
     * @param out the output stream to add the file into
     * @param file the file to copy
     * @param path the entry name of the file in the output
     * @throws IOException if there is a problem
     * @throws FileNotFoundException if the file cannot be opened
     */
    private void addFile(ZipOutputStream out, File file, String path) throws IOException, FileNotFoundException {
        // The file's bytes are copied in 8192-byte chunks into a new entry named by path. The
        // caller's zip stream stays open for further entries.
        byte[] buffer = new byte[8192];
        out.putNextEntry(new ZipEntry(path));
        FileInputStream fi = new FileInputStream(file);
        try {
        int size = 0;
        while ((size = fi.read(buffer)) > 0) {
            out.write(buffer, 0, size);
        }
        out.closeEntry();
        } finally {
            fi.close();
        }
    }

    /**
     * @param args arguments from the command line
     * @throws Exception if there is a problem
     */
    public static void main(String[] args) throws Exception {
        // printUsage exits the process, so below this args holds exactly two elements.
        if (args.length != 2) {
            printUsage();
        }
        File site = resolvePath(args[0]);
        File target = resolvePath(args[1]);

        // Exit codes: 1 for a missing or non-directory site, 2 for an existing target, 3 for wrong
        // usage.
        if (!site.exists() || site.isFile()) {
            System.err.println(Messages.getString("THE_SITE") + site //$NON-NLS-1$
                    + Messages.getString("DOESNT_EXIST_OR_NOT_A_DIR")); //$NON-NLS-1$
            System.exit(1);
        }
        // An existing output is never overwritten, because the constructor would otherwise
        // truncate it.
        if (target.exists()) {
            System.err.println(Messages.getString("THE_FILE") + target //$NON-NLS-1$
                    + Messages.getString("EXISTS_PLEASE_DEL_IT_FIRST")); //$NON-NLS-1$
            System.exit(2);
        }
        // The constructor does all the work; the instance is not kept.
        new SiteExtractor(site, target);
    }

    /**
     * @param arg the argument to resolve
     * @return the resolved path
     * @throws IOException if there is problem
     */
    private static File resolvePath(String arg) throws IOException {
        // The localized PERIOD message, not a literal, decides which argument stands for the
        // working directory.
        if (Messages.getString("PERIOD").equals(arg)) { //$NON-NLS-1$
            arg = System.getProperty("user.dir"); //$NON-NLS-1$
        } else if (arg.indexOf(File.separatorChar) == /*NOT_FOUND*/-1) {
            arg = System.getProperty("user.dir") + File.separatorChar + arg; //$NON-NLS-1$
        }
        // Canonical form resolves ".." and links, so the existence checks in main see the real
        // location.
        return new File(arg).getCanonicalFile();
    }

    /**
     * Print the usage of the tool then exit
     */
    private static void printUsage() {
        System.out.println(Messages.getString("USAGE")); //$NON-NLS-1$
        System.exit(3);
    }
}
