package com.tibco.neo.machine.launch;

import com.tibco.neo.common.LocalizableMessage;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.localized.BundleMessage;

/**
 *
 * An exception that occurs when launching an executable.
 *
 */
public class LaunchException
  extends ContainingException
{
  /**
   * The Class constant for serialization.
   */
  private static final long serialVersionUID = 1331614289273388148L;

  /**
   * The constructor.
   */
  public LaunchException()
  {
  }

  /**
   * The constructor.
   *
   * @param msg The message.
   */
  public LaunchException(String msg)
  {
    super(msg);
  }

  /**
   * The constructor.
   *
   * @param cause The cause of this exception.
   * @param msg The message.
   */
  public LaunchException(Throwable cause, String msg)
  {
    // ContainingException takes the message first and the cause last, the reverse of this
    // constructor's parameter order.
    super(msg, cause);
  }

  /**
   * The constructor.
   *
   * @param bmsg The bundle message.
   */
  public LaunchException(BundleMessage bmsg)
  {
    super(bmsg);
  }

  /**
   * The constructor.
   *
   * @param bmsg The bundle message.
   * @param args The arguments for the bundle message.
   */
  public LaunchException(BundleMessage bmsg, Object... args)
  {
    // A call with only a BundleMessage picks the single-argument constructor above, because Java
    // tries overloads without varargs first.
    super(bmsg, args);
  }

  /**
   * The constructor.
   *
   * @param cause The cause of this exception.
   */
  public LaunchException(Throwable cause)
  {
    super(cause);
  }

  /**
   * The constructor.
   *
   * @param cause The cause of this exception.
   * @param bmsg The bundle message.
   */
  public LaunchException(Throwable cause, BundleMessage bmsg)
  {
    // The order is swapped here too: the bundle message goes first and the cause last.
    super(bmsg, cause);
  }

  /**
   * The constructor.
   *
   * @param cause The cause of this exception.
   * @param bmsg The bundle message.
   * @param args The arguments for the bundle message.
   */
  public LaunchException(Throwable cause, BundleMessage bmsg, Object... args)
  {
    // The arguments are passed on as one array, with the cause after them.
    super(bmsg, args, cause);
  }

  /**
   * The constructor.
   *
   * @param localizedMsg The localized message.
   */
  public LaunchException(LocalizableMessage localizedMsg)
  {
    super(localizedMsg);
  }

  /**
   * The constructor.
   *
   * @param cause The cause of this exception.
   * @param localizedMsg The localized message.
   */
  public LaunchException(Throwable cause, LocalizableMessage localizedMsg)
  {
    super(localizedMsg, cause);
  }
}
