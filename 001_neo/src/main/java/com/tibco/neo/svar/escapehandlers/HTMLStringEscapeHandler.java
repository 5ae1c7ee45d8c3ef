package com.tibco.neo.svar.escapehandlers;

import com.tibco.neo.svar.EscapeHandler;

/**
 * Escapes a String for use as HTML text or an HTML attribute value.
 * Escaped characters are '&', '<', '>', '"' and '\''.
 */
public class HTMLStringEscapeHandler extends EscapeHandler {

	/** Syntax type name */
	public static final String SYNTAX_TYPE        = "HTMLString";

	/**
	 * Constructor
	 */
	public HTMLStringEscapeHandler() {
		super(SYNTAX_TYPE);
	}

	/**
	 * @see EscapeHandler#requiresEscape(String)
	 */
	public boolean requiresEscape (String value) {
		int len = value.length();
		for(int i=0; i<len; i++) {
			char c = value.charAt(i);
			if ( c == '&' || c == '<' || c == '>' || c == '"' || c == '\'' ) return true;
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
			if ( c == '&' ) {
				buf.append("&amp;");
			}
			else if ( c == '<' ) {
				buf.append("&lt;");
			}
			else if ( c == '>' ) {
				buf.append("&gt;");
			}
			else if ( c == '"' ) {
				buf.append("&quot;");
			}
			else if ( c == '\'' ) {
				// HTML 4 has no &apos; entity, so the numeric reference is used.
				buf.append("&#39;");
			}
			else {
				buf.append(c);
			}
		}
		return buf.toString();
	}
}
