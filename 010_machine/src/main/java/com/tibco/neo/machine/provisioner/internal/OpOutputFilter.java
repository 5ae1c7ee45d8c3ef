package com.tibco.neo.machine.provisioner.internal;

/**
    Base of Ops which implement filtering of "output".
    @see OpOutputReleaseUnitFilter */
public abstract class OpOutputFilter
    extends Op {
    /**
     * This only passes the parent through. Output filter ops share this type and add no state
     * here.
     */
    public OpOutputFilter(Op parent) {
        super(parent);
    }
}
