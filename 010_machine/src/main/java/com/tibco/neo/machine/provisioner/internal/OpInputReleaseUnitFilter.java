/*
 * Filters release units out of the input set, the reverse of the input op. It is built from a
 * ReleaseUnit, a component ID with a range, or a component ID with a version and match rule.
 * invoke turns that source into a component ID and range. It then walks every matching feature in
 * the root's feature registry, clears its input flag and passes this filter to feature.filter.
 * Each member bundle of a matching feature then gets an OpInputReleaseUnitMemberFilter. Unlike the
 * input op, dependencies are not followed, faulted features are not skipped, and no error is
 * recorded when nothing matches.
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

public class OpInputReleaseUnitFilter extends OpInputFilter {

	/**
	 * Each constructor sets exactly one of releaseUnit, range or version, and the if-chains below
	 * test them in that order.
	 */
	private ReleaseUnit releaseUnit;
	private ComponentID componentID;
	private VersionNumberRange range;
	private VersionNumber version;
	private ProvisionerVersionMatch match;
	
	public OpInputReleaseUnitFilter(
			Op parent, 
			ReleaseUnit releaseUnit) {
		super(parent);
		this.releaseUnit = Util.assertNotNull(releaseUnit, "releaseUnit");
	}
	
	public OpInputReleaseUnitFilter(
			Op parent, 
			ComponentID componentID,
			VersionNumberRange range) {
		super(parent);
		this.componentID = Util.assertNotNull(componentID, "componentID");
		// A null range becomes Util.RANGE, so this source stays recognisable by a non-null range.
		this.range = range != null ? range : Util.RANGE;
	}
	
	public OpInputReleaseUnitFilter(
			Op parent, 
			ComponentID componentID,
			VersionNumber version,
			ProvisionerVersionMatch match) {
		super(parent);
		this.componentID = Util.assertNotNull(componentID, "componentID");
		this.version = version != null ? version : Util.VERSION;
		// match defaults to perfect, so the match.toRange call in invoke always has a rule to
		// apply.
		this.match = match != null ? match : ProvisionerVersionMatch.perfect;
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
	
	@Override
	protected LocalizedMessage toThrowableMessage() {
		// The location variant is chosen only when the release unit reports a URI.
		if (releaseUnit != null) {
			URI location = releaseUnit.getLocation();
			if (location != null) {
				return Util.toMessage(
						InternalMessageBundle.OpInputReleaseUnitFilter_ComponentIDVersionLocationMessage,
						releaseUnit.getComponentID(),
						releaseUnit.getVersion(),
						location);				
			}
			else {
				return Util.toMessage(
						InternalMessageBundle.OpInputReleaseUnitFilter_ComponentIDVersionMessage,
						releaseUnit.getComponentID(),
						releaseUnit.getVersion());
			}
		}
		else if (range != null) {
			return Util.toMessage(
					InternalMessageBundle.OpInputReleaseUnitFilter_ComponentIDRangeMessage,
					componentID,
					range);
		}
		else if (version != null) {
			return Util.toMessage(
					InternalMessageBundle.OpInputReleaseUnitFilter_ComponentIDVersionMatchMessage,
					componentID,
					version,
					match.toLocalizedString());			
		}
		else {
			return new LocalizedMessage(InternalMessageBundle.Op_InternalError);
		}
	}
	
	@Override
	public void generate() {
		if (releaseUnit != null) {
			append(new OpGatherReleaseUnit(this,releaseUnit));
		}
	}
	
	@Override
	public boolean invoke() {
		traceBegin(this);
		boolean result = true;
		// One of the three branches below is always taken, because every constructor leaves
		// releaseUnit, range or version non-null.
		ComponentID componentID = null;
		VersionNumberRange range = null;
		if (this.releaseUnit != null) {
			componentID = Util.validComponentID(releaseUnit.getComponentID());
			range = Util.toRange(Util.validVersion(releaseUnit.getVersion()));
		}
		else if (this.range != null) {
			componentID = this.componentID;
			range = this.range;
		}
		else if (version != null) {
			componentID = this.componentID;
			range = match.toRange(version);
		}
		OpProvisioner root = getRoot();
		Registry<Feature> registry = root.getFeatureRegistry();
		Registry.Iter<Feature> features = registry.iterator(componentID,range);
		while (features.hasNext()) {
			Feature feature = features.next();
			traceLine("filtering %1$s",feature);
			// The input flag is cleared on every match, including features that an earlier input
			// op set.
			feature.setInput(false);
			feature.filter(this);
			ReleaseUnit releaseUnit = feature.getReleaseUnit();
			int imax = releaseUnit.getMemberBundles().size();
			for (int i=0;i<imax;i++) {
				ReleaseUnitMember releaseUnitMember = releaseUnit.getMemberBundles().get(i);
				Plugin plugin = root.modelFor(releaseUnitMember);
				// The &= keeps filtering the remaining members after one reports false.
				result &= new OpInputReleaseUnitMemberFilter(this,plugin).invoke();
			}			
			traceLine("filtered %1$s",feature);
		}	
		// The registry iterator is released after the scan is drained.
		features.release();	
		return traceEnd(this, result);
	}
	
	@Override
	protected void toString(StringBuilder b) {
		b.append("OpInputReleaseUnitFilter");
	}
	
	@Override
	protected boolean toString(boolean first,StringBuilder b) {
		first = super.toString(first,b);
		if (releaseUnit != null) {
			first = Util.toString(first,b,"releaseUnit=%1$s",releaseUnit);		
		}
		else if (range != null) {
			first = Util.toString(first,b,"componentID=\"%1$s\"",componentID);
			first = Util.toString(first,b,"range=\"%1$s\"",range);
		}
		else if (version != null) {
			first = Util.toString(first,b,"componentID=\"%1$s\"",componentID);
			first = Util.toString(first,b,"version=\"%1$s\"",version);
			first = Util.toString(first,b,"match=\"%1$s\"",match);
		}
		return first;
	}
	
}
