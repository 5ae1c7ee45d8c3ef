/*
 * Stand-in for the data-grid client's member definition (com.tibco.as.space), written from its callers in this
 * project. Metaspaces and spaces live in this JVM.
 */
package com.tibco.as.space;

/**
 * How a member connects: its name, discovery and listen URLs, data store and context tuple.
 */
public class MemberDef {
    private String memberName;
    private String discovery;
    private String listen;
    private String remoteListen;
    private String dataStore;
    private Tuple context;

    public static MemberDef create() {
        return new MemberDef();
    }

    public MemberDef setMemberName(String memberName) {
        this.memberName = memberName;
        return this;
    }

    public String getMemberName() {
        return memberName;
    }

    public MemberDef setDiscovery(String discovery) {
        this.discovery = discovery;
        return this;
    }

    public String getDiscovery() {
        return discovery;
    }

    public MemberDef setListen(String listen) {
        this.listen = listen;
        return this;
    }

    public String getListen() {
        return listen;
    }

    public MemberDef setRemoteListen(String remoteListen) {
        this.remoteListen = remoteListen;
        return this;
    }

    public String getRemoteListen() {
        return remoteListen;
    }

    public MemberDef setDataStore(String dataStore) {
        this.dataStore = dataStore;
        return this;
    }

    public MemberDef setContext(Tuple context) {
        this.context = context;
        return this;
    }

    Tuple getContext() {
        return context;
    }
}
