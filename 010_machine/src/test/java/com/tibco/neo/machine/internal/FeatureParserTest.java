package com.tibco.neo.machine.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.corona.models.installation.machinemodel.Product;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitDependency;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.machine.MachineFixture;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * U5: a feature.xml (jar or folder) becomes a release unit or product with members and dependencies.
 */
public class FeatureParserTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void parseJarFeatureToProduct() throws Exception {
		File plugins = temp.newFolder("plugins");
		MachineFixture.write(new File(plugins, "p.brand_1.0.0/plugin.xml"), "<plugin/>");
		File feature = MachineFixture.jar(new File(temp.getRoot(), "features/f.p_1.0.0.jar"),
				"feature.xml", "<feature id=\"f.p\" version=\"1.0.0\" label=\"%name\" plugin=\"p.brand\"><description>%text</description>"
						+ "<requires><import feature=\"f.a\" version=\"1.2.3\" match=\"equivalent\"/></requires>"
						+ "<plugin id=\"p.brand\" version=\"1.0.0\" unpack=\"false\"/><plugin id=\"p.other\" version=\"1.0.0\" os=\"no-such-os\"/></feature>",
				"feature.properties", "name=My Product\ntext=What it does\n");
		ReleaseUnit ru = FeatureParser.parse(feature, plugins);
		assertTrue(ru instanceof Product);
		assertEquals(new ComponentID("p.brand"), ((Product) ru).getBrandingPlugin());
		assertEquals("My Product", ru.getName());
		assertEquals("What it does", ru.getDescription());
		assertEquals(feature.toURI(), ru.getLocation());
		assertEquals(1, ru.getMemberBundles().size());
		assertTrue("unpacked folder found for unpack=false", ru.getMemberBundles().get(0).isUnpack());
		ReleaseUnitDependency dependency = ru.getDependencies().get(0);
		assertEquals(new VersionNumber("1.3.0"), dependency.getRangeHigh());
		assertFalse(dependency.isHighInclusive());

		try {
			FeatureParser.parse(feature, temp.newFolder("empty"));
			fail("missing plug-in passed");
		} catch (BaseException expected) {
			assertTrue(expected.getCause().getMessage(), expected.getCause().getMessage().contains("p.brand version 1.0.0"));
		}
	}
}
