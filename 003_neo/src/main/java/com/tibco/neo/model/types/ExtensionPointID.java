/*
 * An extension point identifier made of an optional component identifier and a required name,
 * printed as component.name or as the bare name. It mirrors the extension identifier class, except
 * that its names may not contain spaces. The full form is parsed by splitting at the last dot,
 * every constructor validates the name, and ordering and equality work on the printed text or on
 * both fields.
 */
package com.tibco.neo.model.types;

import com.tibco.neo.util.ArraySupport;

/**
 * Represents the identifier for an extension point.  The ID
 * can be fully qualified using dot notation:
 * <pre>
 *     componentID.extensionPointName
 * </pre>
 * It is possible to have an incomplete extension point ID
 * that consists of only the name of the extension point
 * (and not the component ID).  This class supports
 * either form.
 */
public class ExtensionPointID implements Cloneable, Comparable<ExtensionPointID>
{

    public ExtensionPointID(String fqID)
        throws IllegalArgumentException
    {
        String nameVal;
        // The split is at the last dot: "core.ep" gives component "core" and name "ep", while "ep"
        // alone leaves the component null. Both branches assign componentID because the field is
        // final.
        int compSeparator = fqID.lastIndexOf('.');
        if (compSeparator == -1) {
            nameVal = fqID;
            componentID = null;
        } else {
            nameVal = fqID.substring(compSeparator + 1);
            componentID = new ComponentID(fqID.substring(0, compSeparator));
        }

        validateName(nameVal);
        extensionPointName = nameVal;
    }

    
    public ExtensionPointID(String componentName, String extensionPointName)
        throws IllegalArgumentException
    {
        // An empty component name is treated like null, so ("", "ep") equals new
        // ExtensionPointID("ep").
        this(((componentName != null && componentName.length() != 0) ? new ComponentID(componentName) : null),
             extensionPointName);
    }
    
    public ExtensionPointID(ComponentID component, String extensionPointName)
        throws IllegalArgumentException
    {
        // Names with dots pass validation here, but the printed form of such an ID reparses with
        // the split moved to the last dot.
        validateName(extensionPointName);
        this.componentID = component;
        this.extensionPointName = extensionPointName;
    }

    public int compareTo(ExtensionPointID obj)
    {
        // Ordering follows String.compareTo on the printed form, so an ID without a component
        // sorts by its bare name against full names. For example, "ep" sorts after "core.ep"
        // because 'e' follows 'c'.
        return this.toString().compareTo(obj.toString());
    }

    public String getExtensionPointName()
    {
        return extensionPointName;
    }

    public ComponentID getComponentID()
    {
        return componentID;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        if (componentID != null) {
            buf.append(componentID);
            buf.append('.');
        }
        buf.append(extensionPointName);

        return buf.toString();
    }

    public boolean equals(Object o)
    {
        if (o == this) {
            return true;
        } else if (o instanceof String) {
            // A String equals this ID when it matches the printed form, such as "core.ep".
            return o.equals(this.toString());
        } else if (!(o instanceof ExtensionPointID)) {
            return false;
        }

        if (ArraySupport.equals(extensionPointName, ((ExtensionPointID)o).getExtensionPointName()) &&
            ArraySupport.equals(componentID, ((ExtensionPointID)o).getComponentID())) {
            return true;
        } else {
            return false;
        }
    }

    public int hashCode()
    {
        return ((extensionPointName == null ? 0 : extensionPointName.hashCode()) ^
                (componentID == null ? 0 : componentID.hashCode()));
    }

    public Object clone()
    {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException( ex );
        }
    }
     
    private static void validateName(String name)
        throws IllegalArgumentException
    {
        // A null name throws NullPointerException and an empty one throws
        // EXTENSION_POINT_ID_INVALID_LENGTH. Only letters, digits, '-', '_' and '.' pass, so a
        // space is rejected here even though extension names allow it.
        int len = name.length();
        if (len == 0) {
            throw new IllegalArgumentException(TypesMessageBundle.EXTENSION_POINT_ID_INVALID_LENGTH.format());
        }

        for (int i=0; i<len; i++) {
            char ch = name.charAt(i);
            if (Character.isLetterOrDigit(ch) == false &&
                ch != '-' && ch != '_' && ch != '.') {
                throw new IllegalArgumentException(TypesMessageBundle.EXTENSION_POINT_ID_INVALID_CHARS.
                                                   format(name, new Character(ch)));
            }
        }

    }

    private final ComponentID componentID;
    private final String extensionPointName;
}
