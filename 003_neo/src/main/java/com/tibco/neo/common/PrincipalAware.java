package com.tibco.neo.common;

import java.security.Principal;

/**
 *
 * Interface to be implemented for classes that offer the ability to persist
 * the caller's principal.
 */
public interface PrincipalAware {
    /**
    * Associates the security principal with this object.
    *
    * @param principal - the principal to associate
    */
    void setPrincipal(Principal principal);
}
