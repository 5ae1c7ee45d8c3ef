/*
 * Builds a staging zip from the release units installed in a source machine and installs it into
 * fresh machines. The zip is read first through its file: URL and then from a loopback HTTP server
 * that sends the same bytes. The helper machine writes and locks a model under a home folder. The
 * install helpers run the staging installer and commit its change records with
 * ChangeRecord.handleSuccess. The tests also cover uninstall, a filter that skips a release unit,
 * refusals for a clashing file name or changed contents, and an uninstall refused for an enabled
 * unit.
 */
package com.tibco.neo.machine.staging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.MachinemodelFactory;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.machine.MachineFixture;
import com.tibco.neo.machine.utilities.LockMachineContext;
import com.tibco.neo.machine.utilities.MachineQueries;
import com.tibco.neo.machine.utilities.MachineUtilities;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.ComponentVersionInfo;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.util.ChangeRecord;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A staging zip of a machine's release units installs into another machine over a file: URL
 * and over http on 127.0.0.1, rolls back on a conflict, and uninstalls.
 */
public class StagingTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * One MachineUtilities instance creates and locks every machine in a test, the source as well
	 * as the targets.
	 */
	private final MachineUtilities utilities = new MachineUtilities();

	/**
	 * Adds the given release units to the fixture machine's first installation, writes the model
	 * at the home's default location and returns a lock context on it. Callers destroy that
	 * context.
	 */
	private LockMachineContext machine(File home, ReleaseUnit... rus) throws Exception {
		Machine machine = MachineFixture.machine(home);
		machine.getInstallations().get(0).getReleaseUnits().addAll(Arrays.asList(rus));
		URI location = MachineUtilities.getDefaultMachineModelURI(home);
		utilities.createMachine(location, machine);
		return utilities.lockMachine(location);
	}

	private List<ReleaseUnitStagingOpResult> install(LockMachineContext lock, File home, URLConnector source) throws Exception {
		// Uses a default filter when the test does not need to skip any release unit.
		return install(lock, home, source, new InstallReleaseUnitFilter());
	}

	/**
	 * The installer's change records are committed with handleSuccess only after installRUs
	 * returns. If installRUs throws, this helper never commits them.
	 */
	private List<ReleaseUnitStagingOpResult> install(LockMachineContext lock, File home, URLConnector source, InstallReleaseUnitFilter filter) throws Exception {
		List<ChangeRecord> changes = new ArrayList<ChangeRecord>();
		List<ReleaseUnitStagingOpResult> results = new ReleaseUnitStagingInstaller(utilities, lock, home.toURI()).installRUs(source, filter, changes);
		ChangeRecord.handleSuccess(changes);
		return results;
	}

	@Test
	public void stageInstallOverFileAndHttpThenUninstall() throws Exception {
		File source = temp.newFolder("source");
		MachineFixture.installation(source);
		LockMachineContext sourceLock = machine(source);
		// Installing components into the source fills its model with the release units that the
		// builder then stages.
		utilities.installComponents(sourceLock).installComponents();
		File zip = new File(temp.getRoot(), "staging.zip");
		new ReleaseUnitStagingBuilder().createStagingArea(zip, sourceLock.readMachine().getInstallations().get(0).getReleaseUnits());
		try (ZipFile file = new ZipFile(zip)) {
			// The first entry of the zip must be machine.xmi.
			assertEquals("machine.xmi", file.entries().nextElement().getName());
		}

		// Port 0 lets the system pick a free port on the loopback address; the URL reads it back
		// from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Each request reads the zip again and sends it with its exact byte length, then closes
		// the exchange.
		server.createContext("/staging.zip", exchange -> {
			byte[] bytes = Files.readAllBytes(zip.toPath());
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		try {
			// The same zip is installed twice, each time into a new home: once through its file:
			// URI and once through the HTTP server. Both connectors therefore see identical
			// content.
			for (String url : new String[] { zip.toURI().toString(), "http://127.0.0.1:" + server.getAddress().getPort() + "/staging.zip" }) {
				File home = temp.newFolder();
				LockMachineContext lock = machine(home);
				for (ReleaseUnitStagingOpResult result : install(lock, home, new URLConnector(url))) {
					assertEquals(url, ReleaseUnitStagingOpResult.STATUS_SUCCESS, result.getStatus());
				}
				assertTrue(new File(home, "plugins/p.b_1.0.0/META-INF/MANIFEST.MF").isFile());
				ReleaseUnit b = MachineQueries.getReleaseUnit(lock.readMachine().getInstallations(), new ComponentID("f.b"), new VersionNumber("1.0.0"));
				// The first member of the installed f.b must carry a checksum other than -1L.
				assertTrue(b.getChecksum(b.getMemberBundles().get(0)) != -1L);

				List<ChangeRecord> changes = new ArrayList<ChangeRecord>();
				// Uninstalls f.b:1.0.0 with null as the second list. The change records are then
				// committed, as for install.
				new ReleaseUnitStagingUninstaller(lock, home.toURI()).uninstallRUs(Arrays.asList(new ComponentVersionInfo("f.b:1.0.0")), null, changes);
				ChangeRecord.handleSuccess(changes);
				// After the uninstall, f.b's p.c_2.0.0.jar is gone, p.a_1.0.0.jar is still there
				// and one release unit is left.
				assertFalse(new File(home, "plugins/p.c_2.0.0.jar").exists());
				assertTrue(new File(home, "plugins/p.a_1.0.0.jar").exists());
				assertEquals(1, lock.readMachine().getInstallations().get(0).getReleaseUnits().size());
				// The context is destroyed before the next URL gets its own home.
				lock.destroy();
			}
		} finally {
			// stop(0) shuts the server down without a delay, even when an assertion in the loop
			// has failed.
			server.stop(0);
		}

		// The same member already installed under another file name: the install is refused and
		// rolled back.
		File home = temp.newFolder("conflict");
		// f.x declares member p.a:1.0.0 at plugins/p.a.jar, but the zip holds that member as
		// p.a_1.0.0.jar. The file names clash.
		ReleaseUnit other = MachinemodelFactory.eINSTANCE.createReleaseUnit();
		other.setComponentID(new ComponentID("f.x"));
		other.setVersion(new VersionNumber("1.0.0"));
		ReleaseUnitMember member = MachinemodelFactory.eINSTANCE.createReleaseUnitMember();
		member.setComponentID(new ComponentID("p.a"));
		member.setVersion(new VersionNumber("1.0.0"));
		member.setLocation(new File(home, "plugins/p.a.jar").toURI());
		other.getMemberBundles().add(member);
		LockMachineContext lock = machine(home, other);
		// Keeps the model file's text so the rollback can be checked by comparing it afterwards.
		String before = new String(Files.readAllBytes(new File(lock.getLocation()).toPath()), "UTF-8");
		ReleaseUnitStagingOpResult result = install(lock, home, new URLConnector(zip.toURI().toURL())).get(0);
		assertEquals(ReleaseUnitStagingOpResult.STATUS_ERROR, result.getStatus());
		// The refusal arrives as a ContainingException; its first child carries the clash message.
		String message = ((ContainingException) result.getException()).getChild(0).getMessage();
		assertTrue(message, message.contains("member p.a:1.0.0 is in file p.a_1.0.0.jar, but it is already installed as file p.a.jar"));
		// An unchanged model file, no plugins folder and a released lock together show the install
		// was rolled back.
		assertEquals(before, new String(Files.readAllBytes(new File(lock.getLocation()).toPath()), "UTF-8"));
		assertFalse(new File(home, "plugins").exists());
		assertFalse(lock.isLocked());
		lock.destroy();
		sourceLock.destroy();
	}

	/**
	 * Joins each result's release unit id and status, e.g. "f.a=success f.b=nothingDone", so a
	 * whole run is checked in one assertion.
	 */
	private static String statuses(List<ReleaseUnitStagingOpResult> results) {
		StringBuilder b = new StringBuilder();
		for (ReleaseUnitStagingOpResult result : results) {
			b.append(result.getRUID()).append('=').append(result.getStatus()).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void filterReinstallChecksumConflictAndEnabledUninstall() throws Exception {
		File source = temp.newFolder("source");
		MachineFixture.installation(source);
		LockMachineContext sourceLock = machine(source);
		utilities.installComponents(sourceLock).installComponents();
		List<ReleaseUnit> rus = sourceLock.readMachine().getInstallations().get(0).getReleaseUnits();
		File zip = new File(temp.getRoot(), "staging.zip");
		new ReleaseUnitStagingBuilder().createStagingArea(zip, rus);

		File home = temp.newFolder("home");
		LockMachineContext lock = machine(home);
		URLConnector url = new URLConnector(zip.toURI().toURL());
		// The anonymous filter rejects f.b. So f.b reports nothingDone and its member
		// p.c_2.0.0.jar is not written.
		assertEquals("f.a=success f.b=nothingDone", statuses(install(lock, home, url, new InstallReleaseUnitFilter() {
			public boolean installReleaseUnit(ReleaseUnit ru) {
				return !ru.getComponentID().toString().equals("f.b");
			}
		})));
		assertFalse(new File(home, "plugins/p.c_2.0.0.jar").exists());
		// With the default filter only f.b is installed; f.a is already there and reports
		// nothingDone.
		assertEquals("f.a=nothingDone f.b=success", statuses(install(lock, home, url)));

		// p.c changed at the source: the installed f.b differs from the staged one and is refused.
		MachineFixture.jar(new File(source, "plugins/p.c_2.0.0.jar"), "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nBundle-SymbolicName: p.c\nX: changed\n");
		File changed = new File(temp.getRoot(), "changed.zip");
		new ReleaseUnitStagingBuilder().createStagingArea(changed, rus);
		List<ReleaseUnitStagingOpResult> results = install(lock, home, new URLConnector(changed.toURI().toURL()));
		// Results come in the order f.a, f.b, so index 1 holds f.b's error.
		assertEquals("f.a=nothingDone f.b=error", statuses(results));
		assertTrue(results.get(1).getException().getMessage(), results.get(1).getException().getMessage().contains("already installed with different contents"));

		List<ChangeRecord> changes = new ArrayList<ChangeRecord>();
		List<ComponentVersionInfo> fa = Arrays.asList(new ComponentVersionInfo("f.a:1.0.0"));
		// f.a is passed both as the unit to remove and in the second list. The uninstaller then
		// refuses it as enabled.
		results = new ReleaseUnitStagingUninstaller(lock, home.toURI()).uninstallRUs(fa, fa, changes);
		assertEquals("f.a=error", statuses(results));
		assertTrue(results.get(0).getException().getMessage(), results.get(0).getException().getMessage().contains("cannot be removed: it is enabled"));
		// The refused uninstall records no changes, and both release units stay in the model.
		assertTrue(changes.isEmpty());
		assertEquals(2, lock.readMachine().getInstallations().get(0).getReleaseUnits().size());
		lock.destroy();
		sourceLock.destroy();
	}
}
