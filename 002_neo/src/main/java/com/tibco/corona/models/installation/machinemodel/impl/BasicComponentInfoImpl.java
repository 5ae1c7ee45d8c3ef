/*
 * Implements the identity accessors by passing a name string to the get and set helpers inherited
 * from MachinemodelObjectImpl, then casting what get returns to ComponentID, VersionNumber or URI.
 * Each getter and its setter use the same string, so a rename must change both.
 */
package com.tibco.corona.models.installation.machinemodel.impl;

import com.tibco.corona.models.installation.machinemodel.BasicComponentInfo;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

import java.net.URI;

public abstract class BasicComponentInfoImpl extends MachinemodelObjectImpl implements BasicComponentInfo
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
     * The location is a java.net.URI, not an EMF URI.
     */
    public URI getLocation()
    {
        return (URI) get("location"); //$NON-NLS-1$
    }

    public void setLocation(URI value)
    {
        set("location", value); //$NON-NLS-1$
    }
}
