/*
 * Walks the pre ops alongside the post list and reports, for each pre op, the ops it generated,
 * invoking any error or warning op after removing it from the root queue. The post list is
 * expected to hold each pre op followed by its generated ops. For example, pre=[A,B] and
 * post=[A,x,B,y] gives x under A and y under B.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;

public class OpGenerate extends Op {
	private Op pre[];
	private Op post[];

	public OpGenerate(Op parent, Op[] pre, Op[] post) {
		super(parent);
		this.pre = Util.assertNotNull(pre, "pre");
		this.post = Util.assertNotNull(post, "post");
	}

	public Op[] getPre() {
		return pre;
	}

	public Op[] getPost() {
		return post;
	}

	protected LocalizedMessage toThrowableMessage() {
		return new LocalizedMessage(InternalMessageBundle.OpGenerate_Message);
	}

	public boolean invoke() {
		traceBegin(this);
		boolean result = true;
		OpProvisioner root = getRoot();
		Queue queue = root.getQueue();
		int postI = 0;
		for (int preI = 0; preI < pre.length; preI++) {
			Op op = pre[preI];
			Op next = preI + 1 < pre.length ? pre[preI + 1] : null;
			traceLine("%1$s", op);
			if (op instanceof OpError || op instanceof OpWarning)
				result &= queue.remove(op).invoke();
			// Skips the post entry that holds the current pre op itself, so the inner loop starts
			// at its first generated op and stops at the next pre op.
			postI++;
			for (; postI < post.length; postI++) {
				op = post[postI];
				if (op == next)
					break;
				traceLine(1, "generated %1$s", op);
				if (op instanceof OpError || op instanceof OpWarning)
					result &= queue.remove(op).invoke();
			}
		}
		return traceEnd(this, result);
	}

	protected void toString(StringBuilder b) {
		b.append("OpGenerate");
	}
}
