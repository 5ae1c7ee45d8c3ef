/*
 * Stand-in for the messaging client's entry point (com.tibco.ftl), written from its callers in this
 * project.
 */
package com.tibco.ftl;

import com.tibco.ftl.exceptions.FTLInvalidValueException;

/**
 * Creates properties and realm connections.
 */
public class FTL {
    public static TibProperties createProperties() throws FTLException {
        return new TibProperties();
    }

    /**
     * Connects a new client to the realm server at url (kept in this JVM).
     */
    public static Realm connectToRealmServer(String url, String appName, TibProperties properties)
            throws FTLException {
        if (url == null) {
            throw new FTLInvalidValueException("Missing realm server URL");
        }
        return Realm.connect(url);
    }
}
