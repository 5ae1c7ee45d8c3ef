/*
 * Holds a component's identity, its component ID and version, plus the location it was found at,
 * with equality based on identity only.
 */
package com.tibco.neo.osgi.launch.model;

import java.net.URI;

public class BasicComponentInfoModel extends Model
	{
		private VersionModel			version;
		private ComponentIDModel	componentID;
		private URI						location;

		public VersionModel getVersion()
			{
				return version;
			}

		public void setVersion(VersionModel version)
			{
				this.version = version;
			}

		public ComponentIDModel getComponentID()
			{
				return componentID;
			}

		public void setComponentID(ComponentIDModel componentID)
			{
				this.componentID = componentID;
			}

		public URI getLocation()
			{
				return location;
			}

		public void setLocation(URI location)
			{
				this.location = location;
			}

		/**
		 * Location is left out of the comparison. Two entries for the same component ID and
		 * version at different locations are equal and collapse to one in a hash set.
		 */
		@Override
		public boolean equals(Object o)
			{
				if (o == this)
					{
						return true;
					}
				if (o instanceof BasicComponentInfoModel)
					{
						BasicComponentInfoModel other = (BasicComponentInfoModel)o;
						return equals(componentID, other.componentID) && equals(version, other.version);
					}
				return false;
			}

		@Override
		public int hashCode()
			{
				// Combines the two field hashes with a bitwise OR. Objects that are equal have
				// equal parts, so the equals and hashCode contract holds.
				return hashCode(componentID) | hashCode(version);
			}

		@Override
		public String toString()
			{
				StringBuilder sb = new StringBuilder();
				sb.append("{ComponentSummary");
				toString(sb);
				sb.append("}");
				return sb.toString();
			}

		/**
		 * Example: with location null this prints "{ComponentSummary,componentID=X,version=Y}".
		 * Model's part adds nothing, and null fields are skipped.
		 */
		@Override
		protected void toString(StringBuilder sb)
			{
				super.toString(sb);
				if (componentID != null)
					{
						sb.append(",componentID=");
						sb.append(componentID);
					}
				if (version != null)
					{
						sb.append(",version=");
						sb.append(version);
					}
				if (location != null)
					{
						sb.append(",location=");
						sb.append(location);
					}
			}
	}
