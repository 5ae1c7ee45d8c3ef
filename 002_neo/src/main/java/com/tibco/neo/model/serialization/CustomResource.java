/*
 * Loads and saves EMF resources as XML. To save, a subclass fills an empty DOM document in
 * initDOMTree, and one shared static Transformer writes it out. To load, getEventHandler picks the
 * path: a handler means SAX parsing driven by that handler, and null means DOM parsing handed to
 * parseDOMTree. In both load paths, parser errors collect in a SAXEventHandler and come back as an
 * IOException whose cause is the collected error tree. On the SAX path, the input is first
 * decrypted when the options carry all five ENCRYPTION_OPTION_KEY entries.
 */
package com.tibco.neo.model.serialization;

import com.tibco.bw.encryptor.EncryptionConfigBuilder;
import com.tibco.bw.encryptor.EncryptorService;
import com.tibco.bw.encryptor.impl.DefaultEncryptorService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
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
 * Both hooks, initDOMTree for saving and parseDOMTree for DOM loading, do nothing by default, so a
 * subclass that overrides neither writes a document with no elements and reads nothing from a
 * parsed tree.
 */
public abstract class CustomResource extends ResourceImpl
{
	/**
	 * The load options map is looked up with these enum constants themselves, not with their names
	 * as strings, so callers must use the constants as keys to trigger decryption.
	 */
	public enum ENCRYPTION_OPTION_KEY
	{
		KEYSTORE_PATH,
		KEYSTORE_TYPE,
		ALIAS,
		PASSWORD,
		PRIVATE_KEY
	}

	public CustomResource()
	{
		super();
	}

	/**
	 * The URI becomes the public and system id of the input source on both load paths.
	 */
	public CustomResource( URI uri)
	{
		super( uri);
	}

	/**
	 * The options map is not read here; the output is always indented UTF-8 XML as set up in the
	 * static initializer.
	 */
	@Override
	protected void doSave( OutputStream outputStream, Map options) throws IOException
	{
		DocumentBuilder docBuilder;

		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			factory.setNamespaceAware( true);
			docBuilder = factory.newDocumentBuilder();
		}
		catch (Exception e)
		{
			// Builder setup failures are reported as IOException with the original kept as cause,
			// so callers of save see a single exception type.
			IOException ioException = new IOException( SerializationMessageBundle.XML_COMPATIBILITY_RESOURCE_WRITE_ERROR.format());

			ioException.initCause( e);

			throw ioException;
		}

		Document doc = docBuilder.newDocument();

		initDOMTree( doc);

		DOMSource input = new DOMSource( doc);
		StreamResult output = new StreamResult( outputStream);

		try
		{
			// Every resource shares this one Transformer, and a Transformer must not be used by
			// two threads at once, so concurrent saves take turns here.
			synchronized (transformer)
			{
				transformer.transform( input, output);
			}
		}
		catch (Exception e)
		{
			// When the transform failed because the output stream threw an IOException, that
			// exception is rethrown unchanged so the real I/O failure reaches the caller.
			Throwable cause = e.getCause();

			if (cause instanceof IOException)
			{
				throw (IOException) cause;
			}

			IOException ioException = new IOException( SerializationMessageBundle.XML_COMPATIBILITY_RESOURCE_WRITE_ERROR.format());

			ioException.initCause( e);

			throw ioException;
		}
	}

	/**
	 * Initialize DOM Tree <code>doc</code>. By default, this method does nothing and is reserved for subclasses.
	 * @param doc DOM Document object
	 */
	protected void initDOMTree( Document doc)
	{
	}

	/**
	 * Return SAXEventHandler object. It should be overridden by the subclasses for SAX load logic;
	 * returning null makes the resource load via DOM parsing.
	 */
	protected abstract SAXEventHandler getEventHandler();

	/**
	 * Parse DOM Tree
	 * @param node The root element in the DOM Tree
	 * @param errorHandler Error Handler object in the DOM Tree parsing
	 */
	protected void parseDOMTree( Node node, ErrorHandler errorHandler)
	{
	}

	/**
	 * The choice rests only on getEventHandler: null selects DOM parsing with parseDOMTree, and
	 * any handler selects SAX parsing driven by that handler.
	 */
	@Override
	protected void doLoad( InputStream inputStream, Map options) throws IOException
	{
		SAXEventHandler eventHandler = getEventHandler();

		if (eventHandler == null)
		{
			doDOMParse( inputStream, options);
		}
		else
		{
			doSAXParse( inputStream, options, eventHandler);
		}
	}

	/**
	 * Parse DOM Tree via DOMParser
	 * @param inputStream
	 * @param options
	 * @throws IOException
	 */
	protected void doDOMParse( InputStream inputStream, Map options) throws IOException
	{
		// This handler only collects errors; the builder never calls its content callbacks and
		// never gives it a locator.
		SAXEventHandler errorHandler = new SAXEventHandler( this);
		DocumentBuilder docBuilder;

		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			factory.setNamespaceAware( true);
			// Do not resolve external entities
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false);
			// Entity references stay as EntityReference nodes in the tree instead of being
			// replaced by their text, so parseDOMTree may meet such nodes.
			factory.setExpandEntityReferences( false);
			docBuilder = factory.newDocumentBuilder();
		}
		catch (Exception e)
		{
			IOException ioException = new IOException( SerializationMessageBundle.XML_COMPATIBILITY_RESOURCE_READ_ERROR.format());

			ioException.initCause( e);

			throw ioException;
		}

		try
		{
			docBuilder.setErrorHandler( errorHandler);

			InputSource source = new InputSource( inputStream);
			URI resURI = getURI();

			if (resURI != null)
			{
				String uriStr = resURI.toString();

				source.setPublicId( uriStr);
				source.setSystemId( uriStr);
			}

			// Non-fatal errors do not stop the builder, so parseDOMTree still runs on the whole
			// tree, and the collected errors are checked only afterwards.
			parseDOMTree( docBuilder.parse( source).getDocumentElement(), errorHandler);

			if (errorHandler.hasErrors())
			{
				// This empty exception only routes control into the catch below, where the
				// collected errors, not this exception, become the cause.
				throw new SAXException( "");
			}
		}
		catch (SAXException e)
		{
			IOException ioException = new IOException( SerializationMessageBundle.XML_COMPATIBILITY_RESOURCE_READ_ERROR.format());

			// Collected errors take priority as the cause; otherwise the parser's own exception is
			// unwrapped, so a SAXException carrying an IOException reports that IOException.
			if (errorHandler.hasErrors())
			{
				ioException.initCause( errorHandler.getExceptionRoot());
			}
			else
			{
				ioException.initCause( unwrapException( e));
			}

			throw ioException;
		}
	}

	/**
	 * Parse the resource via SAX Parser
	 * @param inputStream
	 * @param options
	 * @param eventHandler
	 * @throws IOException
	 */
	protected void doSAXParse( InputStream inputStream, Map options, SAXEventHandler eventHandler) throws IOException
	{
		XMLReader xmlReader;

		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();

			factory.setNamespaceAware( true);
			// Do not resolve external entities
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false);

			SAXParser parser = factory.newSAXParser();

			xmlReader = parser.getXMLReader();
		}
		catch (Exception e)
		{
			IOException ioException = new IOException( SerializationMessageBundle.XML_COMPATIBILITY_RESOURCE_READ_ERROR.format());

			ioException.initCause( e);

			throw ioException;
		}

		try
		{
			xmlReader.setContentHandler( eventHandler);
			xmlReader.setErrorHandler( eventHandler);

			// Optional maps under PARSER_PROPERTIES and then PARSER_FEATURES are applied entry by
			// entry; keys must be String and feature values Boolean.
			Map propertyMap = (Map) (options == null ? null : options.get( "PARSER_PROPERTIES"));

			if (propertyMap != null)
			{
				for (Iterator i = propertyMap.entrySet().iterator(); i.hasNext();)
				{
					Map.Entry ent = (Map.Entry) i.next();

					xmlReader.setProperty( (String) ent.getKey(), ent.getValue());
				}
			}

			Map featureMap = (Map) (options == null ? null : options.get( "PARSER_FEATURES"));

			if (featureMap != null)
			{
				for (Iterator i = featureMap.entrySet().iterator(); i.hasNext();)
				{
					Map.Entry ent = (Map.Entry) i.next();

					// A name the reader does not recognise throws SAXNotRecognizedException, which
					// is a SAXException, so the catch below turns it into a read error.
					xmlReader.setFeature( (String) ent.getKey(), (Boolean) ent.getValue());
				}
			}
			InputSource source = new InputSource( inputStream);

			URI resURI = getURI();

			if (resURI != null)
			{
				String uriStr = resURI.toString();

				source.setPublicId( uriStr);
				source.setSystemId( uriStr);
			}

			// Decryption happens only when all five encryption options are present and non-empty;
			// otherwise the raw stream is parsed.
			if(containsDecryptionParameters(options)) {
				try {
					// The whole decrypted document is held in memory before parsing starts.
					ByteArrayOutputStream decryptedContent = decrypt(options, inputStream);

					// Parse the decrypted content instead of the raw stream
					InputStream decryptedContentStream = new ByteArrayInputStream(decryptedContent.toByteArray());
					// This source gets neither public nor system id, unlike the one built above,
					// which serves only unencrypted input.
					InputSource decryptedContentInputSource = new InputSource(decryptedContentStream);
					xmlReader.parse(decryptedContentInputSource);
				} catch (InvalidKeyException | UnrecoverableKeyException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | KeyStoreException | CertificateException | IOException e) {
					// Key, cipher and keystore failures become an IOException with the original as
					// cause; a SAXException from parsing is not listed here, so it reaches the
					// outer catch.
					throw new IOException(e);
				}
			} else {
				xmlReader.parse(source);
			}

			// Errors reported through error() let parsing go on, so they are checked once parsing
			// ends and routed, as in doDOMParse, through an empty SAXException.
			if ( eventHandler.hasErrors())
			{
				throw new SAXException( "");
			}
		}
		catch (SAXException e)
		{
			IOException ioException = new IOException( SerializationMessageBundle.XML_COMPATIBILITY_RESOURCE_READ_ERROR.format());

			if ( eventHandler.hasErrors())
			{
				ioException.initCause( eventHandler.getExceptionRoot());
			}
			else
			{
				ioException.initCause( unwrapException( e));
			}

			throw ioException;
		}
	}

	/**
	 * Follows the chain of getException links to the innermost exception: a SAXException wrapping
	 * a SAXException wrapping a FileNotFoundException returns the FileNotFoundException, and one
	 * with nothing nested returns itself. It is package-visible so SAXEventHandler can use it too.
	 */
	static Throwable unwrapException( SAXException ex)
	{
		Throwable t = ex;

		while ((t instanceof SAXException) && (((SAXException) t).getException() != null))
		{
			t = ((SAXException) t).getException();
		}

		return t;
	}

	/*
	 *  Initialization of Transformer
	 */
	private static Transformer transformer;

	/**
	 * Runs once when the class is initialised; if no transformer can be made, the RuntimeException
	 * aborts class initialisation and no CustomResource can be used.
	 */
	static
	{
		try
		{
			TransformerFactory transformerFactory = TransformerFactory.newInstance();

			transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty( OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty( OutputKeys.INDENT, "yes");
			transformer.setOutputProperty( OutputKeys.METHOD, "xml");
		}
		catch (Exception e)
		{
			throw new RuntimeException( SerializationMessageBundle.XML_COMPATIBILITY_RESOURCE_TRANSFORM_FACTORY_ERROR.format(), e);
		}
	}

	/**
	 * Returns true only when the map holds all five entries as non-empty strings; with ALIAS
	 * missing or empty and the other four set, it returns false. Values of another type make the
	 * casts throw ClassCastException.
	 */
	private boolean containsDecryptionParameters(Map<Object, Object> options) {

		if (options != null && !options.isEmpty()) {
			String keyStorePath = (String) options.get(CustomResource.ENCRYPTION_OPTION_KEY.KEYSTORE_PATH);
			String keyStoreType = (String) options.get(CustomResource.ENCRYPTION_OPTION_KEY.KEYSTORE_TYPE);
			String password = (String) options.get(CustomResource.ENCRYPTION_OPTION_KEY.PASSWORD);
			String alias = (String) options.get(CustomResource.ENCRYPTION_OPTION_KEY.ALIAS);
			String privateKey = (String) options.get(CustomResource.ENCRYPTION_OPTION_KEY.PRIVATE_KEY);

			if (keyStorePath != null && keyStoreType != null && password != null &&
					alias != null && privateKey != null) {
				return !keyStorePath.isEmpty() && !keyStoreType.isEmpty() && !password.isEmpty() &&
						!alias.isEmpty() && !privateKey.isEmpty();
			}
		}

		return false;

	}

	/**
	 * Opens the keystore from the path in the options and passes it to a DefaultEncryptorService,
	 * together with the still unread input stream, keystore type, alias, private key entry and
	 * password; the keystore stream is closed on return, the input stream is not.
	 */
	private ByteArrayOutputStream decrypt(Map<Object, Object> options, InputStream inputStream) throws InvalidKeyException, UnrecoverableKeyException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, KeyStoreException, CertificateException, IOException {


		EncryptorService service = new DefaultEncryptorService();

		String keyStorePath = (String) options.get(CustomResource.ENCRYPTION_OPTION_KEY.KEYSTORE_PATH);
		String keyStoreType = (String) options.get(CustomResource.ENCRYPTION_OPTION_KEY.KEYSTORE_TYPE);
		String password = (String) options.get(CustomResource.ENCRYPTION_OPTION_KEY.PASSWORD);
		String alias = (String) options.get(CustomResource.ENCRYPTION_OPTION_KEY.ALIAS);
		String privateKey = (String) options.get(CustomResource.ENCRYPTION_OPTION_KEY.PRIVATE_KEY);

		// A missing keystore file raises FileNotFoundException, an IOException, which doSAXParse
		// wraps.
		File trustStoreFile = new File(keyStorePath);
		try (InputStream trustStroreInputStream = new FileInputStream(trustStoreFile)) {

			ByteArrayOutputStream decryptionResult = null;
			EncryptionConfigBuilder builder = new EncryptionConfigBuilder.Builder(inputStream).
					havingKeyStoreInputStream(trustStroreInputStream).
					withKeystoreType(keyStoreType).
					withAlias(alias).
					havingPrivateKey(privateKey).
					withPassword(password).build();
			decryptionResult = service.doDecrypt(builder);
			return decryptionResult;
		}
	}

}
