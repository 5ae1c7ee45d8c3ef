package com.tibco.neo.launch.model;

import com.tibco.neo.launch.LaunchException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the main MANIFEST.MF headers into a single map with case-insensitive header names.
 */
class Manifest {
	/**
	 * Parses MANIFEST.MF record from a text stream <code>inputStream</code>.
	 * 
	 * @param inputStream
	 */
	Manifest (final InputStream inputStream) {
		// Any failure, including a null stream, is rethrown as a LaunchException.
		try {
			// Assume encoding is UTF-8 (see java.util.jar.Attributes.read)
			final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			final Map<String, String> names = new HashMap<String, String> ();
			String str = null;
			String buffer = null;
			boolean atEOF = false;
			// Only the main section is read: the first empty line or end of stream ends it.
			while (!atEOF) {
				if (buffer != null) {
					str = buffer;
					buffer = null;
				} else {
					str = reader.readLine();
				}
				if ((str == null) || (str.length() == 0)) {
					break;
				}
				// Follow java.util.jar.Attributes.read
				while (true) {
					final String next = reader.readLine();
					// An empty line or end of stream met while collecting continuations also ends
					// the section once this header is stored.
					if ((next == null) || (next.length() == 0)) {
						atEOF = true;
						break;
					}
					if (next.charAt(0) != ' ') {
						buffer = next;
						break;
					}
					str = str + next.substring(1);
				}
				int pos = 0;
				// A name must start with a letter or digit and may then contain letters, digits,
				// '-' and '_'. Other lines are skipped.
				if (!isAlphanumeric(str.charAt(pos++))) {
					continue;
				}
				final int beginNamePos = pos - 1;
				for (final int len = str.length(); pos < len; pos++) {
					final char ch = str.charAt(pos);
					if (!isHeaderNameChar(ch)) {
						break;
					}
				}
				final String name = str.substring(beginNamePos, pos);
				// The name must be followed by exactly ": ". "Name:value" or a bare "Name" is
				// silently dropped.
				if ((pos == str.length()) || (str.charAt(pos++) != ':')) {
					continue;
				}
				if ((pos == str.length()) || (str.charAt(pos++) != ' ')) {
					continue;
				}
				final String value = str.substring(pos);
				// Keys are lowercased, so a later header whose name differs only in case replaces
				// both the value and the recorded spelling.
				final String hashedName = name.toLowerCase();
				names.put(hashedName, name);
				headers.put(hashedName, value);
			}
			final ArrayList<String> nameList = new ArrayList<String> (names.values());
			nameList.trimToSize();
			Collections.sort(nameList);
			headerNames = Collections.<String>unmodifiableList(nameList);
		} catch (final Throwable t) {
			throw new LaunchException(t, Res.format(Res.MANIFEST_READ_EXCEPTION));
		}
	}

	/**
	 * Returns an immutable list of all header names in alphabetical order.
	 * 
	 * @return an immutable list of all header names in alphabetical order
	 */
	public List<String> getHeaderNames () {
		return headerNames;
	}
	
	/**
	 * Returns the named header.
	 * 
	 * @param name
	 * 
	 * @return the named header
	 */
	public String getHeader (final String name) {
		// Lookup ignores case, and a null name throws.
		return headers.get(name.toLowerCase());
	}
	
	private boolean isAlphanumeric (final char ch) {
		if (((ch < 'a') || (ch > 'z')) &&
				((ch < 'A') || (ch > 'Z')) &&
				((ch < '0') || (ch > '9'))) {
			return false;
		}
		return true;
	}
	
	private boolean isHeaderNameChar (final char ch) {
		if ((ch != '-') && (ch != '_') &&
				((ch < 'a') || (ch > 'z')) &&
				((ch < 'A') || (ch > 'Z')) &&
				((ch < '0') || (ch > '9'))) {
			return false;
		}
		return true;
	}
	private HashMap<String, String> headers = new HashMap<String, String> ();
	private List<String> headerNames;
	
}
