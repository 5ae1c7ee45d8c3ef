/*
 * Stores one variable's attributes in plain fields whose defaults are null, false or
 * BOOLEAN_LITERAL, and each setter records the old value and sends a SET notification only when
 * eNotificationRequired() is true. The visibility list is created on first access and holds each
 * VisibilityType at most once. The reflective eGet, eSet, eUnset and eIsSet switch on the
 * SUBSTITUTION_VARIABLE feature IDs, route each one to the matching accessor or to the list, and
 * pass any other ID to EObjectImpl. eIsSet compares each field with its default, so a value equal
 * to the default counts as unset.
 */
package com.tibco.neo.svar.svarmodel.impl;

import com.tibco.neo.svar.svarmodel.SubstitutionDataType;
import com.tibco.neo.svar.svarmodel.SubstitutionVariable;
import com.tibco.neo.svar.svarmodel.SvarmodelPackage;
import com.tibco.neo.svar.svarmodel.VisibilityType;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;

/**
 * One substitution variable: its name, type and default value, where it may be set, and how it is
 * looked up.
 */
public class SubstitutionVariableImpl extends EObjectImpl implements SubstitutionVariable {
	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	protected static final String DESCRIPTION_EDEFAULT = null;

	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * BOOLEAN_LITERAL is the initial type, the value setType stores in place of null and the value
	 * eUnset restores.
	 */
	protected static final SubstitutionDataType TYPE_EDEFAULT = SubstitutionDataType.BOOLEAN_LITERAL;

	/**
	 * Never null: it starts at the default and setType replaces null with the default.
	 */
	protected SubstitutionDataType type = TYPE_EDEFAULT;

	protected static final String DEFAULT_VALUE_EDEFAULT = null;

	protected String defaultValue = DEFAULT_VALUE_EDEFAULT;

	/**
	 * Null until getVisibility first runs; eIsSet and toString read the field directly, so neither
	 * one creates it.
	 */
	protected EList visibility;

	protected static final boolean OVERRIDE_VALUE_EDEFAULT = false;

	/**
	 * Both flags start false, and eIsSet reports each as set only when it is true.
	 */
	protected boolean overrideValue = OVERRIDE_VALUE_EDEFAULT;

	protected static final boolean USE_LOOKUP_VALUE_EDEFAULT = false;

	protected boolean useLookupValue = USE_LOOKUP_VALUE_EDEFAULT;

	protected static final String LOOKUP_VALUE_EDEFAULT = null;

	/**
	 * Stored apart from useLookupValue; nothing in this class links the flag to this string, and
	 * each is set, unset and reported on its own.
	 */
	protected String lookupValue = LOOKUP_VALUE_EDEFAULT;

	protected static final String CREDENTIAL_PROVIDER_EDEFAULT = null;

	protected String credentialProvider = CREDENTIAL_PROVIDER_EDEFAULT;

	protected static final String CERTIFICATE_MANAGEMENT_EDEFAULT = null;

	protected String certificateManagement = CERTIFICATE_MANAGEMENT_EDEFAULT;

	protected SubstitutionVariableImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return SvarmodelPackage.Literals.SUBSTITUTION_VARIABLE;
	}

	public String getName() {
		return name;
	}

	/**
	 * Like every setter here, it does not compare the old and new values, so a notification goes
	 * out even when the name is unchanged; any string, including null, is accepted.
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SvarmodelPackage.SUBSTITUTION_VARIABLE__NAME, oldName, name));
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SvarmodelPackage.SUBSTITUTION_VARIABLE__DESCRIPTION, oldDescription, description));
	}

	public SubstitutionDataType getType() {
		return type;
	}

	public void setType(SubstitutionDataType newType) {
		SubstitutionDataType oldType = type;
		// setType(null) stores BOOLEAN_LITERAL, and the notification then reports BOOLEAN_LITERAL
		// as the new value, not null.
		type = newType == null ? TYPE_EDEFAULT : newType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SvarmodelPackage.SUBSTITUTION_VARIABLE__TYPE, oldType, type));
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Kept as a string whatever the type is; nothing here converts it or checks it against the
	 * type.
	 */
	public void setDefaultValue(String newDefaultValue) {
		String oldDefaultValue = defaultValue;
		defaultValue = newDefaultValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SvarmodelPackage.SUBSTITUTION_VARIABLE__DEFAULT_VALUE, oldDefaultValue, defaultValue));
	}

	public EList getVisibility() {
		if (visibility == null) {
			// Holds VisibilityType values by value, not by containment, and is unique: adding a
			// value already present leaves the list unchanged, so it never has more than two
			// entries.
			visibility = new EDataTypeUniqueEList(VisibilityType.class, this, SvarmodelPackage.SUBSTITUTION_VARIABLE__VISIBILITY);
		}
		return visibility;
	}

	public boolean isOverrideValue() {
		return overrideValue;
	}

	public void setOverrideValue(boolean newOverrideValue) {
		boolean oldOverrideValue = overrideValue;
		overrideValue = newOverrideValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SvarmodelPackage.SUBSTITUTION_VARIABLE__OVERRIDE_VALUE, oldOverrideValue, overrideValue));
	}

	public boolean isUseLookupValue() {
		return useLookupValue;
	}

	/**
	 * Changing this flag leaves lookupValue as it was, and changing lookupValue leaves the flag as
	 * it was.
	 */
	public void setUseLookupValue(boolean newUseLookupValue) {
		boolean oldUseLookupValue = useLookupValue;
		useLookupValue = newUseLookupValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SvarmodelPackage.SUBSTITUTION_VARIABLE__USE_LOOKUP_VALUE, oldUseLookupValue, useLookupValue));
	}

	public String getLookupValue() {
		return lookupValue;
	}

	public void setLookupValue(String newLookupValue) {
		String oldLookupValue = lookupValue;
		lookupValue = newLookupValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SvarmodelPackage.SUBSTITUTION_VARIABLE__LOOKUP_VALUE, oldLookupValue, lookupValue));
	}

	public String getCredentialProvider() {
		return credentialProvider;
	}

	public void setCredentialProvider(String newCredentialProvider) {
		String oldCredentialProvider = credentialProvider;
		credentialProvider = newCredentialProvider;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SvarmodelPackage.SUBSTITUTION_VARIABLE__CREDENTIAL_PROVIDER, oldCredentialProvider, credentialProvider));
	}

	public String getCertificateManagement() {
		return certificateManagement;
	}

	public void setCertificateManagement(String newCertificateManagement) {
		String oldCertificateManagement = certificateManagement;
		certificateManagement = newCertificateManagement;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SvarmodelPackage.SUBSTITUTION_VARIABLE__CERTIFICATE_MANAGEMENT, oldCertificateManagement, certificateManagement));
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__NAME:
				return getName();
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__DESCRIPTION:
				return getDescription();
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__TYPE:
				return getType();
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__DEFAULT_VALUE:
				return getDefaultValue();
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__VISIBILITY:
				return getVisibility();
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__OVERRIDE_VALUE:
				// Boxes the primitive flag for the Object-typed reflective API, and the same holds
				// for useLookupValue below.
				return isOverrideValue() ? Boolean.TRUE : Boolean.FALSE;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__USE_LOOKUP_VALUE:
				return isUseLookupValue() ? Boolean.TRUE : Boolean.FALSE;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__LOOKUP_VALUE:
				return getLookupValue();
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__CREDENTIAL_PROVIDER:
				return getCredentialProvider();
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__CERTIFICATE_MANAGEMENT:
				return getCertificateManagement();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__NAME:
				setName((String)newValue);
				return;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__DESCRIPTION:
				setDescription((String)newValue);
				return;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__TYPE:
				// A null newValue passes the cast and ends as BOOLEAN_LITERAL through setType.
				setType((SubstitutionDataType)newValue);
				return;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__DEFAULT_VALUE:
				setDefaultValue((String)newValue);
				return;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__VISIBILITY:
				// Replaces the whole list, clearing first and then adding; duplicates in newValue
				// appear once, and newValue must be a Collection or the cast throws
				// ClassCastException.
				getVisibility().clear();
				getVisibility().addAll((Collection)newValue);
				return;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__OVERRIDE_VALUE:
				// newValue must be a non-null Boolean; null throws NullPointerException on
				// unboxing, and the same holds for useLookupValue below.
				setOverrideValue(((Boolean)newValue).booleanValue());
				return;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__USE_LOOKUP_VALUE:
				setUseLookupValue(((Boolean)newValue).booleanValue());
				return;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__LOOKUP_VALUE:
				setLookupValue((String)newValue);
				return;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__CREDENTIAL_PROVIDER:
				setCredentialProvider((String)newValue);
				return;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__CERTIFICATE_MANAGEMENT:
				setCertificateManagement((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__NAME:
				setName(NAME_EDEFAULT);
				return;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__DESCRIPTION:
				setDescription(DESCRIPTION_EDEFAULT);
				return;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__TYPE:
				// Has the same effect as setType(null), since both store BOOLEAN_LITERAL.
				setType(TYPE_EDEFAULT);
				return;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__DEFAULT_VALUE:
				setDefaultValue(DEFAULT_VALUE_EDEFAULT);
				return;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__VISIBILITY:
				// Leaves an empty list rather than null; eIsSet treats both as unset.
				getVisibility().clear();
				return;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__OVERRIDE_VALUE:
				setOverrideValue(OVERRIDE_VALUE_EDEFAULT);
				return;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__USE_LOOKUP_VALUE:
				setUseLookupValue(USE_LOOKUP_VALUE_EDEFAULT);
				return;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__LOOKUP_VALUE:
				setLookupValue(LOOKUP_VALUE_EDEFAULT);
				return;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__CREDENTIAL_PROVIDER:
				setCredentialProvider(CREDENTIAL_PROVIDER_EDEFAULT);
				return;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__CERTIFICATE_MANAGEMENT:
				setCertificateManagement(CERTIFICATE_MANAGEMENT_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__NAME:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__DESCRIPTION:
				return DESCRIPTION_EDEFAULT == null ? description != null : !DESCRIPTION_EDEFAULT.equals(description);
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__TYPE:
				// An explicit setType(BOOLEAN_LITERAL) therefore reads as unset, the same as never
				// setting the type.
				return type != TYPE_EDEFAULT;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__DEFAULT_VALUE:
				return DEFAULT_VALUE_EDEFAULT == null ? defaultValue != null : !DEFAULT_VALUE_EDEFAULT.equals(defaultValue);
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__VISIBILITY:
				// An empty list and a list never created both count as unset.
				return visibility != null && !visibility.isEmpty();
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__OVERRIDE_VALUE:
				return overrideValue != OVERRIDE_VALUE_EDEFAULT;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__USE_LOOKUP_VALUE:
				return useLookupValue != USE_LOOKUP_VALUE_EDEFAULT;
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__LOOKUP_VALUE:
				return LOOKUP_VALUE_EDEFAULT == null ? lookupValue != null : !LOOKUP_VALUE_EDEFAULT.equals(lookupValue);
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__CREDENTIAL_PROVIDER:
				return CREDENTIAL_PROVIDER_EDEFAULT == null ? credentialProvider != null : !CREDENTIAL_PROVIDER_EDEFAULT.equals(credentialProvider);
			case SvarmodelPackage.SUBSTITUTION_VARIABLE__CERTIFICATE_MANAGEMENT:
				return CERTIFICATE_MANAGEMENT_EDEFAULT == null ? certificateManagement != null : !CERTIFICATE_MANAGEMENT_EDEFAULT.equals(certificateManagement);
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		result.append(name);
		result.append(", description: ");
		result.append(description);
		result.append(", type: ");
		result.append(type);
		result.append(", defaultValue: ");
		result.append(defaultValue);
		result.append(", visibility: ");
		// Prints null when getVisibility has never run, and the list's own text, such as [] after
		// a clear, once it exists.
		result.append(visibility);
		result.append(", overrideValue: ");
		result.append(overrideValue);
		result.append(", useLookupValue: ");
		result.append(useLookupValue);
		result.append(", lookupValue: ");
		result.append(lookupValue);
		result.append(", credentialProvider: ");
		result.append(credentialProvider);
		result.append(", certificateManagement: ");
		result.append(certificateManagement);
		result.append(')');
		return result.toString();
	}

}
