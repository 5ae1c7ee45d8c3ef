package com.tibco.neo.exception;

import java.util.List;
import java.util.Locale;

/**
 * This interface stores an collection of {@see java.lang.Throwable} 
 * instances that can be analyzed in addition to this exception's cause and 
 * message.
 */
public interface ExceptionContainer {
    /**
     * Adds a child to this exception's child list.
     */
    public void addChild(Throwable child);
    
    /**
     * Add more than one child exception to this exception's collection of 
     * child exceptions.
     */
    public void addChildren(List<Throwable> childList);
    
    /**
     * Returns an indexable {@see java.util.List} interface for the child elements 
     * in this exception.
     */
    public List<Throwable> getChildren();
    
    /**
     * Returns the <code>i</code>'th item in the child list.
     */
    public Throwable getChild(int i) throws IndexOutOfBoundsException;
    
    /**
     * Returns a count of all the child elements held by this container.
     */
    public int getChildCount();
    
    /**
     * Builds a multi-sentence version of this exception's message, optionally
     * including sub-elements and the cause chain.
     */
    public String getMessage(Locale locale, boolean addCauses, boolean addChildren);

    /**
     * Builds a multi-sentence version of this exception's message, optionally
     * including sub-elements and the cause chain.
     */
    public String getMessage(boolean addCauses, boolean addChildren);
}
