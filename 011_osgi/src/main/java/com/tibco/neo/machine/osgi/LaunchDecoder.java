/*
 * Turns a loosely typed parameter map into a LaunchModel by checking each known key for presence
 * and type, and builds member, release-unit and dependency models from nested maps and lists.
 * decode drives decodeParameters, which hands nested maps to decodeProperties, decodeRPF,
 * decodeRPFDependency and decodeMember. Each of these returns the first failure it met but keeps
 * checking the remaining keys. Every failure is also appended, through addFailure and
 * getThrowables, to a "throwables" list stored inside the input map, and for a member's, release
 * unit's or dependency's own fields inside that nested map too, so the caller's maps are mutated.
 * Keys are read in a fixed order, so failures recorded before a map's own "throwables" key is read
 * are also copied into the model's throwables.
 */
package com.tibco.neo.machine.osgi;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.machine.osgi.internal.InternalMessageBundle;
import com.tibco.neo.machine.osgi.internal.Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static-only helper with no fields; all output goes into the LaunchModel being built and into the
 * "throwables" entries of the maps passed in.
 */
public class LaunchDecoder
{
    /**
     * Private so the class cannot be instantiated; decode is the only public entry point.
     */
    private LaunchDecoder()
    {
        super();
    }

    
    /**
     * Builds a fresh LaunchModel from parameters and returns it only if every key passed
     * validation. Otherwise it throws the first IllegalArgumentException found, but only after
     * every key has been checked, so all problems are already listed under the map's "throwables"
     * entry when the exception leaves.
     */
    public static LaunchModel decode(Map<String, Object> parameters)
    {
        // A null map is treated as an empty one. That still fails because "members" is required,
        // and the failure is then written into this local map, which the caller never sees,
        // leaving only the thrown exception.
        if (parameters == null)
        {
            parameters = new LinkedHashMap<String, Object>();
        }
        
        final LaunchModel launch = new LaunchModel();
        
        // Decoding reports failures by return value rather than by throwing, so the whole map is
        // checked before any error surfaces.
        final IllegalArgumentException failure = decodeParameters(launch, parameters);
        if (failure != null)
        {
            // This is the earliest failure in key order; later ones exist only in the "throwables"
            // lists of the maps.
            throw failure;
        }
        
        return launch;
    }
    
    
    /**
     * Reads the known top-level keys in a fixed order: frameworkProperties, members,
     * frameworkStartLevel, initialBundleStartLevel, parentClassLoader, classLoader, releaseUnits,
     * releaseUnitMembers, systemProperties, throwables, osgi.services. Keys outside this set are
     * ignored. Returns null when all pass, else the first failure.
     */
    private static IllegalArgumentException decodeParameters(LaunchModel launch, Map<String, Object> parameters)
    {
        // launch and parameters are both created or replaced by decode, so these checks guard only
        // against other callers.
        Util.assertNotNull(launch, "launch");
        Util.assertNotNull(parameters, "parameters");
        
        // setFailure keeps only the first failure here; later failures still reach the throwables
        // list but not this value.
        IllegalArgumentException result = null;
        Object object;
        
        // Optional key: when absent, framework properties are left unset. A map is copied entry by
        // entry, keeping only String keys with String values.
        object = parameters.get("frameworkProperties");
        if (object instanceof Map<?, ?>)
        {
            final Map<Object, Object> map = (Map<Object, Object>)(object);
            final Map<String, String> properties = new LinkedHashMap<String, String>();
            // The target map is attached to the launch before it is filled, so the model keeps
            // every valid entry even when some entries fail.
            launch.setFrameworkProperties(properties);
            
            final IllegalArgumentException failure = decodeProperties(launch, properties, parameters, map, "frameworkProperties");
            result = setFailure(result, failure);
        }
        else if (object != null)
        {
            // The type-error message gets the parameter path, the expected class and the actual
            // class of the supplied value.
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_FORMAT, "frameworkProperties"),
                    Map.class,
                    object.getClass()
                );
            // Recording the failure in parameters is what the caller sees besides the thrown
            // exception; the same instance also goes into result.
            addFailure(parameters, failure);
            result = setFailure(result, failure);
        }
        
        
        // Required key: it must be a non-empty list of maps, and each element becomes a framework
        // member model.
        object = parameters.get("members");
        if (object instanceof List<?>)
        {
            final List<Object> list = (List<Object>)object;
            final int size = list.size();
            
            // An empty list is rejected below, whereas releaseUnits and releaseUnitMembers accept
            // an empty list silently.
            if (size > 0)
            {
                for (int i = 0; i < size; i++)
                {
                    object = list.get(i);
                    
                    if (object instanceof Map<?, ?>)
                    {
                        final Map<Object, Object> map = (Map<Object, Object>)(object);
                        // The member is added to the launch before its fields are checked, so a
                        // member that fails validation is still in the model, though decode then
                        // throws.
                        final LaunchMemberModel member = new LaunchMemberModel();
                        launch.addFrameworkMember(member);
                        
                        // The key and index i let messages name the element. For example, a bad
                        // uri in the third map gives a message built from "members", 2 and "uri".
                        final IllegalArgumentException failure = decodeMember(launch, member, parameters, map, "members", i);
                        result = setFailure(result, failure);
                    }
                    else if (object != null)
                    {
                        // A non-map, non-null element, such as the String "x" at index 1, gets a
                        // type error naming "members" and 1, and the loop continues with index 2.
                        final IllegalArgumentException failure =
                            createFailure(
                                InternalMessageBundle.VALIDATION__TYPE_ERROR,
                                format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_FORMAT, "members", i),
                                Map.class,
                                object.getClass()
                            );
                        addFailure(parameters, failure);
                        result = setFailure(result, failure);
                    }
                    else
                    {
                        // A null element is reported as a null error at its index and adds no
                        // member to the launch.
                        final IllegalArgumentException failure =
                            createFailure(
                                InternalMessageBundle.VALIDATION__NULL_ERROR,
                                format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_FORMAT, "members", i)
                            );
                        addFailure(parameters, failure);
                        result = setFailure(result, failure);
                    }
                }
            }
            else
            {
                // An empty list leaves nothing to launch and is reported as an empty error.
                final IllegalArgumentException failure =
                    createFailure(
                        InternalMessageBundle.VALIDATION__EMPTY_ERROR,
                        format(InternalMessageBundle.VALIDATION__PARAMETERS_FORMAT, "members")
                    );
                addFailure(parameters, failure);
                result = setFailure(result, failure);
            }
        }
        else if (object != null)
        {
            // A value that is present but not a list, such as a single map, is a type error for
            // the whole key.
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_FORMAT, "members"),
                    Map.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            result = setFailure(result, failure);
        }
        else
        {
            // An absent key, or one mapped to null, is a null error, so every successful decode
            // has at least one member map.
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__NULL_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_FORMAT, "members")
                );
            addFailure(parameters, failure);
            result = setFailure(result, failure);
        }
        

        // Only an Integer is accepted: a Long such as 4L or the String "4" is a type error, and
        // absence leaves the start level unset.
        object = parameters.get("frameworkStartLevel");
        if (object instanceof Integer)
        {
            launch.setFrameworkStartLevel((Integer)object);
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_FORMAT, "frameworkStartLevel"),
                    Integer.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            result = setFailure(result, failure);
        }
        
        
        // Same rules as frameworkStartLevel: optional, Integer only.
        object = parameters.get("initialBundleStartLevel");
        if (object instanceof Integer)
        {
            launch.setInitialBundleStartLevel((Integer)object);
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_FORMAT, "initialBundleStartLevel"),
                    Integer.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            result = setFailure(result, failure);
        }
        
        
        // Optional; any ClassLoader instance is stored as given, and anything else is a type
        // error.
        object = parameters.get("parentClassLoader");
        if (object instanceof ClassLoader)
        {
            launch.setParentClassLoader((ClassLoader)object);
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_FORMAT, "parentClassLoader"),
                    ClassLoader.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            result = setFailure(result, failure);
        }
        
        
        // Same rules as parentClassLoader, but stored as the launch's own class loader.
        object = parameters.get("classLoader");
        if (object instanceof ClassLoader)
        {
            launch.setClassLoader((ClassLoader)object);
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_FORMAT, "classLoader"),
                    ClassLoader.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            result = setFailure(result, failure);
        }
        
        
        // Optional list of release-unit maps; each map becomes a LaunchRPFModel checked by
        // decodeRPF, and an empty list is accepted with no error.
        object = parameters.get("releaseUnits");
        if (object instanceof List<?>)
        {
            final List<Object> list = (List<Object>)object;
            final int size = list.size();
            
            if (size > 0)
            {
                for (int i = 0; i < size; i++)
                {
                    object = list.get(i);
                    
                    if (object instanceof Map<?, ?>)
                    {
                        final Map<Object, Object> map = (Map<Object, Object>)(object);
                        // As with members, the model is attached before decoding, so it is present
                        // even when its fields fail.
                        final LaunchRPFModel rpf = new LaunchRPFModel();
                        launch.addProductFeature(rpf);
                        
                        // decodeRPF also writes its failures into parameters, so they show up in
                        // the top-level throwables list too.
                        final IllegalArgumentException failure = decodeRPF(launch, rpf, parameters, map, "releaseUnits", i);
                        result = setFailure(result, failure);
                    }
                    else if (object != null)
                    {
                        final IllegalArgumentException failure =
                            createFailure(
                                InternalMessageBundle.VALIDATION__TYPE_ERROR,
                                format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_FORMAT, "releaseUnits", i),
                                Map.class,
                                object.getClass()
                            );
                        addFailure(parameters, failure);
                        result = setFailure(result, failure);
                    }
                    else
                    {
                        final IllegalArgumentException failure =
                            createFailure(
                                InternalMessageBundle.VALIDATION__NULL_ERROR,
                                format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_FORMAT, "releaseUnits", i)
                            );
                        addFailure(parameters, failure);
                        result = setFailure(result, failure);
                    }
                }
            }
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_FORMAT, "releaseUnits"),
                    Map.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            result = setFailure(result, failure);
        }
        
        
        // Optional top-level list, decoded exactly like members but stored through
        // addReleaseUnitMember; an empty list is accepted here.
        object = parameters.get("releaseUnitMembers");
        if (object instanceof List<?>)
        {
            final List<Object> list = (List<Object>)object;
            final int size = list.size();
            
            if (size > 0)
            {
                for (int i = 0; i < size; i++)
                {
                    object = list.get(i);
                    
                    if (object instanceof Map<?, ?>)
                    {
                        final Map<Object, Object> map = (Map<Object, Object>)(object);
                        final LaunchMemberModel member = new LaunchMemberModel();
                        launch.addReleaseUnitMember(member);
                        
                        final IllegalArgumentException failure = decodeMember(launch, member, parameters, map, "releaseUnitMembers", i);
                        result = setFailure(result, failure);
                    }
                    else if (object != null)
                    {
                        final IllegalArgumentException failure =
                            createFailure(
                                InternalMessageBundle.VALIDATION__TYPE_ERROR,
                                format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_FORMAT, "releaseUnitMembers", i),
                                Map.class,
                                object.getClass()
                            );
                        addFailure(parameters, failure);
                        result = setFailure(result, failure);
                    }
                    else
                    {
                        final IllegalArgumentException failure =
                            createFailure(
                                InternalMessageBundle.VALIDATION__NULL_ERROR,
                                format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_FORMAT, "releaseUnitMembers", i)
                            );
                        addFailure(parameters, failure);
                        result = setFailure(result, failure);
                    }
                }
            }
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_FORMAT, "releaseUnitMembers"),
                    Map.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            result = setFailure(result, failure);
        }
        
        
        // Optional; decoded the same way as frameworkProperties into a fresh String-to-String map.
        object = parameters.get("systemProperties");
        if (object instanceof Map<?, ?>)
        {
            final Map<Object, Object> map = (Map<Object, Object>)(object);
            final Map<String, String> properties = new LinkedHashMap<String, String>();
            launch.setSystemProperties(properties);
            
            final IllegalArgumentException failure = decodeProperties(launch, properties, parameters, map, "systemProperties");
            result = setFailure(result, failure);
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_FORMAT, "systemProperties"),
                    Map.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            result = setFailure(result, failure);
        }
        
        
        // Read after most other keys. Every earlier failure was appended to this same entry by
        // addFailure, so those failures come back here and are added to the launch as throwables.
        // A caller-supplied list holding only Throwables is extended in place; if an earlier
        // failure was recorded, any other value under this key has by now been replaced with a new
        // list.
        object = parameters.get("throwables");
        if (object instanceof List<?>)
        {
            final List<Object> list = (List<Object>)object;
            final int imax = list.size();
            for (int i = 0; i < imax; i++)
            {
                object = list.get(i);
                if (object instanceof Throwable)
                {
                    final Throwable throwable = (Throwable)object;
                    // Each Throwable is copied into the launch, including failures recorded above
                    // by this decoder.
                    launch.addThrowable(throwable);
                }
                else if (object != null)
                {
                    // A non-Throwable element is reported at its index. The list then no longer
                    // qualifies for reuse in getThrowables, so this failure lands in a fresh list
                    // that replaces the entry, and the list being iterated stays unchanged.
                    final IllegalArgumentException failure =
                        createFailure(
                            InternalMessageBundle.VALIDATION__TYPE_ERROR,
                            format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_FORMAT, "throwables", i),
                            List.class,
                            object.getClass()
                        );
                    addFailure(parameters, failure);
                    result = setFailure(result, failure);
                }
                else
                {
                    // A null element likewise makes getThrowables replace the entry with a new
                    // list holding this failure.
                    final IllegalArgumentException failure =
                        createFailure(
                            InternalMessageBundle.VALIDATION__NULL_ERROR,
                            format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_FORMAT, "throwables", i)
                        );
                    addFailure(parameters, failure);
                    result = setFailure(result, failure);
                }
            }
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_FORMAT, "throwables"),
                    List.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            result = setFailure(result, failure);
        }
        
        
        // Optional; the map is stored as given with no check of its keys or values. A failure here
        // comes after "throwables" was read, so it reaches parameters but not the launch's
        // throwables.
        object = parameters.get("osgi.services");
        if (object instanceof Map<?, ?>)
        {
            launch.setServices((Map)object);
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_FORMAT, "osgi.services"),
                    Map.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            result = setFailure(result, failure);
        }
        
        
        // Null means every key passed; otherwise this is the earliest failure in key order.
        return result;
    }
    
    
    /**
     * Copies the entries of propertyMap whose key and value are both Strings into properties.
     * member names the parameter in messages only. Each bad entry is reported in parameters and
     * skipped, and the rest are still copied. launch is only null-checked here.
     */
    private static IllegalArgumentException decodeProperties(LaunchModel launch, Map<String, String> properties, Map<String, Object> parameters, Map<Object, Object> propertyMap, String member)
    {
        Util.assertNotNull(launch, "launch");
        Util.assertNotNull(properties, "properties");
        Util.assertNotNull(parameters, "parameters");
        Util.assertNotNull(propertyMap, "propertyMap");
        
        IllegalArgumentException result = null;
        
        // Iteration order, and so which failure comes first, follows propertyMap's own ordering.
        for (final Map.Entry<Object, Object> entry : propertyMap.entrySet())
        {
            Object object;
            
            object = entry.getKey();
            if (object instanceof String)
            {
                final Object key = object;
                
                object = entry.getValue();
                if (object instanceof String)
                {
                    final Object value = object;
                    
                    // Only reached when both key and value are Strings, so both casts hold.
                    properties.put((String)key, (String)value);
                }
                else if (object != null)
                {
                    // A non-String value, such as an Integer 5, is reported with the parameter
                    // name and its key.
                    final IllegalArgumentException failure =
                        createFailure(
                            InternalMessageBundle.VALIDATION__TYPE_ERROR,
                            format(InternalMessageBundle.VALIDATION__PARAMETERS_MAP_FORMAT, member, key),
                            String.class,
                            object.getClass()
                        );
                    addFailure(parameters, failure);
                    result = setFailure(result, failure);
                }
                else
                {
                    // A null value is reported with its key, and the entry is left out of
                    // properties.
                    final IllegalArgumentException failure =
                        createFailure(
                            InternalMessageBundle.VALIDATION__NULL_ERROR,
                            format(InternalMessageBundle.VALIDATION__PARAMETERS_MAP_FORMAT, member, key)
                        );
                    addFailure(parameters, failure);
                    result = setFailure(result, failure);
                }
            }
            else if (object != null)
            {
                // For a non-String key, the message names the parameter and the key's class but
                // not the key itself.
                final IllegalArgumentException failure =
                    createFailure(
                        InternalMessageBundle.VALIDATION__TYPE_KEY_ERROR,
                        format(InternalMessageBundle.VALIDATION__PARAMETERS_FORMAT, member),
                        object.getClass()
                    );
                addFailure(parameters, failure);
                result = setFailure(result, failure);
            }
            else
            {
                // A null key is reported with the parameter name only.
                final IllegalArgumentException failure =
                    createFailure(
                        InternalMessageBundle.VALIDATION__NULL_KEY_ERROR,
                        format(InternalMessageBundle.VALIDATION__PARAMETERS_FORMAT, member)
                    );
                addFailure(parameters, failure);
                result = setFailure(result, failure);
            }
        }
        
        // Null when every entry was copied; otherwise the first bad entry in iteration order.
        return result;
    }

  
    /**
     * Fills one LaunchRPFModel from rpfMap, the element at index i of the list named key.
     * componentID and version are required Strings; customProperties, releaseUnitMembers and
     * dependentProductFeatures are optional. Returns the first failure or null.
     */
    private static IllegalArgumentException decodeRPF(LaunchModel launch, LaunchRPFModel rpf, Map<String, Object> parameters, Map<Object, Object> rpfMap, String key, int i)
    {
        Util.assertNotNull(launch, "launch");
        Util.assertNotNull(rpf, "rpf");
        Util.assertNotNull(parameters, "parameters");
        Util.assertNotNull(key, "key");
        
        IllegalArgumentException result = null;
        Object object;
        
        
        // Failures for this unit's direct fields go into both parameters and rpfMap, so the
        // element's own map also carries its errors.
        object = rpfMap.get("componentID");
        if (object instanceof String)
        {
            final String componentID = (String)object;
            rpf.setComponentID(componentID);
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_MAP_FORMAT, key, i, "componentID"),
                    String.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            addFailure(rpfMap, failure);
            result = setFailure(result, failure);
        }
        else
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__NULL_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_MAP_FORMAT, key, i, "componentID")
                );
            addFailure(parameters, failure);
            addFailure(rpfMap, failure);
            result = setFailure(result, failure);
        }
        
        
        // Same rule as componentID: a required String, so, for example, an Integer version is a
        // type error.
        object = rpfMap.get("version");
        if (object instanceof String)
        {
            final String version = (String)object;
            rpf.setVersion(version);
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_MAP_FORMAT, key, i, "version"),
                    String.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            addFailure(rpfMap, failure);
            result = setFailure(result, failure);
        }
        else
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__NULL_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_MAP_FORMAT, key, i, "version")
                );
            addFailure(parameters, failure);
            addFailure(rpfMap, failure);
            result = setFailure(result, failure);
        }
        
        
        // Failures found inside decodeProperties are recorded only in parameters, not in rpfMap,
        // and their messages name only "customProperties", not this release unit's index.
        object = rpfMap.get("customProperties");
        if (object instanceof Map<?, ?>)
        {
            final Map<Object, Object> customProperties = (Map<Object, Object>)(object);
            final Map<String, String> properties = new LinkedHashMap<String, String>();
            rpf.setCustomProperties(properties);
            
            final IllegalArgumentException failure = decodeProperties(launch, properties, parameters, customProperties, "customProperties");
            result = setFailure(result, failure);
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_MAP_FORMAT, key, i, "customProperties"),
                    Map.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            result = setFailure(result, failure);
        }
        
        
        // Members of this release unit. decodeMember is called with "releaseUnitMembers" and j, so
        // member 0 of any release unit produces the same message arguments as member 0 of the
        // top-level releaseUnitMembers list.
        object = rpfMap.get("releaseUnitMembers");
        if (object instanceof List<?>)
        {
            final List<Object> list = (List<Object>)object;
            final int size = list.size();
            
            if (size > 0)
            {
                for (int j = 0; j < size; j++)
                {
                    object = list.get(j);
                    
                    if (object instanceof Map<?, ?>)
                    {
                        final Map<Object, Object> map = (Map<Object, Object>)(object);
                        final LaunchMemberModel member = new LaunchMemberModel();
                        rpf.addReleaseUnitMember(member);
                        
                        final IllegalArgumentException failure = decodeMember(launch, member, parameters, map, "releaseUnitMembers", j);
                        result = setFailure(result, failure);
                    }
                    else if (object != null)
                    {
                        // An element that is not a map is reported only in parameters, not in
                        // rpfMap.
                        final IllegalArgumentException failure =
                            createFailure(
                                InternalMessageBundle.VALIDATION__TYPE_ERROR,
                                format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_FORMAT, "releaseUnitMembers", j),
                                Map.class,
                                object.getClass()
                            );
                        addFailure(parameters, failure);
                        result = setFailure(result, failure);
                    }
                    else
                    {
                        final IllegalArgumentException failure =
                            createFailure(
                                InternalMessageBundle.VALIDATION__NULL_ERROR,
                                format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_FORMAT, "releaseUnitMembers", j)
                            );
                        addFailure(parameters, failure);
                        result = setFailure(result, failure);
                    }
                }
            }
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_FORMAT, "releaseUnitMembers"),
                    Map.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            result = setFailure(result, failure);
        }
        
        
        // Optional list of dependency maps; each is decoded by decodeRPFDependency into a
        // LaunchRPFDependencyModel that is attached to this release unit before its fields are
        // checked.
        object = rpfMap.get("dependentProductFeatures");
        if (object instanceof List<?>)
        {
            final List<Object> list = (List<Object>)object;
            final int size = list.size();
            
            if (size > 0)
            {
                for (int j = 0; j < size; j++)
                {
                    object = list.get(j);
                    
                    if (object instanceof Map<?, ?>)
                    {
                        final Map<Object, Object> map = (Map<Object, Object>)(object);
                        final LaunchRPFDependencyModel dependency = new LaunchRPFDependencyModel();
                        rpf.addDependency(dependency);
                        
                        // The index j and the list name are passed so dependency messages name the
                        // element, but not the enclosing release unit.
                        final IllegalArgumentException failure = decodeRPFDependency(launch, dependency, parameters, map, "dependentProductFeatures", j);
                        result = setFailure(result, failure);
                    }
                    else if (object != null)
                    {
                        final IllegalArgumentException failure =
                            createFailure(
                                InternalMessageBundle.VALIDATION__TYPE_ERROR,
                                format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_FORMAT, "dependentProductFeatures", j),
                                Map.class,
                                object.getClass()
                            );
                        addFailure(parameters, failure);
                        result = setFailure(result, failure);
                    }
                    else
                    {
                        final IllegalArgumentException failure =
                            createFailure(
                                InternalMessageBundle.VALIDATION__NULL_ERROR,
                                format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_FORMAT, "dependentProductFeatures", j)
                            );
                        addFailure(parameters, failure);
                        result = setFailure(result, failure);
                    }
                }
            }
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_FORMAT, "dependentProductFeatures"),
                    Map.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            result = setFailure(result, failure);
        }
        
        
        // Null only when the direct fields and every nested map passed.
        return result;
    }
    
    
    /**
     * Fills one dependency from dependencyMap: componentID and range must be Strings, and optional
     * must be a Boolean if present. Failures for these fields go to both parameters and
     * dependencyMap.
     */
    private static IllegalArgumentException decodeRPFDependency(LaunchModel launch, LaunchRPFDependencyModel dependency, Map<String, Object> parameters, Map<Object, Object> dependencyMap, String key, int i)
    {
        Util.assertNotNull(launch, "launch");
        Util.assertNotNull(dependency, "dependency");
        Util.assertNotNull(parameters, "parameters");
        Util.assertNotNull(key, "key");
        
        IllegalArgumentException result = null;
        Object object;
        
        
        object = dependencyMap.get("componentID");
        if (object instanceof String)
        {
            final String componentID = (String)object;
            dependency.setComponentID(componentID);
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_MAP_FORMAT, key, i, "componentID"),
                    String.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            addFailure(dependencyMap, failure);
            result = setFailure(result, failure);
        }
        else
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__NULL_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_MAP_FORMAT, key, i, "componentID")
                );
            addFailure(parameters, failure);
            addFailure(dependencyMap, failure);
            result = setFailure(result, failure);
        }
        
        
        // Required; kept as a String here, with no parsing of its contents.
        object = dependencyMap.get("range");
        if (object instanceof String)
        {
            final String range = (String)object;
            dependency.setRange(range);
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_MAP_FORMAT, key, i, "range"),
                    String.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            addFailure(dependencyMap, failure);
            result = setFailure(result, failure);
        }
        else
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__NULL_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_MAP_FORMAT, key, i, "range")
                );
            addFailure(parameters, failure);
            addFailure(dependencyMap, failure);
            result = setFailure(result, failure);
        }
        
        
        // Optional; when absent, setOptional is never called, and a String "true" is a type error
        // rather than being parsed.
        object = dependencyMap.get("optional");
        if (object instanceof Boolean)
        {
            final Boolean optional = (Boolean)object;
            dependency.setOptional(optional);
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_MAP_FORMAT, key, i, "optional"),
                    Boolean.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            addFailure(dependencyMap, failure);
            result = setFailure(result, failure);
        }
        
        
        return result;
    }
   
    
    /**
     * Fills one LaunchMemberModel from memberMap, the element at index i of the list named key.
     * componentID, uri and version are required; bundleStartLevel and throwables are optional.
     * Each failure for these fields is written to parameters and to memberMap.
     */
    private static IllegalArgumentException decodeMember(LaunchModel launch, LaunchMemberModel member, Map<String, Object> parameters, Map<Object, Object> memberMap, String key, int i)
    {
        Util.assertNotNull(launch, "launch");
        Util.assertNotNull(member, "member");
        Util.assertNotNull(parameters, "parameters");
        Util.assertNotNull(key, "key");
        
        IllegalArgumentException result = null;
        Object object;
        
        
        // Optional Integer. A failure here is written to memberMap before "throwables" is read
        // below, so it also ends up among the member's throwables.
        object = memberMap.get("bundleStartLevel");
        if (object instanceof Integer)
        {
            final Integer bundleStartLevel = (Integer)object;
            member.setBundleStartLevel(bundleStartLevel);
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_MAP_FORMAT, key, i, "bundleStartLevel"),
                    Integer.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            addFailure(memberMap, failure);
            result = setFailure(result, failure);
        }
        
        
        // Required String. Like bundleStartLevel, its failure comes before the throwables read and
        // is therefore copied to the member.
        object = memberMap.get("componentID");
        if (object instanceof String)
        {
            final String componentID = (String)object;
            member.setComponentID(componentID);
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_MAP_FORMAT, key, i, "componentID"),
                    String.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            addFailure(memberMap, failure);
            result = setFailure(result, failure);
        }
        else
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__NULL_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_MAP_FORMAT, key, i, "componentID")
                );
            addFailure(parameters, failure);
            addFailure(memberMap, failure);
            result = setFailure(result, failure);
        }
        
        
        // Read after bundleStartLevel and componentID, whose failures already sit in this list,
        // and before uri and version, whose failures stay only in the maps. Element failures use a
        // path with both indexes, built from key, i, "throwables" and j.
        object = memberMap.get("throwables");
        if (object instanceof List<?>)
        {
            final List<Object> list = (List<Object>)object;
            final int jmax = list.size();
            
            for (int j = 0; j < jmax; j++)
            {
                object = list.get(j);
                if (object instanceof Throwable)
                {
                    final Throwable throwable = (Throwable)object;
                    member.addThrowable(throwable);
                }
                else if (object != null)
                {
                    final IllegalArgumentException failure =
                        createFailure(
                            InternalMessageBundle.VALIDATION__TYPE_ERROR,
                            format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_MAP_LIST_FORMAT, key, i, "throwables", j),
                            Throwable.class,
                            object.getClass()
                        );
                    addFailure(parameters, failure);
                    addFailure(memberMap, failure);
                    result = setFailure(result, failure);
                }
                else
                {
                    final IllegalArgumentException failure =
                        createFailure(
                            InternalMessageBundle.VALIDATION__NULL_ERROR,
                            format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_MAP_LIST_FORMAT, key, i, "throwables", j)
                        );
                    addFailure(parameters, failure);
                    addFailure(memberMap, failure);
                    result = setFailure(result, failure);
                }
            }
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_MAP_FORMAT, key, i, "throwables"),
                    List.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            addFailure(memberMap, failure);
            result = setFailure(result, failure);
        }
        
        
        // Must already be a java.net.URI; a String such as a file path is a type error and is not
        // parsed.
        object = memberMap.get("uri");
        if (object instanceof URI)
        {
            final URI uri = (URI)object;
            member.setURI(uri);
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_MAP_FORMAT, key, i, "uri"),
                    URI.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            addFailure(memberMap, failure);
            result = setFailure(result, failure);
        }
        else
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__NULL_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_MAP_FORMAT, key, i, "uri")
                );
            addFailure(parameters, failure);
            addFailure(memberMap, failure);
            result = setFailure(result, failure);
        }
        
        
        // Required String, stored without parsing.
        object = memberMap.get("version");
        if (object instanceof String)
        {
            final String version = (String)object;
            member.setVersion(version);
        }
        else if (object != null)
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__TYPE_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_MAP_FORMAT, key, i, "version"),
                    String.class,
                    object.getClass()
                );
            addFailure(parameters, failure);
            addFailure(memberMap, failure);
            result = setFailure(result, failure);
        }
        else
        {
            final IllegalArgumentException failure =
                createFailure(
                    InternalMessageBundle.VALIDATION__NULL_ERROR,
                    format(InternalMessageBundle.VALIDATION__PARAMETERS_LIST_MAP_FORMAT, key, i, "version")
                );
            addFailure(parameters, failure);
            addFailure(memberMap, failure);
            result = setFailure(result, failure);
        }
        
        
        return result;
    }
    
    
    /**
     * Keeps the first non-null failure. With result null and failure A it returns A; a later call
     * with A and B still returns A. A null failure leaves result unchanged.
     */
    private static IllegalArgumentException setFailure(IllegalArgumentException result, IllegalArgumentException failure)
    {
        if (result == null)
        {
            result = failure;
        }
        return result;
    }
    
    
    /**
     * Formats msg with args into the message. The exception is returned rather than thrown, so
     * callers can collect several before deciding.
     */
    private static IllegalArgumentException createFailure(final BundleMessage msg, final Object ... args)
    {
        final String message = format(msg, args);
        final IllegalArgumentException exception = new IllegalArgumentException(message);
        return exception;
    }
    
    
    /**
     * Delegates to BundleMessage.format with the same arguments.
     */
    private static String format(final BundleMessage msg, final Object ... args)
    {
        return msg.format(args);
    }
    
    
    /**
     * Appends failure to the "throwables" list held in map, creating the list if needed; a null
     * failure or map does nothing. The map must accept put, and a reused list must accept add.
     */
    private static void addFailure(Map<?, Object> map, IllegalArgumentException failure)
    {
        if ((failure != null) &&
            (map != null))
        {
            final List<Throwable> throwables = getThrowables(map);
            throwables.add(failure);
        }
    }
    
    
    /**
     * Returns the list under "throwables" in map that should receive failures. A list is reused
     * when every element is a Throwable, including when it is empty. If the value is missing, not
     * a list, or has any other element, a new ArrayList is stored under that key, replacing the
     * old value.
     */
    @SuppressWarnings("unchecked")
    private static List<Throwable> getThrowables(Map<?, Object> map)
    {
        List<?> list = null;
        Object object;
        
        if (map != null)
        {
            object = map.get("throwables");
            if (object instanceof List<?>)
            {
                // This cast is unchecked; the loop below checks each element before the list is
                // used as a List<Throwable>.
                list = (List<Throwable>)map.get("throwables");
            }
        }
        if (list != null)
        {
            final int imax = list.size();
            
            // an existing list is reused only if it holds nothing but throwables
            for (int i = 0; i < imax; i++)
            {
                object = list.get(i);
                if (!(object instanceof Throwable))
                {
                    // One element that is not a Throwable, including null, disqualifies the whole
                    // list.
                    list = null;
                    break;
                }
            }
        }
        
        
        final List<Throwable> throwables;
        
        if (list != null)
        {
            // Returned as is, so the caller's own list object is appended to in place.
            throwables = (List<Throwable>)list;
        }
        else
        {
            throwables = new ArrayList<Throwable>();
            // The raw Map cast is needed to put into a map whose key type is a wildcard.
            if (map != null)
            {
                ((Map)map).put("throwables", throwables);
            }
        }
        
        // Callers append to this list, and the next call returns the same list, so it collects
        // every failure recorded for that map.
        return throwables;
    }
}
