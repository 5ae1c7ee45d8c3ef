package com.tibco.neo.launch.internal;

/**
 * Constants shared by the launcher. Some entries hold the same text: DIRECTORY_VALUE and
 * DIRECTORY_ATTRIBUTE, and MANIFEST_PATH and META_INF_MANIFEST_MF. The DIR_* and
 * TIBCO_HOME_PROPERTY values repeat constants in Locator, so changing one means changing its twin.
 */
public interface Constants {

    // General strings
    String ADJ_SUFFIX = ".adj"; //$NON-NLS-1$
    String JAR_SUFFIX = ".jar"; //$NON-NLS-1$
    String ZIP_SUFFIX = ".zip"; //$NON-NLS-1$

    // Command line elements
    String MAIN_OPTION_PREFIX = "-";
    /**
     * These option names carry no dash; MAIN_OPTION_PREFIX is kept separate. CONSOLE_ARG and
     * CLEAN_ARG below include their dash.
     */
    String ADJUST_ARG = "adjust";
    String DEBUG_ARG = "debug";
    String FILE_ARG = "file";
    String FILES_ARG = "files";
    String WRAPPER_ARG = "wrapper";

    // Extension points elements
    String PLUGIN_EXTENSION_POINT_ID = "com.tibco.neo.launch.plugin"; //$NON-NLS-1$
    String OSGI_REQUIRE_ELEMENT = "osgi-require"; //$NON-NLS-1$
    String OSGI_START_ELEMENT = "osgi-start"; //$NON-NLS-1$
    String ROOT_ATTRIBUTE = "root";
    String DOT = ".";

    // Misc strings
    String PATH_SEPARATOR_PROPERTY = "path.separator";

    // OSGi elements

    // Headers
    String HEADER_SEPARATOR = ","; //$NON-NLS-1$

    // Clauses
    String CLAUSE_SEPARATOR = ";"; //$NON-NLS-1$
    String ATTRIBUTE_SEPARATOR = "="; //$NON-NLS-1$
    /**
     * ":=" contains "=", so text holding a directive also matches ATTRIBUTE_SEPARATOR. A directive
     * has to be tested for first to tell the two apart.
     */
    String DIRECTIVE_SEPARATOR = ":="; //$NON-NLS-1$
    /**
     * A single double-quote character.
     */
    String CLAUSE_QUOTE = "\""; //$NON-NLS-1$

    // Bundle classification
    String SITE_CLAUSE = "site"; //$NON-NLS-1$

    // Clause names
    String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
    String PLUGIN_VALUE = "plugin"; //$NON-NLS-1$
    String EXTENSION_VALUE = "extension"; //$NON-NLS-1$
    String INSTALLATION_VALUE = "installation"; //$NON-NLS-1$
    String JAR_VALUE = "jar"; //$NON-NLS-1$
    String DIRECTORY_VALUE = "directory"; //$NON-NLS-1$
    String DIRECTORY_ATTRIBUTE = "directory"; //$NON-NLS-1$
    String EXTENSION_POINT_ATTRIBUTE = "extension-point"; //$NON-NLS-1$
    String FILE_ATTRIBUTE = "file"; //$NON-NLS-1$
    String RECURSIVE_ATTRIBUTE = "recursive"; //$NON-NLS-1$

    // Clause values
    String START_LEVEL_ATTRIBUTE = "start-level"; //$NON-NLS-1$
    String SYMBOLIC_NAME_ATTRIBUTE = "symbolic-name"; //$NON-NLS-1$
    String VERSION_RANGE_ATTRIBUTE = "version-range"; //$NON-NLS-1$
    String TYPE_ATTRIBUTE = "type"; //$NON-NLS-1$
    String ASSUME_VALUE = "assume"; //$NON-NLS-1$
    String EXCLUDE_VALUE = "exclude"; //$NON-NLS-1$
    String INCLUDE_VALUE = "include"; //$NON-NLS-1$
    String START_VALUE = "start"; //$NON-NLS-1$

    // System property names
    String DEBUG_PROPERTY = "debug";
    /**
     * Same text as Locator.TIBCO_HOME, which is read as a system property first and then as an
     * environment variable.
     */
    String TIBCO_HOME_PROPERTY = "TIBCO_HOME";
    String ECLIPSE_IGNOREAPP_PROPERTY = "eclipse.ignoreApp"; //$NON-NLS-1$
    String ECLIPSE_IGNOREAPP_DEFAULT = "true"; //$NON-NLS-1$
    String ECLIPSE_EXITCODE_PROPERTY = "eclipse.exitcode";
    String OSGI_NOSHUTDOWN_PROPERTY = "osgi.noShutdown"; //$NON-NLS-1$
    String OSGI_NOSHUTDOWN_DEFAULT = "true"; //$NON-NLS-1$
    String OSGI_CONFIGURATION_AREA_PROPERTY = "osgi.configuration.area"; //$NON-NLS-1$
    String OSGI_INSTALL_AREA_PROPERTY = "osgi.install.area"; //$NON-NLS-1$
    String OSGI_FRAMEWORK_PROPERTY = "osgi.framework"; //$NON-NLS-1$
    String FRAMEWORK_SYMBOLIC_NAME = "org.eclipse.osgi"; //$NON-NLS-1$
    String LAUNCH_SYMBOLIC_NAME = "com.tibco.neo.launch"; //$NON-NLS-1$
    String OSGI_BUNDLES_PROPERTY = "osgi.bundles"; //$NON-NLS-1$

    // Eclipse elements

    // Eclipse classes
    String ECLIPSE_STARTER = "org.eclipse.core.runtime.adaptor.EclipseStarter";

    // Eclipse methods
    String METHOD_RUN = "run";
    String METHOD_SHUTDOWN = "shutdown";

    // Bundle location prefixes
    String INITIAL_REFERENCE = "initial@reference:"; //$NON-NLS-1$
    /**
     * "initial@reference:" does not start with "reference:", so a prefix test on REFERENCE alone
     * never matches the initial form.
     */
    String REFERENCE = "reference:"; //$NON-NLS-1$

    // Framework elements
    String SYSTEM_BUNDLE = "System Bundle"; //$NON-NLS-1$
    String TRUE = "true"; //$NON-NLS-1$

    // URL tool elements
    String PROTOCOL_JAR = "jar:";
    String PROTOCOL_FILE = "file:";
    /**
     * Equals META_INF + "/" + MANIFEST_MF, and repeats META_INF_MANIFEST_MF.
     */
    String MANIFEST_PATH = "META-INF/MANIFEST.MF";

    // Directories
    String DIR_ECLIPSE = "eclipse";
    String DIR_FEATURES = "features";
    String DIR_PLUGINS = "plugins";
    String DIR_COMPONENTS = "components";

    // Filenames
    String PLUGIN_ELEMENT = "plugin";
    String PLUGIN_XML = "plugin.xml";
    String FRAGMENT_ELEMENT = "fragment";
    String FRAGMENT_XML = "fragment.xml";
    String META_INF = "META-INF";
    String MANIFEST_MF = "MANIFEST.MF";
    String META_INF_MANIFEST_MF = "META-INF/MANIFEST.MF";

    // Arguments
    String CONSOLE_ARG = "-console";
    String CLEAN_ARG = "-clean";
}
