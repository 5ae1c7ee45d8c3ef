/*
 * A Java runtime adding no members to RuntimeImpl.
 */
package com.tibco.corona.models.installation.machinemodel.impl;

import com.tibco.corona.models.installation.machinemodel.JavaRuntime;

public class JavaRuntimeImpl extends RuntimeImpl implements JavaRuntime
{
}
