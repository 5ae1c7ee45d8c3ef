/*
 * Wraps a Machine together with the integer id that Model uses for equality and hashing, and
 * optionally the URI it was loaded from. Its toString output is prefixed with Machine and appends
 * the machine's name and the location when each is non-null.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.neo.machine.internal.Util;

import java.net.URI;

/**
 *  MachineModel defines an internal representation of a Machine. It provides additional capability over that
 *  provided {@code Machine} that is required for internal processing.
 *
 */

public final class MachineModel extends Model {

	/**
	 * Shared zero-length array, usable for example as the typed argument to Collection.toArray.
	 */
	public static final MachineModel[] ARRAY = new MachineModel[] { };

	private Machine machine;
	private URI location;

	/**
	 * Leaves location null, so getLocation returns null for models built this way, and toString
	 * omits it.
	 */
	public MachineModel(int id, Machine machine) {
		super(id);
		this.machine = Util.assertNotNull(machine, "machine");
	}

	public MachineModel(int id, Machine machine, URI location) {
		super(id);
		this.machine = Util.assertNotNull(machine, "machine");
		this.location = Util.assertNotNull(location, "location");
	}

	public Machine getMachine() {
		return machine;
	}

	public URI getLocation() {
		return location;
	}

	@Override
	protected void toString(StringBuilder b) {
		b.append("Machine");
	}

	@Override
	protected boolean toString(boolean first, StringBuilder b) {
		first = super.toString(first, b);
		String name = machine.getName();
		if (name != null) {
			first = Util.toString(first, b, "name=%1$s", name); //$NON-NLS-1$
		}
		if (location != null) {
			first = Util.toString(first, b, "location=%1$s", location); //$NON-NLS-1$
		}
		return first;
	}
}
