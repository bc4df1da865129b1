package gov.velvetro.controls.applications.boosterMonitor;

import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * xml validator utility.  This class has a command
 * line main() to process external files
 */
public class QValidate implements ErrorHandler {

	/**
	 * Shared by every instance. Each parse() clears them first, so they describe only the most
	 * recent parse in the process.
	 */
	protected static Vector<SAXParseException> wVec = new Vector<SAXParseException>();
	protected static Vector<SAXParseException> eVec = new Vector<SAXParseException>();

	private String inFile;
	private InputSource inSource;
	private DocumentBuilder parser;
	private DocumentBuilderFactory factory;
	private Document document;
	private boolean validFlag;

	/**
	 * @param argv the command line arguments
	 */
	public static void main(String argv[]) {

		// Exactly one argument, the XML file name; anything else exits with status 1.
		if (argv.length != 1) {
			printUsage();
			System.exit(1);
		}

		QValidate erH = new QValidate(argv[0]);
		erH.parse();
		erH.getDocument();

	}

	/**
	 * constructor for a file on disk
	 * 
	 * @param name
	 */
	public QValidate(String name) {
		inFile = name;
		inSource = null;
		parser = null;
		factory = null;
		document = null;
		validFlag = false;
	}
	
	/**
	 * constructor from an Input Source
	 * @param a SAX input source
	 */
	public QValidate(InputSource is) {
		inFile = null;
		inSource  = is;
		parser = null;
		factory = null;
		document = null;
		validFlag = false;
	}

	/**
	 * getDocument will return null if the parse process failed
	 * 
	 * @return the Document
	 */
	public Document getDocument() {
		// Null unless the last parse() returned true.
		Document doc = null;
		if (validFlag) {
			doc = document;
		}
		return doc;
	}

	/**
	 * parse the passed xml file. Will return true only if the parse completed
	 * without warnings or errors.  use getDocument() to see if a valid document
	 * object exists.
	 * 
	 * @return true if it is cool!
	 */
	public boolean parse() {
		boolean rvalue = false;

		// get a DOM parser
		try {
			// Validating against the document's DTD. Problems arrive through this object's
			// ErrorHandler methods.
			factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(true);
			factory.setIgnoringComments(true);
			// do not resolve external general entities
			try {
				// setFeature throws when the parser does not know the feature; that is ignored so
				// parsing can still go ahead.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (Exception fe) {
				// feature not supported by this parser; keep its defaults
			}
			parser = factory.newDocumentBuilder();
		} catch (Exception e) {
			// parser stays null here; the setErrorHandler call below then throws, is caught, and
			// parse() returns false.
			System.err.println("error: Unable to instantiate parser (DOM)");
		}

		// Parse the file
		try {

			// Cleared before parsing so the counts cover this parse only.
			eVec.clear();
			wVec.clear();
			parser.setErrorHandler(this);
			
			// A file name takes precedence over an InputSource. With neither, getDoctype below
			// throws and is caught.
			if (inFile != null){
				document = parser.parse(inFile);
			} else if (inSource != null){
				document = parser.parse(inSource);
			}
			
			
			// Null when the input has no DOCTYPE; string concatenation then prints "null".
			DocumentType docType = document.getDoctype();
			// how many warnings and errors?
			if ((eVec.size() == 0) && (wVec.size() == 0)) {
				System.out.println("Valid Document of Type " + docType);
				rvalue = true;
			} else {
				System.err.print("Total Parse Warnings:" + wVec.size() + "\n");
				System.err.print("Total Parse Errors  :" + eVec.size() + "\n");
				System.out.println("Invalid Document of Type " + docType);
			}

		} catch (SAXParseException e) {
			// Reached when fatalError rethrows; the details were already printed by printError.
			System.out
					.println("SAXParseException: parsing has been terminated");
		} catch (Exception e) {
			System.err.println("Exception: " + e.getMessage());
			Exception se = e;
			// Prints the wrapped cause's trace when a SAXException carries one.
			if (e instanceof SAXException)
				se = ((SAXException) e).getException();
			if (se != null)
				se.printStackTrace(System.err);
			else
				e.printStackTrace(System.err);

		}
		// Set on every exit path, so getDocument reflects only this call.
		validFlag = rvalue;
		return (rvalue);

	}

	/**
	 * explain how to use
	 */
	private static void printUsage() {
		System.err.println("usage: java fnal.goals.QValidate <xmlfile>");
		System.err.println();
	}

	// give some feedback about warnings
	public void warning(SAXParseException ex) throws SAXException {
		// Recorded; parsing continues.
		printError("Validate Warning", ex);
		wVec.addElement(ex);
	}

	// give some feedback about errors
	public void error(SAXParseException ex) throws SAXException {
		// Recorded and parsing continues, so every validity error is reported in one pass.
		printError("Validate Error", ex);
		eVec.addElement(ex);
	}

	// give some feedback about fatal errors
	public void fatalError(SAXParseException ex) throws SAXException {
		printError("Fatal Validate Error", ex);
		// Rethrowing stops the parse.
		throw ex;
	}

	/**
	 * dump error info to stderr
	 * 
	 * @param type
	 * @param ex
	 */
	protected void printError(String type, SAXParseException ex) {
		System.err.print("[");
		System.err.print(type);
		System.err.print("]");
		String systemId = ex.getSystemId();
		if (systemId != null) {
			// Keeps only the last path segment, e.g. "file:/a/b/x.xml" prints as "x.xml".
			int index = systemId.lastIndexOf('/');
			if (index != -1)
				systemId = systemId.substring(index + 1);
			System.err.print(systemId);
		}
		System.err.print(':');
		System.err.print(ex.getLineNumber());
		System.err.print(':');
		System.err.print(ex.getColumnNumber());
		System.err.print(": ");
		System.err.print(ex.getMessage());
		System.err.println();
		System.err.flush();

	}

}
