package com.tibco.neo.launch.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A parsed OSGi header.
 *
 */
public class Header {

	private static final List<Clause> EMPTY_CLAUSES = Collections
			.unmodifiableList(new ArrayList<Clause>());

	private List<Clause> clauseList;

	private String stringValue;

	/**
	 * Constructs a header with no clauses.
	 */
	public Header() {
		clauseList = EMPTY_CLAUSES;
	}

	/**
	 * Constructs a Header with the Clauses supplied in the array.
	 * 
	 * @param clauses
	 *            The array of Clauses contained in this Header.
	 */
	public Header(Clause... clauses) {
		// A null array and null elements are skipped. The resulting list is trimmed and
		// unmodifiable.
		clauseList = new ArrayList<Clause>();
		int length = clauses != null ? clauses.length : 0;
		for (int i = 0; i < length; i++) {
			if (clauses[i] != null) {
				clauseList.add(clauses[i]);
			}
		}
		((ArrayList<Clause>) clauseList).trimToSize();
		clauseList = Collections.unmodifiableList(clauseList);
	}

	/**
	 * Constructs a Header by parsing the supplied header string starting at the
	 * beginning of the string.
	 * 
	 * @param s
	 *            The String to parse.
	 */
	public Header(String s) {
		this(s, 0);
	}

	/**
	 * Constructs a Header by parsing the supplied header string starting at the
	 * specified offset.
	 * 
	 * @param s
	 *            The String to parse.
	 * @param offset
	 *            The offset into the String to start parsing.
	 */
	public Header(String s, int offset) {
		// A null string gives an end index of 0.
		this(s, offset, (s != null) ? s.length() : 0);
	}

	/**
	 * Constructs a Header by parsing the supplied header string starting at the
	 * specified offset and ending at the specified end index.
	 * 
	 * @param s
	 *            The String to parse.
	 * @param offset
	 *            The offset into the String to start parsing.
	 * @param last
	 *            The end index in the String to parse.
	 */
	public Header(String s, int offset, int last) {
		parse(s, offset, last);
	}

	/**
	 * Returns the offset where parsing stopped. Clauses are separated by commas, and a run of
	 * commas counts as one separator, so "a,,b" gives two clauses.
	 */
	int parse(String s, int offset, int last) {
		List<Clause> clauses = null;
		try {
			s = Parser.validateString(s);
			last = Parser.validateEnd(s, last);
			offset = Parser.validateStart(offset, last);
			while (true) {
				Clause c = new Clause();
				offset = c.parse(s, offset, last);
				if (clauses == null) {
					clauses = new ArrayList<Clause>();
				}
				clauses.add(c);
				// The loop ends only when a clause ends exactly at last.
				if (offset == last) {
					// everything has been parsed
					break;
				}
				while (offset < last && s.charAt(offset) == ',') {
					offset++;
				}
				if (offset < last && s.charAt(offset) == ',') {
					offset++;
				}
			}
			return offset;
		} finally {
			// Runs even if parsing throws, so clauseList is never left null. It keeps the clauses
			// parsed before the failure, or the shared empty list when there were none.
			if (clauses != null) {
				this.clauseList = new ArrayList<Clause>(clauses.size());
				this.clauseList.addAll(clauses);
				this.clauseList = Collections.unmodifiableList(clauses);
			} else {
				this.clauseList = EMPTY_CLAUSES;
			}
		}
	}

	/**
	 * Returns the Clauses contained in this Header.
	 * 
	 * @return The Clauses contained in this Header.
	 */
	public List<Clause> getClauses() {
		return clauseList;
	}

	/**
	 * Returns a string representation of this Header.
	 * 
	 * @return A string representation of this Header.
	 */
	public String toString() {
		// Cached on first call. The form is the clauses joined by commas with no spaces.
		if (stringValue == null) {
			StringBuffer sb = new StringBuffer();
			if (clauseList != null) {
				for (Clause c : clauseList) {
					if (sb.length() > 0) {
						sb.append(',');
					}
					sb.append(c);
				}
			}
			stringValue = sb.toString();
		}
		return stringValue;
	}

}
