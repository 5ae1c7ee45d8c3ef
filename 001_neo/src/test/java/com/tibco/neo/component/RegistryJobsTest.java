/*
 * Builds a temporary plug-in folder that holds a.core as a directory, declaring a greeters
 * extension point, and b.ext as a jar, contributing a greeter plus an EMF generated package and
 * resource factory, then loads it through the folder-based and class-loader-based registry
 * managers. Each extension registry is built after a component registry from the same source,
 * which it receives as an argument. The greeters helper scans a.core.greeters and instantiates
 * every element, so both kinds of registry are checked the same way. The EMF test feeds the loaded
 * extension registry into the package and resource factory registries.
 */
package com.tibco.neo.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.serialization.EMFPackageRegistryManager;
import com.tibco.neo.serialization.EMFResourceFactoryRegistryManager;
import com.tibco.neo.svar.svarmodel.SvarmodelPackage;
import com.tibco.neo.svar.svarmodel.util.SubstvarResourceFactoryImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryRegistryImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Component and extension registries from a plug-in folder or a class loader, EMF registries from them. */
public class RegistryJobsTest
{
  /**
   * Each test gets a fresh root, so pluginFolder's fixed folder name can be created once per test;
   * a second call in the same test would fail.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  static final String CORE_MF = "Manifest-Version: 1.0\nBundle-SymbolicName: a.core\nBundle-Version: 1.0.0\n";
  static final String CORE_XML = "<?xml version=\"1.0\"?>\n<plugin>\n <extension-point id=\"greeters\" name=\"Greeters\"/>\n</plugin>\n";
  /**
   * c.missing is provided by no plug-in and is what the dependency check reports; the test
   * resolves "b.ext", so the ";singleton:=true" directive is not part of the name.
   */
  static final String EXT_MF = "Manifest-Version: 1.0\nBundle-SymbolicName: b.ext;singleton:=true\nBundle-Version: 2.0.0\n"
    + "Require-Bundle: a.core;bundle-version=\"1.0.0\",c.missing\n";
  /**
   * The greeter names StringBuilder so it can be instantiated from any class loader; the two EMF
   * extensions name classes of this project's svarmodel package.
   */
  static final String EXT_XML = "<?xml version=\"1.0\"?>\n<plugin>\n"
    + " <extension id=\"hello\" point=\"a.core.greeters\"><greeter class=\"java.lang.StringBuilder\"/></extension>\n"
    + " <extension point=\"org.eclipse.emf.ecore.generated_package\"><package uri=\"urn:test:svarmodel\" class=\"com.tibco.neo.svar.svarmodel.SvarmodelPackage\"/></extension>\n"
    + " <extension point=\"org.eclipse.emf.ecore.extension_parser\"><parser type=\"tsubst\" class=\"com.tibco.neo.svar.svarmodel.util.SubstvarResourceFactoryImpl\"/></extension>\n"
    + "</plugin>\n";

  /** A plug-in folder with a.core as a directory and b.ext as a jar. */
  private File pluginFolder() throws Exception
  {
    File plugins = tmp.newFolder("plugins");
    File core = new File(plugins, "a.core_1.0.0");
    // Files.write does not create parent directories, so META-INF must exist first.
    new File(core, "META-INF").mkdirs();
    Files.write(new File(core, "META-INF/MANIFEST.MF").toPath(), CORE_MF.getBytes(StandardCharsets.UTF_8));
    Files.write(new File(core, "plugin.xml").toPath(), CORE_XML.getBytes(StandardCharsets.UTF_8));
    // The try-with-resources close writes the zip's central directory; without it the jar cannot
    // be read.
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(plugins, "b.ext_2.0.0.jar"))))
    {
      // Each pair is an entry name followed by its text.
      for (String[] e : new String[][] { { "META-INF/MANIFEST.MF", EXT_MF }, { "plugin.xml", EXT_XML } })
      {
        zip.putNextEntry(new ZipEntry(e[0]));
        zip.write(e[1].getBytes(StandardCharsets.UTF_8));
      }
    }
    return plugins;
  }

  /**
   * Exceptions from instantiation are caught and handed to addError, so a bad element does not
   * throw out of handleElement.
   */
  private static List<Object> greeters(ExtensionRegistry reg) throws ContainingException
  {
    final List<Object> found = new ArrayList<Object>();
    new ExtensionRegistryScanner(reg, new com.tibco.neo.model.types.ExtensionPointID("a.core.greeters"))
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
    return found;
  }

  @Test
  public void componentRegistryFromFolderReportsMissingDependency() throws Exception
  {
    // Creating the registry does not fail although c.missing is absent; the missing dependency
    // only surfaces from checkDependencyConstraints.
    ComponentRegistry reg = new FolderComponentRegistryManager().createRegistry(pluginFolder(), null, null);
    assertEquals("2.0.0", reg.resolve("b.ext").getVersion().toString());
    assertNotNull(reg.resolve("a.core"));
    try
    {
      reg.checkDependencyConstraints();
      fail();
    }
    catch (ContainingException e)
    {
      // One child for the one unmet dependency: a.core 1.0.0 meets b.ext's bundle-version="1.0.0"
      // requirement.
      assertEquals(1, e.getChildCount());
      assertEquals("The component b.ext depends on c.missing, which is not in the registry.", e.getChildren().get(0).getMessage());
    }
    try
    {
      // A folder that does not exist fails creation with one child error rather than giving an
      // empty registry.
      new FolderComponentRegistryManager().createRegistry(new File(tmp.getRoot(), "none"), null, null);
      fail();
    }
    catch (ContainingException e)
    {
      assertEquals(1, e.getChildCount());
    }
  }

  @Test
  public void extensionRegistryFromFolderAndClassLoader() throws Exception
  {
    File plugins = pluginFolder();
    FolderComponentRegistryManager components = new FolderComponentRegistryManager();
    // The component registry must be loaded before the extension registry is created from it.
    components.createRegistry(plugins, null, null);
    ExtensionRegistry reg = new FolderExtensionRegistryManager().createRegistry(plugins, null, components);
    List<Object> found = greeters(reg);
    assertEquals(1, found.size());
    assertTrue(found.get(0) instanceof StringBuilder);
    // Writing the registry back as plugin.xml text keeps both the point id and the greeter's class
    // attribute.
    String xml = PluginXMLParser.extensionRegistryToPluginXMLString(reg.getPointIterator(), reg.getExtensionIterator());
    assertTrue(xml, xml.contains("point=\"a.core.greeters\"") && xml.contains("class=\"java.lang.StringBuilder\""));

    URL[] urls = { new File(plugins, "a.core_1.0.0").toURI().toURL(), new File(plugins, "b.ext_2.0.0.jar").toURI().toURL() };
    // The platform class loader is the parent, so the two plug-ins' descriptors are found only
    // through the given URLs and not through the test's class path.
    try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader()))
    {
      ClassLoaderComponentRegistryManager clComponents = new ClassLoaderComponentRegistryManager();
      assertNotNull(clComponents.createRegistry(Collections.<String>emptyList(), loader).resolve("a.core"));
      ExtensionRegistry clReg = new ClassLoaderExtensionRegistryManager().createRegistry(clComponents, loader);
      assertEquals(1, greeters(clReg).size());
    }
  }

  @Test
  public void emfRegistriesFromExtensionRegistry() throws Exception
  {
    File plugins = pluginFolder();
    FolderComponentRegistryManager components = new FolderComponentRegistryManager();
    components.createRegistry(plugins, null, null);
    ExtensionRegistry reg = new FolderExtensionRegistryManager().createRegistry(plugins, null, components);

    // Registration goes to the global EPackage.Registry.INSTANCE; assertSame shows the registered
    // value is the class's eINSTANCE.
    new EMFPackageRegistryManager().loadRegistry(reg);
    assertSame(SvarmodelPackage.eINSTANCE, EPackage.Registry.INSTANCE.getEPackage("urn:test:svarmodel"));
    ResourceFactoryRegistryImpl factories = new ResourceFactoryRegistryImpl();
    // The factory is keyed by the parser's type attribute, "tsubst".
    new EMFResourceFactoryRegistryManager().loadRegistry(reg, factories);
    assertTrue(factories.getExtensionToFactoryMap().get("tsubst") instanceof SubstvarResourceFactoryImpl);
  }
}
