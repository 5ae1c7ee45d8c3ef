package com.tibco.neo.gms2.qin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tibco.neo.gms2.GroupConnection;
import com.tibco.neo.gms2.GroupConnectionProvider;
import com.tibco.neo.gms2.GroupListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class QinGroupConnectionProviderTest {
    static class Events implements GroupListener {
        final List<String> all = new CopyOnWriteArrayList<>();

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
    public void membersJoinElectAndMessage() throws Exception {
        Properties props = new Properties();
        props.setProperty("server_url", "tcp://localhost:7222");
        GroupConnectionProvider provider = new QinGroupConnectionProvider(props, null);
        GroupConnection a = provider.createGroupConnection("g2", "a", GroupConnection.MemberType.PARTICIPANT);
        GroupConnection b = provider.createGroupConnection("g2", null, GroupConnection.MemberType.PARTICIPANT);
        Events ea = new Events(), eb = new Events();
        a.registerListener(ea);
        b.registerListener(eb);
        a.start();
        b.start();
        ea.await("up " + b.getMemberName());
        eb.await("up a");
        ea.await("leader a");
        eb.await("leader a");
        assertTrue(a.isLeader());
        assertEquals("a", b.getLeader());
        assertEquals(2, b.getMembers().size());

        a.sendMessage(null, text("all"));
        b.sendMessage("a", text("one"));
        eb.await("message a all");
        ea.await("message " + b.getMemberName() + " one");
        assertFalse(ea.all.contains("message a all"));

        b.close();
        ea.await("down " + b.getMemberName());
        assertFalse(QinGroupConnectionFactory.getAllConnections().contains(b));
        a.close();
    }
}
