/*
 * Stand-in for the group messaging client's connection factory (com.tibco.tibems.qin), written from
 * its callers in this project. Groups live in this JVM: every connection made here to the same
 * group name and "server_url" property is a member of one group.
 */
package com.tibco.tibems.qin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Creates group connections and lists the open ones.
 */
public class TibQinGroupConnectionFactory {
    private static final List<TibQinGroupConnection> open = new ArrayList<>();

    /**
     * Joins the configured group. The connection delivers nothing until it is started.
     */
    public static TibQinGroupConnection createGroupConnection(TibQinGroupConfigurer configurer)
            throws TibQinException {
        if (configurer.getGroupName() == null || configurer.getMemberName() == null) {
            throw new TibQinException("Missing group or member name");
        }
        String server = null;
        if (configurer instanceof TibQinEMSGroupConfigurer
                && ((TibQinEMSGroupConfigurer) configurer).properties != null) {
            server = ((TibQinEMSGroupConfigurer) configurer).properties.getProperty("server_url");
        }
        QinGroup group = QinGroup.get(server, configurer.getGroupName());
        TibQinGroupConnection connection = new TibQinGroupConnection(group, configurer.getMemberName(),
                configurer.getMemberType() == TibQinGroupConfigurer.MemberType.PARTICIPANT);
        group.join(connection);
        synchronized (open) {
            open.add(connection);
        }
        return connection;
    }

    /**
     * Returns a copy of the list of connections not yet closed.
     */
    public static Collection<TibQinGroupConnection> getAllConnections() {
        synchronized (open) {
            return new ArrayList<>(open);
        }
    }

    static void closed(TibQinGroupConnection connection) {
        synchronized (open) {
            open.remove(connection);
        }
    }
}
