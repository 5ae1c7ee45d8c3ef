/*
 * Acts as SAX content and error handler for loading one resource. error and fatalError each record
 * a BaseException tagged with the parser position under a single ContainingException root, and
 * warnings are dropped. After parsing, load code calls hasErrors and uses getExceptionRoot as the
 * cause of the IOException it throws. The locator saved by setDocumentLocator is what gives
 * recorded errors their line and column.
 */
package com.tibco.neo.model.serialization;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.localized.BundleMessage;

import org.eclipse.emf.ecore.resource.Resource;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXEventHandler extends DefaultHandler
{
	private Locator parserLocator;

	private Resource resource;

	public SAXEventHandler( Resource resource)
	{
		super();

		this.resource = resource;
	}

	public Resource getResource()
	{
		return resource;
	}

	/**
	 * True once at least one error or fatal error has been recorded; warnings never count.
	 */
	public boolean hasErrors()
	{
		if (exceptionRoot.getChildCount() > 0)
		{
			return true;
		}

		return false;
	}

	public ContainingException getExceptionRoot()
	{
		return exceptionRoot;
	}

	@Override
	public void warning( SAXParseException exception)
	{
	}

	@Override
	public void error( SAXParseException exception)
	{
		Throwable causeEx = CustomResource.unwrapException( exception);
		exceptionRoot.addChild( makeParserException( SerializationMessageBundle.SAX_HANDLER_PARSE_ERROR_MSG, causeEx.getMessage(), causeEx.getCause()));
	}

	@Override
	public void fatalError( SAXParseException exception)
	{
		Throwable causeEx = CustomResource.unwrapException( exception);
		exceptionRoot.addChild( makeParserException( SerializationMessageBundle.SAX_HANDLER_PARSE_FATAL_ERROR, causeEx.getMessage(), causeEx.getCause()));
	}

	@Override
	public void setDocumentLocator( Locator parserLocator)
	{
		this.parserLocator = parserLocator;
	}

	public Locator getDocumentLocator()
	{
		return parserLocator;
	}

	private BaseException makeParserException( BundleMessage wrapperMessage, String message, Throwable cause)
	{
		int lineNumber = parserLocator == null ? 0 : parserLocator.getLineNumber();
		int columnNumber = parserLocator == null ? 0 : parserLocator.getColumnNumber();

		String location;

		// An unknown line drops the location entirely; a known line with an unknown column, such
		// as 12 and -1, gives the line-only form.
		if (lineNumber == -1)
		{
			location = "";
		}
		else if (columnNumber == -1)
		{
			location = SerializationMessageBundle.SAX_HANDLER_LINE_LOC.format( new Integer( lineNumber));
		}
		else
		{
			location = SerializationMessageBundle.SAX_HANDLER_LINE_COL_LOC.format( new Integer( lineNumber), new Integer( columnNumber));
		}

		return new BaseException( wrapperMessage, new Object[] { location, message}, cause);
	}

	/**
	 * Field initialisers run before the constructor body, so this root exists before any callback
	 * even though it is declared last.
	 */
	private ContainingException exceptionRoot = new ContainingException( SerializationMessageBundle.SAX_HANDLER_PARSE_ERROR);
}
