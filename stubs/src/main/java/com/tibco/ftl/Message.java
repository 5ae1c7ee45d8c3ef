/*
 * Stand-in for the messaging client's message (com.tibco.ftl), written from its callers in this
 * project.
 */
package com.tibco.ftl;

import com.tibco.ftl.exceptions.FTLInvalidValueException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A message of named fields: strings, longs, messages and message arrays.
 */
public class Message {
    /** Field type codes given by getFieldType. */
    static final int TYPE_LONG = 1;
    /**
     * Only four field types have codes here, and getFieldType reports any value that is not a
     * string, long or message as a message array; the library's message also holds doubles, opaque
     * data, datetimes and other array types, each with its own code.
     */
    static final int TYPE_STRING = 5;
    static final int TYPE_MESSAGE = 7;
    static final int TYPE_MESSAGE_ARRAY = 8;

    private final String format;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    Message(String format) {
        this.format = format;
    }

    public void setString(String name, String value) throws FTLException {
        fields.put(name, value);
    }

    public void setLong(String name, long value) throws FTLException {
        fields.put(name, value);
    }

    public void setMessage(String name, Message value) throws FTLException {
        fields.put(name, value.copy());
    }

    public void setMessageArray(String name, Message[] value) throws FTLException {
        Message[] copy = new Message[value.length];
        for (int i = 0; i < value.length; i++) {
            copy[i] = value[i].copy();
        }
        fields.put(name, copy);
    }

    public boolean isFieldSet(String name) throws FTLException {
        return fields.get(name) != null;
    }

    public String getString(String name) throws FTLException {
        return (String) get(name, String.class);
    }

    public String getString(MessageFieldRef ref) throws FTLException {
        return getString(ref.getFieldName());
    }

    public long getLong(String name) throws FTLException {
        return (Long) get(name, Long.class);
    }

    public Message getMessage(String name) throws FTLException {
        return (Message) get(name, Message.class);
    }

    public Message[] getMessageArray(String name) throws FTLException {
        return (Message[]) get(name, Message[].class);
    }

    public int getFieldType(String name) throws FTLException {
        Object value = get(name, Object.class);
        return value instanceof String ? TYPE_STRING : value instanceof Long ? TYPE_LONG
                : value instanceof Message ? TYPE_MESSAGE : TYPE_MESSAGE_ARRAY;
    }

    public MessageIterator iterator() throws FTLException {
        return new MessageIterator(new ArrayList<>(fields.keySet()));
    }

    public void destroy() throws FTLException {
        fields.clear();
    }

    Message copy() {
        Message copy = new Message(format);
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            Object value = field.getValue();
            if (value instanceof Message) {
                value = ((Message) value).copy();
            } else if (value instanceof Message[]) {
                Message[] array = ((Message[]) value).clone();
                for (int i = 0; i < array.length; i++) {
                    array[i] = array[i].copy();
                }
                value = array;
            }
            copy.fields.put(field.getKey(), value);
        }
        return copy;
    }

    private Object get(String name, Class<?> type) throws FTLException {
        Object value = fields.get(name);
        if (value == null) {
            throw new FTLInvalidValueException("Field not set: " + name);
        }
        if (!type.isInstance(value)) {
            throw new FTLInvalidValueException("Field " + name + " is not of type " + type.getSimpleName());
        }
        return value;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
