/*
 * The root machine object. Its five string attributes go through the inherited get and set helpers
 * with a cast to String. The capability map and the installation, runtime and process lists come
 * from getMany with no cast. Each getter and setter pair names the same string; if the names
 * differed, a setter would store a value its getter never reads.
 */
package com.tibco.corona.models.installation.machinemodel.impl;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.OSProcess;
import com.tibco.corona.models.installation.machinemodel.Runtime;
import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;

public class MachineImpl extends MachinemodelObjectImpl implements Machine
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

    public String getOsName()
    {
        return (String) get("osName"); //$NON-NLS-1$
    }

    public void setOsName(String value)
    {
        set("osName", value); //$NON-NLS-1$
    }

    public String getOsVersion()
    {
        return (String) get("osVersion"); //$NON-NLS-1$
    }

    public void setOsVersion(String value)
    {
        set("osVersion", value); //$NON-NLS-1$
    }

    public String getArch()
    {
        return (String) get("arch"); //$NON-NLS-1$
    }

    public void setArch(String value)
    {
        set("arch", value); //$NON-NLS-1$
    }

    /**
     * Declared as String to Long, which is the type callers see for the result of getMany.
     */
    public EMap<String, Long> getCapabilities()
    {
        return getMany("capabilities"); //$NON-NLS-1$
    }

    public EList<TIBCOInstallation> getInstallations()
    {
        return getMany("installations"); //$NON-NLS-1$
    }

    public EList<Runtime> getRuntimes()
    {
        // Read under the name runtimes, a separate feature from the runtimes list that each
        // OSProcess holds under its own object.
        return getMany("runtimes"); //$NON-NLS-1$
    }

    public EList<OSProcess> getOsProcesses()
    {
        return getMany("osProcesses"); //$NON-NLS-1$
    }
}
