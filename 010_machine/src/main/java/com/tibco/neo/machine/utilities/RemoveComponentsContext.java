package com.tibco.neo.machine.utilities;

import com.tibco.neo.exception.ContainingException;

/**
 * This is a context that provides the basic information needed to remove components from the machine.
 */
public interface RemoveComponentsContext extends Context {
    /**
     * Lock context of the machine from which components are removed.
     */
    LockMachineContext getLockMachineContext();

    /**
     * Remove components.
     *
     * @throws ContainingException
     */
    void removeComponents() throws ContainingException;
}
