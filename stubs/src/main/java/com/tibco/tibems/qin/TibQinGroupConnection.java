/*
 * Stand-in for the group messaging client's group connection (com.tibco.tibems.qin), written from
 * its callers in this project. Each connection calls its listeners on its own thread, in order.
 */
package com.tibco.tibems.qin;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Consumer;

/**
 * One member's connection to a group. Joined when created, left when closed; listeners hear of
 * members, leaders and messages only while the connection is started.
 */
public class TibQinGroupConnection {
    private final QinGroup group;
    private final String name;
    private final boolean participant;
    private final List<TibQinGroupListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService dispatcher;
    private volatile boolean started;
    private volatile boolean closed;

    TibQinGroupConnection(QinGroup group, String name, boolean participant) {
        this.group = group;
        this.name = name;
        this.participant = participant;
        this.dispatcher = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "qin-" + name);
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Starts delivery; listeners first hear of every current member and the leader.
     */
    public void start() throws TibQinException {
        checkOpen();
        started = true;
        group.replay(this);
    }

    public void stop() throws TibQinException {
        checkOpen();
        started = false;
    }

    /**
     * Leaves the group. The others hear of it as a member going down.
     */
    public void close() {
        if (!closed) {
            closed = true;
            started = false;
            group.leave(this);
            TibQinGroupConnectionFactory.closed(this);
            dispatcher.shutdown();
        }
    }

    public void registerListener(TibQinGroupListener listener) throws TibQinException {
        checkOpen();
        if (listener == null) {
            throw new TibQinException("Missing listener");
        }
        listeners.add(listener);
    }

    public void unregisterListener(TibQinGroupListener listener) throws TibQinException {
        checkOpen();
        listeners.remove(listener);
    }

    /**
     * Sends a copy of the message to the named member, or to all other members when the
     * destination is null.
     */
    public void sendMessage(String destination, Map<String, String> message) throws TibQinException {
        checkOpen();
        if (message == null) {
            throw new TibQinException("Missing message");
        }
        group.send(this, destination, message);
    }

    public String getLeader() throws TibQinException {
        checkOpen();
        return group.getLeader();
    }

    public boolean isLeader() throws TibQinException {
        return name.equals(getLeader());
    }

    public Collection<String> getMembers() throws TibQinException {
        checkOpen();
        return group.getMembers();
    }

    String getName() {
        return name;
    }

    boolean isParticipant() {
        return participant;
    }

    void message(String source, Map<String, String> message) {
        Map<String, String> copy = new HashMap<>(message);
        post(listener -> listener.onMessage(source, copy), false);
    }

    void memberUp(String member) {
        post(listener -> ((TibQinGroupMembershipListener) listener).onMemberUp(member), true);
    }

    void memberDown(String member) {
        post(listener -> ((TibQinGroupMembershipListener) listener).onMemberDown(member), true);
    }

    void newLeader(String leader) {
        post(listener -> ((TibQinGroupMembershipListener) listener).onNewLeader(leader), true);
    }

    private void post(Consumer<TibQinGroupListener> event, boolean membership) {
        if (!started) {
            return;
        }
        try {
            dispatcher.execute(() -> deliver(event, membership));
        } catch (RejectedExecutionException e) {
            // closed meanwhile
        }
    }

    private void deliver(Consumer<TibQinGroupListener> event, boolean membership) {
        for (TibQinGroupListener listener : listeners) {
            if (!started) {
                return;
            }
            if (membership && !(listener instanceof TibQinGroupMembershipListener)) {
                continue;
            }
            try {
                event.accept(listener);
            } catch (RuntimeException e) {
                System.err.println("Group listener failed: " + e);
            }
        }
    }

    private void checkOpen() throws TibQinException {
        if (closed) {
            throw new TibQinException("Group connection is closed");
        }
    }
}
