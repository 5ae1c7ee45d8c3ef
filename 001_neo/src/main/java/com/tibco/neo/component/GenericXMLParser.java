package com.tibco.neo.component;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.model.types.ComponentID;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
This base class provides functionality common to all parsers used to
parse documents used by the <i>generic</i> repository handler, such
as the component repository description document and component descriptor
documents.  These documents are written in XML.

*/
public abstract class GenericXMLParser extends DefaultHandler
   {
   /**
    * None of the three error callbacks throws: each records and lets the SAX parser go on. Since
    * hasErrors counts every recorded child, even a warning makes parse throw.
    */
   public void warning(SAXParseException ex)
      {
      Throwable causeEx = unwrapException(ex);

      addException(makeParserException(
                     ComponentMessageBundle.GENERIC_PARSER_PARSE_WARNING, causeEx.getMessage(),
                     causeEx.getCause()));
      }

   public void error(SAXParseException ex)
      {
      Throwable causeEx = unwrapException(ex);

      addException(makeParserException(
                     ComponentMessageBundle.GENERIC_PARSER_PARSE_ERROR_MSG, causeEx.getMessage(),
                     causeEx.getCause()));
      }

   public void fatalError(SAXParseException ex)
      {
      Throwable causeEx = unwrapException(ex);

      addException(makeParserException(
                     ComponentMessageBundle.GENERIC_PARSER_PARSE_FATAL_ERROR, causeEx.getMessage(),
                     causeEx.getCause()));
      }

   public void setDocumentLocator(Locator loc) { parserLocator = loc; }

   /**
   Parses a document using this parser.
   Parsing a document is done by parsing it with a SAX XML parser. This
   uses structured SAX callbacks to do the actual parsing. The actual
   parsing required for each document is done by subclasses.

   @param inputStream an <code>InputStream</code> which provides the input data for
   parsing the document
   @param docType    a short string describing the document type. This is used in
   error messages.
   */
   protected void parse(InputStream inputStream, String docType)
                     throws ContainingException
      {
      // Only the type and collected errors are reset; the document ID is left as it was.
      documentType = docType;
      exceptionRoot = null;

      XMLReader xmlReader;

      try
         {
         SAXParserFactory factory = SAXParserFactory.newInstance();
         // A parser that rejects any of these features fails here and is reported as a setup
         // error.
         factory.setNamespaceAware(true);
         // external entities and external DTDs are never fetched
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         SAXParser sp = factory.newSAXParser();
         xmlReader = sp.getXMLReader();
         }
      catch (Exception ex)
         {
         throw new ContainingException(
                     ComponentMessageBundle.GENERIC_PARSER_PARSE_SETUP_ERROR,
                     new Object[] {documentType}, ex);
         }

      xmlReader.setContentHandler(this);
      xmlReader.setErrorHandler(this);
      try
         {
         xmlReader.parse(new InputSource(inputStream));
         // The error callbacks never throw, so collected errors must be checked after a parse that
         // returned normally.
         if (hasErrors())
            throw exceptionRoot;
         }
      catch (SAXException ex)
         {
         // A fatal error is usually recorded through fatalError before the parser throws. The
         // collected errors then take precedence over the thrown exception.
         if (hasErrors())
            throw exceptionRoot;

         Throwable t = unwrapException(ex);
         if (documentID == null)
            throw new ContainingException(
                        ComponentMessageBundle.GENERIC_PARSER_PARSE_ERROR_1,
                        new Object[] {documentType}, t);
         else
            throw new ContainingException(
                        ComponentMessageBundle.GENERIC_PARSER_PARSE_ERROR_2,
                        new Object[] {documentType, documentID}, t);
         }
      catch (IOException ex)
         {
         if (documentID == null)
            throw new ContainingException(
                           ComponentMessageBundle.GENERIC_PARSER_READ_IO_ERROR_1,
                           new Object[] {documentType}, ex);
         else
            throw new ContainingException(
                           ComponentMessageBundle.GENERIC_PARSER_READ_IO_ERROR_2,
                           new Object[] {documentType, documentID}, ex);
         }
      }

   /**
   Returns the <code>Locator</code> used by this parser.  Callers of
   the document parsers can use this locator to obtain information on
   the position of parsing information within the document.

   @return the locator associated with the parser
   */
   protected Locator getDocumentLocator() { return parserLocator; }

   /**
   Sets the identity of the document being parsed.

   @param ci the identity of the document
   */
   protected void setDocumentID(ComponentID ci) { documentID = ci; }

   /**
   Returns the identity of the document being parsed.

   @return the identity of the document
   */
   protected ComponentID getDocumentID() { return documentID; }

   /**
    * No-op hooks; reporting unknown elements or attributes is up to subclasses.
    */
   protected void unknownElementError(String ltName) {}
   protected void unknownAttrError(String attrName) {}

   /**
   Generates an error message indicating that an expected attribute
   is not present in a document element.

   @param attrName the name of the missing attribute
   */
   protected void missingAttrError(String attrName)
      {
      // Reported with the locator's current position, so it must be called during parsing.
      error(new SAXParseException(ComponentMessageBundle.GENERIC_PARSER_MISSING_ATTR.format(attrName), parserLocator));
      }

   /**
   Generates an error message for the specified exception.

   @param ex the exception being reported.
   */
   protected void generalError(Exception ex)
      {
      // The empty message is replaced by ex's own message, because unwrapException returns ex.
      error(new SAXParseException("", parserLocator, ex));
      }

   /*
   * Take the part of the exception that we want and tack it into our
   * exception chain.
   */
   private void addException(Exception ex)
      {
      if (exceptionRoot == null)
         if (documentID == null)
            exceptionRoot = new ContainingException(ComponentMessageBundle.GENERIC_PARSER_PARSE_ERROR_1,
                                                    new Object[] {documentType});
         else
            exceptionRoot = new ContainingException(ComponentMessageBundle.GENERIC_PARSER_PARSE_ERROR_2,
                                                    new Object[] {documentType, documentID});

      if (ex instanceof ContainingException)
         exceptionRoot.addChildren(((ContainingException) ex).getChildren());
      else
         exceptionRoot.addChild(ex);
      }

   /**
    * A root with no children does not count as an error. This happens when an empty
    * ContainingException was passed to addException.
    */
   private boolean hasErrors()
      {
      if (exceptionRoot != null && exceptionRoot.getChildCount() > 0)
         return true;

      return false;
      }

   /*
   * Unwrap an exception thrown by an XMLReader.  For some reason the
   * real exception is sometimes encapsulated in a SAXException.  If so,
   * we strip away any SAX wrappers and return the original exception.
   */
   private Throwable unwrapException(SAXException ex)
      {
      Throwable t = ex;

      // Strips nested SAX wrappers down to the innermost embedded exception. A SAXException with
      // nothing embedded is returned as is.
      while (t instanceof SAXException && ((SAXException) t).getException() != null)
         t = ((SAXException) t).getException();
      return t;
      }

   /*
   * Creates a parser exception.
   */
   private BaseException makeParserException(BundleMessage wrapperMessage,
                                             String message, Throwable cause)
      {
      int lineNumber = parserLocator.getLineNumber();
      int columnNumber = parserLocator.getColumnNumber();
      String location;

      // -1 means the locator does not know the position, so the location text is left out or
      // reduced to the line only.
      if (lineNumber == -1)
         location = "";
      else if (columnNumber == -1)
         location = ComponentMessageBundle.GENERIC_PARSER_LINE_LOC.format(new Integer(lineNumber));
      else
         location = ComponentMessageBundle.GENERIC_PARSER_LINE_COL_LOC.format(new Integer(
                                                                                 lineNumber),
                                                                              new Integer(
                                                                                 columnNumber));
      return new BaseException(wrapperMessage, new Object[] {location, message}, cause);
      }

   private Locator parserLocator;
   private ContainingException exceptionRoot;
   private ComponentID documentID;
   private String documentType;
   }
