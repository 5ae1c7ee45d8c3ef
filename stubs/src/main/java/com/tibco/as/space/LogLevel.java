/*
 * Stand-in for the data-grid client's log levels (com.tibco.as.space), written from its callers in this
 * project. Metaspaces and spaces live in this JVM.
 */
package com.tibco.as.space;

/**
 * Log levels, least to most verbose.
 */
public enum LogLevel {
    NONE, FATAL, ERROR, WARN, INFO, FINE, FINER, FINEST
}
