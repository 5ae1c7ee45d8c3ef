/*
 * Carries a trace destination, given either as a URI or as an output stream, with each constructor
 * setting one of the two. invoke only traces its own begin and end and reports success. The
 * destination is read by others through the getters.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;

import java.io.OutputStream;
import java.net.URI;

public class OpTraceTo extends Op {
  private URI location;
  private OutputStream stream;

  public OpTraceTo(Op parent, URI location) {
    super(parent);
    this.location = Util.assertNotNull(location, "location");
  }

  public OpTraceTo(Op parent, OutputStream stream) {
    super(parent);
    this.stream = Util.assertNotNull(stream, "stream");
  }

  public URI getLocation() {
    return location;
  }

  public OutputStream getStream() {
    return stream;
  }

  @Override
  protected LocalizedMessage toThrowableMessage() {
    // The location takes precedence; the internal-error message is used only when both fields are
    // null.
    if (location != null) {
      return Util.toMessage(InternalMessageBundle.OpTraceTo_Message, Util.formatLocation(location));
    } else if (stream != null) {
      return Util.toMessage(InternalMessageBundle.OpTraceTo_Message, "stream");
    }
    return new LocalizedMessage(InternalMessageBundle.Op_InternalError);
  }

  @Override
  public boolean invoke() {
    traceBegin(this);
    // Always succeeds, since the work is just holding the target.
    return traceEnd(this, true);
  }

  @Override
  protected void toString(StringBuilder b) {
    b.append("OpTraceTo");
  }

  @Override
  protected boolean toString(boolean first, StringBuilder b) {
    first = super.toString(first, b);
    if (location != null) {
      first = Util.toString(first, b, "location=%1$s", location);
    } else if (stream == System.out) {
      first = Util.toString(first, b, "stream=%1$s", "out");
    } else if (stream == System.err) {
      first = Util.toString(first, b, "stream=%1$s", "err");
    } else if (stream != null) {
      first = Util.toString(first, b, "stream");
    }

    return first;
  }
}
