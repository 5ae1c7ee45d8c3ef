/*
 * Stand-in for the group messaging client's EMS configurer (com.tibco.tibems.qin), written from its
 * callers in this project. Groups of the same name are told apart by the "server_url" property.
 */
package com.tibco.tibems.qin;

import java.util.Map;
import java.util.Properties;

/**
 * Configures a group connection over an EMS server.
 */
public class TibQinEMSGroupConfigurer implements TibQinGroupConfigurer {
    private final String groupName;
    private final String memberName;
    private final MemberType memberType;
    final Properties properties;
    final Map sslParams;
    final String destinationTopicMemberName;

    public TibQinEMSGroupConfigurer(String groupName, String memberName, MemberType memberType,
            Properties properties, Map sslParams) {
        this(groupName, memberName, memberType, properties, sslParams, null);
    }

    public TibQinEMSGroupConfigurer(String groupName, String memberName, MemberType memberType,
            Properties properties, Map sslParams, String destinationTopicMemberName) {
        this.groupName = groupName;
        this.memberName = memberName;
        this.memberType = memberType;
        this.properties = properties;
        this.sslParams = sslParams;
        this.destinationTopicMemberName = destinationTopicMemberName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getMemberName() {
        return memberName;
    }

    public MemberType getMemberType() {
        return memberType;
    }
}
