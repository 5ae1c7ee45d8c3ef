package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.FrameworkEventProxy;
import com.tibco.neo.machine.osgi.FrameworkProxy;
import com.tibco.neo.machine.osgi.LaunchMemberModel;
import com.tibco.neo.machine.osgi.LaunchModel;
import com.tibco.neo.machine.osgi.LaunchRPFModel;
import com.tibco.neo.model.types.VersionNumber;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;

/**
 * The Class FrameworkMonitor.
 */
public class FrameworkMonitor implements Runnable {
	/** The Constant THREAD. */
	private static final String THREAD = "OSGiLauncher Monitor";

	/** The Constant OSGI_CONFIGURATION_AREA. */
	private static final String OSGI_CONFIGURATION_AREA = "osgi.configuration.area";

	/** The Constant ORG_OSGI_FRAMEWORK_STORAGE. */
	private static final String ORG_OSGI_FRAMEWORK_STORAGE = "org.osgi.framework.storage";

	/** The Constant FILE_SCHEME. */
	private static final String FILE_SCHEME = "file:";

	/** The Constant ORG_ECLIPSE_OSGI. */
	private static final String ORG_ECLIPSE_OSGI = "org.eclipse.osgi";

	/** The Constant CLEAN. */
	private static final String CLEAN = "osgilauncher.clean";

	/** The Constant MARKER_SUFFIX. */
	private static final String MARKER_SUFFIX = ".OSGiLauncher";

	/** The Constant TMP_PREFIX. */
	private static final String TMP_PREFIX = "OSGiLauncher-";

	/** The Constant TMP_SUFFIX. */
	private static final String TMP_SUFFIX = ".delete";

	/** The Constant COMMENTS. */
	private static final String COMMENTS = "OSGiLauncher";

	/** The Constant STARTED_PROPERTY. */
	private static final String STARTED_PROPERTY = "started";

	/** The Constant STOPPED_PROPERTY. */
	private static final String STOPPED_PROPERTY = "stopped";

	/** The Constant CF_COMPONENT_ID. */
	private static final String CF_COMPONENT_ID = "com.tibco.amf.platform.runtime";

	/** The Constant CF_VERSION. */
	private static final VersionNumber CF_VERSION = new VersionNumber("1.2.101.001");

	/** The logger. */
	private Logger logger;

	/** The framework. */
	private FrameworkProxy framework;

	/** The properties. */
	private Map<String, String> properties;

	/** The disabled. */
	private boolean disabled;

	/** The storage. */
	private File storage;

	/** The marker. */
	private File marker;

	/** The start latch. */
	private CountDownLatch startLatch;

	/** The stop latch. */
	private CountDownLatch stopLatch;

	/** The thread. */
	private Thread thread;

	/** The status. */
	private Properties status;

	/**
	 * Instantiates a new framework monitor.
	 *
	 * @param logger
	 *            the logger
	 * @param properties
	 *            the properties
	 * @param launch
	 *            the launch
	 */
	public FrameworkMonitor(Logger logger, Map<String, String> properties, LaunchModel launch) {
		this.logger = Util.assertNotNull(logger, "logger");
		this.properties = Util.assertNotNull(properties, "properties");

		Util.assertNotNull(launch, "launch");

		boolean disabled = false;

		// Members of the release units and of every product feature are checked together in one
		// set.
		Set<LaunchMemberModel> releaseUnitMembers = new HashSet();
		releaseUnitMembers.addAll(launch.getReleaseUnitMembers());
		for (LaunchRPFModel rpf : launch.getProductFeatures()) {
			releaseUnitMembers.addAll(rpf.getMembers());
		}

		// Disabled when any platform runtime member is older than CF_VERSION
		for (LaunchMemberModel member : releaseUnitMembers) {
			String componentID = member.getComponentID();

			if (!CF_COMPONENT_ID.equals(componentID)) {
				continue;
			}

			try {
				VersionNumber version = new VersionNumber(member.getVersion());

				if (CF_VERSION.compareTo(version) > 0) {
					disabled = true;
					break;
				}
			} catch (IllegalArgumentException iae) {
				// Members with an invalid version are skipped
			}
		}

		this.disabled = disabled;

		this.startLatch = new CountDownLatch(1);
		this.stopLatch = new CountDownLatch(1);

		this.status = new Properties();

		try {
			// The framework storage property wins over the configuration area. A leading "file:"
			// is stripped, so "file:/opt/cfg" becomes "/opt/cfg".
			String path = this.properties.get(ORG_OSGI_FRAMEWORK_STORAGE);

			if (path == null) {
				path = this.properties.get(OSGI_CONFIGURATION_AREA);
			}

			if (path != null) {
				if (path.startsWith(FILE_SCHEME)) {
					path = path.substring(FILE_SCHEME.length());
				}

				File file = new File(path);

				// Canonicalizing makes a relative path such as "cfg" absolute, so getParentFile
				// below has a directory to return.
				file = file.getCanonicalFile();

				this.storage = file;

				File parent = storage.getParentFile();
				String name = storage.getName();

				// The marker is a sibling of the storage directory: storage "/opt/cfg" gives
				// marker "/opt/cfg.OSGiLauncher".
				this.marker = new File(parent, name + MARKER_SUFFIX);
			}
		} catch (Exception cause) {
			// Any failure here leaves storage and marker null, which turns init and the marker
			// write in run into no-ops.
			Util.error(this.logger, cause, cause.getLocalizedMessage());
		}
	}

	/**
	 * Cleans up the framework storage before launch.
	 */
	public void init() {
		try {
			if (this.marker != null) {
				// The clean property removes the marker first, so the branch below sees no marker
				// and discards the cache, as after an unclean stop.
				if (Boolean.TRUE.toString().equals(properties.get(CLEAN))) {
					remove(marker);
				}

				if (marker.exists()) {
					// The marker is consumed at launch, so a crash during this run leaves none for
					// the next launch.
					remove(marker);
				} else {
					// No marker: the previous run did not stop cleanly, so the
					// framework cache is discarded unless disabled
					if (!disabled && storage != null) {
						File files[] = storage.listFiles();
						int imax = (files != null) ? (files.length) : (0);

						for (int i = 0; i < imax; i++) {
							File file = files[i];
							String name = file.getName();

							// Only the org.eclipse.osgi entry is discarded; everything else in
							// storage is kept.
							if (name.equals(ORG_ECLIPSE_OSGI)) {
								remove(file);
							}
						}
					}
				}
			}
		} catch (Exception cause) {
			Util.error(logger, cause, cause.getLocalizedMessage());
		}
	}

	/**
	 * Start.
	 *
	 * @param framework
	 *            the framework
	 */
	public void start(FrameworkProxy framework) {
		this.framework = Util.assertNotNull(framework, "framework");

		this.thread = new Thread(this, THREAD);

		// As a daemon, the monitor thread never keeps the JVM alive on its own.
		this.thread.setDaemon(true);

		this.thread.start();

		try {
			// The start time is kept in status and written into the marker together with the stop
			// time.
			time(STARTED_PROPERTY);

			// This blocks until run has begun, which is the first thing run does.
			startLatch.await();
		} catch (InterruptedException cause) {
			Util.error(logger, cause, cause.getLocalizedMessage());
		}
	}

	/**
	 * Wait for stop.
	 */
	public void waitForStop() {
		try {
			stopLatch.await();
		} catch (InterruptedException cause) {
			Util.error(logger, cause, cause.getLocalizedMessage());
		}
	}

	/**
	 * Run.
	 */
	public void run() {
		try {
			// The latch is released before anything can fail, so start returns even when framework
			// is null or waitForStop throws.
			startLatch.countDown();

			if (framework != null) {
				// A timeout of 0 waits with no limit for the framework to stop.
				FrameworkEventProxy event = framework.waitForStop(0);
				int type = event.getType();

				if (type != FrameworkEventProxy.ERROR) {
					// The marker is written only after a non-error stop; otherwise the next init
					// finds none and drops the cache.
					if (marker != null) {
						// createNewFile returns false when the file already exists; the stream
						// below overwrites it either way.
						marker.createNewFile();

						time(STOPPED_PROPERTY);

						OutputStream out = null;

						try {
							out = new BufferedOutputStream(new FileOutputStream(marker));

							status.store(out, COMMENTS);
						} finally {
							if (out != null) {
								out.close();
							}
						}
					}
				}
			}
		} catch (Exception cause) {
			Util.error(logger, cause, cause.getLocalizedMessage());
		} finally {
			// This is always counted down, so waitForStop returns once run ends, whatever
			// happened.
			stopLatch.countDown();
		}
	}

	/**
	 * Removes the given file or directory.
	 *
	 * @param file
	 *            the file
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private void remove(File file) throws IOException {
		if (file != null && file.exists()) {
			File dir = file.getParentFile();

			// createTempFile creates the file, so it is deleted first to free the name for
			// renameTo.
			File tmp = File.createTempFile(TMP_PREFIX, TMP_SUFFIX, dir);

			deleteFile(tmp);

			// Renaming takes the original name out of use at once, even if deleting the renamed
			// copy then fails.
			rename(file, tmp);

			// If the delete below fails, the JVM tries again to delete the renamed file at exit.
			tmp.deleteOnExit();

			deleteFile(tmp);
		}
	}

	/**
	 * Delete file.
	 *
	 * @param file
	 *            the file
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private void deleteFile(File file) throws IOException {
		// A null or non-existent path is a no-op. Directories are emptied depth-first, since
		// delete fails on a non-empty directory, and any failed delete throws.
		if (file != null) {
			if (file.isDirectory()) {
				File files[] = file.listFiles();
				int imax = (files != null) ? (files.length) : (0);

				for (int i = 0; i < imax; i++) {
					deleteFile(files[i]);
				}

				if (!file.delete()) {
					throw new IOException(String.format("xxx %1$s", file));
				}
			} else if (file.isFile()) {
				if (!file.delete()) {
					throw new IOException(String.format("xxx %1$s", file));
				}
			}
		}
	}

	/**
	 * Rename.
	 *
	 * @param src
	 *            the src
	 * @param dst
	 *            the dst
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private void rename(File src, File dst) throws IOException {
		// A null src or dst does nothing; only a failed renameTo throws.
		if (src != null && dst != null && !src.renameTo(dst)) {
			throw new IOException(String.format("%1$s --> %2$s", src, dst));
		}
	}

	/**
	 * Records the current time under the given property.
	 *
	 * @param property
	 *            the property
	 */
	private void time(String property) {
		if (property != null) {
			Calendar calendar = Calendar.getInstance();

			// %tc gives the full date-and-time form, in the default locale and time zone.
			String value = String.format("%1$tc", calendar);

			status.put(property, value);
		}
	}
}
