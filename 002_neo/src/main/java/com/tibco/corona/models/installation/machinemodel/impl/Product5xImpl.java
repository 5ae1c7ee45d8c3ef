/*
 * Extends a product with a type string and a contained list of Feature5x objects, both reached by
 * feature name.
 */
package com.tibco.corona.models.installation.machinemodel.impl;

import com.tibco.corona.models.installation.machinemodel.Feature5x;
import com.tibco.corona.models.installation.machinemodel.Product5x;

import org.eclipse.emf.common.util.EList;

public class Product5xImpl extends ProductImpl implements Product5x
{
    public String getType()
    {
        return (String) get("type"); //$NON-NLS-1$
    }

    public void setType(String value)
    {
        set("type", value); //$NON-NLS-1$
    }

    /**
     * Containment list: a feature added here is owned by this product.
     */
    public EList<Feature5x> getFeatures()
    {
        return getMany("features"); //$NON-NLS-1$
    }
}
