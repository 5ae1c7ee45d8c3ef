/*
 * Describes one dependency of a product feature: the component ID, a version range expression,
 * whether it is optional, and the launch it belongs to, which LaunchRPFModel.addDependency sets.
 */
package com.tibco.neo.machine.osgi;

import com.tibco.neo.machine.osgi.internal.Util;

public class LaunchRPFDependencyModel
{
    private String componentID;

    private boolean optional;

    private LaunchModel launch;

    private String range;

    public String getComponentID()
    {
        return (componentID);
    }

    public void setComponentID(
        String componentID)
    {
        this.componentID = componentID;
    }

    public LaunchModel getLaunch()
    {
        return (launch);
    }

    /**
     * Package-private; it receives the feature's launch when the dependency is added, which is
     * null if the feature had not yet joined a launch.
     */
    void setLaunch(
        LaunchModel launch)
    {
        this.launch = launch;
    }

    public String getRange()
    {
        return (range);
    }

    public void setRange(
        String range)
    {
        this.range = range;
    }

    public boolean isOptional()
    {
        return (optional);
    }

    public void setOptional(
        boolean optional)
    {
        this.optional = optional;
    }

    /**
     * The ID is written only when non-null, while range and optional are always written, range
     * even when null.
     */
    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder();
        b.append("LaunchRPFDependency{");
        boolean first = true;
        if (componentID != null)
        {
            first = Util.toString(first, b, "componentID=\"%1$s\"", componentID);
        }
        first = Util.toString(first, b, "range=\"%1$s\"", range);
        first = Util.toString(first, b, "optional=", optional);
        b.append("}");
        return (b.toString());
    }
}
