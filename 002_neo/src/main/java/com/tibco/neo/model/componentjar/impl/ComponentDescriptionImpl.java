package com.tibco.neo.model.componentjar.impl;

import com.tibco.neo.model.componentjar.ComponentDescription;
import com.tibco.neo.model.componentjar.ComponentjarPackage;
import com.tibco.neo.model.componentjar.Dependency;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Description</b></em>'.
 * <!-- begin-user-doc -->
 *
 * This class implements a representation of the model object '<em><b>Description</b></em>'. This class can be
 * subclassed as required.
 * 
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.tibco.neo.model.componentjar.impl.ComponentDescriptionImpl#getDependencies <em>Dependencies</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ComponentDescriptionImpl extends ComponentSummaryImpl implements ComponentDescription 
{
    /**
     * The cached value of the '{@link #getDependencies() <em>Dependencies</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getDependencies()
     * @generated
     * @ordered
     */
    protected EList dependencies = null;

    /**
     * Simple constructor.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected ComponentDescriptionImpl() 
    {
        super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected EClass eStaticClass() 
    {
        return ComponentjarPackage.Literals.COMPONENT_DESCRIPTION;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EList getDependencies() 
    {
        if (dependencies == null) 
        {
            dependencies = new EObjectContainmentEList(Dependency.class, this, ComponentjarPackage.COMPONENT_DESCRIPTION__DEPENDENCIES);
        }
        return dependencies;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) 
    {
        switch (featureID) 
        {
            case ComponentjarPackage.COMPONENT_DESCRIPTION__DEPENDENCIES:
                return ((InternalEList)getDependencies()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) 
    {
        switch (featureID) 
        {
            case ComponentjarPackage.COMPONENT_DESCRIPTION__DEPENDENCIES:
                return getDependencies();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void eSet(int featureID, Object newValue) 
    {
        switch (featureID) 
        {
            case ComponentjarPackage.COMPONENT_DESCRIPTION__DEPENDENCIES:
                getDependencies().clear();
                getDependencies().addAll((Collection)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void eUnset(int featureID) 
    {
        switch (featureID) 
        {
            case ComponentjarPackage.COMPONENT_DESCRIPTION__DEPENDENCIES:
                getDependencies().clear();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean eIsSet(int featureID) 
    {
        switch (featureID) 
        {
            case ComponentjarPackage.COMPONENT_DESCRIPTION__DEPENDENCIES:
                return dependencies != null && !dependencies.isEmpty();
        }
        return super.eIsSet(featureID);
    }
}
