/*
 * Builds an installation folder with the Equinox jar and an empty bundle jar, then a machine model
 * naming them, and drives RuntimeLaunch through it. It checks three cases: a runtime name that
 * does not exist, a member jar that cannot install, and a normal start and stop. The framework is
 * reached through reflection, since its types belong to the framework's own class loaders.
 */
package com.tibco.neo.osgi.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RuntimeLaunchTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A machine model file names an OSGi runtime; RuntimeLaunch starts Equinox and its member bundle, stop stops it. */
	@Test
	public void startsTheRuntimeTheModelNames() throws Exception {
		// The folder sits under the model's installHome "inst/"; the jars are named
		// componentID_version.jar after the model's members.
		File plugins = tmp.newFolder("inst", "components", "eclipse", "plugins");
		// Copies the Equinox jar found on the test class path, so the launch has a real framework
		// to start.
		Files.copy(Paths.get(org.eclipse.core.runtime.adaptor.EclipseStarter.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
				new File(plugins, "org.eclipse.osgi_3.18.600.jar").toPath());
		Manifest mf = new Manifest();
		mf.getMainAttributes().putValue("Manifest-Version", "1.0");
		mf.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
		mf.getMainAttributes().putValue("Bundle-SymbolicName", "t.b");
		mf.getMainAttributes().putValue("Bundle-Version", "1.0.0");
		new JarOutputStream(new FileOutputStream(new File(plugins, "t.b_1.0.0.jar")), mf).close();
		// The common prefix of the XMI references to the release unit's members.
		String m = "//@installations.0/@releaseUnits.0/@memberBundles.";
		File machine = tmp.newFile("machine.xmi");
		Files.write(machine.toPath(), ("<machinemodel:Machine xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:machinemodel=\"http://xsd.tns.tibco.com/corona/models/installation/machinemodel\" name=\"m1\">"
				+ "<installations installHome=\"inst/\"><releaseUnits componentID=\"ru\" version=\"1.0.0\">"
				+ "<memberBundles componentID=\"org.eclipse.osgi\" version=\"3.18.600\"/><memberBundles componentID=\"t.b\" version=\"1.0.0\"/>"
				+ "</releaseUnits></installations><runtimes xsi:type=\"machinemodel:OSGiRuntime\" name=\"rt1\" frameworkMembers=\"" + m + "0\" releaseUnitMembers=\"" + m + "1\">"
				+ "<frameworkProperties key=\"osgi.configuration.area\" value=\"" + tmp.newFolder("config").toURI() + "\"/>"
				+ "<frameworkProperties key=\"com.tibco.neo.osgi.noShutdownHook\" value=\"true\"/></runtimes></machinemodel:Machine>")
				.getBytes(StandardCharsets.UTF_8));

		try {
			new RuntimeLaunch(machine.toURI(), "nope").start();
			fail();
		} catch (LaunchException e) {
			// Asking for a runtime the model lacks fails before anything starts.
			assertTrue(e.getMessage(), e.getMessage().endsWith("has no runtime named nope"));
		}

		File member = new File(plugins, "t.b_1.0.0.jar");
		Files.write(member.toPath(), "not a jar".getBytes(StandardCharsets.UTF_8)); // fails to install once the framework has started
		try {
			new RuntimeLaunch(machine.toURI(), "rt1").start();
			fail();
		} catch (LaunchException e) {
			String threads = "";
			// Polls up to 100 times, 50 ms apart, about 5 seconds, for the framework threads to
			// end.
			for (int i = 0; i < 100 && (threads = Thread.getAllStackTraces().keySet().toString()).contains("Equinox Container"); i++) {
				Thread.sleep(50); // that framework is shut down, so its threads end
			}
			// Fails with the thread list if a framework thread is still alive.
			assertFalse(threads, threads.contains("Equinox Container"));
		}
		// Restores a valid bundle jar for the successful launch.
		new JarOutputStream(new FileOutputStream(member), mf).close();

		RuntimeLaunch launch = new RuntimeLaunch(machine.toURI(), "rt1");
		launch.start();
		// The context is held as Object, and every call on it goes through reflection.
		Object context = ((OSGiRuntimeContext) launch.getRuntimeContext()).getFrameworkBundleContext();
		Object bundle = null;
		for (Object b : (Object[]) context.getClass().getMethod("getBundles").invoke(context)) {
			if ("t.b".equals(b.getClass().getMethod("getSymbolicName").invoke(b))) {
				bundle = b;
			}
		}
		assertEquals(32, bundle.getClass().getMethod("getState").invoke(bundle)); // ACTIVE
		// The launch publishes the machine model's URI as a framework property.
		assertEquals(machine.toURI().toASCIIString(), context.getClass().getMethod("getProperty", String.class).invoke(context, RuntimeLaunch.TIBCO_MACHINE_LOCATION_PROPERTY));
		launch.stop();
		// After stop the bundle is no longer ACTIVE.
		assertNotEquals(32, bundle.getClass().getMethod("getState").invoke(bundle));
		// A clean launch and stop leave no warnings.
		assertTrue(launch.getWarnings().isEmpty());
	}
}
