/*
 * Describes a dependency on a component within a version range, plus optional and release-unit
 * flags. Each of the low and high bounds may be inclusive or exclusive. It is plain mutable state
 * with getters and setters. Its only logic is toString, which prints the range in interval
 * notation under the label "ComponentDependency".
 */
package com.tibco.neo.osgi.launch.model;

/**
 * ComponentDependency
 */
public class ReleaseUnitDependencyModel
		extends Model
{
	/** componentID */
	private ComponentIDModel componentID;
	/** rangeLow */
	private VersionModel rangeLow;
	/** rangeHigh */
	private VersionModel rangeHigh;
	/** lowInclusive */
	private boolean lowInclusive;
	/** highInclusive */
	private boolean highInclusive;
	/** optional */
	private boolean optional;
	/** releaseUnit */
	private boolean releaseUnit;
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
	 * @return rangeLow
	 */
	public VersionModel getRangeLow()
	{
		return rangeLow;
	}
	/**
	 * @param rangeLow - rangeLow
	 */
	public void setRangeLow(VersionModel rangeLow)
	{
		this.rangeLow = rangeLow;
	}
	/**
	 * @return rangeHigh
	 */
	public VersionModel getRangeHigh()
	{
		return rangeHigh;
	}
	/**
	 * @param rangeHigh - rangeHigh
	 */
	public void setRangeHigh(VersionModel rangeHigh)
	{
		this.rangeHigh = rangeHigh;
	}
	/**
	 * @return lowInclusive
	 */
	public boolean isLowInclusive()
	{
		return lowInclusive;
	}
	/**
	 * @param lowInclusive - lowInclusive
	 */
	public void setLowInclusive(boolean lowInclusive)
	{
		// The inclusive flags default to false and mean nothing on their own; toString reads each
		// one only when the matching bound is non-null.
		this.lowInclusive = lowInclusive;
	}
	/**
	 * @return highInclusive
	 */
	public boolean isHighInclusive()
	{
		return highInclusive;
	}
	/**
	 * @param highInclusive - highInclusive
	 */
	public void setHighInclusive(boolean highInclusive)
	{
		this.highInclusive = highInclusive;
	}
	/**
	 * @return optional
	 */
	public boolean isOptional()
	{
		return optional;
	}
	/**
	 * @param optional - optional
	 */
	public void setOptional(boolean optional)
	{
		this.optional = optional;
	}
	/**
	 * @return releaseUnit
	 */
	public boolean isReleaseUnit()
	{
		return releaseUnit;
	}
	/**
	 * @param releaseUnit - releaseUnit
	 */
	public void setReleaseUnit(boolean releaseUnit)
	{
		this.releaseUnit = releaseUnit;
	}
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("{ComponentDependency");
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
		if (rangeLow != null) {
			buffer.append(",rangeLow=");
			// A square bracket marks an inclusive bound and a round one an exclusive bound. With
			// lowInclusive true, highInclusive false and versions printing as 1.0 and 2.0, the
			// output is ",rangeLow=[1.0,rangeHigh=2.0)".
			buffer.append(lowInclusive ? "[" : "(");
			buffer.append(rangeLow);
		}
		// A null bound leaves out both its value and its bracket, so an open-ended range shows
		// only the other side.
		if (rangeHigh != null) {
			buffer.append(",rangeHigh=");
			buffer.append(rangeHigh);
			buffer.append(highInclusive ? "]" : ")");
		}
		if (optional) {
			buffer.append(",optional");
		}
		// Flags print as bare names with no value, and only when true.
		if (releaseUnit) {
			buffer.append(",releaseUnit");
		}
	}
}
