package com.tibco.neo.svar.svarmodel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * @model
 */
public interface SubstitutionVariables extends EObject {
    /**
     * @model containment="true" keys="name"
     */
    EList getSubstitutionVariables();
}
