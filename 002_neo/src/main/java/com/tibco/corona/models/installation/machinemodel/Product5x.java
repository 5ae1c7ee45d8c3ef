package com.tibco.corona.models.installation.machinemodel;

import org.eclipse.emf.common.util.EList;

/**
 * A representation of the model object '<em><b>Product5x</b></em>': a product with its 5.x features.
 */
public interface Product5x extends Product
{
    String getType();

    void setType(String value);

    EList<Feature5x> getFeatures();
}
