package com.tibco.neo.machine.launch.internal;

import com.tibco.neo.machine.launch.LaunchException;

/**
 * Synchronized holding area for the first {@link LaunchException} that is stored, so it can be thrown later.
 */
public class LaunchExceptionHolder {
	/**
	 * Every access is guarded by this object's monitor. Only the first exception stored is kept.
	 */
	private LaunchException exception;

	/**
	 * Indicates if this holder has stored a <tt>LaunchException</tt>.
	 * 
	 * @return <tt>true</tt> if this holder contains a <tt>LaunchException</tt>, else <tt>false</tt>.
	 * @see #getException()
	 * @see #setException(LaunchException)
	 * @see #throwException()
	 */
	public boolean isException() {
		synchronized (this) {
			return exception != null;
		}
	}

	/**
	 * Returns the <tt>LaunchException</tt> that was stored in this holder.
	 * 
	 * @return the <tt>LaunchException</tt> that was stored in this holder or <tt>null</tt> if nothing is stored.
	 * @see #isException()
	 * @see #setException(LaunchException)
	 * @see #throwException()
	 */
	public LaunchException getException() {
		synchronized (this) {
			return exception;
		}
	}

	/**
	 * Stores a <tt>LaunchException</tt> in this holder if no exceptions have previously been set.
	 * 
	 * @param exception
	 *            the <tt>LaunchException</tt> to store
	 * @see #isException()
	 * @see #getException()
	 * @see #throwException()
	 */
	public void setException(LaunchException exception) {
		synchronized (this) {
			// Later exceptions are dropped silently. Passing null leaves the holder empty, so a
			// later call can still store one.
			if (this.exception == null) {
				this.exception = exception;
			}
		}
	}

	/**
	 * Throws the <tt>LaunchException</tt> that was stored in this holder or will just return if no exception was
	 * stored.
	 * 
	 * @throws LaunchException
	 *             the exception that was stored by {@link #setException(LaunchException)}
	 * @see #isException()
	 * @see #getException()
	 * @see #setException(LaunchException)
	 */
	public void throwException() throws LaunchException {
		synchronized (this) {
			if (exception != null) {
				// Throwing does not clear the holder. Each call throws the same instance again.
				throw exception;
			}
		}
	}
}
