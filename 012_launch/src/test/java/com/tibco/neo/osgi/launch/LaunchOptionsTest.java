/*
 * Checks the cases where the launcher must refuse to launch. Launch.main reports argument errors
 * on System.err, which main() captures. OSProcessLaunch and RuntimeLaunch throw LaunchException
 * with the underlying reason as its cause. The test also checks which system properties remain set
 * after each failure.
 */
package com.tibco.neo.osgi.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LaunchOptionsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The test sets these properties for the whole JVM, so they are cleared after each run.
	 */
	@After
	public void clearProperties() {
		System.clearProperty("neo.launch.test");
		System.clearProperty("osgi.neo.test");
	}

	/**
	 * -runtime/-osprocess need an earlier -machine and a value; only Java processes and OSGi runtimes launch;
	 * a Java process sets its system properties first; a failed framework start restores the osgi.* properties.
	 */
	@Test
	public void rejectsWhatCannotBeLaunched() throws Exception {
		File machine = tmp.newFile("machine.xmi");
		// The model has an OSGi runtime "nofw" with no framework member and a plain runtime. It
		// also has a Java process "jp" hosting the plain runtime with one system property, and a
		// native process.
		Files.write(machine.toPath(), ("<machinemodel:Machine xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:machinemodel=\"http://xsd.tns.tibco.com/corona/models/installation/machinemodel\" name=\"m\">"
				+ "<installations installHome=\"inst/\"><releaseUnits componentID=\"ru\" version=\"1.0.0\">"
				+ "<memberBundles componentID=\"t.b\" version=\"1.0.0\"/></releaseUnits></installations>"
				+ "<runtimes xsi:type=\"machinemodel:OSGiRuntime\" name=\"nofw\" releaseUnitMembers=\"//@installations.0/@releaseUnits.0/@memberBundles.0\"/>"
				+ "<runtimes name=\"plain\"/><osProcesses xsi:type=\"machinemodel:JavaProcess\" name=\"jp\" runtimes=\"//@runtimes.1\">"
				+ "<systemProperties key=\"neo.launch.test\" value=\"set\"/></osProcesses><osProcesses name=\"native\"/>"
				+ "</machinemodel:Machine>").getBytes(StandardCharsets.UTF_8));
		URI uri = machine.toURI();

		// -runtime comes before any -machine.
		assertTrue(main("-runtime", "nofw").contains("No machine model given"));
		// -machine ends the arguments without its value.
		assertTrue(main("-machine").contains("Unexpected end of arguments"));
		assertTrue(main("-machine", uri.toString(), "-osprocess", "native").contains("only Java processes are supported"));

		try {
			// jp hosts runtime index 1, the plain runtime, which is not an OSGi runtime.
			new OSProcessLaunch(uri, "jp").start();
			fail();
		} catch (LaunchException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Cannot start the Java process jp"));
			assertTrue(e.getCause().getMessage().endsWith("only OSGi runtimes are supported"));
		}
		// The process's system property stays set, so it was applied before the runtime was
		// rejected.
		assertEquals("set", System.getProperty("neo.launch.test"));

		// Set before the start so the test can see the osgi.* properties restored after the
		// failure.
		System.setProperty("osgi.neo.test", "kept");
		try {
			new RuntimeLaunch(uri, "nofw").start();
			fail();
		} catch (LaunchException e) {
			assertEquals("No org.eclipse.osgi framework bundle among the runtime members", e.getCause().getMessage());
		}
		assertEquals("kept", System.getProperty("osgi.neo.test"));
		// The failed start must not leave this property behind either.
		assertNull(System.getProperty("osgi.framework.useSystemProperties"));
	}

	private static String main(String... args) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream err = System.err;
		// The autoflushing stream sends every message into bytes, and the finally block puts the
		// real System.err back even if main throws.
		System.setErr(new PrintStream(bytes, true));
		try {
			Launch.main(args);
		} finally {
			System.setErr(err);
		}
		return bytes.toString();
	}
}
