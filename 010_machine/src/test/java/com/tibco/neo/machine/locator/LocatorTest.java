/*
 * Tests that the locators find provisioning.properties descriptors under
 * META-INF/<type>/<name>/<version>/ inside member bundles, whether packed as a jar or laid out as
 * a folder. One release unit is built in memory with two members. The jar member holds a valid
 * product descriptor, and the folder member holds a product descriptor with a bad rpf id plus a
 * descriptor of another type. ProductDescLocator first fails on the bad descriptor and then skips
 * it, and GenericProvisioningPropLocator reads the other type.
 */
package com.tibco.neo.machine.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.corona.models.installation.machinemodel.MachinemodelFactory;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.machine.MachineFixture;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Product descriptions and provisioning properties are found in member bundles, jar or folder.
 */
public class LocatorTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static ReleaseUnitMember member(File location) {
		ReleaseUnitMember member = MachinemodelFactory.eINSTANCE.createReleaseUnitMember();
		// The component id is the file name without .jar, so the members are p and d. Each gets
		// version 1.0.0.
		member.setComponentID(new ComponentID(location.getName().replace(".jar", "")));
		member.setVersion(new VersionNumber("1.0.0"));
		member.setLocation(location.toURI());
		return member;
	}

	@Test
	public void locateInJarAndFolderBundles() throws Exception {
		File jar = MachineFixture.jar(temp.newFile("p.jar"), "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n",
				"META-INF/com.tibco.amx.product/my.product/1.2.0/provisioning.properties",
				"com.tibco.amx.product.displayName=My product\ncom.tibco.amx.product.rpf.id=f.a:1.0.0\n");
		File folder = temp.newFolder("d");
		MachineFixture.write(new File(folder, "META-INF/my.type/thing/2.0.0/provisioning.properties"), "my.description=A thing\n");
		MachineFixture.write(new File(folder, "META-INF/com.tibco.amx.product/bad/1.0.0/provisioning.properties"), "com.tibco.amx.product.rpf.id=no version\n");
		ReleaseUnit ru = MachinemodelFactory.eINSTANCE.createReleaseUnit();
		ru.setComponentID(new ComponentID("f.a"));
		ru.setVersion(new VersionNumber("1.0.0"));
		ru.getMemberBundles().add(member(jar));
		ru.getMemberBundles().add(member(folder));

		ProductDescLocator products = new ProductDescLocator();
		try {
			// The folder's product descriptor has an rpf id with no version, so by default the
			// locator throws a ContainingException whose first child names it.
			products.getResourceConfigsFromRUs(Arrays.asList(ru));
			fail("bad rpf id passed");
		} catch (ContainingException expected) {
			assertTrue(expected.getChild(0).getMessage(), expected.getChild(0).getMessage().contains("no version"));
		}
		// With metadata errors ignored, the bad descriptor is skipped and only the jar's product
		// is returned.
		products.setIgnoreMetaDataErrors(true);
		List<ProductDescConfig> found = products.getResourceConfigsFromRUs(Arrays.asList(ru));
		assertEquals(1, found.size());
		ProductDescConfig product = found.get(0);
		product.validate();
		// The product id and version come from the folder names in the descriptor path, while the
		// display name and rpf id come from its properties. The owning member is the jar member p.
		assertEquals("my.product", product.getProductID());
		assertEquals(new VersionNumber("1.2.0"), product.getProductVersion());
		assertEquals("My product", product.getDisplayName());
		assertEquals("f.a:1.0.0", product.getRPFID().toString());
		assertEquals(new ComponentID("p"), product.getOwningRUMemberID());

		// The release unit is marked with a custom property named after the type before the
		// generic locator reads it. The fresh installation passed next has nothing in it, so
		// nothing is found there.
		ru.getCustomProperties().put("my.type", "true");
		List<GenericProvisioningPropConfig> things = new GenericProvisioningPropLocator("my.type", "my")
				.getResourceConfigs(Arrays.asList(MachinemodelFactory.eINSTANCE.createTIBCOInstallation()));
		assertEquals(0, things.size());
		things = new GenericProvisioningPropLocator("my.type", "my").getResourceConfigsFromRUs(Arrays.asList(ru));
		// The locator name is the folder under the type, and the description comes from the key
		// built with the given prefix, my.description.
		assertEquals("thing", things.get(0).getLocatorName());
		assertEquals("A thing", things.get(0).getDescription());
	}
}
