/*
 * Reads an archive from either a URI or an input stream, and each constructor sets exactly one of
 * the two. invoke hands the chosen source and the root to an ArchiveReader and reads it. The error
 * message and toString name whichever source was given.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;

import java.io.InputStream;
import java.net.URI;

public class OpArchiveFrom extends Op
{
	private URI location;
	private InputStream stream;

	public OpArchiveFrom(Op parent, URI location)
	{
		super(parent);
		this.location = Util.assertNotNull(location, "location");
	}

	public OpArchiveFrom(Op parent, InputStream stream)
	{
		super(parent);
		this.stream = Util.assertNotNull(stream, "stream");
	}

	public URI getLocation() 
	{
		return location;
	}

	public InputStream getStream() 
	{
		return stream;
	}

	@Override
	protected LocalizedMessage toThrowableMessage() 
	{
		// A location is formatted into the message, while a stream appears only as the word
		// "stream".
		if (location != null)
		{
			return Util.toMessage(InternalMessageBundle.OpArchiveFrom_Message, Util.formatLocation(location));
		}
		else if (stream != null)
		{
			return Util.toMessage(InternalMessageBundle.OpArchiveFrom_Message, "stream");
		}

		return new LocalizedMessage(InternalMessageBundle.Op_InternalError);
	}

	@Override
	public boolean invoke() 
	{
		OpProvisioner root = getRoot();

		ArchiveReader reader;

		// The location takes precedence when it is set; otherwise the stream is read.
		if (location != null)
		{
			reader = new ArchiveReader(root, location);
		}
		else if (stream != null)
		{
			reader = new ArchiveReader(root, stream);
		}
		else
		{
			reader = null;
		}

		// Success is reported whenever read returns.
		reader.read();

		return true;
	}

	@Override
	protected void toString(StringBuilder b) 
	{
		b.append("OpArchiveFrom");
	}

	@Override
	protected boolean toString(boolean first, StringBuilder b) 
	{
		first = super.toString(first, b);

		if (location != null)
		{
			first = Util.toString(first, b, "location=%1$s", location);
		}
		else if (stream == System.in)
		{
			first = Util.toString(first, b, "stream=in");
		}
		else if (stream != null)
		{
			first = Util.toString(first, b, "stream");
		}

		return first;
	}
}
