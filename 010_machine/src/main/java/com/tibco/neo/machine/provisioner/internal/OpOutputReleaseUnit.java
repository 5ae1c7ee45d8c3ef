/*
 * Puts features into output and outputs their member plugins, choosing features by a release unit,
 * by a component ID with a range, or by a component ID with a version and match rule. The
 * defaulted flag is used here only in messages and toString. invoke turns the chosen form into a
 * component ID and range and walks the feature registry. It passes each non-faulted match to
 * output, which sets the feature's output flag and creator once and invokes an
 * OpOutputReleaseUnitMember for each member plugin. After the walk, invoke reports an error
 * through OpError if nothing matched, or if every match was faulted.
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
    Op which implements an output {@link ReleaseUnit}.
    This Op causes all matching registry objects to be outputted. */
public class OpOutputReleaseUnit
    extends OpOutput {
    /**
     * Set only by the release unit constructor; the other constructors leave it null and set
     * componentID instead.
     */
    private ReleaseUnit releaseUnit;
    private ComponentID componentID;
    private VersionNumberRange range;
    private VersionNumber version;
    private ProvisionerVersionMatch match;
    /**
     * Stored by every constructor; in this class it is read only in messages and in toString.
     */
    private boolean defaulted;

    public OpOutputReleaseUnit(Op parent,
        ReleaseUnit releaseUnit,
        boolean defaulted) {
        super(parent);
        this.releaseUnit = Util.assertNotNull(releaseUnit, "releaseUnit");
        this.defaulted = defaulted;
    }

    public OpOutputReleaseUnit(Op parent,
        ComponentID componentID,
        VersionNumberRange range,
        boolean defaulted) {
        super(parent);
        this.componentID = Util.assertNotNull(componentID, "componentID");
        // Defaulting keeps range non-null, so range != null reliably marks the range form.
        this.range = (range != null) ? range : Util.RANGE;
        this.defaulted = defaulted;
    }

    public OpOutputReleaseUnit(Op parent,
        ComponentID componentID,
        VersionNumber version,
        ProvisionerVersionMatch match,
        boolean defaulted) {
        super(parent);
        this.componentID = Util.assertNotNull(componentID, "componentID");
        this.version = (version != null) ? version : Util.VERSION;
        // With version and match both defaulted, invoke's final else branch can call
        // match.toRange(version) without a null check.
        this.match = (match != null) ? match : ProvisionerVersionMatch.perfect;
        this.defaulted = defaulted;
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

    public boolean isDefaulted() {
        return defaulted;
    }

    /**
        Get message identifying prereq.
        @return Message. */
    @Override
    protected LocalizedMessage toThrowableMessage() {
        // Forms are tested in the order release unit, range, version; each message also carries
        // the defaulted flag formatted by ProvisionerUtil.
        if ( releaseUnit != null ) {
            URI location = releaseUnit.getLocation();
            if ( location != null ) {
                return Util.toMessage(InternalMessageBundle.OpOutputReleaseUnit_ComponentIDVersionLocationMessage, releaseUnit.getComponentID(), releaseUnit.getVersion(), location, ProvisionerUtil.formatDefaulted(defaulted));
            }
            return Util.toMessage(InternalMessageBundle.OpOutputReleaseUnit_ComponentIDVersionMessage, releaseUnit.getComponentID(), releaseUnit.getVersion(), ProvisionerUtil.formatDefaulted(defaulted));
        }
        if ( range != null ) {
            return Util.toMessage(InternalMessageBundle.OpOutputReleaseUnit_ComponentIDRangeMessage, componentID, range, ProvisionerUtil.formatDefaulted(defaulted));
        }
        if ( version != null ) {
            return Util.toMessage(InternalMessageBundle.OpOutputReleaseUnit_ComponentIDVersionMatchMessage, componentID, version, match.toLocalizedString(), ProvisionerUtil.formatDefaulted(defaulted));
        }
        // Reached only when none of releaseUnit, range or version is set.
        return new LocalizedMessage(InternalMessageBundle.Op_InternalError);
    }

    /**
        Generate Op's for this Op. */
    @Override
    public void generate() {
        // Only the release unit form adds a gather child op.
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

        // Get root Op.
        OpProvisioner root = getRoot();

        // Collect all matching features.
        boolean found = false;
        // Holds the first faulted match, kept only to supply the cause of the fault error.
        Feature faulted = null;
        // Holds the first match that was output; only whether it is null matters later.
        Feature outputted = null;

        ComponentID componentID;
        VersionNumberRange range;

        // Each form ends as one component ID and one range, so the registry walk below is the same
        // for all forms.
        if ( releaseUnit != null ) {
            componentID = Util.validComponentID(releaseUnit.getComponentID());
            range = Util.toRange(Util.validVersion(releaseUnit.getVersion()));
        }
        else if ( this.range != null ) {
            componentID = this.componentID;
            range = this.range;
        }
        else {
            // Any op built without a release unit or a range came from the version constructor, so
            // match is non-null here.
            componentID = this.componentID;
            range = match.toRange(version);
        }

        // Register each feature as found and check faulted.
        // Found includes faulted.
        // Faulted is used only if no other found features results in an output; outputted always wins if not zero.
        Registry<Feature> registry = root.getFeatureRegistry();
        // Features are looked up by component ID and range in the feature registry.
        Registry.Iter<Feature> features = registry.iterator(componentID, range);
        while ( features.hasNext() ) {

            Feature feature = features.next();

            // found is set for every match, faulted ones included, so the not-found error fires
            // only when the registry yields nothing at all.
            found = true;

            if ( feature.hasFault() ) {
                if ( faulted == null ) {
                    faulted = feature;
                }
            }

            else {
                // Results are AND-ed, so one failed output makes invoke return false, yet the loop
                // goes on with the remaining features.
                result &= output(feature);

                if ( outputted == null ) {
                    outputted = feature;
                }
            }
        }
        // Released after the walk; the checks below use only found, faulted and outputted.
        features.release();

        // Check not found.
        if ( !found ) {

            // With nothing found, the cause is built from this op itself, since no feature exists
            // to supply one.
            Throwable cause = toThrowable();
            ProvisionerBaseException error = new ProvisionerBaseException(cause, InternalMessageBundle.OpOutputReleaseUnit_NotFoundError, componentID, range);

            result &= new OpError(this, error).invoke();
        }

        // Check faulted.
        else if ( outputted == null && faulted != null ) {

            // Example: two matches, both faulted, leave outputted null and faulted as the first,
            // whose fault becomes the cause. With one healthy and one faulted match, outputted is
            // set and no error is raised.
            Throwable cause = faulted.getFault().toThrowable();
            ProvisionerBaseException error = new ProvisionerBaseException(cause, InternalMessageBundle.OpOutputReleaseUnit_FaultedError, componentID, range);
            // Attaches the faulted feature to the error as well as its fault.
            error.setComponent(faulted);

            result &= new OpError(this, error).invoke();
        }

        // Return.
        return traceEnd(this, result);
    }

    /**
        Print Op.
        @param b Buffer. */
    @Override
    protected void toString(StringBuilder b) {
        b.append(OpOutputReleaseUnit.class.getSimpleName());
    }

    /**
        Print Op.
        @param first True if first component.
        @param b Buffer.
        @return First. */
    @Override
    protected boolean toString(boolean first,
        StringBuilder b) {
        // Prints only the fields of the form that was built, then adds DEFAULTED when the flag is
        // set.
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
        if ( defaulted ) {
            first = Util.toString(first, b, "DEFAULTED");
        }
        return first;
    }

    /**
        Mark the feature as output and output its member plugins. */
    private boolean output(Feature feature) {

        // Stays true when the feature was already output, because no member ops run then.
        boolean result = true;

        // Check "output" is not already set.
        if ( !feature.isOutput() ) {

            // The isOutput guard means a feature matched by several ops has its members output
            // only once; later calls just trace.
            traceLine("outputing %1$s", feature);

            // Set "output" of feature.
            feature.setOutput(true);

            // Set "creator".
            feature.setCreator(this);

            // Get root Op.
            OpProvisioner root = getRoot();

            // Process the members.
            ReleaseUnit releaseUnit = feature.getReleaseUnit();
            // The member count is read once before the loop; each pass fetches the member list
            // again by index.
            int imax = releaseUnit.getMemberBundles().size();
            for ( int i = 0; i < imax; i++ ) {

                ReleaseUnitMember releaseUnitMember = releaseUnit.getMemberBundles().get(i);

                // root.modelFor gives the plugin model for each member, and that plugin is what
                // gets output.
                Plugin plugin = root.modelFor(releaseUnitMember);

                // Each member op is invoked at once rather than appended as a child, and its
                // result is folded into this feature's result.
                result &= new OpOutputReleaseUnitMember(this, plugin, false).invoke();
            }

            traceLine("outputted %1$s", feature);
        }

        else {
            // This path changes neither the creator nor the member plugins.
            traceLine("already outputted %1$s", feature);
        }

        // Return.
        return result;
    }
}
