/*
 * Stand-in for the messaging client's notification handler (com.tibco.ftl), written from its callers in this
 * project.
 */
package com.tibco.ftl;

/**
 * Receives notifications about the client's own state.
 */
public interface NotificationHandler {
    void onNotification(int type, String detail);
}
