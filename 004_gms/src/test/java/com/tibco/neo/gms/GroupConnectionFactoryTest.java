package com.tibco.neo.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class GroupConnectionFactoryTest {
    /**
     * Callbacks arrive on other threads while the test reads the list, hence the copy-on-write
     * list.
     */
    static class Events implements GroupMembershipListener {
        final List<String> all = new CopyOnWriteArrayList<>();

        public void onMessage(String source, Map<String, String> message) {
            all.add("message " + source + " " + message.get("text"));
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

        public void onNewLeader(String name) {
            all.add("leader " + name);
        }

        /**
         * Polls up to 500 times at 10 ms, about five seconds, then fails, listing every event
         * seen.
         */
        void await(String event) throws InterruptedException {
            for (int i = 0; i < 500 && !all.contains(event); i++) {
                Thread.sleep(10);
            }
            assertTrue(event + " not in " + all, all.contains(event));
        }
    }

    static Map<String, String> text(String text) {
        Map<String, String> message = new HashMap<>();
        message.put("text", text);
        return message;
    }

    @Test
    public void membersJoinElectAndMessageAndRouterDeliversBySubject() throws Exception {
        Properties props = new Properties();
        props.setProperty(TibQinEmsProperties.SERVER_URL_PROP, "tcp://localhost:7222");
        GroupConnection a = GroupConnectionFactory.createGroupConnection(
                new GroupConfigurerImpl("g1", "a", GroupConfigurer.MemberType.PARTICIPANT, props));
        GroupConnection b = GroupConnectionFactory.createGroupConnection(
                new GroupConfigurerImpl("g1", "b", GroupConfigurer.MemberType.PARTICIPANT, props));
        Events ea = new Events(), eb = new Events();
        a.registerListener(ea);
        b.registerListener(eb);
        a.start();
        b.start();
        ea.await("up b");
        eb.await("up a");
        // The test expects a, started first, to be elected and b to learn of it.
        eb.await("leader a");
        assertTrue(a.isLeader());
        assertFalse(b.isLeader());
        assertEquals("a", b.getLeader());

        // A null target sends to the group, so b receives it.
        a.sendMessage(null, text("all"));
        // Naming "a" sends directly to that member.
        b.sendMessage("a", text("one"));
        eb.await("message a all");
        ea.await("message b one");

        MessageRouter router = new MessageRouter(b);
        Events news = new Events(), other = new Events();
        router.registerListener(news, "news");
        router.registerListener(other, "other");
        // Only the listener b registered for "news" receives it; the "other" listener must stay
        // empty.
        new MessageRouter(a).sendMessage("news", "b", text("hi"));
        news.await("message a hi");
        assertTrue(other.all.isEmpty());

        a.close();
        // After a closes, b sees it go down and becomes leader, and the factory no longer lists a.
        eb.await("down a");
        eb.await("leader b");
        assertTrue(b.isLeader());
        assertFalse(GroupConnectionFactory.getAllConnections().contains(a));
        b.close();
    }
}
