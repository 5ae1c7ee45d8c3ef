package com.tibco.neo.machine.provisioner;

import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.machine.provisioner.internal.InternalMessageBundle;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.model.types.VersionNumberRange;

/**
 * An enumeration of Provisioner version match indicators.
 */
public enum ProvisionerVersionMatch {
	/**
	 * <strong>compatible</strong> indicates a compatible Provisioner. The
	 * <strong>compatible</strong> version range is
	 * <tt>[<i>imported_major</i>.0.0inclusive,<i>imported_major</i>+1.0.0exclusive]<tt>
	 * <p>
	 * If no version match is specified, the default match is
	 * <strong>compatible</strong>
	 */
	compatible,

	/**
	 * <strong>perfect</strong> indicates a perfectly matching Provisioner. The
	 * <strong>perfect</strong> version range is
	 * <tt>[<i>imported_version</i>inclusive,<i>imported_version</i>inclusive]<tt>
	 */
	perfect,

	/**
	 * <strong>greaterOrEqual</strong> indicates a Provisioner with a version
	 * that is greater or equal to the imported Provisioner. The
	 * <strong>greaterOrEqual</strong> version range is
	 * <tt>[<i>imported_version</i>inclusive,<i>infinite</i>exclusive]<tt>
	 */
	greaterOrEqual,

	/**
	 * <strong>equivalent</strong> indicates an equivalent (feature stream level
	 * number) Provisioner. The <strong>equivalent</strong> version range is <tt>
	 * [<i>imported_major.minor</i>.0inclusive,<i>imported_major.minor</i>+1.0exclusive]<tt>
	 */
	equivalent
	;

	private static final String QUALIFIER = "";
	
	/**
	 * Convert the specified version match and version to the equivalent
	 * VersionNumberRange.
	 * 
	 * @param match
	 *            - the version match
	 * @param version
	 *            - the version
	 * @return the equivalent VersionNumberRange
	 */
	public static VersionNumberRange toRange(ProvisionerVersionMatch match, VersionNumber version) {
		// A null match falls back to compatible, the documented default.
		if (match == null) {
			match = compatible;
		}
		return match.toRange(version);
	}
	
	/**
	 * Convert the version match and specified version to the equivalent
	 * VersionNumberRange.
	 * 
	 * @param version
	 *            - the version
	 * @return the equivalent VersionNumberRange
	 */
	public VersionNumberRange toRange(VersionNumber version) {
		// With no version, compatible returns Util.RANGE as is; every other match builds its range
		// from Util.VERSION.
		if (version == null) {
			if (this == compatible) {
				return Util.RANGE;
			}
			version = Util.VERSION;
		}
		VersionNumberRange result = null;
		switch (this) {
		case perfect:
			result = new VersionNumberRange(version, true, version, true);
			break;
		case greaterOrEqual:
			result = new VersionNumberRange(version);
			break;
		case equivalent:
			// The low bound is the version itself, not major.minor.0; for example, 2.3.4 gives
			// [2.3.4, 2.4.0).
			result = new VersionNumberRange(version, true, new VersionNumber(
					version.getMajor(), version.getMinor() + 1, 0, QUALIFIER), false);
			break;
		default: // case compatible:
			// The low bound is the version itself, not major.0.0; for example, 2.3.4 gives [2.3.4,
			// 3.0.0).
			result = new VersionNumberRange(version, true, new VersionNumber(
					version.getMajor() + 1, 0, 0, QUALIFIER), false);
			break;
		}
		return result;
	}
	
	/**
	 * Get a localized string representation of the version match.
	 * 
	 * @return localized string representation of the version match
	 */
	public String toLocalizedString() {
		String string = null;
		switch (this) {
		case perfect:
			string = InternalMessageBundle.ProvisionerVersionMatch_Perfect.format();
			break;
		case greaterOrEqual:
			string = InternalMessageBundle.ProvisionerVersionMatch_GreaterOrEqual.format();
			break;
		case equivalent:
			string = InternalMessageBundle.ProvisionerVersionMatch_Equivalent.format();
			break;
		// The default branch serves compatible, so a new constant needs its own case here and in
		// toRange, or it is treated as compatible.
		default: // case compatible:
			string = InternalMessageBundle.ProvisionerVersionMatch_Compatible.format();
			break;
		}
		return string;
	}
}
