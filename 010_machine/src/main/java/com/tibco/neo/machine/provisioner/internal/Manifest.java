package com.tibco.neo.machine.provisioner.internal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 * Manifest manages a key/value pairs of metadata header attributes from a MANIFEST file.
 * Each attribute is identified by a key and has a singular string-valued value.
 */

public class Manifest extends Hashtable<String, String> {

	private static final long serialVersionUID = 334128626799845700L;

	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

	public Manifest() {
	}

	/**
	 * The stream is decoded as UTF-8 and read only up to the first empty line or end of input. The
	 * stream is not closed here.
	 */
	public Manifest(InputStream in) throws IOException {
		// Build the header.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, UTF_8));
		String line = null;
		String last = null;
		boolean more = true;
		// last holds a line read ahead while looking for continuations; it is consumed on the next
		// pass before anything new is read.
		done: while (more) {
			// Read the header lines.
			if (last != null) {
				line = last;
				last = null;
			} else {
				line = reader.readLine();
			}
			if ((line == null) || (line.length() == 0))
				break done;
			// Build the continuation line.
			while (true) {
				// Read the next line.
				String l = reader.readLine();
				if ((l == null) || (l.length() == 0)) {
					more = false;
					break;
				}
				// Test for a continuation.
				if (l.charAt(0) != ' ') {
					last = l;
					break;
				}
				// Append the continuation.
				line = line + l.substring(1);
			}
			// Check the first character of the line for validity.
			int pos = 0, start, end;
			// Malformed lines are skipped silently rather than reported.
			if (!isAlphaNum(line.charAt(pos))) {
				continue done;
			}
			// Build the keyword.
			start = pos++;
			end = line.length();
			while (pos < end) {
				if (!isAlphaNumDashUnderscore(line.charAt(pos)))
					break;
				pos++;
			}
			// A key starts with a letter or digit, followed by letters, digits, '-' or '_'. It
			// must then be followed by ':' and exactly one space.
			String name = line.substring(start, pos);
			// Skip the colon ':'.
			if (pos == end) {
				continue done;
			}
			if (line.charAt(pos) != ':') {
				continue done;
			}
			pos++;
			// require a single space after the colon
			if (pos == end) {
				continue done;
			}
			if (line.charAt(pos) != ' ') {
				continue done;
			}
			// skip over the space ' '.
			pos++;
			String value;
			// The value may be empty, as in "Key: ". A repeated key with the same case replaces
			// the earlier value.
			value = line.substring(pos);
			put(name, value);
		}
	}

	// case-insensitive key lookup
	public String get(String key) {
		Enumeration<String> keys = keys();
		while (keys.hasMoreElements()) {
			String k = keys.nextElement();
			if (k.equalsIgnoreCase(key)) {
				return super.get(k);
			}
		}
		return null;
	}

	private boolean isAlphaNum(char c) {
		if ((((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9')))) {
			return true;
		}
		return false;
	}

	private boolean isAlphaNumDashUnderscore(char c) {
		if ((c == '-') || (c == '_') || (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9')))) {
			return true;
		}
		return false;
	}
}
