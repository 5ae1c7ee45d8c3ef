package com.tibco.neo.localized;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * One message of a resource bundle: the bundle name, the key and a default pattern used when the
 * bundle or the key cannot be found.
 */
public class BundleMessage implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String bundleName;
	private final String key;
	private final String defaultPattern;
	// Not serialized; a deserialized message reads its bundle through this class's loader.
	private transient final ClassLoader loader;
	// Set by MessageBundle.initializeMessages; 0 for messages built directly.
	int errorCode;

	/**
	 * @param bundleName base name of the resource bundle, or null for none
	 * @param key key of the message in the bundle
	 * @param defaultPattern pattern used when the bundle or the key is missing
	 * @param loader class loader the bundle is read through, or null for this class's loader
	 */
	public BundleMessage(String bundleName, String key, String defaultPattern, ClassLoader loader)
	{
		this.bundleName = bundleName;
		this.key = key;
		this.defaultPattern = defaultPattern;
		this.loader = loader;
	}

	/**
	 * Formats the message for the thread's locale ({@link LocalizedMessage#getThreadLocale()}).
	 * Never throws: a missing bundle or key falls back to the default pattern, then to the key.
	 * @param args the arguments of the pattern; none leaves the pattern as it is
	 * @return the formatted text
	 */
	public String format(Object... args)
	{
		return format(LocalizedMessage.getThreadLocale(), args);
	}

	/**
	 * @return the position of the message in its MessageBundle class (from 1), or 0 when the
	 * message was not built by a MessageBundle
	 */
	public int getErrorCode()
	{
		return errorCode;
	}

	String format(Locale locale, Object[] args)
	{
		String pattern = getPattern(locale);
		if (args == null || args.length == 0)
			return pattern;
		try
		{
			return new MessageFormat(pattern, locale).format(args);
		}
		catch (IllegalArgumentException e)
		{
			return pattern;
		}
	}

	String getIdentifier()
	{
		return key == null || bundleName == null ? key : bundleName + "." + key;
	}

	private String getPattern(Locale locale)
	{
		if (bundleName != null && key != null)
		{
			try
			{
				ClassLoader cl = loader != null ? loader : BundleMessage.class.getClassLoader();
				return ResourceBundle.getBundle(bundleName, locale, cl).getString(key);
			}
			catch (MissingResourceException e)
			{
				// falls back below
			}
		}
		if (defaultPattern != null)
			return defaultPattern;
		return key != null ? key : "";
	}
}
