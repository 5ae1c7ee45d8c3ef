package com.tibco.neo.svar.escapehandlers;

import com.tibco.neo.svar.EscapeHandler;

/**
 * Identity escape handler. Does not escape.
 * 
 */
public class IdentityEscapeHandler extends EscapeHandler {

	/** Syntax type name */
	public static final String SYNTAX_TYPE        = "Identity";

	/**
	 * Constructor
	 */
	public IdentityEscapeHandler() {
		super(SYNTAX_TYPE);
	}

	/**
	 * @see EscapeHandler#requiresEscape(String)
	 */
	public boolean requiresEscape (String value) {
		// No value ever needs escaping.
		return false;
	}

	/**
	 * @see EscapeHandler#escape(String)
	 */
	public String escape (String value) {
		// Returns the same reference, null included.
		return value;
	}
}
