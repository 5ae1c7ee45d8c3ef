/*
 * A Component whose info is a ReleaseUnit. The constructor rejects null before the base class
 * stores it, and the base offers no setter, so the cast in getReleaseUnit holds. The owning
 * Installation is attached separately through setInstallation and is null until then.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.neo.machine.internal.Util;

/**
 * A feature model object.
 */
public final class Feature extends Component {
	/**
	 * feature array
	 */
	public static final Feature[] ARRAY = new Feature[0];

	private Installation installation;

	public Feature(int id, ReleaseUnit releaseUnit) {
		super(id, Util.assertNotNull(releaseUnit, "releaseUnit"));
	}

	public ReleaseUnit getReleaseUnit() {
		return (ReleaseUnit) getInfo();
	}
	
	public Installation getInstallation() {
		return installation;
	}

	public void setInstallation(Installation installation) {
		this.installation = installation;
	}

	@Override
	protected void toString(StringBuilder b) {
		b.append("Feature");
	}
}
