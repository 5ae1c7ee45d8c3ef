package com.tibco.neo.machine.locator;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Locator where each resource is a named subfolder under the type's root. The folder name becomes
 * the resource name.
 */
public abstract class NamedResourceLocator<T extends GenericResourceConfig> extends GenericResourceLocator<T>
{

	/**
	 * This method should instantiate a new resource with the specified name
	 * @param resourceName The name of the resource
	 * @return A new resource instance
	 * @throws BaseException If a new instance cannot be created successfully (this will be added to the parsing errors)
	 */
	protected abstract T createResource(String resourceName) throws BaseException;
	
	
	@Override
	protected void configureResources(String folderBundleLocation, ReleaseUnit owningRU, ReleaseUnitMember owningRUMember, File resourceRoot, List<T> resourceConfigs, ContainingException errors)
	{
		for (File resource : resourceRoot.listFiles())
		{
			// Only subfolders count as resources, and names starting with "." are skipped.
			if (!resource.isDirectory() || resource.getName().startsWith("."))
			{
				continue;
			}
			
			if (acceptEntry(owningRU, owningRUMember, resource.getName()))
			{
				T config;			
				try
				{
					config = createResource(resource.getName());
				}
				catch (BaseException e)
				{
					// A resource that cannot be created is recorded, and the scan moves on to the
					// next folder.
					errors.addChild(e);
					continue;
				}		
				
				if (config.configure(folderBundleLocation, owningRU, owningRUMember, resource, errors))
				{
					resourceConfigs.add(config);
				}
			}			
		}		
	}
	
	@Override
	protected void configureResources(String jarBundleLocation, ReleaseUnit owningRU, ReleaseUnitMember owningRUMember, ZipInputStream zipIn, ZipEntry ent, Map<String, T> configMap, ContainingException errors)
	{
		// For "META-INF/com.tibco.amx.product/foo/provisioning.properties" the tokens are
		// [META-INF, com.tibco.amx.product, foo, provisioning.properties], giving resource "foo".
		// The bare "META-INF/type/" folder entry splits into 2 tokens and is ignored.
		String[] tokens = ent.getName().split("/");
		
		if (tokens.length < 3)
		{
			return;
		}
		
		String resourceName = tokens[2];
		
		if (acceptEntry(owningRU, owningRUMember, resourceName))
		{
			String resourceKey = resourceName;		
			T config = configMap.get(resourceKey);
			boolean configWasCreated;
	        	
			// A later entry of an already stored resource reuses its config. Only a newly created
			// config is stored, and only if its configure returned true.
			if (config != null)
			{
				configWasCreated = false;
			}
			else
			{
				try
				{
					config = createResource(resourceName);
					configWasCreated = true;
				}
				catch (BaseException e)
				{
					errors.addChild(e);
					return;
				}
			}
			
			if (config.configure(jarBundleLocation, owningRU, owningRUMember, zipIn, ent, errors) && configWasCreated)
			{
				configMap.put(resourceKey, config);
			}
		}
	}
	
	/**
	 * A hook that can be used by implementations of this abstract class to determine on a per-resource basis if the resource should be accepted
	 */
	protected boolean acceptEntry(ReleaseUnit owningRU, ReleaseUnitMember owningRUMember, String resourceFolderName)
	{
		return true;
	}
}
