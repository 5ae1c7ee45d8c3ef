package com.tibco.neo.gms;

import java.util.Map;

/**
 * Callback interface for receiving messages via an active group connection.
 */
public interface GroupListener {

	/**
	 * The onMessage() method is invoked by a group connection upon receipt of a
	 * message.
	 * 
	 * @param source
	 *            the source member name
	 * @param message
	 *            the message received
	 */
	public void onMessage(String source, Map<String, String> message);
}
