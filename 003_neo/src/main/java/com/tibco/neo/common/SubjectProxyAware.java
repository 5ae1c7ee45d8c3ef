package com.tibco.neo.common;

/**
 * Implemented by classes that can be given a SubjectProxy.
 */
public interface SubjectProxyAware {
    /**
     * Gives this object a SubjectProxy that supplies a JAAS subject on request.
     */
    void setSubjectProxy(SubjectProxy proxy);
}
