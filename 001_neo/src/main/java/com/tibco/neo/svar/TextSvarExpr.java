package com.tibco.neo.svar;

import com.tibco.neo.exception.BaseException;

import java.util.ArrayList;

/**
 * Class used for parsing textual representations
 * of svar expressions.
 *
 * These take the form:
 * svar-name([param],[syntax-type],[max-length],[default-value])
 *
 * Arguments can be quoted with single quotes if they
 * contain commas or parenthesis characters.
 */
public class TextSvarExpr extends SvarExpr {

	// Parser State Constants
	private static final int STATE_START            = 0; // Leading whitespace
	private static final int STATE_NAME             = 1; // parsing name
	private static final int STATE_ARGS_START       = 3; // After seeing "("
	private static final int STATE_ARG_AFTER_COMMA  = 4; // made it past a comma, 
	                                                      // looking for arguments
	private static final int STATE_ARG              = 5; // parsing arguments
	private static final int STATE_END              = 6; // Trailing whitespace
	private static final int STATE_QUOTED           = 7; // parsing quoted arguments
	private static final int STATE_QUOTE_END        = 8; // after the closing quote
	private static final int STATE_ESCAPED          = 9; // Were parsing a quoted
	                                                      // argument, but found 
	                                                      // a '\'

	/**
	 * Create a SvarExpr from a textual string.
	 */
	public TextSvarExpr(String expr) throws BaseException,
	                                        NullPointerException {
		this(expr, EscapeHandlerRegistry.BASIC_REGISTRY);
	}

	/**
	 * Create a SvarExpr from a textual string, using specified registry.
	 */
	public TextSvarExpr(String expr, EscapeHandlerRegistry registry) throws BaseException,
	                                                                       NullPointerException {
		// A null expression is rejected up front, before any parsing state is set.
		if ( expr == null ) throw new NullPointerException();
		ArrayList args = new ArrayList();
		int len = expr.length();
		int state = STATE_START;
		StringBuffer buf = new StringBuffer();
		for(int i=0; i<len; i++) {
			char c = expr.charAt(i);
			switch(state) {
				// Leading whitespace is skipped. The name may start with any character except a
				// parenthesis.
				case STATE_START:
					if ( Character.isWhitespace(c) ) break;
					if ( isPlainChar(c) ) {
						buf.append(c);
						state = STATE_NAME;
						break;
					}
					throw new BaseException(
					          SvarMessageBundle.EXPR_INVALID_SVAR_EXPR,
					          new Object[] { expr });

				case STATE_NAME:
					if ( c == '(' ) {
						state = STATE_ARGS_START;
						// The name is trimmed here. Inner whitespace is kept, because isPlainChar
						// accepts it.
						setSvarName(buf.toString().trim());
						buf.setLength(0);
						break;
					}
					if ( isPlainChar(c) ) {
						buf.append(c);
						break;
					}
					throw new BaseException(
					          SvarMessageBundle.EXPR_INVALID_SVAR_EXPR,
					          new Object[] { expr });

				case STATE_ARGS_START:
					if ( Character.isWhitespace(c) ) break;
					if ( c == ',' ) {
						state = STATE_ARG_AFTER_COMMA;
						// A leading comma records a null first argument, so "x(,XML)" gives [null,
						// "XML"].
						args.add(null);
						break;
					}
					if ( c == ')' ) {
						state = STATE_END;
						break;
					}
					if ( c == '\'' ) {
						state = STATE_QUOTED;
						break;
					}
					buf.append(c);
					state = STATE_ARG;
					break;

				case STATE_ARG_AFTER_COMMA:
					if ( Character.isWhitespace(c) ) break;
					if ( c == ',' ) {
						// The buffer is always empty in this state, so repeated commas add null.
						// For example, "x(a,,b)" gives [a, null, b].
						args.add(trimToNull(buf));
						buf.setLength(0);
						break;
					}
					if ( c == ')' ) {
						state = STATE_END;
						// A trailing comma before ')' adds a null last slot, so "x(a,)" gives [a,
						// null].
						args.add(trimToNull(buf));
						buf.setLength(0);
						break;
					}
					if ( c == '\'' ) {
						state = STATE_QUOTED;
						break;
					}
					buf.append(c);
					state = STATE_ARG;
					break;

				case STATE_ARG:
					if ( c == ',' ) {
						state = STATE_ARG_AFTER_COMMA;
						args.add(trimToNull(buf));
						buf.setLength(0);
						break;
					}
					if ( c == ')' ) {
						state = STATE_END;
						args.add(trimToNull(buf));
						buf.setLength(0);
						break;
					}
					buf.append(c);
					break;

				// Only whitespace may follow the closing ')'.
				case STATE_END:
					if ( Character.isWhitespace(c) ) break;
					throw new BaseException(
					          SvarMessageBundle.EXPR_INVALID_SVAR_EXPR,
					          new Object[] { expr });

				case STATE_QUOTED:
					if ( c == '\\' ) {
						state = STATE_ESCAPED;
						break;
					}
					if ( c == '\'' ) {
						state = STATE_QUOTE_END;
						// Quoted text is stored untrimmed, and '' yields "" rather than null.
						args.add(buf.toString());
						buf.setLength(0);
						break;
					}
					buf.append(c);
					break;

				case STATE_QUOTE_END:
					if ( Character.isWhitespace(c) ) break;
					if ( c == ',' ) {
						// No add here, because the quoted argument was already added at its
						// closing quote.
						state = STATE_ARG_AFTER_COMMA;
						break;
					}
					if ( c == ')' ) {
						state = STATE_END;
						break;
					}
					throw new BaseException(
					          SvarMessageBundle.EXPR_INVALID_SVAR_EXPR,
					          new Object[] { expr });

				case STATE_ESCAPED:
					// The character after a backslash is taken literally, and the backslash itself
					// is dropped.
					buf.append(c);
					state = STATE_QUOTED;
					break;

				default:
					// Should never reach here!
					throw new IllegalStateException();
			}
		}
		switch ( state ) {
			// Falls through to STATE_END on purpose. A bare name with no parentheses, such as
			// "foo", is valid. Ending inside an argument or quote is an error.
			case STATE_NAME:
				setSvarName(buf.toString().trim());
			case STATE_END:
				break;
			default:
				throw new BaseException(
					SvarMessageBundle.EXPR_INVALID_SVAR_EXPR,
					new Object[] { expr });
		}
		// At most four arguments are allowed: param, syntax type, max length and default value.
		if ( args.size() > 4 ) {
			throw new BaseException(
				SvarMessageBundle.EXPR_INVALID_SVAR_EXPR,
				new Object[] { expr });
		}
		if ( args.size() > 3 ) {
			// Default value and dynamic param are set even when null. Max length and syntax type
			// are skipped when null.
			setDefaultValue((String)args.get(3));
		}
		if ( args.size() > 2 ) {
			String maxLenStr = (String)args.get(2);
			if ( maxLenStr != null ) {
				try {
					// Text that is not an int, such as "abc" or a value past the int range, is
					// reported as an invalid max length.
					setMaxLen(Integer.parseInt(maxLenStr));
				}
				catch (NumberFormatException e) {
					throw new BaseException(
					          SvarMessageBundle.EXPR_INVALID_MAX_LEN,
					          new Object[] {(String)args.get(2)});
				}
			}
		}
		String syntaxType = null;
		if ( args.size() > 1 && (syntaxType=(String)args.get(1)) != null ) {
			EscapeHandler escapeHandler;
			// A syntax type with no handler in the given registry is rejected.
			if ( (escapeHandler=registry.getEscapeHandler(syntaxType)) == null ) {
				throw new BaseException(
					SvarMessageBundle.EXPR_INVALID_SYNTAX_TYPE,
					new Object[] { (String)args.get(1) });
			}
			setEscapeHandler(escapeHandler);
		}
		if ( args.size() > 0 ) {
			setDynamicParam((String)args.get(0));
		}
	}

	/**
	 * @return true if the specified character is
	 * allowed to appear in the svar name.
	 */
	private static boolean isPlainChar (char c) {
		if ( c == '(' ) return false;
		if ( c == ')' ) return false;
		return true;
	}

	/**
	 * Return a trimmed String representation of the contents
	 * of the passed buffer, or null if the empty string should
	 * be represented with null.
	 */
	private static String trimToNull (StringBuffer buf) {
		int start = 0;
		int end = buf.length();
		// Trims whitespace from both ends. "  a b " gives "a b", and an all-whitespace or empty
		// buffer gives null.
		while ( start < end ) {
			if ( Character.isWhitespace(buf.charAt(start)) ) {
				start++;
			}
			else break;
		}
		while ( start < end ) {
			if ( Character.isWhitespace(buf.charAt(end-1)) ) {
				end--;
			}
			else break;
		}
		if ( start == end ) {
			//empty string represented by null.
			return null;
		}
		return buf.substring(start, end);
	}
}
