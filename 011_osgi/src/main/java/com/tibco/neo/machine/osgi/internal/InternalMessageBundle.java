/*
 * Holds this package's localized messages as public static BundleMessage fields that other code
 * reads directly. Each field is declared as null, and the static block at the end of the class
 * passes the class object to initializeMessages, inherited from MessageBundle. That block runs
 * once, when the class is first initialized. The class has no instances and no state beyond these
 * static fields, so the first access to any field triggers class initialization and, with it, the
 * message loading.
 */
package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

/**
 * Warnings about unused members are suppressed because nothing inside the class reads its own
 * fields or calls its private constructor.
 */
@SuppressWarnings("unused")
public class InternalMessageBundle extends MessageBundle {

	/**
	 * The constructor is private and empty so the class cannot be instantiated from outside; all
	 * access goes through the static fields.
	 */
	private InternalMessageBundle() {
	}

	/**
	 * This is a static final String with a constant initializer, so its value is fixed at compile
	 * time. It is available even before the static block runs, unlike the BundleMessage fields
	 * below, which hold null until then.
	 */
	public static final String BUNDLE_NAME = "com.tibco.neo.machine.osgi.internal.Resources";
	/**
	 * Each BundleMessage field is assigned null in declaration order. Static initializers run top
	 * to bottom, so all of these assignments finish before the static block at the end and cannot
	 * overwrite whatever initializeMessages stores.
	 */
	public static BundleMessage AGENT_SERVICE_PROXY__GET_REQUIRED_SERVICE_ERROR = null;
	public static BundleMessage AGENT_SERVICE_PROXY__PROVISION_RELEASE_UNITS_ERROR = null;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__ADD_BUNDLE_LISTENER_ERROR = null;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__ADD_FRAMEWORK_LISTENER_ERROR = null;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__GET_BUNDLE_LONG_ERROR = null;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__GET_BUNDLE_VOID_ERROR = null;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__GET_BUNDLES_ERROR = null;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__GET_PROPERTY_ERROR = null;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__GET_SERVICE_ERROR = null;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__GET_SERVICE_REFERENCE_ERROR = null;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__INSTALL_BUNDLE_ERROR = null;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__INSTALL_BUNDLE_STREAM_ERROR = null;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__REGISTER_SERVICE_ERROR = null;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__REMOVE_BUNDLE_LISTENER_ERROR = null;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__REMOVE_FRAMEWORK_LISTENER_ERROR = null;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__UNGET_SERVICE_ERROR = null;
	public static BundleMessage BUNDLE_PROXY__GET_BUNDLE_CONTEXT_ERROR = null;
	public static BundleMessage BUNDLE_PROXY__GET_BUNDLE_ID_ERROR = null;
	public static BundleMessage BUNDLE_PROXY__GET_HEADERS_ERROR = null;
	public static BundleMessage BUNDLE_PROXY__GET_LOCATION_ERROR = null;
	public static BundleMessage BUNDLE_PROXY__GET_STATE_ERROR = null;
	public static BundleMessage BUNDLE_PROXY__GET_SYMBOLIC_NAME_ERROR = null;
	public static BundleMessage BUNDLE_PROXY__GET_VERSION_ERROR = null;
	public static BundleMessage BUNDLE_PROXY__START_ERROR = null;
	public static BundleMessage BUNDLE_PROXY__STOP_ERROR = null;
	public static BundleMessage BUNDLE_PROXY__UNINSTALL_ERROR = null;
	public static BundleMessage BUNDLE_PROXY__UPDATE_ERROR = null;
	public static BundleMessage BUNDLE_PROXY__ADAPT_ERROR = null;
	public static BundleMessage COMPONENT__BUNDLE_NOT_NULL_ERROR = null;
	public static BundleMessage COMPONENT__BUNDLE_NULL_ERROR = null;
	public static BundleMessage COMPONENT__LOCATION_NOT_ABSOLUTE_ERROR = null;
	public static BundleMessage COMPONENT__LOCATION_NOT_CANONICAL_ERROR = null;
	public static BundleMessage COMPONENT__LOCATION_NOT_FILE_ERROR = null;
	public static BundleMessage COMPONENT__LOCATION_NOT_PATH_ERROR = null;
	public static BundleMessage COMPONENT__LOCATION_NOT_URL_ERROR = null;
	public static BundleMessage COMPONENT__LOCATION_NULL_ERROR = null;
	public static BundleMessage COMPONENT__URI_NOT_FILE_ERROR = null;

	/**
	 * Field names keep a PREFIX__SUFFIX shape throughout, and the suffix varies by group, for
	 * example _FORMAT here versus _ERROR above. Blank lines between groups carry no meaning to the
	 * code.
	 */
	public static BundleMessage COMPONENT__BUNDLE_FORMAT = null;
	public static BundleMessage COMPONENT__URI_FORMAT = null;
	public static BundleMessage EVENT_OBJECT_PROXY__GET_SOURCE_ERROR = null;
	public static BundleMessage FRAMEWORK_CLASS_LOADER__ERROR = null;
	public static BundleMessage FRAMEWORK_CLASS_LOADER__SEALING_ALREADY_LOADED_ERROR = null;
	public static BundleMessage FRAMEWORK_CLASS_LOADER__SEALING_CONTEXT_ERROR = null;
	public static BundleMessage FRAMEWORK_CLASS_LOADER__URI_ERROR = null;
	public static BundleMessage FRAMEWORK_EVENT_PROXY__GET_BUNDLE_ERROR = null;
	public static BundleMessage FRAMEWORK_EVENT_PROXY__GET_THROWABLE_ERROR = null;
	public static BundleMessage FRAMEWORK_EVENT_PROXY__GET_TYPE_ERROR = null;
	public static BundleMessage FRAMEWORK_FACTORY_PROXY__NEW_FRAMEWORK_ERROR = null;
	public static BundleMessage FRAMEWORK_PROXY__INIT_ERROR = null;
	public static BundleMessage FRAMEWORK_PROXY__WAIT_FOR_STOP_ERROR = null;
	public static BundleMessage LAUNCH_ENCODER__OSGI_RUNTIME_NOT_FOUND_NAME_ERROR = null;
	public static BundleMessage LAUNCH_ENCODER__OSGI_RUNTIME_NOT_FOUND_NAME_RANGE_ERROR = null;
	public static BundleMessage LAUNCH_ENCODER__OSGI_RUNTIME_NOT_FOUND_NAME_VERSION_ERROR = null;
	public static BundleMessage LAUNCH_ENCODER__READ_MACHINE_MODEL_ERROR = null;
	public static BundleMessage LAUNCH_UTIL__CANONICAL_FILE_ERROR = null;
	public static BundleMessage OSGI_LAUNCHER__HOOK_REGISTER_ERROR = null;

	public static BundleMessage OSGI_LAUNCHER__HOOK_RUN_INFO = null;

	public static BundleMessage OSGI_LAUNCHER__HOOK_STOP_WARNING = null;
	public static BundleMessage OSGI_LAUNCHER__INTERNAL_ERROR = null;
	public static BundleMessage OSGI_LAUNCHER__INTERNAL_WARNING = null;
	public static BundleMessage OSGI_LAUNCHER__START_ERROR = null;
	public static BundleMessage OSGI_LAUNCHER__STOP_REASON_DEFAULT = null;
	public static BundleMessage OSGI_LAUNCHER__STOP_REASON_HOOK = null;
	public static BundleMessage PACKAGE_ADMIN_PROXY__GET_REQUIRED_SERVICE_ERROR = null;
	public static BundleMessage PACKAGE_ADMIN_PROXY__GET_REQUIRED_SERVICE_REFERENCE_ERROR = null;
	public static BundleMessage PACKAGE_ADMIN_PROXY__REFRESH_PACKAGES_ERROR = null;
	public static BundleMessage PACKAGE_ADMIN_PROXY__RESOLVE_BUNDLES_ERROR = null;
	public static BundleMessage PROXY__CLASS_INSTANTIATE_ERROR = null;
	public static BundleMessage PROXY__CLASS_NOT_FOUND_ERROR = null;
	public static BundleMessage PROXY__METHOD_INVOCATION_ERROR = null;
	public static BundleMessage PROXY__METHOD_REFLECTION_ERROR = null;
	public static BundleMessage START_LEVEL_PROXY__GET_BUNDLE_START_LEVEL_ERROR = null;
	public static BundleMessage START_LEVEL_PROXY__GET_INITIAL_BUNDLE_START_LEVEL_ERROR = null;
	public static BundleMessage START_LEVEL_PROXY__GET_REQUIRED_SERVICE_ERROR = null;
	public static BundleMessage START_LEVEL_PROXY__GET_REQUIRED_SERVICE_REFERENCE_ERROR = null;
	public static BundleMessage START_LEVEL_PROXY__GET_START_LEVEL_ERROR = null;
	public static BundleMessage START_LEVEL_PROXY__SET_BUNDLE_START_LEVEL_ERROR = null;
	public static BundleMessage START_LEVEL_PROXY__SET_INITIAL_BUNDLE_START_LEVEL_ERROR = null;
	public static BundleMessage START_LEVEL_PROXY__SET_START_LEVEL_ERROR = null;
	public static BundleMessage START_LEVEL_PROXY__START_LEVEL_SERVICE_ERROR = null;

	public static BundleMessage START_LEVEL_PROXY__GET_INITIAL_START_LEVEL_ERROR = null;
	public static BundleMessage START_LEVEL_PROXY__SET_INITIAL_START_LEVEL_ERROR = null;

	public static BundleMessage FRAMEWORK_WIRING__REFRESH_PACKAGES_ERROR = null;
	public static BundleMessage FRAMEWORK_WIRING__RESOLVE_PACKAGES_ERROR = null;

	public static BundleMessage BUNDLE_PROXY__FRAMEWORKWIRING_ADAPT_ERROR = null;
	public static BundleMessage BUNDLE_PROXY__FRAMEWORKSTARTLEVEL_ADAPT_ERROR = null;
	public static BundleMessage BUNDLE_PROXY__BUNDLESTARTLEVEL_ADAPT_ERROR = null;

	/**
	 * Like every other field here, these are plain mutable public statics. Any code can reassign
	 * them, and the change is seen by every reader in the JVM that shares this loaded class.
	 */
	public static BundleMessage VALIDATION__EMPTY_ERROR = null;

	public static BundleMessage VALIDATION__NULL_ERROR = null;

	public static BundleMessage VALIDATION__NULL_KEY_ERROR = null;

	public static BundleMessage VALIDATION__TYPE_ERROR = null;

	public static BundleMessage VALIDATION__TYPE_KEY_ERROR = null;

	public static BundleMessage VALIDATION__PARAMETERS_FORMAT = null;

	public static BundleMessage VALIDATION__PARAMETERS_MAP_FORMAT = null;

	public static BundleMessage VALIDATION__PARAMETERS_LIST_FORMAT = null;

	public static BundleMessage VALIDATION__PARAMETERS_LIST_MAP_FORMAT = null;

	public static BundleMessage VALIDATION__PARAMETERS_LIST_MAP_LIST_FORMAT = null;

	public static BundleMessage VERSION_PROXY__COMPARE_TO_ERROR = null;
	public static BundleMessage VERSION_PROXY__GET_MAJOR_ERROR = null;
	public static BundleMessage VERSION_PROXY__GET_MICRO_ERROR = null;
	public static BundleMessage VERSION_PROXY__GET_MINOR_ERROR = null;
	public static BundleMessage VERSION_PROXY__GET_QUALIFIER_ERROR = null;
	/**
	 * Fields appended here are still assigned before the static block because they sit above it in
	 * the source. A new field must also be declared above the block. A field declared after it
	 * would have its null initializer run after initializeMessages, resetting whatever that call
	 * stored.
	 */
	public static BundleMessage OSGI_LAUNCHER__DISABLED_AMX_NODE_ERROR = null;
	public static BundleMessage OSGI_LAUNCHER__HOOK_IGNORE_INFO = null;
	public static BundleMessage OSGI_FRAMEWORK_SERVICE_REGISTRATION_ERROR = null;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__GET_SERVICE_REFERENCES_ERROR = null;

	// Load the messages.
	static {
		// Passing this class literal, rather than MessageBundle's, gives initializeMessages the
		// subclass whose fields are declared above. If initializeMessages throws, class
		// initialization fails with ExceptionInInitializerError, and later attempts to use the
		// class get NoClassDefFoundError instead of messages.
		initializeMessages(InternalMessageBundle.class);
	}
}
