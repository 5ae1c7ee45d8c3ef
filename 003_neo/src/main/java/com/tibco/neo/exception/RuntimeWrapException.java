/*
 * Wraps any throwable in an unchecked exception, keeping it in the culprit field rather than as
 * the standard cause, so getCause() returns null; messages and stack traces are then built from
 * the culprit.
 */
package com.tibco.neo.exception;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;

public class RuntimeWrapException
    extends RuntimeException implements Serializable {
	
    private static final long serialVersionUID = -5702492779836257741L;
    protected Throwable culprit;
    
    public RuntimeWrapException(Throwable cause) {
		this(null, cause);
    }

    public RuntimeWrapException(String msg, Throwable cause) {
    	super(msg);
		this.culprit = cause;
    }
    
    /**
     * Example: own message "load failed" and a culprit saying "timeout" give "load
     * failed:\ntimeout"; with no own message only "timeout" appears, and with neither the result
     * is empty.
     */
    public String getMessage() {
		StringBuffer buffer = new StringBuffer();
		String superMessage = super.getMessage();
		
		if (superMessage != null)
			buffer.append(superMessage);
		
		if (this.culprit != null) {
			String culpritMessage = this.culprit.getMessage();
			
			if (culpritMessage != null) {
				if (superMessage != null)
				    buffer.append(":\n");
				
				buffer.append(culpritMessage);
			}
		}
		
		return buffer.toString();
    }
    
    public void printStackTrace(PrintWriter writer) {
		// The own message, if any, is printed on its own line before the culprit's trace; this
		// exception's own frames are not printed.
		if (this.culprit != null) {
		    String superMessage = super.getMessage();
		    
		    if (superMessage != null)
		    	writer.println(superMessage);
		    
		    this.culprit.printStackTrace(writer);
		}
		else
			super.printStackTrace(writer);
    }
    
    public void printStackTrace(PrintStream stream) {
		if (this.culprit != null) {
			String superMessage = super.getMessage();
			
			if (superMessage != null)
				stream.println(superMessage);
			
			this.culprit.printStackTrace(stream);
		}
		else
			super.printStackTrace(stream);
    }
    
    public void printStackTrace() {
    	printStackTrace(System.err);
    }
    
    public Throwable getWrappedException() {
    	return this.culprit;
    }
}
