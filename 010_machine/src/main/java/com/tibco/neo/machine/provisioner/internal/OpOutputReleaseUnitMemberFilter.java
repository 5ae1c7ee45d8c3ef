/*
 * Takes plugins out of the output by clearing their output flag and passing this op to their
 * filter method. It acts either on one given plugin or on every registry plugin that matches a
 * component ID and version range. As in the output op, there are four constructor forms, and the
 * later methods test their fields in constructor order. invoke always returns true.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.machine.provisioner.ProvisionerVersionMatch;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.model.types.VersionNumberRange;

import java.net.URI;

public class OpOutputReleaseUnitMemberFilter extends OpOutputFilter {

	private Plugin plugin;
	private ReleaseUnitMember releaseUnitMember;
	private ComponentID componentID;
	private VersionNumber version;
	private ProvisionerVersionMatch match;
	private VersionNumberRange range;

	public OpOutputReleaseUnitMemberFilter(Op parent, Plugin plugin) {
		super(parent);
		this.plugin = Util.assertNotNull(plugin, "plugin");
	}

	public OpOutputReleaseUnitMemberFilter(Op parent, ReleaseUnitMember releaseUnitMember) {
		super(parent);
		this.releaseUnitMember = Util.assertNotNull(releaseUnitMember, "releaseUnitMember");
	}

	public OpOutputReleaseUnitMemberFilter(Op parent, ComponentID componentID, VersionNumberRange range) {
		super(parent);
		this.componentID = Util.assertNotNull(componentID, "componentID");
		// A null range falls back to Util.RANGE, so this form keeps range non-null, which is how
		// the later methods recognise it.
		this.range = range != null ? range : Util.RANGE;
	}

	public OpOutputReleaseUnitMemberFilter(Op parent, ComponentID componentID, VersionNumber version, ProvisionerVersionMatch match) {
		super(parent);
		this.componentID = Util.assertNotNull(componentID, "componentID");
		// Null version and match fall back to Util.VERSION and perfect, so invoke can call
		// match.toRange(version) safely.
		this.version = version != null ? version : Util.VERSION;
		this.match = match != null ? match : ProvisionerVersionMatch.perfect;
	}

	/**
	 * @return the plugin
	 */
	public Plugin getPlugin() {
		return this.plugin;
	}

	/**
	 * @return the releaseUnitMember
	 */
	public ReleaseUnitMember getReleaseUnitMember() {
		return this.releaseUnitMember;
	}

	/**
	 * @return the componentID
	 */
	public ComponentID getComponentID() {
		return this.componentID;
	}

	/**
	 * @return the range
	 */
	public VersionNumberRange getRange() {
		return this.range;
	}

	/**
	 * @return the version
	 */
	public VersionNumber getVersion() {
		return this.version;
	}

	/**
	 * @return the match
	 */
	public ProvisionerVersionMatch getMatch() {
		return this.match;
	}

	/* (non-Javadoc)
	 * @see com.tibco.neo.machine.provisioner.internal.Op#toThrowableMessage()
	 */
	@Override
	protected LocalizedMessage toThrowableMessage() {
		// Picks the message by form and adds the location only when it is known.
		if (this.plugin != null) {
			URI location = this.plugin.getLocation();
			if (location != null) return Util.toMessage(InternalMessageBundle.OpOutputReleaseUnitMemberFilter_ComponentIDVersionLocationMessage, this.plugin.getComponentID(), this.plugin.getVersion(), location);
			else return Util.toMessage(InternalMessageBundle.OpOutputReleaseUnitMemberFilter_ComponentIDVersionMessage, this.plugin.getComponentID(), this.plugin.getVersion());
		}
		if (this.releaseUnitMember != null) {
			URI location = this.releaseUnitMember.getLocation();
			if (location != null) return Util.toMessage(InternalMessageBundle.OpOutputReleaseUnitMemberFilter_ComponentIDVersionLocationMessage, this.releaseUnitMember.getComponentID(), this.releaseUnitMember.getVersion(), location);
			else return Util.toMessage(InternalMessageBundle.OpOutputReleaseUnitMemberFilter_ComponentIDVersionMessage, this.releaseUnitMember.getComponentID(), this.releaseUnitMember.getVersion());
		}
		if (this.range != null) {
			return Util.toMessage(InternalMessageBundle.OpOutputReleaseUnitMemberFilter_ComponentIDRangeMessage, this.componentID, this.range);
		}
		if (this.version != null) {
			return Util.toMessage(InternalMessageBundle.OpOutputReleaseUnitMemberFilter_ComponentIDVersionMatchMessage, this.componentID, this.version, this.match.toLocalizedString());
		}
		return new LocalizedMessage(InternalMessageBundle.Op_InternalError);
	}

	@Override
	public void generate() {
		// Only the release unit member form appends a child OpGatherReleaseUnitMember.
		if (this.releaseUnitMember != null) append(new OpGatherReleaseUnitMember(this, this.releaseUnitMember));
	}

	@Override
	public boolean invoke() {
		traceBegin(this);
		boolean result = true;
		// The plugin form acts on that plugin directly and does not search the registry.
		if (this.plugin == null) {
			// -- determine the componentID/range
			ComponentID componentID = null;
			VersionNumberRange range = null;
			if (this.releaseUnitMember != null) {
				componentID = Util.validComponentID(this.releaseUnitMember.getComponentID());
				// The member's exact version becomes a one-version range for the registry lookup.
				range = Util.toRange(Util.validVersion(this.releaseUnitMember.getVersion()));
			} else if (this.range != null) {
				componentID = this.componentID;
				range = this.range;
			} else if (this.version != null) {
				componentID = this.componentID;
				// The match policy widens the version into the range that is searched.
				range = this.match.toRange(this.version);
			}
			OpProvisioner root = getRoot();
			Registry<Plugin> registry = root.getPluginRegistry();
			Registry.Iter<Plugin> plugins = registry.iterator(componentID, range);
			while (plugins.hasNext()) {
				Plugin plugin = plugins.next();
				// Every matching plugin is filtered whatever its fault, resolution or wiring
				// state, unlike the selection done in the output op.
				plugin.setOutput(false);
				plugin.filter(this);
				traceLine("filtered %1$s", plugin);
			}
			// The iterator must be released after the scan.
			plugins.release();
		} else {
			this.plugin.setOutput(false);
			this.plugin.filter(this);
			traceLine("filtered %1$s", this.plugin);
		}
		// Nothing in this method sets the result to false.
		return traceEnd(this, result);
	}

	/* (non-Javadoc)
	 * @see com.tibco.neo.machine.provisioner.internal.Op#toString(java.lang.StringBuilder)
	 */
	@Override
	protected void toString(StringBuilder b) {
		b.append("OpOutputReleaseUnitMemberFilter");
	}

	@Override
	protected boolean toString(boolean first, StringBuilder b) {
		// Appends only the fields of the form that is in use.
		first = super.toString(first, b);
		if (this.plugin != null) {
			first = Util.toString(first, b, "plugin=%1$s", this.plugin);
		} else if (this.releaseUnitMember != null) {
			first = Util.toString(first, b, "releaseUnitMember=%1$s", this.releaseUnitMember);
		} else if (this.range != null) {
			first = Util.toString(first, b, "componentID=\"%1$s\"", this.componentID);
			first = Util.toString(first, b, "range=\"%1$s\"", this.range);
		} else if (this.version != null) {
			first = Util.toString(first, b, "componentID=\"%1$s\"", this.componentID);
			first = Util.toString(first, b, "version=\"%1$s\"", this.version);
			first = Util.toString(first, b, "match=\"%1$s\"", this.match);
		}
		return first;
	}

}
