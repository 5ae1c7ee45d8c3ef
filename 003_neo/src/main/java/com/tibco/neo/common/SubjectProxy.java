package com.tibco.neo.common;

import javax.security.auth.Subject;

/**
 * An interface that supplies a JAAS subject on request.
 */
public interface SubjectProxy {
    /**
     * Returns the JAAS subject associated with this proxy.
     * @return the subject
     */
    Subject getSubject();
}
