/*
 * Holds one binding's locked flag, template and property name. Each setter records the old value
 * and sends a SET notification only when eNotificationRequired() is true, and the reflective
 * accessors dispatch on the SUBSTITUTION_BINDING feature IDs, passing other IDs to EObjectImpl.
 * getSvarNames parses the current template on every call, so it reflects the latest setTemplate.
 */
package com.tibco.neo.svar.svarmodel.impl;

import com.tibco.neo.svar.svarmodel.SubstitutionBinding;
import com.tibco.neo.svar.svarmodel.SvarmodelPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Binds one attribute, named by propName, of the containing object to a template with
 * %%variable%% references. A locked binding is not substituted.
 */
public class SubstitutionBindingImpl extends EObjectImpl implements SubstitutionBinding {
	/**
	 * The marker that both opens and closes each variable reference in the template.
	 */
	private static final String DOUBLE_PERCENT = "%%";

	protected static final boolean LOCKED_EDEFAULT = false;

	/**
	 * False by default, so a new binding is not locked.
	 */
	protected boolean locked = LOCKED_EDEFAULT;

	protected static final String TEMPLATE_EDEFAULT = null;

	protected String template = TEMPLATE_EDEFAULT;

	protected static final String PROP_NAME_EDEFAULT = null;

	protected String propName = PROP_NAME_EDEFAULT;

	protected SubstitutionBindingImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return SvarmodelPackage.Literals.SUBSTITUTION_BINDING;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean newLocked) {
		boolean oldLocked = locked;
		locked = newLocked;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SvarmodelPackage.SUBSTITUTION_BINDING__LOCKED, oldLocked, locked));
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String newTemplate) {
		String oldTemplate = template;
		template = newTemplate;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SvarmodelPackage.SUBSTITUTION_BINDING__TEMPLATE, oldTemplate, template));
	}

	public String getPropName() {
		return propName;
	}

	public void setPropName(String newPropName) {
		String oldPropName = propName;
		propName = newPropName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SvarmodelPackage.SUBSTITUTION_BINDING__PROP_NAME, oldPropName, propName));
	}

	/**
	 * The names of the variables the template refers to, in order of appearance. For
	 * "http://%%host%%:%%port%%/" this is [host, port]; a function call such as %%date(yyyy)%%
	 * gives its name, date. An escaped %%% stands for a literal %% and names nothing, and an
	 * opening %% without a closing one ends the scan.
	 */
	public EList getSvarNames() {
		// A fresh list on each call; changing it does not touch the template, and a null template
		// gives an empty list.
		EList names = new BasicEList();
		if (template == null)
			return names;
		int len = template.length();
		// end is where the next search for an opening %% begins; it only moves forward, so the
		// loop always ends.
		int end = 0;
		int start;
		while ((start = template.indexOf(DOUBLE_PERCENT, end)) != -1) {
			// Exactly three percent signs are an escape and are skipped whole, and start + 3 <=
			// len keeps charAt(start + 2) inside the string. For "a%%%b%%x%%" the %%% at index 1
			// moves end to 4, then the %% at index 5 opens x, which closes at 8, giving [x].
			if (start + 3 <= len && template.charAt(start + 2) == '%' && (start + 3 == len || template.charAt(start + 3) != '%')) {
				end = start + 3;
				continue;
			}
			// Searching from start + 2 keeps the opening marker from being taken as its own close.
			int close = template.indexOf(DOUBLE_PERCENT, start + 2);
			if (close == -1)
				break;
			String name = template.substring(start + 2, close);
			int paren = name.indexOf('(');
			// The text before the first '(' is trimmed, so " date ( yyyy ) " gives date; repeated
			// names are kept, so "%%a%%%%a%%" gives [a, a].
			names.add((paren == -1 ? name : name.substring(0, paren)).trim());
			// Resuming after the closing %% keeps it from being read as the next opening.
			end = close + 2;
		}
		return names;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SvarmodelPackage.SUBSTITUTION_BINDING__LOCKED:
				// Boxes the primitive flag for the Object-typed reflective API.
				return isLocked() ? Boolean.TRUE : Boolean.FALSE;
			case SvarmodelPackage.SUBSTITUTION_BINDING__TEMPLATE:
				return getTemplate();
			case SvarmodelPackage.SUBSTITUTION_BINDING__PROP_NAME:
				return getPropName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SvarmodelPackage.SUBSTITUTION_BINDING__LOCKED:
				// newValue must be a non-null Boolean; null throws NullPointerException on
				// unboxing.
				setLocked(((Boolean)newValue).booleanValue());
				return;
			case SvarmodelPackage.SUBSTITUTION_BINDING__TEMPLATE:
				setTemplate((String)newValue);
				return;
			case SvarmodelPackage.SUBSTITUTION_BINDING__PROP_NAME:
				setPropName((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case SvarmodelPackage.SUBSTITUTION_BINDING__LOCKED:
				setLocked(LOCKED_EDEFAULT);
				return;
			case SvarmodelPackage.SUBSTITUTION_BINDING__TEMPLATE:
				setTemplate(TEMPLATE_EDEFAULT);
				return;
			case SvarmodelPackage.SUBSTITUTION_BINDING__PROP_NAME:
				setPropName(PROP_NAME_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case SvarmodelPackage.SUBSTITUTION_BINDING__LOCKED:
				// locked counts as set only when it is true.
				return locked != LOCKED_EDEFAULT;
			case SvarmodelPackage.SUBSTITUTION_BINDING__TEMPLATE:
				// With a null default, any non-null template counts as set.
				return TEMPLATE_EDEFAULT == null ? template != null : !TEMPLATE_EDEFAULT.equals(template);
			case SvarmodelPackage.SUBSTITUTION_BINDING__PROP_NAME:
				return PROP_NAME_EDEFAULT == null ? propName != null : !PROP_NAME_EDEFAULT.equals(propName);
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();

		// Appends the three fields after EObjectImpl's own text; a proxy gets only that text.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (locked: ");
		result.append(locked);
		result.append(", template: ");
		result.append(template);
		result.append(", propName: ");
		result.append(propName);
		result.append(')');
		return result.toString();
	}

}
