/*
 * Abstract base for input filter ops, with only Op's parent constructor.
 */
package com.tibco.neo.machine.provisioner.internal;

public abstract class OpInputFilter extends Op {

	public OpInputFilter(Op parent) {
		super(parent);
	}
}
