package com.tibco.neo.svar.escapehandlers;

import com.tibco.neo.svar.EscapeHandler;

/**
 * Escapes a String to a valid database table name: only ASCII letters,
 * digits and '_' are kept, the name starts with a letter, and it is
 * truncated to the maximum length.
 */
public class DatabaseTableNameEscapeHandler extends EscapeHandler {

	/** Syntax type name */
	public static final String SYNTAX_TYPE        = "DatabaseTableName";

	/** The shortest limit among common databases, so the name fits any of them. */
	public static final int    NAME_MAX_LENGTH    = 30;

	/**
	 * Constructor
	 */
	public DatabaseTableNameEscapeHandler() {
		super(SYNTAX_TYPE);
	}

	/**
	 * @see EscapeHandler#requiresEscape(String)
	 */
	public boolean requiresEscape (String value) {
		return !escape(value).equals(value);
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
			boolean letter = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
			// Characters before the first letter are dropped, so "1st-order" becomes "storder".
			if ( letter || (buf.length() > 0 && ((c >= '0' && c <= '9') || c == '_')) ) {
				buf.append(c);
			}
		}
		if ( buf.length() > NAME_MAX_LENGTH ) buf.setLength(NAME_MAX_LENGTH);
		return buf.toString();
	}
}
