/*
 * Tests OSGiLauncher against a real Equinox framework taken from the test class path, reaching the
 * running framework only through the proxy classes from ProxyScope. Each test builds a launcher
 * with launcher(), which sets the framework jar and a fresh configuration area. It then sets
 * release-unit members as jar URIs found from a class's code source, starts the framework, checks
 * bundle states and start levels, and finally destroys the launcher. The cases cover adding and
 * removing members while running, start-level properties and per-member levels, fragments, a
 * failed start, and calls that are refused once the framework is running or destroyed.
 */
package com.tibco.neo.machine.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.machine.internal.Activator;
import com.tibco.neo.machine.launch.internal.BundleContextProxy;
import com.tibco.neo.machine.launch.internal.BundleProxy;
import com.tibco.neo.machine.launch.internal.ProxyScope;
import com.tibco.neo.machine.launch.internal.StartLevelProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The 010 launcher starts Equinox with members, installs and uninstalls members while running
 * and stops. The 010 bundle's activator runs in it.
 */
public class OSGiLauncherTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test(timeout = 60000)
	public void startsUpdatesAndStops() throws Exception {
		OSGiLauncher launcher = launcher();
		// Members are located by the jar or folder that a known class was loaded from, so these
		// tests rely on EMF and Equinox being on the test class path.
		URI common = jar(org.eclipse.emf.common.util.URI.class);
		URI ecore = jar(EObject.class);
		launcher.setReleaseUnitMembers(common);
		launcher.start();
		// The framework's bundle context is wrapped in proxies so the test can read bundle states
		// and the start-level service without linking to the framework's own classes.
		BundleContextProxy context = new ProxyScope().getBundleContextProxy(launcher.getFrameworkBundleContext());
		StartLevelProxy startLevel = StartLevelProxy.getService(context, StartLevelProxy.getServiceReference(context, true), true);
		assertEquals(BundleProxy.ACTIVE, bundle(context, "org.eclipse.emf.common").getState());
		// A member given no start level of its own is placed at the launcher's default member
		// start level.
		assertEquals(OSGiLauncher.DEFAULT_RELEASE_UNIT_MEMBER_START_LEVEL, startLevel.getBundleStartLevel(bundle(context, "org.eclipse.emf.common")));

		// setReleaseUnitMembers called while running is expected to install and start newly listed
		// members. It is also expected to uninstall members no longer listed, so bundle() then
		// returns null for ecore.
		launcher.setReleaseUnitMembers(common, ecore);
		assertEquals(BundleProxy.ACTIVE, bundle(context, "org.eclipse.emf.ecore").getState());
		launcher.setReleaseUnitMembers(common);
		assertNull(bundle(context, "org.eclipse.emf.ecore"));

		// stop is checked on its own through isRunning before destroy releases the launcher.
		launcher.stop();
		assertFalse(launcher.isRunning());
		launcher.destroy();
	}

	@Test(timeout = 60000)
	public void startsTheMachineBundleActivator() throws Exception {
		OSGiLauncher launcher = launcher();
		// The machine bundle is installed together with the jars its classes need: EMF common,
		// ecore and XMI, the exception classes, the machine model and the activator's own jar.
		launcher.setReleaseUnitMembers(jar(org.eclipse.emf.common.util.URI.class), jar(EObject.class), jar(XMIResource.class),
			jar(BaseException.class), jar(Machine.class), jar(Activator.class));
		launcher.start();
		try {
			Object bundle = bundle(new ProxyScope().getBundleContextProxy(launcher.getFrameworkBundleContext()), "com.tibco.neo.machine").proxyGetObject();
			// The Activator class is loaded by reflection through the bundle's loadClass, so the
			// static getBundleContext that is read belongs to the class inside the framework, not
			// to the copy on the test's class path. A non-null context shows the activator ran.
			Class<?> activator = (Class<?>) bundle.getClass().getMethod("loadClass", String.class).invoke(bundle, Activator.class.getName());
			assertNotNull(activator.getMethod("getBundleContext").invoke(null));
		}
		finally {
			launcher.destroy();
		}
	}

	@Test(timeout = 60000)
	public void startLevelRulesAndFragments() throws Exception {
		OSGiLauncher launcher = launcher();
		Map<String, String> properties = launcher.getFrameworkProperties();
		// The framework start level 3 and the default bundle level 2 are set through properties.
		// The same map is set again later to check that changes are refused while running.
		properties.put(OSGiLauncher.OSGI_STARTLEVEL, "3");
		properties.put(OSGiLauncher.OSGI_BUNDLES_DEFAULTSTARTLEVEL, "2");
		launcher.setFrameworkProperties(properties);
		URI ecore = jar(EObject.class);
		launcher.setReleaseUnitMembers(jar(org.eclipse.emf.common.util.URI.class), ecore, fragment(temp.newFile("f.jar")));
		// Only ecore gets a level of its own, 5, which is above the framework's 3, so it is
		// installed but not yet started.
		launcher.setReleaseUnitMembersStartLevels(Collections.singletonMap(ecore, 5));
		try {
			// levels from the properties; ecore's own level is above the framework's, a fragment is not started
			launcher.start();
			// States are OSGi Bundle constants, where 32 is ACTIVE and 4 is RESOLVED. Common is
			// active at level 2, ecore waits at level 5, and the fragment stays resolved because
			// fragments are not started.
			assertEquals("{org.eclipse.emf.common=32@2, org.eclipse.emf.ecore=4@5, t.fragment=4@2} at 3", states(launcher));
			// Raising the framework level to 5 reaches ecore's level, so ecore becomes active.
			launcher.setFrameworkStartLevel(5);
			assertEquals("{org.eclipse.emf.common=32@2, org.eclipse.emf.ecore=32@5, t.fragment=4@2} at 5", states(launcher));
			launcher.setReleaseUnitMembersStartLevels(null); // a kept bundle goes back to the default level
			assertEquals("{org.eclipse.emf.common=32@2, org.eclipse.emf.ecore=32@2, t.fragment=4@2} at 5", states(launcher));
			try {
				// Level 0 is refused with IllegalArgumentException; the message is not checked.
				launcher.setFrameworkStartLevel(0);
				fail("level 0");
			}
			catch (IllegalArgumentException expected) {
			}
			try {
				// Framework properties cannot be changed while running, and the exception message
				// is exactly "running".
				launcher.setFrameworkProperties(properties);
				fail("set while running");
			}
			catch (IllegalStateException expected) {
				assertEquals("running", expected.getMessage());
			}
		}
		finally {
			launcher.destroy();
		}
	}

	@Test(timeout = 60000)
	public void aFailedStartLeavesTheLauncherStoppedAndReusable() throws Exception {
		// A launcher with no framework member fails start with a LaunchException.
		// setFrameworkMember also refuses a URI that is not a file URI.
		OSGiLauncher launcher = new OSGiLauncher();
		try {
			launcher.start();
			fail("started");
		}
		catch (LaunchException expected) {
			assertEquals("No framework member is set.", expected.getMessage());
		}
		try {
			launcher.setFrameworkMember(URI.create("http://localhost/osgi.jar"));
			fail("not a file");
		}
		catch (IllegalArgumentException expected) {
		}

		launcher = launcher();
		URI missing = new File(temp.getRoot(), "missing.jar").toURI();
		// A member URI that points at no file makes start fail with a message naming its
		// reference: URL. Afterwards the launcher is not running, and a second start with a valid
		// member succeeds.
		launcher.setReleaseUnitMembers(missing);
		try {
			launcher.start();
			fail("started");
		}
		catch (LaunchException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().startsWith("Cannot install the bundle at reference:" + missing));
		}
		assertFalse(launcher.isRunning());
		launcher.setReleaseUnitMembers(jar(org.eclipse.emf.common.util.URI.class));
		launcher.start();
		// With no start-level properties set, the test expects member level 4 and framework level
		// 6.
		assertEquals("{org.eclipse.emf.common=32@4} at 6", states(launcher));
		launcher.destroy();
		// After destroy, even getFrameworkProperties throws IllegalStateException.
		try {
			launcher.getFrameworkProperties();
			fail("destroyed");
		}
		catch (IllegalStateException expected) {
		}
	}

	/** A fragment of org.eclipse.emf.common, written to file. */
	private static URI fragment(File file) throws Exception {
		// Only manifest headers are written and the jar holds no classes; Fragment-Host attaches
		// it to EMF common.
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
		manifest.getMainAttributes().putValue("Bundle-SymbolicName", "t.fragment");
		manifest.getMainAttributes().putValue("Bundle-Version", "1.0.0");
		manifest.getMainAttributes().putValue("Fragment-Host", "org.eclipse.emf.common");
		// The stream is closed at once, leaving a jar that holds only the manifest.
		new JarOutputStream(new FileOutputStream(file), manifest).close();
		return file.toURI();
	}

	/** Symbolic name to state@start level of each bundle but the system bundle, then the framework's level. */
	private static String states(OSGiLauncher launcher) throws Exception {
		BundleContextProxy context = new ProxyScope().getBundleContextProxy(launcher.getFrameworkBundleContext());
		StartLevelProxy startLevel = StartLevelProxy.getService(context, StartLevelProxy.getServiceReference(context, true), true);
		// A TreeMap orders the bundles by symbolic name, so the string compared in the tests
		// always has the same order.
		Map<String, String> states = new TreeMap<String, String>();
		for (BundleProxy bundle : context.getBundles()) {
			// Bundle id 0 is the system bundle; it is left out so that only members appear.
			if (bundle.getBundleId() != 0) {
				states.put(bundle.getSymbolicName(), bundle.getState() + "@" + startLevel.getBundleStartLevel(bundle));
			}
		}
		return states + " at " + startLevel.getStartLevel();
	}

	private OSGiLauncher launcher() throws Exception {
		OSGiLauncher launcher = new OSGiLauncher();
		launcher.setFrameworkMember(jar(org.osgi.framework.Bundle.class));
		Map<String, String> properties = new HashMap<String, String>();
		// Each launcher gets a new configuration area, so framework state from one test cannot
		// carry into the next.
		properties.put("osgi.configuration.area", temp.newFolder().getPath());
		// Adds org.slf4j at version 2.0.16 to the packages exported by the system bundle.
		properties.put("org.osgi.framework.system.packages.extra", "org.slf4j;version=2.0.16");
		launcher.setFrameworkProperties(properties);
		return launcher;
	}

	private static URI jar(Class<?> type) throws Exception {
		// The code source location is the jar or folder the class was loaded from, given as a URI.
		return type.getProtectionDomain().getCodeSource().getLocation().toURI();
	}

	private static BundleProxy bundle(BundleContextProxy context, String name) throws Exception {
		for (BundleProxy bundle : context.getBundles()) {
			if (name.equals(bundle.getSymbolicName())) {
				return bundle;
			}
		}
		// Returns null when no bundle has the name; the update test uses this to check an
		// uninstall.
		return null;
	}
}
