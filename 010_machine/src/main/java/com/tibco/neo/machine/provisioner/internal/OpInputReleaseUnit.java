/*
 * Marks release units, and everything they pull in, as input for the provisioner root. The op is
 * built from one of four sources: a Feature, a ReleaseUnit, a component ID with a version range,
 * or a component ID with a version and match rule. invoke turns that source into a component ID
 * and range, then scans the root's feature registry for matches. It inputs each match that is
 * neither already input nor faulted. Inputting a feature runs an OpInputReleaseUnitMember for each
 * member bundle and a nested OpInputReleaseUnit for each dependency. When nothing matches, a
 * provisional not-found error goes to the root.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitDependency;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.machine.provisioner.ProvisionerVersionMatch;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.model.types.VersionNumberRange;

public class OpInputReleaseUnit extends OpInput {

	/**
	 * Each constructor sets exactly one source: feature, releaseUnit or componentID. range is set
	 * only by the range constructor, and version and match only by the version constructor. The
	 * if-chains in toThrowableMessage, invoke and toString rely on this to tell the sources apart.
	 */
	private Feature feature;
	private ReleaseUnit releaseUnit;
	private ComponentID componentID;
	private VersionNumberRange range;
	private VersionNumber version;
	private ProvisionerVersionMatch match;
	/**
	 * defaulted does not affect lookup; it only appears in the error message, through
	 * formatDefaulted, and in toString as DEFAULTED.
	 */
	private boolean defaulted;
	
	public OpInputReleaseUnit(
			Op parent, 
			Feature feature,
			boolean defaulted) {
		super(parent);
		this.feature = Util.assertNotNull(feature, "feature");
		this.defaulted = defaulted;
	}
	
	public OpInputReleaseUnit(
			Op parent,
			ReleaseUnit releaseUnit,
			boolean defaulted) {
		super(parent);
		this.releaseUnit = Util.assertNotNull(releaseUnit, "releaseUnit");
		this.defaulted = defaulted;
	}
	
	public OpInputReleaseUnit(
			Op parent,
			ComponentID componentID,
			VersionNumberRange range,
			boolean defaulted) {
		super(parent);
		this.componentID = Util.assertNotNull(componentID, "componentID");
		// A null range becomes Util.RANGE so the field stays non-null, and the range branches
		// elsewhere still recognise this constructor.
		this.range = range != null ? range : Util.RANGE;
		this.defaulted = defaulted;
	}
	
	public OpInputReleaseUnit(
			Op parent,
			ComponentID componentID,
			VersionNumber version,
			ProvisionerVersionMatch match,
			boolean defaulted) {
		super(parent);
		this.componentID = Util.assertNotNull(componentID, "componentID");
		// Filling in version and match here means the later match.toRange(version) in invoke never
		// sees a null.
		this.version = version != null ? version : Util.VERSION;
		this.match = match != null ? match : ProvisionerVersionMatch.perfect;
		this.defaulted = defaulted;
	}
	
	public Feature getFeature() {
		return feature;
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
	
	@Override
	protected LocalizedMessage toThrowableMessage() {
		// The message follows the same source order as invoke; the location variant is used only
		// when the feature or unit reports a URI.
		if (feature != null) {
			java.net.URI location = feature.getLocation();
			if (location != null) {
				return Util.toMessage(
						InternalMessageBundle.OpInputReleaseUnit_ComponentIDVersionLocationMessage,
						feature.getComponentID(),
						feature.getVersion(),
						location,
						ProvisionerUtil.formatDefaulted(defaulted));
			}
			else {
				return Util.toMessage(
						InternalMessageBundle.OpInputReleaseUnit_ComponentIDVersionMessage,
						feature.getComponentID(),
						feature.getVersion(),
						ProvisionerUtil.formatDefaulted(defaulted));
			}
		}
		else if (releaseUnit != null) {
			java.net.URI location = releaseUnit.getLocation();
			if (location != null) {
				return Util.toMessage(
						InternalMessageBundle.OpInputReleaseUnit_ComponentIDVersionLocationMessage,
						releaseUnit.getComponentID(),
						releaseUnit.getVersion(),
						location,
						ProvisionerUtil.formatDefaulted(defaulted));		
			}
			else {
				return Util.toMessage(
						InternalMessageBundle.OpInputReleaseUnit_ComponentIDVersionMessage,
						releaseUnit.getComponentID(),
						releaseUnit.getVersion(),
						ProvisionerUtil.formatDefaulted(defaulted));
			}
		}
		else if (range != null) {
			return Util.toMessage(
					InternalMessageBundle.OpInputReleaseUnit_ComponentIDRangeMessage,
					componentID,
					range,
					ProvisionerUtil.formatDefaulted(defaulted));
		}
		else if (version != null) {
			return Util.toMessage(
					InternalMessageBundle.OpInputReleaseUnit_ComponentIDVersionMatchMessage,
					componentID,
					version,
					match.toLocalizedString(),
					ProvisionerUtil.formatDefaulted(defaulted));			
		}
		else {
			return new LocalizedMessage(InternalMessageBundle.Op_InternalError);
		}
	}
	
	@Override
	public void generate() {
		// Only a ReleaseUnit source appends a gather op; the other sources expect the registry to
		// already hold matching features.
		if (releaseUnit != null) {
			append(new OpGatherReleaseUnit(this,releaseUnit));
		}
	}
	
	@Override
	public boolean invoke() {
		traceBegin(this);
		boolean result = true;
		OpProvisioner root = getRoot();
		Feature faulted = null;
		Feature inputted = null;
		// Every source except a direct Feature is first reduced to one component ID and one range,
		// so all of them share the same registry query.
		if (this.feature == null) {
			ComponentID componentID;
			VersionNumberRange range;
			if (releaseUnit != null) {
				componentID = Util.validComponentID(releaseUnit.getComponentID());
				// The unit's single version is widened into a range with Util.toRange, so an exact
				// unit is looked up the same way as a range request.
				range = Util.toRange(Util.validVersion(releaseUnit.getVersion()));
			}
			else if (this.range != null) {
				componentID = this.componentID;
				range = this.range;
			}
			else {
				componentID = this.componentID;
				range = match.toRange(version);
			}
			Registry<Feature> registry = root.getFeatureRegistry();
			Registry.Iter<Feature> features = registry.iterator(componentID,range);
			while (features.hasNext()) {
				Feature feature = features.next();
				// Every match takes exactly one of these three branches, and each branch fills
				// inputted or faulted if it is still empty. Both stay null only when the iterator
				// yields nothing.
				if (feature.isInput()) {
					if (inputted == null) {
						inputted = feature;
					}
				}
				else if (feature.hasFault()) {
					if (faulted == null) {
						faulted = feature;
					}
				}
				else {
					// The &= does not short-circuit, so later matches are still input after one
					// reports false.
					result &= input(feature);
					if (inputted==null) {
						inputted = feature;
					}
				}
			}
			// The iterator is released only after the scan is fully drained.
			features.release();
			if (inputted==null && faulted==null) {
				// The error is recorded only when the root reports this component and range as a
				// new miss; repeated requests for the same missing unit add nothing.
				if (getRoot().newMissingReleaseUnit(componentID,range)) {
					Throwable cause = toThrowable();
					LocalizedMessage message = 
							Util.toMessage(
									InternalMessageBundle.OpInputReleaseUnit_NotFoundError, 
									componentID,
									range);
					Throwable error = new ProvisionerBaseException(cause,message);
					getRoot().getProvisionalErrors().add(error);
					traceLine("not found; added provisional input error");
				}
				else {
					traceLine("not found, but provisional warning already exists");
				}
			}
		}
		else if (this.feature.isInput()) {
			if (inputted == null) {
				inputted = this.feature;
			}
		}
		else if (this.feature.hasFault()) {
			if (faulted == null) {
				faulted = this.feature;
			}
		}
		else {
			result &= input(this.feature);
			if (inputted == null) {
				inputted = this.feature;
			}
		}
		return traceEnd(this, result);
	}
	
	@Override
	protected void toString(StringBuilder b) {
		b.append("OpInputReleaseUnit");
	}
	
	@Override
	protected boolean toString(boolean first,StringBuilder b) {
		first = super.toString(first,b);
		if (feature != null) {
			first = Util.toString(first,b,"feature=%1$s",feature);	
		}
		else if (releaseUnit != null) {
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
		if (defaulted) {
			first = Util.toString(first,b,"DEFAULTED");
		}
		return first;
	}
	
	private boolean input(Feature feature) {
		boolean result = true;
		// The flag is set before recursing into members and dependencies. A dependency chain that
		// leads back here finds isInput true and stops.
		feature.setInput(true);
		traceLine("inputting %1$s",feature);
		OpProvisioner root = getRoot();
		ReleaseUnit releaseUnit = feature.getReleaseUnit();
		int imax = releaseUnit.getMemberBundles().size();
		for (int i=0;i<imax;i++) {
			ReleaseUnitMember releaseUnitMember = releaseUnit.getMemberBundles().get(i);
			Plugin plugin = root.modelFor(releaseUnitMember);
			result &= new OpInputReleaseUnitMember(this,plugin,false).invoke();
		}
		int imax1 = releaseUnit.getDependencies().size();
		for (int i=0;i<imax1;i++) {
			ReleaseUnitDependency dependency = releaseUnit.getDependencies().get(i);
			ComponentID componentID = dependency.getComponentID();
			VersionNumber low = dependency.getRangeLow();
			boolean lowInclusive = dependency.isLowInclusive();
			VersionNumber high = dependency.getRangeHigh();
			boolean highInclusive = dependency.isHighInclusive();
			VersionNumberRange range;
			// Example: low 1.0 inclusive with high 2.0 exclusive gives [1.0,2.0). A low bound with
			// no high gives an open-ended range. A missing low gives Util.RANGE, and any high
			// bound is then ignored.
			if (low != null) {
				if (high != null) {
					range = new VersionNumberRange(low,lowInclusive,high,highInclusive);
				}
				else {
					// An inclusive lower bound equal to Util.VERSION maps to the shared Util.RANGE
					// instead of building a new open range.
					if (lowInclusive && low.equals(Util.VERSION)) {
						range = Util.RANGE;
					}
					else {
						range = new VersionNumberRange(low,lowInclusive);
					}
				}
			}
			else {
				range = Util.RANGE;
			}
			// Dependencies are requested with defaulted false, whatever this op's own flag is.
			result &= new OpInputReleaseUnit(this,componentID,range,false).invoke();
		}
		traceLine("inputted %1$s",feature);
		return result;
	}
	
}
