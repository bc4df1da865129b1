/*
 * Accepts a POST whose "log" parameter holds an XML document and writes one af_log row for each
 * "record" element directly under the root, through the "adbs" DbServer. Each record's fields are
 * read by getField, quoted with DbServer.PQLQuote or checked by sqlNumber, and spliced into
 * InsertSQL_P with MessageFormat. The request's user, appref_id and client address are added to
 * every row. If one record fails, it is printed and the loop goes on to the next. Other failures
 * are swallowed, and nothing is written to the response.
 */
package gov.velvetro.controls.webapps.appix2;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.webapps.dbquery.AppixKeytabPool;
import gov.velvetro.controls.webapps.dbquery.DbKeytab;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LoggingServlet extends HttpServlet {
	
	private static final String InsertSQL = 
		"INSERT INTO appdb.appowner.af_log( " +
		"  rec_date, sequence, logger, level_id, class, method, " +
		"  thread, message, appref_id, user_name, host_address " +
		") SELECT " +
		"  convert( datetime, \"{0}\" ), {1}, \"{2}\", id, \"{4}\", \"{5}\", " +
		"  {6}, \"{7}\", {8}, \"{9}\", \"{10}\" " +
		"  FROM appdb.appowner.af_loglev " +
		"  WHERE code LIKE \"{3}\" ";

	/**
	 * Placeholder {3} sits in the WHERE clause, so the row's level_id is the id of whichever
	 * af_loglev code matches the level text. If no code matches, the SELECT yields no rows and
	 * nothing is inserted.
	 */
	private static final String InsertSQL_P = 
		"INSERT INTO appowner.af_log( " +
		"  rec_date, sequence, logger, level_id, class, method, " +
		"  thread, message, appref_id, user_name, host_address " +
		") SELECT " +
		"  {0}, {1}, {2}, id, {4}, {5}, " +
		"  {6}, {7}, {8}, {9}, {10} " +
		"  FROM appowner.af_loglev " +
		"  WHERE code SIMILAR TO {3} ";

	private static DateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private static DateFormat US_DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	/**
	 * One parser is shared by all requests, so parse calls are synchronized on it. It stays null
	 * if the constructor's setup throws, and doPost then returns without doing anything.
	 */
	private DocumentBuilder builder = null;
		
	public LoggingServlet() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			factory.setNamespaceAware(false);
			// do not resolve external entities in client-supplied XML
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			this.builder = factory.newDocumentBuilder();
		} catch (Exception e) {
		}
	}
		
	public void doPost(HttpServletRequest req, HttpServletResponse res)
	    throws IOException,ServletException {
		
	    // Without a keytab, both credentials are null and are passed as null to executeUpdate.
	    DbKeytab keytab = AppixKeytabPool.getKeytab("appix/db/keytab");
	    String account = (keytab == null) ? null : keytab.getUserName();
	    String password = (keytab == null) ? null : keytab.getPassword();

	    if (this.builder == null) {
	    	return;
	    }
		
		try {
			InputStream is = null;
			
			try {
				String user = req.getParameter("user");
				String appref_id = req.getParameter("appref_id");
				
				// When the header is present, its value is stored as given; otherwise the socket
				// peer's address is used.
				String ip = req.getHeader("X-Forwarded-For");
				if (ip == null) {
					ip = req.getRemoteAddr();
				}
				
				String sql = "";
				String message = null;
				is = new ByteArrayInputStream(req.getParameter("log").getBytes());
				Document doc;
				synchronized (this.builder) {
					doc = this.builder.parse(is);
				}
				Element root = doc.getDocumentElement();
				// Only direct children of the root are examined, so "record" elements nested
				// deeper are ignored.
				for (Node node = root.getFirstChild(); node != null; 
					node = node.getNextSibling()) {
					
					if (node != null && node.getNodeType() == Node.ELEMENT_NODE &&
						"record".equals(node.getNodeName())) {
		
						try {
							Element elem = (Element) node;
							String date = LoggingServlet.getField(elem, "date");
							String sequence = LoggingServlet.getField(elem, "sequence");
							String logger = LoggingServlet.getField(elem, "logger");
							String level = LoggingServlet.getField(elem, "level");
							String theClass = LoggingServlet.getField(elem, "class");
							String theMethod = LoggingServlet.getField(elem, "method");
							String thread = LoggingServlet.getField(elem, "thread");
							String message1 = LoggingServlet.getField(elem, "message");
							
							// Null arguments are formatted as the word null, so a sequence of
							// "12a" becomes SQL NULL. sql lives outside the loop so the catch can
							// print it.
							sql = MessageFormat.format(LoggingServlet.InsertSQL_P,
								DbServer.PQLQuote(date), sqlNumber(sequence), DbServer.PQLQuote(logger), DbServer.PQLQuote(level),
								DbServer.PQLQuote(theClass), DbServer.PQLQuote(theMethod), sqlNumber(thread),
								DbServer.PQLQuote(message1), sqlNumber(appref_id), DbServer.PQLQuote(user), 
								DbServer.PQLQuote(ip));
							
							DbServer.getDbServer("adbs").executeUpdate(account, password, sql);
						} catch (Exception e) {
							e.printStackTrace();
			    			System.out.println("LoggingServlet: sql = " + sql);
						}
					}
				}
			} finally {
				try {
					is.close();
				} catch (Exception e) {}
			}
		} catch (Exception e) {
		}
   	}
	
	/**
	 * getElementsByTagName searches all descendants in document order, so the first matching
	 * element anywhere under the record wins. A missing element, an empty one, or one whose first
	 * child is not text makes the chain throw, and null is returned.
	 */
	private static String getField(Element root, String name) {
		try {
			String value = root.getElementsByTagName(name).item(0).getFirstChild().getNodeValue();
			// Example: a 300-character message keeps only its first 255 characters.
			if (value.length() > 255)
				value = value.substring(0, 255);
			return value;
		} catch (Exception e) {
			return null;
		}
	}

	// values spliced into SQL unquoted must be plain integers, anything else becomes NULL
	private static String sqlNumber(String value) {
		// Example: "-42" is kept, while "4 2" or null gives null.
		return (value != null && value.matches("-?\\d+")) ? value : null;
	}
}
