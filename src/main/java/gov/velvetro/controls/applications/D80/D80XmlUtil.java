/*
 * Saves and loads a D80 window layout as XML text in a database table keyed by user id and desktop
 * name. Loading parses the stored device_content column into a JDOM Document through a DOM
 * adapter. createNewD80Document builds a document from the main window's device list and device
 * number. insert and update serialize it with XMLOutputter. Each method opens its own connection
 * from P_DB_SERVER, closes it in finally, prints any error, and returns null or -1.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.db.DbServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.adapters.DOMAdapter;
import org.jdom.input.DOMBuilder;
import org.jdom.output.XMLOutputter;

public class D80XmlUtil {

	/**
	 * Returns null when no row matches, when the content is null, or on any exception. Only the
	 * first matching row is read.
	 */
	public static Document getD80DocumentFromDb(int user_id,
			String desktop_name) {

		Document doc = null;
		String content = null;
		Connection con = null;
		InputStream is = null;
		DOMBuilder domBuilder = new DOMBuilder(DEFAULT_DOM_ADAPTER_CLASS);

		try {
			con = P_DB_SERVER.getConnection();

			// Now prepare to query the selected db...
			PreparedStatement pstmt = con.prepareStatement(P_SELECTXML);
			pstmt.setInt(1, user_id);
			pstmt.setString(2, desktop_name);
			// Now the query can be executed..
			ResultSet rs = pstmt.executeQuery();

			if (rs.next()) {
				content = rs.getString("device_content");

				if (content != null) {
					DOMAdapter domAdapter = (DOMAdapter) Class.forName(
							DEFAULT_DOM_ADAPTER_CLASS).newInstance();

					is = new ByteArrayInputStream(content.getBytes());
					doc = domBuilder.build(domAdapter.getDocument(is, false));

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// If getConnection failed, con is still null. The close then throws, and only this
				// message is printed.
				con.close();
			} catch (Exception e) {
				System.out.println("Exception!! Can not close connection !!");
			}
		}
		return doc;
	}

	// NOTE: doesnt have to be static
	public static Document createNewD80Document(int user_id,
			String desktop_name, D80MainWindow mainWindow) {

		// The root holds the window's device list element followed by a di element with the loaded
		// device's number, so mainWindow.unitDevice must already be set.
		Element rootE = new Element("D80_Application");

		Element deviceListXmlE = mainWindow.getDeviceListXmlE();
		rootE.addContent(deviceListXmlE);

		Element diE = new Element("di");
		diE.addContent(String.valueOf(mainWindow.unitDevice.getDi()));
		rootE.addContent(diE);

		Document doc = new Document(rootE);

		return doc;
	}

	public static int insertDocument(int userId, String desktopName, int di,
			Document doc) {
		// Returns the row count from executeUpdate, or -1 when formatting or the insert fails.
		int retVal = -1;
		Connection con = null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Output uses a two-space indent with new lines, and text is normalized before it is
		// stored.
		XMLOutputter fmt = new XMLOutputter("  ", true);
		fmt.setTextNormalize(true);
		try {
			fmt.output(doc, baos);
			baos.flush();
			con = P_DB_SERVER.getConnection();

			// The parameter order of this query is user id, desktop name, di and content, matching
			// the setters below.
			PreparedStatement pstmt = con.prepareStatement(P_INSERTXML);
			pstmt.setInt(1, userId);
			pstmt.setString(2, desktopName);
			pstmt.setInt(3, di);
			pstmt.setString(4, baos.toString());

			retVal = pstmt.executeUpdate();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				con.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return retVal;
	}

	/**
	 * Only rewrites an existing row for this user and desktop. It returns 0 when none matches, so
	 * a new layout must go through insertDocument.
	 */
	public static int updateDbDocument(int userId, String desktopName, int di,
			Document doc) {
		int retVal = -1;
		XMLOutputter fmt = new XMLOutputter("  ", true);
		fmt.setTextNormalize(true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Connection con = null;

		try {
			con = P_DB_SERVER.getConnection();

			fmt.output(doc, baos);
			baos.flush();

			PreparedStatement updateStatement = null;
			String updateString = "update zyuan.device_xml set di = ?, device_content = ?"
					+ " where user_id = ? and desktop_name = ?";

			updateStatement = con.prepareStatement(updateString);
			updateStatement.setInt(1, di);
			updateStatement.setString(2, baos.toString());
			updateStatement.setInt(3, userId);
			updateStatement.setString(4, desktopName);
			retVal = updateStatement.executeUpdate();

		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			try {
				baos.close();
				con.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return retVal;
	}

	// ------------------------
	// miscellaneous
	// ------------------------
	public static int DB_TEXTSIZE = 1000000;
	public static int DB_DEFAULT_TEXTSIZE = 2048;

	private static DbServer DB_SERVER = DbServer.Constants.ADBS;
	/**
	 * This server supplies every connection opened in this class.
	 */
	private static DbServer P_DB_SERVER = DbServer.getDbServer("adbs");

	// Default DomAdapter...
	private static String DEFAULT_DOM_ADAPTER_CLASS = "org.jdom.adapters.XercesDOMAdapter";

	// ------------------------
	// Queries/update strings
	// ------------------------

	private final static String SELECTXML = "select * from appdb.zyuan.device_xml where user_id = ? and desktop_name = ?";
	/**
	 * Selects all columns, and device_content is the one read back.
	 */
	private final static String P_SELECTXML = "select * from zyuan.device_xml where user_id = ? and desktop_name = ?";
	private final static String INSERTXML = "insert into appdb.zyuan.device_xml (user_id,desktop_name,di,device_content)values(?,?,?,?)";
	private final static String P_INSERTXML = "insert into zyuan.device_xml (user_id,desktop_name,di,device_content)values(?,?,?,?)";

}
