package com.tibco.neo.exception;

import com.tibco.neo.common.LocalizableMessage;
import com.tibco.neo.localized.BundleMessage;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An extension of {@link BaseRuntimeException} which holds a collection of child {@link Throwable}s.
 * @see com.tibco.neo.exception.BaseRuntimeException
 * @see com.tibco.neo.exception.ContainingException
 */
public class ContainingRuntimeException extends BaseRuntimeException implements ExceptionContainer, Serializable
{
    private static final long serialVersionUID = 7756089554690426116L;
	private List<Throwable> children;
	/**
	 * Shared marker for "no children yet", compared by identity so it is never added to here.
	 * getChildren replaces it with a private list before handing a list out.
	 */
	static private final List<Throwable> EMPTY_LIST = new ArrayList<Throwable> ();
    
    /**
     * Construct an {@link ContainingRuntimeException} with no arguments.
     */
    public ContainingRuntimeException()
    {
        // super() runs implicitly first. Every constructor must set children, or getChildCount and
        // printStackTrace throw NullPointerException.
        this.children = EMPTY_LIST;
    }
    
    /**
     * Construct a {@link ContainingRuntimeException} with a specified text message and no cause.
     * @param msg the exception text message
     */
    public ContainingRuntimeException(String msg)
    {
        super(msg);
        this.children = EMPTY_LIST;
    }
    
    /**
     * Construct a {@link ContainingRuntimeException} with a specified text message and cause.
     * @param msg the exception text message
     * @param cause the cause of the the created exception
     */
    public ContainingRuntimeException(String msg, Throwable cause)
    {
    	super(msg, cause);
    	this.children = EMPTY_LIST;
    }
    
    /**
     * Construct a {@link ContainingRuntimeException} with a localizable {@link BundleMessage} and no cause.
     * @param msg the localizable {@link BundleMessage} used to generate a localized message
     */
    public ContainingRuntimeException(BundleMessage msg)
    {
    	super(msg);
    	this.children = EMPTY_LIST;
    }
    
    /**
     * Construct a {@link ContainingRuntimeException} with a localizable {@link BundleMessage} and no cause.
     * @param msg the localizable {@link BundleMessage} used to generate a localized message
     * @param params the parameters of the message
     */
    public ContainingRuntimeException(BundleMessage msg, Object... params)
    {
    	super(msg, params);
    	this.children = EMPTY_LIST;
    }
    
    /**
     * Construct a {@link ContainingRuntimeException} with a specified cause.
     * @param cause the cause of the the created exception
     */
    public ContainingRuntimeException(Throwable cause)
    {
    	super(cause);
    	this.children = EMPTY_LIST;
    }
    
    /**
     * Construct a {@link ContainingRuntimeException} with a localizable {@link BundleMessage} and a specified cause.
     * @param msg the localizable {@link BundleMessage} used to generate a localized message
     * @param cause the cause of the created exception
     */
    public ContainingRuntimeException(BundleMessage msg, Throwable cause)
    {
    	super(msg, cause);
    	this.children = EMPTY_LIST;
    }
    
    /**
     * Construct a {@link ContainingRuntimeException} with a localizable {@link BundleMessage} and a specified cause.
     * @param msg the localizable {@link BundleMessage} used to generate a localized message
     * @param params the parameters of the message
     * @param cause the cause of the created exception
     */
    public ContainingRuntimeException(BundleMessage msg, Object[] params, Throwable cause)
    {
    	super(msg, params, cause);
    	this.children = EMPTY_LIST;
	}
    
    /**
     * Construct a {@link ContainingRuntimeException} with a {@link LocalizableMessage} and no cause.
     * @param msg the {@link LocalizableMessage} used to generate a localized message
     */
    public ContainingRuntimeException(LocalizableMessage msg)
    {
    	super(msg);
    	this.children = EMPTY_LIST;
    }
    
    /**
     * Construct a {@link ContainingRuntimeException} with a {@link LocalizableMessage} and a specified cause.
     * @param msg the {@link LocalizableMessage} used to generate a localized message
     * @param cause the cause of the created exception
     */
    public ContainingRuntimeException(LocalizableMessage msg, Throwable cause)
    {
    	super(msg, cause);
    	this.children = EMPTY_LIST;
    }

    /**
     * Unlike ContainingException.addChild, this never touches the cause.
     */
    public void addChild(Throwable child)
    {
        if(this.children == EMPTY_LIST) {
            // A private list replaces the shared marker before the first add, so the marker stays
            // empty for all instances.
            this.children = new ArrayList<Throwable> ();
        }
        
        this.children.add(child);
    }
    
    public void addChildren(List<Throwable> children)
    {   
        //the first child becomes the cause only if this exception is still its own cause
        if(this.children == EMPTY_LIST) {
            this.children = new ArrayList<Throwable> ();
            if(getCause() == this && children.size()>0)
                initCause(children.get(0));
        }
        
        // children must not be null. An empty list still replaces the shared marker with a private
        // list.
        this.children.addAll(children);
    }
    
    public List<Throwable> getChildren() {
        // Returns the live list, replacing the shared marker with a private list first; changes
        // made through it bypass addChild.
        if(this.children == EMPTY_LIST) {
            this.children = new ArrayList<Throwable> ();
        }
        return this.children;
    }
    
    public Throwable getChild(int index) throws IndexOutOfBoundsException {
        return this.children.get(index);
    }
    
    public int getChildCount()
    {
        return this.children.size();
    }

    public String getMessage()
    {
        // Unlike BaseRuntimeException, the default form includes causes as well as children.
        return this.getMessage(Locale.getDefault(), true, true);
    }
    public String getMessage(Locale locale)
    {
        return this.getMessage(locale, true, true);
    }
    
	public String getMessage(Locale locale, boolean hasCauses)
    {
        // Children are always included in this overload.
        return this.getMessage(locale, hasCauses, true);
    }
    
    public String getMessage(boolean hasCauses, boolean hasChildren)
    {
        return this.getMessage(Locale.getDefault(), hasCauses, hasChildren);
    }
    
    public String getMessage(Locale locale, boolean hasCauses, boolean hasChildren)
    {
        return ExceptionUtils.getLocalizedThrowableMessage(
        	this,
        	locale,
        	hasCauses,
        	hasChildren);
    }
    
    //print stack trace methods
    public void printStackTrace(PrintStream stream)
    {
        // The header line Throwable prints comes from toString, which already contains the child
        // messages. Child traces follow, in index order, each after a numbered header.
        super.printStackTrace(stream);
        int childCnt = this.getChildCount();
        if(childCnt > 0)
        {
            for (int i = 0; i < childCnt; ++ i)
            {
                stream.println("***Child element " + i + " stack trace follows***");
                this.getChild(i).printStackTrace(stream);
            }
        }
    }
    public void printStackTrace(PrintWriter writer)
    {
        // Same layout as the PrintStream version; both must change together.
        super.printStackTrace(writer);
        int childCnt = this.getChildCount();
        if(childCnt > 0)
        {
            for (int i = 0; i < childCnt; ++ i)
            {
                writer.println("***Child element " + i + " stack trace follows***");
                this.getChild(i).printStackTrace(writer);
            }
        }
    }
}
