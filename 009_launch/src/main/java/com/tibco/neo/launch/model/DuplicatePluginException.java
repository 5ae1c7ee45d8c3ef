package com.tibco.neo.launch.model;

import com.tibco.neo.launch.LaunchException;

/**
 * Duplicated plugin exception.
 */
public class DuplicatePluginException extends LaunchException {

    /** Serial version id. */
    private static final long serialVersionUID = -7366887160356655975L;

    /**
     * Create duplicated plugin detected in same configuration area.
     * 
     * @param plugin1
     *            First plugin.
     * @param plugin2
     *            Second plugin.
     */
    DuplicatePluginException(Plugin plugin1, Plugin plugin2) {
        // Message arguments are the second plugin's symbolic name, version and file, followed by
        // the first plugin's file.
        super(Res.format(Res.DUPLICATE_PLUGIN_ERROR,
                new Object[] { plugin2.getSymbolicName(), plugin2.getVersion(),
                        plugin2.getFile(), plugin1.getFile() }));
    }
}
