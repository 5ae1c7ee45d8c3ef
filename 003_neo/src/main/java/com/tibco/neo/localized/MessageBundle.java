package com.tibco.neo.localized;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the *MessageBundle classes. Each subclass declares a static String BUNDLE_NAME and one
 * static, non-final BundleMessage field per message, and calls
 * {@link #initializeMessages(Class)} from its static block.
 */
public abstract class MessageBundle
{
	protected MessageBundle()
	{
	}

	/**
	 * Assigns every static non-final BundleMessage field of <code>c</code> a message whose key is
	 * the field name, read from the bundle named by c's BUNDLE_NAME through c's own class loader
	 * (under OSGi each bundle carries its own Resources). The fields get error codes 1, 2, ... in
	 * the order they are declared.
	 * @param c the message bundle class
	 */
	public static void initializeMessages(Class<?> c)
	{
		try
		{
			Field nameField = c.getDeclaredField("BUNDLE_NAME");
			nameField.setAccessible(true);
			String bundleName = (String) nameField.get(null);
			ClassLoader loader = c.getClassLoader();
			int errorCode = 0;
			for (Field field : c.getDeclaredFields())
			{
				int modifiers = field.getModifiers();
				if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
					|| field.getType() != BundleMessage.class)
					continue;
				BundleMessage message = new BundleMessage(bundleName, field.getName(), null, loader);
				message.errorCode = ++errorCode;
				field.setAccessible(true);
				field.set(null, message);
			}
		}
		catch (NoSuchFieldException | IllegalAccessException e)
		{
			throw new IllegalStateException("cannot initialize messages of " + c.getName(), e);
		}
	}
}
