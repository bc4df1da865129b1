package gov.velvetro.controls.db.xml;

import java.io.IOException;
import java.net.URLConnection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * One XMLReader serves every reply; ServletServer.doQuery is synchronized, so parses never
 * overlap.
 */
public abstract class XMLServletServer extends ServletServer {
	private final static Logger logger = Logger.getLogger(XMLServletServer.class.getName());
	
	private final XMLReader xmlReader;

	
	/**
	 * Constructor which takes a server name and a properties file to
	 * initialize it.
	 * @param	server		name of this server
	 * @param		format		format
	 * @param	properties	configuration properties
	 */
	public XMLServletServer(String server, String format, Properties properties) {
		super(server, format, properties);
		
		// Request a SAX event parsing engine interface.
		try {
			// With the property unset the platform default reader is used; a configured class that
			// cannot be created falls back to the default with a warning.
			xmlReader = getXMLReader(properties.getProperty("ServletServer.SAXParser"));
		}
		catch (SAXException e) {
			throw new RuntimeException("no default XMLReader class found", e);
		}
		logger.config("Using XML reader: " + xmlReader.getClass().getName());

		// Keep the parser from resolving external entities; parsers lacking these features are used as they are
		try {
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException e) {
		}

		// Warnings and recoverable errors are rethrown too, so any parser diagnostic fails the
		// request.
		xmlReader.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException e) throws SAXException { throw e; }
				public void error(SAXParseException e) throws SAXException { throw e; }
				public void fatalError(SAXParseException e) throws SAXException { throw e; }
			} );
	}


	private XMLReader getXMLReader(String parserClassName) throws SAXException {
		if (parserClassName == null)
			return XMLReaderFactory.createXMLReader();

		try {
			// Try the configured SAX parser
			return XMLReaderFactory.createXMLReader(parserClassName);
		}
		catch (SAXException e) {
			logger.log(Level.WARNING, "Unable to instantiate XML Reader: " + parserClassName, e);

			return XMLReaderFactory.createXMLReader();
		}
	}

	
	@Override
	protected Object readResponse(URLConnection c) throws IOException, SAXException {
		InputSource isrc = getInputSource(c);

		return parseXML(isrc);
	}


	/**
	 * Create an input source for SAX event based processing of the passed connection.
	 * @param		c		connection from which to get the input source
	 * @return	an input source object
	 * @throws	IOException	if an error occurs in reading from the socket.
	 */
	protected InputSource getInputSource(URLConnection c) throws IOException {
		InputSource isrc = new InputSource(c.getInputStream());
		isrc.setEncoding(getEncoding(c));

		return isrc;
	}


	private String getEncoding(URLConnection c) {
		// Used when there is no Content-Type header or it has no charset parameter.
		String encoding = "ISO-8859-1";
		String contentType = c.getHeaderField("Content-Type");

		if (contentType != null) {
			int charsetIndex = contentType.indexOf("charset=");
			if (charsetIndex >= 0) {
				// Skips the 8 characters of "charset="; "text/xml; charset=UTF-8" yields "UTF-8".
				charsetIndex += 8;
				int semicolonIndex = contentType.indexOf(";", charsetIndex);
				
				if (semicolonIndex < 0)
					encoding = contentType.substring(charsetIndex);
				else
					encoding = contentType.substring(charsetIndex, semicolonIndex);
			}
		}

		return encoding;
	}


	/**
	 * Parse the XML response from the server, logging the raw XML
	 * when level finest is enabled.
	 *
	 * @param		isrc		SAX input source
	 * @return	the parsed results, or the SQLException reported by the server.
	 * @throws	IOException	if an error occurs in reading from the socket.
	 */
	private Object parseXML(InputSource isrc) throws IOException, SAXException {
		// Chosen on every call, so raising the level takes effect on the next request.
		return logger.isLoggable(Level.FINEST) ? parseXMLLog(isrc) : parseXMLNoLog(isrc);
	}


	/**
	 * Parse the XML response from the server without logging it.
	 *
	 * @param		isrc		SAX input source
	 * @return	the parsed results, or the SQLException reported by the server.
	 * @throws	IOException	if an error occurs in reading from the socket.
	 */
	private Object parseXMLNoLog(InputSource isrc) throws IOException, SAXException {
			SAXHandler sacHandler = new SAXHandler();
	
			// Replaced on each call because the reader is shared.
			xmlReader.setContentHandler(sacHandler);
			xmlReader.parse(isrc);
			// Closed only after a successful parse.
			isrc.getByteStream().close();

			return sacHandler.getResults();
	}


	/**
	 * Parse the XML response from the server and log the raw XML
	 * at level finest.
	 *
	 * @param		isrc		SAX input source
	 * @return	the parsed results, or the SQLException reported by the server.
	 * @throws	IOException	if an error occurs in reading from the socket.
	 */
	private Object parseXMLLog(InputSource isrc) throws IOException, SAXException {
			SAXHandler sacHandler = new SAXHandler();
			LoggingContentHandler handler = new LoggingContentHandler(sacHandler);


			xmlReader.setContentHandler(handler);

			final String namespacePrefixes = "http://xml.org/sax/features/namespace-prefixes";
			final String lexicalHandlerProperty = "http://xml.org/sax/properties/lexical-handler";
			final String declarationHandlerProperty = "http://xml.org/sax/properties/declaration-handler";

			try {
				// These settings stay on the shared reader for later parses as well.
				xmlReader.setFeature(namespacePrefixes, true);
				// Set the lexical and declartion handlers, in case of xml comments
				xmlReader.setProperty(lexicalHandlerProperty, handler);
				xmlReader.setProperty(declarationHandlerProperty, handler);
			}
			catch (SAXNotRecognizedException snre) {
				// This isn't a real problem.  If an xml parser doesn't understand that property
				// then we'll just have to do without that information.
			}

			try {
				xmlReader.parse(isrc);
				isrc.getByteStream().close();

				return sacHandler.getResults();
			}
			finally {
				// Runs even when parsing fails, so a malformed reply is still logged.
				String rawxml = handler.getRawXml();

				logger.finest("\n" + rawxml);
			}
	}
}
