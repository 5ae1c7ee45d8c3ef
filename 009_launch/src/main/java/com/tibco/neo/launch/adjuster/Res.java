/*
 * Message keys for the adjuster, formatted from the resource bundle that ResUtil derives from this
 * enum's class.
 */
package com.tibco.neo.launch.adjuster;

import com.tibco.neo.launch.internal.ResUtil;

import java.util.ResourceBundle;

/** Resources. */
enum Res {
    ADJUSTER_CP_HEADER,
    ADJUSTER_ERROR,
    ADJUSTER_FOOTER,
    ADJUSTER_NO_FILE_ERROR,
    ADJUSTER_STATISTICS,
    ;

    /** Resource bundle. */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(ResUtil
        .getBaseName(Res.class));

    /** Resource single format. */
    public static String format(Res key, Object... args) {
        // The key and arguments are passed to ResUtil, which looks up the message in the bundle.
        return ResUtil.format(BUNDLE, key, args);
    }

}
