package com.tibco.neo.machine.utilities;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.neo.exception.ContainingException;

import java.net.URI;

/**
 * Provides access to the install components context that allows for the installation of Components. Important notes about instances
 * of this interface:
 * <ul>
 * <li>Instances of this interface are not thread safe.</li>
 * <li>Instances of this interface should be treated as being short lived.</li>
 * <li>Do <b>not</b> hold onto instances of this interface. In addition do not attempt to reuse instances of this interface.</li>
 * </ul>
 * 
 */
public interface InstallComponentsContext extends Context {
    
    /**
     * Returns the lock machine context that was provided to the machine utility as part of the creation of this install components
     * context.
     * 
     * @return                          the lock machine context.
     */
    public LockMachineContext getLockMachineContext();
    
    /**
     * Adds a release unit template to the machine model.
     * 
     * @param releaseUnit               a release unit of a product.
     */
    public void addReleaseUnitTemplate(ReleaseUnit releaseUnit);
    
    /**
     * Adds a sandbox context to be used.
     * 
     * @param sandbox                   the sandbox to be added.
     * @param location                  the location of the Component.
     */
    public void addSandbox(SandboxContext sandbox, URI location);
    
    /**
     * Installs all of the Components into the machine model.
     * 
     * @throws ContainingException      if anything goes wrong.
     */
    public void installComponents() throws ContainingException;
}
