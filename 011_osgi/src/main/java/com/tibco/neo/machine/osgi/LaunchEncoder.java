package com.tibco.neo.machine.osgi;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.OSGiRuntime;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ExceptionContainer;
import com.tibco.neo.machine.osgi.internal.InternalMessageBundle;
import com.tibco.neo.machine.osgi.internal.Util;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.model.types.VersionNumberRange;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Objects of this type are responsible to encode launch objects or {@link LaunchModel} into a map of primitives. */
public class LaunchEncoder {
    /**
     * Runtimes with no version are compared as 0.0.0, so they can be ranked and filtered like any
     * other. Any matching runtime with a higher version beats them.
     */
    private static final VersionNumber VERSION = new VersionNumber(0, 0, 0, "");

    /**
     * Only static methods are offered, so the constructor stays private.
     */
    private LaunchEncoder() {
        super();
        // not to instantiate
    }

    /**
     * Encodes the named OSGi runtime where literal version is the largest provided by machine.
     * 
     * @param machine machine from which to get corresponding OSGi runtime
     * @param name name of OSGi runtime
     * 
     * @return map of primitive objects encoding the OSGi runtime with name among machine OSGi runtimes
     * 
     * @throws OSGiLauncherException if the named OSGi runtime does not exist
     */
    public static Map<String, Object> encode(Machine machine, String name) throws OSGiLauncherException {
        // Among OSGi runtimes whose name equals name exactly, the highest version wins. Ties go to
        // the first one in machine order, because the comparison is strict. Runtimes that are not
        // OSGiRuntime are skipped, even if the name matches.
        Util.assertNotNull(machine, "machine");
        Util.assertNotNull(name, "name");

        OSGiRuntime osgiRuntime = null;
        VersionNumber osgiVersion = null;
        VersionNumber version = null;
        for (Object item : machine.getRuntimes()) {
            com.tibco.corona.models.installation.machinemodel.Runtime runtime = (com.tibco.corona.models.installation.machinemodel.Runtime) item;
            if (!(runtime instanceof OSGiRuntime)) {
                continue;
            }

            String runtimeName = runtime.getName();
            if (runtimeName == null || !runtimeName.equals(name)) {
                continue;
            }

            version = runtime.getVersion();
            if (version == null) {
                version = VERSION;
            }

            if (osgiRuntime == null) {
                osgiRuntime = (OSGiRuntime) runtime;
                osgiVersion = version;
            } else if (version.compareTo(osgiVersion) > 0) {
                osgiRuntime = (OSGiRuntime) runtime;
                osgiVersion = version;
            }
        }

        // No OSGi runtime on the machine had this name. This includes a machine with no runtimes
        // at all.
        if (osgiRuntime == null) {
            throw new OSGiLauncherException(InternalMessageBundle.LAUNCH_ENCODER__OSGI_RUNTIME_NOT_FOUND_NAME_ERROR, name);
        }
        return encode(osgiRuntime);
    }

    /**
     * Encodes the named OSGi runtime where literal version belongs to specified range and is the largest provided by
     * machine.
     * 
     * @param machine machine from which to get corresponding OSGi runtime
     * @param name name of OSGi runtime
     * @param range version range to select OSGi runtime
     * 
     * @return map of primitive objects encoding the OSGi runtime with name and version in architecture for this
     *         descriptor among machine OSGi runtimes
     * 
     * @throws OSGiLauncherException if the named OSGi runtime does not exist
     */
    public static Map<String, Object> encode(final Machine machine, final String name, final VersionNumberRange range) throws OSGiLauncherException {
        Util.assertNotNull(machine, "machine");
        Util.assertNotNull(name, "name");
        Util.assertNotNull(range, "range");

        OSGiRuntime osgiRuntime = null;
        VersionNumber osgiVersion = null;
        VersionNumber version = null;
        for (final Object item : machine.getRuntimes()) {
            com.tibco.corona.models.installation.machinemodel.Runtime runtime = (com.tibco.corona.models.installation.machinemodel.Runtime) item;
            if (!(runtime instanceof OSGiRuntime)) {
                continue;
            }

            final String runtimeName = runtime.getName();
            if (runtimeName == null || !runtimeName.equals(name)) {
                continue;
            }

            version = runtime.getVersion();
            if (version == null) {
                version = VERSION;
            }

            // The range is checked after a null version becomes 0.0.0. A versionless runtime can
            // therefore match only a range that includes 0.0.0.
            if (!range.includes(version)) {
                continue;
            }
            if (osgiRuntime == null) {
                osgiRuntime = (OSGiRuntime) runtime;
                osgiVersion = version;
            } else if (version.compareTo(osgiVersion) > 0) {
                osgiRuntime = (OSGiRuntime) runtime;
                osgiVersion = version;
            }
        }

        if (osgiRuntime == null) {
            throw new OSGiLauncherException(InternalMessageBundle.LAUNCH_ENCODER__OSGI_RUNTIME_NOT_FOUND_NAME_RANGE_ERROR, name, range);
        }
        return encode(osgiRuntime);
    }

    /**
     * Encodes the named OSGi runtime where version matches specified version.
     * 
     * @param machine machine from which to get corresponding OSGi runtime
     * @param name name of OSGi runtime to find
     * @param version version of OSGi runtime to find
     * 
     * @return map of primitive objects encoding the OSGi runtime with name and version in architecture for this
     *         descriptor among machine OSGi runtimes
     * 
     * @throws OSGiLauncherException if the named OSGi runtime does not exist
     */
    public static Map<String, Object> encode(final Machine machine, final String name, final VersionNumber version) throws OSGiLauncherException {
        Util.assertNotNull(machine, "machine");
        Util.assertNotNull(name, "name");
        Util.assertNotNull(version, "version");

        OSGiRuntime osgiRuntime = null;
        VersionNumber osgiVersion = null;
        VersionNumber machineVersion = null;
        for (final Object item : machine.getRuntimes()) {
            com.tibco.corona.models.installation.machinemodel.Runtime runtime = (com.tibco.corona.models.installation.machinemodel.Runtime) item;
            if (!(runtime instanceof OSGiRuntime)) {
                continue;
            }

            final String runtimeName = runtime.getName();
            if (runtimeName == null || !runtimeName.equals(name)) {
                continue;
            }

            machineVersion = runtime.getVersion();
            if (machineVersion == null) {
                machineVersion = VERSION;
            }

            // Every candidate that passes this check equals the requested version. The compare
            // step below only replaces the first match if compareTo ranks a later, equal runtime
            // higher.
            if (!version.equals(machineVersion)) {
                continue;
            }
            if (osgiRuntime == null) {
                osgiRuntime = (OSGiRuntime) runtime;
                osgiVersion = machineVersion;
            } else if (machineVersion.compareTo(osgiVersion) > 0) {
                osgiRuntime = (OSGiRuntime) runtime;
                osgiVersion = machineVersion;
            }
        }

        if (osgiRuntime == null) {
            throw new OSGiLauncherException(InternalMessageBundle.LAUNCH_ENCODER__OSGI_RUNTIME_NOT_FOUND_NAME_VERSION_ERROR, name, version);
        }
        return encode(osgiRuntime);
    }

    /**
     * Called to encode runtime into a map.
     * 
     * @param runtime runtime from which creating a launch and encoding such launch in a map
     * @return map with primitive objects representing the launch created from specified runtime
     */
    public static Map<String, Object> encode(final OSGiRuntime runtime) {
        return encodeRuntime(runtime);
    }

    private static Map<String, Object> encodeRuntime(final OSGiRuntime runtime) {
        // A new LaunchModel is built from the runtime on each call, and that model is then
        // encoded.
        final LaunchModel launch = new LaunchModel(runtime);
        return encode(launch);
    }

    /**
     * Called to encode launch into a map.
     * 
     * @param launch launch to be encoded
     * @return map with primitive objects that represent the launch received
     */
    public static Map<String, Object> encode(LaunchModel launch) {
        return encodeLaunch(launch);
    }

    /**
     * Keys are added only for values that are present. Null fields and empty collections produce
     * no entry, so readers must treat a missing key as null or empty. Example: a launch with no
     * product features has no "releaseUnits" key.
     */
    private static Map<String, Object> encodeLaunch(LaunchModel launch) {
        Util.assertNotNull(launch, "launch");
        final Map<String, Object> map = new HashMap<String, Object>();

        Map<String, String> properties;
        if ((properties = launch.getFrameworkProperties()) != null) {
            map.put("frameworkProperties", properties);
        }

        Integer number;
        if ((number = launch.getFrameworkStartLevel()) != null) {
            map.put("frameworkStartLevel", number);
        }

        if ((number = launch.getInitialBundleStartLevel()) != null) {
            map.put("initialBundleStartLevel", number);
        }

        ClassLoader loader;
        if ((loader = launch.getParentClassLoader()) != null) {
            map.put("parentClassLoader", loader);
        }

        if ((loader = launch.getClassLoader()) != null) {
            map.put("classLoader", loader);
        }

        // The list is created and stored on the first element only. Reassigning list to null
        // before each loop gives every key its own list.
        List<Map<String, Object>> list = null;
        for (final LaunchMemberModel member : launch.getFrameworkMembers()) {
            if (list == null) {
                map.put("members", list = new ArrayList<Map<String, Object>>());
            }
            list.add(encodeMember(member));
        }

        list = null;
        // Product features are encoded under the key "releaseUnits".
        for (final LaunchRPFModel rpf : launch.getProductFeatures()) {
            if (list == null) {
                map.put("releaseUnits", list = new ArrayList<Map<String, Object>>());
            }
            list.add(encodeRPF(rpf));
        }

        list = null;
        for (final LaunchMemberModel member : launch.getReleaseUnitMembers()) {
            if (list == null) {
                map.put("releaseUnitMembers", list = new ArrayList<Map<String, Object>>());
            }
            list.add(encodeMember(member));
        }

        if ((properties = launch.getSystemProperties()) != null) {
            map.put("systemProperties", properties);
        }

        // Throwables are rebuilt by convert, so only java.lang.Exception instances are stored,
        // never the original exception classes.
        List<Throwable> throwables = null;
        for (final Throwable throwable : launch.getThrowables()) {
            if (throwables == null) {
                map.put("throwables", throwables = new ArrayList<Throwable>());
            }
            throwables.add(convert(throwable));
        }
        return map;
    }

    private static Map<String, Object> encodeRPF(LaunchRPFModel rpf) {
        Util.assertNotNull(rpf, "RPF");
        final Map<String, Object> map = new HashMap<String, Object>();

        String value;
        if ((value = rpf.getComponentID()) != null) {
            map.put("componentID", value);
        }

        if ((value = rpf.getVersion()) != null) {
            map.put("version", value);
        }

        Map<String, String> props;
        if ((props = rpf.getCustomProperties()) != null) {
            map.put("customProperties", props);
        }

        // Members of a product feature use the key "releaseUnitMembers" inside that feature's map.
        // The same key at launch level holds the launch's own release-unit members.
        List<Map<String, Object>> list = null;
        for (final LaunchMemberModel member : rpf.getMembers()) {
            if (list == null) {
                map.put("releaseUnitMembers", list = new ArrayList<Map<String, Object>>());
            }
            list.add(encodeMember(member));
        }

        list = null;
        for (final LaunchRPFDependencyModel dep : rpf.getDependencies()) {
            if (list == null) {
                map.put("dependentProductFeatures", list = new ArrayList<Map<String, Object>>());
            }
            list.add(encodeRPFDependency(dep));
        }

        List<Throwable> list2 = null;
        for (final Throwable throwable : rpf.getThrowables()) {
            if (list2 == null) {
                map.put("throwables", list2 = new ArrayList<Throwable>());
            }
            list2.add(convert(throwable));
        }
        return map;
    }

    private static Map<String, Object> encodeRPFDependency(LaunchRPFDependencyModel dependency) {
        Util.assertNotNull(dependency, "dependency");
        final Map<String, Object> map = new HashMap<String, Object>();

        String value;
        if ((value = dependency.getComponentID()) != null) {
            map.put("componentID", value);
        }

        if ((value = dependency.getRange()) != null) {
            map.put("range", value);
        }

        // "optional" is written only when true. A missing key means the dependency is mandatory.
        boolean optional;
        if (optional = dependency.isOptional()) {
            map.put("optional", Boolean.valueOf(optional));
        }
        return map;
    }

    private static Map<String, Object> encodeMember(LaunchMemberModel member) {
        Util.assertNotNull(member, "member");
        final Map<String, Object> map = new HashMap<String, Object>();

        Integer bundleStartLevel;
        if ((bundleStartLevel = member.getBundleStartLevel()) != null) {
            map.put("bundleStartLevel", bundleStartLevel);
        }

        String value;
        if ((value = member.getComponentID()) != null) {
            map.put("componentID", value);
        }

        List<Throwable> list = null;
        for (final Throwable throwable : member.getThrowables()) {
            if (list == null) {
                map.put("throwables", list = new ArrayList<Throwable>());
            }
            list.add(convert(throwable));
        }

        // The URI is stored as a java.net.URI object, not as a string.
        URI uri;
        if ((uri = member.getURI()) != null) {
            map.put("uri", uri);
        }

        if ((value = member.getVersion()) != null) {
            map.put("version", value);
        }
        return map;
    }

    /**
     * This returns a plain Exception that keeps the message and stack trace. The cause chain is
     * converted recursively, so every level is a plain Exception too.
     */
    private static Exception convert(final Throwable throwable) {
        String message;
        if (throwable instanceof ExceptionContainer) {
            message = ((ExceptionContainer) throwable).getMessage(false, true);
        } else if ((Object) throwable instanceof BaseException) {
            message = ((BaseException) (Object) throwable).getMessage(false);
        } else {
            message = throwable.getMessage();
        }
        final Exception exception = new Exception(message);
        exception.setStackTrace(throwable.getStackTrace());
        final Throwable cause = throwable.getCause();
        // A throwable that names itself as its cause stops the recursion here. A null cause ends
        // the chain.
        if (cause != throwable && cause != null) {
            exception.initCause(convert(cause));
        }
        return exception;
    }
}
