/*
 * Stand-in for the messaging client's group (com.tibco.ftl.group), written from its callers in this
 * project. Groups live in this JVM and are told apart by name. Members learn of the group through
 * advisories on the "_advisoryEndpoint" of their own realm client: GROUP_STATUS lists member
 * events (on joining, every current member; later, each join and leave), and ORDINAL_UPDATE gives a
 * participant its place in join order, 1 being the leader. Observers get no ordinal.
 */
package com.tibco.ftl.group;

import com.tibco.ftl.FTLException;
import com.tibco.ftl.Message;
import com.tibco.ftl.Publisher;
import com.tibco.ftl.Realm;
import com.tibco.ftl.TibProperties;
import com.tibco.ftl.exceptions.FTLInvalidValueException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One realm client's membership of a group.
 */
public class Group {
    public enum GroupMemberEvent {
        JOINED, LEFT, DISCONNECTED
    }

    public enum GroupMemberServerConnection {
        UNAVAILABLE, AVAILABLE
    }

    private static final Map<String, List<Group>> groups = new HashMap<>();

    private final String name;
    private final Realm realm;
    private final Message descriptor;
    private final boolean observer;
    private final Publisher advisories;
    private long ordinal = -1;

    private Group(String name, Realm realm, Message descriptor, boolean observer) throws FTLException {
        this.name = name;
        this.realm = realm;
        this.descriptor = descriptor;
        this.observer = observer;
        this.advisories = realm.createPublisher("_advisoryEndpoint");
    }

    static Group join(Realm realm, String name, TibProperties properties) throws FTLException {
        if (realm == null || name == null) {
            throw new FTLInvalidValueException("Missing realm or group name");
        }
        Message descriptor = properties == null ? null : properties.getMessage("com.tibco.ftl.group.memberdescriptor");
        boolean observer = properties != null && properties.getBoolean("com.tibco.ftl.group.observer");
        Group joiner = new Group(name, realm, descriptor, observer);
        synchronized (groups) {
            List<Group> members = groups.computeIfAbsent(name, n -> new ArrayList<>());
            members.add(joiner);
            joiner.status(members, GroupMemberEvent.JOINED);
            Map<Realm, Group> others = realms(members);
            others.remove(realm);
            for (Group other : others.values()) {
                other.status(List.of(joiner), GroupMemberEvent.JOINED);
            }
            ordinals(members);
        }
        return joiner;
    }

    /**
     * Leaves the group; the other members hear of it and move up in order.
     */
    public void leave() throws FTLException {
        synchronized (groups) {
            List<Group> members = groups.get(name);
            if (members == null || !members.remove(this)) {
                throw new FTLException("Not a member of group " + name);
            }
            for (Group other : realms(members).values()) {
                other.status(List.of(this), GroupMemberEvent.LEFT);
            }
            ordinals(members);
            if (members.isEmpty()) {
                groups.remove(name);
            }
            advisories.close();
        }
    }

    /** One member per realm client, so each client hears of an event once. */
    private static Map<Realm, Group> realms(List<Group> members) {
        Map<Realm, Group> byRealm = new LinkedHashMap<>();
        for (Group member : members) {
            byRealm.putIfAbsent(member.realm, member);
        }
        return byRealm;
    }

    private static void ordinals(List<Group> members) throws FTLException {
        long next = 1;
        for (Group member : members) {
            if (!member.observer) {
                long ordinal = next++;
                if (ordinal != member.ordinal) {
                    member.ordinal = ordinal;
                    Message update = member.realm.createMessage(null);
                    update.setString("name", "ORDINAL_UPDATE");
                    update.setString("group", member.name);
                    update.setLong("ordinal", ordinal);
                    member.advisories.send(update);
                }
            }
        }
    }

    /** Sends this member's realm client a GROUP_STATUS advisory of the event for the given members. */
    private void status(List<Group> about, GroupMemberEvent event) throws FTLException {
        Message[] list = new Message[about.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = realm.createMessage(null);
            list[i].setLong("group_member_event", event.ordinal());
            if (about.get(i).descriptor != null) {
                list[i].setMessage("group_member_descriptor", about.get(i).descriptor);
            }
        }
        Message status = realm.createMessage(null);
        status.setString("name", "GROUP_STATUS");
        status.setString("group", name);
        status.setLong("group_server_available", GroupMemberServerConnection.AVAILABLE.ordinal());
        status.setMessageArray("group_member_status_list", list);
        advisories.send(status);
    }
}
