package com.tibco.neo.model.componentjar;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Bundle List</b></em>'.
 *
 *
 * @see com.tibco.neo.model.componentjar.ComponentjarPackage#getBundleList()
 * @model
 * @generated
 */
public interface BundleList extends EObject
{
    /**
     * Returns the value of the '<em><b>Members</b></em>' containment reference list.
     * The list contents are of type {@link com.tibco.neo.model.componentjar.Bundle}.
     */
    EList getMembers();
}
