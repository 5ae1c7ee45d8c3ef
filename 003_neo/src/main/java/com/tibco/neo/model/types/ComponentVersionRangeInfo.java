/*
 * Holds a component identifier paired with a version range, parsed from text of the form id or
 * id:range. The constructor splits at the first colon. With no colon the range is
 * VersionNumberRange.empty; otherwise the remainder must be non-empty and is read either as one
 * version or as a bracketed range. Parse failures become a BaseException carrying a message key,
 * and equals and hashCode use both fields.
 */
package com.tibco.neo.model.types;

import com.tibco.neo.exception.BaseException;

import java.io.Serializable;

/**
 * Represents a component ID and a version range.  Various entities in the system can
 * depend on a compnent within some range.
 * 
 * Component ID / Version: <id>:<version-range>
 * 
 * @see ComponentID
 * @see VersionNumberRange
 */
public class ComponentVersionRangeInfo implements Serializable
{

    public ComponentVersionRangeInfo(String componentSpec)
        throws BaseException
    {
        int sepIdx;
        // Only the first colon splits; everything after it, including any later colons, goes to
        // parseVersionRange.
        if ((sepIdx = componentSpec.indexOf(ID_SEPARATOR)) != -1) {
            this.componentID = parseComponentID(componentSpec.substring(0, sepIdx));
            this.versionRange = parseVersionRange(componentSpec.substring(sepIdx + 1));
        } else {
            this.componentID = parseComponentID(componentSpec);
            // Unlike ComponentVersionInfo, a missing version is allowed here and means the empty
            // range.
            this.versionRange = VersionNumberRange.empty;
        }
    }
    
    public ComponentID getComponentID()
    {
        return this.componentID;
    }
    
    public VersionNumberRange getVersionRange()
    {
        return this.versionRange;
    }

    public String toString()
    {
        return toString(componentID, versionRange);
    }
    
    /**
     * The colon is written for any non-null range, including the empty range the constructor
     * assigns when no version was given.
     */
    public static String toString(ComponentID cid, VersionNumberRange range)
    {
        StringBuilder r = new StringBuilder();
        r.append(cid);
        if (range != null) {
            r.append(ID_SEPARATOR);
            r.append(range);
        }
 
        return r.toString();
    }

    public int hashCode()
    {
        return componentID.hashCode() ^ versionRange.hashCode();
    }

    public boolean equals(Object o)
    {
        if (o == this) {
            return true;
        } else if (!(o instanceof ComponentVersionRangeInfo)) {
            return false;
        } else {
            if (componentID.equals(((ComponentVersionRangeInfo)o).componentID) &&
                versionRange.equals(((ComponentVersionRangeInfo)o).versionRange)) {
                return true;
            } else {
                return false;
            }
        }
    }
    
    private static ComponentID parseComponentID(String id)
        throws BaseException
    {
        if (id == null || id.length() == 0) {
            throw new BaseException(TypesMessageBundle.INFO_MISSING_RU_ID);
        }
        try {
            return new ComponentID(id);
        } catch (IllegalArgumentException ex) {
            throw new BaseException(TypesMessageBundle.INFO_INVALID_RU_ID, new Object[]{id});
        }
    }

    /**
     * Empty input throws INFO_MISSING_RU_VERSION_RANGE, so "c:" fails while "c" succeeds.
     */
    private static VersionNumberRange parseVersionRange(String range)
        throws BaseException
    {
        if (range == null || range.length() == 0) {
            throw new BaseException(TypesMessageBundle.INFO_MISSING_RU_VERSION_RANGE);
        }
        try {
            // A leading '(' or '[' selects the range syntax; anything else is read as one version,
            // so "1.2" becomes VersionNumber 1.2.0 wrapped by fromVersion. The single catch covers
            // both constructors and reports INFO_INVALID_RU_VERSION_RANGE.
            if ((range.charAt(0) != '(') && (range.charAt(0) != '[')) {
                return VersionNumberRange.fromVersion(new VersionNumber(range));
            }
            return new VersionNumberRange(range);
        } catch (IllegalArgumentException ex) {
            throw new BaseException(TypesMessageBundle.INFO_INVALID_RU_VERSION_RANGE, new Object[]{range});
        }
    }
    
    private static final long serialVersionUID = -6057804591410759807L;
    
    private ComponentID componentID;
    private VersionNumberRange versionRange;

    private static final char ID_SEPARATOR = ':';
}
