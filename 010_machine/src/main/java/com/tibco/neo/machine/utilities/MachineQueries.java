package com.tibco.neo.machine.utilities;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.OSGiRuntime;
import com.tibco.corona.models.installation.machinemodel.OSProcess;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.corona.models.installation.machinemodel.Runtime;
import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.ComponentVersionInfo;
import com.tibco.neo.model.types.VersionNumber;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helper class for machine queries.
 * 
 */
public class MachineQueries {
    
    /**
     * Returns the runtime that matches the name or <code>null</code> if not found.
     * 
     * @param machine                   the machine to do the query on.
     * @param runtimeName               the name of the runtime.
     * @return                          the runtime with the specified name.
     */
    public static Runtime getRuntime(Machine machine, String runtimeName) {
        // The first runtime with an equal name wins; a null runtimeName never matches, and a
        // runtime with a null name throws here.
        for (Object o: machine.getRuntimes()) {
            Runtime rt = (Runtime) o;
            if (rt.getName().equals(runtimeName)) {
                return rt;
            }
        }
        return null;
    }
    
    /**
     * Returns the OSGiRuntime that matches the name or <code>null</code> if not found.
     *
     * @param machine                   the machine to query.
     * @param runtimeName               the name of the runtime.
     * @return                          the runtime with the specified name.
     */
    public static OSGiRuntime getOSGiRuntime(Machine machine, String runtimeName) {
        // Only the first runtime with this name is checked, so if it is not an OSGi runtime the
        // result is null even when a later one of the same name is.
        Runtime rt = getRuntime(machine, runtimeName);
        if (rt instanceof OSGiRuntime) {
            return (OSGiRuntime) rt;
        }
        return null;
    }
    
    /**
     * Returns the OSProcess that matches the name or <code>null</code> if not found.
     *
     * @param machine                   the machine to query.
     * @param procName                  the name of the process.
     * @return                          the process with the specified name.
     */
    public static OSProcess getProcess(Machine machine, String procName) {
        // The first process with an equal name wins; a null procName never matches.
        for (Object o: machine.getOsProcesses()) {
            OSProcess os = (OSProcess)o;
            if (os.getName().equals(procName)) {
                return os;
            }
        }
        return null;
    }
    
    /**
     * Returns the release unit matching the provided name and version in the provided installations.  If multiple are found, the release
     * unit with the highest version that matches the given version is returned.
     * 
     * @param insts                     the installations to search.
     * @param ruID                      the id of the release unit.
     * @param version                   the version to match or <code>null</code> if anyone.
     * 
     * @return                          the release unit or <code>null</code> if none match.
     */
    public static ReleaseUnit getReleaseUnit(List<TIBCOInstallation> insts, ComponentID ruID, VersionNumber version) {
        // Installations are searched in list order and the first one with any match wins, so a
        // higher version in a later installation is not considered.
        for (TIBCOInstallation inst : insts) {
            ReleaseUnit ru = getReleaseUnit(inst, ruID, version);
            if (ru != null) {
                return ru;
            }
        }
        return null;
    }
    
    /**
     * Returns the release unit matching the provided name and version in the provided installation.  If multiple are found, the release
     * unit with the highest version that matches the given version is returned.
     *
     * @param inst                      the installation to search.
     * @param ruID                      the id of the release unit.
     * @param version                   the version to match or <code>null</code> if anyone.
     * 
     * @return                          the release unit or <code>null</code> if none match.
     */
    public static ReleaseUnit getReleaseUnit(TIBCOInstallation inst, ComponentID ruID, VersionNumber version) {
        ReleaseUnit foundReleaseUnit = null;
        // There are three modes. A null version picks the highest version. A version with an empty
        // qualifier matches on major, minor and service pack and picks the greatest qualifier. Any
        // other version must be equal.
        Iterator<?> i = inst.getReleaseUnits().iterator();
        while (i.hasNext()) {
            ReleaseUnit ru = (ReleaseUnit) i.next();
            if (ru.getComponentID().equals(ruID)) {
                // With no version, a later unit replaces the current one only when strictly
                // higher, so among equal versions the first seen is kept.
                if (version == null) {
                    if (foundReleaseUnit == null) {
                        foundReleaseUnit = ru;
                    } else if (foundReleaseUnit.getVersion().compareTo(ru.getVersion()) < 0) {
                        foundReleaseUnit = ru;
                    }
                    
                } else if ((version.getQualifier().length() == 0) && (ru.getVersion().getMajor() == version.getMajor()) &&
                        (ru.getVersion().getMinor() == version.getMinor()) && (ru.getVersion().getServicePack() == version.getServicePack())) {
                    // Reached only when the requested qualifier is empty and major, minor and
                    // service pack agree.
                    if (foundReleaseUnit == null) {
                        foundReleaseUnit = ru;
                    } else if (foundReleaseUnit.getVersion().getQualifier().compareTo(ru.getVersion().getQualifier()) < 0) {
                        // Qualifiers compare as strings, not numbers: of 1.2.0.v9 and 1.2.0.v10
                        // the first wins, because "v9" sorts after "v10".
                        foundReleaseUnit = ru;
                    }
                    
                } else if (ru.getVersion().equals(version)) {
                    // An exact version match returns at once, ignoring any later units.
                    return ru;
                }
            }
        }
        // Null when nothing matched, including when a qualified version had no exact match.
        return foundReleaseUnit;
    }
    
    /**
     * Returns the release unit member matching the provided name and version in the provided installations.  If multiple are found, the
     * release unit member with the highest version that matches the given version is returned.
     *
     * @param insts                     the installations to search.
     * @param rumID                     the id of the release unit member.
     * @param version                   the version to match or <code>null</code> if anyone.
     * 
     * @return                          the release unit member or <code>null</code> if none match.
     */
    public static ReleaseUnitMember getReleaseUnitMember(List<TIBCOInstallation> insts, ComponentID rumID, VersionNumber version) {
        for (TIBCOInstallation inst : insts) {
            // As with release units, the first installation in list order with a match wins.
            ReleaseUnitMember rum = getReleaseUnitMember(inst, rumID, version);
            if (rum != null) {
                return rum;
            }
        }
        return null;
    }
    
    /**
     * Returns the release unit member matching the provided name and version in the provided installation.  If multiple are found, the
     * release unit member with the highest version that matches the given version is returned.
     *
     * @param inst                      the installation to search.
     * @param rumID                     the id of the release unit member.
     * @param version                   the version to match or <code>null</code> if anyone.
     *
     * @return                          the release unit member or <code>null</code> if none match.
     */
    public static ReleaseUnitMember getReleaseUnitMember(TIBCOInstallation inst, ComponentID rumID, VersionNumber version) {
        ReleaseUnitMember foundRUMember = null;
        // Members of every release unit in the installation are searched, with the same three
        // matching modes as getReleaseUnit. A member listed under several units is seen once per
        // unit.
        Iterator<?> i = inst.getReleaseUnits().iterator();
        while (i.hasNext()) {
            ReleaseUnit ru = (ReleaseUnit) i.next();
            Iterator<?> j = ru.getMemberBundles().iterator();
            while (j.hasNext()) {
                ReleaseUnitMember rum = (ReleaseUnitMember) j.next();
                if (rum.getComponentID().equals(rumID)) {
                    if (version == null) {
                        if (foundRUMember == null) {
                            foundRUMember = rum;
                        } else if (foundRUMember.getVersion().compareTo(rum.getVersion()) < 0) {
                            foundRUMember = rum;
                        }
                        
                    } else if ((version.getQualifier().length() == 0) && (rum.getVersion().getMajor() == version.getMajor()) &&
                               (rum.getVersion().getMinor() == version.getMinor()) && (rum.getVersion().getServicePack() == version.getServicePack())) {
                        if (foundRUMember == null) {
                            foundRUMember = rum;
                        } else if (foundRUMember.getVersion().getQualifier().compareTo(rum.getVersion().getQualifier()) < 0) {
                            foundRUMember = rum;
                        }
                        
                    } else if (rum.getVersion().equals(version)) {
                        return rum;
                    }
                }
            }
        }
        return foundRUMember;
    }
    
    /**
     * Returns the release unit member matching the provided name and version in the provided list of RUMs.  If multiple are found, the
     * release unit member with the highest version that matches the given version is returned.
     *
     * @param memberList                the list of RUM entries to search
     * @param rumID                     the id of the release unit member.
     * @param version                   the version to match or <code>null</code> if anyone.
     *
     * @return                          the release unit member or <code>null</code> if none match.
     */
    public static ReleaseUnitMember getReleaseUnitMemberFromList(List<ReleaseUnitMember> memberList, ComponentID rumID, VersionNumber version) {
        ReleaseUnitMember foundRUMember = null;
        // Same matching rules as getReleaseUnitMember, applied to the given list in its order.
        Iterator<?> i = memberList.iterator();
        while (i.hasNext()) {
            ReleaseUnitMember rum = (ReleaseUnitMember)i.next();
            if (rum.getComponentID().equals(rumID)) {
                if (version == null) {
                    if (foundRUMember == null) {
                        foundRUMember = rum;
                    } else if (foundRUMember.getVersion().compareTo(rum.getVersion()) < 0) {
                        foundRUMember = rum;
                    }

                } else if ((version.getQualifier().length() == 0) && (rum.getVersion().getMajor() == version.getMajor()) && 
                           (rum.getVersion().getMinor() == version.getMinor()) && (rum.getVersion().getServicePack() == version.getServicePack())) {
                    if (foundRUMember == null) {
                        foundRUMember = rum;
                    } else if (foundRUMember.getVersion().getQualifier().compareTo(rum.getVersion().getQualifier()) < 0) {
                        foundRUMember = rum;
                    }

                } else if (rum.getVersion().equals(version)) {
                    return rum;
                }
            }
        }
        return foundRUMember;
    }
    
    /**
     * Returns the TIBCO installation that contains the binaries from the specified install directory.
     * 
     * @param machine                   the machine model.
     * @param installHomePath           the install location.
     * @return                          the TIBCO installation that contains the binaries from the specified install directory.
     */
    public static TIBCOInstallation getInstallationFromFile(Machine machine, File installHomePath) {
        // File.toURI makes the path absolute and adds a trailing slash only if the directory
        // exists at call time, and the lookup below needs an exact URI match.
        return getInstallationFromURI(machine, installHomePath.toURI());
    }
    
    /**
     * Returns the TIBCO installation that contains the binaries from the specified install directory URI.
     *
     * @param machine                   the machine model.
     * @param installationLocationURI   the location of the install home directory, as a URI.
     * @return                          the TIBCO installation that contains the binaries from the specified install directory.
     */
    public static TIBCOInstallation getInstallationFromURI(Machine machine, URI installationLocationURI) {
        // Matches by URI equality with no normalization, so the same directory written with or
        // without a trailing slash, or in different case, does not match. An installation with a
        // null install home throws here.
        for (Object o : machine.getInstallations()) {
            TIBCOInstallation inst = (TIBCOInstallation) o;
            if (inst.getInstallHome().equals(installationLocationURI)) {
                return inst;
            }
        }
        return null;
    }
    
    /**
     * Returns a list of release units that includes the provided product feature and all of the release units linked to by that product
     * feature.
     *
     * @param insts                     the installations to search for dependencies.
     * @param pf                        a product feature.
     * @return                          list of release units that includes the provided product feature and all of the release units
     *                                  linked to by that product feature.
     * 
     * @throws BaseException            if anything goes wrong.
     */
    public static List<ReleaseUnit> getAllProductFeatureRUs(List<TIBCOInstallation> insts, ReleaseUnit pf) throws BaseException {
        // The product feature is appended after its BOM entries, so the list returned by
        // getProductFeatureBOM must accept additions.
        List<ReleaseUnit> bomRUs = pf.getProductFeatureBOM(pf.makeProductFeatureValidationMap(insts));
        bomRUs.add(pf);
        
        return bomRUs;
    }
    
    /**
     * Returns a list of all of the ReleaseUnitMember components for a product feature. The list contains the product feature itself and
     * all of the product feature bundles as determined by the validation map.
     *
     * @param pf                        a product feature.
     * @param pfValidationMap           determines which product feature bundles are declared and which ones are not declared.
     * @return                          a list of all of the ReleaseUnitMember components for a product feature.
     * 
     * @throws BaseException            if anything goes wrong
     */
    public static List<ReleaseUnitMember> getAllProductFeatureBundles(ReleaseUnit pf, Map<String, ReleaseUnit> pfValidationMap)
            throws BaseException {
        return getAllProductFeatureBundles(pf, pfValidationMap, null, null, null);
    }
    
    /**
     * Returns a list of all of the ReleaseUnitMember components for a product feature. The list contains the product feature itself and
     * all of the product feature bundles as determined by the validation map. If filters are specified then any bundles that match the
     * filter will not be returned and are instead returned in a list in the filter bundle list provided.
     *
     * @param pf                        a product feature.
     * @param pfValidationMap           determines which product feature bundles are declared and which ones are not declared.
     * @param patchApplyState           the patch installation state consisting of a collection of patches that are used to patch the
     *                                  RUMs of the target machine model.
     * @param outputBundleFilterMap     the map containing the list of RUM bundles that should not be added to the returned list.  If a
     *                                  bundle is on the filter the version may be set to the zero version (0.0.0) to filter the ID in
     *                                  general or it may specify a specific version to filter.
     * @param filteredBundles           if filters are used then any bundles that are filtered are placed into this list.
     * 
     * @return                          a list of all of the ReleaseUnitMember components for a product feature.
     * 
     * @throws BaseException            if anything goes wrong
     */
    public static List<ReleaseUnitMember> getAllProductFeatureBundles(ReleaseUnit pf, Map<String, ReleaseUnit> pfValidationMap,
            PatchApplyState patchApplyState, Map<ComponentID, VersionNumber> outputBundleFilterMap, List<ReleaseUnitMember> filteredBundles)
            throws BaseException {
        // The product feature's own members come first, then the members of each BOM release unit
        // in order; duplicates are not removed.
        List<ReleaseUnitMember> rums = new ArrayList<ReleaseUnitMember>();
        
        for (Object memberObject: pf.getMemberBundles()) {
            ReleaseUnitMember rum = (ReleaseUnitMember)memberObject;
            // The filter is checked before patching, so a filtered bundle is never replaced by its
            // patch and is reported in its original version. Filtered bundles are dropped silently
            // when filteredBundles is null.
            if ((outputBundleFilterMap != null) && matchesBundleFilter(rum, outputBundleFilterMap)) {
                if (filteredBundles != null) {
                    filteredBundles.add(rum);
                }
                
            } else if (patchApplyState != null) {
                // When a patch bundle applies, it takes the place of the original member.
                ReleaseUnitMember patchedRUM = patchApplyState.getApplicablePatchBundleFor(rum);
                if (patchedRUM != null) {
                    rums.add(patchedRUM);
                } else {
                    rums.add(rum);
                }
                
            } else {
                rums.add(rum);
            }
        }
        
        // Now get all product feature bundles and add the valid ones.
        for (ReleaseUnit ru: pf.getProductFeatureBOM(pfValidationMap)) {
            for (Object memberObject: ru.getMemberBundles()) {
                ReleaseUnitMember rum = (ReleaseUnitMember)memberObject;
                // Same filter and patch rules as for the feature's own members.
                if ((outputBundleFilterMap != null) && matchesBundleFilter(rum, outputBundleFilterMap)) {
                    if (filteredBundles != null) {
                        filteredBundles.add(rum);
                    }
                    
                } else if (patchApplyState != null) {
                    ReleaseUnitMember patchedRUM = patchApplyState.getApplicablePatchBundleFor(rum);
                    if (patchedRUM != null) {
                        rums.add(patchedRUM);
                    } else {
                        rums.add(rum);
                    }
                    
                } else {
                    rums.add(rum);
                }
            }
        }
        
        return rums;
    }
    
    /**
     * Returns a map of component IDs to versions that determine which bundles should be filtered where the list contains one entry for
     * each ID. If the component version is specified as the zero version (0.0.0), or omitted, then the ID will not be specified in the
     * results of getAllProductFeatureBundles() and no bundles will be added related to it with any version. If a component version is
     * specified that is not the zero version then any RUMs with the same ID will use the version to determine the result. Entries that
     * cannot be parsed are skipped.
     *
     * @param filterList                the list to be used to build the filters on.
     * @return                          the newly created map entry.
     */
    public static Map<ComponentID, VersionNumber> makeBundleFilterMap(List<String> filterList) {
        Map<ComponentID, VersionNumber> filterMap = new HashMap<>();
        
        // A null filterList throws; an empty list gives an empty map.
        for (String filter: filterList) {
            // An entry without ':' filters every version of the ID: "com.a.b" becomes
            // "com.a.b:0.0.0".
            if (filter.indexOf(':') == -1) {
                filter = filter + ":" + ZERO_VERSION.toString();
            }

            ComponentVersionInfo info;
            try {
                info = new ComponentVersionInfo(filter);
            } catch (BaseException be) {
                // Entries that cannot be parsed are skipped rather than failing the whole list.
                continue;
            }
            
            // For a repeated ID the later entry replaces the earlier one, since the map holds one
            // version per ID.
            filterMap.put(info.getComponentID(), info.getVersion());
        }
        
        return filterMap;
    }
    
    private static boolean matchesBundleFilter(ReleaseUnitMember rum, Map<ComponentID, VersionNumber> filterMap) {
        // IDs absent from the map are never filtered.
        VersionNumber v = filterMap.get(rum.getComponentID());
        if (v == null) {
            return false;
        }
        
        // The zero version filters the ID regardless of the bundle's version.
        if (v.equals(ZERO_VERSION)) {
            return true;
        }
        
        // Otherwise major, minor and service pack must agree. An empty filter qualifier accepts
        // any qualifier, so 2.1.0 filters both 2.1.0.v1 and 2.1.0.v2, while 2.1.0.v1 filters only
        // the first.
        if ((rum.getVersion().getMajor() == v.getMajor()) && (rum.getVersion().getMinor() == v.getMinor()) &&
                (rum.getVersion().getServicePack() == v.getServicePack()) && ((v.getQualifier().length() == 0) ||
                rum.getVersion().getQualifier().equals(v.getQualifier()))) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Written by makeBundleFilterMap for IDs given without a version, and compared with equals in
     * matchesBundleFilter.
     */
    private static final VersionNumber ZERO_VERSION = new VersionNumber(0, 0, 0, null);
}
