/*
 * Holds a list of symbol tables by reference under feature ID 0, using a lazily created resolving
 * list, so proxies are resolved on access and the tables are not contained here. The reflective
 * methods all route through getSymbolTables, except eIsSet, which checks the field so it never
 * creates the list.
 */
package com.tibco.neo.svar.svarmodel.impl;

import com.tibco.neo.svar.svarmodel.SvarmodelPackage;
import com.tibco.neo.svar.svarmodel.SymbolTable;
import com.tibco.neo.svar.svarmodel.SymbolTableList;

import java.util.Collection;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

public class SymbolTableListImpl extends EObjectImpl implements SymbolTableList {
	protected EList symbolTables;

	protected SymbolTableListImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return SvarmodelPackage.Literals.SYMBOL_TABLE_LIST;
	}

	public EList getSymbolTables() {
		if (symbolTables == null) {
			// Owner this and feature ID 0 bind list notifications to the symbolTables feature;
			// elements must be SymbolTable instances.
			symbolTables = new EObjectResolvingEList(SymbolTable.class, this, 0);
		}
		return symbolTables;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getSymbolTables();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				getSymbolTables().clear();
				// Replaces the contents: clears first, then adds every element of newValue, which
				// must be a Collection or the cast throws.
				getSymbolTables().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				getSymbolTables().clear();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				// Null and empty both count as unset, without creating the list.
				return symbolTables != null && !symbolTables.isEmpty();
		}
		return super.eIsSet(featureID);
	}

}
