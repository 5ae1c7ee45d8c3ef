/*
 * Stand-in for the data-grid client's recovery options (com.tibco.as.space), written from its callers in this
 * project. Metaspaces and spaces live in this JVM.
 */
package com.tibco.as.space;

/**
 * Options for recovering a persisted space.
 */
public class RecoveryOptions {
    private boolean loadWithData;

    public static RecoveryOptions create() {
        return new RecoveryOptions();
    }

    public RecoveryOptions setLoadWithData(boolean loadWithData) {
        this.loadWithData = loadWithData;
        return this;
    }
}
