/*
 * Pairs a component ID with a version and prints itself under the label "Members"; it overrides no
 * equality and has no other logic.
 */
package com.tibco.neo.osgi.launch.model;

/**
 * Members
 */
public class VersionClosureMemberModel
		extends Model
{
	/** componentID */
	private ComponentIDModel componentID;
	/** version */
	private VersionModel version;
	/**
	 * @return componentID
	 */
	public ComponentIDModel getComponentID()
	{
		return componentID;
	}
	/**
	 * @param componentID - componentID
	 */
	public void setComponentID(ComponentIDModel componentID)
	{
		this.componentID = componentID;
	}
	/**
	 * @return version
	 */
	public VersionModel getVersion()
	{
		return version;
	}
	/**
	 * @param version - version
	 */
	public void setVersion(VersionModel version)
	{
		this.version = version;
	}
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("{Members");
		// The output is "{Members", then any inherited Model fields, then ",componentID=" and
		// ",version=" for whichever is non-null, then "}". With neither set, only the label and
		// the inherited part remain.
		toString(buffer);
		buffer.append("}");
		return buffer.toString();
	}
	/**
	 * @see com.tibco.neo.osgi.launch.model.Model#toString(java.lang.StringBuilder)
	 */
	@Override
	protected void toString(StringBuilder buffer)
	{
		super.toString(buffer);
		if (componentID != null) {
			buffer.append(",componentID=");
			buffer.append(componentID);
		}
		if (version != null) {
			buffer.append(",version=");
			buffer.append(version);
		}
	}
}
