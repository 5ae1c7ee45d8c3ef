package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;

/** Operation: fault. */
public class OpFault extends Op {
    
    // properties
    
    /** Fault. */
    private Exception fault;

    /** Get fault. */
    public Exception getFault() {
        return fault;
    }
    
    // construction
    
    /** Constructor. */
    public OpFault(Op parent,
            Exception fault) {
        super(parent);
        // A fault is required, so the message and toString always have one to format.
        this.fault = Util.assertNotNull(fault, "fault");
    }

    // enclosing reference
    
    /** Get throwable message. */
    @Override protected LocalizedMessage toThrowableMessage() {
        return Util.toMessage(InternalMessageBundle.OpFault_Message, fault);
    }
    
    // operation semantics

    /** Not invocable; always throws IllegalStateException. */
    @Override public boolean invoke() {
        // This op is never meant to run. It carries the fault only for toThrowableMessage and
        // toString.
        throw new IllegalStateException();
    }
    
    // object overrides

    /** To string buffered for nested ops. */
    @Override protected void toString(StringBuilder b) {
        b.append("OpFault");
    }

    /** To string buffered for nested ops. */
    @Override protected boolean toString(boolean first, StringBuilder b) {
        first = super.toString(first, b);
        first = Util.toString(first, b, "exception=%1$s", Util.formatThrowable(fault));
        return first;
    }
}
