/*
 * Stand-in for the data-grid client's tuple (com.tibco.as.space), written from its callers in this
 * project. Metaspaces and spaces live in this JVM.
 */
package com.tibco.as.space;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A record of named fields.
 */
public class Tuple {
    /**
     * Only string and blob fields exist here; the library's tuple also has typed put and get
     * methods for longs, doubles, datetimes and other types.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public static Tuple create() {
        return new Tuple();
    }

    public Tuple putString(String name, String value) {
        fields.put(name, value);
        return this;
    }

    public String getString(String name) {
        return (String) fields.get(name);
    }

    public Tuple putBlob(String name, byte[] value) {
        fields.put(name, value == null ? null : value.clone());
        return this;
    }

    public byte[] getBlob(String name) {
        byte[] value = (byte[]) fields.get(name);
        return value == null ? null : value.clone();
    }

    Object get(String name) {
        return fields.get(name);
    }

    Tuple copy() {
        Tuple copy = new Tuple();
        copy.fields.putAll(fields);
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            Object value = field.getValue();
            text.append(text.length() > 1 ? ", " : "").append(field.getKey()).append('=')
                    .append(value instanceof byte[] ? "blob[" + ((byte[]) value).length + "]" : value);
        }
        return text.append('}').toString();
    }
}
