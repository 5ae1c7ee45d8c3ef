package com.tibco.neo.machine.provisioner.internal;

import com.tibco.corona.models.installation.machinemodel.BasicComponentInfo;
import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.machine.provisioner.Provisioner;
import com.tibco.neo.machine.provisioner.ProvisionerException;
import com.tibco.neo.machine.utilities.LockMachineContext;
import com.tibco.neo.machine.utilities.MachineUtilities;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumberRange;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.osgi.service.resolver.ExportPackageDescription;
import org.eclipse.osgi.service.resolver.HostSpecification;
import org.eclipse.osgi.service.resolver.ImportPackageSpecification;
import org.eclipse.osgi.service.resolver.ResolverError;
import org.eclipse.osgi.service.resolver.State;
import org.eclipse.osgi.service.resolver.StateHelper;
import org.eclipse.osgi.service.resolver.StateObjectFactory;
import org.eclipse.osgi.service.resolver.VersionConstraint;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.BundleException;

/**
 * Provisioning operation.
 * <p>
 * This is the internal implementation for the provisioning operation. This
 * operation retains the state used for the duration of the provisioning
 * operation.
 * </p>
 * 
 */
public class OpProvisioner extends Op {
	/**
	 * Provisioner object.
	 */
	private Provisioner provisioner;

	/**
	 * The description.
	 */
	private String description;

	/**
	 * Tracing writer.
	 */
	private ProvisionerTracer provisionerWriter;

	/**
	 * Archive writer.
	 */
	private ArchiveWriter archiveWriter;

	/**
	 * Next ID.
	 */
	private int nextID;

	/**
	 * List of warnings encountered.
	 */
	private List<Throwable> warnings;

	/**
	 * List of missing components encountered. Each entry is of the form
	 * 
	 * <pre>
	 * f:componentID:versionNumberRange
	 * p:componentID:versionNumberRange
	 * </pre>
	 * 
	 */
	private Set<String> missingComponents;

	/**
	 * List of provisional errors encountered.
	 * <p>
	 * This may be used to supply errors for an unresolved output.
	 * </p>
	 */
	private List<Throwable> provisionalErrors;

	/**
	 * List of errors encountered.
	 */
	private List<Throwable> errors;

	/**
	 * Queue used during processing.
	 * <p>
	 * This contains the arguments and their hosted operations that
	 * reprocessing uses to track the work to be done.
	 * </p>
	 * <p>
	 * This is lazily initialized when needed.
	 * </p>
	 */
	private Queue queue;

	/**
	 * Set of installations provisioned.
	 * <p>
	 * This is lazily initialized when needed.
	 * </p>
	 */
	private Set<Installation> installations;

	/**
	 * Equinox resolver state.
	 */
	private State resolverState;

	/**
	 * Equinox resolver helper.
	 */
	private StateHelper resolverHelper;

	/**
	 * Equinox resolver state object factory.
	 */
	private StateObjectFactory resolverFactory;

	/**
	 * Equinox resolver state properties.
	 */
	private FrameworkProperties properties;

	/**
	 * Current bundle sequence number.
	 */
	private long bundleSequence;

	/**
	 * The array of initial provisioned bundle descriptions.
	 */
	private BundleDescription[] bundles;

	/**
	 * Map of models processed.
	 * <p>
	 * This is a map from the corresponding {@link Machine},
	 * {@link TIBCOInstallation}, {@link ReleaseUnit}, or
	 * {@link ReleaseUnitMember} object to its model representative
	 * {@link MachineModel}, {@link Installation}, {@link Feature}, or
	 * {@link Plugin} objects, respectively. This avoids repeatedly processing
	 * the same model.
	 * </p>
	 * <p>
	 * This field is lazily initialized when needed.
	 * </p>
	 */
	private Map<EObject, Model> models;

	/**
	 * Map of machines processed.
	 * <p>
	 * This is a map from the absolute file URI to the resolved machine model
	 * object. This avoids repeatedly processing the same model resource.
	 * </p>
	 * <p>
	 * This field is lazily initialized when needed.
	 * </p>
	 */
	private Map<URI, Machine> machines;

	/**
	 * Machine utilities for reading models.
	 */
	private MachineUtilities machineUtilities;

	/**
	 * If true this will flatten all output archive structures.
	 */
	private boolean flatten;

	/**
	 * Resolver errors.
	 * <p>
	 * An error link is constructed for each resolver error, pointing to the
	 * causing bundle if there is one, and the links are then chained through
	 * their antecedents to produce error chains.
	 * </p>
	 */
	private List<ErrorLink> resolverErrors;

	/**
	 * Registry of features.
	 */
	private Registry<Feature> featureRegistry;

	/**
	 * Registry of plugins.
	 */
	private Registry<Plugin> pluginRegistry;

	/**
	 * The set of plugins whose runtime libraries have been secondarily
	 * processed for provisioning.
	 * <p>
	 * This set is processed after the primary phase of {@link Op operation}
	 * processing. This phase processes the file system runtime library class
	 * paths for creating begin java:package static operations. Those
	 * operations are added to this releaseUnitMember set as well as the class
	 * path sets below. This allows handling of additional java:package content
	 * without requiring a machine architecture model file change.
	 * </p>
	 */
	private Set<Plugin> provisionedReleaseUnitMembers;

	/**
	 * The set of features whose runtime libraries have been secondarily
	 * processed for provisioning.
	 * <p>
	 * This set is processed after the primary phase of {@link Op operation}
	 * processing. This phase processes the file system runtime library class
	 * paths for creating begin java:package static operations. Those
	 * operations are added to this release unit set as well as the class path
	 * sets below. This allows handling of additional java:package content
	 * without requiring a machine architecture model file change.
	 * </p>
	 */
	private Set<Feature> provisionedReleaseUnits;

	/**
	 * The set of installations whose runtime libraries have been secondarily
	 * processed for provisioning.
	 * <p>
	 * This set is processed after the primary phase of {@link Op operation}
	 * processing. This phase processes the file system runtime library class
	 * paths for creating begin java:package static operations. Those
	 * operations are added to this installation set as well as the class path
	 * sets below. This allows handling of additional java:package content
	 * without requiring a machine architecture model file change.
	 * </p>
	 */
	private Set<Installation> provisionedInstallations;

	/**
	 * The set file system runtime library aware class paths directories whose
	 * roots have been thoroughly iterated for possible java:package static
	 * operations processing.
	 * <p>
	 * This set is processed after the primary phase of {@link Op operation}
	 * processing. This phase processes the directories from a given top-level
	 * to create begin java:package static operations. It is used to prevent
	 * duplicated processing of a single directory.
	 * </p>
	 */
	private Set<File> provisionedClassPath;

	/**
	 * The set of file system runtime library aware native library path
	 * directories whose roots have been thoroughly iterated for native library
	 * object routing processing.
	 * <p>
	 * This set is processed after the primary phase of {@link Op operation}
	 * processing. This phase processes the directories from a given top-level
	 * to create begin operations to route native object files for native load
	 * library operations. It is used to prevent duplicated processing of a
	 * single directory.
	 * </p>
	 */
	private Set<File> provisionedLibraryPath;

	/**
	 * The set native library path files that have been processed.
	 * <p>
	 * This set is processed after the primary phase of {@link Op operation}
	 * processing. This phase processes the directories from a given top-level
	 * to create begin operations to route native object files for native load
	 * library operations. It is used to prevent duplicated processing of a
	 * single file.
	 * </p>
	 */
	private Set<File> provisionedLibraryFiles;

	/**
	 * The set of stem names for native load library operations processed.
	 */
	private Set<String> provisionedLibraryStems;

	/**
	 * The synthesized 'system.bundle' bundle description.
	 */
	private Plugin synthesizedSystemBundle;

	/**
	 * Constructs an operation for a provisioner.
	 * 
	 * @param provisioner The provisioner.
	 */
	public OpProvisioner(Provisioner provisioner) {
		// A null provisioner is rejected. The writers are created here so their getters never
		// return null.
		this.provisioner = Util.assertNotNull(provisioner, "provisioner");
		archiveWriter = new ArchiveWriter(this);
		provisionerWriter = new ProvisionerTracer(this);
	}

	/**
	 * Returns the provisioner.
	 * 
	 * @return The provisioner.
	 */
	public Provisioner getProvisioner() {
		return provisioner;
	}

	/**
	 * Returns the description.
	 * 
	 * @return The description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 * 
	 * @param description The description.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the tracing writer.
	 * 
	 * @return The tracing writer.
	 */
	public ProvisionerTracer getProvisionerTracer() {
		return provisionerWriter;
	}

	/**
	 * Returns the archive writer.
	 * 
	 * @return The archive writer.
	 */
	public ArchiveWriter getArchiveWriter() {
		return archiveWriter;
	}

	/**
	 * Returns the framework properties to use for OSGi framework resolver
	 * state.
	 * <p>
	 * The user can manipulate the properties to change the default properties.
	 * These properties affect the resolution semantics for OSGi
	 * <code>Bundle-RequiredExecutionEnvironment</code>,
	 * <code>java.eclipse.env.*</code>, <code>java.eclipse.ee>*</code>,
	 * <code>osgi.os</code>, <code>osgi.ws</code>, <code>osgi.arch</code>, and
	 * similar properties used for the creation of a new default state.
	 * </p>
	 */
	public FrameworkProperties getProperties() {
		// The properties can be changed only until the resolver state is created, because they are
		// passed to it once.
		if (properties == null) {
			properties = new FrameworkProperties();
		}
		return properties;
	}

	/**
	 * Returns the map of models processed.
	 * <p>
	 * This is a map from the corresponding {@link Machine},
	 * {@link TIBCOInstallation}, {@link ReleaseUnit}, or
	 * {@link ReleaseUnitMember} object to its model representative
	 * {@link MachineModel}, {@link Installation}, {@link Feature}, or
	 * {@link Plugin} objects, respectively. This avoids repeatedly processing
	 * the same model.
	 * </p>
	 * <p>
	 * This field is lazily initialized when needed.
	 * </p>
	 * 
	 * @return The map of models.
	 */
	public Map<EObject, Model> getModels() {
		if (models == null) {
			// Identity comparison is used because keys are model objects: two distinct EMF objects
			// that compare equal must still get separate representatives. 1024 is only an initial
			// capacity.
			models = new IdentityHashMap<EObject, Model>(1024);
		}
		return models;
	}

	/**
	 * Returns true if the output archive structures should be flattened.
	 * 
	 * @return True if the output archive structures should be flattened.
	 */
	public boolean isFlatten() {
		return flatten;
	}

	/**
	 * Sets true if the output archive structures should be flattened.
	 * 
	 * @param flatten True if the output archive structures should be flattened.
	 */
	public void setFlatten(boolean flatten) {
		this.flatten = flatten;
	}

	/**
	 * Returns the set of installations.
	 * 
	 * @return The set of installations.
	 */
	public Set<Installation> getInstallations() {
		if (installations == null) {
			// Insertion order follows the order in which installations were first modelled.
			installations = new LinkedHashSet<Installation>();
		}
		return installations;
	}

	/**
	 * Returns the unique registry set of all features provisioned.
	 * <p>
	 * This is lazily initialized when needed.
	 * </p>
	 * 
	 * @return The unique registry set of all features provisioned.
	 */
	public Registry<Feature> getFeatureRegistry() {
		if (featureRegistry == null) {
			featureRegistry = new Registry<Feature>(Feature.ARRAY);
		}
		return featureRegistry;
	}

	/**
	 * Returns the unique registry set of all plugins provisioned.
	 * <p>
	 * This is lazily initialized when needed.
	 * </p>
	 * 
	 * @return The unique registry set of all plugins provisioned.
	 */
	public Registry<Plugin> getPluginRegistry() {
		if (pluginRegistry == null) {
			pluginRegistry = new Registry<Plugin>(Plugin.ARRAY);
		}
		return pluginRegistry;
	}

	/**
	 * Returns the set of file system runtime library aware class paths
	 * directories whose roots have been thoroughly iterated for possible
	 * java:package static operations processing.
	 * <p>
	 * This set is processed after the primary phase of {@link Op operation}
	 * processing. This phase processes the directories from a given top-level
	 * to create begin java:package static operations. It is used to prevent
	 * duplicated processing of a single directory.
	 * </p>
	 * <p>
	 * This field is lazily initialized when needed.
	 * </p>
	 * 
	 * @return The set of processed class paths.
	 */
	public Set<File> getProvisionedClassPath() {
		if (provisionedClassPath == null) {
			provisionedClassPath = new LinkedHashSet<File>();
		}
		return provisionedClassPath;
	}

	/**
	 * Returns the set of file system runtime library aware native library path
	 * directories whose roots have been thoroughly iterated for native library
	 * object routing processing.
	 * <p>
	 * This set is processed after the primary phase of {@link Op operation}
	 * processing. This phase processes the directories from a given top-level
	 * to create begin operations to routing native object files for native load
	 * library operations. It is used to prevent duplicated processing of a
	 * single path.
	 * </p>
	 * <p>
	 * This field is lazily initialized when needed.
	 * </p>
	 * 
	 * @return The set of processed native library paths.
	 */
	public Set<File> getProvisionedLibraryPath() {
		if (provisionedLibraryPath == null) {
			provisionedLibraryPath = new LinkedHashSet<File>();
		}
		return provisionedLibraryPath;
	}

	/**
	 * Returns the set of file system runtime library aware native library path
	 * directories whose roots have been thoroughly iterated for native library
	 * object routing processing.
	 * <p>
	 * This set is processed after the primary phase of {@link Op operation}
	 * processing. This phase processes the directories from a given top-level
	 * to create begin operations to route native object files for native load
	 * library operations. It is used to prevent a file from being processed
	 * more than once.
	 * </p>
	 * <p>
	 * This field is lazily initialized when needed.
	 * </p>
	 * 
	 * @return The set of processed native library files.
	 */
	public Set<File> getProvisionedLibraryFiles() {
		if (provisionedLibraryFiles == null) {
			provisionedLibraryFiles = new LinkedHashSet<File>();
		}
		return provisionedLibraryFiles;
	}

	/**
	 * Returns the set of stem names for native load library operations
	 * processed.
	 * <p>
	 * This set is processed after the primary phase of {@link Op operation}
	 * processing. This phase processes the directories from a given top-level
	 * to create begin operations to routing native object files for native load
	 * library operations. It is used to prevent duplicated processing of a
	 * single stem (base file name).
	 * </p>
	 * <p>
	 * This field is lazily initialized when needed.
	 * </p>
	 * 
	 * @return The set of processed library stems.
	 */
	public Set<String> getProvisionedLibraryStems() {
		if (provisionedLibraryStems == null) {
			provisionedLibraryStems = new LinkedHashSet<String>();
		}
		return provisionedLibraryStems;
	}

	/**
	 * Returns the set of plugins whose runtime libraries have been secondarily
	 * processed for provisioning.
	 * <p>
	 * This set is processed after the primary phase of {@link Op operation}
	 * processing. This phase processes the file system runtime library class
	 * paths for creating begin java:package static operations. Those
	 * operations are added to this releaseUnitMember set as well as the class
	 * path sets below. This allows handling of additional java:package content
	 * without requiring a machine architecture model file change.
	 * </p>
	 * <p>
	 * This field is lazily initialized when needed.
	 * </p>
	 * 
	 * @return The set of plugins whose runtime libraries have been secondarily
	 *         processed.
	 */
	public Set<Plugin> getProvisionedPlugins() {
		if (provisionedReleaseUnitMembers == null) {
			provisionedReleaseUnitMembers = new LinkedHashSet<Plugin>();
		}
		return provisionedReleaseUnitMembers;
	}

	/**
	 * Returns the set of features whose runtime libraries have been secondarily
	 * processed for provisioning.
	 * <p>
	 * This set is processed after the primary phase of {@link Op operation}
	 * processing. This phase processes the file system runtime library class
	 * paths for creating begin java:package static operations. Those
	 * operations are added to this releaseUnit set as well as the class path
	 * sets below. This allows handling of additional java:package content
	 * without requiring a machine architecture model file change.
	 * </p>
	 * <p>
	 * This field is lazily initialized when needed.
	 * </p>
	 * 
	 * @return The set of features whose runtime libraries have been secondarily
	 *         processed.
	 */
	public Set<Feature> getProvisionedFeatures() {
		if (provisionedReleaseUnits == null) {
			provisionedReleaseUnits = new LinkedHashSet<Feature>();
		}
		return provisionedReleaseUnits;
	}

	/**
	 * Returns the set of installations whose runtime libraries have been
	 * secondarily processed for provisioning.
	 * <p>
	 * This set is processed after the primary phase of {@link Op operation}
	 * processing. This phase processes the file system runtime library class
	 * paths for creating begin java:package static operations. Those
	 * operations are added to this installation set as well as the class path
	 * sets below. This allows handling of additional java:package content
	 * without requiring a machine architecture model file change.
	 * </p>
	 * <p>
	 * This field is lazily initialized when needed.
	 * </p>
	 * 
	 * @return The set of installations whose runtime libraries have been
	 *         secondarily processed.
	 */
	public Set<Installation> getProvisionedInstallations() {
		if (provisionedInstallations == null) {
			provisionedInstallations = new LinkedHashSet<Installation>();
		}
		return provisionedInstallations;
	}

	/**
	 * Returns the list of errors encountered.
	 * <p>
	 * This field is lazily initialized when needed.
	 * </p>
	 * 
	 * @return The list of errors encountered.
	 */
	public List<Throwable> getErrors() {
		if (errors == null) {
			errors = new ArrayList<Throwable>();
		}
		return errors;
	}

	/**
	 * Returns the list of warnings encountered.
	 * <p>
	 * This field is lazily initialized when needed.
	 * </p>
	 * 
	 * @return The list of warnings encountered.
	 */
	public List<Throwable> getWarnings() {
		if (warnings == null) {
			warnings = new ArrayList<Throwable>();
		}
		return warnings;
	}

	/**
	 * Returns the list of provisional errors encountered.
	 * <p>
	 * This may be used to supply errors for an unresolved output.
	 * </p>
	 * <p>
	 * This field is lazily initialized when needed.
	 * </p>
	 * 
	 * @return The list of provisional errors encountered.
	 */
	public List<Throwable> getProvisionalErrors() {
		if (provisionalErrors == null) {
			provisionalErrors = new ArrayList<Throwable>();
		}
		return provisionalErrors;
	}

	/**
	 * Returns the next available unique ID.
	 * 
	 * @return The next available unique ID.
	 */
	public int getNextID() {
		// Pre-increment makes the first ID 1. The same counter numbers every model and every error
		// link of this provisioner.
		return ++nextID;
	}

	/**
	 * Returns the queue used during processing.
	 * <p>
	 * This contains the arguments and their hosted operations that
	 * reprocessing uses to track the work to be done.
	 * </p>
	 * <p>
	 * This field is lazily initialized when needed.
	 * </p>
	 * 
	 * @return The queue used during processing.
	 */
	public Queue getQueue() {
		if (queue == null) {
			queue = new Queue();
		}
		return queue;
	}

	/**
	 * Returns the synthesized 'system.bundle' bundle description.
	 * 
	 * @return The synthesized 'system.bundle' bundle description.
	 */
	public Plugin getSynthesizedSystemBundle() {
		return synthesizedSystemBundle;
	}

	/**
	 * Sets the synthesized 'system.bundle' bundle description.
	 * 
	 * @param plugin The synthesized 'system.bundle' bundle description.
	 */
	public void setSynthesizedSystemBundle(Plugin plugin) {
		synthesizedSystemBundle = plugin;
	}

	@Override
	public LocalizedMessage toThrowableMessage() {
		return Util.toMessage(InternalMessageBundle.OpProvisioner_Message);
	}

	@Override
	public boolean invoke() {
		boolean result = true;
		ProvisionerTracer provisionerWriter = getProvisionerTracer();
		ArchiveWriter archiveWriter = getArchiveWriter();
		try {
			Queue queue = getQueue();
			// The arguments are captured before generation and the full queue after it. Both
			// arrays go to the tracer; the archive writer takes the queue after an archive replay.
			Op[] arguments = queue.toArray();
			queue.generate();
			Op[] generated = queue.toArray();
			provisionerWriter.open(arguments, generated);
			traceHeader("Provisioning");
			traceBegin(this);

			traceHeader("Generating Operations");
			// The &= lets every later phase still run after one fails, while the overall result
			// stays false.
			result &= new OpGenerate(this, arguments, generated).invoke();

			// An archive replays before the descriptions, so the description it queues is
			// processed with the others.
			traceHeader("Processing Encoded Archives");
			result &= queue.invoke(OpArchiveFrom.class);
			generated = queue.toArray();

			traceHeader("Processing Descriptions");
			result &= queue.invoke(OpDescription.class);

			traceHeader("Processing Archiving");
			result &= queue.invoke(OpArchiveTo.class);

			traceHeader("Processing Encoded Arguments");
			result &= queue.invoke(OpArgumentsFrom.class);

			traceHeader("Processing Tracing");
			result &= queue.invoke(OpTraceTo.class);

			traceHeader("Processing Properties");
			result &= queue.invoke(OpProperty.class);

			traceHeader("Processing Flattening");
			result &= queue.invoke(OpFlatten.class);

			traceHeader("Processing Gathers");
			result &= queue.invoke(OpGather.class);

			traceHeader("Processing Gather Filters");
			result &= queue.invoke(OpGatherFilter.class);

			traceHeader("Processing Defaults");
			int installs = queue.size(OpInput.class);
			int includes = queue.size(OpOutput.class);
			// Defaults are added only when exactly one side is present. With neither inputs nor
			// outputs, or with both, nothing is defaulted.
			if (installs > 0 && includes == 0) {
				result &= new OpDefaultOutputs(this).invoke();
			} else if (installs == 0 && includes > 0) {
				result &= new OpDefaultInputs(this).invoke();
			}

			traceHeader("Processing Inputs");
			result &= queue.invoke(OpInput.class);

			traceHeader("Processing Input Filters");
			result &= queue.invoke(OpInputFilter.class);

			traceHeader("Processing Input System Bundle");
			// The system bundle input must be in the resolver state before resolution runs.
			result &= new OpInputSystemBundle(this).invoke();

			traceHeader("Processing Equinox Resolver");
			// Resolution runs after all inputs and input filters and before any output, since
			// outputs depend on the resolved state.
			result &= new OpResolve(this).invoke();

			traceHeader("Processing Outputs");
			result &= queue.invoke(OpOutput.class);

			traceHeader("Processing Output Filters");
			result &= queue.invoke(OpOutputFilter.class);
			result &= new OpOutputSystemBundleFilter(this).invoke();

			traceHeader("Processing Results");
			result &= new OpResults(this).invoke();

			// Every queued operation must have been consumed by one of the phases above. A
			// leftover one raises an exception, which the catch below reports through OpError.
			if (!queue.isEmpty()) {
				throw new IllegalStateException(String.format("unprocessed argument: %1$s", queue.peek()));
			}
			traceEnd(this, result);
			traceHeader("Provisioned");
			// The archive is written only when no exception occurred. The tracer, opened earlier,
			// records failures too.
			archiveWriter.open(arguments, generated);
		} catch (Exception cause) {
			result &= new OpError(this, cause).invoke();
			traceEnd(this, result);
			traceHeader("Provisioned");
		} finally {
			// Both writers are closed on every path, including after a failure.
			provisionerWriter.close();
			archiveWriter.close();
		}
		return result;
	}

	/**
	 * Adds the errors to the parent exception.
	 * 
	 * @param errors The parent exception.
	 */
	public void addErrors(ProvisionerException errors) {
		// If no error list was ever created, nothing is added.
		int imax = this.errors != null ? this.errors.size() : 0;
		for (int i = 0; i < imax; i++) {
			errors.addChild(this.errors.get(i));
		}
	}

	/**
	 * Adds the warnings to the parent exception.
	 * 
	 * @param warnings The parent exception.
	 */
	public void addWarnings(ProvisionerException warnings) {
		// If no warning list was ever created, nothing is added.
		int imax = this.warnings != null ? this.warnings.size() : 0;
		for (int i = 0; i < imax; i++) {
			warnings.addChild(this.warnings.get(i));
		}
	}

	/**
	 * Returns the machine model read from the given location.
	 * <p>
	 * This avoids repeatedly processing the same model resource.
	 * </p>
	 * 
	 * @param location The machine model location.
	 * @return The resolved machine model.
	 * @throws ProvisionerException Thrown if a problem occurs determining the
	 *         machine model.
	 */
	public Machine machineFrom(URI location) throws ProvisionerException {
		Util.assertNotNull(location, "location");
		if (machines == null) {
			machines = new HashMap<URI, Machine>();
		}
		// Only successful reads are cached. A read that throws is attempted again on the next call
		// for the same location.
		Machine machine = machines.get(location);
		if (machine == null) {
			try {
				if (machineUtilities == null) {
					machineUtilities = new MachineUtilities();
				}
				LockMachineContext context = machineUtilities.lockMachine(location);
				try {
					machine = context.readMachine();
				} finally {
					// The machine lock is released even when reading fails.
					context.destroy();
				}
				machines.put(location, machine);
			} catch (BaseException cause) {
				throw new ProvisionerException(cause, InternalMessageBundle.OpProvisioner_ReadMachineError, location);
			}
		}
		return machine;
	}

	/**
	 * Returns the model representative {@link MachineModel} for the
	 * {@link Machine} object.
	 * <p>
	 * The first time a machine is processed all installations will also be
	 * processed resulting in those models as well.
	 * </p>
	 * 
	 * @param machine The machine.
	 * @param location The optional machine model location.
	 * @return The model representative {@link MachineModel} for that
	 *         {@link Machine}.
	 */
	@SuppressWarnings("unchecked")
	public MachineModel modelFor(Machine machine, URI location) {
		Util.assertNotNull(machine, "machine");
		Map<EObject, Model> models = getModels();
		MachineModel machineModel = (MachineModel) models.get(machine);
		if (machineModel == null) {
			if (location != null) {
				machineModel = new MachineModel(getNextID(), machine, location);
			} else {
				machineModel = new MachineModel(getNextID(), machine);
			}
			// The machine is registered before its installations are walked, so any repeated
			// request for the same machine during that walk returns this model.
			models.put(machine, machineModel);
			int imax = machine.getInstallations().size();
			for (int i = 0; i < imax; i++) {
				TIBCOInstallation tibcoInstallation = machine.getInstallations().get(i);
				modelFor(tibcoInstallation);
			}
			return machineModel;
		}
		return machineModel;
	}

	/**
	 * Returns the model representative {@link Installation} for the
	 * {@link TIBCOInstallation} object.
	 * <p>
	 * The first time an installation is processed all features will also be
	 * processed resulting in those models as well.
	 * </p>
	 * 
	 * @param tibcoInstallation The tibcoInstallation.
	 * @return The model representative {@link Installation} for that
	 *         {@link TIBCOInstallation}.
	 */
	@SuppressWarnings("unchecked")
	public Installation modelFor(TIBCOInstallation tibcoInstallation) {
		Util.assertNotNull(tibcoInstallation, "tibcoInstallation");
		Map<EObject, Model> models = getModels();
		Installation installation = (Installation) models.get(tibcoInstallation);
		if (installation == null) {
			installation = new Installation(getNextID(), tibcoInstallation);
			// The installation is registered before its release units are modelled. Each release
			// unit climbs back to this installation through eContainer and must get this object,
			// not start a new walk.
			models.put(tibcoInstallation, installation);
			getInstallations().add(installation);
			int imax = tibcoInstallation.getReleaseUnits().size();
			for (int i = 0; i < imax; i++) {
				ReleaseUnit releaseUnit = tibcoInstallation.getReleaseUnits().get(i);
				modelFor(releaseUnit);
			}
			return installation;
		}
		return installation;
	}

	/**
	 * Returns the model representative {@link Feature} for the
	 * {@link ReleaseUnit} object.
	 * <p>
	 * The first time a release unit is processed all its member bundles will
	 * also be processed resulting in those models as well.
	 * </p>
	 * 
	 * @param releaseUnit The releaseUnit.
	 * @return The model representative {@link Feature} for that
	 *         {@link ReleaseUnit}.
	 */
	@SuppressWarnings("unchecked")
	public Feature modelFor(ReleaseUnit releaseUnit) {
		Util.assertNotNull(releaseUnit, "releaseUnit");
		Map<EObject, Model> models = getModels();
		Feature feature = (Feature) models.get(releaseUnit);
		if (feature == null) {
			feature = new Feature(getNextID(), releaseUnit);
			// The feature is registered before its members are modelled. Each member climbs back
			// to this release unit through eContainer, and it must find this entry; otherwise the
			// two modelFor calls would recurse without end.
			models.put(releaseUnit, feature);

			Registry<Feature> featureRegistry = getFeatureRegistry();
			featureRegistry.add(feature);

			int imax = releaseUnit.getMemberBundles().size();
			for (int i = 0; i < imax; i++) {
				ReleaseUnitMember releaseUnitMember = releaseUnit.getMemberBundles().get(i);
				modelFor(releaseUnitMember);
			}
			// The feature is linked to its installation only when the release unit has a
			// container.
			TIBCOInstallation tibcoInstallation = (TIBCOInstallation) releaseUnit.eContainer();
			if (tibcoInstallation != null) {
				Installation installation = modelFor(tibcoInstallation);
				feature.setInstallation(installation);
			}

			return feature;
		}
		return feature;
	}

	/**
	 * Returns the model representative {@link Plugin} for the
	 * {@link ReleaseUnitMember} object.
	 * 
	 * @param releaseUnitMember The releaseUnitMember.
	 * @return The model representative {@link Plugin} for that
	 *         {@link ReleaseUnitMember}.
	 */
	@SuppressWarnings("unchecked")
	public Plugin modelFor(ReleaseUnitMember releaseUnitMember) {
		Util.assertNotNull(releaseUnitMember, "releaseUnitMember");
		Map<EObject, Model> models = getModels();
		Plugin plugin = (Plugin) models.get(releaseUnitMember);
		if (plugin == null) {
			plugin = new Plugin(getNextID(), releaseUnitMember);
			// The plugin is registered before climbing to its containing release unit. That call
			// models every member, including this one, and the map entry makes it return this
			// plugin instead of creating a second one.
			models.put(releaseUnitMember, plugin);

			Registry<Plugin> pluginRegistry = getPluginRegistry();
			pluginRegistry.add(plugin);

			// Modelling a member on its own also models its containing release unit, that unit's
			// installation, and their other members.
			ReleaseUnit releaseUnit = (ReleaseUnit) releaseUnitMember.eContainer();
			if (releaseUnit != null) {
				Feature feature = modelFor(releaseUnit);
				plugin.setFeature(feature);
			}
		}
		return plugin;
	}

	/**
	 * Appends the representation details for this object.
	 * 
	 * @param b The target string builder.
	 */
	@Override
	protected void toString(StringBuilder b) {
		b.append("OpProvisioner");
	}

	/**
	 * Creates a plugin meta data exception.
	 * 
	 * @param cause The cause.
	 * @param plugin The plugin for which the exception should be constructed.
	 * @param header The optional manifest header.
	 * @return The provisioner base exception.
	 */
	public static ProvisionerBaseException createMetadataException(Throwable cause, Plugin plugin, String header) {
		plugin = Util.assertNotNull(plugin, "plugin");
		String pluginString = ProvisionerUtil.formatPlugin(plugin);
		// A null header selects the message form that omits the header.
		if (header != null) {
			return new ProvisionerBaseException(cause, InternalMessageBundle.OpProvisioner_BundleMetadataHeaderError, pluginString, header);
		}
		return new ProvisionerBaseException(cause, InternalMessageBundle.OpProvisioner_BundleMetadataError, pluginString);
	}

	/**
	 * Returns the bundle description prerequisites for a given bundle
	 * description.
	 * 
	 * @param bundle The bundle description whose prerequisites are requested.
	 * @return The bundle description prerequisite array.
	 * @throws ProvisionerBaseException Thrown if a problem occurs determining
	 *         the prerequisites.
	 */
	public BundleDescription[] getBundlePrerequisites(BundleDescription bundle) throws ProvisionerBaseException {
		Util.assertNotNull(bundle, "bundle");
		BundleDescription[] result = null;
		StateHelper helper = getResolverHelper();
		// A null result is replaced by ProvisionerUtil.BUNDLES, so callers need not test for null.
		result = helper.getPrerequisites(new BundleDescription[]{bundle});
		if (result == null) {
			result = ProvisionerUtil.BUNDLES;
		}
		return result;
	}

	/**
	 * Returns the bundle description dependents for a given bundle description.
	 * 
	 * @param bundle The bundle description whose dependents are requested.
	 * @return The bundle description dependents array.
	 * @throws ProvisionerBaseException Thrown if a problem occurs determining
	 *         the dependents.
	 */
	public BundleDescription[] getBundleDependents(BundleDescription bundle) throws ProvisionerBaseException {
		bundle = Util.assertNotNull(bundle, "bundle");
		StateHelper helper = getResolverHelper();
		// A null result is replaced by ProvisionerUtil.BUNDLES, so callers need not test for null.
		BundleDescription[] result = helper.getDependentBundles(new BundleDescription[]{bundle});
		if (result == null) {
			result = ProvisionerUtil.BUNDLES;
		}
		return result;
	}

	/**
	 * Marks unresolved outputs as in error.
	 * 
	 * @param plugin The unresolved plugin.
	 */
	public void markUnresolvedOutput(Plugin plugin) {
		plugin = Util.assertNotNull(plugin, "plugin");
		markUnresolvedOutput(plugin, true);
	}

	/**
	 * Marks unresolved outputs as in error.
	 * 
	 * @param plugin The unresolved plugin.
	 * @param root True if this is the root, else false.
	 */
	private void markUnresolvedOutput(Plugin plugin, boolean root) {
		// The active flag stops the walk when a plugin is revisited. This also breaks cycles in
		// the error link graph.
		if (plugin.isErrorActive()) {
			return;
		}
		plugin.setErrorActive(true);
		List<ErrorLink> links = plugin.getErrors();
		int imax = links != null ? links.size() : 0;
		for (int i = 0; i < imax; i++) {
			ErrorLink link = links.get(i);
			// Only the links of the plugin passed in by the public overload are flagged as roots.
			// Plugins reached through those links are only activated.
			if (root) {
				link.setRoot(true);
			}
			link.setActive(true);
			Plugin to = link.getTo();
			if (to != null) {
				markUnresolvedOutput(to, false);
			}
		}
	}

	/**
	 * Adds unresolved errors.
	 * 
	 * @return True if processed, else false.
	 * @throws ProvisionerBaseException Thrown if a problem occurs adding the
	 *         errors.
	 */
	public boolean addUnresolvedErrors() throws ProvisionerBaseException {
		boolean result = true;
		List<ErrorLink> links = getResolverErrors();
		boolean errors = false;
		int imax = links.size();
		for (int i = 0; i < imax; i++) {
			ErrorLink link = links.get(i);
			// Only leaf links start an exception. The rest of the chain is built from that leaf
			// through its active antecedents, and createUnresolvedException returns null for an
			// inactive leaf.
			if (link.isLeaf()) {
				// A null cause starts a new chain at this leaf.
				ProvisionerBaseException error = createUnresolvedException(null, link);
				if (error != null) {
					errors = true;
					Plugin plugin = link.getFrom();
					error.setComponent(plugin);
					result &= new OpError(this, error).invoke();
				}
			}
		}
		// Provisional errors are reported only when at least one unresolved error was raised.
		// Otherwise they are dropped.
		if (errors) {
			List<Throwable> provisionals = getProvisionalErrors();
			int imax1 = provisionals.size();
			for (int i1 = 0; i1 < imax1; i1++) {
				Throwable provisional = provisionals.get(i1);
				result &= new OpError(this, provisional).invoke();
			}
			return result;
		}
		return result;
	}

	/**
	 * Creates the exception for an unresolved error link.
	 * 
	 * @param cause The (optional) cause.
	 * @param link The error link.
	 * @return The provisioner exception for an unresolved error link.
	 * @throws ProvisionerBaseException Thrown if a problem occurs creating the
	 *         exception.
	 */
	private ProvisionerBaseException createUnresolvedException(ProvisionerBaseException cause, ErrorLink link) throws ProvisionerBaseException {
		// An inactive link contributes nothing, and the cause is returned unchanged.
		if (!link.isActive()) {
			return cause;
		}
		ResolverError error = link.getError();
		cause = createUnresolvedComponentException(cause, error);
		if (!link.isRoot()) {
			List<ErrorLink> antecedents = link.getAntecedents();
			int imax = antecedents.size();
			for (int i = 0; i < imax; i++) {
				ErrorLink antecedent = antecedents.get(i);
				if (!antecedent.isActive()) {
					continue;
				}
				cause = createUnresolvedException(cause, antecedent);
				// Only the first active antecedent is followed, so each reported exception
				// describes a single path even when several dependents failed because of the same
				// bundle.
				return cause;
			}
			return cause;
		}
		Plugin plugin = link.getFrom();
		Op op = plugin.getCreator();
		// A root link ends the resolver part of the chain. From here the chain continues through
		// the operation that created the plugin and that operation's parents.
		cause = createUnresolvedException(cause, op);
		return cause;
	}

	/**
	 * Creates the exception for the unresolved operation.
	 * 
	 * @param cause The (optional) cause.
	 * @param op The operation.
	 * @return The provisioner exception for the unresolved operation.
	 */
	private ProvisionerBaseException createUnresolvedException(ProvisionerBaseException cause, Op op) {
		if (op == null) {
			return cause;
		}
		if (op instanceof OpProvisioner) {
			return cause;
		}
		cause = new ProvisionerBaseException(cause, InternalMessageBundle.OpProvisioner_OutputError, op.toThrowableMessage());
		// Each level wraps the previous exception as its cause. The walk stops at a null parent or
		// at the provisioner itself, so the outermost exception names the operation nearest the
		// provisioner.
		cause = createUnresolvedException(cause, op.getParent());
		return cause;
	}

	/**
	 * Returns the exception for the resolver error based upon its type.
	 * 
	 * @param cause The (optional) cause.
	 * @param error The resolver error that occurred.
	 * @throws ProvisionerBaseException Thrown if a problem occurs creating the
	 *         exception.
	 */
	private ProvisionerBaseException createUnresolvedComponentException(Throwable cause, ResolverError error) throws ProvisionerBaseException {
		error = Util.assertNotNull(error, "error");
		BundleDescription bundle = error.getBundle();
		Plugin plugin = Plugin.getPluginFor(bundle);
		BasicComponentInfo info = plugin.getInfo();
		String infoString = Util.formatBasicComponentInfo(info);
		String data = error.getData();
		VersionConstraint constraint = error.getUnsatisfiedConstraint();
		LocalizedMessage message;
		switch (error.getType()) {
		case ResolverError.IMPORT_PACKAGE_USES_CONFLICT: {
			StringBuilder b = null;
			if (constraint instanceof ImportPackageSpecification) {
				ImportPackageSpecification specification = (ImportPackageSpecification) constraint;
				String name = specification.getName();
				VersionRange range = specification.getVersionRange();
				State state = getResolverState();
				ExportPackageDescription[] exports = state.getExportedPackages();
				int imax = exports != null ? exports.length : 0;
				for (int i = 0; i < imax; i++) {
					ExportPackageDescription desc = exports[i];
					// An exporter is listed as a supplier only when its package name matches and
					// its version lies inside the import's range.
					if (name.equals(desc.getName()) && range.isIncluded(desc.getVersion())) {
						if (b == null) {
							b = new StringBuilder();
						} else {
							b.append(", ");
						}
						BundleDescription exporterBundle = desc.getExporter();
						Plugin exporterPlugin = Plugin.getPluginFor(exporterBundle);
						BasicComponentInfo exporterInfo = exporterPlugin.getInfo();
						b.append(Util.formatBasicComponentInfo(exporterInfo));
					}
				}
			}
			// Suppliers are joined with ", ", for example "a, b". If no export matched, the
			// message without suppliers is used instead.
			if (b != null) {
				message = Util.toMessage(InternalMessageBundle.OpProvisioner_UnresolvedErrorUsesConflictSuppliers, infoString, data, b.toString());
			} else {
				message = Util.toMessage(InternalMessageBundle.OpProvisioner_UnresolvedErrorUsesConflict, infoString, data);
			}
			break;
		}
		case ResolverError.REQUIRE_BUNDLE_USES_CONFLICT:
			message = Util.toMessage(InternalMessageBundle.OpProvisioner_UnresolvedErrorUsesConflict, infoString, data);
			break;

		case ResolverError.MISSING_IMPORT_PACKAGE:
		case ResolverError.MISSING_FRAGMENT_HOST:
		case ResolverError.MISSING_EXECUTION_ENVIRONMENT:
		case ResolverError.MISSING_GENERIC_CAPABILITY:
			message = Util.toMessage(InternalMessageBundle.OpProvisioner_UnresolvedErrorMissingConstraint, infoString, data);
			break;

		case ResolverError.MISSING_REQUIRE_BUNDLE:
			message = Util.toMessage(InternalMessageBundle.OpProvisioner_UnresolvedErrorMissingConstraint, infoString, data);
			break;

		case ResolverError.SINGLETON_SELECTION:
			message = Util.toMessage(InternalMessageBundle.OpProvisioner_UnresolvedErrorSingletonSelection, infoString, data);
			break;

		case ResolverError.FRAGMENT_CONFLICT:
			message = Util.toMessage(InternalMessageBundle.OpProvisioner_UnresolvedErrorFragmentConflict, infoString, data);
			break;

		case ResolverError.IMPORT_PACKAGE_PERMISSION:
		case ResolverError.EXPORT_PACKAGE_PERMISSION:
		case ResolverError.REQUIRE_BUNDLE_PERMISSION:
		case ResolverError.PROVIDE_BUNDLE_PERMISSION:
		case ResolverError.HOST_BUNDLE_PERMISSION:
		case ResolverError.FRAGMENT_BUNDLE_PERMISSION:
			message = Util.toMessage(InternalMessageBundle.OpProvisioner_UnresolvedErrorMissingPermission, infoString, data);
			break;

		case ResolverError.PLATFORM_FILTER:
			message = Util.toMessage(InternalMessageBundle.OpProvisioner_UnresolvedErrorPlatformFilter, infoString, data);
			break;

		case ResolverError.NO_NATIVECODE_MATCH:
			message = Util.toMessage(InternalMessageBundle.OpProvisioner_UnresolvedErrorNativeMatch, infoString, data);
			break;

		case ResolverError.INVALID_NATIVECODE_PATHS:
			message = Util.toMessage(InternalMessageBundle.OpProvisioner_UnresolvedErrorNativePaths, infoString, data);
			break;

		case ResolverError.DISABLED_BUNDLE:
			message = Util.toMessage(InternalMessageBundle.OpProvisioner_UnresolvedErrorBundleDisabled, infoString, data);
			break;

		default:
			// Unknown error types produce a message that omits the resolver data.
			message = Util.toMessage(InternalMessageBundle.OpProvisioner_UnresolvedErrorUnknown, infoString);
			break;
		}
		ProvisionerBaseException exception = new ProvisionerBaseException(cause, message);
		exception.setComponent(plugin);
		return exception;
	}

	/**
	 * Returns the list of error links for the resolver errors.
	 * <p>
	 * Each link points from the failing bundle to the causing bundle, if any,
	 * and links are chained to their antecedents through the plugins they
	 * point to.
	 * </p>
	 * 
	 * @return The list of error links for the resolver errors.
	 * @throws ProvisionerBaseException Thrown if a problem occurs determining
	 *         the errors.
	 */
	public List<ErrorLink> getResolverErrors() throws ProvisionerBaseException {
		// The links are built once and cached for the life of the provisioner. Resolver errors
		// that appear later are not picked up.
		if (resolverErrors == null) {
			resolverErrors = new ArrayList<ErrorLink>();
			State state = getResolverState();
			BundleDescription[] bundles = getBundles();
			for (int i = 0; i < bundles.length; i++) {
				BundleDescription bundle = bundles[i];
				Plugin fromPlugin = Plugin.getPluginFor(bundle);
				ResolverError[] errors = state.getResolverErrors(bundle);
				int jmax = errors != null ? errors.length : 0;
				for (int j = 0; j < jmax; j++) {
					ResolverError error = errors[j];
					Plugin toPlugin = null;
					BundleDescription causingBundle = getCausingBundle(error);
					if (causingBundle != null) {
						toPlugin = Plugin.getPluginFor(causingBundle);
					}
					// A link with no causing plugin is a leaf, as the trace below records.
					ErrorLink link = new ErrorLink(getNextID(), error, fromPlugin, toPlugin);
					resolverErrors.add(link);
					traceLine("resolver error: %1$s", error);
					traceLine(1, "from %1$s", fromPlugin);
					if (toPlugin != null) {
						traceLine(1, "to %1$s", toPlugin);
					} else {
						traceLine(1, "(leaf error)");
					}
				}
			}
			// This pass runs only after the first pass has created a link for every resolver
			// error. A link can therefore gain antecedents from bundles that appear later in the
			// array.
			for (int i = 0; i < bundles.length; i++) {
				BundleDescription bundle = bundles[i];
				Plugin fromPlugin = Plugin.getPluginFor(bundle);
				List<ErrorLink> fromErrors = fromPlugin.getErrors();
				int jmax = fromErrors.size();
				for (int j = 0; j < jmax; j++) {
					ErrorLink fromError = fromErrors.get(j);
					Plugin toPlugin = fromError.getTo();
					if (toPlugin != null) {
						List<ErrorLink> toErrors = toPlugin.getErrors();
						int kmax = toErrors.size();
						for (int k = 0; k < kmax; k++) {
							ErrorLink toError = toErrors.get(k);
							// This wires the chain backwards. If plugin A fails because of plugin
							// B, A's link is added as an antecedent of every error link of B.
							// Starting from a leaf link, the antecedents then lead toward the
							// bundle that was actually requested.
							toError.addAntecedant(fromError);
						}
					}
				}
			}
		}
		return resolverErrors;
	}

	/**
	 * Returns the causing bundle for an error, if there is one.
	 * 
	 * @param error The error.
	 * @return The causing bundle for an error.
	 * @throws ProvisionerBaseException Thrown if a problem occurs determining
	 *         causing bundle.
	 */
	private BundleDescription getCausingBundle(ResolverError error) throws ProvisionerBaseException {
		BundleDescription result = null;
		if (error != null) {
			BundleDescription errorBundle = error.getBundle();
			VersionConstraint errorConstraint = error.getUnsatisfiedConstraint();
			BundleDescription[] bundles = getBundles();
			switch (error.getType()) {
			case ResolverError.MISSING_IMPORT_PACKAGE:
				// The first bundle in array order whose export satisfies the constraint is taken
				// as the cause. sortBundles rewrites this same cached array, so the order depends
				// on whether sorting has already run.
				for (int i = 0; i < bundles.length; i++) {
					BundleDescription bundle = bundles[i];
					ExportPackageDescription[] exports = bundle.getExportPackages();
					int jmax = exports != null ? exports.length : 0;
					for (int j = 0; j < jmax; j++) {
						ExportPackageDescription export = exports[j];
						if (errorConstraint.isSatisfiedBy(export)) {
							result = bundle;
							break;
						}
					}
					if (result != null) {
						break;
					}
				}
				break;

			case ResolverError.MISSING_REQUIRE_BUNDLE:
				for (int i = 0; i < bundles.length; i++) {
					BundleDescription bundle = bundles[i];
					if (errorConstraint.isSatisfiedBy(bundle)) {
						result = bundle;
						break;
					}
				}
				break;

			// The first host that is still unresolved is blamed for the missing fragment host.
			case ResolverError.MISSING_FRAGMENT_HOST:
				if (errorBundle != null) {
					HostSpecification hostSpecification = errorBundle.getHost();
					BundleDescription[] hosts = hostSpecification.getHosts();
					int imax = hosts != null ? hosts.length : 0;
					for (int i = 0; i < imax; i++) {
						BundleDescription host = hosts[i];
						if (!host.isResolved()) {
							result = host;
							break;
						}
					}
				}
				break;

			case ResolverError.FRAGMENT_CONFLICT:
				if (errorBundle != null) {
					HostSpecification hostSpecification = errorBundle.getHost();
					BundleDescription[] hosts = hostSpecification.getHosts();
					if (hosts != null && hosts.length > 0) {
						result = hosts[0];
					}
				}
				break;

			default:
				break;
			}
			// A causing bundle equal to the failing bundle is discarded, so no link points from a
			// plugin to itself. Error types not handled above also yield null and produce leaf
			// links.
			if (result == errorBundle) {
				result = null;
			}
		}
		return result;
	}

	/**
	 * Sorts the provisioned bundles based upon the bundle dependency count and
	 * then reorganizing the fragments relative to their hosts.
	 * 
	 * @throws ProvisionerBaseException Thrown if an error occurs sorting the
	 *         bundles.
	 */
	public void sortBundles() throws ProvisionerBaseException {
		BundleDescription[] bundles = getBundles();
		List<Plugin> plugins = new ArrayList<Plugin>(bundles.length);
		for (int i = 0; i < bundles.length; i++) {
			BundleDescription bundle = bundles[i];
			Plugin plugin = Plugin.getPluginFor(bundle);
			// Counts are reset so values from an earlier call do not carry over. The index is
			// later reused as a marker for fragments that have already been placed.
			plugin.setIndex(0);
		}
		for (int i = 0; i < bundles.length; i++) {
			/* Seed the list with the non-fragment bundles. */
			BundleDescription bundle = bundles[i];
			if (bundle.getHost() == null) {
				Plugin plugin = Plugin.getPluginFor(bundle);
				plugins.add(plugin);
			}
		}
		int imax = plugins.size();
		for (int i = 0; i < imax; i++) {
			Plugin plugin = plugins.get(i);
			BundleDescription bundle = plugin.getBundle();
			BundleDescription[] refs = getRoot().getBundlePrerequisites(bundle);
			int jmax = refs != null ? refs.length : 0;
			for (int j = 0; j < jmax; j++) {
				BundleDescription refBundle = refs[j];
				if (refBundle.getHost() != null) {
					continue;
				}
				Plugin refPlugin = Plugin.getPluginFor(refBundle);
				// Each plugin's count grows by one for every seeded bundle that lists it as a
				// prerequisite. Fragments are not counted.
				refPlugin.setIndex(refPlugin.getIndex() + 1);
			}
		}
		Collections.sort(plugins, new Comparator<Plugin>() {
			@Override
			public int compare(Plugin p1, Plugin p2) {
				// This sorts by descending count, so a bundle counted 3 times precedes one counted
				// once. Collections.sort is stable, so ties keep the state's order. The counts are
				// small and non-negative, so the subtraction cannot overflow.
				return p2.getIndex() - p1.getIndex();
			}
		});
		for (int i = 0; i < plugins.size(); i++) {
			/* Insert attached fragments right after their hosts. */
			Plugin plugin = plugins.get(i);
			BundleDescription bundle = plugin.getBundle();
			BundleDescription[] fragments = bundle.getFragments();
			int jmax = fragments != null ? fragments.length : 0;
			for (int j = 0; j < jmax; j++) {
				BundleDescription fragmentBundle = fragments[j];
				Plugin fragmentPlugin = Plugin.getPluginFor(fragmentBundle);
				if (fragmentPlugin.getIndex() <= 0) {
					// A fragment with index 0 has not been placed yet. Setting the index to 1
					// prevents it from being inserted again under a second host. The pre-increment
					// moves i past the inserted fragment, so the loop does not treat it as a host.
					plugins.add(++i, fragmentPlugin);
					fragmentPlugin.setIndex(1);
				}
			}
		}
		/* Insert fragments without hosts at the front. */
		int j = 0;
		for (int i = 0; i < bundles.length; i++) {
			BundleDescription bundle = bundles[i];
			HostSpecification host = bundle.getHost();
			if (host != null) {
				BundleDescription[] hosts = host.getHosts();
				// Fragments with at least one host are placed after that host by the loop above.
				// Only fragments without a host are put at the front, in their original array
				// order.
				if (hosts.length > 0) {
					continue;
				}
				Plugin plugin = Plugin.getPluginFor(bundle);
				plugins.add(j++, plugin);
			}
		}
		// The sorted order is written back only when every bundle was placed exactly once.
		// Otherwise the array keeps its original order, and a warning is issued instead of an
		// error.
		if (plugins.size() == bundles.length) {
			for (int i = 0; i < bundles.length; i++) {
				Plugin plugin = plugins.get(i);
				BundleDescription bundle = plugin.getBundle();
				bundles[i] = bundle;
			}
			return;
		}
		new OpWarning(this, new ProvisionerException(InternalMessageBundle.OpProvisioner_SortError)).invoke();
	}

	/**
	 * Returns the bundle description array.
	 * 
	 * @return The bundle description array.
	 * @throws ProvisionerBaseException Thrown if a problem occurs determining
	 *         the bundles.
	 */
	protected BundleDescription[] getBundles() throws ProvisionerBaseException {
		if (bundles == null) {
			State state = getResolverState();
			// The array is taken from the state once and cached. Bundles that createBundle adds
			// after this call are not included, and sortBundles reorders this same array in place.
			bundles = state.getBundles();
			if (bundles == null) {
				bundles = ProvisionerUtil.BUNDLES;
			}
		}
		return bundles;
	}

	/**
	 * Resolves all of the bundle descriptions.
	 * 
	 * @throws ProvisionerBaseException Thrown if an error occurs generating the
	 *         resolution state.
	 */
	protected void resolve() throws ProvisionerBaseException {
		State state = getResolverState();
		// The state is resolved at most once. Passing false asks Equinox for a full resolution
		// rather than an incremental one.
		if (!state.isResolved()) {
			state.resolve(false);
		}
	}

	/**
	 * Creates a new bundle description from parsing the manifest headers.
	 * 
	 * @param location The location (e.g. "memory:/Test.jar").
	 * @param manifest The manifest.
	 * @param userObject The (optional) user object to attach to the created
	 *        bundle description object.
	 * @return The new bundle description.
	 */
	public BundleDescription createBundle(String location, Dictionary<String, String> manifest, Object userObject) throws ProvisionerBaseException {
		StateObjectFactory factory = getResolverFactory();
		State state = getResolverState();
		BundleDescription bundle;
		try {
			// Bundle IDs start at 1 and increase for each bundle created by this provisioner, so
			// every ID in the state is unique.
			bundle = factory.createBundleDescription(state, manifest, location, ++bundleSequence);
		} catch (BundleException cause) {
			throw new ProvisionerBaseException(cause, InternalMessageBundle.OpProvisioner_CreateBundleError, userObject);
		}
		// The user object is attached only when one is supplied. A null leaves the description
		// without one.
		if (userObject != null) {
			bundle.setUserObject(userObject);
		}
		// The bundle becomes visible to getBundles only if that method has not yet cached its
		// array.
		state.addBundle(bundle);
		return bundle;
	}

	/**
	 * Returns the resolver helper for querying the resolver state.
	 * <p>
	 * This is lazily initialized when needed.
	 * </p>
	 * 
	 * @return The resolver helper for querying the resolver state.
	 * @throws ProvisionerBaseException Thrown if a problem occurs obtaining the
	 *         helper.
	 */
	private StateHelper getResolverHelper() throws ProvisionerBaseException {
		if (resolverHelper == null) {
			resolverHelper = getResolverState().getStateHelper();
			if (resolverHelper == null) {
				throw new ProvisionerBaseException(InternalMessageBundle.OpProvisioner_ResolverHelperError.format());
			}
		}
		return resolverHelper;
	}

	/**
	 * Returns the resolver state.
	 * <p>
	 * This is lazily initialized when needed.
	 * </p>
	 * 
	 * @return The resolver state.
	 * @throws ProvisionerBaseException Thrown if a problem occurs obtaining the
	 *         state.
	 */
	private State getResolverState() throws ProvisionerBaseException {
		if (resolverState == null) {
			// The state is created with a resolver, which resolve() relies on. A null result is
			// turned into a provisioner exception.
			resolverState = getResolverFactory().createState(true);
			if (resolverState == null) {
				throw new ProvisionerBaseException(InternalMessageBundle.OpProvisioner_ResolverStateError.format());
			}
			FrameworkProperties properties = getProperties();
			// getProperties never returns null, so the state always receives the platform
			// properties. They are applied only when the state is first created.
			if (properties != null) {
				resolverState.setPlatformProperties(properties);
			}
		}
		return resolverState;
	}

	/**
	 * Returns the state object factory for creating resolver objects.
	 * <p>
	 * This is lazily initialized when needed.
	 * </p>
	 * 
	 * @return The state object factory for creating resolver objects.
	 * @throws ProvisionerBaseException Thrown if a problem occurs obtaining the
	 *         factory.
	 */
	private StateObjectFactory getResolverFactory() throws ProvisionerBaseException {
		if (resolverFactory == null) {
			resolverFactory = StateObjectFactory.defaultFactory;
			if (resolverFactory == null) {
				throw new ProvisionerBaseException(InternalMessageBundle.OpProvisioner_ResolverFactoryError.format());
			}
		}
		return resolverFactory;
	}

	/**
	 * Returns true if this release unit is an unique new release unit that is
	 * not already attached to the provisioner. If true then the release unit
	 * should be reported as a missing release unit.
	 * 
	 * @param componentID The component ID.
	 * @param range The version range.
	 * @return True if this release unit is an unique new release unit that is
	 *         not already attached to the provisioner.
	 */
	public boolean newMissingReleaseUnit(ComponentID componentID, VersionNumberRange range) {
		// Release units use the 'f' key prefix, so they never collide with release unit member
		// keys.
		return hasMissingComponent('f', componentID, range);
	}

	/**
	 * Returns true if this release unit member is an unique new release unit
	 * member that is not already attached to the provisioner. If true then the
	 * release unit member should be reported as a missing release unit member.
	 * 
	 * @param componentID The component ID.
	 * @param range The version range.
	 * @return True if this release unit member is an unique new release unit
	 *         member that is not already attached to the provisioner.
	 */
	public boolean hasMissingReleaseUnitMember(ComponentID componentID, VersionNumberRange range) {
		return hasMissingComponent('p', componentID, range);
	}

	/**
	 * Returns true if this has an unique missing component key as indicated by
	 * the component ID.
	 * 
	 * @param type The key stem ('f' for release unit, 'p' for release unit
	 *        member).
	 * @param componentID The component ID.
	 * @param range The version range.
	 * @return True if this has an unique missing component key as indicated by
	 *         the component ID.
	 */
	private boolean hasMissingComponent(char type, ComponentID componentID, VersionNumberRange range) {
		StringBuilder b = new StringBuilder();
		b.append(type);
		b.append(":");
		// The cast selects append(Object), so the component ID and the range are written with
		// their string forms.
		b.append((Object) Util.assertNotNull(componentID, "componentID"));
		b.append(":");
		b.append((Object) Util.assertNotNull(range, "range"));
		if (missingComponents == null) {
			missingComponents = new HashSet<String>();
		}
		// This is true only the first time a key such as "f:<componentID>:<range>" is seen.
		// Duplicates return false, so each missing component is reported once.
		return missingComponents.add(b.toString());
	}
}
