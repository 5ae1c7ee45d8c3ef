/*
 * Holds a list of member models that callers fill through getMembers. It prints as
 * {VersionClosure...}, adding the fields Model writes and the members.
 */
package com.tibco.neo.osgi.launch.model;

import java.util.ArrayList;
import java.util.List;

/**
 * VersionClosure
 */
public class VersionClosureModel
		extends Model
{
	/** members */
	private List<VersionClosureMemberModel> members = new ArrayList<VersionClosureMemberModel>();
	/**
	 * @return members
	 */
	public List<VersionClosureMemberModel> getMembers()
	{
		// Returns the live list itself, which callers change in place.
		return members;
	}
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("{VersionClosure");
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
		// An empty list is left out of the text entirely.
		if (!members.isEmpty()) {
			buffer.append(",members=");
			buffer.append(members);
		}
	}
}
