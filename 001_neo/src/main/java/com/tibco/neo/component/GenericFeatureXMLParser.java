package com.tibco.neo.component;

import com.tibco.neo.exception.ContainingException;

import java.io.InputStream;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Concrete SAX-based parser for Eclipse Features - i.e. feature.xml files.
 * This parser has no side effects and cannot be re-used.
 *
 */
public class GenericFeatureXMLParser extends GenericXMLParser {
	// Values of the <code>match</code> attribute of an &lt;import&gt; element.
    protected static final String MATCH_TYPE_PERFECT = "perfect";
    protected static final String MATCH_TYPE_EQUIVALENT = "equivalent";
    protected static final String MATCH_TYPE_COMPATIBLE = "compatible";
    protected static final String MATCH_TYPE_GE_OR_EQ = "greaterOrEqual";

    // Parser stack states
    private static final int INITIAL = 1;
    private static final int IN_FEATURE = 2;
    private static final int IN_REQUIRES = 3;
    private static final int IN_IMPORT = 4;
    private static final int IN_DESCRIPTION = 5;
    private static final int IN_COPYRIGHT = 6;
    private static final int IN_LICENSE = 7;
    private static final int IN_PLUGIN = 8;
    private static final int IN_INCLUDES = 9;
    private static final int IN_IGNORED = 10;
    private static final int IN_URL = 11;
    private static final int IN_UPDATE = 12;
    private static final int IN_DISCOVERY = 13;

    /**
     * This is the resource bundle name used both for loading and for every translate() lookup, not
     * an element name.
     */
    private static final String FEATURE_PROPERTIES_FILE = "feature";

    // XML Elements
    private static final String FEATURE_ELEMENT = "feature";
    private static final String REQUIRES_ELEMENT = "requires";
    private static final String IMPORT_ELEMENT = "import";
    private static final String INSTALL_HANDLER_ELEMENT = "install-handler";
    private static final String COPYRIGHT_ELEMENT = "copyright";
    private static final String LICENSE_ELEMENT = "license";
    private static final String DESCRIPTION_ELEMENT = "description";
    private static final String URL_ELEMENT = "url";
    private static final String DISCOVERY_ELEMENT = "discovery";
    private static final String UPDATE_ELEMENT = "update";
    private static final String INCLUDES_ELEMENT = "includes";
    private static final String DATA_ELEMENT = "data";
    private static final String PLUGIN_ELEMENT = "plugin";

    // XML attributes
    private static final String ID_ATTR = "id";

    private static final String TYPE_ATTR = "type";
    private static final String NAME_ATTR = "name";
    private static final String VERSION_ATTR = "version";
    private static final String MATCH_ATTR = "match";
    private static final String PATCH_ATTR = "patch";
    private static final String LABEL_ATTR = "label";
    private static final String PROVIDER_NAME_ATTR = "provider-name";
    private static final String IMAGE_ATTR = "image";
    private static final String OS_ATTR = "os";
    private static final String ARCH_ATTR = "arch";
    private static final String WS_ATTR = "ws";
    private static final String NL_ATTR = "nl";
    private static final String OPTIONAL_ATTR = "optional";
    private static final String COLOCATION_AFFINITY_ATTR = "colocation-affinity";
    private static final String PRIMARY_ATTR = "primary";
    private static final String EXCLUSIVE_ATTR = "exclusive";
    private static final String PLUGIN_ATTR = "plugin";
    private static final String APPLICATION_ATTR = "application";
    private static final String FEATURE_ATTR = "feature";
    private static final String SEARCH_LOCATION_ATTR = "search-location";
    private static final String URL_ATTR = "url";
    private static final String FRAGMENT_ATTR = "fragment";
    private static final String DOWNLOAD_SIZE_ATTR = "download-size";
    private static final String INSTALL_SIZE_ATTR = "install-size";
    private static final String UNPACK_ATTR = "unpack";
    
    private static final String FEATURE_XML_TYPE = "feature.xml"; // document type passed to the underlying parser
    
    // <search-location> values
    private static final String SEARCH_ROOT = "root";
    private static final String SEARCH_SELF = "self";
    private static final String SEARCH_BOTH = "both";

    /**
     * Parses the given feature.xml content.
     * 
     * @param inputStream contents of feature.xml file to parse 
     * (stream must be open and positioned at the start of the content to parse)
     * @param resourceResolver provider of resource bundle(s) for translation of 
     * resources in the feature.xml. Can be null, in which case no translation of resources will 
     * be attempted and the keys will be used.
     * @throws ContainingException if the feature.xml content is not validate XML
     */
    public void parse(InputStream inputStream, ResourceResolver resourceResolver) throws ContainingException {
		// preParse runs before the new resolver is stored. translate() called from that hook still
		// uses the previous field value, which is null on a fresh instance.
		preParse();
		if (resourceResolver != null) {
			// Resources are loaded before the field is set, so a failure in loadResources leaves
			// the field unchanged.
			resourceResolver.loadResources(FEATURE_PROPERTIES_FILE);
		}
		this.resourceResolver = resourceResolver;
		// INITIAL must sit at the bottom so the root element is dispatched to inInitialState.
		stateStack.push(new Integer(INITIAL));
        super.parse(inputStream,FEATURE_XML_TYPE);
		// postParse runs only when super.parse returns normally. An exception from parsing skips
		// it.
		postParse();
    }

    
    // -------------------------------------------------------------------------
    // SAX callbacks
    // -------------------------------------------------------------------------

    @Override
	public void characters(char[] ch, int start, int length) {
        // Character data in any other state is dropped, including whitespace between elements.
        int state = stateStack.peek().intValue();
        if ( state == IN_DESCRIPTION || state == IN_LICENSE || state == IN_COPYRIGHT ) {
            textBuffer.append(ch, start, length);
        }
    }

    @Override
	public void startElement(String uri, String localName, String qName, Attributes attrs) {
    	// A top value outside the declared states can only come from a push elsewhere in this
    	// class, so the default throws rather than guessing.
    	switch (stateStack.peek().intValue()) {
    		case INITIAL:
    			inInitialState(localName, attrs);
    			break;
    		case IN_FEATURE:
    			inFeatureState(localName, attrs);
    			break;
    		case IN_REQUIRES:
    			inRequiresState(localName, attrs);
    			break;
    		case IN_IMPORT:
    			inImportState(localName);
    			break;
    		case IN_DESCRIPTION:
    			inDescriptionState(localName);
    			break;
    		case IN_COPYRIGHT:
    			inCopyrightState(localName);
    			break;
    		case IN_LICENSE:
    			inLicenseState(localName);
    			break;
    		case IN_PLUGIN:
    			inPluginState(localName);
    			break;
    		case IN_INCLUDES:
    			inIncludesState(localName);
    			break;
    		case IN_IGNORED:
    			inIgnoredElementState();
    			break;
    		case IN_URL:
    		    inURLState(localName, attrs);
    		    break;
    		case IN_UPDATE:
    		    inUpdateState(localName);
    		    break;
    		case IN_DISCOVERY:
    		    inDiscoveryState(localName);
    		    break;
    		default:
    			throw new IllegalStateException();
    	}
    }

    @Override
	public void endElement(String uri, String localName, String qName) {
    	// INITIAL has no case here. In a balanced parse INITIAL is on top only after the root
    	// element has closed, and no end tag follows that. Reaching it otherwise means the
    	// push/pop pairing was broken, so the default throws.
    	switch (stateStack.peek().intValue()) {
    		
    		case IN_FEATURE:
    		case IN_REQUIRES: 
    		case IN_IMPORT:
    		case IN_PLUGIN:
    		case IN_INCLUDES:
    		case IN_IGNORED:
    		case IN_URL:
    		case IN_UPDATE:
    		case IN_DISCOVERY:
    		    // These states only need to be popped. Their callbacks already ran when the
    		    // element started.
    		    stateStack.pop();
    		    break;
    		
    		case IN_DESCRIPTION:
    		    // The state is popped before the text is handed on. The buffer keeps its contents,
    		    // which are trimmed and then translated. For example, "  %desc \n" arrives at
    		    // translate as "%desc".
    		    stateStack.pop();
    		    foundDescriptionText(translate(textBuffer.toString().trim()));
    		    break;
    		case IN_COPYRIGHT:
    		    stateStack.pop();
    		    foundCopyrightText(translate(textBuffer.toString().trim()));
    		    break;
    		case IN_LICENSE:
    		    stateStack.pop();
    		    foundLicenseText(translate(textBuffer.toString().trim()));
    		    break;
    		default:
    			throw new IllegalStateException();
    	}
    }

    // -------------------------------------------------------------------------
    // extension points for subclasses
    // -------------------------------------------------------------------------
    /**
     * <em>OPTIONAL</em>. Called at the start of <code>parse()</code> before parsing 
     * takes place. Default action is to do nothing.
     */
    protected void preParse() { }

    /**
     * <em>OPTIONAL</em>. Called at very end of parse.
     */
    protected void postParse() { }
    
    /**
     * <em>OPTIONAL</em>. Called with id, version, label, provider-name and image 
     * attributes of the &lt;feature&gt; element.. NOTE: provider and label will 
     * have been translated already by their respective resource bundles.
     * Default implementation does nothing.
     *
     * @param id the id of this feature
     * @param version the version of this feature
     * @param name the label for this feature translated into the default locale
     * @param providerName the provider for this feature translated into the default locale
     * @param brandingPlugin the value of the plugin attribute, or null
     * @param image the image (or badge) to use for this feature (ie. branding)
     * @param ws window system specification for this feature, or null
     * @param os operating system specification for this feature, or null
     * @param nl locale specification for this feature, or null
     * @param arch architecture specification for this feature, or null
     * @param colocationAffinity an affinity string used to co-locate features, or null
     * @param primary true if this feature is "primary"
     * @param application the application specified for this feature, or null
     * @param exclusive true if this feature is marked "exclusive"
     */
    protected void foundFeatureInfo(String id, String version, String name, 
    								String providerName,
    								String brandingPlugin, String image, String ws,
    								String os, String nl, String arch,
    								String colocationAffinity, boolean primary, String application, boolean exclusive)
    {
    }
    
    /** 
     * Provides the content of the &lt;description&gt; element in the .xml file 
     * for this feature. NOTE: the text will have been translated already by its 
     * respective resource bundle. Default implementation does nothing.
     *  
     * @param descriptionText translated contents of the element
     */
	protected void foundDescriptionText(String descriptionText) {
	}

	/** 
	 * Provides the url attribute of the &lt;description&gt; element in the .xml 
	 * file for this feature. NOTE: the text will have been translated already by its 
	 * respective resource bundle. Default implementation does nothing.
	 *  
	 * @param descriptionURL the remote URL of text describing the feature in HTML or PDF 
	 * format, or null
	 */
	protected void foundDescriptionURL(String descriptionURL) {
	}

	/** 
	 * Provides the content of the &lt;license&gt; element in the .xml file for 
	 * this feature. NOTE: the text will have been translated already by its respective 
	 * resource bundle. Default implementation does nothing.
	 *  
	 * @param licenseText translated contents of the element
	 */
	protected void foundLicenseText(String licenseText) {
	}

	/**
	 * Provides the content of the &lt;copyright&gt; element in the given feature's 
	 * feature.xml file. NOTE: the text will have been translated already by its 
	 * respective resource bundle. Default implementation does nothing.
	 *  
	 * @param copyrightText the contents of the element
	 */
	protected void foundCopyrightText(String copyrightText) {
	}

	/** 
	 * Provides the url attribute of the &lt;license&gt; element in the .xml file 
	 * for this feature. NOTE: the text will have been translated already by its respective 
	 * resource bundle. Default implementation does nothing.
	 *  
	 * @param licenseURL the remote URL of text describing the feature in HTML or PDF 
	 * format, or null
	 */
	protected void foundLicenseURL(String licenseURL) {
	}

	/**
	 * Provides the url attribute of the &lt;copyright&gt; element in the .xml 
	 * file for this feature. NOTE: the text will have been translated already by its 
	 * respective resource bundle. Default implementation does nothing.
	 *  
	 * @param copyrightURL the remote URL of text describing the feature in HTML or PDF format, or null
	 */
	protected void foundCopyrightURL(String copyrightURL) {
	}
	
	/**
	 * Provides details of a component which is an "included" member of the feature 
	 * specified by a &ltfeature&gt element of this parsers entry point feature.xml 
	 * file. Default implementation does nothing.
	 * 
	 * @param id component ID in question
	 * @param version actual (not "range") version of the member
	 * @param name component name, or null if not specified
	 * @param searchLocationType value of the search-location attribute ("root" if not specified)
	 * @param optional true if the included feature is marked optional
	 * @param ws the value of the ws attribute specifying which window system support
	 * the included feature is for or null if none is specified.
	 * @param os the value of the os attribute specifying which operating system
	 * the included feature is for or null if none is specified.
	 * @param nl the value of the nl attribute specifying which locale the included
	 * feature is for or null if none is specified.
	 * @param arch the value of the arch attribute specifying which architecture 
	 * support the included feature is for or null if none is specified.
	 */
    protected void foundIncludesMember(String id, 
    								   String version, 
    								   String name, 
									   String searchLocationType, 
									   boolean optional, 
									   String ws,
									   String os,
									   String nl,
									   String arch) 
    {
    }
    
	/**
	 * &lt;em&gt;OPTIONAL&lt;/em&gt;. Provides details about a feature or plugin 
	 * imported in a "requires" section of this plugin's feature.xml file. Default 
	 * implementation does nothing.
	 * 
	 * @param id id of the target component
	 * @param isFeature true if the imported component is a feature, false if it is a plugin
	 * @param version  the version of plugin/feature that is being requested, or null
	 * @param match    the value of the match attribute, or null
	 * @param patch    true if this import is marked as a patch
	 */
	protected void foundDependency(String id, boolean isFeature, String version, String match, boolean patch) {
	}

    /**
	 * Provides details about a plugin that is a member of the feature described in a given 
	 * feature.xml file. Default implementation does nothing.
	 * 
     * @param id components ID
     * @param version plugin version
     * @param downloadSize size of component when downloaded in kilobytes (1024 byte units)
     * @param installSize size of component when unpacked in kilobytes (1024 byte units)
     * @param ws the window system this plugin is for, or null if none is set
     * @param os the operating system this plugin is for, or null if none is set
     * @param nl the locale this plugin is for, or null if none is set
     * @param arch the architecture this plugin is for, or null if none is set
     * @param unpack true if this plugin has the unpack flag set
     * @param fragment true if this plugin has the fragment flag set
     */
	protected void foundMemberPlugin(String id, 
	                                String version,
									long downloadSize,
									long installSize,
									String ws, 
								    String os, 
									String nl, 
									String arch, 
									boolean unpack, 
									boolean fragment) {
	}
	
	/**
	 * &lt;em&gt;OPTIONAL&lt;/em&gt;. Provides the URL of an update site specified in 
	 * the specified feature.xml file. Default implementation does nothing.
	 * 
	 * @param url update site URL to poll
     * @param label optional label for the site, or null if none is found or specified
	 */
	protected void foundUpdateSite(String url, String label) {
	}
	
	/**
	 * &lt;em&gt;OPTIONAL&lt;/em&gt;. Provides details of a discovery site specified 
	 * in the specified feature.xml file. Default implementation does nothing.
	 * 
	 * @param type content type of the site, or null if none is found or specified
     * @param url discovery site URL to poll
     * @param label optional label for the site, or null if none is found or specified
	 */
	protected void foundDiscoverySite(String type, String url, String label) {
	}
	
    // -------------------------------------------------------------------------
    // internal attributes and methods
    // -------------------------------------------------------------------------

    private void inInitialState(String localName, Attributes attrs) {
    	// Only &lt;feature&gt; is accepted as the root. Any other root is reported and the whole
    	// document is then skipped as an ignored subtree.
    	if (localName.equals(FEATURE_ELEMENT)) {
    		featureElement(attrs);
    	}
    	else {
    		unknownElement(localName);
    	}
    }

    private void inFeatureState(String localName, Attributes attrs) {
    	// &lt;requires&gt; gets no attribute processing, so attributes on it are neither read nor
    	// reported. &lt;url&gt; below is handled the same way.
    	if (localName.equals(REQUIRES_ELEMENT)) {
    		stateStack.push(new Integer(IN_REQUIRES));
    	}
    	else if (localName.equals(INCLUDES_ELEMENT)) {
    		includesElement(attrs);
    	}
    	else if (localName.equals(DESCRIPTION_ELEMENT)) {
    		descriptionElement(attrs);
    	}
    	else if (localName.equals(COPYRIGHT_ELEMENT)) {
    		copyrightElement(attrs);
    	}
    	else if (localName.equals(LICENSE_ELEMENT)) {
    		licenseElement(attrs);
    	}
    	else if (localName.equals(PLUGIN_ELEMENT)) {
    		pluginElement(attrs);
    	}
    	else if (localName.equals(URL_ELEMENT)) {
    	    stateStack.push(new Integer(IN_URL));
    	}
    	else if (localName.equals(INSTALL_HANDLER_ELEMENT) || localName.equals(DATA_ELEMENT)) {
    		// These two elements are skipped together with their children, and no error is
    		// reported.
    		stateStack.push(new Integer(IN_IGNORED));
    	}
    	else {
    		unknownElement(localName);
    	}
    }

    private void inRequiresState(String localName, Attributes attrs) {
		if (localName.equals(IMPORT_ELEMENT)) {
			importElement(attrs);
		}
		else {
			unknownElement(localName);
		}
	}    
    
    /**
     * Import, includes, plugin, update and discovery are leaf elements here. Any child of them is
     * reported and skipped.
     */
    private void inImportState(String localName) {
    	unknownElement(localName);
    }
    private void inIncludesState(String localName) {
    	unknownElement(localName);
    }

    private void inDescriptionState(String localName) {
        unknownElement(localName);
   }
    
    private void inLicenseState(String localName) {
    	unknownElement(localName);
    }

    private void inCopyrightState(String localName) {
    	unknownElement(localName);
    }
    
    private void inPluginState(String localName) {
    	unknownElement(localName);
    }

    private void inURLState(String localName, Attributes attrs) {
        if (localName.equals(DISCOVERY_ELEMENT)) {
            discoveryElement(attrs);
        }
        else if (localName.equals(UPDATE_ELEMENT)) {
            updateElement(attrs);
        }
        else {
            unknownElement(localName);
        }
    }
    
    private void inUpdateState(String localName) {
        unknownElement(localName);
    }
    
    private void inDiscoveryState(String localName) {
        unknownElement(localName);
    }
    
    /**
     * Children of an ignored element are skipped silently and reported nowhere. Each still pushes
     * a state so the later pops stay balanced at any depth.
     */
    private void inIgnoredElementState() {
        // ignore all child elements whatsoever
        stateStack.push(new Integer(IN_IGNORED));
    }
    
    /**
     * The push comes before the error report so the matching end tag has a state to pop. The whole
     * subtree is then skipped, because IN_IGNORED pushes IN_IGNORED for every descendant.
     */
    private void unknownElement(String localName) {
    	stateStack.push(new Integer(IN_IGNORED));
    	unknownElementError(localName);
    }
    
    /**
     * Processes &lt;feature&gt; element and calls <code>foundFeatureInfo()</code> method.
     * @param attrs attribute list for this element
     */
    private void featureElement(Attributes attrs) {
    	int len = (attrs != null) ? attrs.getLength() : 0;
    	String id = null;
    	String image = null;
    	String version = null;
    	String name = null;
    	String vendor = null;
    	String os = null;
    	String arch =  null;
    	String ws = null;
    	String nl = null;
    	String colocationAffinity = null;
    	boolean primary = false;
    	String application = null;
        String brandingPlugin = null;
        boolean exclusive = false;

    	for (int i = 0; i < len; i++) {
			String attrName = attrs.getLocalName(i),
				   attrValue = attrs.getValue(i).trim();
    		if (attrName.equals(ID_ATTR)) {
    			id = attrValue;
    		}
    		else if (attrName.equals(VERSION_ATTR)) {
    			version = attrValue;
    		}
    		else if (attrName.equals(LABEL_ATTR)) {
    			name = translate(attrValue);
    		}
    		else if (attrName.equals(PROVIDER_NAME_ATTR)) {
    			vendor = translate(attrValue);
    		}
            else if (attrName.equals(PLUGIN_ATTR)) {
                brandingPlugin = attrValue;
            }
    		else if (attrName.equals(IMAGE_ATTR)) {
    			image = attrValue;
    		}
    		else if (attrName.equals(OS_ATTR)) {
    			os = attrValue;
    		}
    		else if (attrName.equals(ARCH_ATTR)) {
    			arch = attrValue;
    		}
    		else if (attrName.equals(WS_ATTR)) {
    			ws = attrValue;
    		}
    		else if (attrName.equals(NL_ATTR)) {
    			nl = attrValue;
    		}
    		else if (attrName.equals(COLOCATION_AFFINITY_ATTR)) {
    			colocationAffinity = attrValue;
    		}
    		else if (attrName.equals(PRIMARY_ATTR)) {
    			primary = parseBooleanAttr(attrName, attrValue);
    		}
            else if (attrName.equals(EXCLUSIVE_ATTR)) {
                exclusive = parseBooleanAttr(attrName, attrValue);
            }
    		else if (attrName.equals(APPLICATION_ATTR)) {
    			application = attrValue;
    		}
    		else { 
				unknownAttrError(attrName);
    		}
    	}
    	
    	// The id and version checks only report. If missingAttrError returns, the callback below
    	// still runs with null for the missing value.
    	if (id == null) {
			missingAttrError(ID_ATTR);
    	}
    	if (version == null) {
    		missingAttrError(VERSION_ATTR);
    	}
    	// Only label and provider-name have been translated. Every other value is passed trimmed
    	// but untranslated.
    	foundFeatureInfo(id, version, name, vendor, brandingPlugin, image, ws, os, nl, arch, 
    					 colocationAffinity, primary, application, exclusive);
    	// The state is pushed after the callback, so the feature's children go to inFeatureState
    	// and its end tag pops back to INITIAL.
    	stateStack.push(new Integer(IN_FEATURE));
   }

    /**
     * Processes &lt;includes&gt; element and calls <code>foundIncludesMember()</code> method.
     * @param attrs attribute list for this element
     */
    private void includesElement(Attributes attrs) {
    	int len = (attrs != null) ? attrs.getLength() : 0;
    	String version = null;
    	String componentID = null;
    	String name = null;
		// The search location defaults to "root" when the attribute is absent. It keeps that
		// default if the attribute holds an unaccepted value, which is reported.
		String search_location = SEARCH_ROOT;
		String ws = null, nl = null, os = null, arch = null;
		boolean optional = false;

		for (int i = 0; i < len; i++) {
			String attrName = attrs.getLocalName(i),
				   attrValue = attrs.getValue(i).trim();

			if(attrName.equals(ID_ATTR)) {
				componentID = attrValue;
			}
			else if(attrName.equals(VERSION_ATTR)) {
				version = attrValue;
			}
			else if(attrName.equals(NAME_ATTR)) {
				// Unlike the feature label, the name attribute is not translated.
				name = attrValue;
			}
			else if (attrName.equals(OPTIONAL_ATTR)) {
				optional = parseBooleanAttr(attrName, attrValue);
			}
			else if(attrName.equals(SEARCH_LOCATION_ATTR)) {
				// The value is compared case-insensitively but passed on as written. For example,
				// "Self" is accepted and handed to foundIncludesMember as "Self", not "self".
				if (attrValue.equalsIgnoreCase(SEARCH_ROOT) ||
					attrValue.equalsIgnoreCase(SEARCH_SELF) ||
					attrValue.equalsIgnoreCase(SEARCH_BOTH)) 
				{
					search_location = attrValue;
				}
				else {
					error(new SAXParseException(ComponentMessageBundle.FEATURE_PARSER_INVALID_VALUE.format(attrName, attrValue), getDocumentLocator()));
				}
			}
			else if(attrName.equals(WS_ATTR)) {
				ws = attrValue;
			}
			else if(attrName.equals(NL_ATTR)) {
				nl = attrValue;
			}
			else if(attrName.equals(OS_ATTR)) {
				os = attrValue;
			}
			else if(attrName.equals(ARCH_ATTR)) {
				arch = attrValue;
			}
			else {
				unknownAttrError(attrName);
			}
    	}

		if(componentID == null) {
			missingAttrError(ID_ATTR);
    	}
		if (version == null) {
			missingAttrError(VERSION_ATTR);
    	}
		// The callback runs even when id or version was reported missing, with null in that
		// position.
		foundIncludesMember(componentID, version, name, search_location, optional, ws, os, nl, arch); 
		// IN_INCLUDES is pushed so any child element is reported and the end tag pops back to
		// IN_FEATURE.
		stateStack.push(new Integer(IN_INCLUDES));
   }


    /**
	 * Processes &lt;description&gt; element. Calls <code>foundDescriptionURL</code> if 
	 * appropriate. Then moves parser state so that contents of element is appended 
	 * to text buffer. Calls <code>translate</code> on url attribute and on contents, and 
	 * calls <code>foundDescriptionText</code> at the end of the element.
     * @param attrs attribute list for this element
     */
    private void descriptionElement(Attributes attrs) {
    	int len = (attrs != null) ? attrs.getLength() : 0;
    	for (int i = 0; i < len; i++) {
			String attrName = attrs.getLocalName(i),
				   attrValue = attrs.getValue(i).trim();
    		if(attrName.equals(URL_ATTR)) {
				foundDescriptionURL(translate(attrValue));
    		}
    		else {
				unknownAttrError(attrName);
    		}
    	}
    	// The state is pushed and the buffer cleared before any character data of this element can
    	// arrive. Text is collected until the matching end tag.
    	stateStack.push(new Integer(IN_DESCRIPTION));
    	textBuffer.setLength(0);
    }
    
    /**
     * Processes &lt;copyright&gt; element. Calls <code>foundCopyrightURL</code> 
     * if appropriate. Then moves parser state so that contents of element is 
     * appended to text buffer. Calls <code>translate</code> on url attribute and 
     * on contents, and calls <code>foundCopyrightText</code> at the end of the element.
     * @param attrs attribute list for this element
     */
    private void copyrightElement(Attributes attrs) {
        int len = (attrs != null) ? attrs.getLength() : 0;
        for (int i = 0; i < len; i++) {
            String attrName = attrs.getLocalName(i);
            if (attrName.equals(URL_ATTR)) {
                // This value is not trimmed, unlike the description url.
                String uriStr = attrs.getValue(i);
                foundCopyrightURL(translate(uriStr));
            }
            else {
                unknownAttrError(attrName);
            }
        }
        stateStack.push(new Integer(IN_COPYRIGHT));
        textBuffer.setLength(0);
    }
    
    /**
     * Processes &lt;license&gt; element. Calls <code>foundLicenseURL</code> 
     * if appropriate. Then moves parser state so that contents of element is 
     * appended to text buffer. Calls <code>translate</code> on url attribute and on 
     * contents, and calls <code>foundLicenseText</code> at the end of the element.
     * @param attrs attribute list for this element
     */
    private void licenseElement(Attributes attrs) {
        int len = (attrs != null) ? attrs.getLength() : 0;
        for (int i = 0; i < len; i++) {
            String attrName = attrs.getLocalName(i);
            if (attrName.equals(URL_ATTR)) {
                String uriStr = attrs.getValue(i);
                foundLicenseURL(translate(uriStr));
            }
            else {
				unknownAttrError(attrName);
            }
        }
        stateStack.push(new Integer(IN_LICENSE));
        textBuffer.setLength(0);
    }

    /**
     * Processes &lt;plugin&gt; element and calls <code>foundMemberPlugin()</code> method.
     * @param attrs attribute list for this element
     */
    private void pluginElement(Attributes attrs) {
    	// attributes
    	int len = (attrs != null) ? attrs.getLength() : 0;
    	String version = null;
    	String componentID = null;
    	// Absent sizes stay 0. A value that does not parse as a long becomes -1, so 0 and -1 mean
    	// different things. For example, "2048" gives 2048, "12.5" gives -1, and "-5" is accepted
    	// as -5.
    	long downloadSize = 0, installSize = 0;
    	String os = null, ws = null, nl = null, arch = null;
    	boolean unpack = false, fragment = false;

    	for (int i = 0; i < len; i++) {
			String attrName = attrs.getLocalName(i),
				   attrValue = attrs.getValue(i).trim();

    		if(attrName.equals(ID_ATTR)) {
    			componentID = attrValue;
    		}
    		else if(attrName.equals(VERSION_ATTR)) {
    			version = attrValue;
    		}
    		else if(attrName.equals(DOWNLOAD_SIZE_ATTR)) {
				downloadSize = parseLongAttr(attrName, attrValue);
    		}
    		else if(attrName.equals(INSTALL_SIZE_ATTR)) {
    			installSize = parseLongAttr(attrName, attrValue);
    		}
    		else if(attrName.equals(FRAGMENT_ATTR)) {
    			fragment = parseBooleanAttr(attrName, attrValue);
    		}
    		else if(attrName.equals(UNPACK_ATTR)) {
    			unpack = parseBooleanAttr(attrName, attrValue);
    		}
    		else if(attrName.equals(WS_ATTR)) {
    			ws = attrValue;
    		}
    		else if(attrName.equals(NL_ATTR)) {
    			nl = attrValue;
    		}
    		else if(attrName.equals(OS_ATTR)) {
    			os = attrValue;
    		}
    		else if(attrName.equals(ARCH_ATTR)) {
    			arch = attrValue;
    		}
    		else {
				unknownAttrError(attrName);
    		}
    	}
    	
    	if (componentID == null) {
			missingAttrError(ID_ATTR);
    	}
    	if (version == null) {
			missingAttrError(VERSION_ATTR);
    	}
    	
    	foundMemberPlugin(componentID, version, downloadSize, installSize, 
    		ws, os, nl, arch, unpack, fragment);
		stateStack.push(new Integer(IN_PLUGIN));
    }
    
	/** 
	 * Processes &lt;import&gt; element and calls <code>foundDependency()</code> method.
	 * @param attrs atributes for this element
	 */
	private void importElement(Attributes attrs) {
		// id comes from either the feature or the plugin attribute, and isFeature records which
		// one. A missing id is reported under the feature attribute name.
		String id = null, match = null, version = null;
		int len = (attrs != null) ? attrs.getLength() : 0;
		boolean isFeature = false, patch = false;
		for (int i = 0; i < len; i++) {
			String attrName = attrs.getLocalName(i),
				   attrValue = attrs.getValue(i).trim();
			if (attrName.equals(FEATURE_ATTR)) {
			    // Only one of feature and plugin may be given. The first one read is kept and the
			    // second one is reported and ignored.
			    if(id != null) {
			        error(new SAXParseException(ComponentMessageBundle.FEATURE_PARSER_PLUGIN_AND_FEATURE_PRESENT.format(), getDocumentLocator()));
			    }
			    else {
			        isFeature = true;
			        id = attrValue;
			    }
			}
			else if (attrName.equals(PLUGIN_ATTR)) {
                if(id != null) {
                    error(new SAXParseException(ComponentMessageBundle.FEATURE_PARSER_PLUGIN_AND_FEATURE_PRESENT.format(), getDocumentLocator()));
                }
                else {
                    // Setting false again keeps the flag in step with whichever attribute supplied
                    // the id.
                    isFeature = false;
                    id = attrValue;
                }
			}
			else if (attrName.equals(VERSION_ATTR)) {
				version = attrValue;
			}
			else if (attrName.equals(MATCH_ATTR)) {
				match = attrValue;
			}
			else if (attrName.equals(PATCH_ATTR)) {
				patch = parseBooleanAttr(attrName, attrValue);
			}
			else {
				unknownAttrError(attrName);
			}
		}

		if (id == null) {
			missingAttrError(FEATURE_ATTR);
		}
		// For example, patch="true" on a plugin import, or with match="compatible", is reported
		// and passed on with patch false. patch="true" on a feature import with a version and no
		// match stays true.
		if (patch) {
			// a patch must import a feature with a version and, if a match
			// is given, it must be "perfect"; otherwise report it and drop the patch flag
			if (!isFeature || version == null || (match != null && !match.equalsIgnoreCase(MATCH_TYPE_PERFECT))) {
				error(new SAXParseException(ComponentMessageBundle.FEATURE_PARSER_INVALID_PATCH_USE.format(), getDocumentLocator()));
				patch = false;
			}
		}
		// match is passed as written. Apart from the patch check above, it is not compared with
		// the MATCH_TYPE values.
		foundDependency(id, isFeature, version, match, patch);
		stateStack.push(new Integer(IN_IMPORT));
	}
	  
    /**
     * Processes &lt;discovery&gt; element and calls <code>foundDiscoverySite()</code>.
     * @param attrs attribute list for this element
     */
    private void discoveryElement(Attributes attrs) {
    	int len = (attrs != null) ? attrs.getLength() : 0;
    	String type = null;
    	String label = null;
    	String url = null;
    	
    	for(int i=0; i < len; i++) {
    		String attrName = attrs.getLocalName(i),
    			   attrValue = attrs.getValue(i).trim();
    		if(attrName.equals(URL_ATTR)) {
    		    // Discovery and update sites have no required attributes. url, label and type stay
    		    // null when absent, and the callback still runs. All present values are
    		    // translated.
    		    url = translate(attrValue);
    		}
    		else if(attrName.equals(LABEL_ATTR)) {
    		    label = translate(attrValue);
    		}
    		else if(attrName.equals(TYPE_ATTR)) {
    		    type = translate(attrValue);
    		}
    		else {    			
    			unknownAttrError(attrName);
    		}
    	}
    	
    	foundDiscoverySite(type, url, label);
    	stateStack.push(new Integer(IN_DISCOVERY));
    }
    
    /**
     * Processes &lt;update&gt; element and calls <code>foundUpdateSite()</code>.
     * @param attrs attribute list for this element
     */
    private void updateElement(Attributes attrs) {
    	int len = (attrs != null) ? attrs.getLength() : 0;
    	String label = null;
    	String url = null;
    	
    	for(int i=0; i < len; i++) {
    		String attrName = attrs.getLocalName(i),
    			   attrValue = attrs.getValue(i).trim();
    		if(attrName.equals(URL_ATTR)) {
    		    url = translate(attrValue);
    		}
    		else if(attrName.equals(LABEL_ATTR)) {
    		    label = translate(attrValue);
    		}
    		else {    			
    			unknownAttrError(attrName);
    		}
    	}
    	
    	// The callback runs even with a null url. There is no missing-attribute check for update
    	// sites.
    	foundUpdateSite(url, label);
    	stateStack.push(new Integer(IN_UPDATE));
    }
    
    /**
     * Helper method to parse boolean values.
     */
    private boolean parseBooleanAttr(String attrName, String attrValue) {
		// Only "true" and "false" are accepted, in any letter case. For example, "TRUE" gives
		// true. "yes" or "1" is reported and read as false.
		if (attrValue.equalsIgnoreCase(Boolean.TRUE.toString()) ||
			attrValue.equalsIgnoreCase(Boolean.FALSE.toString())) 
		{ 
			return Boolean.valueOf(attrValue).booleanValue();
		}
		error(new SAXParseException(ComponentMessageBundle.FEATURE_PARSER_INVALID_VALUE.format(attrName, attrValue), getDocumentLocator()));
		return false;
    }
    
    // pass '-1' for size values that do not contain valid longs:
    private long parseLongAttr(String attrName, String attrValue) {
	    try {
		    // Long.parseLong also rejects values above Long.MAX_VALUE and surrounding text, so
		    // those take the -1 path. Values are already trimmed by the callers.
		    return Long.parseLong(attrValue);
		} catch (NumberFormatException e) {
			error(new SAXParseException(ComponentMessageBundle.FEATURE_PARSER_INVALID_VALUE.format(attrName, attrValue), getDocumentLocator()));
			return -1;
		}
    }
   
    /**
     * Forwards to <code>ResourceResolver.translate()</code> to do actual translation.
     * @param value key to translate.
     * @return translated value as returned by the <code>resourceResolver</code>; will always 
     * be <code>value</code> if no resource resolver was passed to <code>parse()</code>.
     */
    private String translate(String value) {
		// With no resolver the key is returned unchanged, so callbacks receive the raw attribute
		// or text value.
		if (resourceResolver == null) {
			return value;
		}
    	
        // Every lookup uses the same bundle name that was loaded in parse().
        return resourceResolver.translate(FEATURE_PROPERTIES_FILE, value);
    }
    
    /**
     * Every startElement pushes exactly one state, either in a handler or through unknownElement,
     * and every endElement pops exactly one. That keeps the top of the stack on the state of the
     * innermost open element. A new branch that pushes nothing, or pushes twice, throws off every
     * later dispatch. The stack is never cleared, so an instance parses one document only.
     */
    private Stack<Integer> stateStack = new java.util.Stack<Integer>();
    private StringBuffer textBuffer = new StringBuffer();
    private ResourceResolver resourceResolver;
}
