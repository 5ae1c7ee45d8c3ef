/*
 * Stand-in for the messaging client's event queue (com.tibco.ftl), written from its callers in this
 * project.
 */
package com.tibco.ftl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Holds the messages of its subscribers until a thread of the caller dispatches them.
 */
public class EventQueue {
    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    private volatile boolean destroyed;

    EventQueue() {
    }

    public void addSubscriber(Subscriber subscriber, SubscriberListener listener) throws FTLException {
        synchronized (Realm.LOCK) {
            if (destroyed || subscriber.closed) {
                throw new FTLException("Event queue destroyed or subscriber closed");
            }
            subscriber.queue = this;
            subscriber.listener = listener;
        }
    }

    /**
     * Waits up to timeout seconds for messages and hands each to its listener on this thread.
     */
    public void dispatch(double timeout) throws FTLException {
        List<Object[]> ready = new ArrayList<>();
        try {
            Object[] first = events.poll((long) (timeout * 1000), TimeUnit.MILLISECONDS);
            if (first == null || destroyed) {
                return;
            }
            ready.add(first);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        events.drainTo(ready);
        for (Object[] event : ready) {
            Subscriber subscriber = (Subscriber) event[0];
            if (destroyed || subscriber.closed || subscriber.queue != this) {
                continue;
            }
            try {
                subscriber.listener.messagesReceived(Collections.singletonList((Message) event[1]), this);
            } catch (RuntimeException e) {
                System.err.println("Subscriber listener failed: " + e);
            }
        }
    }

    public void destroy() throws FTLException {
        destroyed = true;
        events.clear();
        events.offer(new Object[0]);
    }

    void add(Subscriber subscriber, Message message) {
        if (!destroyed) {
            events.offer(new Object[] {subscriber, message});
        }
    }
}
