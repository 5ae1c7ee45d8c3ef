package com.tibco.corona.models.installation.machinemodel;

import com.tibco.neo.model.types.VersionNumber;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Runtime</b></em>': a named runtime drawing on installations.
 */
public interface Runtime extends EObject
{
    String getName();

    void setName(String value);

    VersionNumber getVersion();

    void setVersion(VersionNumber value);

    String getDescription();

    void setDescription(String value);

    EList<TIBCOInstallation> getInstallations();
}
