/*
 * Represents one resolver error as a link from the plugin that reported it to an optional target
 * plugin; a null target makes the link a leaf. The constructor has a side effect: it calls
 * from.addError(this), so the source plugin knows about the link once it is built. Antecedent
 * links are gathered into a list created on first add, and root and active flags are stored as
 * Model flag bits that callers set.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.machine.internal.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.osgi.service.resolver.ResolverError;

public final class ErrorLink extends Model {
	/**
	 * A shared empty, unmodifiable list returned by getAntecedents when no antecedent exists.
	 * Adding to the returned list throws in that case.
	 */
	public static final List<ErrorLink> ERRORS = Collections.unmodifiableList(new ArrayList<ErrorLink>(0));

	private static final int FLAG_ROOT = createFlag();
	private static final int FLAG_ACTIVE = createFlag();

	private ResolverError error;
	private Plugin from;
	private Plugin to;
	private List<ErrorLink> antecedents;

	public ErrorLink(int id, ResolverError error, Plugin from, Plugin to) {
		super(id);
		this.error = Util.assertNotNull(error, "error");
		this.from = Util.assertNotNull(from, "fromPlugin");
		this.to = to;
		// Runs last, after the error and from fields have been checked for null, so the source
		// plugin receives a fully built link.
		from.addError(this);
	}

	public ResolverError getError() {
		return error;
	}

	public Plugin getFrom() {
		return from;
	}

	public Plugin getTo() {
		return to;
	}

	public boolean isLeaf() {
		if (to == null) {
			return true;
		}
		return false;
	}

	public List<ErrorLink> getAntecedents() {
		return antecedents != null ? antecedents : ERRORS;
	}

	public boolean isRoot() {
		return isFlag(FLAG_ROOT);
	}

	public void setRoot(boolean root) {
		setFlag(FLAG_ROOT, root);
	}

	public boolean isActive() {
		return isFlag(FLAG_ACTIVE);
	}

	public void setActive(boolean active) {
		setFlag(FLAG_ACTIVE, active);
	}

	/**
	 * Null is rejected. Duplicates and self-links are not checked, so the same antecedent added
	 * twice appears twice.
	 */
	public void addAntecedant(ErrorLink antecedant) {
		antecedant = Util.assertNotNull(antecedant, "antecedant");
		if (antecedents == null){
			antecedents = new ArrayList<ErrorLink>();
		}
		antecedents.add(antecedant);
	}

	@Override
	protected void toString(StringBuilder b) {
		b.append("ErrorLink");
	}

	@Override
	protected boolean toString(boolean first, StringBuilder b) {
		first = super.toString(first, b);
		first = Util.toString(first, b, "error=\"%1$s\"", error);
		if (isRoot()) {
			first = Util.toString(first, b, "ROOT");
		}
		if (isActive()) {
			first = Util.toString(first, b, "ACTIVE");
		}
		first = Util.toString(first, b, "from=%1$s", from);
		if (to != null) {
			first = Util.toString(first, b, "to=%1$s", to);
		}
		return first;
	}
}
