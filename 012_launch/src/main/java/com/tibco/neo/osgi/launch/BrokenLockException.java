package com.tibco.neo.osgi.launch;

import com.tibco.neo.osgi.launch.internal.LaunchMessageBundle;

import java.net.URI;

/**
 * Exception thrown when a node cannot be locked because of a broken lock.
 */
public class BrokenLockException extends UnlockedException {
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 9008667500332777202L;

	/**
	 * Default constructor.
	 * 
	 * @param location the URI of the externalization point that is broken
	 * @param id the ID of the broken lock
	 */
	public BrokenLockException(final URI location, final String id) {
		// The message is built before the superclass constructor runs, so the builder is static.
		// It includes the lock ID only when one is given.
		super(location, id, buildMessage2(location, id), null);
	}

	/**
	 * Default constructor.
	 * 
	 * @param location the URI of the externalization point that is broken
	 * @param id the ID of the broken lock
	 * @param cause the exception that cause this exception to be thrown
	 */
	public BrokenLockException(final URI location, final String id, final Throwable cause) {
		super(location, id, buildMessage2(location, id), cause);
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
	private static String buildMessage2(final URI location, final String id) {
		// A null ID selects the location-only message, so a broken lock without an ID still gets a
		// readable text.
		if (id != null) {
			return LaunchMessageBundle.format(LaunchMessageBundle.BROKENLOCKEXCEPTION_LOCATION_ID_MESSAGE, location, id);
		} else {
			return LaunchMessageBundle.format(LaunchMessageBundle.BROKENLOCKEXCEPTION_LOCATION_MESSAGE, location);
		}
	}
}
