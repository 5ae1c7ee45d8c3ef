/*
 * Takes features out of output, choosing them by a release unit, by a component ID with a range,
 * or by a component ID with a version and match rule. For each matching feature in the registry,
 * invoke records this op as its filter, clears its output flag and runs
 * OpOutputReleaseUnitMemberFilter on every member plugin. For the release unit form, generate
 * appends an OpGatherReleaseUnit child. Unlike OpOutputReleaseUnit, invoke raises no error when
 * nothing matches, and it filters faulted features too.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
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
    an output {@link ReleaseUnit}.
    This causes registry objects matching the supplied unit to be filtered out. */
public class OpOutputReleaseUnitFilter
    extends OpOutputFilter {
    /**
     * Set only by the release unit constructor; the other two set componentID and either range or
     * version.
     */
    private ReleaseUnit releaseUnit;
    private ComponentID componentID;
    private VersionNumber version;
    /**
     * Non-null whenever version is set, since the version constructor defaults it to
     * ProvisionerVersionMatch.perfect.
     */
    private ProvisionerVersionMatch match;
    private VersionNumberRange range;

    /**
        Constructor. */
    public OpOutputReleaseUnitFilter(Op parent,
        ReleaseUnit releaseUnit) {
        super(parent);
        this.releaseUnit = Util.assertNotNull(releaseUnit, "releaseUnit");
    }

    public OpOutputReleaseUnitFilter(Op parent,
        ComponentID componentID,
        VersionNumberRange range) {
        super(parent);
        this.componentID = Util.assertNotNull(componentID, "componentID");
        // Defaulting keeps range non-null, so range != null marks this form in every method.
        this.range = (range != null) ? range : Util.RANGE;
    }

    public OpOutputReleaseUnitFilter(Op parent,
        ComponentID componentID,
        VersionNumber version,
        ProvisionerVersionMatch match) {
        super(parent);
        this.componentID = Util.assertNotNull(componentID, "componentID");
        // Both defaults let invoke call match.toRange(version) directly.
        this.version = (version != null) ? version : Util.VERSION;
        this.match = (match != null) ? match : ProvisionerVersionMatch.perfect;
    }

    public ReleaseUnit getReleaseUnit() {
        return releaseUnit;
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
        // Forms are tested in the order release unit, range, version; the location is added only
        // when the unit reports one.
        if ( releaseUnit != null ) {
            URI location = releaseUnit.getLocation();
            if ( location != null ) {
                return Util.toMessage(InternalMessageBundle.OpOutputReleaseUnitFilter_ComponentIDVersionLocationMessage, releaseUnit.getComponentID(), releaseUnit.getVersion(), location);
            }
            return Util.toMessage(InternalMessageBundle.OpOutputReleaseUnitFilter_ComponentIDVersionMessage, releaseUnit.getComponentID(), releaseUnit.getVersion());
        }
        if ( range != null ) {
            return Util.toMessage(InternalMessageBundle.OpOutputReleaseUnitFilter_ComponentIDRangeMessage, componentID, range);
        }
        if ( version != null ) {
            return Util.toMessage(InternalMessageBundle.OpOutputReleaseUnitFilter_ComponentIDVersionMatchMessage, componentID, version, match.toLocalizedString());
        }
        // Reached only when none of releaseUnit, range or version is set.
        return new LocalizedMessage(InternalMessageBundle.Op_InternalError);
    }

    /**
        Generate Op's for this Op. */
    @Override
    public void generate() {
        // Only the release unit form adds a child op.
        if ( releaseUnit != null ) {
            append(new OpGatherReleaseUnit(this, releaseUnit));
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

        // Apply filters to matching features and their plugins.
        ComponentID componentID = null;
        VersionNumberRange range = null;
        if ( this.releaseUnit != null ) {
            componentID = Util.validComponentID(this.releaseUnit.getComponentID());
            // The unit's ID and version are validated, and Util.toRange builds the lookup range
            // from that single version.
            range = Util.toRange(Util.validVersion(this.releaseUnit.getVersion()));
        }
        else if ( this.range != null ) {
            componentID = this.componentID;
            range = this.range;
        }
        else if ( version != null ) {
            componentID = this.componentID;
            // The match rule turns the single version into the range searched.
            range = this.match.toRange(version);
        }

        OpProvisioner root = getRoot();

        Registry<Feature> registry = root.getFeatureRegistry();
        // Every match is filtered, with no fault or output check, so faulted or never-output
        // features are also marked.
        Registry.Iter<Feature> features = registry.iterator(componentID, range);
        while ( features.hasNext() ) {

            Feature feature = features.next();
            traceLine("filtering %1$s", feature);
            // The feature records this op as its filter before its output flag is cleared.
            feature.filter(this);
            feature.setOutput(false);
            ReleaseUnit releaseUnit = feature.getReleaseUnit();
            // The member count is read once; each pass fetches the member list again by index.
            int imax = releaseUnit.getMemberBundles().size();
            for ( int i = 0; i < imax; i++ ) {
                ReleaseUnitMember releaseUnitMember = releaseUnit.getMemberBundles().get(i);
                Plugin plugin = root.modelFor(releaseUnitMember);
                // Each member plugin is filtered through its own op, invoked at once; the results
                // are AND-ed so one failure is kept while the rest still run.
                result &= new OpOutputReleaseUnitMemberFilter(this, plugin).invoke();
            }

            traceLine("filtered %1$s", feature);
        }
        // Released after the walk; if nothing matched, invoke still returns the result of traceEnd
        // with result true.
        features.release();

        // Return.
        return traceEnd(this, result);
    }

    /**
        Print Op.
        @param b Buffer. */
    @Override
    protected void toString(StringBuilder b) {
        b.append(OpOutputReleaseUnitFilter.class.getSimpleName());
    }

    /**
        Print Op.
        @param first True if first component.
        @param b Buffer.
        @return First. */
    @Override
    protected boolean toString(boolean first,
        StringBuilder b) {
        // Prints only the fields of the form that was built, in the same order as invoke tests
        // them.
        first = super.toString(first, b);
        if ( releaseUnit != null ) {
            first = Util.toString(first, b, "releaseUnit=%1$s", releaseUnit);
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
