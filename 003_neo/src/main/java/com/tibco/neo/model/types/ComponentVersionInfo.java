/*
 * Holds a component identifier paired with one version and converts between that pair and the text
 * form id:version. The string constructor splits at the first colon and passes each part to a
 * private parser. Each parser turns empty input, or an IllegalArgumentException from the value
 * constructor, into a BaseException with a message key. toString rebuilds the text, and equals and
 * hashCode compare both fields.
 */
package com.tibco.neo.model.types;

import com.tibco.neo.exception.BaseException;

import java.io.Serializable;

/**
 * Represents a component ID and its version.  Various entities in the system can
 * dependn on specific versions of compnents.  This struct provides a canonical way for
 * expressing such dependencies.
 * 
 * Component ID / Version: <id>:<version>
 * 
 * @see ComponentID
 * @see VersionNumber
 */
public class ComponentVersionInfo implements Serializable
{

    /**
     * Stores both arguments as given with no checks, so a null version is accepted here, unlike in
     * the string constructor.
     */
    public ComponentVersionInfo(ComponentID cid, VersionNumber version)
    {
        this.componentID = cid;
        this.version = version;
    }
    
    public ComponentVersionInfo(String componentSpec)
        throws BaseException
    {
        String id;
        String version;
        int sepIdx;
        // Only the first colon splits, so in "a:1:2" the version part is "1:2". VersionNumber
        // rejects that because it cannot parse it as a number, which gives
        // INFO_INVALID_RU_VERSION.
        if ((sepIdx = componentSpec.indexOf(ID_SEPARATOR)) != -1) {
            id = componentSpec.substring(0, sepIdx);
            version = componentSpec.substring(sepIdx + 1);
        } else {
            id = componentSpec;
            // With no colon the version is empty, so parseVersion throws INFO_MISSING_RU_VERSION;
            // this constructor always requires a version.
            version = "";
        }
        
        // The ID is parsed first, so a spec that fails on both parts reports the ID error.
        this.componentID = parseComponentID(id);
        this.version = parseVersion(version);
    }
    
    public ComponentID getComponentID()
    {
        return this.componentID;
    }
    
    public VersionNumber getVersion()
    {
        return this.version;
    }

    public String toString()
    {
        return toString(componentID, version);
    }
    
    /**
     * Appends the colon only for a non-null version. VersionNumber always prints three numbers, so
     * the spec "c:1" comes back as "c:1.0.0".
     */
    public static String toString(ComponentID cid, VersionNumber version)
    {
        StringBuilder r = new StringBuilder();
        r.append(cid);
        if (version != null) {
            r.append(ID_SEPARATOR);
            r.append(version);
        }
 
        return r.toString();
    }

    public int hashCode()
    {
        return componentID.hashCode() ^ version.hashCode();
    }

    public boolean equals(Object o)
    {
        if (o == this) {
            return true;
        } else if (!(o instanceof ComponentVersionInfo)) {
            return false;
        } else {
            if (componentID.equals(((ComponentVersionInfo)o).componentID) &&
                version.equals(((ComponentVersionInfo)o).version)) {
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

    private static VersionNumber parseVersion(String version)
        throws BaseException
    {
        if (version == null || version.length() == 0) {
            throw new BaseException(TypesMessageBundle.INFO_MISSING_RU_VERSION);
        }
        try {
            return new VersionNumber(version);
        } catch (IllegalArgumentException ex) {
            throw new BaseException(TypesMessageBundle.INFO_INVALID_RU_VERSION, new Object[]{version});
        }
    }
    
    private static final long serialVersionUID = -5229129660957067543L;
    
    private ComponentID componentID;
    private VersionNumber version;

    private static final char ID_SEPARATOR = ':';
}
