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
 * An extension of {@link BaseException} which holds a collection of child {@link Throwable}s.
 * <br/><br/>
 * Use of this class can be quite complex and misleading, if you're new to it or even just need 
 * to modify it, YOU NEED to read this:
 * <ol>
 *     <li>A ContainingException has both a cause and a list of (potentially empty) children
 *         but setting the cause is EXTREMELY RESTRICTED to cases where the children list
 *         is still empty.</li>
 *     <li><code>getMessage()/getMessage(Locale)/etc.</code> include any children messages.</li>
 *     <li>The {@link #printStackTrace(PrintStream)}/{@link #printStackTrace(PrintWriter)} method will print 
 *         this exception's stack trace, followed by its cause's stack trace, followed by the child {@link Throwable}s
 *         in order.
 * </ol>
 * @see com.tibco.neo.exception.BaseException
 * @see com.tibco.neo.exception.ContainingRuntimeException
 */
public class ContainingException extends BaseException implements ExceptionContainer, Serializable
{
    private static final long serialVersionUID = -5933737203327910908L;
	/**
	 * Shared marker for "no children yet", compared by identity in addChild and addChildren so it
	 * is never added to here. getChildren replaces it with a private list before handing one out.
	 */
	static private final List<Throwable> EMPTY_LIST = new ArrayList<Throwable> ();
    private List<Throwable> children;
    
    /**
     * Construct an {@link ContainingException} with no arguments.
     */
    public ContainingException()
    {
        // super() runs implicitly first. Every constructor must set children, or getChildCount and
        // printStackTrace throw NullPointerException.
        this.children = EMPTY_LIST;
    }
    
    /**
     * Construct a {@link ContainingException} with a specified text message and no cause.
     * @param msg the exception text message
     */
    public ContainingException(String msg)
    {
        super(msg);
        this.children = EMPTY_LIST;
    }
    
    /**
     * Construct a {@link ContainingException} with a specified text message and cause.
     * @param msg the exception text message
     * @param cause the cause of the the created exception
     */
    public ContainingException(String msg, Throwable cause)
    {
    	super(msg, cause);
    	this.children = EMPTY_LIST;
    }
    
    /**
     * Construct a {@link ContainingException} with a localizable {@link BundleMessage} and no cause.
     * @param msg the localizable {@link BundleMessage} used to generate a localized message
     */
    public ContainingException(BundleMessage msg)
    {
    	super(msg);
    	this.children = EMPTY_LIST;
    }
    
    /**
     * Construct a {@link ContainingException} with a localizable {@link BundleMessage} and no cause.
     * @param msg the localizable {@link BundleMessage} used to generate a localized message
     * @param params the parameters of the message
     */
    public ContainingException(BundleMessage msg, Object... params)
    {
    	super(msg, params);
    	this.children = EMPTY_LIST;
    }
    
    /**
     * Construct a {@link ContainingException} with a specified cause.
     * @param cause the cause of the the created exception
     */
    public ContainingException(Throwable cause)
    {
    	super(cause);
    	this.children = EMPTY_LIST;
    }
    
    /**
     * Construct a {@link ContainingException} with a localizable {@link BundleMessage} and a specified cause.
     * @param msg the localizable {@link BundleMessage} used to generate a localized message
     * @param cause the cause of the created exception
     */
    public ContainingException(BundleMessage msg, Throwable cause)
    {
    	super(msg, cause);
    	this.children = EMPTY_LIST;
    }
    
    /**
     * Construct a {@link ContainingException} with a localizable {@link BundleMessage} and a specified cause.
     * @param msg the localizable {@link BundleMessage} used to generate a localized message
     * @param params the parameters of the message
     * @param cause the cause of the created exception
     */
    public ContainingException(BundleMessage msg, Object[] params, Throwable cause)
    {
    	super(msg, params, cause);
    	this.children = EMPTY_LIST;
	}
    
    /**
     * Construct a {@link ContainingException} with a {@link LocalizableMessage} and no cause.
     * @param msg the {@link LocalizableMessage} used to generate a localized message
     */
    public ContainingException(LocalizableMessage msg)
    {
    	super(msg);
    	this.children = EMPTY_LIST;
    }
    
    /**
     * Construct a {@link ContainingException} with a {@link LocalizableMessage} and a specified cause.
     * @param msg the {@link LocalizableMessage} used to generate a localized message
     * @param cause the cause of the created exception
     */
    public ContainingException(LocalizableMessage msg, Throwable cause)
    {
    	super(msg, cause);
    	this.children = EMPTY_LIST;
    }
    
    /**
     * {@inheritDoc}
     */
    public void addChild(Throwable child)
    {
        //the first child becomes the cause only if this exception is still its own cause
        if(this.children == EMPTY_LIST) {
            // A private list replaces the shared marker before the first add, so the marker stays
            // empty for all instances.
            this.children = new ArrayList<Throwable> ();
            if(getCause() == this)
                initCause(child);
        }
        
        this.children.add(child);
    }
    
    /**
     * {@inheritDoc}
     */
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
        if(this.children == EMPTY_LIST)
            this.children = new ArrayList<Throwable> ();
        return this.children;
    }
    
    /**
     * {@inheritDoc}
     */
    public Throwable getChild(int index) throws IndexOutOfBoundsException {
        return this.children.get(index);
    }
    
    /**
     * {@inheritDoc}
     */
    public int getChildCount()
    {
        return this.children.size();
    }

    /**
     * {@inheritDoc}
     */
    public String getMessage()
    {
        // Unlike BaseException, the default form includes causes as well as children.
        return this.getMessage(Locale.getDefault(), true, true);
    }
    
    /**
     * {@inheritDoc}
     */
    public String getMessage(Locale locale)
    {
        return this.getMessage(locale, true, true);
    }
    
    /**
     * {@inheritDoc}
     */
    public String getMessage(Locale locale, boolean includeCauses)
    {
        // Children are always included in this overload.
        return this.getMessage(locale, includeCauses, true);
    }
    
    /**
     * {@inheritDoc}
     */
    public String getMessage(boolean includeCauses, boolean includeChildren)
    {
        return this.getMessage(Locale.getDefault(), includeCauses, includeChildren);
    }
    
    /**
     * {@inheritDoc}
     */
    public String getMessage(Locale locale, boolean includeCauses, boolean includeChildren)
    {
        // Own message first, then children joined by ", ", then causes, each after ": ".
        return ExceptionUtils.getLocalizedThrowableMessage(
        	this,
        	locale,
        	includeCauses,
        	includeChildren);
    }

    //print stack trace methods
    public void printStackTrace(PrintStream stream)
    {
        // The header line Throwable prints comes from toString, which here already contains the
        // child messages. Child traces follow the cause chain in index order, each after a
        // numbered header. Throwable.printStackTrace() reaches this through System.err.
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
