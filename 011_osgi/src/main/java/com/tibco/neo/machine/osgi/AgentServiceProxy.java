package com.tibco.neo.machine.osgi;

import java.util.Map;

/**
 * This interface defines the "com.tibco.amf.hpa.core.runtime.osgi.agent.AgentService" service available in some OSGi
 * runtime.
 */
public interface AgentServiceProxy extends ServiceProxy {
    /** Constant 'com.tibco.amf.hpa.core.runtime.osgi.agent.AgentService'. */
    static final String COM_TIBCO_AMF_HPA_CORE_RUNTIME_OSGI_AGENT_AGENTSERVICE =
        "com.tibco.amf.hpa.core.runtime.osgi.agent.AgentService";

    /**
     * Called to provision a list of product features specified in an encoded provisioning descriptor received.
     * 
     * @param descriptor encoded descriptor
     * 
     * @return encoded descriptor received after provision or error occurrence
     * 
     * @throws OSGiLauncherException if a general error occurs
     */
    public Map<String, Object> provisionReleaseUnits(Map<String, Object> descriptor) throws OSGiLauncherException;
}
