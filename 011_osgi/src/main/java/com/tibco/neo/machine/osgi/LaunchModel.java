/*
 * Holds everything needed to launch an OSGi framework: framework and system properties, start
 * levels, class loaders, framework members, product features, legacy release unit members, service
 * entries, and the errors gathered along the way. The no-argument constructor gives an empty model
 * that is filled through setters and add methods. The deprecated constructor fills a model from an
 * OSGiRuntime and reads start-level properties so that release unit members get bundle start
 * levels. Each of the three add methods that take a child sets the child's back reference to this
 * model and copies the child's current throwables into this model's list.
 */
package com.tibco.neo.machine.osgi;

import com.tibco.corona.models.installation.machinemodel.JavaProcess;
import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.OSGiRuntime;
import com.tibco.corona.models.installation.machinemodel.OSProcess;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.machine.osgi.internal.Util;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.emf.common.util.EMap;

public class LaunchModel extends Exception
{
    private static final long serialVersionUID = -8916604573386303401L;

    /**
     * Framework property keys of the form prefix plus an integer, e.g.
     * amx.runtime.bundle.startLevel.4, whose value is a comma-separated list of "componentID" or
     * "componentID:version" tags that all receive that start level.
     */
    private static final String INFRASTRUCTURE_START_LEVEL_PREFIX = "amx.runtime.bundle.startLevel.";

    /**
     * Uses the same format as the infrastructure prefix, and both feed one level table, so a tag
     * named under both gets whichever entry is read last.
     */
    private static final String AUXILIARY_START_LEVEL_PREFIX = "amx.runtime.custom.bundle.startLevel.";

    /**
     * addFrameworkMember links each member it adds back to this model, but the getter returns this
     * same list.
     */
    private final List<LaunchMemberModel> frameworkMembers = new ArrayList<LaunchMemberModel>();

    /**
     * Null until set; the deprecated constructor leaves it null when the runtime has no entry with
     * both a String key and a String value.
     */
    private Map<String, String> frameworkProperties;

    private Integer frameworkStartLevel;

    private Integer initialBundleStartLevel;

    private ClassLoader parentClassLoader;

    private ClassLoader classLoader;

    private final List<LaunchRPFModel> productFeatures;

    private final List<LaunchMemberModel> releaseUnitMembers = new ArrayList<LaunchMemberModel>();

    private Map<String, String> systemProperties;

    /**
     * Errors recorded on this model plus those copied from children when they were added.
     */
    private final List<Throwable> throwables;

    /**
     * Transient, so Java serialization skips it; it starts as an empty HashMap and setServices can
     * replace it with any map, even null.
     */
    private transient Map<String, Map<String, Object>> services;

    /**
     * Only the fields without an initializer are created here; frameworkMembers and
     * releaseUnitMembers are created at their declarations.
     */
    public LaunchModel()
    {
        productFeatures = new ArrayList<LaunchRPFModel>();
        throwables = new ArrayList<Throwable>();
        services = new HashMap<String, Map<String, Object>>();
    }

    /**
     * Builds the model in three passes: framework properties, which also fill a start-level table,
     * then framework and release unit members, then the system properties of the Java process that
     * hosts this runtime. Null members are skipped.
     */
    @Deprecated
    public LaunchModel(
        OSGiRuntime runtime)
    {
        this();
        Util.assertNotNull(runtime, "runtime");
        // Maps a tag to a start level; a later property naming the same tag overwrites the earlier
        // one, so the result follows the EMap's iteration order.
        Map<String, Integer> levels = new HashMap<String, Integer>();
        EMap<?, ?> frameworkProperties = runtime.getFrameworkProperties();
        if (frameworkProperties != null)
        {
            // Created lazily, so it stays null rather than empty when no entry has a String key
            // and a String value.
            Map<String, String> frameworkPropertiesMap = null;
            for (Map.Entry<?, ?> entry : frameworkProperties.entrySet())
            {
                if ((entry.getKey() instanceof String) && (entry.getValue() instanceof String))
                {
                    String key = (String)entry.getKey();
                    String value = (String)entry.getValue();
                    if (frameworkPropertiesMap == null)
                    {
                        frameworkPropertiesMap = new LinkedHashMap<String, String>();
                    }
                    // Start-level entries are stored here before they are parsed, so a suffix that
                    // is not a number still leaves the property in place.
                    frameworkPropertiesMap.put(key, value);
                    if (key.startsWith(INFRASTRUCTURE_START_LEVEL_PREFIX))
                    {
                        // Example: key amx.runtime.bundle.startLevel.4 with value "a, b:1.0"
                        // leaves suffix "4", and the loop below maps the trimmed tags "a" and
                        // "b:1.0" to 4.
                        key = key.substring(INFRASTRUCTURE_START_LEVEL_PREFIX.length());
                        Integer level;
                        try
                        {
                            level = Integer.valueOf(key);
                        }
                        catch (NumberFormatException exception)
                        {
                            // A suffix that is not a number, such as startLevel.x, skips only the
                            // level mapping for this entry.
                            continue;
                        }
                        StringTokenizer tokenizer = new StringTokenizer(value, ",");
                        while (tokenizer.hasMoreTokens())
                        {
                            String token = tokenizer.nextToken().trim();
                            levels.put(token, level);
                        }
                    }
                    // An infrastructure key has already been cut down to its numeric suffix by
                    // this point, so it cannot also match this prefix.
                    if (key.startsWith(AUXILIARY_START_LEVEL_PREFIX))
                    {
                        key = key.substring(AUXILIARY_START_LEVEL_PREFIX.length());
                        Integer level;
                        try
                        {
                            level = Integer.valueOf(key);
                        }
                        catch (NumberFormatException exception)
                        {
                            continue;
                        }
                        StringTokenizer tokenizer = new StringTokenizer(value, ",");
                        while (tokenizer.hasMoreTokens())
                        {
                            String token = tokenizer.nextToken().trim();
                            levels.put(token, level);
                        }
                    }
                }
            }
            // Called only when the runtime returns a property EMap; otherwise frameworkProperties
            // keeps its null default.
            setFrameworkProperties(frameworkPropertiesMap);
        }
        for (Object memberObject : runtime.getFrameworkMembers())
        {
            ReleaseUnitMember member = (ReleaseUnitMember)memberObject;
            if (member == null)
            {
                continue;
            }
            // Passing null levels means framework members never get a bundle start level; only
            // release unit members do.
            addFrameworkMember(toLaunchMemberModel(member, null));
        }
        for (Object memberObject : runtime.getReleaseUnitMembers())
        {
            ReleaseUnitMember member = (ReleaseUnitMember)memberObject;
            if (member == null)
            {
                continue;
            }
            addReleaseUnitMember(toLaunchMemberModel(member, levels));
        }
        // The runtime's containing Machine supplies the system properties; without one,
        // systemProperties stays null.
        Machine machine = (Machine)runtime.eContainer();
        if (machine != null)
        {
            Map<String, String> systemPropertiesMap = null;
            for (Object osProcessObject : machine.getOsProcesses())
            {
                OSProcess osProcess = (OSProcess)osProcessObject;
                for (Object runtimeObject : osProcess.getRuntimes())
                {
                    // Matches by identity, so only a Java process whose runtimes list holds this
                    // very runtime contributes. If several do, their entries merge into one map,
                    // and later keys overwrite earlier ones.
                    if ((runtimeObject == runtime) && (osProcess instanceof JavaProcess))
                    {
                        JavaProcess javaProcess = (JavaProcess)osProcess;
                        EMap<?, ?> systemProperties = javaProcess.getSystemProperties();
                        if (systemProperties != null)
                        {
                            for (Map.Entry<?, ?> entry : systemProperties.entrySet())
                            {
                                if ((entry.getKey() instanceof String) && (entry.getValue() instanceof String))
                                {
                                    String key = (String)entry.getKey();
                                    String value = (String)entry.getValue();
                                    if (systemPropertiesMap == null)
                                    {
                                        systemPropertiesMap = new LinkedHashMap<String, String>();
                                    }
                                    systemPropertiesMap.put(key, value);
                                }
                            }
                        }
                    }
                }
            }
            // Null when no matching Java process had string entries.
            setSystemProperties(systemPropertiesMap);
        }
    }

    /**
     * Copies the ID, version and location into a new member model, converting the ID and version
     * with toString and leaving either unset when it is null. When a levels table is given, it
     * also picks a bundle start level.
     */
    private static LaunchMemberModel toLaunchMemberModel(
        ReleaseUnitMember member,
        Map<String, Integer> levels)
    {
        Util.assertNotNull(member, "member");
        LaunchMemberModel result = new LaunchMemberModel();
        ComponentID componentID = member.getComponentID();
        VersionNumber version = member.getVersion();
        if (componentID != null)
        {
            result.setComponentID(componentID.toString());
        }
        if (version != null)
        {
            result.setVersion(version.toString());
        }
        result.setURI(member.getLocation());
        if (levels != null)
        {
            // Prefer a level given for "componentID:version", then one given for the component ID alone
            StringBuilder tag = new StringBuilder();
            // StringBuilder writes a null ID or version as "null", giving a tag such as
            // "null:1.0". With a null ID, the fallback lookup uses a null key, which no tokenized
            // tag produces.
            tag.append(componentID);
            tag.append(':');
            tag.append(version);
            Integer level = levels.get(tag.toString());
            if (level != null)
            {
                result.setBundleStartLevel(level);
            }
            else
            {
                level = levels.get((componentID == null) ? null : componentID.toString());
                if (level != null)
                {
                    result.setBundleStartLevel(level);
                }
            }
        }
        return (result);
    }

    /**
     * Returns the live list; members added through it bypass addFrameworkMember, so they get no
     * back reference and their throwables are not copied.
     */
    public List<LaunchMemberModel> getFrameworkMembers()
    {
        return frameworkMembers;
    }

    /**
     * Returns the stored map itself, which is null after setServices(null).
     */
    public final Map<String, Map<String, Object>> getServices()
    {
        return services;
    }

    public final void setServices(
        Map<String, Map<String, Object>> services)
    {
        this.services = services;
    }

    public Map<String, String> getFrameworkProperties()
    {
        return (frameworkProperties);
    }

    public void setFrameworkProperties(
        Map<String, String> properties)
    {
        frameworkProperties = properties;
    }

    public Integer getFrameworkStartLevel()
    {
        return (frameworkStartLevel);
    }

    public void setFrameworkStartLevel(
        Integer startLevel)
    {
        frameworkStartLevel = startLevel;
    }

    public Integer getInitialBundleStartLevel()
    {
        return (initialBundleStartLevel);
    }

    public void setInitialBundleStartLevel(
        Integer startLevel)
    {
        initialBundleStartLevel = startLevel;
    }

    public ClassLoader getParentClassLoader()
    {
        return (parentClassLoader);
    }

    public void setParentClassLoader(
        ClassLoader loader)
    {
        parentClassLoader = loader;
    }

    public ClassLoader getClassLoader()
    {
        return (classLoader);
    }

    public void setClassLoader(
        ClassLoader loader)
    {
        classLoader = loader;
    }

    /**
     * Live list; only addProductFeature also sets the feature's launch reference and copies its
     * throwables.
     */
    public List<LaunchRPFModel> getProductFeatures()
    {
        return productFeatures;
    }

    @Deprecated
    public List<LaunchMemberModel> getReleaseUnitMembers()
    {
        return (releaseUnitMembers);
    }

    public Map<String, String> getSystemProperties()
    {
        return (systemProperties);
    }

    public void setSystemProperties(
        Map<String, String> properties)
    {
        systemProperties = properties;
    }

    /**
     * Live list that includes throwables copied from children at the time they were added.
     */
    public List<Throwable> getThrowables()
    {
        return (throwables);
    }

    /**
     * Null throwables are ignored, so a cause that may be null can be passed straight in.
     */
    public void addThrowable(
        Throwable throwable)
    {
        if (throwable != null)
        {
            throwables.add(throwable);
        }
    }

    /**
     * Checks for null before any change, then appends the member, links it back to this model, and
     * copies the throwables the member holds at this moment. Throwables the member records later
     * are not copied here.
     */
    public void addFrameworkMember(
        LaunchMemberModel frameworkMember)
    {
        Util.assertNotNull(frameworkMember, "frameworkMember");
        frameworkMembers.add(frameworkMember);
        frameworkMember.setLaunch(this);
        for (Throwable throwable : frameworkMember.getThrowables())
        {
            addThrowable(throwable);
        }
    }

    /**
     * Setting the launch here matters because LaunchRPFModel passes its launch to members and
     * dependencies only as they are added, so any added before this call keep a null launch. The
     * throwables copied here include those the feature copied from its members.
     */
    public void addProductFeature(
        LaunchRPFModel productFeature)
    {
        Util.assertNotNull(productFeature, "productFeature");
        productFeatures.add(productFeature);
        productFeature.setLaunch(this);
        for (Throwable throwable : productFeature.getThrowables())
        {
            addThrowable(throwable);
        }
    }

    /**
     * Same steps as addFrameworkMember, for the deprecated release unit list.
     */
    @Deprecated
    public void addReleaseUnitMember(
        LaunchMemberModel releaseUnitMember)
    {
        Util.assertNotNull(releaseUnitMember, "releaseUnitMember");
        releaseUnitMembers.add(releaseUnitMember);
        releaseUnitMember.setLaunch(this);
        for (Throwable throwable : releaseUnitMember.getThrowables())
        {
            addThrowable(throwable);
        }
    }

    /**
     * Scalar fields appear only when non-null, and Util.toString uses first to decide on
     * separators. classLoader, systemProperties and services are never written.
     */
    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder();
        b.append("Launch{");
        boolean first = true;
        if (parentClassLoader != null)
        {
            first = Util.toString(first, b, "parentClassLoader=\"%1$s\"", parentClassLoader);
        }
        if (frameworkStartLevel != null)
        {
            first = Util.toString(first, b, "frameworkStartLevel=\"%1$s\"", frameworkStartLevel);
        }
        if (initialBundleStartLevel != null)
        {
            first = Util.toString(first, b, "initialBundleStartLevel=\"%1$s\"", initialBundleStartLevel);
        }
        first = Util.toString(first, b, frameworkProperties, "frameworkProperties");
        first = Util.toString(first, b, frameworkMembers, "frameworkMembers");
        first = Util.toString(first, b, productFeatures, "productFeatures");
        first = Util.toString(first, b, releaseUnitMembers, "releaseUnitMembers");
        first = Util.toString(first, b, throwables, "throwables");
        b.append("}");
        return (b.toString());
    }
}
