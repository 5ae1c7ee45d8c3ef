/*
 * An extension identifier made of an optional component identifier and a required name, printed as
 * component.name or as the bare name. The string constructor splits at the last dot, while the
 * other two constructors take the parts separately. Each constructor validates the name and stores
 * it in final fields. Ordering compares the printed text, and equals also accepts a String holding
 * that same text.
 */
package com.tibco.neo.model.types;

import com.tibco.neo.util.ArraySupport;

/**
 * Represents the identifier for an extension.  The ID
 * can be fully qualified using dot notation:
 * <pre>
 *     componentID.extensionName
 * </pre>
 * It is possible to have an incomplete extension ID
 * that consists of only the name of the extension
 * (and not the component ID).  This class supports
 * either form.
 */
public class ExtensionID implements Cloneable, Comparable<ExtensionID>
{

    public ExtensionID(String fqID)
        throws IllegalArgumentException
    {

        String nameVal;
        // The last dot splits, so "a.b.ext" gives component "a.b" and name "ext", and a null
        // argument throws NullPointerException here. A trailing dot, as in "a.", leaves an empty
        // name, which validateName rejects after the component has been built.
        int compSeparator = fqID.lastIndexOf('.');
        if (compSeparator == -1) {
            nameVal = fqID;
            componentID = null;
        } else {
            nameVal = fqID.substring(compSeparator + 1);
            componentID = new ComponentID(fqID.substring(0, compSeparator));
        }

        validateName(nameVal);
        extensionName = nameVal;
    }

    
    public ExtensionID(String componentName, String extensionName)
        throws IllegalArgumentException
    {
        // A null or empty component name yields an ID with no component, printed as the bare name.
        this(((componentName != null && componentName.length() != 0) ? new ComponentID(componentName) : null),
             extensionName);
    }
    
    public ExtensionID(ComponentID component, String extensionName)
        throws IllegalArgumentException
    {
        // This constructor accepts names containing dots. Component "c" with name "x.y" prints as
        // "c.x.y", which the string constructor reads back as component "c.x" and name "y".
        validateName(extensionName);

        this.componentID = component;
        this.extensionName = extensionName;
    }

    public int compareTo(ExtensionID obj)
    {
        return this.toString().compareTo(obj.toString());
    }

    public String getExtensionName()
    {
        return extensionName;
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
        buf.append(extensionName);

        return buf.toString();
    }

    public boolean equals(Object o)
    {
        if (o == this) {
            return true;
        } else if (o instanceof String) {
            return o.equals(this.toString());
        } else if (!(o instanceof ExtensionID)) {
            return false;
        }

        if (ArraySupport.equals(extensionName, ((ExtensionID)o).getExtensionName()) &&
            ArraySupport.equals(componentID, ((ExtensionID)o).getComponentID())) {
            return true;
        } else {
            return false;
        }
    }

    public int hashCode()
    {
        // Either part may be null and then contributes zero to the XOR.
        return ((extensionName == null ? 0 : extensionName.hashCode()) ^
                (componentID == null ? 0 : componentID.hashCode()));
    }

    public Object clone()
    {
        try {
            // The copy shares the same final component and name objects; the class implements
            // Cloneable, so the catch is not expected to run.
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException( ex );
        }
    }
     
    private static void validateName(String name)
        throws IllegalArgumentException
    {
        // The name must be non-null. Allowed characters are letters, digits, '-', '_', '.' and
        // space, and the first other character is named in the exception.
        int len = name.length();
        if (len == 0) {
            throw new IllegalArgumentException(TypesMessageBundle.EXTENSION_ID_INVALID_LENGTH.format());
        }

        for (int i=0; i<len; i++) {
            char ch = name.charAt(i);
            if (Character.isLetterOrDigit(ch) == false &&
                ch != '-' && ch != '_' && ch != '.' && ch != ' ') {
                throw new IllegalArgumentException(TypesMessageBundle.EXTENSION_ID_INVALID_CHARS.
                                                   format(name, new Character(ch)));
            }
        }

    }

    private final ComponentID componentID;
    private final String extensionName;
}
