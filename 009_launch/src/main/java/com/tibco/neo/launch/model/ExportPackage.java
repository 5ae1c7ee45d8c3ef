package com.tibco.neo.launch.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A package provided by a bundle.
 *
 */
public class ExportPackage {

	/**
	 * Returns a List of ExportPackage instances derived from the supplied Plugin and
	 * Header.
	 * 
	 * @param p
	 *            The Plugin whose Header was parsed.
	 * @param h
	 *            The Header to parse to identify all ExportPackage instances.
	 * @return A List of ExportPackage instances.
	 */
	public static List<ExportPackage> parseExportPackages(Plugin p, Header h) {
		// Builds one ExportPackage per package name in each clause. A clause with the values a and
		// b gives two instances that share that clause. A null header or one with no clauses gives
		// an empty, unmodifiable list.
		List<ExportPackage> result = new ArrayList<ExportPackage>();
		List<Clause> clauses = h != null ? h.getClauses() : null;
		int clausesSize = clauses != null ? clauses.size() : 0;
		for (int i = 0; i < clausesSize; i++) {
			Clause c = clauses.get(i);
			List<String> packages = c.getValues();
			int packagesSize = packages.size();
			for (int j = 0; j < packagesSize; j++) {
				String pkg = packages.get(j);
				result.add(new ExportPackage(p, c, pkg));
			}
		}
		((ArrayList<ExportPackage>) result).trimToSize();
		return Collections
				.unmodifiableList((List<? extends ExportPackage>) result);
	}

	/**
	 * Constructs a new ExportPackage from the supplied Clause.
	 * 
	 * @param p
	 *            The Plugin with the Header that provides this ExportPackage.
	 * @param c
	 *            The Clause containing this ExportPackage.
	 * @param pkg
	 *            The name of this ExportPackage.
	 */
	public ExportPackage(Plugin p, Clause c, String pkg) {
		// Insert bundle attributes
		if (p != null) {
			// Requires a non-null clause when a plugin is given. The clause's attributes are
			// copied, and bundle-symbolic-name and bundle-version are set from the plugin,
			// replacing any values the header held. The original clause is left unchanged. With a
			// null plugin the clause is kept as supplied.
			Map<String, List<String>> attributes = new HashMap<String, List<String>>(
					c.getAttributes());
			List<String> bundleSymbolicName = new ArrayList<String>(1);
			bundleSymbolicName.add(p.getSymbolicName());
			attributes.put("bundle-symbolic-name",
					Collections.unmodifiableList(bundleSymbolicName));
			List<String> bundleVersion = new ArrayList<String>(1);
			bundleVersion.add(p.getVersion().toString());
			attributes.put("bundle-version",
					Collections.unmodifiableList(bundleVersion));
			Map<String, List<String>> unmodifiable = Collections
					.unmodifiableMap(attributes);
			c = new Clause(c.getValues(), unmodifiable, c.getDirectives());
		}
		this.plugin = p;
		this.clause = c;
		this.packageName = pkg;
	}

	/**
	 * Returns the Plugin with the Header that provides this ExportPackage.
	 * 
	 * @return The Plugin with the Header that provides this ExportPackage.
	 */
	public Plugin getPlugin() {
		return plugin;
	}

	/**
	 * Returns the name of this ExportPackage.
	 * 
	 * @return The name of this ExportPackage.
	 */
	public String getPackage() {
		return packageName;
	}

	/**
	 * Returns the attributes of this ExportPackage.
	 * 
	 * @return The attributes of this ExportPackage.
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
		// The result is computed once. A null field means not yet computed, and NOT_SET means the
		// attribute is absent, which returns null. A RuntimeException from validation is stored
		// and rethrown on every later call, so a bad value fails the same way each time without
		// being parsed again.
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
	 * Returns the version of the bundle that provides this ExportPackage.
	 * 
	 * @return The version of the bundle that provides this ExportPackage.
	 */
	public synchronized Version getBundleVersion() {
		if (bundleVersion == null) {
			try {
				String s = clause
						.getAttribute("bundle-version");
				if (s != null)
					bundleVersion = new Version(s);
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
			return (Version) bundleVersion;
	}

	/**
	 * Returns the version of this package if exported.
	 * 
	 * @return The version of this package if exported.
	 */
	public synchronized Version getVersion() {
		if (version == null) {
			try {
				String v = clause.getAttribute("version");
				String sv = clause
						.getAttribute("specification-version");
				if (v != null && sv != null) {
					VersionRange v_range = new VersionRange(v);
					VersionRange sv_range = new VersionRange(sv);
					v_range.equals(sv_range);
					version = new Version(v);
				} else if (v != null) {
					version = new Version(v);
				} else if (sv != null) {
					version = new Version(sv);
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
			return (Version) version;
	}

	/**
	 * Returns the directives of this ExportPackage.
	 * 
	 * @return The directives of this ExportPackage.
	 */
	public Map<String, List<String>> getDirectives() {
		return clause.getDirectives();
	}

	/**
	 * Returns the exclude list of this ExportPackage.
	 * 
	 * @return The exclude list of this ExportPackage.
	 */
	public List<String> getExclude() {
		// An absent directive gives an empty list. That list is non-null, so it is cached as well
		// and the clause is not read again.
		if (exclude == null)
			exclude = parseDirectiveList(clause
					.getDirective("exclude"));
		return exclude;
	}

	/**
	 * Returns the include list of this ExportPackage.
	 * 
	 * @return The include list of this ExportPackage.
	 */
	public List<String> getInclude() {
		if (include == null)
			include = parseDirectiveList(clause
					.getDirective("include"));
		return include;
	}

	/**
	 * Returns the mandatory list of this ExportPackage.
	 * 
	 * @return The mandatory list of this ExportPackage.
	 */
	public List<String> getMandatory() {
		if (mandatory == null)
			mandatory = parseDirectiveList(clause
					.getDirective("mandatory"));
		return mandatory;
	}

	/**
	 * Returns the uses list of this ExportPackage.
	 * 
	 * @return The uses list of this ExportPackage.
	 */
	public List<String> getUses() {
		if (uses == null)
			uses = parseDirectiveList(clause
					.getDirective("uses"));
		return uses;
	}

	/**
	 * Splits on commas and trims each token, so "a, b ,c" gives [a, b, c]. StringTokenizer skips
	 * empty tokens between adjacent commas, so "a,,b" gives [a, b]. A null or token-free string
	 * gives the shared immutable empty list.
	 */
	private List<String> parseDirectiveList(String directiveList) {
		List<String> result = null;
		if (directiveList != null) {
			StringTokenizer st = new StringTokenizer(directiveList, ",");
			while (st.hasMoreTokens()) {
				String next = st.nextToken().trim();
				if (result == null)
					result = new ArrayList<String>();
				result.add(next);
			}
		}
		if (result != null) {
			((ArrayList<String>) result).trimToSize();
			return Collections
					.unmodifiableList((List<? extends String>) result);
		} else
			return Collections.emptyList();
	}

	/**
	 * Sentinel that separates "computed and absent" from null, which means "not yet computed".
	 */
	private static final Object NOT_SET = new Object();

	private Plugin plugin;

	private Clause clause;

	private String packageName;

	/**
	 * These three fields hold null, NOT_SET, the parsed value, or the RuntimeException that
	 * parsing raised.
	 */
	private Object bundleSymbolicName;

	private Object bundleVersion;

	private Object version;

	private List<String> uses;

	private List<String> mandatory;

	private List<String> include;

	private List<String> exclude;

}
