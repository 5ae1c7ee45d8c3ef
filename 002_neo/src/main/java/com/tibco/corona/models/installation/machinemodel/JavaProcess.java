package com.tibco.corona.models.installation.machinemodel;

import org.eclipse.emf.common.util.EMap;

/**
 * A representation of the model object '<em><b>JavaProcess</b></em>': a Java virtual machine process.
 */
public interface JavaProcess extends OSProcess
{
    EMap<String, String> getSystemProperties();
}
