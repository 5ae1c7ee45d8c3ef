/*
 * Identifies one feature of a product by component ID, version and an optional flag, with value
 * equality. equals compares all three fields, hashCode combines only the ID and version, and
 * toString prints whichever fields are set.
 */
package com.tibco.neo.osgi.launch.model;

/**
 * ProductFeature
 */
public class ProductFeatureModel
		extends Model
{
	/** componentID */
	private ComponentIDModel componentID;
	/** version */
	private VersionModel version;
	/** optional */
	private boolean optional;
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
	 * @return optional
	 */
	public boolean isOptional()
	{
		return optional;
	}
	public void setOptional(boolean optional)
	{
		this.optional = optional;
	}
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object object)
	{
		if (object == this)
			return true;
		if (object instanceof ProductFeatureModel) {
			ProductFeatureModel that = (ProductFeatureModel) object;
			// optional is boxed so the same Model equality helper used for the object fields can
			// compare it. Features that differ only in optional are unequal but share a hash code,
			// which the hashCode contract permits.
			if (equals(componentID, that.componentID) &&
					equals(version, that.version) &&
					equals(Boolean.valueOf(optional), Boolean.valueOf(that.optional)))
				return true;
		}
		return false;
	}
	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Bitwise OR of the two hashes: hashes 5 (binary 101) and 3 (011) give 7 (111). Leaving
		// optional out stays consistent, because equal features always have equal ID and version.
		return hashCode(componentID) | hashCode(version);
	}
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("{ProductFeature");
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
		if (optional) {
			buffer.append(",optional");
		}
	}
}
