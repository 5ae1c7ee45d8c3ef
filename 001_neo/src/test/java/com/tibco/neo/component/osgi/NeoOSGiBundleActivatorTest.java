/*
 * Starts an embedded Equinox framework holding real bundles from the test class path, each
 * installed from the code source of a class it contains, then drives the services registered by
 * NeoOSGiBundleActivator. The services' classes are loaded by the bundles' own class loaders, not
 * the test's, so they are reached through the reflective call helper instead of casts. The first
 * test shows the extension registry following a bundle with a plugin.xml as it resolves and
 * uninstalls, and the global EPackage registry answering from the thread's bundle; the second
 * shows per-bundle registries limited to required bundles and fragments. Each test stops the
 * framework in finally and waits for it before the temporary folder goes.
 */
package com.tibco.neo.component.osgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tibco.neo.svar.svarmodel.SvarmodelPackage;
import com.tibco.tpcl.org.eclipse.emf.OSGiEnabledPackageRegistry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.FrameworkWiring;

/** The bundle in Equinox registers its services and follows bundles with a plugin.xml. */
public class NeoOSGiBundleActivatorTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * System property naming the class used for EPackage.Registry.INSTANCE; it is cleared in finally
   * so later tests in the same JVM are unaffected.
   */
  private static final String REGISTRY_PROPERTY = "org.eclipse.emf.ecore.EPackage.Registry.INSTANCE";

  /**
   * A directory code source (a classes folder) gets the "reference:" prefix so Equinox reads it in
   * place; a jar is installed by its plain URL.
   */
  private static String location(Class<?> c) throws Exception
  {
    String url = c.getProtectionDomain().getCodeSource().getLocation().toString();
    return url.endsWith("/") ? "reference:" + url : url;
  }

  /**
   * Picks the first public method, inherited ones included, with the given name and argument count
   * whose first parameter accepts the first argument, a null one matching anything; for example
   * call(extensions, "getRegistry", bundle) takes the one-argument overload, while
   * call(extensions, "getRegistry") takes the one with no arguments.
   */
  private static Object call(Object target, String method, Object... args) throws Exception
  {
    for (java.lang.reflect.Method m : target.getClass().getMethods())
      if (m.getName().equals(method) && m.getParameterCount() == args.length
        && (args.length == 0 || args[0] == null || m.getParameterTypes()[0].isInstance(args[0])))
        return m.invoke(target, args);
    throw new NoSuchMethodException(method);
  }

  /** Component IDs of the extensions in the registry that implement the EMF generated_package point. */
  private static List<String> packageExtensionOwners(Object manager) throws Exception
  {
    List<String> owners = new ArrayList<String>();
    // The iterator and its descriptors are typed by the bundle's classes, so each step is another
    // reflective call.
    Iterator<?> it = (Iterator<?>) call(call(manager, "getRegistry"), "getImplementingExtensionIterator", "org.eclipse.emf.ecore.generated_package");
    while (it.hasNext())
      owners.add(call(it.next(), "getComponentID").toString());
    return owners;
  }

  /** Inits Equinox with this bundle and the bundles it needs installed, each keyed by a class it holds. */
  private Framework init(Map<Class<?>, Bundle> installed) throws Exception
  {
    Map<String, String> config = new HashMap<String, String>();
    // Framework state goes under the temporary folder, so each test starts from an empty store.
    config.put(Constants.FRAMEWORK_STORAGE, tmp.newFolder().getPath());
    // Exports org.slf4j from the test class path so bundles importing it can resolve.
    config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "org.slf4j;version=2.0.16");
    Framework fw = new EquinoxFactory().newFramework(config);
    // init, not start, so all bundles are installed before the framework starts.
    fw.init();
    // This bundle is installed but not keyed, since no test looks it up.
    fw.getBundleContext().installBundle(location(org.eclipse.osgi.compatibility.state.PlatformAdminImpl.class));
    for (Class<?> c : new Class<?>[] { org.eclipse.emf.common.util.URI.class, EPackage.class, XMIResource.class,
      com.tibco.neo.model.types.ComponentID.class, SvarmodelPackage.class, OSGiEnabledPackageRegistry.class, NeoOSGiBundleActivator.class })
      installed.put(c, fw.getBundleContext().installBundle(location(c)));
    return fw;
  }

  /** Installs a plug-in folder written from the MANIFEST.MF headers and a descriptor file name and text. */
  private Bundle install(BundleContext ctx, String name, String headers, String xmlFile, String xml) throws Exception
  {
    // newFolder creates both name and name/META-INF; the parent is the plug-in directory.
    File dir = tmp.newFolder(name, "META-INF").getParentFile();
    Files.write(new File(dir, "META-INF/MANIFEST.MF").toPath(), ("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: "
      + name + "\nBundle-Version: 1.0.0\n" + headers).getBytes(StandardCharsets.UTF_8));
    Files.write(new File(dir, xmlFile).toPath(), xml.getBytes(StandardCharsets.UTF_8));
    // The "reference:" location makes Equinox read the directory in place.
    return ctx.installBundle("reference:" + dir.toURI());
  }

  @Test
  public void activatorFollowsBundlesInEquinox() throws Exception
  {
    // Importing the svarmodel package makes t.models wire to the model bundle, which supplies the
    // SvarmodelPackage class named in its plugin.xml.
    File models = tmp.newFolder("t.models");
    new File(models, "META-INF").mkdirs();
    Files.write(new File(models, "META-INF/MANIFEST.MF").toPath(), ("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
      + "Bundle-SymbolicName: t.models\nBundle-Version: 1.0.0\nImport-Package: com.tibco.neo.svar.svarmodel\n").getBytes(StandardCharsets.UTF_8));
    Files.write(new File(models, "plugin.xml").toPath(), ("<?xml version=\"1.0\"?>\n<plugin>\n <extension point=\"org.eclipse.emf.ecore.generated_package\">"
      + "<package uri=\"urn:test:osgi\" class=\"com.tibco.neo.svar.svarmodel.SvarmodelPackage\"/></extension>\n</plugin>\n").getBytes(StandardCharsets.UTF_8));

    // Set before the framework starts, so the ecore bundle's registry instance is the OSGi-enabled
    // one.
    System.setProperty(REGISTRY_PROPERTY, OSGiEnabledPackageRegistry.class.getName());
    Map<Class<?>, Bundle> installed = new HashMap<Class<?>, Bundle>();
    Framework fw = init(installed);
    try
    {
      // Framework events come on a dispatch thread, so the list is synchronized.
      final List<FrameworkEvent> errors = Collections.synchronizedList(new ArrayList<FrameworkEvent>());
      BundleContext ctx = fw.getBundleContext();
      ctx.addFrameworkListener(e -> { if (e.getType() == FrameworkEvent.ERROR) errors.add(e); });
      Bundle ecore = installed.get(EPackage.class), stubs = installed.get(OSGiEnabledPackageRegistry.class);
      fw.start();
      // Only the activator bundle is started; the others are used by resolving.
      installed.get(NeoOSGiBundleActivator.class).start();

      // The services' classes come from the bundle, not from this test's class path, so the lookups are unfiltered.
      Object extensions = ctx.getService(ctx.getAllServiceReferences(IOSGiExtensionRegistryManager.class.getName(), null)[0]);
      assertNotNull(ctx.getAllServiceReferences(IOSGiComponentRegistryManager.class.getName(), null));
      // t.models is not installed yet, so it owns no generated_package extension.
      assertFalse(packageExtensionOwners(extensions).contains("t.models"));

      Bundle tModels = ctx.installBundle("reference:" + models.toURI());
      // Resolving alone, without starting t.models, brings its extension into the registry.
      assertTrue(fw.adapt(FrameworkWiring.class).resolveBundles(Collections.singleton(tModels)));
      assertTrue(packageExtensionOwners(extensions).contains("t.models"));

      // The global EPackage registry answers from t.models' own registry while t.models is the thread's bundle.
      Class<?> registryType = ecore.loadClass("org.eclipse.emf.ecore.EPackage$Registry");
      // INSTANCE is read through the ecore bundle's own class, not the test's copy.
      Object global = registryType.getField("INSTANCE").get(null);
      assertEquals(OSGiEnabledPackageRegistry.class.getName(), global.getClass().getName());
      // The method is taken from the stubs bundle's class; the test's OSGiEnabledPackageRegistry
      // class is a different class.
      java.lang.reflect.Method setBundle = stubs.loadClass(OSGiEnabledPackageRegistry.class.getName()).getMethod("setThreadLocalBundle", Object.class);
      setBundle.invoke(null, tModels);
      assertNotNull(call(global, "getEPackage", "urn:test:osgi"));

      // A bundle without a plugin.xml leaves nothing to unload.
      File plain = tmp.newFolder("t.plain", "META-INF");
      Files.write(new File(plain, "MANIFEST.MF").toPath(), "Bundle-ManifestVersion: 2\nBundle-SymbolicName: t.plain\n".getBytes(StandardCharsets.UTF_8));
      Bundle tPlain = ctx.installBundle("reference:" + plain.getParentFile().toURI());
      fw.adapt(FrameworkWiring.class).resolveBundles(Collections.singleton(tPlain));
      // Uninstalling t.plain must not raise a framework ERROR event; errors is checked at the end.
      tPlain.uninstall();
      tModels.uninstall();
      // Uninstalling t.models takes its extension out of the registry and its package out of its
      // view of the global registry.
      assertFalse(packageExtensionOwners(extensions).contains("t.models"));
      assertNull(call(global, "getEPackage", "urn:test:osgi"));
      // Clears the thread's bundle so later calls on this thread are not answered from t.models.
      setBundle.invoke(null, (Object) null);
      // Framework events come on one dispatch thread; the refresh event comes after any error from the listener.
      java.util.concurrent.CountDownLatch refreshed = new java.util.concurrent.CountDownLatch(1);
      fw.adapt(FrameworkWiring.class).refreshBundles(null, e -> refreshed.countDown());
      // The wait is bounded so a missing refresh event fails the test instead of hanging it.
      assertTrue(refreshed.await(10, java.util.concurrent.TimeUnit.SECONDS));
      assertEquals(Collections.emptyList(), errors);
    }
    finally
    {
      // Stopping and waiting lets the framework release its storage before the temporary folder is
      // deleted.
      fw.stop();
      fw.waitForStop(10000);
      System.clearProperty(REGISTRY_PROPERTY);
    }
  }

  @Test
  public void bundleRegistriesHoldTheRequiredBundlesAndFragmentsOnly() throws Exception
  {
    Map<Class<?>, Bundle> installed = new HashMap<Class<?>, Bundle>();
    Framework fw = init(installed);
    try
    {
      fw.start();
      installed.get(NeoOSGiBundleActivator.class).start();
      BundleContext ctx = fw.getBundleContext();
      // One extension text on t.host.pt, used by a fragment of t.host, a bundle that requires
      // t.host and an unrelated bundle.
      String extension = "<plugin><extension point=\"t.host.pt\"><x/></extension></plugin>";
      List<Bundle> bundles = new ArrayList<Bundle>();
      // The point declared as "pt" in t.host is addressed as "t.host.pt".
      bundles.add(install(ctx, "t.host", "", "plugin.xml", "<plugin><extension-point id=\"pt\"/></plugin>"));
      bundles.add(install(ctx, "t.frag", "Fragment-Host: t.host\n", "fragment.xml", extension));
      bundles.add(install(ctx, "t.user", "Require-Bundle: t.host\n", "plugin.xml", extension));
      bundles.add(install(ctx, "t.other", "", "plugin.xml", extension));
      // All four bundles must resolve together for the wiring checks below.
      assertTrue(fw.adapt(FrameworkWiring.class).resolveBundles(bundles));

      Object extensions = ctx.getService(ctx.getAllServiceReferences(IOSGiExtensionRegistryManager.class.getName(), null)[0]);
      List<String> owners = new ArrayList<String>();
      // t.user's registry holds its own extension and the one from t.host's fragment, but not
      // t.other's; the owners are sorted so the check does not depend on iteration order.
      Iterator<?> it = (Iterator<?>) call(call(extensions, "getRegistry", bundles.get(2)), "getImplementingExtensionIterator", "t.host.pt");
      while (it.hasNext())
        owners.add(call(it.next(), "getComponentID").toString());
      Collections.sort(owners);
      assertEquals("[t.frag, t.user]", owners.toString());

      Object components = ctx.getService(ctx.getAllServiceReferences(IOSGiComponentRegistryManager.class.getName(), null)[0]);
      // t.user's component registry holds the bundle it requires and that bundle's fragment only.
      Object userComponents = call(components, "getRegistry", bundles.get(2));
      assertNotNull(call(userComponents, "resolve", "t.host"));
      assertNotNull(call(userComponents, "resolve", "t.frag"));
      assertNull(call(userComponents, "resolve", "t.other"));
      // The registry without a bundle argument holds every bundle, t.other included.
      assertNotNull(call(call(components, "getRegistry"), "resolve", "t.other"));
    }
    finally
    {
      fw.stop();
      fw.waitForStop(10000);
    }
  }
}
