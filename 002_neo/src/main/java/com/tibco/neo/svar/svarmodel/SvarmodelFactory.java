package com.tibco.neo.svar.svarmodel;

import com.tibco.neo.svar.svarmodel.impl.SvarmodelFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc --> The <b>Factory</b> for the model. It provides a create method for each non-abstract
 * class of the model. <!-- end-user-doc -->
 */
public interface SvarmodelFactory extends EFactory {
    /**
     * The singleton instance of the factory. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     */
    SvarmodelFactory eINSTANCE = SvarmodelFactoryImpl.init();

    /**
     * Returns a new object of class '<em>Substitutable Object</em>'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return a new object of class '<em>Substitutable Object</em>'.
     * @generated
     */
    SubstitutableObject createSubstitutableObject();

    /**
     * Returns a new object of class '<em>Substitution Binding</em>'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return a new object of class '<em>Substitution Binding</em>'.
     * @generated
     */
    SubstitutionBinding createSubstitutionBinding();

    /**
     * Returns a new object of class '<em>Symbol Table</em>'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return a new object of class '<em>Symbol Table</em>'.
     * @generated
     */
    SymbolTable createSymbolTable();

    /**
     * Returns a new object of class '<em>Substitution Variable</em>'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return a new object of class '<em>Substitution Variable</em>'.
     * @generated
     */
    SubstitutionVariable createSubstitutionVariable();

    /**
     * Returns a new object of class '<em>Substitution Variables</em>'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return a new object of class '<em>Substitution Variables</em>'.
     * @generated
     */
    SubstitutionVariables createSubstitutionVariables();

    /**
     * Returns a new object of class '<em>Symbol Table List</em>'. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return a new object of class '<em>Symbol Table List</em>'.
     * @generated
     */
    SymbolTableList createSymbolTableList();

    /**
     * Returns the package supported by this factory. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the package supported by this factory.
     * @generated
     */
    SvarmodelPackage getSvarmodelPackage();

}
