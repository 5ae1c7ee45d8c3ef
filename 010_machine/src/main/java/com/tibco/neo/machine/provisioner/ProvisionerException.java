/*
 * Carries a failure raised by provisioner code as a ContainingException, built from a plain
 * string, a BundleMessage with format arguments, or a LocalizableMessage, each optionally wrapping
 * a cause. After the superclass constructor runs, every constructor overwrites the captured stack
 * trace with the shared Util.TRACE array, so the trace seen by callers is that fixed array rather
 * than the frames where the exception was created.
 */
package com.tibco.neo.machine.provisioner;

import com.tibco.neo.common.LocalizableMessage;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;

/**
 * ProvisionerException represents a Provisioner implementation error.
 */
public class ProvisionerException extends ContainingException {
	private static final long serialVersionUID = 1221291704435089466L;

	public ProvisionerException() {
		setStackTrace(Util.TRACE);
	}

	public ProvisionerException(String message) {
		super(message);
		setStackTrace(Util.TRACE);
	}

	public ProvisionerException(BundleMessage bmsg) {
		super(bmsg);
		setStackTrace(Util.TRACE);
	}

	public ProvisionerException(BundleMessage bmsg, Object... args) {
		super(bmsg, args);
		setStackTrace(Util.TRACE);
	}

	public ProvisionerException(Throwable cause) {
		super(cause);
		setStackTrace(Util.TRACE);
	}

	public ProvisionerException(Throwable cause, String message) {
		// The cause comes first in this signature but second in the superclass call; the same swap
		// applies to the other cause-taking constructors.
		super(message, cause);
		setStackTrace(Util.TRACE);
	}

	public ProvisionerException(Throwable cause, BundleMessage bmsg) {
		super(bmsg, cause);
		setStackTrace(Util.TRACE);
	}

	public ProvisionerException(Throwable cause, BundleMessage bmsg,
			Object... args) {
		super(bmsg, args, cause);
		setStackTrace(Util.TRACE);
	}

	public ProvisionerException(LocalizableMessage lmsg) {
		super(lmsg);
		setStackTrace(Util.TRACE);
	}

	public ProvisionerException(Throwable cause, LocalizableMessage lmsg) {
		super(lmsg, cause);
		setStackTrace(Util.TRACE);
	}

	/**
	 * Lets subclasses build a LocalizedMessage from a bundle message and its arguments without
	 * creating an exception.
	 */
	protected static LocalizedMessage localizedMessage(BundleMessage bmsg,
			Object... args) {
		return new LocalizedMessage(bmsg, args);
	}
}
