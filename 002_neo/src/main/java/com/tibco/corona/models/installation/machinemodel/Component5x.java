package com.tibco.corona.models.installation.machinemodel;

import org.eclipse.emf.common.util.EMap;

/**
 * A representation of the model object '<em><b>Component5x</b></em>': a component of a 5.x feature.
 */
public interface Component5x extends BasicComponentInfo
{
    String getName();

    void setName(String value);

    boolean isJava();

    void setJava(boolean value);

    String getProcess();

    void setProcess(String value);

    String getRelativePathToProcess();

    void setRelativePathToProcess(String value);

    boolean isServiceSoftware();

    void setServiceSoftware(boolean value);

    EMap<String, String> getCustomProperties();
}
