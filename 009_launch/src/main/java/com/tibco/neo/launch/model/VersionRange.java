package com.tibco.neo.launch.model;

import com.tibco.neo.launch.LaunchException;

/**
 * A version range is a range of version values.  Value ranges
 * should not include any trailing spaces.
 * 
 * Version-range: <version> | ( "(" | "[" ) <version> "," <version> ( ")" | "]" )
 */
public class VersionRange implements Cloneable {
    /**
     * The maximum Version Range, 0.0.0 to 2147483647.2147483647.2147483647.
     */
    public static final VersionRange DEFAULT = new VersionRange();

    /**
     * Constructs a VersionRange from Version.MIN to Version.MAX, both inclusive.
     */
    public VersionRange() {
        // This is the widest range, [0.0.0, MAX], and it is the starting state before any parse.
        this(Version.MIN, false, Version.MAX, false);
    }

    /**
     * Constructs a VersionRange from the specified Version minimum up to Version.MAX,
     * both inclusive.
     * 
     * @param minimum The minimum Version component of the range.
     */
    public VersionRange(Version minimum) {
        this(minimum, false, Version.MAX, false);
    }

    /**
     * Constructs a VersionRange with the specified Version minimum and exclusive
     * minimum constraint, up to Version.MAX inclusive.
     * 
     * @param minimum The minimum Version component of the range.
     * 
     * @param minimumExclusive A flag indicating whether or not the minimum Version should
     * be excluded from the range.
     */
    public VersionRange(Version minimum,
                        boolean minimumExclusive) {
        this(minimum, minimumExclusive, Version.MAX, false);
    }

    /**
     * Constructs a VersionRange with the specified Version minimum, maximum and exclusive
     * minimum and maximum constraint.
     * 
     * @param minimum The minimum Version component of the range.
     * 
     * @param minimumExclusive A flag indicating whether or not the minimum Version should
     * be excluded from the range.
     * 
     * @param maximum The maximum Version component of the range.
     * 
     * @param maximumExclusive A flag indicating whether or not the maximum Version should
     * be excluded from the range.
     */
    public VersionRange(Version minimum,
                        boolean minimumExclusive,
                        Version maximum,
                        boolean maximumExclusive) {
        // Null bounds are replaced here, so minimum and maximum are never null afterwards.
        if (minimum == null) {
            minimum = Version.MIN;
        }
        if (maximum == null) {
            maximum = Version.MAX;
        }
        // The order of the bounds is not checked. A minimum above the maximum is stored as given,
        // and isEmpty reports it as empty.
        this.minimum = minimum;
        this.minimumExclusive = minimumExclusive;
        this.maximum = maximum;
        this.maximumExclusive = maximumExclusive;
    }

    /**
     * Constructs a VersionRange with the specified value.
     * 
     * @param value The value to parse.
     */
    public VersionRange(String value) {
        this();
        parse(value, 0, value != null ? value.length() : 0);
    }

    /**
     * Constructs a VersionRange with the specified value and start index.
     * 
     * @param value The value to parse.
     * 
     * @param start The start position in the value.
     */
    public VersionRange(String value,
                        int start) {
        this();
        parse(value,
              start,
              value != null ? value.length() : 0);
    }

    /**
     * Constructs a VersionRange with the specified value, start and end index.
     * 
     * @param value The value to parse.
     * 
     * @param start The start position in the value.
     * 
     * @param end The end position in the value.
     */
    public VersionRange(String value,
                        int start,
                        int end) {
        this();
        parse(value, start, end);
    }

    /**
     * Returns the minimum Version in this range.
     * 
     * @return the minimum Version in this range.
     */
    public Version getMinimum() {
        return (minimum);
    }

    /**
     * Returns the exclusive minimum constraint state.
     * 
     * @return the exclusive minimum constraint state.
     */
    public boolean isMinimumExclusive() {
        return (minimumExclusive);
    }

    /**
     * Returns the maximum Version in this range.
     * 
     * @return the maximum Version in this range.
     */
    public Version getMaximum() {
        return (maximum);
    }

    /**
     * Returns the exclusive maximum constraint state.
     * 
     * @return the exclusive maximum constraint state.
     */
    public boolean isMaximumExclusive() {
        return (maximumExclusive);
    }

    /**
     * Returns true if this range contains the specified Version.
     * 
     * @param version The Version to check.
     * 
     * @return true if this range contains the specified Version; otherwise false.
     */
    public boolean contains(Version version) {
        // A null version is checked as 0.0.0.
        if (version == null) {
            version = Version.MIN;
        }
        int minimumComp = minimum.compareTo(version);
        // A positive result means the version lies below the minimum. An equal version is rejected
        // only when that end is exclusive.
        if ((minimumComp > 0) || ((minimumComp == 0) && minimumExclusive)) {
            return (false);
        }
        int maximumComp = maximum.compareTo(version);
        if ((maximumComp < 0) || ((maximumComp == 0) && maximumExclusive)) {
            return (false);
        }
        return (true);
    }

    /**
     * Returns the VersionRange that is the intersection of this range with the
     * specified range.
     * 
     * @param range The range to compare.
     * 
     * @return the VersionRange that is the intersection of this range with the
     *         specified range.
     */
    public VersionRange intersect(VersionRange range) {
        if (range == null) {
            range = VersionRange.DEFAULT;
        }
        Version min;
        boolean minExclusive;
        // The intersection keeps the larger minimum. On a tie it is exclusive if either side is
        // exclusive, so [1.0.0,…] with (1.0.0,…] gives (1.0.0,…].
        int minLimitCompareResult = this.minimum.compareTo(range.minimum);
        if (minLimitCompareResult < 0) {
            min = range.minimum;
            minExclusive = range.minimumExclusive;
        } else if (minLimitCompareResult > 0) {
            min = this.minimum;
            minExclusive = this.minimumExclusive;
        } else {
            min = this.minimum;
            minExclusive = this.minimumExclusive || range.minimumExclusive;
        }

        Version max;
        boolean maxExclusive;
        // The intersection keeps the smaller maximum, with the same tie rule.
        int maxLimitCompareResult = this.maximum.compareTo(range.maximum);
        if (maxLimitCompareResult < 0) {
            max = this.maximum;
            maxExclusive = this.maximumExclusive;
        } else if (maxLimitCompareResult > 0) {
            max = range.maximum;
            maxExclusive = range.maximumExclusive;
        } else {
            max = this.maximum;
            maxExclusive = this.maximumExclusive || range.maximumExclusive;
        }
        // The result can be empty, for example [1,2] with [3,4] gives [3.0.0,2.0.0]; callers check
        // isEmpty.
        return (new VersionRange(min, minExclusive, max, maxExclusive));
    }

    /**
     * Returns the VersionRange that is the union of this range with the
     * specified range.
     * 
     * @param range The range to compare.
     * 
     * @return the VersionRange that is the union of this range with the
     *         specified range.
     */
    public VersionRange union(VersionRange range) {
        if (range == null) {
            range = VersionRange.DEFAULT;
        }
        Version min;
        boolean minExclusive;
        // The union keeps the smaller minimum. On a tie it is exclusive only if both sides are
        // exclusive.
        int minLimitCompareResult = this.minimum.compareTo(range.minimum);
        if (minLimitCompareResult < 0) {
            min = this.minimum;
            minExclusive = this.minimumExclusive;
        } else if (minLimitCompareResult > 0) {
            min = range.minimum;
            minExclusive = range.minimumExclusive;
        } else {
            min = this.minimum;
            minExclusive = this.minimumExclusive && range.minimumExclusive;
        }
        Version max;
        boolean maxExclusive;
        int maxLimitCompareResult = this.maximum.compareTo(range.maximum);
        if (maxLimitCompareResult < 0) {
            max = range.maximum;
            maxExclusive = range.maximumExclusive;
        } else if (maxLimitCompareResult > 0) {
            max = this.maximum;
            maxExclusive = this.maximumExclusive;
        } else {
            max = this.maximum;
            maxExclusive = this.maximumExclusive && range.maximumExclusive;
        }
        // The result is one range spanning both inputs, so for [1,2] and [3,4] it is
        // [1.0.0,4.0.0], which also covers the gap.
        return (new VersionRange(min, minExclusive, max, maxExclusive));
    }

    /**
     * Returns true if this VersionRage is empty.
     * 
     * @return true if this VersionRage is empty; otherwise false.
     */
    public boolean isEmpty() {
        // With equal bounds, [1.0.0,1.0.0] holds one version, while (1.0.0,1.0.0] and
        // [1.0.0,1.0.0) hold none.
        int limitCompareResult = minimum.compareTo(maximum);
        if (limitCompareResult < 0) {
            return (false);
        }
        if (limitCompareResult > 0) {
            return (true);
        }
        if (minimumExclusive || maximumExclusive) {
            return (true);
        }
        return (false);
    }

    /**
     * Returns this VersionRange as a Object.  Since a VersionRange is immutable,
     * this returns this VersionRange.
     */
    @Override
    protected Object clone() {
        return (this);
    }

    /**
     * Returns true if the specified object is identical to this VersionRange.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return (true);
        }
        if (object instanceof VersionRange) {
            VersionRange range = (VersionRange) object;
            // All four fields take part in equality. hashCode uses toString, which is built from
            // the same fields.
            if ((range.minimumExclusive != this.minimumExclusive)
                || (range.maximumExclusive != this.maximumExclusive)
                || (range.maximum.equals(this.maximum) == false)
                || (range.minimum.equals(this.minimum) == false)) {
                return (false);
            }
            return (true);
        }
        return (false);
    }

    /**
     * Returns a hash code value of this VersionRange.
     * 
     * @return The hash code of this Version Range.
     */
    @Override
    public int hashCode() {
        return (this.toString().hashCode());
    }

    /**
     * Returns a string representation of this VersionRange.
     * 
     * @return The string representation of this Version Range.
     */
    @Override
    public synchronized String toString() {
        if (cachedString == null) {
            // A range that runs to MAX inclusive from an inclusive minimum prints as the bare
            // minimum, and the default range prints as "". This matches parse, where a bare
            // version or empty input gives that range.
            if (maximum.equals(Version.MAX) && (maximumExclusive == false)
                && (minimumExclusive == false)) {
                if (minimum.equals(Version.MIN)) {
                    cachedString = "";
                } else {
                    cachedString = minimum.toString();
                }
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                // Any other range prints in interval form, for example "(1.0.0,2.0.0]".
                stringBuilder.append(minimumExclusive ? '(' : '[');
                stringBuilder.append(minimum);
                stringBuilder.append(',');
                stringBuilder.append(maximum);
                stringBuilder.append(maximumExclusive ? ')' : ']');
                cachedString = stringBuilder.toString();
            }
        }
        return (cachedString);
    }

    /**
     * Parses a the value of this Version Range from an input value.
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
        if (start < end) {
            char startChar = value.charAt(start);
            // A leading digit means a bare version. It becomes the minimum, and the maximum stays
            // MAX inclusive from this(). No spaces are skipped before this character, so a leading
            // space gets the prefix error.
            if (isDigit(startChar)) {
                this.minimum = new Version();
                start = this.minimum.parse(value, start, end);
            } else if ((startChar == '(') || (startChar == '[')) {
                this.minimumExclusive = (startChar == '(');
                start++;
                this.minimum = new Version();
                // Version.parse skips its own leading spaces, so "[ 1.0,2.0]" is accepted.
                start = minimum.parse(value, start, end);
                start = skipSpaces(value, start, end);
                // The comma is required after the minimum and any following spaces. If the input
                // ends there, that also gets the separator error.
                if ((start == end) || (value.charAt(start) != ',')) {
                    throw(new LaunchException(Res.format(Res.VERSION_RANGE_ILLEGAL_INTERVAL_SEPARATOR_ERROR,
                                                         Parser.formatLocation(value, start))));
                }
                start++;
                start = skipSpaces(value, start, end);
                this.maximum = new Version();
                start = maximum.parse(value, start, end);
                start = skipSpaces(value, start, end);
                // Each end takes its own bracket, so mixed forms such as "[1.0,2.0)" are valid.
                if ((start < end) && (value.charAt(start) == ')')) {
                    this.maximumExclusive = true;
                } else if ((start < end) && (value.charAt(start) == ']')) {
                    this.maximumExclusive = false;
                } else {
                    throw(new LaunchException(Res.format(Res.VERSION_RANGE_ILLEGAL_INTERVAL_SUFFIX_ERROR,
                                                         Parser.formatLocation(value, start))));
                }
                // The position after the closing bracket is returned. Any text beyond it is not
                // checked here.
                start++;
            } else {
                throw(new LaunchException(Res.format(Res.VERSION_RANGE_ILLEGAL_INTERVAL_PREFIX_ERROR,
                                                     Parser.formatLocation(value, start))));
            }
        }
        // Empty input keeps the default bounds from this().
        return (start);
    }

    private int skipSpaces(String value,
                           int start,
                           int end) {
        while ((start < end) && (value.charAt(start) == ' ')) {
            start++;
        }
        return (start);
    }

    /**
     * Only ASCII '0' to '9' count as digits.
     */
    private boolean isDigit(char value) {
        if ((value < '0') || (value > '9')) {
            return (false);
        }
        return (true);
    }

    private Version minimum;
    private boolean minimumExclusive;
    private Version maximum;
    private boolean maximumExclusive;
    private String cachedString;
}
