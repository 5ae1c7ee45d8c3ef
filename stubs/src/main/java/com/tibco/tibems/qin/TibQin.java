/*
 * Stand-in for the group messaging client's TibQin marker interface (com.tibco.tibems.qin), written
 * from its callers in this project. Property-name interfaces extend it.
 */
package com.tibco.tibems.qin;

/**
 * Marker for interfaces that name transport properties.
 */
public interface TibQin {
}
