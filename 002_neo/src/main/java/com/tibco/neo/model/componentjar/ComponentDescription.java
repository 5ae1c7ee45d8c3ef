package com.tibco.neo.model.componentjar;

import org.eclipse.emf.common.util.EList;

/**
 * A representation of the model object '<em><b>Component Description</b></em>'. A valid component description, containing the dependencies
 * required to instantiate the component
 * <!-- end-model-doc -->
 *
 *
 * @see com.tibco.neo.model.componentjar.ComponentjarPackage#getComponentDescription()
 * @model
 * @generated
 */
public interface ComponentDescription extends ComponentSummary
{
    /**
     * Returns the value of the '<em><b>Dependencies</b></em>' containment reference list.
     * The list contents are of type {@link com.tibco.neo.model.componentjar.Dependency}.
     * <!-- begin-model-doc -->
     * A list of components that this component requires in order to instantiate.
     * <!-- end-model-doc -->
     */
    EList getDependencies();
}
