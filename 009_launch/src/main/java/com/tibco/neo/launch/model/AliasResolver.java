package com.tibco.neo.launch.model;

import com.tibco.neo.launch.internal.AliasParser;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Framework property alias resolver.
 */
public class AliasResolver {

    /** OS name aliases. */
    private static Map<String, List<String>> osNameAliases;

    /** Processor name aliases. */
    private static Map<String, List<String>> processorAliases;

    /** Framework properties. */
    private static FrameworkProperties frameworkProperties;

    /** Main routine to test. */
    public static void main(String[] args) {
        // Loads both maps directly, so the printed maps are the ones read from the resources.
        loadOSNameAliases();
        loadProcessorAliases();

        System.out.println(osNameAliases);
        System.out.println(getAllOSNames());
        System.out.println(processorAliases);
        System.out.println(getAllProcessorNames());
    }

    /**
     * Returns all OS names.
     * 
     * @return All OS names.
     */
    public static Set<String> getAllOSNames() {
        // Loaded on first use and kept in the static field for later calls.
        if (osNameAliases == null) {
            loadOSNameAliases();
        }

        Collection<List<String>> values = osNameAliases.values();
        // A set, so a name that heads several entries appears only once.
        Set<String> osNames = new HashSet<String>();
        for (List<String> aliases : values) {
            // The first entry of each alias list is taken as the name, so every list in the
            // resource must be non-empty.
            osNames.add(aliases.get(0));
        }

        return osNames;
    }

    /**
     * Returns all processor names.
     * 
     * @return All processor names.
     */
    public static Set<String> getAllProcessorNames() {
        if (processorAliases == null) {
            loadProcessorAliases();
        }

        Collection<List<String>> values = processorAliases.values();
        Set<String> processorNames = new HashSet<String>();
        for (List<String> aliases : values) {
            processorNames.add(aliases.get(0));
        }

        return processorNames;
    }

    /**
     * OS name checker that determines if the specified OS name is one of an
     * alias.
     * 
     * @param osName
     *            OS name to check.
     * @return <code>true</code> if OS name is an alias.
     */
    public static boolean isAliasOSName(String osName) {
        if (osNameAliases == null) {
            loadOSNameAliases();
        }
		// Unlike getOSNameAliases, the argument is not lowercased here, so it must match a map key
		// exactly.
		List<String> aliases = osNameAliases.get(osName);
		// An entry with a single name, or no entry at all, does not count as an alias.
		return (aliases != null) ? (aliases.size() > 1) : false;
    }

    /**
     * Processor name checker that determines if the specified processor name is
     * one of an alias.
     * 
     * @param processorName
     *            Processor name to check.
     * @return <code>true</code> if processor name is an alias.
     */
    public static boolean isAliasProcessorName(String processorName) {
        if (processorAliases == null) {
            loadProcessorAliases();
        }
		List<String> aliases = processorAliases.get(processorName);
		return (aliases != null) ? (aliases.size() > 1) : false;
    }

    /**
     * Resolve OS name aliases.
     * 
     * @param osName
     *            OS name to resolve alias.
     * @return OS name aliases.
     */
    public static List<String> getOSNameAliases(String osName) {
        if (osNameAliases == null) {
            loadOSNameAliases();
        }

        // The check comes after loading, so a null argument still triggers the load.
        if (osName == null) {
            throw new IllegalArgumentException("OS name must not be null!");
        }

        // Lookup lowercases the name, so map keys are expected in lowercase.
        return lookupAliases(osName, osNameAliases);
    }

    /**
     * Resolve processor name aliases.
     * 
     * @param processorName
     *            Processor name to resolve alias.
     * @return Processor name aliases.
     */
    public static List<String> getProcessorNameAliases(String processorName) {
        if (processorAliases == null) {
            loadProcessorAliases();
        }

        if (processorName == null) {
            throw new IllegalArgumentException(
                    "Processor name must not be null!");
        }

        return lookupAliases(processorName, processorAliases);
    }

    /**
     * Perform lookup of aliases.
     * 
     * @param name
     *            Name to lookup where aliases are searched.
     * @param aliases
     *            Aliases.
     * @return Matching aliases.
     */
    private static List<String> lookupAliases(String name,
            Map<String, List<String>> aliases) {
        // Keys are matched in lowercase, e.g. "Mac OS X" looks up "mac os x".
        name = name.toLowerCase();
        List<String> names = aliases.get(name);
        // An unknown name yields a one-element list of the lowercased name, e.g. "Linux" gives
        // ["linux"].
        if (names == null) {
            names = new ArrayList<String>();
            names.add(name);
        }
        // Read-only view; for a known name it wraps the list held in the map.
        return Collections.unmodifiableList(names);
    }

    /**
     * OS name matcher that determines if the specified OS name matches the
     * current running OS.
     * 
     * @param osName
     *            OS name to check.
     * @return <code>true</code> if OS name matches current running OS.
     */
    public static boolean osNameMatchesCurrentOS(String osName) {
        boolean matches = false;

        List<String> aliases = getOSNameAliases(osName);
		// A one-element list (an unknown name or an entry without aliases) counts as a match
		// without consulting the running OS.
		if (aliases.size() > 1) {
            // Created on first need and shared with processorNameMatchesCurrentProcessor.
            if (frameworkProperties == null) {
                frameworkProperties = new FrameworkProperties();
            }
            String osName2 = frameworkProperties
                    .getProperty("org.osgi.framework.os.name");

            for (String alias : aliases) {
                // Case is ignored because the aliases may differ in case from the framework
                // property.
                if (osName2.equalsIgnoreCase(alias)) {
                    matches = true;
                    break;
                }
            }
        }
		else {
			matches = true;
		}

        return matches;
    }

    /**
     * Processor name matcher that determines if the specified processor name
     * matches the current running processor.
     * 
     * @param processorName
     *            Processor name to check.
     * @return <code>true</code> if processor name matches current running
     *         processor.
     */
    public static boolean processorNameMatchesCurrentProcessor(
            String processorName) {
        boolean matches = false;

        List<String> aliases = getProcessorNameAliases(processorName);
		// A one-element list counts as a match, as in osNameMatchesCurrentOS.
		if (aliases.size() > 1) {
            if (frameworkProperties == null) {
                frameworkProperties = new FrameworkProperties();
            }
            String processor = frameworkProperties
                    .getProperty("org.osgi.framework.processor");

            for (String alias : aliases) {
                if (processor.equalsIgnoreCase(alias)) {
                    matches = true;
                    break;
                }
            }
        }
		else {
			matches = true;
		}

        return matches;
    }

    /** Load OS name aliases from resources. */
    @SuppressWarnings("unchecked")
    private static void loadOSNameAliases() {
        osNameAliases = readAliases(AliasResolver.class
                .getResourceAsStream("osname.aliases"));

        // When the resource has no "mac os x" key, entries for "MacOS" and "Mac OS X" are added
        // through AliasParser.
        if (!osNameAliases.containsKey("mac os x")) {
            AliasParser.addAlias(osNameAliases, "MacOS", "Mac OS X");
            AliasParser.addAlias(osNameAliases, "Mac OS X", "Mac OS X");
        }
    }

    /** Load processor aliases from resources. */
    @SuppressWarnings("unchecked")
    private static void loadProcessorAliases() {
        processorAliases = readAliases(AliasResolver.class
                .getResourceAsStream("processor.aliases"));
    }

    /**
     * Parse OS name and processor aliases.
     * 
     * @param in
     *            Input stream.
     * @return Map of OS name and processor aliases.
     */
    private static Map<String, List<String>> readAliases(InputStream in) {

        // A missing resource fails here with this message rather than inside the decoder.
        if (in == null) {
            throw new NullPointerException("inputstream cannot be null");
        }

        Map<String, List<String>> aliases = null;

        XMLDecoder decoder = null;
        try {
            decoder = new XMLDecoder(new BufferedInputStream(in));
            // The resource must decode to one Map of String to List of String; the cast is
            // unchecked, so a wrong element type shows up only where the lists are used.
            aliases = (Map<String, List<String>>) decoder.readObject();
        } finally {
            // Runs even when readObject throws; closing the decoder also closes the resource
            // stream.
            if (decoder != null) {
                decoder.close();
            }
        }

        return aliases;
    }
}
