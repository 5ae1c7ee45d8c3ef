/*
 * Stand-in for the data-grid client's field definition (com.tibco.as.space), written from its callers in this
 * project. Metaspaces and spaces live in this JVM.
 */
package com.tibco.as.space;

/**
 * A named, typed field of a space. Fields are not nullable unless set so.
 */
public class FieldDef {
    public enum FieldType {
        STRING, BLOB
    }

    private final String name;
    private final FieldType type;
    private boolean nullable;

    private FieldDef(String name, FieldType type) {
        this.name = name;
        this.type = type;
    }

    public static FieldDef create(String name, FieldType type) {
        return new FieldDef(name, type);
    }

    public FieldDef setNullable(boolean nullable) {
        this.nullable = nullable;
        return this;
    }

    String getName() {
        return name;
    }

    boolean isNullable() {
        return nullable;
    }
}
