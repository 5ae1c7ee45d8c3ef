package com.tibco.neo.gms;

import java.util.Map;
import java.util.Properties;

/**
 * Holds connection settings fixed at construction. The Properties and SSL map are stored by
 * reference, so later changes by the caller show through the getters.
 */
public class GroupConfigurerImpl implements GroupConfigurer {
    private final String groupName;
    private final String memberName;
    private final MemberType memberType;
    private final Properties transportProperties;
    private final Map sslParams;
    private final String destinationTopicMemberName;

    /**
     * Constructs a GroupConfigurer instance.
     *
     * @param groupName the group name
     * @param memberName the member name
     * @param memberType the member type (participant or observer)
     * @param transportProperties the transport properties
     * @throws IllegalArgumentException If one of the input arguments is invalid.
     */
    public GroupConfigurerImpl(String groupName, String memberName, MemberType memberType, Properties transportProperties) {
        // SSL parameters and destination topic member name default to null. They are the only
        // settings allowed to be null.
        this(groupName, memberName, memberType, transportProperties, null);
    }

    /**
     * Constructs a GroupConfigurer instance.
     *
     * @param groupName the group name
     * @param memberName the member name
     * @param memberType the member type (participant or observer)
     * @param transportProperties the transport properties
     * @param sslParams the SSL parameters for secure communication
     * @throws IllegalArgumentException If one of the input arguments is invalid.
     */
    public GroupConfigurerImpl(String groupName, String memberName, MemberType memberType, Properties transportProperties, Map sslParams) {
        this(groupName, memberName, memberType, transportProperties, sslParams, null);
    }

    /**
     * Constructs a GroupConfigurer instance.
     *
     * @param groupName the group name
     * @param memberName the member name
     * @param memberType the member type (participant or observer)
     * @param transportProperties the transport properties
     * @param sslParams the SSL parameters for secure communication
     * @param destinationTopicMemberName the topic member ID
     *
     * @throws IllegalArgumentException If one of the input arguments is invalid.
     */
    public GroupConfigurerImpl(
            String groupName, String memberName, MemberType memberType, Properties transportProperties,
            Map sslParams, String destinationTopicMemberName)
    {
        // Only null is rejected. Empty names and empty transport properties are accepted and
        // passed on to the transport as given.
        if (groupName == null) {
            throw new IllegalArgumentException("Missing group name");
        }

        if (memberName == null) {
            throw new IllegalArgumentException("Missing member name");
        }

        if (memberType == null) {
            throw new IllegalArgumentException("Missing member type");
        }

        if (transportProperties == null) {
            throw new IllegalArgumentException("Missing transport properties");
        }

        this.groupName = groupName;
        this.memberName = memberName;
        this.memberType = memberType;
        this.transportProperties = transportProperties;
        // May be null. The getters return null unchanged and the factory hands it to the transport
        // configurer.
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

    public Properties getTransportProperties() {
        return transportProperties;
    }

    public Map getSSLParams() {
        return sslParams;
    }

    public String getDestinationTopicMemberName() {
        return destinationTopicMemberName;
    }
}
