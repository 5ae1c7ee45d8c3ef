package com.tibco.neo.model.componentjar;

import com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each operation of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.tibco.neo.model.componentjar.ComponentjarFactory
 * @model kind="package"
 * @generated
 */
public interface ComponentjarPackage extends EPackage
{
    /**
     * The package name.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    String eNAME = "componentjar";

    /**
     * The package namespace URI.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    String eNS_URI = "http://xsd.tns.tibco.com/neo/model/componentjar";

    /**
     * The package namespace name.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    String eNS_PREFIX = "componentjar";

    /**
     * The singleton instance of the package.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    ComponentjarPackage eINSTANCE = ComponentjarPackageImpl.init();

    /**
     * The meta object id for the '{@link com.tibco.neo.model.componentjar.impl.ComponentSummaryImpl <em>Component Summary</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.tibco.neo.model.componentjar.impl.ComponentSummaryImpl
     * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getComponentSummary()
     * @generated
     */
    int COMPONENT_SUMMARY = 0;

    /**
     * The feature id for the '<em><b>Component ID</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int COMPONENT_SUMMARY__COMPONENT_ID = 0;

    /**
     * The feature id for the '<em><b>Version</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int COMPONENT_SUMMARY__VERSION = 1;

    /**
     * The number of structural features of the '<em>Component Summary</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int COMPONENT_SUMMARY_FEATURE_COUNT = 2;

    /**
     * The meta object id for the '{@link com.tibco.neo.model.componentjar.impl.ComponentDescriptionImpl <em>Component Description</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.tibco.neo.model.componentjar.impl.ComponentDescriptionImpl
     * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getComponentDescription()
     * @generated
     */
    int COMPONENT_DESCRIPTION = 1;

    /**
     * The feature id for the '<em><b>Component ID</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int COMPONENT_DESCRIPTION__COMPONENT_ID = COMPONENT_SUMMARY__COMPONENT_ID;

    /**
     * The feature id for the '<em><b>Version</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int COMPONENT_DESCRIPTION__VERSION = COMPONENT_SUMMARY__VERSION;

    /**
     * The feature id for the '<em><b>Dependencies</b></em>' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int COMPONENT_DESCRIPTION__DEPENDENCIES = COMPONENT_SUMMARY_FEATURE_COUNT + 0;

    /**
     * The number of structural features of the '<em>Component Description</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int COMPONENT_DESCRIPTION_FEATURE_COUNT = COMPONENT_SUMMARY_FEATURE_COUNT + 1;

    /**
     * The meta object id for the '{@link com.tibco.neo.model.componentjar.impl.DependencyImpl <em>Dependency</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.tibco.neo.model.componentjar.impl.DependencyImpl
     * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getDependency()
     * @generated
     */
    int DEPENDENCY = 2;

    /**
     * The feature id for the '<em><b>Component ID</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DEPENDENCY__COMPONENT_ID = COMPONENT_SUMMARY__COMPONENT_ID;

    /**
     * The feature id for the '<em><b>Version</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DEPENDENCY__VERSION = COMPONENT_SUMMARY__VERSION;

    /**
     * The feature id for the '<em><b>Range High</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DEPENDENCY__RANGE_HIGH = COMPONENT_SUMMARY_FEATURE_COUNT + 0;

    /**
     * The feature id for the '<em><b>Low Inclusive</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DEPENDENCY__LOW_INCLUSIVE = COMPONENT_SUMMARY_FEATURE_COUNT + 1;

    /**
     * The feature id for the '<em><b>High Inclusive</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DEPENDENCY__HIGH_INCLUSIVE = COMPONENT_SUMMARY_FEATURE_COUNT + 2;

    /**
     * The feature id for the '<em><b>Visibility</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DEPENDENCY__VISIBILITY = COMPONENT_SUMMARY_FEATURE_COUNT + 3;

    /**
     * The feature id for the '<em><b>Resolution</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DEPENDENCY__RESOLUTION = COMPONENT_SUMMARY_FEATURE_COUNT + 4;

    /**
     * The number of structural features of the '<em>Dependency</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int DEPENDENCY_FEATURE_COUNT = COMPONENT_SUMMARY_FEATURE_COUNT + 5;

    /**
     * The meta object id for the '{@link com.tibco.neo.model.componentjar.impl.BundleImpl <em>Bundle</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.tibco.neo.model.componentjar.impl.BundleImpl
     * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getBundle()
     * @generated
     */
    int BUNDLE = 3;

    /**
     * The feature id for the '<em><b>Component ID</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int BUNDLE__COMPONENT_ID = COMPONENT_DESCRIPTION__COMPONENT_ID;

    /**
     * The feature id for the '<em><b>Version</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int BUNDLE__VERSION = COMPONENT_DESCRIPTION__VERSION;

    /**
     * The feature id for the '<em><b>Dependencies</b></em>' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int BUNDLE__DEPENDENCIES = COMPONENT_DESCRIPTION__DEPENDENCIES;

    /**
     * The number of structural features of the '<em>Bundle</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int BUNDLE_FEATURE_COUNT = COMPONENT_DESCRIPTION_FEATURE_COUNT + 0;

    /**
     * The meta object id for the '{@link com.tibco.neo.model.componentjar.impl.BundleListImpl <em>Bundle List</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.tibco.neo.model.componentjar.impl.BundleListImpl
     * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getBundleList()
     * @generated
     */
    int BUNDLE_LIST = 4;

    /**
     * The feature id for the '<em><b>Members</b></em>' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int BUNDLE_LIST__MEMBERS = 0;

    /**
     * The number of structural features of the '<em>Bundle List</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int BUNDLE_LIST_FEATURE_COUNT = 1;

    /**
     * The meta object id for the '{@link com.tibco.neo.model.componentjar.impl.VersionClosureImpl <em>Version Closure</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.tibco.neo.model.componentjar.impl.VersionClosureImpl
     * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getVersionClosure()
     * @generated
     */
    int VERSION_CLOSURE = 5;

    /**
     * The feature id for the '<em><b>Members</b></em>' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VERSION_CLOSURE__MEMBERS = 0;

    /**
     * The number of structural features of the '<em>Version Closure</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int VERSION_CLOSURE_FEATURE_COUNT = 1;

    /**
     * The meta object id for the '{@link com.tibco.neo.model.componentjar.impl.StringToLongMapEntryImpl <em>String To Long Map Entry</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.tibco.neo.model.componentjar.impl.StringToLongMapEntryImpl
     * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getStringToLongMapEntry()
     * @generated
     */
    int STRING_TO_LONG_MAP_ENTRY = 6;

    /**
     * The feature id for the '<em><b>Key</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int STRING_TO_LONG_MAP_ENTRY__KEY = 0;

    /**
     * The feature id for the '<em><b>Value</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int STRING_TO_LONG_MAP_ENTRY__VALUE = 1;

    /**
     * The number of structural features of the '<em>String To Long Map Entry</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int STRING_TO_LONG_MAP_ENTRY_FEATURE_COUNT = 2;

    /**
     * The meta object id for the '{@link com.tibco.neo.model.componentjar.impl.StringToStringMapEntryImpl <em>String To String Map Entry</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.tibco.neo.model.componentjar.impl.StringToStringMapEntryImpl
     * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getStringToStringMapEntry()
     * @generated
     */
    int STRING_TO_STRING_MAP_ENTRY = 7;

    /**
     * The feature id for the '<em><b>Key</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int STRING_TO_STRING_MAP_ENTRY__KEY = 0;

    /**
     * The feature id for the '<em><b>Value</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int STRING_TO_STRING_MAP_ENTRY__VALUE = 1;

    /**
     * The number of structural features of the '<em>String To String Map Entry</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int STRING_TO_STRING_MAP_ENTRY_FEATURE_COUNT = 2;

    /**
     * The meta object id for the '<em>URI</em>' data type.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see java.net.URI
     * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getURI()
     * @generated
     */
    int URI = 8;

    /**
     * The meta object id for the '<em>Persistable String</em>' data type.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see java.lang.String
     * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getPersistableString()
     * @generated
     */
    int PERSISTABLE_STRING = 9;

    /**
     * The meta object id for the '<em>Indexable String</em>' data type.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see java.lang.String
     * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getIndexableString()
     * @generated
     */
    int INDEXABLE_STRING = 10;

    /**
     * The meta object id for the '<em>BLOB</em>' data type.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see java.nio.ByteBuffer
     * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getBLOB()
     * @generated
     */
    int BLOB = 11;

    /**
     * The meta object id for the '<em>Component ID</em>' data type.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.tibco.neo.model.types.ComponentID
     * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getComponentID()
     * @generated
     */
    int COMPONENT_ID = 12;

    /**
     * The meta object id for the '<em>Extension ID</em>' data type.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.tibco.neo.model.types.ExtensionID
     * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getExtensionID()
     * @generated
     */
    int EXTENSION_ID = 13;

    /**
     * The meta object id for the '<em>Extension Point ID</em>' data type.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.tibco.neo.model.types.ExtensionPointID
     * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getExtensionPointID()
     * @generated
     */
    int EXTENSION_POINT_ID = 14;

    /**
     * The meta object id for the '<em>Version Number</em>' data type.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.tibco.neo.model.types.VersionNumber
     * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getVersionNumber()
     * @generated
     */
    int VERSION_NUMBER = 15;


    /**
     * Returns the meta object for class '{@link com.tibco.neo.model.componentjar.ComponentSummary <em>Component Summary</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Component Summary</em>'.
     * @see com.tibco.neo.model.componentjar.ComponentSummary
     * @generated
     */
    EClass getComponentSummary();

    /**
     * Returns the meta object for the attribute '{@link com.tibco.neo.model.componentjar.ComponentSummary#getComponentID <em>Component ID</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Component ID</em>'.
     * @see com.tibco.neo.model.componentjar.ComponentSummary#getComponentID()
     * @see #getComponentSummary()
     * @generated
     */
    EAttribute getComponentSummary_ComponentID();

    /**
     * Returns the meta object for the attribute '{@link com.tibco.neo.model.componentjar.ComponentSummary#getVersion <em>Version</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Version</em>'.
     * @see com.tibco.neo.model.componentjar.ComponentSummary#getVersion()
     * @see #getComponentSummary()
     * @generated
     */
    EAttribute getComponentSummary_Version();

    /**
     * Returns the meta object for class '{@link com.tibco.neo.model.componentjar.ComponentDescription <em>Component Description</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Component Description</em>'.
     * @see com.tibco.neo.model.componentjar.ComponentDescription
     * @generated
     */
    EClass getComponentDescription();

    /**
     * Returns the meta object for the containment reference list '{@link com.tibco.neo.model.componentjar.ComponentDescription#getDependencies <em>Dependencies</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the containment reference list '<em>Dependencies</em>'.
     * @see com.tibco.neo.model.componentjar.ComponentDescription#getDependencies()
     * @see #getComponentDescription()
     * @generated
     */
    EReference getComponentDescription_Dependencies();

    /**
     * Returns the meta object for class '{@link com.tibco.neo.model.componentjar.Dependency <em>Dependency</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Dependency</em>'.
     * @see com.tibco.neo.model.componentjar.Dependency
     * @generated
     */
    EClass getDependency();

    /**
     * Returns the meta object for the attribute '{@link com.tibco.neo.model.componentjar.Dependency#getRangeHigh <em>Range High</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Range High</em>'.
     * @see com.tibco.neo.model.componentjar.Dependency#getRangeHigh()
     * @see #getDependency()
     * @generated
     */
    EAttribute getDependency_RangeHigh();

    /**
     * Returns the meta object for the attribute '{@link com.tibco.neo.model.componentjar.Dependency#isLowInclusive <em>Low Inclusive</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Low Inclusive</em>'.
     * @see com.tibco.neo.model.componentjar.Dependency#isLowInclusive()
     * @see #getDependency()
     * @generated
     */
    EAttribute getDependency_LowInclusive();

    /**
     * Returns the meta object for the attribute '{@link com.tibco.neo.model.componentjar.Dependency#isHighInclusive <em>High Inclusive</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>High Inclusive</em>'.
     * @see com.tibco.neo.model.componentjar.Dependency#isHighInclusive()
     * @see #getDependency()
     * @generated
     */
    EAttribute getDependency_HighInclusive();

    /**
     * Returns the meta object for the attribute '{@link com.tibco.neo.model.componentjar.Dependency#getVisibility <em>Visibility</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Visibility</em>'.
     * @see com.tibco.neo.model.componentjar.Dependency#getVisibility()
     * @see #getDependency()
     * @generated
     */
    EAttribute getDependency_Visibility();

    /**
     * Returns the meta object for the attribute '{@link com.tibco.neo.model.componentjar.Dependency#getResolution <em>Resolution</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Resolution</em>'.
     * @see com.tibco.neo.model.componentjar.Dependency#getResolution()
     * @see #getDependency()
     * @generated
     */
    EAttribute getDependency_Resolution();

    /**
     * Returns the meta object for class '{@link com.tibco.neo.model.componentjar.Bundle <em>Bundle</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Bundle</em>'.
     * @see com.tibco.neo.model.componentjar.Bundle
     * @generated
     */
    EClass getBundle();

    /**
     * Returns the meta object for class '{@link com.tibco.neo.model.componentjar.BundleList <em>Bundle List</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Bundle List</em>'.
     * @see com.tibco.neo.model.componentjar.BundleList
     * @generated
     */
    EClass getBundleList();

    /**
     * Returns the meta object for the containment reference list '{@link com.tibco.neo.model.componentjar.BundleList#getMembers <em>Members</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the containment reference list '<em>Members</em>'.
     * @see com.tibco.neo.model.componentjar.BundleList#getMembers()
     * @see #getBundleList()
     * @generated
     */
    EReference getBundleList_Members();

    /**
     * Returns the meta object for class '{@link com.tibco.neo.model.componentjar.VersionClosure <em>Version Closure</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Version Closure</em>'.
     * @see com.tibco.neo.model.componentjar.VersionClosure
     * @generated
     */
    EClass getVersionClosure();

    /**
     * Returns the meta object for the containment reference list '{@link com.tibco.neo.model.componentjar.VersionClosure#getMembers <em>Members</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the containment reference list '<em>Members</em>'.
     * @see com.tibco.neo.model.componentjar.VersionClosure#getMembers()
     * @see #getVersionClosure()
     * @generated
     */
    EReference getVersionClosure_Members();

    /**
     * Returns the meta object for class '{@link com.tibco.neo.model.componentjar.StringToLongMapEntry <em>String To Long Map Entry</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>String To Long Map Entry</em>'.
     * @see com.tibco.neo.model.componentjar.StringToLongMapEntry
     * @generated
     */
    EClass getStringToLongMapEntry();

    /**
     * Returns the meta object for the attribute '{@link com.tibco.neo.model.componentjar.StringToLongMapEntry#getKey <em>Key</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Key</em>'.
     * @see com.tibco.neo.model.componentjar.StringToLongMapEntry#getKey()
     * @see #getStringToLongMapEntry()
     * @generated
     */
    EAttribute getStringToLongMapEntry_Key();

    /**
     * Returns the meta object for the attribute '{@link com.tibco.neo.model.componentjar.StringToLongMapEntry#getValue <em>Value</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Value</em>'.
     * @see com.tibco.neo.model.componentjar.StringToLongMapEntry#getValue()
     * @see #getStringToLongMapEntry()
     * @generated
     */
    EAttribute getStringToLongMapEntry_Value();

    /**
     * Returns the meta object for class '{@link com.tibco.neo.model.componentjar.StringToStringMapEntry <em>String To String Map Entry</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>String To String Map Entry</em>'.
     * @see com.tibco.neo.model.componentjar.StringToStringMapEntry
     * @generated
     */
    EClass getStringToStringMapEntry();

    /**
     * Returns the meta object for the attribute '{@link com.tibco.neo.model.componentjar.StringToStringMapEntry#getKey <em>Key</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Key</em>'.
     * @see com.tibco.neo.model.componentjar.StringToStringMapEntry#getKey()
     * @see #getStringToStringMapEntry()
     * @generated
     */
    EAttribute getStringToStringMapEntry_Key();

    /**
     * Returns the meta object for the attribute '{@link com.tibco.neo.model.componentjar.StringToStringMapEntry#getValue <em>Value</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Value</em>'.
     * @see com.tibco.neo.model.componentjar.StringToStringMapEntry#getValue()
     * @see #getStringToStringMapEntry()
     * @generated
     */
    EAttribute getStringToStringMapEntry_Value();

    /**
     * Returns the meta object for data type '{@link java.net.URI <em>URI</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for data type '<em>URI</em>'.
     * @see java.net.URI
     * @model instanceClass="java.net.URI"
     * @generated
     */
    EDataType getURI();

    /**
     * Returns the meta object for data type '{@link java.lang.String <em>Persistable String</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for data type '<em>Persistable String</em>'.
     * @see java.lang.String
     * @model instanceClass="java.lang.String"
     *        extendedMetaData="baseType='http://www.eclipse.org/emf/2003/XMLType#string' maxLength='1000'"
     * @generated
     */
    EDataType getPersistableString();

    /**
     * Returns the meta object for data type '{@link java.lang.String <em>Indexable String</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for data type '<em>Indexable String</em>'.
     * @see java.lang.String
     * @model instanceClass="java.lang.String"
     *        extendedMetaData="baseType='http://www.eclipse.org/emf/2003/XMLType#string' maxLength='256'"
     * @generated
     */
    EDataType getIndexableString();

    /**
     * Returns the meta object for data type '{@link java.nio.ByteBuffer <em>BLOB</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for data type '<em>BLOB</em>'.
     * @see java.nio.ByteBuffer
     * @model instanceClass="java.nio.ByteBuffer"
     * @generated
     */
    EDataType getBLOB();

    /**
     * Returns the meta object for data type '{@link com.tibco.neo.model.types.ComponentID <em>Component ID</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for data type '<em>Component ID</em>'.
     * @see com.tibco.neo.model.types.ComponentID
     * @model instanceClass="com.tibco.neo.model.types.ComponentID"
     * @generated
     */
    EDataType getComponentID();

    /**
     * Returns the meta object for data type '{@link com.tibco.neo.model.types.ExtensionID <em>Extension ID</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for data type '<em>Extension ID</em>'.
     * @see com.tibco.neo.model.types.ExtensionID
     * @model instanceClass="com.tibco.neo.model.types.ExtensionID"
     * @generated
     */
    EDataType getExtensionID();

    /**
     * Returns the meta object for data type '{@link com.tibco.neo.model.types.ExtensionPointID <em>Extension Point ID</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for data type '<em>Extension Point ID</em>'.
     * @see com.tibco.neo.model.types.ExtensionPointID
     * @model instanceClass="com.tibco.neo.model.types.ExtensionPointID"
     * @generated
     */
    EDataType getExtensionPointID();

    /**
     * Returns the meta object for data type '{@link com.tibco.neo.model.types.VersionNumber <em>Version Number</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for data type '<em>Version Number</em>'.
     * @see com.tibco.neo.model.types.VersionNumber
     * @model instanceClass="com.tibco.neo.model.types.VersionNumber"
     * @generated
     */
    EDataType getVersionNumber();

    /**
     * Returns the factory that creates the instances of the model.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the factory that creates the instances of the model.
     * @generated
     */
    ComponentjarFactory getComponentjarFactory();

    /**
     * <!-- begin-user-doc -->
     * Defines literals for the meta objects that represent
     * <ul>
     *   <li>each class,</li>
     *   <li>each feature of each class,</li>
     *   <li>each operation of each class,</li>
     *   <li>each enum,</li>
     *   <li>and each data type</li>
     * </ul>
     * <!-- end-user-doc -->
     * @generated
     */
    interface Literals 
    {
        /**
         * The meta object literal for the '{@link com.tibco.neo.model.componentjar.impl.ComponentSummaryImpl <em>Component Summary</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.tibco.neo.model.componentjar.impl.ComponentSummaryImpl
         * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getComponentSummary()
         * @generated
         */
        EClass COMPONENT_SUMMARY = eINSTANCE.getComponentSummary();

        /**
         * The meta object literal for the '<em><b>Component ID</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute COMPONENT_SUMMARY__COMPONENT_ID = eINSTANCE.getComponentSummary_ComponentID();

        /**
         * The meta object literal for the '<em><b>Version</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute COMPONENT_SUMMARY__VERSION = eINSTANCE.getComponentSummary_Version();

        /**
         * The meta object literal for the '{@link com.tibco.neo.model.componentjar.impl.ComponentDescriptionImpl <em>Component Description</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.tibco.neo.model.componentjar.impl.ComponentDescriptionImpl
         * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getComponentDescription()
         * @generated
         */
        EClass COMPONENT_DESCRIPTION = eINSTANCE.getComponentDescription();

        /**
         * The meta object literal for the '<em><b>Dependencies</b></em>' containment reference list feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EReference COMPONENT_DESCRIPTION__DEPENDENCIES = eINSTANCE.getComponentDescription_Dependencies();

        /**
         * The meta object literal for the '{@link com.tibco.neo.model.componentjar.impl.DependencyImpl <em>Dependency</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.tibco.neo.model.componentjar.impl.DependencyImpl
         * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getDependency()
         * @generated
         */
        EClass DEPENDENCY = eINSTANCE.getDependency();

        /**
         * The meta object literal for the '<em><b>Range High</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute DEPENDENCY__RANGE_HIGH = eINSTANCE.getDependency_RangeHigh();

        /**
         * The meta object literal for the '<em><b>Low Inclusive</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute DEPENDENCY__LOW_INCLUSIVE = eINSTANCE.getDependency_LowInclusive();

        /**
         * The meta object literal for the '<em><b>High Inclusive</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute DEPENDENCY__HIGH_INCLUSIVE = eINSTANCE.getDependency_HighInclusive();

        /**
         * The meta object literal for the '<em><b>Visibility</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute DEPENDENCY__VISIBILITY = eINSTANCE.getDependency_Visibility();

        /**
         * The meta object literal for the '<em><b>Resolution</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute DEPENDENCY__RESOLUTION = eINSTANCE.getDependency_Resolution();

        /**
         * The meta object literal for the '{@link com.tibco.neo.model.componentjar.impl.BundleImpl <em>Bundle</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.tibco.neo.model.componentjar.impl.BundleImpl
         * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getBundle()
         * @generated
         */
        EClass BUNDLE = eINSTANCE.getBundle();

        /**
         * The meta object literal for the '{@link com.tibco.neo.model.componentjar.impl.BundleListImpl <em>Bundle List</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.tibco.neo.model.componentjar.impl.BundleListImpl
         * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getBundleList()
         * @generated
         */
        EClass BUNDLE_LIST = eINSTANCE.getBundleList();

        /**
         * The meta object literal for the '<em><b>Members</b></em>' containment reference list feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EReference BUNDLE_LIST__MEMBERS = eINSTANCE.getBundleList_Members();

        /**
         * The meta object literal for the '{@link com.tibco.neo.model.componentjar.impl.VersionClosureImpl <em>Version Closure</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.tibco.neo.model.componentjar.impl.VersionClosureImpl
         * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getVersionClosure()
         * @generated
         */
        EClass VERSION_CLOSURE = eINSTANCE.getVersionClosure();

        /**
         * The meta object literal for the '<em><b>Members</b></em>' containment reference list feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EReference VERSION_CLOSURE__MEMBERS = eINSTANCE.getVersionClosure_Members();

        /**
         * The meta object literal for the '{@link com.tibco.neo.model.componentjar.impl.StringToLongMapEntryImpl <em>String To Long Map Entry</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.tibco.neo.model.componentjar.impl.StringToLongMapEntryImpl
         * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getStringToLongMapEntry()
         * @generated
         */
        EClass STRING_TO_LONG_MAP_ENTRY = eINSTANCE.getStringToLongMapEntry();

        /**
         * The meta object literal for the '<em><b>Key</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute STRING_TO_LONG_MAP_ENTRY__KEY = eINSTANCE.getStringToLongMapEntry_Key();

        /**
         * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute STRING_TO_LONG_MAP_ENTRY__VALUE = eINSTANCE.getStringToLongMapEntry_Value();

        /**
         * The meta object literal for the '{@link com.tibco.neo.model.componentjar.impl.StringToStringMapEntryImpl <em>String To String Map Entry</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.tibco.neo.model.componentjar.impl.StringToStringMapEntryImpl
         * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getStringToStringMapEntry()
         * @generated
         */
        EClass STRING_TO_STRING_MAP_ENTRY = eINSTANCE.getStringToStringMapEntry();

        /**
         * The meta object literal for the '<em><b>Key</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute STRING_TO_STRING_MAP_ENTRY__KEY = eINSTANCE.getStringToStringMapEntry_Key();

        /**
         * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute STRING_TO_STRING_MAP_ENTRY__VALUE = eINSTANCE.getStringToStringMapEntry_Value();

        /**
         * The meta object literal for the '<em>URI</em>' data type.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see java.net.URI
         * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getURI()
         * @generated
         */
        EDataType URI = eINSTANCE.getURI();

        /**
         * The meta object literal for the '<em>Persistable String</em>' data type.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see java.lang.String
         * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getPersistableString()
         * @generated
         */
        EDataType PERSISTABLE_STRING = eINSTANCE.getPersistableString();

        /**
         * The meta object literal for the '<em>Indexable String</em>' data type.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see java.lang.String
         * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getIndexableString()
         * @generated
         */
        EDataType INDEXABLE_STRING = eINSTANCE.getIndexableString();

        /**
         * The meta object literal for the '<em>BLOB</em>' data type.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see java.nio.ByteBuffer
         * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getBLOB()
         * @generated
         */
        EDataType BLOB = eINSTANCE.getBLOB();

        /**
         * The meta object literal for the '<em>Component ID</em>' data type.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.tibco.neo.model.types.ComponentID
         * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getComponentID()
         * @generated
         */
        EDataType COMPONENT_ID = eINSTANCE.getComponentID();

        /**
         * The meta object literal for the '<em>Extension ID</em>' data type.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.tibco.neo.model.types.ExtensionID
         * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getExtensionID()
         * @generated
         */
        EDataType EXTENSION_ID = eINSTANCE.getExtensionID();

        /**
         * The meta object literal for the '<em>Extension Point ID</em>' data type.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.tibco.neo.model.types.ExtensionPointID
         * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getExtensionPointID()
         * @generated
         */
        EDataType EXTENSION_POINT_ID = eINSTANCE.getExtensionPointID();

        /**
         * The meta object literal for the '<em>Version Number</em>' data type.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.tibco.neo.model.types.VersionNumber
         * @see com.tibco.neo.model.componentjar.impl.ComponentjarPackageImpl#getVersionNumber()
         * @generated
         */
        EDataType VERSION_NUMBER = eINSTANCE.getVersionNumber();

    }

} //ComponentjarPackage
