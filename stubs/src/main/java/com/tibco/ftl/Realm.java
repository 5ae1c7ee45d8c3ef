/*
 * Stand-in for the messaging client's realm connection (com.tibco.ftl), written from its callers in
 * this project. Realm servers live in this JVM: each connection to the same realm server URL acts
 * as one client process. Messages sent on any endpoint but the advisory endpoint reach the
 * matching subscribers of every client of that server (the sender's own included); advisories
 * reach only the subscribers of the client they are about.
 */
package com.tibco.ftl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One client's connection to a realm server.
 */
public class Realm {
    static final String ADVISORY_ENDPOINT = "_advisoryEndpoint";
    static final Object LOCK = new Object();
    private static final Map<String, List<Realm>> servers = new HashMap<>();

    private final List<Realm> server;
    final List<Subscriber> subscribers = new ArrayList<>();
    private NotificationHandler notificationHandler;

    private Realm(List<Realm> server) {
        this.server = server;
    }

    static Realm connect(String url) {
        synchronized (LOCK) {
            List<Realm> server = servers.computeIfAbsent(url, u -> new ArrayList<>());
            Realm realm = new Realm(server);
            server.add(realm);
            return realm;
        }
    }

    public Publisher createPublisher(String endpoint) throws FTLException {
        return new Publisher(this, endpoint);
    }

    public Subscriber createSubscriber(String endpoint, ContentMatcher matcher) throws FTLException {
        return createSubscriber(endpoint, matcher, null);
    }

    public Subscriber createSubscriber(String endpoint, ContentMatcher matcher, TibProperties properties)
            throws FTLException {
        Subscriber subscriber = new Subscriber(this, endpoint, matcher);
        synchronized (LOCK) {
            subscribers.add(subscriber);
        }
        return subscriber;
    }

    public ContentMatcher createContentMatcher(String json) throws FTLException {
        return new ContentMatcher(json);
    }

    public EventQueue createEventQueue() throws FTLException {
        return new EventQueue();
    }

    public Message createMessage(String format) throws FTLException {
        return new Message(format);
    }

    /**
     * Keeps the handler for notifications about this client; none arise in this JVM-local realm.
     */
    public void setNotificationHandler(NotificationHandler handler) throws FTLException {
        this.notificationHandler = handler;
    }

    void publish(String endpoint, Message message) throws FTLException {
        synchronized (LOCK) {
            boolean advisory = ADVISORY_ENDPOINT.equals(endpoint);
            for (Realm realm : advisory ? List.of(this) : server) {
                for (Subscriber subscriber : realm.subscribers) {
                    if (subscriber.queue != null && advisory == ADVISORY_ENDPOINT.equals(subscriber.endpoint)
                            && ContentMatcher.matches(subscriber.match, message)) {
                        subscriber.queue.add(subscriber, message.copy());
                    }
                }
            }
        }
    }
}
