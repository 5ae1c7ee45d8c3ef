package com.tibco.neo.machine.provisioner.internal;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.machine.provisioner.ProvisionerVersionMatch;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.model.types.VersionNumberRange;

/** Operation: default inputs. */
public class OpDefaultInputs extends Op {

    // construction

    /** Constructor. */
    public OpDefaultInputs(Op parent) {
        super(parent);
    }

    // enclosing reference

    /** Get throwable message. */
    @Override
    protected LocalizedMessage toThrowableMessage() {
        return Util.toMessage(InternalMessageBundle.OpDefaultInputs_Message);
    }

    // operation semantics

    /** Push default inputs for queued outputs. */
    @Override public boolean invoke() {
        // Walks the queue from its head through each op's next link and pushes a default input for
        // every release-unit or member output found. Ops of other types are skipped, and the
        // method always reports success.
        traceBegin(this);
        OpProvisioner root = getRoot();
        Queue queue = root.getQueue();
        // while there exist outputs
        for (Op op = queue.peek(); op != null; op = op.getNextQueue()) {
            // for each output
            if (op instanceof OpOutputReleaseUnit) {
                // push to input queue release-unit-release-unit matching criteria
                OpOutputReleaseUnit output = (OpOutputReleaseUnit)op;
                OpInputReleaseUnit input;
                // Criteria precedence: a concrete release unit wins over a range, and a range wins
                // over version plus match.
                if (output.getReleaseUnit() != null) {
                    input = new OpInputReleaseUnit(output, output.getReleaseUnit(), true);
                }
                else if (output.getRange() != null) {
                    input = new OpInputReleaseUnit(output, output.getComponentID(), output.getRange(), true);
                } else {
                    input = new OpInputReleaseUnit(output, output.getComponentID(), output.getVersion(), output.getMatch(), true);
                }
                queue.push(input);
                traceLine("%1$s", output);
                traceLine("defaults --> %1$s", input);
            }
            else if (op instanceof OpOutputReleaseUnitMember) {
                // push to input queue member-output matching criteria
                OpOutputReleaseUnitMember output = (OpOutputReleaseUnitMember)op;
                if (output.getPlugin() != null) {
                    // if output has member
                    Feature feature = output.getPlugin().getFeature();
                    OpInput input;
                    // A member owned by a feature yields an input for the whole feature's release
                    // unit rather than for the member alone.
                    if (feature != null) {
                        // if member has owning feature define input to match feature-release-unit matching criteria
                        input = new OpInputReleaseUnit(this, feature, true);
                    }
                    else {
                        // else define input to match member matching criteria
                        input = new OpInputReleaseUnitMember(this, output.getPlugin(), true);
                    }
                    queue.push(input);
                    traceLine("%1$s", output);
                    traceLine("defaults --> %1$s", input);
                }
                else if (output.getReleaseUnitMember() == null) {
                    // if output has no member or owning feature
                    ComponentID componentID = output.getComponentID();
                    VersionNumberRange range = output.getRange();
                    if (range == null) {
                       VersionNumber version = output.getVersion();
                       ProvisionerVersionMatch match = output.getMatch();
                       // With no range on the output, the range is derived from version and match,
                       // so match must be non-null here.
                       range = match.toRange(version);
                    }
                    // for all available features
                    Registry<Feature> registry = root.getFeatureRegistry();
                    Registry.Iter<Feature> features = registry.iterator();
                    // Every member of every registered feature is tested. One output can push
                    // several inputs, and a feature with two matching members is pushed once for
                    // each of them.
                    while (features.hasNext()) {
                        // if any member of feature matches output
                        Feature feature = features.next();
                        ReleaseUnit releaseUnit = feature.getReleaseUnit();
                        int imax = releaseUnit.getMemberBundles().size();
                        for (int i = 0; i < imax; i += 1) {
                            ReleaseUnitMember releaseUnitMember = releaseUnit.getMemberBundles().get(i);
                            Plugin plugin = root.modelFor(releaseUnitMember);
                            // A member matches only on an equal component id with a version inside
                            // the range.
                            if (componentID.equals(plugin.getComponentID()) &&
                                    range.includes(plugin.getVersion())) {
                                // push release-unit-release-unit matching criteria
                                OpInput input = new OpInputReleaseUnit(this, feature, true);
                                queue.push(input);
                                traceLine("%1$s", output);
                                traceLine("defaults --> %1$s", input);
                            }
                        }
                    }
                    features.release();
                } else {
                    // otherwise resolve the member and its owning feature
                    Plugin plugin = getRoot().modelFor(output.getReleaseUnitMember());
                    Feature feature = plugin.getFeature();
                    OpInput input;
                    if (feature != null) {
                        // if member has owning feature define input to match feature-release-unit matching criteria
                        input = new OpInputReleaseUnit(this, feature, true);
                    }
                    else {
                        // else define input to match member matching criteria
                        input = new OpInputReleaseUnitMember(this, plugin, true);
                    }
                    queue.push(input);
                    traceLine("%1$s", output);
                    traceLine("defaults --> %1$s", input);
                }
            }
        }
        return traceEnd(this, true);
    }

    // Object overrides

    /** To string buffered for nested ops. */
    @Override protected void toString(StringBuilder b) {
        b.append("OpDefaultInputs");
    }
}
