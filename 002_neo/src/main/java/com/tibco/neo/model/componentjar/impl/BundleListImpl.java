package com.tibco.neo.model.componentjar.impl;

import com.tibco.neo.model.componentjar.Bundle;
import com.tibco.neo.model.componentjar.BundleList;
import com.tibco.neo.model.componentjar.ComponentjarPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Bundle List</b></em>'.
 * <!-- begin-user-doc -->
 *
 * This class implements a representation of the Bundle List model object.
 * 
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.tibco.neo.model.componentjar.impl.BundleListImpl#getMembers <em>Members</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class BundleListImpl extends EObjectImpl implements BundleList 
{
    /**
     * The cached value of the '{@link #getMembers() <em>Members</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getMembers()
     * @generated
     * @ordered
     */
    protected EList members = null;

    /**
     * Simple constructor.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected BundleListImpl()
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
        return ComponentjarPackage.Literals.BUNDLE_LIST;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public EList getMembers() 
    {
        if (members == null) 
        {
            members = new EObjectContainmentEList(Bundle.class, this, ComponentjarPackage.BUNDLE_LIST__MEMBERS);
        }
        return members;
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
            case ComponentjarPackage.BUNDLE_LIST__MEMBERS:
                return ((InternalEList)getMembers()).basicRemove(otherEnd, msgs);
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
            case ComponentjarPackage.BUNDLE_LIST__MEMBERS:
                return getMembers();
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
            case ComponentjarPackage.BUNDLE_LIST__MEMBERS:
                getMembers().clear();
                getMembers().addAll((Collection)newValue);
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
            case ComponentjarPackage.BUNDLE_LIST__MEMBERS:
                getMembers().clear();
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
            case ComponentjarPackage.BUNDLE_LIST__MEMBERS:
                return members != null && !members.isEmpty();
        }
        return super.eIsSet(featureID);
    }
}
