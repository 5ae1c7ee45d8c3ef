package com.tibco.neo.svar.svarmodel.util;

import com.tibco.neo.svar.svarmodel.SubstitutableObject;
import com.tibco.neo.svar.svarmodel.SubstitutionBinding;
import com.tibco.neo.svar.svarmodel.SubstitutionVariable;
import com.tibco.neo.svar.svarmodel.SubstitutionVariables;
import com.tibco.neo.svar.svarmodel.SvarmodelPackage;
import com.tibco.neo.svar.svarmodel.SymbolTable;
import com.tibco.neo.svar.svarmodel.SymbolTableList;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * 
 */
public class SvarmodelSwitch {
	/**
	 * The cached model package
	 * 
	 */
	protected static SvarmodelPackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 * 
	 */
	public SvarmodelSwitch() {
		// The package is cached once in a static field shared by all switch instances.
		if (modelPackage == null) {
			modelPackage = SvarmodelPackage.eINSTANCE;
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns
	 * a non null result; it yields that result.
	 * 
	 * @return the first non-null result returned by a <code>caseXXX</code>
	 *         call.
	 */
	public Object doSwitch(EObject theEObject) {
		// theEObject must not be null; the lookup starts from its own EClass.
		return doSwitch(theEObject.eClass(), theEObject);
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns
	 * a non null result; it yields that result.
	 * 
	 * @return the first non-null result returned by a <code>caseXXX</code>
	 *         call.
	 */
	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		// A class from this package dispatches by classifier ID. A class from another package is
		// walked up through its first supertype only, until a package class is found or no
		// supertypes remain, which gives defaultCase.
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		} else {
			List eSuperTypes = theEClass.getESuperTypes();
			return eSuperTypes.isEmpty() ? defaultCase(theEObject)
					: doSwitch((EClass) eSuperTypes.get(0), theEObject);
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns
	 * a non null result; it yields that result.
	 * 
	 * @return the first non-null result returned by a <code>caseXXX</code>
	 *         call.
	 */
	protected Object doSwitch(int classifierID, EObject theEObject) {
		// The case numbers must match the classifier IDs SvarmodelPackage assigns, e.g. 3 for
		// SubstitutionVariable; a mismatch makes the cast throw ClassCastException.
		switch (classifierID) {
		case 0: {
			SubstitutableObject substitutableObject = (SubstitutableObject) theEObject;
			Object result = caseSubstitutableObject(substitutableObject);
			// Only the object's own case is tried. A null result goes straight to defaultCase, not
			// to the cases of its supertypes.
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 1: {
			SubstitutionBinding substitutionBinding = (SubstitutionBinding) theEObject;
			Object result = caseSubstitutionBinding(substitutionBinding);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 2: {
			SymbolTable symbolTable = (SymbolTable) theEObject;
			Object result = caseSymbolTable(symbolTable);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 3: {
			SubstitutionVariable substitutionVariable = (SubstitutionVariable) theEObject;
			Object result = caseSubstitutionVariable(substitutionVariable);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 4: {
			SubstitutionVariables substitutionVariables = (SubstitutionVariables) theEObject;
			Object result = caseSubstitutionVariables(substitutionVariables);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 5: {
			SymbolTableList symbolTableList = (SymbolTableList) theEObject;
			Object result = caseSymbolTableList(symbolTableList);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		default:
			// An ID outside 0 to 5 matches no class known here and gets defaultCase.
			return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>
	 * Substitutable Object</em>'. This implementation returns null; returning a
	 * non-null result will terminate the switch.
	 * 
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>Substitutable Object</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject)
	 */
	public Object caseSubstitutableObject(SubstitutableObject object) {
		// Subclasses override only the cases they handle; null means not handled and leads to
		// defaultCase.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>
	 * Substitution Binding</em>'. This implementation returns null; returning a
	 * non-null result will terminate the switch.
	 * 
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>Substitution Binding</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject)
	 */
	public Object caseSubstitutionBinding(SubstitutionBinding object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>
	 * Symbol Table</em>'. This implementation returns null; returning a
	 * non-null result will terminate the switch.
	 * 
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>Symbol Table</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject)
	 */
	public Object caseSymbolTable(SymbolTable object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>
	 * Substitution Variable</em>'. This implementation returns null; returning
	 * a non-null result will terminate the switch.
	 * 
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>Substitution Variable</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject)
	 */
	public Object caseSubstitutionVariable(SubstitutionVariable object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>
	 * Substitution Variables</em>'. This implementation returns null; returning
	 * a non-null result will terminate the switch.
	 * 
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>Substitution Variables</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject)
	 */
	public Object caseSubstitutionVariables(SubstitutionVariables object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>
	 * Symbol Table List</em>'. This implementation returns null; returning a
	 * non-null result will terminate the switch.
	 * 
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>Symbol Table List</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject)
	 */
	public Object caseSymbolTableList(SymbolTableList object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '
	 * <em>EObject</em>'. This implementation returns null; returning a non-null
	 * result will terminate the switch, but this is the last case anyway.
	 * 
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '
	 *         <em>EObject</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject)
	 */
	public Object defaultCase(EObject object) {
		// Final fallback. Whatever it returns, null included, is what doSwitch returns.
		return null;
	}

}
