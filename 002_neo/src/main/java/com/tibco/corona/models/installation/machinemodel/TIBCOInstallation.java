package com.tibco.corona.models.installation.machinemodel;

import java.net.URI;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>TIBCOInstallation</b></em>': an install home, its directories and
 * the release units installed in it.
 */
public interface TIBCOInstallation extends EObject
{
    String getDescription();

    void setDescription(String value);

    URI getInstallHome();

    void setInstallHome(URI value);

    URI getFeaturesDirectory();

    void setFeaturesDirectory(URI value);

    URI getPluginsDirectory();

    void setPluginsDirectory(URI value);

    URI getTemporaryDirectory();

    void setTemporaryDirectory(URI value);

    EList<ReleaseUnit> getReleaseUnits();
}
