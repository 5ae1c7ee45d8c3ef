/*
 * Identifies an OSGi bundle by its symbolic name and Bundle-Version header, giving value-based
 * equality and hashing so two bundles with the same name and version map to the same key.
 */
package com.tibco.neo.component.osgi;

import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

import org.osgi.framework.Bundle;

class BundleMapKey
{
   private ComponentID componentID;
   private VersionNumber version;

   public BundleMapKey (final Bundle bundle)
   {
      this.componentID = new ComponentID(bundle.getSymbolicName());
      String v = bundle.getHeaders().get(org.osgi.framework.Constants.BUNDLE_VERSION);
      // A missing or empty Bundle-Version header falls back to "0.0.0", so unversioned bundles
      // with the same symbolic name produce equal keys.
      if ((v == null) || (v.length() == 0))
      {
         v = "0.0.0";
      }
      this.version = new VersionNumber(v);
   }

   public ComponentID getComponentID ()
   {
      return (this.componentID);
   }

   public VersionNumber getVersion ()
   {
      return (this.version);
   }

   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString ()
   {
      return (new StringBuilder(this.componentID.toString()).append(' ').append(this.version).toString());
   }

   /* (non-Javadoc)
    * @see java.lang.Object#hashCode()
    */
   @Override
   public int hashCode ()
   {
      // XOR of both field hashes stays consistent with equals, which compares exactly these two
      // fields.
      return (this.componentID.hashCode() ^ this.version.hashCode());
   }

   /* (non-Javadoc)
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
   public boolean equals (final Object obj)
   {
      if (obj == this)
      {
         return (true);
      }
      if (!(obj instanceof BundleMapKey))
      {
         return (false);
      }
      if (this.componentID.equals(((BundleMapKey) obj).componentID) && this.version.equals(((BundleMapKey) obj).version))
      {
         return (true);
      }
      return (false);
   }
}
