package com.tibco.neo.model.types;

/**
 * Represents a string limited to MAX_INDEXABLE_LENGTH characters.
 */
public class IndexableString extends LimitedLengthString
{

    public IndexableString(String initVal)
        throws IllegalArgumentException
    {
        super(initVal, MAX_INDEXABLE_LENGTH);
    }

    /**
     * The limit counts chars and is enforced once, at construction, by LimitedLengthString.
     */
    public static final int MAX_INDEXABLE_LENGTH = 128;
}
