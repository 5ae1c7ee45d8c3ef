package com.tibco.neo.osgi.launch;

import com.tibco.neo.osgi.launch.internal.LaunchMessageBundle;

import java.net.URI;

/**
 * Exception thrown when a lock failed for some reason.
 */
public class LockFailedException extends LockException {
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 8857443682186159798L;

	/** The lock ID for which this exception occurred.*/
	private String id;

	/**
	 * Default constructor.
	 * 
	 * @param location the URI of the externalization point that failed to be locked
	 * @param id the ID of the failed lock
	 */
	public LockFailedException(final URI location, final String id) {
		// The message is built from the location and ID before the superclass stores it. The ID is
		// kept as given, so getID returns null when no ID was passed.
		super(location, buildMessage(location, id), null);
		this.id = id;
	}

	/**
	 * Default constructor.
	 * 
	 * @param location the URI of the externalization point that failed to be locked
	 * @param id the ID of the failed lock
	 * @param cause the exception that cause this exception to be thrown
	 */
	public LockFailedException(final URI location, final String id, final Throwable cause) {
		super(location, buildMessage(location, id), cause);
		this.id = id;
	}

	/**
	 * Gets the ID of the failed lock.
	 * 
	 * @return the ID of the failed lock, or <code>null</code> if no ID was specified
	 */
	public String getID() {
		return id;
	}

	/**
	 * Utility method for building the exception message.
	 * 
	 * @param location
	 *            the location
	 * @param id
	 *            the lock ID
	 * @return the constructed message
	 */
	private static String buildMessage(final URI location, final String id) {
		String msg;

		// A null ID selects the location-only message variant. Otherwise both the location and the
		// ID appear in the text.
		if (id != null) {
			msg = LaunchMessageBundle.format(LaunchMessageBundle.LOCKFAILEDEXCEPTION_LOCATION_ID_MESSAGE, location, id);
		} else {
			msg = LaunchMessageBundle.format(LaunchMessageBundle.LOCKFAILEDEXCEPTION_LOCATION_MESSAGE, location);
		}

		return msg;
	}
}
