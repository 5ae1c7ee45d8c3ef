package com.tibco.corona.models.installation.machinemodel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;

/**
 * A representation of the model object '<em><b>OSGiRuntime</b></em>': an OSGi framework, the members it is built
 * from and the release unit members it runs.
 */
public interface OSGiRuntime extends JavaRuntime
{
    EList<ReleaseUnitMember> getReleaseUnitMembers();

    EList<ReleaseUnitMember> getFrameworkMembers();

    EMap<String, String> getFrameworkProperties();
}
