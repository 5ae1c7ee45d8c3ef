/*
 * Resolver error that records a RequireBundle. When a plugin is given, the message shown is
 * rebuilt from the plugin's file and the requirement, and the caller's message moves into a
 * LaunchException cause. With no plugin, the caller's message is used directly and there is no
 * cause.
 */
package com.tibco.neo.launch.model;

import com.tibco.neo.launch.LaunchException;

import java.text.MessageFormat;

public class MissingRequireBundleException extends ResolverException {
	public MissingRequireBundleException (final String message, final Plugin plugin, final RequireBundle requireBundle) {
		super(createCause(message, plugin, requireBundle), createMessage(message, plugin, requireBundle), plugin);
		this.requireBundle = requireBundle;
	}

	public RequireBundle getRequireBundle () {
		return this.requireBundle;
	}
	
	/**
	 * A cause exists only when a plugin is given, so that the caller's message is kept after
	 * createMessage replaces it.
	 */
	private static Throwable createCause(final String message, final Plugin plugin, final RequireBundle requireBundle) {
		if (plugin != null) {
			return new LaunchException(message);
		}
		return null;
	}

	/**
	 * Example: a plugin file x with requirement R gives: Plugin at "x" is missing a required
	 * plugin:  R. With a null requirement the text ends after "plugin."
	 */
	private static String createMessage (final String message, final Plugin plugin, final RequireBundle requireBundle) {
		if (plugin != null) {
			if (requireBundle != null) {
				return MessageFormat.format("Plugin at \"{0}\" is missing a required plugin:  {1}", plugin.getFile(), requireBundle.toString());
			}
			return MessageFormat.format("Plugin at \"{0}\" is missing a required plugin.", plugin.getFile());
		}
		return message;
	}
	
	private static final long serialVersionUID = 1L;
	private RequireBundle requireBundle;
	
}
