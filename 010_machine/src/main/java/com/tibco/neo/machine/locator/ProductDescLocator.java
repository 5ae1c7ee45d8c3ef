/*
 * Supplies the product type name to the generic locator and builds a ProductDescConfig for each
 * product name and version it finds.
 */
package com.tibco.neo.machine.locator;

import com.tibco.neo.model.types.VersionNumber;

public class ProductDescLocator extends VersionedResourceLocator<ProductDescConfig>
{
	static final String PRODUCT_LOCATOR_TYPE = "com.tibco.amx.product";
	
	@Override
	protected String getResourceLocatorTypeName()
	{
		return PRODUCT_LOCATOR_TYPE;
	}
	
	@Override
	protected ProductDescConfig createResource(String productID, VersionNumber productVersion)
	{
		return new ProductDescConfig(productID, productVersion);
	}	
}
