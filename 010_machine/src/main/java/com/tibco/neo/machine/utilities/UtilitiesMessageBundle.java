/*
 * Holds the localized messages that the machine validation and patch utilities use as keys for
 * their BaseException and ContainingException errors.
 */
package com.tibco.neo.machine.utilities;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

public class UtilitiesMessageBundle extends MessageBundle {
    /**
     * The bundle name is this package's name followed by .Resources, which gives
     * com.tibco.neo.machine.utilities.Resources.
     */
    public static final String BUNDLE_NAME = UtilitiesMessageBundle.class.getPackage().getName() + ".Resources";

    public static BundleMessage MACHINE_VALIDATION_BUNDLE_NOT_FOUND;

    public static BundleMessage MACHINE_VALIDATION_BUNDLE_LOCATION_INCORRECT;

    public static BundleMessage MACHINE_VALIDATION_REPAIR_FAILED;

    public static BundleMessage MACHINE_VALIDATION_VALIDATION_FAILED;

    public static BundleMessage PATCH_STATE_INVALID_APPLIES_TO;

    public static BundleMessage PATCH_STATE_INVALID_REQUIRED_PATCH_ID;

    public static BundleMessage PATCH_STATE_INVALID_INCREMENTAL_PATCH_ID;

    public static BundleMessage PATCH_STATE_INVALID_PATCH_PRODUCT_FEATURE;

    public static BundleMessage PATCH_STATE_MISSING_PATCH_PRODUCT_FEATURE;

    public static BundleMessage PATCH_STATE_NO_SUCH_RU;

    public static BundleMessage PATCH_STATE_NOT_PRODUCT_FEATURE;

    static {
        // The message fields are non-final statics, so they hold values only once
        // initializeMessages has run for this class.
        initializeMessages(UtilitiesMessageBundle.class);
    }
}
