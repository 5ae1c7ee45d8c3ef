package com.tibco.neo.machine.utilities;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.neo.exception.BaseException;

import java.net.URI;

/**
 * Provides access to the lock machine context. Important notes about instances of this interface:
 * <ul>
 * <li>Instances of this interface are not thread safe.</li>
 * <li>Instances of this interface should be treated as being short lived.</li>
 * <li>Do <b>not</b> hold onto instances of this interface. In addition do not attempt to reuse instances of this interface.</li>
 * </ul>
 * 
 */
public interface LockMachineContext extends Context {
    
    /**
     * Returns the location that was provided to the constructor.
     * 
     * @return                          the location that was provided to the constructor.
     */
    public URI getLocation();
    
    /**
     * The ID for the machine or <code>null</code> if not retrieved.
     *
     * @return                          the ID for the machine or <code>null</code> if not retrieved.
     */
    public String getID();
    
    /**
     * Set the ID for the machine.
     * 
     * @param id                        the ID to be used.
     */
    public void setID(String id);
    
    /**
     * If <code>true</code> then the machine was modified since it was locked.
     * 
     * @return                          <code>true</code> if the machine was modified.
     */
    public boolean isModified();
    
    /**
     * Returns the last modified time of the machine in milliseconds.  The value obtained in when the machine was read onto all updates
     * of it.
     * 
     * @return                          the last modified time of the machine in milliseconds.
     */
    public long getModified();
    
    /**
     * The timeout to be used for the lock file to be in milliseconds.
     * 
     * @return                          the lock timeout in milliseconds.
     */
    public long getLockTimeout();
    
    /**
     * Set the lock timeout. If less than or equal to zero, the lock will be released immediately.
     * 
     * @param milliSeconds              the time in milliseconds. If the value is less than zero then the lock is immediately released.
     */
    public void setLockTimeout(long milliSeconds);
    
    /**
     * If <code>true</code> then this machine model is currently locked. By definition if not locked, this machine model is not in use.
     * 
     * @return                          <code>true</code> if this machine model is locked, otherwise <code>false</code> if not locked.
     */
    public boolean isLocked();
    
    /**
     * Returns the lock count for this machine model.
     * 
     * @return                          returns the lock count.
     */
    public int getLockCount();
    
    /**
     * If true then the machine was changed since first read.
     * 
     * @return                          true if changed, otherwise false.
     */
    public boolean isMachineChanged();
    
    /**
     * Returns the machine for this lock machine context. Methods on the machine may throw a LockException because the lock timed out. If
     * a LockException is encountered then the only valid method to call on the machine is abortMachine(false) with false. All other
     * method calls will throw a BrokenLockException. This is because the context will have no way to promise that the method call does
     * what it is supposed to. For example, getInstallations() should return the only installation for the machine but another process
     * may have added an additional TIBCO Installation. <p>
     * <b>WARNING:</b> this method should only be called when doing real time access to a Machine model. If calling this method, you are
     * potentially asking for a deadlock, multiple machine models locked at the same time by different copies of the utilities.  For
     * more information please read the MachineUtilities javadocs.
     * 
     * @return                          the machine.
     * 
     * @throws BaseException            if there are problems reading the machine.
     */
    public Machine readMachine() throws BaseException, LockException;
    
    /**
     * Used for making updates to the machine model. Clients should call flushMachine() to make changes visible. If any BaseException
     * is thrown then the actions for returned machine are undefined.
     * 
     * @return                          the machine model for updating.
     * 
     * @throws BaseException            if something goes wrong making the machine model.
     */
    public Machine updateMachine() throws BaseException, LockException;
    
    /**
     * Flushes the current machine model to disk. Any exceptions are thrown as this is a critical failure and should be considered final.
     * 
     * @throws BaseException            if something prevents the machine from being written.
     */
    public void flushMachine() throws BaseException, LockException;
    
    /**
     * Resets the machine to the last machine read that isn't invalid and unlocks the machine.
     * After aborting this context is no longer usable.
     */
    public void abortMachine();
    
    /**
     * Resets the machine to the last machine read that isn't invalid and only unlocks the machine if specified.
     * After aborting this context is no longer usable.
     * 
     * @param force                     indicates if an abort should always be done and if false will only abort if nothing has been done.
     */
    public void abortMachine(boolean force);
    
    /**
     * Clears the machine being held and unlocks the machine model.  If there are no updates or writes until the next read then any exception thrown will be 
     * ignored.   
     * After aborting this context is no longer usable.
     */
    public void clearMachine();
}
