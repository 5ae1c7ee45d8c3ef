/*
 * Stand-in for the maker's agent service of an OSGi runtime host (outside code that no registry
 * serves), written from its callers in this project (011_osgi com.tibco.neo.machine.osgi
 * AgentServiceProxy and OSGiLauncher.provisionReleaseUnits, which look it up by this name).
 * AgentActivator registers the working implementation.
 */
package com.tibco.amf.hpa.core.runtime.osgi.agent;

import java.util.Map;

public interface AgentService {
	/**
	 * Provisions the release units of a descriptor into the running framework.
	 * 
	 * @param descriptor the release units to provision
	 * @return what was done for each release unit member
	 */
	Map<String, Object> provisionReleaseUnits(Map<String, Object> descriptor);
}
