/*
 * Starts a real Equinox framework through OSGiLauncher, with bundles made from the jars on the
 * test class path, and inspects it through BundleProxy. Launch maps are built with map() and
 * member(), where jar() finds the code source of a class. bundle() and states() read the running
 * framework's bundles back. Each test follows the order start, then inspect, provision or stop,
 * then destroy. Each framework gets its own TemporaryFolder storage.
 */
package com.tibco.neo.machine.osgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.amf.hpa.core.runtime.osgi.agent.AgentService;
import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.MachinemodelPackage;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.machine.osgi.internal.LaunchActivator;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The 011 launcher starts Equinox from a machine model or a launch map, provisions
 * through the agent service and stops; the 011 bundle's activator runs in it.
 */
public class OSGiLauncherTest {
	/**
	 * Gives each test fresh framework storage, so no installed bundles leak from one test into
	 * another.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test(timeout = 60000)
	public void launchesMachineModelProvisionsAndStops() throws Exception {
		// Writes a machine model with one release unit of three member bundles, each located at a
		// jar from the class path. Runtime rt1 takes member 0 as its framework and members 1 and 2
		// as release unit members.
		File xmi = temp.newFile("machine.xmi");
		String storage = temp.newFolder("storage").getPath();
		Files.write(xmi.toPath(), ("<machinemodel:Machine xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
			+ " xmlns:machinemodel=\"" + MachinemodelPackage.eINSTANCE.getNsURI() + "\" name=\"m1\"><installations><releaseUnits componentID=\"ru\" version=\"1.0.0\">"
			+ "<memberBundles componentID=\"org.eclipse.osgi\" version=\"3.18.600\" location=\"" + jar(org.osgi.framework.Bundle.class) + "\"/>"
			+ "<memberBundles componentID=\"org.eclipse.emf.common\" version=\"2.47.0\" location=\"" + jar(org.eclipse.emf.common.util.URI.class) + "\"/>"
			+ "<memberBundles componentID=\"agent\" version=\"1.0.0\" location=\"" + jar(AgentService.class) + "\"/></releaseUnits></installations>"
			+ "<runtimes xsi:type=\"machinemodel:OSGiRuntime\" name=\"rt1\" frameworkMembers=\"//@installations.0/@releaseUnits.0/@memberBundles.0\""
			+ " releaseUnitMembers=\"//@installations.0/@releaseUnits.0/@memberBundles.1 //@installations.0/@releaseUnits.0/@memberBundles.2\">"
			+ "<frameworkProperties key=\"org.osgi.framework.storage\" value=\"" + storage + "\"/>"
			+ "<frameworkProperties key=\"org.osgi.framework.startlevel.beginning\" value=\"4\"/>"
			+ "<frameworkProperties key=\"amx.runtime.bundle.startLevel.3\" value=\"org.eclipse.emf.common\"/></runtimes>"
			+ "</machinemodel:Machine>").getBytes("UTF-8"));
		ResourceSet resources = new ResourceSetImpl();
		// Registers the XMI factory for the .xmi extension so the resource set can parse the file.
		resources.getResourceFactoryRegistry().getExtensionToFactoryMap().put("xmi", new XMIResourceFactoryImpl());
		Machine machine = (Machine) resources.getResource(org.eclipse.emf.common.util.URI.createFileURI(xmi.getPath()), true).getContents().get(0);

		OSGiLauncher launcher = new OSGiLauncher();
		// encode selects runtime rt1 from the machine and turns it into the launch map that start
		// consumes.
		launcher.start(LaunchEncoder.encode(machine, "rt1"));
		BundleProxy common = bundle(launcher, "org.eclipse.emf.common");
		assertEquals(32, common.getState()); // ACTIVE
		// Level 3 comes from the amx.runtime.bundle.startLevel.3 property in the model.
		assertEquals(3, common.adaptBundleStartLevel().getStartLevel());

		Map<String, Object> member = member(EObject.class);
		// Provisioning takes release units holding members and answers with the same nesting,
		// adding a state per member.
		Map<String, Object> answer = launcher.provisionReleaseUnits(map("releaseUnits", Arrays.asList(map("componentID", "ecore", "members", Arrays.asList(member)))));
		// Reads releaseUnits[0].members[0] from the answer.
		Map<?, ?> done = (Map<?, ?>) ((List<?>) ((Map<?, ?>) ((List<?>) answer.get("releaseUnits")).get(0)).get("members")).get(0);
		// Prints the whole answer if the member is not ACTIVE (32).
		assertEquals(answer.toString(), 32, done.get("state"));
		assertEquals(32, bundle(launcher, "org.eclipse.emf.ecore").getState());

		assertNotNull(launcher.stop());
		assertFalse(launcher.isRunning());
		// destroy follows stop and releases the launcher.
		launcher.destroy();
	}

	@Test(timeout = 60000)
	public void startsTheLaunchBundleActivator() throws Exception {
		OSGiLauncher launcher = new OSGiLauncher();
		// Exports org.slf4j from the system bundle, so bundles importing it can resolve without an
		// slf4j bundle installed.
		Map<String, Object> properties = map("org.osgi.framework.storage", temp.newFolder().getPath(),
			"org.osgi.framework.system.packages.extra", "org.slf4j;version=2.0.16");
		// The last member is the jar of LaunchActivator itself, so the launcher's own bundle runs
		// inside the framework it starts.
		launcher.start(map("frameworkProperties", properties, "members", Arrays.asList(member(org.osgi.framework.Bundle.class)),
			"releaseUnitMembers", Arrays.asList(member(org.eclipse.emf.common.util.URI.class), member(EObject.class),
				member(XMIResource.class), member(BaseException.class), member(Machine.class), member(LaunchActivator.class))));
		try {
			// The bundle's classes live in framework class loaders, so loadClass is invoked
			// reflectively on the underlying bundle object.
			Object bundle = bundle(launcher, "com.tibco.neo.machine.osgi").proxyGetObject();
			Class<?> activator = (Class<?>) bundle.getClass().getMethod("loadClass", String.class).invoke(bundle, LaunchActivator.class.getName());
			// The test takes a non-null static context as its sign that the activator was started
			// in the framework.
			assertNotNull(activator.getMethod("getBundleContext").invoke(null));
		}
		finally {
			launcher.destroy();
		}
	}

	@Test(timeout = 60000)
	public void badMemberURIGivesTheLaunchersMessage() throws Exception {
		OSGiLauncher launcher = new OSGiLauncher();
		try {
			// The URI is relative, and java.net.URI cannot turn a relative URI into a URL.
			launcher.start(map("members", Arrays.asList(map("componentID", "osgi", "version", "1.0.0", "uri", URI.create("osgi.jar")))));
			fail("started");
		}
		catch (OSGiLauncherException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("The framework member osgi.jar is not a valid class path location."));
		}
		// A failed start must leave the launcher not running.
		assertFalse(launcher.isRunning());
	}

	@Test(timeout = 60000)
	public void startLevelsFragmentsAndARestartOnTheSameStorage() throws Exception {
		// The beginning level 3 set here is overridden by the launch's frameworkStartLevel 5.
		Map<String, Object> properties = map("org.osgi.framework.storage", temp.newFolder().getPath(),
			"org.osgi.framework.startlevel.beginning", "3");
		Map<String, Object> common = member(org.eclipse.emf.common.util.URI.class);
		common.put("bundleStartLevel", 2);
		Map<String, Object> ecore = member(EObject.class);
		ecore.put("bundleStartLevel", 7);
		// The fragment has no bundleStartLevel, so it takes initialBundleStartLevel 4.
		Map<String, Object> fragment = map("componentID", "t.fragment", "version", "1.0.0", "uri", fragment(temp.newFile("f.jar")));
		OSGiLauncher launcher = new OSGiLauncher();
		try {
			// the launch's levels win over the framework properties; a fragment is only installed
			launcher.start(map("frameworkProperties", properties, "frameworkStartLevel", 5, "initialBundleStartLevel", 4,
				"members", Arrays.asList(member(org.osgi.framework.Bundle.class)), "releaseUnitMembers", Arrays.asList(common, ecore, fragment)));
			// Kept so the restart can show that the same bundle survived, not a fresh install.
			long id = bundle(launcher, "org.eclipse.emf.common").getBundleId();
			// States are 32 ACTIVE and 4 RESOLVED. common at 2 is at or below 5, so it starts.
			// ecore at 7 is above 5, so it stays resolved. The fragment at 4 is only installed and
			// resolved.
			assertEquals("{org.eclipse.emf.common=32@2, org.eclipse.emf.ecore=4@7, t.fragment=4@4}", states(launcher));
			// Bundle 0 is the system bundle; its framework start level follows the launch, not the
			// properties.
			assertEquals(5, launcher.getFrameworkProxy().getBundleContext().getBundle(0L).adaptFrameworkStartLevel().getStartLevel());
			// stop leaves the storage folder in place for the restart below.
			launcher.stop();

			// started again on its storage: dropped members go, a kept one moves to its new level
			common.put("bundleStartLevel", 6);
			launcher.start(map("frameworkProperties", properties, "frameworkStartLevel", 6,
				"members", Arrays.asList(member(org.osgi.framework.Bundle.class)), "releaseUnitMembers", Arrays.asList(common)));
			// ecore and the fragment are gone, and common is active at its new level 6, within
			// framework level 6.
			assertEquals("{org.eclipse.emf.common=32@6}", states(launcher));
			// The unchanged id shows common was kept in storage, not uninstalled and installed
			// again.
			assertEquals(id, bundle(launcher, "org.eclipse.emf.common").getBundleId());
		}
		finally {
			launcher.destroy();
		}
	}

	@Test
	public void refusesADisabledNode() throws Exception {
		OSGiLauncher launcher = new OSGiLauncher();
		try {
			// A framework property marks the node as disabled, so start must refuse before running
			// anything.
			launcher.start(map("frameworkProperties", map("amx.node.desc.status", "disabled"), "members", Arrays.asList(member(org.osgi.framework.Bundle.class))));
			fail("started");
		}
		catch (OSGiLauncherException expected) {
			assertEquals("The node is disabled in its descriptor and is not started.", expected.getMessage());
		}
		// The refused start leaves nothing running.
		assertFalse(launcher.isRunning());
	}

	/** A fragment of org.eclipse.emf.common, written to file. */
	static URI fragment(File file) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
		manifest.getMainAttributes().putValue("Bundle-SymbolicName", "t.fragment");
		manifest.getMainAttributes().putValue("Bundle-Version", "1.0.0");
		// Fragment-Host attaches the fragment to org.eclipse.emf.common, so it can only resolve
		// once that bundle is installed.
		manifest.getMainAttributes().putValue("Fragment-Host", "org.eclipse.emf.common");
		// The jar holds only the manifest.
		new JarOutputStream(new FileOutputStream(file), manifest).close();
		return file.toURI();
	}

	/** Symbolic name to state@start level of each bundle but the system bundle. */
	static String states(OSGiLauncher launcher) throws Exception {
		// The TreeMap sorts by symbolic name, so the resulting string is stable for exact
		// comparison.
		Map<String, String> states = new TreeMap<String, String>();
		for (BundleProxy bundle : launcher.getFrameworkProxy().getBundleContext().getBundles()) {
			// Skips id 0, the system bundle.
			if (bundle.getBundleId() != 0) {
				// Each entry reads state@start level, for example 32@2.
				states.put(bundle.getSymbolicName(), bundle.getState() + "@" + bundle.adaptBundleStartLevel().getStartLevel());
			}
		}
		return states.toString();
	}

	static URI jar(Class<?> type) throws Exception {
		// The code source location is the jar or folder that type was loaded from on the test
		// class path.
		return type.getProtectionDomain().getCodeSource().getLocation().toURI();
	}

	/** A launch member for the jar holding type. */
	static Map<String, Object> member(Class<?> type) throws Exception {
		// The componentID is the class name, not the bundle's symbolic name, and the version is
		// always 1.0.0.
		return map("componentID", type.getName(), "version", "1.0.0", "uri", jar(type));
	}

	static BundleProxy bundle(OSGiLauncher launcher, String name) throws Exception {
		for (BundleProxy bundle : launcher.getFrameworkProxy().getBundleContext().getBundles()) {
			if (name.equals(bundle.getSymbolicName())) {
				return bundle;
			}
		}
		// A missing bundle fails the test with its name.
		throw new AssertionError(name + " is not installed");
	}

	static Map<String, Object> map(Object... entries) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Takes alternating key/value pairs. An odd count overruns the array, and a non-String key
		// fails the cast.
		for (int i = 0; i < entries.length; i += 2) {
			map.put((String) entries[i], entries[i + 1]);
		}
		return map;
	}
}
