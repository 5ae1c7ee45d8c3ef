/*
 * A Model wrapper around a TIBCOInstallation, which must be non-null at construction. It holds a
 * back-reference to its MachineModel, set afterwards through setMachineModel. Its text form is
 * labelled TIBCOInstallation and adds installHome only when the installation reports one.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;
import com.tibco.neo.machine.internal.Util;

import java.net.URI;

public final class Installation extends Model {
	/**
	 * installation array
	 */
	public static final Installation[] ARRAY = new Installation[0];

	/**
	 * Null until setMachineModel is called; nothing in this class sets it.
	 */
	private MachineModel machineModel;
	private TIBCOInstallation installation;

	public Installation(int id, TIBCOInstallation tibcoInstallation) {
		super(id);
		installation = Util.assertNotNull(tibcoInstallation, "tibcoInstallation");
	}

	public MachineModel getMachineModel() {
		return machineModel;
	}

	public void setMachineModel(MachineModel machineModel) {
		this.machineModel = machineModel;
	}

	public TIBCOInstallation getTIBCOInstallation() {
		return installation;
	}

	@Override
	protected void toString(StringBuilder b) {
		b.append("TIBCOInstallation");
	}

	@Override
	protected boolean toString(boolean first, StringBuilder b) {
		first = super.toString(first, b);
		URI installHome = installation.getInstallHome();
		if (installHome != null) {
			first = Util.toString(first, b, "installHome=%1$s", installHome);
		}
		return first;
	}
}
