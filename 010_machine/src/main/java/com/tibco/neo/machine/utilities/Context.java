package com.tibco.neo.machine.utilities;

/**
 * Abstraction of a machine utilities context.
 * 
 */
public interface Context {
    
    /**
     * Returns the machine utilities that was used to create this context.
     * 
     * @return                          the machine utilities that created this context.
     */
    public MachineUtilities getMachineUtilities();
    
    /**
     * If true then this context is destroyed and not functional.
     * 
     * @return                          here to stay or not.
     */
    public boolean isDestroyed();
    
    /**
     * Destroys this context preventing its use.
     */
    public void destroy();
}
