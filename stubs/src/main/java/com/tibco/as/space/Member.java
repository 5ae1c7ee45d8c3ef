/*
 * Stand-in for the data-grid client's member (com.tibco.as.space), written from its callers in this
 * project. Metaspaces and spaces live in this JVM.
 */
package com.tibco.as.space;

/**
 * A member of a metaspace: one process's connection to it.
 */
public interface Member {
    /**
     * How a member takes part in a space: a seeder holds its data, a leech only uses it.
     */
    public enum DistributionRole {
        NO_ROLE, LEECH, SEEDER
    }

    /**
     * One seeder of the metaspace is its manager.
     */
    public enum ManagementRole {
        NONE, MANAGER
    }

    String getName();

    String getId();

    ManagementRole getManagementRole();

    Tuple getContext();
}
