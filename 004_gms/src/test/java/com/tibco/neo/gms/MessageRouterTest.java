/*
 * Tests MessageRouter against a group server. Each message must reach only its subject's listener,
 * exactly once, even after the router is emptied and refilled. An observer member never leads, and
 * MessageRouter and GroupConfigurerImpl reject missing arguments with fixed
 * IllegalArgumentException texts. Each test uses its own group name, so members from one test do
 * not join another.
 */
package com.tibco.neo.gms;

import static com.tibco.neo.gms.GroupConnectionFactoryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.neo.gms.GroupConfigurer.MemberType;
import com.tibco.neo.gms.GroupConnectionFactoryTest.Events;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * The router's dispatcher is attached once and detached with the last listener; observers
 * never lead; the argument errors of the router and the configurer.
 */
public class MessageRouterTest {
    /**
     * Uses the same server URL as GroupConnectionFactoryTest.
     */
    static GroupConnection connect(String group, String member, MemberType type) {
        Properties props = new Properties();
        props.setProperty(TibQinEmsProperties.SERVER_URL_PROP, "tcp://localhost:7222");
        return GroupConnectionFactory.createGroupConnection(new GroupConfigurerImpl(group, member, type, props));
    }

    @Test
    public void routerDeliversEachMessageOnceToItsSubjectOnly() throws Exception {
        GroupConnection a = connect("r1", "a", MemberType.PARTICIPANT);
        GroupConnection b = connect("r1", "b", MemberType.PARTICIPANT);
        Events all = new Events(), x = new Events(), y = new Events();
        b.registerListener(all);
        MessageRouter router = new MessageRouter(b);
        router.registerListener(x, "x");
        router.registerListener(y, "y");
        a.start();
        b.start();
        MessageRouter sender = new MessageRouter(a);
        Map<String, String> first = text("1");
        sender.sendMessage("x", "b", first);
        // sendMessage stores the subject in the caller's own map under "_subject".
        assertEquals("x", first.get("_subject"));
        x.await("message a 1");
        router.unregisterListener(x, "x");
        router.unregisterListener(y, "y");
        router.registerListener(x, "x"); // the router is empty in between: its dispatcher is attached anew
        sender.sendMessage("x", "b", text("2"));
        a.sendMessage("b", text("no subject"));
        // Waiting for this later message gives message 2 time to arrive. The next check then shows
        // x got each routed message once and never the one without a subject.
        all.await("message a no subject");
        assertEquals(Arrays.asList("message a 1", "message a 2"), x.all);
        // y was unregistered before message 2, and message 1 was sent to subject x.
        assertTrue(y.all.isEmpty());
        a.close();
        b.close();
    }

    @Test
    public void anObserverNeverLeads() throws Exception {
        GroupConnection observer = connect("r2", "o", MemberType.OBSERVER);
        GroupConnection participant = connect("r2", "p", MemberType.PARTICIPANT);
        Events events = new Events();
        observer.registerListener(events);
        observer.start();
        // The observer only watches p become leader and never takes the role itself.
        events.await("leader p");
        assertFalse(observer.isLeader());
        participant.close();
        events.await("down p");
        // With only the observer left there is no leader, so getLeader returns null.
        assertNull(observer.getLeader());
        observer.close();
    }

    @Test
    public void argumentErrors() {
        GroupConnection a = connect("r3", "a", MemberType.PARTICIPANT);
        final MessageRouter router = new MessageRouter(a);
        final Properties props = new Properties();
        assertError("Missing group connection", () -> new MessageRouter(null));
        assertError("Missing listener", () -> router.registerListener(null, "x"));
        assertError("Missing subject", () -> router.registerListener(new Events(), null));
        assertError("Missing subject", () -> router.unregisterListener(new Events(), null));
        // The null target is accepted; only the null map is rejected.
        assertError("Missing map", () -> router.sendMessage("x", null, null));
        assertError("Missing group name", () -> new GroupConfigurerImpl(null, "m", MemberType.PARTICIPANT, props));
        assertError("Missing member name", () -> new GroupConfigurerImpl("g", null, MemberType.PARTICIPANT, props));
        assertError("Missing member type", () -> new GroupConfigurerImpl("g", "m", null, props));
        assertError("Missing transport properties", () -> new GroupConfigurerImpl("g", "m", MemberType.PARTICIPANT, null));
        a.close();
    }

    /**
     * fail throws an AssertionError, which this catch does not take, so a call that does not throw
     * fails the test with the expected message.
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
