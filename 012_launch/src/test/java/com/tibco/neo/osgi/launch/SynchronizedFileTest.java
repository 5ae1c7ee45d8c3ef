/*
 * Exercises SynchronizedFile on a real temporary file through the cycle lock, get an output
 * stream, write, close it, commit it, unlock. The first test checks that writing without the lock
 * throws, that a second instance on the same URI cannot take a lock the first holds, and that
 * three commits with two configured backups leave the newest text in the file, the two before it
 * in .bk1 and .bk2, and no .tmp. The second test checks nested locking, that uncommitted output is
 * dropped, and that a lock record rewritten by someone else breaks the lock.
 */
package com.tibco.neo.osgi.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SynchronizedFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Writes need the lock, a second owner cannot lock, each commit keeps the configured number of backups. */
	@Test
	public void lockCommitAndBackups() throws Exception {
		File model = tmp.newFile("model.xmi");
		Files.write(model.toPath(), "v0".getBytes(StandardCharsets.UTF_8));
		// The sibling ".prp" file sets two backups. The test expects rotation: commit v1 gives
		// bk1=v0; v2 gives bk1=v1 and bk2=v0; v3 gives bk1=v2 and bk2=v1, and v0 is dropped.
		Files.write(new File(model.getPath() + ".prp").toPath(), "backupFiles=2".getBytes(StandardCharsets.UTF_8));
		SynchronizedFile file = new SynchronizedFile(model.toURI());
		try {
			file.getOutputStream();
			fail();
		} catch (UnlockedException expected) {
		}
		for (int i = 1; i <= 3; i++) {
			file.lock();
			if (i == 1) {
				SynchronizedFile other = new SynchronizedFile(model.toURI());
				// A zero timeout makes lock fail at once instead of waiting while file still holds
				// the lock.
				other.setLockTimeout(0);
				try {
					other.lock();
					fail();
				} catch (LockFailedException expected) {
				}
			}
			OutputStream out = file.getOutputStream();
			out.write(("v" + i).getBytes(StandardCharsets.UTF_8));
			file.closeOutputStream(out);
			file.commitOutputStream();
			file.unlock();
		}
		assertEquals("v3", read(model));
		assertEquals("v2", read(new File(model.getPath() + ".bk1")));
		assertEquals("v1", read(new File(model.getPath() + ".bk2")));
		assertFalse(new File(model.getPath() + ".bk3").exists());
		assertFalse(new File(model.getPath() + ".tmp").exists());
	}

	/** Locks nest per owner; output not committed is dropped at the last unlock; a lock record taken over breaks the lock. */
	@Test
	public void nestedLocksDropUncommittedOutputAndDetectABrokenLock() throws Exception {
		File model = tmp.newFile("model.xmi");
		Files.write(model.toPath(), "v0".getBytes(StandardCharsets.UTF_8));
		SynchronizedFile file = new SynchronizedFile(model.toURI());
		file.lock();
		// Taken twice by the same owner, the lock needs two unlocks, as the asserts after the
		// first unlock show.
		file.lock();
		OutputStream out = file.getOutputStream();
		out.write('x');
		file.closeOutputStream(out);
		file.unlock();
		assertTrue(file.isLocked());
		file.unlock();
		// The 'x' was closed but never committed, so the last unlock discards it and the model
		// keeps v0.
		assertEquals("v0", read(model));
		assertFalse(new File(model.getPath() + ".tmp").exists());
		try {
			file.unlock();
			fail();
		} catch (UnlockedException expected) {
		}

		file.lock();
		// Skips the first byte and overwrites the rest of the record with a new id and owner name,
		// so the next write sees a lock that is no longer its own.
		try (RandomAccessFile record = new RandomAccessFile(model.getPath() + ".lck", "rw")) {
			record.seek(1);
			record.writeUTF(UUID.randomUUID().toString());
			record.writeUTF("other owner");
		}
		try {
			file.getOutputStream();
			fail();
		} catch (BrokenLockException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("held by other owner"));
		}
		// Unlocking still succeeds on a broken lock and leaves the file unlocked.
		file.unlock();
		assertFalse(file.isLocked());
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
