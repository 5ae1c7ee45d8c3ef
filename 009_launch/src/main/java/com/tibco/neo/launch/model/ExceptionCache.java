package com.tibco.neo.launch.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A class to cache exceptions, kept apart as errors and warnings.
 *
 */
public class ExceptionCache {

	/**
	 * Both lists are guarded by this instance's monitor, and every read or write of them happens
	 * inside synchronized (this).
	 */
	private List<Throwable> errors = new ArrayList<Throwable>();

	private List<Throwable> warnings = new ArrayList<Throwable>();

	/**
	 * Empties the cache.
	 */
	public void clear() {
		clearThrowables();
	}

	/**
	 * Empties the cache.
	 */
	public void clearThrowables() {
		synchronized (this) {
			errors.clear();
			warnings.clear();
		}
	}

	/**
	 * Empties the errors cache.
	 */
	public void clearErrors() {
		synchronized (this) {
			errors.clear();
		}
	}

	/**
	 * Empties the warnings cache.
	 */
	public void clearWarnings() {
		synchronized (this) {
			warnings.clear();
		}
	}

	/**
	 * Returns the exceptions logged in the cache.
	 * 
	 * @return The exceptions logged in the cache.
	 */
	public List<Throwable> getThrowables() {
		// Returns a snapshot copy, errors first and then warnings. Later adds or clears do not
		// show in it, and it cannot be modified.
		synchronized (this) {
			List<Throwable> result = new ArrayList<Throwable>();
			result.addAll(errors);
			result.addAll(warnings);
			return Collections.unmodifiableList(result);
		}
	}

	/**
	 * Returns the errors logged in the cache.
	 * 
	 * @return The errors logged in the cache.
	 */
	public List<Throwable> getErrors() {
		synchronized (this) {
			List<Throwable> result = new ArrayList<Throwable>();
			result.addAll(errors);
			return Collections.unmodifiableList(result);
		}
	}

	/**
	 * Returns the warnings logged in the cache.
	 * 
	 * @return The warnings logged in the cache.
	 */
	public List<Throwable> getWarnings() {
		synchronized (this) {
			List<Throwable> result = new ArrayList<Throwable>();
			result.addAll(warnings);
			return Collections.unmodifiableList(result);
		}
	}

	/**
	 * Adds all the Throwable instances of the supplied ExceptionCache into
	 * this cache.
	 * 
	 * @param cache
	 *            The ExceptionCache from which to draw the Throwable
	 *            instances.
	 */
	public void addExceptionCache(ExceptionCache cache) {
		if (cache != null) {
			List<Throwable> cacheErrors;
			List<Throwable> cacheWarnings;
			// The supplied cache's lock and this one are never held at the same time, so two
			// caches adding each other cannot deadlock. Adding a cache to itself doubles its
			// contents, because the snapshot is taken before the adds.
			synchronized (cache) {
				cacheErrors = cache.getErrors();
				cacheWarnings = cache.getWarnings();
			}
			synchronized (this) {
				errors.addAll(cacheErrors);
				warnings.addAll(cacheWarnings);
			}
		}
	}

	/**
	 * Adds the supplied Throwable to this cache as an error.
	 * 
	 * @param t
	 *            The Throwable to cache as an error.
	 */
	public void addError(Throwable t) {
		// Null throwables are dropped silently.
		if (t != null) {
			synchronized (this) {
				errors.add(t);
			}
		}
	}

	/**
	 * Adds the supplied Throwable to this cache as a warning.
	 * 
	 * @param t
	 *            The Throwable to cache as a warning.
	 */
	public void addWarning(Throwable t) {
		if (t != null) {
			synchronized (this) {
				warnings.add(t);
			}
		}
	}

}
