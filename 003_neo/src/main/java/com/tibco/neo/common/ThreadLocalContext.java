package com.tibco.neo.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides a HashMap&lt;String, Object&gt; for each separate application-level thread.
 * 
 * This basically facilitates the creation of a thread-local HashMap, such that all threads 
 * sub-spawned from a parent thread can have access to the context items available on the parent.
 * A child thread inherits a shallow copy of the thread local values seen while constructing the 
 * thread. Child threads can add new values to the shallow copy without affecting the parent.
 *
 */
public class ThreadLocalContext {
	public static final String REMOTE_USER_KEY = "com.tibco.neo.tre.RemoteUser";
	
	/**
	 * Method to return the thread local map of the current thread, creating it if needed.
	 * @return the map of the current thread
	 */
	public static Map <String, Object> instance () {
		// The map is created on first use; a thread started from a parent that already had one
		// starts with a copy of it instead.
		Map <String, Object> map = CONTEXT.get();
		if (map == null) {
			map = new InheritableMap<String, Object> ();
			CONTEXT.set (map);
		}
		
		return map;
	}
	
	/**
	 * InheritableThreadLocal calls childValue in the parent thread while a new Thread is
	 * constructed. Later puts in either thread are not seen by the other, but the values
	 * themselves are shared.
	 */
	private final static ThreadLocal <Map<String, Object>> CONTEXT = new InheritableThreadLocal <Map<String, Object>> () {
		@Override
		protected Map <String, Object> childValue (Map <String, Object> parentValue) {
			// Shallow copy of the parent's map - at the time of construction
			return new InheritableMap<String, Object> (parentValue);
		}
	};

	private static class InheritableMap <K,V> extends HashMap <K, V> {
		static final long serialVersionUID = -6206878510972055227L;
		
		private InheritableMap () {
			super ();
		}
		
		private InheritableMap (Map <? extends K, ? extends V> t) {
			super (t);
		}
		
		// Falls back to a map stored under the "parent" key when the key is missing here
		@SuppressWarnings ("unchecked")
		@Override
		public V get (Object key) {
			V value = super.get (key);
			// A key stored with a null value is treated as missing too.
			if (value == null) {
				Object parent = super.get ("parent");
				if (parent instanceof Map<?,?>) {
					// If the parent is itself an InheritableMap, this lookup recurses through that
					// map's own parent entry.
					value = ((Map<K, V>)parent).get (key);
				}
			}
			return value;
		}
	}

	private ThreadLocalContext () {
		
	}
}
