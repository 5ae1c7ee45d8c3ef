/*
 * Stand-in for the group messaging client's membership listener (com.tibco.tibems.qin), written
 * from its callers in this project.
 */
package com.tibco.tibems.qin;

/**
 * Receives member and leader events as well as messages.
 */
public interface TibQinGroupMembershipListener extends TibQinGroupListener {
    void onMemberUp(String name);

    void onMemberDown(String name);

    void onMemberFailed(String name);

    void onNewLeader(String name);
}
