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
 * S1: a staging zip of a machine's release units installs into another machine over a file: URL
 * and over http on 127.0.0.1, rolls back on a conflict, and uninstalls.
 */
public class StagingTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final MachineUtilities utilities = new MachineUtilities();

	private LockMachineContext machine(File home, ReleaseUnit... rus) throws Exception {
		Machine machine = MachineFixture.machine(home);
		machine.getInstallations().get(0).getReleaseUnits().addAll(Arrays.asList(rus));
		URI location = MachineUtilities.getDefaultMachineModelURI(home);
		utilities.createMachine(location, machine);
		return utilities.lockMachine(location);
	}

	private List<ReleaseUnitStagingOpResult> install(LockMachineContext lock, File home, URLConnector source) throws Exception {
		List<ChangeRecord> changes = new ArrayList<ChangeRecord>();
		List<ReleaseUnitStagingOpResult> results = new ReleaseUnitStagingInstaller(utilities, lock, home.toURI()).installRUs(source, new InstallReleaseUnitFilter(), changes);
		ChangeRecord.handleSuccess(changes);
		return results;
	}

	@Test
	public void stageInstallOverFileAndHttpThenUninstall() throws Exception {
		File source = temp.newFolder("source");
		MachineFixture.installation(source);
		LockMachineContext sourceLock = machine(source);
		utilities.installComponents(sourceLock).installComponents();
		File zip = new File(temp.getRoot(), "staging.zip");
		new ReleaseUnitStagingBuilder().createStagingArea(zip, sourceLock.readMachine().getInstallations().get(0).getReleaseUnits());
		try (ZipFile file = new ZipFile(zip)) {
			assertEquals("machine.xmi", file.entries().nextElement().getName());
		}

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/staging.zip", exchange -> {
			byte[] bytes = Files.readAllBytes(zip.toPath());
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		try {
			for (String url : new String[] { zip.toURI().toString(), "http://127.0.0.1:" + server.getAddress().getPort() + "/staging.zip" }) {
				File home = temp.newFolder();
				LockMachineContext lock = machine(home);
				for (ReleaseUnitStagingOpResult result : install(lock, home, new URLConnector(url))) {
					assertEquals(url, ReleaseUnitStagingOpResult.STATUS_SUCCESS, result.getStatus());
				}
				assertTrue(new File(home, "plugins/p.b_1.0.0/META-INF/MANIFEST.MF").isFile());
				ReleaseUnit b = MachineQueries.getReleaseUnit(lock.readMachine().getInstallations(), new ComponentID("f.b"), new VersionNumber("1.0.0"));
				assertTrue(b.getChecksum(b.getMemberBundles().get(0)) != -1L);

				List<ChangeRecord> changes = new ArrayList<ChangeRecord>();
				new ReleaseUnitStagingUninstaller(lock, home.toURI()).uninstallRUs(Arrays.asList(new ComponentVersionInfo("f.b:1.0.0")), null, changes);
				ChangeRecord.handleSuccess(changes);
				assertFalse(new File(home, "plugins/p.c_2.0.0.jar").exists());
				assertTrue(new File(home, "plugins/p.a_1.0.0.jar").exists());
				assertEquals(1, lock.readMachine().getInstallations().get(0).getReleaseUnits().size());
				lock.destroy();
			}
		} finally {
			server.stop(0);
		}

		// The same member already installed under another file name: the install is refused and
		// rolled back.
		File home = temp.newFolder("conflict");
		ReleaseUnit other = MachinemodelFactory.eINSTANCE.createReleaseUnit();
		other.setComponentID(new ComponentID("f.x"));
		other.setVersion(new VersionNumber("1.0.0"));
		ReleaseUnitMember member = MachinemodelFactory.eINSTANCE.createReleaseUnitMember();
		member.setComponentID(new ComponentID("p.a"));
		member.setVersion(new VersionNumber("1.0.0"));
		member.setLocation(new File(home, "plugins/p.a.jar").toURI());
		other.getMemberBundles().add(member);
		LockMachineContext lock = machine(home, other);
		String before = new String(Files.readAllBytes(new File(lock.getLocation()).toPath()), "UTF-8");
		ReleaseUnitStagingOpResult result = install(lock, home, new URLConnector(zip.toURI().toURL())).get(0);
		assertEquals(ReleaseUnitStagingOpResult.STATUS_ERROR, result.getStatus());
		String message = ((ContainingException) result.getException()).getChild(0).getMessage();
		assertTrue(message, message.contains("member p.a:1.0.0 is in file p.a_1.0.0.jar, but it is already installed as file p.a.jar"));
		assertEquals(before, new String(Files.readAllBytes(new File(lock.getLocation()).toPath()), "UTF-8"));
		assertFalse(new File(home, "plugins").exists());
		assertFalse(lock.isLocked());
		lock.destroy();
		sourceLock.destroy();
	}
}
