package com.tibco.corona.models.installation.machinemodel;

import org.eclipse.emf.common.util.EList;

/**
 * A representation of the model object '<em><b>Feature5x</b></em>': a 5.x feature of a product and its components.
 */
public interface Feature5x extends BasicComponentInfo
{
    String getName();

    void setName(String value);

    EList<Component5x> getComponents();
}
