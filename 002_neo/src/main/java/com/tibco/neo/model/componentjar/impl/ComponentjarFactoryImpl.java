package com.tibco.neo.model.componentjar.impl;

import com.tibco.neo.model.componentjar.Bundle;
import com.tibco.neo.model.componentjar.BundleList;
import com.tibco.neo.model.componentjar.ComponentDescription;
import com.tibco.neo.model.componentjar.ComponentSummary;
import com.tibco.neo.model.componentjar.ComponentjarFactory;
import com.tibco.neo.model.componentjar.ComponentjarPackage;
import com.tibco.neo.model.componentjar.Dependency;
import com.tibco.neo.model.componentjar.VersionClosure;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.ExtensionID;
import com.tibco.neo.model.types.ExtensionPointID;
import com.tibco.neo.model.types.IndexableString;
import com.tibco.neo.model.types.ModelBlob;
import com.tibco.neo.model.types.PersistableString;
import com.tibco.neo.model.types.VersionNumber;

import java.net.URI;
import java.sql.Blob;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 * @generated
 */
public class ComponentjarFactoryImpl extends EFactoryImpl implements ComponentjarFactory {
	/**
	 * Creates the default factory implementation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static ComponentjarFactory init() {
		try {
			ComponentjarFactory theComponentjarFactory = (ComponentjarFactory)EPackage.Registry.INSTANCE.getEFactory("http://xsd.tns.tibco.com/neo/model/componentjar"); 
			if (theComponentjarFactory != null) {
				return theComponentjarFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ComponentjarFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ComponentjarFactoryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case ComponentjarPackage.COMPONENT_SUMMARY: return createComponentSummary();
			case ComponentjarPackage.COMPONENT_DESCRIPTION: return createComponentDescription();
			case ComponentjarPackage.DEPENDENCY: return createDependency();
			case ComponentjarPackage.BUNDLE: return createBundle();
			case ComponentjarPackage.BUNDLE_LIST: return createBundleList();
			case ComponentjarPackage.VERSION_CLOSURE: return createVersionClosure();
			case ComponentjarPackage.STRING_TO_LONG_MAP_ENTRY: return (EObject)createStringToLongMapEntry();
			case ComponentjarPackage.STRING_TO_STRING_MAP_ENTRY: return (EObject)createStringToStringMapEntry();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
			case ComponentjarPackage.URI:
				return createURIFromString(eDataType, initialValue);
			case ComponentjarPackage.PERSISTABLE_STRING:
				return createPersistableStringFromString(eDataType, initialValue);
			case ComponentjarPackage.INDEXABLE_STRING:
				return createIndexableStringFromString(eDataType, initialValue);
			case ComponentjarPackage.BLOB:
				return createBLOBFromString(eDataType, initialValue);
			case ComponentjarPackage.COMPONENT_ID:
				return createComponentIDFromString(eDataType, initialValue);
			case ComponentjarPackage.EXTENSION_ID:
				return createExtensionIDFromString(eDataType, initialValue);
			case ComponentjarPackage.EXTENSION_POINT_ID:
				return createExtensionPointIDFromString(eDataType, initialValue);
			case ComponentjarPackage.VERSION_NUMBER:
				return createVersionNumberFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case ComponentjarPackage.URI:
				return convertURIToString(eDataType, instanceValue);
			case ComponentjarPackage.PERSISTABLE_STRING:
				return convertPersistableStringToString(eDataType, instanceValue);
			case ComponentjarPackage.INDEXABLE_STRING:
				return convertIndexableStringToString(eDataType, instanceValue);
			case ComponentjarPackage.BLOB:
				return convertBLOBToString(eDataType, instanceValue);
			case ComponentjarPackage.COMPONENT_ID:
				return convertComponentIDToString(eDataType, instanceValue);
			case ComponentjarPackage.EXTENSION_ID:
				return convertExtensionIDToString(eDataType, instanceValue);
			case ComponentjarPackage.EXTENSION_POINT_ID:
				return convertExtensionPointIDToString(eDataType, instanceValue);
			case ComponentjarPackage.VERSION_NUMBER:
				return convertVersionNumberToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ComponentSummary createComponentSummary() {
		ComponentSummaryImpl componentSummary = new ComponentSummaryImpl();
		return componentSummary;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ComponentDescription createComponentDescription() {
		ComponentDescriptionImpl componentDescription = new ComponentDescriptionImpl();
		return componentDescription;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Dependency createDependency() {
		DependencyImpl dependency = new DependencyImpl();
		return dependency;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Bundle createBundle() {
		BundleImpl bundle = new BundleImpl();
		return bundle;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public BundleList createBundleList() {
		BundleListImpl bundleList = new BundleListImpl();
		return bundleList;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public VersionClosure createVersionClosure() {
		VersionClosureImpl versionClosure = new VersionClosureImpl();
		return versionClosure;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
  public Map.Entry createStringToLongMapEntry() {
		StringToLongMapEntryImpl stringToLongMapEntry = new StringToLongMapEntryImpl();
		return stringToLongMapEntry;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
  public Map.Entry createStringToStringMapEntry() {
		StringToStringMapEntryImpl stringToStringMapEntry = new StringToStringMapEntryImpl();
		return stringToStringMapEntry;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public URI createURIFromString(EDataType eDataType, String initialValue) {
		return (URI)super.createFromString(eDataType, initialValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertURIToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public PersistableString createPersistableStringFromString(EDataType eDataType, String initialValue) {
		return (PersistableString)super.createFromString(eDataType, initialValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertPersistableStringToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IndexableString createIndexableStringFromString(EDataType eDataType, String initialValue) {
		return (IndexableString)super.createFromString(eDataType, initialValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertIndexableStringToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Blob createBLOBFromString(EDataType eDataType, String initialValue) {
		return ModelBlob.createBlobFromString(initialValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertBLOBToString(EDataType eDataType, Object instanceValue) {
		return ModelBlob.convertBlobToString(instanceValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ComponentID createComponentIDFromString(EDataType eDataType, String initialValue) {
		return (ComponentID)super.createFromString(eDataType, initialValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertComponentIDToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ExtensionID createExtensionIDFromString(EDataType eDataType, String initialValue) {
		return (ExtensionID)super.createFromString(eDataType, initialValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertExtensionIDToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ExtensionPointID createExtensionPointIDFromString(EDataType eDataType, String initialValue) {
		return (ExtensionPointID)super.createFromString(eDataType, initialValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertExtensionPointIDToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public VersionNumber createVersionNumberFromString(EDataType eDataType, String initialValue) {
		return (VersionNumber)super.createFromString(eDataType, initialValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertVersionNumberToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ComponentjarPackage getComponentjarPackage() {
		return (ComponentjarPackage)getEPackage();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @deprecated
	 * @generated
	 */
	@Deprecated
	public static ComponentjarPackage getPackage() {
		return ComponentjarPackage.eINSTANCE;
	}

} //ComponentjarFactoryImpl
