package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;

/** Operation: flatten. */
public class OpFlatten extends Op {
    
    // construction
    
    /** Constructor. */
    public OpFlatten(Op parent) {
        super(parent);
    }

    // enclosing reference
    
    /** Get throwable message. */
    @Override protected LocalizedMessage toThrowableMessage() {
        return Util.toMessage(InternalMessageBundle.OpFlatten_Message);
    }

    // operation semantics

    /** Enable flatten on the provisioner. */
    @Override public boolean invoke() {
        traceBegin(this);
        // enable flatten
        OpProvisioner root = getRoot();
        // The flag is set on the root provisioner, not on this op, so it stays set for every later
        // op. This step cannot fail.
        root.setFlatten(true);
        return traceEnd(this, true);
    }

    // Object overrides

    /** To string buffered for nested ops. */
    @Override protected void toString(StringBuilder b) {
        b.append("OpFlatten");
    }
}
