package com.tibco.neo.gms2;

import java.util.Collection;
import java.util.Map;

/**
 * One member's view of one named group. A connection from GroupConnectionProvider starts
 * unstarted, so start() must be called before any messages are processed.
 */
public interface GroupConnection {

    /**
     * Chosen by the caller when the connection is created through GroupConnectionProvider.
     */
    public enum MemberType {
        PARTICIPANT, OBSERVER
    };

    MemberType getMemberType();
    
    /**
     * Returns the name of the group that the member is part of.
     */
    String getGroupName();

    /**
     * Returns the name of the member.
     */
    String getMemberName();

    /**
     * Starts message processing.
     */
    void start();

    /**
     * Stops message processing.
     */
    void stop();

    /**
     * Closes the connection leaving the group permanently.
     */
    void close();

    /**
     * Registers a group listener.
     */
    void registerListener(GroupListener listener);

    /**
     * Unregisters a group listener.
     */
    void unregisterListener(GroupListener listener);

    /**
     * Sends a message.
     * 
     * @param destination
     *            The destination of the message
     */
    void sendMessage(String destination, Map<String, String> fields);

    /**
     * Returns the name of the leader. If the current member is the leader it
     * will return its own member name.
     */
    String getLeader();

    /**
     * Returns true if the current leader is the member. 
     */
    boolean isLeader();

    /**
     * Returns the names of the members of the group.
     */
    Collection<String> getMembers();

    /**
     * Returns true if the group is started.
     */
    boolean isStarted();

}
