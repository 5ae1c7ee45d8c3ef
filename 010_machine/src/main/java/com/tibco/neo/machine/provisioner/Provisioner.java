package com.tibco.neo.machine.provisioner;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;
import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.machine.provisioner.internal.Feature;
import com.tibco.neo.machine.provisioner.internal.Installation;
import com.tibco.neo.machine.provisioner.internal.InternalMessageBundle;
import com.tibco.neo.machine.provisioner.internal.OpArchiveFrom;
import com.tibco.neo.machine.provisioner.internal.OpArchiveTo;
import com.tibco.neo.machine.provisioner.internal.OpArgumentsFrom;
import com.tibco.neo.machine.provisioner.internal.OpDescription;
import com.tibco.neo.machine.provisioner.internal.OpFlatten;
import com.tibco.neo.machine.provisioner.internal.OpGatherMachine;
import com.tibco.neo.machine.provisioner.internal.OpGatherReleaseUnit;
import com.tibco.neo.machine.provisioner.internal.OpGatherReleaseUnitFilter;
import com.tibco.neo.machine.provisioner.internal.OpGatherReleaseUnitMember;
import com.tibco.neo.machine.provisioner.internal.OpGatherReleaseUnitMemberFilter;
import com.tibco.neo.machine.provisioner.internal.OpGatherTIBCOInstallation;
import com.tibco.neo.machine.provisioner.internal.OpInputReleaseUnit;
import com.tibco.neo.machine.provisioner.internal.OpInputReleaseUnitFilter;
import com.tibco.neo.machine.provisioner.internal.OpInputReleaseUnitMember;
import com.tibco.neo.machine.provisioner.internal.OpInputReleaseUnitMemberFilter;
import com.tibco.neo.machine.provisioner.internal.OpOutputReleaseUnit;
import com.tibco.neo.machine.provisioner.internal.OpOutputReleaseUnitFilter;
import com.tibco.neo.machine.provisioner.internal.OpOutputReleaseUnitMember;
import com.tibco.neo.machine.provisioner.internal.OpOutputReleaseUnitMemberFilter;
import com.tibco.neo.machine.provisioner.internal.OpProperty;
import com.tibco.neo.machine.provisioner.internal.OpProvisioner;
import com.tibco.neo.machine.provisioner.internal.OpTraceTo;
import com.tibco.neo.machine.provisioner.internal.Plugin;
import com.tibco.neo.machine.provisioner.internal.ProvisionerTracer;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.model.types.VersionNumberRange;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Set;

/**
 * The <code>Provisioner</code> facade class provisions TIBCO Installations together with their release units and
 * release unit members. Once provisioned, the results ({@link TIBCOInstallation}, {@link ReleaseUnit}, and
 * {@link ReleaseUnitMember} instances) can be retrieved by calling {@link #getTIBCOInstallations()},
 * {@link #getReleaseUnits()}, and {@link #getReleaseUnitMembers()}.
 * <p>
 * To use <code>Provisioner</code>, construct an instance and call one or more of the operation methods to queue
 * sources and targets. Then call {@link #provision()} to perform the provisioning operation. Invoking these methods
 * after provisioning has started causes an {@link IllegalStateException} to be thrown. Run again by creating a new
 * instance.
 */
public class Provisioner {

    /**
     * The package definition for this class and its logger.
     */
    private static final String PACKAGE = "com.tibco.neo.machine.provisioner";

    /**
     * The provisioner logger name.
     */
    public static final String PROVISIONER_LOGGER_NAME = PACKAGE + ".Provisioner";

    /**
     * The property used to specify the archive target for provisioned items.
     */
    public static final String ARCHIVE_TO_PROPERTY = PACKAGE + ".archiveTo";

    /**
     * The property used to specify the trace target for provisioned items.
     */
    public static final String TRACE_TO_PROPERTY = PACKAGE + ".traceTo";

    /**
     * The standard output file name.
     */
    public static final String STANDARD_OUTPUT = "out";

    /**
     * The standard error file name.
     */
    public static final String STANDARD_ERROR = "err";

    /**
     * The flag indicating that provisioning has started. This is set to true at the start of the
     * {@link #provisionInstance()} method. Once set, further calls to any method that modifies the provisioning
     * operation cause an {@link java.lang.IllegalStateException} to be thrown. State queries may still be made of the
     * provisioner.
     */
    private boolean provisioned;

    /**
     * The optional description for this provisioning operation. This can be set by {@link #setDescription(String)}.
     */
    private String description;

    /**
     * The root operation which identifies the provisioning operation and maintains the results of provisioning,
     * warnings and errors. It also functions as the composite root for the operations that are executed during the
     * provision operation.
     */
    private OpProvisioner root;

    /**
     * The list used to record warnings which arise, if any, during the provisioning operation. After provisioning has
     * executed ({@link #provisioned}={@code true}) these warnings are logged.
     */
    private ProvisionerException warnings;

    /**
     * The list used to record errors which arise, if any, during the provisioning operation. After provisioning has
     * executed ({@link #provisioned}={@code true}) these errors are logged, and {@link #provision()} throws this list
     * if it is not empty.
     */
    private ProvisionerException errors = new ProvisionerException(InternalMessageBundle.Provisioner_Errors);

    /**
     * All the {@link TIBCOInstallation} objects provisioned.
     */
    private TIBCOInstallation[] tibcoInstallations;

    /**
     * All the {@link ReleaseUnit} objects provisioned.
     */
    private ReleaseUnit[] releaseUnits;

    /**
     * All the {@link ReleaseUnitMember} objects provisioned.
     */
    private ReleaseUnitMember[] releaseUnitMembers;

    /**
     * The provisioned class path.
     */
    private File[] classPath;

    /**
     * The provisioned library path.
     */
    private File[] libraryPath;

    /**
     * The provisioned native library files.
     */
    private File[] libraryFiles;

    /**
     * Constructs a provisioner which can be modified and executed.
     */
    public Provisioner() {
        // root is created last, after both lists exist. Anything OpProvisioner does with this
        // provisioner during construction finds both lists in place.
        warnings = new ProvisionerException(InternalMessageBundle.Provisioner_Warnings);
        root = new OpProvisioner(this);
    }

    /**
     * Adds an error to be reported by this provisioner.
     *
     * @param error the error thrown.
     *
     * @throws java.lang.NullPointerException if any parameter value is null.
     */
    public void addError(Throwable error) throws NullPointerException {
        // Not guarded by the provisioned flag. Errors can be added before, during (from the
        // running thread, since the monitor is reentrant) and after provisioning. An error added
        // after the run is never logged, because logging happens only inside the once-only block.
        // It still makes provision() and the result getters throw.
        synchronized (this) {
            Util.assertNotNull(error, "error");
            errors.addChild(error);
        }
    }

    /**
     * Adds a warning to be reported by this provisioner.
     *
     * @param warning the warning thrown.
     *
     * @throws java.lang.NullPointerException if any parameter value is null.
     */
    public void addWarning(Throwable warning) throws NullPointerException {
        // Same rules as addError. A warning added after the run is returned by getWarnings but
        // never logged, and it never causes a throw.
        synchronized (this) {
            Util.assertNotNull(warning, "warning");
            warnings.addChild(warning);
        }
    }

    /**
     * Sets a description for the provisioning operation that will be used for logging and other output.
     *
     * @param description the description.
     *
     * @throws IllegalStateException if provisioning has started.
     * @throws NullPointerException if the description is null.
     */
    public void setDescription(String description) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            // Each builder checks the flag and enqueues inside one synchronized block. An
            // operation can therefore never be queued after provisionInstance has taken the
            // monitor and started the run.
            assertNotProvisioned();
            // The operation is built and queued before the field and root are changed. If
            // constructing it throws, the description stays as it was. The description is also
            // stored on root at once, so the start-of-run log and toString see it without waiting
            // for the queued operation to run.
            new OpDescription(root, description).enqueue();
            this.description = description;
            root.setDescription(description);
        }
    }

    /**
     * Sets the output URI location to which provisioned items are archived.
     *
     * @param location the archive location.
     *
     * @throws IllegalStateException if provisioning has started.
     */
    public void archiveTo(URI location) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            // archiveTo has URI and OutputStream overloads, so a bare null argument does not
            // compile without a cast. The same holds for archiveFrom, traceTo, gatherMachine, and
            // the URI,URI versus URI,String forms of gatherTIBCOInstallation.
            new OpArchiveTo(root, location).enqueue();
        }
    }

    /**
     * Sets the output stream to which provisioned items are archived.
     *
     * @param stream the archive output stream.
     *
     * @throws IllegalStateException if provisioning has started.
     * @throws NullPointerException if the stream is null.
     */
    public void archiveTo(OutputStream stream) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpArchiveTo(root, stream).enqueue();
        }
    }

    /**
     * Reads an archive from the URI location provided. Unlike most operations this one runs immediately.
     *
     * @param location the location of the archive to read.
     *
     * @throws IllegalStateException if provisioning has started.
     * @throws NullPointerException if the location is null.
     */
    public void archiveFrom(URI location) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            // Unlike the queued operations, this one is invoked at call time while the monitor is
            // held, so its work happens before provision(). Any exception that escapes invoke()
            // goes straight to the caller instead of being recorded as an error by
            // provisionInstance.
            new OpArchiveFrom(root, location).invoke();
        }
    }

    /**
     * Reads an archive from the input stream provided. Unlike most operations this one runs immediately.
     *
     * @param stream the archive stream to read.
     *
     * @throws IllegalStateException if provisioning has started.
     * @throws NullPointerException if the stream is null.
     */
    public void archiveFrom(InputStream stream) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            // Same immediate invocation as the URI form. The stream is consumed now, before
            // provision() is called.
            new OpArchiveFrom(root, stream).invoke();
        }
    }

    /**
     * Sets the trace URI location to which details of provisioned items are recorded.
     *
     * @param location the trace location.
     *
     * @throws IllegalStateException if provisioning has started.
     */
    public void traceTo(URI location) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpTraceTo(root, location).enqueue();
        }
    }

    /**
     * Sets a trace stream to which details of provisioned items are recorded.
     *
     * @param stream the trace output stream.
     *
     * @throws IllegalStateException if provisioning has started.
     * @throws NullPointerException if the stream is null.
     */
    public void traceTo(OutputStream stream) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpTraceTo(root, stream).enqueue();
        }
    }

    /**
     * Loads arguments for the provisioning operation.
     *
     * @param arguments the arguments source.
     *
     * @throws IllegalStateException if provisioning has started.
     * @throws NullPointerException if the arguments are null.
     */
    public void argumentsFrom(String arguments) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpArgumentsFrom(root, arguments).enqueue();
        }
    }

    /**
     * Sets a single property for the provisioning operation.
     *
     * @param key the property name.
     * @param value the property value.
     *
     * @throws IllegalStateException if provisioning has started.
     */
    public void setProperty(String key, String value) throws IllegalStateException {
        synchronized (this) {
            assertNotProvisioned();
            new OpProperty(root, key, value).enqueue();
        }
    }

    /**
     * Queues a flatten operation.
     *
     * @throws IllegalStateException if provisioning has started.
     */
    public void flatten() throws IllegalStateException {
        synchronized (this) {
            assertNotProvisioned();
            new OpFlatten(root).enqueue();
        }
    }

    /**
     * Gathers a machine model.
     *
     * @param machine the machine to gather.
     *
     * @throws IllegalStateException if provisioning has started.
     * @throws NullPointerException if the machine is null.
     */
    public void gatherMachine(Machine machine) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpGatherMachine(root, machine).enqueue();
        }
    }

    /**
     * Gathers machine models from the URI location provided.
     *
     * @param location the location of the machine model to read.
     *
     * @throws IllegalStateException if provisioning has started.
     * @throws NullPointerException if the location is null.
     */
    public void gatherMachine(URI location) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpGatherMachine(root, location).enqueue();
        }
    }

    /**
     * Gathers a TIBCO Installation model.
     *
     * @param tibcoInstallation the TIBCO Installation to gather.
     *
     * @throws IllegalStateException if provisioning has started.
     * @throws NullPointerException if the TIBCO Installation is null.
     */
    public void gatherTIBCOInstallation(TIBCOInstallation tibcoInstallation) throws IllegalStateException,
        NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpGatherTIBCOInstallation(root, tibcoInstallation).enqueue();
        }
    }

    /**
     * Gathers TIBCO Installation models from the URI location provided.
     *
     * @param location the location of the TIBCO Installation model to read.
     * @param installHome the installation home.
     *
     * @throws IllegalStateException if provisioning has started.
     * @throws NullPointerException if the location or installHome parameter is null.
     */
    public void gatherTIBCOInstallation(URI location, URI installHome) throws IllegalStateException,
        NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpGatherTIBCOInstallation(root, location, installHome).enqueue();
        }
    }

    /**
     * Gathers TIBCO Installation models from the URI location provided.
     *
     * @param location the location of the TIBCO Installation model to read.
     * @param description the description to assign to this installation.
     *
     * @throws IllegalStateException if provisioning has started.
     * @throws NullPointerException if the location or description parameter is null.
     */ public void gatherTIBCOInstallation(URI location, String description) throws IllegalStateException,
         NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpGatherTIBCOInstallation(root, location, description).enqueue();
        }
    }

    /**
     * Gathers TIBCO Installation models from the URI location provided.
     *
     * @param location the location of the TIBCO Installation model to read.
     *
     * @throws IllegalStateException if provisioning has started.
     * @throws NullPointerException if the location is null.
     */
    public void gatherTIBCOInstallation(URI location) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpGatherTIBCOInstallation(root, location).enqueue();
        }
    }

    /**
     * Gathers a ReleaseUnit model.
     *
     * @param releaseUnit the ReleaseUnit model to add.
     *
     * @throws IllegalStateException if provisioning has started.
     * @throws NullPointerException if the release unit is null.
     */
    public void gatherReleaseUnit(ReleaseUnit releaseUnit) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpGatherReleaseUnit(root, releaseUnit).enqueue();
        }
    }

    /**
     * Gathers a ReleaseUnitMember model.
     *
     * @param releaseUnitMember the ReleaseUnitMember model to add.
     *
     * @throws IllegalStateException if provisioning has started.
     * @throws NullPointerException if the release unit member is null.
     */
    public void gatherReleaseUnitMember(ReleaseUnitMember releaseUnitMember) throws IllegalStateException,
        NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpGatherReleaseUnitMember(root, releaseUnitMember).enqueue();
        }
    }

    /**
     * Adds a gather filter for ReleaseUnit models.
     *
     * @param releaseUnit the ReleaseUnit to match.
     *
     * @throws IllegalStateException if provisioning has started.
     * @throws NullPointerException if the release unit is null.
     */
    public void gatherReleaseUnitFilter(ReleaseUnit releaseUnit) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpGatherReleaseUnitFilter(root, releaseUnit).enqueue();
        }
    }

    /**
     * Adds a gather filter for ReleaseUnit models.
     *
     * @param componentID the component identifier to match.
     * @param range the version range to match.
     *
     * @throws IllegalStateException if provisioning has started.
     */
    public void gatherReleaseUnitFilter(ComponentID componentID, VersionNumberRange range)
        throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpGatherReleaseUnitFilter(root, componentID, range).enqueue();
        }
    }

    /**
     * Adds a gather filter for ReleaseUnit models.
     *
     * @param componentID the component identifier to match.
     * @param version the version to match.
     * @param match how the version is matched.
     *
     * @throws IllegalStateException if provisioning has started.
     */
    public void gatherReleaseUnitFilter(ComponentID componentID, VersionNumber version, ProvisionerVersionMatch match)
        throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpGatherReleaseUnitFilter(root, componentID, version, match).enqueue();
        }
    }

    /**
     * Adds a gather filter for ReleaseUnitMember models.
     *
     * @param releaseUnitMember the ReleaseUnitMember to match.
     *
     * @throws IllegalStateException if provisioning has started.
     * @throws NullPointerException if the release unit member is null.
     */
    public void gatherReleaseUnitMemberFilter(ReleaseUnitMember releaseUnitMember) throws IllegalStateException,
        NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpGatherReleaseUnitMemberFilter(root, releaseUnitMember).enqueue();
        }
    }

    /**
     * Adds a gather filter for ReleaseUnitMember models.
     *
     * @param componentID the component identifier to match.
     * @param range the version range to match.
     *
     * @throws IllegalStateException if provisioning has started.
     */
    public void gatherReleaseUnitMemberFilter(ComponentID componentID, VersionNumberRange range)
        throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpGatherReleaseUnitMemberFilter(root, componentID, range).enqueue();
        }
    }

    /**
     * Adds a gather filter for ReleaseUnitMember models.
     *
     * @param componentID the component identifier to match.
     * @param version the version to match.
     * @param match how the version is matched.
     *
     * @throws IllegalStateException if provisioning has started.
     */ public void gatherReleaseUnitMemberFilter(ComponentID componentID, VersionNumber version,
        ProvisionerVersionMatch match) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpGatherReleaseUnitMemberFilter(root, componentID, version, match).enqueue();
        }
    }

    /**
     * Adds an input ReleaseUnit model.
     *
     * @param releaseUnit the ReleaseUnit to input.
     *
     * @throws IllegalStateException if provisioning has started.
     * @throws NullPointerException if the release unit is null.
     */
    public void inputReleaseUnit(ReleaseUnit releaseUnit) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpInputReleaseUnit(root, releaseUnit, false).enqueue();
        }
    }

    /**
     * Adds an input ReleaseUnit model.
     *
     * @param componentID the component identifier to match.
     * @param range the version range to match.
     *
     * @throws IllegalStateException if provisioning has started.
     */
    public void inputReleaseUnit(ComponentID componentID, VersionNumberRange range) throws IllegalStateException,
        NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpInputReleaseUnit(root, componentID, range, false).enqueue();
        }
    }

    /**
     * Adds an input ReleaseUnit model.
     *
     * @param componentID the component identifier to match.
     * @param version the version to match.
     * @param match how the version is matched.
     *
     * @throws IllegalStateException if provisioning has started.
     */ public void inputReleaseUnit(ComponentID componentID, VersionNumber version, ProvisionerVersionMatch match)
        throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpInputReleaseUnit(root, componentID, version, match, false).enqueue();
        }
    }

    /**
     * Adds an input ReleaseUnitMember model.
     *
     * @param releaseUnitMember the ReleaseUnitMember to input.
     *
     * @throws IllegalStateException if provisioning has started.
     */
    public void inputReleaseUnitMember(ReleaseUnitMember releaseUnitMember) throws IllegalStateException,
        NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpInputReleaseUnitMember(root, releaseUnitMember, false).enqueue();
        }
    }

    /**
     * Adds an input ReleaseUnitMember model.
     *
     * @param componentID the component identifier to match.
     * @param range the version range to match.
     *
     * @throws IllegalStateException if provisioning has started.
     */
    public void inputReleaseUnitMember(ComponentID componentID, VersionNumberRange range) throws IllegalStateException,
        NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpInputReleaseUnitMember(root, componentID, range, false).enqueue();
        }
    }

    /**
     * Adds an input ReleaseUnitMember model.
     *
     * @param componentID the component identifier to match.
     * @param version the version to match.
     * @param match how the version is matched.
     *
     * @throws IllegalStateException if provisioning has started.
     */ public void inputReleaseUnitMember(ComponentID componentID, VersionNumber version,
        ProvisionerVersionMatch match) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpInputReleaseUnitMember(root, componentID, version, match, false).enqueue();
        }
    }

    /**
     * Adds an input filter for ReleaseUnit models.
     *
     * @param releaseUnit the ReleaseUnit to match.
     *
     * @throws IllegalStateException if provisioning has started.
     */
    public void inputReleaseUnitFilter(ReleaseUnit releaseUnit) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpInputReleaseUnitFilter(root, releaseUnit).enqueue();
        }
    }

    /**
     * Adds an input filter for ReleaseUnit models.
     *
     * @param componentID the component identifier to match.
     * @param range the version range to match.
     *
     * @throws IllegalStateException if provisioning has started.
     */
    public void inputReleaseUnitFilter(ComponentID componentID, VersionNumberRange range)
        throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpInputReleaseUnitFilter(root, componentID, range).enqueue();
        }
    }

    /**
     * Adds an input filter for ReleaseUnit models.
     *
     * @param componentID the component identifier to match.
     * @param version the version to match.
     * @param match how the version is matched.
     *
     * @throws IllegalStateException if provisioning has started.
     */
    public void inputReleaseUnitFilter(ComponentID componentID, VersionNumber version, ProvisionerVersionMatch match)
        throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpInputReleaseUnitFilter(root, componentID, version, match).enqueue();
        }
    }

    /**
     * Adds an input filter for ReleaseUnitMember models.
     *
     * @param releaseUnitMember the ReleaseUnitMember to match.
     *
     * @throws IllegalStateException if provisioning has started.
     * @throws NullPointerException if the release unit member is null.
     */
    public void inputReleaseUnitMemberFilter(ReleaseUnitMember releaseUnitMember) throws IllegalStateException,
        NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpInputReleaseUnitMemberFilter(root, releaseUnitMember).enqueue();
        }
    }

    /**
     * Adds an input filter for ReleaseUnitMember models.
     *
     * @param componentID the component identifier to match.
     * @param range the version range to match.
     *
     * @throws IllegalStateException if provisioning has started.
     */
    public void inputReleaseUnitMemberFilter(ComponentID componentID, VersionNumberRange range)
        throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpInputReleaseUnitMemberFilter(root, componentID, range).enqueue();
        }
    }

    /**
     * Adds an input filter for ReleaseUnitMember models.
     *
     * @param componentID the component identifier to match.
     * @param version the version to match.
     * @param match how the version is matched.
     *
     * @throws IllegalStateException if provisioning has started.
     */
    public void inputReleaseUnitMemberFilter(ComponentID componentID, VersionNumber version,
        ProvisionerVersionMatch match) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpInputReleaseUnitMemberFilter(root, componentID, version, match).enqueue();
        }
    }

    /**
     * Adds an output ReleaseUnit model.
     *
     * @param releaseUnit the ReleaseUnit to output.
     *
     * @throws IllegalStateException if provisioning has started.
     * @throws NullPointerException if the release unit is null.
     */
    public void outputReleaseUnit(ReleaseUnit releaseUnit) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpOutputReleaseUnit(root, releaseUnit, false).enqueue();
        }
    }

    /**
     * Adds an output ReleaseUnit model.
     *
     * @param componentID the component identifier to match.
     * @param range the version range to match.
     *
     * @throws IllegalStateException if provisioning has started.
     */
    public void outputReleaseUnit(ComponentID componentID, VersionNumberRange range) throws IllegalStateException,
        NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpOutputReleaseUnit(root, componentID, range, false).enqueue();
        }
    }

    /**
     * Adds an output ReleaseUnit model.
     *
     * @param componentID the component identifier to match.
     * @param version the version to match.
     * @param match how the version is matched.
     *
     * @throws IllegalStateException if provisioning has started.
     */ public void outputReleaseUnit(ComponentID componentID, VersionNumber version, ProvisionerVersionMatch match)
        throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpOutputReleaseUnit(root, componentID, version, match, false).enqueue();
        }
    }

    /**
     * Adds an output ReleaseUnitMember model.
     *
     * @param releaseUnitMember the ReleaseUnitMember to output.
     *
     * @throws IllegalStateException if provisioning has started.
     * @throws NullPointerException if the release unit member is null.
     */
    public void outputReleaseUnitMember(ReleaseUnitMember releaseUnitMember) throws IllegalStateException,
        NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpOutputReleaseUnitMember(root, releaseUnitMember, false).enqueue();
        }
    }

    /**
     * Adds an output ReleaseUnitMember model.
     *
     * @param componentID the component identifier to match.
     * @param range the version range to match.
     *
     * @throws IllegalStateException if provisioning has started.
     */
    public void outputReleaseUnitMember(ComponentID componentID, VersionNumberRange range)
        throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpOutputReleaseUnitMember(root, componentID, range, false).enqueue();
        }
    }

    /**
     * Adds an output ReleaseUnitMember model.
     *
     * @param componentID the component identifier to match.
     * @param version the version to match.
     * @param match how the version is matched.
     *
     * @throws IllegalStateException if provisioning has started.
     */ public void outputReleaseUnitMember(ComponentID componentID, VersionNumber version,
        ProvisionerVersionMatch match) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpOutputReleaseUnitMember(root, componentID, version, match, false).enqueue();
        }
    }

    /**
     * Adds an output filter for ReleaseUnit models.
     *
     * @param releaseUnit the ReleaseUnit to match.
     *
     * @throws IllegalStateException if provisioning has started.
     */
    public void outputReleaseUnitFilter(ReleaseUnit releaseUnit) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpOutputReleaseUnitFilter(root, releaseUnit).enqueue();
        }
    }

    /**
     * Adds an output filter for ReleaseUnit models.
     *
     * @param componentID the component identifier to match.
     * @param range the version range to match.
     *
     * @throws IllegalStateException if provisioning has started.
     */
    public void outputReleaseUnitFilter(ComponentID componentID, VersionNumberRange range)
        throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpOutputReleaseUnitFilter(root, componentID, range).enqueue();
        }
    }

    /**
     * Adds an output filter for ReleaseUnit models.
     *
     * @param componentID the component identifier to match.
     * @param version the version to match.
     * @param match how the version is matched.
     *
     * @throws IllegalStateException if provisioning has started.
     */
    public void outputReleaseUnitFilter(ComponentID componentID, VersionNumber version, ProvisionerVersionMatch match)
        throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpOutputReleaseUnitFilter(root, componentID, version, match).enqueue();
        }
    }

    /**
     * Adds an output filter for ReleaseUnitMember models.
     *
     * @param releaseUnitMember the ReleaseUnitMember to match.
     *
     * @throws IllegalStateException if provisioning has started.
     * @throws NullPointerException if the release unit member is null.
     */
    public void outputReleaseUnitMemberFilter(ReleaseUnitMember releaseUnitMember) throws IllegalStateException,
        NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpOutputReleaseUnitMemberFilter(root, releaseUnitMember).enqueue();
        }
    }

    /**
     * Adds an output filter for ReleaseUnitMember models.
     *
     * @param componentID the component identifier to match.
     * @param range the version range to match.
     *
     * @throws IllegalStateException if provisioning has started.
     */
    public void outputReleaseUnitMemberFilter(ComponentID componentID, VersionNumberRange range)
        throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpOutputReleaseUnitMemberFilter(root, componentID, range).enqueue();
        }
    }

    /**
     * Adds an output filter for ReleaseUnitMember models.
     *
     * @param componentID the component identifier to match.
     * @param version the version to match.
     * @param match how the version is matched.
     *
     * @throws IllegalStateException if provisioning has started.
     */ public void outputReleaseUnitMemberFilter(ComponentID componentID, VersionNumber version,
        ProvisionerVersionMatch match) throws IllegalStateException, NullPointerException {
        synchronized (this) {
            assertNotProvisioned();
            new OpOutputReleaseUnitMemberFilter(root, componentID, version, match).enqueue();
        }
    }

    /**
     * Runs the provisioning operation if it has not run yet.
     *
     * @throws ProvisionerException if one or more errors were recorded.
     */
    public void provision() throws ProvisionerException {
        // The run happens once, but the error count is checked on every call. Every result getter
        // therefore throws the same ProvisionerException instance each time. An error added
        // through addError after the run also makes later calls throw.
        provisionInstance();
        if (errors.getChildCount() > 0) {
            throw errors;
        }
    }

    /**
     * Runs the queued operations once, then logs errors and warnings and collects the provisioned results. Later
     * calls do nothing.
     */
    public void provisionInstance() {
        // The monitor is held for the whole run. Builder calls from other threads wait until
        // provisioning ends and then fail the not-provisioned check. Getter calls from other
        // threads wait and then see the finished arrays.
        synchronized (this) {
            if (!provisioned) {
                // Runs at most once per instance. The flag is set before root.invoke(), not after.
                // A call that re-enters from the running thread (the monitor is reentrant) or
                // arrives later skips the work. Every builder method throws IllegalStateException
                // from this point on, even if invoke fails.
                provisioned = true;
                ProvisionerTracer logger = root.getProvisionerTracer();
                // The start time is always taken. The elapsed time is computed and logged only if
                // info logging is on when the run ends.
                long time = System.nanoTime();
                if (logger.isInfoEnabled()) {
                    // Reads the description from root, which setDescription updates immediately. A
                    // null description selects the message that has no description argument.
                    String description = root.getDescription();
                    if (description != null) {
                        logger.info(InternalMessageBundle.Provisioner_LogProvisioningDescription, description);
                    } else {
                        logger.info(InternalMessageBundle.Provisioner_LogProvisioning);
                    }
                }
                try {
                    root.invoke();
                } catch (Exception cause) {
                    errors.addChild(cause);
                } finally {
                    // Everything below runs whether or not invoke succeeded, so the result fields
                    // are filled in and root is dropped in both cases. root.addErrors runs before
                    // the logging loop and before provision() checks the count. Whatever it puts
                    // into the list is therefore both logged and able to make provision() throw.
                    root.addErrors(errors);
                    if (logger.isErrorEnabled()) {
                        // The count is read once before the loop, and each child is logged with
                        // its own throwable. Errors are logged before warnings.
                        for (int i = 0, imax = errors.getChildCount(); i < imax; i++) {
                            logger.error(errors.getChild(i), InternalMessageBundle.Provisioner_LogError);
                        }
                    }
                    // root.addWarnings runs before the warning loop, so whatever it adds is logged
                    // here and returned by getWarnings.
                    root.addWarnings(warnings);
                    if (logger.isWarnEnabled()) {
                        for (int i = 0, imax = warnings.getChildCount(); i < imax; i++) {
                            logger.warn(warnings.getChild(i), InternalMessageBundle.Provisioner_LogWarning);
                        }
                    }
                    // Each result array is sized from its set and filled in that set's iteration
                    // order; index is reset to zero before each fill. An empty set yields a
                    // zero-length array, so once this block completes the getters return empty
                    // arrays rather than null.
                    Set<Installation> installations = root.getProvisionedInstallations();
                    tibcoInstallations = new TIBCOInstallation[installations.size()];
                    int index = 0;
                    for (Installation installation : installations) {
                        tibcoInstallations[index++] = installation.getTIBCOInstallation();
                    }
                    Set<Feature> features = root.getProvisionedFeatures();
                    releaseUnits = new ReleaseUnit[features.size()];
                    index = 0;
                    for (Feature feature : features) {
                        releaseUnits[index++] = feature.getReleaseUnit();
                    }
                    Set<Plugin> plugins = root.getProvisionedPlugins();
                    releaseUnitMembers = new ReleaseUnitMember[plugins.size()];
                    index = 0;
                    for (Plugin plugin : plugins) {
                        releaseUnitMembers[index++] = plugin.getReleaseUnitMember();
                    }
                    Set<File> classPath = root.getProvisionedClassPath();
                    // Passing a File array makes toArray return File[] rather than Object[]. The
                    // local Set has the same name as the field, hence the explicit this.
                    this.classPath = classPath.toArray(Util.FILES);
                    Set<File> libraryPath = root.getProvisionedLibraryPath();
                    this.libraryPath = libraryPath.toArray(Util.FILES);
                    Set<File> libraryFiles = root.getProvisionedLibraryFiles();
                    this.libraryFiles = libraryFiles.toArray(Util.FILES);
                    if (logger.isDebugEnabled()) {
                        // The full listing of every result is written only at debug level. The
                        // loops read the fields through this, because the locals of the same names
                        // are Sets.
                        for (int i = 0; i < tibcoInstallations.length; i++) {
                            logger.debug(InternalMessageBundle.Provisioner_LogTIBCOInstallation,
                                    Util.formatTIBCOInstallation(tibcoInstallations[i]));
                        }
                        for (int i = 0; i < releaseUnits.length; i++) {
                            logger.debug(InternalMessageBundle.Provisioner_LogReleaseUnit,
                                    Util.formatReleaseUnit(releaseUnits[i]));
                        }
                        for (int i = 0; i < releaseUnitMembers.length; i++) {
                            logger.debug(InternalMessageBundle.Provisioner_LogReleaseUnitMember,
                                    Util.formatReleaseUnitMember(releaseUnitMembers[i]));
                        }
                        for (int i = 0; i < this.classPath.length; i++) {
                            logger.debug(InternalMessageBundle.Provisioner_LogClassPath, Util
                                    .formatFile(this.classPath[i]));
                        }
                        for (int i = 0; i < this.libraryPath.length; i++) {
                            logger.debug(InternalMessageBundle.Provisioner_LogLibraryPath, Util
                                    .formatFile(this.libraryPath[i]));
                        }
                        for (int i = 0; i < this.libraryFiles.length; i++) {
                            logger.debug(InternalMessageBundle.Provisioner_LogLibraryFile, Util
                                    .formatFile(this.libraryFiles[i]));
                        }
                    }
                    if (logger.isInfoEnabled()) {
                        time = System.nanoTime() - time;
                        // time now holds elapsed nanoseconds. For example, 2,500,000,000 ns is
                        // logged as 2.5 seconds.
                        double seconds = time / 1e9;
                        logger.info(InternalMessageBundle.Provisioner_LogProvisioned, seconds);
                    }
                    // Dropping root releases the operation tree and whatever it holds. After this
                    // point nothing reads root. Every other method that uses root checks
                    // provisioned first or runs inside this once-only block. A new method that
                    // touches root must follow the same rule.
                    root = null;
                }
            }
        }
    }

    /**
     * Returns all known errors, provisioning first if needed.
     *
     * @return all known errors or null if there are none.
     */
    public ProvisionerException getErrors() {
        // Provisions if needed but, unlike the result getters, never throws for recorded errors.
        // An empty list is reported as null, not as an empty exception.
        provisionInstance();
        return errors.getChildCount() > 0 ? errors : null;
    }

    /**
     * Returns all known warnings, provisioning first if needed.
     *
     * @return all known warnings or null if there are none.
     */
    public ProvisionerException getWarnings() {
        // Same as getErrors: provisions if needed, never throws, and returns null when no warning
        // was recorded.
        provisionInstance();
        return (warnings.getChildCount() > 0) ? warnings : null;
    }

    /**
     * Returns the provisioned TIBCO Installations.
     *
     * @return the installations produced by this provisioner.
     *
     * @throws ProvisionerException if one or more errors were recorded.
     */
    public TIBCOInstallation[] getTIBCOInstallations() throws ProvisionerException {
        // The result getters all go through provision(), so while any error is recorded none of
        // the results can be reached. The returned array is the field itself, shared by every
        // caller.
        provision();
        return tibcoInstallations;
    }

    /**
     * Returns the provisioned ReleaseUnit models.
     *
     * @return the release units produced by this provisioner.
     *
     * @throws ProvisionerException if one or more errors were recorded.
     */
    public ReleaseUnit[] getReleaseUnits() throws ProvisionerException {
        provision();
        return releaseUnits;
    }

    /**
     * Returns the provisioned ReleaseUnitMember models.
     *
     * @return the release unit members produced by this provisioner.
     *
     * @throws ProvisionerException if one or more errors were recorded.
     */
    public ReleaseUnitMember[] getReleaseUnitMembers() throws ProvisionerException {
        provision();
        return releaseUnitMembers;
    }

    /**
     * Returns the provisioned class path.
     *
     * @return the files produced for the class path by this provisioner.
     *
     * @throws ProvisionerException if one or more errors were recorded.
     */
    public File[] getClassPath() throws ProvisionerException {
        provision();
        return classPath;
    }

    /**
     * Returns the provisioned library path.
     *
     * @return the files produced for the library path by this provisioner.
     *
     * @throws ProvisionerException if one or more errors were recorded.
     */
    public File[] getLibraryPath() throws ProvisionerException {
        provision();
        return libraryPath;
    }

    /**
     * Returns the provisioned library files.
     *
     * @return the library files produced by this provisioner.
     *
     * @throws ProvisionerException if one or more errors were recorded.
     */
    public File[] getLibraryFiles() throws ProvisionerException {
        provision();
        return libraryFiles;
    }

    /**
     * Returns a string describing this provisioner: its description and, once provisioned, the number of errors and
     * warnings.
     *
     * @return a string describing this instance's state.
     */
    @Override
    public String toString() {
        // Reads the fields without taking the monitor. The error and warning counts are read in
        // every state but appended only once provisioned is true.
        boolean provisioned = this.provisioned;
        String description = this.description;
        int errors = this.errors.getChildCount();
        int warnings = this.warnings.getChildCount();
        boolean first = true;
        StringBuilder b = new StringBuilder();
        {
            b.append("Provisioner{");
            if (description != null) {
                // Util.toString returns the updated first flag, which is passed to the next call
                // so separators are placed between entries.
                first = Util.toString(first, b, "description=%1$s", description);
            }
            if (provisioned) {
                first = Util.toString(first, b, "errors[%1$d]", errors);
                first = Util.toString(first, b, "warnings[%1$d]", warnings);
            }
            b.append("}");
        }
        return b.toString();
    }

    /**
     * Asserts that provisioning has not started.
     */
    private void assertNotProvisioned() {
        // Always called inside the caller's synchronized block, so the check and the following
        // enqueue or invoke act as one step with respect to provisionInstance.
        if (provisioned) {
            throw new IllegalStateException("provisioned");
        }
    }
}
