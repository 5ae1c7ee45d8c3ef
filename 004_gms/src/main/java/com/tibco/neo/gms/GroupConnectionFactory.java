package com.tibco.neo.gms;

import com.tibco.tibems.qin.TibQinEMSGroupConfigurer;
import com.tibco.tibems.qin.TibQinException;
import com.tibco.tibems.qin.TibQinGroupConfigurer;
import com.tibco.tibems.qin.TibQinGroupConnection;
import com.tibco.tibems.qin.TibQinGroupConnectionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The GroupConnectionFactory is a factory for creating GroupConnection instances.
 */
public class GroupConnectionFactory {
    /**
     * Maps each transport connection to the wrapper returned for it, so getAllConnections yields
     * the same wrapper instances callers were given.
     */
    private static final Map<TibQinGroupConnection, GroupConnection> connections = new HashMap<>();


    /**
     * Creates a group connection. A group connection should be closed when done.
     *
     * @param configurer the configuration settings; must not be null
     * @return the group connection
     * @throws GmsRuntimeException      if an error is encountered
     */
    public static GroupConnection createGroupConnection(GroupConfigurer configurer) {
        TibQinGroupConfigurer.MemberType type;
        // Anything other than PARTICIPANT, including a null member type, is created as OBSERVER.
        if (configurer.getMemberType() == GroupConfigurer.MemberType.PARTICIPANT) {
            type = TibQinGroupConfigurer.MemberType.PARTICIPANT;
        } else {
            type = TibQinGroupConfigurer.MemberType.OBSERVER;
        }

        TibQinEMSGroupConfigurer emsConfigurer =
                new TibQinEMSGroupConfigurer(configurer.getGroupName(), configurer.getMemberName(), type,
                                configurer.getTransportProperties(), configurer.getSSLParams(),
                                configurer.getDestinationTopicMemberName());
        TibQinGroupConnection connection;
        try {
            connection = TibQinGroupConnectionFactory.createGroupConnection(emsConfigurer);
        } catch (TibQinException e) {
            throw new GmsRuntimeException(e);
        }
        TibQinGroupConnectionImpl groupConnection = new TibQinGroupConnectionImpl(connection);
        synchronized (connections) {
            connections.put(connection, groupConnection);
        }
        return groupConnection;
    }


    /**
     * Returns all the open group connections.
     *
     * @return the group connections
     */
    public static Collection<GroupConnection> getAllConnections() {
        synchronized (connections) {
            // Drops wrappers whose transport connection is no longer in the transport's list of open
            // connections. Removal happens after the loop so the key set is not modified while it is
            // iterated.
            List toRemove = new ArrayList<>();
            Collection allConnections = TibQinGroupConnectionFactory.getAllConnections();
            for (TibQinGroupConnection connection : connections.keySet()) {
                if (!allConnections.contains(connection)) {
                    toRemove.add(connection);
                }
            }
            for (TibQinGroupConnection connection : (List<TibQinGroupConnection>) toRemove) {
                connections.remove(connection);
            }
            // This is a copy of the map's values, taken while holding the map's lock.
            return new ArrayList<>(connections.values());
        }
    }
}
