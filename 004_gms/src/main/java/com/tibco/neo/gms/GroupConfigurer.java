package com.tibco.neo.gms;

import java.util.Map;
import java.util.Properties;

/**
 * This interface provides the configuration settings required to construct a GroupConnection instance.
 */
public interface GroupConfigurer {
    /**
     * Mapped onto the transport's member type when a connection is created. Any value other than
     * PARTICIPANT becomes OBSERVER there, so a new constant would be treated as an observer.
     */
    public enum MemberType {
        PARTICIPANT, OBSERVER;
    }

    /**
     * Returns the member type (participant or observer).
     *
     * @return the member type
     */
    public MemberType getMemberType();

    /**
     * Returns the group name.
     *
     * @return the group name
     */
    public String getGroupName();

    /**
     * Returns the member name
     *
     * @return the member name
     */
    public String getMemberName();

    /**
     * Returns the properties used by the underlying transport.
     *
     * @return the transport properties
     */
    public Properties getTransportProperties();

    /**
     * Returns the SSL configuration parameters for secure communication.
     *
     * @return the SSL configuration parameters; may be `null`
     */
    public Map getSSLParams();

    /**
     * Returns the name used to identify the member used as the destination for
     * topics.
     *
     * @return the destination topic member name; may be `null`
     */
    public String getDestinationTopicMemberName();
}
