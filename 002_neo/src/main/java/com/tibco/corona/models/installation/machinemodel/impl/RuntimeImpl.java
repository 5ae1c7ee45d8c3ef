/*
 * Typed accessors for a runtime: name, version and description stored by feature name, plus a live
 * list of installations. The list holds non-containment references, so the installations stay
 * owned by their container, and subclasses add Java and OSGi features on top.
 */
package com.tibco.corona.models.installation.machinemodel.impl;

import com.tibco.corona.models.installation.machinemodel.Runtime;
import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;
import com.tibco.neo.model.types.VersionNumber;

import org.eclipse.emf.common.util.EList;

public class RuntimeImpl extends MachinemodelObjectImpl implements Runtime
{
    public String getName()
    {
        return (String) get("name"); //$NON-NLS-1$
    }

    public void setName(String value)
    {
        set("name", value); //$NON-NLS-1$
    }

    public VersionNumber getVersion()
    {
        return (VersionNumber) get("version"); //$NON-NLS-1$
    }

    public void setVersion(VersionNumber value)
    {
        set("version", value); //$NON-NLS-1$
    }

    public String getDescription()
    {
        return (String) get("description"); //$NON-NLS-1$
    }

    public void setDescription(String value)
    {
        set("description", value); //$NON-NLS-1$
    }

    /**
     * Adding an installation here only links to it; it does not move the installation out of its
     * owner.
     */
    public EList<TIBCOInstallation> getInstallations()
    {
        return getMany("installations"); //$NON-NLS-1$
    }
}
