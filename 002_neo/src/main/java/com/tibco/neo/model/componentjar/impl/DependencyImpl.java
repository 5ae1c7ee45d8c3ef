package com.tibco.neo.model.componentjar.impl;

import com.tibco.neo.model.componentjar.ComponentjarPackage;
import com.tibco.neo.model.componentjar.Dependency;
import com.tibco.neo.model.types.VersionNumber;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Dependency</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.tibco.neo.model.componentjar.impl.DependencyImpl#getRangeHigh <em>Range High</em>}</li>
 *   <li>{@link com.tibco.neo.model.componentjar.impl.DependencyImpl#isLowInclusive <em>Low Inclusive</em>}</li>
 *   <li>{@link com.tibco.neo.model.componentjar.impl.DependencyImpl#isHighInclusive <em>High Inclusive</em>}</li>
 *   <li>{@link com.tibco.neo.model.componentjar.impl.DependencyImpl#getVisibility <em>Visibility</em>}</li>
 *   <li>{@link com.tibco.neo.model.componentjar.impl.DependencyImpl#getResolution <em>Resolution</em>}</li>
 * </ul>
 *
 * @generated
 */
public class DependencyImpl extends ComponentSummaryImpl implements Dependency {
  /**
   * The default value of the '{@link #getRangeHigh() <em>Range High</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getRangeHigh()
   * @generated
   * @ordered
   */
  protected static final VersionNumber RANGE_HIGH_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getRangeHigh() <em>Range High</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getRangeHigh()
   * @generated
   * @ordered
   */
  protected VersionNumber rangeHigh = RANGE_HIGH_EDEFAULT;

  /**
   * The default value of the '{@link #isLowInclusive() <em>Low Inclusive</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isLowInclusive()
   * @generated
   * @ordered
   */
  protected static final boolean LOW_INCLUSIVE_EDEFAULT = true;

  /**
   * The cached value of the '{@link #isLowInclusive() <em>Low Inclusive</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isLowInclusive()
   * @generated
   * @ordered
   */
  protected boolean lowInclusive = LOW_INCLUSIVE_EDEFAULT;

  /**
   * The default value of the '{@link #isHighInclusive() <em>High Inclusive</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isHighInclusive()
   * @generated
   * @ordered
   */
  protected static final boolean HIGH_INCLUSIVE_EDEFAULT = false;

  /**
   * The cached value of the '{@link #isHighInclusive() <em>High Inclusive</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isHighInclusive()
   * @generated
   * @ordered
   */
  protected boolean highInclusive = HIGH_INCLUSIVE_EDEFAULT;

  /**
   * The default value of the '{@link #getVisibility() <em>Visibility</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getVisibility()
   * @generated
   * @ordered
   */
  protected static final String VISIBILITY_EDEFAULT = "private";

  /**
   * The cached value of the '{@link #getVisibility() <em>Visibility</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getVisibility()
   * @generated
   * @ordered
   */
  protected String visibility = VISIBILITY_EDEFAULT;

  /**
   * The default value of the '{@link #getResolution() <em>Resolution</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getResolution()
   * @generated
   * @ordered
   */
  protected static final String RESOLUTION_EDEFAULT = "mandatory";

  /**
   * The cached value of the '{@link #getResolution() <em>Resolution</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getResolution()
   * @generated
   * @ordered
   */
  protected String resolution = RESOLUTION_EDEFAULT;

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  protected DependencyImpl() {
    super();
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  protected EClass eStaticClass() {
    return ComponentjarPackage.Literals.DEPENDENCY;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public VersionNumber getRangeHigh() {
    return rangeHigh;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public void setRangeHigh(VersionNumber newRangeHigh) {
    VersionNumber oldRangeHigh = rangeHigh;
    rangeHigh = newRangeHigh;
    if (eNotificationRequired())
    eNotify(new ENotificationImpl(this, Notification.SET, 2, oldRangeHigh, rangeHigh));
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public boolean isLowInclusive() {
    return lowInclusive;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public void setLowInclusive(boolean newLowInclusive) {
    boolean oldLowInclusive = lowInclusive;
    lowInclusive = newLowInclusive;
    if (eNotificationRequired())
    eNotify(new ENotificationImpl(this, Notification.SET, 3, oldLowInclusive, lowInclusive));
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public boolean isHighInclusive() {
    return highInclusive;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public void setHighInclusive(boolean newHighInclusive) {
    boolean oldHighInclusive = highInclusive;
    highInclusive = newHighInclusive;
    if (eNotificationRequired())
    eNotify(new ENotificationImpl(this, Notification.SET, 4, oldHighInclusive, highInclusive));
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public String getVisibility() {
    return visibility;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public void setVisibility(String newVisibility) {
    String oldVisibility = visibility;
    visibility = newVisibility;
    if (eNotificationRequired())
    eNotify(new ENotificationImpl(this, Notification.SET, 5, oldVisibility, visibility));
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public String getResolution() {
    return resolution;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public void setResolution(String newResolution) {
    String oldResolution = resolution;
    resolution = newResolution;
    if (eNotificationRequired())
    eNotify(new ENotificationImpl(this, Notification.SET, 6, oldResolution, resolution));
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType) {
    switch (featureID) {
      case 2:
        return getRangeHigh();
      case 3:
        return isLowInclusive() ? Boolean.TRUE : Boolean.FALSE;
      case 4:
        return isHighInclusive() ? Boolean.TRUE : Boolean.FALSE;
      case 5:
        return getVisibility();
      case 6:
        return getResolution();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public void eSet(int featureID, Object newValue) {
    switch (featureID) {
      case 2:
        setRangeHigh((VersionNumber)newValue);
        return;
      case 3:
        setLowInclusive((Boolean)newValue);
        return;
      case 4:
        setHighInclusive((Boolean)newValue);
        return;
      case 5:
        setVisibility((String)newValue);
        return;
      case 6:
        setResolution((String)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public void eUnset(int featureID) {
    switch (featureID) {
      case 2:
        setRangeHigh(RANGE_HIGH_EDEFAULT);
        return;
      case 3:
        setLowInclusive(LOW_INCLUSIVE_EDEFAULT);
        return;
      case 4:
        setHighInclusive(HIGH_INCLUSIVE_EDEFAULT);
        return;
      case 5:
        setVisibility(VISIBILITY_EDEFAULT);
        return;
      case 6:
        setResolution(RESOLUTION_EDEFAULT);
        return;
    }
    super.eUnset(featureID);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public boolean eIsSet(int featureID) {
    switch (featureID) {
      case 2:
        return RANGE_HIGH_EDEFAULT == null ? rangeHigh != null : !RANGE_HIGH_EDEFAULT.equals(rangeHigh);
      case 3:
        return lowInclusive != LOW_INCLUSIVE_EDEFAULT;
      case 4:
        return highInclusive != HIGH_INCLUSIVE_EDEFAULT;
      case 5:
        return VISIBILITY_EDEFAULT == null ? visibility != null : !VISIBILITY_EDEFAULT.equals(visibility);
      case 6:
        return RESOLUTION_EDEFAULT == null ? resolution != null : !RESOLUTION_EDEFAULT.equals(resolution);
    }
    return super.eIsSet(featureID);
  }

  /**
   * This implementation compares the componentID, high and low inclusive values and versions.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    else if (!(o instanceof Dependency)) {
      return false;
    }
    else if ( (((Dependency)o).getComponentID() == null ? componentID == null : ((Dependency)o).getComponentID().equals( componentID))
           && ((Dependency)o).isLowInclusive() == lowInclusive
           && ((Dependency)o).isHighInclusive() == highInclusive
           && (((Dependency)o).getVersion() == null ? getVersion() == null : ((Dependency)o).getVersion().equals( getVersion()))
           && (((Dependency)o).getRangeHigh() == null && rangeHigh==null ||
               rangeHigh != null && rangeHigh.equals(((Dependency)o).getRangeHigh()))) {
      return true;
    }
    else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return (getComponentID()==null ? 0 : getComponentID().hashCode())
        ^ (getVersion()==null ? 0 : getVersion().hashCode())
        ^ (lowInclusive ? 1231 : 1237)
        ^ (rangeHigh==null ? 0 : rangeHigh.hashCode())
        ^ (highInclusive ? 1231 : 1237);
  }

  @Override
  public String toString() {
    if (eIsProxy()) return super.toString();
    StringBuffer result = new StringBuffer();
    result.append(getComponentID());
    result.append(' ');
    result.append(versionRangeToString());
    return result.toString();    
  }

  public String versionRangeToString() {
    if (rangeHigh == null) return String.valueOf(getVersion());
    else {
      StringBuffer result = new StringBuffer();
      result.append(lowInclusive ? '[' : '(');
      result.append(getVersion());
      result.append(',');
      result.append(rangeHigh);
      result.append(highInclusive ? ']' : ')');
      return result.toString();
    }
  }

  public boolean inRange( VersionNumber versionNumber) {
    int res1 = getVersion().compareTo( versionNumber);
    int res2 = rangeHigh != null ? rangeHigh.compareTo( versionNumber) : 1;
    
    if ( ((lowInclusive && res1 <=0) || (!lowInclusive && res1 < 0)) &&
         ((highInclusive && res2 >= 0) || (!highInclusive && res2 > 0))) {
      return true;
    }
    else {
      return false;
    }
  }

} //DependencyImpl
