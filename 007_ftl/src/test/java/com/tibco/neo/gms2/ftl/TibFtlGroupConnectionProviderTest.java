/*
 * Tests the FTL group provider against a local realm server, playing the other members by hand. A
 * raw realm client joins the group with its own member descriptor, and it publishes or subscribes
 * to group messages shaped like the connection's. The first test covers join, leadership, routing
 * by the member field and a's message to b. The second covers leadership moving on when a member
 * leaves, failed-member advisories published on the advisory endpoint, and a lone observer that
 * hears itself yet never leads.
 */
package com.tibco.neo.gms2.ftl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tibco.ftl.EventQueue;
import com.tibco.ftl.FTL;
import com.tibco.ftl.FTLException;
import com.tibco.ftl.Message;
import com.tibco.ftl.Publisher;
import com.tibco.ftl.Realm;
import com.tibco.ftl.TibProperties;
import com.tibco.ftl.group.Group;
import com.tibco.ftl.group.GroupFactory;
import com.tibco.neo.gms2.GroupConnection;
import com.tibco.neo.gms2.GroupEvents;
import com.tibco.neo.gms2.GroupListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class TibFtlGroupConnectionProviderTest {
    /** Sends a group message the way another member's TibFtlGroupConnection does. */
    static void send(Realm realm, Publisher publisher, String member, String text) throws FTLException {
        // The member field holds the target name or "all", name is group_message and text is the
        // body. Those are the fields the subscriber's matcher below and the connection under test
        // look at.
        Message message = realm.createMessage(null);
        message.setString("member", member);
        message.setString("name", "group_message");
        message.setString("text", text);
        publisher.send(message);
    }

    @Test
    public void membersJoinElectAndMessage() throws Exception {
        String url = "http://localhost:8080";
        Properties props = new Properties();
        props.setProperty(TibFtlRealm.FTL_REALM_SERVER, url);
        props.setProperty(TibFtlRealm.FTL_APP_NAME, "gms");
        props.setProperty(TibFtlRealm.FTL_PUBLISH_ENDPOINT, "ep");
        props.setProperty(TibFtlRealm.FTL_SUBSCRIBE_ENDPOINT, "ep");
        GroupConnection a = new TibFtlGroupConnectionProvider(props)
                .createGroupConnection("g4", "a", GroupConnection.MemberType.PARTICIPANT);
        GroupEvents ea = new GroupEvents();
        a.registerListener(ea);
        a.start();
        ea.await("up a");
        ea.await("leader a");
        assertTrue(a.isLeader());

        // Member b is another client of the realm server, as a second process would be.
        Realm realm = FTL.connectToRealmServer(url, "gms", FTL.createProperties());
        List<String> got = new CopyOnWriteArrayList<>();
        EventQueue queue = realm.createEventQueue();
        // The matcher lets through only messages whose name field is group_message. Each callback
        // stores the text form of the first message of the batch for the string checks further
        // down.
        queue.addSubscriber(realm.createSubscriber("ep", realm.createContentMatcher("{\"name\":\"group_message\"}")),
                (messages, q) -> got.add(messages.get(0).toString()));
        TibProperties groupProps = FTL.createProperties();
        // The node-name in this descriptor is the name a reports in its up and down events for b.
        Message descriptor = realm.createMessage("identifier_format");
        descriptor.setString("node-name", "b");
        groupProps.set("com.tibco.ftl.group.memberdescriptor", descriptor);
        Group b = GroupFactory.join(realm, "g4", groupProps);
        ea.await("up b");

        Publisher publisher = realm.createPublisher("ep");
        send(realm, publisher, "all", "all");
        send(realm, publisher, "a", "one");
        // Addressed to c, which is not a, so a must drop it. "last" follows it, so seeing "last"
        // means "other" had its chance to arrive.
        send(realm, publisher, "c", "other");
        send(realm, publisher, "all", "last");
        ea.await("message all all");
        ea.await("message a one");
        ea.await("message all last");
        assertFalse(ea.all.contains("message c other"));
        assertEquals("a", a.getLeader());

        Map<String, String> hi = new HashMap<>();
        hi.put("text", "hi");
        a.sendMessage("b", hi);
        // This queue delivers only when dispatched. The test pumps it up to ten times, half a
        // second each, until a message to b shows up.
        for (int i = 0; i < 10 && !got.toString().contains("member=b"); i++) {
            queue.dispatch(0.5);
        }
        // The expected text shows that a's sendMessage puts the target b in member and
        // group_message in name, beside the map's text.
        assertTrue(got.toString(), got.toString().contains("member=b, name=group_message, text=hi"));

        // b leaving must reach a as a down event, and stopping a then leaves it not started.
        b.leave();
        ea.await("down b");
        a.stop();
        assertFalse(a.isStarted());
    }

    @Test
    public void leaderLeavingElectsTheNextMemberAndFailuresAreReported() throws Exception {
        String url = "http://localhost:8080";
        Properties props = new Properties();
        props.setProperty(TibFtlRealm.FTL_REALM_SERVER, url);
        props.setProperty(TibFtlRealm.FTL_APP_NAME, "gms");
        props.setProperty(TibFtlRealm.FTL_PUBLISH_ENDPOINT, "ep");
        props.setProperty(TibFtlRealm.FTL_SUBSCRIBE_ENDPOINT, "ep");
        TibFtlGroupConnectionProvider provider = new TibFtlGroupConnectionProvider(props);
        // b, another client of the realm server, joins first and leads
        Realm other = FTL.connectToRealmServer(url, "gms", FTL.createProperties());
        TibProperties groupProps = FTL.createProperties();
        groupProps.set("com.tibco.ftl.group.memberdescriptor", descriptor(other, "b"));
        Group b = GroupFactory.join(other, "g7", groupProps);
        GroupConnection a = provider.createGroupConnection("g7", "a", GroupConnection.MemberType.PARTICIPANT);
        GroupEvents ea = new GroupEvents();
        a.registerListener(ea);
        a.start();
        ea.await("up b");
        b.leave();
        ea.await("down b");
        // With b gone, a is the only member left and is elected.
        ea.await("leader a");
        assertTrue(a.isLeader());
        // isLeader already holds here, but getLeader is polled for up to about five seconds.
        for (int i = 0; i < 500 && !"a".equals(a.getLeader()); i++) {
            Thread.sleep(10); // its own LEADER_UPDATE announcement
        }
        assertEquals("a", a.getLeader());

        // a member that failed, and a status while the group server is unavailable (ignored)
        Realm realm = TibFtlRealm.getRealm(null);
        Publisher advisories = realm.createPublisher("_advisoryEndpoint");
        // c's status carries group_server_available 0 and d's carries 1. Only d may be reported,
        // and d is sent second, so by the time "failed d" arrives c has been passed over.
        advisories.send(status(realm, "c", 0));
        advisories.send(status(realm, "d", 1));
        ea.await("failed d");
        assertFalse(ea.all.contains("failed c"));
        // a second entry without a descriptor is no event of the entry before it
        Message twoEntries = status(realm, "e", 1), bare = realm.createMessage(null);
        bare.setLong("group_member_event", 2);
        // The list keeps e's own entry first and adds bare, which has the event field but no
        // descriptor. e must still be reported exactly once.
        twoEntries.setMessageArray("group_member_status_list", new Message[] {twoEntries.getMessageArray("group_member_status_list")[0], bare});
        advisories.send(twoEntries);
        // f is sent after the two-entry advisory, so "failed f" arriving means that advisory was
        // handled before "failed e" is counted.
        advisories.send(status(realm, "f", 1));
        ea.await("failed f");
        assertEquals(1, Collections.frequency(ea.all, "failed e"));
        a.stop();

        // an observer, even alone, never leads
        GroupConnection o = provider.createGroupConnection("g7o", "o", GroupConnection.MemberType.OBSERVER);
        GroupEvents eo = new GroupEvents();
        o.registerListener(eo);
        o.start();
        Map<String, String> sentinel = new HashMap<>();
        sentinel.put("text", "sentinel");
        // A message o sends to itself serves as a marker. Once it is heard, the check for "up o"
        // and against "leader o" runs.
        o.sendMessage("o", sentinel);
        eo.await("message o sentinel");
        assertTrue(eo.all.toString(), eo.all.contains("up o") && !eo.all.contains("leader o"));
        assertFalse(o.isLeader());
        o.stop();
    }

    /**
     * Builds an identifier_format message whose node-name is the name the group reports for that
     * member.
     */
    static Message descriptor(Realm realm, String name) throws FTLException {
        Message descriptor = realm.createMessage("identifier_format");
        descriptor.setString("node-name", name);
        return descriptor;
    }

    /** A GROUP_STATUS advisory telling that member was disconnected. */
    static Message status(Realm realm, String member, long serverAvailable) throws FTLException {
        // One status-list entry whose descriptor names the member. group_server_available is
        // passed straight through and is 0 or 1 in these tests.
        Message entry = realm.createMessage(null);
        entry.setLong("group_member_event", 2);
        entry.setMessage("group_member_descriptor", descriptor(realm, member));
        Message status = realm.createMessage(null);
        status.setString("name", "GROUP_STATUS");
        status.setLong("group_server_available", serverAvailable);
        status.setMessageArray("group_member_status_list", new Message[] {entry});
        return status;
    }
}
