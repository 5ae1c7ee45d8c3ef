/*
 * EMF symbol table exposing an EMap of members and map-style methods to get, add, remove or test
 * string variables by name and iterate them.
 */
package com.tibco.neo.svar.svarmodel;

import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

/**
 * @model
 */
public interface SymbolTable extends EObject {
	/**
	 * @model
	 */
	EMap getMembers();

	String getVariable(String name);

	String addVariable(String name, String value);

	String removeVariable(String name);
	
	boolean isEmpty();

	boolean containsVariable(String name);
	
	Set<String> variableSet();
	
	Set<Map.Entry<String, String>> entrySet();
}
