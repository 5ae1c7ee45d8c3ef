/*
 * Builds and registers the Ecore metadata for the substitution-variable model: six classes with
 * their attributes and references, one operation, two enumerations and one annotation. init() is
 * the entry point. It creates or reuses the singleton and runs createPackageContents, which
 * allocates each class and its features by position. It then runs initializePackageContents, which
 * names, types and bounds them, and finally freezes the package and registers it under its
 * namespace URI. The feature getters read each class's feature list by position, so they return
 * correct objects only after createPackageContents has run, and only while the creation order
 * matches their indices.
 */
package com.tibco.neo.svar.svarmodel.impl;

import com.tibco.neo.model.componentjar.ComponentjarPackage;
import com.tibco.neo.svar.svarmodel.SubstitutableObject;
import com.tibco.neo.svar.svarmodel.SubstitutionBinding;
import com.tibco.neo.svar.svarmodel.SubstitutionDataType;
import com.tibco.neo.svar.svarmodel.SubstitutionVariable;
import com.tibco.neo.svar.svarmodel.SubstitutionVariables;
import com.tibco.neo.svar.svarmodel.SvarmodelFactory;
import com.tibco.neo.svar.svarmodel.SvarmodelPackage;
import com.tibco.neo.svar.svarmodel.SymbolTable;
import com.tibco.neo.svar.svarmodel.SymbolTableList;
import com.tibco.neo.svar.svarmodel.VisibilityType;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class SvarmodelPackageImpl extends EPackageImpl implements SvarmodelPackage {
	/**
	 * Each classifier field stays null until createPackageContents assigns it, and its getter
	 * returns that null if called earlier.
	 */
	private EClass substitutableObjectEClass = null;

	private EClass substitutionBindingEClass = null;

	private EClass symbolTableEClass = null;

	private EClass substitutionVariableEClass = null;

	private EClass substitutionVariablesEClass = null;

	private EClass symbolTableListEClass = null;

	private EEnum substitutionDataTypeEEnum = null;

	private EEnum visibilityTypeEEnum = null;

	/**
	 * Private, so instances come only through init; passes the namespace URI and the factory
	 * singleton to the base package.
	 */
	private SvarmodelPackageImpl() {
		super("http://xsd.tns.tibco.com/neo/svar/svarmodel", SvarmodelFactory.eINSTANCE);
	}

	/**
	 * Static guard: once true, init only looks up the registry and never builds again.
	 */
	private static boolean isInited = false;

	public static SvarmodelPackage init() {
		if (isInited)
			return (SvarmodelPackage)EPackage.Registry.INSTANCE.getEPackage("http://xsd.tns.tibco.com/neo/svar/svarmodel");

		// Reuses an instance already in the registry under the URI, otherwise constructs a new
		// one; a registry entry of any other kind, such as a descriptor, is replaced when the new
		// instance is put at the end.
		SvarmodelPackageImpl theSvarmodelPackage = (SvarmodelPackageImpl)(EPackage.Registry.INSTANCE.get("http://xsd.tns.tibco.com/neo/svar/svarmodel") instanceof SvarmodelPackageImpl ? EPackage.Registry.INSTANCE.get("http://xsd.tns.tibco.com/neo/svar/svarmodel") : new SvarmodelPackageImpl());

		// Set before building, so a nested call to init during the steps below returns early
		// instead of building a second time.
		isInited = true;

		// Touching the componentjar package forces its initialization, so its map entry class can
		// be found by URI when initializePackageContents types the SymbolTable members reference.
		ComponentjarPackage.eINSTANCE.eClass();

		// Creation must precede initialization: initialization reaches features through the
		// positional getters, which would otherwise hit null classes or empty feature lists.
		theSvarmodelPackage.createPackageContents();

		theSvarmodelPackage.initializePackageContents();

		// Freezing marks the metadata as complete; it happens after both build steps and before
		// the package is published to the registry.
		theSvarmodelPackage.freeze();

		EPackage.Registry.INSTANCE.put("http://xsd.tns.tibco.com/neo/svar/svarmodel", theSvarmodelPackage);
		return theSvarmodelPackage;
	}

	public EClass getSubstitutableObject() {
		return substitutableObjectEClass;
	}

	/**
	 * Each feature getter casts the entry at a fixed position in its class's feature list, and
	 * that position is the order of the create calls for that class. For example, the tenth
	 * createEAttribute on substitutionVariableEClass is read back by get(9) as
	 * certificateManagement.
	 */
	public EReference getSubstitutableObject_SubstitutionBindings() {
		return (EReference)substitutableObjectEClass.getEStructuralFeatures().get(0);
	}

	public EClass getSubstitutionBinding() {
		return substitutionBindingEClass;
	}

	public EAttribute getSubstitutionBinding_Locked() {
		return (EAttribute)substitutionBindingEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getSubstitutionBinding_Template() {
		return (EAttribute)substitutionBindingEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getSubstitutionBinding_PropName() {
		return (EAttribute)substitutionBindingEClass.getEStructuralFeatures().get(2);
	}

	public EClass getSymbolTable() {
		return symbolTableEClass;
	}

	public EReference getSymbolTable_Members() {
		return (EReference)symbolTableEClass.getEStructuralFeatures().get(0);
	}

	public EClass getSubstitutionVariable() {
		return substitutionVariableEClass;
	}

	public EAttribute getSubstitutionVariable_Name() {
		return (EAttribute)substitutionVariableEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getSubstitutionVariable_Description() {
		return (EAttribute)substitutionVariableEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getSubstitutionVariable_Type() {
		return (EAttribute)substitutionVariableEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getSubstitutionVariable_DefaultValue() {
		return (EAttribute)substitutionVariableEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getSubstitutionVariable_Visibility() {
		return (EAttribute)substitutionVariableEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getSubstitutionVariable_OverrideValue() {
		return (EAttribute)substitutionVariableEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getSubstitutionVariable_UseLookupValue() {
		return (EAttribute)substitutionVariableEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getSubstitutionVariable_LookupValue() {
		return (EAttribute)substitutionVariableEClass.getEStructuralFeatures().get(7);
	}

	public EAttribute getSubstitutionVariable_CredentialProvider() {
		return (EAttribute)substitutionVariableEClass.getEStructuralFeatures().get(8);
	}

	public EAttribute getSubstitutionVariable_CertificateManagement() {
		return (EAttribute)substitutionVariableEClass.getEStructuralFeatures().get(9);
	}

	public EClass getSubstitutionVariables() {
		return substitutionVariablesEClass;
	}

	public EReference getSubstitutionVariables_SubstitutionVariables() {
		return (EReference)substitutionVariablesEClass.getEStructuralFeatures().get(0);
	}

	public EClass getSymbolTableList() {
		return symbolTableListEClass;
	}

	public EReference getSymbolTableList_SymbolTables() {
		return (EReference)symbolTableListEClass.getEStructuralFeatures().get(0);
	}

	public EEnum getSubstitutionDataType() {
		return substitutionDataTypeEEnum;
	}

	public EEnum getVisibilityType() {
		return visibilityTypeEEnum;
	}

	/**
	 * Returns the factory passed to the constructor, cast to this model's factory type.
	 */
	public SvarmodelFactory getSvarmodelFactory() {
		return (SvarmodelFactory)getEFactoryInstance();
	}

	/**
	 * Per-instance guard, so a second call leaves the already created classes and features
	 * untouched.
	 */
	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated)
			return;

		isCreated = true;

		// The integers are IDs: classes 0–5, enums 6 and 7, and within each class its features
		// from 0 upward. Feature ID 0 is the value SymbolTableImpl and SymbolTableListImpl switch
		// on.
		substitutableObjectEClass = createEClass(0);
		createEReference(substitutableObjectEClass, 0);

		substitutionBindingEClass = createEClass(1);
		createEAttribute(substitutionBindingEClass, 0);
		createEAttribute(substitutionBindingEClass, 1);
		createEAttribute(substitutionBindingEClass, 2);

		symbolTableEClass = createEClass(2);
		createEReference(symbolTableEClass, 0);

		// Ten attributes in the order name, description, type, defaultValue, visibility,
		// overrideValue, useLookupValue, lookupValue, credentialProvider, certificateManagement,
		// matching get(0) through get(9) in the getters.
		substitutionVariableEClass = createEClass(3);
		createEAttribute(substitutionVariableEClass, 0);
		createEAttribute(substitutionVariableEClass, 1);
		createEAttribute(substitutionVariableEClass, 2);
		createEAttribute(substitutionVariableEClass, 3);
		createEAttribute(substitutionVariableEClass, 4);
		createEAttribute(substitutionVariableEClass, 5);
		createEAttribute(substitutionVariableEClass, 6);
		createEAttribute(substitutionVariableEClass, 7);
		createEAttribute(substitutionVariableEClass, 8);
		createEAttribute(substitutionVariableEClass, 9);

		substitutionVariablesEClass = createEClass(4);
		createEReference(substitutionVariablesEClass, 0);

		symbolTableListEClass = createEClass(5);
		createEReference(symbolTableListEClass, 0);

		// The enums are only allocated here; their literals are added in
		// initializePackageContents.
		substitutionDataTypeEEnum = createEEnum(6);

		visibilityTypeEEnum = createEEnum(7);
	}

	private boolean isInitialized = false;

	/**
	 * Guarded like createPackageContents; it requires that method to have run first, because every
	 * feature below is fetched through the positional getters.
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		setName("svarmodel");
		setNsPrefix("svar");
		setNsURI("http://xsd.tns.tibco.com/neo/svar/svarmodel");

		// This lookup by URI depends on init having touched the componentjar package first.
		ComponentjarPackage theComponentjarPackage = (ComponentjarPackage)EPackage.Registry.INSTANCE.getEPackage("http://xsd.tns.tibco.com/neo/model/componentjar");

		initEClass(substitutableObjectEClass, SubstitutableObject.class, "SubstitutableObject", false, false, true);
		// Containment list of bindings with bounds 0 to -1 (unbounded); the flags make it
		// changeable, unique and ordered, without proxy resolution.
		initEReference(getSubstitutableObject_SubstitutionBindings(), this.getSubstitutionBinding(), null, "substitutionBindings", null, 0, -1, SubstitutableObject.class, false, false, true, true, false, false, true, false, true);

		initEClass(substitutionBindingEClass, SubstitutionBinding.class, "SubstitutionBinding", false, false, true);
		// locked and propName have lower bound 1 and are therefore required, while template is
		// optional with bounds 0..1.
		initEAttribute(getSubstitutionBinding_Locked(), ecorePackage.getEBoolean(), "locked", null, 1, 1, SubstitutionBinding.class, false, false, true, false, false, true, false, true);
		initEAttribute(getSubstitutionBinding_Template(), ecorePackage.getEString(), "template", null, 0, 1, SubstitutionBinding.class, false, false, true, false, false, true, false, true);
		initEAttribute(getSubstitutionBinding_PropName(), ecorePackage.getEString(), "propName", null, 1, 1, SubstitutionBinding.class, false, false, true, false, false, true, false, true);
		// Declares an operation with no parameters that returns many strings (bounds 0 to -1).
		addEOperation(substitutionBindingEClass, ecorePackage.getEString(), "getSvarNames", 0, -1);

		initEClass(symbolTableEClass, SymbolTable.class, "SymbolTable", false, false, true);
		// Containment of entries typed by the componentjar string-to-string map entry class, which
		// SymbolTableImpl holds as an EMap. Lower bound 1 means a valid table needs at least one
		// entry.
		initEReference(getSymbolTable_Members(), theComponentjarPackage.getStringToStringMapEntry(), null, "members", null, 1, -1, SymbolTable.class, false, false, true, true, false, false, true, false, true);

		initEClass(substitutionVariableEClass, SubstitutionVariable.class, "SubstitutionVariable", false, false, true);
		initEAttribute(getSubstitutionVariable_Name(), ecorePackage.getEString(), "name", null, 1, 1, SubstitutionVariable.class, false, false, true, false, false, true, false, true);
		initEAttribute(getSubstitutionVariable_Description(), ecorePackage.getEString(), "description", null, 0, 1, SubstitutionVariable.class, false, false, true, false, false, true, false, true);
		// Typed by this package's own SubstitutionDataType enum, which is why the enums are
		// created before initialization; required 1..1.
		initEAttribute(getSubstitutionVariable_Type(), this.getSubstitutionDataType(), "type", null, 1, 1, SubstitutionVariable.class, false, false, true, false, false, true, false, true);
		initEAttribute(getSubstitutionVariable_DefaultValue(), ecorePackage.getEString(), "defaultValue", null, 0, 1, SubstitutionVariable.class, false, false, true, false, false, true, false, true);
		// visibility is many-valued (0 to -1), so a variable can carry several VisibilityType
		// literals.
		initEAttribute(getSubstitutionVariable_Visibility(), this.getVisibilityType(), "visibility", null, 0, -1, SubstitutionVariable.class, false, false, true, false, false, true, false, true);
		// overrideValue and useLookupValue default to the literal false when not set.
		initEAttribute(getSubstitutionVariable_OverrideValue(), ecorePackage.getEBoolean(), "overrideValue", "false", 0, 1, SubstitutionVariable.class, false, false, true, false, false, true, false, true);
		initEAttribute(getSubstitutionVariable_UseLookupValue(), ecorePackage.getEBoolean(), "useLookupValue", "false", 0, 1, SubstitutionVariable.class, false, false, true, false, false, true, false, true);
		initEAttribute(getSubstitutionVariable_LookupValue(), ecorePackage.getEString(), "lookupValue", null, 0, 1, SubstitutionVariable.class, false, false, true, false, false, true, false, true);
		initEAttribute(getSubstitutionVariable_CredentialProvider(), ecorePackage.getEString(), "credentialProvider", null, 0, 1, SubstitutionVariable.class, false, false, true, false, false, true, false, true);
		initEAttribute(getSubstitutionVariable_CertificateManagement(), ecorePackage.getEString(), "certificateManagement", null, 0, 1, SubstitutionVariable.class, false, false, true, false, false, true, false, true);

		initEClass(substitutionVariablesEClass, SubstitutionVariables.class, "SubstitutionVariables", false, false, true);
		initEReference(getSubstitutionVariables_SubstitutionVariables(), this.getSubstitutionVariable(), null, "substitutionVariables", null, 0, -1, SubstitutionVariables.class, false, false, true, true, false, false, true, false, true);

		initEClass(symbolTableListEClass, SymbolTableList.class, "SymbolTableList", false, false, true);
		// Unlike the other references, symbolTables is not containment and resolves proxies: the
		// tables live elsewhere and are only pointed to, which matches the resolving list in
		// SymbolTableListImpl.
		initEReference(getSymbolTableList_SymbolTables(), this.getSymbolTable(), null, "symbolTables", null, 1, -1, SymbolTableList.class, false, false, true, false, true, false, true, false, true);

		initEEnum(substitutionDataTypeEEnum, SubstitutionDataType.class, "SubstitutionDataType");
		// Literals are added in this order, which becomes their order in the enum metadata.
		addEEnumLiteral(substitutionDataTypeEEnum, SubstitutionDataType.BOOLEAN_LITERAL);
		addEEnumLiteral(substitutionDataTypeEEnum, SubstitutionDataType.INTEGER_LITERAL);
		addEEnumLiteral(substitutionDataTypeEEnum, SubstitutionDataType.STRING_LITERAL);
		addEEnumLiteral(substitutionDataTypeEEnum, SubstitutionDataType.V5X_PASSWORD_LITERAL);
		addEEnumLiteral(substitutionDataTypeEEnum, SubstitutionDataType.LONG_LITERAL);

		initEEnum(visibilityTypeEEnum, VisibilityType.class, "VisibilityType");
		addEEnumLiteral(visibilityTypeEEnum, VisibilityType.DEPLOYMENT_ARTIFACT_LITERAL);
		addEEnumLiteral(visibilityTypeEEnum, VisibilityType.SERVICE_LITERAL);

		// Attaches the package to a resource under its namespace URI.
		createResource("http://xsd.tns.tibco.com/neo/svar/svarmodel");

		// Annotations are added last because they target features that must already be
		// initialized.
		createTeneoAnnotations();
	}

	/**
	 * Adds one JPA-oriented annotation under the given source key, giving the template attribute a
	 * column length of 1024. The string array is read as key/value pairs, here the single key
	 * appinfo.
	 */
	protected void createTeneoAnnotations() {
		String source = "teneo.jpa";
		addAnnotation(getSubstitutionBinding_Template(), source, new String[] {
			"appinfo", "@Column(length=\"1024\")"
		});
	}

}
