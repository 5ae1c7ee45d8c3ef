package com.tibco.neo.osgi.launch;

import com.tibco.neo.osgi.launch.internal.LaunchMessageBundle;
import com.tibco.neo.osgi.launch.model.ModelFile;
import com.tibco.neo.osgi.launch.model.OSGiRuntimeModel;
import com.tibco.neo.osgi.launch.model.RuntimeModel;

import java.net.URI;

/**
 * <p>
 * This class can be used to start the runtime context within the current VM to
 * which the process launcher belongs.
 * </p>
 */
public class RuntimeLaunch extends Launch {

	/** Specifies the system property to hold the TIBCO neo machine location. */
	public static final String TIBCO_MACHINE_LOCATION_PROPERTY = "com.tibco.neo.osgi.machineLocation"; //$NON-NLS-1$
	/** Specifies the system property to hold the TIBCO neo runtime name. */
	public static final String TIBCO_RUNTIME_NAME_PROPERTY = "com.tibco.neo.osgi.runtimeName"; //$NON-NLS-1$

	/** Specifies the URI for the location of the TIBCO neo machine. */
	private URI machineLocation;
	/** Specifies the parent class loader to use with the runtime instance. */
	private ClassLoader parentClassLoader;
	/** Specifies the name of the runtime instance. */
	private String runtimeName;
	/** Specifies the runtime instance. */
	private RuntimeModel runtime;
	/** Specifies the current runtime context. */
	private RuntimeContext runtimeContext;

	/**
	 * Protected constructor for {@link RuntimeLaunch}.
	 * 
	 * @param machineLocation
	 *            the URI for the location of the machine.
	 * @param runtime
	 *            the runtime to use for the launch.
	 * @throws NullPointerException
	 *             if runtime is <code>null</code>.
	 */
	RuntimeLaunch(URI machineLocation, RuntimeModel runtime) {
		// Used when the model is already resolved: nothing is null-checked here, and start() will
		// not read the machine model.
		this.machineLocation = machineLocation;
		this.runtimeName = runtime.getName();
		this.runtime = runtime;
	}

	/**
	 * Return the runtime.
	 * 
	 * @return the runtime.
	 */
	RuntimeModel getRuntime() {
		return runtime;
	}

	/**
	 * Constructor for {@link RuntimeLaunch}.
	 * 
	 * @param machineLocation
	 *            the URI for the location of the machine.
	 * @param runtimeName
	 *            the name of the runtime to start.
	 * @throws NullPointerException
	 *             if machineLocation or runtimeName is <code>null</code>.
	 */
	public RuntimeLaunch(URI machineLocation, String runtimeName) {
		this(machineLocation, runtimeName, null);
	}

	/**
	 * Constructor for {@link RuntimeLaunch}.
	 * 
	 * @param machineLocation
	 *            the URI for the location of the machine.
	 * @param runtimeName
	 *            the name of the runtime to start.
	 * @param parentClassLoader
	 *            the parent class loader to use with the runtime.
	 * @throws NullPointerException
	 *             if machineLocation or runtimeName is <code>null</code>.
	 */
	public RuntimeLaunch(URI machineLocation, String runtimeName, ClassLoader parentClassLoader) {

		if(machineLocation == null) {
			throw new NullPointerException("machineLocation");
		}

		if(runtimeName == null) {
			throw new NullPointerException("runtimeName");
		}

		this.machineLocation = machineLocation;
		this.runtimeName = runtimeName;
		// The parent class loader may be null. Only location and name are required.
		this.parentClassLoader = parentClassLoader;
	}

	/**
	 * Return the URI for the location of the machine.
	 * 
	 * @return the URI for the location of the machine.
	 */
	public URI getMachineLocation() {
		return machineLocation;
	}

	/**
	 * Return the parent class loader to use with the runtime.
	 * 
	 * @return the parent class loader to use with the runtime.
	 */
	public ClassLoader getParentClassLoader() {
		return parentClassLoader;
	}

	/**
	 * Return the name of the runtime.
	 * 
	 * @return the name of the runtime.
	 */
	public String getRuntimeName() {
		return runtimeName;
	}

	/**
	 * @see com.tibco.neo.osgi.launch.Launch#doDestroy()
	 */
	@Override
	protected void doDestroy() {
		// Drops references so a destroyed launch holds no model or class loader. Superclass
		// cleanup runs last.
		machineLocation = null;
		parentClassLoader = null;
		runtimeName = null;
		runtime = null;
		super.doDestroy();
	}

	/**
	 * @see com.tibco.neo.osgi.launch.Launch#start()
	 */
	@Override
	public void start() {

		synchronized(this) {

			// A non-null context means started, so calling start again does nothing.
			if(runtimeContext != null) {

				// already started
				return;

			} else {

				// The model is resolved only once and kept, so a start after stop reuses it
				// without reading the machine file again.
				if(runtime == null) {
					ModelFile machine = new ModelFile(machineLocation);
					// The machine model file is locked while it is read, and unlocked in the
					// finally even when reading or resolving fails.
					machine.lock();
					try {
						runtime = machine.readModel().resolveRuntime(machineLocation, runtimeName);
					} finally {
						machine.unlock();
					}
				}

				// Only OSGi runtimes are supported. Any other model type throws and leaves
				// runtimeContext null, so start() can be retried.
				if(runtime instanceof OSGiRuntimeModel) {
					runtimeContext = new OSGiRuntimeContext(this);
				} else {
					throw LaunchMessageBundle.error(LaunchMessageBundle.RUNTIMELAUNCH_UNSUPPORED_TYPE_ERROR, machineLocation, runtimeName);
				}
			}
		}
	}

	/**
	 * @see com.tibco.neo.osgi.launch.Launch#stop()
	 */
	@Override
	public void stop() {

		synchronized(this) {

			if(runtimeContext == null) {

				// not started
				return;

			} else {
				try {
					runtimeContext.destroy();
				} finally {
					// Cleared even if destroy throws, so the launch always counts as stopped
					// afterwards.
					runtimeContext = null;
				}
			}
		}
	}

	/**
	 * Return the runtime context within which the runtime executes, or
	 * <code>null</code> if the runtime is not started.
	 * 
	 * @return the runtime context within which the runtime executes, or
	 *         <code>null</code> if the runtime is not started.
	 */
	public RuntimeContext getRuntimeContext() {
		// Synchronized so a context set by start or cleared by stop on another thread is seen.
		synchronized(this) {
			return runtimeContext;
		}
	}
}
