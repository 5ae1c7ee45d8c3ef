/*
 * A component of a 5.x feature: it adds a name, a process and a relative path to it, Java and
 * service-software flags, and a custom-property map to the identity fields of
 * BasicComponentInfoImpl. Strings go through the inherited get and set helpers with a cast, the
 * two flags are read through the is helper, and the map comes from getMany without a cast. Each
 * getter and its setter name the same string.
 */
package com.tibco.corona.models.installation.machinemodel.impl;

import com.tibco.corona.models.installation.machinemodel.Component5x;

import org.eclipse.emf.common.util.EMap;

public class Component5xImpl extends BasicComponentInfoImpl implements Component5x
{
    public String getName()
    {
        return (String) get("name"); //$NON-NLS-1$
    }

    public void setName(String value)
    {
        set("name", value); //$NON-NLS-1$
    }

    public boolean isJava()
    {
        return is("java"); //$NON-NLS-1$
    }

    public void setJava(boolean value)
    {
        set("java", value); //$NON-NLS-1$
    }

    public String getProcess()
    {
        return (String) get("process"); //$NON-NLS-1$
    }

    public void setProcess(String value)
    {
        set("process", value); //$NON-NLS-1$
    }

    public String getRelativePathToProcess()
    {
        return (String) get("relativePathToProcess"); //$NON-NLS-1$
    }

    public void setRelativePathToProcess(String value)
    {
        set("relativePathToProcess", value); //$NON-NLS-1$
    }

    public boolean isServiceSoftware()
    {
        return is("serviceSoftware"); //$NON-NLS-1$
    }

    public void setServiceSoftware(boolean value)
    {
        set("serviceSoftware", value); //$NON-NLS-1$
    }

    public EMap<String, String> getCustomProperties()
    {
        return getMany("customProperties"); //$NON-NLS-1$
    }
}
