/*
 * Owns SubstitutionVariable objects through a containment list created on first access, and routes
 * the reflective eGet, eSet, eUnset and eIsSet for that one feature ID to the list, passing any
 * other ID to EObjectImpl. A variable added to the list gets this object as its container.
 */
package com.tibco.neo.svar.svarmodel.impl;

import com.tibco.neo.svar.svarmodel.SubstitutionVariable;
import com.tibco.neo.svar.svarmodel.SubstitutionVariables;
import com.tibco.neo.svar.svarmodel.SvarmodelPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * The substitution variables of one file, such as a .substvar file, held by containment.
 */
public class SubstitutionVariablesImpl extends EObjectImpl implements SubstitutionVariables {
	/**
	 * Null until getSubstitutionVariables first runs; eIsSet reads the field directly.
	 */
	protected EList substitutionVariables;

	protected SubstitutionVariablesImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return SvarmodelPackage.Literals.SUBSTITUTION_VARIABLES;
	}

	public EList getSubstitutionVariables() {
		if (substitutionVariables == null) {
			// Only SubstitutionVariable elements are accepted; the list does not stop two
			// variables from having the same name.
			substitutionVariables = new EObjectContainmentEList(SubstitutionVariable.class, this, SvarmodelPackage.SUBSTITUTION_VARIABLES__SUBSTITUTION_VARIABLES);
		}
		return substitutionVariables;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case SvarmodelPackage.SUBSTITUTION_VARIABLES__SUBSTITUTION_VARIABLES:
				// Called when a contained variable moves to another container; basicRemove drops
				// it here and collects any notification into msgs, so the move does not call back
				// into the variable.
				return ((InternalEList)getSubstitutionVariables()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SvarmodelPackage.SUBSTITUTION_VARIABLES__SUBSTITUTION_VARIABLES:
				return getSubstitutionVariables();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SvarmodelPackage.SUBSTITUTION_VARIABLES__SUBSTITUTION_VARIABLES:
				// Replaces all variables, clearing first and then adding, and clearing removes the
				// old ones from this container; newValue must be a Collection or the cast throws
				// ClassCastException.
				getSubstitutionVariables().clear();
				getSubstitutionVariables().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case SvarmodelPackage.SUBSTITUTION_VARIABLES__SUBSTITUTION_VARIABLES:
				// Leaves an empty list, not null.
				getSubstitutionVariables().clear();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case SvarmodelPackage.SUBSTITUTION_VARIABLES__SUBSTITUTION_VARIABLES:
				// Checking the field directly means the query does not create the list; empty and
				// never created both mean unset.
				return substitutionVariables != null && !substitutionVariables.isEmpty();
		}
		return super.eIsSet(featureID);
	}

}
