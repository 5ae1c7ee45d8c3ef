/*
 * Describes a named runtime with a description, a version and the installations it can use. Two
 * runtimes are equal exactly when their names are equal. That name-only equality and hash decide
 * how runtimes behave in the set held by OSProcessModel. toString prints the scalar fields and,
 * for installations, only each install home.
 */
package com.tibco.neo.osgi.launch.model;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Runtime
 */
public class RuntimeModel
		extends Model
{
	/** name */
	private String name;
	/** description */
	private String description;
	/** version */
	private VersionModel version;
	/** installations */
	private Set<TIBCOInstallationModel> installations = new LinkedHashSet<TIBCOInstallationModel>();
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
	 * @return installations
	 */
	public Set<TIBCOInstallationModel> getInstallations()
	{
		return installations;
	}
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object object)
	{
		if (object == this)
			return true;
		if (object instanceof RuntimeModel) {
			RuntimeModel that = (RuntimeModel) object;
			// Description, version and installations are ignored, so runtimes that differ only in
			// those count as the same. Because hashCode also uses only the name, renaming a
			// runtime already held in a hashed set leaves it stored under its old hash.
			return equals(name, that.name);
		}
		return false;
	}
	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		return hashCode(name);
	}
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("{Runtime");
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
		if (name != null) {
			buffer.append(",name=");
			buffer.append(name);
		}
		if (description != null) {
			buffer.append(",description=");
			buffer.append(description);
		}
		if (version != null) {
			buffer.append(",version=");
			buffer.append(version);
		}
		if (installations.size() > 0) {
			buffer.append(",installations=[");
			int ordinal = 0;
			for (TIBCOInstallationModel installer : installations) {
				if (ordinal++ > 0)
					buffer.append(",");
				// Only the install home is printed, not the installation's full toString, so the
				// release units of each installation stay out of the runtime's string. Homes
				// file:/a and file:/b give ",installations=[file:/a,file:/b]".
				buffer.append(installer.getInstallHome());
			}
			buffer.append("]");
		}
	}
}
