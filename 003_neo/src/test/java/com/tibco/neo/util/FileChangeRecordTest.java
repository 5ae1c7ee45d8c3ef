/*
 * Drives FileChangeRecord through update, delete, rename, new-file and replace changes, then
 * passes the records to ChangeRecord to roll back or commit them. After each step it checks what
 * is left in the temporary folder. changeAll makes one record per kind of change and performs any
 * change that the record call does not make itself, right after recording it. The write and read
 * helpers use UTF-8.
 */
package com.tibco.neo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;

/** File change records commit and roll back. */
public class FileChangeRecordTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void commitAndRollBack() throws Exception
	{
		File dir = tmp.getRoot();
		File updated = write(new File(dir, "a.txt"), "old");
		File deleted = write(new File(dir, "b.txt"), "b");
		File renamed = write(new File(dir, "c.txt"), "c");
		File created = new File(dir, "new/d.txt");

		List<ChangeRecord> records = changeAll(updated, deleted, renamed, created);
		// Rollback restores "old" in a.txt, brings back b.txt and c.txt, and removes both c2.txt
		// and the new d.txt.
		ChangeRecord.handleFailureWithThrow(records);
		assertEquals("old", read(updated));
		assertTrue(deleted.exists() && renamed.exists());
		assertFalse(created.exists() || new File(dir, "c2.txt").exists());

		records = changeAll(updated, deleted, renamed, created);
		// The rollback restored the starting tree, so the same four changes can be applied again,
		// this time to be committed.
		ChangeRecord.handleSuccess(records);
		assertEquals("new", read(updated));
		assertFalse(deleted.exists() || renamed.exists());
		assertTrue(created.exists());
		// Commit leaves no backups behind.
		String[] names = dir.list();
		Arrays.sort(names);
		// The "new" entry is the folder created for d.txt; b.txt and c.txt are gone for good.
		assertArrayEquals(new String[] {"a.txt", "c2.txt", "new"}, names);

		// A bare file name, with no folder, is backed up and restored beside itself.
		File bare = write(new File("fcr-bare.txt"), "old");
		try {
			File sub = tmp.newFolder("sub");
			// The other three files go in a fresh folder, because the committed round left c2.txt
			// and new/d.txt in the root.
			records = changeAll(bare, write(new File(sub, "b.txt"), "b"), write(new File(sub, "c.txt"), "c"), new File(sub, "new/d.txt"));
			ChangeRecord.handleFailureWithThrow(records);
			assertEquals("old", read(bare));
		} finally {
			// The bare file lives in the working directory, outside the temporary folder, so it
			// must be deleted here.
			bare.delete();
		}
	}

	private static List<ChangeRecord> changeAll(File updated, File deleted, File renamed, File created) throws Exception
	{
		List<ChangeRecord> records = new ArrayList<ChangeRecord>();
		FileChangeRecord r = new FileChangeRecord();
		// The record is made before the new content is written, so rollback can put back "old".
		r.updateFile(updated);
		write(updated, "new");
		records.add(r);
		r = new FileChangeRecord();
		r.deleteFile(deleted);
		records.add(r);
		r = new FileChangeRecord();
		r.renameFile(renamed, new File(renamed.getParentFile(), "c2.txt"));
		records.add(r);
		r = new FileChangeRecord();
		// The folder must exist first; setupNewFile takes the folder rather than the file, and
		// d.txt is written after it.
		FileUtils.maybeCreateFolder(created.getParentFile());
		r.setupNewFile(created.getParentFile());
		write(created, "d");
		records.add(r);
		return records;
	}

	private static File write(File f, String text) throws Exception
	{
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	private static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** Replace moves the original aside and rollback restores it; a delete that cannot be undone is reported under the original error. */
	@Test
	public void replaceRollbackAndFailedRollback() throws Exception
	{
		File replaced = write(new File(tmp.getRoot(), "r.txt"), "old");
		FileChangeRecord replace = new FileChangeRecord();
		// After this call the original is gone from its path, as the next assert shows, so "new"
		// is written to a free name.
		replace.replaceFile(replaced);
		assertFalse(replaced.exists());
		write(replaced, "new");
		File deleted = write(new File(tmp.getRoot(), "d.txt"), "d");
		FileChangeRecord delete = new FileChangeRecord();
		delete.deleteFile(deleted);
		// The delete record's backup is the file name plus ".tmp0"; removing it means that record
		// can no longer be rolled back.
		File backup = new File(tmp.getRoot(), "d.txt.tmp0");
		assertTrue(backup.delete());

		BaseException original = new BaseException(UtilMessageBundle.FILE_MISSING_FOLDER, new IOException("io"));
		// The replace record is still rolled back even though the delete record before it fails.
		// The result is a ContainingException that wraps the original error.
		BaseException e = ChangeRecord.handleFailureWithThrow(new ArrayList<ChangeRecord>(Arrays.asList(delete, replace)), original);
		assertEquals("old", read(replaced));
		assertTrue(e instanceof ContainingException);
		// The message shows the original text, then the rollback failure as a child, then the
		// original cause.
		assertEquals("No folder was given.: Rollback could not restore or remove the file " + backup + ".: java.io.IOException: io", e.getMessage());
	}
}
