package com.tibco.corona.models.installation.machinemodel;

/**
 * A representation of the model object '<em><b>ReleaseUnitMember</b></em>': a bundle of a release unit.
 */
public interface ReleaseUnitMember extends BasicComponentInfo
{
    boolean isUnpack();

    void setUnpack(boolean value);
}
