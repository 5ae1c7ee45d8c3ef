/*
 * Records a fault on plugins in the provisioner's plugin registry, picking them in one of four
 * ways set by the constructor used: one given plugin, a release unit member's exact component and
 * version, a component ID with a version range, or a component ID with a version and a match kind.
 * Each constructor fills only its own fields, and the other methods test those fields in the same
 * order (plugin, member, range, version) to find the active mode. The invoke method turns the
 * active mode into a component ID and range, then walks the matching registry entries and sets
 * this op as each one's fault. Only the member mode also appends an OpGatherReleaseUnitMember
 * child in generate.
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

public class OpGatherReleaseUnitMemberFilter extends OpGatherFilter {
	private Plugin plugin;
	private ReleaseUnitMember releaseUnitMember;
	private ComponentID componentID;
	private VersionNumberRange range;
	private VersionNumber version;
	private ProvisionerVersionMatch match;

	public OpGatherReleaseUnitMemberFilter(Op parent, Plugin plugin) {
		super(parent);
		this.plugin = Util.assertNotNull(plugin, "plugin");
	}

	public OpGatherReleaseUnitMemberFilter(Op parent, ReleaseUnitMember releaseUnitMember) {
		super(parent);
		this.releaseUnitMember = Util.assertNotNull(releaseUnitMember, "releaseUnitMember");
	}

	public OpGatherReleaseUnitMemberFilter(Op parent, ComponentID componentID, VersionNumberRange range) {
		super(parent);
		this.componentID = Util.assertNotNull(componentID, "componentID");
		// A null range falls back to Util.RANGE, so range mode always has a non-null range, and
		// the other methods rely on that to detect this mode.
		this.range = range != null ? range : Util.RANGE;
	}

	public OpGatherReleaseUnitMemberFilter(Op parent, ComponentID componentID, VersionNumber version, ProvisionerVersionMatch match) {
		super(parent);
		this.componentID = Util.assertNotNull(componentID, "componentID");
		// Null arguments fall back to Util.VERSION and a perfect match, so invoke can always call
		// match.toRange(version) without a null check.
		this.version = version != null ? version : Util.VERSION;
		this.match = match != null ? match : ProvisionerVersionMatch.perfect;
	}

	public Plugin getPlugin() {
		return plugin;
	}

	public ReleaseUnitMember getReleaseUnitMember() {
		return releaseUnitMember;
	}

	public ComponentID getComponentID() {
		return componentID;
	}

	public VersionNumberRange getRange() {
		return range;
	}

	public VersionNumber getVersion() {
		return version;
	}

	public ProvisionerVersionMatch getMatch() {
		return match;
	}

	/**
	 * Picks the message for the active mode, and adds the location whenever the plugin or member
	 * reports one.
	 */
	protected LocalizedMessage toThrowableMessage() {
		if (plugin != null) {
			URI location = plugin.getLocation();
			if (location != null)
				return Util.toMessage(InternalMessageBundle.OpGatherReleaseUnitMemberFilter_ComponentIDVersionLocationMessage, plugin.getComponentID(), plugin.getVersion(), location);
			return Util.toMessage(InternalMessageBundle.OpGatherReleaseUnitMemberFilter_ComponentIDVersionMessage, plugin.getComponentID(), plugin.getVersion());
		}
		if (releaseUnitMember != null) {
			URI location = releaseUnitMember.getLocation();
			if (location != null)
				return Util.toMessage(InternalMessageBundle.OpGatherReleaseUnitMemberFilter_ComponentIDVersionLocationMessage, releaseUnitMember.getComponentID(), releaseUnitMember.getVersion(), location);
			return Util.toMessage(InternalMessageBundle.OpGatherReleaseUnitMemberFilter_ComponentIDVersionMessage, releaseUnitMember.getComponentID(), releaseUnitMember.getVersion());
		}
		if (range != null)
			return Util.toMessage(InternalMessageBundle.OpGatherReleaseUnitMemberFilter_ComponentIDRangeMessage, componentID, range);
		if (version != null)
			return Util.toMessage(InternalMessageBundle.OpGatherReleaseUnitMemberFilter_ComponentIDVersionMatchMessage, componentID, version, match);
		// Reached only when none of plugin, releaseUnitMember, range or version is set.
		return new LocalizedMessage(InternalMessageBundle.Op_InternalError);
	}

	/**
	 * Only the release unit member mode has a child op, so the other three modes add nothing here.
	 */
	public void generate() {
		if (releaseUnitMember != null)
			append(new OpGatherReleaseUnitMember(this, releaseUnitMember));
	}

	public boolean invoke() {
		traceBegin(this);
		// Stays true in every branch, so this op never reports failure itself; its effect is the
		// fault it records on the plugins.
		boolean result = true;
		// With a specific plugin there is no registry lookup; only that plugin is faulted (the
		// else branch).
		if (this.plugin == null) {
			ComponentID componentID = null;
			VersionNumberRange range = null;
			if (releaseUnitMember != null) {
				componentID = Util.validComponentID(releaseUnitMember.getComponentID());
				// The member's single version is turned into a range so that the same registry
				// iterator serves all three lookup modes.
				range = Util.toRange(Util.validVersion(releaseUnitMember.getVersion()));
			} else
				if (this.range != null) {
					componentID = this.componentID;
					range = this.range;
				} else
					if (version != null) {
						componentID = this.componentID;
						// The match kind widens the version into a range before the registry is
						// searched.
						range = match.toRange(version);
					}
			OpProvisioner root = getRoot();
			Registry<Plugin> registry = root.getPluginRegistry();
			// Iterates only registry entries whose component ID equals componentID and whose
			// version falls within range.
			Registry.Iter<Plugin> plugins = registry.iterator(componentID, range);
			while (plugins.hasNext()) {
				Plugin plugin = plugins.next();
				plugin.setFault(this);
				traceLine("filtered %1$s", plugin);
			}
			// The iterator is released once the loop has visited every match.
			plugins.release();
		} else {
			plugin.setFault(this);
			traceLine("filtered %1$s", plugin);
		}
		return traceEnd(this, result);
	}

	protected void toString(StringBuilder b) {
		b.append("OpGatherReleaseUnitMemberFilter");
	}

	/**
	 * Appends only the fields of the active mode, in the same order of precedence used by
	 * toThrowableMessage and invoke.
	 */
	protected boolean toString(boolean first, StringBuilder b) {
		first = super.toString(first, b);
		if (plugin != null)
			first = Util.toString(first, b, "plugin=%1$s", plugin);
		else if (releaseUnitMember != null)
			first = Util.toString(first, b, "releaseUnitMember=%1$s", releaseUnitMember);
		else if (range != null) {
			first = Util.toString(first, b, "componentID=\"%1$s\"", componentID);
			first = Util.toString(first, b, "range=\"%1$s\"", range);
		} else if (version != null) {
			first = Util.toString(first, b, "componentID=\"%1$s\"", componentID);
			first = Util.toString(first, b, "version=\"%1$s\"", version);
			first = Util.toString(first, b, "match=\"%1$s\"", match);
		}
		return first;
	}
}
