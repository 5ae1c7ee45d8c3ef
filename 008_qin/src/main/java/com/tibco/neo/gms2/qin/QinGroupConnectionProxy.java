/*
 * Adapts a QIN group connection to the GroupConnection interface by forwarding each call to the
 * wrapped connection and rethrowing any TibQinException as an unchecked GmsRuntimeException. Group
 * name, member name and member type are stored at construction and returned from those fields, not
 * asked of QIN. Each listener is wrapped in a QinGroupListenerProxy, and the wrapper is kept so
 * that unregistering can give QIN the same object it registered. A started flag records the
 * outcome of the last successful start or stop.
 */
package com.tibco.neo.gms2.qin;

import com.tibco.neo.gms2.GmsRuntimeException;
import com.tibco.neo.gms2.GroupConnection;
import com.tibco.neo.gms2.GroupListener;
import com.tibco.tibems.qin.TibQinException;
import com.tibco.tibems.qin.TibQinGroupConnection;
import com.tibco.tibems.qin.TibQinGroupListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides a implementation of the {@link GroupConnection} interface that wraps Tibco QIN
 */
public class QinGroupConnectionProxy implements GroupConnection {
    private final TibQinGroupConnection qinConnection;
    /**
     * Keys are the caller's listeners and values the wrappers given to QIN; registering the same
     * listener twice replaces the stored wrapper with the newer one.
     */
    private final Map<GroupListener, TibQinGroupListener> listeners = new HashMap<GroupListener, TibQinGroupListener>();
    private final String groupName;
    private final String memberName;
    private final MemberType memberType;
    /**
     * Changes only after the wrapped start or stop returns normally, so a failed call leaves the
     * previous value; close does not reset it.
     */
    private boolean started = false;

    /**
     * Constructs the instance
     *
     * @param groupName    the group name
     * @param memberName   the member name
     * @param memberType   the member type
     * @param qinConnection the underlying implementation
     */
    public QinGroupConnectionProxy(String groupName, String memberName, MemberType memberType, TibQinGroupConnection qinConnection) {
        this.groupName = groupName;
        this.memberName = memberName;
        this.memberType = memberType;
        this.qinConnection = qinConnection;
        this.started = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MemberType getMemberType() {
        return memberType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getGroupName() {
        return groupName;
    }

    /**
     * {@inheritDoc}
     */
    public String getMemberName() {
        return memberName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start() {
        try {
            qinConnection.start();
            // Placed after the call so that an exception from QIN skips this assignment.
            started = true;
        } catch (TibQinException e) {
            throw new GmsRuntimeException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {
        try {
            qinConnection.stop();
            started = false;
        } catch (TibQinException e) {
            throw new GmsRuntimeException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        // Unlike the other operations, this one neither catches a TibQinException nor touches the
        // started flag.
        qinConnection.close();
    }

    /**
     * Answers from the local flag only and does not query QIN.
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerListener(GroupListener listener) {
        // Each call builds a new wrapper, so QIN sees a distinct listener object per registration.
        TibQinGroupListener qinListener = new QinGroupListenerProxy(listener);
        listeners.put(listener, qinListener);
        try {
            qinConnection.registerListener(qinListener);
        } catch (TibQinException e) {
            throw new GmsRuntimeException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterListener(GroupListener listener) {
        try {
            // QIN must receive the wrapper created at registration rather than the caller's
            // listener; the map entry is dropped only after QIN accepts the call, so a failure
            // keeps the mapping in place.
            qinConnection.unregisterListener(listeners.get(listener));
        } catch (TibQinException e) {
            throw new GmsRuntimeException(e);
        }
        listeners.remove(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendMessage(String targetMember, Map<String, String> map) {
        try {
            // The message map is handed to QIN as given, with no conversion.
            qinConnection.sendMessage(targetMember, map);
        } catch (TibQinException e) {
            throw new GmsRuntimeException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLeader() {
        try {
            return qinConnection.getLeader();
        } catch (TibQinException e) {
            throw new GmsRuntimeException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLeader() {
        try {
            return qinConnection.isLeader();
        } catch (TibQinException e) {
            throw new GmsRuntimeException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<String> getMembers() {
        try {
            // The collection returned is QIN's own result, with no copy made here.
            return qinConnection.getMembers();
        } catch (TibQinException e) {
            throw new GmsRuntimeException(e);
        }
    }


}
