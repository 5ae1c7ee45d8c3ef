package com.tibco.neo.localized;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A {@link LocalizedMessage} that can be serialized, as the exceptions that hold it are.
 * Arguments that are not serializable are written as their text.
 */
public class SerializableLocalizedMessage extends LocalizedMessage implements Serializable
{
	private static final long serialVersionUID = 1L;

	public SerializableLocalizedMessage(BundleMessage bundleMessage)
	{
		super(bundleMessage);
	}

	public SerializableLocalizedMessage(BundleMessage bundleMessage, Object[] args)
	{
		super(bundleMessage, args);
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		out.writeObject(bundleMessage);
		Object[] written = null;
		if (args != null)
		{
			written = new Object[args.length];
			for (int i = 0; i < args.length; i++)
				written[i] = args[i] == null || args[i] instanceof Serializable ? args[i] : String.valueOf(args[i]);
		}
		out.writeObject(written);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		bundleMessage = (BundleMessage) in.readObject();
		args = (Object[]) in.readObject();
	}
}
