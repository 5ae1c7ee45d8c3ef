package com.tibco.neo.osgi.launch;

import com.tibco.neo.osgi.launch.internal.LaunchMessageBundle;
import com.tibco.neo.osgi.launch.model.JavaProcessModel;
import com.tibco.neo.osgi.launch.model.MachineModel;
import com.tibco.neo.osgi.launch.model.ModelFile;
import com.tibco.neo.osgi.launch.model.OSGiRuntimeModel;
import com.tibco.neo.osgi.launch.model.OSProcessModel;
import com.tibco.neo.osgi.launch.model.RuntimeModel;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Launches an {@link JavaProcessModel}.
 */
public class OSProcessLaunch extends Launch {
	/**
	 * The machine location
	 */
	private URI machineLocation;

	/**
	 * The parent class loader
	 */
	private ClassLoader parentClassLoader;

	/**
	 * The process name
	 */
	private String processName;

	/**
	 * The OS process
	 */
	private JavaProcessModel processModel;

	/**
	 * The launches of the process runtimes
	 */
	private List<Launch> launches;

	/**
	 * Constructor that allows an already obtained {@link OSProcessModel} to be launched.
	 * 
	 * @param machineLocation the URI of the machine location where the component resides.
	 * @param processModel the OS process to instantiate and launch
	 */
	OSProcessLaunch(final URI machineLocation, final JavaProcessModel processModel) {
		// Used by Launch.main with a model already resolved. The parent class loader stays null
		// and the name is taken from the model.
		super();
		this.machineLocation = machineLocation;
		this.processModel = processModel;

		this.processName = this.processModel.getName();
	}

	/**
	 * Constructor that assumes a parent class loader of null.
	 * 
	 * See {@link #OSProcessLaunch(URI, String, ClassLoader)} for details.
	 */
	public OSProcessLaunch(final URI machineLocation, final String processName) {
		this(machineLocation, processName, null);
	}

	/**
	 * Default constructor.
	 * 
	 * @param machineLocation the URI of the machine location where the component resides.
	 * @param processName the name of the {@link JavaProcessModel} to launch
	 * @param parentClassLoader the parent class loader
	 */
	public OSProcessLaunch(final URI machineLocation, final String processName, final ClassLoader parentClassLoader) {
		super();
		// Null arguments are rejected up front with the argument name, not later during start.
		if (machineLocation == null) {
			throw new NullPointerException("machineLocation");
		}
		if (processName == null) {
			throw new NullPointerException("processName");
		}
		this.machineLocation = machineLocation;
		this.processName = processName;
		this.parentClassLoader = parentClassLoader;
	}

	/**
	 * @return the machine location
	 */
	public URI getMachineLocation() {
		return machineLocation;
	}

	/**
	 * @return the parent class loader
	 */
	public ClassLoader getParentClassLoader() {
		return parentClassLoader;
	}

	/**
	 * @return the process name
	 */
	public String getProcessName() {
		return processName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Launch#start()
	 */
	@Override
	public void start() {
		synchronized (this) {
			// A non-null list means the launch is already started, so repeated calls do nothing.
			// After stop resets it, start runs again.
			if (launches != null) {
				return;
			}
			launches = new ArrayList<Launch>();

			try {
				// Load OS process model
				if (processModel == null) {
					// Built from a name only, so the model is read on first start. The file lock
					// is held just for the read and the resolve.
					ModelFile modelFile = new ModelFile(machineLocation);

					modelFile.lock();
					OSProcessModel processModel;
					try {
						MachineModel machineModel = modelFile.readModel();
						processModel = machineModel.resolveOSProcess(machineLocation, processName);
					} finally {
						modelFile.unlock();
					}

					if (!(processModel instanceof JavaProcessModel)) {
						throw LaunchMessageBundle.error(LaunchMessageBundle.LAUNCH_OSPROCESS_NOT_JAVAPROCESS_ERROR, machineLocation, processName);
					}
					this.processModel = (JavaProcessModel) processModel;
				}

				// Export properties
				for (Map.Entry<String, String> property : this.processModel.getSystemProperties().entrySet()) {
					// Process properties are set JVM-wide before any runtime starts, so the
					// runtimes see them. Stop does not remove them.
					System.setProperty(property.getKey(), property.getValue());
				}

				// Launch all runtimes
				for (RuntimeModel runtime : this.processModel.getRuntimes()) {
					// Every runtime is type-checked and wrapped before any is started, so an
					// unsupported runtime aborts before anything starts.
					if (!(runtime instanceof OSGiRuntimeModel)) {
						throw LaunchMessageBundle.error(LaunchMessageBundle.RUNTIMELAUNCH_UNSUPPORED_TYPE_ERROR,
								machineLocation, runtime.getName());
					}

					RuntimeLaunch launch = new RuntimeLaunch(machineLocation, (OSGiRuntimeModel) runtime);
					launches.add(launch);
				}

				// Start all other launches
				for (Launch launch : launches) {
					launch.start();
				}
			} catch (Exception e) {
				// On failure, the runtimes already started are stopped and the list is reset to
				// null, so start can be called again.
				stop();
				throw LaunchMessageBundle.error(e, LaunchMessageBundle.JAVAPROCESSLAUNCH_START_ERROR,
						machineLocation, processName);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Launch#stop()
	 */
	@Override
	public void stop() {
		synchronized (this) {
			if (launches == null) {
				return;
			}

			// Stop past launches
			for (Launch launch : launches) {
				// Each runtime is stopped in its own try block, so one failure does not leave the
				// others running.
				try {
					launch.stop();
				} catch (Exception e) {
					// Ignore
				}
			}
			launches = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Launch#doDestroy()
	 */
	@Override
	protected void doDestroy() {
		// References are dropped so the model and class loader can be collected once the launch is
		// destroyed.
		this.machineLocation = null;
		this.parentClassLoader = null;
		this.processModel = null;
		processName = null;
		launches = null;
		super.doDestroy();
	}
}
