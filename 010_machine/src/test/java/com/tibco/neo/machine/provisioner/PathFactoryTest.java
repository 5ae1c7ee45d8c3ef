/*
 * Tests that PathFactory, given the members of feature f.a parsed from the provisioner fixture,
 * returns them once each in order. It is also expected to build a class path from their locations
 * and a library path from p.b's native code folder.
 */
package com.tibco.neo.machine.provisioner;

import static org.junit.Assert.assertArrayEquals;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.machine.internal.FeatureParser;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PathFactory builds the paths straight from the members' manifests.
 */
public class PathFactoryTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void buildsPathsOfTheMembers() throws Exception {
		File home = ProvisionerFixture.installation(temp.newFolder("inst"), "p.a");
		File plugins = new File(home, "plugins");
		ReleaseUnit feature = FeatureParser.parse(new File(home, "features/f.a_1.0.0"), plugins);
		ReleaseUnitMember[] members = feature.getMemberBundles().toArray(new ReleaseUnitMember[0]);
		PathFactory factory = new PathFactory();
		factory.addReleaseUnitMembers(members);
		// members[0] is added a second time, yet getReleaseUnitMembers is still expected to return
		// each member once.
		factory.addReleaseUnitMember(members[0]);
		factory.create();
		assertArrayEquals(members, factory.getReleaseUnitMembers());
		assertArrayEquals(new File[] { new File(plugins, "p.a_1.0.0.jar"), new File(plugins, "p.b_1.0.0") }, factory.getClassPath());
		// Only p.b declares Bundle-NativeCode, so the one library path entry is the lib folder
		// holding its libb.so.
		assertArrayEquals(new File[] { new File(plugins, "p.b_1.0.0/lib") }, factory.getLibraryPath());
	}
}
