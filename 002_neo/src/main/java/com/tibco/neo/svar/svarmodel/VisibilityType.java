/*
 * Two fixed VisibilityType instances each pair an int code with a name and a literal, and three
 * static lookups map a literal, a name or a code back to the shared instance, returning null when
 * nothing matches. Each instance is built with the same string as its name and its literal, so
 * get(String) and getByName give the same answer for the same string.
 */
package com.tibco.neo.svar.svarmodel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * Type-safe enumeration of where a substitution variable may be set: in a deployment artifact or
 * by a service. A variable holds a list of these.
 */
public final class VisibilityType extends AbstractEnumerator {
    /**
     * These codes are the switch labels in get(int) and the first constructor argument, so each
     * instance's getValue() equals its code: DEPLOYMENT_ARTIFACT is 0 and SERVICE is 1.
     */
    public static final int DEPLOYMENT_ARTIFACT = 0;
    public static final int SERVICE = 1;

    public static final VisibilityType DEPLOYMENT_ARTIFACT_LITERAL = new VisibilityType(DEPLOYMENT_ARTIFACT,
                                                                                        "DeploymentArtifact",
                                                                                        "DeploymentArtifact");
    public static final VisibilityType SERVICE_LITERAL = new VisibilityType(SERVICE, "Service", "Service");

    /**
     * The array order sets the order of VALUES and the scan order of both string lookups.
     */
    private static final VisibilityType[] VALUES_ARRAY = new VisibilityType[] {
                                                                               DEPLOYMENT_ARTIFACT_LITERAL,
                                                                               SERVICE_LITERAL,
                                                                               };
    /**
     * A read-only view over the array; add or remove on it throws UnsupportedOperationException.
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Compares through toString(), which AbstractEnumerator returns as the literal; a null or
     * unknown string, or a different case such as "service", gives null.
     */
    public static VisibilityType get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            VisibilityType result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    public static VisibilityType getByName(String name) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            VisibilityType result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * get(1) returns SERVICE_LITERAL; any code other than 0 or 1, such as 2 or -1, returns null.
     */
    public static VisibilityType get(int value) {
        switch (value) {
            case DEPLOYMENT_ARTIFACT:
                return DEPLOYMENT_ARTIFACT_LITERAL;
            case SERVICE:
                return SERVICE_LITERAL;
        }
        return null;
    }

    /**
     * Private, so the two instances above are the only ones this class hands out, and callers can
     * compare them with ==.
     */
    private VisibilityType(int value, String name, String literal) {
        super(value, name, literal);
    }

}
