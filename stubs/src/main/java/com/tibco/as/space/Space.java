/*
 * Stand-in for the data-grid client's space (com.tibco.as.space), written from its callers in this
 * project. A space keeps its tuples in memory, by key, while it has a seeder; put listeners are
 * called on their member's own thread.
 */
package com.tibco.as.space;

import com.tibco.as.space.Member.DistributionRole;
import com.tibco.as.space.event.PutEvent;
import com.tibco.as.space.listener.PutListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One member's handle on a space.
 */
public class Space {
    /**
     * What all members of one space share; guarded by the metaspace's lock.
     */
    static final class Shared {
        final SpaceDef def;
        final Map<List<Object>, Tuple> tuples = new HashMap<>();
        final List<Space> handles = new ArrayList<>();

        Shared(SpaceDef def) {
            this.def = def;
        }
    }

    /** One comparison of a filter: field = "value", joined to the next by AND or OR. */
    private static final Pattern TERM =
            Pattern.compile("\\s*(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')\\s*(?:(AND|OR)\\b|$)", Pattern.CASE_INSENSITIVE);

    private final Metaspace metaspace;
    final Shared shared;
    final DistributionRole role;
    /** Each listener with its filter: alternatives (OR) of field/value lists (AND). */
    private final Map<PutListener, List<List<String[]>>> listeners = new LinkedHashMap<>();
    private boolean closed;

    Space(Metaspace metaspace, Shared shared, DistributionRole role) {
        this.metaspace = metaspace;
        this.shared = shared;
        this.role = role;
    }

    public SpaceDef getSpaceDef() {
        return shared.def;
    }

    /**
     * A space is ready while it has a seeder to hold its data.
     */
    public boolean isReady() {
        synchronized (metaspace.shared) {
            for (Space handle : shared.handles) {
                if (handle.role == DistributionRole.SEEDER) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Stores the tuple under its key and tells every listener whose filter it matches.
     */
    public void put(Tuple tuple) throws ASException {
        synchronized (metaspace.shared) {
            if (closed) {
                throw new ASException("Space is closed");
            }
            if (!isReady()) {
                throw new ASException("Space " + shared.def.getName() + " has no seeder");
            }
            for (FieldDef field : shared.def.getFields()) {
                if (!field.isNullable() && tuple.get(field.getName()) == null) {
                    throw new ASException("Field " + field.getName() + " may not be null");
                }
            }
            List<Object> key = new ArrayList<>();
            for (String name : shared.def.getKey()) {
                Object value = tuple.get(name);
                if (value == null) {
                    throw new ASException("Missing key field " + name);
                }
                key.add(value instanceof byte[] ? Arrays.toString((byte[]) value) : value);
            }
            Tuple stored = tuple.copy();
            shared.tuples.put(key, stored);
            for (Space handle : shared.handles) {
                for (Map.Entry<PutListener, List<List<String[]>>> entry : handle.listeners.entrySet()) {
                    if (matches(entry.getValue(), stored)) {
                        PutListener listener = entry.getKey();
                        Tuple delivered = stored.copy();
                        handle.metaspace.run(() -> {
                            if (handle.isListening(listener)) {
                                listener.onPut(() -> delivered);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Listens to puts from now on that match the filter, e.g. receiver = "m1" OR receiver = "ALL";
     * a null or empty filter matches every put.
     */
    public void listen(PutListener listener, String filter) throws ASException {
        List<List<String[]>> alternatives = new ArrayList<>();
        if (filter != null && !filter.trim().isEmpty()) {
            List<String[]> all = new ArrayList<>();
            alternatives.add(all);
            Matcher term = TERM.matcher(filter);
            int at = 0;
            while (at < filter.length()) {
                term.region(at, filter.length());
                if (!term.lookingAt()) {
                    throw new ASException("Cannot parse filter: " + filter);
                }
                all.add(new String[] {term.group(1), term.group(2) != null ? term.group(2) : term.group(3)});
                if ("OR".equalsIgnoreCase(term.group(4))) {
                    all = new ArrayList<>();
                    alternatives.add(all);
                }
                at = term.end();
            }
        }
        synchronized (metaspace.shared) {
            if (closed) {
                throw new ASException("Space is closed");
            }
            listeners.put(listener, alternatives);
        }
    }

    public void stopListener(PutListener listener) throws ASException {
        synchronized (metaspace.shared) {
            listeners.remove(listener);
        }
    }

    /**
     * Leaves the space; with its last seeder gone, its data is gone too.
     */
    public void closeAll() throws ASException {
        synchronized (metaspace.shared) {
            if (closed) {
                return;
            }
            closed = true;
            listeners.clear();
            shared.handles.remove(this);
            metaspace.closed(this);
            if (!isReady()) {
                shared.tuples.clear();
            }
        }
    }

    private boolean isListening(PutListener listener) {
        synchronized (metaspace.shared) {
            return listeners.containsKey(listener);
        }
    }

    private static boolean matches(List<List<String[]>> alternatives, Tuple tuple) {
        if (alternatives.isEmpty()) {
            return true;
        }
        for (List<String[]> all : alternatives) {
            boolean match = !all.isEmpty();
            for (String[] term : all) {
                Object value = tuple.get(term[0]);
                match &= value != null && term[1].equals(String.valueOf(value));
            }
            if (match) {
                return true;
            }
        }
        return false;
    }
}
