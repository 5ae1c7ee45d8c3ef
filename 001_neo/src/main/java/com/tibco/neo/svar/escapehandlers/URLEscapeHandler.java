package com.tibco.neo.svar.escapehandlers;

import com.tibco.neo.svar.EscapeHandler;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Escapes a String for use in a URL query or path element, using
 * UTF-8 URL encoding: letters, digits and ". - * _" stay, a space
 * becomes %20, and every other byte becomes %XX.
 */
public class URLEscapeHandler extends EscapeHandler {

	/** Syntax type name */
	public static final String SYNTAX_TYPE        = "URL";

	/**
	 * Constructor
	 */
	public URLEscapeHandler() {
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
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
