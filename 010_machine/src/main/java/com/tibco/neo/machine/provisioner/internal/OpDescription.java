package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;

/** Operation: description. */
public class OpDescription extends Op {
    
    // properties
    
    /** Description. */
    private String description;

    /** Get description. */
    public String getDescription() {
        return description;
    }
    
    // construction
    
    /** Constructor. */
    public OpDescription(Op parent,
            String description) {
        super(parent);
        // A description is required, so the thrown message and toString never format null.
        this.description = Util.assertNotNull(description, "description");
    }

    // enclosing reference
    
    /** Get throwable message. */
    @Override protected LocalizedMessage toThrowableMessage() {
        // The description is the message argument.
        return Util.toMessage(InternalMessageBundle.OpDescription_Message, description);
    }
    
    /** Hands the description to the root. */
    @Override public boolean invoke() {
        traceBegin(this);
        getRoot().setDescription(description);
        return traceEnd(this, true);
    }

    // object overrides

    /** To string buffered for nested ops. */
    @Override protected void toString(StringBuilder b) {
        b.append("OpDescription");
    }

    /** To string buffered for nested ops. */
    @Override protected boolean toString(boolean first, StringBuilder b) {
        first = super.toString(first, b);
        first = Util.toString(first, b,
                "description=\"%1$s\"", description);
        return first;
    }
}
