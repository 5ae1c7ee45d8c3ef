package com.tibco.neo.svar.svarmodel;

import com.tibco.neo.svar.svarmodel.impl.SvarmodelPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the model. It contains
 * accessors for the meta objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each operation of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * 
 * @see com.tibco.neo.svar.svarmodel.SvarmodelFactory
 * @model kind="package"
 * @generated
 */
public interface SvarmodelPackage extends EPackage {
    /**
     * The package name. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    String eNAME = "svarmodel"; //$NON-NLS-1$

    /**
     * The package namespace URI. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    String eNS_URI = "http://xsd.tns.tibco.com/neo/svar/svarmodel"; //$NON-NLS-1$

    /**
     * The package namespace name. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    String eNS_PREFIX = "svar"; //$NON-NLS-1$

    /**
     * The singleton instance of the package. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @generated
     */
    SvarmodelPackage eINSTANCE = SvarmodelPackageImpl.init();

    /**
     * The meta object id for the '{@link com.tibco.neo.svar.svarmodel.impl.SubstitutableObjectImpl
     * <em>Substitutable Object</em>}' class. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see com.tibco.neo.svar.svarmodel.impl.SubstitutableObjectImpl
     * @see com.tibco.neo.svar.svarmodel.impl.SvarmodelPackageImpl#getSubstitutableObject()
     * @generated
     */
    int SUBSTITUTABLE_OBJECT = 0;

    /**
     * The feature id for the '<em><b>Substitution Bindings</b></em>'
     * containment reference list. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SUBSTITUTABLE_OBJECT__SUBSTITUTION_BINDINGS = 0;

    /**
     * The number of structural features of the '<em>Substitutable Object</em>'
     * class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SUBSTITUTABLE_OBJECT_FEATURE_COUNT = 1;

    /**
     * The meta object id for the '
     * {@link com.tibco.neo.svar.svarmodel.impl.SubstitutionBindingImpl
     * <em>Substitution Binding</em>}' class. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see com.tibco.neo.svar.svarmodel.impl.SubstitutionBindingImpl
     * @see com.tibco.neo.svar.svarmodel.impl.SvarmodelPackageImpl#getSubstitutionBinding()
     * @generated
     */
    int SUBSTITUTION_BINDING = 1;

    /**
     * The feature id for the '<em><b>Locked</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SUBSTITUTION_BINDING__LOCKED = 0;

    /**
     * The feature id for the '<em><b>Template</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SUBSTITUTION_BINDING__TEMPLATE = 1;

    /**
     * The feature id for the '<em><b>Prop Name</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SUBSTITUTION_BINDING__PROP_NAME = 2;

    /**
     * The number of structural features of the '<em>Substitution Binding</em>'
     * class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SUBSTITUTION_BINDING_FEATURE_COUNT = 3;

    /**
     * The meta object id for the '
     * {@link com.tibco.neo.svar.svarmodel.impl.SymbolTableImpl
     * <em>Symbol Table</em>}' class. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see com.tibco.neo.svar.svarmodel.impl.SymbolTableImpl
     * @see com.tibco.neo.svar.svarmodel.impl.SvarmodelPackageImpl#getSymbolTable()
     * @generated
     */
    int SYMBOL_TABLE = 2;

    /**
     * The feature id for the '<em><b>Members</b></em>' map. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SYMBOL_TABLE__MEMBERS = 0;

    /**
     * The number of structural features of the '<em>Symbol Table</em>' class.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SYMBOL_TABLE_FEATURE_COUNT = 1;

    /**
     * The meta object id for the '
     * {@link com.tibco.neo.svar.svarmodel.impl.SubstitutionVariableImpl
     * <em>Substitution Variable</em>}' class. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see com.tibco.neo.svar.svarmodel.impl.SubstitutionVariableImpl
     * @see com.tibco.neo.svar.svarmodel.impl.SvarmodelPackageImpl#getSubstitutionVariable()
     * @generated
     */
    int SUBSTITUTION_VARIABLE = 3;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SUBSTITUTION_VARIABLE__NAME = 0;

    /**
     * The feature id for the '<em><b>Description</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SUBSTITUTION_VARIABLE__DESCRIPTION = 1;

    /**
     * The feature id for the '<em><b>Type</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SUBSTITUTION_VARIABLE__TYPE = 2;

    /**
     * The feature id for the '<em><b>Default Value</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SUBSTITUTION_VARIABLE__DEFAULT_VALUE = 3;

    /**
     * The feature id for the '<em><b>Visibility</b></em>' attribute list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SUBSTITUTION_VARIABLE__VISIBILITY = 4;

    /**
     * The feature id for the '<em><b>Override Value</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SUBSTITUTION_VARIABLE__OVERRIDE_VALUE = 5;

    /**
     * The feature id for the '<em><b>Use Lookup Value</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SUBSTITUTION_VARIABLE__USE_LOOKUP_VALUE = 6;

    /**
     * The feature id for the '<em><b>Lookup Value</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SUBSTITUTION_VARIABLE__LOOKUP_VALUE = 7;

    /**
     * The feature id for the '<em><b>Credential Provider</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SUBSTITUTION_VARIABLE__CREDENTIAL_PROVIDER = 8;

    /**
     * The feature id for the '<em><b>Certificate Management</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SUBSTITUTION_VARIABLE__CERTIFICATE_MANAGEMENT = 9;

    /**
     * The number of structural features of the '<em>Substitution Variable</em>'
     * class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SUBSTITUTION_VARIABLE_FEATURE_COUNT = 10;

    /**
     * The meta object id for the '
     * {@link com.tibco.neo.svar.svarmodel.impl.SubstitutionVariablesImpl
     * <em>Substitution Variables</em>}' class. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see com.tibco.neo.svar.svarmodel.impl.SubstitutionVariablesImpl
     * @see com.tibco.neo.svar.svarmodel.impl.SvarmodelPackageImpl#getSubstitutionVariables()
     * @generated
     */
    int SUBSTITUTION_VARIABLES = 4;

    /**
     * The feature id for the '<em><b>Substitution Variables</b></em>'
     * containment reference list. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SUBSTITUTION_VARIABLES__SUBSTITUTION_VARIABLES = 0;

    /**
     * The number of structural features of the '<em>Substitution Variables</em>'
     * class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SUBSTITUTION_VARIABLES_FEATURE_COUNT = 1;

    /**
     * The meta object id for the '
     * {@link com.tibco.neo.svar.svarmodel.impl.SymbolTableListImpl
     * <em>Symbol Table List</em>}' class. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see com.tibco.neo.svar.svarmodel.impl.SymbolTableListImpl
     * @see com.tibco.neo.svar.svarmodel.impl.SvarmodelPackageImpl#getSymbolTableList()
     * @generated
     */
    int SYMBOL_TABLE_LIST = 5;

    /**
     * The feature id for the '<em><b>Symbol Tables</b></em>' containment reference list.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SYMBOL_TABLE_LIST__SYMBOL_TABLES = 0;

    /**
     * The number of structural features of the '<em>Symbol Table List</em>'
     * class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    int SYMBOL_TABLE_LIST_FEATURE_COUNT = 1;

    /**
     * The meta object id for the '
     * {@link com.tibco.neo.svar.svarmodel.SubstitutionDataType
     * <em>Substitution Data Type</em>}' enum. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see com.tibco.neo.svar.svarmodel.SubstitutionDataType
     * @see com.tibco.neo.svar.svarmodel.impl.SvarmodelPackageImpl#getSubstitutionDataType()
     * @generated
     */
    int SUBSTITUTION_DATA_TYPE = 6;

    /**
     * The meta object id for the '
     * {@link com.tibco.neo.svar.svarmodel.VisibilityType
     * <em>Visibility Type</em>}' enum. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see com.tibco.neo.svar.svarmodel.VisibilityType
     * @see com.tibco.neo.svar.svarmodel.impl.SvarmodelPackageImpl#getVisibilityType()
     * @generated
     */
    int VISIBILITY_TYPE = 7;

    /**
     * Returns the meta object for class '
     * {@link com.tibco.neo.svar.svarmodel.SubstitutableObject
     * <em>Substitutable Object</em>}'. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the meta object for class '<em>Substitutable Object</em>'.
     * @see com.tibco.neo.svar.svarmodel.SubstitutableObject
     * @generated
     */
    EClass getSubstitutableObject();

    /**
     * Returns the meta object for the containment reference list '
     * {@link com.tibco.neo.svar.svarmodel.SubstitutableObject#getSubstitutionBindings
     * <em>Substitution Bindings</em>}'. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the meta object for the containment reference list '
     *         <em>Substitution Bindings</em>'.
     * @see com.tibco.neo.svar.svarmodel.SubstitutableObject#getSubstitutionBindings()
     * @see #getSubstitutableObject()
     * @generated
     */
    EReference getSubstitutableObject_SubstitutionBindings();

    /**
     * Returns the meta object for class '
     * {@link com.tibco.neo.svar.svarmodel.SubstitutionBinding
     * <em>Substitution Binding</em>}'. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the meta object for class '<em>Substitution Binding</em>'.
     * @see com.tibco.neo.svar.svarmodel.SubstitutionBinding
     * @generated
     */
    EClass getSubstitutionBinding();

    /**
     * Returns the meta object for the attribute '
     * {@link com.tibco.neo.svar.svarmodel.SubstitutionBinding#isLocked
     * <em>Locked</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Locked</em>'.
     * @see com.tibco.neo.svar.svarmodel.SubstitutionBinding#isLocked()
     * @see #getSubstitutionBinding()
     * @generated
     */
    EAttribute getSubstitutionBinding_Locked();

    /**
     * Returns the meta object for the attribute '
     * {@link com.tibco.neo.svar.svarmodel.SubstitutionBinding#getTemplate
     * <em>Template</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Template</em>'.
     * @see com.tibco.neo.svar.svarmodel.SubstitutionBinding#getTemplate()
     * @see #getSubstitutionBinding()
     * @generated
     */
    EAttribute getSubstitutionBinding_Template();

    /**
     * Returns the meta object for the attribute '
     * {@link com.tibco.neo.svar.svarmodel.SubstitutionBinding#getPropName
     * <em>Prop Name</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Prop Name</em>'.
     * @see com.tibco.neo.svar.svarmodel.SubstitutionBinding#getPropName()
     * @see #getSubstitutionBinding()
     * @generated
     */
    EAttribute getSubstitutionBinding_PropName();

    /**
     * Returns the meta object for class '
     * {@link com.tibco.neo.svar.svarmodel.SymbolTable
     * <em>Symbol Table</em>}'. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the meta object for class '<em>Symbol Table</em>'.
     * @see com.tibco.neo.svar.svarmodel.SymbolTable
     * @generated
     */
    EClass getSymbolTable();

    /**
     * Returns the meta object for the map '
     * {@link com.tibco.neo.svar.svarmodel.SymbolTable#getMembers
     * <em>Members</em>}'. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the meta object for the map '<em>Members</em>'.
     * @see com.tibco.neo.svar.svarmodel.SymbolTable#getMembers()
     * @see #getSymbolTable()
     * @generated
     */
    EReference getSymbolTable_Members();

    /**
     * Returns the meta object for class '
     * {@link com.tibco.neo.svar.svarmodel.SubstitutionVariable
     * <em>Substitution Variable</em>}'. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the meta object for class '<em>Substitution Variable</em>'.
     * @see com.tibco.neo.svar.svarmodel.SubstitutionVariable
     * @generated
     */
    EClass getSubstitutionVariable();

    /**
     * Returns the meta object for the attribute '
     * {@link com.tibco.neo.svar.svarmodel.SubstitutionVariable#getName
     * <em>Name</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Name</em>'.
     * @see com.tibco.neo.svar.svarmodel.SubstitutionVariable#getName()
     * @see #getSubstitutionVariable()
     * @generated
     */
    EAttribute getSubstitutionVariable_Name();

    /**
     * Returns the meta object for the attribute '
     * {@link com.tibco.neo.svar.svarmodel.SubstitutionVariable#getDescription
     * <em>Description</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Description</em>'.
     * @see com.tibco.neo.svar.svarmodel.SubstitutionVariable#getDescription()
     * @see #getSubstitutionVariable()
     * @generated
     */
    EAttribute getSubstitutionVariable_Description();

    /**
     * Returns the meta object for the attribute '
     * {@link com.tibco.neo.svar.svarmodel.SubstitutionVariable#getType
     * <em>Type</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Type</em>'.
     * @see com.tibco.neo.svar.svarmodel.SubstitutionVariable#getType()
     * @see #getSubstitutionVariable()
     * @generated
     */
    EAttribute getSubstitutionVariable_Type();

    /**
     * Returns the meta object for the attribute '
     * {@link com.tibco.neo.svar.svarmodel.SubstitutionVariable#getDefaultValue
     * <em>Default Value</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for the attribute '<em>Default Value</em>'.
     * @see com.tibco.neo.svar.svarmodel.SubstitutionVariable#getDefaultValue()
     * @see #getSubstitutionVariable()
     * @generated
     */
    EAttribute getSubstitutionVariable_DefaultValue();

    /**
     * Returns the meta object for the attribute list '
     * {@link com.tibco.neo.svar.svarmodel.SubstitutionVariable#getVisibility
     * <em>Visibility</em>}'. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * @return the meta object for the attribute list '<em>Visibility</em>'.
     * @see com.tibco.neo.svar.svarmodel.SubstitutionVariable#getVisibility()
     * @see #getSubstitutionVariable()
     * @generated
     */
    EAttribute getSubstitutionVariable_Visibility();

    /**
     * Returns the meta object for the attribute '
     * {@link com.tibco.neo.svar.svarmodel.SubstitutionVariable#isOverrideValue
     * <em>Override Value</em>}'. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * @return the meta object for the attribute '<em>Override Value</em>'.
     * @see com.tibco.neo.svar.svarmodel.SubstitutionVariable#isOverrideValue()
     * @see #getSubstitutionVariable()
     * @generated
     */
    EAttribute getSubstitutionVariable_OverrideValue();

    /**
     * Returns the meta object for the attribute '
     * {@link com.tibco.neo.svar.svarmodel.SubstitutionVariable#isUseLookupValue
     * <em>Use Lookup Value</em>}'. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * @return the meta object for the attribute '<em>Use Lookup Value</em>'.
     * @see com.tibco.neo.svar.svarmodel.SubstitutionVariable#isUseLookupValue()
     * @see #getSubstitutionVariable()
     * @generated
     */
    EAttribute getSubstitutionVariable_UseLookupValue();

    /**
     * Returns the meta object for the attribute '
     * {@link com.tibco.neo.svar.svarmodel.SubstitutionVariable#getLookupValue
     * <em>Lookup Value</em>}'. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * @return the meta object for the attribute '<em>Lookup Value</em>'.
     * @see com.tibco.neo.svar.svarmodel.SubstitutionVariable#getLookupValue()
     * @see #getSubstitutionVariable()
     * @generated
     */
    EAttribute getSubstitutionVariable_LookupValue();


    /**
     * Returns the meta object for the attribute '<em>Credential Provider</em>'.
     */
    EAttribute getSubstitutionVariable_CredentialProvider();

    /**
     * Returns the meta object for the attribute '<em>Certificate Management</em>'.
     */
    EAttribute getSubstitutionVariable_CertificateManagement();    
    /**
     * Returns the meta object for class '
     * {@link com.tibco.neo.svar.svarmodel.SubstitutionVariables
     * <em>Substitution Variables</em>}'. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the meta object for class '<em>Substitution Variables</em>'.
     * @see com.tibco.neo.svar.svarmodel.SubstitutionVariables
     * @generated
     */
    EClass getSubstitutionVariables();

    /**
     * Returns the meta object for the containment reference list '
     * {@link com.tibco.neo.svar.svarmodel.SubstitutionVariables#getSubstitutionVariables
     * <em>Substitution Variables</em>}'. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the meta object for the containment reference list '
     *         <em>Substitution Variables</em>'.
     * @see com.tibco.neo.svar.svarmodel.SubstitutionVariables#getSubstitutionVariables()
     * @see #getSubstitutionVariables()
     * @generated
     */
    EReference getSubstitutionVariables_SubstitutionVariables();

    /**
     * Returns the meta object for class '
     * {@link com.tibco.neo.svar.svarmodel.SymbolTableList
     * <em>Symbol Table List</em>}'. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the meta object for class '<em>Symbol Table List</em>'.
     * @see com.tibco.neo.svar.svarmodel.SymbolTableList
     * @generated
     */
    EClass getSymbolTableList();

    /**
     * Returns the meta object for the containment reference list '
     * {@link com.tibco.neo.svar.svarmodel.SymbolTableList#getSymbolTables
     * <em>Symbol Tables</em>}'. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the meta object for the containment reference list '
     *         <em>Symbol Tables</em>'.
     * @see com.tibco.neo.svar.svarmodel.SymbolTableList#getSymbolTables()
     * @see #getSymbolTableList()
     * @generated
     */
    EReference getSymbolTableList_SymbolTables();

    /**
     * Returns the meta object for enum '
     * {@link com.tibco.neo.svar.svarmodel.SubstitutionDataType
     * <em>Substitution Data Type</em>}'. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return the meta object for enum '<em>Substitution Data Type</em>'.
     * @see com.tibco.neo.svar.svarmodel.SubstitutionDataType
     * @generated
     */
    EEnum getSubstitutionDataType();

    /**
     * Returns the meta object for enum '{@link com.tibco.neo.svar.svarmodel.VisibilityType <em>Visibility Type</em>}'.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the meta object for enum '<em>Visibility Type</em>'.
     * @see com.tibco.neo.svar.svarmodel.VisibilityType
     * @generated
     */
    EEnum getVisibilityType();

    /**
     * Returns the factory that creates the instances of the model. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the factory that creates the instances of the model.
     * @generated
     */
    SvarmodelFactory getSvarmodelFactory();

    /**
     * <!-- begin-user-doc --> Defines literals for the meta objects that
     * represent
     * <ul>
     * <li>each class,</li>
     * <li>each feature of each class,</li>
     * <li>each operation of each class,</li>
     * <li>each enum,</li>
     * <li>and each data type</li>
     * </ul>
     * <!-- end-user-doc -->
     * 
     * @generated
     */
    interface Literals {
        /**
         * The meta object literal for the '
         * {@link com.tibco.neo.svar.svarmodel.impl.SubstitutableObjectImpl
         * <em>Substitutable Object</em>}' class. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @see com.tibco.neo.svar.svarmodel.impl.SubstitutableObjectImpl
         * @see com.tibco.neo.svar.svarmodel.impl.SvarmodelPackageImpl#getSubstitutableObject()
         * @generated
         */
        EClass SUBSTITUTABLE_OBJECT = eINSTANCE.getSubstitutableObject();

        /**
         * The meta object literal for the '<em><b>Substitution Bindings</b></em>' containment reference list feature.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EReference SUBSTITUTABLE_OBJECT__SUBSTITUTION_BINDINGS = eINSTANCE.getSubstitutableObject_SubstitutionBindings();

        /**
         * The meta object literal for the '
         * {@link com.tibco.neo.svar.svarmodel.impl.SubstitutionBindingImpl
         * <em>Substitution Binding</em>}' class. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @see com.tibco.neo.svar.svarmodel.impl.SubstitutionBindingImpl
         * @see com.tibco.neo.svar.svarmodel.impl.SvarmodelPackageImpl#getSubstitutionBinding()
         * @generated
         */
        EClass SUBSTITUTION_BINDING = eINSTANCE.getSubstitutionBinding();

        /**
         * The meta object literal for the '<em><b>Locked</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @generated
         */
        EAttribute SUBSTITUTION_BINDING__LOCKED = eINSTANCE.getSubstitutionBinding_Locked();

        /**
         * The meta object literal for the '<em><b>Template</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @generated
         */
        EAttribute SUBSTITUTION_BINDING__TEMPLATE = eINSTANCE.getSubstitutionBinding_Template();

        /**
         * The meta object literal for the '<em><b>Prop Name</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @generated
         */
        EAttribute SUBSTITUTION_BINDING__PROP_NAME = eINSTANCE.getSubstitutionBinding_PropName();

        /**
         * The meta object literal for the '
         * {@link com.tibco.neo.svar.svarmodel.impl.SymbolTableImpl
         * <em>Symbol Table</em>}' class. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @see com.tibco.neo.svar.svarmodel.impl.SymbolTableImpl
         * @see com.tibco.neo.svar.svarmodel.impl.SvarmodelPackageImpl#getSymbolTable()
         * @generated
         */
        EClass SYMBOL_TABLE = eINSTANCE.getSymbolTable();

        /**
         * The meta object literal for the '<em><b>Members</b></em>' map feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @generated
         */
        EReference SYMBOL_TABLE__MEMBERS = eINSTANCE.getSymbolTable_Members();

        /**
         * The meta object literal for the '
         * {@link com.tibco.neo.svar.svarmodel.impl.SubstitutionVariableImpl
         * <em>Substitution Variable</em>}' class. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @see com.tibco.neo.svar.svarmodel.impl.SubstitutionVariableImpl
         * @see com.tibco.neo.svar.svarmodel.impl.SvarmodelPackageImpl#getSubstitutionVariable()
         * @generated
         */
        EClass SUBSTITUTION_VARIABLE = eINSTANCE.getSubstitutionVariable();

        /**
         * The meta object literal for the '<em><b>Name</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @generated
         */
        EAttribute SUBSTITUTION_VARIABLE__NAME = eINSTANCE.getSubstitutionVariable_Name();

        /**
         * The meta object literal for the '<em><b>Description</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @generated
         */
        EAttribute SUBSTITUTION_VARIABLE__DESCRIPTION = eINSTANCE.getSubstitutionVariable_Description();

        /**
         * The meta object literal for the '<em><b>Type</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @generated
         */
        EAttribute SUBSTITUTION_VARIABLE__TYPE = eINSTANCE.getSubstitutionVariable_Type();

        /**
         * The meta object literal for the '<em><b>Default Value</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @generated
         */
        EAttribute SUBSTITUTION_VARIABLE__DEFAULT_VALUE = eINSTANCE.getSubstitutionVariable_DefaultValue();

        /**
         * The meta object literal for the '<em><b>Visibility</b></em>' attribute list feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @generated
         */
        EAttribute SUBSTITUTION_VARIABLE__VISIBILITY = eINSTANCE.getSubstitutionVariable_Visibility();

        /**
         * The meta object literal for the '<em><b>Override Value</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @generated
         */
        EAttribute SUBSTITUTION_VARIABLE__OVERRIDE_VALUE = eINSTANCE.getSubstitutionVariable_OverrideValue();

        /**
         * The meta object literal for the '<em><b>Use Lookup Value</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @generated
         */
        EAttribute SUBSTITUTION_VARIABLE__USE_LOOKUP_VALUE = eINSTANCE.getSubstitutionVariable_UseLookupValue();

        /**
         * The meta object literal for the '<em><b>Lookup Value</b></em>' attribute feature. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @generated
         */
        EAttribute SUBSTITUTION_VARIABLE__LOOKUP_VALUE = eINSTANCE.getSubstitutionVariable_LookupValue();

        EAttribute SUBSTITUTION_VARIABLE__CREDENTIAL_PROVIDER = eINSTANCE.getSubstitutionVariable_CredentialProvider();

        EAttribute SUBSTITUTION_VARIABLE__CERTIFICATE_MANAGEMENT = eINSTANCE.getSubstitutionVariable_CertificateManagement();
        
        /**
         * The meta object literal for the '
         * {@link com.tibco.neo.svar.svarmodel.impl.SubstitutionVariablesImpl
         * <em>Substitution Variables</em>}' class. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @see com.tibco.neo.svar.svarmodel.impl.SubstitutionVariablesImpl
         * @see com.tibco.neo.svar.svarmodel.impl.SvarmodelPackageImpl#getSubstitutionVariables()
         * @generated
         */
        EClass SUBSTITUTION_VARIABLES = eINSTANCE.getSubstitutionVariables();

        /**
         * The meta object literal for the '<em><b>Substitution Variables</b></em>' containment reference list feature.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EReference SUBSTITUTION_VARIABLES__SUBSTITUTION_VARIABLES = eINSTANCE.getSubstitutionVariables_SubstitutionVariables();

        /**
         * The meta object literal for the '
         * {@link com.tibco.neo.svar.svarmodel.impl.SymbolTableListImpl
         * <em>Symbol Table List</em>}' class. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @see com.tibco.neo.svar.svarmodel.impl.SymbolTableListImpl
         * @see com.tibco.neo.svar.svarmodel.impl.SvarmodelPackageImpl#getSymbolTableList()
         * @generated
         */
        EClass SYMBOL_TABLE_LIST = eINSTANCE.getSymbolTableList();

        /**
         * The meta object literal for the '<em><b>Symbol Tables</b></em>' containment reference list feature.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @generated
         */
        EReference SYMBOL_TABLE_LIST__SYMBOL_TABLES = eINSTANCE.getSymbolTableList_SymbolTables();

        /**
         * The meta object literal for the '
         * {@link com.tibco.neo.svar.svarmodel.SubstitutionDataType
         * <em>Substitution Data Type</em>}' enum. <!-- begin-user-doc --> <!--
         * end-user-doc -->
         * 
         * @see com.tibco.neo.svar.svarmodel.SubstitutionDataType
         * @see com.tibco.neo.svar.svarmodel.impl.SvarmodelPackageImpl#getSubstitutionDataType()
         * @generated
         */
        EEnum SUBSTITUTION_DATA_TYPE = eINSTANCE.getSubstitutionDataType();

        /**
         * The meta object literal for the '{@link com.tibco.neo.svar.svarmodel.VisibilityType <em>Visibility Type</em>}'
         * enum. <!-- begin-user-doc --> <!-- end-user-doc -->
         * 
         * @see com.tibco.neo.svar.svarmodel.VisibilityType
         * @see com.tibco.neo.svar.svarmodel.impl.SvarmodelPackageImpl#getVisibilityType()
         * @generated
         */
        EEnum VISIBILITY_TYPE = eINSTANCE.getVisibilityType();

    }

} // SvarmodelPackage
