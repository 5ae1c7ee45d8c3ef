package com.tibco.neo.svar.escapehandlers;

import com.tibco.neo.svar.EscapeHandler;

/**
 * Escapes a String to valid WAP (WML) text: the XML escaping of
 * XMLEscapeHandler, and '$', which WML reads as the start of a
 * variable, doubled.
 */
public class WAPStringEscapeHandler extends EscapeHandler {

	/** Syntax type name */
	public static final String SYNTAX_TYPE        = "WAPString";

	private final XMLEscapeHandler xml = new XMLEscapeHandler();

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
		return xml.requiresEscape(value) || value.indexOf('$') != -1;
	}

	/**
	 * @see EscapeHandler#escape(String)
	 */
	public String escape (String value) {
		if ( value == null ) return "";
		// "$$" stands for a literal dollar sign in WML, so "$5" becomes "$$5".
		return xml.escape(value).replace("$", "$$");
	}
}
