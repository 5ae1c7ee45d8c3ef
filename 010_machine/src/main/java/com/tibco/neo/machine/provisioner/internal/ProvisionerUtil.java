package com.tibco.neo.machine.provisioner.internal;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitDependency;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.model.types.VersionNumberRange;

import java.io.File;
import java.net.URI;

import org.eclipse.osgi.service.resolver.BundleDescription;

/**
 * Provisioner Utilities
 */
public class ProvisionerUtil {
    /**
     * Bundles
     */
    public static final BundleDescription[] BUNDLES = new BundleDescription[0];

    /**
     * String
     */
    public static final String STRING = "";

    /**
     * Format OSGi bundle.
     *
     * @param bundle Specifies bundle to format.
     * @return Returns formatted bundle.
     * @throws NullPointerException Thrown if specified parameter is null.
     */
    public static String formatBundle(BundleDescription bundle) throws NullPointerException {
        // The null check comes first so a null bundle fails with the message "bundle" rather than
        // an unlabelled NullPointerException from getBundleId().
        validate(bundle);

        long bundleID = bundle.getBundleId();
        // The user object must be a Plugin. Any other non-null object makes this cast throw
        // ClassCastException, and a null one makes the next line throw NullPointerException.
        Plugin plugin = (Plugin) bundle.getUserObject();
        ReleaseUnitMember releaseUnitMember = plugin.getReleaseUnitMember();
        ComponentID componentID = releaseUnitMember.getComponentID();
        VersionNumber version = releaseUnitMember.getVersion();
        URI location = releaseUnitMember.getLocation();

        // The arguments are passed to the message as bundle ID, component ID, version and
        // location, in that order.
        String result =
            InternalMessageBundle.ProvisionerUtil_BundleFormat
            .format(bundleID, Util.formatComponentID(componentID), Util.formatVersion(version), Util.formatLocation(location));
        return result;
    }

    /**
     * Format plugin or feature.
     *
     * @param component Specifies the plugin or feature to format.
     * @return Return formatted plugin or feature.
     * @throws NullPointerException Thrown if the specified parameter is null.
     */
    public static String formatComponent(Component component) throws NullPointerException {
        // This check runs before the instanceof tests because instanceof is false for null, so a
        // null would otherwise fall through and return null silently.
        Util.assertNotNull(component, "component");

        // The Feature test runs first, so a value that is both a Feature and a Plugin is formatted
        // as a feature.
        if (component instanceof Feature) {
            return formatFeature((Feature) component);
        } else if (component instanceof Plugin) {
            return formatPlugin((Plugin) component);
        } else {
            // Any other Component subtype gives null instead of an exception, so callers must
            // handle a null result.
            return null;
        }
    }

    /**
     * Format defaulted flag.
     *
     * @param defaulted Specifies the defaulted flag.
     * @return Returns the formatted defaulted flag.
     */
    public static String formatDefaulted(boolean defaulted) {
        // The false branch gives STRING rather than null, so the result can be concatenated
        // without a null check.
        return defaulted ?
            InternalMessageBundle.ProvisionerUtil_Defaulted.format() :
                STRING;
    }

    /**
     * Format installation.
     *
     * @param installation Specifies installation to format.
     * @return Returns formatted installation.
     * @throws NullPointerException Thrown if specified parameter is null.
     */
    public static String formatInstallation(Installation installation) throws NullPointerException {
        Util.assertNotNull(installation, "installation");

        return Util.formatTIBCOInstallation(installation.getTIBCOInstallation());
    }

    /**
     * Format machine model.
     *
     * @param machineModel Specifies the machine model to format.
     * @return Returns formatted machine model.
     * @throws NullPointerException Thrown if the specified parameter is null.
     */
    public static String formatMachineModel(MachineModel machineModel) throws NullPointerException {
        Util.assertNotNull(machineModel, "machineModel");

        Machine machine = machineModel.getMachine();
        URI location = machineModel.getLocation();
        // The location is optional. When it is absent, the message variant without a location is
        // used, so a null is never formatted.
        if (location != null) {
            return InternalMessageBundle.ProvisionerUtil_MachineModelLocationFormat.format(Util.formatMachine(machine), Util.formatLocation(location));
        } else {
            return InternalMessageBundle.ProvisionerUtil_MachineModelFormat.format(Util.formatMachine(machine));
        }
    }

    /**
     * Format feature.
     *
     * @param feature Specifies feature to format.
     * @return Returns formatted feature.
     * @throws NullPointerException Thrown if specified parameter is null.
     */
    public static String formatFeature(Feature feature) throws NullPointerException {
        // A null feature fails here with the message "feature", before getReleaseUnit()
        // dereferences it.
        validate(feature);

        ReleaseUnit releaseUnit = feature.getReleaseUnit();
        return Util.formatReleaseUnit(releaseUnit);
    }

    /**
     * Format plugin.
     *
     * @param plugin Specifies plugin to format.
     * @return Returns formatted plugin.
     * @throws NullPointerException Thrown if specified parameter is null.
     */
    public static String formatPlugin(Plugin plugin) throws NullPointerException {
        // A null plugin fails here with the message "plugin", before getReleaseUnitMember()
        // dereferences it.
        validate(plugin);

        ReleaseUnitMember releaseUnitMember = plugin.getReleaseUnitMember();
        return Util.formatReleaseUnitMember(releaseUnitMember);
    }

    /**
     * Validate specified bundle.
     *
     * @param bundle Specifies bundle to validate.
     * @throws NullPointerException Thrown if specified bundle is null.
     */
    public static void validate(BundleDescription bundle) throws NullPointerException {
        // Each validate overload throws NullPointerException whose message names the argument. The
        // overload is chosen at compile time by static type, so a bare null literal argument does
        // not compile because the call is ambiguous.
        if (bundle == null) {
            throw new NullPointerException("bundle");
        }
    }

    /**
     * Validate component ID.
     *
     * @param componentID Specifies the component ID to validate.
     * @throws NullPointerException Thrown if the specified parameter is null.
     */
    public static void validate(ComponentID componentID) throws NullPointerException {
        if (componentID == null) {
            throw new NullPointerException("componentID");
        }
    }

    /**
     * Validate feature.
     *
     * @param feature Specifies feature to validate.
     * @throws NullPointerException Thrown if specified feature is null.
     */
    public static void validate(Feature feature) throws NullPointerException {
        if (feature == null) {
            throw new NullPointerException("feature");
        }
    }

    /**
     * Validate file.
     *
     * @param file Specifies file to validate.
     * @throws NullPointerException Thrown if specified file is null.
     */
    public static void validate(File file) throws NullPointerException {
        if (file == null) {
            throw new NullPointerException("file");
        }
    }

    /**
     * Validate specified plugin.
     *
     * @param plugin Specified plugin to validate.
     * @throws NullPointerException Thrown if specified plugin is null.
     */
    public static void validate(Plugin plugin) throws NullPointerException {
        if (plugin == null) {
            throw new NullPointerException("plugin");
        }
    }

    /**
     * Validate release unit.
     *
     * @param releaseUnit Specifies release unit to validate.
     * @throws NullPointerException Specified release unit is null.
     */
    public static void validate(ReleaseUnit releaseUnit) throws NullPointerException {
        if (releaseUnit == null) {
            throw new NullPointerException("releaseUnit");
        }
    }

    /**
     * Validate release unit dependency.
     *
     * @param releaseUnitDependency Specified release unit dependency.
     * @throws NullPointerException Thrown if specified releaseUnitDependency is null.
     */
    public static void validate(ReleaseUnitDependency releaseUnitDependency) throws NullPointerException {
        if (releaseUnitDependency == null) {
            throw new NullPointerException("releaseUnitDependency");
        }
    }

    /**
     * Validate release unit member.
     *
     * @param releaseUnitMember Specifies release unit member to validate.
     * @throws NullPointerException Thrown if specified releaseUnitMember is null.
     */
    public static void validate(ReleaseUnitMember releaseUnitMember) throws NullPointerException {
        if (releaseUnitMember == null) {
            throw new NullPointerException("releaseUnitMember");
        }
    }

    /**
     * Validate version.
     *
     * @param version Specifies the version to validate.
     * @throws NullPointerException Thrown if the specified parameter is null.
     */
    public static void validate(VersionNumber version) throws NullPointerException {
        if (version == null) {
            throw new NullPointerException("version");
        }
    }

    /**
     * Validate version range.
     *
     * @param range Specifies the range to validate.
     * @throws NullPointerException Thrown if the specified parameter is null.
     */
    public static void validate(VersionNumberRange range) throws NullPointerException {
        if (range == null) {
            throw new NullPointerException("range");
        }
    }

    /**
     * Validate URI.
     *
     * @param location Specifies the URI to validate.
     * @throws NullPointerException Thrown if the specified parameter is null.
     */
    public static void validate(URI location) throws NullPointerException {
        if (location == null) {
            // Here the message is "uri", not the parameter name "location".
            throw new NullPointerException("uri");
        }
    }

};
