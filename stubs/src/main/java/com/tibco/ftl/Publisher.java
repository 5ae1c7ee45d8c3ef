/*
 * Stand-in for the messaging client's publisher (com.tibco.ftl), written from its callers in this
 * project.
 */
package com.tibco.ftl;

/**
 * Sends messages from one endpoint of a realm.
 */
public class Publisher {
    private final Realm realm;
    private final String endpoint;
    private boolean closed;

    Publisher(Realm realm, String endpoint) {
        this.realm = realm;
        this.endpoint = endpoint;
    }

    /**
     * Sends a copy of the message; the caller may destroy it afterwards.
     */
    public void send(Message message) throws FTLException {
        if (closed) {
            throw new FTLException("Publisher is closed");
        }
        realm.publish(endpoint, message.copy());
    }

    public void close() throws FTLException {
        closed = true;
    }
}
