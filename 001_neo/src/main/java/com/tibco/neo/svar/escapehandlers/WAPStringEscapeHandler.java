package com.tibco.neo.svar.escapehandlers;

import com.tibco.neo.svar.EscapeHandler;

/**
 * Escapes a String to valid WAP (WML) text. Escapes the XML entities
 * " ' > < & and doubles '$', which WML reads as the start of a variable.
 */
public class WAPStringEscapeHandler extends EscapeHandler {

	/** Syntax type name */
	public static final String SYNTAX_TYPE        = "WAPString";

	/**
	 * Constructor
	 */
	public WAPStringEscapeHandler() {
		super(SYNTAX_TYPE);
	}

	/**
	 * @see EscapeHandler#requiresEscape(String)
	 */
	public boolean requiresEscape (String value) {
		int len = value.length();
		for(int i=0; i<len; i++) {
			char c = value.charAt(i);
			if ( c == '&' || c == '<' || c == '>' || c == '\'' || c == '"' || c == '$' )
				return true;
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
				buf.append("&amp;");
			}
			else if ( c == '$' ) {
				// "$$" stands for a literal dollar sign in WML, so "$5" becomes "$$5".
				buf.append("$$");
			}
			else {
				buf.append(c);
			}
		}
		return buf.toString();
	}
}
