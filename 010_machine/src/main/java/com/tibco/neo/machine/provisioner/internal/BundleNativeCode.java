/*
 * Describes one native-code entry of a bundle: its library paths and the os name, processor, os
 * version range, language and selection-filter constraints, plus its position. The constructor
 * derives one comparison version, the highest low bound among the os-version ranges. compareTo
 * uses it to order entries: the OPTIONAL sentinel goes last, then lower versions go first, then
 * entries with languages, then lower positions.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.model.types.VersionNumberRange;

import java.util.Arrays;

import org.osgi.framework.Filter;

class BundleNativeCode implements Comparable<BundleNativeCode> {
	/**
	 * A sentinel built by the private constructor with every field null and position 0. compareTo
	 * recognises it by identity, not by value.
	 */
	public static final BundleNativeCode OPTIONAL = new BundleNativeCode();

	private String[] libraries;
	private String[] osNames;
	private String[] processors;
	private VersionNumberRange[] osVersions;
	private String[] languages;
	private Filter[] selectionFilters;
	private int position;
	/**
	 * Derived, not passed in. It holds the largest non-null low version of the osVersions ranges,
	 * or null when there are none.
	 */
	private VersionNumber version;

	private BundleNativeCode() {
		// EMPTY
	}

	public BundleNativeCode(String[] libraries, String[] osNames, String[] processors,
			VersionNumberRange[] osVersions, String[] languages, Filter[] selectionFilters, int position) {
		this.libraries = libraries;
		this.osNames = osNames;
		this.processors = processors;
		this.osVersions = osVersions;
		this.languages = languages;
		this.selectionFilters = selectionFilters;
		this.position = position;
		// The loop skips null ranges and null low bounds. For example, ranges [1.0,2.0) and
		// [3.1,4.0) give version 3.1.
		int imax = osVersions != null ? osVersions.length : 0;
		for (int i = 0; i < imax; i++) {
			VersionNumberRange range = osVersions[i];
			if (range != null) {
				VersionNumber version = range.getLowVersion();
				if (version != null) {
					if (this.version == null || this.version.compareTo(version) < 0) {
						this.version = version;
					}
				}
			}
		}
	}

	public String[] getLibraries() {
		return libraries;
	}
	public String[] getOSNames() {
		return osNames;
	}
	public String[] getProcessors() {
		return processors;
	}
	public VersionNumberRange[] getOSVersions() {
		return osVersions;
	}
	public String[] getLanguages() {
		return languages;
	}
	public Filter[] getSelectionFilters() {
		return selectionFilters;
	}
	public int getPosition() {
		return position;
	}

	/**
	 * Only position, languages and osVersions take part. Two entries that differ only in
	 * libraries, osNames, processors or filters are equal, and hashCode uses the same three fields
	 * to stay consistent.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof BundleNativeCode)) {
			return false;
		}
		BundleNativeCode object = (BundleNativeCode) o;
		if (this.position != object.position) {
			return false;
		}
		if (languages != null ? !Arrays.deepEquals(languages, object.languages) : object.languages != null) {
			return false;
		}
		if (osVersions != null ? !Arrays.deepEquals(osVersions, object.osVersions) : object.osVersions != null) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = position;
		result = 31 * result + Arrays.deepHashCode(languages);
		result = 31 * result + Arrays.deepHashCode(osVersions);
		return result;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		// The output starts with "[position]", followed directly by the libraries joined by ';'
		// and then each constraint as ;name="value". For example, position 2 with library a.so and
		// os name Linux gives [2]a.so;osname="Linux".
		b.append(String.format("[%1$d]", position));
		int imax = libraries != null ? libraries.length : 0;
		for (int i = 0; i < imax; i++) {
			if (i > 0) {
				b.append(";");
			}
			b.append(libraries[i]);
		}
		imax = osNames != null ? osNames.length : 0;
		for (int i = 0; i < imax; i++) {
			b.append(String.format(";osname=\"%1$s\"", osNames[i]));
		}
		imax = processors != null ? processors.length : 0;
		for (int i = 0; i < imax; i++) {
			b.append(String.format(";processor=\"%1$s\"", processors[i]));
		}
		imax = osVersions != null ? osVersions.length : 0;
		for (int i = 0; i < imax; i++) {
			b.append(String.format(";osversion=\"%1$s\"", osVersions[i]));
		}
		imax = languages != null ? languages.length : 0;
		for (int i = 0; i < imax; i++) {
			b.append(String.format(";language=\"%1$s\"", languages[i]));
		}
		imax = selectionFilters != null ? selectionFilters.length : 0;
		for (int i = 0; i < imax; i++) {
			b.append(String.format(";selectionFilter=\"%1$s\"", selectionFilters[i]));
		}
		return b.toString();
	}

	public int compareTo(BundleNativeCode o) {
		// optional comes last
		if (this == OPTIONAL) {
			return o == OPTIONAL ? 0 : 1;
		}
		if (o == OPTIONAL) {
			return -1;
		}
		
		// An entry with a version sorts after one without it. When both have versions, they are
		// ordered ascending, so 2.0 precedes 3.1.
		if (this.version == null && o.version != null) {
			return 1;
		}
		if (this.version != null && o.version == null) {
			return -1;
		}
		if (this.version != null && o.version != null) {
			int compare = this.version.compareTo(o.version);
			if (compare != 0) {
				return compare;
			}
		}

		// languages not null comes before null
		if (languages == null && o.languages != null) {
			return 1;
		}
		if (languages != null && o.languages == null) {
			return -1;
		}
		// should we compare languages?
		if (languages != null && o.languages != null) {
			// When both entries have languages, they compare as 0 without looking at position.
			return 0;
		}
		
		return position - o.position;
	}
}
