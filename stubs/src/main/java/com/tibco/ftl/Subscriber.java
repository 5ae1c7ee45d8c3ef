/*
 * Stand-in for the messaging client's subscriber (com.tibco.ftl), written from its callers in this
 * project.
 */
package com.tibco.ftl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Takes the messages of an endpoint that match its content matcher, for the event queue it is
 * added to.
 */
public class Subscriber {
    final Realm realm;
    final String endpoint;
    final Map<String, String> match;
    EventQueue queue;
    SubscriberListener listener;
    boolean closed;

    Subscriber(Realm realm, String endpoint, ContentMatcher matcher) {
        this.realm = realm;
        this.endpoint = endpoint;
        this.match = matcher == null ? new LinkedHashMap<>() : new LinkedHashMap<>(matcher.fields);
    }

    public void close() throws FTLException {
        synchronized (Realm.LOCK) {
            closed = true;
            realm.subscribers.remove(this);
        }
    }
}
