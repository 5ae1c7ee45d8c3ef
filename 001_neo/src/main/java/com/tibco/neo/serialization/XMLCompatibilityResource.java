/*
 * Gives EMF resources an XML load and save path. Saving creates an empty namespace-aware DOM
 * document, lets subclasses fill it through initDOMTree, and writes it with one static
 * Transformer, set up once for indented UTF-8 XML. Loading is chosen by getEventHandler: null
 * means a DOM parse whose root element goes to parseDOMTree, otherwise a SAX parse that streams
 * events into the handler. Both load paths report failures as IOException with the read-error
 * message. The cause is the handler's recorded root error if it has one, else the unwrapped SAX
 * exception. The transformer is shared by every instance, so each save locks it while writing.
 */
package com.tibco.neo.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This class is a basic implementation for EMF Resource subclasses that
 * need to be based on an XML serialization of the model's instance data.
 */
@Deprecated
public abstract class XMLCompatibilityResource extends ResourceImpl
{
    /**
     * Shared transformer used to write DOM trees as indented UTF-8 XML.
     */
    private static Transformer transformer;

    /**
     * Runs once when the class loads. Any failure becomes a RuntimeException, so the class cannot
     * initialize and no subclass resource can be created.
     */
    static
    {
        try
        {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();

            // The no-argument form gives an identity transform, which copies the DOM tree
            // unchanged to the output stream.
            transformer = transformerFactory.newTransformer();
            
            transformer.setOutputProperty
                (OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
            transformer.setOutputProperty
                (OutputKeys.INDENT, "yes"); //$NON-NLS-1$
            transformer.setOutputProperty
                (OutputKeys.METHOD, "xml"); //$NON-NLS-1$
        }
        catch (Exception e)
        {
            throw new RuntimeException
                (SerializationMessageBundle.XML_COMPATIBILITY_RESOURCE_TRANSFORM_FACTORY_ERROR.format(), e);
        }
    }
    
    /**
     * Constructs a resource instance with no URI.
     */
    public XMLCompatibilityResource()
    {
        super();
    }
    
    /**
     * Constructs a resource instance for the URI.
     * @param uri
     */
    public XMLCompatibilityResource(URI uri)
    {
        super(uri);
    }
    
    /**
     * Writes the document to the given {@link OutputStream}.
     */
    @Override
    protected void doSave(OutputStream outputStream, Map options) throws IOException
    {
        DocumentBuilder docBuilder;

        try
        {
            // A new factory and builder are made on each save, so concurrent saves share no
            // builder state.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            docBuilder = factory.newDocumentBuilder();
        }
        catch (Exception e)
        {
            IOException ioException = new IOException(SerializationMessageBundle.XML_COMPATIBILITY_RESOURCE_WRITE_ERROR.format());
            ioException.initCause(e);
            throw ioException;
        }

        // The document starts empty; with the default no-op initDOMTree it has no root element
        // when it is written.
        Document doc = docBuilder.newDocument();
        initDOMTree(doc);

        DOMSource input = new DOMSource(doc);
        StreamResult output  = new StreamResult(outputStream);
        try
        {
            // Transformer instances are not thread-safe, and this one is static, so saves from
            // different resources take turns here.
            synchronized (transformer)
            {
                transformer.transform(input, output);
            }
        }
        catch (Exception e)
        {
            // A TransformerException that wraps an IOException from the stream is unwrapped, so
            // the caller sees the real I/O failure. Any other failure is wrapped with the
            // write-error message.
            Throwable cause = e.getCause();
            if (cause instanceof IOException)
            {
                throw (IOException)cause;
            }
            else
            {
                IOException ioException = new IOException(SerializationMessageBundle.XML_COMPATIBILITY_RESOURCE_WRITE_ERROR.format());
                ioException.initCause(e);
                throw ioException;
            }
        }
    }
    
    /**
     * Creates the doc tree.
     * @param doc
     */
    protected void initDOMTree(Document doc)
    {
        // Do nothing.
    }
    
    /**
     * Returns the event handler.
     * @return the event handler
     */
    protected abstract SAXBasedEventHandler getEventHandler();
    
    /**
     * Parses the doc tree.
     * @param node
     * @param errorHandler
     */
    protected void parseDOMTree(Node node, ErrorHandler errorHandler)
    {
        // Do nothing.
    }
    
    /**
     * Implements the basic load routine, dispatching to 
     * the appropriate helper based on the getEventHandler 
     * implementation.
     */
    @Override
    protected void doLoad(InputStream inputStream, Map options) throws IOException
    {
        // The handler returned here decides the load strategy: null means DOM, anything else means
        // SAX events fed to that handler.
        SAXBasedEventHandler eventHandler = getEventHandler();
        
        if (eventHandler == null)
        {
            doDOMParse(inputStream, options);
        }
        else
        {
            doSAXParse(inputStream, options, eventHandler);
        }
    }
    
    /**
     * Performs a DOM-based load.
     */
    protected void doDOMParse(InputStream inputStream, Map options) throws IOException
    {
        // The handler is used here only to collect parse errors; its hasErrors and
        // getExceptionRoot are read after parsing to pick the cause.
        SAXBasedEventHandler errorHandler = new SAXBasedEventHandler(this);
        DocumentBuilder docBuilder;

        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            
            factory.setNamespaceAware(true);
            // Do not resolve external entities from the loaded document.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            docBuilder = factory.newDocumentBuilder();
        }
        catch (Exception e)
        {
            IOException ioException = new IOException(SerializationMessageBundle.XML_COMPATIBILITY_RESOURCE_READ_ERROR.format());
            ioException.initCause(e);
            throw ioException;
        }

        try
        {            
            docBuilder.setErrorHandler(errorHandler);

            InputSource source = new InputSource(inputStream);
            // When the resource has a URI, it becomes both the public and system id, so parser
            // messages and relative system references refer to the resource's location.
            URI resURI = getURI();
            if(resURI!= null)
            {
                String uriStr = resURI.toString();
                source.setPublicId(uriStr);
                source.setSystemId(uriStr);
            }
            
            // The DOM tree is passed to parseDOMTree and not kept; with the default no-op
            // override, the parsed content is dropped.
            parseDOMTree (docBuilder.parse(source).getDocumentElement(), errorHandler);
            
            // Errors the handler recorded without throwing are turned into a SAXException with an
            // empty message, so a single catch builds the IOException.
            if (errorHandler.hasErrors())
            {
                throw new SAXException(""); //$NON-NLS-1$
            }
        }
        catch (SAXException e)
        {
            IOException ioException = new IOException(SerializationMessageBundle.XML_COMPATIBILITY_RESOURCE_READ_ERROR.format());
            // The handler's recorded root error is preferred over the thrown exception, since the
            // thrown one may be the empty placeholder from the check above.
            if (errorHandler.hasErrors()) {
                ioException.initCause(errorHandler.getExceptionRoot());
            } else {
                ioException.initCause(unwrapException(e));
            }
            throw ioException;
        }
    }

    /**
     * This loads the content of the contents using the given input stream and options.
     * @param inputStream
     * @param options
     * @param eventHandler
     * @exception IOException
     */
    protected void doSAXParse(InputStream inputStream, Map options, SAXBasedEventHandler eventHandler) throws IOException
    {
        XMLReader xmlReader;

        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            // Do not resolve external entities from the loaded document.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            SAXParser parser = factory.newSAXParser();

            xmlReader = parser.getXMLReader();

        }
        catch (Exception e)
        {
            IOException ioException = new IOException(SerializationMessageBundle.XML_COMPATIBILITY_RESOURCE_READ_ERROR.format());
            ioException.initCause(e);
            throw ioException;
        }

        try
        {
            xmlReader.setContentHandler(eventHandler);
            xmlReader.setErrorHandler(eventHandler);
    
            // An optional options entry holds a map of parser property names to values. Its keys
            // must be Strings, or a ClassCastException escapes uncaught. An unrecognized name
            // raises a SAXException subclass, which is reported below as a read error.
            Map propertyMap = (Map)(options == null ? null : options.get("PARSER_PROPERTIES")); //$NON-NLS-1$
            if (propertyMap != null)
            {
                for (Iterator i = propertyMap.entrySet().iterator(); i.hasNext(); )
                {
                    Map.Entry ent = (Map.Entry)i.next();
                    xmlReader.setProperty((String)ent.getKey(), ent.getValue());
                }
            }
    
            // Features are applied after properties, and each value is cast to Boolean and
            // unboxed. A non-Boolean value throws ClassCastException, and a null value throws
            // NullPointerException. Neither is caught here.
            Map featureMap = (Map)(options == null ? null : options.get("PARSER_FEATURES")); //$NON-NLS-1$
            if (featureMap != null)
            {
                for (Iterator i = featureMap.entrySet().iterator(); i.hasNext(); )
                {
                    Map.Entry ent = (Map.Entry)i.next();
                    xmlReader.setFeature((String)ent.getKey(), (Boolean)ent.getValue());
                }
            }
 
            InputSource source = new InputSource(inputStream);
            URI resURI = getURI();
            if(resURI!= null)
            {
                String uriStr = resURI.toString();
                source.setPublicId(uriStr);
                source.setSystemId(uriStr);
            }
            // Parsing drives the handler's content callbacks; errors it only records, rather than
            // throws, are checked right after.
            xmlReader.parse(source);   
            
            if (eventHandler.hasErrors())
            {
                throw new SAXException(""); //$NON-NLS-1$
            }
            
        }
        catch (SAXException e)
        {
            IOException ioException = new IOException(SerializationMessageBundle.XML_COMPATIBILITY_RESOURCE_READ_ERROR.format());
            if (eventHandler.hasErrors()) {
                ioException.initCause(eventHandler.getExceptionRoot());
            } else {
                ioException.initCause(unwrapException(e));
            }
            throw ioException;
        }
    }
    
    
    
    /**
     * Follows the chain of wrapped exceptions through nested SAXExceptions. For example, a
     * SAXException wrapping a SAXException that wraps an IOException returns the IOException. A
     * SAXException with no wrapped exception returns itself.
     */
    static Throwable unwrapException(SAXException ex) {
        Throwable t = ex;
        while (t instanceof SAXException && ((SAXException)t).getException() != null) {
           t = ((SAXException)t).getException();
        }
        return t;
    }
}
