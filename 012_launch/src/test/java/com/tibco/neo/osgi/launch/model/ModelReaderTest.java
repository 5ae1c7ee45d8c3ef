/*
 * Feeds ModelReader machine XMI held in strings, always under the base URI file:/base/machine.xmi,
 * and checks the MachineModel it builds. The first test resolves release-unit member references in
 * two forms: with a Machine root, and inside an XMI wrapper whose first child is a VersionClosure,
 * where the "/1/" prefix selects the second root. Member locations resolve against the
 * installation's installHome. The second test passes faulty machines through the same reader and
 * expects a RuntimeException with one fixed message whose cause's message starts with the fault's
 * text.
 */
package com.tibco.neo.osgi.launch.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.net.URI;

import org.junit.Test;

public class ModelReaderTest {
	private static final String NS = " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
			+ " xmlns:machinemodel=\"http://xsd.tns.tibco.com/corona/models/installation/machinemodel\"";
	private static final String INSTALLATION = "<installations installHome=\"inst/\"><releaseUnits componentID=\"ru\" version=\"1.0.0\">"
			+ "<memberBundles componentID=\"a\" version=\"1.0.0\"/><memberBundles componentID=\"b\" version=\"2.0.0\" unpack=\"true\"/>"
			+ "<memberBundles componentID=\"c\" version=\"1.0.0\" location=\"other/c.jar\"/></releaseUnits></installations>";
	/**
	 * Path to the members of the first release unit of the first installation; appending an index
	 * such as 1 selects member b.
	 */
	private static final String M = "@installations.0/@releaseUnits.0/@memberBundles.";

	/** References resolve in the plain and the closure-wrapped form; members default to <id>_<version>[.jar] under the plug-ins folder. */
	@Test
	public void resolvesReferencesAndMemberLocations() throws Exception {
		MachineModel plain = read("<machinemodel:Machine" + NS + " name=\"m\">" + INSTALLATION
				+ "<runtimes xsi:type=\"machinemodel:OSGiRuntime\" name=\"rt\" releaseUnitMembers=\"//" + M + "0 //" + M + "1 //" + M + "2\"/>"
				+ "<runtimes name=\"other\"/><osProcesses xsi:type=\"machinemodel:JavaProcess\" name=\"p\" runtimes=\"//@runtimes.1\">"
				+ "<systemProperties key=\"x\" value=\"y\"/></osProcesses></machinemodel:Machine>");
		// The test expects installHome "inst/" to be resolved against file:/base/machine.xmi,
		// giving file:/base/inst/, with components/eclipse/plugins/ appended.
		String plugins = "file:/base/inst/components/eclipse/plugins/";
		// a has no unpack, so it is a_1.0.0.jar; b has unpack="true", so it is the folder b_2.0.0
		// with no .jar; c's own location is taken relative to the plug-ins folder.
		assertEquals("[" + plugins + "a_1.0.0.jar, " + plugins + "b_2.0.0, " + plugins + "other/c.jar]", locations(plain, "rt"));
		JavaProcessModel process = (JavaProcessModel) plain.getOSProcess("p");
		// "//@runtimes.1" selects runtimes by index, so the process is bound to the second
		// runtime, "other", and not to the OSGi runtime "rt".
		assertEquals("other", process.getRuntimes().iterator().next().getName());
		assertEquals("y", process.getSystemProperties().get("x"));

		MachineModel wrapped = read("<xmi:XMI xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:componentjar=\"http://xsd.tns.tibco.com/neo/model/componentjar\""
				+ NS + "><componentjar:VersionClosure><members componentID=\"a\" version=\"1.0.0\"/></componentjar:VersionClosure>"
				+ "<machinemodel:Machine name=\"m\">" + INSTALLATION + "<runtimes xsi:type=\"machinemodel:OSGiRuntime\" name=\"rt\""
				+ " releaseUnitMembers=\"/1/" + M + "1\"/></machinemodel:Machine></xmi:XMI>");
		// Only member 1, b, is referenced here, so the list has one entry.
		assertEquals("[" + plugins + "b_2.0.0]", locations(wrapped, "rt"));
	}

	/** Bad models fail with the reader's message and the cause naming the fault. */
	@Test
	public void reportsModelFaults() throws Exception {
		// Member index 3 does not exist, because the installation declares only members 0 to 2.
		String runtime = "<runtimes xsi:type=\"machinemodel:OSGiRuntime\" name=\"rt\" releaseUnitMembers=\"//" + M + "3\"/>";
		// Each pair is the body of a machine element and the text its fault's message must start
		// with.
		String[][] cases = { { INSTALLATION + runtime, "Unresolved release unit member reference //" + M + "3" },
				{ "<runtimes name=\"r\"/><runtimes name=\"r\"/>", "Duplicate runtime name r in the machine model" },
				{ "<installations/>", "An installation has no installHome" },
				{ INSTALLATION.replace("\"ru\"", "\"r u\""), "Invalid component ID \"r u\"" },
				{ "<osProcesses runtimes=\"//@runtimes.0\"/>", "Unresolved runtime reference //@runtimes.0" } };
		for (String[] c : cases) {
			try {
				read("<machinemodel:Machine" + NS + ">" + c[0] + "</machinemodel:Machine>");
				fail(c[1]);
			} catch (RuntimeException e) {
				assertEquals("Cannot read the machine model file:/base/machine.xmi", e.getMessage());
				// Only the leading part of the cause's message is compared, so text the reader
				// adds after it is allowed.
				assertEquals(c[1], e.getCause().getMessage().substring(0, c[1].length()));
			}
		}
	}

	private static MachineModel read(String xml) throws Exception {
		return ModelReader.read(URI.create("file:/base/machine.xmi"), new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	/**
	 * Formats the locations the way List.toString does, for example "[x, y]". A runtime with no
	 * members yields "]" alone, because the opening bracket is only written before the first
	 * member.
	 */
	private static String locations(MachineModel machine, String runtime) {
		StringBuilder b = new StringBuilder();
		for (ReleaseUnitMemberModel member : ((OSGiRuntimeModel) machine.getRuntime(runtime)).getReleaseUnitMembers()) {
			b.append(b.length() == 0 ? "[" : ", ").append(member.getLocation());
		}
		return b.append("]").toString();
	}
}
