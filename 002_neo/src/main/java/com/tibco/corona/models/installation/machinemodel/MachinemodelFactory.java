package com.tibco.corona.models.installation.machinemodel;

import com.tibco.corona.models.installation.machinemodel.impl.MachinemodelFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory</b> for the machine model. Objects of the other classes are made with {@link #create} and the
 * class from {@link MachinemodelPackage}.
 */
public interface MachinemodelFactory extends EFactory
{
    MachinemodelFactory eINSTANCE = MachinemodelFactoryImpl.init();

    Machine createMachine();

    TIBCOInstallation createTIBCOInstallation();

    ReleaseUnit createReleaseUnit();

    Product createProduct();

    Product5x createProduct5x();

    Feature5x createFeature5x();

    Component5x createComponent5x();

    ProductFeature createProductFeature();

    ReleaseUnitMember createReleaseUnitMember();

    ReleaseUnitDependency createReleaseUnitDependency();
}
