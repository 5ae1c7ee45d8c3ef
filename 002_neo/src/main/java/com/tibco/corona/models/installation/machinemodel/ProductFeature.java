package com.tibco.corona.models.installation.machinemodel;

import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>ProductFeature</b></em>': names a release unit that is a feature of
 * its product.
 */
public interface ProductFeature extends EObject
{
    ComponentID getComponentID();

    void setComponentID(ComponentID value);

    VersionNumber getVersion();

    void setVersion(VersionNumber value);

    boolean isOptional();

    void setOptional(boolean value);
}
