package com.tibco.neo.model.componentjar.impl;

import com.tibco.neo.model.componentjar.ComponentSummary;
import com.tibco.neo.model.componentjar.ComponentjarPackage;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Summary</b></em>'.
 * <!-- begin-user-doc -->
 *
 * This class provides an implementation of the Summary model object.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.tibco.neo.model.componentjar.impl.ComponentSummaryImpl#getComponentID <em>Component ID</em>}</li>
 *   <li>{@link com.tibco.neo.model.componentjar.impl.ComponentSummaryImpl#getVersion <em>Version</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ComponentSummaryImpl extends EObjectImpl
    implements ComponentSummary 
{
    /**
     * The default value of the '{@link #getComponentID() <em>Component ID</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getComponentID()
     * @generated
     * @ordered
     */
    protected static final ComponentID COMPONENT_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getComponentID() <em>Component ID</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getComponentID()
     * @generated
     * @ordered
     */
    protected ComponentID componentID = COMPONENT_ID_EDEFAULT;

    /**
     * The default value of the '{@link #getVersion() <em>Version</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getVersion()
     * @generated
     * @ordered
     */
    protected static final VersionNumber VERSION_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getVersion() <em>Version</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getVersion()
     * @generated
     * @ordered
     */
    protected VersionNumber version = VERSION_EDEFAULT;

    /**
     * Simple constructor.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected ComponentSummaryImpl() 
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
        return ComponentjarPackage.Literals.COMPONENT_SUMMARY;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public ComponentID getComponentID() 
    {
        return componentID;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setComponentID(ComponentID newComponentID) 
    {
        ComponentID oldComponentID = componentID;
        componentID = newComponentID;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, ComponentjarPackage.COMPONENT_SUMMARY__COMPONENT_ID, oldComponentID, componentID));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public VersionNumber getVersion() 
    {
        return version;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setVersion(VersionNumber newVersion) 
    {
        VersionNumber oldVersion = version;
        version = newVersion;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, ComponentjarPackage.COMPONENT_SUMMARY__VERSION, oldVersion, version));
    }

    /**
     * Create a copy of this ComponentSummary
     * @return The copy
     * @generated NOT
     */
    public ComponentSummary copy()
    {
        ComponentSummary copy = ComponentjarPackage.eINSTANCE.getComponentjarFactory().createComponentSummary();
        
        copy.setComponentID(getComponentID());
        copy.setVersion(getVersion());
        
        return copy;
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
            case ComponentjarPackage.COMPONENT_SUMMARY__COMPONENT_ID:
                return getComponentID();
            case ComponentjarPackage.COMPONENT_SUMMARY__VERSION:
                return getVersion();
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
            case ComponentjarPackage.COMPONENT_SUMMARY__COMPONENT_ID:
                setComponentID((ComponentID)newValue);
                return;
            case ComponentjarPackage.COMPONENT_SUMMARY__VERSION:
                setVersion((VersionNumber)newValue);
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
            case ComponentjarPackage.COMPONENT_SUMMARY__COMPONENT_ID:
                setComponentID(COMPONENT_ID_EDEFAULT);
                return;
            case ComponentjarPackage.COMPONENT_SUMMARY__VERSION:
                setVersion(VERSION_EDEFAULT);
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
            case ComponentjarPackage.COMPONENT_SUMMARY__COMPONENT_ID:
                return COMPONENT_ID_EDEFAULT == null ? componentID != null : !COMPONENT_ID_EDEFAULT.equals(componentID);
            case ComponentjarPackage.COMPONENT_SUMMARY__VERSION:
                return VERSION_EDEFAULT == null ? version != null : !VERSION_EDEFAULT.equals(version);
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String toString() 
    {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (componentID: ");
        result.append(componentID);
        result.append(", version: ");
        result.append(version);
        result.append(')');
        return result.toString();
    }
    
    /** 
     * ComponentSummary instances are equal if their Component IDs and their version are equal.
     * @param o
     * @return true if the two objects are equal.
     * @see java.lang.Object#equals(java.lang.Object)
     * @generated NOT
     */
    public boolean equals(Object o) 
    {
        if(o == this)
        {
            return true;
        }
       
        if(!(o instanceof ComponentSummary))
        {
            return false;
        }
        
        if
        (
            !(componentID == null ? ((ComponentSummary)o).getComponentID() == null : componentID.equals(((ComponentSummary)o).getComponentID())) || 
                !(version == null ? ((ComponentSummary)o).getVersion() == null : version.equals(((ComponentSummary)o).getVersion()))
        )
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /** 
     * The standard Object implementation for an integer hash code. We implement it in order to 
     * meet the general contract of equals / hashCode.
     * @see java.lang.Object#hashCode()
     * @generated NOT
     */
    public int hashCode() 
    {
        return
            (componentID == null ? 0 : componentID.hashCode()) ^ 
                (version == null ? 0 : version.hashCode());
    }
}
