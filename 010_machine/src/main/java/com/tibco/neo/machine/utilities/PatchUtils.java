/*
 * Reads patch descriptions (patch.properties resources) found across a set of installations and
 * turns their properties into component identities. getPatchConfigs runs a locator over the
 * installations, getPatchConfig filters that result by name and version, and the other methods
 * each read one property of a single description and parse it into ComponentVersionInfo or
 * ComponentVersionRangeInfo values. Each parse failure is rethrown as a BaseException carrying the
 * patch's locator name, locator version and the offending text. PatchApplyState uses
 * getProductFeatureID to find the release unit that a patch installs.
 */
package com.tibco.neo.machine.utilities;

import static com.tibco.neo.machine.utilities.UtilitiesMessageBundle.*;

import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.machine.locator.GenericProvisioningPropConfig;
import com.tibco.neo.machine.locator.GenericProvisioningPropLocator;
import com.tibco.neo.model.types.ComponentVersionInfo;
import com.tibco.neo.model.types.ComponentVersionRangeInfo;
import com.tibco.neo.util.BasicUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class contains a set of static utility methods to support queries against a patch component.
 * A patch is described by a "patch.properties" file that
 * contains a few key patch properties.
 */
public class PatchUtils {
    /**
     * The same string is passed below as both the first and the third locator constructor
     * argument.
     */
    private static final String PATCH_META_DATA_LOCATOR_TYPE = "com.tibco.amx.patch";

    private static final String PATCH_PROP_RESOURCE = "patch.properties";

    /**
     * Property keys read from each patch description's provisioning properties.
     */
    private static final String PATCH_PRODUCT_FEATURE_PROP = "com.tibco.amx.patch.productFeature";
    private static final String PATCH_REQUIRED_PATCHES_PROP = "com.tibco.amx.patch.requiredPatches";
    private static final String PATCH_INCREMENTAL_FOR_PROP = "com.tibco.amx.patch.incrementalFor";

    /**
     * @param insts
     * @param errors if not null then locator errors are added here
     * @throws BaseException
     */
    public static List<GenericProvisioningPropConfig>
    getPatchConfigs( List<TIBCOInstallation> insts, ContainingException errors )
        throws BaseException{

        GenericProvisioningPropLocator locator =
            new GenericProvisioningPropLocator( PATCH_META_DATA_LOCATOR_TYPE,
                                                PATCH_PROP_RESOURCE,
                                                PATCH_META_DATA_LOCATOR_TYPE );

        locator.setIgnoreMetaDataErrors(true);

        List<GenericProvisioningPropConfig> patchDescs = locator.getResourceConfigs(insts);

        // Locator errors are copied into the caller's container only when one is given; with null
        // they are dropped, and only the descriptions found are returned.
        ContainingException locatorErrors = locator.getMostRecentLocatorErrors();
        if( locatorErrors.getChildCount() > 0 ){
            if( errors != null )
                errors.addChildren(locatorErrors.getChildren());
        }

        return patchDescs;
    }

    /**
     *
     * @param insts
     * @param patchID
     * @param errors
     * @throws BaseException
     */
    public static GenericProvisioningPropConfig
    getPatchConfig( List<TIBCOInstallation> insts,
                    ComponentVersionInfo patchID,
                    ContainingException errors )
        throws BaseException{

        // Each call rescans all the installations, and any locator errors from that scan go into
        // the caller's errors.
        List<GenericProvisioningPropConfig> patchDescs = getPatchConfigs(insts, errors);
        if( patchDescs == null )
            return null;
        for( GenericProvisioningPropConfig patchDesc : patchDescs ){

            // A match needs both the component ID's string form to equal the locator name and an
            // equal version; the first match wins, and null is returned when none matches.
            if( patchDesc.getLocatorName().equals( patchID.getComponentID().toString() ) &&
                patchDesc.getLocatorVersion().equals( patchID.getVersion() )){

                return patchDesc;
            }
        }
        return null;
    }

    /**
     * Get the version of a Patch that is the base that this patch is incrementally built from, if any.
     *
     * @param patchDesc - the patch description
     * @return the base patch, null if none
     */
    public static ComponentVersionInfo getBasePatchFor( GenericProvisioningPropConfig patchDesc )
        throws BaseException{

        // Only a null property means there is no base patch; any other text must parse as a
        // ComponentVersionInfo or the call fails.
        String s = patchDesc.getProvisioningProperties().getProperty(PATCH_INCREMENTAL_FOR_PROP);
        if (s != null) {
            ComponentVersionInfo ci;
            try {
                ci = new ComponentVersionInfo(s);
            } catch (Exception e) {
                throw new BaseException(PATCH_STATE_INVALID_INCREMENTAL_PATCH_ID, new Object[] { patchDesc.getLocatorName(),
                    patchDesc.getLocatorVersion(), s });
            }
            return ci;
        }

        return null;
    }

    /**
     * Get the patches that are required by this patch.
     *
     * @param patchDesc
     * @return the required patches (possibly empty List)
     * @throws BaseException
     */
    public static List<ComponentVersionRangeInfo> getRequiredPatchesFor( GenericProvisioningPropConfig patchDesc )
        throws BaseException {

        List<ComponentVersionRangeInfo> patchIDs = new ArrayList<ComponentVersionRangeInfo>();
        // The incrementalFor value, parsed as a range, goes first in the list, and the
        // requiredPatches entries follow in text order; the list is empty when neither property
        // has a value.
        String s1 = patchDesc.getProvisioningProperties().getProperty(PATCH_INCREMENTAL_FOR_PROP);
        if (!BasicUtils.isEmpty(s1)) {
            ComponentVersionRangeInfo ci;
            try {
                ci = new ComponentVersionRangeInfo(s1);
            } catch (Exception e) {
                throw new BaseException(PATCH_STATE_INVALID_INCREMENTAL_PATCH_ID, new Object[] { patchDesc.getLocatorName(), patchDesc.getLocatorVersion(), s1 });
            }

            patchIDs.add(ci);
        }

        String s2 = patchDesc.getProvisioningProperties().getProperty(PATCH_REQUIRED_PATCHES_PROP);
        if (!BasicUtils.isEmpty(s2)) {
            // Each entry has the form name;version="range". For a.b;version="[1.0,2.0)",
            // c;version="1.1" the loop yields a.b:[1.0,2.0) and then c:1.1; the lazy quoted group
            // stops at the first closing quote, so the comma inside the range stays part of it.
            Pattern p = Pattern.compile("\\s*([\\w\\.-]+?)\\s*;\\s*version\\s*=\\s*\"(.+?)\"\\s*,??");
            Matcher m = p.matcher(s2);

            // Match each possible group of: <component name>;version="<range>" (along with optional comma-separator)
            for (int start = 0; m.find(start); start = m.end()) {
                // Because find searches forward from start, any text between entries that fits no
                // entry is skipped without being reported.
                String componentIDStr = s2.substring(m.start(1), m.end(1));
                String rangeStr = s2.substring(m.start(2), m.end(2));
                String cistr = componentIDStr + ':' + rangeStr;

                ComponentVersionRangeInfo ci;
                try {
                    ci = new ComponentVersionRangeInfo(cistr);
                } catch (Exception e) {
                    // One bad entry fails the whole call, and the error reports the joined
                    // name:range text.
                    throw new BaseException(PATCH_STATE_INVALID_REQUIRED_PATCH_ID, new Object[] { patchDesc.getLocatorName(), patchDesc.getLocatorVersion(), cistr });
                }

                patchIDs.add(ci);
            }
        }
        return patchIDs;
    }


    /**
     * Get the Patch RPF that this Patch installs.
     *
     * @param patchDesc
     */
    public static ComponentVersionInfo getProductFeatureID( GenericProvisioningPropConfig patchDesc )
        throws BaseException {

        String patchRPFToken = (String) patchDesc.getProvisioningProperties().get(PATCH_PRODUCT_FEATURE_PROP);
        // A missing or empty property is reported with the property name; text that is present but
        // fails to parse is reported separately below.
        if (BasicUtils.isEmpty(patchRPFToken)) {
            throw new BaseException(PATCH_STATE_MISSING_PATCH_PRODUCT_FEATURE,
                new Object[] { patchDesc.getLocatorName(), patchDesc.getLocatorVersion(), PATCH_PRODUCT_FEATURE_PROP });
        }

        ComponentVersionInfo ci;
        try {
            ci = new ComponentVersionInfo(patchRPFToken);
        } catch (Exception e) {
            throw new BaseException(PATCH_STATE_INVALID_PATCH_PRODUCT_FEATURE, new Object[] { patchDesc.getLocatorName(),
                patchDesc.getLocatorVersion(), patchRPFToken });
        }

        return ci;
    }


}
