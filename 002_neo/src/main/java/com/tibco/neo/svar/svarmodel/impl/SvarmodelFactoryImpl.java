/*
 * Builds the svarmodel objects and converts its two enumerated data types, SubstitutionDataType
 * and VisibilityType, between literal text and values for EMF. The generic create,
 * createFromString and convertToString switch on the classifier ID from SvarmodelPackage and hand
 * off to the typed create and convert methods. A classifier with no case is rejected with
 * IllegalArgumentException. init returns the factory already registered under the package
 * namespace URI, so callers share it when one is registered, and builds a new one only when the
 * lookup yields nothing or fails.
 */
package com.tibco.neo.svar.svarmodel.impl;

import com.tibco.neo.svar.svarmodel.SubstitutableObject;
import com.tibco.neo.svar.svarmodel.SubstitutionBinding;
import com.tibco.neo.svar.svarmodel.SubstitutionDataType;
import com.tibco.neo.svar.svarmodel.SubstitutionVariable;
import com.tibco.neo.svar.svarmodel.SubstitutionVariables;
import com.tibco.neo.svar.svarmodel.SvarmodelFactory;
import com.tibco.neo.svar.svarmodel.SvarmodelPackage;
import com.tibco.neo.svar.svarmodel.SymbolTable;
import com.tibco.neo.svar.svarmodel.SymbolTableList;
import com.tibco.neo.svar.svarmodel.VisibilityType;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * Creates the svarmodel objects by classifier ID and converts the two enums to and from their
 * literals.
 */
public class SvarmodelFactoryImpl extends EFactoryImpl implements SvarmodelFactory {
	/**
	 * Returns the factory registered for the namespace URI, or a new one if there is none yet.
	 */
	public static SvarmodelFactory init() {
		// The registry lookup or the cast can throw, for instance when a different kind of factory
		// is registered under that URI. The exception is logged and a new factory is returned
		// instead of failing.
		try {
			SvarmodelFactory theSvarmodelFactory = (SvarmodelFactory)EPackage.Registry.INSTANCE.getEFactory(SvarmodelPackage.eNS_URI);
			if (theSvarmodelFactory != null) {
				return theSvarmodelFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		// Reached when nothing is registered or the lookup failed. This method does not put the
		// new instance into the registry.
		return new SvarmodelFactoryImpl();
	}

	public SvarmodelFactoryImpl() {
		super();
	}

	public EObject create(EClass eClass) {
		// Only the six classes listed have a case. Any other ID, such as that of a data type, ends
		// in IllegalArgumentException naming the class.
		switch (eClass.getClassifierID()) {
			case SvarmodelPackage.SUBSTITUTABLE_OBJECT: return createSubstitutableObject();
			case SvarmodelPackage.SUBSTITUTION_BINDING: return createSubstitutionBinding();
			case SvarmodelPackage.SYMBOL_TABLE: return createSymbolTable();
			case SvarmodelPackage.SUBSTITUTION_VARIABLE: return createSubstitutionVariable();
			case SvarmodelPackage.SUBSTITUTION_VARIABLES: return createSubstitutionVariables();
			case SvarmodelPackage.SYMBOL_TABLE_LIST: return createSymbolTableList();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public Object createFromString(EDataType eDataType, String initialValue) {
		// Only the two enum data types can be built from text, and each goes through its enum's
		// literal lookup below.
		switch (eDataType.getClassifierID()) {
			case SvarmodelPackage.SUBSTITUTION_DATA_TYPE:
				return createSubstitutionDataTypeFromString(eDataType, initialValue);
			case SvarmodelPackage.VISIBILITY_TYPE:
				return createVisibilityTypeFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	public String convertToString(EDataType eDataType, Object instanceValue) {
		// This is the reverse of createFromString for the same two data types, and both delegates
		// turn a null value into null.
		switch (eDataType.getClassifierID()) {
			case SvarmodelPackage.SUBSTITUTION_DATA_TYPE:
				return convertSubstitutionDataTypeToString(eDataType, instanceValue);
			case SvarmodelPackage.VISIBILITY_TYPE:
				return convertVisibilityTypeToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Each create method returns a new instance that has no container or resource until it is
	 * added to one.
	 */
	public SubstitutableObject createSubstitutableObject() {
		SubstitutableObjectImpl substitutableObject = new SubstitutableObjectImpl();
		return substitutableObject;
	}

	public SubstitutionBinding createSubstitutionBinding() {
		SubstitutionBindingImpl substitutionBinding = new SubstitutionBindingImpl();
		return substitutionBinding;
	}

	public SymbolTable createSymbolTable() {
		SymbolTableImpl symbolTable = new SymbolTableImpl();
		return symbolTable;
	}

	public SubstitutionVariable createSubstitutionVariable() {
		SubstitutionVariableImpl substitutionVariable = new SubstitutionVariableImpl();
		return substitutionVariable;
	}

	public SubstitutionVariables createSubstitutionVariables() {
		SubstitutionVariablesImpl substitutionVariables = new SubstitutionVariablesImpl();
		return substitutionVariables;
	}

	public SymbolTableList createSymbolTableList() {
		SymbolTableListImpl symbolTableList = new SymbolTableListImpl();
		return symbolTableList;
	}

	/**
	 * An unknown literal is rejected, e.g. "password" where the literal is "Password".
	 */
	public SubstitutionDataType createSubstitutionDataTypeFromString(EDataType eDataType, String initialValue) {
		// A null from get means no literal matched, and the next line turns that into an exception
		// naming both the value and the data type.
		SubstitutionDataType result = SubstitutionDataType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertSubstitutionDataTypeToString(EDataType eDataType, Object instanceValue) {
		// A null value passes through as null instead of failing, and any other value is written
		// as its toString text.
		return instanceValue == null ? null : instanceValue.toString();
	}

	public VisibilityType createVisibilityTypeFromString(EDataType eDataType, String initialValue) {
		// This uses the same literal lookup as SubstitutionDataType, so an unmatched literal
		// raises IllegalArgumentException rather than returning null.
		VisibilityType result = VisibilityType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertVisibilityTypeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	public SvarmodelPackage getSvarmodelPackage() {
		// getEPackage comes from EFactoryImpl, and the cast relies on this factory being bound to
		// the svarmodel package.
		return (SvarmodelPackage)getEPackage();
	}

}
