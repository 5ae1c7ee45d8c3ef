/*
 * Opens named entries under one root File through a single API. The root is treated as a zip
 * archive when it is a regular file and as a directory otherwise. The choice is made lazily:
 * hasPath and getPath each call load first, which opens the ZipFile at most once and records the
 * outcome in loaded and zip. destroy closes the archive if one was opened. Streams returned by
 * getPath are left for the caller to close.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.machine.internal.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/*
 * Loader provides a "loader" abstraction that allows for resource load from both
 * a directory and from a zip file with the same API.
 */

public class Loader {

	private File file;
	private boolean loaded;
	private ZipFile zip;

	public Loader(URI location) {
		location = Util.assertNotNull(location, "location");
		// new File(URI) accepts only an absolute, hierarchical file: URI and throws
		// IllegalArgumentException for any other URI.
		file = new File(location);
	}

	public Loader(File file) {
		this.file = Util.assertNotNull(file, "file");
	}

	public boolean hasPath(String path) throws ProvisionerBaseException {
		load();
		boolean result;
		if (zip != null) {
			ZipEntry entry = zip.getEntry(path);
			result = entry != null;
		} else {
			File file;
			file = new File(this.file, path);
			result = file.exists();
		}
		return result;
	}

	public InputStream getPath(String path) throws ProvisionerBaseException {
		load();
		try {
			InputStream result;
			if (zip != null) {
				ZipEntry entry = zip.getEntry(path);
				// A missing zip entry becomes an IOException carrying the path, so it is reported
				// through the same wrapped error as a missing file under a directory root.
				if (entry == null) {
					throw new IOException(path);
				}
				result = zip.getInputStream(entry);
			} else {
				File file;
				file = new File(this.file, path);
				FileInputStream stream = new FileInputStream(file);
				result = new BufferedInputStream(stream);
			}
			return result;
		} catch (IOException cause) {
			throw new ProvisionerBaseException(cause, InternalMessageBundle.Loader_IOError, file);
		}
	}

	private void load() throws ProvisionerBaseException {
		if (loaded) {
			return;
		}
		if (file.isFile()) {
			try {
				zip = new ZipFile(file, ZipFile.OPEN_READ);
			} catch (IOException cause) {
				throw new ProvisionerBaseException(cause, InternalMessageBundle.Loader_IOError, file);
			}
		}
		// loaded is set only after a successful open, so a failed ZipFile open throws and is
		// retried on the next call. A root that is missing or is a directory leaves zip null, and
		// lookups go to the file system instead.
		loaded = true;
	}

	public void destroy() {
		if (zip != null) {
			try {
				zip.close();
			} catch (Exception ignore) {
				// ignore
			}
		}
	}
}
