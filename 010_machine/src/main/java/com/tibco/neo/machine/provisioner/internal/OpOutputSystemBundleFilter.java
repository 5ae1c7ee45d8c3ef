/*
 * Removes the root's synthesized system bundle and each of its fragments from output. It sets each
 * one's fault to this op and clears its output flag. Because the output op skips any plugin with a
 * fault, these plugins stay out even when a later request matches them.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;

public class OpOutputSystemBundleFilter extends Op {

	public OpOutputSystemBundleFilter(Op parent) {
		super(parent);
	}

	/* (non-Javadoc)
	 * @see com.tibco.neo.machine.provisioner.internal.Op#toThrowableMessage()
	 */
	@Override
	protected LocalizedMessage toThrowableMessage() {
		// The message takes no arguments, because this op has no fields.
		return Util.toMessage(InternalMessageBundle.OpOutputSystemBundleFilter_Message);
	}

	@Override
	public boolean invoke() {
		traceBegin(this);
		boolean result = true;
		OpProvisioner root = getRoot();
		Plugin plugin = root.getSynthesizedSystemBundle();
		// If the root has no synthesized system bundle, nothing changes and the result is still
		// true.
		if (plugin != null) {
			plugin.setFault(this);
			plugin.setOutput(false);
			traceLine("filtered from output synthesized system bundle %1$s", plugin);
			// Each fragment gets the same fault and cleared flag as its host.
			for (Plugin fragment : plugin.getFragments()) {
				fragment.setFault(this);
				fragment.setOutput(false);
				traceLine("filtered from output fragment of synthesized system bundle %1$s", fragment);
			}
		}
		return traceEnd(this, result);
	}

	/* (non-Javadoc)
	 * @see com.tibco.neo.machine.provisioner.internal.Op#toString(java.lang.StringBuilder)
	 */
	@Override
	protected void toString(StringBuilder b) {
		b.append("OpOutputSystemBundleFilter");
	}

}
