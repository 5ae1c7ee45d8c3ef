/*
 * Describes one bundle for the launcher, starting either from an installed bundle or from a file
 * URI, and works out its file, location, name, version and header flags when they are first asked
 * for. Each derived value is computed once and cached in an Object field. If computing it throws
 * OSGiLauncherException, the exception itself is cached and rethrown on every later call, so a
 * failure is not retried. Values that need headers or a bundle id require a bundle, which the URI
 * form gets only through install. For the URI form, install passes a "reference:file:" location
 * built from the canonical file and keeps the bundle the context returns.
 */
package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.BundleContextProxy;
import com.tibco.neo.machine.osgi.BundleProxy;
import com.tibco.neo.machine.osgi.LaunchMemberModel;
import com.tibco.neo.machine.osgi.OSGiLauncherException;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Dictionary;
import java.util.StringTokenizer;

public class Component
{

	// -------------------------------------------------------------------------
	// Class Members
	// -------------------------------------------------------------------------

	private static final String BUNDLE_VERSION_HEADER = "Bundle-Version"; //$NON-NLS-1$
	/**
	 * Any string value of this header marks a fragment, and isExtension also reads its first token
	 * as the host name.
	 */
	private static final String FRAGMENT_HOST_HEADER = "Fragment-Host"; //$NON-NLS-1$

	/**
	 * isUnmanaged searches the clauses of this header for the unmanaged directive.
	 */
	private static final String TIBCO_BUNDLE_TYPE_HEADER = "TIBCO-BundleType"; //$NON-NLS-1$
	private static final String UNMANAGED_DIRECTIVE = "unmanaged"; //$NON-NLS-1$

	/**
	 * getURI strips initial@ and then reference: from a bundle location, and then requires file:.
	 * getLocation writes reference: followed by file: for a bundle that is not installed yet.
	 */
	private static final String INITIAL_PREFIX = "initial@"; //$NON-NLS-1$
	private static final String FILE_PREFIX = "file:"; //$NON-NLS-1$
	private static final String REFERENCE_PREFIX = "reference:"; //$NON-NLS-1$

	private static final String TRUE = "true"; //$NON-NLS-1$

	// -------------------------------------------------------------------------
	// Instance Members
	// -------------------------------------------------------------------------

	private BundleProxy bundle;
	/**
	 * Held only for callers: nothing in this class reads it, and null means none was set.
	 */
	private Integer bundleStartLevel;
	/**
	 * This field and the other cached fields typed Object can each hold either the computed value
	 * or the OSGiLauncherException its computation threw. Null means not computed yet.
	 */
	private Object file;
	private Object headers;
	private Object location;
	private LaunchMemberModel model;
	private Object fragment;
	private Object extension;
	private Object name;
	/**
	 * These flags are stored and returned as given; no method here reads them.
	 */
	private boolean syncInstall;
	private boolean syncUninstall;
	private boolean syncStartLevel;
	private Object unmanaged;
	private Object uri;
	private Object version;

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	public Component(
	                BundleProxy bundle)
	{
		// Each constructor sets just one of bundle or uri, and the other form is derived from it
		// later.
		this.bundle = Util.assertNotNull(bundle, "bundle"); //$NON-NLS-1$
	}

	public Component(
	                URI uri)
	{
		this.uri = Util.assertNotNull(uri, "uri"); //$NON-NLS-1$
	}

	// -------------------------------------------------------------------------
	// Public Methods
	// -------------------------------------------------------------------------

	public BundleProxy peekBundle()
	{
		// Returns null while no bundle is installed, where getBundle throws instead.
		return this.bundle;
	}

	public BundleProxy getBundle()
	                throws OSGiLauncherException
	{
		return assertBundle();
	}

	public Integer getBundleStartLevel()
	{
		return this.bundleStartLevel;
	}

	public void setBundleStartLevel(
	                Integer startLevel)
	{
		this.bundleStartLevel = startLevel;
	}

	@SuppressWarnings("boxing")
	public File getFile()
	                throws OSGiLauncherException
	{
		// In the bundle form, getURI fills this.file as a side effect, so the inner check avoids
		// converting twice. In the URI form, getURI only returns the given URI, and toFile makes
		// it canonical here.
		if (this.file == null) {
			try {
				URI uri = getURI();

				if (this.file == null) {
					this.file = toFile(uri);
				}

			}
			catch (OSGiLauncherException cause) {
				// A failure from either getURI or toFile is stored, so the same exception is
				// rethrown on later calls.
				this.file = cause;
			}
		}
		if (this.file instanceof OSGiLauncherException) {
			throw (OSGiLauncherException) this.file;
		}
		return (File) this.file;
	}

	@SuppressWarnings("boxing")
	public Dictionary<?, ?> getHeaders()
	                throws OSGiLauncherException
	{
		if (this.headers == null) {
			try {
				// Headers need an installed bundle. Without one, the not-installed exception is
				// cached here, and getVersion, isFragment, isExtension and isUnmanaged all fail
				// with it too.
				BundleProxy bundle = assertBundle();

				this.headers = bundle.getHeaders();
			}
			catch (OSGiLauncherException cause) {
				this.headers = cause;
			}
		}
		if (this.headers instanceof OSGiLauncherException) {
			throw (OSGiLauncherException) this.headers;
		}
		return (Dictionary<?, ?>) this.headers;
	}

	public String getLocation()
	                throws OSGiLauncherException
	{
		if (this.location == null) {
			try {
				// An installed bundle reports its own location, and a null location is turned into
				// a cached error.
				if (this.bundle != null) {
					this.location = this.bundle.getLocation();
					if (this.location == null) {
						throw new OSGiLauncherException(InternalMessageBundle.COMPONENT__LOCATION_NULL_ERROR,
						                                toString());
					}
				}
				else {
					// With no bundle, the location is built from the canonical file; for example,
					// /opt/a.jar gives "reference:file:/opt/a.jar". This is the string install
					// passes to the bundle context.
					File file = getFile();
					StringBuilder builder = new StringBuilder();
					builder.append(REFERENCE_PREFIX);
					builder.append(FILE_PREFIX);
					builder.append(file.toString());
					this.location = builder.toString();
				}
			}
			catch (OSGiLauncherException cause) {
				this.location = cause;
			}
		}
		if (this.location instanceof OSGiLauncherException) {
			throw (OSGiLauncherException) this.location;
		}
		return (String) this.location;
	}

	public String getName()
	                throws OSGiLauncherException
	{
		if (this.name == null) {
			try {
				// The name falls back from the bundle's symbolic name to the model's component id,
				// and to an empty string when neither is set.
				if (this.bundle != null) {
					this.name = this.bundle.getSymbolicName();
				}
				else if (this.model != null) {
					this.name = this.model.getComponentID().toString();
				}
				else {
					this.name = ""; //$NON-NLS-1$
				}
			}
			catch (OSGiLauncherException cause) {
				this.name = cause;
			}
		}
		if (this.name instanceof OSGiLauncherException) {
			throw (OSGiLauncherException) this.name;
		}
		return (String) this.name;
	}

	public URI getURI()
	                throws OSGiLauncherException
	{
		if (this.uri == null) {
			try {
				File file = null;

				URL url = null;

				// Reached only in the bundle form, because the URI constructor already sets
				// this.uri. The file is derived by parsing the bundle's location string.
				String location = this.bundle.getLocation();
				if (location == null) {
					throw new OSGiLauncherException(InternalMessageBundle.COMPONENT__LOCATION_NULL_ERROR,
					                                toString());
				}
				// For example, "initial@reference:file:/opt/b.jar" loses both prefixes and becomes
				// "file:/opt/b.jar", whose URL path /opt/b.jar is then made canonical. A location
				// starting with http: fails the file: check.
				String spec = location;
				if (spec.startsWith(INITIAL_PREFIX)) {
					spec = spec.substring(INITIAL_PREFIX.length());
				}
				if (spec.startsWith(REFERENCE_PREFIX)) {
					spec = spec.substring(REFERENCE_PREFIX.length());
				}
				if (!spec.startsWith(FILE_PREFIX)) {
					throw new OSGiLauncherException(InternalMessageBundle.COMPONENT__LOCATION_NOT_FILE_ERROR, location);
				}
				if (url == null) {
					try {
						url = new URL(spec);
					}
					catch (MalformedURLException cause) {
						throw new OSGiLauncherException(cause,
						                                InternalMessageBundle.COMPONENT__LOCATION_NOT_URL_ERROR,
						                                location);
					}
				}
				String path = url.getPath();
				if (path == null) {
					throw new OSGiLauncherException(InternalMessageBundle.COMPONENT__LOCATION_NOT_PATH_ERROR, location);
				}
				// A relative path, such as the "b.jar" that "file:b.jar" yields, is rejected,
				// since a relative File would be resolved against the working directory.
				if (file == null) {
					file = new File(path);
					if (!file.isAbsolute()) {
						throw new OSGiLauncherException(InternalMessageBundle.COMPONENT__LOCATION_NOT_ABSOLUTE_ERROR,
						                                location, file);
					}
				}
				try {
					file = Util.canonicalFile(file);
				}
				catch (IOException cause) {
					throw new OSGiLauncherException(cause,
					                                InternalMessageBundle.COMPONENT__LOCATION_NOT_CANONICAL_ERROR,
					                                location, file);
				}
				URI uri = file.toURI();
				// file and uri are set together. On failure both cache the same exception, so
				// getFile fails with it as well.
				this.file = file;
				this.uri = uri;
			}
			catch (OSGiLauncherException cause) {
				this.file = cause;
				this.uri = cause;
			}
		}
		if (this.uri instanceof OSGiLauncherException) {
			throw (OSGiLauncherException) this.uri;
		}
		return (URI) this.uri;
	}

	public String getVersion()
	                throws OSGiLauncherException
	{
		if (this.version == null) {
			try {
				String version = null;
				// A missing header, or one whose value is not a String, gives the default version
				// 0.0.0.
				Dictionary<?, ?> headers = getHeaders();
				if (headers != null) {
					Object header = headers.get(BUNDLE_VERSION_HEADER);
					if (header instanceof String) {
						version = (String) header;
					}
				}
				this.version = (version != null) ? version : "0.0.0"; //$NON-NLS-1$
			}
			catch (OSGiLauncherException cause) {
				this.version = cause;
			}
		}
		if (this.version instanceof OSGiLauncherException) {
			throw (OSGiLauncherException) this.version;
		}
		return (String) this.version;
	}

	@SuppressWarnings("boxing")
	public boolean isFragment()
	                throws OSGiLauncherException
	{
		if (this.fragment == null) {
			try {
				boolean fragment = false;

				Dictionary<?, ?> headers = getHeaders();
				if (headers != null) {
					// The host value is not examined here; any string value makes the bundle a
					// fragment.
					Object header = headers.get(FRAGMENT_HOST_HEADER);
					if (header instanceof String) {
						fragment = true;
					}
				}
				this.fragment = fragment;
			}
			catch (OSGiLauncherException cause) {
				this.fragment = cause;
			}
		}
		if (this.fragment instanceof OSGiLauncherException) {
			throw (OSGiLauncherException) this.fragment;
		}
		return (Boolean) this.fragment;
	}

	@SuppressWarnings("boxing")
	public boolean isExtension()
	                throws OSGiLauncherException
	{
		if (this.extension == null) {
			try {
				boolean extension = false;
				Dictionary<?, ?> headers = getHeaders();
				if (headers != null) {
					Object header = headers.get(FRAGMENT_HOST_HEADER);
					if (header instanceof String) {
						String value = (String) header;
						value = value.trim();
						// Only the first token before a space, semicolon or comma is taken as the
						// host, and the match ignores case. For example, "system.bundle;
						// extension:=framework" yields system.bundle, so the bundle is an
						// extension.
						StringTokenizer tokenizer = new StringTokenizer(value, " ;,"); //$NON-NLS-1$
						if (tokenizer.hasMoreTokens()) {
							String hostSymbolicName = tokenizer.nextToken();
							if ("system.bundle".equalsIgnoreCase(hostSymbolicName)) { //$NON-NLS-1$
								extension = true;
							}
						}
					}
				}
				this.extension = extension;
			}
			catch (OSGiLauncherException cause) {
				this.extension = cause;
			}
		}
		if (this.extension instanceof OSGiLauncherException) {
			throw (OSGiLauncherException) this.extension;
		}
		return (Boolean) this.extension;
	}

	@SuppressWarnings("boxing")
	public boolean isUnmanaged()
	                throws OSGiLauncherException
	{
		if (this.unmanaged == null) {
			try {
				boolean unmanaged = false;

				Dictionary<?, ?> headers = getHeaders();

				if (headers != null) {
					Object header = headers.get(TIBCO_BUNDLE_TYPE_HEADER);

					if (header instanceof String) {
						try {
							String clauseText = (String) header;
							// The flag is set if any clause has unmanaged equal to true, ignoring
							// case. A header that OSGiClause.parse rejects with
							// IllegalArgumentException leaves the flag false.
							OSGiClause[] clauses = OSGiClause.parse(clauseText);

							for (OSGiClause clause : clauses) {
								String directive = clause.getDirective(UNMANAGED_DIRECTIVE);

								if (TRUE.equalsIgnoreCase(directive)) {
									unmanaged = true;
								}
							}
						}
						catch (IllegalArgumentException cause) {
							// Ignore bad directives
						}
					}
				}

				this.unmanaged = unmanaged;
			}
			catch (OSGiLauncherException cause) {
				this.unmanaged = cause;
			}
		}

		if (this.unmanaged instanceof OSGiLauncherException) {
			throw (OSGiLauncherException) this.unmanaged;
		}

		return (Boolean) this.unmanaged;
	}

	@SuppressWarnings("boxing")
	public boolean isSystemBundle()
	                throws OSGiLauncherException
	{
		BundleProxy bundle = assertBundle();

		long bundleId = bundle.getBundleId();

		// In OSGi, bundle id 0 belongs to the system bundle.
		if (bundleId == 0) {
			return true;
		}
		else {
			return false;
		}
	}

	public LaunchMemberModel getModel()
	{
		return this.model;
	}

	public void setModel(
	                LaunchMemberModel model)
	{
		this.model = model;
	}

	public boolean isSyncInstall()
	{
		return this.syncInstall;
	}

	public void setSyncInstall(
	                boolean syncInstall)
	{
		this.syncInstall = syncInstall;
	}

	public boolean isSyncUninstall()
	{
		return this.syncUninstall;
	}

	public void setSyncUninstall(
	                boolean syncUninstall)
	{
		this.syncUninstall = syncUninstall;
	}

	public boolean isSyncStartLevel()
	{
		return this.syncStartLevel;
	}

	public void setSyncStartLevel(
	                boolean syncStartLevel)
	{
		this.syncStartLevel = syncStartLevel;
	}

	public static File toFile(
	                URI uri)
	                throws OSGiLauncherException
	{
		// File(URI) throws IllegalArgumentException for a URI that is not an absolute hierarchical
		// file URI, and making the file canonical can throw IOException. Both are reported as the
		// same not-a-file error.
		Util.assertNotNull(uri, "uri"); //$NON-NLS-1$
		try {
			File file = new File(uri);
			file = Util.canonicalFile(file);
			return file;
		}
		catch (IllegalArgumentException cause) {
			throw new OSGiLauncherException(cause, InternalMessageBundle.COMPONENT__URI_NOT_FILE_ERROR, uri);
		}
		catch (IOException cause) {
			throw new OSGiLauncherException(cause, InternalMessageBundle.COMPONENT__URI_NOT_FILE_ERROR, uri);
		}
	}

	public BundleProxy install(
	                BundleContextProxy bundleContext)
	                throws OSGiLauncherException
	{
		Util.assertNotNull(bundleContext, "bundleContext"); //$NON-NLS-1$
		// A second install is refused. Once the returned bundle is stored, any getter that has not
		// cached a value yet takes its bundle-based path.
		assertNoBundle();

		// With no bundle, getLocation builds the reference:file: form from the canonical file.
		String location = getLocation();
		this.bundle = bundleContext.installBundle(location);
		return this.bundle;
	}

	public void uninstall()
	                throws OSGiLauncherException
	{
		BundleProxy bundle = assertBundle();
		// The bundle reference is kept after uninstalling.
		bundle.uninstall();
	}

	// -------------------------------------------------------------------------
	// Override Methods
	// -------------------------------------------------------------------------

	@SuppressWarnings("boxing")
	@Override
	public String toString()
	{
		// getVersion can throw, for example when the headers cannot be read; in that case the
		// bundle's own toString text is returned.
		if (this.bundle != null) {
			try {
				long bundleId = this.bundle.getBundleId();
				String name = this.bundle.getSymbolicName();
				String version = getVersion();
				String location = this.bundle.getLocation();
				return InternalMessageBundle.COMPONENT__BUNDLE_FORMAT.format(bundleId, name, version, location);
			}
			catch (OSGiLauncherException e) {
				return this.bundle.toString();
			}
		}
		else if (this.uri instanceof URI) {
			// Reached only when uri holds a URI rather than a cached exception; otherwise the
			// default Object text is used.
			URI uri = (URI) this.uri;
			return InternalMessageBundle.COMPONENT__URI_FORMAT.format(uri);
		}
		else {
			return super.toString();
		}
	}

	// -------------------------------------------------------------------------
	// Private Methods
	// -------------------------------------------------------------------------

	private void assertNoBundle()
	                throws OSGiLauncherException
	{
		if (this.bundle != null) {
			throw new OSGiLauncherException(InternalMessageBundle.COMPONENT__BUNDLE_NOT_NULL_ERROR, this);
		}
	}

	private BundleProxy assertBundle()
	                throws OSGiLauncherException
	{
		// Shared precondition for getBundle, getHeaders, isSystemBundle and uninstall.
		if (this.bundle == null) {
			throw new OSGiLauncherException(InternalMessageBundle.COMPONENT__BUNDLE_NULL_ERROR, this);
		}
		return this.bundle;
	}

}
