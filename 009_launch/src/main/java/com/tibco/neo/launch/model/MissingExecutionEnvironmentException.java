/*
 * Resolver error for a plugin that carries the FrameworkProperties passed in alongside the message
 * and plugin; its cause is always null.
 */
package com.tibco.neo.launch.model;

public class MissingExecutionEnvironmentException extends ResolverException {

	public MissingExecutionEnvironmentException(final String message, final Plugin plugin,
			final FrameworkProperties frameworkProperties) {
		super(null, message, plugin);
		this.frameworkProperties = frameworkProperties;
	}

	public FrameworkProperties getFrameworkProperties() {
		return frameworkProperties;
	}

	private static final long serialVersionUID = 1L;
	private FrameworkProperties frameworkProperties;

}
