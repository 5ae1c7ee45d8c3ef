/*
 * Resolver error for a plugin that records which kind of dependency or role from the nested Type
 * enum it concerns; it never carries a cause.
 */
package com.tibco.neo.launch.model;

public class MissingPermissionException extends ResolverException {
	public MissingPermissionException (final String message, final Plugin plugin, final Type type) {
		super(/* cause */null, message, plugin);
		this.type = type;
	}
	
	public Type getType () {
		return this.type;
	}
	
	public static enum Type {
		IMPORT_PACKAGE,
		EXPORT_PACKAGE,
		REQUIRE_BUNDLE,
		PROVIDE_BUNDLE,
		HOST_BUNDLE,
		FRAGMENT_BUNDLE,
	}
	
	private static final long serialVersionUID = 1L;
	private Type type;
	
}
