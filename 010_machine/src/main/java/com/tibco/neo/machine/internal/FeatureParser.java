package com.tibco.neo.machine.internal;

import static com.tibco.neo.machine.utilities.internal.InternalMessageBundle.FEATURE_PARSER__DOCUMENT_ELEMENT_ERROR;
import static com.tibco.neo.machine.utilities.internal.InternalMessageBundle.FEATURE_PARSER__MATCH_ERROR;
import static com.tibco.neo.machine.utilities.internal.InternalMessageBundle.FEATURE_PARSER__MISSING_PLUGIN_ERROR;
import static com.tibco.neo.machine.utilities.internal.InternalMessageBundle.FEATURE_PARSER__MISSING_PLUGIN_ID_ERROR;
import static com.tibco.neo.machine.utilities.internal.InternalMessageBundle.FEATURE_PARSER__MISSING_PLUGIN_VERSION_ERROR;
import static com.tibco.neo.machine.utilities.internal.InternalMessageBundle.FEATURE_PARSER__PARSE_ERROR;

import com.tibco.corona.models.installation.machinemodel.Component5x;
import com.tibco.corona.models.installation.machinemodel.Feature5x;
import com.tibco.corona.models.installation.machinemodel.MachinemodelFactory;
import com.tibco.corona.models.installation.machinemodel.Product;
import com.tibco.corona.models.installation.machinemodel.Product5x;
import com.tibco.corona.models.installation.machinemodel.ProductFeature;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitDependency;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This class implements a utility for converting the information in an Eclipse feature.xml document into a
 * new Neo ReleaseUnit model object.
 */
public class FeatureParser {

	/**
	 * The "0.0.0" version number that is used when no explicit version number is specified 
	 * in the Eclipse-compatible version format. The major number, minor number, and micro 
	 * number are each assumed to be zero (0) in this case.
	 */
	private static final VersionNumber VERSION = new VersionNumber("0.0.0"); //$NON-NLS-1$
	/**
	 * The empty string, which is used as the qualifier when constructing Neo version 
	 * numbers without a versionQualifier.
	 */
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	/**
	 * The file name to use when searching for the feature deployment descriptor (defaults to 
	 * "feature.xml"). This may be extracted from either a file or a JAR.
	 */
	private static final String FEATURE_XML = "feature.xml"; //$NON-NLS-1$
	/**
	 * The base name of the localization property files to use when localizing feature information
	 * (defaults to "feature"). This may be extracted from either a file or a JAR.
	 */
	private static final String FEATURE_BASE = "feature"; //$NON-NLS-1$
	/**
	 * The prefix used for any attribute value which is identified as needing to be replaced with 
	 * the value of a localized property. 
	 */
	private static final String LOCALIZED = "%"; //$NON-NLS-1$
	/**
	 * The tag separator (defaults to underscore "_") signifying the end of one qualifier and the 
	 * beginning of another.
	 */
	private static final String TAG_SEP = "_"; //$NON-NLS-1$
	/**
	 * The locale separator (defaults to underscore "_") signifying the end of the language, country, 
	 * or variant identifiers and the beginning of the next locale identifier.
	 */
	private static final String LOCALE_SEP = "_"; //$NON-NLS-1$
	/**
	 * The locale suffix (defaults to ".properties") signifying the end of a locale properties file identifier
	 * entry.
	 */
	private static final String LOCALE_SUFFIX = ".properties"; //$NON-NLS-1$
	/**
	 * The file extension for JAR files; used for packed plugins.
	 */
	private static final String JAR_SUFFIX = ".jar"; //$NON-NLS-1$

	/**
	 * The OS identifier of the platform, used for matching against feature entries.
	 */
	private String os;
	/**
	 * The WS identifier of the platform, used for matching against feature entries.
	 */
	private String ws;
	/**
	 * The ARCH identifier of the platform, used for matching against feature entries.
	 */
	private String arch;
	/**
	 * The NL identifier of the platform, used for matching against feature entries.
	 */
	private Locale nl;

	/**
	 * This method reads the contents of the provided file or directory for an embedded feature and 
	 * constructs a corresponding ReleaseUnit to represent the deserialized feature contents inside 
	 * the Neo Machine Model.
	 * 
	 * A set of one or more template ReleaseUnits can be provided as a basis for defining instances 
	 * to construct. Values that were in the feature on disk are used for the result, and values from 
	 * the matching template (if any) supplement them.
	 * 
	 * @param	feature		The feature directory or JAR containing the feature information.
	 * @param	plugins		The optional directory to use when looking for locations of plugins for the ReleaseUnit.
	 * @param	templates	An optional set of alternate ReleaseUnit to use as templates when providing defaults.
	 */
	public static ReleaseUnit parse(File feature, File plugins, ReleaseUnit... templates) throws BaseException {
		if (feature == null) {
			throw new NullPointerException("feature"); //$NON-NLS-1$
		}
		URI location = feature.toURI();
		try {
			FeatureParser parser = new FeatureParser();
			Document document = null;
			Properties properties = null;
			// A directory must hold feature.xml directly; if it is absent, FileInputStream throws
			// and the IOException becomes a parse error. Any other path, including one that does
			// not exist, is opened as a JAR. A file that is not a readable archive also ends as a
			// parse error.
			if (feature.isDirectory()) {
				File file = new File(feature, FEATURE_XML);
				document = parser.readDocument(new FileInputStream(file));
				properties = parser.readResources(feature);
			} else {
				JarFile file = new JarFile(feature);
				try {
					ZipEntry entry = file.getEntry(FEATURE_XML);
					// A JAR without a feature.xml entry leaves document null. This is reported
					// below as a NullPointerException naming feature.xml, not as a parse error.
					if (entry != null) {
						document = parser.readDocument(file.getInputStream(entry));
					}
					// Resources are read before the JAR is closed in the finally block;
					// readDocument has already closed its own entry stream.
					properties = parser.readResources(file);
				} finally {
					if (file != null) {
						try {
							file.close();
						} catch (Exception ingore) {
							// Ignore any error closing the file to ensure the real error is propagated.
						}
					}
				}
			}
			if (document == null) {
				throw new NullPointerException(FEATURE_XML);
			}
			// BaseExceptions from building the model are rewrapped below with the feature
			// location. Runtime exceptions, such as XML parse failures or a missing root id or
			// version, pass through unwrapped.
			return parser.readReleaseUnit(location, plugins, properties, document.getDocumentElement(), templates);
		} catch (IOException cause) {
			throw new BaseException(FEATURE_PARSER__PARSE_ERROR, new Object[] { location }, cause);
		} catch (URISyntaxException cause) {
			throw new BaseException(FEATURE_PARSER__PARSE_ERROR, new Object[] { location }, cause);
		} catch (BaseException cause) {
			throw new BaseException(FEATURE_PARSER__PARSE_ERROR, new Object[] { location }, cause);
		}
	}

	/**
	 * This constructor creates a feature parser for the current environment, using the Java System settings to 
	 * determine the appropriate value to use when matching feature to platform entries.
	 */
	private FeatureParser() {
		// os.name is lower-cased first, so all tests below use lower case. The prefix tests accept
		// Windows and Mac OS names that carry version suffixes. Unrecognised systems get "?", so
		// an entry with an os filter is then skipped unless that filter lists "?".
		os = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$
		if (os.startsWith("win")) { //$NON-NLS-1$
			os = "win32"; //$NON-NLS-1$
		} else if (os.startsWith("mac os")) { //$NON-NLS-1$
			os = "macosx"; //$NON-NLS-1$
		} else if (os.equals("sunos")) { //$NON-NLS-1$
			os = "solaris"; //$NON-NLS-1$
		} else if (os.equals("linux")) { //$NON-NLS-1$
			os = "linux"; //$NON-NLS-1$
		} else if (os.equals("qnx")) { //$NON-NLS-1$
			os = "qnx"; //$NON-NLS-1$
		} else if (os.equals("aix")) { //$NON-NLS-1$	
			os = "aix"; //$NON-NLS-1$	
		} else if (os.equals("hp-ux")) { //$NON-NLS-1$	
			os = "hpux"; //$NON-NLS-1$
		} else {
			os = "?"; //$NON-NLS-1$
		}
		// ws is derived only from the mapped os, not read from the system. Linux and Solaris give
		// gtk, HP-UX and AIX give motif, and an unknown os gives "?".
		if (os.equals("win32")) { //$NON-NLS-1$
			ws = "win32"; //$NON-NLS-1$
		} else if (os.equals("linux")) { //$NON-NLS-1$
			ws = "gtk"; //$NON-NLS-1$
		} else if (os.equals("macosx")) { //$NON-NLS-1$
			ws = "carbon"; //$NON-NLS-1$
		} else if (os.equals("hpux")) { //$NON-NLS-1$
			ws = "motif"; //$NON-NLS-1$
		} else if (os.equals("aix")) { //$NON-NLS-1$
			ws = "motif"; //$NON-NLS-1$
		} else if (os.equals("solaris")) { //$NON-NLS-1$
			ws = "gtk"; //$NON-NLS-1$
		} else if (os.equals("qnx")) { //$NON-NLS-1$
			ws = "photon"; //$NON-NLS-1$
		} else {
			ws = "?"; //$NON-NLS-1$
		}
		// Only i386 and amd64 are renamed, to x86 and x86_64. Any other os.arch value is kept
		// lower-cased, so arch filters must spell it that way.
		arch = System.getProperty("os.arch").toLowerCase(); //$NON-NLS-1$
		if (arch.equalsIgnoreCase("i386")) { //$NON-NLS-1$
			arch = "x86"; //$NON-NLS-1$
		} else if (arch.equalsIgnoreCase("amd64")) { //$NON-NLS-1$
			arch = "x86_64"; //$NON-NLS-1$
		}
		// nl is fixed when the parser is built. readLocales reads Locale.getDefault() again, so
		// the two agree unless the default changes during a parse.
		nl = Locale.getDefault();
	}

	/*
	 *************************************************************************************************************
	 *                                                                                                           *
	 *                                          READING FEATURE                                                  *
	 *                                                                                                           *
	 *************************************************************************************************************
	 */

	/**
	 * This method parses the provided stream containing the contents of the feature.xml file into a
	 * DOM document that can be traversed to extract the appropriate information. The stream is closed
	 * afterwards.
	 * 
	 * @param	stream	The input stream containing the raw XML content describing the feature contents.
	 */
	private Document readDocument(InputStream stream) {
		// A null stream yields a null document, which parse reports as a missing feature.xml.
		if (stream == null) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// External entities and DTDs are resolved to empty content so that no outside resources are read.
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader("")); //$NON-NLS-1$
				}
			});
			return builder.parse(stream);
		} catch (RuntimeException cause) {
			throw cause;
		} catch (Exception cause) {
			// Checked parser exceptions are wrapped in a RuntimeException. Malformed XML therefore
			// escapes parse without becoming a BaseException.
			throw new RuntimeException(cause);
		} finally {
			// The stream is closed on every path, including parse failure, so callers must not
			// reuse it.
			try {
				stream.close();
			} catch (Exception ingore) {
				// Ignore any error closing the stream to ensure the real error is propagated.
			}
		}
	}

	/*
	 *************************************************************************************************************
	 *                                       MANAGING RESOURCE BUNDLES                                           *
	 *************************************************************************************************************
	 */

	/**
	 * This method attempts to read the feature resources using the current locale and any available alternatives
	 * that represent narrowing of the locale information. The user may have resource bundles that do not match the
	 * exact language, country, and variant for their current locale, so we read all available properties and 
	 * chain them together as defaults of one another.
	 * 
	 * @param	directory	The directory to use when looking for locale information.
	 */
	private Properties readResources(File directory) {
		// Missing or unreadable files are skipped. When none can be read the result is null. Each
		// loaded file is created with the previously loaded one as its defaults.
		Properties result = null;
		List<String> locales = readLocales();
		int imax = locales.size();
		for (int i = imax - 1; i >= 0; i--) {
			String locale = locales.get(i);
			File file = new File(directory, locale);
			if (file.exists()) {
				InputStream in = null;
				try {
					in = new FileInputStream(file);
					Properties properties = new Properties(result);
					properties.load(in);
					result = properties;
				} catch (Exception ignore) {
					// Resources that cannot be read are skipped.
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception ignore) {
							// Ignore any error closing the stream to ensure the real error is propagated.
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * This method attempts to read the feature resources using the current locale and any available alternatives
	 * that represent narrowing of the locale information. The user may have resource bundles that do not match the
	 * exact language, country, and variant for their current locale, so we read all available properties and 
	 * chain them together as defaults of one another.
	 * 
	 * @param	jar		The JAR to use when looking for locale information.
	 */
	private Properties readResources(JarFile jar) {
		Properties result = null;
		List<String> locales = readLocales();
		int imax = locales.size();
		for (int i = imax - 1; i >= 0; i--) {
			String locale = locales.get(i);
			ZipEntry entry = jar.getEntry(locale);
			if (entry != null) {
				InputStream in = null;
				try {
					in = jar.getInputStream(entry);
					Properties properties = new Properties(result);
					properties.load(in);
					result = properties;
				} catch (Exception ignore) {
					// Resources that cannot be read are skipped.
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception ignore) {
							// Ignore any error closing the stream to ensure the real error is propagated.
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * This method returns a List of the available locale-specific resource names that can be used to open
	 * an input stream to the appropriate file or JAR entry for this platform.
	 */
	private List<String> readLocales() {
		// Names run from most to least specific, with the unqualified file always last. For a
		// default locale en_US with no variant: feature_en_US.properties, feature_en.properties,
		// feature.properties.
		List<String> result = new ArrayList<String>();
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String country = locale.getCountry();
		String variant = locale.getVariant();
		if (variant != null && variant.length() > 0) {
			result.add(new StringBuilder(FEATURE_BASE).append(TAG_SEP).append(language).append(LOCALE_SEP).append(country).append(LOCALE_SEP).append(variant).append(LOCALE_SUFFIX).toString());
		}
		if (country != null && country.length() > 0) {
			result.add(new StringBuilder(FEATURE_BASE).append(TAG_SEP).append(language).append(LOCALE_SEP).append(country).append(LOCALE_SUFFIX).toString());
		}
		if (language != null && language.length() > 0) {
			result.add(new StringBuilder(FEATURE_BASE).append(TAG_SEP).append(language).append(LOCALE_SUFFIX).toString());
		}
		result.add(new StringBuilder(FEATURE_BASE).append(LOCALE_SUFFIX).toString());
		return result;
	}

	/*
	 *************************************************************************************************************
	 *                                                                                                           *
	 *                                   READING RELEASE UNIT AND CHILDREN                                       *
	 *                                                                                                           *
	 *************************************************************************************************************
	 */

	/**
	 * This method reads the feature to construct a ReleaseUnit instance to represent the contents provided in
	 * the document.
	 * 
	 * @param	location			The location of the embedded feature.
	 * @param	plugins				The location of the plugin directory used to resolve locations of member plugins.
	 * @param	resources			The resource properties to use when localizing attribute values.
	 * @param	element				The root element of the document describing this feature.
	 * @param	templates			The ReleaseUnits to use as templates when providing defaults.
	 */
	private ReleaseUnit readReleaseUnit(URI location, File plugins, Properties resources, Element element, ReleaseUnit... templates) throws BaseException, URISyntaxException {
		// The root element name must be exactly "feature"; any other root is reported with its
		// actual name.
		if (!E.FEATURE.toString().equals(element.getNodeName())) {
			throw new BaseException(FEATURE_PARSER__DOCUMENT_ELEMENT_ERROR, new Object[] { location, element.getNodeName() });
		}
		// A missing id or version on the root escapes parse as a NullPointerException, not a
		// BaseException.
		ComponentID componentID = readComponentID(element, A.ID);
		if (componentID == null) {
			throw new NullPointerException("id"); //$NON-NLS-1$
		}
		VersionNumber version = readVersion(element, A.VERSION);
		if (version == null) {
			throw new NullPointerException("version"); //$NON-NLS-1$
		}
		// The first template whose component ID equals the feature's is used. A template with a
		// null version matches any version; otherwise the versions must be equal. Every template
		// and its component ID must be non-null, or a NullPointerException results.
		ReleaseUnit template = null;
		for (int i = 0; i < templates.length; i++) {
			ComponentID productID = templates[i].getComponentID();
			VersionNumber productVersion = templates[i].getVersion();
			if (productID.equals(componentID) && (productVersion == null || productVersion.equals(version))) {
				template = templates[i];
				break;
			}
		}
		// Without a matching template, a "plugin" attribute alone makes the result a Product. The
		// fresh Product then contributes only what a newly created Product holds.
		ComponentID plugin = readComponentID(element, A.PLUGIN);
		if (template == null && plugin != null) {
			template = MachinemodelFactory.eINSTANCE.createProduct();
		}
		ReleaseUnit result;
		// The result type follows the template. Product5x is tested before Product, so a Product5x
		// template always yields a Product5x result. With no template the result is a plain
		// ReleaseUnit.
		if (template instanceof Product5x) {
			result = MachinemodelFactory.eINSTANCE.createProduct5x();
		} else if (template instanceof Product) {
			result = MachinemodelFactory.eINSTANCE.createProduct();
		} else {
			result = MachinemodelFactory.eINSTANCE.createReleaseUnit();
		}
		result.setComponentID(componentID);
		result.setLocation(location);
		result.setName(localize(resources, readString(element, A.LABEL, null)));
		result.setVersion(version);
		// This call order fixes the order of the dependency list: include dependencies first, then
		// requires imports, each in document order.
		readDescription(location, resources, result, element);
		readIncludes(location, result, element);
		readRequires(location, result, element);
		readPlugins(location, plugins, result, element);
		// The template test is false when no template was found, so the deleted flag and custom
		// properties are copied only from an actual template. Values read from the document above
		// are never overwritten by template values.
		if (result instanceof ReleaseUnit && template instanceof ReleaseUnit) {
			result.setDeleted(template.isDeleted());
			result.getCustomProperties().putAll(template.getCustomProperties());
		}
		if (result instanceof Product && template instanceof Product) {
			Product resultProduct = (Product)result;
			Product templateProduct = (Product)template;
			// The branding plugin comes from the document's "plugin" attribute, not from the
			// template. It is null when a template matched but the feature declares no plugin.
			resultProduct.setBrandingPlugin(plugin);
			resultProduct.setProductInstallDirectory(templateProduct.getProductInstallDirectory());
			// Product features are copied field by field into new objects, so the result does not
			// share these child objects with the template.
			for (int i = 0, imax = templateProduct.getProductFeatures().size(); i < imax; i++) {
				ProductFeature src = templateProduct.getProductFeatures().get(i);
				ProductFeature dst = MachinemodelFactory.eINSTANCE.createProductFeature();
				dst.setComponentID(src.getComponentID());
				dst.setOptional(src.isOptional());
				dst.setVersion(src.getVersion());
				resultProduct.getProductFeatures().add(dst);
			}
		}
		if (result instanceof Product5x && template instanceof Product5x) {
			Product5x resultProduct5x = (Product5x)result;
			Product5x templateProduct5x = (Product5x)template;
			resultProduct5x.setType(templateProduct5x.getType());
			// Each Feature5x and its Component5x children are rebuilt the same way, keeping the
			// template's order.
			for (int i = 0, imax = templateProduct5x.getFeatures().size(); i < imax; i++) {
				Feature5x templateFeature5x = templateProduct5x.getFeatures().get(i);
				Feature5x resultFeature5x = MachinemodelFactory.eINSTANCE.createFeature5x();
				resultFeature5x.setComponentID(templateFeature5x.getComponentID());
				resultFeature5x.setLocation(templateFeature5x.getLocation());
				resultFeature5x.setName(templateFeature5x.getName());
				resultFeature5x.setVersion(templateFeature5x.getVersion());
				for (int j = 0, jmax = templateFeature5x.getComponents().size(); j < jmax; j++) {
					Component5x templateComponent5x = templateFeature5x.getComponents().get(j);
					Component5x resultComponent5x = MachinemodelFactory.eINSTANCE.createComponent5x();
					resultComponent5x.setComponentID(templateComponent5x.getComponentID());
					resultComponent5x.setJava(templateComponent5x.isJava());
					resultComponent5x.setLocation(templateComponent5x.getLocation());
					resultComponent5x.setName(templateComponent5x.getName());
					resultComponent5x.setProcess(templateComponent5x.getProcess());
					resultComponent5x.setRelativePathToProcess(templateComponent5x.getRelativePathToProcess());
					resultComponent5x.setServiceSoftware(templateComponent5x.isServiceSoftware());
					resultComponent5x.setVersion(templateComponent5x.getVersion());
					resultComponent5x.getCustomProperties().putAll(templateComponent5x.getCustomProperties());
					resultFeature5x.getComponents().add(resultComponent5x);
				}
				resultProduct5x.getFeatures().add(resultFeature5x);
			}
		}
		return result;
	}

	/**
	 * This method extracts the description (if any) from the feature. If the description starts with "%", 
	 * the rest names an entry key in a localization file, and the description is replaced with the value of 
	 * that key. When the properties do not contain a value for the key, the trimmed content of the 
	 * description is used as it is received from the feature document.
	 * 
	 * @param	location	The location from which the feature was extracted.
	 * @param	resources	The resource properties to use when localizing the attribute value.
	 * @param	releaseUnit	The model object to hold the property data.
	 * @param	element		The feature document to use as a source of data.
	 */
	private void readDescription(URI location, Properties resources, ReleaseUnit releaseUnit, Element element) {
		// Only a single description element is used; none or several leave the description unset.
		// The text is trimmed before localizing, so a "%key" surrounded by whitespace still
		// resolves.
		NodeList nodes = readNodes(element, E.DESCRIPTION.toString());
		if (nodes.getLength() == 1) {
			String description = nodes.item(0).getTextContent();
			if (description != null) {
				releaseUnit.setDescription(localize(resources, description.trim()));
			}
		}
	}

	/*
	 *************************************************************************************************************
	 *                                                                                                           *
	 *                                       READING INCLUDES SUBTREE                                            *
	 *                                                                                                           *
	 *************************************************************************************************************
	 */

	/**
	 * This method reads the includes entries of the feature, and adds a dependency for each nested feature 
	 * that should be deployed along with the current feature.
	 * 
	 * @param	location		The location of the embedded feature.
	 * @param	releaseUnit		The ReleaseUnit to be populated with dependencies.
	 * @param	element			The root element of the document describing this feature.
	 */
	private void readIncludes(URI location, ReleaseUnit releaseUnit, Element element) throws BaseException {
		NodeList nodes = readNodes(element, E.INCLUDES.toString());
		int imax = nodes != null ? nodes.getLength() : 0;
		for (int i = 0; i < imax; i++) {
			readInclude(location, releaseUnit, (Element)nodes.item(i));
		}
	}

	/**
	 * This method processes an included feature, and adds a corresponding ReleaseUnitDependency unless the
	 * entry is filtered out for the current platform or has no id.
	 * 
	 * @param	location		The location of the embedded feature.
	 * @param	releaseUnit		The ReleaseUnit to be populated with the dependency.
	 * @param	element			The includes element describing the nested feature.
	 */
	private void readInclude(URI location, ReleaseUnit releaseUnit, Element element) throws BaseException {
		// Includes filtered out for this platform, or lacking an id, are dropped without being
		// reported.
		if (isFiltered(element)) {
			return;
		}
		String id = readString(element, A.ID, null);
		if (id == null) {
			return;
		}
		ReleaseUnitDependency dependency = MachinemodelFactory.eINSTANCE.createReleaseUnitDependency();
		dependency.setComponentID(new ComponentID(id));
		readRange(location, element, dependency);
		// optional defaults to false and releaseUnit to true when the attribute is absent.
		dependency.setOptional(readBoolean(element, A.OPTIONAL, Boolean.FALSE ));
		dependency.setReleaseUnit(readBoolean(element, A.RELEASEUNIT, Boolean.TRUE));
		releaseUnit.getDependencies().add(dependency);
	}

	/*
	 *****************************************************************************************************
	 *                                                                                                   *
	 *                                       READING REQUIRES SUBTREE                                    *
	 *                                                                                                   *
	 *****************************************************************************************************
	 */

	/**
	 * This method reads the requires section of the feature, and adds the imported (required) 
	 * features as dependencies of the current feature.
	 * 
	 * @param	location		The location of the embedded feature.
	 * @param	releaseUnit		The model object to be populated with the available values.
	 * @param	element			The root element of the document describing this feature.
	 */
	private void readRequires(URI location, ReleaseUnit releaseUnit, Element element) throws BaseException {
		NodeList nodes = readNodes(element, E.REQUIRES.toString());
		// Imports are read only when exactly one requires element exists. With none or several, no
		// import dependencies are added.
		if (nodes != null && nodes.getLength() == 1) {
			readImports(location, releaseUnit, (Element)nodes.item(0));
		}
	}

	/*
	 *****************************************************************************************************
	 *                                                                                                   *
	 *                                         READING IMPORT SUBTREE                                    *
	 *                                                                                                   *
	 *****************************************************************************************************
	 */

	/**
	 * This method reads the import entries of the requires section, and adds the imported (required) 
	 * features as dependencies of the current feature.
	 * 
	 * @param	location		The location of the embedded feature.
	 * @param	releaseUnit		The model object to be populated with the available values.
	 * @param	element			The requires element of the document describing this feature.
	 */
	private void readImports(URI location, ReleaseUnit releaseUnit, Element element) throws BaseException {
		NodeList nodes = readNodes(element, E.IMPORT.toString());
		int imax = nodes != null ? nodes.getLength() : 0;
		for (int i = 0; i < imax; i++) {
			readImport(location, releaseUnit, (Element)nodes.item(i));
		}
	}

	/**
	 * This method processes an imported feature, and adds a corresponding ReleaseUnitDependency when the
	 * import names a feature.
	 * 
	 * @param	location		The location of the embedded feature.
	 * @param	releaseUnit		The ReleaseUnit to be populated with the dependency.
	 * @param	element			The import element describing the required feature.
	 */
	private void readImport(URI location, ReleaseUnit releaseUnit, Element element) throws BaseException {
		// Only imports naming a feature become dependencies. Imports without a feature attribute
		// are ignored, and platform filters are not applied to imports.
		String feature = readString(element, A.FEATURE, null);
		if (feature == null) {
			return;
		}
		ReleaseUnitDependency dependency = MachinemodelFactory.eINSTANCE.createReleaseUnitDependency();
		dependency.setComponentID(new ComponentID(feature));
		readRange(location, element, dependency);
		dependency.setOptional(readBoolean(element, A.OPTIONAL, Boolean.FALSE ));
		dependency.setReleaseUnit(readBoolean(element, A.RELEASEUNIT, Boolean.TRUE));
		releaseUnit.getDependencies().add(dependency);
	}

	/*
	 *****************************************************************************************************
	 *                                                                                                   *
	 *                                      READING PLUGINS SUBTREE                                      *
	 *                                                                                                   *
	 *****************************************************************************************************
	 */

	/**
	 * This method reads the plugin entries of the feature.xml document to extract the collection of 
	 * plugins contained within the feature.
	 * 
	 * @param	location		The location of the embedded feature.
	 * @param	plugins			The location of the platform plugins used to deploy the feature JARs.
	 * @param	releaseUnit		The ReleaseUnit to be populated with plugin definitions.
	 * @param	element			The root element of the document describing this feature.
	 */
	private void readPlugins(URI location, File plugins, ReleaseUnit releaseUnit, Element element) throws BaseException, URISyntaxException {
		NodeList nodes = readNodes(element, E.PLUGIN.toString());
		int imax = nodes != null ? nodes.getLength() : 0;
		for (int i = 0; i < imax; i++) {
			readPlugin(location, plugins, releaseUnit, (Element)nodes.item(i));
		}
	}

	/**
	 * This method processes the feature plugin, and generates a corresponding ReleaseUnitMember to identify
	 * the plugin to deploy along with the current feature.
	 * 
	 * @param	location		The location of the embedded feature.
	 * @param	plugins			The location of the platform plugins used to deploy the feature JARs.
	 * @param	releaseUnit		The ReleaseUnit to be populated with plugin definitions.
	 * @param	element			The plugin element describing the member plugin.
	 */
	private void readPlugin(URI location, File plugins, ReleaseUnit releaseUnit, Element element) throws BaseException, URISyntaxException {
		// Filtered plugins are skipped silently. Unlike includes, an unfiltered plugin lacking an
		// id or version is an error.
		if (isFiltered(element)) {
			return;
		}
		String id = readString(element, A.ID, null);
		if (id == null) {
			throw new BaseException(FEATURE_PARSER__MISSING_PLUGIN_ID_ERROR, new Object[] { location });
		}
		VersionNumber version = readVersion(element, A.VERSION);
		if (version == null) {
			throw new BaseException(FEATURE_PARSER__MISSING_PLUGIN_VERSION_ERROR, new Object[] { location });
		}
		// unpack defaults to true. The preferred layout is looked for first and the other is the
		// fallback. When only the fallback exists, unpack is flipped to describe what is actually
		// on disk.
		boolean unpack = readBoolean(element, A.UNPACK, true);
		URI uri = null;
		if (plugins != null) {
			// Expected names are the id, an underscore and the version's string form; the packed
			// layout adds ".jar". For a version string v the names are id_v and id_v.jar.
			String base = new StringBuilder(id).append(TAG_SEP).append(version).toString();
			File pluginUnpacked = new File(plugins, base);
			File pluginPacked = new File(plugins, new StringBuilder(base).append(JAR_SUFFIX).toString());
			if (unpack) {
				if (pluginUnpacked.exists()) {
					uri = pluginUnpacked.toURI();
				} else if (pluginPacked.exists()) {
					uri = pluginPacked.toURI();
					unpack = false;
				}
			} else {
				if (pluginPacked.exists()) {
					uri = pluginPacked.toURI();
				} else if (pluginUnpacked.exists()) {
					uri = pluginUnpacked.toURI();
					unpack = true;
				}
			}
		}
		// With no plugins directory, or when neither layout exists, the location stays null and
		// the plugin is reported missing. A feature with any unfiltered plugin therefore needs a
		// plugins directory.
		if (uri == null) {
			throw new BaseException(FEATURE_PARSER__MISSING_PLUGIN_ERROR, new Object[] { location, id, version });
		}
		ReleaseUnitMember member = MachinemodelFactory.eINSTANCE.createReleaseUnitMember();
		member.setComponentID(new ComponentID(id));
		member.setVersion(version);
		member.setLocation(uri);
		member.setUnpack(unpack);
		releaseUnit.getMemberBundles().add(member);
	}

	/*
	 *****************************************************************************************************
	 *                                                                                                   *
	 *                                        READING UTILITY METHODS                                    *
	 *                                                                                                   *
	 *****************************************************************************************************
	 */

	/**
	 * This method returns the nodes that match the specified element name.
	 * 
	 * @param	element		The element containing the nodes to eventually read.
	 * @param	name		The name of the nodes to return within the element.
	 */
	private NodeList readNodes(Element element, String name) {
		// getElementsByTagName matches descendants at any depth, in document order, not only
		// direct children, so a nested element with the same tag name is counted too. The list is
		// never null; an absent tag gives length zero.
		return element.getElementsByTagName(name);
	}

	/**
	 * This method identifies whether the element should be skipped for the current platform when filters 
	 * have been specified; "ws", "os", "arch", "nl" are used as the keys for the filters.
	 * 
	 * @param	element		The element to be tested to see if it can be read using the current settings.
	 */
	private boolean isFiltered(Element element) {
		// A filter applies only when its attribute is present: absence gives null tokens, which
		// match. A present but empty or comma-only attribute gives an empty array, which matches
		// nothing, so the entry is skipped. Tokens are compared exactly and case-sensitively
		// against the lower-case values set in the constructor.
		if (!matchesToken(getTokens(readString(element, A.OS, null)), os)) {
			return true;
		}
		if (!matchesToken(getTokens(readString(element, A.ARCH, null)), arch)) {
			return true;
		}
		if (!matchesToken(getTokens(readString(element, A.WS, null)), ws)) {
			return true;
		}
		// Locales must be exactly equal to the platform locale, so "en" does not select an en_US
		// platform. If every nl token is malformed, the empty array filters the entry out.
		if (!matchesLocales(getLocales(readString(element, A.NL, null)), nl)) {
			return true;
		}
		return false;
	}

	/**
	 * This method returns the boolean value of the specified attribute if it has been explicitly set in the feature.xml content.
	 * 
	 * @param	element		The element to be checked for the attribute setting.
	 * @param	attribute	The attribute to read.
	 * @param	def			The default value when the attribute has not been declared.
	 */
	private Boolean readBoolean(Element element, A attribute, Boolean def) {
		Attr attr = element.getAttributeNode(attribute.toString());
		// Boolean.valueOf gives true only for "true", ignoring case. Any other present value,
		// empty included, is false. The default applies only when the attribute is absent.
		return attr != null ? Boolean.valueOf(attr.getValue()) : def;
	}

	/**
	 * This method returns the component id held by the specified attribute if it has been explicitly set in the feature.xml content.
	 * 
	 * @param	element		The element to be checked for the attribute setting.
	 * @param	attribute	The attribute to read.
	 */
	private ComponentID readComponentID(Element element, A attribute) {
		Attr attr = element.getAttributeNode(attribute.toString());
		// Only absence gives null; an empty attribute is still passed to ComponentID.
		return attr != null ? new ComponentID(attr.getValue()) : null;
	}

	/**
	 * This method returns the match rule of the specified attribute, defaulting to "compatible" when the
	 * attribute has not been declared.
	 * 
	 * @param	location	The location of the embedded feature, used for error reporting.
	 * @param	element		The element to be checked for the "match" attribute setting.
	 * @param	attribute	The attribute to read.
	 */
	private M readMatch(URI location, Element element, A attribute) throws BaseException {
		// The match rule defaults to "compatible". getValue upper-cases the text, so the rule is
		// case-insensitive: "greaterOrEqual" and "GREATEROREQUAL" both resolve. Empty or unknown
		// text becomes a BaseException naming the location and the value.
		String match = readString(element, attribute, M.COMPATIBLE.toString());
		try {
			M result = M.getValue(match);
			return result;
		} catch (IllegalArgumentException exception) {
			throw new BaseException(FEATURE_PARSER__MATCH_ERROR, new Object[] { location, match });
		}
	}

	/**
	 * Sets a dependency's version range from its "version" and "match" attributes. The low bound
	 * is the declared version, or 0.0.0 when absent, and is always inclusive. For 1.2.3: perfect
	 * gives [1.2.3, 1.2.3], equivalent [1.2.3, 1.3.0), compatible [1.2.3, 2.0.0), greaterOrEqual
	 * [1.2.3, MAX.MAX.MAX) with MAX being Integer.MAX_VALUE. Computed high bounds carry an empty
	 * qualifier.
	 */
	private void readRange(URI location, Element element, ReleaseUnitDependency dependency) throws BaseException {
		VersionNumber version = readVersion(element, A.VERSION);
		if (version == null) {
			version = VERSION;
		}
		dependency.setRangeLow(version);
		dependency.setLowInclusive(true);
		M match = readMatch(location, element, A.MATCH);
		switch (match) {
			case PERFECT:
			{
				dependency.setRangeHigh(version);
				dependency.setHighInclusive(true);
				break;
			}
			case EQUIVALENT:
			{
				// Raises the minor number and resets micro: 1.2.3 gets the exclusive high bound
				// 1.3.0.
				dependency.setRangeHigh(new VersionNumber(version.getMajor(), version.getMinor() + 1, 0, EMPTY_STRING));
				dependency.setHighInclusive(false);
				break;
			}
			case COMPATIBLE:
			{
				// Raises the major number: 1.2.3 gets the exclusive high bound 2.0.0.
				dependency.setRangeHigh(new VersionNumber(version.getMajor() + 1, 0, 0, EMPTY_STRING));
				dependency.setHighInclusive(false);
				break;
			}
			case GREATEROREQUAL:
			{
				dependency.setRangeHigh(new VersionNumber(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, EMPTY_STRING));
				dependency.setHighInclusive(false);
			}
		}
		
	}

	/**
	 * This method returns the value of the specified attribute if it has been explicitly set in the feature.xml content.
	 * 
	 * @param	element		The element to be checked for the attribute setting.
	 * @param	attribute	The attribute to read.
	 * @param	def			The default value when the attribute has not been declared.
	 */
	private String readString(Element element, A attribute, String def) {
		Attr attr = element.getAttributeNode(attribute.toString());
		// An empty attribute returns "" rather than the default; only absence uses the default.
		return attr != null ? attr.getValue() : def;
	}

	/**
	 * This method returns the version held by the specified attribute if it has been explicitly set in the feature.xml content.
	 * 
	 * @param	element		The element to be checked for the attribute setting.
	 * @param	attribute	The attribute to read.
	 */
	private VersionNumber readVersion(Element element, A attribute) {
		Attr attr = element.getAttributeNode(attribute.toString());
		return attr != null ? new VersionNumber(attr.getValue()) : null;
	}

	/**
	 * This method changes the value of a string if it was declared in the document using the % substitution pattern to
	 * identify a localized key value.
	 * 
	 * @param	properties	The resource properties to use when localizing the attribute value.
	 * @param	string		The string to be localized if necessary.
	 */
	private String localize(Properties properties, String string) {
		// Only values starting with "%" are looked up, under the rest of the string, so "%name"
		// looks up "name". A missing key or a non-String value keeps the original text, "%"
		// included. Null properties mean no substitution.
		if (properties != null && string != null && string.startsWith(LOCALIZED)) {
			try {
				String key = string.substring(1);
				Object value = properties.getProperty(key);
				if (value instanceof String) {
					string = (String)value;
				}
			} catch (Exception ignore) {
				// No substitution is made if the lookup fails.
			}
		}
		return string;
	}

	
	
	
	/**
	 * Returns true if and only if the set of matched locales includes
	 * the given locale.
	 */
	private boolean matchesLocales(Locale[] locales, Locale locale) {
		
		// A null array means no nl attribute, so every locale matches.
		if (locales == null)
			return true;
		
      	int imax = locales.length;
		for (int i = 0; i < imax; i++)
			if (locales[i].equals(locale))
				return true;

		return false;
	}

	/**
	 * Parses a comma-delimited string of tokens and returns a list consisting
	 * of the corresponding locales.
	 */
	private Locale[] getLocales(String string) {
		
		if (string == null)
			return null;
		
		List<Locale> result = new ArrayList<Locale>();
		StringTokenizer tokenizer = new StringTokenizer(string, ","); //$NON-NLS-1$
		
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			token = token.trim();
			Locale locale = getLocale(token);
			if (locale != null) {
				result.add(locale);
			}
		}
		
		return result.toArray(new Locale[result.size()]);
	}

	/**
	 * Tries to construct a locale from the underscore delimited string of 
	 * tokens. Returns null if the string is not well formed.     
     */
	private Locale getLocale(String string) {
		// Splits on underscores; StringTokenizer skips empty segments. "en_US" gives language en
		// and country US; a third segment becomes the variant. Locale normalises case, so "EN_us"
		// equals en_US. Zero or more than three segments give null, as does a constructor
		// exception.
		StringTokenizer tokenizer = new StringTokenizer(string, "_"); //$NON-NLS-1$
		int segments = tokenizer.countTokens();
		try {
			switch (segments) {
				case 1:
					return new Locale(tokenizer.nextToken(), ""); //$NON-NLS-1$
				case 2:
					return new Locale(tokenizer.nextToken(), tokenizer.nextToken());
				case 3:
					return new Locale(tokenizer.nextToken(), tokenizer.nextToken(), tokenizer.nextToken());
			}
		} catch (Exception e) {
			// A malformed locale string yields null.
		}
		return null;
	}

	/**
	 * Returns true if and only if the set of matched values includes
	 * the given value.
	 */
	private boolean matchesToken(String[] tokens, String string) {
		
		// Null tokens mean the attribute is absent and every platform matches. An empty array
		// matches none.
		if (tokens == null)
			return true;
		
      	int imax = tokens.length;
		for (int i = 0; i < imax; i++)
			if (tokens[i].equals(string))
				return true;

		return false;
	}

	/**
	 * Parses a comma-delimited string of tokens and returns a list consisting
	 * of the corresponding trimmed string.
	 */
	private String[] getTokens(String string) {
		
		if (string == null)
			return null;
		
		List<String> result = new ArrayList<String>();
		// StringTokenizer skips empty tokens, so "linux,,win32" gives two tokens and "" gives
		// none. Tokens are trimmed but not lower-cased.
		StringTokenizer tokenizer = new StringTokenizer(string, ","); //$NON-NLS-1$
		
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			token = token.trim();
			result.add(token);
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * This enumeration contains an entry for each attribute on a feature document element object, together
	 * with a method to return the name of the enumeration instance as it is persisted in the document
	 * for a given element.
	 */
	private enum A {
		ARCH,
		FEATURE,
		ID,
		LABEL,
		MATCH,
		NL,
		OPTIONAL,
		OS,
		PLUGIN,
		RELEASEUNIT,
		UNPACK,
		VERSION,
		WS;
		/**
		 * This method returns the persisted name of the enumeration instance; lower-case except for RELEASEUNIT,
		 * which is persisted in mixed-case form.
		 */
		@Override
		public String toString() {
			// DOM attribute lookups are case-sensitive, so these names must match the document
			// exactly. releaseUnit is the only mixed-case one.
			switch (this)
			{
				case RELEASEUNIT:
					return "releaseUnit"; //$NON-NLS-1$
				default:
					return name().toLowerCase();
			}
		}
		/**
		 * This method returns an enumeration instance corresponding to the provided persistence string.
		 */
		public static A getValue(String value) {
			// The input is upper-cased, so any case of a name is accepted, "releaseUnit" included.
			return valueOf(value.toUpperCase());
		}
	}

	/**
	 * This enumeration contains an entry for each child element and conceptual grouping of elements
	 * on a feature document. These are persisted in the document in lower-case form, and the toString 
	 * method provides the persistence value of each tag.
	 */
	private enum E {
		DESCRIPTION,
		FEATURE,
		IMPORT,
		INCLUDES,
		PLUGIN,
		REQUIRES;
		/**
		 * This method returns the lower-case name of the enumeration instance.
		 */
		@Override
		public String toString() {
			// DOM tag lookups are case-sensitive, so elements must be lower case in the document.
			return name().toLowerCase();
		}
		/**
		 * This method returns an enumeration instance corresponding to the provided persistence string.
		 */
		public static E getValue(String value) {
			return valueOf(value.toUpperCase());
		}
	}
	
	/**
	 * This enumeration contains an entry for each matching rule available for use in a requires range.
	 * It controls the upper bound of the version range and whether that bound is inclusive.
	 * These are persisted in the document in lower-case form, with the exception of GREATEROREQUAL,
	 * which is persisted in mixed-case form.
	 */
	private enum M {
		COMPATIBLE,
		EQUIVALENT,
		GREATEROREQUAL,
		PERFECT;
		/**
		 * This method returns the persisted name of the enumeration instance.
		 */
		@Override
		public String toString() {
			// readMatch uses this text as its default, so the default only resolves while
			// "compatible" stays something getValue accepts.
			switch (this)
			{
				case GREATEROREQUAL:
					return "greaterOrEqual"; //$NON-NLS-1$
				default:
					return name().toLowerCase();
			}
		}
		/**
		 * This method returns an enumeration instance corresponding to the provided persistence string.
		 */
		public static M getValue(String value) {
			return valueOf(value.toUpperCase());
		}
	}
}
