/*
 * Extends the Java runtime model with three collections: the release unit members to install,
 * properties to pass to the framework, and the members that make up the framework itself. All
 * three start empty, keep insertion order and are returned live for the model builder to fill.
 */
package com.tibco.neo.osgi.launch.model;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class OSGiRuntimeModel extends JavaRuntimeModel
	{
		/**
		 * Adding a member equal to one already present has no effect.
		 */
		private Set<ReleaseUnitMemberModel>		releaseUnitMembers	= new LinkedHashSet<ReleaseUnitMemberModel>();
		private Map<String, String>				frameworkProperties	= new LinkedHashMap<String, String>();
		private Set<ReleaseUnitMemberModel>		frameworkMembers		= new LinkedHashSet<ReleaseUnitMemberModel>();

		public Set<ReleaseUnitMemberModel> getReleaseUnitMembers()
			{
				return releaseUnitMembers;
			}

		public Map<String, String> getFrameworkProperties()
			{
				return frameworkProperties;
			}

		public Set<ReleaseUnitMemberModel> getFrameworkMembers()
			{
				return frameworkMembers;
			}

		@Override
		public String toString()
			{
				StringBuilder sb = new StringBuilder();
				sb.append("{OSGiRuntime");
				toString(sb);
				sb.append("}");
				return sb.toString();
			}

		/**
		 * The output labels differ from the field names: releaseUnitMembers prints as
		 * "releaseUnits" and frameworkMembers as "frameworkMemberBundles". Example:
		 * "{OSGiRuntime,...,releaseUnits=[m1,m2],frameworkProperties={k=v}}", after RuntimeModel's
		 * fields, with empty collections skipped.
		 */
		@Override
		protected void toString(StringBuilder sb)
			{
				super.toString(sb);
				if (releaseUnitMembers.size() > 0)
					{
						sb.append(",releaseUnits=[");
						int i = 0;
						for (ReleaseUnitMemberModel member : releaseUnitMembers)
							{
								if (i++ > 0)
									{
										sb.append(",");
									}
								sb.append(member);
							}
						sb.append("]");
					}
				if (frameworkProperties.size() > 0)
					{
						sb.append(",frameworkProperties={");
						int i = 0;
						for (Map.Entry<String, String> property : frameworkProperties.entrySet())
							{
								if (i++ > 0)
									{
										sb.append(",");
									}
								sb.append(property.getKey());
								sb.append("=");
								sb.append(property.getValue());
							}
						sb.append("}");
					}
				if (frameworkMembers.size() > 0)
					{
						sb.append(",frameworkMemberBundles=[");
						int i = 0;
						for (ReleaseUnitMemberModel member : frameworkMembers)
							{
								if (i++ > 0)
									{
										sb.append(",");
									}
								sb.append(member);
							}
						sb.append("]");
					}
			}
	}
