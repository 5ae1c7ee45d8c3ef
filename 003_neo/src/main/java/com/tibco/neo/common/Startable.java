package com.tibco.neo.common;

/**
 * A common interface for classes that offer start and stop life cycle
 * methods. 
 */
public interface Startable {
    /**
     * Indicates that the object should start or begin in-service.
     * @throws Exception if an error occurs during start
     */
    public void start() throws Exception;

    /**
     * Indicates that the object should stop or go out-of-service in an
     * orderly fashion.
     * @throws Exception if an error occurs during stop
     */
    public void stop() throws Exception;
}
