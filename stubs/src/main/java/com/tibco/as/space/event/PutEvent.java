/*
 * Stand-in for the data-grid client's put event (com.tibco.as.space.event), written from its
 * callers in this project.
 */
package com.tibco.as.space.event;

import com.tibco.as.space.Tuple;

/**
 * Tells a put listener of a tuple put into a space.
 */
public interface PutEvent {
    Tuple getTuple();
}
