package com.tibco.neo.machine.locator;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.machine.utilities.MachineQueries;
import com.tibco.neo.model.types.ComponentVersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Finds resources stored under META-INF/<type name> in the member bundles of Release Units.
 * Bundles may be folders or JARs.
 */
public abstract class GenericResourceLocator<T extends GenericResourceConfig>
{
	/**
	 * Replaced on every call to getResourceConfigsFromRUs, so it only reflects the latest run.
	 */
	private ContainingException locatorErrors;
	private boolean ignoreMetaDataErrors;
    
	public void setIgnoreMetaDataErrors(boolean ignoreMetaDataErrors)
	{
		this.ignoreMetaDataErrors = ignoreMetaDataErrors;
	}
	
	public boolean hasIgnoreMetaDataErrors()
	{
		return ignoreMetaDataErrors;
	}
    
	/**
	 * Parses all the resource instances that are found in the Release Units of the given installations whose
	 * custom property named by <code>getResourceLocatorTypeName</code> is set to "true".
	 * The mechanism for locating the resource and parsing it into the <code>GenericResourceConfig</code> class is specific
	 * to an implementation of this class.
	 * @param insts All of the installations that will be used to discover the resource
	 * @return Configuration classes corresponding to each resource instance found during the discovery process.
	 * If any of the resources that were encountered had parsing errors, an exception will be thrown.
	 * @throws BaseException
	 */
	public List<T> getResourceConfigs(List<TIBCOInstallation> insts) throws BaseException
	{
		List<ReleaseUnit> rus = new ArrayList<ReleaseUnit>();
		String typeName = getResourceLocatorTypeName();
		
		for (TIBCOInstallation inst : insts)
		{
			for ( Object o : inst.getReleaseUnits()) {
				ReleaseUnit ru = (ReleaseUnit)o;
				
				// The Release Unit is selected only if its custom property for this type is
				// "true", in any case. A missing or other value skips it.
				String typeVal = ru.getCustomProperties().get(typeName);
				if (typeVal != null && typeVal.equalsIgnoreCase("true"))
				{
					rus.add(ru);
				}
			}
		}
		
		return getResourceConfigsFromRUs(rus);
	}
	
	/**
	 * Parses the specified resource instances from their Release Units
	 * @param instList All of the installations that will be queried to find Release Units
	 * @param releaseUnitInfo A list of strings representing the component ID and version for
	 * each Release Unit that should supply the resource instances.
	 * @return Configuration classes corresponding to each resource instance found during the discovery process.
	 * If any of the resources that were encountered had parsing errors, an exception will be thrown.
	 * @throws BaseException
	 */
	public List<T> getResourceConfigs(List<TIBCOInstallation> instList, List<String> releaseUnitInfo) throws BaseException
	{
		ContainingException errors = new ContainingException(LocatorMessageBundle.GENERIC_RESOURCE_LOCATOR_ERRORS);
		List<ReleaseUnit> rus = new ArrayList<ReleaseUnit>();
		
		for (String token : releaseUnitInfo)
		{
			ComponentVersionInfo info;
			
			try
			{			
				// A token that fails to parse is recorded, and the loop moves on to the next
				// token.
				info = new ComponentVersionInfo(token);
			}
			catch (BaseException e)
			{			
				errors.addChild(e);
				continue;
			}
			
			ReleaseUnit ru = MachineQueries.getReleaseUnit(instList, info.getComponentID(), info.getVersion());
			if (ru == null)
			{
				errors.addChild(new BaseException(LocatorMessageBundle.GENERIC_RESOURCE_LOCATOR_MISSING_RELEASE_UNIT, new Object[]{ info.getComponentID(), info.getVersion() } ));
			}			
			rus.add(ru);
		}
		
		// The check runs after every token has been examined, so all unparseable or unknown
		// entries are reported together.
		if (errors.getChildCount() > 0)
		{
			throw errors;
		}
		
		return getResourceConfigsFromRUs(rus);
	}
	
	public List<T> getResourceConfigsFromRUs(List<ReleaseUnit> releaseUnits) throws BaseException
	{
		List<T> resourceConfigs = new ArrayList<T>();
		// A fresh container each call. Callers can read it afterwards through
		// getMostRecentLocatorErrors even when no exception is thrown.
		locatorErrors = new ContainingException(LocatorMessageBundle.GENERIC_RESOURCE_LOCATOR_ERRORS);
	
		for ( ReleaseUnit ru : releaseUnits) {
			for ( Object o2 : ru.getMemberBundles() ) {
				ReleaseUnitMember rum = (ReleaseUnitMember)o2;
				
				// A member whose location is a directory is treated as an exploded bundle.
				// Anything else is opened as a zip.
				File bundleFile = new File(rum.getLocation());
				if (bundleFile.isDirectory())
				{
				  addResourceConfigsFromFolder(ru, rum, bundleFile, resourceConfigs, locatorErrors);
				}
				else
				{
					// Should be a JAR file
					addResourceConfigsFromJar(ru, rum, bundleFile, resourceConfigs, locatorErrors);
				}
			}
		}
		
		// When metadata errors are ignored, the configs that did parse are returned and the errors
		// stay only in locatorErrors.
		if (!ignoreMetaDataErrors && locatorErrors.getChildCount() > 0)
		{
			throw locatorErrors;
		}
		
		return resourceConfigs;
	}
	
	/**
	 * Gets the parsing errors collected by the most recent invocation of <code>getResourceConfigsFromRUs</code>
	 * on this instance.
	 * @return null if no such invocation has happened yet, else the errors encountered during locator parsing
	 * (possibly without any children).
	 */
	public ContainingException getMostRecentLocatorErrors()
	{
		return locatorErrors;
	}
	
	/**
	 * Gets the resource locator type name.  This is used to locate the folder that contains resource
	 * definitions that are specific to this implementation.  This name is also used to look up the
	 * corresponding property value in a Release Unit's property bag.
	 * @return The resource locator type name
	 */
	protected abstract String getResourceLocatorTypeName();
	
	/**
	 * This method should discover one or more resources in the specified folder and add to the <code>resourceConfigs</code>
	 * @param folderBundleLocation The location of the bundle in the file system
	 * @param owningRU The owning Release Unit
	 * @param owningRUMember The owning Release Unit Member
	 * @param resourceRoot The root of the resource corresponding to the value returned by <code>getResourceLocatorTypeName</code>
	 * @param resourceConfigs The list to add parsed instances
	 * @param errors The container to place any parsing errors
	 */
	protected abstract void configureResources(String folderBundleLocation, ReleaseUnit owningRU, ReleaseUnitMember owningRUMember, File resourceRoot, List<T> resourceConfigs, ContainingException errors);
	
	/**
	 * This method should locate an individual configuration folder within a JAR and add it to the set of resources
	 * @param jarBundleLocation The location of the bundle in the file system
	 * @param owningRU The owning Release Unit
	 * @param owningRUMember The owning Release Unit Member
	 * @param zipIn The open <code>ZipInputStream</code>
	 * @param entry The <code>ZipEntry</code> being inspected
	 * @param configMap Resource instances matching the current <code>GenericResourceLoader</code> are added to this map
	 * @param errors The container to place any parsing errors
	 */
	protected abstract void configureResources(String jarBundleLocation, ReleaseUnit owningRU, ReleaseUnitMember owningRUMember, ZipInputStream zipIn, ZipEntry entry, Map<String, T> configMap, ContainingException errors);
	

	
	private static final String META_INF_FOLDER = "META-INF";
	
	private void addResourceConfigsFromFolder(ReleaseUnit owningRU, ReleaseUnitMember owningRUMember, File folderBundle, List<T> resourceConfigs, ContainingException errors)	
	{
		// Resolves to <bundle>/META-INF/<type name>. A bundle without it contributes nothing.
		File resourceRoot = new File(new File(folderBundle, META_INF_FOLDER), getResourceLocatorTypeName());
		
		if (resourceRoot.exists())
		{
			configureResources(folderBundle.getAbsolutePath(), owningRU, owningRUMember, resourceRoot, resourceConfigs, errors);
		}
	}
	
	private void addResourceConfigsFromJar(ReleaseUnit owningRU, ReleaseUnitMember owningRUMember, File jarBundle, List<T> resourceConfigs, ContainingException errors)
	{
		ZipInputStream zipIn = null;
		
		try
		{
			// If the JAR cannot be opened, the error is recorded and this member is skipped.
			zipIn = new ZipInputStream(new FileInputStream(jarBundle));
		}
		catch (IOException e)
		{
			errors.addChild(new BaseException(LocatorMessageBundle.GENERIC_RESOURCE_LOCATOR_ZIP_ERROR, new Object[] { jarBundle.getAbsolutePath() }, e));
			return;
		}
		
		String resourcePrefix = META_INF_FOLDER + "/" + getResourceLocatorTypeName();
		ZipEntry entry;
		// Keyed by resource name for this one JAR, so several entries belonging to the same
		// resource update a single config.
		Map<String, T> configMap = new HashMap<String, T>();
		
		while (true)
		{
			try
			{
				// A read failure ends the scan. Configs gathered before it are still added below.
				if ((entry = zipIn.getNextEntry()) == null)
				{
					break;
				}
			}
			catch (IOException e)
			{
				errors.addChild(new BaseException(LocatorMessageBundle.GENERIC_RESOURCE_LOCATOR_ZIP_ERROR, new Object[] { jarBundle.getAbsolutePath() }, e));
				break;
			}
			
			// Entries outside the resource prefix are closed and skipped unread.
			if (!entry.getName().startsWith(resourcePrefix))
			{
				try
				{
					zipIn.closeEntry();
				}
				catch (IOException e)
				{
					errors.addChild(new BaseException(LocatorMessageBundle.GENERIC_RESOURCE_LOCATOR_ZIP_ERROR, new Object[] { jarBundle.getAbsolutePath() }, e));
				}
				
				continue;
			}
			
			configureResources(jarBundle.getAbsolutePath(), owningRU, owningRUMember, zipIn, entry, configMap, errors);
			
			try
			{
				zipIn.closeEntry();
			}
			catch (IOException e)
			{
				errors.addChild(new BaseException(LocatorMessageBundle.GENERIC_RESOURCE_LOCATOR_ZIP_ERROR, new Object[] { jarBundle.getAbsolutePath() }, e));
			}
		}
		
		try
		{
			// A close failure is recorded, but the configs already built are still added.
			zipIn.close();
		}
		catch (IOException e)
		{
			errors.addChild(new BaseException(LocatorMessageBundle.GENERIC_RESOURCE_LOCATOR_ZIP_ERROR, new Object[] { jarBundle.getAbsolutePath() }, e));			
		}
		
		// Values come out in HashMap order, not in JAR entry order.
		resourceConfigs.addAll(configMap.values());
	}

}
