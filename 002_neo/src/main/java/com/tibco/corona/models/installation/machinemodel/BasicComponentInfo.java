package com.tibco.corona.models.installation.machinemodel;

import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

import java.net.URI;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>BasicComponentInfo</b></em>': the identity and location shared by
 * release units, their member bundles and the 5.x features and components.
 */
public interface BasicComponentInfo extends EObject
{
    ComponentID getComponentID();

    void setComponentID(ComponentID value);

    VersionNumber getVersion();

    void setVersion(VersionNumber value);

    URI getLocation();

    void setLocation(URI value);
}
