package com.tibco.neo.machine.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.machine.internal.Activator;
import com.tibco.neo.machine.launch.internal.BundleContextProxy;
import com.tibco.neo.machine.launch.internal.BundleProxy;
import com.tibco.neo.machine.launch.internal.ProxyScope;
import com.tibco.neo.machine.launch.internal.StartLevelProxy;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * O1: the 010 launcher starts Equinox with members, installs and uninstalls members while running
 * and stops. O3: the 010 bundle's activator runs in it.
 */
public class OSGiLauncherTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test(timeout = 60000)
	public void startsUpdatesAndStops() throws Exception {
		OSGiLauncher launcher = launcher();
		URI common = jar(org.eclipse.emf.common.util.URI.class);
		URI ecore = jar(EObject.class);
		launcher.setReleaseUnitMembers(common);
		launcher.start();
		BundleContextProxy context = new ProxyScope().getBundleContextProxy(launcher.getFrameworkBundleContext());
		StartLevelProxy startLevel = StartLevelProxy.getService(context, StartLevelProxy.getServiceReference(context, true), true);
		assertEquals(BundleProxy.ACTIVE, bundle(context, "org.eclipse.emf.common").getState());
		assertEquals(OSGiLauncher.DEFAULT_RELEASE_UNIT_MEMBER_START_LEVEL, startLevel.getBundleStartLevel(bundle(context, "org.eclipse.emf.common")));

		launcher.setReleaseUnitMembers(common, ecore);
		assertEquals(BundleProxy.ACTIVE, bundle(context, "org.eclipse.emf.ecore").getState());
		launcher.setReleaseUnitMembers(common);
		assertNull(bundle(context, "org.eclipse.emf.ecore"));

		launcher.stop();
		assertFalse(launcher.isRunning());
		launcher.destroy();
	}

	@Test(timeout = 60000)
	public void startsTheMachineBundleActivator() throws Exception {
		OSGiLauncher launcher = launcher();
		launcher.setReleaseUnitMembers(jar(org.eclipse.emf.common.util.URI.class), jar(EObject.class), jar(XMIResource.class),
			jar(BaseException.class), jar(Machine.class), jar(Activator.class));
		launcher.start();
		try {
			Object bundle = bundle(new ProxyScope().getBundleContextProxy(launcher.getFrameworkBundleContext()), "com.tibco.neo.machine").proxyGetObject();
			Class<?> activator = (Class<?>) bundle.getClass().getMethod("loadClass", String.class).invoke(bundle, Activator.class.getName());
			assertNotNull(activator.getMethod("getBundleContext").invoke(null));
		}
		finally {
			launcher.destroy();
		}
	}

	private OSGiLauncher launcher() throws Exception {
		OSGiLauncher launcher = new OSGiLauncher();
		launcher.setFrameworkMember(jar(org.osgi.framework.Bundle.class));
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("osgi.configuration.area", temp.newFolder().getPath());
		properties.put("org.osgi.framework.system.packages.extra", "org.slf4j;version=2.0.16");
		launcher.setFrameworkProperties(properties);
		return launcher;
	}

	private static URI jar(Class<?> type) throws Exception {
		return type.getProtectionDomain().getCodeSource().getLocation().toURI();
	}

	private static BundleProxy bundle(BundleContextProxy context, String name) throws Exception {
		for (BundleProxy bundle : context.getBundles()) {
			if (name.equals(bundle.getSymbolicName())) {
				return bundle;
			}
		}
		return null;
	}
}
