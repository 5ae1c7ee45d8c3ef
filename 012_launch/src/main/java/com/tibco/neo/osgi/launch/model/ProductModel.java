/*
 * Extends the release-unit description with a product's branding plugin, install directory URI and
 * list of product features. toString chains through ReleaseUnitModel's field printing and then
 * appends the product fields, so one string covers both the inherited and the added data.
 */
package com.tibco.neo.osgi.launch.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Product
 */
public class ProductModel
		extends ReleaseUnitModel
{
	/** brandingPlugin */
	private ComponentIDModel brandingPlugin;
	/** productInstallDirectory */
	private URI productInstallDirectory;
	/** productFeatures */
	private Collection<ProductFeatureModel> productFeatures = new ArrayList<ProductFeatureModel>();
	/**
	 * @return brandingPlugin
	 */
	public ComponentIDModel getBrandingPlugin()
	{
		return brandingPlugin;
	}
	/**
	 * @param brandingPlugin - brandingPlugin
	 */
	public void setBrandingPlugin(ComponentIDModel brandingPlugin)
	{
		this.brandingPlugin = brandingPlugin;
	}
	/**
	 * @return productInstallDirectory
	 */
	public URI getProductInstallDirectory()
	{
		return productInstallDirectory;
	}
	/**
	 * @param productInstallDirectory - productInstallDirectory
	 */
	public void setProductInstallDirectory(URI productInstallDirectory)
	{
		this.productInstallDirectory = productInstallDirectory;
	}
	/**
	 * @return productFeatures
	 */
	public Collection<ProductFeatureModel> getProductFeatures()
	{
		// The list itself is returned and has no setter, so features are added through this
		// reference; as a list it keeps duplicates and insertion order.
		return productFeatures;
	}
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("{Product");
		// The hook runs ReleaseUnitModel's part first, so release-unit fields such as name and
		// dependencies appear before brandingPlugin and productFeatures inside "{Product...}".
		toString(buffer);
		buffer.append("}");
		return buffer.toString();
	}
	/**
	 * @see com.tibco.neo.osgi.launch.model.ReleaseUnitModel#toString(java.lang.StringBuilder)
	 */
	@Override
	protected void toString(StringBuilder buffer)
	{
		super.toString(buffer);
		if (brandingPlugin != null) {
			buffer.append(",brandingPlugin=");
			buffer.append(brandingPlugin);
		}
		if (productInstallDirectory != null) {
			buffer.append(",productInstallDirectory=");
			buffer.append(productInstallDirectory);
		}
		if (productFeatures.size() > 0) {
			buffer.append(",productFeatures=[");
			int ordinal = 0;
			for (ProductFeatureModel f : productFeatures) {
				if (ordinal++ > 0)
					buffer.append(",");
				// Each feature prints through its own toString, so entries appear as nested
				// "{ProductFeature...}" blocks.
				buffer.append(f);
			}
			buffer.append("]");
		}
	}
}
