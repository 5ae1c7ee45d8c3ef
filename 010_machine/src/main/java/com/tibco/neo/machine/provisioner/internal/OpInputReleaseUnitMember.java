/*
 * Marks individual bundles (plugins) as input, one level below release units. The op is built from
 * a Plugin, a ReleaseUnitMember, a component ID with a range, or a component ID with a version and
 * match rule. invoke turns that source into a component ID and range, then scans the root's plugin
 * registry. It inputs each match that is neither already input nor faulted. Inputting here only
 * sets the plugin's flag and recurses no further. When nothing matches, a provisional not-found
 * error is recorded through the root's newMissingReleaseUnit check.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.machine.provisioner.ProvisionerVersionMatch;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.model.types.VersionNumberRange;

public class OpInputReleaseUnitMember extends OpInput {

	/**
	 * Each constructor sets exactly one of plugin, releaseUnitMember or componentID. range and
	 * version are set only by their own constructors, and the if-chains test them in the order
	 * plugin, member, range, version.
	 */
	private Plugin plugin;
	private ReleaseUnitMember releaseUnitMember;
	private ComponentID componentID;
	private VersionNumber version;
	private ProvisionerVersionMatch match;
	private VersionNumberRange range;
	/**
	 * defaulted appears only in error text and in toString; lookup ignores it.
	 */
	private boolean defaulted;
	
	public OpInputReleaseUnitMember(
			Op parent, 
			Plugin plugin,
			boolean defaulted) {
		super(parent);
		this.plugin = Util.assertNotNull(plugin, "plugin");
		this.defaulted = defaulted;
	}
	
	public OpInputReleaseUnitMember(
			Op parent,
			ReleaseUnitMember releaseUnitMember,
			boolean defaulted) {
		super(parent);
		this.releaseUnitMember = Util.assertNotNull(releaseUnitMember, "releaseUnitMember");
		this.defaulted = defaulted;
	}
	
	public OpInputReleaseUnitMember(
			Op parent,
			ComponentID componentID,
			VersionNumberRange range,
			boolean defaulted) {
		super(parent);
		this.componentID = Util.assertNotNull(componentID, "componentID");
		// A null range becomes Util.RANGE, so the range branches still pick out this constructor.
		this.range = range != null ? range : Util.RANGE;
		this.defaulted = defaulted;
	}
	
	public OpInputReleaseUnitMember(
			Op parent,
			ComponentID componentID,
			VersionNumber version,
			ProvisionerVersionMatch match,
			boolean defaulted) {
		super(parent);
		this.componentID = Util.assertNotNull(componentID, "componentID");
		this.version = version != null ? version : Util.VERSION;
		// A null match becomes perfect, so match.toRange(version) in invoke always has a rule.
		this.match = match != null ? match : ProvisionerVersionMatch.perfect;
		this.defaulted = defaulted;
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
	
	public boolean isDefaulted() {
		return defaulted;
	}
	
	@Override
	protected LocalizedMessage toThrowableMessage() {
		if (plugin != null) {
			java.net.URI location = plugin.getLocation();
			if (location != null) {
				return Util.toMessage(
						InternalMessageBundle.OpInputReleaseUnitMember_ComponentIDVersionLocationMessage,
						plugin.getComponentID(),
						plugin.getVersion(),
						location,
						ProvisionerUtil.formatDefaulted(defaulted));
			}
			else {
				return Util.toMessage(
						InternalMessageBundle.OpInputReleaseUnitMember_ComponentIDVersionMessage,
						plugin.getComponentID(),
						plugin.getVersion(),
						ProvisionerUtil.formatDefaulted(defaulted));
			}
		}
		else if (releaseUnitMember != null) {
			java.net.URI location = releaseUnitMember.getLocation();
			if (location != null) {
				return Util.toMessage(
						InternalMessageBundle.OpInputReleaseUnitMember_ComponentIDVersionLocationMessage,
						releaseUnitMember.getComponentID(),
						releaseUnitMember.getVersion(),
						location,
						ProvisionerUtil.formatDefaulted(defaulted));		
			}
			else {
				return Util.toMessage(
						InternalMessageBundle.OpInputReleaseUnitMember_ComponentIDVersionMessage,
						releaseUnitMember.getComponentID(),
						releaseUnitMember.getVersion(),
						ProvisionerUtil.formatDefaulted(defaulted));
			}
		}
		else if (range != null) {
			return Util.toMessage(
					InternalMessageBundle.OpInputReleaseUnitMember_ComponentIDRangeMessage,
					componentID,
					range,
					ProvisionerUtil.formatDefaulted(defaulted));
		}
		else if (version != null) {
			return Util.toMessage(
					InternalMessageBundle.OpInputReleaseUnitMember_ComponentIDVersionMatchMessage,
					componentID,
					version,
					match.toLocalizedString(),
					ProvisionerUtil.formatDefaulted(defaulted));			
		}
		else {
			return new LocalizedMessage(InternalMessageBundle.Op_InternalError);
		}
	}
	
	@Override
	public void generate() {
		// Only a ReleaseUnitMember source appends a gather op before lookup.
		if (releaseUnitMember != null) {
			append(new OpGatherReleaseUnitMember(this,releaseUnitMember));
		}
	}
	
	@Override
	public boolean invoke() {
		traceBegin(this);
		boolean result = true;
		OpProvisioner root = getRoot();
		if (this.plugin == null) {
			Plugin faulted = null;
			Plugin inputted = null;
			ComponentID componentID;
			VersionNumberRange range;
			// The member's single version is widened with Util.toRange, so all non-plugin sources
			// share one registry query.
			if (releaseUnitMember != null) {
				componentID = Util.validComponentID(releaseUnitMember.getComponentID());
				range = Util.toRange(Util.validVersion(releaseUnitMember.getVersion()));
			}
			else if (this.range != null) {
				componentID = this.componentID;
				range = this.range;
			}
			else {
				componentID = this.componentID;
				range = match.toRange(version);
			}
			Registry<Plugin> registry = root.getPluginRegistry();
			Registry.Iter<Plugin> plugins = registry.iterator(componentID,range);
			while (plugins.hasNext()) {
				Plugin plugin = plugins.next();
				// Each match falls into one of three branches, and each branch fills inputted or
				// faulted if it is empty. Both stay null only when the registry yields no plugin
				// at all.
				if (plugin.isInput()) {
					if (inputted == null) {
						inputted = plugin;
					}
				}
				else if (plugin.hasFault()) {
					if (faulted == null) {
						faulted = plugin;
					}
				}
				else {
					// input always returns true here, so result stays true through this loop.
					result &= input(plugin);
					if (inputted==null) {
						inputted = plugin;
					}
				}
			}
			plugins.release();
			if (inputted==null && faulted==null) {
				// The not-found error is recorded only when the root reports this component and
				// range as a new miss, so a bundle requested many times is reported once.
				if (getRoot().newMissingReleaseUnit(componentID,range)) {
					Throwable cause = toThrowable();
					LocalizedMessage message = 
							Util.toMessage(
									InternalMessageBundle.OpInputReleaseUnitMember_NotFoundError, 
									componentID,
									range);
					Throwable error = new ProvisionerBaseException(cause,message);
					getRoot().getProvisionalErrors().add(error);
					traceLine("not found; added provisional input error");
				}
				else {
					traceLine("not found, but provisional warning already exists");
				}
			}
		}
		else if (plugin.getFault() == null && !plugin.isInput()) {
			input(plugin);
		}
		// traceEnd receives true on every path, independent of what the scan found.
		return traceEnd(this, true);
	}
		
	@Override
	protected void toString(StringBuilder b) {
		b.append("OpInputReleaseUnitMember");
	}
	
	@Override
	protected boolean toString(boolean first,StringBuilder b) {
		first = super.toString(first,b);
		if (plugin != null) {
			first = Util.toString(first,b,"plugin=%1$s",plugin);	
		}
		else if (releaseUnitMember != null) {
			first = Util.toString(first,b,"releaseUnitMember=%1$s",releaseUnitMember);		
		}
		else if (range != null) {
			first = Util.toString(first,b,"componentID=\"%1$s\"",componentID);
			first = Util.toString(first,b,"range=\"%1$s\"",range);
		}
		else if (version != null) {
			first = Util.toString(first,b,"componentID=\"%1$s\"",componentID);
			first = Util.toString(first,b,"version=\"%1$s\"",version);
			first = Util.toString(first,b,"match=\"%1$s\"",match);
		}
		if (defaulted) {
			first = Util.toString(first,b,"DEFAULTED");
		}
		return first;
	}
	
	private boolean input(Plugin plugin) {
		// Setting the flag is the whole effect: later scans see isInput and skip this plugin.
		plugin.setInput(true);
		traceLine("inputted %1$s",plugin);
		return true;
	}
	
}
