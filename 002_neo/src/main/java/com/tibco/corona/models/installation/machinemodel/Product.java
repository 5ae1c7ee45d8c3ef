package com.tibco.corona.models.installation.machinemodel;

import com.tibco.neo.model.types.ComponentID;

import java.net.URI;

import org.eclipse.emf.common.util.EList;

/**
 * A representation of the model object '<em><b>Product</b></em>': a release unit that brands a product and lists
 * its product features.
 */
public interface Product extends ReleaseUnit
{
    ComponentID getBrandingPlugin();

    void setBrandingPlugin(ComponentID value);

    URI getProductInstallDirectory();

    void setProductInstallDirectory(URI value);

    EList<ProductFeature> getProductFeatures();
}
