/*
 * Checks that a machine model built through the generated factory survives an XMI save and load.
 * It also tests the ReleaseUnit queries that compute a product feature's bill of materials and
 * keep per-member checksums. The first test assembles a machine with an installation, a product, a
 * feature, members, a runtime and a Java process. It saves them to memory, checks text forms in
 * the XML, then reloads and compares. The second test builds several versions of one unit plus a
 * dependency cycle and checks what the map and BOM pick. Four helpers create objects and attach
 * them, so each test reads as a list of model facts.
 */
package com.tibco.corona.models.installation.machinemodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.Test;

public class MachineModelTest
{
    /**
     * Every object in these tests comes from this factory, either directly or through create.
     */
    private static final MachinemodelFactory FACTORY = MachinemodelFactory.eINSTANCE;

    @Test
    public void machineSavedAndLoadedAsXmiIsEqual() throws Exception
    {
        Machine machine = FACTORY.createMachine();
        machine.setName("host");
        // The capability is stored as a Long, and the check after loading expects Long 4 again, so
        // the value type must survive XMI.
        machine.getCapabilities().put("cpus", 4L);
        TIBCOInstallation installation = FACTORY.createTIBCOInstallation();
        installation.setInstallHome(URI.create("file:/opt/t/"));
        machine.getInstallations().add(installation);
        Product product = FACTORY.createProduct();
        product.setBrandingPlugin(new ComponentID("p.brand"));
        // The product is added first, so it is release unit 0, and the reference path checked in
        // the XML depends on that index.
        installation.getReleaseUnits().add(product);
        product.setComponentID(new ComponentID("p"));
        product.setVersion(new VersionNumber("2.0.0"));
        product.getCustomProperties().put("com.tibco.amx.product", "true");
        // The feature becomes release unit 1. The ProductFeature entry added to the product with
        // the same ID and version is what lets isProductFeature answer true for it after reload.
        ReleaseUnit feature = releaseUnit(installation, "f", "1.0.0");
        ProductFeature productFeature = FACTORY.createProductFeature();
        productFeature.setComponentID(feature.getComponentID());
        productFeature.setVersion(feature.getVersion());
        product.getProductFeatures().add(productFeature);
        // The product's member is unpacked and the feature's is not, so the unpack flag read from
        // the loaded runtime shows which member it came from.
        ReleaseUnitMember member = member(product, "p.bundle", true);
        ReleaseUnitMember framework = member(feature, "org.eclipse.osgi", false);
        dependency(product, "f", "1.0.0", "2.0.0");

        // The object is created by EClass name through the generic create and then cast to the
        // expected interface.
        OSGiRuntime runtime = (OSGiRuntime) create("OSGiRuntime");
        runtime.setName("node");
        // The runtime refers to an installation and members that other objects contain. These are
        // cross-references, which XMI writes as paths rather than as copies.
        runtime.getInstallations().add(installation);
        runtime.getReleaseUnitMembers().add(member);
        runtime.getFrameworkMembers().add(framework);
        runtime.getFrameworkProperties().put("osgi.clean", "true");
        machine.getRuntimes().add(runtime);
        JavaProcess process = (JavaProcess) create("JavaProcess");
        process.getCommandLineArgs().addAll(Arrays.asList("-Xmx64m", "-ea"));
        // A repeated argument stays.
        process.getCommandLineArgs().add("-ea");
        process.getRuntimes().add(runtime);
        process.getSystemProperties().put("a", "b");
        machine.getOsProcesses().add(process);

        // The options of MachineUtilities.
        Map<Object, Object> options = new HashMap<Object, Object>();
        options.put(XMLResource.OPTION_ENCODING, "UTF-8");
        // Recording unknown features keeps content the model lacks in the resource instead of
        // reporting it as an error. The same map is passed to both save and load.
        options.put(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE);
        // Nothing is written to this path, because save and load go through the in-memory streams
        // below.
        org.eclipse.emf.common.util.URI location = org.eclipse.emf.common.util.URI.createFileURI("/machine.xmi");
        Resource saved = new XMIResourceFactoryImpl().createResource(location);
        saved.getContents().add(machine);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is encoded as UTF-8 by the options, which is why it is decoded with the same
        // charset.
        saved.save(out, options);
        String xml = out.toString("UTF-8");
        // The forms 012's ModelReader reads.
        assertTrue(xml, xml.contains("xsi:type=\"machinemodel:Product\""));
        // The runtime's member reference is written as a path of containment features and indexes:
        // installation 0, then release unit 0 (the product), then member bundle 0.
        assertTrue(xml, xml.contains("releaseUnitMembers=\"//@installations.0/@releaseUnits.0/@memberBundles.0\""));
        assertTrue(xml, xml.contains("installHome=\"file:/opt/t/\""));

        Resource loaded = new XMIResourceFactoryImpl().createResource(location);
        // Loading into a second resource gives an object tree separate from the saved one.
        loaded.load(new ByteArrayInputStream(out.toByteArray()), options);
        Machine copy = (Machine) loaded.getContents().get(0);
        // EcoreUtil.equals also matches cross-references, so each loaded reference must point at
        // the object that corresponds to the original, not merely at an equal value.
        assertTrue(EcoreUtil.equals(machine, copy));
        // An in-memory EcoreUtil.copy must compare equal in the same way as the XMI reload does.
        assertTrue(EcoreUtil.equals(machine, EcoreUtil.copy(machine)));
        OSGiRuntime loadedRuntime = (OSGiRuntime) copy.getRuntimes().get(0);
        ReleaseUnitMember loadedMember = loadedRuntime.getReleaseUnitMembers().get(0);
        // This checks for the same instance, not an equal one, so the loaded reference must
        // resolve into the loaded containment tree.
        assertSame(copy.getInstallations().get(0).getReleaseUnits().get(0), loadedMember.eContainer());
        assertTrue(loadedMember.isUnpack());
        assertEquals(Long.valueOf(4L), copy.getCapabilities().get("cpus"));
        // The list keeps both its order and the repeated "-ea" across the save and load.
        assertEquals(Arrays.asList("-Xmx64m", "-ea", "-ea"), copy.getOsProcesses().get(0).getCommandLineArgs());
        assertTrue(copy.getInstallations().get(0).getReleaseUnits().get(1).isProductFeature());
    }

    @Test
    public void productFeatureBillOfMaterialsFollowsDependencies()
    {
        // This test works in memory and does not use a resource.
        TIBCOInstallation installation = FACTORY.createTIBCOInstallation();
        Product product = FACTORY.createProduct();
        installation.getReleaseUnits().add(product);
        ReleaseUnit pf = releaseUnit(installation, "pf", "1.0.0");
        ReleaseUnit other = releaseUnit(installation, "other.pf", "1.0.0");
        // Listing both pf and other.pf as product features of the product is what makes each of
        // them answer true to isProductFeature.
        for (ReleaseUnit ru : Arrays.asList(pf, other)) {
            ProductFeature productFeature = FACTORY.createProductFeature();
            productFeature.setComponentID(ru.getComponentID());
            productFeature.setVersion(ru.getVersion());
            product.getProductFeatures().add(productFeature);
        }
        // Three versions of "a" exist: 1.0.0, 1.5.0 and 2.0.0. The pf dependency has an inclusive
        // low end of 1.0.0 and a high end of 2.0.0 whose flag is left unset. The expected BOM
        // holds a15, so 2.0.0 falls outside the range and 1.5.0 is the highest match.
        ReleaseUnit a1 = releaseUnit(installation, "a", "1.0.0");
        ReleaseUnit a15 = releaseUnit(installation, "a", "1.5.0");
        releaseUnit(installation, "a", "2.0.0");
        ReleaseUnit b = releaseUnit(installation, "b", "1.0.0");
        dependency(pf, "a", "1.0.0", "2.0.0");
        // No unit has the ID "missing", and the expected BOM shows that an unmatched dependency is
        // skipped rather than causing a failure.
        dependency(pf, "missing", "1.0.0", "2.0.0");
        // A dependency on another product feature is left out of the BOM and reported by
        // getDependentProductFeatures instead.
        ReleaseUnitDependency onOther = dependency(pf, "other.pf", "1.0.0", "2.0.0");
        dependency(a15, "b", "1.0.0", "2.0.0");
        dependency(b, "a", "1.0.0", "2.0.0");

        assertTrue(pf.isProductFeature());
        assertFalse(a1.isProductFeature());
        // The map is built from the installation's units and passed to both queries below.
        Map<String, ReleaseUnit> map = pf.makeProductFeatureValidationMap(installation);
        List<ReleaseUnit> bom = pf.getProductFeatureBOM(map);
        // The highest version in range, then its own dependencies; the cycle back to "a" adds nothing.
        assertEquals(Arrays.asList(a15, b), bom);
        // Changing the returned BOM list does not change what getDependentProductFeatures finds
        // next.
        bom.add(pf);
        assertEquals(Arrays.asList(onOther), pf.getDependentProductFeatures(map));

        // Checksums follow the member's ID and version into copies.
        ReleaseUnitMember member = member(a1, "m", false);
        // -1 is returned for a member that has no checksum set.
        assertEquals(-1L, a1.getChecksum(member));
        ReleaseUnit copy = EcoreUtil.copy(a1);
        // The checksum is set through the original member but read through the copy's member. It
        // is found as 42 because both members share ID "m" and version 1.0.0. The original a1
        // still answers -1, so the copy stores its checksums separately.
        copy.setChecksum(member, 42L);
        assertEquals(42L, copy.getChecksum(copy.getMemberBundles().get(0)));
        assertEquals(-1L, a1.getChecksum(member));
    }

    private static EObject create(String className)
    {
        // The classifier is looked up by name in the package and cast to EClass.
        return FACTORY.create((EClass) MachinemodelPackage.eINSTANCE.getEClassifier(className));
    }

    private static ReleaseUnit releaseUnit(TIBCOInstallation installation, String id, String version)
    {
        ReleaseUnit ru = FACTORY.createReleaseUnit();
        ru.setComponentID(new ComponentID(id));
        ru.setVersion(new VersionNumber(version));
        // Each unit is appended, so units take installation indexes in the order the helper is
        // called.
        installation.getReleaseUnits().add(ru);
        return ru;
    }

    private static ReleaseUnitMember member(ReleaseUnit ru, String id, boolean unpack)
    {
        ReleaseUnitMember member = FACTORY.createReleaseUnitMember();
        member.setComponentID(new ComponentID(id));
        member.setVersion(new VersionNumber("1.0.0"));
        member.setLocation(URI.create("file:/opt/t/plugins/" + id + "_1.0.0.jar"));
        member.setUnpack(unpack);
        ru.getMemberBundles().add(member);
        return member;
    }

    private static ReleaseUnitDependency dependency(ReleaseUnit ru, String id, String low, String high)
    {
        ReleaseUnitDependency dependency = FACTORY.createReleaseUnitDependency();
        dependency.setComponentID(new ComponentID(id));
        dependency.setRangeLow(new VersionNumber(low));
        // Only the low end is marked inclusive, and the high-inclusive flag is left at its
        // default.
        dependency.setLowInclusive(true);
        dependency.setRangeHigh(new VersionNumber(high));
        ru.getDependencies().add(dependency);
        return dependency;
    }
}
