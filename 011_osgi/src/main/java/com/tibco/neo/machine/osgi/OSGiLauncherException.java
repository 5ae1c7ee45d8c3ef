/*
 * Exception for launcher failures. It can be built from plain text, a cause, a bundle message with
 * optional format arguments, or a localizable message, and each constructor passes these on to
 * ContainingException.
 */
package com.tibco.neo.machine.osgi;

import com.tibco.neo.common.LocalizableMessage;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.localized.BundleMessage;

public class OSGiLauncherException extends ContainingException {

	private static final long serialVersionUID = 1331614289273388148L;

	public OSGiLauncherException() {
		super();
	}

	public OSGiLauncherException(String msg) {
		super(msg);
	}

	/**
	 * The cause comes first here but is passed to the superclass after the message, so the
	 * argument order differs from the superclass constructor.
	 */
	public OSGiLauncherException(Throwable cause, String msg) {
		super(msg, cause);
	}

	public OSGiLauncherException(BundleMessage bmsg) {
		super(bmsg);
	}

	public OSGiLauncherException(BundleMessage bmsg, Object... args) {
		super(bmsg, args);
	}

	public OSGiLauncherException(Throwable cause) {
		super(cause);
	}

	public OSGiLauncherException(Throwable cause, BundleMessage bmsg) {
		super(bmsg, cause);
	}

	public OSGiLauncherException(Throwable cause, BundleMessage bmsg, Object... args) {
		super(bmsg, args, cause);
	}

	public OSGiLauncherException(LocalizableMessage localizedMsg) {
		super(localizedMsg);
	}

	public OSGiLauncherException(Throwable cause, LocalizableMessage localizedMsg) {
		super(localizedMsg, cause);
	}
}
