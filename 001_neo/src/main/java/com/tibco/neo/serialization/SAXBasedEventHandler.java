/*
 * Gathers the SAX errors and fatal errors reported for a resource into one ContainingException
 * tree. Each entry is a BaseException whose arguments are a location string and a message. The
 * location comes from the Locator the parser hands to setDocumentLocator, and the message and
 * cause come from XMLCompatibilityResource.unwrapException. Warnings are dropped. Once parsing
 * ends, callers ask hasErrors and read getExceptionRoot.
 */
package com.tibco.neo.serialization;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.localized.BundleMessage;

import org.eclipse.emf.ecore.resource.Resource;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is used as an XML resource SAX parser. It handles errors
 * and is able to report them as exceptions with embedded line and column
 * information.
 *
 * @see DefaultHandler
 */
@Deprecated
public class SAXBasedEventHandler extends DefaultHandler
{
    public SAXBasedEventHandler ( Resource resource )
    {
        this.resource = resource;
    }

    public Resource getResource()
    {
        return resource;
    }

    public boolean hasErrors()
    {
        // The root always exists, so errors are shown only by its children: this is true after one
        // or more error or fatalError calls.
        if ( exceptionRoot.getChildCount() > 0 )
        {
            return true;
        }
        return false;
    }

    public ContainingException getExceptionRoot()
    {
        return exceptionRoot;
    }

    /**
     * Warnings are discarded, so they never make hasErrors true.
     */
    public void warning( SAXParseException exception)
    {}

    public void error( SAXParseException exception)
    {
        // The message and cause come from the unwrapped exception, not from the SAXParseException
        // itself.
        Throwable causeEx = XMLCompatibilityResource.unwrapException( exception );
        exceptionRoot.addChild(  makeParserException(
                           SerializationMessageBundle.SAX_HANDLER_PARSE_ERROR_MSG,
                           causeEx.getMessage(),
                           causeEx.getCause() ) );
    }

    public void fatalError( SAXParseException exception)
    {
        Throwable causeEx = XMLCompatibilityResource.unwrapException( exception );
        exceptionRoot.addChild(  makeParserException(
                           SerializationMessageBundle.SAX_HANDLER_PARSE_FATAL_ERROR,
                           causeEx.getMessage(),
                           causeEx.getCause() ) );
    }

    public void setDocumentLocator (final Locator parserLocator)
    {
        this.parserLocator = parserLocator;
    }

    public Locator getDocumentLocator ()
    { return parserLocator; }

    private BaseException makeParserException(
                    BundleMessage wrapperMessage,
                    String message,
                    Throwable cause
                    )
    {
        final int lineNumber = (parserLocator == null) ? 0 : parserLocator.getLineNumber();
        final int columnNumber = (parserLocator == null) ? 0 : parserLocator.getColumnNumber();

        final String location;

        // The SAX Locator returns -1 when a position is unknown. An unknown line gives an empty
        // location whatever the column is.
        if (lineNumber == -1)
        {
            location = ""; // no location information
        }
        else
        {
            if (columnNumber == -1)
            {
                location = SerializationMessageBundle.SAX_HANDLER_LINE_LOC.format(new Integer(lineNumber));
            }
            else
            {
                location = SerializationMessageBundle.SAX_HANDLER_LINE_COL_LOC.format(new Integer(lineNumber), new Integer(columnNumber));
            }
        }
        // The wrapper message gets the location first and the parser message second.
        return new BaseException(
                    wrapperMessage,
                    new Object[] { location, message },
                    cause);
    }
    /**
     * The resource associated to that parser
     */
    private Resource resource;

    /**
     * The top of the tree of  exceptions cumulated while parsing the resource file.
     */
    private ContainingException exceptionRoot = new ContainingException(
                                                    SerializationMessageBundle.SAX_HANDLER_PARSE_ERROR);
    /** The parser locator */
    private Locator parserLocator;

}
