package com.tibco.neo.svar.svarmodel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * @model
 */
public interface SubstitutionVariable extends EObject {
    /**
     * @model
     */
    public String getName();
    /**
     * @model
     */
    public void setName(String value);
    /**
     * @model
     */
    public String getDescription();
    /**
     * @model
     */
    public void setDescription(String value);
    /**
     * @model
     */
    public SubstitutionDataType getType();
    /**
     * @model
     */
    public void setType(SubstitutionDataType value);
    /**
     * @model
     */
    public String getDefaultValue();
    /**
     * @model
     */
    public void setDefaultValue(String value);
    /**
     * @model
     */
    public EList getVisibility();
    /**
     * @model
     */
    public boolean isOverrideValue();
    /**
     * @model
     */
    public void setOverrideValue(boolean value);
    /**
     * @model
     */
    public boolean isUseLookupValue();
    /**
     * @model
     */
    public void setUseLookupValue(boolean value);
    /**
     * @model
     */
    public String getLookupValue();
    /**
     * @model
     */
    public void setLookupValue(String value);

    /**
     * @model
     */
    public String getCredentialProvider();
    /**
     * @model
     */
    public void setCredentialProvider(String value);

    /**
     * @model
     */
    public String getCertificateManagement();
    /**
     * @model
     */
    public void setCertificateManagement(String value);
}
