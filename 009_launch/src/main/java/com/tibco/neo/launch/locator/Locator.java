package com.tibco.neo.launch.locator;

import java.io.File;
import java.net.URI;
import java.net.URL;

/**
 * Resolves the TIBCO_HOME directory tree once per instance, on first getter call. It uses the
 * TIBCO_HOME setting, or else the location of the jar holding this class.
 */
public class Locator {

    // Constants
    public static final String TIBCO_HOME = "TIBCO_HOME";
    public static final String COMPONENTS_DIRECTORY = "components";
    public static final String ECLIPSE_DIRECTORY = "eclipse";
    public static final String FEATURES_DIRECTORY = "features";
    public static final String PLUGINS_DIRECTORY = "plugins";

    // Fields
    private boolean initialized;
    private File homeDirectory;
    private File componentsDirectory;
    private File eclipseDirectory;
    private File pluginsDirectory;
    private File featuresDirectory;

    /**
     * Returns the TIBCO_HOME directory.
     *
     * @return File The TIBCO_HOME directory.
     */
    // Methods
    public File getHomeDirectory() {
        // All getters lock this instance because initialize guards its one-time run only with the
        // unsynchronized initialized flag.
        synchronized (this) {
            initialize();
            return homeDirectory;
        }
    }

    /**
     * Returns the TIBCO_HOME/components directory.
     *
     * @return File The TIBCO_HOME/components directory.
     */
    public File getComponentsDirectory() {
        synchronized (this) {
            initialize();
            return componentsDirectory;
        }
    }

    /**
     * Returns the TIBCO_HOME/components/eclipse directory.
     *
     * @return File The TIBCO_HOME/components/eclipse directory.
     */
    public File getEclipseDirectory() {
        synchronized (this) {
            initialize();
            return eclipseDirectory;
        }
    }

    /**
     * Returns the TIBCO_HOME/components/eclipse/features directory.
     *
     * @return File The TIBCO_HOME/components/eclipse/features directory.
     */
    public File getFeaturesDirectory() {
        synchronized (this) {
            initialize();
            return featuresDirectory;
        }
    }

    /**
     * Returns the TIBCO_HOME/components/eclipse/plugins directory.
     *
     * @return File The TIBCO_HOME/components/eclipse/plugins directory.
     */
    public File getPluginsDirectory() {
        synchronized (this) {
            initialize();
            return pluginsDirectory;
        }
    }

    /**
     * Determines the locations of all the well-known TIBCO directories.
     */
    private void initialize() { // Must only be called from within a synchronized block

        // Fail fast if the directories have already been determined.
        if (initialized)
            return;
        // Set before validation, so a failure throws only once. Later calls return whatever fields
        // were set before the failure, possibly null, without retrying.
        initialized = true;

        // Check the system property first, then the environment variable.
        String home = System.getProperty(TIBCO_HOME);
        if (home == null) {
            home = System.getenv(TIBCO_HOME);
        }

        // If TIBCO_HOME was specified, validate each directory and fill in the cache.
        if (home != null) {

            // Note: Canonical path is used for validation, but we keep the original path for error messages.

            // Check tibco home.
            File homeDirectory_ = canonical(new File(home));
            // Subdirectories are built from the canonical home, but the error message reports the
            // text as given. The features directory is not checked here.
            if (!homeDirectory_.isDirectory() || !homeDirectory_.exists())
                throw new RuntimeException(Res.format(Res.LOCATOR_NOT_HOME_DIR_ERROR, home));
            homeDirectory = homeDirectory_;

            // Check components.
            File componentsDirectory_ = new File(homeDirectory_, COMPONENTS_DIRECTORY);
            if (!componentsDirectory_.isDirectory() || !componentsDirectory_.exists())
                throw new RuntimeException(Res.format(Res.LOCATOR_NOT_COMPONENTS_DIR_ERROR, home));
            componentsDirectory = componentsDirectory_;

            // Check eclipse.
            File eclipseDirectory_ = new File(componentsDirectory_, ECLIPSE_DIRECTORY);
            if (!eclipseDirectory_.isDirectory() || !eclipseDirectory_.exists())
                throw new RuntimeException(Res.format(Res.LOCATOR_NOT_ECLIPSE_DIR_ERROR, home));
            eclipseDirectory = eclipseDirectory_;

            // Check plugins.
            File pluginsDirectory_ = new File(eclipseDirectory_, PLUGINS_DIRECTORY);
            if (!pluginsDirectory_.isDirectory() || !pluginsDirectory_.exists())
                throw new RuntimeException(Res.format(Res.LOCATOR_NOT_PLUGINS_DIR_ERROR, home));
            pluginsDirectory = pluginsDirectory_;
        }

        // Otherwise, use the resource URL to determine the directories and cache them.
        else {

            // Fetch the bundle classloader resource.
            Class thisClass = Locator.class;
            // Example: "com/tibco/neo/launch/locator/Locator.class".
            String resourceName = thisClass.getName().replace('.', '/') + ".class";
            URL resource = thisClass.getClassLoader().getResource(resourceName);

            // Ensure that the resource is exists.
            if (resource == null) {
                throw new RuntimeException(Res.format(Res.LOCATOR_NULL_ERROR));
            }

            // Ensure that the resource is a jar resource.
            String resourceText = resource.toString();
            if (!resourceText.startsWith("jar:")) {
                throw new RuntimeException(Res.format(Res.LOCATOR_NOT_JAR_ERROR, resource));
            }

            // Remove the JAR: prefix and !/path postfix.
            resourceText = resourceText.substring("jar:".length());
            // Example: "file:/t/components/eclipse/plugins/x.jar!/com/.../Locator.class" is cut to
            // "file:/t/components/eclipse/plugins/x.jar".
            int bang = resourceText.lastIndexOf('!');
            if (bang == -1) {
                throw new RuntimeException(Res.format(Res.LOCATOR_MALFORMED_JAR_ERROR, resource));
            }
            resourceText = resourceText.substring(0, bang);

            // Ensure that the resource is a file reference.
            if (!resourceText.startsWith("file:")) {
                throw new RuntimeException(Res.format(Res.LOCATOR_MALFORMED_FILE_ERROR, resource));
            }

            // Convert the file reference to a file URI.
            URI uri;
            try {
                // An unescaped space or other illegal character in the jar URL fails here and is
                // reported as a malformed file URL.
                uri = new URI(resourceText);
            } catch (Throwable e) {
                throw new RuntimeException(Res.format(Res.LOCATOR_MALFORMED_FILE_URL_ERROR, resource), e);
            }

            // Ensure that the file is a jar file.
            if (!uri.getPath().toLowerCase().endsWith(".jar")) {
                throw new RuntimeException(Res.format(Res.LOCATOR_FILE_NOT_JAR_ERROR, resource));
            }

            // Validate the plugins directory.
            File pluginsDirectory_ = canonical(new File(uri)).getParentFile();
            if (!PLUGINS_DIRECTORY.equals(pluginsDirectory_.getName()) ||
                !pluginsDirectory_.isDirectory() ||
                !pluginsDirectory_.exists()) {
                throw new RuntimeException(Res.format(Res.LOCATOR_NOT_PLUGINS_DIR_ERROR, resource));
            }
            pluginsDirectory = pluginsDirectory_;

            // Find the eclipse directory, check it, and cache it.
            File eclipseDirectory_ = pluginsDirectory_.getParentFile();
            if (!ECLIPSE_DIRECTORY.equals(eclipseDirectory_.getName()) ||
                !eclipseDirectory_.isDirectory() ||
                !eclipseDirectory_.exists()) {
                throw new RuntimeException(Res.format(Res.LOCATOR_NOT_ECLIPSE_DIR_ERROR, resource));
            }
            eclipseDirectory = eclipseDirectory_;

            // Find the components directory, check it, and cache it.
            File componentsDirectory_ = eclipseDirectory_.getParentFile();
            if (!COMPONENTS_DIRECTORY.equals(componentsDirectory_.getName()) ||
                !componentsDirectory_.isDirectory() ||
                !componentsDirectory_.exists()) {
                throw new RuntimeException(Res.format(Res.LOCATOR_NOT_COMPONENTS_DIR_ERROR, resource));
            }
            componentsDirectory = componentsDirectory_;

            // Find the tibco home directory, check it, and cache it.
            File homeDirectory_ = componentsDirectory_.getParentFile();
            // The home directory's own name is not checked; only the three levels below it are.
            if (!homeDirectory_.isDirectory() || !homeDirectory_.exists()) {
                throw new RuntimeException(Res.format(Res.LOCATOR_NOT_HOME_DIR_ERROR, resource));
            }
            // Only this branch publishes TIBCO_HOME as a system property. When the value came from
            // the environment, the property stays unset.
            homeDirectory = homeDirectory_;

            // Set the TIBCO_HOME system property.
            System.setProperty(TIBCO_HOME, homeDirectory_.toString());
        }

        // The features directory is not used for validation or special processing.
        // Create it from the known parent, cache it.
        featuresDirectory = new File(eclipseDirectory, FEATURES_DIRECTORY);
    }

    // Returns the canonical path for the specified file.
    private File canonical(File file) {
        // On IOException or SecurityException the file is returned unchanged, so a relative path
        // stays relative.
        try {
            return file.getCanonicalFile();
        } catch (Exception e) {
            return file;
        }
    }
}
