/*
 * Tests the componentjar model in two ways. A version closure, a bundle list and a symbol table
 * from the svarmodel package are saved as three roots of one XMI file and loaded back equal. The
 * range text and inRange result of a Dependency follow its inclusive flags. bundle builds a bundle
 * holding the given dependencies. resourceSet gives each save or load a new set that maps the xmi
 * extension to the XMI factory, so the load reads the file instead of reusing the saved objects.
 */
package com.tibco.neo.model.componentjar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.svar.svarmodel.SvarmodelFactory;
import com.tibco.neo.svar.svarmodel.SymbolTable;

import java.io.File;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComponentjarXmiTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final ComponentjarFactory F = ComponentjarFactory.eINSTANCE;

	private static Bundle bundle(String id, String version, Dependency... deps) {
		Bundle b = F.createBundle();
		b.setComponentID(new ComponentID(id));
		b.setVersion(new VersionNumber(version));
		for (Dependency d : deps)
			b.getDependencies().add(d);
		return b;
	}

	private static ResourceSet resourceSet() {
		ResourceSet rs = new ResourceSetImpl();
		// The file extension selects the factory, so the temporary file must end in .xmi.
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("xmi", new XMIResourceFactoryImpl());
		return rs;
	}

	/** A version closure, a bundle list and a symbol table are saved as XMI and load back equal. */
	@Test
	public void versionClosureBundleListAndSymbolTableRoundTrip() throws Exception {
		Dependency ranged = F.createDependency();
		ranged.setComponentID(new ComponentID("com.example.core"));
		ranged.setVersion(new VersionNumber("1.0.0"));
		ranged.setRangeHigh(new VersionNumber("2.0.0"));
		// With the high end inclusive and the low end exclusive, the range text checked after
		// loading is (1.0.0,2.0.0]. So 1.0.0 is out of range and 2.0.0 is in.
		ranged.setHighInclusive(true);
		ranged.setLowInclusive(false);
		ranged.setVisibility("reexport");
		ranged.setResolution("optional");
		Dependency plain = F.createDependency();
		plain.setComponentID(new ComponentID("com.example.util"));
		// Only the ID and version are set here. The checks after loading show the defaults:
		// visibility private, resolution mandatory and an inclusive low end.
		plain.setVersion(new VersionNumber("3.1.0.v1"));

		VersionClosure closure = F.createVersionClosure();
		// The closure mixes a Bundle and a ComponentSummary in its members. The bundle is first,
		// and the casts after loading rely on that order.
		closure.getMembers().add(bundle("com.example.app", "1.2.3", ranged, plain));
		ComponentSummary summary = F.createComponentSummary();
		summary.setComponentID(new ComponentID("com.example.core"));
		summary.setVersion(new VersionNumber("1.5.0"));
		closure.getMembers().add(summary);
		BundleList list = F.createBundleList();
		list.getMembers().add(bundle("com.example.core", "1.5.0"));
		list.getMembers().add(bundle("com.example.util", "3.1.0.v1"));
		// The symbol table comes from the svarmodel factory, so roots from two packages share one
		// resource.
		SymbolTable table = SvarmodelFactory.eINSTANCE.createSymbolTable();
		table.addVariable("host", "localhost");
		table.addVariable("port", "7222");

		URI uri = URI.createFileURI(new File(tmp.getRoot(), "closure.xmi").getAbsolutePath());
		Resource out = resourceSet().createResource(uri);
		out.getContents().add(closure);
		out.getContents().add(list);
		out.getContents().add(table);
		// Null options save with the resource's defaults to the file URI.
		out.save(null);

		// Passing true makes getResource load the file into the new set.
		Resource in = resourceSet().getResource(uri, true);
		assertEquals(3, in.getContents().size());
		for (int i = 0; i < 3; i++)
			assertTrue("root " + i, EcoreUtil.equals(out.getContents().get(i), in.getContents().get(i)));
		Dependency loaded = (Dependency)((Bundle)((VersionClosure)in.getContents().get(0)).getMembers().get(0)).getDependencies().get(0);
		assertEquals("com.example.core (1.0.0,2.0.0]", loaded.toString());
		assertFalse(loaded.inRange(new VersionNumber("1.0.0")));
		assertTrue(loaded.inRange(new VersionNumber("2.0.0")));
		Dependency defaults = (Dependency)((Bundle)((VersionClosure)in.getContents().get(0)).getMembers().get(0)).getDependencies().get(1);
		assertEquals("private", defaults.getVisibility());
		assertEquals("mandatory", defaults.getResolution());
		assertTrue(defaults.isLowInclusive());
		assertEquals("7222", ((SymbolTable)in.getContents().get(2)).getVariable("port"));
	}

	/** Without a high end a dependency takes any later version; with one, the low end is in and the high end out by default. */
	@Test
	public void dependencyRangeDefaults() {
		Dependency d = F.createDependency();
		d.setComponentID(new ComponentID("c"));
		d.setVersion(new VersionNumber("1.0"));
		// With no high end, toString shows only the low version, and 1.0 is printed as 1.0.0.
		assertEquals("c 1.0.0", d.toString());
		assertFalse(d.inRange(new VersionNumber("0.9")));
		assertTrue(d.inRange(new VersionNumber("1.0")));
		// 9.0 counts as in range, because without a high end any version at or above 1.0 matches.
		assertTrue(d.inRange(new VersionNumber("9.0")));
		d.setRangeHigh(new VersionNumber("2.0"));
		// Once 2.0 is set as the high end, the text reads [1.0.0,2.0.0). So 1.9.9 is in range and
		// 2.0 is not.
		assertEquals("c [1.0.0,2.0.0)", d.toString());
		assertTrue(d.inRange(new VersionNumber("1.9.9")));
		assertFalse(d.inRange(new VersionNumber("2.0")));
	}
}
