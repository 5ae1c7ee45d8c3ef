package com.tibco.neo.model.componentjar;

import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Component Summary</b></em>'. Component Summary is the structure used globally to describe
 * important characteristics of the component (and to indirectly encapsulate any dependencies required
 * in order to instantiate the component).
 * <!-- end-model-doc -->
 *
 *
 * @see com.tibco.neo.model.componentjar.ComponentjarPackage#getComponentSummary()
 * @model
 * @generated
 */
public interface ComponentSummary extends EObject 
{
    /**
     * Returns the value of the '<em><b>Component ID</b></em>' attribute.
     * <!-- begin-model-doc -->
     *         The global name for this component. The intent is that it should be unique between versions of 
     *         the same component and globally unique.
     *       
     * <!-- end-model-doc -->
     * @return the value of the '<em>Component ID</em>' attribute.
     * @see #setComponentID(ComponentID)
     * @see com.tibco.neo.model.componentjar.ComponentjarPackage#getComponentSummary_ComponentID()
     * @model unique="false" dataType="com.tibco.neo.model.componentjar.ComponentID"
     * @generated
     */
    ComponentID getComponentID();

    /**
     * Sets the value of the '{@link com.tibco.neo.model.componentjar.ComponentSummary#getComponentID <em>Component ID</em>}' attribute.
     * @param value the new value of the '<em>Component ID</em>' attribute.
     * @see #getComponentID()
     * @generated
     */
    void setComponentID(ComponentID value);

    /**
     * Returns the value of the '<em><b>Version</b></em>' attribute.
     * <!-- begin-model-doc -->
     *         The version number associated with this particular component
     *       
     * <!-- end-model-doc -->
     * @return the value of the '<em>Version</em>' attribute.
     * @see #setVersion(VersionNumber)
     * @see com.tibco.neo.model.componentjar.ComponentjarPackage#getComponentSummary_Version()
     * @model unique="false" dataType="com.tibco.neo.model.componentjar.VersionNumber"
     * @generated
     */
    VersionNumber getVersion();

    /**
     * Sets the value of the '{@link com.tibco.neo.model.componentjar.ComponentSummary#getVersion <em>Version</em>}' attribute.
     * @param value the new value of the '<em>Version</em>' attribute.
     * @see #getVersion()
     * @generated
     */
    void setVersion(VersionNumber value);

    /**
     * Create a copy of this ComponentSummary
     * @return The copy
     */
    ComponentSummary copy();

}
