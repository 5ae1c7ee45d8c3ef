package com.tibco.neo.component;

import com.tibco.neo.exception.BaseException;

/**
 * Provides a way to pass configuration data to extensions.
 * 
 */
public interface ConfigurableExtension
{
    /**
     * Throws BaseException when the given configuration cannot be applied.
     */
    void configure(ElementConfig assignmentConfig)
            throws BaseException;
}
