/*
 * Adds two OSGi features to the Java runtime: non-containment lists of release unit members for
 * plain and framework members, and a contained string-to-string property map. Each is read by
 * feature name through the base class.
 */
package com.tibco.corona.models.installation.machinemodel.impl;

import com.tibco.corona.models.installation.machinemodel.OSGiRuntime;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;

public class OSGiRuntimeImpl extends JavaRuntimeImpl implements OSGiRuntime
{
    public EList<ReleaseUnitMember> getReleaseUnitMembers()
    {
        return getMany("releaseUnitMembers"); //$NON-NLS-1$
    }

    public EList<ReleaseUnitMember> getFrameworkMembers()
    {
        return getMany("frameworkMembers"); //$NON-NLS-1$
    }

    /**
     * Returned as an EMap because the feature's type is Ecore's string-to-string map entry class.
     */
    public EMap<String, String> getFrameworkProperties()
    {
        return getMany("frameworkProperties"); //$NON-NLS-1$
    }
}
