/*
 * Resolver error for a plugin that keeps the FragmentHost involved along with an optional cause;
 * its package-private constructor limits creation to this package.
 */
package com.tibco.neo.launch.model;

public class MissingFragmentHostException extends ResolverException {
	MissingFragmentHostException (final Throwable cause, final String message, final Plugin plugin, final FragmentHost fragmentHost) {
		super(cause, message, plugin);
		this.fragmentHost = fragmentHost;
	}
	
	public FragmentHost getFragmentHost () {
		return this.fragmentHost;
	}
	
	private static final long serialVersionUID = 1L;
	private FragmentHost fragmentHost;

}
