package com.tibco.neo.component;

/**
 * An interface for receiving component resolvers.
 * 
 */
public interface ComponentResolverAware {
    /**
     * Hands over the resolver to use for looking components up.
     */
    void setComponentResolver(ComponentResolver resolver);
}
