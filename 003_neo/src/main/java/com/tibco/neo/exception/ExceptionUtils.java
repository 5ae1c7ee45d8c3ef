package com.tibco.neo.exception;

import com.tibco.neo.common.LocalizableMessage;

import java.util.Locale;

/**
 * Utility class used mainly to generate the localized messages built by {@link BaseException},
 * {@link ContainingException}, {@link BaseRuntimeException} and {@link ContainingRuntimeException}
 * depending whether {@link BaseException#getMessage()} is called, whether the exceptions held
 * child {@link Throwable}s and if so whether to consider those, or finally whether to consider
 * the exceptions' causes {@link Throwable}s.
 * 
 * It also can be used to build the stack trace text of a {@link Throwable} and 
 * determine whether some {@link RuntimeException}s are contained in a cause chain or in the
 * children of a {@link ContainingException} (recursively).  
 * 
 */
public class ExceptionUtils
{
    private static final String MESSAGE_SEPARATOR = ": ";
    private static final String CHILD_SEPARATOR = ", ";

    private ExceptionUtils()
    {    
    }
    
    /**
     * Recursively traverse the chain of causes hierarchy of {@link Throwable}s to find out whether it contains
     * {@link RuntimeException}s.
     * 
     * @param t the {@link Throwable} to traverse.  If {@link Throwable} is a {@link ContainingException},
     * then we try to traverse all of its child {@link Throwable}s first
     * looking for {@link RuntimeException}s, then we'll traverse this {@link Throwable}s causes.
     * 
     * @return true if any {@link RuntimeException}s are found else false.
     */
    public static boolean chainContainsRuntimeException(Throwable t)
    {
        //if the exception is a ContainingException, then recursively traverse all the children
        //looking for RuntimeExceptions
        if(t instanceof ContainingException)
        {
        	// Only ContainingException children are searched. A ContainingRuntimeException needs
        	// no search, since it is itself a RuntimeException and the loop below returns true at
        	// once.
        	for (Throwable child : ((ContainingException)t).getChildren()) {
        		if (chainContainsRuntimeException(child))
        			return true;
        	}
        }
        
        //otherwise traverse this Throwables cause hierarchy
        Throwable cause = null;
        // Stops at the end of the chain or when getCause returns the same throwable. Example: an
        // IOException caused by an IllegalStateException returns true on the second step.
        while(cause != t && t != null)
        {
            if(t instanceof RuntimeException)
                return true;
            
            cause = t;
            t = t.getCause();
        }
        
        return false;
    }
    
    /**
     * @param t the {@link Throwable} to localize
     * @param locale the {@link Locale} to generate localized text
     * @return the aggregated message(s) based on whether the {@link Throwable} implements or not the {@link LocalizableException}.
     */
    public static String getLocalizedThrowableMessage(Throwable t, Locale locale)
    {
    	// A null locale means the default locale.
    	if(locale == null)
    		locale = Locale.getDefault();
    	
        String msg;
        if(t instanceof LocalizableException)
        {
            LocalizableMessage msgObj = ((LocalizableException)t).getLocalizableMessage();
            // A missing message or missing localized text becomes "", which buildMessage treats as
            // nothing to append.
            msg = msgObj == null ? "" : msgObj.getLocalizedMessage(locale);
            if (msg == null)
            	msg = "";
        }
        else
        {
            // Other throwables use toString, which includes the class name, e.g.
            // "java.io.IOException: disk". t must not be null.
            msg = t.toString();
        }
        
        return msg;
    }
    /**
     * @param t the {@link Throwable} to localize
     * @param locale the {@link Locale} to generate localized text
     * @return the aggregated message(s) based on whether the {@link Throwable} implements or not the {@link LocalizableException}, plus the stack trace
     */
    public static String getLocalizedThrowableMessageWithStackTrace(Throwable t, Locale locale)
    {
        // Same text as the two-argument form, then CRLF and the frames of t only; causes and
        // children add nothing here.
        if(locale == null)
            locale = Locale.getDefault();
        
        String msg;
        if(t instanceof LocalizableException)
        {
          	LocalizableMessage msgObj = ((LocalizableException)t).getLocalizableMessage();
          	msg = msgObj == null ? "" : msgObj.getLocalizedMessage(locale);
          	if (msg == null)
          		msg = "";
        }
        else
        {
            msg = t.toString();
        }
        //get the stack trace
        msg += "\r\n" + getStackTrace(t);
        return msg;
    }

    
    /**
     * One frame per line, each ended by CRLF; null gives "".
     */
    public static String getStackTrace(Throwable t)
    {
    	if(t == null)
    		return "";
  		StringBuilder str = new StringBuilder();
  		for( StackTraceElement e : t.getStackTrace())
  		{
  			str.append(e.toString()+"\r\n");
  		}
  		return str.toString();
    }

    /**
     * Overload of {@link ExceptionUtils#getLocalizedThrowableMessage(Throwable, Locale, boolean, boolean)}
     * which always includes the {@link Throwable}'s children.
     */
    public static String getLocalizedThrowableMessage(
    	Throwable t,
    	Locale locale,
    	boolean hasCauses)
    {
    	return getLocalizedThrowableMessage(
    		t,
    		locale,
    		hasCauses,
    		true);
    }
    
    /**
     * Build the aggregated message to a specific {@link Throwable}, and based on whether the desired locale
     * and if causes and indirect causes should be considered or not.
     * 
     * @param t the {@link Throwable} to localize
     * @param locale the {@link Locale} to generate localized text
     * @param hasCauses whether to traverse the {@link Throwable}s causes recursively (indirect causes)
     * @param hasChildren whether to traverse the {@link ExceptionContainer}s children (if any)
     * @return the aggregated message(s) based on whether the {@link Throwable} implements or not the {@link LocalizableException}.
     */
    public static String getLocalizedThrowableMessage(
    	Throwable t,
    	Locale locale,
    	boolean hasCauses,
    	boolean hasChildren)
    {
        // Each call fills a fresh buffer; nested children and causes build their own strings
        // through this method.
        return buildMessage(
        	new StringBuffer(),
        	t,
        	locale,
        	hasCauses,
        	hasChildren).toString();
    }
    
    /**
     * Order is own message, then children, then causes. Example: a container "Deploy failed" with
     * children "A" and "B" and cause "C" gives "Deploy failed: A, B: C". Parts that render as ""
     * add neither text nor separator.
     */
    private static StringBuffer buildMessage(
    	StringBuffer msg,
    	Throwable t,
    	Locale locale,
    	boolean hasCauses,
    	boolean hasChildren)
    {
        boolean hasMessage = false;
        String category = null;
        
        if ( (category = getLocalizedThrowableMessage (t, locale)).length() > 0) {
        	msg.append(category);
        	hasMessage = true;
        }
        	
        if (hasChildren && t instanceof ExceptionContainer) {
        	ExceptionContainer container = (ExceptionContainer) t;
        	boolean isFirst = true;
        	for (int c = 0; c < container.getChildCount(); ++c) {
        		String message= "";
        		
                // Children keep hasCauses, so each child's own causes follow it inside the child's
                // part.
                if ( (message = getLocalizedThrowableMessage (
            		container.getChild(c),
            		locale,
            		hasCauses,
            		hasChildren)).length() > 0) {
                	if(isFirst)
                    {
                        isFirst = false;
                        // No leading separator when nothing has been written yet, e.g. "A, B" when
                        // the own message is empty.
                        if(hasMessage)
                        	msg.append(MESSAGE_SEPARATOR);
                    }
                    else
                    {
                    	msg.append(CHILD_SEPARATOR);
                    }
                	
                	msg.append (message);
                	hasMessage = true;
                }
        	}
        }
        
        if (hasCauses) {
	        Throwable cause = t.getCause();
	        //this check is to make sure we don't get into an infinite recursive loop if someone accidentally
	        // sets an exception as its own cause
	        Throwable prev = t;
	        while (cause != null && cause != prev)
	        {
	    		String causeString = null;
	    		// Causes are rendered with hasCauses false because this loop already walks the
	    		// chain; true would repeat every deeper cause.
	    		if ( ( causeString = getLocalizedThrowableMessage (
		        		cause,
		        		locale,
		        		false,
		        		hasChildren)).length() > 0) {
			        	if(hasMessage)
			        		msg.append(MESSAGE_SEPARATOR);
			        	
			    		msg.append (causeString);
	                	hasMessage = true;
	    		}
	            prev = cause;
	            cause = cause.getCause();
	        }
        }
        
        return msg;
    }
}
