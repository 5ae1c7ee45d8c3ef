package com.tibco.neo.svar.escapehandlers;

import com.tibco.neo.svar.EscapeHandler;

/**
 * Escapes a String for use inside a quoted SQL string literal
 * by doubling each single quote.
 */
public class SQLStringEscapeHandler extends EscapeHandler {

	/** Syntax type name */
	public static final String SYNTAX_TYPE        = "SQLString";

	/**
	 * Constructor
	 */
	public SQLStringEscapeHandler() {
		super(SYNTAX_TYPE);
	}

	/**
	 * @see EscapeHandler#requiresEscape(String)
	 */
	public boolean requiresEscape (String value) {
		return value.indexOf('\'') != -1;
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
			if ( c == '\'' ) {
				// O'Brien becomes O''Brien.
				buf.append("''");
			}
			else {
				buf.append(c);
			}
		}
		return buf.toString();
	}
}
