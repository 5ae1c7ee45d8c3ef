/*
 * Decides which registry plugins matching a component ID and version range are marked for output,
 * then recursively outputs their prerequisites, hosts and fragments. The target comes in one of
 * four forms: a plugin, a release unit member, a component ID with a range, or a component ID with
 * a version and match policy. Each constructor sets only the fields of its own form, and later
 * methods test those fields in that same order. invoke sorts the matching plugins by state,
 * outputs the wired ones or else the latest version, and reports an OpError when no plugin is
 * usable.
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
import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.osgi.service.resolver.HostSpecification;

public class OpOutputReleaseUnitMember extends OpOutput {

	private Plugin plugin;
	private ReleaseUnitMember releaseUnitMember;
	private ComponentID componentID;
	private VersionNumberRange range;
	private VersionNumber version;
	private ProvisionerVersionMatch match;
	/**
	 * Passed through formatDefaulted into every message and shown as DEFAULTED in toString; the
	 * nested ops created by output() always pass false.
	 */
	private boolean defaulted;

	public OpOutputReleaseUnitMember(Op parent, Plugin plugin, boolean defaulted) {
		super(parent);
		this.plugin = Util.assertNotNull(plugin, "plugin");
		this.defaulted = defaulted;
	}

	public OpOutputReleaseUnitMember(Op parent, ReleaseUnitMember releaseUnitMember, boolean defaulted) {
		super(parent);
		this.releaseUnitMember = Util.assertNotNull(releaseUnitMember, "releaseUnitMember");
		this.defaulted = defaulted;
	}

	public OpOutputReleaseUnitMember(Op parent, ComponentID componentID, VersionNumberRange range, boolean defaulted) {
		super(parent);
		this.componentID = Util.assertNotNull(componentID, "componentID");
		// A null range falls back to Util.RANGE, so this form always leaves range non-null, and
		// range != null is what later methods use to tell it apart from the version form.
		this.range = range != null ? range : Util.RANGE;
		this.defaulted = defaulted;
	}

	public OpOutputReleaseUnitMember(Op parent, ComponentID componentID, VersionNumber version, ProvisionerVersionMatch match, boolean defaulted) {
		super(parent);
		this.componentID = Util.assertNotNull(componentID, "componentID");
		// Null version and match fall back to Util.VERSION and perfect, so invoke can call
		// match.toRange(version) without null checks.
		this.version = version != null ? version : Util.VERSION;
		this.match = match != null ? match : ProvisionerVersionMatch.perfect;
		this.defaulted = defaulted;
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

	/**
	 * @return the defaulted
	 */
	public boolean isDefaulted() {
		return this.defaulted;
	}

	/* (non-Javadoc)
	 * @see com.tibco.neo.machine.provisioner.internal.Op#toThrowableMessage()
	 */
	@Override
	protected LocalizedMessage toThrowableMessage() {
		// Picks the message by form, in the same order as the constructors, and adds the location
		// only when the plugin or member knows one.
		if (this.plugin != null) {
			URI location = this.plugin.getLocation();
			if (location != null) return Util.toMessage(InternalMessageBundle.OpOutputReleaseUnitMember_ComponentIDVersionLocationMessage, this.plugin.getComponentID(), this.plugin.getVersion(), location, ProvisionerUtil.formatDefaulted(this.defaulted));
			else return Util.toMessage(InternalMessageBundle.OpOutputReleaseUnitMember_ComponentIDVersionMessage, this.plugin.getComponentID(), this.plugin.getVersion(), ProvisionerUtil.formatDefaulted(this.defaulted));
		}
		if (this.releaseUnitMember != null) {
			URI location = this.releaseUnitMember.getLocation();
			if (location != null) return Util.toMessage(InternalMessageBundle.OpOutputReleaseUnitMember_ComponentIDVersionLocationMessage, this.releaseUnitMember.getComponentID(), this.releaseUnitMember.getVersion(), location, ProvisionerUtil.formatDefaulted(this.defaulted));
			else return Util.toMessage(InternalMessageBundle.OpOutputReleaseUnitMember_ComponentIDVersionMessage, this.releaseUnitMember.getComponentID(), this.releaseUnitMember.getVersion(), ProvisionerUtil.formatDefaulted(this.defaulted));
		}
		if (this.range != null) {
			return Util.toMessage(InternalMessageBundle.OpOutputReleaseUnitMember_ComponentIDRangeMessage, this.componentID, this.range, ProvisionerUtil.formatDefaulted(this.defaulted));
		}
		if (this.version != null) {
			return Util.toMessage(InternalMessageBundle.OpOutputReleaseUnitMember_ComponentIDVersionMatchMessage, this.componentID, this.version, this.match.toLocalizedString(), ProvisionerUtil.formatDefaulted(this.defaulted));
		}
		// Reached only when none of the four forms' fields is set.
		return new LocalizedMessage(InternalMessageBundle.Op_InternalError);
	}

	@Override
	public void generate() {
		// Only the release unit member form appends a child OpGatherReleaseUnitMember; the other
		// forms add nothing.
		if (this.releaseUnitMember != null) append(new OpGatherReleaseUnitMember(this, this.releaseUnitMember));
	}

	@Override
	public boolean invoke() {
		traceBegin(this);
		boolean result = true;
		OpProvisioner root = getRoot();
		// -- determine the componentID/range
		ComponentID componentID;
		VersionNumberRange range;
		if (this.plugin != null) {
			componentID = Util.validComponentID(this.plugin.getComponentID());
			// A single plugin or member becomes a range built from its exact version, so the
			// registry lookup works the same as for the range form.
			range = Util.toRange(Util.validVersion(this.plugin.getVersion()));
		} else if (this.releaseUnitMember != null) {
			componentID = Util.validComponentID(this.releaseUnitMember.getComponentID());
			range = Util.toRange(Util.validVersion(this.releaseUnitMember.getVersion()));
		} else if (this.range != null) {
			componentID = this.componentID;
			range = this.range;
		} else {
			componentID = this.componentID;
			// The match policy turns the single version into the range that is searched.
			range = this.match.toRange(this.version);
		}
		// -- find all plugins in registry matching the componentID/range
		Plugin found = null;
		Plugin faulted = null;
		Plugin uninputted = null;
		Plugin unresolved = null;
		List<Plugin> outputs = null;
		Registry<Plugin> registry = root.getPluginRegistry();
		Registry.Iter<Plugin> plugins = registry.iterator(componentID, range);
		while (plugins.hasNext()) {
			Plugin plugin = plugins.next();
			found = plugin;
			// -- skip plugin if faulted
			if (plugin.hasFault()) {
				traceLine("faulted %1$s", plugin);
				faulted = plugin;
				continue;
			}
			// -- include plugin if already outputted
			if (plugin.isOutput()) {
				traceLine("already outputted %1$s", plugin);
				outputs = addToList(outputs, plugin);
				continue;
			}
			// -- skip plugin if not inputted
			if (plugin.getBundle() == null) {
				traceLine("not inputted %1$s", plugin);
				uninputted = plugin;
				continue;
			}
			// -- skip plugin if not resolved and mark it unresolved
			if (!plugin.isResolved()) {
				traceLine("not resolved %1$s", plugin);
				unresolved = plugin;
				// Unresolved plugins are recorded with the root and make the result false, but
				// they raise no OpError here; the error branch below stays silent whenever one was
				// seen.
				plugin.setCreator(this);
				getRoot().markUnresolvedOutput(plugin);
				result = false;
				continue;
			}
			traceLine("resolved output %1$s", plugin);
			// -- include plugin if it is resolved
			outputs = addToList(outputs, plugin);
		}
		// The iterator must be released once the scan is done.
		plugins.release();
		if (outputs != null) {
			// -- only interested in outputs (at this point)
			int size = outputs.size();
			boolean wired = false;
			boolean outputted = false;
			// -- check if there are any wired, if so only want to output wired
			for (int i = 0; i < size; i++) {
				Plugin plugin = outputs.get(i);
				if (plugin.isOutput()) outputted = true;
				if (plugin.isWired()) {
					wired = true;
					break;
				}
			}
			// Example: A (wired, already output), B (wired) and C (unwired) leads to A being
			// skipped, B being output and C being ignored.
			if (wired) {
				traceLine("there are wired plugins; ignore unwired");
				for (int i = 0; i < size; i++) {
					Plugin plugin = outputs.get(i);
					if (plugin.isWired()) {
						if (plugin.isOutput()) traceLine(1, "skipping outputted %1$s", ProvisionerUtil.formatPlugin(plugin));
						else result &= output(plugin);
					} else {
						traceLine(1, "ignoring unwired %1$s", ProvisionerUtil.formatPlugin(plugin));
					}
				}
			} else if (outputted) {
				traceLine("there are no wired plugins, but some were already outputted; nothing more to do");
			} else {
				traceLine("there are no wired or outputted plugins; choosing latest");
				// -- no wired or outputs, so pick latest and output it
				Plugin latest = null;
				for (int i = 0; i < size; i++) {
					Plugin plugin = outputs.get(i);
					latest = best(latest, plugin);
				}
				traceLine(1, "latest is %1$s", ProvisionerUtil.formatPlugin(latest));
				result &= output(latest);
			}
		} else {
			// found == null means the registry had no match at all. A plugin that was not inputted
			// is reported before a faulted one, and neither is reported if any match was
			// unresolved.
			if (found == null) {
				Throwable cause = toThrowable();
				ProvisionerBaseException error = new ProvisionerBaseException(cause, InternalMessageBundle.OpOutputReleaseUnitMember_NotFoundError, componentID, range);
				result &= new OpError(this, error).invoke();
			} else if (unresolved == null) {
				if (uninputted != null) {
					Throwable cause = toThrowable();
					ProvisionerBaseException error = new ProvisionerBaseException(cause, InternalMessageBundle.OpOutputReleaseUnitMember_NotInputtedError, ProvisionerUtil.formatPlugin(uninputted));
					error.setComponent(uninputted);
					result &= new OpError(this, error).invoke();
				} else if (faulted != null) {
					// A faulted plugin's own fault supplies the cause, rather than this op's
					// message chain.
					Throwable cause = faulted.getFault().toThrowable();
					ProvisionerBaseException error = new ProvisionerBaseException(cause, InternalMessageBundle.OpOutputReleaseUnitMember_FaultedError, ProvisionerUtil.formatPlugin(faulted));
					error.setComponent(faulted);
					result &= new OpError(this, error).invoke();
				}
			}
		}
		return traceEnd(this, result);
	}

	/* (non-Javadoc)
	 * @see com.tibco.neo.machine.provisioner.internal.Op#toString(java.lang.StringBuilder)
	 */
	@Override
	protected void toString(StringBuilder b) {
		b.append("OpOutputReleaseUnitMember");
	}

	@Override
	protected boolean toString(boolean first, StringBuilder b) {
		// Appends only the fields of the form that is in use, and then the DEFAULTED flag.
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
		if (this.defaulted) first = Util.toString(first, b, "DEFAULTED");
		return first;
	}

	/** Outputs the plugin, its prerequisites and its host and/or fragments
	 * 
	 * @param plugin The plugin to output
	 * @return <code>true</code> if successful
	 */
	private boolean output(Plugin plugin) {
		boolean result = true;
		try {
			traceLine("outputting %1$s", plugin);
			// The flag is set before recursing, so a dependency cycle that comes back to this
			// plugin finds it already output and adds nothing more.
			plugin.setOutput(true);
			OpProvisioner root = getRoot();
			BundleDescription bundle = plugin.getBundle();
			// -- output the prerequisite bundles
			BundleDescription[] prereqs = root.getBundlePrerequisites(bundle);
			for (int i = 0; i < prereqs.length; i++) {
				BundleDescription prerequisite = prereqs[i];
				// The prerequisites may include the bundle itself, which is skipped so it does not
				// output itself again.
				if (prerequisite != bundle) {
					Plugin p = Plugin.getPluginFor(prerequisite);
					// Each dependency becomes a nested op with this op as its parent and defaulted
					// false, so it goes through the same selection and error rules.
					result &= new OpOutputReleaseUnitMember(this, p, false).invoke();
				}
			}
			// -- output the hosts
			HostSpecification hostSpecification = bundle.getHost();
			// A fragment (a bundle with a host) outputs its hosts; any other bundle outputs its
			// fragments instead. A null fragments array counts as empty.
			if (hostSpecification != null) {
				for (BundleDescription host : hostSpecification.getHosts()) {
					Plugin p = Plugin.getPluginFor(host);
					result &= new OpOutputReleaseUnitMember(this, p, false).invoke();
				}
			} else {
				// -- output the fragments
				BundleDescription[] fragments = bundle.getFragments();
				int imax = fragments != null ? fragments.length : 0;
				for (int i = 0; i < imax; i++) {
					Plugin p = Plugin.getPluginFor(fragments[i]);
					result &= new OpOutputReleaseUnitMember(this, p, false).invoke();
				}
			}
			traceLine("outputted %1$s", plugin);
		} catch (ProvisionerBaseException cause) {
			// -- report error (and continue best effort)
			cause.setComponent(plugin);
			result &= new OpError(this, cause).invoke();
		}
		return result;
	}

	/** Adds a plugin to a list, creating a new list if the original is <code>null</code>
	 * 
	 * @param list The list to add to or <code>null</code> to create
	 * @param plugin The plugin to add
	 * @return The list with added plugin
	 */
	private List<Plugin> addToList(List<Plugin> list, Plugin plugin) {
		// A null plugin is ignored, and the list is created lazily, so invoke can read outputs ==
		// null as "no usable plugin".
		if (plugin != null) {
			if (list == null) list = new ArrayList<>();
			list.add(plugin);
		}
		return list;
	}

	/** Checks if the plugin is a better version than the best
	 * 
	 * @param best The previous best plugin, may be <code>null</code>
	 * @param plugin The new plugin to compare
	 * @return The better versioned plugin
	 */
	private Plugin best(Plugin best, Plugin plugin) {
		if (plugin != null) {
			if (best != null) {
				VersionNumber bestVersion = Util.validVersion(best.getVersion());
				VersionNumber pluginVersion = Util.validVersion(plugin.getVersion());
				// The comparison is strict, so equal versions keep the first plugin. Example: 1.0
				// and then 2.0 gives 2.0; 2.0 and then 2.0 keeps the first.
				if (bestVersion.compareTo(pluginVersion) < 0) best = plugin;
			} else {
				best = plugin;
			}
		}
		return best;
	}

}
