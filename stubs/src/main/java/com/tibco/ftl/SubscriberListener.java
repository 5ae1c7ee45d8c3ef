/*
 * Stand-in for the messaging client's subscriber listener (com.tibco.ftl), written from its callers in this
 * project.
 */
package com.tibco.ftl;

import java.util.List;

/**
 * Receives messages, on the thread that dispatches its event queue.
 */
public interface SubscriberListener {
    void messagesReceived(List<Message> messages, EventQueue queue);
}
