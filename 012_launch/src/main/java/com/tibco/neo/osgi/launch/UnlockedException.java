package com.tibco.neo.osgi.launch;

import com.tibco.neo.osgi.launch.internal.LaunchMessageBundle;

import java.net.URI;

/**
 * <p>
 * This class indicates an action cannot proceed because the model file is not
 * locked.
 * </p>
 */
public class UnlockedException extends LockException {

	/** Specifies the version ID for serialization. */
	private static final long serialVersionUID = -360761160675561353L;

	/** Specifies the record showing the model state. */
	private String locationId;

	/**
	 * Constructor for {@link UnlockedException}.
	 * 
	 * @param location
	 *            the location URI.
	 * @param locationId
	 *            the locationId.
	 */
	public UnlockedException(URI location, String locationId) {
		// SynchronizedFile passes the owner text from the lock record here, null when none was
		// recorded.
		this(location, locationId, buildMessage(location, locationId), null);
	}

	/**
	 * Constructor for {@link UnlockedException}.
	 * 
	 * @param location
	 *            the location URI.
	 * @param locationId
	 *            the locationId.
	 * @param cause
	 *            the cause of the exception.
	 */
	public UnlockedException(URI location, String locationId, Throwable cause) {
		this(location, locationId, buildMessage(location, locationId), cause);
	}

	/**
	 * Constructor for {@link UnlockedException}.
	 */
	protected UnlockedException(URI location, String locationId, String message, Throwable cause) {
		// The cause may be null, as the two-argument constructor passes.
		super(location, message, cause);
		// Kept apart from the message so callers can read the owner through getID.
		this.locationId = locationId;
	}

	/**
	 * Returns the locationId.
	 * 
	 * @return the locationId.
	 */
	public String getID() {
		return locationId;
	}

	/**
	 * Builds a message for this exception.
	 * 
	 * @param location
	 *            the location URI.
	 * @param locationId
	 *            the record showing the model state.
	 * @return the message for this exception.
	 */
	private static String buildMessage(URI location, String locationId) {
		// A null locationId selects the message form without it, so the text never shows a missing
		// owner.
		if(locationId != null) {
			return LaunchMessageBundle.format(LaunchMessageBundle.UNLOCKEDEXCEPTION_LOCATION_ID_MESSAGE, location, locationId);
		} else {
			return LaunchMessageBundle.format(LaunchMessageBundle.UNLOCKEDEXCEPTION_LOCATION_MESSAGE, location);
		}
	}
}
