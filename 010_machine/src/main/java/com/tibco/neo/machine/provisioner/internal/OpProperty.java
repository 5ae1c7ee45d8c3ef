/*
 * Applies one change to the root's framework properties: it puts, removes or clears them depending
 * on which of key and value are non-null. The same null tests choose the error message, and
 * toString shows only the non-null fields.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;

public class OpProperty extends Op {

	private String key;
	private String value;

	/**
	 * There are no null checks: both key and value may be null, and that choice sets what invoke
	 * does.
	 */
	public OpProperty(Op parent, String key, String value) {
		super(parent);
		this.key = key;
		this.value = value;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return this.key;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return this.value;
	}

	/* (non-Javadoc)
	 * @see com.tibco.neo.machine.provisioner.internal.Op#toThrowableMessage()
	 */
	@Override
	protected LocalizedMessage toThrowableMessage() {
		// The message is chosen by the same null tests as invoke, so it describes the change that
		// was being made.
		if (this.key != null && this.value != null) return Util.toMessage(InternalMessageBundle.OpProperty_KeyValueMessage, this.key, this.value);
		if (this.key != null) return Util.toMessage(InternalMessageBundle.OpProperty_KeyMessage, this.key);
		return Util.toMessage(InternalMessageBundle.OpProperty_Message);
	}

	@Override
	public boolean invoke() {
		traceBegin(this);
		OpProvisioner root = getRoot();
		FrameworkProperties properties = root.getProperties();
		// Example: key "a" with value "1" puts it; key "a" with a null value removes "a"; a null
		// key clears all properties, even when a value is given.
		if (this.key != null && this.value != null) properties.put(this.key, this.value);
		else if (this.key != null) properties.remove(this.key);
		else properties.clear();
		// This op always reports success.
		return traceEnd(this, true);
	}

	/* (non-Javadoc)
	 * @see com.tibco.neo.machine.provisioner.internal.Op#toString(java.lang.StringBuilder)
	 */
	@Override
	protected void toString(StringBuilder b) {
		b.append("OpProperty");
	}

	@Override
	protected boolean toString(boolean first, StringBuilder b) {
		first = super.toString(first, b);
		// Null fields are left out.
		if (this.key != null) first = Util.toString(first, b, "key=\"%1$s\"", this.key);
		if (this.value != null) first = Util.toString(first, b, "value=\"%1$s\"", this.value);
		return first;
	}

}
