/*
 * Typed accessors for an installation: a description, four directory locations typed as
 * java.net.URI, and a contained list of release units. All are reached by feature name through the
 * EMF-backed base class.
 */
package com.tibco.corona.models.installation.machinemodel.impl;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;

import java.net.URI;

import org.eclipse.emf.common.util.EList;

public class TIBCOInstallationImpl extends MachinemodelObjectImpl implements TIBCOInstallation
{
    public String getDescription()
    {
        return (String) get("description"); //$NON-NLS-1$
    }

    public void setDescription(String value)
    {
        set("description", value); //$NON-NLS-1$
    }

    /**
     * Returns null until set. The value is a java.net.URI instance, matching the URI data type
     * defined in the package.
     */
    public URI getInstallHome()
    {
        return (URI) get("installHome"); //$NON-NLS-1$
    }

    public void setInstallHome(URI value)
    {
        set("installHome", value); //$NON-NLS-1$
    }

    public URI getFeaturesDirectory()
    {
        return (URI) get("featuresDirectory"); //$NON-NLS-1$
    }

    public void setFeaturesDirectory(URI value)
    {
        set("featuresDirectory", value); //$NON-NLS-1$
    }

    public URI getPluginsDirectory()
    {
        return (URI) get("pluginsDirectory"); //$NON-NLS-1$
    }

    public void setPluginsDirectory(URI value)
    {
        set("pluginsDirectory", value); //$NON-NLS-1$
    }

    public URI getTemporaryDirectory()
    {
        return (URI) get("temporaryDirectory"); //$NON-NLS-1$
    }

    public void setTemporaryDirectory(URI value)
    {
        set("temporaryDirectory", value); //$NON-NLS-1$
    }

    /**
     * Containment: a release unit added here has this installation as its container.
     * ReleaseUnitImpl.isProductFeature depends on that to find the products beside it.
     */
    public EList<ReleaseUnit> getReleaseUnits()
    {
        return getMany("releaseUnits"); //$NON-NLS-1$
    }
}
