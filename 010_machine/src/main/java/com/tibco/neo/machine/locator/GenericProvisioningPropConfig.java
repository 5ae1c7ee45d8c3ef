/*
 * Holds one provisioning-properties resource found by GenericProvisioningPropLocator: the locator
 * name and version it was created with, plus the file name and property prefix shared by every
 * config from that locator. Validation folds the superclass's checks and its own null checks into
 * one exception.
 */
package com.tibco.neo.machine.locator;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.model.types.VersionNumber;

public class GenericProvisioningPropConfig extends ProvisioningPropConfig {

	private String locatorName;
	private VersionNumber locatorVersion;
	private String resourceName;
	private String propertyPrefix;

	public GenericProvisioningPropConfig(String locatorName, VersionNumber locatorVersion, String resourceName, String propertyPrefix) {
		this.locatorName = locatorName;
		this.locatorVersion = locatorVersion;
		this.resourceName = resourceName;
		this.propertyPrefix = propertyPrefix;
	}

	@Override
	public String getProvisioningPropertyPrefix() {
		return propertyPrefix;
	}
	
	@Override
	public void validate() throws ContainingException
	{		
		// Errors are gathered rather than thrown at the first one, so a config missing both name
		// and version reports both at once.
		ContainingException errors = new ContainingException(LocatorMessageBundle.PROV_PROP_CONFIG_VALIDATION_ERRORS);
		
		try
		{
			super.validate();
		}
		catch (ContainingException e)
		{
			// Only the children are copied, so the superclass's own container is dropped and its
			// problems appear under this one heading.
			errors.addChildren(e.getChildren());
		}
		
		if (locatorName == null)
		{
			errors.addChild(new BaseException(LocatorMessageBundle.GENERIC_PROV_PROP_CONFIG_MISSING_LOCATOR_NAME));
		}

		if (locatorVersion == null)
		{
			errors.addChild(new BaseException(LocatorMessageBundle.GENERIC_PROV_PROP_CONFIG_MISSING_LOCATOR_VERSION));
		}
		
		if (errors.getChildCount() > 0)
		{
			throw errors;
		}
	}
	
	/**
	 * Gets the locatorName
	 * @return locatorName
	 */
	public String getLocatorName() {
		return locatorName;
	}

	
	/**
	 * Gets the locatorVersion
	 * @return locatorVersion
	 */
	public VersionNumber getLocatorVersion() {
		return locatorVersion;
	}

	
	/**
	 * Gets the resourceName
	 * @return resourceName
	 */
	@Override
	protected String getProvisioningPropFileName() {
		return resourceName;
	}
}
