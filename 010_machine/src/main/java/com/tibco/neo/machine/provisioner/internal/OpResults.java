/*
 * Last step of a provisioning run, which gathers what was actually provisioned. It adds errors for
 * unresolved bundles, then removes errors and warnings that belong to filtered components. Only if
 * no errors remain does it add each healthy output plugin, its feature and that feature's
 * installation to the root's provisioned sets. It then runs the class path and library path steps.
 * Otherwise the result is false and nothing is collected.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;

import java.util.List;
import java.util.Set;

import org.eclipse.osgi.service.resolver.BundleDescription;

public class OpResults extends Op {
  public OpResults(Op parent) {
    super(parent);
  }

  @Override
  protected LocalizedMessage toThrowableMessage() {
    return Util.toMessage(InternalMessageBundle.OpResults_Message);
  }

  @Override
  public boolean invoke() {
    traceBegin(this);
    boolean result = true;
    try {
      OpProvisioner root = getRoot();

      // Added before filtering, so unresolved errors tied to filtered components are removed as
      // well.
      result &= root.addUnresolvedErrors();

      filter(root.getErrors(), "error");

      filter(root.getWarnings(), "warning");

      if (root.getErrors().size() <= 0) {
        BundleDescription[] bundles = root.getBundles();
        for (int i = 0; i < bundles.length; i++) {
          BundleDescription bundle = bundles[i];
          Plugin plugin = (Plugin) bundle.getUserObject();
          if (plugin.hasFault()) {
            traceLine("skipping %1$s", plugin);
          } else if (!plugin.isOutput()) {
            traceLine("skipping unoutputted %1$s", plugin);
          } else {
            Set<Plugin> plugins = root.getProvisionedPlugins();
            Set<Feature> features = root.getProvisionedFeatures();
            Set<Installation> installations = root.getProvisionedInstallations();
            // Set.add returns false for a repeat, so a feature shared by many plugins is added
            // once, and its installation is checked only when the feature is new.
            if (plugins.add(plugin)) {
              traceLine("collecting %1$s", plugin);
              // A plug-in without a feature, or a feature without an installation, adds nothing.
              Feature feature = plugin.getFeature();
              if (feature != null && features.add(feature)) {
                traceLine(1, "collecting %1$s", feature);
                Installation installation = feature.getInstallation();
                if (installation != null && installations.add(installation)) {
                  traceLine(2, "collecting %1$s", installation);
                }
              }
            }
          }
        }

        // &= still evaluates its right-hand side, so OpLibraryPath runs even when OpClassPath
        // fails.
        result &= new OpClassPath(this).invoke();
        result &= new OpLibraryPath(this).invoke();
      } else {
        traceLine("there were errors; skipping provisioned results");
        result = false;
      }
    } catch (ProvisionerBaseException cause) {
      result &= new OpError(this, cause).invoke();
    }

    return traceEnd(this, result);
  }

  @Override
  protected void toString(StringBuilder b) {
    b.append("OpResult");
  }

  /**
   * Walks the list backwards so that remove(i) shifts only entries already visited. Throwables
   * that are not ProvisionerBaseException, or that have no component, are kept.
   */
  private void filter(List<Throwable> throwables, String type) {
    traceLine("removing %1$ss associated with filtered components", type);
    for (int i = throwables.size() - 1; i >= 0; i--) {
      Throwable throwable = throwables.get(i);
      if (throwable instanceof ProvisionerBaseException) {
        ProvisionerBaseException exception = (ProvisionerBaseException) throwable;
        Component component = exception.getComponent();
        if (component != null && component.isFiltered()) {
          traceLine(1, "filtered %1$s", ProvisionerUtil.formatComponent(component));
          traceLine(2, "also filters %1$s <%2$s>", type, throwable);
          throwables.remove(i);
        }
      }
    }
  }
}
