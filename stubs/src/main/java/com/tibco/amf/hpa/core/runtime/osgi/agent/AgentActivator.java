/*
 * Stand-in for the maker's agent bundle of an OSGi runtime host (outside code that no registry
 * serves), written from its callers in this project (011_osgi com.tibco.neo.machine.osgi
 * OSGiLauncher.provisionReleaseUnits and the descriptor keys OSGiLauncher names). Started in the
 * framework, it registers an AgentService that installs and starts, or uninstalls, the members of
 * release units in that framework. It is the Bundle-Activator of the stubs-1.0.0-agent.jar bundle.
 */
package com.tibco.amf.hpa.core.runtime.osgi.agent;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.wiring.FrameworkWiring;

public class AgentActivator implements BundleActivator, AgentService {
	private BundleContext context;
	private ServiceRegistration<?> registration;

	@Override
	public void start(BundleContext context) {
		this.context = context;
		registration = context.registerService(AgentService.class.getName(), this, null);
	}

	@Override
	public void stop(BundleContext context) {
		registration.unregister();
		this.context = null;
	}

	/**
	 * For each map in the descriptor's "releaseUnits" list (keys "componentID", "version",
	 * "operation" and "members"), each member map's "uri" (a java.net.URI) is installed and started
	 * (operation "add", the default; fragments are only installed) or uninstalled (operation
	 * "remove"); removed bundles are then refreshed. The answer lists the release units again, each
	 * member with its "uri", "bundleId" and "state", or the "throwables" its provisioning raised.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public synchronized Map<String, Object> provisionReleaseUnits(Map<String, Object> descriptor) {
		List<Object> units = new ArrayList<Object>();
		List<Bundle> removed = new ArrayList<Bundle>();
		Object list = descriptor.get("releaseUnits");
		for (Object unit : list instanceof List ? (List<Object>) list : new ArrayList<Object>()) {
			Map<String, Object> unitIn = (Map<String, Object>) unit;
			String operation = unitIn.get("operation") != null ? (String) unitIn.get("operation") : "add";
			Map<String, Object> unitOut = new LinkedHashMap<String, Object>();
			unitOut.put("componentID", unitIn.get("componentID"));
			unitOut.put("version", unitIn.get("version"));
			unitOut.put("operation", operation);
			List<Object> members = new ArrayList<Object>();
			Object memberList = unitIn.get("members");
			for (Object member : memberList instanceof List ? (List<Object>) memberList : new ArrayList<Object>()) {
				Map<String, Object> memberOut = new LinkedHashMap<String, Object>();
				memberOut.put("uri", ((Map<String, Object>) member).get("uri"));
				try {
					URI uri = (URI) memberOut.get("uri");
					Bundle bundle = context.getBundle(uri.toString());
					if ("remove".equals(operation)) {
						if (bundle != null) {
							bundle.uninstall();
							removed.add(bundle);
						}
					}
					else if ("add".equals(operation)) {
						if (bundle == null) {
							bundle = context.installBundle(uri.toString());
						}
						if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
							bundle.start();
						}
					}
					else {
						throw new IllegalArgumentException("operation " + operation);
					}
					if (bundle != null) {
						memberOut.put("bundleId", bundle.getBundleId());
						memberOut.put("state", bundle.getState());
					}
				}
				catch (Exception cause) {
					List<Object> throwables = new ArrayList<Object>();
					throwables.add(cause);
					memberOut.put("throwables", throwables);
				}
				members.add(memberOut);
			}
			unitOut.put("members", members);
			units.add(unitOut);
		}
		if (!removed.isEmpty()) {
			context.getBundle(0L).adapt(FrameworkWiring.class).refreshBundles(removed);
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("releaseUnits", units);
		return result;
	}
}
