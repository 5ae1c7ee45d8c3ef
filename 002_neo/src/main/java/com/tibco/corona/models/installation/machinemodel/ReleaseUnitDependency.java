package com.tibco.corona.models.installation.machinemodel;

import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>ReleaseUnitDependency</b></em>': a dependency of a release unit on
 * the release units of a component ID within a version range.
 */
public interface ReleaseUnitDependency extends EObject
{
    ComponentID getComponentID();

    void setComponentID(ComponentID value);

    VersionNumber getRangeLow();

    void setRangeLow(VersionNumber value);

    VersionNumber getRangeHigh();

    void setRangeHigh(VersionNumber value);

    boolean isLowInclusive();

    void setLowInclusive(boolean value);

    boolean isHighInclusive();

    void setHighInclusive(boolean value);

    boolean isOptional();

    void setOptional(boolean value);

    boolean isReleaseUnit();

    void setReleaseUnit(boolean value);
}
