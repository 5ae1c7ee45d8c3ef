/*
 * Stand-in for the data-grid client's put listener (com.tibco.as.space.listener), written from its
 * callers in this project.
 */
package com.tibco.as.space.listener;

import com.tibco.as.space.event.PutEvent;

/**
 * Called on the member's own thread for each put that matches its filter.
 */
public interface PutListener {
    void onPut(PutEvent event);
}
