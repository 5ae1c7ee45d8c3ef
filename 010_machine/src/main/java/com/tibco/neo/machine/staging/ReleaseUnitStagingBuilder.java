/*
 * Builds a staging zip from release units by wrapping each base-class createStagingArea overload
 * with progress reporting and checksum completion. Each overload starts a progress task, swaps in
 * units whose members all carry CRC32 checksums, stores them in a field and then delegates to the
 * base class. writeEntries, an override of the base-class method, reads that field and copies
 * every member's file into the plugins folder, writing each file name only once. Progress advances
 * once per unit while checksumming and once per unit while copying, which fills the
 * two-steps-per-unit total. Cancellation is checked after each of those steps.
 */
package com.tibco.neo.machine.staging;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.model.types.ComponentVersionInfo;
import com.tibco.neo.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Extends StagingBuilder to write the member bundles of release units into the plugins folder of the staging zip
 */
public class ReleaseUnitStagingBuilder
    extends StagingBuilder
{
    /**
     * The trailing slash makes the entry created from it a folder in zip terms, and it prefixes
     * every member entry name.
     */
    private static final String PLUGINS_FOLDER = "plugins/";
    /**
     * Holds the checksum-complete units from the latest createStagingArea call, not the caller's
     * collection. It stays null until an overload has run, and in that case writeEntries writes
     * nothing.
     */
    private Collection<ReleaseUnit> releaseUnits;


    /**
     * @see com.tibco.neo.machine.staging.StagingBuilder#createStagingArea(java.io.File, java.util.Collection)
     */
    public void createStagingArea(File target,
                                  Collection<ReleaseUnit> ruList)
        throws BaseException
    {
        // The total is two steps per unit: one reported in makeCopyWithChecksums and one in
        // writeEntries. For example, 3 units give 6 steps.
        if (getProgressMonitor() != null)
        {
            getProgressMonitor().start(StagingMessageBundle.STAGING_ZIP_CREATE_TASK_NAME.format(),
                                       ruList.size() * 2);
        }
        try
        {
            // Assigned before delegating so the field already holds this call's units whenever
            // writeEntries reads it.
            releaseUnits = makeCopyWithChecksums(ruList);
            super.createStagingArea(target, releaseUnits);
        } finally
        {
            // finish runs even when checksumming fails or a cancel throws, so a started task is
            // always closed off.
            if (getProgressMonitor() != null)
            {
                getProgressMonitor().finish();
            }
        }
    }


    /**
     * @see com.tibco.neo.machine.staging.StagingBuilder#createStagingArea(java.io.OutputStream, java.util.Collection)
     */
    public void createStagingArea(OutputStream os,
                                  Collection<ReleaseUnit> ruList)
        throws BaseException,
            IOException
    {
        if (getProgressMonitor() != null)
        {
            getProgressMonitor().start(StagingMessageBundle.STAGING_ZIP_CREATE_TASK_NAME.format(),
                                       ruList.size() * 2);
        }
        try
        {
            // Same sequence as the File overload; only the destination differs.
            releaseUnits = makeCopyWithChecksums(ruList);
            super.createStagingArea(os, releaseUnits);
        } finally
        {
            if (getProgressMonitor() != null)
            {
                getProgressMonitor().finish();
            }
        }
    }


    /**
     * @see com.tibco.neo.machine.staging.StagingBuilder#createStagingArea(java.util.zip.ZipOutputStream,
     *      java.lang.String, java.util.Collection)
     */
    public void createStagingArea(ZipOutputStream zipOut,
                                  String entryName,
                                  Collection<ReleaseUnit> ruList)
        throws BaseException
    {
        if (getProgressMonitor() != null)
        {
            getProgressMonitor().start(StagingMessageBundle.STAGING_ZIP_CREATE_TASK_NAME.format(),
                                       ruList.size() * 2);
        }
        try
        {
            // Same sequence again; the base class receives the open zip stream and entry name
            // unchanged.
            releaseUnits = makeCopyWithChecksums(ruList);
            super.createStagingArea(zipOut, entryName, releaseUnits);
        } finally
        {
            if (getProgressMonitor() != null)
            {
                getProgressMonitor().finish();
            }
        }
    }


    /**
     * @see com.tibco.neo.machine.staging.StagingBuilder#writeEntries(java.util.zip.ZipOutputStream)
     */
    protected void writeEntries(ZipOutputStream stageZipOut)
        throws IOException
    {
        if (releaseUnits != null)
        {
            // Holds the file names already written. Members whose locations end in the same name
            // map to the same plugins entry, so only the first one met is copied, even if the
            // later file's contents differ.
            Set<String> memSet = new HashSet<String>();
            // One buffer is reused for every copy in this call.
            byte[] copyBuf = new byte[32767];

            FileUtils.createZipFileEntry(stageZipOut, PLUGINS_FOLDER);

            for (ReleaseUnit ru : releaseUnits)
            {
                for (Object o : ru.getMemberBundles())
                {
                    // The entry name is built from PLUGINS_FOLDER and only the file name, so
                    // directory parts of the location are dropped.
                    File sourceFile = new File(((ReleaseUnitMember)o).getLocation());

                    if (!memSet.contains(sourceFile.getName()))
                    {
                        memSet.add(sourceFile.getName());

                        FileUtils.copyFile(sourceFile,
                                           FileUtils.canonicalizeFilePath(PLUGINS_FOLDER,
                                                                          sourceFile.getName()),
                                           stageZipOut,
                                           copyBuf);
                    }
                }

                if (getProgressMonitor() != null)
                {
                    getProgressMonitor().setCurrentStatusDescription(
                                                                     StagingMessageBundle.STAGING_ZIP_COPYING.format(ComponentVersionInfo.toString(ru.getComponentID(),
                                                                                                                                                                          ru.getVersion())));
                    getProgressMonitor().reportProgress(1);
                    // Cancellation surfaces as an IOException here because this method may only
                    // throw IOException, while checksumming reports the same condition as a
                    // BaseException. It is checked only after a whole unit has been copied.
                    if (getProgressMonitor().isCancelRequested())
                    {
                        throw new IOException(StagingMessageBundle.STAGING_ZIP_CANCEL.format());
                    }
                }
            }
        }
    }


    /*
     * Release units with members lacking a checksum are copied and the missing checksums are computed,
     * so that every member of every returned release unit has one
     */
    private Collection<ReleaseUnit> makeCopyWithChecksums(Collection<ReleaseUnit> sourceRUs)
        throws BaseException
    {
        // The result keeps input order, with exactly one entry per incoming unit.
        Collection<ReleaseUnit> rusWithChecksums = new ArrayList<ReleaseUnit>();

        for (ReleaseUnit incomingRU : sourceRUs)
        {
            // Stays null while every member so far has a checksum. The copy is made on the first
            // member marked -1, so units that are already complete pass through as the same
            // object.
            ReleaseUnit ruWithChecksums = null;

            for (Object o : incomingRU.getMemberBundles())
            {
                ReleaseUnitMember rum = (ReleaseUnitMember)o;

                // -1 marks a member with no checksum yet.
                if (incomingRU.getChecksum(rum) == -1L)
                {
                    if (ruWithChecksums == null)
                    {
                        // New checksums go onto this copy, never onto incomingRU.
                        ruWithChecksums = copyRUObject(incomingRU, (URI) null);
                    }
                    // A fresh CRC32 per member, so each value covers only that member's file or
                    // folder tree.
                    CRC32 checksum = new CRC32();
                    try
                    {
                        calculateChecksum(new File(rum.getLocation()), checksum);
                    } catch (IOException e)
                    {
                        // Any read failure aborts the whole operation; no partial collection is
                        // returned.
                        throw new BaseException(
                                                StagingMessageBundle.STAGING_ZIP_IO_ERROR,
                                                e);
                    }
                    ruWithChecksums.setChecksum(rum, checksum.getValue());
                }
            }

            if (ruWithChecksums != null)
            {
                rusWithChecksums.add(ruWithChecksums);
            }
            else
            {
                rusWithChecksums.add(incomingRU);
            }

            if (getProgressMonitor() != null)
            {
                getProgressMonitor().setCurrentStatusDescription(
                                                                 StagingMessageBundle.STAGING_ZIP_CHECKSUMMING.format(ComponentVersionInfo.toString(incomingRU.getComponentID(),
                                                                                                                                                                incomingRU.getVersion())));
                getProgressMonitor().reportProgress(1);
                // Checked once per unit after its checksum step, before the next unit starts.
                if (getProgressMonitor().isCancelRequested())
                {
                    throw new BaseException(StagingMessageBundle.STAGING_ZIP_CANCEL);
                }
            }
        }

        return rusWithChecksums;
    }


    /*
     * Directories are checksummed member by member in sorted order; zip files by entry names and
     * uncompressed contents; other files by their raw bytes
     */
    static void calculateChecksum(File f,
                                  CRC32 checksum)
        throws IOException
    {
        // A folder adds only the contents of the files beneath it, never their names, all into the
        // one CRC32.
        if (f.isDirectory())
        {
            File[] folderContents = f.listFiles();
            // Sorting by path gives a repeatable order, because listFiles promises none; otherwise
            // the same tree could give different checksums.
            Arrays.sort(folderContents);

            for (File folderMember : folderContents)
            {
                calculateChecksum(folderMember, checksum);
            }
        }
        else
        {
            ZipFile zf;
            try
            {
                // Opening as a ZipFile is only a probe: any failure, such as a file that is not a
                // zip, makes it count as a plain file.
                zf = new ZipFile(f);
            } catch (Exception e)
            {
                zf = null;
            }
            final boolean isZip = zf != null;
            if (isZip)
            {
                try
                {
                    // The probe handle is closed at once, because the file is read again as a
                    // stream below.
                    zf.close();
                } catch (IOException e)
                { /* don't care */
                }
            }

            byte[] readBuf = new byte[32767];
            InputStream is = null;
            try
            {
                is = new FileInputStream(f);
                if (isZip)
                {
                    ZipInputStream zis = new ZipInputStream(is);
                    ZipEntry ent;
                    while ((ent = zis.getNextEntry()) != null)
                    {
                        // Entry names use the platform default charset. Names and uncompressed
                        // bytes are hashed in stream order, so recompressing the same entries
                        // keeps the checksum, but renaming or reordering them changes it.
                        byte[] entBytes = ent.getName().getBytes();
                        checksum.update(entBytes, 0, entBytes.length);
                        int n;
                        while ((n = zis.read(readBuf, 0, readBuf.length)) > 0)
                        {
                            checksum.update(readBuf, 0, n);
                        }
                        zis.closeEntry();
                    }
                }
                else
                {
                    int n;
                    while ((n = is.read(readBuf, 0, readBuf.length)) > 0)
                    {
                        checksum.update(readBuf, 0, n);
                    }
                }
                // On success the stream is closed here; on an IOException it is closed below and
                // the exception is rethrown unchanged.
                is.close();
            } catch (IOException e)
            {
                if (is != null)
                {
                    try
                    {
                        is.close();
                    } catch (IOException ee)
                    { /* don't care */
                    }
                }
                throw e;
            }
        }
    }
}
