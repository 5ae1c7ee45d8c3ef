package com.tibco.neo.machine.locator;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Base for a located resource. It records which Release Unit and member it came from.
 */
public abstract class GenericResourceConfig
{
	private ComponentID owningRUID;
	private VersionNumber owningRUVersion;
	private ComponentID owningRUMemberID;
	private VersionNumber owningRUMemberVersion;
	

	/**
	 * Gets the owningRUID
	 * @return owningRUID
	 */
	public ComponentID getOwningRUID()
	{
		return owningRUID;
	}

	
	/**
	 * Gets the owningRUVersion
	 * @return owningRUVersion
	 */
	public VersionNumber getOwningRUVersion()
	{
		return owningRUVersion;
	}

	
	/**
	 * Gets the owningRUMemberID
	 * @return owningRUMemberID
	 */
	public ComponentID getOwningRUMemberID()
	{
		return owningRUMemberID;
	}

	
	/**
	 * Gets the owningRUMemberVersion
	 * @return owningRUMemberVersion
	 */
	public VersionNumber getOwningRUMemberVersion()
	{
		return owningRUMemberVersion;
	}
	
	/**
	 * Validates the resource configuration
	 * @throws ContainingException If any required element is missing or a parsing error occurs.
	 */
	public abstract void validate() throws ContainingException;
	
	/**
	 * Configures the resource.
	 * @param owningRU The owning Release Unit
	 * @param owningRUMember The owning Release Unit Member
	 * @param resourceFolder The folder containing the resource
	 * @return true if successful, false otherwise.  In the case of a false return value, the <code>errorContainer</code> should contain details of errors that were encountered.
	 */
	public boolean configure(String sourceBundlePath, ReleaseUnit owningRU, ReleaseUnitMember owningRUMember, File resourceFolder, ContainingException errorContainer)
	{
		// The base implementation only captures the owner's IDs and versions and always returns
		// true. Overrides call it first and stop if it returns false.
		owningRUID = owningRU.getComponentID();
		owningRUVersion = owningRU.getVersion();
		owningRUMemberID = owningRUMember.getComponentID();
		owningRUMemberVersion = owningRUMember.getVersion();
		return true;
	}
	
	/**
	 * Configures the resource.
	 * @param owningRU The owning Release Unit
	 * @param owningRUMember The owning Release Unit Member
	 * @param zipIn The input stream containing all entries
	 * @param ent The entry corresponding to our resource
	 * @return true if successful, false otherwise.  In the case of a false return value, the <code>errorContainer</code> should contain details of errors that were encountered.
	 */
	public boolean configure(String sourceBundlePath, ReleaseUnit owningRU, ReleaseUnitMember owningRUMember, ZipInputStream zipIn, ZipEntry ent, ContainingException errorContainer)
	{
		// Same owner capture as the folder variant. The stream is left positioned at ent for the
		// subclass to read.
		owningRUID = owningRU.getComponentID();
		owningRUVersion = owningRU.getVersion();
		owningRUMemberID = owningRUMember.getComponentID();
		owningRUMemberVersion = owningRUMember.getVersion();
		return true;
	}
	
	/**
	 * Setters let subclasses fill in the owner fields without going through configure.
	 */
	protected void setOwningRUID(ComponentID owningRUID)
	{
		this.owningRUID = owningRUID;
	}
	
	protected void setOwningRUVersion(VersionNumber owningRUVersion)
	{
		this.owningRUVersion = owningRUVersion;
	}
	
	protected void setOwningRUMemberID(ComponentID owningRUMemberID)
	{
		this.owningRUMemberID = owningRUMemberID;
	}
	
	protected void setOwningRUMemberVersion(VersionNumber owningRUMemberVersion)
	{
		this.owningRUMemberVersion = owningRUMemberVersion;
	}	
}
