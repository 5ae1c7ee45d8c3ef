/*
 * Tests the Qin-client group provider against a local server. Two participants elect a leader and
 * exchange messages, a member created with a null name is given a name, and a closed connection
 * leaves the factory's list. When the leader closes, leadership passes to the next participant
 * while an observer follows along. Bad arguments fail with set messages, and a duplicate member
 * name fails with a wrapped client exception.
 */
package com.tibco.neo.gms2.qin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.tibco.neo.gms2.GroupEvents.text;
import static org.junit.Assert.fail;

import com.tibco.neo.gms2.GmsRuntimeException;
import com.tibco.neo.gms2.GroupConnection;
import com.tibco.neo.gms2.GroupEvents;
import com.tibco.neo.gms2.GroupConnectionProvider;
import com.tibco.neo.gms2.GroupListener;
import com.tibco.tibems.qin.TibQinException;

import java.util.Properties;

import org.junit.Test;

public class QinGroupConnectionProviderTest {
    @Test
    public void membersJoinElectAndMessage() throws Exception {
        Properties props = new Properties();
        props.setProperty("server_url", "tcp://localhost:7222");
        GroupConnectionProvider provider = new QinGroupConnectionProvider(props, null);
        GroupConnection a = provider.createGroupConnection("g2", "a", GroupConnection.MemberType.PARTICIPANT);
        // A null member name makes the provider pick one, so the checks below use
        // b.getMemberName().
        GroupConnection b = provider.createGroupConnection("g2", null, GroupConnection.MemberType.PARTICIPANT);
        GroupEvents ea = new GroupEvents(), eb = new GroupEvents();
        a.registerListener(ea);
        b.registerListener(eb);
        a.start();
        b.start();
        ea.await("up " + b.getMemberName());
        eb.await("up a");
        // Both members see a as leader, and getMembers counts both participants.
        ea.await("leader a");
        eb.await("leader a");
        assertTrue(a.isLeader());
        assertEquals("a", b.getLeader());
        assertEquals(2, b.getMembers().size());

        a.sendMessage(null, text("all"));
        b.sendMessage("a", text("one"));
        eb.await("message a all");
        ea.await("message " + b.getMemberName() + " one");
        // b hears a's broadcast, but a does not record its own broadcast.
        assertFalse(ea.all.contains("message a all"));

        b.close();
        ea.await("down " + b.getMemberName());
        // Closing removes b from the factory's list of all connections.
        assertFalse(QinGroupConnectionFactory.getAllConnections().contains(b));
        a.close();
    }

    @Test
    public void leaderLeavingHandsOverAndObserversNeverLead() throws Exception {
        Properties props = new Properties();
        props.setProperty("server_url", "tcp://localhost:7222");
        GroupConnectionProvider provider = new QinGroupConnectionProvider(props, null);
        // o is created first but as an observer. p1 is never started here, yet p2 hears it named
        // leader.
        GroupConnection o = provider.createGroupConnection("g8", "o", GroupConnection.MemberType.OBSERVER);
        GroupConnection p1 = provider.createGroupConnection("g8", "p1", GroupConnection.MemberType.PARTICIPANT);
        GroupConnection p2 = provider.createGroupConnection("g8", "p2", GroupConnection.MemberType.PARTICIPANT);
        GroupEvents eo = new GroupEvents(), e2 = new GroupEvents();
        o.registerListener(eo);
        p2.registerListener(e2);
        o.start();
        p2.start();
        e2.await("leader p1");
        // Closing p1 leaves p2 as the only participant, so it leads. The observer hears the change
        // but stays a non-leader.
        p1.close();
        e2.await("down p1");
        e2.await("leader p2");
        eo.await("leader p2");
        assertTrue(p2.isLeader());
        assertFalse(o.isLeader());
        assertEquals(GroupConnection.MemberType.OBSERVER, o.getMemberType());
        o.close();
        p2.close();
    }

    @Test
    public void argumentAndClientErrors() {
        Properties props = new Properties();
        GroupConnectionProvider provider = new QinGroupConnectionProvider(props, null);
        // Each argument check throws IllegalArgumentException with exactly these messages. The
        // missing-properties case builds a provider with null properties inside the call.
        assertError("Missing group name", () -> provider.createGroupConnection(null, "m", GroupConnection.MemberType.PARTICIPANT));
        assertError("Missing member type", () -> provider.createGroupConnection("g9", "m", null));
        assertError("Missing transport properties",
                () -> new QinGroupConnectionProvider(null, null).createGroupConnection("g9", "m", GroupConnection.MemberType.PARTICIPANT));
        GroupConnection m = provider.createGroupConnection("g9", "m", GroupConnection.MemberType.PARTICIPANT);
        // A second member m in g9 while the first is still open must fail with a
        // GmsRuntimeException whose cause is the client's TibQinException.
        try {
            provider.createGroupConnection("g9", "m", GroupConnection.MemberType.PARTICIPANT);
            fail("a second member m");
        } catch (GmsRuntimeException expected) {
            assertTrue(String.valueOf(expected.getCause()), expected.getCause() instanceof TibQinException);
        }
        m.close();
    }

    /**
     * Passes only if the call throws IllegalArgumentException with exactly this message. Reaching
     * fail raises an AssertionError, which the catch does not catch, and other exceptions
     * propagate.
     */
    static void assertError(String message, Runnable call) {
        try {
            call.run();
            fail(message);
        } catch (IllegalArgumentException expected) {
            assertEquals(message, expected.getMessage());
        }
    }
}
