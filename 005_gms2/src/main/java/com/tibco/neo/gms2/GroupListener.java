/*
 * Receives group events: messages with the sender's name and string fields, member up, down or
 * failed notices, and new-leader names.
 */
package com.tibco.neo.gms2;

import java.util.Map;

public interface GroupListener {

    void onMessage(String sender, Map<String, String> fields);

    void onMemberDown(String name);

    void onMemberUp(String name);

    void onMemberFailed(String name);

    void onNewLeader(String leader);

}
