/*
 * Records the outcome of staging one release unit: a status string, an optional exception and
 * error code, and the unit's ID, version, name, description and product-feature flag. Each field
 * has a plain getter and setter, and nothing ties the fields to one another or validates them.
 */
package com.tibco.neo.machine.staging;

import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

/**
 * This class is used for binding the staged install result to a specific release unit
 */
public class ReleaseUnitStagingOpResult
{
   /**
    * The four status values are only conventions: setStatus accepts any string, and status is null
    * until it is set.
    */
   public static final String STATUS_NOTHING_DONE = "nothingDone";
   public static final String STATUS_SUCCESS = "success";
   public static final String STATUS_ERROR = "error";
   public static final String STATUS_INITIATED = "initiated";
   private String status;
   /**
    * Stays null unless a caller sets it; it is not cleared when the status changes.
    */
   private Throwable exception;
   /**
    * Defaults to 0, which is indistinguishable from a code that was explicitly set to 0.
    */
   private int errorCode;
   private ComponentID ruID;
   private VersionNumber ruVersion;
   private String ruDescription;
   private String ruName;
   /**
    * Defaults to false until setProductFeature is called.
    */
   private boolean productFeature;


   public void setStatus(String status)
   {
      this.status = status;
   }


   public String getStatus()
   {
      return status;
   }
   
   
   public void setException(Throwable exception)
   {
      this.exception = exception;
   }
   
   
   public Throwable getException()
   {
      return exception;
   }
   

   public void setErrorCode(int errorCode)
   {
      this.errorCode = errorCode;
   }


   public int getErrorCode()
   {
      return errorCode;
   }


   public void setRUID(ComponentID ruID)
   {
      this.ruID = ruID;
   }


   public ComponentID getRUID()
   {
      return ruID;
   }


   public void setRUVersion(VersionNumber ruVersion)
   {
      this.ruVersion = ruVersion;
   }


   public VersionNumber getRUVersion()
   {
      return ruVersion;
   }


   public void setRUDescription(String ruDescription)
   {
      this.ruDescription = ruDescription;
   }


   public String getRUDescription()
   {
      return ruDescription;
   }
   
   
   public void setRUName(String ruName)
   {
      this.ruName = ruName;
   }


   public String getRUName()
   {
      return ruName;
   }
   
   
   public void setProductFeature(boolean productFeature)
   {
      this.productFeature = productFeature;
   }
   
   
   public boolean isProductFeature()
   {
      return productFeature;
   }
}
