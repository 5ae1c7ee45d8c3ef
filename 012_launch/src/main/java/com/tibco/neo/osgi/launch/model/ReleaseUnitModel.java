/*
 * Describes a release unit on top of the inherited basic component information: a name, a
 * description, a deleted flag, its dependencies, its member bundles and free-form string
 * properties. The three collections have no setters and are filled through the live references the
 * getters return. Their linked implementations keep insertion order. toString appends these fields
 * after the inherited ones. ProductModel extends both the data and the printing.
 */
package com.tibco.neo.osgi.launch.model;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * ReleaseUnit
 */
public class ReleaseUnitModel
		extends BasicComponentInfoModel
{
	/** name */
	private String name;
	/** description */
	private String description;
	/** deleted */
	private boolean deleted;
	/** dependencies */
	private Set<ReleaseUnitDependencyModel> dependencies = new LinkedHashSet<ReleaseUnitDependencyModel>();
	/** memberBundles */
	private Set<ReleaseUnitMemberModel> memberBundles = new LinkedHashSet<ReleaseUnitMemberModel>();
	/** customProperties */
	private Map<String, String> customProperties = new LinkedHashMap<String, String>();
	/**
	 * @return name
	 */
	public String getName()
	{
		return name;
	}
	/**
	 * @param name - name
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	/**
	 * @return description
	 */
	public String getDescription()
	{
		return description;
	}
	/**
	 * @param description - description
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}
	/**
	 * @return deleted
	 */
	public boolean isDeleted()
	{
		return deleted;
	}
	/**
	 * @param deleted - deleted
	 */
	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}
	/**
	 * @return dependencies
	 */
	public Set<ReleaseUnitDependencyModel> getDependencies()
	{
		// The set itself is returned, so additions made by callers become part of this model and
		// of its toString output.
		return dependencies;
	}
	/**
	 * @return memberBundles
	 */
	public Set<ReleaseUnitMemberModel> getMemberBundles()
	{
		return memberBundles;
	}
	/**
	 * @return customProperties
	 */
	public Map<String, String> getCustomProperties()
	{
		return customProperties;
	}
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("{ReleaseUnit");
		toString(buffer);
		buffer.append("}");
		return buffer.toString();
	}
	/**
	 * @see com.tibco.neo.osgi.launch.model.BasicComponentInfoModel#toString(java.lang.StringBuilder)
	 */
	@Override
	protected void toString(StringBuilder buffer)
	{
		// The inherited hook runs first, so base component fields come before name in the string.
		super.toString(buffer);
		if (name != null) {
			buffer.append(",name=");
			buffer.append(name);
		}
		if (description != null) {
			buffer.append(",description=");
			buffer.append(description);
		}
		if (deleted) {
			buffer.append(",deleted");
		}
		if (dependencies.size() > 0) {
			buffer.append(",dependencies=[");
			int ordinal = 0;
			for (ReleaseUnitDependencyModel d : dependencies) {
				if (ordinal++ > 0)
					buffer.append(",");
				buffer.append(d);
			}
			buffer.append("]");
		}
		if (memberBundles.size() > 0) {
			// The printed label is "releaseUnitMembers", not the field name memberBundles, so a
			// search of the output by field name will not match.
			buffer.append(",releaseUnitMembers=[");
			int ordinal = 0;
			for (ReleaseUnitMemberModel m : memberBundles) {
				if (ordinal++ > 0)
					buffer.append(",");
				buffer.append(m);
			}
			buffer.append("]");
		}
		if (customProperties.size() > 0) {
			buffer.append(",customProperties={");
			int ordinal = 0;
			// Entries print as key=value in insertion order: properties a=1 then b=2 give
			// ",customProperties={a=1,b=2}".
			for (Map.Entry<String, String> entry : customProperties.entrySet()) {
				if (ordinal++ > 0)
					buffer.append(",");
				buffer.append(entry.getKey());
				buffer.append("=");
				buffer.append(entry.getValue());
			}
			buffer.append("}");
		}
	}
}
