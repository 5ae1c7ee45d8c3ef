/*
 * Wraps a non-null string whose length is bounded by a limit that the subclass constructor fixes.
 * The constructor enforces the bounds, and the remaining methods delegate to the wrapped value.
 */
package com.tibco.neo.model.types;

/**
 * Base class for immutable strings that are limited to a specific length.
 */
public class LimitedLengthString implements Cloneable, Comparable<LimitedLengthString>
{

    public String getStr()
    {
        return this.value;
    }
    
    public String toString()
    {
        return value;
    }

    public boolean equals(Object obj)
    {
        // Also true for a String with the same characters; hashCode is the value's String hash, so
        // it matches that String's hash.
        if ((obj == this) ||
            ((obj instanceof String) && obj.equals(value)) ||
            ((obj instanceof LimitedLengthString) && ((LimitedLengthString)obj).value.equals(value))) {
            return true;
        } else {
            return false;
        }
    }

    public int compareTo(LimitedLengthString obj)
    {
        return value.compareTo(obj.value);
    }

    public int hashCode()
    {
        return value.hashCode();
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
     * Subclasses pass their own limit, and a limit of zero or less throws before the value is
     * measured.
     */
    protected LimitedLengthString(String initVal, int maxAllowedLength)
        throws IllegalArgumentException
    {
        if (initVal == null) {
            throw new IllegalArgumentException(TypesMessageBundle.LIMITED_LENGTH_NULL_VALUE.format());
        }

        if (maxAllowedLength <= 0) {
            throw new IllegalArgumentException(TypesMessageBundle.LIMITED_LENGTH_INVALID_LENGTH.
                                               format(new Integer(maxAllowedLength)));
        }

        // Length counts UTF-16 chars. With IndexableString's limit of 128, a 129-char value throws
        // LIMITED_LENGTH_LENGTH_EXCEEDED while exactly 128 passes.
        if (initVal.length() > maxAllowedLength) {
            throw new IllegalArgumentException(TypesMessageBundle.LIMITED_LENGTH_LENGTH_EXCEEDED.
                                               format(new Integer(initVal.length()),
                                                      new Integer(maxAllowedLength)));
        }

        value = initVal;
    }

    private final String value;
}
