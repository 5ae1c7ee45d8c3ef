/*
 * Builds an in-memory machine with a product, a feature pf.a and a patch feature pf.patch. pf.a's
 * b.x 1.0.0 member points outside the plugins folder. pf.patch's b.x 1.0.5 bundle holds a
 * patch.properties naming pf.patch. Lookups and patch resolution are checked on the model in
 * memory. The model is then written to a file: validate must reject the misplaced bundle, and
 * validateAndRepair must move the member onto the jar in plugins so that a later validate passes.
 */
package com.tibco.neo.machine.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.MachinemodelFactory;
import com.tibco.corona.models.installation.machinemodel.Product;
import com.tibco.corona.models.installation.machinemodel.ProductFeature;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.machine.MachineFixture;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.util.ChangeRecord;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Queries, validation and repair, and the patch rules over a machine.
 */
public class MachineQueriesTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Short name for the model factory used by the helpers.
	 */
	private static final MachinemodelFactory F = MachinemodelFactory.eINSTANCE;

	/**
	 * Generic so that it returns the subtype it was given; a Product and a plain ReleaseUnit are
	 * both built through it.
	 */
	private static <T extends ReleaseUnit> T ru(T ru, String id, String version, ReleaseUnitMember... members) {
		ru.setComponentID(new ComponentID(id));
		ru.setVersion(new VersionNumber(version));
		for (ReleaseUnitMember member : members) {
			ru.getMemberBundles().add(member);
		}
		return ru;
	}

	/**
	 * Stores the member's location as the file's URI.
	 */
	private static ReleaseUnitMember member(String id, String version, File location) {
		ReleaseUnitMember member = F.createReleaseUnitMember();
		member.setComponentID(new ComponentID(id));
		member.setVersion(new VersionNumber(version));
		member.setLocation(location.toURI());
		return member;
	}

	@Test
	public void queriesValidationRepairAndPatches() throws Exception {
		File home = temp.newFolder("home");
		File plugins = new File(home, "plugins");
		Machine machine = MachineFixture.machine(home);
		Product product = ru(F.createProduct(), "prod", "1.0.0");
		// The product lists pf.a 1.0.0 and pf.patch 1.0.1 as its features.
		for (String[] id : new String[][] { { "pf.a", "1.0.0" }, { "pf.patch", "1.0.1" } }) {
			ProductFeature feature = F.createProductFeature();
			feature.setComponentID(new ComponentID(id[0]));
			feature.setVersion(new VersionNumber(id[1]));
			product.getProductFeatures().add(feature);
		}
		// b.x 1.0.0 sits outside the plugins folder; its patch 1.0.5 carries the patch description.
		MachineFixture.jar(new File(plugins, "b.x_1.0.0.jar"), "a.txt", "a");
		ReleaseUnit pf = ru(F.createReleaseUnit(), "pf.a", "1.0.0", member("b.x", "1.0.0", new File(home, "other/b.x_1.0.0.jar")));
		File patchBundle = new File(plugins, "b.x_1.0.5");
		// The properties file sits under my.patch/1.0.1; its productFeature entry ties the bundle
		// to pf.patch:1.0.1.
		MachineFixture.write(new File(patchBundle, "META-INF/com.tibco.amx.patch/my.patch/1.0.1/patch.properties"),
				"com.tibco.amx.patch.productFeature=pf.patch:1.0.1\n");
		ReleaseUnit patch = ru(F.createReleaseUnit(), "pf.patch", "1.0.1", member("b.x", "1.0.5", patchBundle));
		// The com.tibco.amx.patch=true custom property marks pf.patch as a patch release unit.
		patch.getCustomProperties().put("com.tibco.amx.patch", "true");
		machine.getInstallations().get(0).getReleaseUnits().add(product);
		machine.getInstallations().get(0).getReleaseUnits().add(pf);
		machine.getInstallations().get(0).getReleaseUnits().add(patch);

		assertNotNull(MachineQueries.getInstallationFromFile(machine, home));
		assertEquals(patch, MachineQueries.getReleaseUnit(machine.getInstallations(), new ComponentID("pf.patch"), new VersionNumber("1.0.1")));
		// getPatchConfigs reads the patch configurations from the installations with null as its
		// second argument; PatchApplyState pairs them with the same installations.
		PatchApplyState state = new PatchApplyState(PatchUtils.getPatchConfigs(machine.getInstallations(), null), machine.getInstallations());
		// b.x 1.0.0 resolves to the 1.0.5 patch bundle, while 1.0.7 gets none.
		assertEquals(new VersionNumber("1.0.5"), state.getApplicablePatchBundleFor(new ComponentID("b.x"), new VersionNumber("1.0.0")).getVersion());
		assertNull(state.getApplicablePatchBundleFor(new ComponentID("b.x"), new VersionNumber("1.0.7")));
		// Resolving pf.a's bundles through the state yields the 1.0.5 patch bundle in place of the
		// b.x 1.0.0 member; no filter and no filtered list are given.
		assertEquals(new VersionNumber("1.0.5"), MachineQueries.getAllProductFeatureBundles(pf, state.getProductFeatureValidationMap(), state, null, null).get(0).getVersion());

		MachineUtilities utilities = new MachineUtilities();
		URI location = MachineUtilities.getDefaultMachineModelURI(home);
		utilities.createMachine(location, machine);
		LockMachineContext lock = utilities.lockMachine(location);
		try {
			// validate throws a ContainingException whose first child reports the bundle outside
			// the plugins directory.
			new MachineValidation(lock).validate();
			fail("misplaced bundle passed");
		} catch (ContainingException expected) {
			assertTrue(expected.getChild(0).getMessage(), expected.getChild(0).getMessage().contains("outside the plugins directory"));
		}
		List<ChangeRecord> changes = new ArrayList<ChangeRecord>();
		// validateAndRepair returns true here. Its change records are committed before validate
		// runs again and passes.
		assertTrue(new MachineValidation(lock).validateAndRepair(changes));
		ChangeRecord.handleSuccess(changes);
		new MachineValidation(lock).validate();
		// After repair the member's location is the jar in plugins.
		assertEquals(new File(plugins, "b.x_1.0.0.jar").toURI(),
				MachineQueries.getReleaseUnitMember(lock.readMachine().getInstallations(), new ComponentID("b.x"), new VersionNumber("1.0.0")).getLocation());
		lock.destroy();
	}
}
