package com.tibco.neo.launch.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A package required by a bundle.
 *
 */
public class ImportPackage {

	/**
	 * Returns a List of ImportPackage instances derived from the supplied Plugin and
	 * Header.
	 * 
	 * @param p
	 *            The Plugin whose Header was parsed.
	 * @param h
	 *            The Header to parse to identify all ImportPackage instances.
	 * @return A List of ImportPackage instances.
	 */
	public static List<ImportPackage> parseImportPackages(Plugin p, Header h) {
		// Builds one ImportPackage per package name in each clause, all sharing that clause. A
		// null header gives an empty, unmodifiable list.
		List<ImportPackage> result = new ArrayList<ImportPackage>();
		List<Clause> clauses = h != null ? h.getClauses() : null;
		int clausesSize = clauses != null ? clauses.size() : 0;
		for (int i = 0; i < clausesSize; i++) {
			Clause c = clauses.get(i);
			List<String> packages = c.getValues();
			int packagesSize = packages.size();
			for (int j = 0; j < packagesSize; j++) {
				String pkg = packages.get(j);
				result.add(new ImportPackage(p, c, pkg));
			}
		}
		((ArrayList<ImportPackage>) result).trimToSize();
		return Collections
				.unmodifiableList((List<? extends ImportPackage>) result);
	}

	/**
	 * Constructs a new ImportPackage from the supplied Clause.
	 * 
	 * @param p
	 *            The Plugin with the Header that requires this ImportPackage.
	 * @param c
	 *            The Clause containing this ImportPackage.
	 * @param pkg
	 *            The name of this ImportPackage.
	 */
	public ImportPackage(Plugin p, Clause c, String pkg) {
		// Unlike ExportPackage, the clause is kept as supplied. bundle-symbolic-name and
		// bundle-version therefore come only from the header text.
		this.plugin = p;
		this.clause = c;
		this.packageName = pkg;
	}

	/**
	 * Returns the Plugin with the Header that requires this ImportPackage.
	 * 
	 * @return The Plugin with the Header that requires this ImportPackage.
	 */
	public Plugin getPlugin() {
		return plugin;
	}

	/**
	 * Returns the name of this ImportPackage.
	 * 
	 * @return The name of this ImportPackage.
	 */
	public String getPackage() {
		return packageName;
	}

	/**
	 * Returns the attributes of this ImportPackage.
	 * 
	 * @return The attributes of this ImportPackage.
	 */
	public Map<String, List<String>> getAttributes() {
		return clause.getAttributes();
	}

	/**
	 * Returns the symbolic name of the bundle that exports this package.
	 * 
	 * @return The symbolic name of the bundle that exports this package.
	 */
	public synchronized String getBundleSymbolicName() {
		// Computed once. NOT_SET means absent and returns null. A RuntimeException from validation
		// is cached and rethrown on every call.
		if (bundleSymbolicName == null) {
			try {
				String sn = clause
						.getAttribute("bundle-symbolic-name");
				if (sn != null)
					sn = Util.validateSymbolicName(sn);
				bundleSymbolicName = sn != null ? sn : NOT_SET;
			} catch (RuntimeException e) {
				bundleSymbolicName = e;
			}
		}
		if (bundleSymbolicName == NOT_SET)
			return null;
		else if (bundleSymbolicName instanceof RuntimeException)
			throw (RuntimeException) bundleSymbolicName;
		else
			return (String) bundleSymbolicName;
	}

	/**
	 * Returns the version range of the bundle that provides this ImportPackage.
	 * 
	 * @return The version range of the bundle that provides this ImportPackage.
	 */
	public synchronized VersionRange getBundleVersion() {
		// Parsed as a range, not a single version, because an import may accept many bundle
		// versions.
		if (bundleVersion == null) {
			try {
				String s = clause
						.getAttribute("bundle-version");
				if (s != null)
					bundleVersion = new VersionRange(s);
				else
					bundleVersion = NOT_SET;
			} catch (RuntimeException e) {
				bundleVersion = e;
			}
		}
		if (bundleVersion == NOT_SET)
			return null;
		else if (bundleVersion instanceof RuntimeException)
			throw (RuntimeException) bundleVersion;
		else
			return (VersionRange) bundleVersion;
	}

	/**
	 * Returns the version range of this ImportPackage if imported.
	 * 
	 * @return The version range of this ImportPackage if imported.
	 */
	public synchronized VersionRange getVersion() {
		// When both attributes are present, their ranges must be equal. Otherwise whichever
		// one is present is parsed as a range. Parse failures are cached and rethrown.
		if (version == null) {
			try {
				String v = clause.getAttribute("version");
				String sv = clause
						.getAttribute("specification-version");
				if (v != null && sv != null) {
					VersionRange v_range = new VersionRange(v);
					VersionRange sv_range = new VersionRange(sv);
					if (!v_range.equals(sv_range))
						throw new IllegalArgumentException(
								"version and specification-version attributes differ: "
										+ v + ", " + sv);
					version = v_range;
				} else if (v != null) {
					version = new VersionRange(v);
				} else if (sv != null) {
					version = new VersionRange(sv);
				} else {
					version = NOT_SET;
				}
			} catch (RuntimeException e) {
				version = e;
			}
		}
		if (version == NOT_SET)
			return null;
		else if (version instanceof RuntimeException)
			throw (RuntimeException) version;
		else
			return (VersionRange) version;
	}

	/**
	 * Returns the directives of this ImportPackage.
	 * 
	 * @return The directives of this ImportPackage.
	 */
	public Map<String, List<String>> getDirectives() {
		return clause.getDirectives();
	}

	/**
	 * Returns the resolution setting of this ImportPackage.
	 * 
	 * @return The resolution setting of this ImportPackage.
	 */
	public synchronized String getResolution() {
		// The default is "mandatory" when the directive is absent. Any other value, such as
		// "dynamic", makes both isMandatory and isOptional return false.
		if (resolution == null) {
			resolution = clause.getDirective("resolution");
			if (resolution == null) {
				resolution = "mandatory";
			}
		}
		return resolution;
	}

	/**
	 * Returns whether this package is mandatory.
	 * 
	 * @return Whether this package is mandatory.
	 */
	public boolean isMandatory() {
		return "mandatory".equals(getResolution());
	}

	/**
	 * Returns whether this package is optional.
	 * 
	 * @return Whether this package is optional.
	 */
	public boolean isOptional() {
		return "optional".equals(getResolution());
	}

	/**
	 * Returns a string representation of this ImportPackage.
	 * 
	 * @return A string representation of this ImportPackage.
	 */
	public synchronized String toString() {
		// Cached on first call, and holds only the package name.
		if (stringValue == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(getPackage());
			stringValue = sb.toString();
		}
		return stringValue;
	}

	/**
	 * Sentinel for "computed and absent", kept apart from null, which means "not yet computed".
	 */
	private static final Object NOT_SET = new Object();

	private Plugin plugin;

	private Clause clause;

	private String packageName;

	private Object bundleSymbolicName;

	private Object bundleVersion;

	private Object version;

	private String resolution;

	private String stringValue;

}
