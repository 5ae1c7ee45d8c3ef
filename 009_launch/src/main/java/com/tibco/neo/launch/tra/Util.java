package com.tibco.neo.launch.tra;

/**
 * Internal Utility class.
 */
class Util {

    /**
     * Validate input.
     * @param obj the object expected to be a String
     * @return the specified object as a String
     * @throws NullPointerException if the parameter is null
     * @throws ClassCastException if the parameter is not a String
     */
    static String validate(Object obj) {
        // The cast runs first, so a non-String fails with ClassCastException. A null passes the
        // cast and then fails the null check.
        return validate((String) obj);
    }
    /**
     * Validate input
     *
     * @param str the string to validate. must be non-null.
     * @return the specified string (reference is returned - nothing was copied)
     * @throws NullPointerException if the parameter is null
     */
    static String validate(String str) {
        // Failing fast on null means constructors that call this never store a null field.
        if (str == null) {
            throw new NullPointerException();
        }

        return str;
    }
}
