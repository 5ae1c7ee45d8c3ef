/*
 * Records file-system changes (creating, updating, replacing, deleting and renaming files) so that
 * each can later be committed or undone as one unit of a change transaction. Each operation method
 * keeps the prior state under a sibling temporary name and stores the paths involved in fields of
 * its own kind. onSuccess then deletes those temporaries and clears the fields, while onFailure
 * moves them back and reports problems through setRollbackFailureException. The operation methods
 * must run before either callback, and a change is marked in its fields only once its operation
 * has succeeded, so a failed operation leaves nothing for rollback to undo.
 */
package com.tibco.neo.util;

import com.tibco.neo.exception.BaseException;

import java.io.File;
import java.io.IOException;

/**
 * Holds one change of each kind at most: calling the same operation twice on one record overwrites
 * the paths stored by the first call.
 */
public class FileChangeRecord extends ChangeRecord {
  /**
   * A file the transaction creates; rollback deletes it and commit simply forgets it.
   */
  private File newFile;
  /**
   * originalFile being non-null marks that backupFile holds the earlier content of that path and
   * must be restored on rollback or deleted on commit.
   */
  private File originalFile, backupFile;
  /**
   * renameSource and renameTarget are set only after a rename succeeds; sourceTemp holds the
   * source moved aside after a cross-folder copy, targetTemp an earlier target moved aside, and
   * both null means a plain rename took place.
   */
  private File renameTarget, renameSource, sourceTemp, targetTemp;
  /**
   * The deleted path and the name its content was renamed to; the content is only hidden, never
   * removed, until commit.
   */
  private File deletedFile, deletedBackup;

  public void setupNewFile(File newFile) {
    this.newFile = newFile;
  }

  /**
   * Copies rather than moves, so the original stays in place for the caller to edit; a path that
   * does not exist yet is recorded as a new file so rollback deletes it.
   */
  public void updateFile(File file) throws BaseException {
    if (file.exists()) {
      originalFile = file;
      // Picks the first free backup name, for example report.txt.old.tmp0, then
      // report.txt.old.tmp1 if that one is taken.
      int i = 0;
      do {
        backupFile = new File(file.getParentFile(), file.getName() + ".old.tmp" + i++);
      }
      while (backupFile.exists());

      try {
        FileUtils.copyFile(originalFile, backupFile);
      }
      catch (IOException e) {
        String source = originalFile.getAbsolutePath();
        // Cleared so onFailure does not try to restore from a backup that was never written.
        originalFile = null;
        throw new BaseException(UtilMessageBundle.FILE_CHANGE_UPDATE_ERROR, new Object[]{source, backupFile.getAbsolutePath()}, e);
      }
    }
    else {
      setupNewFile(file);
    }
  }

  /**
   * Moves the original to the backup name, freeing the path for the caller to write a completely
   * new file there.
   */
  public void replaceFile(File file) throws BaseException {
    if (file.exists()) {
      originalFile = file;
      int i = 0;
      do {
        backupFile = new File(file.getParentFile(), file.getName() + ".old.tmp" + i++);
      }
      while (backupFile.exists());

      if (!file.renameTo(backupFile)) {
        String source = originalFile.getAbsolutePath();
        originalFile = null;
        throw new BaseException(UtilMessageBundle.FILE_CHANGE_REPLACE_ERROR, new Object[]{source, backupFile.getAbsolutePath()});
      }
    }
    else {
      setupNewFile(file);
    }
  }

  /**
   * Deleting is a rename to a sibling .tmp name so rollback can rename it back; a missing file
   * records nothing.
   */
  public void deleteFile(File file) throws BaseException {
    if (file.exists()) {
      deletedFile = file;
      int i = 0;
      do {
        deletedBackup = new File(file.getParentFile(), file.getName() + ".tmp" + i++);
      }
      while (deletedBackup.exists());

      if (!deletedFile.renameTo(deletedBackup)) {
        String source = deletedFile.getAbsolutePath();
        deletedFile = null;
        throw new BaseException(UtilMessageBundle.FILE_CHANGE_DELETE_ERROR, new Object[]{source, deletedBackup.getAbsolutePath()});
      }
    }
  }

  // rename the file
  public void renameFile(File source, File dest) throws BaseException {
    File tmp = null;

    // Takes the multi-step route only on Windows and only when the target already exists or lies
    // in another folder; otherwise a single rename suffices.
    if (File.pathSeparator.equals(";") && (dest.exists() || !source.getAbsoluteFile().getParentFile().equals(dest.getAbsoluteFile().getParentFile()))) {
      // on Windows, move an existing target aside to a temporary file first

      if (dest.exists()) {
        int i = 0;
        do {
          tmp = new File(dest.getParentFile(), dest.getName() + ".tmp" + i++);
        }
        while (tmp.exists());

        try {
          // Moves the existing target aside so the rename or copy has a free path, and keeps it
          // for rollback.
          FileUtils.simpleRenameFile(dest, tmp);
        }
        catch (BaseException e) {
          throw new BaseException(UtilMessageBundle.FILE_CHANGE_RENAME_ERROR, new Object[]{source, dest}, e);
        }
      }

      // Across folders the move is done as a timestamp-preserving copy followed by moving the
      // source to a temp name, so both halves can still be undone.
      if (!source.getAbsoluteFile().getParentFile().equals(dest.getAbsoluteFile().getParentFile())) {
        try {
          FileUtils.copyFile(source, dest, true);
        }
        catch (Exception e) {
          // Removes any partial copy and puts the earlier target back before reporting the
          // failure.
          FileUtils.removeAll(dest);
          if (tmp != null) {
            try {
              FileUtils.simpleRenameFile(tmp, dest);
            }
            catch (BaseException fe) {
              throw new BaseException(UtilMessageBundle.FILE_CHANGE_ROLLBACK_RENAME_ERROR, new Object[]{source, dest}, fe);
            }
          }
          throw new BaseException(UtilMessageBundle.FILE_CHANGE_RENAME_ERROR, new Object[]{source, dest}, e);
        }

        File sourceBackup;
        int i = 0;
        do {
          sourceBackup = new File(source.getParentFile(), source.getName() + ".tmp" + i++);
        }
        while (sourceBackup.exists());

        try {
          FileUtils.simpleRenameFile(source, sourceBackup);
        }
        catch (BaseException e) {
          FileUtils.removeAll(dest);
          if (tmp != null) {
            try {
              FileUtils.simpleRenameFile(tmp, dest);
            }
            catch (BaseException fe) {
              throw new BaseException(UtilMessageBundle.FILE_CHANGE_ROLLBACK_RENAME_ERROR, new Object[]{source, dest}, fe);
            }
          }
          throw new BaseException(UtilMessageBundle.FILE_CHANGE_RENAME_ERROR, new Object[]{source, dest}, e);
        }
        // Recorded only after the source has been moved aside; the temp copy is kept until commit
        // or rollback.
        sourceTemp = sourceBackup;
      }
      else {
        try {
          FileUtils.simpleRenameFile(source, dest);
        }
        catch (BaseException e) {
          if (tmp != null) {
            try {
              FileUtils.simpleRenameFile(tmp, dest);
            }
            catch (BaseException fe) {
              throw new BaseException(UtilMessageBundle.FILE_CHANGE_ROLLBACK_RENAME_ERROR, new Object[]{source, dest}, fe);
            }
          }
          throw new BaseException(UtilMessageBundle.FILE_CHANGE_RENAME_ERROR, new Object[]{source, dest}, e);
        }
      }
      // Stays null when the target did not exist beforehand.
      targetTemp = tmp;
    }
    else {
      try {
        FileUtils.simpleRenameFile(source, dest);
      }
      catch (BaseException e) {
        throw new BaseException(UtilMessageBundle.FILE_CHANGE_RENAME_ERROR, new Object[]{source, dest}, e);
      }
    }
    // Reached only when every step succeeded, so a failed rename leaves these null and rollback
    // skips it.
    renameSource = source;
    renameTarget = dest;
  }

  @Override
  public void onSuccess() {
    // Commit only discards backups; removeAll hides deletion errors, so this method never reports
    // a failure.
    if (newFile != null) {
      newFile = null;
    }
    if (originalFile != null) {
      FileUtils.removeAll(backupFile);
      originalFile = null;
    }
    if (deletedFile != null) {
      FileUtils.removeAll(deletedBackup);
      deletedFile = null;
    }
    if ((renameTarget != null) && (renameSource != null)) {
      if (sourceTemp != null) {
        FileUtils.removeAll(sourceTemp);
        sourceTemp = null;
      }
      if (targetTemp != null) {
        FileUtils.removeAll(targetTemp);
        targetTemp = null;
      }
      renameSource = null;
      renameTarget = null;
    }
  }

  @Override
  public void onFailure() {
    // Each kind of change is undone independently; a failure in one is stored and the following
    // kinds are still attempted.
    if (newFile != null) {
      try {
        FileUtils.removeAllWithThrow(newFile);
      }
      catch (BaseException e) {
        setRollbackFailureException(new BaseException(UtilMessageBundle.FILE_CHANGE_ROLLBACK_CREATE_ERROR, new Object[]{newFile}));
      }
      newFile = null;
    }
    if (originalFile != null) {
      try {
        try {
          FileUtils.removeAllWithThrow(originalFile);
        }
        catch (BaseException e) {
          // The new content must be gone before the backup can take its name, so a failed delete
          // stops this restore.
          throw new BaseException(UtilMessageBundle.FILE_CHANGE_ROLLBACK_UPDATE_ERROR_1, new Object[]{backupFile, originalFile});
        }
        if (!backupFile.renameTo(originalFile)) {
          throw new BaseException(UtilMessageBundle.FILE_CHANGE_ROLLBACK_UPDATE_ERROR_2, new Object[]{backupFile, originalFile});
        }
      }
      catch (BaseException e) {
        setRollbackFailureException(e);
      }
      originalFile = null;
    }
    if (deletedFile != null) {
      if (!deletedBackup.renameTo(deletedFile)) {
        setRollbackFailureException(new BaseException(UtilMessageBundle.FILE_CHANGE_ROLLBACK_DELETE_ERROR, new Object[]{deletedBackup, deletedFile}));
      }
      deletedFile = null;
    }
    if ((renameTarget != null) && (renameSource != null)) {
      // For a plain rename, renaming the target back to the source undoes it.
      if ((sourceTemp == null) && (targetTemp == null)) {
        if (!renameTarget.renameTo(renameSource)) {
          setRollbackFailureException(new BaseException(UtilMessageBundle.FILE_CHANGE_ROLLBACK_RENAME_ERROR, new Object[]{renameTarget, renameSource}));
        }
      }
      else {
        // The moved-aside source is restored first; if that fails, the copy at the target is left
        // untouched.
        if (sourceTemp != null) {
          if (!sourceTemp.renameTo(renameSource)) {
            setRollbackFailureException(new BaseException(UtilMessageBundle.FILE_CHANGE_ROLLBACK_RENAME_ERROR, new Object[]{sourceTemp, renameSource}));
            return;
          }
          sourceTemp = null;
        }
        try {
          // Frees the target path for the moved-aside original. A copy is deleted, a moved source
          // is renamed back.
          if (renameSource.exists()) {
            FileUtils.removeAllWithThrow(renameTarget);
          }
          else if (!renameTarget.renameTo(renameSource)) {
            setRollbackFailureException(new BaseException(UtilMessageBundle.FILE_CHANGE_ROLLBACK_RENAME_ERROR, new Object[]{renameTarget, renameSource}));
            return;
          }
        }
        catch (Exception e) {
          // An error while deleting the copied target is reported as a delete failure with the
          // original cause attached.
          setRollbackFailureException(new BaseException(UtilMessageBundle.FILE_CHANGE_ROLLBACK_DELETE_ERROR, new Object[]{renameTarget}, e));
          return;
        }
        // Finally puts the earlier target content back on the now free target path.
        if (targetTemp != null) {
          if (!targetTemp.renameTo(renameTarget)) {
            setRollbackFailureException(new BaseException(UtilMessageBundle.FILE_CHANGE_ROLLBACK_RENAME_ERROR, new Object[]{targetTemp, renameTarget}));
          }
          targetTemp = null;
        }
      }
      renameSource = null;
      renameTarget = null;
    }
  }
}
