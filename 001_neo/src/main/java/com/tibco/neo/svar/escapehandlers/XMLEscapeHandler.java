package com.tibco.neo.svar.escapehandlers;

import com.tibco.neo.svar.EscapeHandler;

/**
 * Escapes a String to valid XML syntax. Escapes
 * XML's 5 pre-defined entities: " ' > < &
 */
public class XMLEscapeHandler extends EscapeHandler {

	/** Syntax type name */
	public static final String SYNTAX_TYPE        = "XML";

	/**
	 * Constructor
	 */
	public XMLEscapeHandler() {
		super(SYNTAX_TYPE);
	}

	/**
	 * @see EscapeHandler#requiresEscape(String)
	 */
	public boolean requiresEscape (String value) {
		int len = value.length();
		for(int i=0; i<len; i++) {
			char c = value.charAt(i);
			if ( c == '&' || c == '<' || c == '>' || c == '\'' || c == '"' )
				return true;
		}
		return false;
	}

	/**
	 * @see EscapeHandler#escape(String)
	 */
	public String escape (String value) {
		// value must not be null. Unlike the other handlers, there is no null check.
		StringBuffer buf = new StringBuffer();
		int len = value.length();
		for(int i=0; i<len; i++) {
			char c = value.charAt(i);
			if ( c == '"' ) {
				buf.append("&quot;");
			}
			else if ( c == '\'' ) {
				buf.append("&apos;");
			}
			else if ( c == '>' ) {
				buf.append("&gt;");
			}
			else if ( c == '<' ) {
				buf.append("&lt;");
			}
			else if ( c == '&' ) {
				// One pass over the input means the entity text produced is never escaped again.
				// "<&" becomes "&lt;&amp;".
				buf.append("&amp;");
			}
			else {
				buf.append(c);
			}
		}
		return buf.toString();
	}
}
