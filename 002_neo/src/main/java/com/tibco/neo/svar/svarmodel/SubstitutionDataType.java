/*
 * Defines a fixed set of five SubstitutionDataType constants on EMF's AbstractEnumerator, each
 * pairing an int value with a name and a literal. VALUES_ARRAY keeps them in value order and backs
 * both the unmodifiable VALUES list and the two string lookups, while get(int) maps the int codes
 * with a switch. Every lookup returns null for an unknown key instead of throwing.
 */
package com.tibco.neo.svar.svarmodel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class SubstitutionDataType extends AbstractEnumerator {
    /**
     * Int codes 0 to 4 match each constant's value and its position in VALUES_ARRAY; get(int)
     * switches on them.
     */
    public static final int BOOLEAN = 0;
    public static final int INTEGER = 1;
    public static final int STRING = 2;
    public static final int V5X_PASSWORD = 3;
    public static final int LONG = 4;

    public static final SubstitutionDataType BOOLEAN_LITERAL = new SubstitutionDataType(
                                                                                BOOLEAN,
                                                                                "Boolean", "Boolean");
    public static final SubstitutionDataType INTEGER_LITERAL = new SubstitutionDataType(
                                                                                INTEGER,
                                                                                "Integer",
                                                                                "Integer");
    public static final SubstitutionDataType STRING_LITERAL = new SubstitutionDataType(
                                                                               STRING,
                                                                               "String", "String");
    /**
     * Name and literal here are both "Password", so get("Password") returns this constant even
     * though its int code is named V5X_PASSWORD.
     */
    public static final SubstitutionDataType V5X_PASSWORD_LITERAL = new SubstitutionDataType(
                                                                                     V5X_PASSWORD,
                                                                                     "Password",
                                                                                     "Password");
    public static final SubstitutionDataType LONG_LITERAL = new SubstitutionDataType(LONG,
                                                                                     "Long", "Long");

    private static final SubstitutionDataType[] VALUES_ARRAY = new SubstitutionDataType[] {
                                                                                           BOOLEAN_LITERAL,
                                                                                           INTEGER_LITERAL,
                                                                                           STRING_LITERAL,
                                                                                           V5X_PASSWORD_LITERAL,
                                                                                           LONG_LITERAL,
                                                                                           };
    /**
     * Read-only view over VALUES_ARRAY; add, remove or set calls on it throw
     * UnsupportedOperationException.
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Matches on toString(), which AbstractEnumerator returns as the literal. The match is
     * case-sensitive: get("Boolean") gives BOOLEAN_LITERAL but get("boolean") gives null, and a
     * null literal also gives null.
     */
    public static SubstitutionDataType get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            SubstitutionDataType result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Same scan, but on getName(); since name and literal are equal for every constant here, it
     * returns the same result as get(String) for any input.
     */
    public static SubstitutionDataType getByName(String name) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            SubstitutionDataType result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    public static SubstitutionDataType get(int value) {
        switch (value) {
            case BOOLEAN:
                return BOOLEAN_LITERAL;
            case INTEGER:
                return INTEGER_LITERAL;
            case STRING:
                return STRING_LITERAL;
            case V5X_PASSWORD:
                return V5X_PASSWORD_LITERAL;
            case LONG:
                return LONG_LITERAL;
        }
        // Any code outside 0 to 4, such as get(5) or get(-1), falls through to null.
        return null;
    }

    private SubstitutionDataType(int value, String name, String literal) {
        super(value, name, literal);
    }

}
