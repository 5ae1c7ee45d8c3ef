/*
 * A Java process that adds a system-property map, read with getMany, to the fields of
 * OSProcessImpl.
 */
package com.tibco.corona.models.installation.machinemodel.impl;

import com.tibco.corona.models.installation.machinemodel.JavaProcess;

import org.eclipse.emf.common.util.EMap;

public class JavaProcessImpl extends OSProcessImpl implements JavaProcess
{
    public EMap<String, String> getSystemProperties()
    {
        return getMany("systemProperties"); //$NON-NLS-1$
    }
}
