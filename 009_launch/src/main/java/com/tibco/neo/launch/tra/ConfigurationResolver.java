package com.tibco.neo.launch.tra;

import java.io.IOException;

/**
 * Defines a pluggable behavior for obtaining included configurations. Allows extension of include functionality
 * by enabling include references in configuration files to be arbitrary strings.
 */
public interface ConfigurationResolver {

    /**
     * Attempts to resolve the configuration associated with the specified specification.
     * 
     * @param spec the identification used to determine the location of the requested configuration.
     * This specification is the information that was passed as the value associated with the
     * <code>tibco.include.tra</code> property key.
     * @return the configuration for the given specification
     * @throws IOException if an error occurs while resolving the configuration
     */
    Configuration resolveConfiguration(String spec) throws IOException;
}
