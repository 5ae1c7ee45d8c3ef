package com.tibco.neo.launch.model;

import com.tibco.neo.launch.LaunchException;

/**
 * A Version consists of 3 component: major, minor, micro numeric and qualifier String.
 * 
 * Version : <major> [ '.' <minor> [ '.' <micro> [ '.' <qualifier> ]]]
 * <major> := unsigned integer
 * <minor> := unsigned integer
 * <micro> := unsigned integer
 * <qualifier> := ("_" | "-" | alphanumeric)+
 */
public class Version implements Cloneable, Comparable<Version> {
    /**
     * The minimum Version, 0.0.0 with an empty qualifier.
     */
    public static final Version MIN = new Version();

    /**
     * The maximum Version, 2147483647.2147483647.2147483647 with an empty
     * qualifier.
     */
    public static final Version MAX = new Version(Integer.MAX_VALUE,
                                                  Integer.MAX_VALUE,
                                                  Integer.MAX_VALUE);

    /**
     * Constructs the Version 0.0.0 with an empty qualifier.
     */
    public Version() {
        this(0, 0, 0, null);
    }

    /**
     * Constructs a Version whose major component is the given value and the
     * minor and micro components are zero.
     * 
     * @param major The major component of the Version.
     * 
     * @throws LaunchException If the input value is not in the range of
     *         zero to Integer.MAX_VALUE inclusive.
     */
    public Version(int major) {
        this(major, 0, 0, null);
    }

    /**
     * Constructs a Version whose major and minor components are
     * the given values and the micro component is zero.
     * 
     * @param major The major component of the Version.
     * 
     * @param minor The minor component of the Version.
     * 
     * @throws LaunchException If any of the input values are not in the range of
     *         zero to Integer.MAX_VALUE inclusive.
     */
    public Version(int major, int minor) {
        this(major, minor, 0, null);
    }

    /**
     * Constructs a Version whose major, minor, and micro components are
     * the given values.
     * 
     * @param major The major component of the Version.
     * 
     * @param minor The minor component of the Version.
     * 
     * @param micro The micro component of the Version.
     * 
     * @throws LaunchException If any of the input values are not in the range of
     *         zero to Integer.MAX_VALUE inclusive.
     */
    public Version(int major, int minor, int micro) {
        this(major, minor, micro, null);
    }

    /**
     * Constructs a Version whose major, minor, micro and qualifier components are
     * the given values.
     * 
     * @param major The major component of the Version.
     * 
     * @param minor The minor component of the Version.
     * 
     * @param micro The micro component of the Version.
     * 
     * @param qualifier The qualifier component of the Version.
     * 
     * @throws LaunchException If any of the input values are not in the range of
     *         zero to Integer.MAX_VALUE inclusive.  If qualifier contains
     *         invalid characters.
     */
    public Version(int major, int minor, int micro, String qualifier) {
        // Components are never negative, which compareTo relies on when it subtracts them; each
        // check reports the rejected value.
        if (major < 0) {
            throw(new LaunchException(Res.format(Res.VERSION_NEGATIVE_MAJOR_ERROR, major)));
        }
        if (minor < 0) {
            throw(new LaunchException(Res.format(Res.VERSION_NEGATIVE_MINOR_ERROR, minor)));
        }
        if (micro < 0) {
            throw(new LaunchException(Res.format(Res.VERSION_NEGATIVE_MICRO_ERROR, micro)));
        }
        // A null qualifier becomes the empty string, so qualifier is never null and equals,
        // compareTo and toString read it without a null check.
        if (qualifier == null) {
            qualifier = "";
        }
        int qualifierLen = qualifier.length();
        // Every character is checked; the message carries the qualifier and the index of the first
        // rejected character.
        for (int i = 0; i < qualifierLen; i++) {
            if (!Parser.isAlphaNumDashUnderscore(qualifier.charAt(i))) {
                throw(new LaunchException(Res.format(Res.VERSION_ILLEGAL_QUALIFIER_ERROR,
                                                     qualifier,
                                                     i)));
            }
        }
        this.major = major;
        this.minor = minor;
        this.micro = micro;
        this.qualifier = qualifier;
    }

    /**
     * Constructs a Version with the specified value.
     * 
     * @param value The value to parse.
     */
    public Version(String value) {
        this(value, 0);
    }

    /**
     * Constructs a Version with the specified value, start index.
     * 
     * @param value The value to parse.
     * 
     * @param start The start position in the input value.
     */
    public Version(String value, int start) {
        // A null value gives an end of 0, so nothing is parsed and the result is 0.0.0.
        this(value, start, value != null ? value.length() : 0);
    }

    /**
     * Constructs a Version with the specified value, start and end indices.
     * 
     * @param value The value to parse.
     * 
     * @param start The start position in the input value.
     * 
     * @param end The end position in the input value.
     */
    public Version(String value, int start, int end) {
        // this() first sets 0.0.0 with an empty qualifier, so parse adds digits to zeroed fields
        // and any part missing from the text keeps its default.
        this();
        parse(value, start, end);
    }

    /**
     * Returns the major component of the Version.
     * 
     * @return the major component of the Version.
     */
    public int getMajor() {
        return (major);
    }

    /**
     * Returns the minor component of the Version.
     * 
     * @return the minor component of the Version.
     */
    public int getMinor() {
        return (minor);
    }

    /**
     * Returns the micro component of the Version.
     * 
     * @return the micro component of the Version.
     */
    public int getMicro() {
        return (micro);
    }

    /**
     * Returns a string containing characters from the ranges
     * a-z, A-Z, 0-9, '_', and '-' to describe the Version.
     * 
     * @return a string that describes the Version.
     */
    public String getQualifier() {
        return (qualifier);
    }

    /**
     * Returns a new Version identical to this with the specified
     * major component.
     * 
     * @param major The major component of the Version.
     * 
     * @return a Version identical to this with the specified
     *         major component.
     */
    public Version setMajor(int major) {
        // Each setter goes through the four-argument constructor, so the new value is validated
        // the same way and this instance is left unchanged.
        return (new Version(major, minor, micro, qualifier));
    }

    /**
     * Returns a new Version identical to this with the specified
     * minor component.
     * 
     * @param minor The minor component of the Version.
     * 
     * @return a Version identical to this with the specified
     *         minor component.
     */
    public Version setMinor(int minor) {
        return (new Version(major, minor, micro, qualifier));
    }

    /**
     * Returns a new Version identical to this with the specified
     * micro component.
     * 
     * @param micro The micro component of the Version.
     * 
     * @return a Version identical to this with the specified
     *         micro component.
     */
    public Version setMicro(int micro) {
        return (new Version(major, minor, micro, qualifier));
    }

    /**
     * Returns a new Version identical to this with the specified
     * qualifier component.
     * 
     * @param qualifier The qualifier component of the Version.
     * 
     * @return a Version identical to this with the specified
     *         qualifier component.
     */
    public Version setQualifier(String qualifier) {
        return (new Version(major, minor, micro, qualifier));
    }

    /**
     * Returns this Version as a Object.  Since a Version is immutable,
     * this returns this Version.
     */
    @Override
    public Object clone() {
        return (this);
    }

    /**
     * Returns true if the specified object is identical to this Version.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return (true);
        }
        if (object instanceof Version) {
            Version version = (Version) object;
            if (version.major != this.major) {
                return (false);
            }
            if (version.minor != this.minor) {
                return (false);
            }
            if (version.micro != this.micro) {
                return (false);
            }
            return (version.qualifier.equals(this.qualifier));
        }
        return (false);
    }

    /**
     * Returns true if this Version is greater than the specified Version.
     * 
     * @param version The Version to compare.
     * 
     * @return true if this Version is greater than the specified Version;
     *         otherwise false.
     */
    public boolean greaterThan(Version version) {
        if (compareTo(version) > 0) {
            return (true);
        }
        return (false);
    }

    /**
     * Returns true if this Version is greater than or equal to the specified Version.
     * 
     * @param version The Version to compare.
     * 
     * @return true if this Version is greater than or equal to the specified Version;
     *         otherwise false.
     */
    public boolean greaterThanOrEqualTo(Version version) {
        return (compareTo(version) >= 0);
    }

    /**
     * Returns true if this Version is less than the specified Version.
     * 
     * @param version The Version to compare.
     * 
     * @return true if this Version is less than the specified Version;
     *         otherwise false.
     */
    public boolean lessThan(Version version) {
        if (compareTo(version) < 0) {
            return (true);
        }
        return (false);
    }

    /**
     * Returns true if this Version is less than or equal to the specified Version.
     * 
     * @param version The Version to compare.
     * 
     * @return true if this Version is less than or equal to the specified Version;
     *         otherwise false.
     */
    public boolean lessThanOrEqualTo(Version version) {
        return (compareTo(version) <= 0);
    }

    /**
     * Compares this Version with the specified Version.
     * 
     * @param version The Version to compare.
     * 
     * @return a negative integer, zero, or a positive integer
     *         as the specified Version is greater than, equal to,
     *         or less than this Version.
     */
    public int compareTo(Version version) {
        // A null argument compares as MIN, so 0.0.0 with an empty qualifier compares equal to null
        // and every other Version compares greater.
        if (version == null) {
            version = MIN;
        }
        int comp;
        // Both components are at least zero, so the difference fits in an int and keeps its sign;
        // 2147483647 - 0 stays positive.
        if ((comp = this.major - version.major) != 0) {
            return (comp);
        }
        if ((comp = this.minor - version.minor) != 0) {
            return (comp);
        }
        if ((comp = this.micro - version.micro) != 0) {
            return (comp);
        }
        // Qualifiers compare as plain strings. The empty qualifier sorts first, so 1.0.0 <
        // 1.0.0.a, and "10" sorts before "9".
        return (this.qualifier.compareTo(version.qualifier));
    }

    /**
     * Returns a hash code value of this Version.
     * 
     * @return The hash code of this Version.
     */
    @Override
    public int hashCode() {
        // Equal versions produce the same string, so they also produce the same hash.
        return (toString().hashCode());
    }

    /**
     * Returns a string representation of this Version.
     * 
     * @return The string representation version.
     */
    @Override
    public synchronized String toString() {
        // The string is built on the first call and then reused, and it is never cleared. The
        // String constructors finish parse before the object is returned.
        if (cachedString == null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(major);
            stringBuilder.append('.');
            stringBuilder.append(minor);
            stringBuilder.append('.');
            stringBuilder.append(micro);
            // An empty qualifier is omitted. Minor and micro always print, so new Version(1)
            // prints "1.0.0".
            if (qualifier.length() > 0) {
                stringBuilder.append('.');
                stringBuilder.append(qualifier);
            }
            cachedString = stringBuilder.toString();
        }
        return (cachedString);
    }

    /**
     * Parses a the value of this Version from an input value.
     * 
     * @param value The version string to parse.
     * 
     * @param start Starting position of version string.
     * 
     * @param end Ending position of version string.
     * 
     * @return The position of the first character not parsed.
     */
    int parse(String value, int start, int end) {
        value = Parser.validateString(value);
        end = Parser.validateEnd(value, end);
        start = Parser.validateStart(start, end);
        // Only leading spaces are skipped here. Trailing characters are left for the caller.
        while ((start < end) && (value.charAt(start) == ' ')) {
            start++; // skip leading spaces
        }
        // Empty or all-space input leaves 0.0.0 and returns end.
        if (start < end) {
            if (Parser.isNum(value.charAt(start)) == false) {
                throw(new LaunchException(Res.format(Res.VERSION_ILLEGAL_MAJOR_ERROR,
                                                    Parser.formatLocation(value, start))));
            }
            while ((start < end) && Parser.isNum(value.charAt(start))) {
                // Decimal accumulation: for "12" major goes 0, then 1, then 12.
                if (major > (Integer.MAX_VALUE - (value.charAt(start) - '0')) / 10) {
                    throw(new LaunchException(Res.format(Res.VERSION_ILLEGAL_MAJOR_ERROR,
                                                         Parser.formatLocation(value, start))));
                }
                major = (10 * major) + value.charAt(start++) - '0';
            }
            // Each later part is optional. Parsing stops at the first character that does not
            // continue the grammar, so "1.2]" stops at the ']'.
            if ((start < end) && (value.charAt(start) == '.')) {
                start++;
                // A '.' must be followed by at least one digit.
                if ((start >= end) || (Parser.isNum(value.charAt(start)) == false)) {
                    throw(new LaunchException(Res.format(Res.VERSION_ILLEGAL_MINOR_ERROR,
                                                         Parser.formatLocation(value, start))));
                }
                while ((start < end) && Parser.isNum(value.charAt(start))) {
                    if (minor > (Integer.MAX_VALUE - (value.charAt(start) - '0')) / 10) {
                        throw(new LaunchException(Res.format(Res.VERSION_ILLEGAL_MINOR_ERROR,
                                                             Parser.formatLocation(value, start))));
                    }
                    minor = (10 * minor) + value.charAt(start++) - '0';
                }
                if ((start < end) && (value.charAt(start) == '.')) {
                    start++;
                    if ((start >= end) || (Parser.isNum(value.charAt(start)) == false)) {
                        throw(new LaunchException(Res.format(Res.VERSION_ILLEGAL_MICRO_ERROR,
                                                             Parser.formatLocation(value,
                                                                                   start))));
                    }
                    while ((start < end) && Parser.isNum(value.charAt(start))) {
                        if (micro > (Integer.MAX_VALUE - (value.charAt(start) - '0')) / 10) {
                            throw(new LaunchException(Res.format(Res.VERSION_ILLEGAL_MICRO_ERROR,
                                                                 Parser.formatLocation(value,
                                                                                       start))));
                        }
                        micro = (10 * micro) + value.charAt(start++) - '0';
                    }
                    if ((start < end) && (value.charAt(start) == '.')) {
                        start++;
                        // A qualifier needs at least one character after its '.'.
                        if ((start >= end) || (Parser.isAlphaNumDashUnderscore(value.charAt(start)) == false)) {
                            throw(new LaunchException(Res.format(Res.VERSION_ILLEGAL_QUALIFIER_ERROR,
                                                                 Parser.formatLocation(value,
                                                                                       start))));
                        }
                        int qualifierPos = start;
                        while ((start < end) && Parser.isAlphaNumDashUnderscore(value.charAt(start))) {
                            start++;
                        }
                        // For "1.2.3.beta]" the qualifier is "beta" and the returned position is
                        // that of the ']'.
                        qualifier = value.substring(qualifierPos,
                                                    start);
                    }
                }
            }
        }
        // Callers such as VersionRange.parse continue from this position.
        return (start);
    }

    /**
     * These fields are not final because parse fills them in after this() has run.
     */
    private int major;
    private int minor;
    private int micro;
    private String qualifier;
    private String cachedString;
}
