/*
 * Models one product feature of a launch: its ID, version, release unit members, dependencies,
 * custom properties and the errors gathered for it. Members and dependencies receive the feature's
 * launch reference at the moment they are added. Member throwables are copied into this feature's
 * list. They reach the enclosing LaunchModel only through addThrowable with propagate set, or when
 * LaunchModel.addProductFeature copies them.
 */
package com.tibco.neo.machine.osgi;

import com.tibco.neo.machine.osgi.internal.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LaunchRPFModel
{
    private List<LaunchMemberModel> releaseUnitMembers;

    private List<LaunchRPFDependencyModel> dependencies;

    /**
     * The constructor does not create this map, so it stays null until setCustomProperties is
     * called.
     */
    private Map<String, String> customProperties;

    private List<Throwable> throwables;

    private String componentID;

    private String version;

    private LaunchModel launch;

    public LaunchRPFModel()
    {
        releaseUnitMembers = new ArrayList<LaunchMemberModel>();
        dependencies = new ArrayList<LaunchRPFDependencyModel>();
        throwables = new ArrayList<Throwable>();
    }

    public String getComponentID()
    {
        return componentID;
    }

    public void setComponentID(
        String componentID)
    {
        this.componentID = componentID;
    }

    public Map<String, String> getCustomProperties()
    {
        return customProperties;
    }

    public void setCustomProperties(
        Map<String, String> properties)
    {
        customProperties = properties;
    }

    public LaunchModel getLaunch()
    {
        return (launch);
    }

    /**
     * Changes only this field; members and dependencies added earlier keep the launch they were
     * given.
     */
    void setLaunch(
        LaunchModel launch)
    {
        this.launch = launch;
    }

    public List<Throwable> getThrowables()
    {
        return throwables;
    }

    public boolean hasThrowables()
    {
        return !throwables.isEmpty();
    }

    public List<LaunchMemberModel> getMembers()
    {
        return (releaseUnitMembers);
    }

    public List<LaunchRPFDependencyModel> getDependencies()
    {
        return (dependencies);
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(
        String version)
    {
        this.version = version;
    }

    /**
     * Member throwables are copied into this feature only, without propagation, so the launch sees
     * them only if this feature is added to it afterwards.
     */
    public void addReleaseUnitMember(
        LaunchMemberModel releaseUnitMember)
    {
        Util.assertNotNull(releaseUnitMember, "releaseUnitMember");
        releaseUnitMembers.add(releaseUnitMember);
        releaseUnitMember.setLaunch(launch);
        for (Throwable throwable : releaseUnitMember.getThrowables())
        {
            addThrowable(throwable);
        }
    }

    public void addDependency(
        LaunchRPFDependencyModel dependency)
    {
        Util.assertNotNull(dependency, "dependency");
        dependencies.add(dependency);
        dependency.setLaunch(launch);
    }

    public void addThrowable(
        Throwable throwable)
    {
        addThrowable(throwable, false);
    }

    /**
     * With propagate true and a launch set, the throwable goes into both lists. Without a launch,
     * it stays local even when propagate is true.
     */
    public void addThrowable(
        Throwable throwable,
        boolean propagate)
    {
        if (throwable != null)
        {
            throwables.add(throwable);
            if (propagate && (launch != null))
            {
                launch.addThrowable(throwable);
            }
        }
    }

    /**
     * customProperties and throwables are not written, and the members appear under the key
     * "members".
     */
    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder();
        b.append("LaunchRPF{");
        boolean first = true;
        if (componentID != null)
        {
            first = Util.toString(first, b, "componentID=\"%1$s\"", componentID);
        }
        if (version != null)
        {
            first = Util.toString(first, b, "version=\"%1$s\"", version);
        }
        first = Util.toString(first, b, dependencies, "dependencies");
        first = Util.toString(first, b, releaseUnitMembers, "members");
        b.append("}");
        return (b.toString());
    }
}
