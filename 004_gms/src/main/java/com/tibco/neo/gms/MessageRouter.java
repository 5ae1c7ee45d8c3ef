package com.tibco.neo.gms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The MessageRouter is a convenience class for dispatching incoming messages to
 * registered GroupListeners based on a subject tag contained in message. A group
 * listener can be registered to receive only messages having a matching subject tag.
 */
public class MessageRouter {
    private static final Logger logger = LoggerFactory.getLogger(MessageRouter.class.getName());

    /**
     * Reserved message key carrying the routing subject. A message without it looks up a null
     * subject; since registerListener rejects null subjects, such messages reach no router
     * listener.
     */
    private static final String SUBJECT_KEY = "_subject";

    /**
     * The subject dispatcher listens for all messages and passes them to registered listeners
     * based on the subject key. It is registered with the GroupConnection while at least one
     * listener is registered with the router.
     */
    private class SubjectDispatcher implements GroupListener {
        /**
         * Dispatches messages to listeners based on subject key.
         */
        public void onMessage(String source, Map<String, String> message) {
            // Listeners are copied under the router lock and called outside it. A callback may
            // then register or unregister listeners without deadlock or concurrent modification of
            // the list being iterated.
            List snapshot = null;
            String subject = message.get(SUBJECT_KEY);
            synchronized (MessageRouter.this) {
                Collection<GroupListener> listeners = MessageRouter.this.listenersBySubject.get(subject);
                if (listeners != null) {
                    snapshot = new ArrayList<>(listeners);
                }
            }

            if (snapshot != null) {
                for (GroupListener listener : (Collection<GroupListener>) snapshot) {
                    try {
                        listener.onMessage(source, message);
                    } catch (Throwable e) {
                        if (MessageRouter.logger.isTraceEnabled()) {
                            MessageRouter.logger.trace(new StringBuilder().append(
                                    "Failed to execute callback ").append(listener.toString()).toString(), e);
                        }
                    }
                }
            }
        }
    }

    private final GroupConnection connection;

    private final GroupListener dispatcher = new SubjectDispatcher();
    /**
     * Invariant: no subject maps to an empty collection. The dispatcher is registered with the
     * connection exactly while this map is non-empty.
     */
    private final Map<String, Collection<GroupListener>> listenersBySubject =
            new HashMap<String, Collection<GroupListener>>();

    /**
     * Creates a MessageRouter instance using the specified connection
     *
     * @param connection the connection to use; must not be null
     * @throws IllegalArgumentException if the connection is null.
     */
    public MessageRouter(GroupConnection connection) {
        if (connection == null) {
            throw new IllegalArgumentException("Missing group connection");
        }
        this.connection = connection;
    }

    /**
     * Registers a listener to receive message only tagged with the specified subject.
     * Multiple listeners may be registered with a given subject.
     *
     * @param listener the callback to fire; must not be null
     * @param subject  the subject; must not be null
     * @throws IllegalArgumentException if the listener or subject is null.
     */
    public synchronized void registerListener(GroupListener listener, String subject) {
        if (listener == null) {
            throw new IllegalArgumentException("Missing listener");
        }
        if (subject == null) {
            throw new IllegalArgumentException("Missing subject");
        }

        Collection<GroupListener> listeners = this.listenersBySubject.get(subject);
        if (listeners == null) {
            // Register the dispatcher only on the empty to non-empty transition, so the connection
            // holds it once however many subjects exist.
            if (this.listenersBySubject.isEmpty()) {
                connection.registerListener(dispatcher);
            }
            listeners = new ArrayList<GroupListener>();
            listeners.add(listener);
            this.listenersBySubject.put(subject, listeners);
        } else {
            // Duplicates are kept: a listener added twice for one subject is called twice per
            // message and needs two unregister calls.
            listeners.add(listener);
        }
    }

    /**
     * Unregisters a listener for messages with the specified subject.
     *
     * @param listener the listener; must not be null.
     * @param subject  the subject; must not be null.
     * @throws IllegalArgumentException if the listener or subject is null.
     */
    public synchronized void unregisterListener(GroupListener listener, String subject) {
        if (listener == null) {
            throw new IllegalArgumentException("Missing listener");
        }

        if (subject == null) {
            throw new IllegalArgumentException("Missing subject");
        }

        Collection<GroupListener> listeners = this.listenersBySubject.get(subject);
        if (listeners != null) {
            // Removes one occurrence only. Unknown subjects or listeners are ignored silently.
            listeners.remove(listener);
            if (listeners.size() == 0) {
                this.listenersBySubject.remove(subject);
                // Last subject gone: detach the dispatcher so the connection stops delivering to
                // this router.
                if (this.listenersBySubject.isEmpty()) {
                    connection.unregisterListener(dispatcher);
                }
            }
        }
    }

    /**
     * Sends a message to group members. Include a destination member name to send a
     * unicast message to a group member. Set the destination member name to
     * null to send a broadcast message to all other group members.
     * <p/>
     * The MessageRouter modifies the specified map by adding a reserved key/value pair. The
     * mapping is defined as SUBJECT_KEY to the specified subject if the subject is defined.
     * Affected map methods include the put() method of the map.
     *
     * @param subject     The subject tag for the message
     * @param destination the destination member name; may be null
     * @param message     the message; must not be null
     * @throws IllegalArgumentException if the message is null
     */
    public synchronized void sendMessage(String subject, String destination, Map<String, String> message) {
        if (message == null) {
            throw new IllegalArgumentException("Missing map");
        }

        if (subject != null) {
            // Writes into the caller's map. With a null subject, any _subject entry already in the
            // map is left as is and still drives routing at the receivers.
            message.put(SUBJECT_KEY, subject);
        }

        connection.sendMessage(destination, message);
    }
}
