package com.tibco.neo.machine.staging;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.localized.SerializableLocalizedMessage;
import com.tibco.neo.machine.utilities.LockMachineContext;
import com.tibco.neo.machine.utilities.MachineModelChangeRecord;
import com.tibco.neo.machine.utilities.MachineQueries;
import com.tibco.neo.machine.utilities.MachineUtilities;
import com.tibco.neo.model.types.ComponentVersionInfo;
import com.tibco.neo.util.ChangeRecord;
import com.tibco.neo.util.FileChangeRecord;
import com.tibco.neo.util.FileUtils;
import com.tibco.neo.util.ProgressMonitor;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * <pre>
 * com.tibco.neo.machine.staging.ReleaseUnitStagingInstaller.java
 * </pre>
 * Installs release units into a corona.
 * <p>
 * To install release units
 * <pre>
 * 1. Constuct a <code>ReleaseUnitStagingInstaller</code> object
 * 2. Call methods to install RUs. The results will be returned in a List.
 *    Each result will be a <code>ReleaseUnitStagingOpResult</code> object.
 * </pre>
 * <p>
 * We'll use the following abbreviations in this class:
 * <pre>
 *   Release Unit = RU
 *   Release Unit Member = RUM
 * </pre>
 */

public class ReleaseUnitStagingInstaller
{
  /**
   * Together with MACHINE_FRAGMENT_NAME this gives "file:/machine.xmi", the URI under which the
   * archived fragment is deserialised.
   */
  private static final String FILE_URI_PREFIX = "file:/";
  private static final String MACHINE_FRAGMENT_NAME = "machine.xmi";
  /**
   * Custom property key set to "true" on RUs installed by reference.
   */
  private static final String INSTALL_BY_REF_PROP =
    "com.tibco.amx.hpa.core.common.install.byReference";

  /**
   * False by default, so a full install is done unless set otherwise.
   */
  private boolean validationOnly;

  private MachineUtilities machineUtilities;

  private LockMachineContext lockMachineContext;

  /**
   * Looked up in the machine model on every call, and a call fails if no installation matches.
   */
  private URI destInstURI;

  private ProgressMonitor progressMonitor;

  /**
   * Constructor
   *
   * @param  machineUtilities  Reference to a machine utilities object
   * @param  lockMachineContext  Context used to read or update the machine model
   * @param  destInstURI  URI of the destination installation
   */
  public ReleaseUnitStagingInstaller(
    MachineUtilities machineUtilities,
    LockMachineContext lockMachineContext,
    URI destInstURI)
  {
    this.machineUtilities = machineUtilities;
    this.lockMachineContext = lockMachineContext;
    this.destInstURI = destInstURI;
  }

  /**
   * Sets the progress monitor used to report progress/cancellation.
   *
   * @param progressMonitor - progress monitor used to report progress. May be <code>null</code>.
   */
  public void setProgressMonitor(ProgressMonitor progressMonitor)
  {
    this.progressMonitor = progressMonitor;
  }

  /**
   * @return the progress monitor if applicable.
   */
  public ProgressMonitor getProgressMonitor()
  {
    return progressMonitor;
  }

  /**
   * Sets whether the installation should only be subject to validation or be invoked
   * with full effect
   *
   * @param  validationOnly  Determines whether staging should only be subject to validation
   */
  public void setValidationOnly(boolean validationOnly)
  {
    this.validationOnly = validationOnly;
  }

  /**
   * Determines whether the installation is to be subject to validation or be invoked
   * with full effect
   *
   * @return <code>true</code> if installing should only be subject to validation or
   *         <code>false</code> if installing should be invoked with full effect.
   */
  public boolean isValidationOnly()
  {
    return validationOnly;
  }

  /**
   * Records which member, by component ID and version, owns a file name, and that member's
   * checksum. -1 means no checksum.
   */
  private static class RUMInstallState
  {
    private final String idToken;

    private final long checksum;

    public RUMInstallState(String idToken, long checksum)
    {
      this.idToken = idToken;
      this.checksum = checksum;
    }

    public String getIDToken()
    {
      return idToken;
    }

    public long getChecksum()
    {
      return checksum;
    }
  }

  /**
   * Stream wrapper whose close() does nothing, so the underlying
   * stream stays open.
   */
  private static class NonClosingInputStream extends FilterInputStream
  {
    @SuppressWarnings(value = "synchronization")
    public NonClosingInputStream(InputStream is)
    {
      super(is);
    }

    /**
     * Does nothing on purpose. The wrapped stream belongs to whoever opened it, so closing the
     * wrapper, or a ZipInputStream built on it, leaves that stream open for the caller to close.
     */
    @Override
    public void close() throws IOException
    {
    }
  }

  /**
   * Installs release units from a <code>.zip</code> file into an installation in this corona.
   * This method is synchronous and atomic.
   * 
   * @param sourceURLConnector  An interface to access the location of the staging area
   * @param installFilter  A filter to determine what RUs in the staging area
   *                           are to be attempted for installation 
   * @param changes  A list to record changes. Changes are added to this list only
   *                 when the staging install operation succeeds.
   *
   * @return  Full Install Results
   *
   * @exception  BaseException  An unrecoverable error occured
   */
  public List<ReleaseUnitStagingOpResult> installRUs(
    URLConnector sourceURLConnector,
    InstallReleaseUnitFilter installFilter,
    List<ChangeRecord> changes)
    throws BaseException
  {
    InputStream is = null;
    try
    {
      is = sourceURLConnector.getInputStream();
      return installRUs(is, installFilter, changes);
    }
    catch (BaseException ex)
    {
      // BaseExceptions pass through unchanged so their message is kept. Anything else is wrapped.
      throw ex;
    }
    catch (Exception ex)
    {
      throw new BaseException(StagingMessageBundle.INSTALL_INSTALL_ERROR, ex);
    }
    finally
    {
      try
      {
        if (is != null)
        {
          // This overload opened the stream, so it closes it. The stream overload leaves that to
          // its caller.
          is.close();
        }
      }
      catch (IOException ioex)
      {
        // ignore
      }
    }
  }

  /**
   * Installs release units from an <code>InputStream</code> of a <code>.zip</code> file into an installation in this corona.
   * This method is synchronous and atomic.
   * 
   * @param inputStream  An <code>InputStream</code> at the location of the staging area
   * @param installFilter  A filter to determine what RUs in the staging area
   *                           are to be attempted for installation 
   * @param changes  A list to record changes. Changes are added to this list only
   *                 when the staging install operation succeeds.
   *
   * @return  Full Install Results
   *
   * @exception  BaseException  An unrecoverable error occured
   */
  @SuppressWarnings("deprecation")
  public List<ReleaseUnitStagingOpResult> installRUs(
    InputStream inputStream,
    InstallReleaseUnitFilter installFilter,
    List<ChangeRecord> changes)
    throws BaseException
  {
    List<ReleaseUnitStagingOpResult> resultList = new ArrayList<ReleaseUnitStagingOpResult>();

    ZipInputStream is = null;
    Set<String> filteredRUMemberLocations = new HashSet<String>();
    Map<String, ReleaseUnitStagingOpResult> memberLocationsToResults =
      new HashMap<String, ReleaseUnitStagingOpResult>();

    List<ChangeRecord> myChanges = new ArrayList<ChangeRecord>();
    try
    {
      Machine machine;
      // Validation only reads the model. A full install registers the model update as the first
      // change record, so it is rolled back along with any copied files.
      if (validationOnly)
      {
        machine = lockMachineContext.readMachine();
      }
      else
      {
        MachineModelChangeRecord machineChange = new MachineModelChangeRecord();
        machine = machineChange.updateMachine(lockMachineContext);
        myChanges.add(machineChange);
      }

      TIBCOInstallation destInst =
        MachineQueries.getInstallationFromURI(machine, destInstURI);

      if (destInst == null)
      {
        throw new BaseException(StagingMessageBundle.INSTALL_NO_SUCH_INSTALLATION,
                                new Object[] {destInstURI});
      }

      // Build file->RUM mapping
      Map<String, RUMInstallState> filesToRUMs = makeFileToRUMMap(destInst);
      Map<String, String> rumsToFiles = makeRUMToFileMap(destInst);

      is = new ZipInputStream(new NonClosingInputStream(inputStream));

      ZipEntry ent;

      // The first entry is read as the machine fragment whatever its name, so the staging archive
      // must place it first. An empty archive fails here.
      if ((ent = is.getNextEntry()) == null)
      {
        throw new BaseException(StagingMessageBundle.INSTALL_MISSING_STAGING_AREA_ENTRY,
                                new Object[] {MACHINE_FRAGMENT_NAME});
      }

      // The fragment stream is wrapped so that closing it cannot close the ZipInputStream. The
      // remaining entries must still be readable after the machine model has been read.
      Machine sourceMachine =
        machineUtilities
          .deserializeMachine(URI.create(FILE_URI_PREFIX + MACHINE_FRAGMENT_NAME),
                              new NonClosingInputStream(is));

      if (sourceMachine.getInstallations().size() == 0)
      {
        throw new BaseException(StagingMessageBundle.INSTALL_MISSING_SOURCE_INSTALLATION);
      }

      // This skips any bytes the deserializer left unread, so the next getNextEntry() starts at
      // the first file entry.
      is.closeEntry();

      // Only the first installation of the source fragment is used. Iterating a copy keeps the
      // loop unaffected if moving an RU into the destination changes the source list.
      List<ReleaseUnit> sourceRUs =
        new ArrayList<ReleaseUnit>(sourceMachine.getInstallations().get(0)
          .getReleaseUnits());

      // Validate RUs and compile list of bundles to exclude for install
      boolean hasErrors = false;
      int totalFileCount = 0;
      for (ReleaseUnit sourceRU : sourceRUs)
      {
        ReleaseUnitStagingOpResult result = new ReleaseUnitStagingOpResult();
        result.setRUID(sourceRU.getComponentID());
        result.setRUDescription(sourceRU.getDescription());
        result.setRUName(sourceRU.getName());
        result.setRUVersion(sourceRU.getVersion());
        result.setProductFeature(sourceRU.isProductFeature());

        ReleaseUnit existingRU =
          MachineQueries.getReleaseUnit(destInst, sourceRU.getComponentID(),
                                        sourceRU.getVersion());

        // An RU with the same ID and version is already installed. It is compared with the
        // incoming one rather than installed again.
        if (existingRU == null)
        {
          if (installFilter.installReleaseUnit(sourceRU))
          {
            // validate release unit members
            result.setStatus("success");

            for (Object o : sourceRU.getMemberBundles())
            {
              ReleaseUnitMember sourceRUM = (ReleaseUnitMember) o;

              if (!checkRUMValidity(sourceRU,
                  sourceRUM,
                  filesToRUMs,
                  rumsToFiles,
                  result))
              {
                hasErrors = true;
              }
              else
              {
                // Add location to memberLocationsToResults map
                String rumFileName = new File(sourceRUM.getLocation()).getName();
                // Keyed by leaf file name so that a failed copy of an archive entry can be charged
                // to the RU that owns the file.
                memberLocationsToResults.put(rumFileName, result);
              }
              // This counts members, valid or not, and becomes the progress total. Progress is
              // reported per archive entry that is not excluded.
              totalFileCount++;
            }

            // checkRUMValidity may have set the status to "error". Only RUs whose members all
            // passed are moved into the destination model.
            if (result.getStatus().equals("success")
              && !validationOnly)
            {
              StagingBuilder.moveRUObject(sourceRU, destInst, true);
            }
          }
          else
          {
            // indicate nothingDone if processing is not acknowledged.
            result.setStatus("nothingDone");
            for (Object o : sourceRU.getMemberBundles())
            {
              // Members of RUs rejected by the filter are remembered by leaf file name. Every
              // archive entry with that leaf name, in any folder, is then skipped during the copy.
              filteredRUMemberLocations.add(new File(((ReleaseUnitMember) o).getLocation())
                .getName());
            }
          }
        }
        else
        {
          if (!checkRUValidity(existingRU, sourceRU, result))
          {
            hasErrors = true;
          }
        }

        resultList.add(result);
      }

      // Initialize progress with totals for each value
      if (getProgressMonitor() != null)
      {
        getProgressMonitor().start(StagingMessageBundle.INSTALL_TASK_NAME.format(),
                                   totalFileCount);
      }

      if (!hasErrors)
      {
        // Copy to install
        byte[] copyBuf = new byte[32767];
        File installFolder = new File(destInst.getInstallHome());
        String installFolderPath = installFolder.getCanonicalPath();

        while ((ent = is.getNextEntry()) != null)
        {
          String entName = ent.getName();
          int idx = ent.getName().lastIndexOf('/');
          String entLeafName;
          // Zip entry names always use '/'. "plugins/a.jar" gives "a.jar", "a.jar" stays as it is,
          // and a directory entry "plugins/" gives "".
          if (idx == -1)
          {
            entLeafName = entName;
          }
          else if (idx == entName.length() - 1)
          { // directory entry
            entLeafName = "";
          }
          else
          {
            entLeafName = entName.substring(idx + 1);
          }

          // See if this one is on the list of files to exclude
          if (filteredRUMemberLocations.contains(entLeafName))
          {
            continue;
          }
          File toFile = new File(installFolder, ent.getName());
          // Any entry whose canonical path lands outside the install home, such as "../x.jar" or
          // an absolute path, aborts the whole install. The catch below then rolls back every
          // change recorded so far, not just this entry.
          if (!isWithinFolder(installFolderPath, toFile))
          {
            throw new BaseException(StagingMessageBundle.INSTALL_INSTALL_ERROR,
                                    new IOException("Entry is outside of the installation folder: "
                                      + entName));
          }
          // Files that already exist are neither overwritten nor recorded, so a rollback never
          // deletes them. In validation-only mode the entries are still walked, which reports
          // progress and applies the location check.
          if (!toFile.exists() && !validationOnly)
          {
            // Copy to location
            try
            {
              if (!ent.isDirectory())
              {
                // Record the new file before copying, so a partial copy is rolled back too.
                FileChangeRecord copiedPlugin = new FileChangeRecord();
                copiedPlugin.setupNewFile(toFile);
                myChanges.add(copiedPlugin);

                FileUtils.copyFile(is, toFile, copyBuf);
                
              }
              else
              {
                FileUtils.maybeCreateFolder(toFile);
              }
            }
            catch (BaseException e)
            {
              // Add error to result
              ReleaseUnitStagingOpResult result =
                memberLocationsToResults.get(entLeafName);
              if (result == null)
              {
                throw e;
              }

              result.setStatus("error");
              ContainingException container =
                (ContainingException) result.getException();
              if (container == null)
              {
                container =
                  new ContainingException(StagingMessageBundle.INSTALL_INSTALL_ERROR);
                result.setException(container);
                result.setErrorCode(((SerializableLocalizedMessage) container.getLocalizableMessage())
                  .getBundleMessage().getErrorCode());
              }

              container.addChild(e);

              // Indicate errors so they get rolled back
              hasErrors = true;
            }
            catch (IOException e)
            {
              // Add error to result
              ReleaseUnitStagingOpResult result =
                memberLocationsToResults.get(entLeafName);
              if (result == null)
              {
                throw e;
              }

              result.setStatus("error");
              ContainingException container =
                (ContainingException) result.getException();
              if (container == null)
              {
                container =
                  new ContainingException(StagingMessageBundle.INSTALL_INSTALL_ERROR);
                result.setException(container);
              }

              container.addChild(e);

              // Indicate errors so they get rolled back
              hasErrors = true;
            }
          }

          is.closeEntry();

          if (getProgressMonitor() != null)
          {
              getProgressMonitor().setCurrentStatusDescription(StagingMessageBundle.STAGING_ZIP_COPYING.format(entLeafName));
              getProgressMonitor().reportProgress(1);
              // A cancel throws, which reaches the outer catch and rolls back all changes.
              if (getProgressMonitor().isCancelRequested())
              {
                  throw new BaseException(StagingMessageBundle.STAGING_ZIP_CANCEL);
              }
              
          }
        }
      } // if(!hasErrors)

      // Validation and copy errors do not throw. The recorded changes, the machine model update
      // and copied files, are undone, and the per-RU results go back to the caller.
      if (hasErrors)
      {
        ChangeRecord.handleFailureWithThrow(myChanges);
        // Nothing was kept after the rollback, so RUs that passed are reported as nothingDone.
        // Error entries keep their status and exception.
        changeSuccessToNothingDone(resultList);
      }
      else
      {
        // Changes reach the caller's list only on full success. From then on the caller owns them,
        // e.g. for a later rollback.
        changes.addAll(myChanges);
      }

      return resultList;
    }
    catch (Throwable e)
    {
      // Every other failure lands here, including cancellation and a missing installation or
      // fragment. The recorded changes are undone first, and the cause is wrapped in
      // INSTALL_INSTALL_ERROR.
      throw ChangeRecord.handleFailureWithThrow(myChanges,
                                                new BaseException(StagingMessageBundle.INSTALL_INSTALL_ERROR,
                                                                  e));
    }
    finally
    {
      try
      {
        // This closes only the zip wrapper. The caller's stream stays open because of
        // NonClosingInputStream.
        if (is != null)
        {
          is.close();
        }
      }
      catch (IOException ignoredEx)
      {
      }
    
      if (getProgressMonitor() != null)
        getProgressMonitor().finish();
    
    }
  }

  /**
   * Installs release units from a collection into an installation in this corona. This
   * method is synchronous and atomic.
   * 
   * @param sourceRUs  List of the Release Units to be installed
   * @param installFilter  A filter to determine the release units that are 
                           attempt to install
   * @param changes  A list to record changes. Changes are added to this list only
   *                 when the staging install operation succeeds.
   *
   * @return  Full Install Results
   *
   * @exception  BaseException  An unrecoverable error occured
   */
  public List<ReleaseUnitStagingOpResult> installRUs(
    Collection<ReleaseUnit> sourceRUs,
    InstallReleaseUnitFilter installFilter,
    List<ChangeRecord> changes)
    throws BaseException
  {
    List<ReleaseUnitStagingOpResult> resultList = new ArrayList<ReleaseUnitStagingOpResult>();

    // Copy to install
    byte[] copyBuf = new byte[32767];

    boolean hasErrors = false;
    List<ChangeRecord> myChanges = new ArrayList<ChangeRecord>();
    try
    {
      // Progress here is counted in RUs, one step per RU.
      if (getProgressMonitor() != null)
      {
        getProgressMonitor().start(StagingMessageBundle.INSTALL_TASK_NAME.format(),
                                   sourceRUs.size());
      }
      Machine machine;
      if (validationOnly)
      {
        machine = lockMachineContext.readMachine();
      }
      else
      {
        MachineModelChangeRecord machineChange = new MachineModelChangeRecord();
        machine = machineChange.updateMachine(lockMachineContext);
        myChanges.add(machineChange);
      }

      TIBCOInstallation destInst =
        MachineQueries.getInstallationFromURI(machine, destInstURI);

      if (destInst == null)
      {
        throw new BaseException(StagingMessageBundle.INSTALL_NO_SUCH_INSTALLATION,
                                new Object[] {destInstURI});
      }

      // Build file->RUM mapping
      Map<String, RUMInstallState> filesToRUMs = makeFileToRUMMap(destInst);
      Map<String, String> rumsToFiles = makeRUMToFileMap(destInst);

      // Unlike the zip install, bundles are copied flat into the plugins directory under their
      // leaf name, not into the install home by path.
      File installFolder = new File(destInst.getPluginsDirectory());

      for (ReleaseUnit sourceRU : sourceRUs)
      {
        // validate RU components
        ReleaseUnitStagingOpResult result = new ReleaseUnitStagingOpResult();

        result.setRUID(sourceRU.getComponentID());
        result.setRUDescription(sourceRU.getDescription());
        result.setRUName(sourceRU.getName());
        result.setRUVersion(sourceRU.getVersion());
        result.setProductFeature(sourceRU.isProductFeature());

        ReleaseUnit existingRU =
          MachineQueries.getReleaseUnit(destInst, sourceRU.getComponentID(),
                                        sourceRU.getVersion());

        if (existingRU == null)
        {
          if (installFilter.installReleaseUnit(sourceRU))
          {
            // All components will be copied from the source location.
            result.setStatus("success");
            for (Object o : sourceRU.getMemberBundles())
            {
              ReleaseUnitMember sourceRUM = (ReleaseUnitMember) o;
  
              if (!checkRUMValidity(sourceRU,
                                    sourceRUM,
                                    filesToRUMs,
                                    rumsToFiles,
                                    result))
              {
                hasErrors = true;
              }
              else
              {
                File fromFile = new File(sourceRUM.getLocation());
                File toFile = new File(installFolder, fromFile.getName());
                
                // An existing target is left untouched and unrecorded, so a rollback cannot remove
                // a file this call did not create.
                if (!toFile.exists() && !validationOnly)
                {
                  try
                  {
                    // Must add FileCHangeRecord to the list FIRST.  If the copy operation fails,
                    // then toFile may be updated with a partial copy.  Thus we want to add toFile to the list
                    // before copying it.  Note recorded changes in this method
                    // are only rolled back when hasErrors == true.
                    FileChangeRecord copiedPlugin = new FileChangeRecord();
                    copiedPlugin.setupNewFile(toFile);
                    myChanges.add(copiedPlugin);
  
                    // A bundle may be a folder, which is copied recursively.
                    copyBundle(fromFile, toFile, copyBuf);
                  }
                  catch (Exception e)
                  {
                    // Add error to result
                    result.setStatus("error");
                    ContainingException container =
                      (ContainingException) result.getException();
                    if (container == null)
                    {
                      container =
                        new ContainingException(StagingMessageBundle.INSTALL_INSTALL_ERROR);
                      result.setException(container);
                      result.setErrorCode(((SerializableLocalizedMessage) container.getLocalizableMessage())
                        .getBundleMessage().getErrorCode());
                    }
  
                    container.addChild(e);
  
                    // Indicate errors so they get rolled back
                    hasErrors = true;
                  }
                }
              }
            }
            if (!validationOnly)
            {
              StagingBuilder.copyRUObject(sourceRU, destInst, true);
            }
          }
          else
          {
            result.setStatus("nothingDone");
          }
        }
        else
        {
          if (!checkRUValidity(existingRU, sourceRU, result))
          {
            hasErrors = true;
          }
        }
        resultList.add(result);
        
        if (getProgressMonitor() != null)
        {
          getProgressMonitor().reportProgress(1);
          getProgressMonitor().setCurrentStatusDescription(StagingMessageBundle.STAGING_ZIP_COPYING.format(ComponentVersionInfo.toString(sourceRU
                .getComponentID(), sourceRU
                .getVersion())));
          if (getProgressMonitor().isCancelRequested())
          {
              throw new BaseException(StagingMessageBundle.STAGING_ZIP_CANCEL);
          }
          
        }
      }

      if (hasErrors)
      {
        ChangeRecord.handleFailureWithThrow(myChanges);
        changeSuccessToNothingDone(resultList);
        return resultList;
      }
      else
      {
        changes.addAll(myChanges);
        return resultList;
      }
    }
    catch (Throwable e)
    {
      throw ChangeRecord.handleFailureWithThrow(myChanges,
                                                new BaseException(StagingMessageBundle.INSTALL_INSTALL_ERROR,
                                                                  e));
    }
    finally
    {
      if (getProgressMonitor() != null)
        getProgressMonitor().finish();
    }
  }
  
  /**
   * Installs release units from a file URI or a staging area file into an
   * installation in this corona by reference. This 
   * method is synchronous and atomic.
   * 
   * @param sourceURLConnector  An interface to access the location of the staging area
   * @param installFilter  A filter to determine what RUs in the staging area
   *                           are to be attempted for installation 
   * @param changes  A list to record changes. Changes are added to this list only
   *                 when the staging install operation succeeds.
   *
   * @return  Full Install Results
   *
   * @exception  BaseException  An unrecoverable error occured
   */
  @SuppressWarnings("deprecation")
  public List<ReleaseUnitStagingOpResult> installRUsByReference(
    URLConnector sourceURLConnector,
    InstallReleaseUnitFilter installFilter,
    List<ChangeRecord> changes)
    throws BaseException
  {
    List<ReleaseUnitStagingOpResult> resultList = new ArrayList<ReleaseUnitStagingOpResult>();
    InputStream is = null;
    List<ChangeRecord> myChanges = new ArrayList<ChangeRecord>();
    boolean hasErrors = false;
    try
    {
      Machine machine;
      if (validationOnly)
      {
        machine = lockMachineContext.readMachine();
      }
      else
      {
        MachineModelChangeRecord machineChange = new MachineModelChangeRecord();
        machine = machineChange.updateMachine(lockMachineContext);
        myChanges.add(machineChange);
      }

      TIBCOInstallation destInst =
        MachineQueries.getInstallationFromURI(machine, destInstURI);

      if (destInst == null)
      {
        throw new BaseException(StagingMessageBundle.INSTALL_NO_SUCH_INSTALLATION,
                                new Object[] {destInstURI});
      }

      // Build file->RUM mapping
      Map<String, RUMInstallState> filesToRUMs = makeFileToRUMMap(destInst);
      Map<String, String> rumsToFiles = makeRUMToFileMap(destInst);

      is = sourceURLConnector.getInputStream();

      Machine sourceMachine =
        machineUtilities.deserializeMachine(URI.create(sourceURLConnector.getURL().toString()), is);

      if (sourceMachine.getInstallations().size() == 0)
      {
        throw new BaseException(StagingMessageBundle.INSTALL_MISSING_SOURCE_INSTALLATION);
      }

      List<ReleaseUnit> sourceRUs =
        new ArrayList<ReleaseUnit>(sourceMachine.getInstallations().get(0)
          .getReleaseUnits());

      if (getProgressMonitor() != null)
      {
        getProgressMonitor().start(StagingMessageBundle.INSTALL_TASK_NAME.format(),
                                   sourceRUs.size());
      }

      for (ReleaseUnit sourceRU : sourceRUs)
      {
        ReleaseUnitStagingOpResult result = new ReleaseUnitStagingOpResult();

        result.setRUID(sourceRU.getComponentID());
        result.setRUVersion(sourceRU.getVersion());
        result.setRUName(sourceRU.getName());
        result.setRUDescription(sourceRU.getDescription());
        result.setProductFeature(sourceRU.isProductFeature());

        ReleaseUnit existingRU =
          MachineQueries.getReleaseUnit(destInst, sourceRU.getComponentID(),
                                        sourceRU.getVersion());

        if (existingRU == null)
        {
          if (installFilter.installReleaseUnit(sourceRU))
          {
            result.setStatus("success");
            for (Object o : sourceRU.getMemberBundles())
            {
              ReleaseUnitMember sourceRUM = (ReleaseUnitMember) o;

              // Members are only checked for conflicts. Nothing is copied, and the RU refers to
              // the files where they already are.
              if (!checkRUMValidity(sourceRU,
                                    sourceRUM,
                                    filesToRUMs,
                                    rumsToFiles,
                                    result))
              {
                hasErrors = true;
              }
            }
            
            // Mark the release unit as installed by reference
            sourceRU.getCustomProperties().put(INSTALL_BY_REF_PROP, "true");

            if (!validationOnly)
            {
              StagingBuilder.moveRUObject(sourceRU, destInst, false);

            }
          }
          else
          {
            result.setStatus("nothingDone");
          }
        }
        else
        {
          if (!checkRUValidity(existingRU, sourceRU, result))
          {
            hasErrors = true;
          }
        }

        resultList.add(result);

        if (getProgressMonitor() != null)
        {
          getProgressMonitor().reportProgress(1);
          getProgressMonitor().setCurrentStatusDescription(StagingMessageBundle.STAGING_ZIP_COPYING.format(ComponentVersionInfo.toString(sourceRU
                .getComponentID(), sourceRU
                .getVersion())));
          if (getProgressMonitor().isCancelRequested())
          {
              throw new BaseException(StagingMessageBundle.STAGING_ZIP_CANCEL);
          }
          
        }
      }

      if (hasErrors)
      {
        ChangeRecord.handleFailureWithThrow(myChanges);
        changeSuccessToNothingDone(resultList);
      }
      else
      {
        changes.addAll(myChanges);
      }
      
      return resultList;
    }
    catch (Throwable e)
    {
      throw ChangeRecord.handleFailureWithThrow(myChanges,
                                                new BaseException(StagingMessageBundle.INSTALL_INSTALL_ERROR,
                                                                  e));
    }
    finally
    {
      try
      {
        if (is != null)
        {
          is.close();
        }
      }
      catch (IOException ioex)
      {
        // ignore
      }

      if (getProgressMonitor() != null)
        getProgressMonitor().finish();
    }
  }

  /**
   * Both sides must be canonical for the prefix test to mean anything. The caller passes the
   * folder's canonical path, and the file is canonicalised here, which resolves ".." and symbolic
   * links.
   */
  private static boolean isWithinFolder(String folderPath, File file)
    throws IOException
  {
    String filePath = file.getCanonicalPath();
    String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
    // The separator is appended so that "/opt/inst2/a.jar" is not treated as inside "/opt/inst".
    // The folder itself also counts as inside, e.g. for an entry named "./".
    return filePath.equals(folderPath) || filePath.startsWith(prefix);
  }

  /**
   * Called after a rollback, so that "success" never describes an RU that was undone.
   */
  private static void changeSuccessToNothingDone(List<ReleaseUnitStagingOpResult> resultList)
  {
    for (ReleaseUnitStagingOpResult result : resultList)
    {
      if (result.getStatus().equals("success"))
      {
        result.setStatus("nothingDone");
      }
    }
  }
  
  private static void copyBundle(File fromFile, File toFile, byte[] copyBuf)
    throws BaseException, IOException
  {
    if (fromFile.isDirectory())
    {
      // Create directory
      FileUtils.maybeCreateFolder(toFile);
      // Subfolders are recreated in the target and copied the same way.
      for (File member : fromFile.listFiles())
      {
        copyBundle(member, new File(toFile, member.getName()), copyBuf);
      }
    }
    else
    {
      FileUtils.copyFile(fromFile, toFile, copyBuf);
    }
  }

  // Compares two ReleaseUnits: returns true only if they have the same members,
  // the same member file names and matching checksums; otherwise records an
  // error in the result and returns false
  private boolean checkRUValidity(
    ReleaseUnit existingRU,
    ReleaseUnit incomingRU,
    ReleaseUnitStagingOpResult result)
  {
    Map<String, ReleaseUnitMember> incomingRUMs = new HashMap<String, ReleaseUnitMember>();

    // Index members by component ID and version
    for (Object o : incomingRU.getMemberBundles())
    {
      incomingRUMs.put(ComponentVersionInfo.toString(((ReleaseUnitMember) o)
        .getComponentID(), ((ReleaseUnitMember) o).getVersion()),
                       (ReleaseUnitMember) o);
    }

    Map<String, ReleaseUnitMember> existingRUMs = new HashMap<String, ReleaseUnitMember>();

    for (Object o : existingRU.getMemberBundles())
    {
      existingRUMs.put(ComponentVersionInfo.toString(((ReleaseUnitMember) o)
        .getComponentID(), ((ReleaseUnitMember) o).getVersion()),
                       (ReleaseUnitMember) o);
    }

    boolean failed = false;
    // Members are keyed by component ID and version. Both RUs must list exactly the same set, and
    // order does not matter.
    if (!incomingRUMs.keySet().equals(existingRUMs.keySet()))
    {
      // Not all the RUMs in the incoming RU are the same as the RUMs in the existing RU
      failed = true;
    }
    else
    {
      for (Map.Entry<String, ReleaseUnitMember> existingEnt : existingRUMs.entrySet())
      {
        // Compare locations
        String existingLoc = new File(existingEnt.getValue().getLocation()).getName();
        String incomingLoc =
          new File(incomingRUMs.get(existingEnt.getKey()).getLocation()).getName();

        if (!existingLoc.equals(incomingLoc))
        {
          failed = true;
          break;
        }
        else
        {
          // Compare checksums
          if (!compareChecksum(existingRU.getChecksum(existingEnt.getValue()),
                               incomingRU.getChecksum(incomingRUMs.get(existingEnt.getKey()))))
          {
            // Checksums differ
            failed = true;
            break;
          }
        }
      }
    }

    if (failed)
    {
      result.setStatus("error");

      // One checksum-conflict exception replaces any earlier result exception. It covers a
      // differing member set, file name or checksum alike.
      BaseException checksumEx =
        new BaseException(StagingMessageBundle.INSTALL_CHECKSUM_CONFLICT,
                          new Object[] {ComponentVersionInfo.toString(incomingRU.getComponentID(),
                                                                      incomingRU.getVersion())});
      result.setException(checksumEx);
      result.setErrorCode(((SerializableLocalizedMessage) checksumEx.getLocalizableMessage())
        .getBundleMessage().getErrorCode());

      return false;
    }
    else
    {
      // Identical to what is installed, so nothing needs to be done for this RU.
      result.setStatus("nothingDone");

      return true;
    }
  }

  // Checks for file, RUM, and location conflicts between ReleaseUnits
  private boolean checkRUMValidity(
    ReleaseUnit incomingRU,
    ReleaseUnitMember incomingRUM,
    Map<String, RUMInstallState> filesToRUMs,
    Map<String, String> rumsToFiles,
    ReleaseUnitStagingOpResult result)
  {
    // Checks one incoming member against both conflict maps and adds it to them when it passes.
    // Later members of the same RU, and of later RUs in the same call, are therefore checked
    // against it too. Only leaf file names are compared, so "plugins/a.jar" and "lib/a.jar" count
    // as the same file.
    String incomingRUMID =
      ComponentVersionInfo.toString(incomingRUM.getComponentID(), incomingRUM
        .getVersion());
    String incomingRUMFileName = new File(incomingRUM.getLocation()).getName();

    // Validate there are no RUMs that conflict with the one being installed
    String existingRUMFileName = rumsToFiles.get(incomingRUMID);
    // Rule one: a given component ID and version must always map to the same file name.
    if (existingRUMFileName == null)
    {
      // First instance of RUM in scan, record it
      rumsToFiles.put(incomingRUMID, incomingRUMFileName);
    }
    else if (!existingRUMFileName.equals(incomingRUMFileName))
    {
      // RUM is located in two different places, fail install
      result.setStatus("error");
      // Several conflicts for one RU accumulate as children of a single ContainingException. Its
      // error code is set only when the container is first created.
      ContainingException container = (ContainingException) result.getException();
      if (container == null)
      {
        container =
          new ContainingException(StagingMessageBundle.INSTALL_INSTALL_ERROR);

        result.setException(container);

        result.setErrorCode(((SerializableLocalizedMessage) container.getLocalizableMessage())
          .getBundleMessage().getErrorCode());
      }

      container
        .addChild(new BaseException(StagingMessageBundle.INSTALL_SAME_RUM_DIFFERENT_FILE,
                                    new Object[] {ComponentVersionInfo.toString(incomingRU
                                      .getComponentID(), incomingRU.getVersion()),
                                    incomingRUMID,
                                    incomingRUMFileName,
                                    existingRUMFileName}));

      return false;
    }

    // Validate there are no files that conflict with the one being installed,
    // and no mismatch in RUMs
    RUMInstallState existingRUMState = filesToRUMs.get(incomingRUMFileName);
    // Rule two: a given file name must always belong to the same component ID and version with a
    // compatible checksum. A file already present in the map from the destination or an earlier
    // member is checked, not re-added.
    if (existingRUMState == null)
    {
      // No conflict
      filesToRUMs.put(incomingRUMFileName,
                      new RUMInstallState(ComponentVersionInfo
                        .toString(incomingRUM.getComponentID(), incomingRUM
                          .getVersion()), incomingRU.getChecksum(incomingRUM)));
      return true;
    }
    else
    {
      if (!existingRUMState.getIDToken().equals(incomingRUMID))
      {
        // Conflict: fail install
        result.setStatus("error");

        ContainingException container = (ContainingException) result.getException();
        if (container == null)
        {
          container =
            new ContainingException(StagingMessageBundle.INSTALL_INSTALL_ERROR);
          result.setException(container);

          result.setErrorCode(((SerializableLocalizedMessage) container.getLocalizableMessage())
            .getBundleMessage().getErrorCode());
        }

        container
          .addChild(new BaseException(StagingMessageBundle.INSTALL_DUPLICATE_FILE,
                                      new Object[] {ComponentVersionInfo.toString(incomingRU
                                        .getComponentID(), incomingRU.getVersion()),
                                      incomingRUMID,
                                      incomingRUMFileName,
                                      existingRUMState.getIDToken()}));

        return false;
      }
      else
      {
        // Check checksum, should be the same if this is the same RUM
        if (!compareChecksum(existingRUMState.getChecksum(), incomingRU
          .getChecksum(incomingRUM)))
        {
          // fail install
          result.setStatus("error");

          ContainingException container = (ContainingException) result.getException();
          if (container == null)
          {
            container =
              new ContainingException(StagingMessageBundle.INSTALL_INSTALL_ERROR);
            result.setException(container);

            result.setErrorCode(((SerializableLocalizedMessage) container.getLocalizableMessage())
              .getBundleMessage().getErrorCode());
          }

          container
            .addChild(new BaseException(StagingMessageBundle.INSTALL_RUM_CHECKSUM_CONFLICT,
                                        new Object[] {ComponentVersionInfo.toString(incomingRU
                                          .getComponentID(), incomingRU.getVersion()),
                                        incomingRUMID,
                                        incomingRUMFileName}));

          return false;
        }
        else
        {
          // Same RUM with a matching checksum
          return true;
        }
      }
    }
  }

  /*
   * Builds a Map of files that are included by ReleaseUnitMembers
   * within a TIBCOInstallation -> RUMInstallState objects to ensure
   * that no file-level conflicts occur between not only the ReleaseUnits
   * being installed, but also to ensure no conflicts occur with pre-installed ReleaseUnits
   *
   * @param inst  install being considered for installing ReleaseUnits
   *
   * @return Map<String, RUMInstallState> mapping file names to RUMInstallState objects
   */
  private static Map<String, RUMInstallState> makeFileToRUMMap(TIBCOInstallation inst)
  {
    Map<String, RUMInstallState> filesToRUMs = new HashMap<String, RUMInstallState>();
    for (Object o : inst.getReleaseUnits())
    {
      for (Object p : ((ReleaseUnit) o).getMemberBundles())
      {
        ReleaseUnitMember rum = (ReleaseUnitMember) p;
        // Keyed by leaf file name. If two installed members share a leaf name, the one visited
        // last wins.
        filesToRUMs.put(new File(rum.getLocation()).getName(),
                        new RUMInstallState(ComponentVersionInfo.toString(rum
                          .getComponentID(), rum.getVersion()),
                                            ((ReleaseUnit) o).getChecksum(rum)));
      } // for
    } // for

    return filesToRUMs;
  }

  /*
   * Builds a Map of RUM Component + Versions w/in a TIBCOInstallation
   * -> file names to ensure no RUM-level conflicts occur between ReleaseUnits
   *
   * @param inst  install being considered for installing ReleaseUnits
   *
   * @return Map<String, String> mapping RUM Component + Version Strings to file names
   */
  private final Map<String, String> makeRUMToFileMap(TIBCOInstallation inst)
  {
    Map<String, String> rumsToFiles = new HashMap<String, String>();

    for (Object o : inst.getReleaseUnits())
    {
      for (Object p : ((ReleaseUnit) o).getMemberBundles())
      {
        ReleaseUnitMember rum = (ReleaseUnitMember) p;
        // If a component ID and version appears twice, the file name visited last wins.
        rumsToFiles.put(ComponentVersionInfo.toString(rum.getComponentID(), rum
          .getVersion()), new File(rum.getLocation()).getName());
      }
    }

    return rumsToFiles;
  }

  /*
   * Compares two checksums.
   * Checksums of -1 will return as true
   *
   * @param ck1 checksum for first object
   * @param ck2 checksum for second object
   *
   * @return <code>boolean</code> true if both checksums have the same value, false if they do not.
   */
  private static boolean compareChecksum(long ck1, long ck2)
  {
    // Checksums of -1 return as true
    if (ck1 == -1 || ck2 == -1)
    {
      // -1 is a wildcard meaning no checksum to compare. So (-1, 42) and (42, 42) match, while
      // (41, 42) does not.
      return true;
    }
    else if (ck1 == ck2)
    {
      return true;
    }
    return false;
  }
}
