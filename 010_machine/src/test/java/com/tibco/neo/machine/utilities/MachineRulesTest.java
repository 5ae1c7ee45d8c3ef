/*
 * Exercises release unit lookups by version, filtering of a feature's bundles and its
 * dependencies' bundles, patch bundle selection from patch.properties, nested locks and a repair
 * that fails. The ru helper adds release units straight to an installation, with members given as
 * id:version strings. The ids helper prints members in order for one-line comparisons. Patch
 * selection is checked case by case against the default service-pack rule and an exception range.
 * Each invalid productFeature value must then fail when a PatchApplyState is built.
 */
package com.tibco.neo.machine.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.MachinemodelFactory;
import com.tibco.corona.models.installation.machinemodel.Product;
import com.tibco.corona.models.installation.machinemodel.ProductFeature;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitDependency;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.machine.MachineFixture;
import com.tibco.neo.machine.locator.GenericProvisioningPropConfig;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.util.ChangeRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The version modes of the queries, bundle filters, and the rules deciding which patch bundle applies.
 */
public class MachineRulesTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static final MachinemodelFactory F = MachinemodelFactory.eINSTANCE;

	/**
	 * Each "id:version" string becomes a member with that id and version, located at a relative
	 * file with ':' replaced by '_'. For example, "p.a:1.0.0" gives p.a_1.0.0. The unit is added
	 * to inst.
	 */
	private static ReleaseUnit ru(TIBCOInstallation inst, String id, String version, String... members) {
		ReleaseUnit ru = F.createReleaseUnit();
		ru.setComponentID(new ComponentID(id));
		ru.setVersion(new VersionNumber(version));
		for (String member : members) {
			ReleaseUnitMember rum = F.createReleaseUnitMember();
			rum.setComponentID(new ComponentID(member.split(":")[0]));
			rum.setVersion(new VersionNumber(member.split(":")[1]));
			rum.setLocation(new File(member.replace(':', '_')).toURI());
			ru.getMemberBundles().add(rum);
		}
		inst.getReleaseUnits().add(ru);
		return ru;
	}

	/**
	 * Joins members as id:version, separated by spaces, in list order.
	 */
	private static String ids(List<ReleaseUnitMember> members) {
		StringBuilder b = new StringBuilder();
		for (ReleaseUnitMember member : members) {
			b.append(member.getComponentID()).append(':').append(member.getVersion()).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void versionModesAndBundleFilters() throws Exception {
		TIBCOInstallation inst = F.createTIBCOInstallation();
		ReleaseUnit a = ru(inst, "r", "1.0.0.a");
		ReleaseUnit b = ru(inst, "r", "1.0.0.b");
		ReleaseUnit high = ru(inst, "r", "1.2.0");
		// A null version returns the highest unit, 1.2.0.
		assertEquals(high, MachineQueries.getReleaseUnit(inst, new ComponentID("r"), null));
		// Version 1.0.0 matches both 1.0.0.a and 1.0.0.b and returns b. An exact qualifier selects
		// a, and the unknown 1.0.0.c finds nothing.
		assertEquals(b, MachineQueries.getReleaseUnit(inst, new ComponentID("r"), new VersionNumber("1.0.0")));
		assertEquals(a, MachineQueries.getReleaseUnit(inst, new ComponentID("r"), new VersionNumber("1.0.0.a")));
		assertEquals(null, MachineQueries.getReleaseUnit(inst, new ComponentID("r"), new VersionNumber("1.0.0.c")));

		// A feature's own members, then those of the release units its dependencies meet.
		ReleaseUnit pf = ru(inst, "pf", "1.0.0", "p.x:1.0.0", "p.y:2.1.0.v1", "p.z:1.0.0");
		ru(inst, "dep", "1.0.0", "p.y:2.2.0", "p.w:1.0.0");
		// The dependency accepts dep versions from 1.0.0 inclusive with a high bound of 2.0.0. dep
		// 1.0.0 falls inside, so its members join pf's.
		ReleaseUnitDependency dependency = F.createReleaseUnitDependency();
		dependency.setComponentID(new ComponentID("dep"));
		dependency.setRangeLow(new VersionNumber("1.0.0"));
		dependency.setLowInclusive(true);
		dependency.setRangeHigh(new VersionNumber("2.0.0"));
		pf.getDependencies().add(dependency);
		List<ReleaseUnitMember> filtered = new ArrayList<ReleaseUnitMember>();
		// p.x with no version filters any p.x, and p.y:2.1.0 filters p.y 2.1.0.v1 but not dep's
		// 2.2.0. p.w:1.0.0.other does not match p.w 1.0.0, and the bad entry raises no error. Kept
		// members list pf's first, then dep's.
		List<ReleaseUnitMember> kept = MachineQueries.getAllProductFeatureBundles(pf, pf.makeProductFeatureValidationMap(inst), null,
				MachineQueries.makeBundleFilterMap(Arrays.asList("p.x", "p.y:2.1.0", "p.w:1.0.0.other", "bad:not-a-version")), filtered);
		assertEquals("p.z:1.0.0 p.y:2.2.0 p.w:1.0.0", ids(kept));
		assertEquals("p.x:1.0.0 p.y:2.1.0.v1", ids(filtered));
	}

	@Test
	public void patchBundlesApplyByServicePackHundredOrByExceptionRange() throws Exception {
		File home = temp.newFolder("home");
		TIBCOInstallation inst = MachineFixture.machine(home).getInstallations().get(0);
		Product product = F.createProduct();
		product.setComponentID(new ComponentID("prod"));
		product.setVersion(new VersionNumber("1.0.0"));
		ProductFeature feature = F.createProductFeature();
		feature.setComponentID(new ComponentID("pf.patch"));
		feature.setVersion(new VersionNumber("1.0.1"));
		product.getProductFeatures().add(feature);
		inst.getReleaseUnits().add(product);
		// The patch bundle b.x 1.2.7 is a folder under plugins. Its patch.properties maps b.x
		// 1.2.7 to the range [1.1.0,1.2.0).
		File patchBundle = new File(home, "plugins/b.x_1.2.7");
		MachineFixture.write(new File(patchBundle, "META-INF/com.tibco.amx.patch/my.patch/1.0.1/patch.properties"),
				"com.tibco.amx.patch.productFeature=pf.patch:1.0.1\ncom.tibco.amx.patch.exceptionBundleMappings=b.x:1.2.7;appliesTo=\"[1.1.0,1.2.0)\"\n");
		ReleaseUnit patch = ru(inst, "pf.patch", "1.0.1", "b.x:1.2.7", "c.y:1.0.105");
		// Only b.x's member is moved to the folder holding patch.properties; c.y keeps its
		// relative location.
		patch.getMemberBundles().get(0).setLocation(patchBundle.toURI());
		patch.getCustomProperties().put("com.tibco.amx.patch", "true");
		List<TIBCOInstallation> insts = Arrays.asList(inst);

		// Takes the first config returned, the one read from the patch.properties above.
		GenericProvisioningPropConfig config = PatchUtils.getPatchConfigs(insts, null).get(0);
		PatchApplyState state = new PatchApplyState(config, insts);
		// c.y by the default rule (same major.minor, a higher service pack in the same hundred); b.x by its mapped range.
		String[][] cases = { { "c.y", "1.0.100", "1.0.105" }, { "c.y", "1.0.99", null }, { "c.y", "1.0.105", null },
				{ "c.y", "1.1.0", null }, { "b.x", "1.1.5", "1.2.7" }, { "b.x", "1.2.5", null } };
		// A case is id, installed version and expected patch version or null. c.y 1.0.99 lies in
		// another hundred, 1.0.105 is not lower than the patch, and 1.1.0 has another minor. b.x
		// 1.2.5 falls outside [1.1.0,1.2.0).
		for (String[] c : cases) {
			ReleaseUnitMember found = state.getApplicablePatchBundleFor(new ComponentID(c[0]), new VersionNumber(c[1]));
			assertEquals(c[0] + " " + c[1], c[2], found == null ? null : found.getVersion().toString());
		}

		// Values in turn: a feature absent from the machine, a product that is not a product
		// feature, and an empty value, which is reported as the property not being set.
		String[][] bad = { { "pf.none:1.0.0", "pf.none:1.0.0 is not in the machine" }, { "prod:1.0.0", "prod:1.0.0 is not a product feature" },
				{ "", "does not set the property com.tibco.amx.patch.productFeature" } };
		for (String[] c : bad) {
			// Each case overwrites the same config's property in place before the state is built
			// again.
			config.getProvisioningProperties().setProperty("com.tibco.amx.patch.productFeature", c[0]);
			try {
				new PatchApplyState(config, insts);
				fail(c[0]);
			} catch (BaseException expected) {
				assertTrue(expected.getMessage(), expected.getMessage().contains(c[1]));
			}
		}
	}

	@Test
	public void nestedLocksAbortAndFailedRepair() throws Exception {
		File home = temp.newFolder("home");
		MachineUtilities utilities = new MachineUtilities();
		java.net.URI location = MachineUtilities.getDefaultMachineModelURI(home);
		Machine machine = MachineFixture.machine(home);
		TIBCOInstallation inst = machine.getInstallations().get(0);
		// f.a's p.a member points into other/ and no jar exists in plugins, so repair has no file
		// to point it at.
		ru(inst, "f.a", "1.0.0", "p.a:1.0.0").getMemberBundles().get(0).setLocation(new File(home, "other/p.a_1.0.0.jar").toURI());
		// f.r is marked byReference and its member file does not exist.
		ru(inst, "f.r", "1.0.0", "p.r:1.0.0").getCustomProperties().put("com.tibco.amx.hpa.core.common.install.byReference", "true");
		utilities.createMachine(location, machine);
		LockMachineContext lock = utilities.lockMachine(location);

		// Only the outer flush writes; an abort drops what was not flushed.
		lock.updateMachine().setName("inner");
		// A second updateMachine nests inside the first, so the next flush only closes the inner
		// level.
		lock.updateMachine();
		lock.flushMachine();
		// The lock is still held after the inner flush, and the file does not contain "inner" yet.
		assertTrue(lock.isLocked());
		assertFalse(new String(Files.readAllBytes(new File(location).toPath()), "UTF-8").contains("inner"));
		// The outer flush writes "inner" and releases the lock.
		lock.flushMachine();
		lock.updateMachine().setName("aborted");
		// The abort drops "aborted", so reading gives the flushed name, "inner".
		lock.abortMachine();
		assertEquals("inner", lock.readMachine().getName());

		// p.a is not in the plugins folder either, so nothing is repaired; f.r is not checked.
		try {
			new MachineValidation(lock).validateAndRepair(new ArrayList<ChangeRecord>());
			fail("repaired a missing bundle");
		} catch (ContainingException expected) {
			// A single child error, for p.a; f.r adds none.
			assertEquals(1, expected.getChildCount());
			assertTrue(expected.getChild(0).getMessage(), expected.getChild(0).getMessage().contains("p.a version 1.0.0 is not found"));
		}
		lock.destroy();
	}
}
