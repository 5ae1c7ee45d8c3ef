package com.tibco.neo.machine.staging;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.MachinemodelFactory;
import com.tibco.corona.models.installation.machinemodel.Product;
import com.tibco.corona.models.installation.machinemodel.ProductFeature;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitDependency;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.machine.utilities.MachineUtilities;
import com.tibco.neo.util.FileUtils;
import com.tibco.neo.util.ProgressMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.Collection;
import java.util.zip.ZipOutputStream;

/**
 * An object which can build a staging -area.
 * 
 *
 */
public abstract class StagingBuilder {
	/**
	 * Create a new machine model fragment for the specified release units.  This version relocates
	 * the plugin member bundles to the default staging plugins location.
	 * 
	 * @param ruList maybe null, otherwise a collection of ReleaseUnit objects
	 * 
	 * @return the new machine model fragment
	 */
	public static Machine createMachineModelFragmentForRUs(Collection<ReleaseUnit> ruList) {
		return createMachineModelFragmentForRUs(null, ruList, true);
	}

	/**
	 * Create a new machine model fragment for the specified release units.
	 * 
	 * @param installLocationURI maybe null, in which case the default staging location is used
	 * @param ruList maybe null, otherwise a collection of ReleaseUnit objects
	 * @param transformBundleLocations true if the member bundle locations should be modified to be relative to the installation being created
	 * 
	 * @return the new machine model fragment
	 */
	public static Machine createMachineModelFragmentForRUs(URI installLocationURI, Collection<ReleaseUnit> ruList, boolean transformBundleLocations) {
		if (installLocationURI == null) {
			installLocationURI = DEFAULT_STAGING_FILE_INST_URI;
		}
		
		Machine machine = MachinemodelFactory.eINSTANCE.createMachine();
		TIBCOInstallation inst = MachinemodelFactory.eINSTANCE.createTIBCOInstallation();
		inst.setDescription(StagingMessageBundle.STAGING_MACHINE_MODEL_FRAGMENT_DESC.format());
		inst.setInstallHome(installLocationURI);
		inst.setPluginsDirectory(installLocationURI.resolve(PLUGIN_URI_FOLDER));
		machine.getInstallations().add(inst);

		copyRUObjects(ruList, inst, transformBundleLocations);
		
		return machine;
	}
	
	private ProgressMonitor progressMonitor;
	
	/**
	 * Set a ProgressMonitor.
	 * 
	 * @param progressMonitor to set
	 */
	public void setProgressMonitor(ProgressMonitor progressMonitor) {
		this.progressMonitor = progressMonitor;
	}
	
	/**
	 * Get the ProgressMonitor.
	 * 
	 * @return the current ProgressMonitor
	 */
	public ProgressMonitor getProgressMonitor() {
		return this.progressMonitor;
	}
	
	/**
	 * Create a staging -area as a zip file with entries for all the specified release units.

	 * @param zipFile assumed non-null.  The file is deleted upon detection of an error.
	 * @param releaseUnits maybe null
	 * 
	 * @throws BaseException if any of the release units to be staged are not found or another error occurs
	 * @see #createStagingArea(OutputStream, Collection)
	 */
	public void createStagingArea(File zipFile, Collection<ReleaseUnit> releaseUnits) throws BaseException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(zipFile);
			createStagingArea(fos, releaseUnits);
			fos.close();
		} catch (BaseException | RuntimeException e) {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ioex) {
					// ignore
				}
				zipFile.delete();
			}
			
			throw e;
		} catch (IOException e) {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ioex) {
					// ignore
				}
				zipFile.delete();
			}
			
			throw new BaseException(StagingMessageBundle.STAGING_ZIP_IO_ERROR, e);
		}
	}
	
	/**
	 * Create a staging -area as a zip file entry in a zip file with entries for all the specified release units.

	 * @param zipOut assumed non-null
	 * @param entryName for the entry to be added.  This entry is added prior to constructing the staging-area entries
	 * @param releaseUnits maybe null
	 * 
	 * @throws BaseException if any of the release units to be staged are not found or another error occurs
	 * @see #createStagingArea(OutputStream, Collection)
	 */
	public void createStagingArea(ZipOutputStream zipOut, String entryName, Collection<ReleaseUnit> releaseUnits) throws BaseException {
		try {
			FileUtils.createZipFileEntry(zipOut, entryName);
			createStagingArea(zipOut, releaseUnits);
		} catch (IOException e) {
			throw new BaseException(StagingMessageBundle.STAGING_ZIP_IO_ERROR, e);
		}
	}

	/**
	 * Create a staging -area in a zip file output stream with entries for all the specified release units.
	 * The zip file output stream is finished, so no more entries may be written.
	 * 
	 * @param out assumed non-null
	 * @param releaseUnits maybe null
	 * 
	 * @throws BaseException if any of the release units to be staged are not found or another error occurs
	 * @throws IOException if some IO error occurs
	 */
	public void createStagingArea(OutputStream out, Collection<ReleaseUnit> releaseUnits) throws BaseException, IOException {
		ZipOutputStream stageZipOut = null;
		try {
			stageZipOut = new ZipOutputStream(out);
			createMachineModelFragment(stageZipOut, releaseUnits);
			writeEntries(stageZipOut);
			stageZipOut.finish();
		} catch (BaseException e) {
			if (stageZipOut != null) {
				try {
					stageZipOut.finish();
				} catch (IOException ioex) {
					// ignore
				}
			}
			
			throw e;
		} catch (IOException e) {
			if (stageZipOut != null) {
				try {
					stageZipOut.finish();
				} catch (IOException ioex) {
					// ignore
				}
			}
			
			throw e;
		}
	}
	
	protected abstract void writeEntries(ZipOutputStream zipOut) throws BaseException, IOException;
	
	private void createMachineModelFragment(ZipOutputStream zipOut, Collection<ReleaseUnit> rus) throws BaseException, IOException {
		Machine machine = createMachineModelFragmentForRUs(rus);

		// now persist the machine model fragment
		MachineUtilities machineUtilities = new MachineUtilities();
		FileUtils.createZipFileEntry(zipOut, MACHINE_FRAGMENT_NAME);
		machineUtilities.serializeMachine(URI.create(FILE_URI_PREFIX + MACHINE_FRAGMENT_NAME), machine, zipOut);
	}
	
	/**
	 * Copy the contents of the collection of RUs to the installation, converting the contained bundle location URIs to values relative to the installation.
	 * 
	 * @param sourceRUs may be null
	 * @param destInst assumed non-null
	 */
	public static void copyRUObjects(Collection<ReleaseUnit> sourceRUs, TIBCOInstallation destInst) {
		copyRUObjects(sourceRUs, destInst, true);
	}

	/**
	 * Copy the contents of the collection of RUs to the installation, optionally converting the contained bundle location URIs to values relative to the installation.
	 * 
	 * @param sourceRUs may be null
	 * @param destInst assumed non-null
	 * @param transformBundleLocations true if the member bundle locations should be modified to be relative to the installation being created
	 */
	public static void copyRUObjects(Collection<ReleaseUnit> sourceRUs, TIBCOInstallation destInst, boolean transformBundleLocations) {
		if (sourceRUs != null) {
			for (ReleaseUnit ru : sourceRUs) {
				copyRUObject(ru, destInst, transformBundleLocations);
			}
		}
	}
	
	/**
	 * Copy the content of the specified release units to the specified TIBCO installation, converting the contained bundle locations URIs to values relative to the installation.
	 * 
	 * @param ru assumed non-null
	 * @param destInst assumed non-null
	 */
	public static void copyRUObject(ReleaseUnit ru, TIBCOInstallation destInst) {
		copyRUObject(ru, destInst, true);
	}
	
	/**
	 * Copy the content of the specified release units to the specified TIBCO installation, optionally converting the contained bundle locations URIs to values relative to the installation.
	 * 
	 * @param ru assumed non-null
	 * @param destInst assumed non-null
	 * @param transformBundleLocations true if the member bundle locations should be modified to be relative to the installation being created
	 */
	public static void copyRUObject(ReleaseUnit ru, TIBCOInstallation destInst, boolean transformBundleLocations) {
		destInst.getReleaseUnits().add(copyRUObject(ru, transformBundleLocations ? destInst.getPluginsDirectory() : null));
	}
	
	/**
	 * Copy the content of the specified release unit, converting the contained bundle locations URIs as specified
	 * 
	 * @param ru assumed non-null
	 * @param destPluginsHome optional location for plugins, null if the source location should be preserved
	 * @return the copy of the release unit
	 */
	public static ReleaseUnit copyRUObject(ReleaseUnit ru, URI destPluginsHome) {
		ReleaseUnit releaseUnitCopy;
		if (ru instanceof Product) {
			// Create a copy of the input RU
			Product prodRU = (Product)ru;
			Product prodRUCopy = MachinemodelFactory.eINSTANCE.createProduct();
			
			prodRUCopy.setProductInstallDirectory(prodRU.getProductInstallDirectory());
			prodRUCopy.setBrandingPlugin(prodRU.getBrandingPlugin());
			
			//Copy the features from the original release unit
			for (Object aProductFeature : prodRU.getProductFeatures()){
				ProductFeature pf = (ProductFeature)aProductFeature;
				ProductFeature pfCopy = MachinemodelFactory.eINSTANCE.createProductFeature();
				pfCopy.setComponentID(pf.getComponentID());
				pfCopy.setVersion(pf.getVersion());
				pfCopy.setOptional(pf.isOptional());
				prodRUCopy.getProductFeatures().add(pfCopy);
			}
			
			releaseUnitCopy = prodRUCopy;
		} else {
			// Create a copy of the input RU
			releaseUnitCopy = MachinemodelFactory.eINSTANCE.createReleaseUnit();
		}
		releaseUnitCopy.setName(ru.getName());
		releaseUnitCopy.setComponentID(ru.getComponentID());
		releaseUnitCopy.setVersion(ru.getVersion());
		releaseUnitCopy.setDescription(ru.getDescription());
		releaseUnitCopy.setDeleted(ru.isDeleted());
		releaseUnitCopy.getCustomProperties().putAll(ru.getCustomProperties());
		
		//Copy the dependencies 
		for (Object aReleaseUnitDependency : ru.getDependencies()){
			ReleaseUnitDependency dep = (ReleaseUnitDependency)aReleaseUnitDependency;
			ReleaseUnitDependency depCopy = MachinemodelFactory.eINSTANCE.createReleaseUnitDependency();
			
			depCopy.setComponentID(dep.getComponentID());
			depCopy.setRangeLow(dep.getRangeLow());
			depCopy.setLowInclusive(dep.isLowInclusive());
			depCopy.setRangeHigh(dep.getRangeHigh());
			depCopy.setHighInclusive(dep.isHighInclusive());
			depCopy.setReleaseUnit(dep.isReleaseUnit());
			depCopy.setOptional(dep.isOptional());
			
			releaseUnitCopy.getDependencies().add(depCopy);
		}
		
		//Copy the member bundles
		for (Object aReleaseUnitMember : ru.getMemberBundles()){
			ReleaseUnitMember mem = (ReleaseUnitMember)aReleaseUnitMember;
			ReleaseUnitMember memCopy = MachinemodelFactory.eINSTANCE.createReleaseUnitMember();
			
			if (destPluginsHome != null) {
				// Only transform the source URIs if the destination location changes
				// Support relative destinations here; absolute destinations are absolute
				if ( destPluginsHome.equals(DEFAULT_STAGING_FILE_PLUGINS_URI)) {
					// relative location
					memCopy.setLocation(DEFAULT_STAGING_FILE_PLUGINS_URI.resolve(new File(mem.getLocation()).getName()));
				} else {
					memCopy.setLocation(new File(new File(destPluginsHome), new File(mem.getLocation()).getName()).toURI());
				}
			} else {
				memCopy.setLocation(mem.getLocation());
			}
			memCopy.setUnpack(mem.isUnpack());
			memCopy.setComponentID(mem.getComponentID());
			memCopy.setVersion(mem.getVersion());
			
			releaseUnitCopy.getMemberBundles().add(memCopy);
		}
		return releaseUnitCopy;
	}

	/**
	 * Move the content of the specified release units to the specified TIBCO installation, converting the contained bundle locations URIs to respect the new location.
	 * 
	 * @param ru assumed non-null
	 * @param destInst assumed non-null
	 * @param transformBundleLocations true if the member bundle locations should be modified to be relative to the installation being created
	 */
	public static void moveRUObject(ReleaseUnit ru, TIBCOInstallation destInst, boolean transformBundleLocations) {
		// update the member bundle URIs, if required
		if (transformBundleLocations) {
			for (Object aReleaseUnitMember : ru.getMemberBundles()){
				ReleaseUnitMember mem = (ReleaseUnitMember)aReleaseUnitMember;
				
				mem.setLocation(new File(new File(destInst.getPluginsDirectory()), new File(mem.getLocation()).getName()).toURI());
			}
		}
		destInst.getReleaseUnits().add(ru);
	}
	
	private static final URI DEFAULT_STAGING_FILE_INST_URI = URI.create("file:/");
	private static final String FILE_URI_PREFIX = "file:/";
	private static final String PLUGIN_URI_FOLDER = "plugins/";
	private static final String PLUGINS_URI_PREFIX = FILE_URI_PREFIX + PLUGIN_URI_FOLDER;
	private static final URI DEFAULT_STAGING_FILE_PLUGINS_URI = URI.create(PLUGINS_URI_PREFIX);
	private static final String MACHINE_FRAGMENT_NAME = "machine.xmi";
}
