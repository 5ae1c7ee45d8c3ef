package com.tibco.neo.launch.tra;

/**
 * Provides access to include information found in a configuration. An include line represents a pointer to
 * another configuration and has the following form "tibco.include.tra=<specification>" with the following
 * naming conventions:
 * <ul>
 * <li><code>specification</code> is characterised by the the resolver used to load the configuration.
 * </ul>
 * <p>
 * The following are acceptable include binding lines (the first is the typical use case, the second would be
 * used when being resolved by another resolver):
 * <blockquote><pre>
 *   tibco.include.tra=subdir/file1.tra
 *   tibco.include.tra=42
 * </pre></blockquote>
 * 
 * @see Line
 * @see Configuration
 */
public final class IncludeLine extends Line {

    /** the string forming the line when serialized */
    private String cachedLine;
    /** untrimmed specification for this specific include */
    private String specification;
    /** A cached reference to the resolved configuration, or the error thrown while resolving it */
    private Object resolved;

    /**
     * @param cachedLine the line to cache representing this include
     * @param specification the extracted include specification
     */
    IncludeLine(String cachedLine, String specification) {
        // specification must be non-null. It is kept untrimmed and used verbatim both for
        // resolution and, when no cachedLine was given, for serialization.
        this.cachedLine = cachedLine;
        this.specification = Util.validate(specification);
    }

    /**
     * Creates an include line with the specified specification. This method accepts a specification that is in
     * the format required by the resolver of the configuration.
     * Initially this line will not map to any particular configuration.
     * <p>
     * The specification itself is not "validated" - though a resolution may be attempted.
     * 
     * @param includeSpecification the new specification (must be a <code>String</code>)
     */
    public IncludeLine(String includeSpecification) {
        this(null, includeSpecification);
    }

    /**
     * Provides access to the included configuration represented by this include specification. If the include
     * specification was unable to be fully resolved, a <code>null</code> will be returned.
     * <p>
     * This method caches the reference the first time it is resolved. That reference can't be cleared.
     * 
     * @return the configuration this line represents or <code>null</code> if the configuration file
     * could not be loaded
     */
    public Configuration getInclude() {
        // Resolution repeats only while resolved is null. A resolver returning null is asked again
        // on the next call, but a thrown error is stored and never retried.
        if (this.resolved == null) {
            try {
                // A line with no owning configuration throws NullPointerException here. That
                // exception is caught and cached like any other failure.
                this.resolved = getConfiguration().getConfigurationResolver().resolveConfiguration(this.specification);
            } catch (Throwable noResolve) {
                this.resolved = noResolve;
            }
        }

        // A cached Throwable is reported as null; the error itself is not exposed.
        return (this.resolved instanceof Configuration) ? (Configuration) this.resolved : null;
    }

    /**
     * @return the exact specification for the include, this may include characters not valid as a
     * permanent file name, e.g., a geographical location specifier. This is never <code>null</code>.
     */
    public String getSpecification() {
        return this.specification;
    }

    @Override
    public boolean equals(Object id) {
        if (id == this) {
            return true;
        }

        if (id instanceof IncludeLine) {
            IncludeLine other = (IncludeLine) id;
            // Only the specification is compared, not the resolved configuration or the cached
            // text.
            return this.specification.equals(other.specification);
        }

        return false;
    }

    @Override
    public String toString() {
        if (this.cachedLine == null) {
            StringBuilder buf = new StringBuilder();
            // The specification is appended without encoding, so "subdir/file1.tra" gives
            // "tibco.include.tra=subdir/file1.tra".
            buf.append("tibco.include.tra"); //$NON-NLS-1$
            buf.append('=');
            buf.append(this.specification);
            this.cachedLine = buf.toString();
        }
        return this.cachedLine;
    }

    @Override
    boolean isInclude() {
        return true;
    }
}
