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

/** Operation: gather release unit filter. */
public class OpGatherReleaseUnitFilter extends OpGatherFilter {

    // properties

    /** Release unit (mutually exclusive with range or version). */
    private ReleaseUnit releaseUnit;

    /** Get release unit. */
    public ReleaseUnit getReleaseUnit() {
        return releaseUnit;
    }

    /** Component id (mutually exclusive with release unit). */
    private ComponentID componentID;

    /** Get component id. */
    public ComponentID getComponentID() {
        return componentID;
    }

    /** Range (mutually exclusive with release unit or version). */
    private VersionNumberRange range;

    /** Get range. */
    public VersionNumberRange getRange() {
        return range;
    }

    /** Version (mutually exclusive with release unit or range). */
    private VersionNumber version;

    /** Get version. */
    public VersionNumber getVersion() {
        return version;
    }

    /** Version match (mutually exclusive with release unit or range). */
    private ProvisionerVersionMatch match;

    /** Get version match. */
    public ProvisionerVersionMatch getMatch() {
        return match;
    }

    // construction

    /** Constructor. */
    public OpGatherReleaseUnitFilter(Op parent,
            ReleaseUnit releaseUnit) {
        super(parent);
        this.releaseUnit = Util.assertNotNull(releaseUnit, "releaseUnit");
    }

    /** Constructor. */
    public OpGatherReleaseUnitFilter(Op parent,
            ComponentID componentID,
            VersionNumberRange range) {
        super(parent);
        this.componentID = Util.assertNotNull(componentID, "componentID");
        // A null range becomes Util.RANGE, so range is never null after this constructor. invoke
        // and toString therefore take the range branch.
        this.range = range != null ? range : Util.RANGE;
    }

    /** Constructor. */
    public OpGatherReleaseUnitFilter(Op parent,
            ComponentID componentID,
            VersionNumber version,
            ProvisionerVersionMatch match) {
        super(parent);
        this.componentID = Util.assertNotNull(componentID, "componentID");
        // A null version becomes Util.VERSION and a null match becomes perfect. Both are non-null
        // afterwards, so the version branch can call match.toRange safely.
        this.version = version != null ? version : Util.VERSION;
        this.match = match != null ? match : ProvisionerVersionMatch.perfect;
    }

    // enclosing reference

    /** Get throwable message. */
    @Override protected LocalizedMessage toThrowableMessage() {
        // The release unit is checked first because its constructor leaves componentID, range and
        // version all null.
        if (releaseUnit != null) {
            URI location = releaseUnit.getLocation();
            if (location != null) {
                return Util.toMessage(InternalMessageBundle.OpGatherReleaseUnitFilter_ComponentIDVersionLocationMessage, releaseUnit.getComponentID(), releaseUnit.getVersion(), location);
            } else {
                return Util.toMessage(InternalMessageBundle.OpGatherReleaseUnitFilter_ComponentIDVersionMessage, releaseUnit.getComponentID(), releaseUnit.getVersion());
            }
        }
        else if (range != null) {
            return Util.toMessage(InternalMessageBundle.OpGatherReleaseUnitFilter_ComponentIDRangeMessage, componentID, range);
        }
        else if (version != null) {
            return Util.toMessage(InternalMessageBundle.OpGatherReleaseUnitFilter_ComponentIDVersionMatchMessage, componentID, version, match);
        }
        else {
            return new LocalizedMessage(InternalMessageBundle.Op_InternalError);
        }
    }

    // operation methods

    /** Generate release unit. */
    @Override public void generate() {
        // Only the release-unit form generates a child gather. The componentID forms add no child
        // op.
        if (releaseUnit != null) {
            append(new OpGatherReleaseUnit(this, releaseUnit));
        }
    }

    // operation semantics

    /** Filter installed features matching the criteria. */
    @Override public boolean invoke() {
        traceBegin(this);
        boolean result = true;
        // if release unit
        ComponentID componentID = null;
        VersionNumberRange range = null;
        // Every constructor sets releaseUnit, range or version, so one of these branches always
        // supplies the criteria used for the lookup below.
        if (releaseUnit != null) {
            // calculate matching criteria
            componentID = Util.validComponentID(releaseUnit.getComponentID());
            // The component id and version of a concrete release unit are validated, then turned
            // into a range for that single version. Constructor-supplied criteria are not
            // validated this way.
            range = Util.toRange(Util.validVersion(releaseUnit.getVersion()));
        }
        // otherwise if range provided
        else if (this.range != null) {
            // calculate matching criteria
            componentID = this.componentID;
            range = this.range;
        }
        // otherwise if version provided
        else if (version != null) {
            // calculate matching criteria
            componentID = this.componentID;
            range = match.toRange(version);
        }
        // for all installed features gather release units matching criteria
        OpProvisioner root = getRoot();
        Registry<Feature> registry = root.getFeatureRegistry();
        // The registry iterator already filters features by component id and range, so every
        // feature seen below matches the criteria.
        Registry.Iter<Feature> features = registry.iterator(componentID, range);
        while (features.hasNext()) {
            Feature feature = features.next();
            traceLine("filtering %1$s", feature);
            // set fault hook
            feature.setFault(this);
            // for all features gather member releases
            ReleaseUnit releaseUnit = feature.getReleaseUnit();
            int imax = releaseUnit.getMemberBundles().size();
            for (int i = 0; i < imax; i++) {
                ReleaseUnitMember releaseUnitMember = releaseUnit.getMemberBundles().get(i);
                Plugin plugin = root.modelFor(releaseUnitMember);
                // filter release member release units
                result &= new OpGatherReleaseUnitMemberFilter(this, plugin).invoke();
            }
            traceLine("filtered %1$s", feature);
        }
        // Released only after the loop completes normally.
        features.release();
        return traceEnd(this, result);
    }

    // object overrides

    /** To string buffered for nested ops. */
    @Override protected void toString(StringBuilder b) {
        b.append("OpGatherReleaseUnitFilter");
    }

    /** To string buffered for nested ops. */
    @Override protected boolean toString(boolean first, StringBuilder b) {
        first = super.toString(first, b);
        if (releaseUnit != null) {
            first = Util.toString(first, b,
                    "releaseUnit=%1$s", releaseUnit);
        }
        else if (range != null) {
            first = Util.toString(first, b,
                    "componentID=\"%1$s\"", componentID);
            first = Util.toString(first, b,
                    "range=\"%1$s\"", range);
        }
        else if (version != null) {
            first = Util.toString(first, b,
                    "componentID=\"%1$s\"", componentID);
            first = Util.toString(first, b,
                    "version=\"%1$s\"", version);
            first = Util.toString(first, b,
                    "match=\"%1$s\"", match);
        }
        return first;
    }
}
