package com.tibco.corona.models.installation.machinemodel;

import com.tibco.corona.models.installation.machinemodel.impl.MachinemodelPackageImpl;

import org.eclipse.emf.ecore.EPackage;

/**
 * The <b>Package</b> for the machine model. Reading {@link #eINSTANCE} registers it in the global package registry.
 */
public interface MachinemodelPackage extends EPackage
{
    String eNAME = "machinemodel"; //$NON-NLS-1$

    String eNS_URI = "http://xsd.tns.tibco.com/corona/models/installation/machinemodel"; //$NON-NLS-1$

    String eNS_PREFIX = "machinemodel"; //$NON-NLS-1$

    MachinemodelPackage eINSTANCE = MachinemodelPackageImpl.init();
}
