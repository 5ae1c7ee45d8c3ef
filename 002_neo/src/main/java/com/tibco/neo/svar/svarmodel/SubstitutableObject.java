package com.tibco.neo.svar.svarmodel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * @model
 */
public interface SubstitutableObject extends EObject {
    /**
     * @model containment="true"
     */
    EList getSubstitutionBindings();
}
