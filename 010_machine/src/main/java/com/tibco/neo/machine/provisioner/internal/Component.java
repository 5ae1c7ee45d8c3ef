/*
 * Wraps a BasicComponentInfo and exposes its component ID, version and location, substituting Util
 * defaults when the info holds null. Components with equal ID and version can be joined into a
 * doubly linked alias chain through addAlias, while nextRegistry forms a separate singly linked
 * chain set by outside code. Input, output and filtered states are flag bits kept through Model's
 * isFlag and setFlag. Only the first fault Op stored is kept, and filter sets both the filtered
 * flag and that fault. Equality and hashing use only ID and version, so aliases, and components of
 * different subclasses with the same ID and version, are equal.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.corona.models.installation.machinemodel.BasicComponentInfo;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.model.types.VersionNumberRange;

import java.io.File;
import java.net.URI;

/**
 * An abstract base class for a component model object.
 */
public abstract class Component extends Model {

	private static final int FLAG_INPUT = createFlag();
	private static final int FLAG_OUTPUT = createFlag();
	private static final int FLAG_FILTERED = createFlag();
	
	private BasicComponentInfo info;
	/**
	 * Built lazily by getFile from the info's location and cached.
	 */
	private File file;
	private Component previousAlias;
	private Component nextAlias;
	private Component nextRegistry;
	private Op fault;
	private Op creator;

	public Component(int id, BasicComponentInfo info) throws NullPointerException {
		super(id);
		Util.assertNotNull(info, "info");
		this.info = info;
	}

	public BasicComponentInfo getInfo() {
		return info;
	}
	
	/**
	 * A null ID is replaced by Util.COMPONENT_ID, so equals and hashCode compare that fallback
	 * rather than null.
	 */
	public ComponentID getComponentID() {
		ComponentID result = info.getComponentID();
		if (result == null) {
			result = Util.COMPONENT_ID;
		}
		return result;
	}
	
	public VersionNumber getVersion() {
		VersionNumber result = info.getVersion();
		if (result == null) {
			result = Util.VERSION;
		}
		return result;
	}
	
	/**
	 * The range is derived from getVersion, so it falls back to Util.VERSION when the info has no
	 * version.
	 */
	public VersionNumberRange getRange() {
		VersionNumber version = getVersion();
		VersionNumberRange result = Util.toRange(version);
		return result;
	}

	public URI getLocation() {
		return info.getLocation();
	}
	
	/**
	 * Converts the location only on the first successful call. If conversion throws, file stays
	 * null and each later call retries and throws again.
	 */
	public File getFile() throws ProvisionerBaseException {
		if (file == null) {
			file = getFile(info);
		}
		return file;
	}

	public Component getNextRegistry() {
		return nextRegistry;
	}
	
	public void setNextRegistry(Component component) {
		nextRegistry = component;
	}
	
	public Component getPreviousAlias() {
		return previousAlias;
	}
	
	public Component getNextAlias() {
		return nextAlias;
	}
	
	public boolean hasFault() {
		if (fault != null) {
			return true;
		}
		return false;
	}
	
	public Op getFault() {
		return fault;
	}
	
	public Op getCreator() {
		return creator;
	}

	public void setCreator(Op creator) {
		this.creator = creator;
	}
	
	/**
	 * Once a fault is stored, later calls are ignored. A null argument leaves the slot empty, so a
	 * later call can still fill it.
	 */
	public void setFault(Op fault) {
		if (this.fault == null) {
			this.fault = fault;
		}
	}

	public boolean isInput() {
		return isFlag(FLAG_INPUT);
	}
	
	public void setInput(boolean input) {
		setFlag(FLAG_INPUT, input);
	}
	
	public boolean isOutput() {
		return isFlag(FLAG_OUTPUT);
	}

	public void setOutput(boolean output) {
		setFlag(FLAG_OUTPUT, output);
	}

	public boolean isFiltered() {
		return isFlag(FLAG_FILTERED);
	}
	
	/**
	 * Marks the component filtered and records the filter Op as its fault only if no fault was
	 * recorded before. Either way, hasFault then reports true as long as a fault is present.
	 */
	public void filter(Op filter) {
		setFlag(FLAG_FILTERED, true);
		setFault(filter);
	}

	public boolean hasAlias() {
		if (previousAlias != null || nextAlias != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Rejects null, self, and components with a different ID or version, so a chain only ever
	 * holds components that are equal under equals.
	 */
	public void addAlias(Component alias) {
		Util.assertNotNull(alias, "alias");
		if (alias == this) {
			throw new IllegalArgumentException("alias is this component");
		}
		if (!getComponentID().equals((alias.getComponentID()))) {
			throw new IllegalArgumentException("not componentID alias");
		}
		if (!getVersion().equals(alias.getVersion())) {
			throw new IllegalArgumentException("not version alias");
		}
		// append to the end of the alias chain unless already present
		Component last = this;
		// The loop walks this chain from this component. It stops if alias is already in the
		// chain; otherwise it appends alias's whole chain after the last element. For example,
		// with A→B, calling A.addAlias(C) gives A→B→C, and A.addAlias(B) changes nothing.
		for (;;) {
			if (last.nextAlias == null) {
				Component end = alias;
				while (end.nextAlias != null) {
					end = end.nextAlias;
				}
				// The loop finds the tail of the alias's own chain. If that tail is the current
				// tail, alias already precedes this component in the same chain, and linking would
				// create a cycle, so nothing is linked. For example, with A→B, calling
				// B.addAlias(A) finds tail B and leaves the chain unchanged.
				if (end != last) {
					last.nextAlias = alias;
					alias.previousAlias = last;
				}
				break;
			}
			last = last.nextAlias;
			if (last == alias) {
				break;
			}
		}
	}

	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		if (!(object instanceof Component)) {
			return false;
		}
		ComponentID componentID = getComponentID();
		VersionNumber version = getVersion();
		Component other = (Component) object;
		ComponentID otherComponentID = other.getComponentID();
		VersionNumber otherVersion = other.getVersion();
		// The getters never return null unless the Util fallbacks are null, so in practice the
		// null branches reduce to plain equals on ID and version.
		if ((otherComponentID != null && componentID == null) ||
			(otherComponentID == null && componentID != null) ||
			(otherComponentID != null && componentID != null && !other.getComponentID().equals(componentID))) {
			return false;
		}
		if ((otherVersion != null && version == null) ||
			(otherVersion == null && version != null) ||
			(otherVersion != null && version != null && !other.getVersion().equals(version))) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		ComponentID componentID = getComponentID();
		VersionNumber version = getVersion();
		int hash = ((componentID == null) ? 0 : componentID.hashCode()) ^
			((version == null) ? 0 : version.hashCode());
		return hash;
	}

	@Override
	protected void toString(StringBuilder b) {
		b.append("Component");
	}

	@Override
	protected boolean toString(boolean first, StringBuilder b) {
		// Appends the ID and version, then a marker for each state that is set: ALIASED, INPUT,
		// OUTPUT and FILTERED.
		first = super.toString(first, b);
		ComponentID componentID = getComponentID();
		if (componentID != null) {
			first = Util.toString(first, b, "componentID=\"%1$s\"", componentID);
		}
		VersionNumber version = getVersion();
		if (version != null) {
			first = Util.toString(first, b, "version=\"%1$s\"", version);
		}
		if (hasAlias()) {
			first = Util.toString(first, b, "ALIASED");
		}
		if (isInput()) {
			first = Util.toString(first, b, "INPUT");
		}
		if (isOutput()) {
			first = Util.toString(first, b, "OUTPUT");
		}
		if (isFiltered()) {
			first = Util.toString(first, b, "FILTERED");
		}
		return first;
	}

	private static File getFile(BasicComponentInfo info) throws ProvisionerBaseException {
		info = Util.assertNotNull(info, "info");
		try {
			// new File(URI) throws NullPointerException for a null location and
			// IllegalArgumentException for a URI that is not an absolute hierarchical file URI.
			// Each catch clause maps these to a ProvisionerBaseException whose message depends on
			// whether the info is a ReleaseUnit or a ReleaseUnitMember.
			return new File(info.getLocation());
		} catch (NullPointerException cause) {
			String componentID = Util.formatComponentID(info.getComponentID());
			String version = Util.formatVersion(info.getVersion());
			if (info instanceof ReleaseUnit) {
				throw new ProvisionerBaseException(cause,
					InternalMessageBundle.Component_NullReleaseUnitLocationError,
					componentID, version);
			}
			if (info instanceof ReleaseUnitMember) {
				throw new ProvisionerBaseException(cause,
					InternalMessageBundle.Component_NullReleaseUnitMemberLocationError,
					componentID, version);
			}
			// For any other info type, this IllegalArgumentException escapes directly, because
			// sibling catch clauses of the same try do not catch each other's throws.
			throw new IllegalArgumentException(String.format("info=%1$s", ((Object) info).getClass()));
		} catch (IllegalArgumentException cause) {
			String componentID = Util.formatComponentID(info.getComponentID());
			String version = Util.formatVersion(info.getVersion());
			String location = Util.formatLocation(info.getLocation());
			if (info instanceof ReleaseUnit) {
				throw new ProvisionerBaseException(cause,
					InternalMessageBundle.Component_IllegalReleaseUnitLocationError,
					componentID, version, location);
			}
			if (info instanceof ReleaseUnitMember) {
				throw new ProvisionerBaseException(cause,
					InternalMessageBundle.Component_IllegalReleaseUnitMemberLocationError,
					componentID, version,
					location);
			}
			throw new IllegalArgumentException(String.format("info=%1$s", ((Object) info).getClass()));
		}
	}
}
