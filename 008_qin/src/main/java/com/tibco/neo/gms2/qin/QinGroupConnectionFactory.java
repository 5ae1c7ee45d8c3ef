package com.tibco.neo.gms2.qin;

import com.tibco.neo.gms2.GmsRuntimeException;
import com.tibco.neo.gms2.GroupConnection;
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
import java.util.Properties;
import java.util.UUID;

public class QinGroupConnectionFactory {

    /**
     * Keyed by the underlying connection so stale entries can be found by comparing against the
     * library's own list. Entries stay until getAllConnections sees their connection gone.
     */
    private static final Map<TibQinGroupConnection, GroupConnection> connections = new HashMap<TibQinGroupConnection, GroupConnection>();

    /**
     * Creates a new GroupConnection
     * @param groupName the name of the group
     * @param memberName the optional name of the member, if not provided, a unique string will be
     * automatically created
     * @param memberType the type of member
     * @param transportProperties the transport properties required to connect with the back-end transport
     * @param sslParams the optional SSL parameters to use
     * @return the new GroupConnection
     * @throws GmsRuntimeException if the connection cannot be created
     */
    public static GroupConnection newGroupConnection(String groupName,
                                                     String memberName,
                                                     GroupConnection.MemberType memberType,
                                                     Properties transportProperties,
                                                     Map sslParams
    ) {
        if (groupName == null)
            throw new IllegalArgumentException("Missing group name");
        if (memberType == null)
            throw new IllegalArgumentException("Missing member type");
        if (transportProperties == null)
            throw new IllegalArgumentException("Missing transport properties");

        // A random UUID gives each unnamed member a distinct name on every call.
        if (memberName == null)
            memberName = UUID.randomUUID().toString();


        TibQinGroupConfigurer qinConfig = new TibQinEMSGroupConfigurer(groupName,
                memberName,
                toQinMemberType(memberType),
                transportProperties,
                sslParams);
        return newGroupConnection(qinConfig);
    }

    /**
     * Creates a new GroupConnection
     * @param qinConfig the configuration of the group
     * @return the new GroupConnection
     * @throws GmsRuntimeException if the connection cannot be created
     */
    public static GroupConnection newGroupConnection(TibQinGroupConfigurer qinConfig
    ) {
        // Failures are rethrown as the unchecked GmsRuntimeException, and nothing is added to the
        // map in that case.
        TibQinGroupConnection qinConn = null;
        try {
            qinConn = TibQinGroupConnectionFactory.createGroupConnection(qinConfig);
        } catch (TibQinException e) {
            throw new GmsRuntimeException(e);
        }
        // Names and type come from the configurer, so callers of this overload get what the
        // configurer holds.
        GroupConnection groupConn = new QinGroupConnectionProxy(qinConfig.getGroupName(), qinConfig.getMemberName(), toMemberType(qinConfig.getMemberType()), qinConn);
        synchronized (connections) {
            connections.put(qinConn, groupConn);
        }
        return groupConn;
    }

    /**
     * Returns all connections allocated by this factory
     * @return the connections
     */
    public static Collection<GroupConnection> getAllConnections() {
        synchronized (connections) {
            // Stale keys are gathered first and removed afterwards. Removing inside the keySet loop
            // would throw ConcurrentModificationException.
            List<TibQinGroupConnection> exclConnections = new ArrayList<TibQinGroupConnection>();
            Collection<TibQinGroupConnection> qinCol = TibQinGroupConnectionFactory.getAllConnections();

            for (TibQinGroupConnection qc : connections.keySet()) {
                if (!qinCol.contains(qc)) {
                    exclConnections.add(qc);
                }
            }
            for (TibQinGroupConnection qc : exclConnections) {
                connections.remove(qc);
            }
            // This is a copy of the map's values, taken while holding the map's lock.
            return new ArrayList<GroupConnection>(connections.values());
        }
    }

    /**
     * Anything other than PARTICIPANT, including null, becomes OBSERVER.
     */
    private static GroupConnection.MemberType toMemberType(TibQinGroupConfigurer.MemberType memberType) {
        if (memberType == TibQinGroupConfigurer.MemberType.PARTICIPANT) {
            return GroupConnection.MemberType.PARTICIPANT;
        } else {
            return GroupConnection.MemberType.OBSERVER;
        }
    }

    /**
     * Anything other than PARTICIPANT becomes OBSERVER.
     */
    private static TibQinGroupConfigurer.MemberType toQinMemberType(GroupConnection.MemberType memberType) {
        if (memberType == GroupConnection.MemberType.PARTICIPANT) {
            return TibQinGroupConfigurer.MemberType.PARTICIPANT;
        } else {
            return TibQinGroupConfigurer.MemberType.OBSERVER;
        }
    }
}
