package com.tibco.neo.osgi.launch;

/**
 * Base class for launch exceptions
 */
public class LaunchException extends RuntimeException {

	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = -6807062049258577135L;

	/**
	 * Default constructor.
	 */
	public LaunchException() {
		// The class is unchecked, so launch failures pass through start() and constructors without
		// throws clauses. LockException and its subclasses build on it.
		super();
	}

	/**
	 * Default constructor.
	 * 
	 * @param cause
	 *            the reason for this exception
	 */
	public LaunchException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Default constructor.
	 * 
	 * @param message
	 *            the exception message
	 */
	public LaunchException(final String message) {
		super(message);
	}

	/**
	 * Default constructor.
	 * 
	 * @param message
	 *            the exception message
	 * @param cause
	 *            the reason for this exception
	 */
	public LaunchException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
