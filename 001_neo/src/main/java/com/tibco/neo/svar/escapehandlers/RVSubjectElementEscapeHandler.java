/*
 * Percent-encodes '.', '>', '*' and '%' in one subject element. requiresEscape reports whether any
 * of them occur, and escape replaces each with '%' plus its two-digit hex code.
 */
package com.tibco.neo.svar.escapehandlers;

import com.tibco.neo.svar.EscapeHandler;

/**
 * Escapes a String to valid RV subject elements.
 * Escaped characters are '.', '>', '*', and '%'.
 * 
 */
public class RVSubjectElementEscapeHandler extends EscapeHandler {

	/** Syntax type name */
	public static final String SYNTAX_TYPE        = "RVSubjectElement";

	/**
	 * Constructor
	 */
	public RVSubjectElementEscapeHandler() {
		super(SYNTAX_TYPE);
	}

	/**
	 * @see EscapeHandler#requiresEscape(String)
	 */
	public boolean requiresEscape (String value) {
		int len = value.length();
		for(int i=0; i<len; i++) {
			char c = value.charAt(i);
			if ( c == '.' || c == '>' || c == '*' || c == '%' ) return true;
		}
		return false;
	}

	/**
	 * @see EscapeHandler#escape(String)
	 */
	public String escape (String value) {
		// A null value gives the empty string.
		if ( value == null ) return "";
		StringBuffer buf = new StringBuffer();
		int len = value.length();
		for(int i=0; i<len; i++) {
			char c = value.charAt(i);
			if ( c == '.' ) {
				buf.append("%2E");
			}
			else if ( c == '>' ) {
				buf.append("%3E");
			}
			else if ( c == '*' ) {
				buf.append("%2A");
			}
			else if ( c == '%' ) {
				// Encoding '%' keeps an input "%2E" apart from an encoded '.', since that input
				// becomes "%252E".
				buf.append("%25");
			}
			else {
				buf.append(c);
			}
		}
		return buf.toString();
	}
}
