/*
 * Part of the stand-in for the group messaging client (com.tibco.tibems.qin), written from its
 * callers in this project: the state of one group in this JVM.
 */
package com.tibco.tibems.qin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Members in join order; the first participant is the leader.
 */
final class QinGroup {
    private static final Map<String, QinGroup> groups = new HashMap<>();

    private final String key;
    private final List<TibQinGroupConnection> members = new ArrayList<>();
    private String leader;

    private QinGroup(String key) {
        this.key = key;
    }

    static synchronized QinGroup get(String server, String name) {
        return groups.computeIfAbsent(server + "|" + name, QinGroup::new);
    }

    synchronized void join(TibQinGroupConnection joiner) throws TibQinException {
        if (find(joiner.getName()) != null) {
            throw new TibQinException("Member name already in the group: " + joiner.getName());
        }
        members.add(joiner);
        for (TibQinGroupConnection member : members) {
            if (member != joiner) {
                member.memberUp(joiner.getName());
            }
        }
        elect();
    }

    synchronized void leave(TibQinGroupConnection leaver) {
        if (members.remove(leaver)) {
            for (TibQinGroupConnection member : members) {
                member.memberDown(leaver.getName());
            }
            elect();
        }
        if (members.isEmpty()) {
            synchronized (QinGroup.class) {
                groups.remove(key);
            }
        }
    }

    synchronized void send(TibQinGroupConnection from, String destination, Map<String, String> message)
            throws TibQinException {
        if (destination == null) {
            for (TibQinGroupConnection member : members) {
                if (member != from) {
                    member.message(from.getName(), message);
                }
            }
        } else {
            TibQinGroupConnection target = find(destination);
            if (target == null) {
                throw new TibQinException("No such member: " + destination);
            }
            target.message(from.getName(), message);
        }
    }

    synchronized String getLeader() {
        return leader;
    }

    synchronized List<String> getMembers() {
        List<String> names = new ArrayList<>();
        for (TibQinGroupConnection member : members) {
            names.add(member.getName());
        }
        return names;
    }

    /**
     * Replays the current view to a connection that is being started.
     */
    synchronized void replay(TibQinGroupConnection to) {
        for (TibQinGroupConnection member : members) {
            to.memberUp(member.getName());
        }
        if (leader != null) {
            to.newLeader(leader);
        }
    }

    private TibQinGroupConnection find(String name) {
        for (TibQinGroupConnection member : members) {
            if (member.getName().equals(name)) {
                return member;
            }
        }
        return null;
    }

    private void elect() {
        String elected = null;
        for (TibQinGroupConnection member : members) {
            if (member.isParticipant()) {
                elected = member.getName();
                break;
            }
        }
        if (elected != null && !elected.equals(leader)) {
            for (TibQinGroupConnection member : members) {
                member.newLeader(elected);
            }
        }
        leader = elected;
    }
}
