package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.common.LocalizableMessage;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;

/**
 * Containing exception of the provisioner.
 */
public class ProvisionerContainingException extends ContainingException {

  /**
   * Kept fixed so serialized forms stay readable while the fields are unchanged.
   */
  private static final long serialVersionUID = 1221291704435089466L;

  /**
   * Construct with no argument(s).
   */
  public ProvisionerContainingException() {
    super();
    // Every constructor replaces the trace filled in at construction with Util.TRACE. Keep this
    // call in any new constructor so all instances carry the same trace.
    setStackTrace(Util.TRACE);
  }

  /**
   * Construct with explicit literal message.
   *
   * @param msg
   *            The explicit literal message.
   */
  public ProvisionerContainingException(String msg) {
    super(msg);
    setStackTrace(Util.TRACE);
  }

  /**
   * Construct with explicit bundle message.
   *
   * @param bmsg
   *            The explicit bundle message.
   */
  public ProvisionerContainingException(BundleMessage bmsg) {
    super(bmsg);
    setStackTrace(Util.TRACE);
  }

  /**
   * Construct bundle message.
   *
   * @param bmsg
   *            The bundle message.
   * @param args
   *            The bundle message argument(s).
   */
  public ProvisionerContainingException(BundleMessage bmsg, Object... args) {
    super(bmsg, args);
    setStackTrace(Util.TRACE);
  }

  /**
   * Construct with cause.
   *
   * @param cause
   *            The exception cause.
   */
  public ProvisionerContainingException(Throwable cause) {
    super(cause);
    setStackTrace(Util.TRACE);
  }

  /**
   * Construct with explicit literal message.
   *
   * @param cause
   *            The exception cause.
   * @param msg
   *            The explicit literal message.
   */
  public ProvisionerContainingException(Throwable cause, String msg) {
    super(msg, cause);
    setStackTrace(Util.TRACE);
  }

  /**
   * Construct with explicit bundle message.
   *
   * @param cause
   *            The exception cause.
   * @param bmsg
   *            The explicit bundle message.
   */
  public ProvisionerContainingException(Throwable cause, BundleMessage bmsg) {
    super(bmsg, cause);
    setStackTrace(Util.TRACE);
  }

  /**
   * Construct bundle message.
   *
   * @param cause
   *            The exception cause.
   * @param bmsg
   *            The bundle message.
   * @param args
   *            The bundle message argument(s).
   */
  public ProvisionerContainingException(Throwable cause, BundleMessage bmsg, Object... args) {
    super(bmsg, args, cause);
    setStackTrace(Util.TRACE);
  }

  /**
   * Construct with explicit localizable message.
   *
   * @param lmsg
   *            The explicit localizable message.
   */
  public ProvisionerContainingException(LocalizableMessage lmsg) {
    super(lmsg);
    setStackTrace(Util.TRACE);
  }

  /**
   * Construct with explicit localizable message.
   *
   * @param cause
   *            The exception cause.
   * @param lmsg
   *            The explicit localizable message.
   */
  public ProvisionerContainingException(Throwable cause, LocalizableMessage lmsg) {
    super(lmsg, cause);
    setStackTrace(Util.TRACE);
  }

  /**
   * Helper for subclasses that builds a LocalizedMessage from a bundle message and its arguments,
   * for example for messages added to this containing exception.
   */
  protected static LocalizedMessage localizedMessage(BundleMessage bmsg, Object... args) {
    return new LocalizedMessage(bmsg, args);
  }

}
