package com.tibco.neo.launch.model;

import com.tibco.neo.launch.LaunchException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Plugin implements Comparable<Plugin>
{
/**
	 * The empty list of plugins
	 */
	public static final List<Plugin>			NO_PLUGINS = Collections.unmodifiableList(new ArrayList<Plugin>());

	/**
	 * Creates a plugin from the given file or directory
	 * 
	 * @param file
	 *            The plugin file or directory
	 * @throws LaunchException
	 *             if the file is <code>null</code>
	 */
	public Plugin(File file)
	{
		if(file == null)
		{
			throw new LaunchException(Res.format(Res.NULL_FILE_ERROR));
		}
		try
		{
			// Canonicalising resolves relative paths and links. If it fails, the given file is
			// kept as is.
			file = file.getCanonicalFile();
		}
		catch (Throwable t)
		{
			// Ignore
		}
		this.file = file;
	}

	/**
	 * Returns the file from which this plugin was created
	 * 
	 * @return The file
	 */
	public File getFile()
	{
		return file;
	}

	/**
	 * Returns <code>true</code> if the file from which this plugin was loaded
	 * is a jar file
	 * 
	 * @return Whether the file is a jar file
	 */
	public boolean isJar()
	{
		// Any regular file counts as a jar here. load checks isDirectory before isJar and only
		// discovers a bad jar when opening it.
		return getFile().isFile();
	}

	/**
	 * Returns <code>true</code> if the file from which this plugin was loaded
	 * is a directory
	 * 
	 * @return Whether the file is a directory
	 */
	public boolean isDirectory()
	{
		return getFile().isDirectory();
	}

	/**
	 * Returns the tag of this plugin. This represents its identity
	 * 
	 * @return The tag
	 * @throws LaunchException
	 *             on failure to determine bundle symbolic name, version or file
	 */
	public synchronized Tag getTag()
	{
		if(tag == null)
		{
			// The identity is tried from three sources in turn: manifest name and version, then
			// the id and version attributes of the xml root, then the file name. If all three
			// fail, the cached exception wraps the first failure, not the last.
			try
			{
				String symbolicName = getBundleSymbolicName().getSymbolicName();
				Version version = getBundleVersion();
				tag = new Tag(symbolicName, version);
			}
			catch(Throwable t)
			{
				try
				{
					Element xml = getXML().getDocumentElement();
					String symbolicName = xml.getAttribute("id");
					String versionStr = xml.getAttribute("version");
					tag = new Tag(symbolicName, new Version(versionStr));
				}
				catch(Throwable t2)
				{
					try
					{
						tag = new Tag(file);
					}
					catch(Throwable t3)
					{
						tag = new LaunchException(t, "Could not determine the bundle symbolic name and version for \""
									+ file + "\".");
					}
				}
			}
		}
		// A failure is kept in tag, so every later call throws the same exception without
		// retrying.
		if(tag instanceof LaunchException)
		{
			throw (LaunchException) tag;
		}
		return (Tag) tag;
	}

	/**
	 * Returns the symbolic name of this plugin. This is a convenience method
	 * that delegates to {@link #getBundleSymbolicName()}
	 * 
	 * @return The symbolic name
	 * @throws LaunchException
	 *             on failure to determine the bundle symbolic name
	 */
	public String getSymbolicName()
	{
		return getBundleSymbolicName().getSymbolicName();
	}

	/**
	 * Returns the version of this plugin. This is a convenience method that
	 * delegates to {@link #getBundleVersion()}
	 * 
	 * @return The version
	 * @throws LaunchException
	 *             on failure to determine the bundle version
	 */
	public Version getVersion()
	{
		return getBundleVersion();
	}

	/**
	 * Returns the attached object, or <code>null</code> if there is none.
	 * 
	 * @return The attached object
	 */
	public Object getAttachment()
	{
		synchronized(this)
		{
			return attachment;
		}
	}

	/**
	 * Sets the attached object, or <code>null</code> if there is none.
	 * 
	 * @param attachment
	 *            The object to attach
	 */
	public void setAttachment(Object attachment)
	{
		synchronized(this)
		{
			this.attachment = attachment;
		}
	}

	/**
	 * Returns extensions provided by this plugin, based on its
	 * <code>plugin.xml</code> metadata. This does not return extensions
	 * specified by the fragments of this plugin.
	 * 
	 * @throws LaunchException
	 *             on error
	 */
	public synchronized List<Extension> getExtensions()
	{
		if(extensions == null)
		{
			try
			{
				List<Extension> ret = new ArrayList<Extension>();
				Document xml = getXML();
				if(xml != null)
				{
					Element root = xml.getDocumentElement();
					if(root != null)
					{
						for(Node child = root.getFirstChild(); child != null; child = child.getNextSibling())
						{
							if(child.getNodeType() == Node.ELEMENT_NODE)
							{
								// Only direct children of the root are scanned. Extensions with a
								// missing or empty point attribute are skipped, and document order
								// is kept.
								if("extension".equals(child.getNodeName()))
								{
									Element element = (Element) child;
									String point = element.getAttribute("point");
									if((point != null) && (point.length() != 0))
									{
										ret.add(new Extension(this, point, element));
									}
								}
							}
						}
					}
				}
				((ArrayList<Extension>) ret).trimToSize();
				extensions = Collections.unmodifiableList(ret);
			}
			catch(Throwable t)
			{
				extensions = new LaunchException(t, "Unable to resolve extensions of \"" + getFile() + "\".");
			}
		}
		if(extensions instanceof LaunchException)
		{
			throw (LaunchException) extensions;
		}
		return (List<Extension>) extensions;
	}

	/**
	 * Returns extension points provided by this plugin, based on its
	 * <code>plugin.xml</code> metadata. This returns an empty list if there
	 * are no extension points. This does not return extensions specified by
	 * other plugins or fragments.
	 * 
	 * @throws LaunchException
	 *             on error
	 */
	public synchronized List<ExtensionPoint> getExtensionPoints()
	{
		if(extensionPoints == null)
		{
			try
			{
				List<ExtensionPoint> ret = new ArrayList<ExtensionPoint>();
				Document xml = getXML();
				if(xml != null)
				{
					Element root = xml.getDocumentElement();
					if(root != null)
					{
						for(Node child = root.getFirstChild(); child != null; child = child.getNextSibling())
						{
							if(child.getNodeType() == Node.ELEMENT_NODE)
							{
								if("extension-point".equals(child.getNodeName()))
								{
									Element element = (Element) child;
									String id = element.getAttribute("id");
									// Extension points with an empty id are skipped. The name may
									// be an empty string when absent.
									if((id != null) && (id.length() != 0))
									{
										String name = element.getAttribute("name");
										ret.add(new ExtensionPoint(this, id, name, element));
									}
								}
							}
						}
					}
				}
				((ArrayList<ExtensionPoint>) ret).trimToSize();
				extensionPoints = Collections.unmodifiableList(ret);
			}
			catch(Throwable t)
			{
				// This cached exception does not carry the underlying cause.
				extensionPoints = new LaunchException("Could not resolve extension points for \"" + getFile() + "\".");
			}
		}
		if(extensionPoints instanceof LaunchException)
		{
			throw (LaunchException) extensionPoints;
		}
		return (List<ExtensionPoint>) extensionPoints;
	}

	/**
	 * Returns the entries of the <b>Bundle-Classpath</b> header of this
	 * plugin, or only <code>"."</code> if there is no such header.
	 * 
	 * @return The class path entries
	 * @throws LaunchException
	 *             on error
	 */
	public synchronized List<String> getBundleClasspaths()
	{
		if(bundleClasspaths == null)
		{
			try
			{
				List<String> bundleClasspath = new ArrayList<String>();
				Header classpathHeader = getOSGiHeader("Bundle-Classpath");
				// With no header, the plugin root "." is the only entry. A header whose clause
				// list is null yields an empty list instead.
				if(classpathHeader != null)
				{
					List<Clause> clauses = classpathHeader.getClauses();
					int clauseCount = (clauses != null) ? clauses.size() : 0;
					for(int i = 0; i < clauseCount; i++)
					{
						Clause clause = clauses.get(i);
						List<String> values = clause.getValues();
						int valueCount = values.size();
						for(int j = 0; j < valueCount; j++)
						{
							String value = values.get(j);
							bundleClasspath.add(value);
						}
					}
				}
				else
				{
					bundleClasspath.add(".");
				}
				((ArrayList<String>) bundleClasspath).trimToSize();
				bundleClasspaths = Collections.unmodifiableList(bundleClasspath);
			}
			catch(Throwable t)
			{
				bundleClasspaths = new LaunchException(t, "Unable to resolve bundle classpaths from \"" + getFile() + "\".");
			}
		}
		if(bundleClasspaths instanceof LaunchException)
		{
			throw (LaunchException) bundleClasspaths;
		}
		return (List<String>) bundleClasspaths;
	}

	/**
	 * Returns the resource bundle used for localization for this plugin, or
	 * <code>null</code> if none is defined.
	 * 
	 * @return The localization resource bundle
	 * @throws LaunchException
	 *             on failure
	 */
	public synchronized ResourceBundle getBundleLocalization()
	{
		if(bundleLocalization == null)
		{
			try
			{
				bundleLocalization = NONE;
				Manifest manifest = getManifest();
				if(manifest != null)
				{
					String localizationName = null;
					Header localizationHeader = getOSGiHeader("Bundle-Localization");
					if(localizationHeader != null)
					{
						List<Clause> clauses = localizationHeader.getClauses();
						// Only a header with exactly one clause is used, and only that clause's
						// first value names the bundle. Otherwise the result stays NONE and
						// callers get null.
						if(clauses.size() == 1)
						{
							List<String> values = clauses.get(0).getValues();
							localizationName = values.get(0);
						}
					}
					if(localizationName != null)
					{
						URL url = getFile().toURL();
						// The null parent makes the loader search only this plugin's file or
						// directory, not the launcher's own class path. The bundle is looked up
						// for the default locale.
						URLClassLoader tmpLoader = new URLClassLoader(new URL[] { url }, null);
						try
						{
							Locale locale = Locale.getDefault();
							bundleLocalization = ResourceBundle.getBundle(localizationName, locale, tmpLoader);
						}
						finally
						{
							try
							{
								tmpLoader.close();
							}
							catch(Throwable t)
							{
								// Ignore
							}
						}
					}
				}
			}
			catch(Throwable t)
			{
				bundleLocalization = new LaunchException(t, "Could not resolve localization resource bundle for \""
							+ file + "\".");
			}
		}
		if(bundleLocalization == NONE)
		{
			return null;
		}
		else if(bundleLocalization instanceof LaunchException)
		{
			throw (LaunchException) bundleLocalization;
		}
		return (ResourceBundle) bundleLocalization;
	}

	/**
	 * Returns the localized version of the given string, if any
	 * 
	 * @param string
	 *            The string to localize
	 * @return The localized version of the string
	 * @throws LaunchException
	 *             on failure
	 */
	private String localize(String string)
	{
		if(string != null)
		{
			// Only strings starting with "%" are keys. For example, "%pluginName" is looked up as
			// "pluginName". Without a localization bundle, the string is returned unchanged, with
			// its "%".
			if(string.startsWith("%"))
			{
				ResourceBundle localization = getBundleLocalization();
				if(localization != null)
				{
					String key = string.substring(1);
					try
					{
						return localization.getString(key);
					}
					catch(Throwable t)
					{
						// A key missing from the bundle surfaces as a LaunchException rather than
						// a fallback to the raw string.
						throw new LaunchException(t);
					}
				}
			}
		}
		return string;
	}

	/**
	 * Returns the bundle name, as a localized string, for this plugin, or
	 * <code>null</code> if none is defined.
	 * 
	 * @return The bundle name
	 * @throws LaunchException
	 *             on failure
	 */
	public synchronized String getBundleName()
	{
		if(bundleName == null)
		{
			try
			{
				bundleName = NONE;
				Manifest manifest = getManifest();
				if(manifest != null)
				{
					Header localizationHeader = getOSGiHeader("Bundle-Name");
					if(localizationHeader != null)
					{
						List<Clause> clauses = localizationHeader.getClauses();
						if(clauses.size() == 1)
						{
							Clause clause = clauses.get(0);
							List<String> values = clause.getValues();
							if(values.size() == 1)
							{
								// The name is taken only from a single plain value. Extra clauses,
								// values, attributes or directives leave the result as NONE, so
								// callers get null.
								if((clause.getAttributes().size() == 0) && (clause.getDirectives().size() == 0))
								{
									bundleName = localize(values.get(0));
								}
							}
						}
					}
				}
				else
				{
					// The xml name attribute is used only when there is no manifest at all, not
					// when the manifest lacks Bundle-Name.
					Document xml = getXML();
					if(xml != null)
					{
						String attribute = xml.getDocumentElement().getAttribute("name");
						if(attribute != null)
						{
							bundleName = localize(attribute);
						}
					}
				}
			}
			catch(Throwable t)
			{
				bundleName = new LaunchException(t, "Could not resolve the bundle name for \"" + file + "\".");
			}
		}
		if(bundleName == NONE)
		{
			return null;
		}
		else if(bundleName instanceof LaunchException)
		{
			throw (LaunchException) bundleName;
		}
		return (String) bundleName;
	}

	/**
	 * Returns information about the native code libraries of this plugin, as
	 * defined by the <b>Bundle-NativeCode</b> header of its
	 * <code>MANIFEST.MF</code>
	 * 
	 * @return The native code entries
	 * @throws LaunchException
	 *             on failure
	 */
	public synchronized List<BundleNativeCode> getBundleNativeCode()
	{
		if(bundleNativeCode == null)
		{
			try
			{
				List<BundleNativeCode> ret = new ArrayList<BundleNativeCode>();
				Manifest manifest = getManifest();
				if(manifest != null)
				{
					// Each clause of the header becomes one entry, in header order. Without a
					// manifest or header, the list is empty.
					Header nativeHeader = getOSGiHeader("Bundle-NativeCode");
					List<Clause> clauses = (nativeHeader != null) ? nativeHeader.getClauses() : null;
					int count = (clauses != null) ? clauses.size() : 0;
					for(int i = 0; i < count; i++)
					{
						Clause clause = clauses.get(i);
						BundleNativeCode code = new BundleNativeCode(this, clause);
						ret.add(code);
					}
				}
				((ArrayList<BundleNativeCode>) ret).trimToSize();
				bundleNativeCode = Collections.unmodifiableList(ret);
			}
			catch(Throwable t)
			{
				bundleNativeCode = new LaunchException(t, "Could not resolve the native code libraries of \""
							+ getFile() + "\".");
			}
		}
		if(bundleNativeCode instanceof LaunchException)
		{
			throw (LaunchException) bundleNativeCode;
		}
		return (List<BundleNativeCode>) bundleNativeCode;
	}

	/**
	 * Returns the symbolic name of this plugin, as defined by the
	 * <b>Bundle-SymbolicName</b> header of its <code>MANIFEST.MF</code>, or
	 * else by the <code>id</code> attribute of its xml metadata, or else by
	 * its file name.
	 * 
	 * @return The bundle symbolic name
	 * @throws LaunchException
	 *             on failure
	 */
	public synchronized BundleSymbolicName getBundleSymbolicName()
	{
		if(bundleSymbolicName == null)
		{
			try
			{
				Header header = null;
				BundleSymbolicName symbolicName = null;
				Manifest manifest = getManifest();
				if(manifest != null)
				{
					header = getOSGiHeader("Bundle-SymbolicName");
					symbolicName = new BundleSymbolicName(header);
				}
				else
				{
					Document xml = getXML();
					if(xml != null)
					{
						String name = xml.getDocumentElement().getAttribute("id");
						header = new Header(name);
						symbolicName = new BundleSymbolicName(header);
					}
					else
					{
						// Without manifest or xml, the name comes from the file name as parsed by
						// Tag.
						String name = new Tag(file).getSymbolicName();
						header = new Header(name);
						symbolicName = new BundleSymbolicName(header);
					}
				}
				bundleSymbolicName = symbolicName;
			}
			catch(Throwable t)
			{
				// Unlike the other getters, this failure is thrown directly and not cached, so the
				// next call tries again.
				throw new LaunchException(t, "Could not get the bundle symbolic name for \"" + file + "\".");
			}
		}
		if(bundleSymbolicName instanceof LaunchException)
		{
			throw (LaunchException) bundleSymbolicName;
		}
		return (BundleSymbolicName) bundleSymbolicName;
	}

	/**
	 * Returns the version of this plugin, as defined by the
	 * <b>Bundle-Version</b> header of its <code>MANIFEST.MF</code>, or else
	 * by the <code>version</code> attribute of its xml metadata, or else by
	 * its file name.
	 * 
	 * @return The bundle version
	 * @throws LaunchException
	 *             on failure
	 */
	public synchronized Version getBundleVersion()
	{
		if(bundleVersion == null)
		{
			try
			{
				Version version = null;
				Manifest manifest = getManifest();
				if(manifest != null)
				{
					Header versionHeader = getOSGiHeader("Bundle-Version");
					List<Clause> clauses = (versionHeader != null) ? versionHeader.getClauses() : null;
					Clause clause = ((clauses != null) && (clauses.size() == 1)) ? clauses.get(0) : null;
					List<String> values = (clause != null) ? clause.getValues() : null;
					// A value is passed only when the header has exactly one clause with exactly
					// one value. Otherwise null goes to the Version constructor.
					String value = ((values != null) && (values.size() == 1)) ? values.get(0) : null;
					version = new Version(value);
				}
				else
				{
					Document xml = getXML();
					if(xml != null)
					{
						String v = xml.getDocumentElement().getAttribute("version");
						version = new Version(v);
					}
					else
					{
						version = new Tag(file).getVersion();
					}
				}
				bundleVersion = version;
			}
			catch(Throwable t)
			{
				// As with the symbolic name, this failure is not cached, so each call retries.
				throw new LaunchException(t, "Could not get the bundle version for \"" + file + "\".");
			}
		}
		if(bundleVersion instanceof LaunchException)
		{
			throw (LaunchException) bundleVersion;
		}
		return (Version) bundleVersion;
	}

	/**
	 * Returns the packages listed in the <code>DynamicImport-Package</code>
	 * manifest header
	 * 
	 * @return The dynamic import packages
	 * @throws LaunchException
	 *             on failure
	 */
	public synchronized List<DynamicImportPackage> getDynamicImportPackages()
	{
		if(dynamicImportPackages == null)
		{
			try
			{
				// The header may be null when absent, and is passed on to the parser as is.
				Header header = getOSGiHeader("DynamicImport-Package");
				dynamicImportPackages = DynamicImportPackage.parseDynamicImportPackages(this, header);
			}
			catch(Throwable t)
			{
				dynamicImportPackages = new LaunchException("Could not resolve dynamic import packages from \""
							+ getFile() + "\".");
			}
		}
		if(dynamicImportPackages instanceof LaunchException)
		{
			throw (LaunchException) dynamicImportPackages;
		}
		return (List<DynamicImportPackage>) dynamicImportPackages;
	}

	/**
	 * Returns the exported packages of this plugin, as defined by the
	 * <b>Export-Package</b> header of its <code>MANIFEST.MF</code>.
	 * 
	 * @return The exported packages
	 * @throws LaunchException
	 *             on failure
	 */
	public synchronized List<ExportPackage> getExportPackages()
	{
		if(exportPackages == null)
		{
			try
			{
				Header exportHeader = getOSGiHeader("Export-Package");
				exportPackages = ExportPackage.parseExportPackages(this, exportHeader);
			}
			catch(Throwable t)
			{
				exportPackages = new LaunchException(t, "Could not resolve the exported packages of \""
							+ getFile() + "\".");
			}
		}
		if(exportPackages instanceof LaunchException)
		{
			throw (LaunchException) exportPackages;
		}
		return (List<ExportPackage>) exportPackages;
	}

	/**
	 * Returns the fragment host of this plugin, as defined by the
	 * <b>Fragment-Host</b> header of its <code>MANIFEST.MF</code>, or by its
	 * <code>fragment.xml</code> metadata. If there is no such definition,
	 * then this method returns <code>null</code>.
	 * 
	 * @return The host
	 * @throws LaunchException
	 *             on failure
	 */
	public synchronized FragmentHost getFragmentHost()
	{
		if(fragmentHost == null)
		{
			try
			{
				fragmentHost = NONE;
				Manifest manifest = getManifest();
				if(manifest != null)
				{
					Header header = getOSGiHeader("Fragment-Host");
					if(header != null)
					{
						List<Clause> clauses = header.getClauses();
						if(clauses.size() == 1)
						{
							Clause clause = clauses.get(0);
							List<String> values = clause.getValues();
							if(values.size() == 1)
							{
								String host = values.get(0);
								// The bundle-version attribute and the extension directive may
								// each be absent, and are passed on as they are.
								String range = clause.getAttribute("bundle-version");
								String extension = clause.getDirective("extension");
								FragmentHost fragmentHostObject = new FragmentHost(this, host, range, extension);
								fragmentHost = fragmentHostObject;
							}
						}
					}
				}
				else
				{
					Document xml = getXML();
					if(xml != null)
					{
						Element root = xml.getDocumentElement();
						// Only a root element named "fragment" makes this a fragment. Its
						// plugin-id attribute names the host.
						if("fragment".equals(root.getNodeName()))
						{
							String host = root.getAttribute("plugin-id");
							VersionRange range = null;
							String versionString = root.getAttribute("plugin-version");
							if(versionString != null)
							{
								Version version = new Version(versionString);
								String match = root.getAttribute("match");
								// An absent attribute is reported as an empty string
								if((match == null) || (match.length() == 0) || "compatible".equals(match))
								{
									// For "compatible", or when match is absent, the range runs
									// from the given version up to the next major. For example,
									// 1.2.3 gives a range from 1.2.3 to Version(2).
									range = new VersionRange(version, false, new Version(version.getMajor() + 1), true);
								}
								else if("perfect".equals(match))
								{
									// For "perfect", both ends are the given version, e.g. 1.2.3
									// to 1.2.3.
									range = new VersionRange(version, false, version, false);
								}
								else if("equivalent".equals(match))
								{
									// For "equivalent", the upper end is the next minor. For
									// example, 1.2.3 gives a range from 1.2.3 to 1.3.0.
									range = new VersionRange(version, false, new Version(version.getMajor(), version.getMinor() + 1, 0), true);
								}
								else if("greaterOrEqual".equals(match))
								{
									// For "greaterOrEqual", only a lower bound is set.
									range = new VersionRange(version, false);
								}
								else
								{
									// Any other match value is caught below and cached as this
									// plugin's fragment-host failure.
									throw new LaunchException("Invalid fragment host matching value \"" + match + "\".");
								}
							}
							fragmentHost = new FragmentHost(this, host, range.toString(), null);
						}
					}
				}
			}
			catch(Throwable t)
			{
				fragmentHost = new LaunchException(t, "Could not resolve fragment host for \"" + file + "\".");
			}
		}
		if(fragmentHost == NONE)
		{
			return null;
		}
		else if(fragmentHost instanceof LaunchException)
		{
			throw (LaunchException) fragmentHost;
		}
		return (FragmentHost) fragmentHost;
	}

	/**
	 * Returns <code>true</code> if this plugin represents a fragment
	 * 
	 * @return fragment?
	 */
	public boolean isFragment()
	{
		// This triggers loading and parsing of the manifest or xml on first use, and throws if
		// resolving the host failed.
		return (getFragmentHost() != null);
	}

	/**
	 * Returns the imported packages of this plugin, as defined by the
	 * <b>Import-Package</b> header of its <code>MANIFEST.MF</code>.
	 * 
	 * @return The imported packages
	 * @throws LaunchException
	 *             on failure
	 */
	public synchronized List<ImportPackage> getImportPackages()
	{
		if(importPackages == null)
		{
			try
			{
				Header importHeader = getOSGiHeader("Import-Package");
				importPackages = ImportPackage.parseImportPackages(this, importHeader);
			}
			catch(Throwable t)
			{
				importPackages = new LaunchException(t, "Unable to resolve import packages of \"" + getFile() + "\".");
			}
		}
		if(importPackages instanceof LaunchException)
		{
			throw (LaunchException) importPackages;
		}
		return (List<ImportPackage>) importPackages;

	}

	/**
	 * Returns required bundles for this plugin, as defined by the
	 * <b>Require-Bundle</b> header of its <code>MANIFEST.MF</code>.
	 * 
	 * @return The required bundles
	 * @throws LaunchException
	 *             on failure
	 */
	public List<RequireBundle> getRequireBundles()
	{
		if(requireBundles == null)
		{
			try
			{
				Header requireHeader = getOSGiHeader("Require-Bundle");
				requireBundles = RequireBundle.parseRequireBundles(this, requireHeader);
			}
			catch(Throwable t)
			{
				requireBundles = new LaunchException(t, "Could not determine required bundles for \"" + file + "\".");
			}
		}
		if(requireBundles instanceof LaunchException)
		{
			throw (LaunchException) requireBundles;
		}
		return (List<RequireBundle>) requireBundles;
	}

	/**
	 * Returns the OSGi header with the given name. If there is no such header,
	 * null is returned.
	 * 
	 * @param name
	 *            The case sensitive name of the header
	 * @return The OSGi header
	 * @throws LaunchException
	 *             on failure
	 */
	public Header getOSGiHeader(String name)
	{
		synchronized(this)
		{
			if(headers == null)
			{
				headers = new HashMap<String, Object>();
			}
			Object header;
			// containsKey is used because an absent header is cached as null. get alone could not
			// tell "absent" from "not looked up yet".
			if(headers.containsKey(name))
			{
				header = headers.get(name);
			}
			else
			{
				String value = getManifestHeader(name);
				if(value != null)
				{
					try
					{
						// A header that fails to parse is cached as its exception and thrown on
						// every lookup of that name.
						header = new Header(value);
					}
					catch(LaunchException l)
					{
						header = l;
					}
					catch(Throwable t)
					{
						header = new LaunchException(t);
					}
				}
				else
				{
					header = null;
				}
				headers.put(name, header);
			}
			if(header instanceof LaunchException)
			{
				throw (LaunchException) header;
			}
			return (Header) header;
		}
	}

	/**
	 * Returns the set of all paths contained within this plugin, except those
	 * of class files
	 * 
	 * @return The paths
	 * @throws LaunchException
	 *             on failure
	 */
	public Set<String> getPaths()
	{
		// The load runs only when paths and xml are both unset. Otherwise the stored paths are
		// returned as they are.
		if(paths == null)
		{
			synchronized(this)
			{
				if(xml == null)
				{
					load();
				}
			}
		}
		if(paths instanceof LaunchException)
		{
			throw (LaunchException) paths;
		}
		return (Set<String>) paths;
	}

	/**
	 * Returns the xml tree for this plugin, or <code>null</code> if there is
	 * none
	 * 
	 * @return The xml
	 * @throws LaunchException
	 *             on failure
	 */
	public synchronized Document getXML()
	{
		if(xml == null)
		{
			load();
		}
		if(xml == NONE)
		{
			return null;
		}
		else if(xml instanceof LaunchException)
		{
			throw (LaunchException) xml;
		}
		return (Document) xml;
	}

	/**
	 * Returns the value of the specified manifest header. If no value for the
	 * given key can be found, returns <code>null</code>.
	 * 
	 * @param name
	 *            The header name
	 * @return The value of the header
	 * @throws LaunchException
	 *             on failure
	 */
	public String getManifestHeader(String name)
	{
		Manifest manifest = getManifest();
		// Without a manifest, every header reads as null.
		return (manifest != null) ? manifest.getHeader(name) : null;
	}

	/**
	 * Returns the manifest for this plugin, or <code>null</code> if there
	 * is none
	 * 
	 * @return The manifest, or <code>null</code> if there is none
	 * @throws LaunchException
	 *             on failure
	 */
	public synchronized Manifest getManifest()
	{
		if(manifest == null)
		{
			load();
		}
		if(manifest == NONE)
		{
			return null;
		}
		else if(manifest instanceof LaunchException)
		{
			throw (LaunchException) manifest;
		}
		return (Manifest) manifest;
	}

	/**
	 * Loads the manifest, xml and paths
	 */
	private void load()
	{
		if(loaded)
		{
			return;
		}
		synchronized(this)
		{
			if(loaded)
			{
				return;
			}
			// Both flags and defaults are set before any reading. A nested call back into load
			// from isFragment then returns at once, and a plugin without MANIFEST.MF or plugin.xml
			// keeps NONE, which callers see as null.
			loaded = true;
			manifest = NONE;
			xml = NONE;
			File file = getFile();
			// A missing file and an unrecognised file type both store the same exception in
			// manifest and xml, so getManifest and getXML then throw the same failure.
			if(!file.exists())
			{
				LaunchException exception = new LaunchException("Plugin file \"" + file + "\" does not exist.");
				paths = exception;
				manifest = exception;
				xml = exception;
			}
			else if(isDirectory())
			{
				loadDirectory(file);
			}
			else if(isJar())
			{
				loadJar(file);
			}
			else
			{
				LaunchException exception = new LaunchException("Plugin file \"" + file
							+ "\" does not appear to be a jar or a directory plugin.");
				paths = exception;
				manifest = exception;
				xml = exception;
			}
		}
	}

	/**
	 * Creates a document builder factory that does not resolve external
	 * entities
	 * 
	 * @return The factory
	 */
	private static DocumentBuilderFactory newDocumentBuilderFactory()
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			// These features keep the parser from fetching external entities and DTDs while
			// parsing plugin metadata. A parser that rejects a feature throws here, and the
			// factory is still returned as configured so far.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch(Throwable t)
		{
			// Parser does not support these features
		}
		return factory;
	}

	/**
	 * Attempts to load this plugin as a directory
	 * 
	 * @param file
	 *            The file
	 */
	private void loadDirectory(File file)
	{
		// Manifest
		InputStream stream = null;
		try
		{
			File metaInf = new File(file, "META-INF");
			File mf = new File(metaInf, "MANIFEST.MF");
			if(mf.exists())
			{
				stream = new FileInputStream(mf);
				if(stream != null)
				{
					manifest = new Manifest(stream);
				}
			}
		}
		catch(Throwable t)
		{
			manifest = new LaunchException(t, "Could not load manifest for plugin at \"" + file + "\".");
		}
		if(stream != null)
		{
			try
			{
				stream.close();
			}
			catch(Throwable t)
			{
				// Ignore
			}
			stream = null;
		}
		// XML
		try
		{
			// The manifest is loaded first because isFragment reads the Fragment-Host header
			// through getManifest. load has already set xml to NONE and loaded to true, so a
			// getXML reached through isFragment returns at once rather than entering load again.
			// With a manifest, the fragment host computed here is cached for later calls. Without
			// one, plugin.xml is used when present, else fragment.xml.
			String xmlName = (manifest != NONE) ? (isFragment() ? "fragment.xml" : "plugin.xml")
						: (new File(file, "plugin.xml").exists() ? "plugin.xml" : "fragment.xml");
			File xmlFile = new File(file, xmlName);
			if(xmlFile.exists())
			{
				stream = new FileInputStream(xmlFile);
				if(stream != null)
				{
					DocumentBuilderFactory factory = newDocumentBuilderFactory();
					DocumentBuilder builder = factory.newDocumentBuilder();
					xml = builder.parse(stream);
				}
			}
		}
		catch(Throwable t)
		{
			xml = new LaunchException(t, "Could not load metadata for plugin at \"" + file + "\".");
		}
		if(stream != null)
		{
			try
			{
				stream.close();
			}
			catch(Throwable t)
			{
				// Ignore
			}
			stream = null;
		}
		try
		{
			Set<String> paths = new HashSet<String>();
			collectPaths(paths, null, file);
			this.paths = Collections.unmodifiableSet(paths);
		}
		catch(Throwable t)
		{
			paths = new LaunchException(t, "Could compute paths for plugin at \"" + file + "\".");
		}
	}

	/**
	 * Adds paths to the given set
	 * 
	 * @param set
	 *            The set
	 * @param root
	 *            The name of the parent, or <code>null</code> if none
	 * @param parent
	 *            The parent
	 */
	private void collectPaths(Set<String> set, String root, File parent)
	{
		File[] list = parent.listFiles();
		// listFiles returns null for an unreadable directory, which is treated as empty.
		int length = (list != null) ? list.length : 0;
		for(int count = 0; count < length; count++)
		{
			File child = list[count];
			String name = child.getName();
			String path;
			if(root != null)
			{
				// Paths use '/' at every level so directory plugins produce the same relative form
				// as jar entry names. For example, a file "b.txt" under directory "a" becomes
				// "a/b.txt".
				StringBuilder builder = new StringBuilder(root);
				builder.append('/');
				builder.append(name);
				path = builder.toString();
			}
			else
			{
				path = name;
			}
			// Class files are left out of the set, but directories are always added and descended
			// into, whatever their name.
			if(!path.endsWith(".class"))
			{
				set.add(path);
			}
			if(child.isDirectory())
			{
				collectPaths(set, path, child);
			}
		}
	}

	/**
	 * Attempts to load this plugin as a jar file
	 * 
	 * @param file
	 *            The file
	 */
	private void loadJar(File file)
	{
		// Create jar file
		JarFile jar = null;
		InputStream stream = null;
		try
		{
			// If the jar cannot be opened, manifest and xml both hold the failure, and the other
			// sections are skipped.
			jar = new JarFile(file);
		}
		catch(Throwable t)
		{
			LaunchException exception = new LaunchException(t, "Could not load plugin file \"" + file + "\" as a jar.");
			paths = exception;
			manifest = exception;
			xml = exception;
			return;
		}
		// Manifest
		try
		{
			JarEntry entry = jar.getJarEntry("META-INF/MANIFEST.MF");
			if(entry != null)
			{
				stream = jar.getInputStream(entry);
				if(stream != null)
				{
					manifest = new Manifest(stream);
				}
			}
		}
		catch(Throwable t)
		{
			manifest = new LaunchException(t, "Could not load manifest for plugin at \"" + file + "\".");
		}
		// The stream is closed and cleared after each section because the same variable is reused
		// for the next entry.
		if(stream != null)
		{
			try
			{
				stream.close();
			}
			catch(Throwable t)
			{
				// Ignore
			}
			stream = null;
		}
		// XML
		try
		{
			String xmlName = (manifest != NONE) ? (isFragment() ? "fragment.xml" : "plugin.xml")
						: ((jar.getJarEntry("plugin.xml") != null) ? "plugin.xml" : "fragment.xml");
			JarEntry entry = jar.getJarEntry(xmlName);
			if(entry != null)
			{
				stream = jar.getInputStream(entry);
				if(stream != null)
				{
					DocumentBuilderFactory factory = newDocumentBuilderFactory();
					DocumentBuilder builder = factory.newDocumentBuilder();
					xml = builder.parse(stream);
				}
			}
		}
		catch(Throwable t)
		{
			xml = new LaunchException(t, "Could not load metadata for plugin at \"" + file + "\".");
		}
		if(stream != null)
		{
			try
			{
				stream.close();
			}
			catch(Throwable t)
			{
				// Ignore
			}
			stream = null;
		}
		try
		{
			Set<String> paths = new HashSet<String>();
			Enumeration<JarEntry> enu = jar.entries();
			while(enu.hasMoreElements())
			{
				JarEntry entry = enu.nextElement();
				String path = entry.getName();
				// Jar entries are filtered by the same ".class" rule as directory plugins.
				if(!path.endsWith(".class"))
				{
					paths.add(path);
				}
			}
			this.paths = Collections.unmodifiableSet(paths);
		}
		catch(Throwable t)
		{
			paths = new LaunchException(t, "Could compute paths for plugin at \"" + file + "\".");
		}
		// The jar is closed only after all sections are read, since each section reads entries
		// from it.
		try
		{
			jar.close();
		}
		catch(Throwable t)
		{
			// Ignore
		}
	}

	/**
	 * Returns <code>true</code> if this plugin is equal to the specified
	 * plugin. This checks to see if the tags of the plugins are equal
	 * 
	 * @param object The object to check against
	 * @return Whether the plugins are equal
	 * @throws LaunchException
	 *             on failure to determine bundle symbolic name, version or file
	 */
	@Override
	public boolean equals(Object object)
	{
		if(object == this)
		{
			return true;
		}
		else if(object instanceof Plugin)
		{
			Plugin plugin = (Plugin) object;
			// Equality, hashing and ordering all depend on the tag, so each can throw
			// LaunchException when a plugin's identity cannot be determined. Two plugins with the
			// same name and version are equal even when their files differ.
			return getTag().equals(plugin.getTag());
		}
		return false;
	}

	/**
	 * Returns an integer comparing this plugin to the specified one, based on
	 * their tags
	 * 
	 * @param plugin
	 *            The plugin to compare with
	 * @return A negative integer, zero or a positive integer to indicate the
	 *         result of the comparison
	 * @throws LaunchException
	 *             on failure to determine bundle symbolic name, version or file
	 */
	public int compareTo(Plugin plugin)
	{
		// The identity check returns 0 without computing the tag.
		return (this != plugin) ? getTag().compareTo(plugin.getTag()) : 0;
	}

	/**
	 * Returns the hash code of this plugin, in order to allow it to be
	 * stored in hashed collections
	 * 
	 * @return The hash code
	 * @throws LaunchException
	 *             on failure to determine bundle symbolic name, version or file
	 */
	@Override
	public int hashCode()
	{
		// This must stay consistent with equals, which also compares tags.
		return getTag().hashCode();
	}

	/**
	 * Returns a string representation of this object, based on its tag.
	 * 
	 * @return The string
	 * @throws LaunchException
	 *             on failure to determine bundle symbolic name, version or file
	 */
	@Override
	public synchronized String toString()
	{
		if (string == null)
		{
			// The string is cached after the first successful call. A tag failure is thrown and
			// nothing is cached.
			string = getTag().toString();
		}
		return string;
	}

	/**
	 * The empty object
	 */
	private static final Object	NONE = new Object();
	/**
	 * This plugin's file
	 */
	private File				file;
	/**
	 * This plugin's tag
	 */
	private Object				tag;
	/**
	 * This plugin's attachment
	 */
	private Object				attachment;
	/**
	 * This plugin's extensions
	 */
	private Object				extensions;
	/**
	 * This plugin's extension points
	 */
	private Object				extensionPoints;
	/**
	 * This plugin's bundle class path entries
	 */
	private Object				bundleClasspaths;
	/**
	 * This plugin's localization resource bundle
	 */
	private Object				bundleLocalization;
	/**
	 * This plugin's bundle name
	 */
	private Object				bundleName;
	/**
	 * This plugin's required bundles
	 */
	private Object				requireBundles;
	/**
	 * This plugin's native code info
	 */
	private Object				bundleNativeCode;
	/**
	 * This plugin's bundle symbolic name
	 */
	private Object				bundleSymbolicName;
	/**
	 * This plugin's bundle version
	 */
	private Object				bundleVersion;
	/**
	 * This plugin's dynamic import packages
	 */
	private Object				dynamicImportPackages;
	/**
	 * This plugin's imported packages
	 */
	private Object				importPackages;
	/**
	 * This plugin's exported packages
	 */
	private Object				exportPackages;
	/**
	 * This plugin's fragment host
	 */
	private Object				fragmentHost;
	/**
	 * This plugin's manifest headers
	 */
	private HashMap<String, Object>	headers;
	/**
	 * Whether this plugin has attempted to load itself
	 */
	private boolean				loaded;
	/**
	 * This plugin's paths
	 */
	private Object				paths;
	/**
	 * This plugin's manifest
	 */
	private Object				manifest;
	/**
	 * This plugin's xml
	 */
	private Object				xml;
	/**
	 * This plugin's string representation, to avoid rebuilding it all the time
	 */
	private String				string;
}
