/*
 * Typed accessors for an operating system process object. Each one reads or writes its feature by
 * name through the EMF-backed base class, and the list and map getters return the live feature
 * values.
 */
package com.tibco.corona.models.installation.machinemodel.impl;

import com.tibco.corona.models.installation.machinemodel.OSProcess;
import com.tibco.corona.models.installation.machinemodel.Runtime;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;

public class OSProcessImpl extends MachinemodelObjectImpl implements OSProcess
{
    public String getName()
    {
        return (String) get("name"); //$NON-NLS-1$
    }

    public void setName(String value)
    {
        set("name", value); //$NON-NLS-1$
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
     * The attribute is non-unique, so repeated arguments are kept. Edits to the returned list
     * change the model directly.
     */
    public EList<String> getCommandLineArgs()
    {
        return getMany("commandLineArgs"); //$NON-NLS-1$
    }

    /**
     * Non-containment: listing a runtime here does not move it from the container that owns it.
     */
    public EList<Runtime> getRuntimes()
    {
        return getMany("runtimes"); //$NON-NLS-1$
    }

    public EMap<String, String> getEnvironmentProperties()
    {
        return getMany("environmentProperties"); //$NON-NLS-1$
    }
}
