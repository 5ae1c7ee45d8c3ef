package com.tibco.neo.model.componentjar;

import com.tibco.neo.model.componentjar.impl.ComponentjarFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.tibco.neo.model.componentjar.ComponentjarPackage
 * @generated
 */
public interface ComponentjarFactory extends EFactory 
{
    /**
     * The singleton instance of the factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    ComponentjarFactory eINSTANCE = ComponentjarFactoryImpl.init();

    /**
     * Returns a new object of class '<em>Component Summary</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Component Summary</em>'.
     * @generated
     */
    ComponentSummary createComponentSummary();

    /**
     * Returns a new object of class '<em>Component Description</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Component Description</em>'.
     * @generated
     */
    ComponentDescription createComponentDescription();

    /**
     * Returns a new object of class '<em>Dependency</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Dependency</em>'.
     * @generated
     */
    Dependency createDependency();

    /**
     * Returns a new object of class '<em>Bundle</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Bundle</em>'.
     * @generated
     */
    Bundle createBundle();

    /**
     * Returns a new object of class '<em>Bundle List</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Bundle List</em>'.
     * @generated
     */
    BundleList createBundleList();

    /**
     * Returns a new object of class '<em>Version Closure</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Version Closure</em>'.
     * @generated
     */
    VersionClosure createVersionClosure();

    /**
     * Returns the package supported by this factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the package supported by this factory.
     * @generated
     */
    ComponentjarPackage getComponentjarPackage();

} //ComponentjarFactory
