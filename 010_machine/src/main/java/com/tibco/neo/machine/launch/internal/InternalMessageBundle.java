/*
 * Declares the localized message keys that the launch proxies pass to LaunchException when they
 * wrap a failure. Each BundleMessage field starts out null and is filled in when the class
 * initializes, through the static block that hands this class to MessageBundle.initializeMessages.
 * Callers such as BundleProxy and FrameworkEventProxy name a field along with the proxy itself.
 * Their first read of any BundleMessage field triggers that initialization.
 */
package com.tibco.neo.machine.launch.internal;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

/**
 * Holder class for all of the internal error messages for this bundle. Contains the
 * {@link MessageBundle#initializeMessages initializeMessages} logic.
 */
public class InternalMessageBundle extends MessageBundle {
	/**
	 * Initialize all of the message constants in this class.
	 */
	static {
		// This block sits above the field declarations, yet nothing later undoes its work, because
		// the BundleMessage fields have no initializers. Giving one an explicit value, even null,
		// would run after this block and overwrite whatever it set.
		MessageBundle.initializeMessages(InternalMessageBundle.class);
	}

	/**
	 * This is a compile-time constant, so it already holds its value while the static block above
	 * runs, even though it is declared after it. Reading it from another class does not force this
	 * class to initialize.
	 */
	public static final String BUNDLE_NAME = "com.tibco.neo.machine.launch.internal.Resources";

	public static BundleMessage ABSTRACT_LAUNCHER__HOOK_REGISTER_ERROR;
	public static BundleMessage ABSTRACT_LAUNCHER__HOOK_STOP_WARNING;
	/**
	 * BundleProxy wraps each failed reflective call in a new LaunchException that carries one of
	 * these nine keys and the proxy itself, with one key per Bundle operation. For example, a
	 * failing stop() surfaces with BUNDLE_PROXY__STOP_ERROR, and the original LaunchException
	 * becomes its cause.
	 */
	public static BundleMessage BUNDLE_PROXY__GET_BUNDLE_ID_ERROR;
	public static BundleMessage BUNDLE_PROXY__GET_HEADERS_ERROR;
	public static BundleMessage BUNDLE_PROXY__GET_LOCATION_ERROR;
	public static BundleMessage BUNDLE_PROXY__GET_STATE_ERROR;
	public static BundleMessage BUNDLE_PROXY__GET_SYMBOLIC_NAME_ERROR;
	public static BundleMessage BUNDLE_PROXY__START_ERROR;
	public static BundleMessage BUNDLE_PROXY__STOP_ERROR;
	public static BundleMessage BUNDLE_PROXY__UNINSTALL_ERROR;
	public static BundleMessage BUNDLE_PROXY__UPDATE_ERROR;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__ADD_BUNDLE_LISTENER_ERROR;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__ADD_FRAMEWORK_LISTENER_ERROR;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__GET_BUNDLE_ERROR;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__GET_BUNDLES_ERROR;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__GET_PROPERTY_ERROR;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__GET_SERVICE_REFERENCE_ERROR;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__INSTALL_BUNDLE_ERROR;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__INSTALL_BUNDLE_STREAM_ERROR;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__REMOVE_BUNDLE_LISTENER_ERROR;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__REMOVE_FRAMEWORK_LISTENER_ERROR;
	public static BundleMessage BUNDLE_CONTEXT_PROXY__UNGET_SERVICE_ERROR;
	public static BundleMessage BUNDLE_EVENT_PROXY__GET_BUNDLE_ERROR;
	public static BundleMessage BUNDLE_EVENT_PROXY__GET_TYPE_ERROR;
	public static BundleMessage FRAMEWORK_CLASS_LOADER__ERROR;
	public static BundleMessage FRAMEWORK_CLASS_LOADER__SEALING_ALREADY_LOADED_ERROR;
	public static BundleMessage FRAMEWORK_CLASS_LOADER__SEALING_CONTEXT_ERROR;
	/**
	 * FrameworkEventProxy uses these three keys the same way for getBundle, getThrowable and
	 * getType. In getBundle a null bundle is not an error: it returns null, and no key is used.
	 */
	public static BundleMessage FRAMEWORK_EVENT_PROXY__GET_BUNDLE_ERROR;
	public static BundleMessage FRAMEWORK_EVENT_PROXY__GET_THROWABLE_ERROR;
	public static BundleMessage FRAMEWORK_EVENT_PROXY__GET_TYPE_ERROR;
	public static BundleMessage OSGI_COMPONENT__BUNDLE_NOT_NULL_ERROR;
	public static BundleMessage OSGI_COMPONENT__BUNDLE_NULL_ERROR;
	public static BundleMessage OSGI_COMPONENT__LOCATION_NOT_ABSOLUTE_ERROR;
	public static BundleMessage OSGI_COMPONENT__LOCATION_NOT_CANONICAL_ERROR;
	public static BundleMessage OSGI_COMPONENT__LOCATION_NOT_FILE_ERROR;
	public static BundleMessage OSGI_COMPONENT__LOCATION_NOT_PATH_ERROR;
	public static BundleMessage OSGI_COMPONENT__LOCATION_NOT_URL_ERROR;
	public static BundleMessage OSGI_COMPONENT__LOCATION_NULL_ERROR;
	public static BundleMessage OSGI_COMPONENT__MALFORMED_BUNDLE_SYMBOLIC_NAME_HEADER_ERROR;
	public static BundleMessage OSGI_COMPONENT__MALFORMED_BUNDLE_VERSION_HEADER_ERROR;
	public static BundleMessage OSGI_COMPONENT__MALFORMED_FRAGMENT_HOST_HEADER_ERROR;
	public static BundleMessage OSGI_COMPONENT__MALFORMED_TIBCO_BUNDLE_TYPE_HEADER_ERROR;
	public static BundleMessage OSGI_COMPONENT__URI_NOT_FILE_ERROR;
	public static BundleMessage OSGI_LAUNCHER__FRAMEWORK_BUNDLE_EXCEPTION;
	public static BundleMessage OSGI_LAUNCHER__FRAMEWORK_EXCEPTION;
	public static BundleMessage OSGI_LAUNCHER__NULL_FRAMEWORK_BUNDLE_CONTEXT_ERROR;
	public static BundleMessage OSGI_LAUNCHER__NULL_FRAMEWORK_CLASS_LOADER_ERROR;
	public static BundleMessage OSGI_LAUNCHER__NULL_FRAMEWORK_ERROR;
	public static BundleMessage OSGI_LAUNCHER__START_ERROR;
	public static BundleMessage OSGI_LAUNCHER__STOP_ERROR;
	public static BundleMessage OSGI_LAUNCHER__UPDATE_ERROR;
	public static BundleMessage PACKAGE_ADMIN_PROXY__GET_REQUIRED_SERVICE_ERROR;
	public static BundleMessage PACKAGE_ADMIN_PROXY__GET_REQUIRED_SERVICE_REFERENCE_ERROR;
	public static BundleMessage PACKAGE_ADMIN_PROXY__REFRESH_PACKAGES_ERROR;
	public static BundleMessage PACKAGE_ADMIN_PROXY__RESOLVE_BUNDLES_ERROR;
	public static BundleMessage PROXY_UTIL__CLASS_NOT_FOUND_ERROR;
	public static BundleMessage PROXY_UTIL__METHOD_INVOCATION_ERROR;
	public static BundleMessage PROXY_UTIL__METHOD_REFLECTION_ERROR;
	public static BundleMessage START_LEVEL_PROXY__GET_BUNDLE_START_LEVEL_ERROR;
	public static BundleMessage START_LEVEL_PROXY__GET_INITIAL_BUNDLE_START_LEVEL_ERROR;
	public static BundleMessage START_LEVEL_PROXY__GET_REQUIRED_SERVICE_ERROR;
	public static BundleMessage START_LEVEL_PROXY__GET_REQUIRED_SERVICE_REFERENCE_ERROR;
	public static BundleMessage START_LEVEL_PROXY__GET_START_LEVEL_ERROR;
	public static BundleMessage START_LEVEL_PROXY__SET_BUNDLE_START_LEVEL_ERROR;
	public static BundleMessage START_LEVEL_PROXY__SET_INITIAL_BUNDLE_START_LEVEL_ERROR;
	public static BundleMessage START_LEVEL_PROXY__SET_START_LEVEL_ERROR;
}
