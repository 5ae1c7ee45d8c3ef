/*
 * Implements GroupListener by turning each callback into a short string such as "up b" or "message
 * a hi" and adding it to one shared list. Tests then call await to poll that list for an expected
 * string, and text builds the one-field map that sendMessage takes.
 */
package com.tibco.neo.gms2;

import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records the events a group member hears, for the providers' tests (006, 007, 008). */
public class GroupEvents implements GroupListener {
    /**
     * A copy-on-write list, so the test thread can call contains or toString while callbacks keep
     * appending without a ConcurrentModificationException.
     */
    public final List<String> all = new CopyOnWriteArrayList<>();

    public void onMessage(String sender, Map<String, String> fields) {
        all.add("message " + sender + " " + fields.get("text"));
    }

    public void onMemberUp(String name) {
        all.add("up " + name);
    }

    public void onMemberDown(String name) {
        all.add("down " + name);
    }

    public void onMemberFailed(String name) {
        all.add("failed " + name);
    }

    public void onNewLeader(String leader) {
        all.add("leader " + leader);
    }

    /**
     * Polls every 10 ms for at most 500 rounds, about five seconds, then fails with the whole list
     * in the message if the event never came.
     */
    public void await(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !all.contains(event); i++) {
            Thread.sleep(10);
        }
        assertTrue(event + " not in " + all, all.contains(event));
    }

    public static Map<String, String> text(String text) {
        Map<String, String> message = new HashMap<>();
        message.put("text", text);
        return message;
    }
}
