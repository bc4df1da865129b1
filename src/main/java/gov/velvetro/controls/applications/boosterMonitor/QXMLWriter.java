package gov.velvetro.controls.applications.boosterMonitor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Serializes a DOM tree to an indented XML string with a header and DOCTYPE. The string can be
 * re-validated and written to a file. Only element and text nodes are expected.
 */
public class QXMLWriter {

	private Document document;
	private String oFile; // the name of the output file
	private String dtdRef;
	private String xversion;
	private String xencode;
	private String xmlString;

	
	/**
	 * test method
	 * @param argv
	 */
	public static void main(String[] argv) {

		if (argv.length != 1) {
			System.exit(1);
		}
		
		QValidate erH = new QValidate(argv[0]);
        erH.parse();
        Document doc = erH.getDocument();
		
        if (doc != null) {
        	// Relies on the parsed document having a DOCTYPE.
        	String dtdName = doc.getDoctype().getName() + ".dtd";

        	// Passing the doctype-derived name makes writeHeader resolve it to a full path through
        	// getDTDPath.
        	QXMLWriter writer = new QXMLWriter(doc,"a.xml", dtdName);
        	writer.buildXMLString();
        	// The file is written only if the generated text re-validates.
        	if (writer.validateXMLString()) {
        		writer.write();
        	}

        }

	}

	/**
	 * constructor
	 * 
	 * @param doc - the xml document dom tree
	 * @param name - the name of the output file
	 */
	public QXMLWriter(Document doc, String name, String dtdn) {
		document = doc;
		oFile = name;
		dtdRef = dtdn;
		// These only change the header text. write() uses FileWriter, which encodes with the
		// platform default charset.
		xversion = new String("1.0");
		xencode = new String("UTF-8");
		xmlString = null;
	}

	/**
	 * get the string
	 * must call buildXMLString method first.
	 * @return
	 */
	public String getXMLString() {
		// Null until buildXMLString has run.
		return xmlString;
	}

	/**
	 * set the XML version in the XML Document header
	 * @param v
	 */
	public void setXMLVersion(String v) {
		xversion = v;
	}

	/**
	 * set the XML character set encoding in the Document header
	 * @param v
	 */
	public void setXMLEncoding(String v) {
		xencode = v;
	}

	/**
	 * validate the xml string
	 * @return true is it is cool
	 */
	public boolean validateXMLString() {
		boolean rvalue = false;

		// buildXMLString must be called first. Validation loads the DTD from the SYSTEM id that
		// writeHeader wrote, so that path must be reachable.
		StringReader sr = new StringReader(xmlString);
		InputSource is = new InputSource(sr);

		QValidate erH2 = new QValidate(is);
		erH2.parse();
		Document doc = erH2.getDocument();

		if (doc != null) {
			rvalue = true;
		}

		return rvalue;
	}

	/**
	 * write xmlString to a file
	 */
	public void write() {
		try {
			FileWriter fw = new FileWriter(oFile);
			if (fw != null) {
				fw.write(xmlString);
				fw.flush();
				fw.close();
			}
		} catch (IOException e) {
			System.err.println("Could not open output file: " + oFile
					+ "-->" + e);
		}
	}


	/**
	 * create the xml string grammatical structure.
	 */
	public void buildXMLString() {
		// The header must come first; nothing is inserted between it and the body.
		String msg = writeHeader();
		msg += walkDoc();
		xmlString = msg;
	}

	/**
	 * walk the document tree from ds root
	 * 
	 * @return a String containing the document elements
	 */
	private String walkDoc() {

		Node tnode = document.getDocumentElement();
		// Root at a two-space indent, with each level adding two more, e.g. "  <a>" then "
		// <b/>".
		return writeNode(tnode, "  ");
	}

	/**
	 * Determine a valid url for the DTD. Use system property dtdpath in order of
	 * precidence: 
	 * -Ddtdpath="/someabsolute/path/" list 
	 * else look in local execution directory.
	 * 
	 * @param name is the name of the dtd: FNAL.goal.dtd
	 * 
	 * @return string containg url or null if not found
	 */
	private String getDTDPath(String name) {
		// The dtdpath property wins and is used as given, without an existence check or "file:"
		// prefix. Otherwise the working directory is tried, and "file:" is added only if the file
		// exists. When it does not, null is returned and writeHeader emits "null".
		String cpath = System.getProperty("dtdpath");
		String cwd = System.getProperty("user.dir");
		String path = null;
		if (cpath != null) {
			if (!cpath.endsWith("/")) {
				cpath += "/";
			}
			path = cpath + name;
		} else {
			// see if in current directory
			String tpath = cwd + "/";
			tpath += name;
			System.out.println(tpath);
			File f = new File(tpath);
			if (f.exists()) {
				path = "file:" + tpath;
			}
		}

		return path;
	}

	/**
	 * generic header
	 * 
	 * @return
	 */
	private String writeHeader() {
		String msg = new String("<?xml ");
		msg += "version=\"" + xversion + "\"" + " encoding=\"" + xencode
				+ "\"?>\n";

		DocumentType docType = document.getDoctype();
		String dtdName = document.getDoctype().getName() + ".dtd";
		String dtdPath = dtdRef;
		
		System.out.println("LOOK HERE! " + dtdRef);
		
		// Only the bare doctype-derived name is resolved; any other dtdRef is written verbatim.
		if (dtdRef.equals(dtdName)) {
			dtdPath = getDTDPath(dtdRef);
			System.out.println("debug: was " + dtdRef + " now " + dtdPath);
		}

		// Only the doctype name and this SYSTEM id are carried over; a PUBLIC id or internal
		// subset is not.
		msg += "<!DOCTYPE " + docType.getName() + " SYSTEM" + " " + "\"" + dtdPath
			+ "\"" + " >\n";
		if (docType.getNamespaceURI() != null) {
			System.out.println(docType.getNamespaceURI());
		}
		return msg;
	}


	/**
	 * wallk the document tree and report what we see!
	 * 
	 * @param tnode
	 * @param pad
	 * @return
	 */
	private String writeNode(Node tnode, String pad) {

		NamedNodeMap attrs = tnode.getAttributes();
		int alen = 0;
		String msg = new String("");

		// Text is trimmed and whitespace-only nodes are dropped, so input indentation is not
		// doubled. Each text run gets its own line.
		if (tnode.getNodeName().equals("#text")) {
			if (tnode.getNodeValue() != null) {
				String tmp1 = tnode.getNodeValue().trim();

				if (tmp1.length() > 0) {
					msg += pad + escapeXml(tmp1) + "\n";
				}
			}
			return msg;
		}

		if (attrs != null) {
			alen = attrs.getLength();
		}

		NodeList cnodes = tnode.getChildNodes();
		int nlen = cnodes.getLength();
		String estr = ">";
		// Childless elements self-close. An element whose only child is whitespace text still gets
		// open and close tags.
		if (nlen == 0) {
			estr = "/>";
		}

		msg += pad + "<" + tnode.getNodeName();
		for (int i = 0; i < alen; i++) {
			// Values are escaped including quotes because they are delimited by double quotes.
			msg += " " + attrs.item(i).getNodeName() + "=\""
					+ escapeXml(attrs.item(i).getNodeValue()) + "\"";
		}
		msg += estr + "\n";

		for (int i = 0; i < nlen; i++) {
			Node node = cnodes.item(i);
			msg += writeNode(node, pad + "  ");
		}

		if (nlen > 0) {
			msg += pad + "</" + tnode.getNodeName() + ">\n";
		}

		return msg;
	}

	/**
	 * escape the characters that are markup in text and attribute values
	 * 
	 * @param s
	 * @return
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return s;
		}
		// & must be replaced first, or the & inside the later entities would be escaped again:
		// "a<b" gives "a&lt;b", not "a&amp;lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

}
