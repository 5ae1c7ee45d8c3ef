/*
 * Locates provisioning-property resources for a type name given at construction, creating one
 * GenericProvisioningPropConfig per discovered name and version.
 */
package com.tibco.neo.machine.locator;

import com.tibco.neo.model.types.VersionNumber;

public class GenericProvisioningPropLocator extends VersionedResourceLocator<GenericProvisioningPropConfig> {

	private static final String PROVISIONING_PROP_FILE = "provisioning.properties";
	
	private String locatorType;
	private String resourceName;
	private String propertyPrefix;
    
	public GenericProvisioningPropLocator(String locatorType, String resourceName, String propertyPrefix) {
	    this.locatorType = locatorType;
		this.resourceName = resourceName;
		this.propertyPrefix = propertyPrefix;
	}
	
	public GenericProvisioningPropLocator(String locatorType, String propertyPrefix) {
		this.locatorType = locatorType;
		// The two-argument form falls back to provisioning.properties as the file name every
		// created config reports.
		this.resourceName = PROVISIONING_PROP_FILE;
		this.propertyPrefix = propertyPrefix;
	}
	
	@Override
	protected String getResourceLocatorTypeName() {
		return locatorType;
	}

	@Override
	protected GenericProvisioningPropConfig createResource(String locatorName, VersionNumber locatorVersion) {
		// Every config from this locator receives the same resource name and prefix; only the name
		// and version vary.
		return new GenericProvisioningPropConfig(locatorName, locatorVersion, resourceName, propertyPrefix);
	}
}
