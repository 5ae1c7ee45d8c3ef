/*
 * Resolver error for a plugin that records the ImportPackage involved; it has no cause, and the
 * message goes to ResolverException as given.
 */
package com.tibco.neo.launch.model;

public class MissingImportPackageException extends ResolverException {
	public MissingImportPackageException (final String message, final Plugin plugin, final ImportPackage importPackage) {
		super(/* cause */null, message, plugin);
		this.importPackage = importPackage;
	}
	
	public ImportPackage getImportPackage () {
		return this.importPackage;
	}
	
	private static final long serialVersionUID = 1L;
	private ImportPackage importPackage;

}
