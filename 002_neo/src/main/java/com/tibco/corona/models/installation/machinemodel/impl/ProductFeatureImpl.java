/*
 * Accessors for one entry in a product's feature list: a component ID, a version and an optional
 * flag, all stored by feature name.
 */
package com.tibco.corona.models.installation.machinemodel.impl;

import com.tibco.corona.models.installation.machinemodel.ProductFeature;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

public class ProductFeatureImpl extends MachinemodelObjectImpl implements ProductFeature
{
    public ComponentID getComponentID()
    {
        return (ComponentID) get("componentID"); //$NON-NLS-1$
    }

    public void setComponentID(ComponentID value)
    {
        set("componentID", value); //$NON-NLS-1$
    }

    public VersionNumber getVersion()
    {
        return (VersionNumber) get("version"); //$NON-NLS-1$
    }

    public void setVersion(VersionNumber value)
    {
        set("version", value); //$NON-NLS-1$
    }

    /**
     * is unboxes the Boolean. An EBoolean attribute that was never set reads as false rather than
     * null.
     */
    public boolean isOptional()
    {
        return is("optional"); //$NON-NLS-1$
    }

    public void setOptional(boolean value)
    {
        set("optional", value); //$NON-NLS-1$
    }
}
