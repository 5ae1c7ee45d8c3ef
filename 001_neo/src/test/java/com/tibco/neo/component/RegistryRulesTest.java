/*
 * Checks the rules and error texts of the registry code on small inputs: manifests parsed from
 * strings, plug-in folders written into temporary directories, and plugin.xml text parsed with a
 * fixed owner. Errors are compared through getMessage(false, true), which the assertions show as
 * the parent message, ": ", then the child messages joined by ", ". Several cases show that
 * loading goes on past an error, keeping the good entries and reporting all failures together in
 * one ContainingException at the end. The plugins helper lays out plug-ins from name and
 * file/content arrays, and scan collects instances and error text from one scan.
 */
package com.tibco.neo.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.model.componentjar.Bundle;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.ExtensionPointID;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.serialization.EMFResourceFactoryRegistryManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.emf.ecore.resource.impl.ResourceFactoryRegistryImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Rules and error paths of manifests, dependency checks, extension registries, plugin.xml writing and EMF factories. */
public class RegistryRulesTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The Manifest-Version line is prepended so callers pass only the headers under test.
   */
  private static Bundle manifest(String headers) throws ContainingException
  {
    ManifestMFParser parser = new ManifestMFParser();
    parser.parse(new ByteArrayInputStream(("Manifest-Version: 1.0\n" + headers).getBytes(StandardCharsets.UTF_8)), null);
    return parser.getBundle();
  }

  /** Writes plug-in directories: name, then file/content pairs. */
  private File plugins(String[]... plugins) throws Exception
  {
    // The unnamed folder is unique, so plugins may be called more than once in a test.
    File folder = tmp.newFolder();
    // Each array is the plug-in directory name at index 0, then file path and content pairs; for
    // example { "f_1.0.0", "plugin.xml", "<plugin/>" } writes f_1.0.0/plugin.xml.
    for (String[] p : plugins)
      for (int i = 1; i < p.length; i += 2)
      {
        File f = new File(folder, p[0] + "/" + p[i]);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), p[i + 1].getBytes(StandardCharsets.UTF_8));
      }
    return folder;
  }

  private static String mf(String name)
  {
    return "Bundle-SymbolicName: " + name + "\nBundle-Version: 1.0.0\n";
  }

  @Test
  public void manifestVersionRangesAndTheirErrors() throws Exception
  {
    ComponentRegistry reg = new ComponentRegistry();
    // lib at 2.0.0 is the only provider every requirement below is checked against.
    reg.addComponent(manifest("Bundle-SymbolicName: lib\nBundle-Version: 2.0.0\n"));
    // All three forms accept 2.0.0: a closed one-point range, a bare 1.5 taken as a minimum, and
    // (1.0.0,2.0.0] whose upper bound is inclusive.
    reg.addComponent(manifest("Bundle-SymbolicName: ok\nBundle-Version: 1.0.0\n"
      + "Require-Bundle: lib;bundle-version=\"[2.0.0,2.0.0]\",lib;bundle-version=1.5,lib;bundle-version=\"(1.0.0,2.0.0]\"\n"));
    reg.checkDependencyConstraints();
    // All three miss 2.0.0: [1.0.0,2.0.0) excludes its upper bound, (2.0.0,3.0.0] excludes its
    // lower bound, and 2.0.1 is a minimum above it; the second line starts with a space, so it is
    // a manifest continuation of the same header.
    reg.addComponent(manifest("Bundle-SymbolicName: bad;singleton:=true\nBundle-Version: 1.0.0\n"
      + "Require-Bundle: lib;bundle-version=\"[1.0.0,2.0.0)\",\n lib;bundle-version=\"(2.0.0,3.0.0]\",lib;bundle-version=2.0.1\n"));
    try
    {
      reg.checkDependencyConstraints();
      fail();
    }
    catch (ContainingException e)
    {
      String found = "but the version found is 2.0.0.";
      // One child per failed requirement, in manifest order, and the component is named "bad"
      // without its singleton directive.
      assertEquals("Some components have dependencies that are not met.: The component bad requires lib [1.0.0,2.0.0), " + found
        + ", The component bad requires lib (2.0.0,3.0.0], " + found + ", The component bad requires lib 2.0.1, " + found, e.getMessage(false, true));
    }
    try
    {
      // The manifest lacks Bundle-Version, gives a single bracketed version and leaves one version
      // empty; all three problems come back in one exception instead of stopping at the first.
      manifest("Bundle-SymbolicName: x\nRequire-Bundle: y;bundle-version=\"[1.0.0]\",z;bundle-version=\n");
      fail();
    }
    catch (ContainingException e)
    {
      assertEquals("Errors occurred while parsing the manifest of x.: The manifest has no Bundle-Version header., The dependency "
        + "\"y;bundle-version=\"[1.0.0]\"\" has an invalid version \"\"[1.0.0]\"\"., The dependency \"z;bundle-version=\" has no version.", e.getMessage(false, true));
    }
  }

  /**
   * Instances found before the scan throws are still returned, since the exception's text goes
   * into errors instead of propagating.
   */
  private static List<Object> scan(ExtensionRegistry reg, final List<String> errors)
  {
    final List<Object> found = new ArrayList<Object>();
    try
    {
      new ExtensionRegistryScanner(reg, new ExtensionPointID("z.core.greeters"))
      {
        protected boolean handleElement(ElementConfig element)
        {
          try
          {
            found.add(instantiateExtension(element));
          }
          catch (Exception e)
          {
            addError(e);
          }
          return false;
        }
      }.scan();
    }
    catch (ContainingException e)
    {
      errors.add(e.getMessage(false, true));
    }
    return found;
  }

  /**
   * a.user's plug-in directory sorts before z.core's, and a fragment redeclares the point, so this
   * covers placeholder points, labels from plugin.properties and a duplicate declaration.
   */
  @Test
  public void extensionsBeforeTheirPointAndAfterItsRemoval() throws Exception
  {
    // a.user sorts before z.core, so its extensions wait on a placeholder point; zz.dup declares the point again.
    File folder = plugins(new String[] { "a.user_1.0.0", "META-INF/MANIFEST.MF", mf("a.user"), "plugin.properties", "ext=Hello",
      "plugin.xml", "<plugin><extension id=\"hi\" point=\"z.core.greeters\" name=\"%ext\"><g>java.lang.StringBuilder</g>"
        + "<g><impl class=\"java.util.ArrayList\"/></g><g/><g class=\"no.Such\"/></extension></plugin>" },
      new String[] { "z.core_1.0.0", "META-INF/MANIFEST.MF", mf("z.core"), "plugin.properties", "pt=Greeters",
        "plugin.xml", "<plugin><extension-point id=\"greeters\" name=\"%pt\"/></plugin>" },
      new String[] { "zz.dup_1.0.0", "META-INF/MANIFEST.MF", mf("zz.dup"),
        "fragment.xml", "<fragment id=\"zz.dup\" plugin-id=\"z.core\"><extension-point id=\"z.core.greeters\"/>"
        + "<extension point=\"z.core.greeters\"><g>java.util.HashMap</g></extension></fragment>" });
    FolderComponentRegistryManager components = new FolderComponentRegistryManager();
    components.createRegistry(folder, null, null);
    ExtensionRegistry reg = new ExtensionRegistry();
    try
    {
      // loadRegistry fills an existing registry, so reg can still be inspected after the duplicate
      // declaration makes the load throw.
      new FolderExtensionRegistryManager().loadRegistry(reg, folder, null, components);
      fail();
    }
    catch (ContainingException e)
    {
      assertEquals("Errors occurred while loading the extension registry.: The extension point z.core.greeters is already in the registry.", e.getMessage(false, true));
    }
    // z.core's real declaration replaced the placeholder, and "%pt" was looked up in
    // plugin.properties to give "Greeters".
    PointDescriptor point = reg.getPointDescriptor("z.core.greeters");
    assertFalse(point.isPlaceHolder());
    assertEquals("Greeters", point.getLabel());
    // The extension id "hi" is qualified with its plug-in name, giving "a.user.hi".
    assertEquals("Hello", reg.getExtensionDescriptor("a.user.hi").getLabel());
    List<String> errors = new ArrayList<String>();
    // a.user's four g elements give a StringBuilder from text content, an ArrayList from a nested
    // impl class, a "names no class" error for the empty element and a load error for no.Such; the
    // fragment's extension adds a HashMap.
    List<Object> found = scan(reg, errors);
    // Removing by equality avoids depending on where the fragment's extension falls in the scan
    // order; the other two keep a.user's order.
    assertTrue(found.toString(), found.remove(new HashMap<Object, Object>())); // the fragment's extension
    assertEquals(2, found.size());
    assertTrue(found.get(0) instanceof StringBuilder && found.get(1) instanceof ArrayList);
    assertEquals("[Errors occurred while scanning the extension registry.: An extension of z.core.greeters names no class., "
      + "Cannot load the class no.Such of an extension of z.core.greeters.]", errors.toString());

    // Removing z.core turns its point back into a placeholder, but the extensions of other
    // components stay attached, so all three instances are still found.
    reg.removeAllComponentID(new ComponentID("z.core"));
    assertTrue(reg.getPointDescriptor("z.core.greeters").isPlaceHolder());
    assertEquals(3, scan(reg, errors).size());
  }

  /**
   * A fixed owner lets plugin.xml text be parsed without a plug-in folder or class loader.
   */
  private static final ExtensionOwner OWNER = new ClassLoaderExtensionOwner(new ComponentID("c"), new VersionNumber("1.0.0"));

  @Test
  public void writtenPluginXmlParsesBackToTheSameValues() throws Exception
  {
    PluginXMLParser parser = new PluginXMLParser();
    // Entities appear in a point label, an attribute value and element text, so decoding and
    // re-escaping are both exercised.
    String xml = "<plugin><extension-point id=\"p\" name=\"P &amp; Q\"/><extension point=\"p\"><a k=\"1 &amp; &quot;2&quot;\">x &lt; y<b/></a></extension></plugin>";
    String[] written = new String[2];
    // The second pass parses the first pass's output with the same parser; equal output shows
    // writing is stable and the second parse does not add to the first one's results.
    for (int i = 0; i < 2; i++)
    {
      parser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null, OWNER);
      xml = written[i] = PluginXMLParser.extensionRegistryToPluginXMLString(parser.extensionPointDescsIterator(), parser.extensionDescsIterator());
    }
    assertEquals(written[0], written[1]);
    ElementConfig a = parser.extensionDescsIterator().next().getConfigRootsIterator().next();
    assertEquals("1 & \"2\"", a.getAttributeValue("k"));
    // The element's value is its text only; the child b is not part of it.
    assertEquals("x < y", a.getValue());
    assertEquals("P & Q", parser.extensionPointDescsIterator().next().getLabel());
  }

  @Test
  public void badResourceFactoriesAreReportedAndGoodOnesKept() throws Exception
  {
    // One good protocol parser, one extension parser whose class is not a resource factory, and
    // one with no type attribute.
    File folder = plugins(new String[] { "f_1.0.0", "META-INF/MANIFEST.MF", mf("f"), "plugin.xml", "<plugin>"
      + "<extension point=\"org.eclipse.emf.ecore.protocol_parser\"><parser protocolName=\"tp\" class=\"org.eclipse.emf.ecore.xmi.impl.XMLResourceFactoryImpl\"/></extension>"
      + "<extension point=\"org.eclipse.emf.ecore.extension_parser\"><parser type=\"t1\" class=\"java.lang.String\"/><parser class=\"no.Such\"/></extension>"
      + "</plugin>" });
    FolderComponentRegistryManager components = new FolderComponentRegistryManager();
    components.createRegistry(folder, null, null);
    ExtensionRegistry reg = new FolderExtensionRegistryManager().createRegistry(folder, null, components);
    ResourceFactoryRegistryImpl factories = new ResourceFactoryRegistryImpl();
    try
    {
      new EMFResourceFactoryRegistryManager().loadRegistry(reg, factories);
      fail();
    }
    catch (ContainingException e)
    {
      // The typeless parser is reported for its missing type, before its unloadable class no.Such
      // is ever tried.
      assertEquals("Errors occurred while loading the EMF resource factories.: The class java.lang.String is not an EMF resource factory., "
        + "An EMF resource factory extension has no \"type\" attribute.", e.getMessage(false, true));
    }
    // The good protocol factory is kept although loading threw.
    assertTrue(factories.getProtocolToFactoryMap().get("tp") instanceof org.eclipse.emf.ecore.xmi.impl.XMLResourceFactoryImpl);
    // After loading, the "*" extension maps to an XMI resource factory.
    assertTrue(factories.getExtensionToFactoryMap().get("*") instanceof org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl);
    // The non-factory class is not registered under its type.
    assertNull(factories.getExtensionToFactoryMap().get("t1"));
  }
}
