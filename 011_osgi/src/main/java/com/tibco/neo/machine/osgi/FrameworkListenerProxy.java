package com.tibco.neo.machine.osgi;

/**
 * This interface defines a proxy to an underlying <code>org.osgi.framework.FrameworkListener</code>.
 */
public interface FrameworkListenerProxy extends ListenerProxy {
    /**
     * Invoked when state change occurs in framework this listener is associated to.
     * 
     * @param event proxy to event that framework triggered
     */
    void frameworkEvent(FrameworkEventProxy event);
}
