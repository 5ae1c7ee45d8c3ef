package com.tibco.neo.gms2.ftl;

import com.tibco.ftl.EventQueue;
import com.tibco.ftl.FTLException;
import com.tibco.neo.gms2.GmsRuntimeException;

/**
 * Dispatches events from an FTL EventQueue until stopped
 */
public class TibFtlQueueDispatcher 
    implements Runnable {

    private final EventQueue m_eventQueue;
    /**
     * volatile so that a stop() called from another thread is seen by the loop in run().
     */
    private volatile boolean OK = true;

    /**
     * Create the dispatcher
     * 
     * @param queue the FTL EventQueue from which we get messages
     */
    public TibFtlQueueDispatcher(final EventQueue  queue){
        m_eventQueue = queue;
    }

    @Override
    public void run(){
        try {
            while (OK) {
                // The 1.0 second wait bounds how long the loop keeps running after stop().
                m_eventQueue.dispatch(1.0);
            }
        } catch (FTLException e) {
            //wrap and throw as unchecked
            throw new GmsRuntimeException("Error dispatching messages", e);
        }
    }

    /**
     * Stop the dispatcher
     */ 
    public void stop(){
        OK = false;
    }
}
