/*
 * Keeps substitution bindings in a containment list that is created on first access. The
 * reflective eGet, eSet, eUnset and eIsSet switch on the feature ID, handle the bindings feature
 * through that list and pass any other ID to EObjectImpl. Adding a binding to the list makes this
 * object its container.
 */
package com.tibco.neo.svar.svarmodel.impl;

import com.tibco.neo.svar.svarmodel.SubstitutableObject;
import com.tibco.neo.svar.svarmodel.SubstitutionBinding;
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
 * A model object that owns the substitution bindings of its attributes.
 */
public class SubstitutableObjectImpl extends EObjectImpl implements SubstitutableObject {
	/**
	 * Null until getSubstitutionBindings first runs; eIsSet reads the field directly so a query
	 * does not create it.
	 */
	protected EList substitutionBindings;

	protected SubstitutableObjectImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return SvarmodelPackage.Literals.SUBSTITUTABLE_OBJECT;
	}

	public EList getSubstitutionBindings() {
		if (substitutionBindings == null) {
			// Only SubstitutionBinding elements are accepted, and the feature ID tells each added
			// binding which feature of this object holds it.
			substitutionBindings = new EObjectContainmentEList(SubstitutionBinding.class, this, SvarmodelPackage.SUBSTITUTABLE_OBJECT__SUBSTITUTION_BINDINGS);
		}
		return substitutionBindings;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case SvarmodelPackage.SUBSTITUTABLE_OBJECT__SUBSTITUTION_BINDINGS:
				// Reached when a contained binding is moved to another container; basicRemove
				// drops it from the list and adds any notification to msgs instead of calling back
				// into the binding.
				return ((InternalEList)getSubstitutionBindings()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SvarmodelPackage.SUBSTITUTABLE_OBJECT__SUBSTITUTION_BINDINGS:
				return getSubstitutionBindings();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SvarmodelPackage.SUBSTITUTABLE_OBJECT__SUBSTITUTION_BINDINGS:
				// Replaces the whole content, clearing first and then adding; newValue must be a
				// Collection of bindings or the cast throws ClassCastException.
				getSubstitutionBindings().clear();
				getSubstitutionBindings().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case SvarmodelPackage.SUBSTITUTABLE_OBJECT__SUBSTITUTION_BINDINGS:
				getSubstitutionBindings().clear();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case SvarmodelPackage.SUBSTITUTABLE_OBJECT__SUBSTITUTION_BINDINGS:
				// An empty list counts as unset, the same as a list that was never created.
				return substitutionBindings != null && !substitutionBindings.isEmpty();
		}
		return super.eIsSet(featureID);
	}

}
