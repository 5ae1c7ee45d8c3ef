package com.tibco.neo.machine.utilities;

import static com.tibco.neo.machine.utilities.UtilitiesMessageBundle.*;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.machine.locator.GenericProvisioningPropConfig;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.ComponentVersionInfo;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.model.types.VersionNumberRange;
import com.tibco.neo.util.BasicUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used when determining whether a patch bundle applies to a release unit member.  A release unit member
 * is said to be patched by a patch bundle when the patch bundle's recipe is applied to the release unit member during
 * the provisioning process.
 */
public class PatchApplyState {

    private static final String PATCH_META_DATA_LOCATOR_TYPE = "com.tibco.amx.patch";

    private static final String PATCH_BUNDLE_MAPPING_PROP = "com.tibco.amx.patch.exceptionBundleMappings";
    private static final String PATCH_RU_MAPPING_PROP = "com.tibco.amx.patch.exceptionRUMappings";

    // the Patch RPFs installed for the given patch descriptions
    private List<ReleaseUnit> patchRPFs;

    // the TIBCOInstallations being queried
    private List<TIBCOInstallation> insts;

    // a map of the patch bundles of all Patch RPFs.
    // The key is a ComponentID, mapped to either a ReleaseUnitMember or a List of ReleaseUnitMembers;
    // in the latter case, the bundles are kept in the order of the Patch RPFs they came from.
    private Map<ComponentID, Object> applicabilityMap;


    // a map of a Patch RPF component version to the range of release unit versions it applies to,
    // taken from the exceptionRUMappings property.
    private Map<ComponentVersionInfo, VersionNumberRange> ruExceptionMap;


    // a map of a patch bundle component version to the range of bundle versions it applies to,
    // taken from the exceptionBundleMappings property.  This is preferred over the ruExceptionMap.
    private Map<ComponentVersionInfo, VersionNumberRange> bundleExceptionMap;


    // the product feature validation map built from the first Patch RPF.
    private Map<String, ReleaseUnit> pfValidationMap;


    /**
     * Construct an object that can be used for querying which Patch Bundles apply to which Product Feature Bundles.
     *
     * @param patchDesc - a single Patch Description
     * @param insts - the TIBCOInstallations
     * @throws BaseException
     */
    public PatchApplyState(GenericProvisioningPropConfig patchDesc, List<TIBCOInstallation> insts)
        throws BaseException {
        this(makePatchDescList(patchDesc), insts);
    }


    /**
     * Construct an object that can be used for querying which Patch Bundles apply to which Product Feature Bundles.
     *
     * @param patchDescs - a list of Patch Descriptions
     * @param insts - the TIBCOInstallations
     * @throws BaseException
     */
    public PatchApplyState(List<GenericProvisioningPropConfig> patchDescs, List<TIBCOInstallation> insts)
        throws BaseException {

        // res holds the Patch RPF list at index 0 and the validation map at index 1. The map is
        // null when no descriptions are given.
        Object[] res = getRPFsForPatches(patchDescs, insts);
        List<ReleaseUnit> rpfs = (List<ReleaseUnit>) res[0];
        Map<String, ReleaseUnit> pfValidationMap = (Map<String, ReleaseUnit>) res[1];

        this.insts = insts;
        // Both exception maps merge the entries of every description. A later entry with the same
        // key replaces an earlier one.
        this.ruExceptionMap = createExceptionMap(patchDescs, PATCH_RU_MAPPING_PROP);
        this.bundleExceptionMap = createExceptionMap(patchDescs, PATCH_BUNDLE_MAPPING_PROP);
        // the applicability map covers all the given Patch RPFs at once.
        this.applicabilityMap = createApplicabilityMap(rpfs, pfValidationMap);
        this.pfValidationMap = pfValidationMap;
        this.patchRPFs = rpfs;
    }

    /**
     * @return null if no patch descriptions were given
     */
    public Map<String, ReleaseUnit> getProductFeatureValidationMap() {
        return this.pfValidationMap;
    }

    public List<ReleaseUnit> getPatchRPFs() {
        return this.patchRPFs;
    }

    /**
     * Returns the first patch bundle, in Patch RPF order, that applies to this component version,
     * or null if none does.
     */
    public ReleaseUnitMember getApplicablePatchBundleFor(ComponentID componentID, VersionNumber version) {

        ReleaseUnitMember candidateBundle = null;
        Object o = this.applicabilityMap.get(componentID);

        if( o instanceof ReleaseUnitMember ){
            candidateBundle = (ReleaseUnitMember)o;
            if( isApplicablePatchBundleFor( version, candidateBundle ) ){
                return candidateBundle;
            }
            else{
                return null;
            }
        }
        else
        if( o instanceof List ){
            List<ReleaseUnitMember> candidateBundles = (List<ReleaseUnitMember>) o;
            for( ReleaseUnitMember ru : candidateBundles ){
                candidateBundle = ru;
                if( isApplicablePatchBundleFor( version, candidateBundle) ){
                    return candidateBundle;
                }
            }
            return null;
        }
        else{
            // No patch bundles for this component
            return null;
        }
    }

    /**
     * Same lookup, except that list candidates are checked against the given bundle's own release
     * unit, so no search of the installations is needed.
     */
    public ReleaseUnitMember getApplicablePatchBundleFor(ReleaseUnitMember bundle) {

        ReleaseUnitMember candidateBundle = null;
        Object o = this.applicabilityMap.get(bundle.getComponentID());

        if( o instanceof ReleaseUnitMember ){
            candidateBundle = (ReleaseUnitMember)o;
            if( isApplicablePatchBundleFor( bundle.getVersion(), candidateBundle ) ){
                return candidateBundle;
            }
            else{
                return null;
            }
        }
        else
        if( o instanceof List ){
            List<ReleaseUnitMember> candidateBundles = (List<ReleaseUnitMember>) o;
            for( ReleaseUnitMember ru : candidateBundles ){
                candidateBundle = ru;
                if( isApplicablePatchBundleFor( bundle, candidateBundle) ){
                    return candidateBundle;
                }
            }
            return null;
        }
        else{
            // No patch bundles for this component
            return null;
        }
    }

    /**
     * Determine whether a patch bundle applies to a product feature bundle based upon the
     * specified version number.
     *
     * By default a patch applies to a bundle if the major and minor version numbers are the same and the
     * patch has a higher service pack within the same hundred.
     * Users can also use the "exceptionBundleMappings" property of the patch.properties file to specify
     * which versions of the patch bundle apply to which real bundles.
     *
     * @param version
     * @param candidateBundle
     */
    private boolean isApplicablePatchBundleFor( VersionNumber version, ReleaseUnitMember candidateBundle ){

        // Checks run in a fixed order: bundle exception range, then release unit exception range,
        // then the default rule. The first range found decides, even when the default rule would
        // disagree.
        VersionNumber candidateVersion = candidateBundle.getVersion();

        // Bundle exception list takes precedence over the corresponding Product Feature
        if (this.bundleExceptionMap.size() > 0) {
            ComponentVersionInfo cvi = new ComponentVersionInfo(candidateBundle.getComponentID(), candidateVersion);
            VersionNumberRange range = this.bundleExceptionMap.get(cvi);
            if (range != null) {
                return range.includes(version);
            }
        }

        // No exempted bundles ...
        if (this.ruExceptionMap.size() > 0) {
            // The release unit rule needs the installed bundle of this ID and version. If none is
            // installed, the check falls through to the default rule.
            ReleaseUnitMember bundle = MachineQueries.getReleaseUnitMember(this.insts, candidateBundle.getComponentID(), version);
            if( bundle != null ){
                ReleaseUnit ru = (ReleaseUnit) bundle.eContainer();
                ReleaseUnit candidateRU = (ReleaseUnit) candidateBundle.eContainer();
                // The key is the Patch RPF's ID and version. Its range is tested against the
                // product release unit's version, not the bundle version.
                ComponentVersionInfo cvi = new ComponentVersionInfo(candidateRU.getComponentID(), candidateRU.getVersion());
                VersionNumberRange range = this.ruExceptionMap.get(cvi);
                if (range != null) {
                    return range.includes(ru.getVersion());
                }
            }
        }

        return defaultIsApplicableFor(version, candidateVersion);
    }

    /**
     * Determine whether a patch bundle applies to a product feature bundle based upon the
     * bundle object instances.
     *
     * By default a patch applies to a bundle if the major and minor version numbers are the same and the
     * patch has a higher service pack within the same hundred.
     * Users can also use the "exceptionBundleMappings" property of the patch.properties file to specify
     * which versions of the patch bundle apply to which real bundles.
     *
     * @param bundle
     * @param candidateBundle
     */
    private boolean isApplicablePatchBundleFor( ReleaseUnitMember bundle, ReleaseUnitMember candidateBundle ){

        VersionNumber candidateVersion = candidateBundle.getVersion();
        VersionNumber version = bundle.getVersion();
        // Bundle exception list takes precedence over the corresponding Product Feature
        if (this.bundleExceptionMap.size() > 0) {
            ComponentVersionInfo cvi = new ComponentVersionInfo(candidateBundle.getComponentID(), candidateVersion);
            VersionNumberRange range = this.bundleExceptionMap.get(cvi);
            if (range != null) {
                return range.includes(version );
            }
        }

        // No exempted bundles ...
        if (this.ruExceptionMap.size() > 0) {
             ReleaseUnit ru = (ReleaseUnit) bundle.eContainer();
             ReleaseUnit candidateRU = (ReleaseUnit) candidateBundle.eContainer();
             ComponentVersionInfo cvi = new ComponentVersionInfo(candidateRU.getComponentID(), candidateRU.getVersion());
             VersionNumberRange range = this.ruExceptionMap.get(cvi);
             if (range != null) {
                 return range.includes(ru.getVersion());
            }
        }

        return defaultIsApplicableFor(version, candidateVersion);
    }

    /**
     * Determines whether a patch bundle applies to a Product feature Bundle.
     * A Patch Bundle will apply if the bundle versions have the same major and minor
     * numbers and their servicepack numbers are in the same hundred.  And, the patch servicepack is greater than the
     * product servicepack.
     *
     * @param version the product (aka real bundle) version
     * @param candidateVersion
     *
     * @return true if this patch bundle applies to the product bundle
     */
    private static boolean defaultIsApplicableFor(VersionNumber version, VersionNumber candidateVersion){
        // Integer division puts service packs into hundreds. For example, 1.2.5 patched by 1.2.7
        // applies (both 0, 5 < 7). 1.2.99 patched by 1.2.100 does not (0 vs 100). Equal service
        // packs never apply.
        if( version.getMajor() == candidateVersion.getMajor() &&
            version.getMinor() == candidateVersion.getMinor() &&
            (100*(version.getServicePack()/100)) == (100*(candidateVersion.getServicePack()/100)) &&
            version.getServicePack() < candidateVersion.getServicePack() ){
            return true;
        }
        else{
            return false;
        }
    }
    /**
     * Generate the applicability map.
     *
     * @param patchRPFs
     * @param pfValidationMap
     * @throws BaseException
     */
    private static Map<ComponentID, Object> createApplicabilityMap(List<ReleaseUnit> patchRPFs,
            Map<String, ReleaseUnit> pfValidationMap) throws BaseException {

        // Each value is a single member until a second patch bundle with the same ID arrives. Then
        // it becomes a list in Patch RPF order, then member order.
        Map<ComponentID, Object> applicabilityMap = new HashMap<ComponentID, Object>();
        for( ReleaseUnit patchRPF: patchRPFs ){

            List<ReleaseUnitMember> patchBundles = MachineQueries.getAllProductFeatureBundles(patchRPF, pfValidationMap);

            for( ReleaseUnitMember patchBundle : patchBundles ){

                Object o = applicabilityMap.get(patchBundle.getComponentID());

                if( o == null ){
                    applicabilityMap.put(patchBundle.getComponentID(), patchBundle);
                }
                else
                if( o instanceof List ){
                    ((List) o).add(patchBundle);
                }
                else{
                    // o is ReleaseUnitMember
                    List<ReleaseUnitMember> rus = new ArrayList<ReleaseUnitMember>();
                    rus.add((ReleaseUnitMember) o);
                    rus.add(patchBundle);
                    applicabilityMap.put(patchBundle.getComponentID(), rus);
                }
            }
        }

        return applicabilityMap;
    }

    /**
     * Create the exception mappings.
     *
     * @param patchDescs
     * @param exceptionProp
     * @throws BaseException
     */
    private static Map<ComponentVersionInfo, VersionNumberRange> createExceptionMap(
        List<GenericProvisioningPropConfig> patchDescs, String exceptionProp) throws BaseException {

        Map<ComponentVersionInfo, VersionNumberRange> exceptionMap = new HashMap<ComponentVersionInfo, VersionNumberRange>();
        for (GenericProvisioningPropConfig patchDesc : patchDescs) {
            String exceptionStr = (String) patchDesc.getProvisioningProperties().get(exceptionProp);
            if (BasicUtils.isEmpty(exceptionStr)) {
                continue;
            }

            // Group 1 is "<id>:<version>" up to the first ';'. Group 2 is the quoted range up to
            // the next quote, so a range like "[1.0.0,2.0.0)" may hold a comma. A trailing comma
            // is optional, and text that doesn't match is skipped.
            Pattern p = Pattern.compile("\\s*([\\w\\.-]+?:.+?)\\s*;\\s*appliesTo\\s*=\\s*\"(.+?)\"\\s*,??");
            Matcher m = p.matcher(exceptionStr);

            // Match each possible group of: <component ID>;appliesTo="<range>" (along with optional comma-separator)
            for (int start = 0; m.find(start); start = m.end()) {
                String componentIDStr = exceptionStr.substring(m.start(1), m.end(1));
                String rangeStr = exceptionStr.substring(m.start(2), m.end(2));

                ComponentVersionInfo componentID = null;
                try {
                    componentID = new ComponentVersionInfo(componentIDStr);
                } catch (Exception e) {
                    throw new BaseException(PATCH_STATE_INVALID_APPLIES_TO, new Object[] { patchDesc.getLocatorName(),
                        patchDesc.getLocatorVersion(), componentIDStr });
                }

                VersionNumberRange range = null;
                try {
                    range = new VersionNumberRange(rangeStr);
                } catch (Exception e) {
                    throw new BaseException(PATCH_STATE_INVALID_APPLIES_TO, new Object[] { patchDesc.getLocatorName(),
                        patchDesc.getLocatorVersion(), rangeStr });
                }

                exceptionMap.put(componentID, range);
            }
        }
        return exceptionMap;
    }

    /**
     * Get a list of the Patch RPFs that are listed for the supplied patch descriptions.
     *
     * @param patchDescs
     * @param insts
     * @throws BaseException
     */
    private static Object[] getRPFsForPatches(List<GenericProvisioningPropConfig> patchDescs, List<TIBCOInstallation> insts)
        throws BaseException {

        List<ReleaseUnit> rus = new ArrayList<ReleaseUnit>();
        // The validation map comes from the first Patch RPF only. Later RPFs are added to the list
        // but never contribute to the map.
        Map<String, ReleaseUnit> pfValidationMap = null;  // only build the first time

        for (GenericProvisioningPropConfig patchDesc : patchDescs) {

            // verify that the PatchRPF referenced is actually installed.
            ComponentVersionInfo patchRPFID = PatchUtils.getProductFeatureID(patchDesc);
            ReleaseUnit ru = MachineQueries.getReleaseUnit(insts, patchRPFID.getComponentID(), patchRPFID.getVersion());
            // A single missing or non-product-feature Patch RPF aborts construction for all
            // descriptions.
            if (ru == null) {
                throw new BaseException(PATCH_STATE_NO_SUCH_RU, new Object[] { patchRPFID });
            }
            else
            if (!ru.isProductFeature()) {
                throw new BaseException(PATCH_STATE_NOT_PRODUCT_FEATURE, new Object[] { ComponentVersionInfo.toString(ru.getComponentID(),
                    ru.getVersion()) });
            } else {
                if(pfValidationMap == null) {
                    pfValidationMap = ru.makeProductFeatureValidationMap(insts);
                }
                rus.add(ru);
            }
        }

        return new Object[] { rus, pfValidationMap };
    }

    private static List<GenericProvisioningPropConfig> makePatchDescList(
        GenericProvisioningPropConfig patchDesc )
    {
        // Capacity 1 because it holds exactly the one description.
        List<GenericProvisioningPropConfig> patchDescs = new ArrayList<GenericProvisioningPropConfig>(1);
        patchDescs.add(patchDesc);
        return patchDescs;
    }
}
