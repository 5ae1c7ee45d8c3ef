package com.tibco.neo.svar.svarmodel.util;

import com.tibco.neo.svar.svarmodel.SubstitutableObject;
import com.tibco.neo.svar.svarmodel.SubstitutionBinding;
import com.tibco.neo.svar.svarmodel.SubstitutionVariable;
import com.tibco.neo.svar.svarmodel.SubstitutionVariables;
import com.tibco.neo.svar.svarmodel.SvarmodelPackage;
import com.tibco.neo.svar.svarmodel.SymbolTable;
import com.tibco.neo.svar.svarmodel.SymbolTableList;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Adapter Factory</b> for the model.
 * 
 */
public class SvarmodelAdapterFactory extends AdapterFactoryImpl {
	/**
	 * The cached model package.
	 * 
	 */
	protected static SvarmodelPackage modelPackage;

	/**
	 * Creates an instance of the adapter factory.
	 * 
	 */
	public SvarmodelAdapterFactory() {
		// The package is cached once in a static field shared by all instances; SvarmodelSwitch
		// keeps its own copy the same way.
		if (modelPackage == null) {
			modelPackage = SvarmodelPackage.eINSTANCE;
		}
	}

	/**
	 * Returns whether this factory is applicable for the type of the object.
	 * 
	 * @return whether this factory is applicable for the type of the object.
	 */
	public boolean isFactoryForType(Object object) {
		// True for the package itself or for any EObject whose class belongs to this package;
		// anything else, null included, gives false.
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			return ((EObject) object).eClass().getEPackage() == modelPackage;
		}
		return false;
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods.
	 * 
	 */
	protected SvarmodelSwitch modelSwitch = new SvarmodelSwitch() {
		// Each case hands off to its createXXX method. A null from it makes the switch fall back
		// to defaultCase, which calls createEObjectAdapter.
		public Object caseSubstitutableObject(
				SubstitutableObject object) {
			return createSubstitutableObjectAdapter();
		}
		public Object caseSubstitutionBinding(
				SubstitutionBinding object) {
			return createSubstitutionBindingAdapter();
		}
		public Object caseSymbolTable(SymbolTable object) {
			return createSymbolTableAdapter();
		}
		public Object caseSubstitutionVariable(SubstitutionVariable object) {
			return createSubstitutionVariableAdapter();
		}
		public Object caseSubstitutionVariables(SubstitutionVariables object) {
			return createSubstitutionVariablesAdapter();
		}
		public Object caseSymbolTableList(SymbolTableList object) {
			return createSymbolTableListAdapter();
		}
		public Object defaultCase(EObject object) {
			return createEObjectAdapter();
		}
	};

	/**
	 * Creates an adapter for the <code>target</code>.
	 * 
	 * @param target
	 *            the object to adapt.
	 * @return the adapter for the <code>target</code>.
	 */
	public Adapter createAdapter(Notifier target) {
		// The target must be an EObject, or the cast throws ClassCastException. Because every
		// createXXX here returns null, this returns null unless a subclass overrides them.
		return (Adapter) modelSwitch.doSwitch((EObject) target);
	}


	/**
	 * Creates a new adapter for an object of class
	 * '{@link com.tibco.neo.svar.svarmodel.SubstitutableObject <em>Substitutable Object</em>}'.
	 * 
	 * 
	 * This default implementation returns null so that we can easily ignore
	 * cases; it's useful to ignore a case when inheritance will catch all the
	 * cases anyway.
	 * 
	 * @return the new adapter.
	 * @see com.tibco.neo.svar.svarmodel.SubstitutableObject
	 */
	public Adapter createSubstitutableObjectAdapter() {
		// Subclasses override the createXXX methods they need; on its own this factory adapts
		// nothing.
		return null;
	}

	/**
	 * Creates a new adapter for an object of class
	 * '{@link com.tibco.neo.svar.svarmodel.SubstitutionBinding <em>Substitution Binding</em>}'.
	 * 
	 * 
	 * This default implementation returns null so that we can easily ignore
	 * cases; it's useful to ignore a case when inheritance will catch all the
	 * cases anyway.
	 * 
	 * @return the new adapter.
	 * @see com.tibco.neo.svar.svarmodel.SubstitutionBinding
	 */
	public Adapter createSubstitutionBindingAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class
	 * '{@link com.tibco.neo.svar.svarmodel.SymbolTable <em>Symbol Table</em>}'.
	 * 
	 * 
	 * This default implementation returns null so that we can easily ignore
	 * cases; it's useful to ignore a case when inheritance will catch all the
	 * cases anyway.
	 * 
	 * @return the new adapter.
	 * @see com.tibco.neo.svar.svarmodel.SymbolTable
	 */
	public Adapter createSymbolTableAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class
	 * '{@link com.tibco.neo.svar.svarmodel.SubstitutionVariable <em>Substitution Variable</em>}'.
	 * 
	 * 
	 * This default implementation returns null so that we can easily ignore
	 * cases; it's useful to ignore a case when inheritance will catch all the
	 * cases anyway.
	 * 
	 * @return the new adapter.
	 * @see com.tibco.neo.svar.svarmodel.SubstitutionVariable
	 */
	public Adapter createSubstitutionVariableAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class
	 * '{@link com.tibco.neo.svar.svarmodel.SubstitutionVariables <em>Substitution Variables</em>}'.
	 * 
	 * 
	 * This default implementation returns null so that we can easily ignore
	 * cases; it's useful to ignore a case when inheritance will catch all the
	 * cases anyway.
	 * 
	 * @return the new adapter.
	 * @see com.tibco.neo.svar.svarmodel.SubstitutionVariables
	 */
	public Adapter createSubstitutionVariablesAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class
	 * '{@link com.tibco.neo.svar.svarmodel.SymbolTableList <em>Symbol Table List</em>}'.
	 * 
	 * 
	 * This default implementation returns null so that we can easily ignore
	 * cases; it's useful to ignore a case when inheritance will catch all the
	 * cases anyway.
	 * 
	 * @return the new adapter.
	 * @see com.tibco.neo.svar.svarmodel.SymbolTableList
	 */
	public Adapter createSymbolTableListAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for the default case.
	 * 
	 * 
	 * This default implementation returns null.
	 * 
	 * @return the new adapter.
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}

}
