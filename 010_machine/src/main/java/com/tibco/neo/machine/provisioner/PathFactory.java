package com.tibco.neo.machine.provisioner;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.machine.provisioner.internal.FrameworkProperties;
import com.tibco.neo.machine.provisioner.internal.InternalMessageBundle;
import com.tibco.neo.machine.provisioner.internal.Loader;
import com.tibco.neo.machine.provisioner.internal.Manifest;
import com.tibco.neo.machine.provisioner.internal.Model;
import com.tibco.neo.machine.provisioner.internal.Plugin;
import com.tibco.neo.machine.provisioner.internal.ProvisionerBaseException;
import com.tibco.neo.machine.provisioner.internal.ProvisionerUtil;
import com.tibco.neo.machine.provisioner.internal.Registry;
import com.tibco.neo.machine.provisioner.internal.Tracer;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.model.types.VersionNumberRange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.BundleException;
import org.slf4j.LoggerFactory;

/**
 * A helper class that collects a set of release unit members and generates
 * the class path, library path and library file entries of the bundles they
 * identify.<br>
 * <br>
 * The primary steps involved are:
 * <ul>
 * <li>{@link #addReleaseUnitMember(ReleaseUnitMember) Add} the specified
 * {@link ReleaseUnitMember}s to the <code>PathFactory</code> instance.</li>
 * <li>{@link #getWarnings() Retrieve} any warning exceptions that were
 * encountered during the creation step.</li>
 * <li>{@link #getErrors() Retrieve} any error exceptions that were
 * encountered during the creation step.</li>
 * <li>{@link #getReleaseUnitMembers() Retrieve} the
 * {@link ReleaseUnitMember}s.</li>
 * <li>{@link #getClassPath() Retrieve} the class path entries.</li>
 * <li>{@link #getLibraryPath() Retrieve} the library path entries.</li>
 * <li>{@link #getLibraryFiles() Retrieve} the library files.</li>
 * </ul>
 * <br>
 */
public class PathFactory {

	// ///////////////////////////////////////////////////////////////////////
	// State
	// ///////////////////////////////////////////////////////////////////////

	private Tracer tracer;

	/**
	 * Set by the first createInstance. From then on, the add methods and setDescription throw
	 * IllegalStateException.
	 */
	private boolean created;
	/**
	 * Keyed by identity: the same member instance added twice yields one Plugin, while equal but
	 * distinct instances each get their own.
	 */
	private Map<EObject, Model> models;

	private Registry<Plugin> pluginRegistry;

	/**
	 * Plugin IDs start at 1, because of the pre-increment, and follow the order of first addition.
	 */
	private int nextID;

	private String description;
	private List<ReleaseUnitMember> members = new LinkedList<ReleaseUnitMember>();

	private ProvisionerException warnings;
	/**
	 * Never reassigned, so getErrors hands out the live collector, which later addError calls
	 * still extend.
	 */
	private ProvisionerException errors = new ProvisionerException(InternalMessageBundle.PathFactory_Errors);

	private ReleaseUnitMember[] releaseUnitMembers;
	private File[] classPath;
	private File[] libraryPath;
	private File[] libraryFiles;

	// ///////////////////////////////////////////////////////////////////////
	// Constructor
	// ///////////////////////////////////////////////////////////////////////

	public PathFactory() {
		warnings = new ProvisionerException(InternalMessageBundle.PathFactory_Warnings);
		tracer = new Tracer(LoggerFactory.getLogger(PathFactory.class));
		models = new IdentityHashMap<EObject, Model>(1024);
		pluginRegistry = new Registry<Plugin>(Plugin.ARRAY);
	}

	// ///////////////////////////////////////////////////////////////////////
	// Callbacks
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Adds an initialization error to {@link #errors}. When errors are
	 * present, {@link #create()} fails by throwing them.
	 * <br>
	 * <b>Note: </b>this implementation is thread safe.
	 * 
	 * @param error
	 *            The error to add
	 * @throws NullPointerException
	 *             If the specified error is null
	 */
	public void addError(Throwable error) throws NullPointerException {
		// There is no creation check here. Errors and warnings may still be added after the build
		// and show up through the getters.
		synchronized (this) {
			Util.assertNotNull(error, "error");
			errors.addChild(error);
		}
	}

	/**
	 * Adds an initialization warning.
	 * <br>
	 * <b>Note: </b>this implementation is thread safe.
	 * 
	 * @param warning
	 *            The warning to add
	 * @throws NullPointerException
	 *             If the specified warning is null
	 */
	public void addWarning(Throwable warning) throws NullPointerException {
		synchronized (this) {
			Util.assertNotNull(warning, "warning");
			warnings.addChild(warning);
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// Description
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Sets an optional description for this {@link PathFactory} instance,
	 * which is traced when the instance is created. <br>
	 * <br>
	 * <b>Note: </b>this implementation is thread safe.
	 * 
	 * @param description
	 *            The description for this {@link PathFactory} instance
	 * @throws IllegalStateException
	 *             If this method is called after creation is complete
	 * @throws NullPointerException
	 *             If <code>description</code> is <code>null</code>
	 */
	public void setDescription(String description) throws IllegalStateException, NullPointerException {
		synchronized (this) {
			assertNotCreated();
	
			this.description = Util.assertNotNull(description, "description");
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// Access
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Returns any error exceptions that were encountered while creating the
	 * Path Factory.
	 * <br>
	 * <b>Note: </b>this implementation is thread safe.
	 * 
	 * @return The error exceptions that were encountered while creating the
	 *         Path Factory
	 *         (null if no errors occurred)
	 */
	public ProvisionerException getErrors() {
		// Any getter triggers the one-time build, which freezes the factory against further
		// additions.
		createInstance();

		// Returns null, not an empty collector, when nothing was recorded.
		return errors.getChildCount() > 0 ? errors : null;
	}

	/**
	 * Returns any warning exceptions that were encountered while creating the
	 * Path Factory.
	 * <br>
	 * <b>Note: </b>this implementation is thread safe.
	 * 
	 * @return The warning exceptions that were encountered while creating the
	 *         Path Factory
	 *         (null if no warnings occurred)
	 */
	public ProvisionerException getWarnings() {
		createInstance();

		return warnings.getChildCount() > 0 ? warnings : null;
	}

	/**
	 * Returns the {@link ReleaseUnitMember} instances.
	 * <br>
	 * <b>Note: </b>this implementation is thread safe.
	 * 
	 * @return The {@link ReleaseUnitMember} instances
	 */
	public ReleaseUnitMember[] getReleaseUnitMembers() throws ProvisionerException {
		createInstance();

		return releaseUnitMembers;
	}

	/**
	 * Returns the class path entries of the added bundles.
	 * <br>
	 * <b>Note: </b>this implementation is thread safe.
	 * 
	 * @return The class path entries
	 */
	public File[] getClassPath() throws ProvisionerException {
		createInstance();

		return classPath;
	}

	/**
	 * Returns the library path entries of the added bundles.
	 * <br>
	 * <b>Note: </b>this implementation is thread safe.
	 * 
	 * @return The library path entries
	 */
	public File[] getLibraryPath() throws ProvisionerException {
		createInstance();

		return libraryPath;
	}

	/**
	 * Returns the library files of the added bundles.
	 * <br>
	 * <b>Note: </b>this implementation is thread safe.
	 * 
	 * @return The library files
	 */
	public File[] getLibraryFiles() throws ProvisionerException {
		createInstance();

		return libraryFiles;
	}

	// ///////////////////////////////////////////////////////////////////////
	// Load
	// ///////////////////////////////////////////////////////////////////////

	public void addReleaseUnitMember(ReleaseUnitMember releaseUnitMember) throws IllegalStateException, NullPointerException {
		synchronized (this) {
			assertNotCreated();
	
			Util.assertNotNull(releaseUnitMember, "releaseUnitMember");
			addReleaseUnitMemberImpl(releaseUnitMember);
		}
	}

	public void addReleaseUnitMembers(ReleaseUnitMember... releaseUnitMembers) throws IllegalStateException, NullPointerException {
		synchronized (this) {
			assertNotCreated();
	
			Util.assertNotNull(releaseUnitMembers, "releaseUnitMembers");
	
			int index = 0;
			for (ReleaseUnitMember releaseUnitMember : releaseUnitMembers) {
				Util.assertNotNull(releaseUnitMember, String.format("releaseUnitMembers[%1$d]", index++));
	
				addReleaseUnitMemberImpl(releaseUnitMember);
			}
		}
	}

	public void addReleaseUnitMembers(Collection<ReleaseUnitMember> releaseUnitMembers) throws IllegalStateException, NullPointerException {
		synchronized (this) {
			assertNotCreated();
	
			Util.assertNotNull(releaseUnitMembers, "releaseUnitMembers");
	
			int index = 0;
			for (ReleaseUnitMember releaseUnitMember : releaseUnitMembers) {
				Util.assertNotNull(releaseUnitMember, String.format("releaseUnitMembers[%1$d]", index++));
	
				addReleaseUnitMemberImpl(releaseUnitMember);
			}
		}
	}

	private void addReleaseUnitMemberImpl(ReleaseUnitMember releaseUnitMember) {
		// Only Plugins are ever put into models, so the cast holds.
		Plugin plugin = (Plugin) models.get(releaseUnitMember);

		if (plugin == null) {
			plugin = new Plugin(++nextID, releaseUnitMember);
			models.put(releaseUnitMember, plugin);
			pluginRegistry.add(plugin);
			members.add(releaseUnitMember);
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// Init
	// ///////////////////////////////////////////////////////////////////////

	public void create() throws ProvisionerException {
		// Unlike the getters, this turns recorded errors into a thrown exception. Warnings never
		// cause a throw.
		createInstance();

		if( errors.getChildCount() > 0 ) {
			throw errors;
		}
	}

	public void createInstance() {
		synchronized (this) {
			if (created == false) {
				// Set before building, so the build runs at most once, even if a stage throws.
				created = true;

				// *** Tracing ***//

				if (tracer.isInfoEnabled()) {
					tracer.info(InternalMessageBundle.PathFactory_LogCreating);

					if (description != null) {
						tracer.info(InternalMessageBundle.PathFactory_LogDescription, description);
					}
				}

				// *** Tracing ***//

				releaseUnitMembers = members.toArray(new ReleaseUnitMember[members.size()]);

				if (tracer.isDebugEnabled()) {
					for (int i = 0; i < releaseUnitMembers.length; ++i) {
						tracer.debug(InternalMessageBundle.PathFactory_LogReleaseUnitMember, Util.formatReleaseUnitMember(releaseUnitMembers[i]));
					}
				}

				// an unexpected failure in any build stage is recorded as an error
				try {
					// Order matters. createLoad reads each manifest, stores Fragment-Host and
					// marks plugins as output. createAttach needs those values, and createPaths
					// walks only output plugins.
					createLoad();
					createAttach();
					createPaths();
				} catch (Exception cause) {
					errors.addChild(cause);
				}

				// *** Tracing ***//

				if (tracer.isErrorEnabled()) {
					for (int i = 0, imax = errors.getChildCount(); i < imax; ++i) {
						tracer.error(errors.getChild(i), InternalMessageBundle.PathFactory_LogError);
					}
				}

				if (tracer.isWarnEnabled()) {
					for (int i = 0, imax = warnings.getChildCount(); i < imax; ++i) {
						tracer.warn(warnings.getChild(i), InternalMessageBundle.PathFactory_LogWarning);
					}
				}

				if (tracer.isDebugEnabled()) {
					for (int i = 0; i < releaseUnitMembers.length; ++i) {
						tracer.debug(InternalMessageBundle.PathFactory_LogReleaseUnitMember, Util.formatReleaseUnitMember(releaseUnitMembers[i]));
					}

					if (classPath != null) {
					for (int i = 0; i < classPath.length; ++i) {
						tracer.debug(InternalMessageBundle.PathFactory_LogClassPath, Util.formatFile(classPath[i]));
					}

					for (int i = 0; i < libraryPath.length; ++i) {
						tracer.debug(InternalMessageBundle.PathFactory_LogLibraryPath, Util.formatFile(libraryPath[i]));
					}

					for (int i = 0; i < libraryFiles.length; ++i) {
						tracer.debug(InternalMessageBundle.PathFactory_LogLibraryFile, Util.formatFile(libraryFiles[i]));
					}
					}
				}

				// *** Tracing ***//

				if (tracer.isInfoEnabled()) {
					tracer.info(InternalMessageBundle.PathFactory_LogCreated);
				}
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// Build
	// ///////////////////////////////////////////////////////////////////////

	private void createLoad() {
		// Holds the last successfully loaded plugin. The duplicate check compares only against it.
		ComponentID lastComponentID = null;
		VersionNumber lastVersion = null;
		Registry.Iter<Plugin> plugins = pluginRegistry.iterator();

		while (plugins.hasNext()) {
			Plugin plugin = plugins.next();
			ComponentID componentID = Util.validComponentID(plugin.getComponentID());
			VersionNumber version = Util.validVersion(plugin.getVersion());

			// Filter out duplicates
			if (!componentID.equals(lastComponentID) || !version.equals(lastVersion)) {
				Manifest manifest = null;
				Loader loader = new Loader(plugin.getLocation());
				InputStream in = null;

				try {
					in = loader.getPath("META-INF/MANIFEST.MF");

					try {
						manifest = new Manifest(in);
					} catch (IOException cause) {
						throw new ProvisionerBaseException(cause, InternalMessageBundle.OpResolve_ReadManifestError, ProvisionerUtil.formatPlugin(plugin));
					}

					plugin.setBundleClassPath(manifest.get("Bundle-ClassPath"));
					plugin.setBundleNativeCode(manifest.get("Bundle-NativeCode"));
					plugin.setFragmentHost(manifest.get("Fragment-Host"));
					plugin.setOutput(true);

					lastVersion = version;
					lastComponentID = componentID;
				} catch (ProvisionerBaseException cause) {
					// setOutput(true) is not reached for this plugin. Loading continues with the
					// next one.
					this.errors.addChild(cause);
				} finally {
					in = Util.close(in);
					// The loader is destroyed on success and on failure.
					loader.destroy();
				}
			}
		}

		plugins.release();
	}

	private void createAttach() {
		Registry.Iter<Plugin> fragments = pluginRegistry.iterator();

		while (fragments.hasNext()) {
			Plugin fragment = fragments.next();

			if (!fragment.isOutput()) {
				continue;
			}

			String fragmentHost = fragment.getFragmentHost();

			if (fragmentHost == null) {
				continue;
			}

			// got a fragment, so look for hosts
			ManifestElement[] header;

			try {
				header = ManifestElement.parseHeader("Fragment-Host", fragmentHost);
			} catch (BundleException cause) {
				errors.addChild(cause);
				continue;
			}

			// Headers with several clauses, or a clause naming several bundles, are ignored
			// without an error.
			if (header == null || header.length != 1) {
				continue;
			}

			ManifestElement clause = header[0];
			String[] values = clause.getValueComponents();

			if (values == null || values.length != 1) {
				continue;
			}

			// Example: 'host.bundle;version="[1.0,2.0)"' targets host.bundle restricted to that
			// range.
			ComponentID componentID = new ComponentID(values[0]);
			VersionNumberRange range = null;
			String attribute = clause.getAttribute("version");

			if (attribute != null) {
				try {
					range = new VersionNumberRange(attribute);
				} catch (IllegalArgumentException cause) {
					// A bad range is recorded, but range stays null, so the fragment then attaches
					// to every version of the host.
					errors.addChild(cause);
				}
			}

			Registry.Iter<Plugin> hosts;

			if (range != null) {
				hosts = pluginRegistry.iterator(componentID, range);
			} else {
				hosts = pluginRegistry.iterator(componentID);
			}

			while (hosts.hasNext()) {
				Plugin host = hosts.next();

				// Links are made in both directions, and a fragment can attach to several hosts.
				host.addFragment(fragment);
				fragment.addHost(host);
			}

			hosts.release();
		}

		fragments.release();
	}

	private void createPaths() {
		FrameworkProperties properties = new FrameworkProperties();
		// Native code is matched against this machine's platform.
		properties.initialize();
		// LinkedHashSet keeps first-seen order and drops files repeated by later plugins.
		// libraryStems is shared across all plugins.
		Set<File> classPath = new LinkedHashSet<File>();
		Set<File> libraryPath = new LinkedHashSet<File>();
		Set<File> libraryFiles = new LinkedHashSet<File>();
		Set<String> libraryStems = new LinkedHashSet<String>();
		Registry.Iter<Plugin> plugins = pluginRegistry.iterator();

		while (plugins.hasNext()) {
			Plugin plugin = plugins.next();

			if (!plugin.isOutput()) {
				continue;
			}

			createClassPath(plugin, classPath);
			createLibraryPath(plugin, properties, libraryPath, libraryFiles, libraryStems);
		}

		plugins.release();

		// If createLoad or createAttach throws, this is never reached and the path getters return
		// null.
		this.classPath = classPath.toArray(new File[classPath.size()]);
		this.libraryPath = libraryPath.toArray(new File[libraryPath.size()]);
		this.libraryFiles = libraryFiles.toArray(new File[libraryFiles.size()]);
	}

	private void createClassPath(Plugin plugin, Set<File> classPath) {
		try {
			plugin.appendClassPath(tracer, classPath);
		} catch (ProvisionerBaseException cause) {
			// One plugin's failure is recorded, and the remaining plugins still contribute.
			errors.addChild(cause);
		}
	}

	private void createLibraryPath(Plugin plugin, FrameworkProperties properties, Set<File> libraryPath, Set<File> libraryFiles, Set<String> libraryStems) {
		try {
			plugin.appendLibraryPath(tracer, properties, libraryPath, libraryFiles, libraryStems);
		} catch (ProvisionerBaseException cause) {
			errors.addChild(cause);
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// Internal
	// ///////////////////////////////////////////////////////////////////////

	private void assertNotCreated() {
		if( created ) {
			throw new IllegalStateException("created");
		}
	}
}
