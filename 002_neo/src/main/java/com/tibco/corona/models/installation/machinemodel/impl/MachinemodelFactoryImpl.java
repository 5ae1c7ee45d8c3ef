/*
 * EMF factory that picks, by the name of the requested EClass, the implementation class of each
 * machine-model class, and stamps the new object with that EClass. The typed create methods look
 * their class up by name in this factory's package and go through the same create(EClass), so code
 * and EMF get objects along one path. Names outside the switch are passed to EFactoryImpl.
 */
package com.tibco.corona.models.installation.machinemodel.impl;

import com.tibco.corona.models.installation.machinemodel.Component5x;
import com.tibco.corona.models.installation.machinemodel.Feature5x;
import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.MachinemodelFactory;
import com.tibco.corona.models.installation.machinemodel.MachinemodelPackage;
import com.tibco.corona.models.installation.machinemodel.Product;
import com.tibco.corona.models.installation.machinemodel.Product5x;
import com.tibco.corona.models.installation.machinemodel.ProductFeature;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitDependency;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * The machine model factory: makes the typed object of each class of the package, so that loading and copying give
 * the same typed objects as the create methods.
 */
public class MachinemodelFactoryImpl extends EFactoryImpl implements MachinemodelFactory
{
    /**
     * Builds no factory. It returns the factory attached to the package, so reading
     * MachinemodelPackage.eINSTANCE runs the package's init first. The cast throws
     * ClassCastException if the package holds a factory of another type.
     */
    public static MachinemodelFactory init()
    {
        return (MachinemodelFactory) MachinemodelPackage.eINSTANCE.getEFactoryInstance();
    }

    /**
     * Picks the implementation from eClass.getName() alone. For example "OSGiRuntime" gives
     * OSGiRuntimeImpl.
     */
    @Override
    public EObject create(EClass eClass)
    {
        // Typed as the common base so that eSetClass can be called once, after whichever case
        // matched.
        MachinemodelObjectImpl result;
        // Cases are exact string matches, so their order has no effect: "Product5x" never falls
        // into the "Product" case.
        switch (eClass.getName()) {
            case "ReleaseUnitMember": result = new ReleaseUnitMemberImpl(); break; //$NON-NLS-1$
            case "ReleaseUnitDependency": result = new ReleaseUnitDependencyImpl(); break; //$NON-NLS-1$
            case "ReleaseUnit": result = new ReleaseUnitImpl(); break; //$NON-NLS-1$
            case "ProductFeature": result = new ProductFeatureImpl(); break; //$NON-NLS-1$
            case "Product": result = new ProductImpl(); break; //$NON-NLS-1$
            case "Component5x": result = new Component5xImpl(); break; //$NON-NLS-1$
            case "Feature5x": result = new Feature5xImpl(); break; //$NON-NLS-1$
            case "Product5x": result = new Product5xImpl(); break; //$NON-NLS-1$
            case "TIBCOInstallation": result = new TIBCOInstallationImpl(); break; //$NON-NLS-1$
            case "Runtime": result = new RuntimeImpl(); break; //$NON-NLS-1$
            case "JavaRuntime": result = new JavaRuntimeImpl(); break; //$NON-NLS-1$
            case "OSGiRuntime": result = new OSGiRuntimeImpl(); break; //$NON-NLS-1$
            case "OSProcess": result = new OSProcessImpl(); break; //$NON-NLS-1$
            case "JavaProcess": result = new JavaProcessImpl(); break; //$NON-NLS-1$
            case "Machine": result = new MachineImpl(); break; //$NON-NLS-1$
            default:
                // Map entries and abstract classes are left to the base factory.
                return super.create(eClass);
        }
        // Without this stamp, eClass() on the new object would not return the class that was asked
        // for but the default class of its implementation.
        result.eSetClass(eClass);
        return result;
    }

    /**
     * Resolves a class name in this factory's own package. An unknown name gives null, and create
     * then throws NullPointerException on getName. A name of a data type fails the cast to EClass.
     */
    private EObject create(String className)
    {
        return create((EClass) getEPackage().getEClassifier(className));
    }

    /**
     * Each typed creator casts the result of create(String). The cast holds because the switch
     * maps each name to an implementation of the matching interface, e.g. "Machine" to
     * MachineImpl.
     */
    public Machine createMachine()
    {
        return (Machine) create("Machine"); //$NON-NLS-1$
    }

    public TIBCOInstallation createTIBCOInstallation()
    {
        return (TIBCOInstallation) create("TIBCOInstallation"); //$NON-NLS-1$
    }

    public ReleaseUnit createReleaseUnit()
    {
        return (ReleaseUnit) create("ReleaseUnit"); //$NON-NLS-1$
    }

    public Product createProduct()
    {
        return (Product) create("Product"); //$NON-NLS-1$
    }

    /**
     * Gives a Product5xImpl, which is also a Product because Product5x extends Product.
     */
    public Product5x createProduct5x()
    {
        return (Product5x) create("Product5x"); //$NON-NLS-1$
    }

    public Feature5x createFeature5x()
    {
        return (Feature5x) create("Feature5x"); //$NON-NLS-1$
    }

    public Component5x createComponent5x()
    {
        return (Component5x) create("Component5x"); //$NON-NLS-1$
    }

    public ProductFeature createProductFeature()
    {
        return (ProductFeature) create("ProductFeature"); //$NON-NLS-1$
    }

    public ReleaseUnitMember createReleaseUnitMember()
    {
        return (ReleaseUnitMember) create("ReleaseUnitMember"); //$NON-NLS-1$
    }

    public ReleaseUnitDependency createReleaseUnitDependency()
    {
        return (ReleaseUnitDependency) create("ReleaseUnitDependency"); //$NON-NLS-1$
    }
}
