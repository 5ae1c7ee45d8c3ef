/*
 * Forwards each QIN membership callback to a GroupListener, passing the member name or message map
 * through unchanged. Each callback makes exactly one call with the same arguments.
 */
package com.tibco.neo.gms2.qin;

import com.tibco.neo.gms2.GroupListener;
import com.tibco.tibems.qin.TibQinGroupMembershipListener;

import java.util.Map;

class QinGroupListenerProxy  implements TibQinGroupMembershipListener {

    /**
     * Receives every forwarded event; QinGroupConnectionProxy supplies it at registration.
     */
    private final GroupListener listener;

    QinGroupListenerProxy(GroupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMessage(String sourceMemberName, Map<String, String> map) {
        listener.onMessage(sourceMemberName, map);
    }

    @Override
    public void onMemberUp(String memberName) {
        listener.onMemberUp(memberName);
    }

    @Override
    public void onMemberDown(String memberName) {
        listener.onMemberDown(memberName);
    }

    @Override
    public void onMemberFailed(String memberName) {
        listener.onMemberFailed(memberName);
    }

    @Override
    public void onNewLeader(String memberName) {
        listener.onNewLeader(memberName);
    }
}
