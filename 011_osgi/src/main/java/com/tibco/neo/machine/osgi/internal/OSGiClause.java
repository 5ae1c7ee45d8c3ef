package com.tibco.neo.machine.osgi.internal;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** An OSGi clause in an OSGi manifest header. */
public final class OSGiClause {
	/** Reusable empty array. */
	private static final OSGiClause[] ARRAY = new OSGiClause[0];

	/** Parses a header string. */
	public static OSGiClause[] parse(CharSequence buffer) {
		return parse(buffer, 0);
	}

	/** Parses a header string. */
	public static OSGiClause[] parse(CharSequence buffer, int start) {
		// A null buffer is passed on with end 0 so the three-argument form throws its own named
		// NullPointerException.
		return parse(buffer, start, buffer != null ? buffer.length() : 0);
	}

	/** Parses a header string. */
	public static OSGiClause[] parse(CharSequence buffer, int start, int end) {
		// Reads clauses separated by ','. Within a clause, values separated by ';' come first,
		// followed by name:=value directives and name=value attributes. For example, "a;b;x=1,c"
		// gives a and b with x=[1], then c with none. An empty or blank range gives an empty
		// array, and a trailing ',' is accepted.
		if (buffer == null)
			throw new NullPointerException("buffer");
		int length = buffer.length();
		if (start < 0)
			throw new IndexOutOfBoundsException(String.format("start(%1$d)<0", start));
		if (start > length)
			throw new IndexOutOfBoundsException(
					String.format("start(%1$d)>buffer.length(%2$d)", start, length));
		if (end < start)
			throw new IndexOutOfBoundsException(
					String.format("end(%1$d)<start(%2$d)", end, start));
		if (end > length)
			throw new IndexOutOfBoundsException(
					String.format("end(%1$d)>buffer.length(%2$d)", end, length));

		Parser parser = new Parser(buffer, start, end);
		List<OSGiClause> clauses = new LinkedList<OSGiClause>();
		List<String> tokens = new LinkedList<String>();
		Map<String, String> directives = new TreeMap<String, String>();
		Map<String, String[]> attributes = new TreeMap<String, String[]>();

		parser.skipSpace();
		while (parser.isMore()) {
			String token = parser.nextToken();
			parser.skipSpace();
			if (parser.isDone()) {
				tokens.add(token);
				break;
			}
			if (parser.isHeaderSep()) {
				parser.nextChar();
				parser.skipSpace();
				tokens.add(token);
				// Every value in the clause gets the same map instances, so changing one clause's
				// maps changes its siblings' maps too. Fresh maps are made for the next clause.
				while (tokens.size() > 0)
					clauses.add(
							new OSGiClause(tokens.remove(0), directives, attributes));
				directives = new TreeMap<String, String>();
				attributes = new TreeMap<String, String[]>();
				continue;
			}
			if (parser.isClauseSep()) {
				parser.nextChar();
				parser.skipSpace();
				tokens.add(token);
				continue;
			}
			if (parser.isDirectiveSep()) {
				// A directive or attribute needs at least one value before it, so "x:=1" on its
				// own fails.
				if (tokens.isEmpty())
					parser.fail();
				parser.nextChar();
				// The ':' must be followed at once by '=', so "x: =1" fails.
				if (parser.isDone() || !parser.isAttributeSep())
					parser.fail();
				parser.nextChar();
				parser.skipSpace();
				if (parser.isDone())
					parser.fail();
				String argument = parser.nextArgument();
				String directive = directives.get(token);
				// A directive may be repeated only with the same value.
				if (directive != null && !directive.equals(argument))
					parser.fail();
				directives.put(token, argument);
			} else if (parser.isAttributeSep()) {
				if (tokens.isEmpty())
					parser.fail();
				parser.nextChar();
				parser.skipSpace();
				if (parser.isDone())
					parser.fail();
				String argument = parser.nextArgument();
				String[] arguments = attributes.get(token);
				// A repeated attribute keeps every value, in input order.
				arguments = append(arguments, argument);
				attributes.put(token, arguments);
			} else
				parser.fail();
			// After an argument only the end, ',' or ';' may follow, so "a;x=1 y" fails.
			parser.skipSpace();
			if (parser.isDone())
				break;
			if (parser.isHeaderSep()) {
				parser.nextChar();
				parser.skipSpace();
				while (tokens.size() > 0)
					clauses.add(
							new OSGiClause(tokens.remove(0), directives, attributes));
				directives = new TreeMap<String, String>();
				attributes = new TreeMap<String, String[]>();
				continue;
			}
			// A value may still follow here, as in "a;x=1;b", and it then shares the clause's maps
			// with a.
			if (parser.isClauseSep()) {
				parser.nextChar();
				parser.skipSpace();
				continue;
			}
			parser.fail();
		}
		while (tokens.size() > 0)
			clauses.add(new OSGiClause(tokens.remove(0), directives, attributes));
		// The shared empty array is returned only when there are no clauses; otherwise toArray
		// allocates an array of the right size.
		return clauses.toArray(ARRAY);
	}

	/** @see #getValue() */
	private String value;

	/** @see #getDirectives() */
	private Map<String, String> directives;

	/** @see #getAttributes() */
	private Map<String, String[]> attributes;

	/** Creates a header clause. */
	private OSGiClause(String value,
			Map<String, String> directives,
			Map<String, String[]> attributes) {
		if (value == null)
			throw new NullPointerException("value");
		if (directives == null)
			throw new NullPointerException("directives");
		if (attributes == null)
			throw new NullPointerException("attributes");
		this.value = value;
		// The maps are stored as given, not copied, and the getters return them live.
		this.directives = directives;
		this.attributes = attributes;
	}

	/** Returns the clause value. */
	public String getValue() {
		return value;
	}

	/** Returns the directives. */
	public Map<String, String> getDirectives() {
		return directives;
	}

	/** Returns a directive. */
	public String getDirective(String directive) {
		return directives.get(directive);
	}

	/** Returns the attributes. */
	public Map<String, String[]> getAttributes() {
		return attributes;
	}

	/** Returns an attribute. */
	public String[] getAttributes(String attribute) {
		return attributes.get(attribute);
	}

	/** Returns an attribute. */
	public String getAttribute(String attribute) {
		String[] attributes = this.attributes.get(attribute);
		// Arrays built by parse always hold at least one value, so [0] is the first one given.
		return attributes != null ? attributes[0] : null;
	}

	/** Returns the header string for the clauses in this header. */
	public static String toString(OSGiClause[] header) {
		// An empty array gives "".
		StringBuilder b = new StringBuilder();
		for (OSGiClause clause : header) {
			if (b.length() > 0)
				b.append(',');
			b.append(clause);
		}
		return b.toString();
	}

	@Override
	public String toString() {
		// Directives are written before attributes, each in key order, so the output may reorder
		// the input. A multi-valued attribute is written as repeated key=value pairs, which parse
		// reads back into one array.
		StringBuilder b = new StringBuilder();
		b.append(value);
		for (Map.Entry<String, String> entry : directives.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			b.append(';');
			b.append(key);
			b.append(":=");
			appendArgument(b, value);
		}
		for (Map.Entry<String, String[]> entry : attributes.entrySet()) {
			String key = entry.getKey();
			String[] values = entry.getValue();
			for (String value : values) {
				b.append(';');
				b.append(key);
				b.append("=");
				appendArgument(b, value);
			}
		}
		return b.toString();
	}

	/** Appends an argument. */
	private void appendArgument(StringBuilder b, String value) {
		// The value is quoted if it contains whitespace, a quote, a backslash or any separator.
		// Inside quotes only '\\' and '"' get a backslash.
		int length = value.length();
		boolean quote = false;
		for (int i = 0; i < length; i++) {
			char c = value.charAt(i);
			switch (c) {
			case ' ':
			case '\t':
			case '\n':
			case '\r':
			case '\\':
			case '"':
			case ':':
			case ';':
			case '=':
			case ',':
				quote = true;
				break;
			}
			if (quote)
				break;
		}

		if (quote) {
			b.append('"');
			for (int i = 0; i < length; i++) {
				char c = value.charAt(i);
				switch (c) {
				case '\\':
				case '"':
					// Falls through: the backslash is added, then the character itself.
					b.append('\\');
				}
				b.append(c);
			}
			b.append('"');
		} else {
			b.append(value);
		}
	}

	private static String[] append(String[] array, String value) {
		if (array != null) {
			String[] grown = new String[array.length + 1];
			System.arraycopy(array, 0, grown, 0, array.length);
			grown[array.length] = value;
			array = grown;
		} else
			array = new String[] { value };
		return array;
	}

	/** OSGi manifest parser. */
	private static final class Parser {
		/** Not a character. */
		private static final char NAC = '\uffff';

		/** The character buffer. */
		private CharSequence buffer;

		/** The starting offset for parsing. */
		private int start;

		/** The ending offset for parsing. */
		private int end;

		/** The current offset. */
		private int pos;

		/** Constructs a parser. */
		public Parser(CharSequence buffer, int start, int end) {
			this.buffer = buffer;
			this.start = start;
			this.end = end;
			pos = start;
		}

		/** @return Returns the next token in the buffer. */
		public String nextToken() {
			int pos = this.pos;
			while (isMore()
					&& !(isSpace() || isHeaderSep() || isClauseSep()
							|| isDirectiveSep() || isAttributeSep()))
				this.pos++;
			// An empty token, as at a leading ',' or '=', fails.
			if (pos == this.pos)
				fail();
			return buffer.subSequence(pos, this.pos).toString();
		}

		/**
		 * @return Returns the next argument from the buffer acting as a value for
		 *         the attribute operator ('=') or the directive operator (':=').
		 */
		public String nextArgument() {
			int pos = this.pos;
			if (isMore() && isQuote()) {
				nextChar();

				/* Quoted string. */
				StringBuilder b = new StringBuilder();
				while (isMore()) {
					// A backslash takes the next character literally, so a\"b inside quotes yields
					// a"b.
					if (isEscape()) {
						nextChar();
						if (isMore())
							b.append(nextChar());
						continue;
					}
					if (isQuote()) {
						nextChar();
						break;
					}
					b.append(nextChar());
					continue;
				}
				return b.toString();
			} else {
				/* Unquoted string. */
				while (isMore()
						&& !(isSpace() || isHeaderSep() || isClauseSep()
								|| isDirectiveSep() || isAttributeSep()))
					this.pos++;
				if (pos == this.pos)
					fail();
				return buffer.subSequence(pos, this.pos).toString();
			}
		}

		/** Returns the current read character and advances the parser one place. */
		public char nextChar() {
			return pos < end ? buffer.charAt(pos++) : NAC;
		}

		/** Returns the current read character. */
		public char peekChar() {
			return pos < end ? buffer.charAt(pos) : NAC;
		}

		/** Skips whitespace. */
		public void skipSpace() {
			while (isSpace())
				nextChar();
		}

		/** Are there more characters in the buffer. */
		public boolean isMore() {
			return pos < end;
		}

		/** Are we done with the parser. */
		public boolean isDone() {
			// Always the opposite of isMore, since pos never passes end.
			return pos == end;
		}

		/** Is the character a blank value. */
		public boolean isSpace() {
			switch (peekChar()) {
			case ' ':
			case '\t':
			case '\n':
			case '\r':
				return true;
			default:
				return false;
			}
		}

		/** Is the character an escape character ('\\'). */
		public boolean isEscape() {
			return peekChar() == '\\';
		}

		/** Is the character a quotation character ('"'). */
		public boolean isQuote() {
			return peekChar() == '"';
		}

		/** Is the character a header separator character (','). */
		public boolean isHeaderSep() {
			return peekChar() == ',';
		}

		/** Is the character a clause separator character (';'). */
		public boolean isClauseSep() {
			return peekChar() == ';';
		}

		/** Is the character a directive operator (':'). */
		public boolean isDirectiveSep() {
			return peekChar() == ':';
		}

		/** Is the character an attribute operator ('='). */
		public boolean isAttributeSep() {
			return peekChar() == '=';
		}

		/**
		 * Fail parsing at the current offset.
		 * 
		 * @throws IllegalArgumentException describing the parsing error.
		 */
		public void fail() {
			// The message marks the current character: parse("a;=1") fails as "a;|>=<|1", and
			// parse("a;x=") fails as "a;x=|>".
			throw new IllegalArgumentException(toString());
		}

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			if (pos != end) {
				int pos = this.start;
				while (pos < this.pos)
					b.append(buffer.charAt(pos++));
				b.append("|>");
				b.append(buffer.charAt(pos++));
				b.append("<|");
				while (pos < end)
					b.append(buffer.charAt(pos++));
			} else {
				b.append(buffer, this.start, this.end);
				b.append("|>");
			}
			return b.toString();
		}
	}

}
