/*
 * Stand-in for the group messaging client's message listener (com.tibco.tibems.qin), written from
 * its callers in this project.
 */
package com.tibco.tibems.qin;

import java.util.Map;

/**
 * Receives the messages of a started group connection, on the connection's own thread.
 */
public interface TibQinGroupListener {
    void onMessage(String source, Map<String, String> message);
}
