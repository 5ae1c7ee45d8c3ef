package com.tibco.neo.svar.escapehandlers;

import com.tibco.neo.svar.EscapeHandler;

/**
 * Escapes a String for use as HTML text or an HTML attribute value.
 * Escaped characters are '&', '<', '>', '"' and '\'', as XMLEscapeHandler
 * does.
 */
public class HTMLStringEscapeHandler extends EscapeHandler {

	/** Syntax type name */
	public static final String SYNTAX_TYPE        = "HTMLString";

	private final XMLEscapeHandler xml = new XMLEscapeHandler();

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
		return xml.requiresEscape(value);
	}

	/**
	 * @see EscapeHandler#escape(String)
	 */
	public String escape (String value) {
		if ( value == null ) return "";
		// HTML 4 has no &apos; entity, so the numeric reference is used. Every '&' of the value
		// is already &amp;, so "&apos;" stands only for an escaped '\''.
		return xml.escape(value).replace("&apos;", "&#39;");
	}
}
