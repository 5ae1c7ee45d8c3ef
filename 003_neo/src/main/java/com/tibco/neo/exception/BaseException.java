package com.tibco.neo.exception;

import com.tibco.neo.common.LocalizableMessage;
import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.SerializableLocalizedMessage;

import java.io.Serializable;
import java.util.Locale;

/**
 * The base implementation for all our checked exceptions.
 * @see com.tibco.neo.exception.ContainingException
 */
public class BaseException extends Exception implements LocalizableException, Serializable
{
    private static final long serialVersionUID = -4245930584468773350L;
	/**
	 * Wraps plain-text messages so every instance still carries a LocalizableMessage; the text
	 * fills placeholder {0}.
	 */
	private static final BundleMessage INTERNAL_NON_LOCALIZED_BUNDLE_MESSAGE = new BundleMessage(
		null,
		null,
		"WARNING: exception with message ***{0}*** has not been localized",
		null);
    
    //The localizable message to use for this exception.
    private LocalizableMessage localizedMsg;
    
    /**
     * Construct a {@link BaseException} with no arguments.
     */
    public BaseException()
    {
        // The cast selects the LocalizableMessage constructor; a bare null would be ambiguous
        // among the two-argument overloads.
        this((LocalizableMessage)null, null);
    }
    
    /**
     * Construct a {@link BaseException} with a specified text message and no cause.
     * @param msg the exception text message
     */
    public BaseException(String msg)
    {
        this(msg, null);
    }
    
    /**
     * Construct a {@link BaseException} with a specified text message and cause.
     * @param msg the exception text message
     * @param cause the cause of the the created exception
     */
    public BaseException(String msg, Throwable cause)
    {
    	this(new SerializableLocalizedMessage(INTERNAL_NON_LOCALIZED_BUNDLE_MESSAGE, new Object[] {msg}), cause);
    }
    
    /**
     * Construct a {@link BaseException} with a localizable {@link BundleMessage} and no cause.
     * @param msg the localizable {@link BundleMessage} used to generate a localized message
     */
    public BaseException(BundleMessage msg)
    {
    	this(new SerializableLocalizedMessage(msg), null);
    }
    
    /**
     * Construct a {@link BaseException} with a localizable {@link BundleMessage} and no cause.
     * @param msg the localizable {@link BundleMessage} used to generate a localized message
     * @param params the parameters of the message
     */
    public BaseException(BundleMessage msg, Object... params)
    {
    	this(new SerializableLocalizedMessage(msg, params), null);
    }
    
    /**
     * Construct a {@link BaseException} with a specified cause.
     * @param cause the cause of the created exception
     */
    public BaseException(Throwable cause)
    {
        this((LocalizableMessage)null, cause);
    }
    
    /**
     * Construct a {@link BaseException} with a localizable {@link BundleMessage} and a specified cause.
     * @param msg the localizable {@link BundleMessage} used to generate a localized message
     * @param cause the cause of the created exception
     */
    public BaseException(BundleMessage msg, Throwable cause)
    {
    	this(new SerializableLocalizedMessage(msg), cause);
    }
    
    /**
     * Construct a {@link BaseException} with a localizable {@link BundleMessage} and a specified cause.
     * @param msg the localizable {@link BundleMessage} used to generate a localized message
     * @param params the parameters of the message
     * @param cause the cause of the created exception
     */
    public BaseException(BundleMessage msg, Object[] params, Throwable cause)
    {
    	this(new SerializableLocalizedMessage(msg, params), cause);
	}
    
    /**
     * Construct a {@link BaseException} with a {@link LocalizableMessage} and no cause.
     * @param msg the {@link LocalizableMessage} used to generate a localized message
     */
    public BaseException(LocalizableMessage msg)
    {
    	this(msg, null);
    }
    
    /**
     * Construct a {@link BaseException} with a {@link LocalizableMessage} and a specified cause.
     * @param msg the {@link LocalizableMessage} used to generate a localized message
     * @param cause the cause of the created exception
     */
    public BaseException(LocalizableMessage msg, Throwable cause)
    {
        // The text given to Throwable is empty because getMessage is overridden; visible text
        // comes only from localizedMsg. Every constructor ends here, so the cause is fixed now,
        // even when null, and a later initCause throws IllegalStateException.
        super("", cause);
        this.localizedMsg = msg;
    }

    /**
     * Same as {@link #getMessage()}. It is mainly for convenience when reading stack traces.
     */
    public String toString()
    {
        // No class name is prefixed, unlike Throwable.toString, so stack trace headers show only
        // the localized text.
        return getMessage();
    }
    
    /**
     * This is an aggregated localized message based on the default {@link Locale} which does NOT
     * include the messages of its possible causes {@link Throwable}s.
     */
    public String getMessage()
    {
    	// Causes are left out here; children still count for subclasses that hold them.
    	return getMessage(Locale.getDefault(), false);
    }
    
    /**
     * This is an aggregated localized message based on the default {@link Locale} and whether 
     * to include the messages of its possible causes {@link Throwable}s.
     * @param hasCauses true if this {@link BaseException} should be traversed to include the
     * messages of its possible causes {@link Throwable}s.
     */
    public String getMessage(boolean hasCauses)
    {
    	return getMessage(Locale.getDefault(), hasCauses);
    }
    
    /**
     * This is an aggregated localized message based on the specified {@link Locale} which does
     * NOT include the messages of its possible causes {@link Throwable}s.
     * @param locale the {@link Locale} used to generate localized message
     */
    public String getMessage(Locale locale)
    {
    	return getMessage(locale, false);
    }

    /**
     * This is an aggregated localized message based on the specified {@link Locale} and whether 
     * to include the messages of its possible causes {@link Throwable}s.
     * @param locale the {@link Locale} used to generate localized message
     * @param hasCauses true if this {@link BaseException} should be traversed to include the
     * messages of its possible causes {@link Throwable}s.
     */
    public String getMessage(Locale locale, boolean hasCauses)
    {
        // ExceptionUtils reads getLocalizableMessage rather than getMessage, so this does not
        // recurse. Example: message "Load failed" with cause new IOException("disk") gives "Load
        // failed" without causes and "Load failed: java.io.IOException: disk" with them.
        return ExceptionUtils.getLocalizedThrowableMessage(
        	this,
        	locale,
        	hasCauses);
    }

    /**
     * @return the {@link LocalizableMessage} associated with this {@link BaseException}.
     */
    public LocalizableMessage getLocalizableMessage ()
    {
    	return this.localizedMsg;
    }
    
    /**
     * @return the identifier of the underlying {@link LocalizableMessage}, or null if there is none.
     * @see LocalizableMessage#getIdentifier()
     */
    public String getIdentifier()
    {
    	// Null for the no-argument and cause-only constructors, which store no message.
    	return this.localizedMsg == null ? null : this.localizedMsg.getIdentifier();
    }
}
