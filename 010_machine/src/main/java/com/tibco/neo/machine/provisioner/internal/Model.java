/*
 * Base for provisioner models. Each instance carries an integer id that alone decides equals and
 * hashCode, a settable index that plays no part in equality, and an int of flag bits. Subclasses
 * extend toString through the two protected hooks and allocate their flag bits with createFlag.
 * That counter is static and so is shared by every subclass.
 */
package com.tibco.neo.machine.provisioner.internal;

/**
 *  Model defines the base for all provisioner models. A model represents an abstract and generic object
 *  that is viewed the provisioner (operations) as a generic construct.
 *
 */

public class Model {

	private final static int FLAG_MAX = 0x80000000;
	private static int FLAG;

	private int flags;
	private int id;
	private int index;

	public Model(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Any two Model instances with the same id are equal, even when they are of different
	 * subclasses, such as a MachineModel and a plain Model that both have id 3.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		if (object instanceof Model) {
			Model model = (Model) object;
			if (model.id == id) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		// Builds the subclass prefix, then the id in angle brackets, then the hook's fields in
		// braces. For a MachineModel with id 3 the result starts with "Machine<3>{".
		StringBuilder b = new StringBuilder();
		toString(b);
		b.append("<"); //$NON-NLS-1$
		b.append(id);
		b.append(">{"); //$NON-NLS-1$
		toString(true, b);
		b.append("}"); //$NON-NLS-1$
		return b.toString();
	}

	protected void toString(StringBuilder b) {
		// extensions
	}

	protected boolean toString(boolean first, StringBuilder b) {
		// extensions
		return first;
	}

	/**
	 * Hands out successive single bits: the first call returns 1, then 2, 4 and so on. The 32nd
	 * call returns 0x80000000, and the 33rd finds FLAG equal to FLAG_MAX and throws, so at most 32
	 * flags exist across all subclasses together.
	 */
	protected static int createFlag() {
		if (FLAG == FLAG_MAX) {
			throw new IllegalStateException("overflow(flag)"); //$NON-NLS-1$
		}
		// FLAG > 0 is false only on the first call, when FLAG is still 0. The only negative value,
		// 0x80000000, has already thrown above.
		FLAG = FLAG > 0 ? FLAG <<= 1 : 1;
		return FLAG;
	}

	protected boolean isFlag(int flag) {
		if ((flags & flag) != 0) {
			return true;
		}
		return false;
	}

	protected void setFlag(int flag) {
		flags |= flag;
	}

	protected void clearFlag(int flag) {
		flags &= ~flag;
	}

	protected void setFlag(int flag, boolean value) {
		if (value) {
			setFlag(flag);
		} else {
			clearFlag(flag);
		}
	}
}
