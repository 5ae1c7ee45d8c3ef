package com.tibco.corona.models.installation.machinemodel;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;

/**
 * A representation of the model object '<em><b>ReleaseUnit</b></em>': an installed feature with its member bundles
 * and its dependencies on other release units.
 * <p>
 * A release unit is a product feature when a {@link Product} of its installation lists its component ID and version
 * among its {@link Product#getProductFeatures() product features}. A product feature validation map holds every
 * release unit of one or more installations under its "componentID:version" token; the bill of materials of a
 * product feature (see {@link #getProductFeatureBOM(Map)}) and its dependent product features are resolved from it.
 */
public interface ReleaseUnit extends BasicComponentInfo
{
    String getName();

    void setName(String value);

    String getDescription();

    void setDescription(String value);

    boolean isDeleted();

    void setDeleted(boolean value);

    EList<ReleaseUnitDependency> getDependencies();

    /**
     * The member bundles; each member's container is this release unit.
     */
    EList<ReleaseUnitMember> getMemberBundles();

    EMap<String, String> getCustomProperties();

    /**
     * Returns the checksum recorded for the member with the given member's component ID and version, or -1 if none
     * is recorded.
     */
    long getChecksum(ReleaseUnitMember member);

    /**
     * Records the checksum of the member with the given member's component ID and version. The member need not be
     * one of this release unit's own objects. The checksum is kept in the custom properties, so it is saved with the
     * model and copied with them.
     */
    void setChecksum(ReleaseUnitMember member, long checksum);

    /**
     * Returns true if a product of this release unit's installation lists it as a product feature.
     */
    boolean isProductFeature();

    /**
     * Returns a new map of every release unit of the installation, keyed by its "componentID:version" token.
     */
    Map<String, ReleaseUnit> makeProductFeatureValidationMap(TIBCOInstallation installation);

    /**
     * Returns a new map of every release unit of the installations, keyed by its "componentID:version" token.
     */
    Map<String, ReleaseUnit> makeProductFeatureValidationMap(List<TIBCOInstallation> installations);

    /**
     * Returns a new, modifiable list of the release units this product feature pulls in through its dependencies,
     * followed transitively. Each dependency is met by the highest version in the map within its range; product
     * features are not pulled in (see {@link #getDependentProductFeatures(Map)}), and release units absent from the
     * map are left out.
     */
    List<ReleaseUnit> getProductFeatureBOM(Map<String, ReleaseUnit> pfValidationMap);

    /**
     * Returns a new list of this release unit's dependencies that a product feature of the map meets.
     */
    List<ReleaseUnitDependency> getDependentProductFeatures(Map<String, ReleaseUnit> pfValidationMap);
}
