/*
 * Builds an OSGi bundle description for each input plugin and then records what the resolver
 * decided back onto those plugins. The loop reads each plugin's manifest from its location and
 * hands it to the root provisioner's createBundle. The synthesized system bundle instead gets a
 * manifest holding only a symbolic name. A failure on one plugin is recorded as that plugin's
 * fault and as a root error, and the loop moves on. Once every bundle is added, root.resolve()
 * runs, and each bundle's plugin gets its resolved and wired flags and its host/fragment links
 * before the bundles are sorted.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

public class OpResolve extends Op {
  public OpResolve(Op parent) {
    super(parent);
  }

  @Override
  protected LocalizedMessage toThrowableMessage() {
    return Util.toMessage(InternalMessageBundle.OpResolve_Message);
  }

  @Override
  public boolean invoke() {
    traceBegin(this);
    // Starts true and is only lowered through &= by failing OpError calls, so per-plugin failures
    // never stop the loop.
    boolean result = true;
    try {
      OpProvisioner root = getRoot();

      FrameworkProperties properties = root.getProperties();
      properties.initialize();

      Plugin synthesizedSystemBundle = root.getSynthesizedSystemBundle();

      // Remember the last successfully installed plugin, so an alias is skipped only when it
      // directly follows its original. For the order A1, B1, A1, the second A1 is compared with B1
      // and is installed again.
      ComponentID lastComponentID = null;
      VersionNumber lastVersion = null;

      Registry<Plugin> pluginRegistry = root.getPluginRegistry();
      Registry.Iter<Plugin> plugins = pluginRegistry.iterator();
      while (plugins.hasNext()) {
        Plugin plugin = plugins.next();

        if (!plugin.isInput()) {
          traceLine("skipping; not in input set: %1$s", plugin);
          continue;
        }

        ComponentID componentID = Util.validComponentID(plugin.getComponentID());
        VersionNumber version = Util.validVersion(plugin.getVersion());

        // On the first input plugin lastComponentID is null and equals returns false, so that
        // plugin is never skipped here.
        if (componentID.equals(lastComponentID) && version.equals(lastVersion)) {
          traceLine("skipping; already installed alias for: %1$s", plugin);
          continue;
        }

        // Create synthesized bundle for system.
        if (plugin == synthesizedSystemBundle) {
          try {
            ReleaseUnitMember releaseUnitMember = plugin.getReleaseUnitMember();
            Manifest manifest = new Manifest();
            manifest.put("Bundle-SymbolicName", releaseUnitMember.getComponentID().toString());
            BundleDescription bundle = root.createBundle("System Bundle", manifest, plugin);
            plugin.setBundle(bundle);
          } catch (ProvisionerBaseException cause) {
            cause.setComponent(plugin);
            ProvisionerBaseException boxed = OpProvisioner.createMetadataException(cause, plugin, null);
            plugin.setFault(new OpFault(this, boxed));
            result &= new OpError(root, boxed).invoke();
          }

          continue;
        }

        Manifest manifest = null;
        // A fresh loader per plugin, destroyed in the finally block whether the manifest loads or
        // not.
        Loader loader = new Loader(plugin.getLocation());
        InputStream in = null;
        try {
          in = loader.getPath("META-INF/MANIFEST.MF");
          try {
            manifest = new Manifest(in);
          } catch (IOException cause) {
            // Wrapped so that the shared catch below records read failures the same way as every
            // other per-plugin failure.
            throw new ProvisionerBaseException(
                cause,
                InternalMessageBundle.OpResolve_ReadManifestError, ProvisionerUtil.formatPlugin(plugin));
          }

          if (root.isFlatten()) {
            // Flatten mode only. The header is parsed so its directives can be inspected.
            String header = manifest.get(Constants.BUNDLE_SYMBOLICNAME);
            ManifestElement[] elements = null;
            try {
              elements = ManifestElement.parseHeader(Constants.BUNDLE_SYMBOLICNAME, header);
            } catch (BundleException cause) {
              throw new ProvisionerBaseException(
                  cause,
                  InternalMessageBundle.OpResolve_ParseManifestError, ProvisionerUtil.formatPlugin(plugin));
            }

            // If there is a single bsn and it isn't a singleton, make it so.
            if (elements != null && elements.length == 1) {
              ManifestElement element = elements[0];
              // Check for the singleton directive that will be set to true if it's a singleton.
              boolean singleton = "true".equals(element.getDirective(Constants.SINGLETON_DIRECTIVE));
              if (singleton == false) {
                String symbolicName = element.getValue();
                String fragmentAttachment = element.getDirective(Constants.FRAGMENT_ATTACHMENT_DIRECTIVE);
                // Only the name and any fragment-attachment directive are kept; other directives
                // and attributes on the element are dropped. For example,
                // "a.b;fragment-attachment:=never" becomes
                // "a.b;singleton:=true;fragment-attachment:=never".
                StringBuilder b = new StringBuilder();
                b.append(symbolicName);
                b.append(";singleton:=true");
                if (fragmentAttachment != null) {
                  b.append(";");
                  b.append(Constants.FRAGMENT_ATTACHMENT_DIRECTIVE);
                  b.append(":=");
                  b.append(fragmentAttachment);
                }
                header = b.toString();
                manifest.put(Constants.BUNDLE_SYMBOLICNAME, header);

                // Marks the plugins whose manifest was rewritten here, as opposed to ones that
                // were already singletons.
                plugin.setFlattenSingleton(true);
              }
            }
          }

          String location = plugin.getLocation().getPath();
          BundleDescription bundle = root.createBundle(location, manifest, plugin);
          plugin.setBundle(bundle);

          // These headers are copied as raw strings and may be null when the manifest lacks them.
          plugin.setBundleClassPath(manifest.get(Constants.BUNDLE_CLASSPATH));
          plugin.setBundleNativeCode(manifest.get(Constants.BUNDLE_NATIVECODE));
          plugin.setFragmentHost(manifest.get(Constants.FRAGMENT_HOST));
          // Updated only after createBundle succeeded, so a plugin whose manifest failed does not
          // cause a following alias to be skipped.
          lastVersion = version;
          lastComponentID = componentID;
          traceLine("installed %1$s", plugin);

        } catch (ProvisionerBaseException cause) {
          cause.setComponent(plugin);
          ProvisionerBaseException boxed = OpProvisioner.createMetadataException(cause, plugin, null);
          plugin.setFault(new OpFault(this, boxed));
          result &= new OpError(root, boxed).invoke();
        } finally {
          in = Util.close(in);
          loader.destroy();
        }
      }

      plugins.release();

      // Runs once, after every input bundle has been added.
      root.resolve();

      BundleDescription[] bundles = root.getBundles();
      for (int i = 0; i < bundles.length; i++) {
        BundleDescription bundle = bundles[i];
        Plugin plugin = (Plugin) bundle.getUserObject();
        plugin.setResolved(bundle.isResolved());
        BundleDescription[] dependents = bundle.getDependents();
        // A plugin is marked wired when at least one bundle depends on it.
        if (dependents != null && dependents.length > 0) {
          plugin.setWired(true);
        }
        // Pair resolved hosts with their fragments.
        if (bundle.getHost() == null) {
          BundleDescription[] fragments = bundle.getFragments();
          if (fragments != null && fragments.length > 0) {
            // The same plugin as the one taken from the user object above, used here as the host.
            Plugin host = (Plugin) bundle.getUserObject();
              int jmax = fragments != null ? fragments.length : 0;
              for (int j = 0; j < jmax; j++) {
                Plugin fragment = (Plugin) fragments[j].getUserObject();
                fragment.addHost(host);
                host.addFragment(fragment);
              }
          }
        }
      }

      // Sorted only after the resolved, wired and host/fragment state is set on the plugins.
      root.sortBundles();

      root.getResolverErrors();
    } catch (ProvisionerBaseException cause) {
      result &= new OpError(this, cause).invoke();
    }

    return traceEnd(this, result);
  }

  @Override
  protected void toString(StringBuilder b) {
    b.append("OpResolve");
  }
}
