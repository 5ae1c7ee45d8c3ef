/*
 * Abstract base for gather operations that adds nothing to Op beyond its parent constructor.
 */
package com.tibco.neo.machine.provisioner.internal;

/** Operation: gather. */
public abstract class OpGather extends Op {
    
    // construction
    
    /** Constructor. */
    public OpGather(Op parent) {
        super(parent);
    }
}
