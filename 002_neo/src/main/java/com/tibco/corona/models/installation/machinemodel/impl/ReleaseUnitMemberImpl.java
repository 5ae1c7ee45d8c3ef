/*
 * Adds an unpack flag, which reads false when unset, to the component ID, version and location
 * inherited from the base.
 */
package com.tibco.corona.models.installation.machinemodel.impl;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;

public class ReleaseUnitMemberImpl extends BasicComponentInfoImpl implements ReleaseUnitMember
{
    public boolean isUnpack()
    {
        return is("unpack"); //$NON-NLS-1$
    }

    public void setUnpack(boolean value)
    {
        set("unpack", value); //$NON-NLS-1$
    }
}
