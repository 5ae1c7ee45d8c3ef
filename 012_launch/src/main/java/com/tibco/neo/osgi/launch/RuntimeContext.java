package com.tibco.neo.osgi.launch;

import com.tibco.neo.osgi.launch.internal.LaunchMessageBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * This class represents the context within which a Runtime started by a
 * {@link RuntimeLaunch} operates.
 * </p>
 */
public class RuntimeContext {

	/** Specifies the parent launch to which the runtime belongs. */
	private RuntimeLaunch launch;
	/** Specifies whether the runtime context has been destroyed. */
	private boolean destroyed;
	/** Specifies the collected warnings for the runtime context. */
	private List<Throwable> warnings;
	/** Specifies the shutdown hook to destroy the runtime context. */
	private Thread shutdownHook;

	/**
	 * Constructor for {@link RuntimeContext}.
	 */
	RuntimeContext(RuntimeLaunch launch) {
		this.launch = launch;
		warnings = new ArrayList<Throwable>();
	}

	/**
	 * Protected method to add a warning.
	 */
	void addWarning(Throwable warning) {

		// Null warnings are dropped, so neither this context nor the parent launch records a null
		// entry.
		if(warning == null) {
			return;
		}

		// Each warning is also reported to the parent launch before it is kept here.
		launch.addWarning(warning);

		synchronized(warnings) {
			warnings.add(warning);
		}
	}

	/**
	 * Return warnings for the runtime context.
	 * 
	 * @return a list of throwables as warnings for the runtime context.
	 */
	public List<Throwable> getWarnings() {

		// Copies under the list's own monitor, so callers get a snapshot that later warnings do
		// not change.
		synchronized(warnings) {
			return Collections.unmodifiableList(new ArrayList<Throwable>(warnings));
		}
	}

	/**
	 * Protected method to destroy the runtime context.
	 */
	void destroy() {

		synchronized(this) {

			if(destroyed) {
				return;
			}

			// Set before doDestroy runs, so a repeated call returns early even when that method
			// threw. Its exceptions are swallowed.
			destroyed = true;

			try {
				doDestroy();
			} catch(Exception ignore) {}
		}
	}

	/**
	 * Protected method to execute the destroy operation.
	 */
	void doDestroy() {}

	/**
	 * Protected method to check whether the runtime context has been destroyed.
	 * 
	 * @throws IllegalStateException if the runtime context is destroyed.
	 */
	void checkDestroyed() {
		if(isDestroyed()) {
			throw new IllegalStateException("destroyed");
		}
	}

	/**
	 * Return whether the runtime context has been destroyed.
	 * 
	 * @return whether the runtime context has been destroyed.
	 */
	public boolean isDestroyed() {
		synchronized(this) {
			return destroyed;
		}
	}

	/**
	 * Register a shutdown hook with the VM.
	 */
	void registerHook() {

		synchronized(this) {

			if(shutdownHook != null) {
				return;
			} else {
				try {
					Thread thread;
					thread = new Thread(new Runnable() {
						public void run() {
							onShutdown();
						}
					});
					Runtime.getRuntime().addShutdownHook(thread);
					// Stored only after registration succeeds. On failure the field stays null and
					// the error becomes a warning, so a later call can retry.
					shutdownHook = thread;
				} catch(Exception e) {
					addWarning(LaunchMessageBundle.error(e, LaunchMessageBundle.LAUNCH_REGISTER_HOOK_ERROR));
				}
			}
		}
	}

	/**
	 * Unregister the shutdown hook with the VM.
	 */
	void unregisterHook() {

		synchronized(this) {

			if(shutdownHook == null) {
				return;
			} else {
				try {
					Runtime.getRuntime().removeShutdownHook(shutdownHook);
				} catch(Exception e) {
					addWarning(LaunchMessageBundle.error(e, LaunchMessageBundle.LAUNCH_UNREGISTER_HOOK_ERROR));
				}
				// Cleared even when removal failed, for example once the VM is already shutting
				// down.
				shutdownHook = null;
			}
		}
	}

	/**
	 * Invoked to stop the runtime context when the VM is prematurely shutdown.
	 */
	private void onShutdown() {

		synchronized(this) {

			// After unregisterHook the field is null, so a hook already running stops nothing.
			if(shutdownHook == null) {
				return;
			} else {
				try {
					if(launch != null) {
						launch.stop();
					}
				} finally {
					shutdownHook = null;
				}
			}
		}
	}
}
