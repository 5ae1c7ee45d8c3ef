package com.tibco.neo.model.types;

/**
 * Represents a property string that is persistable.
 */
public class PersistableString extends LimitedLengthString
{

    public PersistableString(String initVal)
        throws IllegalArgumentException
    {
        super(initVal, MAX_PERSISTABLE_LENGTH);
    }

    /**
     * The limit counts chars and is enforced once, at construction, by LimitedLengthString.
     */
    public static final int MAX_PERSISTABLE_LENGTH = 4096;
}
