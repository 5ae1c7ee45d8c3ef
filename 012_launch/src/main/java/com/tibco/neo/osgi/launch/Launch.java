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
import java.util.Collections;
import java.util.List;

/**
 * Representation of a configured launch
 */
public abstract class Launch {
	/**
	 * Launch command machine argument.
	 */
	public static final String MACHINE_ARG = "-machine";

	/**
	 * Launch command runtime argument.
	 */
	public static final String RUNIME_ARG = "-runtime";

	/**
	 * Launch command OS process argument.
	 */
	public static final String OSPROCESS_ARG = "-osprocess";

	/**
	 * Launch sleep command argument.
	 */
	public static final String SLEEP_ARG = "-sleep";

	/**
	 * The main() method analyzes the supplied arguments and launches the corresponding components. The following commands are allowed:
	 * 
	 * <p>
	 * [-sleep (pause 10 seconds)]
	 * [-machine &lt;machine model URI&gt; (process machine model URI)]
	 * [-osprocess &lt;process name&gt; (launch OS process)]
	 * [-runtime &lt;runtime name&gt; (launch runtime)]
	 * </p>
	 * 
	 * @param args the arguments
	 */
	public static void main(final String[] args) {
		// The array is copied into a mutable list so that the sleep option can be removed before
		// the main parse.
		List<String> arguments = toArgumentList(args);

		// Only the first -sleep is handled and removed, and this pass stops there. Any further
		// -sleep matches no option below and is skipped.
		for (int idx = 0; idx < arguments.size(); idx++) {
			// Get argument
			String key = getArgument(arguments, idx);

			if (!SLEEP_ARG.equals(key)) {
				continue;
			}

			System.out.println(LaunchMessageBundle.format(LaunchMessageBundle.LAUNCH_PAUSING_MESSAGE));
			try {
				// Pauses for 10 seconds (10 * 1000 ms). An interrupt ends the pause early and is
				// not reported.
				Thread.sleep(10 * 1000);
			} catch (Throwable t) {
			}
			System.out.println(LaunchMessageBundle.format(LaunchMessageBundle.LAUNCH_PAUSED_MESSAGE));

			// Remove command
			arguments.remove(idx);
			break;
		}

		List<Launch> launches = new ArrayList<Launch>();
		try {
			// Parse command line
			MachineModel machineModel = null;
			URI machineLocation = null;
			// The index is advanced inside the body. Each key consumes itself, and -machine,
			// -osprocess and -runtime also consume one value. Keys that match no option are
			// skipped without error. A value missing at the end throws from getArgument.
			for (int idx = 0; idx < arguments.size();) {
				// Get argument
				String key = getArgument(arguments, idx++);

				if (MACHINE_ARG.equals(key)) {
					// Get machine location
					String arg = getArgument(arguments, idx++);
					machineLocation = new URI(arg);
					ModelFile modelFile = new ModelFile(machineLocation);

					// The model file is locked only while it is read. The unlock runs in finally
					// even when reading throws.
					modelFile.lock();
					try {
						machineModel = modelFile.readModel();
					} finally {
						modelFile.unlock();
					}

					continue;
				}

				// -osprocess and -runtime resolve against the most recent -machine, so -machine
				// must come first. A later -machine switches the model for the options after it.
				if (OSPROCESS_ARG.equals(key)) {
					// Get OSProcess name
					String arg = getArgument(arguments, idx++);

					// Validate state
					if (machineModel == null) {
						throw LaunchMessageBundle.error(LaunchMessageBundle.LAUNCH_MISSING_MACHINE_ARG_ERROR);
					}

					OSProcessModel model = machineModel.resolveOSProcess(machineLocation, arg);
					if (!(model instanceof JavaProcessModel)) {
						throw LaunchMessageBundle.error(LaunchMessageBundle.LAUNCH_UNSUPPORED_OSPROCESS_TYPE_ERROR, machineLocation, arg);
					}

					launches.add(new OSProcessLaunch(machineLocation, (JavaProcessModel) model));

					continue;
				}

				if (RUNIME_ARG.equals(key)) {
					// Get runtime name
					String arg = getArgument(arguments, idx++);

					// Validate state
					if (machineModel == null) {
						throw LaunchMessageBundle.error(LaunchMessageBundle.LAUNCH_MISSING_MACHINE_ARG_ERROR);
					}

					RuntimeModel model = machineModel.resolveRuntime(machineLocation, arg);
					if (!(model instanceof OSGiRuntimeModel)) {
						throw LaunchMessageBundle.error(LaunchMessageBundle.RUNTIMELAUNCH_UNSUPPORED_TYPE_ERROR, machineLocation, arg);
					}

					launches.add(new RuntimeLaunch(machineLocation, (OSGiRuntimeModel) model));

					continue;
				}
			}

			// Nothing starts until the whole command line has parsed, so a bad argument starts no
			// launch. Launches start in command-line order.
			for (Launch launch : launches) {
				launch.start();
			}
		} catch (Exception e) {
			// Any exception from parsing or from a start is printed, not rethrown. Launches that
			// already started are left running.
			e.printStackTrace();
		} finally {
			// Warnings are printed even when parsing or starting failed.
			for (Launch launch : launches) {
				for (Throwable t : launch.getWarnings()) {
					t.printStackTrace();
				}
			}
		}
	}

	/**
	 * The list of warnings (guarded by synchronizing on the list)
	 */
	private List<Throwable> warnings = new ArrayList<Throwable>();

	/**
	 * The destroyed indicator
	 */
	private boolean destroyed;

	/**
	 * Protected no-arg constructor
	 */
	protected Launch() {
		super();
	}

	/**
	 * Start the launch
	 */
	public void start() {
		// Nothing to do
	}

	/**
	 * Stop the launch
	 */
	public void stop() {
		// Nothing to do
	}

	/**
	 * Return the list of warnings recorded by this launch, for example exceptions encountered while stopping or destroying it.
	 * 
	 * @return an unmodifiable copy of the recorded warnings
	 */
	public List<Throwable> getWarnings() {
		// The copy is taken under the lock, so callers can iterate it while other threads keep
		// adding warnings.
		synchronized (warnings) {
			return Collections.unmodifiableList(new ArrayList<Throwable>(warnings));
		}
	}

	/**
	 * Add a new warning to warning list.
	 * 
	 * @param warning
	 *            the warning to add
	 */
	void addWarning(final Throwable warning) {
		// A null warning is ignored, so callers may pass a possibly-null cause directly.
		if (warning == null) {
			return;
		}

		synchronized (this.warnings) {
			this.warnings.add(warning);
		}
	}

	/**
	 * Destroy this launch. Exceptions thrown while stopping or destroying are recorded as warnings.
	 */
	public void destroy() {
		// The flag makes destroy run at most once, including when finalize calls it after an
		// explicit destroy. Stop and doDestroy each have their own try block, so a failing stop
		// still lets doDestroy run.
		synchronized (this) {
			if (destroyed) {
				return;
			}
			destroyed = true;

			// Stop
			try {
				stop();
			} catch (Exception e) {
				addWarning(e);
			}

			// Destroy
			try {
				doDestroy();
			} catch (Exception e) {
				addWarning(e);
			}
		}
	}

	/**
	 * Destroy this launch. This method is called by {@link #destroy()} after {@link #stop()}.
	 */
	protected void doDestroy() {
		// Nothing to do
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		// Because destroy is idempotent, this is a no-op for a launch that was already destroyed.
		destroy();
		super.finalize();
	}

	/**
	 * Convert the specified string array into a list
	 * 
	 * @param arguments the argument array
	 * @return the result list
	 */
	private static List<String> toArgumentList(final String[] arguments) {
		List<String> result = new ArrayList<String>(arguments.length);
		for (int idx = 0; idx < arguments.length; idx++) {
			result.add(arguments[idx]);
		}
		return result;
	}

	/**
	 * Get the current argument.
	 * 
	 * @param arguments the argument list
	 * @param idx the argument index
	 * @return the current argument
	 */
	private static String getArgument(final List<String> arguments, final int idx) {
		// Checking the index here reports a missing option value as a launch error rather than an
		// IndexOutOfBoundsException.
		if (idx >= arguments.size()) {
			throw LaunchMessageBundle.error(LaunchMessageBundle.LAUNCH_UNEXPECTED_END_OF_ARGUMENTS_ERROR);
		}

		return arguments.get(idx);
	}
}
