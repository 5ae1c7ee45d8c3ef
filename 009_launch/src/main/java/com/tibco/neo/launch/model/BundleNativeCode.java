package com.tibco.neo.launch.model;

import java.util.List;
import java.util.Map;

/**
 * Bundle-NativeCode value.
 */
@SuppressWarnings("restriction")
public class BundleNativeCode implements Comparable<BundleNativeCode> {

    /** Bundle plugin. */
    private Plugin plugin;

    /** Native code specification. */
    private Clause clause;

    /** OS version range. */
    private VersionRange osVersion;

    /**
     * Create bundle native code element.
     * 
     * @param plugin
     *            Plugin.
     * @param clause
     *            Native code specification.
     */
    BundleNativeCode(Plugin plugin, Clause clause) {
        this.plugin = plugin;
        this.clause = clause;
        Map<String, List<String>> attributes = clause.getAttributes();
        // Parsed once here; any failure is swallowed, leaving getOSVersion null just as when the
        // attribute is absent.
        if (attributes.containsKey("osversion")) {
            try {
                osVersion = new VersionRange(clause
                        .getAttribute("osversion"));
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Get backpointer to plugin.
     * 
     * @return Plugin.
     */
    public Plugin getPlugin() {
        return plugin;
    }

    /**
     * Get list of libraries.
     * 
     * @return Native libraries.
     */
    public List<String> getLibraries() {
        return clause.getValues();
    }

    /**
     * Get Bundle-NativeCode attributes.
     * 
     * @return Attributes.
     */
    public Map<String, List<String>> getAttributes() {
        return clause.getAttributes();
    }

    /**
     * Get Bundle-NativeCode language.
     * 
     * @return Language.
     */
    public String getLanguage() {
        return clause.getAttribute("language");
    }

    /**
     * Get Bundle-NativeCode OS name.
     * 
     * @return OS name.
     */
    public String getOSName() {
        return clause.getAttribute("osname");
    }

    /**
     * Get Bundle-NativeCode OS version.
     * 
     * @return OS version.
     */
    public VersionRange getOSVersion() {
        return osVersion;
    }

    /**
     * Get Bundle-NativeCode processor.
     * 
     * @return Processor.
     */
    public String getProcessor() {
        return clause.getAttribute("processor");
    }

    /**
     * Return the selection-filter attribute.
     * 
     * @return Selection filter.
     */
    public String getSelectionFilter() {
        String value = clause
                .getAttribute("selection-filter");
        // Without a selection-filter attribute, the plugin's Eclipse-PlatformFilter header is used
        // instead.
        if (value == null) {
            value = plugin.getManifestHeader("Eclipse-PlatformFilter");
        }
        return value;
    }

    /**
     * Get directives.
     * 
     * @return Directives.
     */
    public Map<String, List<String>> getDirectives() {
        return clause.getDirectives();
    }

    /**
     * Equals checking.
     * 
     * @param obj
     *            Object to equate.
     * @return <code>true</code> if the obj is equivalent.
     */
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof BundleNativeCode) {
            BundleNativeCode nativeCode = (BundleNativeCode) obj;
            // Equality rests on the clause alone; two entries from different plugins with equal
            // clauses are equal.
            return clause.equals(nativeCode.clause);
        }
        return false;
    }

    /**
     * Hash code consistent with equals.
     * 
     * @return Hash code.
     */
    public int hashCode() {
        return clause.hashCode();
    }

    /**
     * Compare to object.
     * 
     * @param o
     *            Object to compare.
     * @return Comparison value.
     */
    public int compareTo(BundleNativeCode o) {
        // Ordering: entries with an osversion come first, ascending by minimum version, then
        // entries with a language, in string order; e.g. osversion 5.0 sorts before 6.0, which
        // sorts before no osversion.
        VersionRange otherOSVersion = o.getOSVersion();
        if (osVersion == null && otherOSVersion != null) {
            // A missing osversion sorts after a present one.
            return 1;
        } else if (osVersion != null && otherOSVersion == null) {
            return -1;
        } else if (osVersion != null && otherOSVersion != null) {
            int compare = osVersion.getMinimum().compareTo(
                    otherOSVersion.getMinimum());
            if (compare != 0) {
                return compare;
            }
        }

        String otherLanguage = o.getLanguage();
        // A missing language sorts after a present one; ties beyond language compare as 0.
        if (getLanguage() == null && otherLanguage != null) {
            return 1;
        } else if (getLanguage() != null && otherLanguage == null) {
            return -1;
        } else if (getLanguage() != null && otherLanguage != null) {
            int compare = getLanguage().compareTo(otherLanguage);
            if (compare != 0) {
                return compare;
            }
        }

        return 0;
    }
}
