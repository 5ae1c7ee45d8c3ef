package com.tibco.neo.model.componentjar;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Version Closure</b></em>'.
 * <!-- begin-model-doc -->
 * Collection type for multiple component versions.
 * <!-- end-model-doc -->
 *
 *
 * @see com.tibco.neo.model.componentjar.ComponentjarPackage#getVersionClosure()
 * @model
 * @generated
 */
public interface VersionClosure extends EObject
{
    /**
     * Returns the value of the '<em><b>Members</b></em>' containment reference list.
     * The list contents are of type {@link com.tibco.neo.model.componentjar.ComponentSummary}.
     * <!-- begin-model-doc -->
     * A collection of members ordered by version number from large to small
     * <!-- end-model-doc -->
     */
    EList getMembers();
}
