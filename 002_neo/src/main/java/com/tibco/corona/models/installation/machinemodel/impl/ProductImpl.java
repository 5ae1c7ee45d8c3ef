/*
 * Adds product-level data to a release unit: a branding plugin ID, an install directory as a
 * java.net.URI, and a contained list of product features.
 */
package com.tibco.corona.models.installation.machinemodel.impl;

import com.tibco.corona.models.installation.machinemodel.Product;
import com.tibco.corona.models.installation.machinemodel.ProductFeature;
import com.tibco.neo.model.types.ComponentID;

import java.net.URI;

import org.eclipse.emf.common.util.EList;

public class ProductImpl extends ReleaseUnitImpl implements Product
{
    public ComponentID getBrandingPlugin()
    {
        return (ComponentID) get("brandingPlugin"); //$NON-NLS-1$
    }

    public void setBrandingPlugin(ComponentID value)
    {
        set("brandingPlugin", value); //$NON-NLS-1$
    }

    public URI getProductInstallDirectory()
    {
        return (URI) get("productInstallDirectory"); //$NON-NLS-1$
    }

    public void setProductInstallDirectory(URI value)
    {
        set("productInstallDirectory", value); //$NON-NLS-1$
    }

    /**
     * ReleaseUnitImpl.isProductFeature matches these entries against release units by component ID
     * and version. Adding an entry here therefore changes which units the bill-of-materials logic
     * skips.
     */
    public EList<ProductFeature> getProductFeatures()
    {
        return getMany("productFeatures"); //$NON-NLS-1$
    }
}
