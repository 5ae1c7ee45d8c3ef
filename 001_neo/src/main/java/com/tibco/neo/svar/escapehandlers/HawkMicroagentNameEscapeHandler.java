/*
 * Checks and cleans names. requiresEscape returns true when a value is longer than 64 characters
 * or holds anything other than letters, digits, space, '-' or '_'; escape removes those characters
 * and cuts the rest to 64.
 */
package com.tibco.neo.svar.escapehandlers;

import com.tibco.neo.svar.EscapeHandler;

/**
 * Escapes a String to a valid Hawk Microagent Name by dropping
 * disallowed characters and truncating to the maximum length.
 */
public class HawkMicroagentNameEscapeHandler extends EscapeHandler {

	public static final String SYNTAX_TYPE        = "HawkMicroagentName";

	public static final int    NAME_MAX_LENGTH    = 64;

	/**
	 * Constructor
	 */
	public HawkMicroagentNameEscapeHandler() {
		super(SYNTAX_TYPE);
	}

	/**
	 * @see EscapeHandler#requiresEscape(String)
	 */
	public boolean requiresEscape (String value) {
		int len = value.length();
		// The length is tested first, so an over-long value returns true without its characters
		// being scanned.
		if ( len > NAME_MAX_LENGTH ) return true;
		for(int i=0; i<len; i++) {
			char c = value.charAt(i);
			if ( Character.isLetterOrDigit(c) == false
			     && c != ' '
			     && c != '-'
			     && c != '_' ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @see EscapeHandler#escape(String)
	 */
	public String escape (String value) {
		if ( value == null ) return "";
		StringBuffer buf = new StringBuffer();
		int len = value.length();
		for(int i=0; i<len; i++) {
			char c = value.charAt(i);
			if ( Character.isLetterOrDigit(c)
			     || c == ' '
			     || c == '-'
			     || c == '_' ) {
				buf.append(c);
			}
		}
		// The cut comes after filtering: 70 characters with 10 removed leave 60, which are kept
		// whole.
		if ( buf.length() > NAME_MAX_LENGTH ) buf.setLength(NAME_MAX_LENGTH);
		return buf.toString();
	}
}
