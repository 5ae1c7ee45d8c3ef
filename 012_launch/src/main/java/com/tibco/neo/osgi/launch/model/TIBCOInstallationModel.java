/*
 * Describes an installation by its home URI, a description, feature, plugin and temporary
 * directory URIs, and the release units found in it. Equality and hash rest only on the install
 * home, so RuntimeModel's installation set treats installations with equal homes as one. toString
 * lists every set field, including each release unit in full.
 */
package com.tibco.neo.osgi.launch.model;

import java.net.URI;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * TIBCOInstallation
 */
public class TIBCOInstallationModel
		extends Model
{
	/** description */
	private String description;
	/** installHome */
	private URI installHome;
	/** featuresDirectory */
	private URI featuresDirectory;
	/** pluginsDirectory */
	private URI pluginsDirectory;
	/** temporaryDirectory */
	private URI temporaryDirectory;
	/** releaseUnits */
	private Set<ReleaseUnitModel> releaseUnits = new LinkedHashSet<ReleaseUnitModel>();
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
	 * @return installHome
	 */
	public URI getInstallHome()
	{
		// The home is this model's identity, so it must be set before the object goes into a
		// hashed set. Setting it later leaves the object filed under the hash it had when it was
		// added.
		return installHome;
	}
	/**
	 * @param installHome - installHome
	 */
	public void setInstallHome(URI installHome)
	{
		this.installHome = installHome;
	}
	/**
	 * @return featuresDirectory
	 */
	public URI getFeaturesDirectory()
	{
		return featuresDirectory;
	}
	/**
	 * @param featuresDirectory - featuresDirectory
	 */
	public void setFeaturesDirectory(URI featuresDirectory)
	{
		this.featuresDirectory = featuresDirectory;
	}
	/**
	 * @return pluginsDirectory
	 */
	public URI getPluginsDirectory()
	{
		return pluginsDirectory;
	}
	/**
	 * @param pluginsDirectory - pluginsDirectory
	 */
	public void setPluginsDirectory(URI pluginsDirectory)
	{
		this.pluginsDirectory = pluginsDirectory;
	}
	/**
	 * @return temporaryDirectory
	 */
	public URI getTemporaryDirectory()
	{
		return temporaryDirectory;
	}
	/**
	 * @param temporaryDirectory - temporaryDirectory
	 */
	public void setTemporaryDirectory(URI temporaryDirectory)
	{
		this.temporaryDirectory = temporaryDirectory;
	}
	/**
	 * @return releaseUnits
	 */
	public Set<ReleaseUnitModel> getReleaseUnits()
	{
		// Returned live with no setter, so release units are added here; a ReleaseUnitModel, or a
		// ProductModel as its subclass, can appear in this set.
		return releaseUnits;
	}
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object object)
	{
		if (object == this)
			return true;
		if (object instanceof TIBCOInstallationModel) {
			TIBCOInstallationModel that = (TIBCOInstallationModel) object;
			// Directories, description and release units play no part, so two installations with
			// the same home but different contents are equal.
			return equals(installHome, that.installHome);
		}
		return false;
	}
	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		return hashCode(installHome);
	}
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("{TIBCOInstallation");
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
		// installHome prints before description, although the fields are declared in the other
		// order.
		if (installHome != null) {
			buffer.append(",installHome=");
			buffer.append(installHome);
		}
		if (description != null) {
			buffer.append(",description=");
			buffer.append(description);
		}
		if (featuresDirectory != null) {
			buffer.append(",featuresDirectory=");
			buffer.append(featuresDirectory);
		}
		if (pluginsDirectory != null) {
			buffer.append(",pluginsDirectory=");
			buffer.append(pluginsDirectory);
		}
		if (temporaryDirectory != null) {
			buffer.append(",temporaryDirectory=");
			buffer.append(temporaryDirectory);
		}
		if (releaseUnits.size() > 0) {
			buffer.append(",releaseUnits=[");
			int ordinal = 0;
			for (ReleaseUnitModel component : releaseUnits) {
				if (ordinal++ > 0)
					buffer.append(",");
				// Each release unit prints in full through its own toString, so this string grows
				// with the nested dependency, member and property lists.
				buffer.append(component);
			}
			buffer.append("]");
		}
	}
}
