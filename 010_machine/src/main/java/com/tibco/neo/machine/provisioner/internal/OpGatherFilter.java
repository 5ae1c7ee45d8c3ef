package com.tibco.neo.machine.provisioner.internal;

/** Operation: gather filter. */
public abstract class OpGatherFilter extends Op {
    
    // construction
    
    /** Constructor. */
    public OpGatherFilter(Op parent) {
        // Extends Op directly, not OpGather. It only passes the parent on.
        super(parent);
    }
}
