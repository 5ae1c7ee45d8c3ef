/*
 * Installs the fixture installation folders and a sandbox into a machine in one
 * InstallComponentsContext run. A release unit template adds a custom property to f.b. A member
 * file is then deleted, and removeComponents must drop that member from its release unit, from the
 * installation and from an OSGi runtime. installComponents leaves the lock released. The later
 * updateMachine and flushMachine pair writes the runtime into the file before removal reads it.
 */
package com.tibco.neo.machine.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.MachinemodelFactory;
import com.tibco.corona.models.installation.machinemodel.MachinemodelPackage;
import com.tibco.corona.models.installation.machinemodel.OSGiRuntime;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.neo.machine.MachineFixture;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

import java.io.File;
import java.net.URI;

import org.eclipse.emf.ecore.EClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Features and plug-ins of an installation and of a sandbox are installed into the machine;
 * members whose files are gone are removed, also from OSGi runtimes.
 */
public class InstallComponentsTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void installFromFoldersAndSandboxThenRemoveVanished() throws Exception {
		File home = temp.newFolder("home");
		MachineFixture.installation(home);
		MachineUtilities utilities = new MachineUtilities();
		URI location = MachineUtilities.getDefaultMachineModelURI(home);
		utilities.createMachine(location, MachineFixture.machine(home));
		LockMachineContext lock = utilities.lockMachine(location);

		// The sandbox is created under the temp root. Its features and plugins folders get feature
		// f.s, which lists plug-in p.s, and p.s's manifest.
		SandboxContext sandbox = utilities.createSandbox(temp.getRoot().toURI());
		File sandboxDir = new File(sandbox.getLocation());
		MachineFixture.write(new File(sandboxDir, "features/f.s_1.0.0/feature.xml"), "<feature id=\"f.s\" version=\"1.0.0\"><plugin id=\"p.s\" version=\"1.0.0\"/></feature>");
		MachineFixture.write(new File(sandboxDir, "plugins/p.s_1.0.0/META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\n");
		// The template matches by component id f.b alone, with no version; its "kind" property
		// must reach the installed f.b.
		ReleaseUnit template = MachinemodelFactory.eINSTANCE.createReleaseUnit();
		template.setComponentID(new ComponentID("f.b"));
		template.getCustomProperties().put("kind", "template");

		InstallComponentsContext install = utilities.installComponents(lock);
		install.addReleaseUnitTemplate(template);
		// The sandbox is installed against the home URI, so f.s and p.s are copied under home.
		install.addSandbox(sandbox, home.toURI());
		install.installComponents();
		assertFalse(lock.isLocked());

		Machine machine = lock.updateMachine();
		// Three release units: the fixture installation's f.a and f.b, plus f.s from the sandbox.
		assertEquals(3, machine.getInstallations().get(0).getReleaseUnits().size());
		ReleaseUnit b = MachineQueries.getReleaseUnit(machine.getInstallations(), new ComponentID("f.b"), new VersionNumber("1.0.0"));
		assertEquals("template", b.getCustomProperties().get("kind"));
		assertEquals(new File(home, "plugins/p.c_2.0.0.jar").toURI(), b.getMemberBundles().get(0).getLocation());
		assertTrue(new File(home, "plugins/p.s_1.0.0").isDirectory());
		assertTrue(new File(home, "features/f.s_1.0.0/feature.xml").isFile());

		// OSGiRuntime is created through its EClass, looked up by name in the package. The runtime
		// then references f.b's members.
		OSGiRuntime runtime = (OSGiRuntime) MachinemodelFactory.eINSTANCE.create((EClass) MachinemodelPackage.eINSTANCE.getEClassifier("OSGiRuntime"));
		runtime.getReleaseUnitMembers().addAll(b.getMemberBundles());
		machine.getRuntimes().add(runtime);
		// Flushing writes the runtime to the file, where removeComponents later finds the member
		// references.
		lock.flushMachine();

		// Deleting p.c's jar is what makes removeComponents treat p.c:2.0.0 as gone.
		new File(home, "plugins/p.c_2.0.0.jar").delete();
		utilities.removeComponents(lock).removeComponents();
		machine = lock.readMachine();
		assertEquals(0, ((OSGiRuntime) machine.getRuntimes().get(0)).getReleaseUnitMembers().size());
		assertEquals(0, MachineQueries.getReleaseUnit(machine.getInstallations(), new ComponentID("f.b"), new VersionNumber("1.0.0")).getMemberBundles().size());
		assertNull(MachineQueries.getReleaseUnitMember(machine.getInstallations(), new ComponentID("p.c"), new VersionNumber("2.0.0")));
		lock.destroy();
		sandbox.destroy();
	}
}
