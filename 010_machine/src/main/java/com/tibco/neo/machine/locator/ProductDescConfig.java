/*
 * Describes a product found under the com.tibco.amx.product locator folder: its ID and version
 * come from the locator, while an optional RPF component/version and a patch list are parsed from
 * the provisioning properties. Both configure overloads defer to the superclass first and read
 * getProvisioningProperties only after it returns true. validate repeats the parsing on its own
 * and, unlike configure, treats a missing RPF ID as an error.
 */
package com.tibco.neo.machine.locator;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.model.types.ComponentVersionInfo;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.util.BasicUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ProductDescConfig extends ProvisioningPropConfig
{
	private String productID;
	private VersionNumber productVersion;	
	private ComponentVersionInfo rpfID;
	/**
	 * Null until commonConfigure runs; afterwards a list that is empty when the patch property is
	 * absent or empty.
	 */
	private List<ComponentVersionInfo> patchIDs;	
	
	private static final String RPF_ID_PROP = "com.tibco.amx.product.rpf.id";
	private static final String PATCH_LIST_PROP = "com.tibco.amx.product.ContainsPatches";
	
	public ProductDescConfig(String productID, VersionNumber productVersion)
	{
		this.productID = productID;
		this.productVersion = productVersion;
	}
	
	public String getProductID()
	{
		return productID;
	}
	
	public VersionNumber getProductVersion()
	{
		return productVersion;
	}
	
	public ComponentVersionInfo getRPFID()
	{
		return rpfID;
	}
	
	public List<ComponentVersionInfo> getPatchIDs()
	{
		return patchIDs;
	}
	
	@Override
	public String getProvisioningPropertyPrefix() {
		// Uses the locator's type name as the property prefix.
		return ProductDescLocator.PRODUCT_LOCATOR_TYPE;
		
	}
	
	@Override
	public boolean configure(String sourceBundlePath, ReleaseUnit owningRU, ReleaseUnitMember owningRUMember, File provPropFolder, ContainingException errors)
	{
		if (!super.configure(sourceBundlePath,owningRU, owningRUMember, provPropFolder, errors))
		{
			return false;
		}
		
		// A false result from the superclass returns early, so rpfID and patchIDs stay unset for
		// that config.
		return commonConfigure(getProvisioningProperties(), errors);
	}
	
	@Override
	public boolean configure(String sourceBundlePath, ReleaseUnit owningRU, ReleaseUnitMember owningRUMember, ZipInputStream zipIn, ZipEntry ent, ContainingException errors)
	{
		if (!super.configure(sourceBundlePath, owningRU, owningRUMember, zipIn, ent, errors))
		{
			return false;
		}		
		
		return commonConfigure(getProvisioningProperties(), errors);
	}
	
	/**
	 * Returns false if any value fails to parse but keeps going, so every bad RPF or patch entry
	 * is added to errors and patchIDs keeps the entries that did parse.
	 */
	private boolean commonConfigure(Properties props, ContainingException errors)
	{
		String rpfStr = props.getProperty(RPF_ID_PROP);
		boolean success = true;
		
		// An absent RPF ID is not an error here; rpfID simply stays null, and validate is where
		// absence is reported.
		if (rpfStr != null)
		{
			try
			{
				rpfID = new ComponentVersionInfo(rpfStr);
			}
			catch (Exception e)
			{
				errors.addChild(new BaseException(LocatorMessageBundle.PRODUCT_DESC_CONFIG_INVALID_RPF_ID, new Object[] { RPF_ID_PROP, rpfStr }));
				success = false;				
			}
		}
		
		// Set before the early return so getPatchIDs never yields null once configuration has
		// reached this point.
		patchIDs = new ArrayList<ComponentVersionInfo>();
		String patchListProp = props.getProperty(PATCH_LIST_PROP);
		
		if (BasicUtils.isEmpty(patchListProp))
		{
			return success;
		}
		
		for (String s : BasicUtils.stringToList(patchListProp))
		{
			try
			{
				patchIDs.add(new ComponentVersionInfo(s));
			}
			catch (Exception e)
			{
				errors.addChild(new BaseException(LocatorMessageBundle.PRODUCT_DESC_CONFIG_INVALID_PATCH_ID, new Object[] { PATCH_LIST_PROP, s }));
				success = false;
			}
		}
		
		return success;
	}
	
	@Override
	public void validate() throws ContainingException {
		ContainingException errors = new ContainingException(LocatorMessageBundle.PROV_PROP_CONFIG_VALIDATION_ERRORS);
		
		try
		{
			super.validate();
		}
		catch (ContainingException e)
		{
			errors.addChildren(e.getChildren());
		}
		
		if (productID == null)
		{
			errors.addChild(new BaseException(LocatorMessageBundle.PRODUCT_DESC_CONFIG_MISSING_PRODUCT_ID));
		}
		
		if (productVersion == null)
		{
			errors.addChild(new BaseException(LocatorMessageBundle.PRODUCT_DESC_CONFIG_MISSING_PRODUCT_VERSION));
		}
		
		Properties provProps = getProvisioningProperties();
		// Read again from the properties instead of using rpfID, so validate gives the same answer
		// whether or not configure ran or succeeded.
		String rpfStr = provProps.getProperty(RPF_ID_PROP);
		
		if (rpfStr == null)
		{
			errors.addChild(new BaseException(LocatorMessageBundle.PRODUCT_DESC_CONFIG_MISSING_RPF_ID, new Object[] { RPF_ID_PROP } ));
		}
		else
		{
			try
			{
				// Constructed only to see whether it parses; the result is discarded.
				new ComponentVersionInfo(rpfStr);
			}
			catch (Exception e)
			{
				errors.addChild(new BaseException(LocatorMessageBundle.PRODUCT_DESC_CONFIG_INVALID_RPF_ID, new Object[] { RPF_ID_PROP, rpfStr }));
			}
		}
		
		String patchListProp = provProps.getProperty(PATCH_LIST_PROP);
		
		if (!BasicUtils.isEmpty(patchListProp))
		{		
			for (String s : BasicUtils.stringToList(patchListProp))
			{
				try
				{
					new ComponentVersionInfo(s);
				}
				catch (Exception e)
				{
					errors.addChild(new BaseException(LocatorMessageBundle.PRODUCT_DESC_CONFIG_INVALID_PATCH_ID, new Object[] { PATCH_LIST_PROP, s }));					
				}
			}
		}
		
		// Thrown only with at least one child, so a valid product returns normally.
		if (errors.getChildCount() > 0)
		{
			throw errors;
		}
	}	
}
