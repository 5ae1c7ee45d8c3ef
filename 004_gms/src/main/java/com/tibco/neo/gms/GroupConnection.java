package com.tibco.neo.gms;

import java.util.Collection;
import java.util.Map;

/**
 * An instance of this interface represents a connection to the group management service.
 *
 * @see GroupConnectionFactory#createGroupConnection(GroupConfigurer)
 */
public interface GroupConnection {
    /**
     * Starts message flow from the network to the connection's listeners. A started group connection
     * delivers messages to listeners.
     */
    public void start();

    /**
     * Stop message flow from the network to the connection's listeners. A stopped group connection does
     * not deliver messages to listeners.
     */
    public void stop();

    /**
     * Closes the group connection. A group connection should be closed when done.
     */
    public void close();

    /**
     * Registers a listener with the group connection.
     *
     * @param listener the listener
     */
    public void registerListener(GroupListener listener);

    /**
     * Unregisters a listener with the group connection.
     *
     * @param listener the listener
     */
    public void unregisterListener(GroupListener listener);

    /**
     * Sends a message to group members. Include a destination member name to send a unicast message to a
     * group member. Set the destination member name to null to send a broadcast message to all other
     * group members.
     *
     * @param destination the destination member name; may be null
     * @param message     the message
     */
    public void sendMessage(String destination, Map<String, String> message);

    /**
     * Returns the name of the current leader.
     *
     * @return the leader name (may be `null`)
     */
    public String getLeader();

    /**
     * Returns true if this group connection is the leader
     *
     * @return true if this group connection is the leader.
     */
    public boolean isLeader();

    /**
     * Returns a collection of group members.
     *
     * @return a collection of group members, as strings.
     */
    public Collection<String> getMembers();

    /**
     * Returns true if this group connection has been started.
     *
     * @return true if this group connection has been started.
     */
    public boolean isStarted();
}
