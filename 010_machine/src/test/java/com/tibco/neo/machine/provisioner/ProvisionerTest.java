/*
 * Tests Provisioner end to end on installations written by ProvisionerFixture: gathering an
 * installation or single members, choosing outputs, resolving bundle wiring, and reporting bundles
 * that do not resolve. The second test first runs with archiveTo. It then replays that archive
 * with archiveFrom, which writes a second archive, and replays that one too. Each replay must give
 * a class path with the same length and file names as the first run.
 */
package com.tibco.neo.machine.provisioner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.corona.models.installation.machinemodel.MachinemodelFactory;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.machine.MachineFixture;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.model.types.VersionNumberRange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Resolving in the Equinox state, archiving a run and replaying it.
 */
public class ProvisionerTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void resolvesTheClosureOrReportsWhatIsMissing() throws Exception {
		// p.c requires p.a in [1.0.0,2.0.0), which the installed p.a 1.0.0 meets.
		File home = ProvisionerFixture.installation(temp.newFolder("inst"), "p.a;bundle-version=\"[1.0.0,2.0.0)\"");
		Provisioner provisioner = new Provisioner();
		provisioner.gatherTIBCOInstallation(home.toURI());
		provisioner.outputReleaseUnit(new ComponentID("f.b"), new VersionNumberRange("[1.0.0,2.0.0)"));
		// Asking for f.b also brings in f.a through its requires, so the result has all three
		// members and both release units, and p.b's native library is found.
		assertEquals(3, provisioner.getReleaseUnitMembers().length);
		assertEquals(2, provisioner.getReleaseUnits().length);
		assertArrayEquals(new File[] { new File(home, "plugins/p.b_1.0.0/lib/libb.so") }, provisioner.getLibraryFiles());

		// a member outside any release unit is provisioned on its own
		ReleaseUnitMember member = MachinemodelFactory.eINSTANCE.createReleaseUnitMember();
		member.setComponentID(new ComponentID("p.b"));
		member.setVersion(new VersionNumber("1.0.0"));
		member.setLocation(new File(home, "plugins/p.b_1.0.0/").toURI());
		provisioner = new Provisioner();
		// The member is built by hand rather than parsed, so it belongs to no release unit.
		// Gathering and outputting it alone gives its folder as the whole class path.
		provisioner.gatherReleaseUnitMember(member);
		provisioner.outputReleaseUnitMember(member);
		assertArrayEquals(new File[] { new File(home, "plugins/p.b_1.0.0") }, provisioner.getClassPath());

		provisioner = new Provisioner();
		// Here p.c requires p.missing, which no bundle provides. provision therefore fails, and
		// the message names p.c, its file location and the unresolved header.
		provisioner.argumentsFrom(ProvisionerFixture.arguments(ProvisionerFixture.installation(temp.newFolder("bad"), "p.missing")));
		try {
			provisioner.provision();
			fail("p.missing resolved");
		} catch (ProvisionerException expected) {
			String message = ((BaseException) expected.getChild(0)).getMessage(true);
			assertTrue(message, message.contains("p.c version 1.0.0 at file:") && message.contains("did not resolve: missing Require-Bundle: p.missing"));
		}

		// p.a and p.c require each other and p.c misses p.missing: the traced run still ends
		File cycle = ProvisionerFixture.installation(temp.newFolder("cycle"), "p.a,p.missing");
		// p.a is rewritten to require p.c, which closes the cycle between the two, and p.c also
		// still misses p.missing. The trace is written to an in-memory stream.
		MachineFixture.jar(new File(cycle, "plugins/p.a_1.0.0.jar"), "META-INF/MANIFEST.MF",
				"Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: p.a\nBundle-Version: 1.0.0\nRequire-Bundle: p.c\n");
		provisioner = new Provisioner();
		provisioner.argumentsFrom(ProvisionerFixture.arguments(cycle));
		provisioner.traceTo(new ByteArrayOutputStream());
		try {
			provisioner.provision();
			fail("p.missing resolved");
		} catch (ProvisionerException expected) {
		}

		// p.c is wired to p.a 1.0.0 alone, so that one is output for p.a rather than the newer p.a 1.1.0
		File two = ProvisionerFixture.installation(temp.newFolder("two"), "p.a;bundle-version=\"[1.0.0,1.1.0)\"");
		// Feature f.c adds p.a 1.1.0 beside 1.0.0, but p.c's range [1.0.0,1.1.0) admits only
		// 1.0.0.
		MachineFixture.write(new File(two, "features/f.c_1.0.0/feature.xml"), "<feature id=\"f.c\" version=\"1.0.0\"><plugin id=\"p.a\" version=\"1.1.0\" unpack=\"false\"/></feature>");
		MachineFixture.jar(new File(two, "plugins/p.a_1.1.0.jar"), "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: p.a\nBundle-Version: 1.1.0\n");
		provisioner = new Provisioner();
		provisioner.gatherTIBCOInstallation(two.toURI());
		// f.b and f.c are given as inputs, so only p.a is asked for as output, with a range that
		// both of its versions fit.
		provisioner.inputReleaseUnit(new ComponentID("f.b"), new VersionNumberRange("[1.0.0,2.0.0)"));
		provisioner.inputReleaseUnit(new ComponentID("f.c"), new VersionNumberRange("[1.0.0,2.0.0)"));
		provisioner.outputReleaseUnitMember(new ComponentID("p.a"), new VersionNumberRange("[1.0.0,2.0.0)"));
		assertTrue(Arrays.asList(provisioner.getClassPath()).contains(new File(two, "plugins/p.a_1.0.0.jar")));
	}

	@Test
	public void replaysAnArchiveToTheSameResult() throws Exception {
		File home = ProvisionerFixture.installation(temp.newFolder("inst"), "p.a");
		// f.b as a jar, so its packed member p.c is replayed inside a packed unit
		File feature = new File(home, "features/f.b_1.0.0/feature.xml");
		// The feature.xml text is read before it is packed into f.b_1.0.0.jar. The folder is then
		// removed so that only the jar form remains, and the text is kept to compare with the
		// archived copy.
		String xml = new String(Files.readAllBytes(feature.toPath()), "UTF-8");
		MachineFixture.jar(new File(home, "features/f.b_1.0.0.jar"), "feature.xml", xml);
		Files.delete(feature.toPath());
		Files.delete(feature.getParentFile().toPath());
		File archive = new File(temp.getRoot(), "a.xml");
		Provisioner provisioner = new Provisioner();
		// The range argument is replaced with version=1.0.0;match=compatible.
		// provisioner;description="x" sets the description that the archive must contain.
		provisioner.argumentsFrom("provisioner;description=\"x\"," + ProvisionerFixture.arguments(home).replace("range=\"[1.0.0,2.0.0)\"",
				"version=1.0.0;match=compatible") + ",archiveTo;location=\"" + archive.toURI() + "\"");
		File[] classPath = provisioner.getClassPath();
		String text = new String(Files.readAllBytes(archive.toPath()), "UTF-8");
		// The archive is XML, so the < in List<Version> must appear escaped.
		assertTrue(text, text.contains("Description: x") && text.contains("List&lt;Version>"));

		// the first replay writes a2.xml, which replays to the same result again
		File archive2 = new File(temp.getRoot(), "a2.xml");
		for (File from : new File[] { archive, archive2 }) {
			Provisioner replay = new Provisioner();
			// Only the first replay also writes archive2, so the loop's second pass replays an
			// archive that was itself produced by a replay.
			replay.argumentsFrom("archiveFrom;location=\"" + from.toURI() + "\""
					+ (from == archive ? ",archiveTo;location=\"" + archive2.toURI() + "\"" : ""));
			File[] replayed = replay.getClassPath();
			assertEquals(classPath.length, replayed.length);
			for (int i = 0; i < classPath.length; i++) {
				// the replay runs on copies of the descriptors, named rum_<index>_<name>
				assertTrue(replayed[i].getPath(), replayed[i].getName().endsWith(classPath[i].getName()));
			}
			// Each replay must give exactly one library path entry.
			assertEquals(1, replay.getLibraryPath().length);
		}
		text = new String(Files.readAllBytes(archive2.toPath()), "UTF-8");
		assertTrue(text, text.contains("Description: x"));
		// The first archive keeps its working copies in a folder named after it plus .tmp. The
		// packed feature copied there must hold the same feature.xml text that was packed.
		try (ZipFile copy = new ZipFile(new File(archive + ".tmp/features").listFiles((dir, name) -> name.endsWith(".jar"))[0])) {
			assertEquals(xml, new String(copy.getInputStream(copy.getEntry("feature.xml")).readAllBytes(), "UTF-8"));
		}
	}
}
