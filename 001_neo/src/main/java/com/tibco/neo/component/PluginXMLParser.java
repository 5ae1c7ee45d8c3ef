/*
 * Parses a plugin or fragment XML document with SAX callbacks into lists of extension-point and
 * extension descriptors, and can write such descriptors back out as plugin XML. A stack of state
 * values tracks element nesting: each handled start tag pushes a state and each end tag pops one,
 * so the top always reflects the innermost open element. Configuration elements also push onto two
 * parallel stacks (the element and its text buffer), which are popped together at the end tag. A
 * parse overload must run before the iterators are used; each parse resets all state and starts
 * fresh result lists.
 */
package com.tibco.neo.component;

import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.ExtensionPointID;
import com.tibco.neo.svar.escapehandlers.XMLEscapeHandler;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * This class performs plug-in XML parsing and extracts information concerning
 * the plug-in definition, extension points and extensions.
 * It creates descriptors for later use by a builder.
 */

public class PluginXMLParser extends GenericXMLParser
{
    // SAX parser state values
    private static final int INITIAL = 1;
    /**
     * States are compared only for equality and stored boxed on stateStack, so their values need
     * only be distinct.
     */
    private static final int IN_PLUGIN = 2;
    private static final int IN_EXTENSION = 5;
    private static final int IN_EXTENSION_POINT = 6;
    private static final int IN_CONFIGURATION_ELEMENT = 7;
    private static final int IN_IGNORED = 8;

    // plugin property file name
    private static final String PLUGIN_PROPERTIES_FILE = "plugin";

    // schema element names
    private static final String PLUGIN_ELEMENT = "plugin";
    /**
     * Either plugin or fragment is accepted as the document root and handled the same way.
     */
    private static final String FRAGMENT_ELEMENT = "fragment";
    /**
     * The requires and runtime elements are recognised only so that their contents can be skipped
     * without an error.
     */
    private static final String REQUIRES_ELEMENT = "requires";
    private static final String RUNTIME_ELEMENT = "runtime";
    private static final String EXTENSION_POINT_ELEMENT = "extension-point";
    private static final String EXTENSION_ELEMENT = "extension";

    // schema attributes names
    private static final String ID_ATTR = "id";
    /**
     * These three root attributes are accepted without error but their values are not stored.
     */
    private static final String VERSION_ATTR = "version";
    private static final String NAME_ATTR = "name";
    private static final String PROVIDER_NAME_ATTR = "provider-name";
    /**
     * Optional schema location for an extension point, copied untrimmed of meaning beyond
     * whitespace into the descriptor.
     */
    private static final String EXTENSION_POINT_SCHEMA_ATTR = "schema";
    /**
     * Names the extension point an extension targets; a value without a dot is resolved against
     * the document ID.
     */
    private static final String EXTENSION_TARGET_ATTR = "point";

    /**
     * Document type string handed to the base parser with the stream.
     */
    private static final String PLUGIN_XML_TYPE = "plugin.xml";

    /**
     * Escapes labels, attribute values and element text when writing, so the output parses back to the same values.
     */
    private static final XMLEscapeHandler XML = new XMLEscapeHandler();

    /**
     * Parse a plugin's XML declaration and add any descriptors
     * collected during parse to the list provided by the caller.
     *
     * @param inStream  Stream of bytes which contain XML text
     * @param resourceResolver  Object which controls resource bundles
     * @param defaultComponentID  The default ID to use for the plugin if none is defined explicitly.
     *
     * @exception ContainingException  If the parser fails to complete its task
     */

    public void parse(InputStream inStream, ResourceResolver resourceResolver, ComponentID defaultComponentID)
        throws ContainingException
    {
        // The plugin bundle is loaded before any callback runs so that translate calls during the
        // parse can resolve names and text; with a null resolver values are kept as written.
        if (resourceResolver != null)
                resourceResolver.loadResources(PLUGIN_PROPERTIES_FILE);

        this.resourceResolver = resourceResolver;
        // New lists per parse, so results of an earlier parse are not mixed in; iterators taken
        // earlier still walk the old lists.
        extensions = new ArrayList<ExtensionDescriptor>();
        extensionPoints = new ArrayList<PointDescriptor>();

        // Clearing and seeding INITIAL makes the root element dispatch to inInitialState and drops
        // entries left by a parse that stopped part way.
        stateStack.clear();
        stateStack.push(new Integer(INITIAL));
        configEltStack.clear();
        textBufferStack.clear();
        foundPlugin = false;

        // With no declarer, descriptors are built with a null owner and the document ID starts as
        // the default, replaced if the root has an id attribute.
        this.declarer = null;
        setDocumentID(defaultComponentID);

        super.parse(inStream, PLUGIN_XML_TYPE);
    }


    /**
     * Same reset as the other overload, but descriptors are owned by the given declarer and the
     * document ID comes from its component.
     */
    public void parse(InputStream inStream, ResourceResolver resourceResolver, ExtensionOwner declarer)
        throws ContainingException
    {
        if (resourceResolver != null)
                resourceResolver.loadResources(PLUGIN_PROPERTIES_FILE);

        this.resourceResolver = resourceResolver;
        extensions = new ArrayList<ExtensionDescriptor>();
        extensionPoints = new ArrayList<PointDescriptor>();

        stateStack.clear();
        stateStack.push(new Integer(INITIAL));
        configEltStack.clear();
        textBufferStack.clear();
        foundPlugin = false;

        this.declarer = declarer;
        // When declarer is null setDocumentID is not called here, so the document ID is whatever
        // the base parser already holds unless the root supplies an id.
        if (this.declarer != null)
            setDocumentID(this.declarer.getComponentID());

        super.parse(inStream, PLUGIN_XML_TYPE);
    }




    /**
     * Get an iterator over the collection of extensions
     * encountered during a parse.
     **/
    public Iterator<ExtensionDescriptor> extensionDescsIterator()
    {
        // Before any parse the list is null, so a shared empty list supplies the iterator.
        return (extensions == null ? EMPTY_EXTENSION_LIST.iterator() : extensions.iterator());
    }

    /**
     * Get an iterator over the collection of extension points
     * encountered during a parse.
     **/
    public Iterator<PointDescriptor> extensionPointDescsIterator()
    {
        return (extensionPoints == null ? EMPTY_EXTENSION_POINT_LIST.iterator() : extensionPoints.iterator());
    }


    /**
     * Serialize the extension registry to a string of XML.
     * @return plug-in XML string containing specified extensions and extension points
     **/
    public static String extensionRegistryToPluginXMLString(Iterator<PointDescriptor> pdIter, Iterator<ExtensionDescriptor> edIter)
    {
        try {
            StringWriter sw = new StringWriter();
            // Output is buffered into an in-memory string writer.
            BufferedWriter bw = new BufferedWriter(sw);
            writeExtensionRegistry(bw, pdIter, edIter);
            // The flush is required; without it characters still held by the BufferedWriter would
            // be missing from the returned string.
            bw.flush();
            return (sw.toString());
        } catch (IOException e) {
            // An IOException yields an empty string rather than a partial document.
            return "";
        }
    }



    /**
     * SAX Parser callback for processing character data.
     *
     * @param ch  Character array containing data filled by this callback.
     * @param start  Character offset of data within the above array.
     * @param length  Length of the data string
     */

    @Override
    public void characters(char[] ch, int start, int length)
    {
        // Text is kept only inside configuration elements; character data in any other state is
        // dropped.
        int state = stateStack.peek().intValue();

        // SAX may deliver one text run in several calls, so pieces are appended to the buffer of
        // the innermost open configuration element; text around child elements goes to the
        // parent's buffer.
        if (state == IN_CONFIGURATION_ELEMENT)
            textBufferStack.peek().append(ch, start, length);

    }


    /**
     * SAX Parser callback for processing start of an element.
     *
     * @param uri  URI of the element.
     * @param localName  local name of the element.
     * @param qName  qualified name of the element.
     * @param attrs  list of attributes associated with the element.
     */

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs)
    {
        switch (stateStack.peek().intValue())
        {
            case INITIAL:
                inInitialState(localName, attrs);
                break;

            case IN_PLUGIN:
                inPluginState(localName, attrs);
                break;

            case IN_EXTENSION_POINT:
                inExtensionPointState(localName);
                break;

            case IN_EXTENSION:
                inExtensionState(localName, attrs);
                break;

            case IN_CONFIGURATION_ELEMENT:
                inElementConfigState(localName, attrs);
                break;

            case IN_IGNORED:
                inIgnoredElementState();
                break;

            default:
                throw new IllegalStateException();
        }
    }


    /**
     * SAX Parser callback for processing end of an element.
     *
     * @param uri  URI of the element.
     * @param localName  local name of the element.
     * @param qName  qualified name of the element.
     */

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        // Every state except INITIAL belongs to an open element, so the matching end tag pops it.
        switch (stateStack.peek().intValue())
        {
            case IN_PLUGIN:
            case IN_IGNORED:
            case IN_EXTENSION:
            case IN_EXTENSION_POINT:
                // These states own no entry on the element or text stacks, so only the state is
                // popped.
                stateStack.pop();
                break;

            case IN_CONFIGURATION_ELEMENT:
            {
                // The three stacks are popped together because elementConfig pushed them together.
                stateStack.pop();
                ElementConfig elt = configEltStack.pop();
                StringBuffer buf = textBufferStack.pop();
                // Surrounding whitespace is trimmed, so text written as "  on  " with a newline is
                // stored as "on".
                String value = buf.toString().trim();
                elt.setValue(value);

                // Translate the value through the resource resolver, if any
                elt.setLocalValue(resourceResolver == null ? value: resourceResolver.translate(PLUGIN_PROPERTIES_FILE, value));
            }
            break;

        default:
            throw new IllegalStateException();
        }
    }


    // Local static function to serialize the XML for an registry contents
    private static void writeExtensionRegistry(BufferedWriter bw, Iterator<PointDescriptor> pdIter, Iterator<ExtensionDescriptor> edIter)
        throws IOException
    {
        // The root is written as a bare plugin element with no id, so a later parse of this output
        // keeps the default or declarer document ID.
        bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        bw.newLine();
        bw.write("<?eclipse version=\"3.0\"?>");
        bw.newLine();
        bw.write("<");
        bw.write(PLUGIN_ELEMENT);
        bw.write(">");
        bw.newLine();

        // All extension points are written before any extension, and both iterators are consumed.
        while (pdIter.hasNext())
        {
            PointDescriptor pd = pdIter.next();
            writePointDescriptor(bw, pd);
        }

        while (edIter.hasNext())
        {
            ExtensionDescriptor ed = edIter.next();
            writeExtensionDescriptor(bw, ed);
        }

        bw.write("</");
        bw.write(PLUGIN_ELEMENT);
        bw.write(">");
        bw.newLine();
    }


    // Local static function to serialize the XML for a point descriptor.
    private static void writePointDescriptor(BufferedWriter bw, PointDescriptor pd)
        throws IOException
    {
        bw.write("    <");
        bw.write(EXTENSION_POINT_ELEMENT);
        bw.write(" ");
        bw.write(ID_ATTR);
        bw.write("=\"");
        // The point ID is written through toString without escaping; only label and schema are
        // escaped.
        bw.write(pd.getPointID().toString());
        bw.write("\"");

        // Empty labels are omitted, and PointDescriptor labels default to the empty string, so an
        // unset label writes no name attribute.
        if (pd.getLabel() != null && pd.getLabel().length() > 0)
        {
            bw.write(" ");
            bw.write(NAME_ATTR);
            bw.write("=\"");
            bw.write(XML.escape(pd.getLabel()));
            bw.write("\"");
        }

        if (pd.getSchemaURI() != null && pd.getSchemaURI().length() > 0)
        {
            bw.write(" ");
            bw.write(EXTENSION_POINT_SCHEMA_ATTR);
            bw.write("=\"");
            bw.write(XML.escape(pd.getSchemaURI()));
            bw.write("\"");
        }

        bw.write("/>");
        bw.newLine();
    }


    // Local static function to serialize the XML for an extension descriptor.
    private static void writeExtensionDescriptor(BufferedWriter bw, ExtensionDescriptor ed)
        throws IOException
    {
        bw.write("    <");
        bw.write(EXTENSION_ELEMENT);
        bw.write(" ");
        bw.write(EXTENSION_TARGET_ATTR);
        bw.write("=\"");
        bw.write(ed.getPointID().toString());
        bw.write("\"");

        if (ed.getLabel() != null && ed.getLabel().length() > 0)
        {
            bw.write(" ");
            bw.write(NAME_ATTR);
            bw.write("=\"");
            bw.write(XML.escape(ed.getLabel()));
            bw.write("\"");
        }

        // The id attribute is written only when the extension has an ID.
        if (ed.getExtensionID() != null)
        {
            bw.write(" ");
            bw.write(ID_ATTR);
            bw.write("=\"");
            bw.write(ed.getExtensionID().toString());
            bw.write("\"");
        }

        bw.write(">");
        bw.newLine();

        // Process all config elements under this extension.
        Iterator<ElementConfig> eltIter = ed.getConfigRootsIterator();

        // Configuration roots are indented eight spaces; each nested level adds four more in
        // writeElementConfig.
        while (eltIter.hasNext())
            writeElementConfig(bw, "        ", eltIter.next());


        bw.write("    </");
        bw.write(EXTENSION_ELEMENT);
        bw.write(">");
        bw.newLine();
    }


    // Local static function to serialize the XML for an extension-specific element.
    private static void writeElementConfig(BufferedWriter bw, String indent, ElementConfig elementConfig)
        throws IOException
    {
        // Writes one element and recurses into its children, each child one level deeper.
        Iterator<ElementConfig> eltIter = elementConfig.getChildIterator();
        String eltValue = elementConfig.getValue();

        bw.write(indent);
        bw.write("<");
        bw.write(elementConfig.getName());

        // Process all attributes.
        Iterator<String> attrIter = elementConfig.getAttributeNameIterator();
        while (attrIter.hasNext())
        {
            String attrName = attrIter.next();
            bw.write(" ");
            bw.write(attrName);
            bw.write("=\"");
            bw.write(XML.escape(elementConfig.getAttributeValue(attrName)));
            bw.write("\"");
        }

        // An element with neither text nor children is self-closed, for example an element foo
        // with attribute a="1" becomes foo a="1" followed by /> on one line.
        if ((eltValue != null && eltValue.length() > 0) || eltIter.hasNext())
        {
            bw.write(">");

            // Text goes on its own line indented four beyond the tag; the added whitespace is
            // trimmed again on parse, so the value reads back the same.
            if (eltValue != null && eltValue.length() > 0)
            {
                bw.newLine();
                bw.write(indent);
                bw.write("    ");
                bw.write(XML.escape(eltValue));
            }

            // Children start on a new line after the opening tag or the text line; each child call
            // ends its own line.
            if (eltIter.hasNext())
            {
                bw.newLine();

                while (eltIter.hasNext())
                    writeElementConfig(bw, indent + "    ", eltIter.next());
            }
            else
                bw.newLine();

            bw.write(indent);
            bw.write("</");
            bw.write(elementConfig.getName());
            bw.write(">");
        }
        else
            bw.write("/>");

        bw.newLine();
    }


    //
    // SAX parser state processing functions.
    //

    private void inInitialState(String localName, Attributes attrs)
    {
        // Any other root puts the whole document into the ignored state and reports the element as
        // unknown.
        if (localName.equals(PLUGIN_ELEMENT) || localName.equals(FRAGMENT_ELEMENT))
            pluginElement(attrs);
        else
            unknownElement(localName);
    }


    private void inPluginState(String localName, Attributes attrs)
    {
        // requires and runtime push the ignored state directly, skipping their contents without
        // reporting an error.
        if (localName.equals(REQUIRES_ELEMENT))
            stateStack.push(new Integer(IN_IGNORED));
        else if (localName.equals(EXTENSION_POINT_ELEMENT))
            extensionPointElement(attrs);
        else if (localName.equals(EXTENSION_ELEMENT))
            extensionElement(attrs);
        else if (localName.equals(RUNTIME_ELEMENT))
            stateStack.push(new Integer(IN_IGNORED));
        else
            unknownElement(localName);
    }


    /**
     * An extension point may not contain elements; any child is reported and ignored.
     */
    private void inExtensionPointState(String localName)
    {
        unknownElement(localName);
    }


    /**
     * The open extension is the last one added, because extensionElement appends before pushing
     * IN_EXTENSION.
     */
    private void inExtensionState(String localName, Attributes attrs)
    {
        elementConfig(localName, extensions.get(extensions.size() - 1), attrs);
    }


    private void inElementConfigState(String localName, Attributes attrs)
    {
        elementConfig(localName, configEltStack.peek(), attrs);
    }


    /**
     * Descendants of an ignored element are skipped silently, but each still pushes a state so its
     * end tag has one to pop.
     */
    private void inIgnoredElementState()
    {
        stateStack.push(new Integer(IN_IGNORED));
    }


    private void unknownElement(String localName)
    {
        // The state is pushed so the element's end tag finds a matching entry to pop.
        stateStack.push(new Integer(IN_IGNORED));
        unknownElementError(localName);
    }


    //
    // SAX processing utility functions.
    //

    private void pluginElement(Attributes attrs)
    {
        // A null attribute list is treated as having no attributes.
        int len = (attrs != null ? attrs.getLength() : 0);

        // A repeated root is reported and no state is pushed for it.
        if(foundPlugin) {
            error(new SAXParseException(ComponentMessageBundle.PLUGIN_PARSER_INVALID_PLUGIN.format(), getDocumentLocator()));
            return;
        }

        foundPlugin = true;

        for (int i = 0; i < len; i++)
        {
            String attrName = attrs.getLocalName(i);
            // Root attribute values are trimmed before use.
            String attrValue = attrs.getValue(i).trim();

            if (attrName.equals(ID_ATTR))
            {
                try
                {
                    // A valid id replaces the document ID, which later unqualified extension point
                    // targets are resolved against.
                    setDocumentID(new ComponentID(attrValue));
                }
                catch (IllegalArgumentException e)
                {
                    error(new SAXParseException(ComponentMessageBundle.PLUGIN_PARSER_INVALID_COMPONENT_ID.format(attrValue), getDocumentLocator()));
                }
            }
            else if (!attrName.equals(VERSION_ATTR) &&
                     !attrName.equals(NAME_ATTR) &&
                     !attrName.equals(PROVIDER_NAME_ATTR))
                unknownAttrError(attrName);
        }

        stateStack.push(new Integer(IN_PLUGIN));
    }


    private void extensionPointElement(Attributes attrs)
    {
        // The descriptor takes its component ID from the declarer, which is null when no declarer
        // was given.
        PointDescriptor epDesc = new PointDescriptor(declarer);
        int len = (attrs != null ? attrs.getLength() : 0);

        boolean invalidID = false;

        for (int i = 0; i < len; i++)
        {
            String attrName = attrs.getLocalName(i);
            String attrValue = attrs.getValue(i).trim();

            if (attrName.equals(NAME_ATTR))
                epDesc.setLabel(resourceResolver == null ? attrValue : resourceResolver.translate(PLUGIN_PROPERTIES_FILE, attrValue));
            else if (attrName.equals(ID_ATTR))
            {
                // An id without a dot is local and is qualified with the descriptor's component
                // ID, not the document ID; an id with a dot is parsed as a full extension point
                // ID.
                if (attrValue.lastIndexOf('.') == -1)
                {
                    try
                    {
                        epDesc.setPointID(attrValue);
                    }
                    catch (IllegalArgumentException e)
                    {
                        error(new SAXParseException(ComponentMessageBundle.PLUGIN_PARSER_INVALID_EXTENSION_ID.format(attrValue), getDocumentLocator()));
                        // Recording the failure stops a second, missing-attribute error for the
                        // same element.
                        invalidID = true;
                    }
                }
                else
                {
                    try
                    {
                        ExtensionPointID epID =
                            new ExtensionPointID(attrValue);
                        epDesc.setPointID(epID);
                    }
                    catch (IllegalArgumentException e)
                    {
                        error(new SAXParseException(ComponentMessageBundle.PLUGIN_PARSER_INVALID_EXTENSION_ID.format(attrValue), getDocumentLocator()));
                        invalidID = true;
                    }
                }
            }
            else if (attrName.equals(EXTENSION_POINT_SCHEMA_ATTR))
                epDesc.setSchemaURI(attrValue);
            else
                unknownAttrError(attrName);
         }

        // Only a point with an ID is recorded; otherwise its element is ignored.
        if (epDesc.getPointID() != null)
        {
            extensionPoints.add(epDesc);
            stateStack.push(new Integer(IN_EXTENSION_POINT));
        }
        else
        {
            // A missing id is reported only when no invalid id was already reported.
            if (!invalidID && epDesc.getPointID() == null)
                missingAttrError(ID_ATTR);
            stateStack.push(new Integer(IN_IGNORED));
        }
    }


    private void extensionElement(Attributes attrs)
    {
        // The descriptor is owned by the declarer given to parse, possibly null.
        ExtensionDescriptor exDesc = new ExtensionDescriptor(declarer);
        int len = (attrs != null ? attrs.getLength() : 0);

        boolean isInvalidID = false;

        for (int i = 0; i < len; i++)
        {
            String attrName = attrs.getLocalName(i);
            String attrValue = attrs.getValue(i).trim();

            if (attrName.equals(NAME_ATTR))
                exDesc.setLabel(resourceResolver == null ? attrValue : resourceResolver.translate(PLUGIN_PROPERTIES_FILE, attrValue));
            else if (attrName.equals(ID_ATTR))
            {
                try {
                    // An invalid extension id is reported, but the extension is still kept if it
                    // has a target point.
                    exDesc.setExtensionID(attrValue);
                }
                catch (IllegalArgumentException e)
                {
                    error(new SAXParseException(ComponentMessageBundle.PLUGIN_PARSER_INVALID_EXTENSION_ID.format(attrValue), getDocumentLocator()));
                }
            }
            else if (attrName.equals(EXTENSION_TARGET_ATTR))
            {
                // A point without a dot is qualified with the current document ID, which is the
                // root id if one was valid, else the default or declarer ID.
                if (attrValue.lastIndexOf('.') == -1)
                {
                    try {
                        ExtensionPointID epID =
                            new ExtensionPointID(getDocumentID(), attrValue);
                        exDesc.setPointID(epID);
                    }
                    catch (IllegalArgumentException e)
                    {
                        error(new SAXParseException(ComponentMessageBundle.PLUGIN_PARSER_INVALID_EXTENSION_ID.format(attrValue), getDocumentLocator()));
                        isInvalidID = true;
                    }
                }
                else
                {
                    try {
                        ExtensionPointID epID =
                            new ExtensionPointID(attrValue);
                        exDesc.setPointID(epID);
                    }
                    catch (IllegalArgumentException e)
                    {
                        // isInvalidID is not set in this branch, so a failed qualified point also
                        // yields the missing-attribute error below.
                        error(new SAXParseException(ComponentMessageBundle.PLUGIN_PARSER_INVALID_EXTENSION_ID.format(attrValue), getDocumentLocator()));
                    }
                }
            }
            else
                unknownAttrError(attrName);
         }

	// A missing point attribute is reported. Without a usable point ID the extension's subtree is ignored.
	if (exDesc.getPointID() == null)
        {
            if (!isInvalidID)
                missingAttrError(EXTENSION_TARGET_ATTR);
            stateStack.push(new Integer(IN_IGNORED));
        }
        else
        {
            // Appending before pushing IN_EXTENSION lets inExtensionState and elementConfig find
            // this extension as the last list entry.
            extensions.add(exDesc);
            stateStack.push(new Integer(IN_EXTENSION));
        }

     }


    private void elementConfig(String localName, Object parent, Attributes attrs)
    {
        // Every configuration element belongs to the last added extension; an extension without a
        // point is never added and its subtree is ignored, so no configuration is created for it.
        ElementConfig elt = new ElementConfig(extensions.get(extensions.size() - 1), localName);

        // The parent is the extension for a top-level element and the enclosing element below
        // that; anything else throws.
        if (parent instanceof ExtensionDescriptor)
            ((ExtensionDescriptor)parent).addConfigRoot(elt);
        else if (parent instanceof ElementConfig)
            ((ElementConfig)parent).addChild(elt);
	else
	    throw new IllegalArgumentException(parent.getClass().getName());

        int len = (attrs != null ? attrs.getLength() : 0);

        for (int i = 0; i < len; i++)
        {
            // Configuration attribute values are not trimmed, unlike descriptor attributes; both
            // the raw and the translated value are stored.
            String attrValue = attrs.getValue(i);
            elt.addAttribute(attrs.getLocalName(i), attrValue, resourceResolver == null ? attrValue : resourceResolver.translate(PLUGIN_PROPERTIES_FILE, attrValue));
        }

        // The three pushes must stay together; endElement pops all three for this element.
        stateStack.push(new Integer(IN_CONFIGURATION_ELEMENT));
        configEltStack.push(elt);
        textBufferStack.push(new StringBuffer());
    }

    /**
     * Shared empty lists back the iterators when no parse has run.
     */
    private static final List<ExtensionDescriptor> EMPTY_EXTENSION_LIST = new ArrayList<ExtensionDescriptor>(0);
    private static final List<PointDescriptor> EMPTY_EXTENSION_POINT_LIST = new ArrayList<PointDescriptor>(0);

    /**
     * Kept for translating names, attributes and text during the callbacks of the current parse.
     */
    private ResourceResolver resourceResolver;
    /**
     * Bottom entry is INITIAL after a reset; the top selects how the next start tag is handled.
     */
    private Stack<Integer> stateStack = new Stack<Integer>();
    /**
     * This stack and the text buffer stack always have the same depth, one entry per open
     * configuration element.
     */
    private Stack<ElementConfig> configEltStack = new Stack<ElementConfig>();
    private Stack<StringBuffer> textBufferStack = new Stack<StringBuffer>();
    /**
     * Set once the root element is handled, to detect a second root.
     */
    private boolean foundPlugin;
    /**
     * Extensions in document order; callbacks rely on the last entry being the open extension.
     */
    private List<ExtensionDescriptor> extensions;
    private List<PointDescriptor> extensionPoints;
    /**
     * Owner given to every descriptor created during the current parse.
     */
    private ExtensionOwner declarer;
}
