/*
 * Tests Provisioner driven by argument strings. errors runs a string through argumentsFrom and
 * provision and returns the first child exception's message, or an empty string on success, while
 * classPath returns the resolved class path. The cases check argument syntax errors, how version
 * and match choose the output release unit, filters on gathering and output, and a missing
 * optional Require-Bundle.
 */
package com.tibco.neo.machine.provisioner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tibco.neo.exception.BaseException;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Malformed arguments name their fault; version matches bound the outputs; filters take members out of the
 * gathering or the output; an optional requirement does not stop the resolve.
 */
public class ProvisionerRulesTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static String errors(String arguments) {
		Provisioner provisioner = new Provisioner();
		provisioner.argumentsFrom(arguments);
		try {
			provisioner.provision();
			return "";
		} catch (ProvisionerException expected) {
			return ((BaseException) expected.getChild(0)).getMessage(true);
		}
	}

	private static File[] classPath(String arguments) throws ProvisionerException {
		Provisioner provisioner = new Provisioner();
		provisioner.argumentsFrom(arguments);
		return provisioner.getClassPath();
	}

	@Test
	public void argumentErrorsMatchesFiltersAndOptionalRequirements() throws Exception {
		// Each pair holds an argument string and a fragment of the error expected for it: a
		// trailing comma, an unknown argument, a missing location, an unknown match rule and an
		// unknown stream.
		String[][] bad = { { "flatten,", "end with a comma" }, { "gatherAll;location=x", "Unknown argument gatherAll" },
				{ "gatherTIBCOInstallation;installHome=x", "gatherTIBCOInstallation;installHome=\"x\" needs the attribute location" },
				{ "outputReleaseUnit;componentID=f.b;version=1.0.0;match=close", "invalid match rule in attribute match" },
				{ "traceTo;stream=file", "invalid stream in attribute stream" } };
		for (String[] c : bad) {
			String message = errors(c[0]);
			assertTrue(c[0] + ": " + message, message.contains(c[1]));
		}

		File home = ProvisionerFixture.installation(temp.newFolder("inst"), "p.a");
		String gather = "gatherTIBCOInstallation;location=\"" + home.toURI() + "\",outputReleaseUnit;componentID=f.b;";
		// f.b is 1.0.0. The open range (1.0.0,2.0.0) excludes it, compatible on 0.9.0 gives
		// [0.9.0,1.0.0), which ends just below it, and greaterOrEqual on 0.9.0 includes it, so
		// provisioning succeeds.
		String[][] outputs = { { "range=\"(1.0.0,2.0.0)\"", "No release unit f.b in range (1.0.0,2.0.0)" },
				{ "version=0.9.0;match=compatible", "No release unit f.b in range [0.9.0,1.0.0)" },
				{ "version=0.9.0;match=greaterOrEqual", "" } };
		for (String[] c : outputs) {
			String message = errors(gather + c[0]);
			assertTrue(c[0] + ": " + message, c[1].isEmpty() ? message.isEmpty() : message.startsWith(c[1]));
		}

		File plugins = new File(home, "plugins");
		String arguments = ProvisionerFixture.arguments(home);
		// Filtering p.a out of the output drops it from the class path but keeps p.b and p.c.
		// Filtering it out of the gathering instead leaves p.c's Require-Bundle on p.a unresolved.
		assertArrayEquals(new File[] { new File(plugins, "p.b_1.0.0"), new File(plugins, "p.c_1.0.0.jar") },
				classPath(arguments + ",outputReleaseUnitMemberFilter;componentID=p.a"));
		String message = errors(arguments + ",gatherReleaseUnitMemberFilter;componentID=p.a");
		assertTrue(message, message.contains("p.c version 1.0.0 at " + new File(plugins, "p.c_1.0.0.jar").toURI() + " did not resolve: missing Require-Bundle: p.a"));

		// With the requirement marked resolution:=optional, the missing bundle does not stop the
		// resolve, and the class path is expected to hold two entries.
		home = ProvisionerFixture.installation(temp.newFolder("opt"), "p.missing;resolution:=optional");
		assertEquals(2, classPath(ProvisionerFixture.arguments(home)).length);
	}
}
