package com.tibco.neo.launch.model;

import java.util.List;

/**
 * Bundle symbolic name.
 */
@SuppressWarnings("restriction")
public class BundleSymbolicName {

    /** Symbolic name. */
    private String symbolicName;

    /** Singleton. */
    private String singleton;

    /** Fragment host attachment type. */
    private String fragmentAttachment;

    /**
     * Create bundle symbolic name.
     * 
     * @param header
     *            Bundle-SymbolicName header.
     */
    BundleSymbolicName(Header header) {
        // A name is taken only from a header with exactly one clause holding exactly one value;
        // otherwise the symbolic name stays null.
        List<Clause> clauses = (header != null) ? header.getClauses() : null;
        Clause clause = ((clauses != null) && (clauses.size() == 1)) ? clauses
                .get(0) : null;
        List<String> values = (clause != null) ? clause.getValues() : null;
        String symbolicName = ((values != null) && (values.size() == 1)) ? values
                .get(0) : null;

        // Directives are still read from a single clause even when it has zero or several values.
        fragmentAttachment = (clause != null) ? clause
                .getDirective("fragment-attachment") : null;
        singleton = (clause != null) ? clause
                .getDirective("singleton") : null;
        // Called whenever a single clause exists, so the argument can be null when that clause has
        // zero or several values.
        this.symbolicName = ((clause != null) ? Util
                .validateSymbolicName(symbolicName) : null);
    }

    /**
     * Get symbolic name.
     * 
     * @return Symbolic name.
     */
    public String getSymbolicName() {
        return symbolicName;
    }

    /**
     * Get fragment attachment type.
     * 
     * @return "always", "never", "resolve-time", or <code>null</code>.
     * @see #isAlwaysAttachment()
     * @see #isNeverAttachment()
     * @see #isResolveTimeAttachment()
     */
    public String getFragmentAttachment() {
        return fragmentAttachment;
    }

    /**
     * Check for fragment host "always" attachment type.
     * 
     * @return <code>true</code> if fragment host attachment type is "always".
     */
    public boolean isAlwaysAttachment() {
        // Exact, case-sensitive match, as in the other attachment checks.
        return "always".equals(fragmentAttachment);
    }

    /**
     * Check for fragment host "never" attachment type.
     * 
     * @return <code>true</code> if fragment host attachment type is "never".
     */
    public boolean isNeverAttachment() {
        return "never".equals(fragmentAttachment);
    }

    /**
     * Check for fragment host "resolve-time" attachment type.
     * 
     * @return <code>true</code> if fragment host attachment type is
     *         "resolve-time".
     */
    public boolean isResolveTimeAttachment() {
        return "resolve-time"
                .equals(fragmentAttachment);
    }

    /**
     * Get plugin singleton value.
     * 
     * @return Singleton value.
     */
    public String getSingleton() {
        return singleton;
    }

    /**
     * Check for singleton plugin.
     * 
     * @return <code>true</code> if singleton plugin.
     */
    public boolean isSingleton() {
        // Only the exact lowercase string "true" marks a singleton.
        return "true".equals(singleton);
    }
}
