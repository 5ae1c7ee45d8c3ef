/*
 * Root of a machine model: name, description, OS name, OS version and architecture as strings, a
 * capability map, and lists of installations, runtimes and OS processes.
 */
package com.tibco.corona.models.installation.machinemodel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Machine</b></em>': the root of a machine model.
 */
public interface Machine extends EObject
{
    String getName();

    void setName(String value);

    String getDescription();

    void setDescription(String value);

    String getOsName();

    void setOsName(String value);

    String getOsVersion();

    void setOsVersion(String value);

    String getArch();

    void setArch(String value);

    /**
     * Capability values are Long, keyed by String.
     */
    EMap<String, Long> getCapabilities();

    EList<TIBCOInstallation> getInstallations();

    EList<Runtime> getRuntimes();

    EList<OSProcess> getOsProcesses();
}
