/*
 * A 5.x feature: a name kept through the inherited get and set helpers and a component list read
 * with getMany, added to the identity fields of BasicComponentInfoImpl.
 */
package com.tibco.corona.models.installation.machinemodel.impl;

import com.tibco.corona.models.installation.machinemodel.Component5x;
import com.tibco.corona.models.installation.machinemodel.Feature5x;

import org.eclipse.emf.common.util.EList;

public class Feature5xImpl extends BasicComponentInfoImpl implements Feature5x
{
    public String getName()
    {
        return (String) get("name"); //$NON-NLS-1$
    }

    public void setName(String value)
    {
        set("name", value); //$NON-NLS-1$
    }

    public EList<Component5x> getComponents()
    {
        return getMany("components"); //$NON-NLS-1$
    }
}
