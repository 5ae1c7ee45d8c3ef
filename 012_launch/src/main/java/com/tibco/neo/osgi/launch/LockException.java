package com.tibco.neo.osgi.launch;

import com.tibco.neo.osgi.launch.internal.LaunchMessageBundle;

import java.net.URI;

/**
 * Exception thrown when an attempt to lock a node failed.
 */
public class LockException extends LaunchException {
	/** Serial version UID */
	private static final long serialVersionUID = -8479913370326375963L;

	/** The location where the exception took place. */
	private URI location;

	/**
	 * Create a new exception.
	 * 
	 * @param location
	 *            the URI of the externalization point.
	 */
	public LockException(final URI location) {
		// Both public constructors format the standard message from the location alone. Subclasses
		// pass their own text through the protected constructor.
		this(location, LaunchMessageBundle.format(LaunchMessageBundle.LOCKEXCEPTION_MESSAGE, location), null);
	}

	/**
	 * Create a new exception.
	 * 
	 * @param location
	 *            the URI of the externalization point.
	 * @param cause
	 *            the error that caused this exception
	 */
	public LockException(final URI location, final Throwable cause) {
		this(location, LaunchMessageBundle.format(LaunchMessageBundle.LOCKEXCEPTION_MESSAGE, location), cause);
	}

	/**
	 * Gets the location associated with the failed lock.
	 * 
	 * @return the URI of the externalization point.
	 */
	public URI getLocation() {
		// This returns the location exactly as it was passed in. The constructors do not check it
		// for null.
		return location;
	}

	/**
	 * Protected constructor.
	 * 
	 * @param location the URI of the externalization point
	 * @param message
	 *            the exception message
	 * @param cause
	 *            the root cause for this exception
	 */
	protected LockException(final URI location, final String message, final Throwable cause) {
		// The location is kept apart from the message so that handlers can read it without parsing
		// the text.
		super(message, cause);
		this.location = location;
	}
}
