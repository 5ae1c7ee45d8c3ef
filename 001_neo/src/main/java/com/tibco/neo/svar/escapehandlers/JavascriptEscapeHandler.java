package com.tibco.neo.svar.escapehandlers;

import com.tibco.neo.svar.EscapeHandler;

/**
 * Escapes a String for use inside a quoted JavaScript string literal.
 * Backslashes, both quote characters and '/' are preceded by a backslash,
 * and control characters become their escape sequences.
 */
public class JavascriptEscapeHandler extends EscapeHandler {

	/** Syntax type name */
	public static final String SYNTAX_TYPE        = "Javascript";

	/**
	 * Constructor
	 */
	public JavascriptEscapeHandler() {
		super(SYNTAX_TYPE);
	}

	/**
	 * @see EscapeHandler#requiresEscape(String)
	 */
	public boolean requiresEscape (String value) {
		int len = value.length();
		for(int i=0; i<len; i++) {
			char c = value.charAt(i);
			if ( c == '\\' || c == '\'' || c == '"' || c == '/' || c < ' ' ) return true;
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
			if ( c == '\\' || c == '\'' || c == '"' || c == '/' ) {
				// '/' is escaped too, so "</script>" cannot end an enclosing script block.
				buf.append('\\').append(c);
			}
			else if ( c == '\n' ) {
				buf.append("\\n");
			}
			else if ( c == '\r' ) {
				buf.append("\\r");
			}
			else if ( c == '\t' ) {
				buf.append("\\t");
			}
			else if ( c < ' ' ) {
				buf.append(String.format("\\u%04x", (int) c));
			}
			else {
				buf.append(c);
			}
		}
		return buf.toString();
	}
}
