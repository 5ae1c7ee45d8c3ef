package com.tibco.neo.util.tra;

/**
 * TRAConstants is a set of useful constants related to TIBCO/TRA support.
 * 
 */
public class TRAConstants {
  /**
   * Key which represent application.args.
   */
  public static final String APPLICATION_ARGS_KEY = "application.args";

  /**
   * Key which represent application.environment.custom.path.
   */
  public static final String APPLICATION_ENVIRONMENT_CUSTOM_PATH_KEY = "application.environment.custom.path";

  /**
   * Key which represent application.library.
   */
  public static final String APPLICATION_LIBRARY_KEY = "application.library";

  /**
   * Key which represent application.processid.
   */
  public static final String APPLICATION_PROCESSID_KEY = "application.processid";

  /**
   * Key which represent application.start.dir.
   */
  public static final String APPLICATION_START_DIR_KEY = "application.start.dir";

  /**
   * Key which represent java.class.path.
   */
  public static final String JAVA_CLASS_PATH_KEY = "java.class.path";

  /**
   * Key which represent java.extended.properties.
   */
  public static final String JAVA_EXTENDED_PROPERTIES_KEY = "java.extended.properties";

  /**
   * Key which represent java.heap.size.initial.
   */
  public static final String JAVA_HEAP_SIZE_INITIAL_KEY = "java.heap.size.initial";

  /**
   * Key which represent java.heap.size.max.
   */
  public static final String JAVA_HEAP_SIZE_MAX_KEY = "java.heap.size.max";

  /**
   * Key which represent java.library.
   */
  public static final String JAVA_LIBRARY_KEY = "java.library";

  /**
   * Key which represent java.library.path.
   */
  public static final String JAVA_LIBRARY_PATH_KEY = "java.library.path";

  /**
   * Key which represent java.property. (prefix)
   */
  public static final String JAVA_PROPERTY_KEY = "java.property.";

  /**
   * Key which represent java.start.class.
   */
  public static final String JAVA_START_CLASS_KEY = "java.start.class";

  /**
   * Key which represent java.start.method.
   */
  public static final String JAVA_START_METHOD_KEY = "java.start.method";

  /**
   * Key which represent java.stop.method.
   */
  public static final String JAVA_STOP_METHOD_KEY = "java.stop.method";

  /**
   * Key which represent java.thread.stack.size.
   */
  public static final String JAVA_THREAD_STACK_SIZE_KEY = "java.thread.stack.size";

  /**
   * Key which represent ntservice.account.
   */
  public static final String NTSERVICE_ACCOUNT_KEY = "ntservice.account";

  /**
   * Key which represent ntservice.binary.path.absolute.
   */
  public static final String NTSERVICE_BINARY_PATH_ABSOLUTE_KEY = "ntservice.binary.path.absolute";

  /**
   * Key which represent ntservice.dependencies.
   */
  public static final String NTSERVICE_DEPENDENCIES_KEY = "ntservice.dependencies";

  /**
   * Key which represent ntservice.displayname.
   */
  public static final String NTSERVICE_DISPLAYNAME_KEY = "ntservice.displayname";

  /**
   * Key which represent ntservice.interactive.
   */
  public static final String NTSERVICE_INTERACTIVE_KEY = "ntservice.interactive";

  /**
   * Key which represent ntservice.name.
   */
  public static final String NTSERVICE_NAME_KEY = "ntservice.name";

  /**
   * Key which represent ntservice.password.
   */
  public static final String NTSERVICE_PASSWORD_KEY = "ntservice.password";

  /**
   * Key which represent ntservice.starttype.
   */
  public static final String NTSERVICE_STARTTYPE_KEY = "ntservice.starttype";

  /**
   * Key which represent tibco.include.tra.
   */
  public static final String TIBCO_INCLUDE_TRA_KEY = "tibco.include.tra";

  /**
   * Key which represent tibco.class.path.extended.
   */
  public static final String TIBCO_CLASS_PATH_EXTENDED_KEY = "tibco.class.path.extended";

  /**
   * Key which represent tibco.adjuster.class.path.
   */
  public static final String TIBCO_ADJUSTER_CLASS_PATH_KEY = "tibco.adjuster.class.path";

  /**
   * Key which represent tibco.env. (prefix).
   */
  public static final String TIBCO_ENV_KEY = "tibco.env.";

  /**
   * Key which represent tibco.flattener.class.path.
   */
  public static final String TIBCO_FLATTENER_CLASS_PATH_KEY = "tibco.flattener.class.path";

  /**
   * Key which represent tibco.flattener.library.files.
   */
  public static final String TIBCO_FLATTENER_LIBRARY_FILES_KEY = "tibco.flattener.library.files";

  /**
   * Key which represent tibco.flattener.library.path.
   */
  public static final String TIBCO_FLATTENER_LIBRARY_PATH_KEY = "tibco.flattener.library.path";

  /**
   * Key which represent tibco.flattener.plugin.closure.
   */
  public static final String TIBCO_FLATTENER_PLUGIN_CLOSURE_KEY = "tibco.flattener.plugin.closure";

  /**
   * Key which represent tibco.flattener.roots.
   */
  public static final String TIBCO_FLATTENER_ROOTS_KEY = "tibco.flattener.roots";

  /**
   * Key which represent tibco.osgi.config.
   */
  public static final String TIBCO_OSGI_CONFIG_KEY = "tibco.osgi.config";

  /**
   * Key which represent tibco.osgi.installs. 
   */
  public static final String TIBCO_OSGI_INSTALLS_KEY = "tibco.osgi.installs";

  /**
   * Key which represent tibco.osgi.roots.
   */
  public static final String TIBCO_OSGI_ROOTS_KEY = "tibco.osgi.roots";

  /**
   * Key which represent tibco.osgi.starts.
   */
  public static final String TIBCO_OSGI_STARTS_KEY = "tibco.osgi.starts";

  /**
   * Key which represent tibco.sites.
   */
  public static final String TIBCO_SITES_KEY = "tibco.sites";

  /**
   * Key which represent tibco.tra.backups.
   */
  public static final String TIBCO_TRA_BACKUPS_KEY = "tibco.tra.backups";

  /**
   * tibco.tra.backups defaults to this
   */
  public static final int TIBCO_TRA_BACKUPS_DEFAULT = 3;
  
  /**
   * Key which represent wrapper.tra.file.
   */
  public static final String WRAPPER_TRA_FILE_KEY = "wrapper.tra.file";

}
