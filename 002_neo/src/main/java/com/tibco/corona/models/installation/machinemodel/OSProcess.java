package com.tibco.corona.models.installation.machinemodel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>OSProcess</b></em>': an operating system process hosting runtimes.
 */
public interface OSProcess extends EObject
{
    String getName();

    void setName(String value);

    String getDescription();

    void setDescription(String value);

    EList<String> getCommandLineArgs();

    EList<Runtime> getRuntimes();

    EMap<String, String> getEnvironmentProperties();
}
