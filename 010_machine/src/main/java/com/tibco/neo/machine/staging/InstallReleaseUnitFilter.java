package com.tibco.neo.machine.staging;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;

/**
 * 
 * Represents a simple binder between a known install action and the release unit about to be installed
 */
public class InstallReleaseUnitFilter
{
   /**
    * @return true if the given Release Unit is to be installed
    */
   public boolean installReleaseUnit(ReleaseUnit ru) {
      // Every release unit is currently accepted

      return true;
   }
}
