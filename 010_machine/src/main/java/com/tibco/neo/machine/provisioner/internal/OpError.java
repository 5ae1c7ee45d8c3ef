package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;

/** Operation: error. */
public class OpError extends Op {
    
    // properties
    
    /** Error. */
    private Throwable error;

    /** Get error. */
    public Throwable getError() {
        return error;
    }
    
    // construction
    
    /** Constructor. */
    public OpError(Op parent,
            Throwable error) {
        super(parent);
        // The error is not checked for null, unlike the fault in OpFault.
        this.error = error;
    }

    // enclosing reference
    
    /** Get throwable message. */
    @Override protected LocalizedMessage toThrowableMessage() {
        return Util.toMessage(InternalMessageBundle.OpError_Message);
    }
    
    // operation semantics

    /** Record error and report failure. */
    @Override public boolean invoke() {
        traceBegin(this);
        // capture error and set failure
        OpProvisioner root = getRoot();
        // The error is added to the root's error list before failure is reported. Callers that
        // combine results with &= then end up false.
        root.getErrors().add(error);
        return traceEnd(this, false);
    }
    
    // object overrides

    /** To string buffered for nested ops. */
    @Override protected void toString(StringBuilder b) {
        b.append("OpError");
    }

    /** To string buffered for nested ops. */
    @Override protected boolean toString(boolean first, StringBuilder b) {
        first = super.toString(first, b);
        first = Util.toString(first, b,
                "error=%1$s", Util.formatThrowable(error));
        return first;
    }
}
