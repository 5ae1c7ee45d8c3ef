/*
 * Tests that FeatureParser.parse turns a feature, packed as a jar or laid out as a folder, into a
 * release unit whose plug-ins are looked up in a given plugins folder. The first test covers a
 * branded jar feature, %key texts resolved from properties files in locale order, and the failure
 * when a listed plug-in is absent. The second covers how includes and import match rules become
 * version ranges, and the messages given for malformed feature.xml files. Each test writes its
 * inputs under its own TemporaryFolder, so nothing carries over between tests.
 */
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
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A feature.xml (jar or folder) becomes a release unit or product with members and dependencies.
 */
public class FeatureParserTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void parseJarFeatureToProduct() throws Exception {
		File plugins = temp.newFolder("plugins");
		// Only p.brand exists on disk, and as a folder even though the feature says unpack="false"
		// for it. p.other never exists, and its os value matches no platform, so the single member
		// expected is p.brand.
		MachineFixture.write(new File(plugins, "p.brand_1.0.0/plugin.xml"), "<plugin/>");
		File feature = MachineFixture.jar(new File(temp.getRoot(), "features/f.p_1.0.0.jar"),
				"feature.xml", "<feature id=\"f.p\" version=\"1.0.0\" label=\"%name\" plugin=\"p.brand\"><description>%text</description>"
						+ "<requires><import feature=\"f.a\" version=\"1.2.3\" match=\"equivalent\"/></requires>"
						+ "<plugin id=\"p.brand\" version=\"1.0.0\" unpack=\"false\"/><plugin id=\"p.other\" version=\"1.0.0\" os=\"no-such-os\"/></feature>",
				"feature.properties", "name=My Product\ntext=What it does\n");
		// The test expects the plugin attribute to yield a Product whose branding plug-in is
		// p.brand, with label and description taken from feature.properties through their %name
		// and %text keys.
		ReleaseUnit ru = FeatureParser.parse(feature, plugins);
		assertTrue(ru instanceof Product);
		assertEquals(new ComponentID("p.brand"), ((Product) ru).getBrandingPlugin());
		assertEquals("My Product", ru.getName());
		assertEquals("What it does", ru.getDescription());
		assertEquals(feature.toURI(), ru.getLocation());
		assertEquals(1, ru.getMemberBundles().size());
		// The member is reported as unpacked because a folder was found, whatever the feature's
		// unpack attribute says.
		assertTrue("unpacked folder found for unpack=false", ru.getMemberBundles().get(0).isUnpack());
		ReleaseUnitDependency dependency = ru.getDependencies().get(0);
		// For 1.2.3 with match equivalent, the expected upper bound is 1.3.0, exclusive: the minor
		// part goes up by one and the service part drops to 0.
		assertEquals(new VersionNumber("1.3.0"), dependency.getRangeHigh());
		assertFalse(dependency.isHighInclusive());

		// the default locale's file comes first, feature.properties supplies the keys it lacks
		Locale locale = Locale.getDefault();
		// The default locale is set to English so that feature_en.properties is the localized
		// file. The finally block restores the old locale so other tests are not affected.
		Locale.setDefault(Locale.ENGLISH);
		try {
			File localized = MachineFixture.jar(new File(temp.getRoot(), "features/f.l_1.0.0.jar"), "feature.xml",
					"<feature id=\"f.l\" version=\"1.0.0\" label=\"%name\"><description>%text</description></feature>",
					"feature.properties", "name=My Product\ntext=What it does\n", "feature_en.properties", "name=My English Product\n");
			ReleaseUnit l = FeatureParser.parse(localized, plugins);
			// name comes from feature_en.properties, while text, which that file lacks, falls back
			// to feature.properties.
			assertEquals("My English Product", l.getName());
			assertEquals("What it does", l.getDescription());
		} finally {
			Locale.setDefault(locale);
		}

		// The same feature parsed against an empty plugins folder must fail, and the cause must
		// name the missing branding plug-in and its version.
		try {
			FeatureParser.parse(feature, temp.newFolder("empty"));
			fail("missing plug-in passed");
		} catch (BaseException expected) {
			assertTrue(expected.getCause().getMessage(), expected.getCause().getMessage().contains("p.brand version 1.0.0"));
		}
	}

	@Test
	public void matchRulesIncludesAndMalformedFeatures() throws Exception {
		File plugins = temp.newFolder("plugins");
		// p.j exists only as a jar although the feature leaves unpack unset, so the jar itself
		// must be found as the member.
		MachineFixture.jar(new File(plugins, "p.j_1.0.0.jar"), "a.txt", "a");
		File feature = temp.newFolder("f.m_1.0.0");
		// The expected result has no dependency for the includes without an id, for the includes
		// filtered by an os value that matches no platform, or for the import of a plug-in. Only
		// the three feature references with ids remain.
		MachineFixture.write(new File(feature, "feature.xml"), "<feature id=\"f.m\" version=\"1.0.0\">"
				+ "<includes id=\"f.inc\" version=\"2.0.0\" match=\"perfect\" optional=\"true\"/><includes version=\"1.0.0\"/>"
				+ "<includes id=\"f.os\" version=\"1.0.0\" os=\"no-such-os\"/><requires><import feature=\"f.c\" version=\"1.2.3\"/>"
				+ "<import plugin=\"p.only\"/><import feature=\"f.g\" version=\"1.2.3\" match=\"GREATEROREQUAL\"/></requires>"
				+ "<plugin id=\"p.j\" version=\"1.0.0\"/></feature>");
		ReleaseUnit ru = FeatureParser.parse(feature, plugins);
		StringBuilder ranges = new StringBuilder();
		for (ReleaseUnitDependency d : ru.getDependencies()) {
			ranges.append(d.getComponentID()).append(d.isLowInclusive() ? "[" : "(").append(d.getRangeLow()).append(',').append(d.getRangeHigh())
					.append(d.isHighInclusive() ? "]" : ")").append(d.isOptional() ? "? " : " ");
		}
		int max = Integer.MAX_VALUE;
		// Worked ranges: perfect on 2.0.0 gives [2.0.0,2.0.0], no match attribute on 1.2.3 gives
		// [1.2.3,2.0.0), and greaterOrEqual (written here in upper case) gives MAX_VALUE in each
		// part as an exclusive upper bound. The optional include is marked with ?.
		assertEquals("f.inc[2.0.0,2.0.0]? f.c[1.2.3,2.0.0) f.g[1.2.3," + max + "." + max + "." + max + ") ", ranges.toString());
		assertEquals(new File(plugins, "p.j_1.0.0.jar").toURI(), ru.getMemberBundles().get(0).getLocation());
		assertFalse("jar found for unpack=true", ru.getMemberBundles().get(0).isUnpack());

		// Each pair holds a bad feature.xml and a fragment its error cause must contain: an
		// unknown match rule, a root other than <feature>, and a plug-in entry without a version.
		String[][] bad = { { "<feature id=\"f\" version=\"1.0.0\"><requires><import feature=\"f.c\" match=\"sometimes\"/></requires></feature>",
				"unknown match rule \"sometimes\"" }, { "<plugin id=\"f\" version=\"1.0.0\"/>", "root element <plugin>" },
				{ "<feature id=\"f\" version=\"1.0.0\"><plugin id=\"p.j\"/></feature>", "a plug-in without a version" } };
		for (String[] c : bad) {
			// The same feature.xml is overwritten on each pass, so each parse sees only the
			// current bad case.
			MachineFixture.write(new File(feature, "feature.xml"), c[0]);
			try {
				FeatureParser.parse(feature, plugins);
				fail(c[0]);
			} catch (BaseException expected) {
				assertTrue(expected.getCause().getMessage(), expected.getCause().getMessage().contains(c[1]));
			}
		}
	}
}
