/*
 * Builds a Bundle model from OSGi manifest headers through callbacks of a generic manifest parser.
 * preParse must create the Bundle before any found callback runs, since each one writes into it.
 * Header values that fail to parse are recorded with addException and their field is left unset,
 * so parsing goes on. postParse then discards the Bundle when no valid symbolic name was seen, so
 * getBundle yields null for a failed parse.
 */
package com.tibco.neo.component;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.model.componentjar.Bundle;
import com.tibco.neo.model.componentjar.ComponentjarFactory;
import com.tibco.neo.model.componentjar.Dependency;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

/**
 * Parses an OSGi manifest and populates the relevant Bundle object
 * 	with key/value pairs from the manifest.
 */

public class ManifestMFParser extends GenericManifestMFParser {

	private Bundle bundle;
	
	/**
	 * Null before parsing and after a parse without a valid symbolic name.
	 */
	public Bundle getBundle() {
		return bundle;
	}

	@Override
	protected void preParse() {
		bundle = ComponentjarFactory.eINSTANCE.createBundle();
	}
	
	@Override
	protected void postParse() {
		/*
		 * A bundle without a valid symbolic name is unusable; the null reference
		 * indicates that parsing failed.
		 */
		if (bundle.getComponentID() == null) {
			bundle = null;
		}
	}
	
	@Override
	protected void foundBundleSymbolicName(String bundleSymbolicName) {
		try {
			// An invalid name leaves the component ID unset, which postParse later turns into a
			// null bundle.
			bundle.setComponentID(new ComponentID(bundleSymbolicName));
		} catch (IllegalArgumentException e) {
			addException(new BaseException(ComponentMessageBundle.MANIFEST_PARSER_INVALID_BUNDLE_SYMBOLIC_NAME, new Object[]{bundleSymbolicName}));
		}
	}

	@Override
	protected void foundBundleVersion(String bundleVersion) {
		try {
			bundle.setVersion(new VersionNumber(bundleVersion));
		} catch (IllegalArgumentException e) {
			addException(new BaseException(ComponentMessageBundle.MANIFEST_PARSER_INVALID_BUNDLE_VERSION, new Object[]{bundleVersion}));
		}
	}

	@Override
	protected void foundBundleRequiresElement(String symbolicName, String resolution, String visibility, String rangeLow, boolean lowInclusive,
			String rangeHigh, boolean highInclusive) {
		// Dependencies are appended in the order found, even ones with invalid names or versions.
		bundle.getDependencies().add(makeDependency(symbolicName, resolution, visibility, rangeLow, lowInclusive, rangeHigh, highInclusive));	
	}
	
	/**
	 * Narrow assignment of individual thrown exceptions from parsing types that do their own syntax checking.
	 */
	private Dependency makeDependency(String symbolicName, String resolution, String visibility, String rangeLow, boolean lowInclusive, String rangeHigh, boolean highInclusive) {
		Dependency dependency = ComponentjarFactory.eINSTANCE.createDependency();
		try {
			dependency.setComponentID(new ComponentID(symbolicName));
		} catch (IllegalArgumentException e) {
			addException(new BaseException(ComponentMessageBundle.MANIFEST_PARSER_INVALID_BUNDLE_SYMBOLIC_NAME, new Object[]{symbolicName}));
		}
		try {
			// The lower bound is always parsed; an upper bound is set only when rangeHigh is
			// given, so a null rangeHigh leaves the dependency without one.
			dependency.setVersion(new VersionNumber(rangeLow));
		} catch (IllegalArgumentException e) {
			addException(new BaseException(ComponentMessageBundle.MANIFEST_PARSER_INVALID_VERSION, new Object[]{symbolicName, rangeLow}));
		}
		if (rangeHigh != null) {
			try {
				dependency.setRangeHigh(new VersionNumber(rangeHigh));
			} catch (IllegalArgumentException e) {
				addException(new BaseException(ComponentMessageBundle.MANIFEST_PARSER_INVALID_VERSION, new Object[]{symbolicName, rangeHigh}));
			}
		}
		// Resolution and visibility are stored as given, without checks.
		dependency.setResolution(resolution);
		dependency.setVisibility(visibility);
		dependency.setLowInclusive(lowInclusive);
		dependency.setHighInclusive(highInclusive);
		return dependency;
	}


}
