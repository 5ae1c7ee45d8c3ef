/*
 * Implements release units: plain accessors by feature name, a per-member checksum stored as a
 * string in the custom property map, and bill-of-materials logic. A dependency is met by a release
 * unit that has the same component ID and a version inside the dependency's range.
 * makeProductFeatureValidationMap keys each release unit of the given installations by component
 * ID and version. getProductFeatureBOM and getDependentProductFeatures then search that map's
 * values, split by whether a unit is a product feature, meaning some product in its installation
 * lists its ID and version.
 */
package com.tibco.corona.models.installation.machinemodel.impl;

import com.tibco.corona.models.installation.machinemodel.Product;
import com.tibco.corona.models.installation.machinemodel.ProductFeature;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitDependency;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;
import com.tibco.neo.model.types.ComponentVersionInfo;
import com.tibco.neo.model.types.VersionNumberRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;

public class ReleaseUnitImpl extends BasicComponentInfoImpl implements ReleaseUnit
{
    /**
     * Prefix of the custom property holding the checksum of a member; the member's "componentID:version" follows.
     */
    private static final String CHECKSUM_PREFIX = "checksum:"; //$NON-NLS-1$

    public String getName()
    {
        return (String) get("name"); //$NON-NLS-1$
    }

    public void setName(String value)
    {
        set("name", value); //$NON-NLS-1$
    }

    public String getDescription()
    {
        return (String) get("description"); //$NON-NLS-1$
    }

    public void setDescription(String value)
    {
        set("description", value); //$NON-NLS-1$
    }

    public boolean isDeleted()
    {
        return is("deleted"); //$NON-NLS-1$
    }

    public void setDeleted(boolean value)
    {
        set("deleted", value); //$NON-NLS-1$
    }

    public EList<ReleaseUnitDependency> getDependencies()
    {
        return getMany("dependencies"); //$NON-NLS-1$
    }

    public EList<ReleaseUnitMember> getMemberBundles()
    {
        return getMany("memberBundles"); //$NON-NLS-1$
    }

    public EMap<String, String> getCustomProperties()
    {
        return getMany("customProperties"); //$NON-NLS-1$
    }

    /**
     * Returns -1 when no entry exists. A stored value that is not a decimal long makes
     * Long.parseLong throw NumberFormatException. For example, setChecksum(m, 42) stores "42", and
     * a later getChecksum(m) returns 42.
     */
    public long getChecksum(ReleaseUnitMember member)
    {
        String checksum = getCustomProperties().get(checksumKey(member));
        return checksum != null ? Long.parseLong(checksum) : -1L;
    }

    public void setChecksum(ReleaseUnitMember member, long checksum)
    {
        getCustomProperties().put(checksumKey(member), Long.toString(checksum));
    }

    /**
     * The key is the prefix followed by the member's component ID and version, so two members with
     * the same ID and version share one checksum entry.
     */
    private static String checksumKey(ReleaseUnitMember member)
    {
        return CHECKSUM_PREFIX + ComponentVersionInfo.toString(member.getComponentID(), member.getVersion());
    }

    /**
     * Returns false unless this unit is directly contained by an installation. Objects.equals
     * makes two nulls equal, so a unit with a null ID and version matches a feature whose ID and
     * version are also null.
     */
    public boolean isProductFeature()
    {
        if (eContainer() instanceof TIBCOInstallation) {
            for (ReleaseUnit ru : ((TIBCOInstallation) eContainer()).getReleaseUnits()) {
                if (ru instanceof Product) {
                    for (ProductFeature feature : ((Product) ru).getProductFeatures()) {
                        if (Objects.equals(feature.getComponentID(), getComponentID())
                                && Objects.equals(feature.getVersion(), getVersion())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public Map<String, ReleaseUnit> makeProductFeatureValidationMap(TIBCOInstallation installation)
    {
        return makeProductFeatureValidationMap(Collections.singletonList(installation));
    }

    /**
     * LinkedHashMap keeps the first-seen order. A later unit with the same key replaces the
     * earlier value but keeps its position, so when two installations hold the same ID and
     * version, the later installation's object wins. An empty list gives an empty map.
     */
    public Map<String, ReleaseUnit> makeProductFeatureValidationMap(List<TIBCOInstallation> installations)
    {
        Map<String, ReleaseUnit> result = new LinkedHashMap<String, ReleaseUnit>();
        for (TIBCOInstallation installation : installations) {
            for (ReleaseUnit ru : installation.getReleaseUnits()) {
                result.put(ComponentVersionInfo.toString(ru.getComponentID(), ru.getVersion()), ru);
            }
        }
        return result;
    }

    /**
     * The result never contains this unit or any product feature. It is in depth-first discovery
     * order.
     */
    public List<ReleaseUnit> getProductFeatureBOM(Map<String, ReleaseUnit> pfValidationMap)
    {
        List<ReleaseUnit> result = new ArrayList<ReleaseUnit>();
        addBOM(this, pfValidationMap, result);
        return result;
    }

    /**
     * Adds the release units meeting the dependencies of a release unit, then theirs, skipping product features and
     * those already listed.
     */
    private void addBOM(ReleaseUnit ru, Map<String, ReleaseUnit> pfValidationMap, List<ReleaseUnit> bom)
    {
        // For each dependency, the highest-versioned candidate that meets it and is not a product
        // feature is chosen. The strict comparison means a tie keeps the first candidate in map
        // order. For example, with candidates 1.0 and 2.0 both in range, 2.0 is chosen. A
        // dependency that nothing meets is skipped.
        for (ReleaseUnitDependency dependency : ru.getDependencies()) {
            ReleaseUnit target = null;
            for (ReleaseUnit candidate : pfValidationMap.values()) {
                if (meets(candidate, dependency) && !candidate.isProductFeature()
                        && (target == null || candidate.getVersion().compareTo(target.getVersion()) > 0)) {
                    target = candidate;
                }
            }
            // A unit is added at most once and recursion happens only after it is added, so cycles
            // terminate. When A depends on B and B on A, starting from A adds B, and B's
            // dependency on A is skipped because A is this.
            if (target != null && target != this && !bom.contains(target)) {
                bom.add(target);
                addBOM(target, pfValidationMap, bom);
            }
        }
    }

    /**
     * Collects the dependencies themselves, not the release units. A dependency is included only
     * if some product-feature unit in the map meets it, and the break adds it once even when
     * several units match.
     */
    public List<ReleaseUnitDependency> getDependentProductFeatures(Map<String, ReleaseUnit> pfValidationMap)
    {
        List<ReleaseUnitDependency> result = new ArrayList<ReleaseUnitDependency>();
        for (ReleaseUnitDependency dependency : getDependencies()) {
            for (ReleaseUnit candidate : pfValidationMap.values()) {
                if (meets(candidate, dependency) && candidate.isProductFeature()) {
                    result.add(dependency);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * A null version never meets a dependency, so includes is never called with null. Component
     * IDs are compared with Objects.equals.
     */
    private static boolean meets(ReleaseUnit ru, ReleaseUnitDependency dependency)
    {
        return ru.getVersion() != null && Objects.equals(ru.getComponentID(), dependency.getComponentID())
                && new VersionNumberRange(dependency.getRangeLow(), dependency.isLowInclusive(),
                        dependency.getRangeHigh(), dependency.isHighInclusive()).includes(ru.getVersion());
    }
}
