/*
 * Stand-in for the data-grid client's metaspace (com.tibco.as.space), written from its callers in
 * this project. Metaspaces live in this JVM: every connection to the same name is a member of one
 * metaspace. The first seeder is its manager; when the manager leaves, the next seeder is.
 */
package com.tibco.as.space;

import com.tibco.as.space.Member.DistributionRole;
import com.tibco.as.space.Member.ManagementRole;
import com.tibco.as.space.listener.MetaspaceMemberListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Consumer;

/**
 * One member's connection to a metaspace. Its listeners, of members and of puts, are called in
 * order on the connection's own thread.
 */
public class Metaspace {
    /**
     * What all members of one metaspace share; guarded by its own lock.
     */
    static final class Shared {
        final String name;
        final List<Metaspace> members = new ArrayList<>();
        final Map<String, Space.Shared> spaces = new HashMap<>();
        Metaspace manager;

        Shared(String name) {
            this.name = name;
        }
    }

    private static final Map<String, Shared> metaspaces = new HashMap<>();

    final Shared shared;
    private final MemberDef def;
    private final Member self;
    private final List<MetaspaceMemberListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Space> spaces = new ArrayList<>();
    private final ExecutorService dispatcher;
    private boolean closed;

    private Metaspace(Shared shared, MemberDef def, String name) {
        this.shared = shared;
        this.def = def;
        String id = UUID.randomUUID().toString();
        this.self = new Member() {
            public String getName() {
                return name;
            }

            public String getId() {
                return id;
            }

            public ManagementRole getManagementRole() {
                synchronized (shared) {
                    return shared.manager == Metaspace.this ? ManagementRole.MANAGER : ManagementRole.NONE;
                }
            }

            public Tuple getContext() {
                return def.getContext();
            }

            @Override
            public String toString() {
                return name + "(" + id + ")";
            }
        };
        this.dispatcher = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "metaspace-" + name);
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Joins the named metaspace as a new member.
     */
    public static Metaspace connect(String name, MemberDef def) throws ASException {
        if (name == null || def == null) {
            throw new ASException("Missing metaspace name or member definition");
        }
        Shared shared;
        synchronized (metaspaces) {
            shared = metaspaces.computeIfAbsent(name, Shared::new);
        }
        synchronized (shared) {
            String memberName = def.getMemberName() != null ? def.getMemberName() : UUID.randomUUID().toString();
            for (Metaspace member : shared.members) {
                if (member.self.getName().equals(memberName)) {
                    throw new ASException("Member name already in metaspace " + name + ": " + memberName);
                }
            }
            Metaspace joiner = new Metaspace(shared, def, memberName);
            shared.members.add(joiner);
            for (Metaspace member : shared.members) {
                member.post(l -> l.onJoin(joiner.self, ManagementRole.NONE));
            }
            ASCommon.log(LogLevel.INFO, "member " + joiner.self + " joined metaspace " + name);
            return joiner;
        }
    }

    static Metaspace connected(String name) {
        Shared shared;
        synchronized (metaspaces) {
            shared = metaspaces.get(name);
        }
        if (shared == null) {
            return null;
        }
        synchronized (shared) {
            return shared.members.isEmpty() ? null : shared.members.get(0);
        }
    }

    public String getName() {
        return shared.name;
    }

    public MemberDef getMemberDef() {
        return def;
    }

    /**
     * Defines a space; defining one that exists already leaves it as it is.
     */
    public void defineSpace(SpaceDef spaceDef) throws ASException {
        if (spaceDef == null || spaceDef.getName() == null) {
            throw new ASException("Missing space definition or name");
        }
        synchronized (shared) {
            checkOpen();
            shared.spaces.putIfAbsent(spaceDef.getName(), new Space.Shared(spaceDef));
        }
    }

    /**
     * Joins a defined space. The first seeder of the metaspace becomes its manager.
     */
    public Space getSpace(String name, DistributionRole role) throws ASException {
        synchronized (shared) {
            checkOpen();
            Space.Shared space = shared.spaces.get(name);
            if (space == null) {
                throw new ASException("No space defined named " + name);
            }
            for (Space open : spaces) {
                if (open.shared == space) {
                    return open;
                }
            }
            Space joined = new Space(this, space, role);
            spaces.add(joined);
            space.handles.add(joined);
            if (role == DistributionRole.SEEDER && shared.manager == null) {
                setManager(this);
            }
            return joined;
        }
    }

    /**
     * Recovers a persisted space. Spaces here are held in memory by their seeders only, so there is
     * nothing on disk to load.
     */
    public void recoverSpace(String name, RecoveryOptions options) throws ASException {
        synchronized (shared) {
            checkOpen();
            if (!shared.spaces.containsKey(name)) {
                throw new ASException("No space defined named " + name);
            }
        }
    }

    /**
     * Listens to members: first a join for every current member, this one included.
     */
    public void listenMetaspaceMembers(MetaspaceMemberListener listener) throws ASException {
        synchronized (shared) {
            checkOpen();
            List<Member> current = new ArrayList<>();
            List<ManagementRole> roles = new ArrayList<>();
            for (Metaspace member : shared.members) {
                current.add(member.self);
                roles.add(member.self.getManagementRole());
            }
            listeners.add(listener);
            run(() -> {
                for (int i = 0; i < current.size() && listeners.contains(listener); i++) {
                    listener.onJoin(current.get(i), roles.get(i));
                }
            });
        }
    }

    public void stopListener(MetaspaceMemberListener listener) throws ASException {
        listeners.remove(listener);
    }

    /**
     * Leaves every space and the metaspace. The others see this member leave.
     */
    public void closeAll() throws ASException {
        synchronized (shared) {
            if (closed) {
                return;
            }
            for (Space space : new ArrayList<>(spaces)) {
                space.closeAll();
            }
            closed = true;
            shared.members.remove(this);
            listeners.clear();
            for (Metaspace member : shared.members) {
                member.post(l -> l.onLeave(self));
            }
            ASCommon.log(LogLevel.INFO, "member " + self + " left metaspace " + shared.name);
            if (shared.manager == this) {
                shared.manager = null;
                for (Metaspace member : shared.members) {
                    if (member.seeds()) {
                        setManager(member);
                        break;
                    }
                }
            }
            dispatcher.shutdown();
        }
    }

    void closed(Space space) {
        spaces.remove(space);
    }

    /**
     * Runs a task on this member's thread, after the tasks queued before it.
     */
    void run(Runnable task) {
        try {
            dispatcher.execute(() -> {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    ASCommon.log(LogLevel.ERROR, "listener of " + self + " failed: " + e);
                }
            });
        } catch (RejectedExecutionException e) {
            // closed meanwhile
        }
    }

    private boolean seeds() {
        for (Space space : spaces) {
            if (space.role == DistributionRole.SEEDER) {
                return true;
            }
        }
        return false;
    }

    private void setManager(Metaspace manager) {
        shared.manager = manager;
        for (Metaspace member : shared.members) {
            member.post(l -> l.onUpdate(manager.self, ManagementRole.MANAGER));
        }
    }

    private void post(Consumer<MetaspaceMemberListener> event) {
        List<MetaspaceMemberListener> now = new ArrayList<>(listeners);
        for (MetaspaceMemberListener listener : now) {
            run(() -> {
                if (listeners.contains(listener)) {
                    event.accept(listener);
                }
            });
        }
    }

    private void checkOpen() throws ASException {
        if (closed) {
            throw new ASException("Metaspace connection is closed");
        }
    }
}
