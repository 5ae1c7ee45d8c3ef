/*
 * Static file helpers: folder checks and creation, recursive deletion, copying files and folders
 * to files, streams or zip entries, path normalization to forward slashes, renaming with Windows
 * workarounds, and unzipping from a URL. All copy overloads end in copyStream, using a fresh
 * 32767-byte buffer unless the caller passes one. renameFile combines simpleRenameFile, copyFile
 * and removeAll into a move that restores the earlier target if a step fails.
 */
package com.tibco.neo.util;

import com.tibco.neo.exception.BaseException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils {
  /**
   * Distinguishes a null argument from a path that is missing, unreadable or not a folder.
   */
  public static void validateFolderPath(File folder) throws BaseException {
    if (folder == null) {
      throw new BaseException(UtilMessageBundle.FILE_MISSING_FOLDER);
    }
    if (!folder.exists() || !folder.canRead() || !folder.isDirectory()) {
      throw new BaseException(UtilMessageBundle.FILE_INVALID_FOLDER, new Object[]{folder.getAbsolutePath()});
    }
  }

  /**
   * Any existing path, even a plain file, counts as present and is left alone.
   */
  public static void maybeCreateFolder(File folder) throws BaseException {
    if ((!folder.exists()) &&
        (!folder.mkdirs())) {
      throw new BaseException(UtilMessageBundle.FILE_CREATE_FOLDER_ERROR, new Object[]{folder.getAbsolutePath()});
    }
  }

  public static void createZipFileEntry(ZipOutputStream out, String entryName) throws IOException {
    out.putNextEntry(new ZipEntry(entryName));
  }

  /**
   * For best-effort cleanup where a leftover file is acceptable.
   */
  public static void removeAll(File file) {
    try {
      removeAllWithThrow(file);
    }
    catch (BaseException e) {
    }
  }

  /**
   * Depth-first: children are deleted before their folder because File.delete fails on a non-empty
   * directory; the first failed delete stops the walk with an exception.
   */
  public static void removeAllWithThrow(File file) throws BaseException {
    if (file.exists()) {
      if (file.isDirectory()) {
        File[] files = file.listFiles();
        // A null listing skips the children, and the folder's own delete is still attempted.
        if (files != null) {
          for (File f : files) {
            removeAllWithThrow(f);
          }
        }
      }
      if (!file.delete())
        throw new BaseException(UtilMessageBundle.FILE_DELETE_ERROR, new Object[]{file});
    }
  }

  public static void copyFile(File source, File dest)
    throws IOException, BaseException {
    copyFile(source, dest, new byte[32767]);
  }

  public static void copyFile(File source, File dest, byte[] buffer)
    throws IOException, BaseException {
    copyFile(source, dest, buffer, false);
  }

  public static void copyFile(File source, File dest, boolean setModifiedTime)
    throws IOException, BaseException {
    copyFile(source, dest, new byte[32767], setModifiedTime);
  }

  /**
   * For a folder, the destination folder is created if missing and each child is copied
   * recursively with the same buffer; an existing destination folder is reused and keeps its
   * timestamp.
   */
  public static void copyFile(File source, File dest, byte[] buffer, boolean setModifiedTime)
    throws IOException, BaseException {
    if (source.isDirectory()) {
      if (!dest.exists()) {
        if (!dest.mkdirs()) {
          throw new BaseException(UtilMessageBundle.FILE_CREATE_FOLDER_ERROR, new Object[]{dest.getAbsolutePath()});
        }
        if (setModifiedTime) {
          dest.setLastModified(source.lastModified());
        }
      }
      for (File file : source.listFiles())
      copyFile(file, new File(dest, file.getName()), buffer, setModifiedTime);
    }
    else {
      // The absolute file is used because a relative name can have a null parent.
      File parent = dest.getAbsoluteFile().getParentFile();
      if (!parent.exists()) {
        if (!parent.mkdirs()) {
          throw new BaseException(UtilMessageBundle.FILE_CREATE_FOLDER_ERROR, new Object[]{parent.getAbsolutePath()});
        }
        if (setModifiedTime) {
          parent.setLastModified(source.getAbsoluteFile().getParentFile().lastModified());
        }
      }

      FileInputStream fis = new FileInputStream(source);
      try {
        copyFile(fis, dest, buffer);
      } finally {
        fis.close();
      }

      // Copies the owner's read, write and execute flags after the content is written.
      dest.setReadable(source.canRead());
      dest.setWritable(source.canWrite());
      dest.setExecutable(source.canExecute());

      if (setModifiedTime) {
        dest.setLastModified(source.lastModified());
      }
    }
  }

  public static void copyFile(File source, String dest, ZipOutputStream out)
    throws IOException {
    copyFile(source, dest, out, new byte[32767]);
  }

  /**
   * A folder becomes an entry ending in '/' followed by its children; a folder lib holding a.jar
   * yields the entries lib/ and lib/a.jar.
   */
  public static void copyFile(File source, String dest, ZipOutputStream out, byte[] buffer)
    throws IOException {
    if (source.isDirectory()) {
      dest = canonicalizeFolderPath(dest);

      createZipFileEntry(out, dest);

      for (File file : source.listFiles())
      copyFile(file, canonicalizeFilePath(dest, file.getName()), out, buffer);
    }
    else {
      // The entry stays open while its bytes are written; the next putNextEntry or the stream's
      // finish closes it.
      createZipFileEntry(out, dest);

      FileInputStream fis = new FileInputStream(source);
      BufferedInputStream bis = new BufferedInputStream(fis);

      try {
        copyStream(bis, out, buffer);
      } finally {
        bis.close();
      }
    }
  }

  public static void copyFile(InputStream source, File dest)
    throws BaseException, IOException {
    copyFile(source, dest, new byte[32767]);
  }

  /**
   * Creates missing parent folders and overwrites any existing destination file.
   */
  public static void copyFile(InputStream source, File dest, byte[] buffer)
    throws BaseException, IOException {
    maybeCreateFolder(dest.getAbsoluteFile().getParentFile());

    BufferedInputStream bis = new BufferedInputStream(source);

    FileOutputStream fos = new FileOutputStream(dest);
    BufferedOutputStream bos = new BufferedOutputStream(fos);

    try {
      copyStream(bis, bos, buffer);

      // Closing flushes the buffered output. Without it the last bytes would stay in the buffer.
      // The caller's input stream is not closed here.
      bos.close();
    } finally {
      // Runs even if the copy fails so the file handle is released; after a successful close this
      // second close has no effect.
      fos.close();
    }
  }

  public static void copyStream(InputStream source, OutputStream dest) throws IOException {
    copyStream(source, dest, new byte[32767]);
  }

  /**
   * read returns -1 at end of stream, ending the loop; each pass writes exactly the bytes read, so
   * a short or zero-length read is handled too.
   */
  public static void copyStream(InputStream source, OutputStream dest, byte[] buffer) throws IOException {
    int len;
    while ((len = source.read(buffer, 0, buffer.length)) >= 0)
      dest.write(buffer, 0, len);
  }

  public static String canonicalizeFilePath(String fileName)
  {
    return canonicalizeFilePath(null, fileName);
  }

  /**
   * On Windows backslashes become '/'. dir is prefixed only to a relative name:
   * canonicalizeFilePath("lib", "a.jar") gives lib/a.jar, while a name starting with '/' is
   * returned unchanged.
   */
  public static String canonicalizeFilePath(String dir, String fileName)
  {
    if (System.getProperty("file.separator").charAt(0) == '\\') {
      fileName = fileName.replace('\\', '/');
    }
    if (dir != null) {
      if ((fileName.length() <= 0) || (fileName.charAt(0) != '/'))
      {
        dir = canonicalizeFolderPath(dir);
        return dir + fileName;
      }
    }
    return fileName;
  }

  /**
   * Guarantees a trailing '/': "lib" becomes "lib/" and "lib/" stays as is.
   */
  public static String canonicalizeFolderPath(String folderPath) {
    String path = canonicalizeFilePath(folderPath);
    if (!path.endsWith("/"))
    {
      return path + '/';
    }
    return path;
  }

  /**
   * Same steps as the change-record rename, but the moved-aside files are deleted at once, so
   * nothing can be undone afterwards.
   */
  public static void renameFile(File from, File to) throws BaseException {
    File tmp = null;

    // on Windows, move an existing target aside and copy across folders instead of renaming
    if (File.pathSeparator.equals(";") &&
      (to.exists() || !from.getAbsoluteFile().getParentFile().equals(to.getAbsoluteFile().getParentFile())))
    {
      if (to.exists()) {
        int i = 0;
        do {
          tmp = new File(to.getParentFile(), to.getName() + ".tmp" + i++);
        }
        while (tmp.exists());

        try {
          simpleRenameFile(to, tmp);
        }
        catch (BaseException e) {
          throw new BaseException(UtilMessageBundle.FILE_RENAME_ERROR, new Object[]{from, to}, e);
        }
      }

      if (!from.getAbsoluteFile().getParentFile().equals(to.getAbsoluteFile().getParentFile())) {
        try {
          copyFile(from, to, true);
        }
        catch (Exception e) {
          removeAll(to);
          if (tmp != null) {
            try {
              simpleRenameFile(tmp, to);
            }
            catch (BaseException fe) {
              throw new BaseException(UtilMessageBundle.FILE_RENAME_ERROR, new Object[]{from, to}, fe);
            }
          }
          throw new BaseException(UtilMessageBundle.FILE_RENAME_ERROR, new Object[]{from, to}, e);
        }

        File sourceTmp;
        int i = 0;
        do {
          sourceTmp = new File(from.getParentFile(), from.getName() + ".tmp" + i++);
        }
        while (sourceTmp.exists());

        try {
          simpleRenameFile(from, sourceTmp);
        }
        catch (BaseException e) {
          removeAll(to);
          if (tmp != null) {
            try {
              simpleRenameFile(tmp, to);
            }
            catch (BaseException fe) {
              throw new BaseException(UtilMessageBundle.FILE_RENAME_ERROR, new Object[]{from, to}, fe);
            }
          }
          throw new BaseException(UtilMessageBundle.FILE_RENAME_ERROR, new Object[]{from, to}, e);
        }

        // The source is deleted only after both the copy and its move to the temp name succeeded.
        removeAll(sourceTmp);
      }
      else {
        try {
          simpleRenameFile(from, to);
        }
        catch (BaseException e) {
          if (tmp != null) {
            try {
              simpleRenameFile(tmp, to);
            }
            catch (BaseException fe) {
              throw new BaseException(UtilMessageBundle.FILE_RENAME_ERROR, new Object[]{from, to}, fe);
            }
          }
          // Rethrows the original rename error once the earlier target has been put back.
          throw e;
        }
      }

      // On success the moved-aside earlier target is discarded.
      if (tmp != null)
        removeAll(tmp);
    }
    else
    {
      simpleRenameFile(from, to);
    }
  }

  /**
   * On Windows it tries up to five times, calling System.gc between attempts; elsewhere one failed
   * rename throws at once.
   */
  public static void simpleRenameFile(File from, File to) throws BaseException
  {
    boolean windows = File.pathSeparator.equals(";");

    // on Windows, retry a few times after a GC in case open handles block the rename
    for (int i = 0; i < 5; i++) {
      if (from.renameTo(to)) {
        return;
      }
      if (!windows)
      {
        break;
      }
      System.gc();
    }

    throw new BaseException(UtilMessageBundle.FILE_RENAME_ERROR, new Object[]{from, to});
  }

  public static final void unzip(File location, URL url)
    throws IOException
  {
    ZipInputStream zip = new ZipInputStream(url.openStream());
    try {
    // The canonical form resolves .. and links, so the containment check below compares real
    // locations.
    String basePath = location.getCanonicalPath();
    ZipEntry ze;
    while ((ze = zip.getNextEntry()) != null) {
      File outputFile = new File(location, ze.getName());
      // reject entries that would be written outside the target folder
      String outputPath = outputFile.getCanonicalPath();
      // Rejects escaping entries: with location /opt/app, the entry ../etc/x resolves to
      // /opt/etc/x and fails; appending the separator also stops a sibling such as /opt/app2 from
      // passing.
      if (!outputPath.equals(basePath) && !outputPath.startsWith(basePath + File.separator)) {
        zip.close();
        throw new IOException("Zip entry is outside of the target folder: " + ze.getName());
      }
      if (ze.isDirectory()) {
        if (!outputFile.exists()) {
          outputFile.mkdirs();
        }

      }
      else
      {
        File parent = outputFile.getParentFile();
        if (!parent.exists()) {
          parent.mkdirs();
        }

        FileOutputStream fout = new FileOutputStream(outputFile);
        try {
          byte[] buf = new byte[1024];
          int rc;
          // Read returns -1 at the end of the current entry, so each file receives only its own
          // entry's bytes.
          while ((rc = zip.read(buf)) != -1) {
            fout.write(buf, 0, rc);
          }
        } finally {
          fout.close();
        }
      }
    }
    } finally {
      zip.close();
    }
  }
}
