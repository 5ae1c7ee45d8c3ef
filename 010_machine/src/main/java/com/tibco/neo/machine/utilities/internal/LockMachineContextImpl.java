package com.tibco.neo.machine.utilities.internal;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.machine.utilities.BrokenLockException;
import com.tibco.neo.machine.utilities.LockException;
import com.tibco.neo.machine.utilities.LockFailedException;
import com.tibco.neo.machine.utilities.LockIOException;
import com.tibco.neo.machine.utilities.LockMachineContext;
import com.tibco.neo.machine.utilities.MachineUtilities;
import com.tibco.neo.machine.utilities.UnlockedException;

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
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Hashtable;
import java.util.Properties;
import java.util.UUID;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * The machine context implementation.
 * <es>Contexto de implementación de la máquina</es>
 * 
 *
 */
public class LockMachineContextImpl extends ContextImpl implements DynamicMBean, LockMachineContext {

	private static final String EMPTY = "";
	private static final String MODE_READ_WRITE = "rw";
	private static final String MODE_READ = "r";
	private static final String BK_EXTENSION = ".bk";
	private static final String LCK_EXTENSION = ".lck";
	private static final String PRP_EXTENSION = ".prp";
	private static final String TMP_EXTENSION = ".tmp";
	private static final String CLASS_NAME = "com.tibco.neo.osgi.launch.SynchronizedFile$LockMBean";
	private static final String LOCK_OWNER = "LockOwner";

	/**
	 * The model is cached in machine. Across processes it is guarded by an exclusive lock on byte
	 * 0 of the .lck file. Within this JVM it is guarded by registering this object under lockName.
	 * lockCount counts the nested locks this context holds, and modified keeps the file timestamp
	 * seen after the last read, write or release.
	 */
	private Machine machine;
	private String idDefault;
	private URI location;
	private File file;
	private File fileLock;
	private long modified;
	private String id;
	private UUID uuid;
	private long lockTimeout;
	private int lockCount;
	private RandomAccessFile lockFile;
	private FileLock lockLock;
	private ObjectName lockName;
	private ObjectInstance lockInstance;
	private Thread lockHook;
	private Properties properties;

	/**
	 * Property: Lock timeout time interval (long).
	 * <es>Propiedad: tiempo de bloqueo (largo)</es>
	 */
	public static final String LOCK_TIMEOUT_PROPERTY = "lockTimeout";
	/**
	 * Default value for {@link #LOCK_TIMEOUT_PROPERTY}.
	 * <es>Valor por defecto para {@link #LOCK_TIMEOUT_PROPERTY}</es>
	 */
	public static final long LOCK_TIMEOUT_DEFAULT = 60000L; // Sixty seconds
	/**
	 * Property: Number of backup files to create (int).
	 * <es>Propiedad: Número de archivos de respaldo a crear</es>
	 */
	public static final String BACKUP_FILES_PROPERTY = "backupFiles";
	/**
	 * Default value for {@link #BACKUP_FILES_PROPERTY}.
	 */
	public static final int BACKUP_FILES_DEFAULT = 10;

	/**
	 * Initializing a new machine context instance.
	 * <es>Inicialización de una nueva instancia de contexto de la máquina</es>
	 * 
	 * @param utilities   The associated machine utilities instance.
	 *                    <es>La instancia de la utilidad de la máquina asociada</es>
	 * @param uri         The machine file location.
	 *                    <es>La ubicación del archivo de la máquina</es>
	 * 
	 * @throws BaseException Unforeseen internal error.
	 *                       <es>Error interno imprevisto</es>
	 */
	public LockMachineContextImpl(MachineUtilities utilities, URI uri) throws BaseException {

		super(utilities);

		/* Set the location:                                          */
		/* <es>Establece la ubicación</es>                            */
		if (uri == null) throw new NullPointerException("location");
		// The machine file must already exist and be a regular file. The lock, property, temporary
		// and backup files all sit beside it.
		location = uri;
		try {
			file = Util.toFile(getLocation());
		} catch (IOException ee) {
			throw new LockIOException(getLocation(), ee, InternalMessageBundle.LOCK_MACHINE_CONTEXT_IMPL__LOCATION_NOT_VALID_ERROR, getLocation());
		}
		if (!file.exists()) throw new LockIOException(getLocation(), null, InternalMessageBundle.LOCK_MACHINE_CONTEXT_IMPL__LOCATION_NOT_FOUND_ERROR, getLocation());
		if (!file.isFile()) throw new LockIOException(getLocation(), null, InternalMessageBundle.LOCK_MACHINE_CONTEXT_IMPL__LOCATION_NOT_FILE_ERROR, getLocation());
		fileLock = deriveFile(LCK_EXTENSION);

		InputStream input;

		/* Initialize mbean:                                          */
		/* <es>Inicializa MBean</es>                                  */
		try {
			Hashtable<String, String> properties = new Hashtable<String, String>();
			properties.put("type", "com.tibco.neo.osgi.launch.SynchronizedFile");
			properties.put("version", String.valueOf(1));
			// JMX object name values cannot hold characters such as ':' ',' '=' or '*' unquoted,
			// so the path is hex encoded to keep the name legal for any path.
			properties.put("file", encode(file.toString()));
			// Every context on the same file in this JVM builds the same name, so only one of them
			// can have its MBean registered at a time.
			lockName = new ObjectName("com.tibco.neo.osgi.launch", properties);
			input = null;
		} catch (Exception ee) {
			throw new  IllegalArgumentException(ee);
		}

		/* Read properties file:                                      */
		/* <es>Lee el archivo de propiedades</es>                     */
		try {
			// The .prp file is optional. Any error reading it leaves properties null and all
			// defaults in force.
			File propertyFile = deriveFile(PRP_EXTENSION);
			if (propertyFile.exists()) {
				input = new BufferedInputStream(new FileInputStream(propertyFile));
				Properties properties = new Properties();
				properties.load(input);
				this.properties = properties;
			}
		} catch (Exception ee) {
			/* Ignore this exception:                                     */
			/* <es>Ignora la excepción</es>                               */
		} finally {
			/* Close input stream:                                        */
			/* <es>Cierra el flujo de entrada</es>                        */
			if (input != null) {
				try {input.close();} catch (Exception ee) {/* Ignore this exception. <es>Ignora la excepción.</es> */}
			}
		}

		/* Set lock timeout:                                          */
		/* <es>Establece el tiempo de espera de bloqueo</es>          */
		lockTimeout = LOCK_TIMEOUT_DEFAULT;
		if (properties != null) {
			String lockTimeoutProperty = properties.getProperty(LOCK_TIMEOUT_PROPERTY);
			if (lockTimeoutProperty != null) {
				try {lockTimeout = Long.valueOf(lockTimeoutProperty);} catch (RuntimeException ee) {/* Ignore exception. */}
			}
		}
		// A missing, unparseable, zero or negative timeout falls back to 60000 ms.
		if (lockTimeout < 1L) lockTimeout = LOCK_TIMEOUT_DEFAULT;

		/* Initialize default ID:                                     */
		/* <es>Inicializar ID predeterminado</es>                     */
		uuid       = UUID.randomUUID();
		idDefault  = uuid.toString();
		id         = idDefault;
	}

	/**
	 * Encoding a string as hex string bytes.
	 * <es>Codificación de una string como bytes de strings hex</es>
	 */
	private String encode(String value) throws Exception {
		// Each byte becomes two lowercase hex digits; for example "/a" (0x2f 0x61) gives "2f61",
		// and a tab (0x09) is padded to "09".
		byte[] b = value.getBytes("UTF-8");
		StringBuilder result = new StringBuilder();
		for (int index = 0; index < b.length; index++) {
			String hh = Integer.toHexString(b[index]);
			int len = 2 - hh.length();
			while (len-- > 0) result.append('0');
			result.append(hh);
		}
		return result.toString();
	}

	/**
	 * Do destroy this context instance.
	 * <es>Hacer destruir esta instancia de contexto</es>
	 */
	@Override
	protected void doDestroy() {
		// Releases every nesting level, since one unlock only drops the count by one.
		try {
			while (isLocked()) {
				unlock();
			}
		} catch (LockException ee) {/* Ignore this exception. */}
		machine = null;
		super.doDestroy();
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.tibco.neo.machine.utilities.Context#abortMachine()
	 */
	@Override
	public void abortMachine() {
		abortMachine(true);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.tibco.neo.machine.utilities.LockMachineContext#abortMachine(boolean)
	 */
	@Override
	public void abortMachine(boolean clear) {
		synchronized (this) {
			checkDestroyed();

			/* Release the lock:                                      */
			/* <es>Libera el bloqueo</es>                             */
			try {
				// Releases the lock at every nesting level without writing anything. With clear
				// set, the cached model is also dropped so the next read reloads from disk.
				while (isLocked()) {
					unlock();
				}
			} catch (LockException ee) {/* Ignore this exception. */} finally {
				/* Should we flush the machine:                       */
				/* <es>Debemos vaciar la máquina</es>                 */
				if (clear) {
					machine = null;
					modified = 0L;
				}
			}
		}
	}

	/**
	 * Clearing the machine model.
	 * <es>Borrar el modelo de la máquina</es>
	 */
	@Override
	public void clearMachine() throws IllegalStateException {
		synchronized (this) {
			/* Check whether the machine is locked.               */
			/* <es>Comprueba si la máquina está bloqueada</es>    */
			if (lockCount <= 0) throw new IllegalStateException();
			// With machine null, the next readMachine reloads the file.
			machine = null;
			modified = 0L;
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.tibco.neo.machine.utilities.LockMachineContext#flushMachine()
	 */
	@Override
	public void flushMachine() throws BaseException {
		synchronized (this) {
			checkDestroyed();

			/* If we do have a legitimate lock, then perform flush.   */
			/* <es>Si tenemos un bloqueo legítimo, entonces realice el vaciado</es> */
			if (lockCount > 0) {
				// Only the outermost level writes. Inner levels just drop one count, so nested
				// update and flush pairs write once.
				if (lockCount == 1) {
					OutputStream output = null;
					try {
						// The model goes to the .tmp file first, and the machine file is replaced
						// only in commitOutputStream. A serialization exception skips both the
						// commit and the unlock below.
						output = getOutputStream();
						try {
							getMachineUtilities().serializeMachine(location, machine, output);
						} catch (IOException ee) {
							throw new LockIOException(getLocation(), ee, InternalMessageBundle.LOCK_MACHINE_CONTEXT_IMPL__SERIALIZE_ERROR, getLocation(), deriveFile(TMP_EXTENSION));
						}
					} finally {
						closeOutputStream(output);
					}
					commitOutputStream();
					modified = file.lastModified();
				}
				/* Release the lock:                                  */
				/* <es>Libera el bloqueo</es>                         */
				unlock();
			}
		}
	}

	@Override
	public String getID() {
		synchronized (this) {
			checkDestroyed();
			return id;
		}
	}

	@Override
	public URI getLocation() {
		synchronized (this) {
			checkDestroyed();
			return location;
		}
	}

	public int getLockCount() {
		synchronized (this) {
			checkDestroyed();
			return lockCount;
		}
	}

	public long getLockTimeout() {
		synchronized (this) {
			checkDestroyed();
			return lockTimeout;
		}
	}

	public boolean isLocked() {
		synchronized (this) {
			checkDestroyed();
			return lockCount > 0;
		}
	}

	public boolean isMachineChanged() {
		synchronized (this) {
			checkDestroyed();
			return machine == null || isModified();
		}
	}

	public boolean isModified() {
		synchronized (this) {
			checkDestroyed();
			// File.lastModified gives 0 for a missing file, so a missing file reads as unchanged
			// only when modified is also 0.
			long lastModified = file.lastModified();
			return lastModified != modified;
		}
	}

	public long getModified() {
		synchronized (this) {
			checkDestroyed();
			return modified;
		}
	}

	/**
	 * Reading the machine model.
	 * <es>Leyendo el modelo de la máquina</es>
	 */
	@Override
	public Machine readMachine() throws BaseException {
		synchronized (this) {
			checkDestroyed();

			/* If we do not have an up-to-date model or the disk file *
			/* is now different than when the model was initialized,  *
			/* then we start a locked read:                           *
			/* <es>Si no tenemos un modelo actualizado o el archivo del disco *
			/* ahora es diferente de cuando se inicializó el modelo,  *
			/* a continuación, iniciamos una lectura bloqueada:</es>  */
			if (machine == null || isModified()) {
				// The lock is held only while reading. The model is reloaded only when none is
				// cached or another writer has touched the file.
				lock();
				try {
					read();
				} finally {
					/* Release the lock:                              */
					/* <es>Libera el bloqueo</es>                     */
					unlock();
				}
			}

			return machine;
		}
	}

	@Override
	public void setID(String id) {
		synchronized (this) {
			checkDestroyed();
			// Null restores the random default instead of storing null.
			if (id == null) id = idDefault;
			this.id = id;
		}
	}

	@Override
	public void setLockTimeout(long milliseconds) {
		synchronized (this) {
			checkDestroyed();
			lockTimeout = milliseconds;
		}
	}

	/**
	 * Update the machine model.
	 * <es>Actualizar el modelo de la máquina</es>
	 */
	@Override
	public Machine updateMachine() throws BaseException {
		// This leaves the lock held. The caller releases it through flushMachine, or abortMachine
		// to discard changes.
		synchronized (this) {
			checkDestroyed();

			/* We now need to place our candidate lock on the machine  *
			/* file. We do this by LOCKING the file:                   *
			/* <es>Ahora necesitamos colocar nuestro bloqueo candidato en la máquina *
			/* expediente. Hacemos esto BLOQUEANDO el archivo</es>     */
			lock();

			/* If there is no machine or the machine is different now  *
			/* than when it was first read, then read the new content: *
			/* <es>Si no hay máquina o el tiempo es diferente a cuando se detectó por primera vez, *
			/* entonces lea el contenido nuevo</es>                    */
			if (lockCount == 1) {
				// Reloading happens only on the first level, so nested updates keep edits already
				// made to the in-memory model.
				if (machine == null || modified != file.lastModified()) 
				read();
			}

			return machine;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	private void read() throws BaseException {
		InputStream input = null;
		try {
			input = getInputStream();
			try {
				machine = getMachineUtilities().deserializeMachine(location, input);
			} catch (IOException ee) {
				throw new LockIOException(getLocation(), ee, InternalMessageBundle.LOCK_MACHINE_CONTEXT_IMPL__DESERIALIZE_ERROR, getLocation());
			}
			modified = file.lastModified();
		} finally {
			/* Close reader from machine file:                        */
			/* <es>Cerrar lector desde archivo de la máquina</es>     */
			closeInputStream(input);
		}
	}

	private InputStream getInputStream() throws LockIOException, UnlockedException {
		InputStream result = null;
		synchronized (this) {
			/* Assert we are locked:                                  */
			/* <es>Afirmamos que estamos bloqueados</es>              */
			assertLocked();

			/* Ensure directory is present:                           */
			/* <es>Asegúrese de que el directorio esté presente</es>  */
			File directory = file.getParentFile();
			// mkdirs is a no-op when the directory already exists.
			directory.mkdirs();

			/* Create an input stream for the machine file:           */
			/* <es>Cree una secuencia de entrada para el archivo de la máquina</es> */
			try {
				result = new BufferedInputStream(new FileInputStream(file));
			} catch (IOException ee) {
				throw new LockIOException(getLocation(), ee, InternalMessageBundle.LOCK_MACHINE_CONTEXT_IMPL__INPUT_STREAM_ERROR, getLocation());
			}
		}
		return result;
	}

	private void closeInputStream(InputStream input) throws UnlockedException {
		synchronized (this) {
			/* Assert we are locked:                                  */
			/* <es>Afirmamos que estamos bloqueados</es>              */
			assertLocked();
			/* Close the input stream:                                */
			/* <es>Cierra el flujo de entrada</es>                    */
			if (input != null) {try {input.close();} catch (Exception ee) {/* Ignore exception */}}
		}
	}

	private OutputStream getOutputStream() throws LockException, UnlockedException {
		OutputStream result = null;
		synchronized (this) {
			/* Assert we are locked:                                  */
			/* <es>Afirmamos que estamos bloqueados</es>              */
			assertLocked();

			/* Open the temporary file:                               */
			/* <es>Abre el archivo temporal</es>                      */
			File tmp = deriveFile(TMP_EXTENSION);
			try {
				// An existing .tmp left by an earlier failed write is truncated here.
				result = new BufferedOutputStream(new FileOutputStream(tmp));
			} catch (IOException ee) {
				throw new LockIOException(getLocation(), ee, InternalMessageBundle.LOCK_MACHINE_CONTEXT_IMPL__OUTPUT_STREAM_ERROR, getLocation(), tmp);
			}
		}
		return result;
	}

	private void closeOutputStream(OutputStream output) throws UnlockedException {
		synchronized (this) {
			/* Assert we are locked:                                  */
			/* <es>Afirmamos que estamos bloqueados</es>              */
			assertLocked();
			/* Close the output stream:                               */
			/* <es>Cierra el flujo de salida</es>                     */
			if (output != null) {try {output.close();} catch (Exception ee) {/* Ignore exception */}}
		}
	}

	private void commitOutputStream() throws LockIOException, UnlockedException {
		synchronized (this) {
			/* Assert we are locked:                                  */
			/* <es>Afirmamos que estamos bloqueados</es>              */
			assertLocked();

			/* Get the temporary file:                                */
			/* <es>Obtiene el archivo temporal</es>                   */
			File outputFile = deriveFile(TMP_EXTENSION);

			/* If the output file does not exist, just return (we had *
			/* an error during serialization):                        *
			/* <es>Si el archivo de salida no existe, solo regrese (tuvimos *
			/* un error durante la serialización)</es>                */
			if (!outputFile.exists()) return;

			/* Purge an load properties value for the number of backup *
			/* generations to keep:                                   */
			/* <es>Cargar valor de propiedades para eliminar el valor de respaldo*
			/* generaciones para mantener:</es>                       */
			int backups = BACKUP_FILES_DEFAULT;
			if (properties != null) {
				String property = properties.getProperty(BACKUP_FILES_PROPERTY);
				if (property != null) {
					// A non-numeric value keeps the default of 10. A negative one is clamped to 0
					// below.
					try {backups = Integer.valueOf(property);} catch (Exception ee) {/* Ignore exception */}
				}
			}
			if (backups < 0) backups = 0;

			/* Look throught existing backups for the first one       *
			/* available:                                             */
			/* <es>Buscar copias de seguridad existentes para el primero</es> *
			/* disponible:</es>                                       */
			for (int index = backups + 1; true; index++) {
				// This prunes backups beyond the kept count, walking upward until the first gap.
				// With backups = 3, .bk4, .bk5 and so on are removed until one is missing. Files
				// after a gap stay.
				File backupFile = deriveFile(new StringBuilder(BK_EXTENSION).append(index).toString());
				if (!backupFile.exists()) break;
				deleteFile(backupFile);
			}

			/* If backups are to be kept then rotate files:           */
			/* <es>Si las copias de seguridad se van a conservar, luego gire los archivos</es> */
			if (backups > 0) {
				/* Delete the last backup file:                       */
				/* <es>Elimina el último archivo de copia de seguridad</es> */
				File lastFile = deriveFile(new StringBuilder(BK_EXTENSION).append(backups).toString());
				// This rotates the backups. With backups = 3, .bk3 is deleted, .bk2 becomes .bk3,
				// .bk1 becomes .bk2, and the current file becomes .bk1. With backups = 0, the old
				// file is simply deleted.
				deleteFile(lastFile);
				/* Rename all the backup file:                        */
				/* <es>Cambia el nombre de todo el archivo de respaldo</es> */
				for (int index = backups; index > 1; index--) {
					File currentFile = deriveFile(new StringBuilder(BK_EXTENSION).append(index - 1).toString());
					if (currentFile.exists()) renameTo(currentFile, lastFile);
					lastFile = currentFile;
				}
				lastFile = deriveFile(BK_EXTENSION + String.valueOf(1));
				if (file.exists()) renameTo(file, lastFile);
			}

			/* Delete the main file:                                  */
			/* <es>Eliminar el archivo principal</es>                 */
			deleteFile(file);

			/* Rename the output file to the main file:               */
			/* <es>Cambie el nombre del archivo de salida al archivo principal</es> */
			renameTo(outputFile, file);

			/* Save the last modified value which we will use to      *
			/* detect changes to the file:                            */
			/* <es>Guarde el último valor modificado que usaremos</es> *
			/* detectar cambios en el archivo:</es>                   */
			long lastModified = modified;
			// Other contexts detect changes only by the timestamp differing from what they
			// recorded. A coarse filesystem clock could give the new file the same timestamp as
			// the old one and hide the write.
			modified = file.lastModified();
			/* If for some reason the timestamp did not change, then *
			/* keep attempting to nudge the time stamp:               */
			/* <es>Si por alguna razón la marca de tiempo no cambió, entonces *
			/* sigue intentando empujar la marca de tiempo:</es>      */
			if (modified == lastModified) {
				// This nudges the timestamp to the current time every 250 ms, for at most about 2
				// seconds, until it differs from the previous value.
				long limit = System.currentTimeMillis() + 2000L;
				while (true) {
					if (modified != lastModified) break;
					/* Wait for a short period of time to allow the   */
					/* <es>Espere un corto período de tiempo para permitir que el</es> */
					/* timestamp to be modified by the operationg system: */
					/* <es>marca de tiempo que se modificará por el sistema operativo:</es> */
					try {Thread.sleep(250L);} catch (InterruptedException ee) {/* Not important: ignore this exception. */}
					long now = System.currentTimeMillis();
					file.setLastModified(now);
					modified = file.lastModified();
					if (now > limit) break;
				}
			}

			/* Verify the file exists:                                */
			/* <es>Verifica que el archivo existe</es>                */
			if (!file.exists()) throw new LockIOException(location, null, InternalMessageBundle.LOCK_MACHINE_CONTEXT_IMPL__FILE_MISSING_ERROR, getLocation());
		}
	}

	private void lock() throws LockException {
		synchronized (this) {

			/* If we already have a lock, just return:                */
			/* <es>Si ya tenemos un bloqueo, solo regresa</es>        */
			if (lockCount > 0) {
				// Reentrant: a context that already holds the lock only counts another level.
				lockCount++;
				return;
			}

			/* Now we will attempt to get an exclusive lock. We do    *
			/* this in a loop until we get the exclusive lock or the  *
			/* lock timeout limit is exceeded:                        */
			/* <es>Ahora intentaremos obtener un bloqueo exclusivo. Hacemos *
			/* esto en un bucle hasta que obtengamos el bloqueo exclusivo o el *
			/* se excedió el límite de tiempo de bloqueo:</es>        */
			boolean success = false;
			try {
				MBeanServer server = ManagementFactory.getPlatformMBeanServer();
				// The do/while makes at least one attempt even with a tiny timeout. Each continue
				// below jumps to this time check, so a failed step is retried only while time
				// remains.
				long limit = System.currentTimeMillis() + lockTimeout;
				boolean first = true;
				do {

					/* Sleep for a while to allow things to quiete down. */
					/* <es>Duerme un rato para dejar que las cosas se callen.</es> */
					if (first) {first = false;} else {
						// Attempts after the first are spaced one second apart.
						try {Thread.sleep(1000L);} catch (Exception ee) {/* This sleep does not need to be exact. */}
					}

					/* Register MBean:                                */
					/* <es>MBean de registro</es>                     */
					if (lockInstance == null) {try {
						// The first gate is within this JVM. Registration fails while another
						// context on the same file holds the name, and FileLock cannot arbitrate
						// between channels of one JVM.
						lockInstance = server.registerMBean(this, lockName);
					} catch (Exception ee) {/* ignore	*/; continue;}}

					synchronized (this) {

						/* Open the lock file:                            */
						/* <es>Abra el archivo de bloqueo</es>            */
						if (lockFile == null) {try {
							lockFile = new RandomAccessFile(fileLock, MODE_READ_WRITE);
						} catch (Exception ee) {/* Ignore */; continue;}}

						if (lockLock == null) {try {
							/* Lock the file, only marking one byte:          */
							/* <es>Bloquea el archivo, solo marcando un byte:</es> */
							FileChannel channel = lockFile.getChannel();
							// This takes an exclusive lock on byte 0 only. tryLock returns null
							// when another process holds it, and throws
							// OverlappingFileLockException when this JVM does; both lead to a
							// retry.
							lockLock = channel.tryLock(0L, 1L, false);
						} catch (Exception ee) {/* Ignore exception */}
						if (lockLock == null) {
							try {
								// The handle is closed so that the next round reopens the file
								// from scratch.
								lockFile.close();
							} catch (IOException ee) {/* Ignore exception */} finally {
								lockFile = null;
							}
							continue;
						}}
					}

					/* Write the lock data:                           */
					/* <es>Escribe los datos de bloqueo</es>          */
					try {
						// Layout is byte 0, then uuid and id as writeUTF strings (a 2-byte length
						// plus the text). The 36-character uuid fills bytes 1 to 38. The file is
						// not truncated, but readers only read the two strings.
						lockFile.writeByte(0);
						lockFile.writeUTF(uuid.toString());
						lockFile.writeUTF(id != null ? id : EMPTY);
					} catch (Exception ee) {
						clearLock();
						throw new LockFailedException(getLocation(), getID(), ee, InternalMessageBundle.LOCK_MACHINE_CONTEXT_IMPL__UPDATE_LOCK_ERROR, getLocation(), fileLock);
					}

					/* Create shutdown hook for lock:                 */
					/* <es>Crear enganche de apagado para el bloqueo</es> */
					try {
						// If the JVM exits while the lock is held, the hook clears it and deletes
						// the .lck and .tmp files.
						Thread hook = new Thread(new Runnable() {
							@Override
							public void run() {
								lockHook();
							}
						});
						Runtime.getRuntime().addShutdownHook(hook);
						lockHook = hook;
					} catch (Exception ee) {/* Ignore this exception */}

					// This is set only after every step succeeded. A LockFailedException from
					// writing the data therefore passes through the finally untouched.
					lockCount = 1;
					success = true;

					/* We are done:                                   */
					/* <es>Terminamos</es>                            */
					break;
				} while (System.currentTimeMillis() < limit);

			} finally {
				/* Return a result if not in an exception state:      */
				/* <es>Devuelve un resultado si no se encuentra en un estado de excepción</es> */
				if (success) return;
			}

			/* If we are here, then we timed out aquiring the lock. It   */
			/* is possible that EVERYTHING is correct and that we  did   */
			/* get it, but just took too long. However, this should not  */
			/* be:                                                       */
			/* <es>Si estamos aquí, expiramos aquirir el bloqueo. Es   */
			/* es posible que TODO sea correcto y que lo hemos  */
			/* lo obtuve, pero tardó demasiado. Sin embargo, esto no debe  */
			/* ser:</es>                                                 */
			clearLock();

			/* Now, try to discover who owns the lock. This often also   */
			/* will mean that the lock usage has not been done           */
			/* conventionally. An interesting case involves platforms   */
			/* where the kernel controls file locks and does not understand */
			/* a local JVM instance has been assigned a lock and will   */
			/* report that the locks are held:                           */
			/* <es>Ahora, trata de descubrir quién es el dueño del bloqueo. Esto suele ser también <*/
			/* significará que el uso de bloqueo no se ha realizado <*/ 
			/* convencionalmente.un caso interesante involucra plataformas  */
			/* donde el kernel controla los bloqueos de archivos y no entiende <*/
			/* Se ha asignado una instancia local de JVM y un bloqueo.  */
			/* <es>informará que los bloqueos están en su lugar:</es>    */
			Object[] owner = readLock();
			// Our MBean is gone after clearLock, so the owner is read either through another
			// context in this JVM or from the file directly.
			String lockID;
			if ((lockID = parseLockID(owner)) != null) {
				// An owner with an empty ID yields null here, which leads to the generic failure
				// below.
				throw new LockFailedException(getLocation(), lockID, null, InternalMessageBundle.LOCK_MACHINE_CONTEXT_IMPL__LOCK_FAILED_LOCKER_ERROR, getLocation(), lockID);
			}
			/* Literally everything seems correct, so we use a generic   */
			/* exception:                                                */
			/* <es>Literalmente todo parece correcto, así que usamos un genérico <*/
			/* <es>excepción:</es>                                       */
			throw new LockFailedException(getLocation(), lockID, null, InternalMessageBundle.LOCK_MACHINE_CONTEXT_IMPL__LOCK_FAILED_ERROR, getLocation());
		}
	}

	private void unlock() throws UnlockedException {
		synchronized (this) {
			/* If lock count is zero or less, report it:              */
			/* <es>Si el recuento de bloqueo es cero o menos, lo informa</es> */
			if (lockCount <= 0) {
				throw new UnlockedException(getLocation(), null, InternalMessageBundle.LOCK_MACHINE_CONTEXT_IMPL__UNLOCKED_ERROR, getLocation());
			}

			/* Read the lock:                                         */
			/* <es>Lee el bloqueo</es>                                */
			Object[] owner = readLock();
			// lockUUID is null when the owner could not be read. That case is treated like a
			// foreign owner.
			UUID lockUUID = parseLockUUID(owner);

			/* If the lock does not belong to us, then just forget it. */
			/* <es>Si el bloqueo no nos pertenece, entonces solo olvídalo.</es> */
			if (!uuid.equals(lockUUID)) {
				// Someone else holds the lock now, so every nesting level is dropped at once and
				// the local handles are released.
				clearLock();
				/* Return with no exception: this is an odd case, but we  *
				/* really want to return as if unlock worked:            */
				/* <es>Regrese sin excepción: este es un caso extraño, pero <*/
				/* <es>Realmente queremos regresar como si se desbloqueara:</es> */
				return;
			}

			/* Decrement count:                                       */
			/* <es>Contador de decrementos</es>                       */
			lockCount--;

			/* If ready to release the lock:                          */
			/* <es>Si está listo para liberar el bloqueo</es>         */
			if (lockCount <= 0) {
				// At final release the leftover .tmp is removed, and the timestamp is recorded so
				// our own write does not look like an outside change.
				try {deleteFile(deriveFile(TMP_EXTENSION));} catch (LockIOException ee) {/* Ignore */}
				modified = file.lastModified();
				clearLock();
			}
		}
	}

	private void assertLocked() throws UnlockedException {
		synchronized (this) {

			/* If we do not have a lock, report it:                   */
			/* <es>Si no tenemos un bloqueo, lo informa:</es>         */
			if (lockCount <= 0) {
				throw new UnlockedException(getLocation(), null, InternalMessageBundle.LOCK_MACHINE_CONTEXT_IMPL__UNLOCKED_ERROR, getLocation());
			}

			/* Read the lock:                                         */
			/* <es>Lee el bloqueo</es>                                */
			Object[] owner = readLock();
			// Each stream step rereads the owner from the lock file, so a lock taken over
			// mid-operation stops the read or write with BrokenLockException.
			String lockID = parseLockID(owner);
			UUID lockUUID = parseLockUUID(owner);

			/* If the lock does not belong to us, then report a broken */
			/* lock exception:                                         */
			/* <es>Si el bloqueo no nos pertenece, entonces informe uno roto<*/
			/* <es>cerradura excepción:</es>                           */
			if (!uuid.equals(lockUUID)) {
				throw new BrokenLockException(getLocation(), getID(), null, InternalMessageBundle.LOCK_MACHINE_CONTEXT_IMPL__BROKEN_LOCK_ERROR, getLocation(), getID(), lockID);
			}
		}
	}

	private void clearLock() {
		// The file lock is released before its file is closed. The MBean is unregistered last, so
		// another context in this JVM can pass the registration gate only after the file lock is
		// gone.
		lockCount = 0;

		if (lockHook != null) {
			// removeShutdownHook throws while the JVM is already shutting down. It is ignored so
			// that cleanup from the hook itself goes on.
			try {Runtime.getRuntime().removeShutdownHook(lockHook);} catch (Exception ee) {/* Ignore this exception */}
			lockHook = null;
		}

		synchronized (this) {
			if (lockLock != null) {
				try {lockLock.release();} catch (Exception ee) {/* Ignore this exception */}
				lockLock = null;
			}

			if (lockFile != null) {
				try {lockFile.close();} catch (Exception ee) {/* Ignore this exception */}
				lockFile = null;
			}
		}

		if (lockInstance != null) {try {
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			server.unregisterMBean(lockName);
		} catch (Exception ee) {/* Ignore */} finally {
			lockInstance = null;
		}}
	}

	private Object[] readLock() {
		Object[] result = (Object[])null;
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		boolean unregister = false;
		try {try {
			// Whichever context is registered under lockName answers. If none is, this object
			// registers just long enough to read the file, then unregisters in the finally. Any
			// other error returns null.
			while (true) {
				try {
					result = (Object[])server.getAttribute(lockName, LOCK_OWNER);
					break;
				} catch (InstanceNotFoundException ee) {
					try {
						server.registerMBean(this, lockName);
						unregister = true;
					} catch (InstanceAlreadyExistsException eee) {/* Registered meanwhile: read again. */}
				}
			}

		} catch (Exception ee) {/* Ignore */}
		} finally {
			if (unregister) try {server.unregisterMBean(lockName);} catch (Exception ee) {/* Ignore */}
		}
		return result;
	}

	private UUID parseLockUUID(Object[] owner) {
		UUID result = null;
		// A valid owner is exactly {UUID, String}, as built by dynamicGetLockOwner. Anything else
		// yields null.
		if (owner != null && owner.length == 2) {
			if (owner[0] instanceof UUID) result = (UUID)owner[0];
		}
		return result;
	}

	private String parseLockID(Object[] owner) {
		String result = null;
		if (owner != null && owner.length == 2) {
			if (owner[1] instanceof String) {
				result = (String)owner[1];
				// An empty ID is what lock writes for a null id, so it is reported as no ID.
				if (result.length() <= 0) result = null;
			}
		}
		return result;
	}

	private void lockHook() {
		synchronized (this) {
			/* Check to see if the hook was effective/engaged:        */
			/* <es>Compruebe si el gancho fue efectivo/comprometido</es> */
			if (lockHook != null) {
				/* Cleanup:                                           */
				/* <es>Limpieza</es>                                  */
				clearLock();
				// clearLock has just nulled lockHook, so both deletes run whenever the hook was
				// still engaged on entry.
				try {deleteFile(fileLock);} catch (LockIOException ee) {/* Ignore */}
				try {deleteFile(deriveFile(TMP_EXTENSION));} catch (LockIOException ee) {/* Ignore */}
				lockHook = null;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////////////////////////
	// DynamicMBean
	///////////////////////////////////////////////////////////////////////////

	@Override
	public MBeanInfo getMBeanInfo() {
		MBeanInfo result = new MBeanInfo(
				CLASS_NAME,
				null,
				new MBeanAttributeInfo[] {
						new MBeanAttributeInfo(
								LOCK_OWNER,
								Object[].class.getName(),
								null,
								true,
								false,
								false),
				},
				null,
				null,
				null);
		return result;
	}

	@Override
	public Object getAttribute(String key) throws AttributeNotFoundException, MBeanException, ReflectionException {
		Object result = null;
		// Any key other than LockOwner returns null rather than throwing.
		if (LOCK_OWNER.equals(key)) result = dynamicGetLockOwner();
		return result;
	}

	@Override
	public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
		/* We do not yet implement attribute set:                     */
		/* <es>No implementamos aún conjunto de atributos:</es>       */
	}

	@Override
	public AttributeList getAttributes(String[] keys) {
		AttributeList result = new AttributeList();
		int imax = keys != null ? keys.length : 0;
		for (int index = 0; index < imax; index++) {
			String key = keys[index];
			if (key != null) try {
				Object value = getAttribute(keys[index]);
				result.add(new Attribute(key, value));
			} catch (AttributeNotFoundException | MBeanException | ReflectionException ee) {/* Ignore. */}
		}
		return result;
	}

	@Override
	public AttributeList setAttributes(AttributeList attributes) {
		/* We do not yet implement set attributes:                    */
		/* <es>No implementamos aún establecer atributos:</es>        */
		return null;
	}

	@Override
	public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
		/* We do not permit and action invocations.                   */
		/* <es>No permitimos y acciones.</es>                         */
		return null;
	}

	private Object dynamicGetLockOwner() {
		Object[] result = (Object[])null;
		synchronized (this) {
			// While we hold the lock, our own handle is reused. Otherwise the file is opened
			// read-only and closed afterwards.
			RandomAccessFile random = lockFile;
			try {
				if (random == null) random = new RandomAccessFile(fileLock, MODE_READ);
				// Position 1 skips the locked byte. On platforms with mandatory file locks,
				// another process could not read that byte.
				random.seek(1L);
				UUID uuid = UUID.fromString(random.readUTF());
				String id = random.readUTF();
				result = new Object[] {uuid, id};
			} catch (IOException ee) {/* Ignore. */} finally {
				if (random != null && random != lockFile) {
					try {random.close();} catch (IOException ee) {/* Ignore this exception */}
				}
			}
		}
		return result;
	}

	///////////////////////////////////////////////////////////////////////////
	// Utilities
	///////////////////////////////////////////////////////////////////////////

	private File deriveFile(String extension) {
		// This appends the suffix to the whole path, e.g. "machine.xml" with ".lck" gives
		// "machine.xml.lck".
		return new File(new StringBuilder(file.getPath()).append(extension).toString());
	}

	private void deleteFile(File file) throws LockIOException {
		if (file == null) return;

		/* Erase the old file a few times before giving up:       */
		/* <es>Borra el archivo antiguo unas cuantas veces antes de rendirse</es> */
		for (int index = 0; index < 8; index++) {
			// A file that is already missing counts as deleted. Otherwise up to 8 tries are made
			// 250 ms apart, about 2 seconds in all, before throwing.
			if (!file.exists() || file.delete()) break;
			/* Wait before retrying:                              */
			/* <es>Espera antes de reintentar:</es>               */
			try {Thread.sleep(250L);} catch (Throwable ee) {/* Ignore */}
		}

		/* If the file exists, then create a detailed exception:  */
		/* <es>Si el archivo existe, crea una excepción detallada:</es> */
		if (file.exists()) {
			throw new LockIOException(getLocation(), null, InternalMessageBundle.LOCK_MACHINE_CONTEXT_IMPL__DELETE_ERROR, getLocation(), file);
		}
	}

	private void renameTo(File srcFile, File dstFile) throws LockIOException {
		/* Rename the source file to the destination name:        */
		/* <es>Cambia el nombre del archivo de origen al nombre de destino</es> */
		int maxTries = 25;
		// Up to 25 tries are made 50 ms apart, with a collection in between so handles held by
		// unreachable streams can be finalized before the next try.
		for (int index = 0; index < maxTries; index++) {
			/* Attempt to rename:                                     */
			/* <es>Intento de cambiar de nombre</es>                  */
			if (srcFile.renameTo(dstFile)) return;
			/* Activate the finalization chain:                       */
			/* <es>Activar la cadena de finalización:</es>         */
			System.gc();
			try {Thread.sleep(50L);} catch (InterruptedException ee) {/* Ignore */}
		}
		/* We were not able to rename:                                */
		/* <es>No pudimos cambiar de nombre:</es>                     */
		throw new LockIOException(getLocation(), null, InternalMessageBundle.LOCK_MACHINE_CONTEXT_IMPL__RENAME_ERROR, getLocation(), srcFile, dstFile);
	}

}
