/*
 * Returns, as XML, the header of one snapshot or ftp record, chosen by the file, collection,
 * device and property index parameters and by whether the ftp parameter is present. It reads the
 * first matching header row and maps it, column by column, into child elements. Those elements
 * follow a device name taken from the request and a description looked up by device index.
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.db.DeviceDescriptionNameIndex;
import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.sql.ResultSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class SnapShotPropertiesServlet extends HttpServlet implements DbServer.Constants {

	/**
	 * Element names, paired by position with the column numbers in numbers. Both arrays have 24
	 * entries and must stay in step.
	 */
	String[] keys = {
		"fileIndex", "fileAlias", "collectionIndex",
		"collectionAlias", "setAlias", "error", "timestamp", "di", "pi",
		"ARM_Mask", "ARM_ExtSource", "ARM_SourceMod", "ARM_DelayExt",
		"ARM_offset", "ARM_value", "ARM_Events", "ARM_DelayClock",
		"rate", "duration", "SampleEvents", "SampleOnClock",
		"SampleOnPeriod", "SampleOnExtSource", "SampleTriggerMod"
	};

	/**
	 * Result-set column positions start at 1. Columns 6 and 11 to 14 are skipped, so key i reads
	 * column numbers[i]; for example, error (i = 5) reads column 7.
	 */
	int[] numbers = {
		1, 2, 3, 4, 5,
		7, 8, 9, 10, 15, 16, 17, 18, 19, 20, 21, 22, 23,
		24, 25, 26, 27, 28, 29
	};

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		// All four index parameters are required, and a missing one gives 400. A present but
		// non-numeric value instead throws from the parse calls below, outside the try.
		if (req.getParameter("fi") == null || req.getParameter("ci") == null || req.getParameter("di") == null || req.getParameter("pi") == null) {
			resp.sendError(resp.SC_BAD_REQUEST);
			return;
		}

		// Any ftp value, even an empty one, selects the ftp root element and rows with is_ftp = 1.
		boolean isFTP = req.getParameter("ftp") != null;
		StringBuilder sb = new StringBuilder("SELECT * FROM finstrom.snap_header_blob WHERE file_index=");
		sb.append(Long.parseLong(req.getParameter("fi")));
		sb.append(" AND collection_index=");
		sb.append(Long.parseLong(req.getParameter("ci")));
		sb.append(" AND di=");
		sb.append(req.getParameter("di"));
		sb.append(" AND pi=");
		sb.append(Long.parseLong(req.getParameter("pi")));
		int di = Integer.parseInt(req.getParameter("di"));

		if (isFTP)
			sb.append(" AND is_ftp=1");
		else
			sb.append(" AND is_ftp=0");

		ResultSet rs = null;

		try {
			rs = BDBS.executeQuery(sb.toString());

			if (rs.next()) {
				// for each key, send the appropriate element
				Element root = new Element(isFTP ? "ftp" : "snapshot");
				Element el;

				el = new Element("deviceName");
				el.setText(req.getParameter("name"));
				root.addContent(el);
				
				el = new Element("description");
				el.setText(DeviceDescriptionNameIndex.getDescriptions(new int[] {di})[0]);
				root.addContent(el);

				for (int i = 0; i < numbers.length; i++) {
					el = new Element(keys[i]);
					// Index 5 is the error column: a zero is written as stored, and any other code
					// is turned into text by AcnetError.
					if (i != 5)
						el.setText(rs.getString(numbers[i]));
					else {
						int err = rs.getInt(numbers[i]);
						if (err == 0)
							el.setText(rs.getString(numbers[i]));
						else
							el.setText(AcnetError.errorCodeToText(err));
					}
					root.addContent(el);
				}

				Document doc = new Document(root);
				XMLOutputter out = new XMLOutputter();
				out.output(doc, resp.getOutputStream());
			} else
				resp.sendError(resp.SC_NOT_FOUND);
		}
		catch (Exception e) {
			// Database and output failures alike are rethrown wrapped in a ServletException.
			throw new ServletException(e);
		}
		finally {
			if (rs != null)
				try { rs.close(); } catch (Exception ignore) { }
			rs = null;
		}
	}
}
