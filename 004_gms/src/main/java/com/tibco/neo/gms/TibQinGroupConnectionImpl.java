/*
 * Adapts a TibQinGroupConnection to the GroupConnection interface by forwarding each call to the
 * wrapped connection and rethrowing its checked TibQinException as the unchecked
 * GmsRuntimeException. Listeners are wrapped in TibQin listener adapters, and each wrapper is kept
 * in a map keyed by the caller's listener so that unregistering can hand the same wrapper instance
 * back to the connection.
 */
package com.tibco.neo.gms;

import com.tibco.tibems.qin.TibQinException;
import com.tibco.tibems.qin.TibQinGroupConnection;
import com.tibco.tibems.qin.TibQinGroupListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class TibQinGroupConnectionImpl implements GroupConnection {
    /**
     * Unregistering must pass the transport the exact wrapper that was registered, so the wrapper
     * is looked up here by the caller's listener.
     */
    private final Map<GroupListener, TibQinGroupListener> listenerMap = new HashMap<>();

    private final TibQinGroupConnection connection;
    /**
     * Tracks only this object's own start and stop calls; it is not read back from the wrapped
     * connection.
     */
    private boolean started = false;

    public TibQinGroupConnectionImpl(TibQinGroupConnection connection){
        this.connection = connection;
        started = false;
    }

    @Override
    public void start() {
        try {
            connection.start();
            // Set only after start returns, so a start that throws leaves the flag unchanged.
            started = true;
        } catch (TibQinException e) {
            throw new GmsRuntimeException(e);
        }
    }

    @Override
    public void stop() {
        try {
            connection.stop();
            started = false;
        } catch (TibQinException e) {
            throw new GmsRuntimeException(e);
        }
    }

    @Override
    public void close() {
        connection.close();
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void registerListener(GroupListener listener) {
        TibQinGroupListener tibListener;
        // Membership listeners get a wrapper that also forwards member up, down, failed and
        // new-leader events; other listeners receive only messages.
        if (listener instanceof GroupMembershipListener) {
            GroupMembershipListener membershipListener = (GroupMembershipListener)listener;
            tibListener = new TibQinGroupMembershipListenerImpl(membershipListener);
        } else {
            tibListener = new TibQinGroupListenerImpl(listener);
        }
        listenerMap.put(listener, tibListener);
        try {
            connection.registerListener(tibListener);
        } catch (TibQinException e) {
            throw new GmsRuntimeException(e);
        }
    }

    @Override
    public void unregisterListener(GroupListener listener) {
        try {
            connection.unregisterListener(listenerMap.get(listener));
        } catch (TibQinException e) {
            throw new GmsRuntimeException(e);
        }
        // The mapping is dropped only after unregistration succeeds, so if it throws, the wrapper
        // can still be found on a later attempt.
        listenerMap.remove(listener);
    }

    @Override
    public void sendMessage(String destination, Map<String, String> message) {
        try {
            connection.sendMessage(destination, message);
        } catch (TibQinException e) {
            throw new GmsRuntimeException(e);
        }
    }

    @Override
    public String getLeader() {
        try {
            return connection.getLeader();
        } catch (TibQinException e) {
            throw new GmsRuntimeException(e);
        }
    }

    @Override
    public boolean isLeader() {
        try {
            return connection.isLeader();
        } catch (TibQinException e) {
            throw new GmsRuntimeException(e);
        }
    }

    @Override
    public Collection<String> getMembers() {
        try {
            return connection.getMembers();
        } catch (TibQinException e) {
            throw new GmsRuntimeException(e);
        }
    }
}
