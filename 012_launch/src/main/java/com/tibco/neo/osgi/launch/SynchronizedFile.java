package com.tibco.neo.osgi.launch;

import com.tibco.neo.osgi.launch.internal.LaunchMessageBundle;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.nio.channels.FileLock;
import java.util.Hashtable;
import java.util.Properties;
import java.util.UUID;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * <p>
 * This class represents a file that can synchronized by relying on the
 * underlying operating system.
 * </p>
 */
public class SynchronizedFile {

	/**
	 * Time interval for a timeout when locking (default is 1 minute in
	 * milliseconds).
	 */
	public static final long LOCK_TIMEOUT = 60000;

	/**
	 * Deployment property giving the number of previous model versions to keep.
	 */
	public static final String BACKUP_FILES_PROPERTY = "backupFiles"; //$NON-NLS-1$
	/** Default number of previous model versions to keep. */
	public static final int BACKUP_FILES_DEFAULT = 10;

	/** Constant for an empty string. */
	private static final String EMPTY = ""; //$NON-NLS-1$
	/** Constant for reading and writing using a random access file. */
	private static final String MODE_READ_WRITE = "rw"; //$NON-NLS-1$
	/** Constant for reading using a random access file. */
	private static final String MODE_READ = "r"; //$NON-NLS-1$
	/** Constant giving the file suffix for backup files (number appended). */
	private static final String BACKUP_SUFFIX = ".bk"; //$NON-NLS-1$
	/** Constant giving the file suffix for intermediate lock file. */
	private static final String LOCK_SUFFIX = ".lck"; //$NON-NLS-1$
	/** Constant giving the file suffix for intermediate properties file. */
	private static final String PROPERTIES_SUFFIX = ".prp"; //$NON-NLS-1$
	/** Constant giving the file suffix for intermediate temporary file. */
	private static final String TEMP_SUFFIX = ".tmp"; //$NON-NLS-1$

	/** Specifies the URI of the file. */
	private URI location;
	/** Specifies the file object associated with the location URI. */
	private File file;
	/** Specifies the file object representing the lock file. */
	private File lockFile;
	/** Specifies the last modified date of the file. */
	private long lastModified;
	/** Specifies the identifier for the file, recorded in the lock file. */
	private String id;
	/** Specifies the identifier for the lock for the file. */
	private UUID lockId;
	/**
	 * Specifies the timeout interval when waiting to lock the file (default is 1
	 * minute).
	 */
	private long lockTimeout;
	/** Specifies the count of how many times the file has been locked. */
	private int lockCount;
	/** Specifies the access file object to perform the lock. */
	private RandomAccessFile lockAccessFile;
	/** Specifies the lock for the file. */
	private FileLock fileLock;
	/** Specifies the MBean for the file. */
	private ObjectName objectName;
	/** Specifies the MBean to register. */
	private Object mbean;
	/** Specifies the MBean registered for the file. */
	private ObjectInstance mbeanInstance;
	/**
	 * Specifies the shutdown hook to remove the lock (only) on the model in case
	 * the program terminates without releasing the lock.
	 */
	private Thread shutdownHook;
	/** Specifies the set of properties for the file. */
	private Properties properties;

	/**
	 * Constructor for {@link SynchronizedFile}.
	 */
	public SynchronizedFile(URI location) {

		if(location == null) {
			throw new NullPointerException("location");
		}

		lockTimeout = LOCK_TIMEOUT;
		this.location = location;
		file = new File(this.location);
		// work with canonical files to ensure equality matches
		try {
			// Canonical form makes different URIs for the same file yield the same lock file name
			// and MBean name. If canonicalisation fails the plain path is used.
			file = file.getCanonicalFile();
		} catch(IOException ignore) {}
		if(!file.exists()) {
			throw LaunchMessageBundle.error(LaunchMessageBundle.SYNCHRONIZEDFILE_LOCATION_NOT_FOUND_ERROR, location);
		}
		if(!file.isFile()) {
			throw LaunchMessageBundle.error(LaunchMessageBundle.SYNCHRONIZEDFILE_LOCATION_NOT_FILE_ERROR, location);
		}
		// The lock file sits beside the target with ".lck" appended, so "model.xml" gives
		// "model.xml.lck".
		lockFile = fileWithSuffix(LOCK_SUFFIX);

		// Random per instance, so two instances for the same file, even in one VM, are distinct
		// owners in the lock record.
		lockId = UUID.randomUUID();
		try {
			Hashtable<String, String> table = new Hashtable<String, String>();
			table.put("type", SynchronizedFile.class.getName()); //$NON-NLS-1$
			table.put("version", String.valueOf(1)); //$NON-NLS-1$
			// Hex encoding keeps path characters such as ':' and ',' out of the ObjectName value;
			// for example "C:" encodes as "433a".
			table.put("file", hexEncode(file.toString())); //$NON-NLS-1$
			objectName = new ObjectName("com.tibco.neo.osgi.launch", table); //$NON-NLS-1$
		} catch(Exception e) {
			throw new IllegalArgumentException(e);
		}
		mbean = new EmptyMBean();

		// read in the properties if defined
		InputStream in = null;
		try {
			File propertiesFile = fileWithSuffix(PROPERTIES_SUFFIX);
			// A missing or unreadable ".prp" file leaves properties null, and defaults apply.
			if(propertiesFile.exists()) {
				in = new BufferedInputStream(new FileInputStream(propertiesFile));
				Properties props = new Properties();
				props.load(in);
				properties = props;
			}
		} catch(Exception ignore) {
			// ignore
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch(Exception ignore) {}
			}
		}
	}

	/**
	 * Hex encodes a string.
	 * 
	 * @param string
	 *            the string to encode.
	 * @return the hex encoding of the string.
	 * @throws Exception
	 *             if the string cannot be encoded.
	 */
	private String hexEncode(String string) throws Exception {

		byte[] buf = string.getBytes("UTF-8"); //$NON-NLS-1$
		StringBuilder b = new StringBuilder();
		for(int i = 0; i < buf.length; i++) {
			int val = buf[i];
			String hex = Integer.toHexString(val);
			// Pads single-digit values, so byte 10 gives "0a" rather than "a".
			int length = 2;
			length -= hex.length();
			while(length-- > 0) {
				b.append('0');
			}
			b.append(hex);
		}

		return b.toString();
	}

	/**
	 * Returns the location URI associated with the file.
	 * 
	 * @return the location URI.
	 */
	public URI getLocation() {
		return location;
	}

	/**
	 * Returns the ID associated with the file.
	 * 
	 * @return the ID.
	 */
	public String getID() {
		synchronized(this) {
			return id;
		}
	}

	/**
	 * Sets the ID associated with the file.
	 * 
	 * @param id
	 *            the ID for the file.
	 */
	public void setID(String id) {
		synchronized(this) {
			this.id = id;
		}
	}

	/**
	 * Returns whether the referenced file exists.
	 * 
	 * @return <code>true</code> if the referenced file exists,
	 *         <code>false</code> otherwise.
	 */
	public boolean exists() {
		return file.exists();
	}

	/**
	 * Returns whether the file has been modified since the last time it was read
	 * or committed.
	 * 
	 * @return <code>true</code> if the file has been modified, <code>false</code>
	 *         otherwise.
	 */
	public boolean isModified() {
		synchronized(this) {
			// True when the file's timestamp is newer than the one recorded at lock, final unlock
			// or commit.
			return file.lastModified() > lastModified;
		}
	}

	/**
	 * Returns whether the file is locked.
	 * 
	 * @return <code>true</code> if the file is locked, <code>false</code>
	 *         otherwise.
	 */
	public boolean isLocked() {
		synchronized(this) {
			return lockCount > 0;
		}
	}

	/**
	 * Verifies that the file is locked; otherwise, throws an
	 * {@link UnlockedException}.
	 * 
	 * @throws UnlockedException
	 *             if the file is not locked.
	 * @throws BrokenLockException
	 *             if there is not a unique lock for the file.
	 */
	public void checkLocked() {

		synchronized(this) {

			// The record is reread from disk on each check, so a lock taken over by another
			// process shows up as BrokenLockException. The owner text is read first so both
			// exceptions can name the holder.
			Object[] record = readLockRecord();
			String id = getLockOwnerMessage(record);

			if(lockCount <= 0) {
				throw new UnlockedException(location, id);
			}

			// ensure that there is not a break in the lock
			UUID lockId = getLockOwner(record);
			if(!this.lockId.equals(lockId)) {
				throw new BrokenLockException(location, id);
			}
		}
	}

	/**
	 * Returns the number of times the file has been locked.
	 * 
	 * @return the number of times the file has been locked.
	 */
	public int getLockCount() {
		synchronized(this) {
			return lockCount;
		}
	}

	/**
	 * Returns the current lock timeout interval being used when locking.
	 * 
	 * @return the current lock timeout interval.
	 */
	public long getLockTimeout() {
		synchronized(this) {
			return lockTimeout;
		}
	}

	/**
	 * Sets the lock timeout interval to use when locking.
	 * 
	 * @param milliseconds
	 *            the new lock timeout interval to use (in milliseconds).
	 */
	public void setLockTimeout(long milliseconds) {
		synchronized(this) {
			lockTimeout = milliseconds;
		}
	}

	/**
	 * Try to lock the file at regular intervals for the duration of the lock
	 * timeout. If the file is locked then the lock count is incremented. The
	 * operation returns as soon as the file is locked or upon a timeout.
	 * 
	 * @throws LockFailedException
	 *             if the file cannot be locked when timed out.
	 * @throws LockException
	 *             if a LockException failure occurs.
	 */
	public void lock() {

		synchronized(this) {

			// Reentrant for this instance only: a nested lock just counts, without touching the
			// lock file or waiting.
			if(lockCount > 0) {
				// already owns the lock, increment the counter
				lockCount++;
			} else {

				boolean locked = false;

				MBeanServer server = ManagementFactory.getPlatformMBeanServer();
				// At least one attempt is made even with a zero or negative timeout, since the
				// loop tests the deadline only after each try.
				long timeout = System.currentTimeMillis() + lockTimeout;
				boolean first = true;
				do {

					if(first) {
						// do not sleep during the first attempt
						first = false;
					} else {
						// sleep between each attempt
						try {
							// Roughly one attempt per second, so the default 60000 ms timeout
							// gives about 60 attempts.
							Thread.sleep(1000);
						} catch(Exception ignore) {}
					}

					if(mbeanInstance == null) {
						try {
							// The name is unique per canonical file and a second registration
							// fails, so this serialises SynchronizedFile instances within one VM,
							// where FileLock alone would throw OverlappingFileLockException
							// instead of waiting.
							mbeanInstance = server.registerMBean(mbean, objectName);
						} catch(Exception skip) {
							// retry
							continue;
						}
					}

					// try to obtain the lock on the lock file
					if(lockAccessFile == null) {
						try {
							lockAccessFile = new RandomAccessFile(lockFile, MODE_READ_WRITE);
						} catch(Exception skip) {
							// retry
							continue;
						}
					}

					if(fileLock == null) {

						// lock the lock file
						try {
							// Only byte 0 is locked exclusively. The owner record after it stays
							// readable by other processes, and readLockRecord skips that byte.
							fileLock = lockAccessFile.getChannel().tryLock(0, 1, false);
						} catch(Exception skip) {}

						if(fileLock == null) {
							// retry
							continue;
						}
					}

					// record the lock ID
					try {
						// Record layout is one flag byte, then the lock UUID and the file ID as
						// modified UTF strings. A null ID is written as an empty string.
						lockAccessFile.writeByte(0);
						lockAccessFile.writeUTF(lockId.toString());
						lockAccessFile.writeUTF(id != null ? id : EMPTY);
					} catch(Exception e) {
						throw new LockException(location, e);
					}

					try {
						// register the shutdown hook
						Thread hook;
						hook = new Thread(new Runnable() {
							public void run() {
								onShutdown();
							}
						});
						// The hook removes the lock and temporary file if the VM exits while still
						// locked. Failure to register it is not fatal.
						Runtime.getRuntime().addShutdownHook(hook);
						shutdownHook = hook;
					} catch(Exception skip) {}

					lastModified = file.lastModified();
					lockCount = 1;
					locked = true;
					break;

				} while(System.currentTimeMillis() < timeout);

				if(!locked) {
					// failed to lock
					releaseLock();
					Object[] record = readLockRecord();
					String id = getLockOwnerMessage(record);
					throw new LockFailedException(location, id);
				}
			}
		}
	}

	/**
	 * Unlock the file if it is currently locked. If the lock count does not reach
	 * 0 then the lock is still considered to be current; however, the lock count
	 * is decremented. Once the lock count reaches 0 the lock is released and
	 * other processes can acquire the lock to the model.
	 * 
	 * @throws UnlockedException
	 *             if the file is not locked.
	 * @throws LockException
	 *             if a LockException failure occurs.
	 */
	public void unlock() {

		synchronized(this) {

			Object[] record = readLockRecord();
			String id = getLockOwnerMessage(record);

			if(lockCount <= 0) {
				throw new UnlockedException(location, id);
			}

			UUID lockId = getLockOwner(record);
			// If the record no longer holds this instance's UUID, all local lock state is dropped
			// at once without error, whatever the count.
			if(!this.lockId.equals(lockId)) {
				// not the lock owner, break the lock and return
				releaseLock();
			} else {

				// decrement the lock count
				lockCount--;

				if(lockCount <= 0) {

					// perform the final unlock operations for the file
					File temp = fileWithSuffix(TEMP_SUFFIX);
					deleteWithRetry(temp);

					lastModified = file.lastModified();

					// The lock is released in the finally even when the file has vanished and
					// LockException is thrown.
					try {

						// check that the file still exists
						if(!file.exists()) {
							Exception e;
							String message = LaunchMessageBundle.format(LaunchMessageBundle.SYNCHRONIZEDFILE_MISSING_FILE_MESSAGE, file);
							e = new IOException(message);
							throw new LockException(location, e);
						}

					} finally {

						// release the lock once all is done
						releaseLock();
					}
				}
			}
		}
	}

	/**
	 * Breaking the lock is not supported.
	 */
	public void breakLock() {

		UnsupportedOperationException cause = new UnsupportedOperationException();
		throw cause;
	}

	/**
	 * Perform a release of the lock on the file without checking what the current
	 * state of it is currently. This should only be called from within a
	 * synchronized block on the file lock.
	 */
	private void releaseLock() {

		// Caller must hold this instance's monitor. The count goes to zero regardless of nesting.
		lockCount = 0;

		if(shutdownHook != null) {
			try {
				Runtime.getRuntime().removeShutdownHook(shutdownHook);
			} catch(Exception ignore) {}
			shutdownHook = null;
		}

		// lock file release/truncate
		if(fileLock != null) {

			// truncate the file thru the lock file record
			if(lockAccessFile != null) {
				try {
					// Truncated while still locked, so no other process reads a stale owner record
					// between release and close.
					lockAccessFile.setLength(0);
				} catch(IOException ignore) {}
			}

			// release the lock
			try {
				fileLock.release();
			} catch(Exception ignore) {}
			fileLock = null;
		}

		// lock file close
		if(lockAccessFile != null) {
			try {
				lockAccessFile.close();
			} catch(Exception ignore) {}
			lockAccessFile = null;
		}

		// mbean unregister
		if(mbeanInstance != null) {
			try {
				// Unregistered last, so another instance in this VM cannot register and proceed
				// until the file lock is gone.
				ManagementFactory.getPlatformMBeanServer().unregisterMBean(objectName);
			} catch(Exception ignore) {}
			mbeanInstance = null;
		}
	}

	/**
	 * Returns an array containing the lock ID and a message containing
	 * information about the holder of the lock, if one exists.
	 */
	private Object[] readLockRecord() {

		Object[] result = null;

		RandomAccessFile access = null;
		boolean closeAccess = false;
		try {
			// use an existing access lock if there is one or allocate a new record
			if(lockAccessFile != null) {
				// Reuses the held handle instead of opening the lock file a second time.
				access = lockAccessFile;
			} else {
				access = new RandomAccessFile(lockFile, MODE_READ);
				closeAccess = true;
			}
			// skip first byte (lock flag)
			access.seek(1);
			// Returns null only if the lock file cannot be opened or read at all. Otherwise either
			// slot may be null when the record is empty or truncated.
			result = new Object[2];
			try {
				result[0] = UUID.fromString(access.readUTF());
			} catch(Exception ignore) {}
			try {
				result[1] = access.readUTF();
			} catch(Exception ignore) {}
			return result;
		} catch(IOException skip) {
			return result;
		} finally {
			if(closeAccess) {
				try {
					access.close();
				} catch(Exception ignore) {}
			}
		}
	}

	private UUID getLockOwner(Object[] record) {
		if(record == null || record.length != 2) {
			return null;
		}
		if(!(record[0] instanceof UUID)) {
			return null;
		}
		return (UUID) record[0];
	}

	private String getLockOwnerMessage(Object[] record) {
		if(record == null || record.length != 2) {
			return null;
		}
		if(!(record[1] instanceof String)) {
			return null;
		}
		String result = (String) record[1];
		// An empty message, as written for a null ID, maps back to null.
		result = result.length() > 0 ? result : null;
		return result;
	}

	/**
	 * On shutdown, delete the temporary file and breaks the lock.
	 */
	private void onShutdown() {

		synchronized(this) {

			// releaseLock clears the hook field, so after a normal final unlock a late-running
			// hook does nothing.
			if(shutdownHook == null) {

				return;

			} else {

				// delete outstanding temporary file
				File temp = fileWithSuffix(TEMP_SUFFIX);
				// Unlike a normal unlock, shutdown also deletes the lock file once the lock is
				// released.
				deleteWithRetry(temp);

				// release the lock
				releaseLock();

				// delete the lock
				deleteWithRetry(lockFile);

				// disable hook
				shutdownHook = null;
			}
		}
	}

	/**
	 * Returns an input stream for the file.
	 * 
	 * @return the input stream for the file.
	 * @throws UnlockedException
	 *             if the file is not locked.
	 * @throws BrokenLockException
	 *             if there is not a unique lock for the file.
	 * @throws IOException
	 *             if an exception occurs on opening the stream.
	 */
	public InputStream getInputStream() throws IOException {
		synchronized(this) {

			checkLocked();

			// ensure that the parent folder is created
			File parent = file.getParentFile();
			// make the directory if needed
			parent.mkdirs();

			// retrieve and return input stream for the file
			return new BufferedInputStream(new FileInputStream(file));
		}
	}

	/**
	 * Close an input stream if it is not <code>null</code>.
	 * 
	 * @param in
	 *            the input stream to close.
	 */
	public void closeInputStream(InputStream in) {

		synchronized(this) {

			checkLocked();

			if(in != null) {
				try {
					in.close();
				} catch(Exception ignore) {}
			}
		}
	}

	/**
	 * Returns an output stream for the file whose contents are written to a
	 * temporary file as the output stream is populated.
	 * 
	 * @return the output stream for the file.
	 * @throws UnlockedException
	 *             if the file is not locked.
	 * @throws BrokenLockException
	 *             if there is not a unique lock for the file.
	 * @throws LockException
	 *             if a LockException failure occurs.
	 */
	public OutputStream getOutputStream() {
		synchronized(this) {

			checkLocked();

			try {
				// retrieve and return output stream for the file
				File temp = fileWithSuffix(TEMP_SUFFIX);
				// Writes go to the ".tmp" file beside the target, replacing any earlier
				// uncommitted output. The target changes only in commitOutputStream.
				return new BufferedOutputStream(new FileOutputStream(temp));
			} catch(IOException e) {
				throw new LockException(location, e);
			}
		}
	}

	/**
	 * Close an output stream if it is not <code>null</code>.
	 * 
	 * @param out
	 *            the output stream to close.
	 * 
	 * @throws UnlockedException
	 *             if the file is not locked.
	 * @throws BrokenLockException
	 *             if there is not a unique lock for the file.
	 */
	public void closeOutputStream(OutputStream out) {
		synchronized(this) {

			checkLocked();

			if(out != null) {
				try {
					out.close();
				} catch(Exception ignore) {}
			}
		}
	}

	/**
	 * Updates the file (assumed that it is already locked) to replace the actual
	 * file with the temporary file that was created by calling getOutputStream().
	 * Note that the OutputStream must be closed before calling this method.
	 * 
	 * @throws UnlockedException
	 *             if the file is not locked.
	 * @throws BrokenLockException
	 *             if there is not a unique lock for the file.
	 * @throws LockException
	 *             if a LockException failure occurs.
	 */
	public void commitOutputStream() {
		synchronized(this) {

			checkLocked();

			// if there is no file to commit, then just return
			File temp = fileWithSuffix(TEMP_SUFFIX);
			// Without a prior getOutputStream there is nothing to commit, so the call does
			// nothing.
			if(!temp.exists()) {
				return;
			}

			// check if there are deployment properties defined
			int backups = BACKUP_FILES_DEFAULT;
			if(properties != null) {
				String backupValue = properties.getProperty(BACKUP_FILES_PROPERTY);
				if(backupValue != null) {
					try {
						// An unparsable value keeps the default of 10. Negative values are treated
						// as 0 below.
						backups = Integer.valueOf(backupValue);
					} catch(Exception ignore) {}
				}
			}
			backups = backups < 0 ? 0 : backups;

			try {
				// delete any backup files beyond the number of backups to keep
				int backup = backups + 1;

				// First deletes ".bk(N+1)", ".bk(N+2)" and so on until one is missing, trimming
				// backups left from a larger earlier setting. The missing one ends the loop.
				do {

					File backupFile = fileWithSuffix(BACKUP_SUFFIX + backup);
					if(!backupFile.exists()) {
						// With zero backups the model is deleted outright rather than kept.
						if(backups > 0) {

							// reuse existing backup files, renaming the current model
							// into the last backup spot
							backupFile = fileWithSuffix(BACKUP_SUFFIX + backups);
							deleteWithRetry(backupFile);
							if(backupFile.exists()) {
								String message = LaunchMessageBundle.format(LaunchMessageBundle.SYNCHRONIZEDFILE_DELETE_MODEL_ERROR, backupFile);
								throw new IOException(message);
							}

							// walk back from last backup file to first backup file
							// renaming each previous backup to the next backup file
							int i = backups;

							File previous = backupFile;
							while(i-- > 1) {
								backupFile = fileWithSuffix(BACKUP_SUFFIX + i);
								if(backupFile.exists()) {
									renameWithRetry(backupFile, previous);
								}
								previous = backupFile;
							}

							// finally rename the current model into the first backup
							// file
							backupFile = fileWithSuffix(BACKUP_SUFFIX + (i + 1));
							if(file.exists()) {
								renameWithRetry(file, backupFile);
							}
						}

						// replace the model
						deleteWithRetry(file);
						if(file.exists()) {
							String message = LaunchMessageBundle.format(LaunchMessageBundle.SYNCHRONIZEDFILE_DELETE_MODEL_ERROR, file);
							throw new IOException(message);
						}
						renameWithRetry(temp, file);

						long current = lastModified;
						lastModified = file.lastModified();

						// if the last modified date did not change, wait a couple of
						// seconds and try to alter the last modified date
						if(lastModified == current) {
							// On filesystems with coarse timestamps the renamed file can keep the
							// old time, so isModified elsewhere would miss the change. For up to
							// about 2 s, every 250 ms, the time is forced to now until it differs.
							long timeout = System.currentTimeMillis() + 2000;
							long now;
							do {

								if(lastModified != current) {
									break;
								}

								// wait for a bit to see if will change or try to change it
								// manually
								try {
									Thread.sleep(250);
								} catch(InterruptedException ignore) {}

								now = System.currentTimeMillis();
								file.setLastModified(now);
								lastModified = file.lastModified();
							} while(now <= timeout);
						}

						return;
					}

					deleteWithRetry(backupFile);
					if(backupFile.exists()) {
						String message = LaunchMessageBundle.format(LaunchMessageBundle.SYNCHRONIZEDFILE_DELETE_MODEL_ERROR, backupFile);
						throw new IOException(message);
					}

					backup++;

				} while(true);

			} catch(IOException e) {
				// Failed deletes and renames surface as LockException while the lock stays held.
				throw new LockException(location, e);
			}
		}
	}

	/**
	 * Returns a file object who has the specified suffix appended to the
	 * filename.
	 * 
	 * @param suffix
	 *            the suffix to append to the filename.
	 * @return the file for the filename with suffix.
	 */
	private File fileWithSuffix(String suffix) {
		return new File(file.getPath() + suffix);
	}

	/**
	 * Deletes a file retrying if it is locked, giving up after some number of
	 * attempts.
	 * 
	 * @param delete
	 *            the file to delete.
	 */
	private void deleteWithRetry(File delete) {

		if(delete == null) {
			return;
		}

		int attempt = 0;
		boolean deleted = false;
		// Up to 8 attempts 250 ms apart, about 2 s. It gives up silently, so callers that need the
		// file gone check exists() afterwards.
		do {

			// quit if deleted
			if(!delete.exists()) {
				return;
			}

			// delete the file
			deleted = delete.delete();

			if(!deleted) {
				// sleep between retries
				try {
					Thread.sleep(250);
				} catch(Throwable ignore) {}
			}

		} while(!deleted && ++attempt < 8);
	}

	/**
	 * Renames a file trying again if the JVM currently holds locks on the file,
	 * giving up after some number of attempts.
	 * 
	 * @param source
	 *            the file to rename.
	 * @param target
	 *            the rename target.
	 * 
	 * @throws IOException
	 *             an I/O failure occurred.
	 */
	private void renameWithRetry(File source, File target) throws IOException {
		for(int attempts = 0; attempts < 25; attempts++) {
			if(source.renameTo(target)) {
				return;
			}
			// Collecting garbage lets unreachable, unclosed streams release their handles, which
			// can block a rename on some platforms. 25 tries 50 ms apart is about 1.25 s.
			System.gc();
			try {
				Thread.sleep(50);
			} catch(InterruptedException ignore) {}
		}

		String message = LaunchMessageBundle.format(LaunchMessageBundle.SYNCHRONIZEDFILE_RENAME_MODEL_ERROR, source, target);
		throw new IOException(message);
	}

	/**
	 * An empty MBean.
	 */
	private static final class EmptyMBean implements DynamicMBean {

		/** Specifies the class name for the MBean. */
		private static final String className = "com.tibco.neo.osgi.launch." + SynchronizedFile.class.getSimpleName() + "$_o"; //$NON-NLS-1$ //$NON-NLS-2$

		/**
		 * Constructor for {@link EmptyMBean}.
		 */
		public EmptyMBean() {}

		/**
		 * @see javax.management.DynamicMBean#getMBeanInfo()
		 */
		public MBeanInfo getMBeanInfo() {
			// The bean exposes nothing. It is registered only so its name marks the file as locked
			// within this VM.
			return new MBeanInfo(className, null, null, null, null, null);
		}

		/**
		 * @see javax.management.DynamicMBean#getAttribute(java.lang.String)
		 */
		public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
			return null;
		}

		/**
		 * @see javax.management.DynamicMBean#setAttribute(javax.management.Attribute)
		 */
		public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {}

		/**
		 * @see javax.management.DynamicMBean#getAttributes(java.lang.String[])
		 */
		public AttributeList getAttributes(String[] attributes) {
			return null;
		}

		/**
		 * @see javax.management.DynamicMBean#setAttributes(javax.management.AttributeList)
		 */
		public AttributeList setAttributes(AttributeList attributes) {
			return null;
		}

		/**
		 * @see javax.management.DynamicMBean#invoke(java.lang.String,
		 *      java.lang.Object[], java.lang.String[])
		 */
		public Object invoke(String actionName, Object[] params, String[] signatures) throws MBeanException, ReflectionException {
			return null;
		}
	}
}
