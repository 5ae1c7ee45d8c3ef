/*
 * Holds the description of an operating-system process: a name, a description, the runtimes it
 * uses, environment variables and command-line arguments. Name and description are set through
 * setters. The three collections have no setters, so callers fill them through the live references
 * the getters return. The linked set and map and the array list keep entries in the order they
 * were added. toString walks them in that order to build a brace-wrapped, comma-separated summary.
 */
package com.tibco.neo.osgi.launch.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * OSProcess
 */
public class OSProcessModel
		extends Model
{
	/** name */
	private String name;
	/** description */
	private String description;
	/** runtimes */
	private Set<RuntimeModel> runtimes = new LinkedHashSet<RuntimeModel>();
	/** environmentProperties */
	private Map<String, String> environmentProperties = new LinkedHashMap<String, String>();
	/** commandLineArgs */
	private Collection<String> commandLineArgs = new ArrayList<String>();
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
	 * @return description.
	 */
	public String getDescription()
	{
		return description;
	}
	/**
	 * @param description - description.
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}
	/**
	 * @return runtimes
	 */
	public Set<RuntimeModel> getRuntimes()
	{
		// The set itself is returned, not a copy, so adding to it changes this model. RuntimeModel
		// equality rests only on its name, so a runtime whose name equals one already present
		// counts as the same element.
		return runtimes;
	}
	/**
	 * @return environmentProperties
	 */
	public Map<String, String> getEnvironmentProperties()
	{
		return environmentProperties;
	}
	/**
	 * @return commandLineArgs
	 */
	public Collection<String> getCommandLineArgs()
	{
		return commandLineArgs;
	}
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("{OSProcess");
		// The hook appends ",field=value" pieces after the label, with Model's own output placed
		// before name; a process named p with arguments -a and -b ends in
		// ",name=p,commandLineArgs=[-a,-b]}".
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
		if (runtimes.size() > 0) {
			buffer.append(",runtimes=[");
			int ordinal = 0;
			for (RuntimeModel r : runtimes) {
				// The counter is zero only on the first pass, so commas fall between items and
				// never before the first or after the last.
				if (ordinal++ > 0)
					buffer.append(",");
				buffer.append(r);
			}
			buffer.append("]");
		}
		if (environmentProperties.size() > 0) {
			buffer.append(",environmentProperties={");
			int ordinal = 0;
			for (Map.Entry<String, String> entry : environmentProperties.entrySet()) {
				if (ordinal++ > 0)
					buffer.append(",");
				buffer.append(entry.getKey());
				buffer.append("=");
				buffer.append(entry.getValue());
			}
			buffer.append("}");
		}
		if (commandLineArgs.size() > 0) {
			buffer.append(",commandLineArgs=[");
			int ordinal = 0;
			for (String arg : commandLineArgs) {
				if (ordinal++ > 0)
					buffer.append(",");
				buffer.append(arg);
			}
			buffer.append("]");
		}
	}
}
