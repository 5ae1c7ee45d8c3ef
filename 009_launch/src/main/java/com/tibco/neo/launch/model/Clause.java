package com.tibco.neo.launch.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manifest header clause.
 */
@SuppressWarnings("restriction")
public class Clause {

    /** Attributes. */
    private Map<String, List<String>> attributes;

    /** Directives. */
    private Map<String, List<String>> directives;

    /** Values. */
    private List<String> values;

    /** String value. */
    private String stringValue;

    /**
     * Constructor.
     * 
     * @param values
     *            Values.
     * @param attributes
     *            Attributes.
     * @param directives
     *            Directives.
     */
    Clause(List<String> values, Map<String, List<String>> attributes,
            Map<String, List<String>> directives) {
        // The maps and list are stored as given, without the unmodifiable wrapping that parse
        // applies.
        this.attributes = attributes;
        this.directives = directives;
        this.values = values;
    }

    /**
     * Constructor.
     */
    public Clause() {
        attributes = Collections.emptyMap();
        directives = Collections.emptyMap();
        values = Collections.emptyList();
    }

    /**
     * Constructor.
     * 
     * @param s
     *            String clause.
     */
    public Clause(String s) {
        this(s, 0);
    }

    /**
     * Constructor.
     * 
     * @param s
     *            Clause.
     * @param offset
     *            Offset.
     */
    public Clause(String s, int offset) {
        // A null string passes 0 as the end offset.
        this(s, offset, (s != null) ? s.length() : 0);
    }

    /**
     * Constructor.
     * 
     * @param s
     *            Clause.
     * @param offset
     *            Offset.
     * @param eoc
     *            End offset.
     */
    public Clause(String s, int offset, int eoc) {
        // Fields are set by parse even when it throws, through its finally block.
        parse(s, offset, eoc);
    }

    /**
     * Parse the clause.
     * 
     * @param s
     *            String clause.
     * @param offset
     *            Offset.
     * @param eoc
     *            End offset.
     * @return Offset where parsing stopped.
     */
    @SuppressWarnings("unchecked")
    int parse(String s, int offset, int eoc) {
        Map<String, List<String>> a = null;
        Map<String, List<String>> d = null;
        List<String> v = null;
        try {
            // Check parameters
            s = Parser.validateString(s);
            eoc = Parser.validateEnd(s, eoc);
            offset = Parser.validateStart(offset, eoc);

            // Values, attributes, and directives
            while (offset < eoc) {
                // Get key
                int soc = skipSpaces(s, offset, eoc);
                offset = soc;
                // The key ends at the first of ",;:=" or at the end offset.
                int eok = findDelimiter(offset, s, soc, eoc, ",;:=");
                String key = trimmedSubstring(eok, s, soc, eoc);
                // A blank key, e.g. the second one in "a;;b", is a parse error.
                if (key == null) {
                    throw new ParseException(Res
                            .format(Res.CLAUSE_UNEXPECTED_END_ERROR), s, soc,
                            eoc);
                }

                // Get separator
                offset = skipSpaces(s, eok, eoc);
                // Reaching the end offset is treated like a ',' that closes the clause.
                char separator = (offset < eoc) ? s.charAt(offset) : ',';

                // Check if separator ends a plain value (, or ;) or starts an
                // assignment (= or :=)
                switch (separator) {
                case ',':
                case ';':
                    if (v == null) {
                        v = new ArrayList<String>();
                    }
                    v.add(key);
                    // ',' closes the clause, leaving offset on the comma for the caller; ';' is
                    // skipped and parsing goes on.
                    if (separator == ',')
                        break;
                    offset++;
                    continue;
                case ':':
                case '=':
                default:
                    boolean directive = (separator == ':');
                    // For ':' the offset moves past it and the next character must be '='; for '='
                    // this only confirms the current character. Either way offset ends on the '='.
                    if (directive && (++offset >= eoc)
                            || (s.charAt(offset) != '=')) {
                        throw new ParseException(Res
                                .format(Res.CLAUSE_MALFORMED_DIRECTIVE_ERROR),
                                s, soc, eoc);
                    }

                    // Get value
                    int soev = skipSpaces(s, ++offset, eoc);
                    offset = soev;
                    // An unquoted value ends at ',' or ';'; a quoted one ends just past its
                    // closing quote.
                    int eov = scanValue(offset, s, soev, eoc, ",;");
                    String value = trimmedSubstring(eov, s, soev, eoc);
                    // An empty value, e.g. "x=", "x=;" or "x=\"\"", is a parse error.
                    if (value == null) {
                        if (directive) {
                            throw new ParseException(
                                    Res
                                            .format(Res.CLAUSE_UNEXPECTED_END_OF_DIRECTIVE_ERROR),
                                    s, soev, eoc);
                        } else {
                            throw new ParseException(
                                    Res
                                            .format(Res.CLAUSE_UNEXPECTED_END_OF_ATTRIBUTE_ERROR),
                                    s, soev, eoc);
                        }
                    }

                    // Set directive or attribute
                    if (directive) {
                        if (d == null) {
                            d = new HashMap<String, List<String>>();
                        }
                        List<String> list = d.get(key);
                        if (list == null) {
                            list = new ArrayList<String>();
                            d.put(key, list);
                        }
                        // Repeated keys collect their values in input order; getDirective returns
                        // the first.
                        list.add(value);
                    } else {
                        if (a == null) {
                            a = new HashMap<String, List<String>>();
                        }
                        List<String> list = a.get(key);
                        if (list == null) {
                            list = new ArrayList<String>();
                            a.put(key, list);
                        }
                        // Repeated keys collect their values in input order; getAttribute returns
                        // the first.
                        list.add(value);
                    }

                    // Get separator
                    offset = skipSpaces(s, eov, eoc);

                    // A following ';' starts the next parameter; a ',' or the end offset closes
                    // the clause.
                    if ((offset < eoc) && (s.charAt(offset) != ',')) {
                        offset++;
                        continue;
                    }
                }
                break;
            }
            // Offset of the ',' that closed the clause, or the end offset, so the caller can
            // resume after it.
            return offset;
        } finally {
            // Runs on success and on a ParseException, so a failed parse still leaves the parts
            // read before the error, wrapped as read-only.
            if (a != null) {
                attributes = new HashMap<String, List<String>>();
                Set<Map.Entry<String, List<String>>> attributeSet = a.entrySet();
                for (Map.Entry<String, List<String>> entry : attributeSet) {
                    List<String> value = entry.getValue();
                    ((ArrayList) value).trimToSize();
                    attributes.put(entry.getKey(), Collections
                            .unmodifiableList(value));
                }
                attributes = Collections.unmodifiableMap(attributes);
            } else {
                attributes = Collections.emptyMap();
            }
            if (d != null) {
                directives = new HashMap<String, List<String>>();
                for (Map.Entry<String, List<String>> entry : d.entrySet()) {
                    List<String> value = entry.getValue();
                    ((ArrayList) value).trimToSize();
                    directives.put(entry.getKey(), Collections
                            .unmodifiableList(value));
                }
                directives = Collections.unmodifiableMap(directives);
            } else {
                directives = Collections.emptyMap();
            }
            if (v != null) {
                // Copied so later changes to v cannot reach the stored list.
                values = new ArrayList<String>(v.size());
                values.addAll(v);
                values = Collections.unmodifiableList(values);
            } else {
                values = Collections.emptyList();
            }
        }
    }

    /**
     * Skip white space.
     * 
     * @param s
     *            String to skip white space.
     * @param offset
     *            Offset.
     * @param eoc
     *            End offset.
     * @return Non-whitespace offset.
     */
    private int skipSpaces(String s, int offset, int eoc) {
        // Only ' ' is skipped; tabs and other white space stay part of keys and values.
        while ((offset < eoc) && (s.charAt(offset) == ' ')) {
            offset++;
        }
        return offset;
    }

    /**
     * Get trimmed substring.
     * 
     * @param eos
     *            End offset.
     * @param s
     *            String.
     * @param soc
     *            Start offset.
     * @param eoc
     *            End offset.
     * @return Trimmed substring.
     */
    private String trimmedSubstring(int eos, String s, int soc, int eoc) {
        boolean trim = true;
        // A leading quote is dropped and eos steps back over the closing quote; e.g. "\"a b\""
        // with soc 0 and eos 5 gives "a b". When eos was one past eoc (an unterminated quote),
        // stepping back lands on eoc and the text is kept untrimmed.
        if ((eos > soc) && (s.charAt(soc) == '"')) {
            soc++;
            trim = (--eos != eoc);
        }
        if (trim) {
            while ((eos > soc) && (s.charAt(eos - 1) == ' ')) {
                eos--;
            }
        }
        // Blank text gives null, which callers report as a missing key or value.
        return (eos > soc) ? s.substring(soc, eos) : null;
    }

    /**
     * Find parameter key or value delimiter.
     * 
     * @param offset
     *            Start offset.
     * @param s
     *            String.
     * @param soc
     *            Start offset.
     * @param eoc
     *            End offset.
     * @param delimiters
     *            Key or value delimiters.
     * @return Delimiter offset.
     */
    private int findDelimiter(int offset, String s, int soc, int eoc,
            String delimiters) {
        while (offset < eoc) {
            if (delimiters.indexOf(s.charAt(offset)) != -1)
                break;
            offset++;
        }
        return offset;
    }

    /**
     * Scan parameter value past delimiters.
     * 
     * @param offset
     *            Start offset.
     * @param s
     *            String.
     * @param soc
     *            Start offset.
     * @param eoc
     *            End offset.
     * @param delimiters
     *            Key or value delimiters.
     * @return Delimiter offset.
     */
    private int scanValue(int offset, String s, int soc, int eoc,
            String delimiters) {
        // Inside quotes ',' and ';' are part of the value.
        if ((offset < eoc) && (s.charAt(offset) == '"')) {
            offset++;
            boolean slashFound = false;
            while (offset < eoc) {
                switch (s.charAt(offset)) {
                case '\\':
                    // If an escaped '\' is encountered (i.e., '\\') then don't
                    // check
                    // the next char.
                    slashFound = (slashFound) ? false : true;
                    break;
                case '"':
                    // A quote after a single '\' does not end the value; it falls through and is
                    // kept as text, with the '\' still in place.
                    if (!slashFound) {
                        return offset + 1;
                    }
                default:
                    slashFound = false;
                    break;
                }
                offset++;
            }
            // An unterminated quote returns one past eoc, which trimmedSubstring uses to keep the
            // remaining text.
            offset++;
        } else {
            offset = findDelimiter(offset, s, soc, eoc, delimiters);
        }
        return offset;
    }

    /**
     * Get attribute.
     * 
     * @param name
     *            Name.
     * @return Attribute.
     */
    public String getAttribute(String name) {
        List<String> list = attributes.get(name);
        // Only the first value of a repeated attribute; null when the key is absent.
        return (list != null) && (list.size() > 0) ? list.get(0) : null;
    }

    /**
     * Get attributes.
     * 
     * @param key
     *            Key.
     * @return Attributes.
     */
    public List<String> getAttributes(String key) {
        // Null when the key is absent.
        return attributes.get(key);
    }

    /**
     * Get attributes.
     * 
     * @return Attributes.
     */
    public Map<String, List<String>> getAttributes() {
        return attributes;
    }

    /**
     * Get directive.
     * 
     * @param name
     *            Name.
     * @return Directive.
     */
    public String getDirective(String name) {
        List<String> list = directives.get(name);
        return (list != null) && (list.size() > 0) ? list.get(0) : null;
    }

    /**
     * Get directives.
     * 
     * @param key
     *            Key.
     * @return Directives.
     */
    public List<String> getDirectives(String key) {
        // Null when the key is absent.
        return directives.get(key);
    }

    /**
     * Get directives.
     * 
     * @return Directives.
     */
    public Map<String, List<String>> getDirectives() {
        return directives;
    }

    /**
     * Get values.
     * 
     * @return Values.
     */
    public List<String> getValues() {
        return values;
    }

    /**
     * Equals checking.
     * 
     * @param obj
     *            Object to equate.
     * @return <code>true</code> if the obj is equivalent.
     */
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof Clause) {
            // Compared by the canonical string, so parameter order in the input does not matter,
            // e.g. "a;x=1;y=2" equals "a;y=2;x=1"; value order does.
            return ((obj.toString().equals(toString())));
        }
        return false;
    }

    /**
     * Get Hash code.
     * 
     * @return Hash code.
     */
    public int hashCode() {
        // Derived from the same string as equals, keeping the two consistent.
        return toString().hashCode();
    }

    /**
     * Convert to String.
     * 
     * @return String.
     */
    @Override
	public synchronized String toString() {
        // Built once and cached.
        if (stringValue == null) {
            StringBuilder sb = new StringBuilder();

            // Add values.
            for (String value : values) {
                // Insert ';' where appropriate.
                if (sb.length() > 0) {
                    sb.append(';');
                }
                sb.append(value);
            }

            // Add attributes.
            String[] attributeKeys = attributes.keySet().toArray(
                    new String[attributes.size()]);
            // Sorted keys make the string independent of HashMap iteration order.
            Arrays.sort(attributeKeys);
            for (int keyIdx = 0; keyIdx < attributeKeys.length; keyIdx++) {
                String key = attributeKeys[keyIdx];
                List<String> values = attributes.get(key);
                int size = values.size();
                for (int valIdx = 0; valIdx < size; valIdx++) {
                    // Insert ';' where appropriate.
                    if (sb.length() > 0) {
                        sb.append(";");
                    }
                    sb.append(key).append("=");

                    String value = values.get(valIdx);
                    // Check to see if we need to insert '"'.
                    if ((value.indexOf(',') >= 0) || (value.indexOf(';') >= 0)) {
                        sb.append("\"").append(value).append("\"");
                    } else {
                        sb.append(value);
                    }
                }
            }

            // Add directives.
            String[] directiveKeys = directives.keySet().toArray(
                    new String[directives.size()]);
            Arrays.sort(directiveKeys);
            for (int keyIdx = 0; keyIdx < directiveKeys.length; keyIdx++) {
                String key = directiveKeys[keyIdx];
                List<String> values = directives.get(key);
                int size = values.size();
                for (int valIdx = 0; valIdx < size; valIdx++) {
                    // Insert ';' where appropriate.
                    if (sb.length() > 0) {
                        sb.append(";");
                    }
                    sb.append(key).append(":=");

                    String value = values.get(valIdx);
                    // Check to see if we need to insert '"'.
                    if ((value.indexOf(',') >= 0) || (value.indexOf(';') >= 0)) {
                        sb.append("\"").append(value).append("\"");
                    } else {
                        sb.append(value);
                    }
                }
            }

            stringValue = sb.toString();
        }

        return stringValue;
    }
}
