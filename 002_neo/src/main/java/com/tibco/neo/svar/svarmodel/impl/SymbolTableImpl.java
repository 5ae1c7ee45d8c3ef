/*
 * Implements a symbol table as a map from variable names to string values, backed by the members
 * feature (ID 0) as an EcoreEMap of componentjar map entries. The map is created lazily on first
 * access. The name-based helpers, the reflective eGet/eSet/eUnset and inverse removal all go
 * through getMembers, while eIsSet reads the field directly so it never creates the map.
 */
package com.tibco.neo.svar.svarmodel.impl;

import com.tibco.neo.model.componentjar.ComponentjarPackage;
import com.tibco.neo.model.componentjar.impl.StringToStringMapEntryImpl;
import com.tibco.neo.svar.svarmodel.SvarmodelPackage;
import com.tibco.neo.svar.svarmodel.SymbolTable;

import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

public class SymbolTableImpl extends EObjectImpl implements SymbolTable {
	protected EMap members;

	protected SymbolTableImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return SvarmodelPackage.Literals.SYMBOL_TABLE;
	}

	public EMap getMembers() {
		if (members == null) {
			// Owner this and feature ID 0 tie notifications and containment to the members
			// feature; entries are instantiated as StringToStringMapEntryImpl.
			members = new EcoreEMap(ComponentjarPackage.Literals.STRING_TO_STRING_MAP_ENTRY, StringToStringMapEntryImpl.class, this, 0);
		}
		return members;
	}

	/**
	 * Called when a contained entry is detached elsewhere; removes it from the map list directly.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				return ((InternalEList)getMembers()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				// coreType true yields the EMap itself, false its java.util.Map view.
				if (coreType)
					return getMembers();
				else
					return getMembers().map();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				((EStructuralFeature.Setting)getMembers()).set(newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				getMembers().clear();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				// Null and empty both count as unset, and the check avoids creating the map.
				return members != null && !members.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	public String getVariable(String svarName) {
		// Returns null when the name is absent or mapped to null.
		return (String)getMembers().get(svarName);
	}

	public String addVariable(String svarName, String svarValue) {
		// Overwrites an existing key and returns its previous value, or null if there was none.
		return (String)getMembers().put(svarName, svarValue);
	}

	public String removeVariable(String svarName) {
		// Returns the removed value, or null if the name was absent.
		return (String)getMembers().removeKey(svarName);
	}

	/**
	 * Unlike eIsSet, this creates an empty map when none exists yet.
	 */
	public boolean isEmpty() {
		return getMembers().isEmpty();
	}

	public boolean containsVariable(String svarName) {
		return getMembers().containsKey(svarName);
	}

	public Set<String> variableSet() {
		return getMembers().keySet();
	}

	public Set<Map.Entry<String, String>> entrySet() {
		return getMembers().entrySet();
	}

}
