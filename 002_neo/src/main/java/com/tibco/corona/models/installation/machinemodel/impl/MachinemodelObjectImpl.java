package com.tibco.corona.models.installation.machinemodel.impl;

import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Base of the machine model objects: the features are held by EMF and reached by name.
 */
public abstract class MachinemodelObjectImpl extends DynamicEObjectImpl
{
    protected Object get(String name)
    {
        return eGet(eClass().getEStructuralFeature(name));
    }

    @SuppressWarnings("unchecked")
    protected <T> T getMany(String name)
    {
        return (T) get(name);
    }

    protected boolean is(String name)
    {
        return ((Boolean) get(name)).booleanValue();
    }

    protected void set(String name, Object value)
    {
        eSet(eClass().getEStructuralFeature(name), value);
    }
}
