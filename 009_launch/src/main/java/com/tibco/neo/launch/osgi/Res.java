package com.tibco.neo.launch.osgi;

import com.tibco.neo.launch.internal.ResUtil;

import java.util.ResourceBundle;

/**
 * Useful convenience methods for accessing resources (eg, message text).
 * 
 */
enum Res {

	/**
	 * These constants are the keys passed to format.
	 */
	ACTIVATOR_DEBUG_PAUSED, ACTIVATOR_DEBUG_PAUSING, ACTIVATOR_ERROR, ACTIVATOR_FRAMEWORK_CLASS_ERROR, ACTIVATOR_FRAMEWORK_INVOKE_ERROR, ACTIVATOR_FRAMEWORK_LOADER_ERROR, ACTIVATOR_FRAMEWORK_METHOD_ERROR, ACTIVATOR_FRAMEWORK_URL_ERROR, ACTIVATOR_LAUNCH_ERROR, ACTIVATOR_LAUNCHED_LOG, ACTIVATOR_LAUNCHING_LOG, ACTIVATOR_START_ERROR, ACTIVATOR_STARTED_LOG, ACTIVATOR_STARTING_LOG, ACTIVATOR_STOP_ERROR, ACTIVATOR_STOPPED_LOG, ACTIVATOR_STOPPING_LOG, ACTIVATOR_WAIT_ERROR, ACTIVATOR_WAIT_TIMEOUT, ACTIVATOR_WAITED_LOG, ACTIVATOR_WAITING_LOG;

	/**
	 * Formats a resource string.
	 * 
	 * @param key
	 *            Key whose value is to be formatted.
	 * @param arguments
	 *            Arguments to be used in formatting.
	 * @return Result of formatting.
	 */
	public static String format(Res key, Object... arguments) {
		// Looks up the key's text in BUNDLE and formats it with the arguments.
		return ResUtil.format(BUNDLE, key, arguments);
	}

	/**
	 * The bundle is loaded once, when the enum is initialized, under a base name derived from this
	 * class.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle
			.getBundle(ResUtil.getBaseName(Res.class));
}
