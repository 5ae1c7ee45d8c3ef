/*
 * Opens the file read-write and takes an exclusive channel lock before any byte is read, and reads
 * then go straight to the file from its pointer. close releases the lock and then the file, tries
 * both even if one fails, and rethrows the first failure.
 */
package com.tibco.neo.util;

import java.beans.ExceptionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * An input stream over a file that holds an exclusive file lock while it is open.
 *
 */
public class LockedInputStream extends InputStream implements ExceptionListener {

	private File file;
	private RandomAccessFile raf;
	private FileLock lock;
	private Exception exception;

	public LockedInputStream(File file) throws IOException {
		this.file = file;
		this.raf = new RandomAccessFile(this.file, "rw");
		try {
			// Blocks until no other process holds a lock, and an exclusive lock needs a writable
			// channel, hence the "rw" mode, which also creates a missing file.
			this.lock = this.raf.getChannel().lock();
		} finally {
			// lock is still null only when locking threw, so the file is closed here and that
			// exception propagates.
			if (this.lock == null) {
				try {
					this.raf.close();
				} catch (IOException e) {
					// keep the exception from acquiring the lock
				}
			}
		}
	}

	public Exception getException() {
		return this.exception;
	}

	/**
	 * Only the first reported exception is kept.
	 */
	public void exceptionThrown(Exception e) {
		if (this.exception == null)
			this.exception = e;
	}

	public int read() throws IOException {
		return this.raf.read();
	}

	public int read(byte[] b) throws IOException {
		return this.raf.read(b);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return this.raf.read(b, off, len);
	}

	public void close() throws IOException {
		IOException exception = null;
		if (this.lock != null) {
			try {
				this.lock.release();
			} catch (IOException e) {
				if (exception == null)
					exception = e;
			} finally {
				// Nulling the fields makes a repeated close a no-op.
				this.lock = null;
			}
		}

		if (this.raf != null) {
			try {
				this.raf.close();
			} catch (IOException e) {
				if (exception == null)
					exception = e;
			} finally {
				this.raf = null;
			}
		}

		if (exception != null)
			throw exception;
	}
}
