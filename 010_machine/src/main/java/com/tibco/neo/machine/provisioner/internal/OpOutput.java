package com.tibco.neo.machine.provisioner.internal;

/**
    Base of Ops which implement creation of "output".
    @see OpOutputReleaseUnit */
public abstract class OpOutput
    extends Op {
    /**
     * This only passes the parent through. Output ops share this type and add no state here.
     */
    public OpOutput(Op parent) {
        super(parent);
    }
}
