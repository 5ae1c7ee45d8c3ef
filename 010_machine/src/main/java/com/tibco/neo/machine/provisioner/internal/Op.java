/*
 * Base of a tree of provisioning operations. Each op records its parent, finds the nearest
 * OpProvisioner ancestor as its root, and takes an id from that root. The root owns the shared
 * queue, the id counter and the tracer, so enqueue, append and every trace method delegate to it.
 * The queue links ops through their next and prev fields, and subclasses supply invoke, an error
 * message and toString pieces.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;

public abstract class Op
{

	/**
	 * Drawn from the root's counter, and the only field used by equals and hashCode.
	 */
	private int         id;
	private OpProvisioner root;
	private Op          parent;
	/**
	 * Links maintained by the root's queue, which chains ops as a doubly linked list.
	 */
	private Op          nextQueue;
	private Op          prevQueue;

	/**
	 * Only for the root itself: the cast fails unless this is an OpProvisioner, and its parent
	 * stays null.
	 */
	public Op()
	{
		root = (OpProvisioner)this;
		id = root.getNextID();
	}

	/**
	 * Walks up from parent to the nearest OpProvisioner; that chain must contain one, because root
	 * supplies the id.
	 */
	public Op(Op parent)
	{
		this.parent = parent = Util.assertNotNull(parent, "parent");

		for (Op op = parent; op != null; op = op.getParent())
		{
			if (op instanceof OpProvisioner)
			{
				root = (OpProvisioner)op;
				break;
			}
		}

		id = root.getNextID();
	}

	public int getID()
	{
		return id;
	}

	public Op getParent()
	{
		return parent;
	}

	protected OpProvisioner getRoot()
	{
		return root;
	}

	public Op getNextQueue()
	{
		return nextQueue;
	}

	public void setNextQueue(Op next)
	{
		nextQueue = next;
	}

	public Op getPrevQueue()
	{
		return prevQueue;
	}

	public void setPrevQueue(Op prev)
	{
		prevQueue = prev;
	}

	public Exception toThrowable()
	{
		// A root op has no parent, so it gets an exception without a cause; any other op goes
		// through the chained form.
		if (parent != null) return toThrowable(null);
		return new ProvisionerBaseException(toThrowableMessage());
	}

	public Exception toThrowable(Throwable cause)
	{
		// Wraps cause in each ancestor's exception up to, but not including, the root. With root
		// R, A under R and B under A, B.toThrowable(c) gives B's exception caused by A's, which is
		// caused by c.
		if (parent != null && parent != root)
		{
			cause = parent.toThrowable(cause);
		}

		return new ProvisionerBaseException(cause, toThrowableMessage());
	}

	protected abstract LocalizedMessage toThrowableMessage();

	public void enqueue()
	{
		root.getQueue().push(this);
	}

	public void generate()
	{
	}

	protected Op append(Op op)
	{
		Util.assertNotNull(op, "op");
		root.getQueue().append(op, this);
		return op;
	}

	public boolean invoke()
	{
		return true;
	}

	@Override
	public boolean equals(Object object)
	{
		if (object == this) return true;

		if (object instanceof Op)
		{
			Op op = (Op)object;
			if (op.id == id) return true;
			return false;
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		return id;
	}

	@Override
	public String toString()
	{
		// Builds Name<id>{fields}, taking the name from toString(StringBuilder) and the fields
		// from toString(boolean, StringBuilder).
		StringBuilder b = new StringBuilder();
		toString(b);
		b.append("<");
		b.append(id);
		b.append(">{");
		toString(true, b);
		b.append("}");
		return b.toString();
	}

	protected void toString(StringBuilder b)
	{

	}

	/**
	 * Returns the updated first flag so each subclass can append its fields after those of its
	 * super.
	 */
	protected boolean toString(boolean first, StringBuilder b)
	{
		return true;
	} 

	public void traceBegin(Op op)
	{
		root.getProvisionerTracer().traceBegin(op);
	}

	public boolean traceEnd(Op op, boolean result)
	{
		return root.getProvisionerTracer().traceEnd(op, result);
	}

	public void traceBegin()
	{
		root.getProvisionerTracer().traceBegin();
	}

	public boolean traceEnd(boolean result)
	{
		return root.getProvisionerTracer().traceEnd(result);
	}

	public void traceHeader(String format, Object... args)
	{
		root.getProvisionerTracer().traceHeader(format, args);
	}

	public void traceLine(String format, Object... args)
	{
		root.getProvisionerTracer().traceLine(format, args);
	}

	public void traceLine(int indent, String format, Object... args)
	{
		root.getProvisionerTracer().traceLine(indent, format, args);
	}
}
