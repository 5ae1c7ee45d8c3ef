/*
 * Holds one dependency of a release unit: the target component ID, a version range given by low
 * and high bounds with their own inclusive flags, and optional and releaseUnit flags.
 * ReleaseUnitImpl.meets combines the four range fields into a VersionNumberRange to test a
 * candidate's version.
 */
package com.tibco.corona.models.installation.machinemodel.impl;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnitDependency;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

public class ReleaseUnitDependencyImpl extends MachinemodelObjectImpl implements ReleaseUnitDependency
{
    public ComponentID getComponentID()
    {
        return (ComponentID) get("componentID"); //$NON-NLS-1$
    }

    public void setComponentID(ComponentID value)
    {
        set("componentID", value); //$NON-NLS-1$
    }

    public VersionNumber getRangeLow()
    {
        return (VersionNumber) get("rangeLow"); //$NON-NLS-1$
    }

    public void setRangeLow(VersionNumber value)
    {
        set("rangeLow", value); //$NON-NLS-1$
    }

    public VersionNumber getRangeHigh()
    {
        return (VersionNumber) get("rangeHigh"); //$NON-NLS-1$
    }

    public void setRangeHigh(VersionNumber value)
    {
        set("rangeHigh", value); //$NON-NLS-1$
    }

    /**
     * Both inclusive flags read false until they are set. A range built from a dependency whose
     * flags were never set therefore excludes both of its endpoints.
     */
    public boolean isLowInclusive()
    {
        return is("lowInclusive"); //$NON-NLS-1$
    }

    public void setLowInclusive(boolean value)
    {
        set("lowInclusive", value); //$NON-NLS-1$
    }

    public boolean isHighInclusive()
    {
        return is("highInclusive"); //$NON-NLS-1$
    }

    public void setHighInclusive(boolean value)
    {
        set("highInclusive", value); //$NON-NLS-1$
    }

    public boolean isOptional()
    {
        return is("optional"); //$NON-NLS-1$
    }

    public void setOptional(boolean value)
    {
        set("optional", value); //$NON-NLS-1$
    }

    /**
     * Like the other flags, this one reads false when unset, through is in the base class.
     */
    public boolean isReleaseUnit()
    {
        return is("releaseUnit"); //$NON-NLS-1$
    }

    public void setReleaseUnit(boolean value)
    {
        set("releaseUnit", value); //$NON-NLS-1$
    }
}
