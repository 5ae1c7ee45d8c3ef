/*
 * Stand-in for the data-grid client's space definition (com.tibco.as.space), written from its callers in this
 * project. Metaspaces and spaces live in this JVM.
 */
package com.tibco.as.space;

import java.util.ArrayList;
import java.util.List;

/**
 * The name, fields, key and policies of a space.
 */
public class SpaceDef {
    public enum PersistenceType {
        NONE, SHARE_NOTHING
    }

    public enum PersistencePolicy {
        SYNC, ASYNC
    }

    public enum ReplicationPolicy {
        SYNC, ASYNC
    }

    private String name;
    private final List<FieldDef> fields = new ArrayList<>();
    private String[] key = new String[0];
    private ReplicationPolicy replicationPolicy = ReplicationPolicy.SYNC;
    /**
     * Only stored: nothing here reads the count or the replication policy, while the library keeps
     * this many copies of each tuple on further seeders.
     */
    private int replicationCount;
    private PersistenceType persistenceType = PersistenceType.NONE;
    private PersistencePolicy persistencePolicy = PersistencePolicy.SYNC;

    public static SpaceDef create() {
        return new SpaceDef();
    }

    public SpaceDef setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public SpaceDef putFieldDef(FieldDef field) {
        fields.removeIf(f -> f.getName().equals(field.getName()));
        fields.add(field);
        return this;
    }

    public SpaceDef setKey(String... key) {
        this.key = key.clone();
        return this;
    }

    public SpaceDef setReplicationPolicy(ReplicationPolicy replicationPolicy) {
        this.replicationPolicy = replicationPolicy;
        return this;
    }

    public SpaceDef setReplicationCount(int replicationCount) {
        this.replicationCount = replicationCount;
        return this;
    }

    public SpaceDef setPersistenceType(PersistenceType persistenceType) {
        this.persistenceType = persistenceType;
        return this;
    }

    public PersistenceType getPersistenceType() {
        return persistenceType;
    }

    public SpaceDef setPersistencePolicy(PersistencePolicy persistencePolicy) {
        this.persistencePolicy = persistencePolicy;
        return this;
    }

    String[] getKey() {
        return key;
    }

    List<FieldDef> getFields() {
        return fields;
    }
}
