package com.tibco.neo.gms2.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tibco.as.space.MemberDef;
import com.tibco.as.space.Metaspace;
import com.tibco.as.space.Tuple;
import com.tibco.neo.gms2.GroupConnection;
import com.tibco.neo.gms2.GroupListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class TibAsGroupConnectionProviderTest {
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
        props.setProperty(TibAsGroupConnectionProvider.AS_LOG_LEVEL_PROPERTY, "NONE");
        TibAsGroupConnectionProvider provider = new TibAsGroupConnectionProvider(props);
        GroupConnection a = provider.createGroupConnection("g3", "a", GroupConnection.MemberType.PARTICIPANT);
        // A second member in this JVM connects its own metaspace (the provider reuses this JVM's).
        Metaspace second = Metaspace.connect("g3", MemberDef.create().setMemberName("b")
                .setContext(Tuple.create().putString("distRole", "seeder")));
        GroupConnection b = provider.createGroupConnection(second, GroupConnection.MemberType.PARTICIPANT);
        Events ea = new Events(), eb = new Events();
        a.registerListener(ea);
        b.registerListener(eb);
        a.start();
        b.start();
        ea.await("leader a");
        ea.await("up b");
        eb.await("up a");
        eb.await("up b");
        assertTrue(a.isLeader());
        assertFalse(b.isLeader());
        assertEquals("a", b.getLeader());

        a.sendMessage(null, text("all"));
        b.sendMessage("a", text("one"));
        eb.await("message a all");
        ea.await("message b one");
        assertFalse(eb.all.contains("message b one"));

        a.close();
        eb.await("down a");
        eb.await("leader b");
        assertTrue(b.isLeader());
        b.close();
    }
}
