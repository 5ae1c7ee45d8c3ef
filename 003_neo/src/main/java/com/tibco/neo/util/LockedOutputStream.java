package com.tibco.neo.util;

import java.beans.ExceptionListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * An output stream over a file that holds an exclusive file lock while it is open.
 *
 */
public class LockedOutputStream extends OutputStream implements ExceptionListener {

	private File file;
	private RandomAccessFile raf;
	private FileLock lock;
	private Exception exception;

	public LockedOutputStream(File file) throws IOException {
		this.file = file;
		// "rw" neither truncates nor requires an existing file, and the exclusive lock needs a
		// writable channel. lock blocks until other holders release it. Old bytes past the written
		// length remain until close.
		this.raf = new RandomAccessFile(this.file, "rw");
		this.lock = this.raf.getChannel().lock();
	}

	public Exception getException() {
		return exception;
	}

	public void exceptionThrown(Exception e) {
		// Only the first reported exception is kept.
		if (this.exception == null)
			this.exception = e;
	}

	public void write(int b) throws IOException {
		this.raf.write(b);
	}

	public void write(byte[] b) throws IOException {
		this.raf.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		this.raf.write(b, off, len);
	}

	public void close() throws IOException {
		// A second close finds the file already closed and does nothing.
		if (this.raf == null)
			return;

		IOException exception = null;

		// The file is opened without truncation, so cut it at the current file pointer
		// to drop any stale trailing content.

		try {
			this.raf.setLength(this.raf.getFilePointer());
		} catch (IOException e) {
			if (exception == null)
				exception = e;
		}

		// Truncation has to come before this release, while the lock still guards the file. All
		// three steps run, and the first failure among them is rethrown.
		if (this.lock != null) {
			try {
				this.lock.release();
			} catch (IOException e) {
				if (exception == null)
					exception = e;
			} finally {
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
