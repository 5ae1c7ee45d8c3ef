package com.tibco.neo.svar.escapehandlers;

import com.tibco.neo.svar.EscapeHandler;

/**
 * Escapes the String to valid regular expression syntax.
 * Does not do much except escape '\' characters. The syntax is not
 * checked by this class. Some regexp syntax might include characters
 * that must be escaped, particularly if the syntax is from something
 * other than the Java Regexp API.
 *
 */
public class RegexpEscapeHandler extends EscapeHandler {

	/** Syntax type name */
	public static final String SYNTAX_TYPE        = "Regexp";

	/**
	 * Constructor
	 */
	public RegexpEscapeHandler() {
		super(SYNTAX_TYPE);
	}

	/**
	 * @see EscapeHandler#requiresEscape(String)
	 */
	public boolean requiresEscape (String value) {
		// Only a backslash triggers escaping. Other regex metacharacters pass through, and value
		// must not be null.
		if ( value.indexOf('\\') != -1 ) return true;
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
			if ( c == '\\' ) {
				// Each backslash is doubled, so a\b becomes a\\b.
				buf.append("\\\\");
			}
			else {
				buf.append(c);
			}
		}
		return buf.toString();
	}
}
