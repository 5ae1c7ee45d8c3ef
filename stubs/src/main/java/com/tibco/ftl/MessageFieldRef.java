/*
 * Stand-in for the messaging client's message field reference (com.tibco.ftl), written from its callers in this
 * project.
 */
package com.tibco.ftl;

/**
 * Names one field of a message.
 */
public class MessageFieldRef {
    private final String fieldName;

    MessageFieldRef(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
