/*
 * A Root whose string form is the fixed text "installation", built on the first toString call and
 * cached afterwards.
 */
package com.tibco.neo.launch.model;

public class InstallationRoot extends Root {
	
	@Override
	public synchronized String toString() {
		if (cachedString == null) {
			final StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("installation");
			cachedString = stringBuffer.toString();
		}
		return cachedString;
	}
	
	private String cachedString;
	
}
