/*
 * Stand-in for the group messaging client's configurer interface (com.tibco.tibems.qin), written
 * from its callers in this project.
 */
package com.tibco.tibems.qin;

/**
 * The settings a group connection is created from.
 */
public interface TibQinGroupConfigurer {
    /**
     * Participants may become leader; observers see the group but are never elected.
     */
    public enum MemberType {
        PARTICIPANT, OBSERVER
    }

    String getGroupName();

    String getMemberName();

    MemberType getMemberType();
}
