/*
 * Takes plugins out of the input set, choosing them in one of four ways: a single plugin, a
 * release unit member, a component ID with a version range, or a component ID with a version and
 * match rule. Each constructor sets only its own group of fields, so the other groups stay null.
 * That is why invoke, toThrowableMessage and toString test the fields in the same order to tell
 * which form they have. When a member is given, generate appends an OpGatherReleaseUnitMember
 * child op. invoke turns whichever form was given into a component ID and range, walks the plugin
 * registry, clears each match's input flag and records this op as its filter.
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

/**
    Op which implements the filter/result of
    an input {@link ReleaseUnitMember}.
    This causes registry objects matching the supplied member to be filtered out. */
public class OpInputReleaseUnitMemberFilter
    extends OpInputFilter {
    /**
     * Set only by the plugin constructor; when non-null, invoke filters this one plugin and does
     * not query the registry.
     */
    private Plugin plugin;
    /**
     * Set only by the member constructor; invoke turns the member's component ID and version into
     * a component ID and range for the registry lookup.
     */
    private ReleaseUnitMember releaseUnitMember;
    /**
     * Set by both the range and the version constructors; it is read only in those two forms.
     */
    private ComponentID componentID;
    private VersionNumber version;
    /**
     * Non-null whenever version is set, because the version constructor defaults it to
     * ProvisionerVersionMatch.perfect; invoke uses it to turn version into a range.
     */
    private ProvisionerVersionMatch match;
    /**
     * Set only by the range constructor; a null argument becomes Util.RANGE, so a non-null range
     * marks this form.
     */
    private VersionNumberRange range;

    public OpInputReleaseUnitMemberFilter(Op parent,
        Plugin plugin) {
        super(parent);
        this.plugin = Util.assertNotNull(plugin, "plugin");
    }

    public OpInputReleaseUnitMemberFilter(Op parent,
        ReleaseUnitMember releaseUnitMember) {
        super(parent);
        this.releaseUnitMember = Util.assertNotNull(releaseUnitMember, "releaseUnitMember");
    }

    public OpInputReleaseUnitMemberFilter(Op parent,
        ComponentID componentID,
        VersionNumberRange range) {
        super(parent);
        this.componentID = Util.assertNotNull(componentID, "componentID");
        // Defaulting keeps range non-null, so the range != null tests elsewhere always detect this
        // form.
        this.range = (range != null) ? range : Util.RANGE;
    }

    public OpInputReleaseUnitMemberFilter(Op parent,
        ComponentID componentID,
        VersionNumber version,
        ProvisionerVersionMatch match) {
        super(parent);
        this.componentID = Util.assertNotNull(componentID, "componentID");
        // Both defaults keep version and match non-null, so the version form is detected and
        // match.toRange can be called without a null check.
        this.version = (version != null) ? version : Util.VERSION;
        this.match = (match != null) ? match : ProvisionerVersionMatch.perfect;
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
        Get message identifying prereq.
        @return Message. */
    @Override
    protected LocalizedMessage toThrowableMessage() {
        // The location is added to the message only when the plugin or member reports one;
        // otherwise the shorter ID-and-version message is used.
        if ( plugin != null ) {
            URI location = plugin.getLocation();
            if ( location != null ) {
                return Util.toMessage(InternalMessageBundle.OpInputReleaseUnitMemberFilter_ComponentIDVersionLocationMessage, plugin.getComponentID(), plugin.getVersion(), location);
            }
            return Util.toMessage(InternalMessageBundle.OpInputReleaseUnitMemberFilter_ComponentIDVersionMessage, plugin.getComponentID(), plugin.getVersion());
        }
        else if ( releaseUnitMember != null ) {
            URI location = releaseUnitMember.getLocation();
            if ( location != null ) {
                return Util.toMessage(InternalMessageBundle.OpInputReleaseUnitMemberFilter_ComponentIDVersionLocationMessage, releaseUnitMember.getComponentID(), releaseUnitMember.getVersion(), location);
            }
            return Util.toMessage(InternalMessageBundle.OpInputReleaseUnitMemberFilter_ComponentIDVersionMessage, releaseUnitMember.getComponentID(), releaseUnitMember.getVersion());
        }
        else if ( range != null ) {
            return Util.toMessage(InternalMessageBundle.OpInputReleaseUnitMemberFilter_ComponentIDRangeMessage, componentID, range);
        }
        else if ( version != null ) {
            return Util.toMessage(InternalMessageBundle.OpInputReleaseUnitMemberFilter_ComponentIDVersionMatchMessage, componentID, version, match.toLocalizedString());
        }
        // Reached only when none of plugin, releaseUnitMember, range or version is set.
        return new LocalizedMessage(InternalMessageBundle.Op_InternalError);
    }

    /**
        Generate Op's for this Op. */
    @Override
    public void generate() {
        // Only the member form adds a child op; the plugin, range and version forms add none.
        if ( releaseUnitMember != null ) {
            append(new OpGatherReleaseUnitMember(this, releaseUnitMember));
        }
    }

    /**
        Initiate this Op.
        @return True if no error, false if error occurred.
            A false classifies the result of invoking this method, not its inner ops. */
    @Override
    public boolean invoke() {
        traceBegin(this);

        // Presume no error.
        boolean result = true;

        // Apply filters to all matching plugins.
        if ( plugin == null ) {

            // These locals shadow the fields of the same names; the code below uses only the
            // locals.
            ComponentID componentID = null;
            VersionNumberRange range = null;
            if ( releaseUnitMember != null ) {
                // The member's ID and version are validated first, and Util.toRange builds the
                // lookup range from that single version.
                componentID = Util.validComponentID(releaseUnitMember.getComponentID());
                range = Util.toRange(Util.validVersion(releaseUnitMember.getVersion()));
            }
            else if ( this.range != null ) {
                componentID = this.componentID;
                range = this.range;
            }
            else if ( version != null ) {
                componentID = this.componentID;
                // The match rule widens or narrows the single version into the range searched;
                // with the default perfect match it comes from version alone.
                range = match.toRange(version);
            }

            OpProvisioner root = getRoot();

            Registry<Plugin> registry = root.getPluginRegistry();
            // Every plugin the registry yields for this ID and range is filtered; no fault or
            // output check is made here.
            Registry.Iter<Plugin> plugins = registry.iterator(componentID, range);

            while ( plugins.hasNext() ) {

                Plugin plugin = plugins.next();
                // Clearing the input flag comes before filter(this), so each matched plugin is
                // both removed from input and tied to this op as its filter.
                plugin.setInput(false);
                plugin.filter(this);

                traceLine("filtered %1$s", plugin);
            }
            // The iterator is released only after the loop has visited every match.
            plugins.release();
        }

        else {

            // Plugin form: the same two steps are applied to the supplied plugin alone, whether or
            // not the registry holds it.
            plugin.setInput(false);
            plugin.filter(this);

            traceLine("filtered %1$s", plugin);
        }

        // Return.
        return traceEnd(this, result);
    }

    /**
        Print Op.
        @param b Buffer. */
    @Override
    protected void toString(StringBuilder b) {
        b.append(OpInputReleaseUnitMemberFilter.class.getSimpleName());
    }

    /**
        Print Op.
        @param first True if first component.
        @param b Buffer.
        @return First. */
    @Override
    protected boolean toString(boolean first,
        StringBuilder b) {
        // Only the fields of the form that was built are printed, checked in the same order as in
        // invoke.
        first = super.toString(first, b);
        if ( plugin != null ) {
            first = Util.toString(first, b, "plugin=%1$s", plugin);
        }
        else if ( releaseUnitMember != null ) {
            first = Util.toString(first, b, "releaseUnitMember=%1$s", releaseUnitMember);
        }
        else if ( range != null ) {
            first = Util.toString(first, b, "componentID=\"%1$s\"", componentID);
            first = Util.toString(first, b, "range=\"%1$s\"", range);
        }
        else if ( version != null ) {
            first = Util.toString(first, b, "componentID=\"%1$s\"", componentID);
            first = Util.toString(first, b, "version=\"%1$s\"", version);
            first = Util.toString(first, b, "match=\"%1$s\"", match);
        }
        return first;
    }
}
