package com.tibco.neo.localized;

import com.tibco.neo.common.LocalizableMessage;
import com.tibco.neo.util.UserContext;

import java.util.Locale;

/**
 * A {@link BundleMessage} together with the arguments it is formatted with.
 */
public class LocalizedMessage implements LocalizableMessage
{
	// Not final: SerializableLocalizedMessage restores them when it is read back.
	BundleMessage bundleMessage;
	Object[] args;

	/**
	 * Used only when a SerializableLocalizedMessage is read back.
	 */
	LocalizedMessage()
	{
	}

	public LocalizedMessage(BundleMessage bundleMessage)
	{
		this(bundleMessage, (Object[]) null);
	}

	public LocalizedMessage(BundleMessage bundleMessage, Object... args)
	{
		this.bundleMessage = bundleMessage;
		this.args = args;
	}

	/**
	 * @return the locale of the current thread's user context, else the default locale
	 */
	public static Locale getThreadLocale()
	{
		return UserContext.getCurrentUserLocale();
	}

	public String getIdentifier()
	{
		return bundleMessage == null ? null : bundleMessage.getIdentifier();
	}

	public String getMessage()
	{
		return getLocalizedMessage(getThreadLocale());
	}

	public String getLocalizedMessage(Locale locale)
	{
		return bundleMessage == null ? "" : bundleMessage.format(locale, args);
	}

	public BundleMessage getBundleMessage()
	{
		return bundleMessage;
	}

	public String toString()
	{
		return getMessage();
	}
}
