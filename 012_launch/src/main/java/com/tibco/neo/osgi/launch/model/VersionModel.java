/*
 * An immutable-after-construction version number with non-negative major, minor and micro parts
 * and an optional qualifier, built from ints, another instance or a text such as "1.2.3.rc". Every
 * constructor validates its parts and then caches the dotted text form, which toString and
 * hashCode return. Ordering compares the numeric parts in turn and then the qualifier as plain
 * text, and the greaterThan/lessThan helpers all delegate to compareTo.
 */
package com.tibco.neo.osgi.launch.model;

public class VersionModel 
    extends Model
    implements Cloneable, Comparable<VersionModel> 
{
    /**
     * Version 0.0.0 with an empty qualifier; compareTo substitutes it for a null argument.
     */
    public final static VersionModel MIN = new VersionModel();

    /**
     * Highest numeric parts an int allows, with an empty qualifier, so a qualified version with
     * the same numbers still sorts above it.
     */
    public final static VersionModel MAX = new VersionModel(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);

    private final static long serialVersionUID = 2598998070314261712L;

    private final static String EMPTY = "";

    private int major;

    private int minor;

    private int micro;

    private String qualifier;

    /**
     * Cached text form, rebuilt by refreshVersionString at the end of each constructor; no shown
     * method changes the fields afterwards, so it stays in step with them.
     */
    private transient String versionString;

    public VersionModel() {
        this(0, 0, 0, EMPTY);
    }

    public VersionModel(int major) {
        this(major, 0, 0, EMPTY);
    }

    public VersionModel(int major, int minor) {
        this(major, minor, 0, EMPTY);
    }

    public VersionModel(int major, int minor, int micro) {
        this(major, minor, micro, EMPTY);
    }

    public VersionModel(int major, int minor, int micro, String qualifier) {
        this.major = VersionModel.validateMajor(major);
        this.minor = VersionModel.validateMinor(minor);
        this.micro = VersionModel.validateMicro(micro);
        // A null qualifier becomes empty; a non-null one must contain only letters, digits, '.',
        // '-' or '_'.
        this.qualifier = (qualifier != null? VersionModel.validateQualifier(qualifier) : EMPTY);
        this.refreshVersionString();
    }

    public VersionModel(VersionModel currentVersion) {
        // A null source yields 0.0.0, the same as the no-argument constructor.
        this((currentVersion != null? currentVersion.getMajor() : 0), 
             (currentVersion != null? currentVersion.getMinor() : 0),
             (currentVersion != null? currentVersion.getMicro() : 0),
             (currentVersion != null? currentVersion.getQualifier() : EMPTY));
    }

    /**
     * Parses major[.minor[.micro[.qualifier]]] with optional surrounding spaces; omitted parts
     * stay zero, so "1" gives 1.0.0 and "1.2" gives 1.2.0.
     */
    public VersionModel(String versionString) {
        // Sets the defaults first so a null text, which returns at once, leaves version 0.0.0.
        this();

        if (versionString == null) {
            return;
        }

        char[] data = versionString.toCharArray();

        int current = 0;
        int major = 0;
        int minor = 0;
        int micro = 0;
        
        StringBuilder buffer = new StringBuilder();

        // Only the space character is skipped, not tabs or other whitespace.
        for (; current < data.length && data[current] == ' '; ++current);

        // An empty or all-space text skips parsing and ends as 0.0.0.
        if (current < data.length) {
            if (!isDigit(data[current])) {
                throw new IllegalArgumentException(versionString);
            }

            while (current < data.length && isDigit(data[current])) {
                major = 10 * major + (data[current++] - '0');
            }

            // A dot must be followed by a digit, so "1." or "1.x" throws rather than defaulting
            // the next part.
            if (current < data.length && data[current] == '.') {
                ++current;

                if (current < data.length && isDigit(data[current])) {
                    while (current < data.length && isDigit(data[current])) {
                        minor = 10 * minor + (data[current++] - '0');
                    }

                    if (current < data.length && data[current] == '.') {
                        ++current;

                        if (current < data.length && isDigit(data[current])) {
                            while (current < data.length && isDigit(data[current])) {
                                micro = 10 * micro + (data[current++] - '0');
                            }

                            if (current < data.length && data[current] == '.') {
                                ++current;

                                // Qualifier characters include '.', so "1.2.3.beta.4" parses to
                                // qualifier "beta.4" instead of failing on the extra dot.
                                if (current < data.length && isQualifierChar(data[current])) {
                                    while (current < data.length && isQualifierChar(data[current])) {
                                        buffer.append(data[current++]);
                                    }
                                } else {
                                    throw new IllegalArgumentException(versionString);
                                }
                            }
                        } else {
                            throw new IllegalArgumentException(versionString);
                        }
                    }
                } else {
                    throw new IllegalArgumentException(versionString);
                }
            }
        }

        // Trailing spaces are allowed; any other leftover character, as in "1.2x", fails the check
        // below.
        for (; current < data.length && data[current] == ' '; ++current);    

        if (current != data.length) {
            throw new IllegalArgumentException(versionString);
        }

        this.major = VersionModel.validateMajor(major);
        this.minor = VersionModel.validateMinor(minor);
        this.micro = VersionModel.validateMicro(micro);
        this.qualifier = buffer.toString();

        this.refreshVersionString();
    }

    /**
     * Joins the parts with dots and adds the qualifier only when it is non-empty: (1,2,3,"") gives
     * "1.2.3" and (1,2,3,"rc") gives "1.2.3.rc".
     */
    private void refreshVersionString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(this.major);
        buffer.append('.');
        buffer.append(this.minor);
        buffer.append('.');
        buffer.append(this.micro);

        if (this.qualifier.length() > 0) {
            buffer.append('.');
            buffer.append(this.qualifier);
        }
        this.versionString = buffer.toString();
    }

    public int getMajor() {
        return this.major;
    }

    public int getMinor() {
        return this.minor;
    }

    public int getMicro() {
        return this.micro;
    }

    public String getQualifier() {
        return this.qualifier;
    } 

    @Override
    public Object clone() {
        return this;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        else if (object instanceof VersionModel) {
            VersionModel current = (VersionModel)object;

            if (current.major != this.major) {
                return false;
            }
            else if (current.minor != this.minor) {
                return false;
            }
            else if (current.micro != this.micro) {
                return false;
            }
            else {
                return current.qualifier.equals(this.qualifier);
            }
        }
        return false;
    }

    /**
     * Uses compareTo, so a null argument counts as 0.0.0 and matches only a version with zero
     * parts and no qualifier.
     */
    public boolean equalTo(VersionModel other) {
        if (this.compareTo(other) == 0) {
            return true;
        }
        return false;
    }

    public boolean greaterThan(VersionModel other) {
        if (this.compareTo(other) > 0) {
            return true;
        }
        return false;
    }

    public boolean greaterThanOrEqualTo(VersionModel other) {
        if (this.compareTo(other) >= 0) {
            return true;
        }
        return false;
    }

    public boolean lessThan(VersionModel other) {
        if (this.compareTo(other) < 0) {
            return true;
        }
        return false;
    }

    public boolean lessThanOrEqualTo(VersionModel other) {
        if (this.compareTo(other) <= 0) {
            return true;
        }
        return false;
    }

    @Override
    public int compareTo(VersionModel other) {
        int result;

        if (other == null) {
            other = VersionModel.MIN;
        }
        if ((result = this.major - other.major) != 0) {
            return result;
        }
        else if ((result = this.minor - other.minor) != 0) {
            return result;
        }
        else if ((result = this.micro - other.micro) != 0) {
            return result;
        }
        else {
            // Qualifiers compare as plain text, so an empty one sorts first (1.0.0 < 1.0.0.a) and
            // "a10" sorts below "a9" because '1' < '9'.
            return this.qualifier.compareTo(other.qualifier);
        }
    }

    @Override
    public int hashCode() {
        return this.versionString.hashCode();
    }

    @Override
    public String toString() {
        return this.versionString;
    }

    private static int validateMajor(int major) {
        if (major < 0) {
            throw new IllegalArgumentException("major<0");
        }

        return major;
    }

    private static int validateMinor(int minor) {
        if (minor < 0) {
            throw new IllegalArgumentException("minor<0");
        }

        return minor;
    }

    private static int validateMicro(int micro) {
        if (micro < 0) {
            throw new IllegalArgumentException("micro<0");
        }

        return micro;
    }

    /**
     * Throws, with the whole qualifier in the message, on the first character outside the allowed
     * set; the empty qualifier passes.
     */
    private static String validateQualifier(String qualifier) {
        if (qualifier == null) {
            qualifier = EMPTY;
        }
        int length = qualifier.length();

        for (int i = 0; i < length; ++i) {
            if (!isQualifierChar(qualifier.charAt(i))) {
                throw new IllegalArgumentException("qualifier:" + qualifier);
            }
        }

        return qualifier;
    }

    private static boolean isDigit(char ch) {
        if (ch >= '0' && ch <= '9') {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Allowed qualifier characters: ASCII letters, digits, '.', '-' and '_'.
     */
    private static boolean isQualifierChar(char ch) {
        if (ch == '.' || ch == '-' || ch == '_' || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
            return true;
        }
        else {
            return false;
        }
    }
}
