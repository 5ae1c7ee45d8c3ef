/*
 * Turns a header's clauses into one object per package name and lazily parses the per-clause
 * attributes. Each clause is shared by every package it lists. Each getter parses its attribute on
 * first call and caches the outcome: the parsed value, an absence marker, or the RuntimeException
 * the parse threw. Later calls repeat the same result or rethrow the same exception without
 * parsing again.
 */
package com.tibco.neo.launch.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Dynamic import specification.
 */
public class DynamicImportPackage {

    /**
     * Parse dynamic import packages.
     * 
     * @param plugin
     *            Plugin.
     * @param header
     *            DynamicImport-Package header.
     * @return List of {@link DynamicImportPackage}.
     */
    public static List<DynamicImportPackage> parseDynamicImportPackages(
            Plugin plugin, Header header) {
        List<DynamicImportPackage> dynamicImportPackages = new ArrayList<DynamicImportPackage>();
        // A null header, or one with no clauses, yields an empty list.
        List<Clause> clauses = (header != null) ? header.getClauses() : null;
        int clauseSize = (clauses != null) ? clauses.size() : 0;
        for (int clauseIdx = 0; clauseIdx < clauseSize; clauseIdx++) {
            Clause clause = clauses.get(clauseIdx);
            List<String> packages = clause.getValues();
            int packageSize = packages.size();
            // A clause such as "a;b;version=1" produces two objects for "a" and "b" that share the
            // same Clause, so both report version 1 and the same directives.
            for (int pkgIdx = 0; pkgIdx < packageSize; pkgIdx++) {
                String packageName = packages.get(pkgIdx);
                dynamicImportPackages.add(new DynamicImportPackage(plugin,
                        clause, packageName));
            }
        }
        ((ArrayList) dynamicImportPackages).trimToSize();
        // Callers get a read-only view, so the returned list cannot be changed after parsing.
        return Collections.unmodifiableList(dynamicImportPackages);
    }

    /** Plugin. */
    private Plugin plugin;

    /** Clause. */
    private Clause clause;

    /** Package. */
    private String packageName;

    /** Marker for a missing attribute. */
    private static final Object UNSET = new Object();

    /** Bundle symbolic name. */
    private Object cachedBundleSymbolicName;

    /** Bundle version. */
    private Object cachedBundleVersion;

    /** Version. */
    private Object cachedVersion;

    /**
     * Create dynamic import package.
     * 
     * @param plugin
     *            Plugin.
     * @param clause
     *            Dynamic import specification.
     * @param packageName
     *            Dynamic import package.
     */
    public DynamicImportPackage(Plugin plugin, Clause clause, String packageName) {
        this.plugin = plugin;
        this.clause = clause;
        this.packageName = packageName;
    }

    /** Get plugin. */
    public Plugin getPlugin() {
        return plugin;
    }

    /** Get package. */
    public String getPackage() {
        return packageName;
    }

    /** Get attributes. */
    public Map<String, List<String>> getAttributes() {
        return clause.getAttributes();
    }

    /** Get bundle symbolic name. */
    public synchronized String getBundleSymbolicName() {
        // Null means not yet computed; UNSET records that the attribute was looked up and found
        // missing, so the lookup is not repeated.
        if (cachedBundleSymbolicName == null) {
            try {
                String s = clause.getAttribute("bundle-symbolic-name");
                cachedBundleSymbolicName = (s != null) ? s : UNSET;
            } catch (RuntimeException e) {
                // The failure is stored rather than rethrown, so this and every later call throw
                // the same exception instance.
                cachedBundleSymbolicName = e;
            }
        }
        if (cachedBundleSymbolicName == UNSET) {
            return null;
        }
        if (cachedBundleSymbolicName instanceof RuntimeException) {
            throw ((RuntimeException) cachedBundleSymbolicName);
        }
        // Reaching here means the cache holds a String, because the UNSET and exception cases have
        // already returned or thrown.
        return (String) cachedBundleSymbolicName;
    }

    /** Get bundle version. */
    public synchronized VersionRange getBundleVersion() {
        if (cachedBundleVersion == null) {
            try {
                String s = clause.getAttribute("bundle-version");
                // The Object cast gives the conditional a common type with UNSET, so either branch
                // can be stored in the cache.
                cachedBundleVersion = (s != null) ? (Object) new VersionRange(s)
                        : UNSET;
            } catch (RuntimeException e) {
                cachedBundleVersion = e;
            }
        }
        if (cachedBundleVersion == UNSET) {
            return null;
        }
        if (cachedBundleVersion instanceof RuntimeException) {
            throw ((RuntimeException) cachedBundleVersion);
        }
        return (VersionRange) cachedBundleVersion;
    }

    /** Get version. */
    public synchronized VersionRange getVersion() {
        if (cachedVersion == null) {
            try {
                String version = clause.getAttribute("version");
                String spec = clause.getAttribute("specification-version");
                // When both attributes are present, the range from "version" is cached. The
                // specification-version string is still parsed, so a malformed one makes
                // getVersion throw.
                if ((version != null) && (spec != null)) {
                    VersionRange verisonRange = new VersionRange(version);
                    verisonRange.equals(new VersionRange(spec));
                    cachedVersion = verisonRange;
                } else if (version != null) {
                    cachedVersion = new VersionRange(version);
                } else if (spec != null) {
                    cachedVersion = new VersionRange(spec);
                } else {
                    // With neither attribute, UNSET is cached and getVersion returns null on every
                    // call.
                    cachedVersion = UNSET;
                }
            } catch (RuntimeException e) {
                cachedVersion = e;
            }
        }
        if (cachedVersion == UNSET) {
            return null;
        }
        // The getters are synchronized, so concurrent first calls cannot both parse or see a
        // half-set cache field.
        if (cachedVersion instanceof RuntimeException) {
            throw ((RuntimeException) cachedVersion);
        }
        return (VersionRange) cachedVersion;
    }

    /** Get directives. */
    public Map<String, List<String>> getDirectives() {
        return clause.getDirectives();
    }
}
