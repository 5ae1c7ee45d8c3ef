package com.tibco.neo.gms2.qin;

import com.tibco.neo.gms2.GroupConnection;
import com.tibco.neo.gms2.GroupConnectionProvider;

import java.util.Map;
import java.util.Properties;

/**
 * <p>A QinGroupConnectionProvider is an implementation of {@link GroupConnectionProvider}.</p>
 * <p>The backing implementation of {@link GroupConnection} is provided by Tibco QIN.</p>
 */
public class QinGroupConnectionProvider implements GroupConnectionProvider {

    /**
     * Every connection from this provider shares these transport properties and SSL params. A null
     * value here is only rejected when a connection is created.
     */
    private final Properties transportProperties;
    private final Map sslParams;

    /**
     * Constructs the QinGroupConnectionProvider instance
     * @param transportProperties the transport properties required to connect to back-end infrastructure
     * @param sslParams the optional SSL parameters to use
     */
    public QinGroupConnectionProvider(Properties transportProperties, Map sslParams
    ) {
        this.transportProperties = transportProperties;
        this.sslParams = sslParams;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GroupConnection createGroupConnection(String groupName, String memberName, GroupConnection.MemberType memberType) {
        // A null memberName is allowed; the factory replaces it with a random UUID.
        return QinGroupConnectionFactory.newGroupConnection(groupName, memberName, memberType, transportProperties, sslParams);
    }
}
