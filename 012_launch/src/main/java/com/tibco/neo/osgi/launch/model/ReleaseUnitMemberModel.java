/*
 * Adds an unpack flag, true by default, to the basic component information of a bundle that
 * belongs to a release unit.
 */
package com.tibco.neo.osgi.launch.model;

/**
 * ReleaseUnitMember
 */
public class ReleaseUnitMemberModel
		extends BasicComponentInfoModel
{
	/** unpack */
	private boolean unpack = true;
	/**
	 * @return unpack
	 */
	public boolean isUnpack()
	{
		return unpack;
	}
	/**
	 * @param unpack - unpack
	 */
	public void setUnpack(boolean unpack)
	{
		this.unpack = unpack;
	}
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("{ReleaseUnitMember");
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
		super.toString(buffer);
		// Because the default is true, ",unpack" appears in the string unless setUnpack(false) was
		// called.
		if (unpack) {
			buffer.append(",unpack");
		}
	}
}
