/*
 * Collects names shared by the provisioner's archive handling: the stream, features and plugins
 * directory names, a temporary suffix, the UTF-8 charset name, and the file-name suffixes of
 * metadata files. Two enums, Attribute and Element, list attribute and element names. isCopyFile
 * tests a path against the six metadata suffixes.
 */
package com.tibco.neo.machine.provisioner.internal;

public class ArchiveConstants {
	public static final String VERSION = "1";
	public static final String TMP_SUFFIX = ".tmp";
	public static final String UTF_8 = "UTF-8";
	public static final String STREAM = "stream";
	public static final String FEATURES = "features";
	public static final String PLUGINS = "plugins";
	public static final String FEATURE_PROPERTIES_SUFFIX = "feature.properties";
	public static final String FEATURE_XML_SUFFIX = "feature.xml";
	public static final String LICENSE_TXT_SUFFIX = "license.txt";
	public static final String MANIFEST_MF_SUFFIX = "manifest.mf";
	public static final String PLUGIN_XML_SUFFIX = "plugin.xml";
	public static final String PLUGIN_PROPERTIES_SUFFIX = "plugin.properties";
	public static enum Attribute {
		arguments, componentID, deleted, description, featuresDirectory, file, highInclusive, 
		index, installHome, key, location, lowInclusive, match, name, optional, path,
		pluginsDirectory, productFeature, range, rangeHigh, rangeLow, releaseUnit, stream,
		string, unpacked, value, version
	};
	public static enum Element {
		none, archiveFrom, archiveTo, arguments, description, directory, entry, environmentProperties,
		gatherMachine, gatherReleaseUnit, gatherReleaseUnitFilter, gatherReleaseUnitMember,	gatherReleaseUnitMemberFilter, gatherTIBCOInstallation,
		inputReleaseUnit, inputReleaseUnitFilter, inputReleaseUnitMember,	inputReleaseUnitMemberFilter,
		file, flatten, machine, outputReleaseUnit, outputReleaseUnitFilter, outputReleaseUnitMember,
		outputReleaseUnitMemberFilter, path, properties, property, provisioner,
		releaseUnit, releaseUnitDependency, releaseUnitMember, systemProperties, tibcoInstallation,
		traceTo
	};
	
	/**
	 * The match uses a plain, case-sensitive endsWith with no path-separator check. The caller
	 * must pass the path already in the form the suffixes expect, since "META-INF/MANIFEST.MF"
	 * does not match "manifest.mf". For example, "plugins/a/plugin.xml" and "myfeature.xml" both
	 * return true, while "plugin.xml.bak" returns false.
	 */
	public static boolean isCopyFile(String normalized) {
		boolean copy = (normalized.endsWith(FEATURE_PROPERTIES_SUFFIX) ||
		normalized.endsWith(FEATURE_XML_SUFFIX) ||
		normalized.endsWith(LICENSE_TXT_SUFFIX) ||
		normalized.endsWith(MANIFEST_MF_SUFFIX) ||
		normalized.endsWith(PLUGIN_PROPERTIES_SUFFIX) ||
		normalized.endsWith(PLUGIN_XML_SUFFIX));
		return copy;
	}
}
