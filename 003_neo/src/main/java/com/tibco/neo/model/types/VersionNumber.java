package com.tibco.neo.model.types;

import java.io.Serializable;

/**
 * Represents the version number associated with a component.  The version
 * number consists of 3 integers seperated by a period, optionally followed
 * by a qualifier.
 * e.g. 1.2.3
 */
public class VersionNumber implements Cloneable, Comparable<VersionNumber>, Serializable
{
    /**
     * Creates a version number object with the specified values.
     * 
     * @param major       major version (+)
     * @param minor       minor version (+)
     * @param servicePack service pack (+)
     * @param qualifier   any potentially useful data
     * 
     * @throws IllegalArgumentException if version number component is invalid
     */
    public VersionNumber( int major, int minor, int servicePack, String qualifier )
        throws IllegalArgumentException
    {
        // Zero is allowed. Each negative part is rejected, with its own value in the message.
        if (major < 0) {
            throw new IllegalArgumentException(TypesMessageBundle.VERSION_NUMBER_INVALID.format(new Integer(major).toString()));
        }
        this.major = major;

        if (minor < 0) {
            throw new IllegalArgumentException(TypesMessageBundle.VERSION_NUMBER_INVALID.format(new Integer(minor).toString()));
        }
        this.minor = minor;

        if (servicePack < 0) {
            throw new IllegalArgumentException(TypesMessageBundle.VERSION_NUMBER_INVALID.format(new Integer(servicePack).toString()));
        }
        this.servicePack = servicePack;

        // A null qualifier keeps the default "", so qualifier is never null.
        if (qualifier != null) {
            this.qualifier = qualifier;
        }
    }

    /**
     * Creates a version number object from a string specification.
     * The string represents a sequence of numbers separated by dots,
     * in the form:
     * <pre>
     *   major.minor.servicePack.qualifier
     * </pre>
     * Major is required; minor and servicePack default to zero.  All
     * three must be numeric values that are zero or positive.  Qualifier
     * is optional and must consist of alphanumeric characters, '-' or '_'.
     * Error checking is done to ensure the values are correct.
     * 
     * @param versionExpr  a string representation of the version
     * 
     * @throws IllegalArgumentException is the version expression is invalid.
     */
    public VersionNumber(String versionExpr)
        throws IllegalArgumentException
    {
        //
        //  a version looks like a list of number-like strings separated by dots.
        //
        //  We split the string into an array of tokens, which we then
        //  convert to integers (or possibly a string)
        if (versionExpr == null) {
            throw new IllegalArgumentException(TypesMessageBundle.VERSION_NUMBER_NULL_VALUE.format());
        }

        // split drops trailing empty tokens, so "1.2." parses like "1.2". An empty inner token
        // ("1..2") or an empty string fails parseInt and is reported invalid.
        String[] tokens = versionExpr.split("\\.");
        int num = tokens.length;
        try { 
            // Five or more fields, e.g. "1.2.3.a.b", are rejected, so a qualifier can never
            // contain '.'.
            if (num < 1 || num > 4) {
                throw new IllegalArgumentException(TypesMessageBundle.VERSION_NUMBER_INVALID.format(versionExpr));
            }

            //  there are 1 to 4 fields
            //   field 0 is major
            //   field 1 is minor
            //   field 2 is patch
            //   field 3 is the optional qualifier
            boolean hasQualifier = false;
            if (num == 4) {
                hasQualifier = true;
                num = 3;
            }

            int[] beforeQualifier = new int[3];
            int i;
            for (i=0; i<num; i++) {
                // Integer.parseInt accepts a leading sign, so negatives are caught by the check
                // below.
                int x = Integer.parseInt(tokens[i]);
                if (x < 0) {
                    throw new NumberFormatException();
                }
                beforeQualifier[i] = x;
            }
            
            //  missing fields default to zero
            for (; i<3; i++) {
                beforeQualifier[i] = 0;
            }
            
            major = beforeQualifier[0];
            minor = beforeQualifier[1];
            servicePack = beforeQualifier[2];

            if (hasQualifier) {
                // The qualifier is checked only after all three numbers parse.
                for (i=0; i<tokens[3].length(); i++) {
                    char ch = tokens[3].charAt(i);
                    if ((Character.isLetterOrDigit(ch) ||
                         ch == '-' || ch == '_' ) == false) {
                        throw new IllegalArgumentException(TypesMessageBundle.VERSION_NUMBER_INVALID_CHARS.format(versionExpr, new Character(ch)));
                    }
                }
                qualifier = tokens[3];
            }
            
        } catch (NumberFormatException e) {
            // A failed parse or sign check is reported against the whole expression.
            throw new IllegalArgumentException(TypesMessageBundle.VERSION_NUMBER_INVALID.format(versionExpr));
        }
    }
    
    /**
     * Retrieves the major version
     * 
     * @return major version
     */
    public int getMajor()
    {
        return major;
    }

    /**
     * Retrieves the minor version
     * 
     * @return minor version
     */
    public int getMinor()
    {
        return minor;
    }

    /**
     * Retrieves the service pack
     * 
     * @return service pack
     */
    public int getServicePack()
    {
        return servicePack;
    }

    /**
     * Retrieves the qualifier information
     * 
     * @return qualifier (empty string if not set)
     */
    public String getQualifier()
    {
        return qualifier;
    }

    /**
     * Retrieves the string representation of the version number
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(major);
        buf.append('.');
        buf.append(minor);
        buf.append('.');
        buf.append(servicePack);
        // Three numbers are always printed, so "2" prints as "2.0.0" and toString does not echo
        // the input.
        if (qualifier.length() > 0 ) {
            buf.append('.');
            buf.append(qualifier);
        }
        
        return buf.toString();
    }

    /**
     * A String is equal only if it matches the normalized form: version 2.0.0 equals "2.0.0" but
     * not "2".
     */
    public boolean equals(Object obj)
    {
        if (obj == this) {
            return true;
        } else if ((obj instanceof String) && toString().equals(obj)) {
            return true;
        } else if ((obj instanceof VersionNumber) &&
                   ((VersionNumber)obj).major == major &&
                   ((VersionNumber)obj).minor == minor &&
                   ((VersionNumber)obj).servicePack == servicePack &&
                   ((VersionNumber)obj).qualifier.equals(qualifier)) {
            return true;
        } else {
            return false;
        }
    }

    public int hashCode()
    {
        // Equal versions share all four fields, so their hashes match.
        return this.major ^ this.minor ^ this.servicePack ^ this.qualifier.hashCode();
    }

    public Object clone()
    {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException( ex );
        }
    }

    /**
     * Orders by major, minor and servicePack, then by qualifier. A null argument sorts after this
     * one. An empty qualifier sorts before any non-empty one. "HF" qualifiers of different lengths
     * with numeric remainders compare by their number: "HF9" vs "HF10" gives 9 − 10 = −1, where plain string order would
     * put HF10 first.
     */
    public int compareTo(VersionNumber incoming)
    {
        VersionNumber current = this;
        if (incoming == current) {
            return 0;
        } else if (incoming == null) {
            return -1;
        }

        int result;
        if ((result = (current.major - incoming.major)) != 0) {
            return result;
        } else if ((result = (current.minor - incoming.minor)) != 0) {
            return result;
        } else if ((result = (current.servicePack - incoming.servicePack)) != 0) {
            return result;
        } else if (current.qualifier.length() != incoming.qualifier.length() &&
                   current.qualifier.startsWith("HF") && incoming.qualifier.startsWith("HF")) {
            //
            //  hotfixes should order numerically, rather than stringwise, but only if both of
            //  the versions are in a hotfix-like format (HFxxxxxxx...)
            try {
                return (Integer.parseInt(current.qualifier.substring(2)) - Integer.parseInt(incoming.qualifier.substring(2)));
            } catch (NumberFormatException e) {
                //  not numeric after "HF"; compare lexicographically instead
                return current.qualifier.compareTo(incoming.qualifier);
            }
        } else {
            //  if all else is equal, compare things lexicographically
            return current.qualifier.compareTo(incoming.qualifier);
        }
    }


    /**
     * Keep fixed so serialized versions stay readable across builds of this class.
     */
    static final private long serialVersionUID = -455973437283483153L;
    
    
    private int major;
    private int minor;
    private int servicePack;
    
    /**
     * Defaults to "", so an unset qualifier prints nothing extra and compares as empty.
     */
    private String qualifier = "";
}
