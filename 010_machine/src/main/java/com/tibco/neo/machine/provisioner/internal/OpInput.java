/*
 * Abstract base for input ops, with only Op's parent constructor.
 */
package com.tibco.neo.machine.provisioner.internal;

public abstract class OpInput extends Op {

	public OpInput(Op parent) {
		super(parent);
	}
}
