package com.tibco.neo.machine.utilities;

import java.net.URI;

/**
 * This is a sandbox context.  It provides the location of the sandbox and whether the sandbox needs to be deleted.
 */
public interface SandboxContext extends Context {
    /**
     * Sandbox location that isDelete refers to.
     */
    URI getLocation();

    boolean isDelete();
}
