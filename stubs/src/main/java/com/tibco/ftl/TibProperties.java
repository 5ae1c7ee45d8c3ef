/*
 * Stand-in for the messaging client's properties (com.tibco.ftl), written from its callers in this
 * project.
 */
package com.tibco.ftl;

import java.util.HashMap;
import java.util.Map;

/**
 * Named settings of strings, booleans, longs and messages.
 */
public class TibProperties {
    private final Map<String, Object> values = new HashMap<>();

    TibProperties() {
    }

    public void set(String name, String value) throws FTLException {
        values.put(name, value);
    }

    public void set(String name, boolean value) throws FTLException {
        values.put(name, value);
    }

    public void set(String name, long value) throws FTLException {
        values.put(name, value);
    }

    /**
     * Keeps a copy of the message.
     */
    public void set(String name, Message value) throws FTLException {
        values.put(name, value == null ? null : value.copy());
    }

    /**
     * Returns the string set under name, or null.
     */
    public String getString(String name) throws FTLException {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String name) throws FTLException {
        Object value = values.get(name);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public Message getMessage(String name) throws FTLException {
        Object value = values.get(name);
        return value instanceof Message ? ((Message) value).copy() : null;
    }

    public void destroy() throws FTLException {
        values.clear();
    }
}
