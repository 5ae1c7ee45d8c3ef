package com.tibco.neo.model.componentjar;

import com.tibco.neo.model.types.VersionNumber;

/**
 * A representation of the model object '<em><b>Dependency</b></em>'. A valid component dependency, containing a definition of a dependency
 * that must be met in order to instantiate the component successfully
 * <!-- end-model-doc -->
 *
 *
 * @see com.tibco.neo.model.componentjar.ComponentjarPackage#getDependency()
 * @model
 * @generated
 */
public interface Dependency extends ComponentSummary
{
    /**
     * Returns the value of the '<em><b>Range High</b></em>' attribute.
     * The default value is <code>""</code>.
     * <!-- begin-model-doc -->
     * The highest possible version required for this dependency. Must be greater than or equal to
     * the range low.
     * <!-- end-model-doc -->
     * @return the value of the '<em>Range High</em>' attribute.
     * @see #setRangeHigh(VersionNumber)
     * @see com.tibco.neo.model.componentjar.ComponentjarPackage#getDependency_RangeHigh()
     * @model dataType="com.tibco.neo.model.componentjar.VersionNumber"
     * @generated
     */
    VersionNumber getRangeHigh();

    /**
     * Sets the value of the '{@link com.tibco.neo.model.componentjar.Dependency#getRangeHigh <em>Range High</em>}' attribute.
     * @param value the new value of the '<em>Range High</em>' attribute.
     * @see #getRangeHigh()
     * @generated
     */
    void setRangeHigh(VersionNumber value);

    /**
     * Returns the value of the '<em><b>Low Inclusive</b></em>' attribute.
     * The default value is <code>"true"</code>.
     * <!-- begin-model-doc -->
     * Flag controlling if the low-set value of volume number is inclusive. Defaults to true
     * <!-- end-model-doc -->
     * @return the value of the '<em>Low Inclusive</em>' attribute.
     * @see #setLowInclusive(boolean)
     * @see com.tibco.neo.model.componentjar.ComponentjarPackage#getDependency_LowInclusive()
     * @model default="true"
     * @generated
     */
    boolean isLowInclusive();

    /**
     * Sets the value of the '{@link com.tibco.neo.model.componentjar.Dependency#isLowInclusive <em>Low Inclusive</em>}' attribute.
     * @param value the new value of the '<em>Low Inclusive</em>' attribute.
     * @see #isLowInclusive()
     * @generated
     */
    void setLowInclusive(boolean value);

    /**
     * Returns the value of the '<em><b>High Inclusive</b></em>' attribute.
     * The default value is <code>"true"</code>.
     * <!-- begin-model-doc -->
     * Flag controlling if the high-set value of volume number is inclusive. Defaults to true
     * <!-- end-model-doc -->
     * @return the value of the '<em>High Inclusive</em>' attribute.
     * @see #setHighInclusive(boolean)
     * @see com.tibco.neo.model.componentjar.ComponentjarPackage#getDependency_HighInclusive()
     * @model default="true"
     * @generated
     */
    boolean isHighInclusive();

    /**
     * Sets the value of the '{@link com.tibco.neo.model.componentjar.Dependency#isHighInclusive <em>High Inclusive</em>}' attribute.
     * @param value the new value of the '<em>High Inclusive</em>' attribute.
     * @see #isHighInclusive()
     * @generated
     */
    void setHighInclusive(boolean value);

    /**
     * Returns the value of the '<em><b>Visibility</b></em>' attribute.
     * The default value is <code>"private"</code>.
     * <!-- begin-model-doc -->
     * Control of visibility. 
     *         Set to 'public' if the packages from the target component will be visible by the using component
     *         Set to 'private' if the packages from the target component will be visible only to the using component
     *       
     * <!-- end-model-doc -->
     * @return the value of the '<em>Visibility</em>' attribute.
     * @see #setVisibility(String)
     * @see com.tibco.neo.model.componentjar.ComponentjarPackage#getDependency_Visibility()
     * @model default="private"
     *        annotation="http://www.eclipse.org/emf/2002/Ecore constraints='visibilityLegalValues'"
     *        annotation="http://www.eclipse.org/emf/2002/Ecore/OCL/Pivot constraints='visibilityLegalValues'"
     * @generated
     */
    String getVisibility();

    /**
     * Sets the value of the '{@link com.tibco.neo.model.componentjar.Dependency#getVisibility <em>Visibility</em>}' attribute.
     * @param value the new value of the '<em>Visibility</em>' attribute.
     * @see #getVisibility()
     * @generated
     */
    void setVisibility(String value);

    /**
     * Returns the value of the '<em><b>Resolution</b></em>' attribute.
     * The default value is <code>"mandatory"</code>.
     * <!-- begin-model-doc -->
     * Control of resolution. Set to mandatory if this component has a hard dependency on the target. This must
     * include any uses clauses.
     *         Set to 'optional' if this component has a 
     * <!-- end-model-doc -->
     * @return the value of the '<em>Resolution</em>' attribute.
     * @see #setResolution(String)
     * @see com.tibco.neo.model.componentjar.ComponentjarPackage#getDependency_Resolution()
     * @model default="mandatory"
     *        annotation="http://www.eclipse.org/emf/2002/Ecore constraints='resolutionLegalValues'"
     *        annotation="http://www.eclipse.org/emf/2002/Ecore/OCL/Pivot constraints='resolutionLegalValues'"
     * @generated
     */
    String getResolution();

    /**
     * Sets the value of the '{@link com.tibco.neo.model.componentjar.Dependency#getResolution <em>Resolution</em>}' attribute.
     * @param value the new value of the '<em>Resolution</em>' attribute.
     * @see #getResolution()
     * @generated
     */
    void setResolution(String value);

    /**
     * Returns a String representation of the dependency range constraint.
     *          
     * @return a String representation of the dependency range constraint.
     * @generated NOT
     */
    String versionRangeToString();

    /**
     * Returns true if the supplied VersionNumber falls within the range expected by this Dependency.
     * @param version A VersionNumber
     * @return true if the VersionNumber is within the expected range.
     * @generated NOT
     */
    boolean inRange(VersionNumber version);

}
