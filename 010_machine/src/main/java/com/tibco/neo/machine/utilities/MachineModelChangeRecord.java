/*
 * Links a machine model edit to a change record's outcome: updateMachine keeps the lock context
 * and returns its editable machine, then onSuccess flushes it and onFailure aborts it. Before
 * updateMachine is called, both outcomes do nothing.
 */
package com.tibco.neo.machine.utilities;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.util.ChangeRecord;

public class MachineModelChangeRecord extends ChangeRecord {
    private LockMachineContext lockMachineContext;
    
    public Machine updateMachine(LockMachineContext lockMachineContext) throws BaseException {
        // A later call replaces the stored context, so only the last context passed in is flushed
        // or aborted.
        this.lockMachineContext = lockMachineContext;
        return this.lockMachineContext.updateMachine();
    }
    
    @Override
    public void onSuccess() throws BaseException {
        if (lockMachineContext != null) {
            lockMachineContext.flushMachine();
        }
    }
    
    @Override
    public void onFailure() {
        if (lockMachineContext != null) {
            lockMachineContext.abortMachine();
        }
    }
}
