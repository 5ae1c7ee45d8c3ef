/*
 * Tests the space-based group provider with two members in one JVM: the first is created from
 * group and member names, the second from a separately connected metaspace. The tests cover
 * election, message routing, stop and restart with listener changes, and the leader handing over
 * on close. They also check that an observer shows up in getMembers but is never reported or
 * elected. A third test runs the command-line tester in a child JVM to check its usage and
 * number-parsing errors.
 */
package com.tibco.neo.gms2.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.tibco.neo.gms2.GroupEvents.text;

import com.tibco.as.space.MemberDef;
import com.tibco.as.space.Metaspace;
import com.tibco.as.space.Tuple;
import com.tibco.neo.gms2.GroupConnection;
import com.tibco.neo.gms2.GroupEvents;
import com.tibco.neo.gms2.GroupListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TibAsGroupConnectionProviderTest {
    @Test
    public void membersJoinElectAndMessage() throws Exception {
        Properties props = new Properties();
        props.setProperty(TibAsGroupConnectionProvider.AS_LOG_LEVEL_PROPERTY, "NONE");
        TibAsGroupConnectionProvider provider = new TibAsGroupConnectionProvider(props);
        GroupConnection a = provider.createGroupConnection("g3", "a", GroupConnection.MemberType.PARTICIPANT);
        // A second member in this JVM connects its own metaspace (the provider reuses this JVM's).
        Metaspace second = Metaspace.connect("g3", MemberDef.create().setMemberName("b")
                .setContext(Tuple.create().putString("distRole", "seeder")));
        // This overload takes an already connected metaspace instead of a group and member name.
        GroupConnection b = provider.createGroupConnection(second, GroupConnection.MemberType.PARTICIPANT);
        GroupEvents ea = new GroupEvents(), eb = new GroupEvents();
        a.registerListener(ea);
        b.registerListener(eb);
        a.start();
        b.start();
        ea.await("leader a");
        ea.await("up b");
        eb.await("up a");
        eb.await("up b");
        // a started first and is the leader, and b reports a by name through getLeader.
        assertTrue(a.isLeader());
        assertFalse(b.isLeader());
        assertEquals("a", b.getLeader());

        // A null target broadcasts, and "one" is addressed to a only. b must hear a's broadcast
        // but must not record its own message to a.
        a.sendMessage(null, text("all"));
        b.sendMessage("a", text("one"));
        eb.await("message a all");
        ea.await("message b one");
        assertFalse(eb.all.contains("message b one"));

        GroupEvents gone = new GroupEvents();
        b.registerListener(gone);
        b.stop(); // while stopped b hears no message; after start() its unregistered listener hears none
        a.sendMessage("b", text("stopped"));
        b.start();
        b.unregisterListener(gone);
        a.sendMessage("b", text("started"));
        a.sendMessage("b", text("last"));
        // "last" is sent after "stopped" and "started", so waiting for it gives the earlier
        // messages time to arrive before the absence checks below.
        eb.await("message a last");
        assertFalse(eb.all.contains("message a stopped"));
        assertFalse(gone.all.contains("message a started"));

        // Closing the leader must reach b as a down event and then make b the leader.
        a.close();
        eb.await("down a");
        eb.await("leader b");
        assertTrue(b.isLeader());
        b.close();
    }

    @Test
    public void observersAreNotReportedAndNeverLead() throws Exception {
        Properties props = new Properties();
        props.setProperty(TibAsGroupConnectionProvider.AS_LOG_LEVEL_PROPERTY, "NONE");
        TibAsGroupConnectionProvider provider = new TibAsGroupConnectionProvider(props);
        GroupConnection a = provider.createGroupConnection("g6", "a", GroupConnection.MemberType.PARTICIPANT);
        Metaspace leech = Metaspace.connect("g6", MemberDef.create().setMemberName("o")
                .setContext(Tuple.create().putString("distRole", "leech")));
        GroupConnection o = provider.createGroupConnection(leech, GroupConnection.MemberType.OBSERVER);
        GroupEvents ea = new GroupEvents(), eo = new GroupEvents();
        a.registerListener(ea);
        o.registerListener(eo);
        a.start();
        o.start();
        ea.await("leader a");
        eo.await("up a");
        // Polls up to about five seconds until a lists the observer among its members.
        for (int i = 0; i < 500 && !a.getMembers().contains("o"); i++) {
            Thread.sleep(10); // a has seen o join
        }
        assertTrue(a.getMembers().contains("o"));
        // Although a lists o as a member, neither listener got an up event for o.
        assertFalse(ea.all.contains("up o"));
        assertFalse(eo.all.contains("up o"));
        // The observer still sees a as leader, and after a closes it does not take over.
        assertEquals("a", o.getLeader());
        a.close();
        eo.await("down a");
        assertFalse(o.isLeader());
        o.close();
    }

    @Test(timeout = 60000)
    public void testerPrintsItsUsageForBadArguments() throws Exception {
        // A -group with no value and an unknown flag both print usage and exit 0. A non-numeric
        // -timeout exits 1 with a NumberFormatException in the output.
        assertEquals("0 Usage", tester("-group"));
        assertEquals("0 Usage", tester("-bogus"));
        assertEquals("1 NumberFormatException", tester("-timeout", "x"));
    }

    /** Runs GroupConnectionTester: its exit code, then which of the two marks its error output holds. */
    static String tester(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), GroupConnectionTester.class.getName()));
        command.addAll(Arrays.asList(args));
        // Merging standard error into standard output and reading all of it before waitFor keeps
        // the child from blocking on a full pipe. readAllBytes returns only at end of stream.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        // For example, exit 0 with usage text gives "0 Usage", and exit 1 with a stack trace gives
        // "1 NumberFormatException".
        return process.exitValue() + (output.contains("Usage:") ? " Usage" : "")
                + (output.contains("NumberFormatException") ? " NumberFormatException" : "");
    }
}
