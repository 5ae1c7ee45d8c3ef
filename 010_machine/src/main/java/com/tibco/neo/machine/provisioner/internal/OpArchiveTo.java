/*
 * Describes an archive destination as a URI or an output stream, and each constructor sets exactly
 * one of them. invoke only records a trace begin and end pair; it writes nothing itself. The
 * message and toString describe the destination, giving System.out and System.err short names.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;

import java.io.OutputStream;
import java.net.URI;

public class OpArchiveTo extends Op
{
	private URI    location;
	private OutputStream stream;

	public OpArchiveTo(Op parent, URI location)
	{
		super(parent);
		this.location = Util.assertNotNull(location, "location");
	}

	public OpArchiveTo(Op parent, OutputStream stream)
	{
		super(parent);
		this.stream = Util.assertNotNull(stream, "stream");
	}

	public URI getLocation() 
	{
		return location;
	}

	public OutputStream getStream() 
	{
		return stream;
	}

	@Override
	protected LocalizedMessage toThrowableMessage() 
	{
		if (location != null)
		{
			return Util.toMessage(InternalMessageBundle.OpArchiveTo_Message, Util.formatLocation(location));
		}
		else if (stream != null)
		{
			return Util.toMessage(InternalMessageBundle.OpArchiveTo_Message, "stream");
		}

		return new LocalizedMessage(InternalMessageBundle.Op_InternalError);
	}

	@Override
	public boolean invoke() 
	{
		traceBegin(this);
		// The returned value is whatever the tracer's traceEnd gives back for true.
		return traceEnd(this, true);
	}

	@Override
	protected void toString(StringBuilder b) 
	{
		b.append("OpArchiveTo");
	}

	@Override
	protected boolean toString(boolean first, StringBuilder b) 
	{
		first = super.toString(first, b);

		// The location takes precedence. Streams are compared by identity, so only the exact
		// System.out or System.err objects get the short names "out" and "err".
		if (location != null)
		{
			first = Util.toString(first, b, "location=%1$s", location);
		}
		else if (stream == System.out)
		{
			first = Util.toString(first, b, "stream=%1$s", "out");
		}
		else if (stream == System.err)
		{
			first = Util.toString(first, b, "stream=%1$s", "err");
		}
		else if (stream != null)
		{
			first = Util.toString(first, b, "stream");
		}

		return first;
	}
}
