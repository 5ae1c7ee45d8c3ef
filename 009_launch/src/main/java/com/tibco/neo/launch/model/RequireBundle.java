/*
 * Models each requirement in a Require-Bundle header for a requiring plugin. parseRequireBundles
 * walks the header's clauses. Each clause with exactly one value becomes a RequireBundle that
 * reads the symbolic name, the bundle-version attribute and the resolution and visibility
 * directives. Equality, hashing and the string form all come from the clause alone, so the
 * requiring plugin plays no part in them.
 */
package com.tibco.neo.launch.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequireBundle
{
    private Clause clause;
    private String resolution;
    private String symbolicName;
    private Plugin plugin;
    private String visibility;
    private VersionRange versionRange;

    @SuppressWarnings("unchecked")
    public static List<RequireBundle> parseRequireBundles(Plugin requirigPlugin, Header header)
    {
        List<RequireBundle> requireBundles = new ArrayList<RequireBundle>();
        // A null header, or one without clauses, gives an empty list.
        List<Clause> requireBundleClauses = (header != null) ? header.getClauses() : null;
        int requireBundleClauseCount = (requireBundleClauses != null) ? requireBundleClauses.size() : 0;

        for (int i = 0; i < requireBundleClauseCount; i++)
        {
            Clause clause = requireBundleClauses.get(i);

            // Clauses with several values, such as a;b;bundle-version="1.0", are skipped without
            // an error.
            if (clause.getValues().size() == 1)
            {
                RequireBundle requireBundle = new RequireBundle(requirigPlugin, clause);
                requireBundles.add(requireBundle);
            }
        }

        ((ArrayList<RequireBundle>) requireBundles).trimToSize();

        // The trimmed list is wrapped unmodifiable, so callers cannot add or remove requirements.
        return Collections.unmodifiableList(requireBundles);
    }

    public RequireBundle(Plugin plugin, Clause clause)
    {
        this.plugin = plugin;
        this.clause = clause;

        @SuppressWarnings("unchecked")
        List<String> values = clause.getValues();
        symbolicName = Util.validateSymbolicName(values.get(0));
        // A VersionRange is built even when the attribute is absent, so getVersionRange never
        // returns null.
        versionRange = new VersionRange(clause.getAttribute(OSGi.BUNDLE_VERSION_ATTRIBUTE));
        resolution = clause.getDirective(OSGi.RESOLUTION_DIRECTIVE);
        visibility = clause.getDirective(OSGi.VISIBILITY_DIRECTIVE);
    }
    
    public Plugin getPlugin()
    {
        return plugin;
    }

    public String getSymbolicName()
    {
        return symbolicName;
    }

    public VersionRange getVersionRange()
    {
        return versionRange;
    }

    public String getResolution()
    {
        return resolution;
    }

    /**
     * An absent resolution counts as mandatory. Any value other than mandatory or optional makes
     * both isMandatory and isOptional false.
     */
    public boolean isMandatory()
    {
        return resolution == null || OSGi.MANDATORY_VALUE.equals(resolution);
    }

    public boolean isOptional()
    {
        return OSGi.OPTIONAL_VALUE.equals(resolution);
    }

    public String getVisibility()
    {
        return visibility;
    }

    public boolean isPrivate()
    {
        // An absent visibility counts as private. An unknown value makes both isPrivate and
        // isReexport false.
        return visibility == null || OSGi.PRIVATE_VALUE.equals(visibility);
    }

    public boolean isReexport()
    {
        return OSGi.REEXPORT_VALUE.equals(visibility);
    }

    /**
     * Only the clauses are compared, so two requirements from equal clauses are equal even when
     * they belong to different plugins.
     */
    public boolean equals(Object object)
    {
        if (object == this)
        {
            return true;
        }
        if (object instanceof RequireBundle)
        {
            RequireBundle that = (RequireBundle) object;
            return this.clause.equals(that.clause);
        }
        return false;
    }

    public int hashCode()
    {
        return clause.hashCode();
    }

    public String toString()
    {
        return clause.toString();
    }
}
