/*
 * Unchecked exception for this package whose four constructors hand any message and cause straight
 * to RuntimeException, so callers need not declare it.
 */
package com.tibco.neo.gms2;

public class GmsRuntimeException extends RuntimeException {
    
    private static final long serialVersionUID = 1L;

    public GmsRuntimeException() {
    }

    public GmsRuntimeException(String msg) {
        super(msg);
    }
    
    public GmsRuntimeException(Throwable cause){
        super(cause);
    }

    public GmsRuntimeException(String message, Throwable cause) {
        super(message,cause);
    }
}
