package com.tibco.neo.gms;

import com.tibco.tibems.qin.TibQinGroupMembershipListener;

import java.util.Map;

/**
 * Adapts a GroupMembershipListener so the transport delivers member up, down, failed and new
 * leader events as well as messages. Each callback forwards its arguments unchanged, and
 * exceptions thrown by the wrapped listener propagate back to the transport.
 */
public class TibQinGroupMembershipListenerImpl implements TibQinGroupMembershipListener {
    private final GroupMembershipListener membershipListener;

    public TibQinGroupMembershipListenerImpl(GroupMembershipListener membershipListener) {
        this.membershipListener = membershipListener;
    }

    /**
     * The onMessage() method is invoked by a group connection upon receipt of a message.
     *
     * @param source
     *            the source member name
     * @param message
     *            the message received
     */
    @Override
    public void onMessage(String source, Map<String, String> message) {
        membershipListener.onMessage(source, message);
    }

    /**
     * The method is invoked by the group connection when a new member joins the
     * group.
     *
     * @param name
     *            the member name
     */
    @Override
    public void onMemberUp(String name) {
        membershipListener.onMemberUp(name);
    }

    /**
     * The method is invoked by the group connection when a member leaves the
     * group.
     *
     * @param name
     *            the member name
     */
    @Override
    public void onMemberDown(String name) {
        membershipListener.onMemberDown(name);
    }

    /**
     * The method is invoked by the group connection when a member fails and is
     * dropped from the group.
     *
     * @param name
     *            the member name
     */
    @Override
    public void onMemberFailed(String name) {
        membershipListener.onMemberFailed(name);
    }

    /**
     * The method is invoked by the group connection when a new group leader is
     * elected.
     *
     * @param name
     *            the member name
     */
    @Override
    public void onNewLeader(String name) {
        membershipListener.onNewLeader(name);
    }
}
