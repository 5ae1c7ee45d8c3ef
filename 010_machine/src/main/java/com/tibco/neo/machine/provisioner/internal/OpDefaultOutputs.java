/*
 * For each release-unit or release-unit-member input on the root provisioner's shared queue,
 * pushes a default output built from the same criteria onto that queue. The queue is walked from
 * its head through each op's next link. Criteria are taken in priority order: a concrete object
 * first, then a version range, otherwise a version with its match rule. The method always reports
 * success.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;

/** Operation: default outputs. */
public class OpDefaultOutputs extends Op {

    // construction

    /** Constructor. */
    public OpDefaultOutputs(Op parent) {
        super(parent);
    }
    
    // enclosing reference

    /** Get throwable message. */
    @Override protected LocalizedMessage toThrowableMessage() {
        return Util.toMessage(InternalMessageBundle.OpDefaultOutputs_Message);
    }

    // operation semantics

    /** Push default outputs for queued inputs. */
    @Override public boolean invoke() {
        traceBegin(this);
        OpProvisioner root = getRoot();
        Queue queue = root.getQueue();
        // while there exist inputs
        for (Op op = queue.peek(); op != null; op = op.getNextQueue()) {
            // Other queued ops fail both type checks and are passed over without a default.
            if (op instanceof OpInputReleaseUnit) {
                // default output
                OpInputReleaseUnit input = (OpInputReleaseUnit)op;
                OpOutputReleaseUnit output;
                // A resolved release unit takes precedence over a range, and a range over a
                // version plus match, so only one form of criteria reaches the output.
                if (input.getReleaseUnit() != null) {
                    output = new OpOutputReleaseUnit(this, input.getReleaseUnit(), true);
                }
                else if (input.getRange() != null) {
                    output = new OpOutputReleaseUnit(this, input.getComponentID(), input.getRange(), true);
                } else {
                    output = new OpOutputReleaseUnit(this, input.getComponentID(), input.getVersion(), input.getMatch(), true);
                }
                // The output goes onto the same queue the loop is walking, so later ops see it
                // through the root.
                queue.push(output);
                traceLine("%1$s", input);
                traceLine("defaults --> %1$s", output);
            }
            else if (op instanceof OpInputReleaseUnitMember) {
                // default output
                OpInputReleaseUnitMember input = (OpInputReleaseUnitMember)op;
                OpOutputReleaseUnitMember output;
                // For members, a resolved plugin model is preferred, then the raw member, then a
                // range, then version and match.
                if (input.getPlugin() != null) {
                    output = new OpOutputReleaseUnitMember(input, input.getPlugin(), true);
                }
                else if (input.getReleaseUnitMember() != null) {
                    output = new OpOutputReleaseUnitMember(input, input.getReleaseUnitMember(), true);
                }
                else if (input.getRange() != null) {
                    output = new OpOutputReleaseUnitMember(this, input.getComponentID(), input.getRange(), true);
                } else {
                    output = new OpOutputReleaseUnitMember(input, input.getComponentID(), input.getVersion(), input.getMatch(), true);
                }
                queue.push(output);
                traceLine("%1$s", input);
                traceLine("defaults --> %1$s", output);
            }
        }
        // The result is always true, since no branch records a failure.
        return traceEnd(this, true);
    }

    // Object overrides

    /** To string buffered for nested ops. */
    @Override protected void toString(StringBuilder b) {
        b.append("OpDefaultOutputs");
    }
}
