package com.tibco.corona.models.installation.machinemodel;

/**
 * A representation of the model object '<em><b>JavaRuntime</b></em>'.
 */
public interface JavaRuntime extends Runtime
{
}
