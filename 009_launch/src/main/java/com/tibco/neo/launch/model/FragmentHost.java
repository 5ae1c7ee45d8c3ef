package com.tibco.neo.launch.model;

/**
 * The host of a fragment.
 *
 */
public class FragmentHost {

	/**
	 * Constructs a FragmentHost using the supplied properties.
	 * 
	 * @param p
	 *            The Plugin with the Fragment-Host header.
	 * @param sn
	 *            The symbolic name of the host.
	 * @param vr
	 *            The version range of the host.
	 * @param et
	 *            The extension type.
	 */
	FragmentHost(Plugin p, String sn, String vr, String et) {
		// sn must pass symbolic-name validation, and vr is parsed into a VersionRange. A null
		// extension type means the fragment is not an extension.
		this.plugin = p;
		this.symbolicName = Util.validateSymbolicName(sn);
		this.versionRange = new VersionRange(vr);
		this.extensionType = et;
	}

	/**
	 * Returns the Plugin with the Fragment-Host header.
	 * 
	 * @return The Plugin with the Fragment-Host header.
	 */
	public Plugin getPlugin() {
		return plugin;
	}

	/**
	 * Returns the symbolic name of the host.
	 * 
	 * @return The symbolic name of the host.
	 */
	public String getSymbolicName() {
		return symbolicName;
	}

	/**
	 * Returns the version range of the host.
	 * 
	 * @return The version range of the host.
	 */
	public VersionRange getVersionRange() {
		return versionRange;
	}

	/**
	 * Returns whether this is an extension.
	 * 
	 * @return Whether this is an extension.
	 */
	public boolean isExtension() {
		// Any non-null extension type counts, including values other than bootclasspath and
		// framework.
		if (extensionType != null)
			return true;
		else
			return false;
	}

	/**
	 * Returns whether this is a boot class path extension.
	 * 
	 * @return Whether this is a boot class path extension.
	 */
	public boolean isBootClassPathExtension() {
		return "bootclasspath".equals(extensionType);
	}

	/**
	 * Returns whether this is a framework extension.
	 * 
	 * @return Whether this is a framework extension.
	 */
	public boolean isFrameworkExtension() {
		return "framework".equals(extensionType);
	}

	/**
	 * Returns whether the supplied object equals this one.
	 * 
	 * @param o
	 *            The object to test.
	 * @return Whether the supplied object equals this one.
	 */
	public boolean equals(Object o) {
		// Equality is defined by the string form. Name, range and extension type decide it, and
		// the owning plugin does not, so hashCode stays consistent by hashing the same string.
		if (o == this)
			return true;
		if (o instanceof FragmentHost) {
			String s1 = this.toString();
			String s2 = o.toString();
			return s1.equals(s2);
		} else
			return false;
	}

	/**
	 * Returns the hash code of this FragmentHost.
	 * 
	 * @return The hash code of this FragmentHost.
	 */
	public int hashCode() {
		String s1 = this.toString();
		return s1.hashCode();
	}

	/**
	 * Returns a string representation of this FragmentHost.
	 * 
	 * @return A string representation of this FragmentHost.
	 */
	public String toString() {
		// Recomputed on every call, for example "a.b;bundle-version=<range>;extension:=framework".
		// The extension type uses the := directive form.
		StringBuilder sb = new StringBuilder();
		sb.append(symbolicName);
		if (versionRange != null) {
			sb.append(';');
			sb.append("bundle-version");
			sb.append('=');
			sb.append(versionRange);
		}
		if (extensionType != null) {
			sb.append(';');
			sb.append("extension");
			sb.append(':');
			sb.append('=');
			sb.append(extensionType);
		}
		return sb.toString();
	}

	private Plugin plugin;

	private String symbolicName;

	private VersionRange versionRange;

	private String extensionType;

}
