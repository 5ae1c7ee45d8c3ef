/*
 * Builds the machine model's Ecore metamodel in code rather than loading it from a file. init
 * returns whatever MachinemodelPackage is already registered under the namespace URI; otherwise it
 * constructs the package, fills it through createContents and then freezes it. createContents
 * creates every data type, class and feature through four small helpers that use EcoreFactory and
 * attach the results either to this package or to an owning class. The implementation classes in
 * this package look features up by the exact names given here, so the two must be kept in step.
 */
package com.tibco.corona.models.installation.machinemodel.impl;

import com.tibco.corona.models.installation.machinemodel.MachinemodelPackage;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

import java.net.URI;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The machine model package, built at run time with the Ecore factory. Attributes of the ComponentID, VersionNumber
 * and URI data types are written as their strings; booleans default to false.
 */
public class MachinemodelPackageImpl extends EPackageImpl implements MachinemodelPackage
{
    /**
     * Returns the registered package, building and registering it on first use.
     */
    public static MachinemodelPackage init()
    {
        // The registry can hold an object that is not a MachinemodelPackage, such as a descriptor,
        // so anything else falls through and a new package is built.
        Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
        if (registered instanceof MachinemodelPackage) {
            return (MachinemodelPackage) registered;
        }
        MachinemodelPackageImpl thePackage = new MachinemodelPackageImpl();
        // Contents must exist before freeze is called, so the frozen package is the complete
        // metamodel.
        thePackage.createContents();
        thePackage.freeze();
        return thePackage;
    }

    /**
     * Private, so init is the only way to obtain an instance.
     */
    private MachinemodelPackageImpl()
    {
        // Registers itself under eNS_URI.
        super(eNS_URI, new MachinemodelFactoryImpl());
        // Name, prefix and namespace URI all come from the constants on the MachinemodelPackage
        // interface.
        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);
    }

    private void createContents()
    {
        // Order matters: data types are created before the attributes that use them, and each
        // supertype before the classes that pass it to eClass.
        EcorePackage ecore = EcorePackage.eINSTANCE;
        EDataType string = ecore.getEString();
        EDataType bool = ecore.getEBoolean();
        EDataType componentID = dataType("ComponentID", ComponentID.class);
        EDataType version = dataType("VersionNumber", VersionNumber.class);
        EDataType uri = dataType("URI", URI.class);
        // Ecore's own string-to-string entry class is reused here and is not added to this
        // package's classifiers.
        EClass stringToString = ecore.getEStringToStringMapEntry();
        // A class whose instance class is java.util.Map$Entry and which has key and value features
        // is treated by EMF as a map entry. Containment references of this type, such as
        // Machine.capabilities, therefore hold EMap values that map String to Long.
        EClass stringToLong = eClass("StringToLongMapEntry", false);
        stringToLong.setInstanceClassName("java.util.Map$Entry"); //$NON-NLS-1$
        attribute(stringToLong, "key", string, false);
        attribute(stringToLong, "value", ecore.getELongObject(), false);

        // This is the only abstract class. Its componentID, version and location are inherited by
        // ReleaseUnitMember, ReleaseUnit, Component5x and Feature5x.
        EClass basic = eClass("BasicComponentInfo", true);
        attribute(basic, "componentID", componentID, false);
        attribute(basic, "version", version, false);
        attribute(basic, "location", uri, false);

        EClass member = eClass("ReleaseUnitMember", false, basic);
        attribute(member, "unpack", bool, false);

        EClass dependency = eClass("ReleaseUnitDependency", false);
        attribute(dependency, "componentID", componentID, false);
        attribute(dependency, "rangeLow", version, false);
        attribute(dependency, "rangeHigh", version, false);
        attribute(dependency, "lowInclusive", bool, false);
        attribute(dependency, "highInclusive", bool, false);
        attribute(dependency, "optional", bool, false);
        attribute(dependency, "releaseUnit", bool, false);

        // A release unit owns its dependencies, member bundles and custom properties, because all
        // three references are containment.
        EClass releaseUnit = eClass("ReleaseUnit", false, basic);
        attribute(releaseUnit, "name", string, false);
        attribute(releaseUnit, "description", string, false);
        attribute(releaseUnit, "deleted", bool, false);
        reference(releaseUnit, "dependencies", dependency, true);
        reference(releaseUnit, "memberBundles", member, true);
        reference(releaseUnit, "customProperties", stringToString, true);

        EClass productFeature = eClass("ProductFeature", false);
        attribute(productFeature, "componentID", componentID, false);
        attribute(productFeature, "version", version, false);
        attribute(productFeature, "optional", bool, false);

        // Product extends ReleaseUnit, so a product can sit in an installation's release units.
        // ReleaseUnitImpl.isProductFeature relies on this when it looks for products there.
        EClass product = eClass("Product", false, releaseUnit);
        attribute(product, "brandingPlugin", componentID, false);
        attribute(product, "productInstallDirectory", uri, false);
        reference(product, "productFeatures", productFeature, true);

        EClass component5x = eClass("Component5x", false, basic);
        attribute(component5x, "name", string, false);
        attribute(component5x, "java", bool, false);
        attribute(component5x, "process", string, false);
        attribute(component5x, "relativePathToProcess", string, false);
        attribute(component5x, "serviceSoftware", bool, false);
        reference(component5x, "customProperties", stringToString, true);

        EClass feature5x = eClass("Feature5x", false, basic);
        attribute(feature5x, "name", string, false);
        reference(feature5x, "components", component5x, true);

        EClass product5x = eClass("Product5x", false, product);
        attribute(product5x, "type", string, false);
        reference(product5x, "features", feature5x, true);

        EClass installation = eClass("TIBCOInstallation", false);
        attribute(installation, "description", string, false);
        attribute(installation, "installHome", uri, false);
        attribute(installation, "featuresDirectory", uri, false);
        attribute(installation, "pluginsDirectory", uri, false);
        attribute(installation, "temporaryDirectory", uri, false);
        reference(installation, "releaseUnits", releaseUnit, true);

        // installations is non-containment, so a runtime only points at installations that are
        // owned elsewhere.
        EClass runtime = eClass("Runtime", false);
        attribute(runtime, "name", string, false);
        attribute(runtime, "version", version, false);
        attribute(runtime, "description", string, false);
        reference(runtime, "installations", installation, false);

        EClass javaRuntime = eClass("JavaRuntime", false, runtime);

        EClass osgiRuntime = eClass("OSGiRuntime", false, javaRuntime);
        // Both member lists are non-containment references to members owned by release units; only
        // frameworkProperties is owned by the runtime.
        reference(osgiRuntime, "releaseUnitMembers", member, false);
        reference(osgiRuntime, "frameworkMembers", member, false);
        reference(osgiRuntime, "frameworkProperties", stringToString, true);

        EClass osProcess = eClass("OSProcess", false);
        attribute(osProcess, "name", string, false);
        attribute(osProcess, "description", string, false);
        // This is the only many-valued attribute. Because attribute makes it non-unique, repeated
        // arguments are kept.
        attribute(osProcess, "commandLineArgs", string, true);
        reference(osProcess, "runtimes", runtime, false);
        reference(osProcess, "environmentProperties", stringToString, true);

        EClass javaProcess = eClass("JavaProcess", false, osProcess);
        reference(javaProcess, "systemProperties", stringToString, true);

        // Machine holds installations, runtimes and OS processes by containment, while the runtime
        // and process references defined above are non-containment links between such objects.
        EClass machine = eClass("Machine", false);
        attribute(machine, "name", string, false);
        attribute(machine, "description", string, false);
        attribute(machine, "osName", string, false);
        attribute(machine, "osVersion", string, false);
        attribute(machine, "arch", string, false);
        reference(machine, "capabilities", stringToLong, true);
        reference(machine, "installations", installation, true);
        reference(machine, "runtimes", runtime, true);
        reference(machine, "osProcesses", osProcess, true);
    }

    /**
     * Creates a data type bound to the given Java class and adds it to this package, so attributes
     * can be typed with ComponentID, VersionNumber or URI.
     */
    private EDataType dataType(String name, Class<?> instanceClass)
    {
        EDataType result = EcoreFactory.eINSTANCE.createEDataType();
        result.setName(name);
        result.setInstanceClass(instanceClass);
        getEClassifiers().add(result);
        return result;
    }

    /**
     * The supertypes are added in argument order. Passing none leaves the class with no supertype.
     */
    private EClass eClass(String name, boolean isAbstract, EClass... superTypes)
    {
        EClass result = EcoreFactory.eINSTANCE.createEClass();
        result.setName(name);
        result.setAbstract(isAbstract);
        for (EClass superType : superTypes) {
            result.getESuperTypes().add(superType);
        }
        getEClassifiers().add(result);
        return result;
    }

    /**
     * A many-valued attribute gets an upper bound of -1 (unbounded) and is non-unique; a single
     * one gets an upper bound of 1 and is unique. For example, commandLineArgs is created with
     * many set to true, giving bound -1 with unique false, so the list -x, -x keeps both entries.
     */
    private void attribute(EClass owner, String name, EClassifier type, boolean many)
    {
        EAttribute result = EcoreFactory.eINSTANCE.createEAttribute();
        result.setName(name);
        result.setEType(type);
        result.setUpperBound(many ? -1 : 1);
        result.setUnique(!many);
        owner.getEStructuralFeatures().add(result);
    }

    /**
     * Every reference gets an unbounded upper bound, so each one is a list. The containment flag
     * decides ownership: an object in a containment list has that one container, and adding it to
     * another containment list moves it there.
     */
    private void reference(EClass owner, String name, EClass type, boolean containment)
    {
        EReference result = EcoreFactory.eINSTANCE.createEReference();
        result.setName(name);
        result.setEType(type);
        result.setContainment(containment);
        result.setUpperBound(-1);
        owner.getEStructuralFeatures().add(result);
    }
}
