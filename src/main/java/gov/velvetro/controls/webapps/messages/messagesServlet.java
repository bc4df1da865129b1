/*
 * Runs a web page for editing an accelerator message, a scrolling special message and a display
 * mode for a notify display, stepping the user through edit, preview and commit pages chosen by
 * the "action" query parameter. service parses the query string and form body, then dispatches to
 * edit_message, check_message, check_special, change_notifystate or clearSiteMessage. Text is
 * carried between steps in hidden form fields, URL-encoded for message bodies and HTML-escaped
 * otherwise. Committing writes files under DOCROOT plus NOTIFY_PATH, calls a database procedure
 * and starts a SendUpdateNotify thread that writes notifyCurrentVal to the notify device. Instance
 * fields keep the current texts, priority map and state labels, loaded by init(ServletConfig);
 * static fields hold paths and display state shared with the background threads.
 */
package gov.velvetro.controls.webapps.messages;

import gov.velvetro.controls.applications.notify.TempDevice;
import gov.velvetro.controls.applications.notify.Utilities;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.db.DbServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

public class messagesServlet extends HttpServlet implements Serializable, DbServer.Constants {
	/**
	 * Holds the parameter names of the request last handed to doPost.
	 */
	Enumeration params;
	/**
	 * Maps priority index strings (column 1 of v_notify_priority) to their labels.
	 */
	Hashtable priarray = new Hashtable();
	/**
	 * Maps one-character state labels to description text, filled by getNotifyStates; its keys are
	 * the values the Display Mode selector offers and change_notifystate accepts.
	 */
	Hashtable notifystates = new Hashtable();
	/**
	 * Index of the priority whose label trims to "normal"; used when a form sends no priority.
	 * Stays null if no such row is found or the query fails.
	 */
	String normal;
	/**
	 * Three-letter month names indexed by Calendar.MONTH, so index 0 is "Jan"; filled in
	 * initGlobalValues.
	 */
	String mon[] = new String[12];

	/**
	 * Defaults that getInitVars may replace from init parameters; being static, a replacement
	 * applies to every instance.
	 */
	public static String HTTP_SOURCE = "http://webhost.example";
	public static String DOCROOT = "/var/apache/htdocs";
	public static String NOTIFY_PATH = "/notify";
	public static String COMBINEDURL = "http://bulletin.example/notify/combined";
	public static String SPECIALURL = "http://bulletin.example/notify/special";
	public static String SERVLETPATH = "/messages/www";
	public static String NOTIFYDEVICE = "v:notify";
	ListenForUpdates stateListener = null;
	/**
	 * Maximum number of characters kept from the posted textarea; service cuts longer input to
	 * this length.
	 */
	public static final int DOCLEN = 1000;
	public static boolean debug = true;
	/**
	 * Suffix appended to the procedure name notify_pop_proc; empty selects the base name.
	 */
	public static String whichDB = "";
	/**
	 * Current accelerator message and its date line, read from COMBINEDURL at start-up, replaced
	 * by create_message and written out by createCombined.
	 */
	String accMessage;
	String siteMessage;
	String accDate;
	String siteDate;
	String specialMessage;
	static String daeusername = "nova";

	/**
	 * False while CheckNotifyState reads the device; display_notifyStates polls it. service sets
	 * it true at the start of each request.
	 */
	static boolean notifyStateSet = true;
	/**
	 * Display state sent by SendUpdateNotify and preselected in the selector; 99 until a device
	 * read succeeds.
	 */
	static int notifyCurrentVal = 99;

	/**
	 * Accepts only values that are keys of notifystates. A key is parsed as an int, stored in the
	 * static notifyCurrentVal and written to the device by a new thread; a key that is not
	 * numeric, such as "a", passes containsKey but fails parseInt and yields the "Not Changed"
	 * page listing the valid states. The page redirects back to the main form only when flag stays
	 * empty.
	 */
	private void change_notifystate(ServletOutputStream out, String whichstate) throws IOException {
		String flag = "";
		Enumeration keys;
		StringBuffer details = new StringBuffer();
		if (notifystates.containsKey(whichstate)) {
			try {
				notifyCurrentVal = Integer.parseInt(whichstate);
				new SendUpdateNotify(DaqUser.get(), NOTIFYDEVICE).start();
			} catch (NumberFormatException nfe) {
				flag = "Not ";
				details.append("A value of '" + whichstate
						+ "' was found to not be a valid state value and an Exception occured: " + nfe + ".");
				details.append("The following are valid:<ul>\n");
				keys = notifystates.keys();
				while (keys.hasMoreElements()) {
					String curkey = keys.nextElement().toString();
					details.append("<li>" + curkey + " - " + notifystates.get(curkey).toString() + "\n");
				}
				details.append("</ul>");
			}
		} else {
			flag = "Not ";
			// The rejected value comes from the request, so it is escaped before being echoed.
			details.append("A value of '" + escapeHtml(whichstate) + "' was found to not be a valid state value.");
			details.append("The following are valid:<ul>\n");
			keys = notifystates.keys();
			while (keys.hasMoreElements()) {
				String curkey = keys.nextElement().toString();
				details.append("<li>" + curkey + " - " + notifystates.get(curkey).toString() + "\n");
			}
			details.append("</ul>");
		}
		// flag is "" or "Not ", giving "Display Mode Changed" or "Display Mode Not Changed"; the
		// body sentence uses the lowercase form.
		out.println("<title>Display Mode " + flag + "Changed</title>");
		if (flag.equals(""))
			out.println("<meta http-equiv=\"Refresh\" content=\"0;url=" + HTTP_SOURCE + SERVLETPATH + "\">\n");
		out.println("<body bgcolor=\"C0C0C0\">");
		out.println("<h2>Display Mode " + flag + "Changed</h2>");
		out.println("The display mode for Notify has " + flag.toLowerCase() + " been changed.");
		out.println(details.toString());
		out.println("<p>Mail comments/problems to ");
		out.println("<a href=\"mailto:webmaster@notify.example\">");
		out.println("webmaster@notify.example</a>");
		out.println("</body>");
	}

	/**
	 * An empty priority falls back to the normal index; any other value is returned as given.
	 */
	private String check_pri(String strPri) {
		if (strPri.equals(""))
			strPri = normal;
		return strPri;
	}

	/**
	 * Uses the X-Forwarded-For header as is when present, otherwise the remote host, with null
	 * turned into the string "null". The value must equal one fixed name or address exactly, so a
	 * header carrying several comma-separated addresses matches nothing. On a miss it writes the
	 * status text and a refusal page into the body and returns false.
	 */
	private boolean checkIP(HttpServletRequest req, ServletOutputStream out) throws IOException {
		String rh = req.getHeader("X-Forwarded-For");
		if (rh == null)
			rh = nullCheck(req.getRemoteHost());
		if (rh.equals("ws-a.controls.example") || rh.equals("203.0.113.1") ||
				rh.equals("ws-b.controls.example") || rh.equals("203.0.113.2") ||
				rh.equals("ws-c.controls.example") || rh.equals("203.0.113.3") ||
				rh.equals("ws-d.controls.example") || rh.equals("203.0.113.4") ||
				rh.equals("ws-e.controls.example") || rh.equals("203.0.113.5") ||
				rh.equals("console1.controls.example") || rh.equals("203.0.113.11") ||
				rh.equals("console2.controls.example") || rh.equals("203.0.113.12") ||
				rh.equals("console3.controls.example") || rh.equals("203.0.113.13") ||
				rh.equals("console4.controls.example") || rh.equals("203.0.113.14") ||
				rh.equals("console5.controls.example") || rh.equals("203.0.113.15") ||
				rh.equals("console6.controls.example") || rh.equals("203.0.113.16") ||
				rh.equals("console7.controls.example") || rh.equals("203.0.113.17") ||
				rh.equals("console8.controls.example") || rh.equals("203.0.113.18") ||
				rh.equals("console9.controls.example") || rh.equals("203.0.113.19") ||
				rh.equals("console10.controls.example") || rh.equals("203.0.113.20") ||
				rh.equals("desk1.controls.example") || rh.equals("203.0.113.21") ||
				rh.equals("desk2.controls.example") || rh.equals("203.0.113.22") ||
				rh.equals("desk3.controls.example") || rh.equals("203.0.113.23") ||
				rh.equals("desk4.controls.example") || rh.equals("203.0.113.24") ||
				rh.equals("desk5.controls.example") || rh.equals("203.0.113.25") ||
				rh.equals("desk6.controls.example") || rh.equals("203.0.113.26") ||
				rh.equals("desk7.controls.example") || rh.equals("203.0.113.27") ||
				rh.equals("desk8.controls.example") || rh.equals("203.0.113.28") ||
				rh.equals("desk9.controls.example") || rh.equals("203.0.113.29") ||
				rh.equals("desk10.controls.example") || rh.equals("203.0.113.30") ||
				rh.equals("desk11.controls.example") || rh.equals("203.0.113.31") ||
				rh.equals("ws-f.controls.example") || rh.equals("203.0.113.6") ||
				rh.equals("console12.controls.example") || rh.equals("203.0.113.32") || rh.equals("console20.controls.example")
				|| rh.equals("203.0.113.33") || rh.equals("console26.controls.example") || rh.equals("203.0.113.34")
				|| rh.equals("node12.controls.example") || rh.equals("203.0.113.35") || rh.equals("node20.controls.example")
				|| rh.equals("203.0.113.36") || rh.equals("node26.controls.example") || rh.equals("203.0.113.37")
				|| rh.equals("console11.controls.example") || rh.equals("203.0.113.38")
		) {
			return true;
		} else {
			out.println("Status: 403 Forbidden");
			out.println("<title>No access Allowed</title>");
			out.println("<h1>No access Allowed from " + rh);
			return false;
		}
	}

	/**
	 * Preview step. Cancel ends with a goodbye page; otherwise the text is shown with Ok and Edit
	 * buttons in a form posting to action=edit, so edit_message either commits it (Ok) or reopens
	 * the entry form (Edit).
	 */
	private void check_message(ServletOutputStream out, String button, String pi, String textarea, String title, String tod,
			String priority, String filename, String whichMessage) throws IOException {
		if (button.equals("Cancel")) {
			out.println("<title>bye</title>");
			out.println("<body bgcolor=\"C0C0C0\">\n");
			out.println("<h2>bye</h2>");
			out.println("<p>Mail comments/problems to ");
			out.println("<a href=\"mailto:webmaster@notify.example\">");
			out.println("webmaster@notify.example</a>");
			out.println("</body>");
			return;
		}
		// Runs when service kept its initial literal for title, that is when the post had no title
		// field; a posted title, even an empty one, is a distinct String and skips this branch.
		if (title == "") {
			Calendar cal = Calendar.getInstance();
			int minute = cal.get(Calendar.MINUTE);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int second = cal.get(Calendar.SECOND);
			int year = cal.get(Calendar.YEAR);
			String month = mon[cal.get(Calendar.MONTH)];
			int date = cal.get(Calendar.DAY_OF_MONTH);
			String strMin;
			String strHr;
			String strSec;
			String strDate;
			// Each field is padded to two digits. On day 5 of March at 9:07:03 this gives title
			// "05-Mar-YYYY 09:07:03", filename "05-mar-YYYY-09_07_03.html" and tod "05 Mar YYYY
			// 09:07:03".
			if (minute < 10)
				strMin = "0" + minute;
			else
				strMin = "" + minute;
			if (hour < 10)
				strHr = "0" + hour;
			else
				strHr = "" + hour;
			if (second < 10)
				strSec = "0" + second;
			else
				strSec = "" + second;
			if (date < 10)
				strDate = "0" + date;
			else
				strDate = "" + date;

			title = strDate + "-" + month + "-" + year + " " + strHr + ":" + strMin + ":" + strSec;
			filename = strDate + "-" + month.toLowerCase() + "-" + year + "-" + strHr + "_" + strMin + "_" + strSec + ".html";
			tod = strDate + " " + month + " " + year + " " + strHr + ":" + strMin + ":" + strSec;
		}
		out.println("<title>" + escapeHtml(title) + "</title>\n");
		out.println("<body bgcolor=\"C0C0C0\">");
		out.println("<b>" + escapeHtml(title) + "</b><p>\n");
		out.println("<pre>" + escapeHtml(textarea) + "</pre>\n");
		out.println("\n<form method=post action=\"" + SERVLETPATH + "?action=edit\">\n");
		out.println("<table border=0 width=250>\n");
		out.println("<tr><td width=50% align=center>");
		out.println("<input type=submit name=button value=Ok>\n");
		out.println("</td><td width=50% align=center>");
		out.println("<input type=submit name=button value=Edit>\n");
		out.println("<td></tr></table>\n");
		// The text travels URL-encoded in the hidden "text" field and service decodes it with
		// normalizeQuery; encoding also turns quotes and angle brackets into percent codes, so the
		// attribute stays intact.
		String newtext = transferQuery(textarea);
		out.println("<input type=hidden name=text value=\"" + newtext + "\">\n");
		out.println("<input type=hidden name=title value=\"" + escapeHtml(title) + "\">\n");
		out.println("<input type=hidden name=filename value=\"" + escapeHtml(filename) + "\">\n");
		out.println("<input type=hidden name=tod value=\"" + escapeHtml(tod) + "\">\n");
		out.println("<input type=hidden name=whichmessage value=\"" + escapeHtml(whichMessage) + "\">\n");
		out.println("<input type=hidden name=pi value=\"" + escapeHtml(pi) + "\">\n");
		// An empty priority becomes the normal index here; the value is written into the attribute
		// without escaping.
		String strPri = check_pri(priority);
		out.println("<input type=hidden name=priority value=\"" + strPri + "\">\n");
		out.println("</form>\n");
		out.println("<p>Mail comments/problems to ");
		out.println("<a href=\"mailto:webmaster@notify.example\">");
		out.println("webmaster@notify.example</a>");
		out.println("</body>\n");
	}

	/**
	 * Same preview flow as check_message for the special message, using the hidden specialtext
	 * field and whichmessage "special" so the Ok button reaches createSpecialMessage.
	 */
	private void check_special(ServletOutputStream out, String button, String specialarea) throws IOException {
		if (button.equals("Cancel")) {
			out.println("<title>bye</title>");
			out.println("<body bgcolor=\"C0C0C0\">\n");
			out.println("<h2>bye</h2>");
			out.println("<p>Mail comments/problems to ");
			out.println("<a href=\"mailto:webmaster@notify.example\">");
			out.println("webmaster@notify.example</a>");
			out.println("</body>");
			return;
		}
		out.println("<title>Special Message</title>\n");
		out.println("<body bgcolor=\"C0C0C0\">");
		out.println("<b>Special Message</b><p>\n");
		out.println("<pre>" + escapeHtml(specialarea) + "</pre>\n");
		out.println("\n<form method=post action=\"" + SERVLETPATH + "?action=edit\">\n");
		out.println("<table border=0 width=250>\n");
		out.println("<tr><td width=50% align=center>");
		out.println("<input type=submit name=button value=Ok>\n");
		out.println("</td><td width=50% align=center>");
		out.println("<input type=submit name=button value=Edit>\n");
		out.println("<td></tr></table>\n");
		String newtext = transferQuery(specialarea);
		out.println("<input type=hidden name=specialtext value=\"" + newtext + "\">\n");
		out.println("<input type=hidden name=whichmessage value=\"special\">\n");
		out.println("</form>\n");
		out.println("<p>Mail comments/problems to ");
		out.println("<a href=\"mailto:webmaster@notify.example\">");
		out.println("webmaster@notify.example</a>");
	}

	/**
	 * Records a cleared site message by calling the notify procedure with the current time, the PI
	 * string, an empty file path, priority 1, event type 7, active flag 0 and tag 'Sequencer'. The
	 * device update is started whatever the database outcome; the page redirects to the main form
	 * only when the call succeeded.
	 */
	private void clearSiteMessage(ServletOutputStream out) throws IOException {
		System.out.println("IN clearSiteMessage");
		String flag = "";
		StringBuffer details = new StringBuffer();
		String query = "";
		Connection conn;
		Calendar cal = Calendar.getInstance();
		int minute = cal.get(Calendar.MINUTE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int second = cal.get(Calendar.SECOND);
		int year = cal.get(Calendar.YEAR);
		String month = mon[cal.get(Calendar.MONTH)];
		int date = cal.get(Calendar.DAY_OF_MONTH);
		String strMin;
		String strHr;
		String strSec;
		String strDate;
		if (minute < 10)
			strMin = "0" + minute;
		else
			strMin = "" + minute;
		if (hour < 10)
			strHr = "0" + hour;
		else
			strHr = "" + hour;
		if (second < 10)
			strSec = "0" + second;
		else
			strSec = "" + second;
		if (date < 10)
			strDate = "0" + date;
		else
			strDate = "" + date;
		// Same "dd Mon yyyy hh:mm:ss" layout as the tod built in check_message.
		String tod = strDate + " " + month + " " + year + " " + strHr + ":" + strMin + ":" + strSec;
		String pi = getPI(out);

		try {
			conn = DbServer.getDbServer("adbs").getConnection();
			try {
				Statement stmt = conn.createStatement();
				query = "SELECT FROM notifyadmin.notify_pop_proc" + whichDB + " (" + DbServer.PQLQuote(tod) + ","
						+ DbServer.PQLQuote(pi) + ",''," + 1 + "," + 7 + "," + 0 + ",'Sequencer' )";
				System.out.println("Do  notify pop with '" + query + "'");
				stmt.execute(query);
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			System.out.println("Caught - '" + e + "'");
			flag = " Not ";
			details
					.append("An error occured while trying to populate the database.  The following information may be useful for debuging the problem:\n");
			details.append(e.toString());
			details.append("\n");
			System.out.println("query used was '" + query + "'");
			e.printStackTrace();
		}
		// Started even when the database call failed.
		new SendUpdateNotify(DaqUser.get(), NOTIFYDEVICE).start();

		out.println("<title>" + "Entry" + flag + " Created</title>");
		if (flag.equals(""))
			out.println("<meta http-equiv=\"Refresh\" content=\"0;url=" + HTTP_SOURCE + SERVLETPATH + "\">\n");
		out.println("<body bgcolor=\"C0C0C0\">");
		out.println("<h2>" + "Entry" + flag + " Created</h2>");
		out.println("The file was" + flag.toLowerCase() + " created and an entry was made in the Notify database table.");
		out.println(details.toString());
		out.println("<p>Mail comments/problems to ");
		out.println("<a href=\"mailto:webmaster@notify.example\">");
		out.println("webmaster@notify.example</a>");
		out.println("</body>");
	}

	/**
	 * Overwrites the "combined" file with accDate on one line and accMessage after it, the layout
	 * readCombined parses back. When accMessage is empty only an empty line is written, so no date
	 * survives. A write failure is only logged.
	 */
	private void createCombined(String todarg) {
		String fullname = DOCROOT + NOTIFY_PATH + "/" + "combined";
		try {
			PrintWriter commbinedfile = new PrintWriter(new BufferedWriter(new FileWriter(fullname)));
			if (accMessage.equals("")) {
				commbinedfile.println(accMessage);
			} else {
				commbinedfile.println(accDate);
				commbinedfile.println(accMessage);
			}
			commbinedfile.close();
		} catch (IOException e) {
			System.out.println("Caught creating combined file: " + e);
		}
	}

	/**
	 * Commit step for the accelerator or site message. It checks the target path, stores the text
	 * in memory, writes an HTML page for the message, rewrites the combined file, calls the notify
	 * procedure and starts a device update. File write errors propagate as IOException; a database
	 * error gives the "Not Created" page instead.
	 */
	private void create_message(ServletOutputStream out, String whichMessage, String filename, String title, String text,
			String strPri, String tod, String pi) throws IOException {
		String flag = "";
		StringBuffer details = new StringBuffer();
		String query = "";
		int eventtype;
		int priority = 1;

		String fullname = DOCROOT + NOTIFY_PATH + "/" + whichMessage + "_messages" + "/" + filename;
		File notifyDir = new File(DOCROOT + NOTIFY_PATH + "/");
		File messageDir = new File(DOCROOT + NOTIFY_PATH + "/" + whichMessage + "_messages");
		// After canonical resolution the message directory must sit directly in the notify
		// directory and the file directly in the message directory. A filename of "../x.html"
		// resolves to a parent of the notify directory itself and is refused.
		if (!isDirectChild(notifyDir, messageDir) || !isDirectChild(messageDir, new File(fullname))) {
			put_error(out, "Invalid file name");
			return;
		}
		// Any value other than "acc" updates the site fields.
		if (whichMessage.equals("acc")) {
			accMessage = text;
			accDate = tod;
		} else {
			siteMessage = text;
			siteDate = tod;
		}

		PrintWriter commbinedfile = new PrintWriter(new BufferedWriter(new FileWriter(fullname)));
		commbinedfile.println("<title>" + escapeHtml(title) + "</title>");
		commbinedfile.println("<body bgcolor=\"FFFFFF\">");
		commbinedfile.println("<b>" + escapeHtml(title) + "</b><p>");
		commbinedfile.println("<pre>" + escapeHtml(text) + "</pre>");
		commbinedfile.println("</body>");
		commbinedfile.close();
		// The combined file holds only the accelerator message, so it is rewritten from the stored
		// accelerator fields even after a site update.
		createCombined(tod);

		String evt;
		String dctag = "Main Control Room";
		// Accelerator updates use event type 8 and tag "Main Control Room"; everything else uses 9
		// and "ACL".
		if (whichMessage.equals("acc")) {
			evt = "Accelerator Message updated";
			eventtype = 8;
		} else {
			evt = "Site Message updated";
			eventtype = 9;
			dctag = "ACL";
		}

		// Path relative to the document root, stored in the database so readers can locate the
		// page.
		String filepath = NOTIFY_PATH + "/" + whichMessage + "_messages" + "/" + filename;
		// A priority that is not numeric throws NumberFormatException here, after both files have
		// already been written.
		if (strPri != "")
			priority = Integer.parseInt(strPri);

		int active = 1;
		try {
			Connection conn = DbServer.getDbServer("adbs").getConnection();
			try {
				Statement stmt = conn.createStatement();
				// Arguments in order: event text, time, PI, file path, priority, event type,
				// active flag 1 and tag, each string passed through DbServer.PQLQuote; whichDB is
				// appended to the procedure name unquoted.
				query = "SELECT FROM  notifyadmin.notify_pop_proc" + whichDB + " (" + DbServer.PQLQuote(evt) + ","
						+ DbServer.PQLQuote(tod) + "," + DbServer.PQLQuote(pi) + "," + DbServer.PQLQuote(filepath) + ","
						+ priority + "," + eventtype + "," + active + "," + DbServer.PQLQuote(dctag) + " )";
				System.out.println("Doing execute of '" + query + "'");
				stmt.execute(query);
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			System.out.println("Caught - '" + e + "'");
			flag = " Not ";
			details
					.append("An error occured while trying to populate the database.  The following information may be useful for debuging the problem:\n");
			details.append(e.toString());
			details.append("\n");
			System.out.println("query used was '" + query + "'");
			e.printStackTrace();
		}
		new SendUpdateNotify(DaqUser.get(), NOTIFYDEVICE).start();

		out.println("<title>" + "Entry" + flag + " Created</title>");
		if (flag.equals(""))
			out.println("<meta http-equiv=\"Refresh\" content=\"0;url=" + HTTP_SOURCE + SERVLETPATH + "\">\n");
		out.println("<body bgcolor=\"C0C0C0\">");
		out.println("<h2>" + "Entry" + flag + " Created</h2>");
		out.println("The file was" + flag.toLowerCase() + " created and an entry was made in the Notify database table.");
		out.println(details.toString());
		out.println("<p>Mail comments/problems to ");
		out.println("<a href=\"mailto:webmaster@notify.example\">");
		out.println("webmaster@notify.example</a>");
		out.println("</body>");
	}

	/**
	 * Overwrites the "special" file with the raw text, unescaped, keeps it in specialMessage and
	 * starts a device update. flag never changes, so the success page with redirect is always
	 * shown; a write failure propagates as IOException.
	 */
	private void createSpecialMessage(ServletOutputStream out, String specialtext) throws IOException {
		String flag = "";
		StringBuffer details = new StringBuffer();

		String fullname = DOCROOT + NOTIFY_PATH + "/" + "special";
		specialMessage = specialtext;

		PrintWriter commbinedfile = new PrintWriter(new BufferedWriter(new FileWriter(fullname)));
		commbinedfile.println(specialtext);
		commbinedfile.close();
		new SendUpdateNotify(DaqUser.get(), NOTIFYDEVICE).start();

		out.println("<title>" + "Entry" + flag + " Created</title>");
		if (flag.equals(""))
			out.println("<meta http-equiv=\"Refresh\" content=\"0;url=" + HTTP_SOURCE + SERVLETPATH + "\">\n");
		out.println("<body bgcolor=\"C0C0C0\">");
		out.println("<h2>" + "Entry" + flag + " Created</h2>");
		out.println("The file was" + flag.toLowerCase() + " created");
		out.println(details.toString());
		out.println("<p>Mail comments/problems to ");
		out.println("<a href=\"mailto:webmaster@notify.example\">");
		out.println("webmaster@notify.example</a>");
		out.println("</body>");
	}

	/**
	 * Entry form posting to action=check. The hidden priority always carries the normal index,
	 * since strPri stays empty.
	 */
	private void display_form(ServletOutputStream out, String type, String title, String pi, String text, String priority,
			String filetitle, String tod, String filename) throws IOException {
		String strPri = "";
		out.println("<form method=post action=\"" + SERVLETPATH + "?action=check\">");

		out.println("<table border=0 width=470>");
		out.println("<tr><td width=50% align = center>");
		out.println("<input type=submit name=button value=Check>");
		out.println("</td><td width=50% align = center>");
		out.println("<input type=submit name=button value=Cancel>");
		out.println("</td></tr></table>");
		out.println("<textarea name=textarea rows=10 cols=42>" + escapeHtml(text) + "</textarea><br>");
		out.println("<input type=hidden name=pi value=\"" + escapeHtml(pi) + "\">\n");
		out.println("<input type=hidden name=priority value=" + strPri + normal + ">\n");
		out.println("<input type=hidden name=whichmessage value=" + type + ">");
		// When a title came back from a preview, the title, filename and tod fields carry it
		// forward, so check_message keeps the original timestamp and file name instead of stamping
		// a new one.
		if (filetitle != "") {
			out.println("<input type=hidden name=title value=\"" + escapeHtml(filetitle) + "\">");
			out.println("<input type=hidden name=filename value=\"" + escapeHtml(filename) + "\">");
			out.println("<input type=hidden name=tod value=\"" + escapeHtml(tod) + "\">");
		}
		out.println("</form>");
	}

	/**
	 * Entry form for the special message, posting specialarea to action=checkspecial.
	 */
	private void display_form_special(ServletOutputStream out, String specialtext) throws IOException {
		out
				.println("Enter a special notify message.<br>The message entered here will scroll across the notify display.  <!-- For small messages, the text will be duplicated for the display to scroll. --><br>");
		out.println("<form method=post action=\"" + SERVLETPATH + "?action=checkspecial\">");
		out.println("<table border=0 width=470>");
		out.println("<tr><td width=50% align = center>");
		out.println("<input type=submit name=button value=Check>");
		out.println("</td><td width=50% align = center>");
		out.println("<input type=submit name=button value=Cancel>");
		out.println("</td></tr></table>");
		out.println("<textarea name=specialarea rows=2 cols=42>" + escapeHtml(specialtext) + "</textarea><br>");
		out.println("<input type=hidden name=whichmessage value=special>");
		out.println("</form>");
	}

	/**
	 * Waits for the background device read, then lists each state as an option, marking the one
	 * whose key equals notifyCurrentVal as selected. Keys go through Integer.parseInt, so a
	 * non-numeric label throws NumberFormatException here. Hashtable enumeration order is
	 * unspecified, so options are not sorted.
	 */
	private synchronized void display_notifyStates(ServletOutputStream out) throws IOException {
		String settingstr = "";
		int waitingcount = 0;
		int waitinglim = 100;

		// wait briefly for the background read of the current state
		while (notifyStateSet == false) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ie) {
				System.out.println("Probably don't have the notify value");
				ie.printStackTrace();
			}
			// The counter reaches 101 on the 102nd pass, so the wait gives up after about 102
			// sleeps of 10 ms, roughly one second.
			if (waitingcount > waitinglim) {
				break;
			}
			waitingcount++;
		}
		String notifyCurrentStr = "";
		out.println("<h3>Display Mode</h3>");
		out.println("<form method=post action=\"" + SERVLETPATH + "?action=notifystates\">");
		out.println("<select name=notifystates>");
		Enumeration keys = notifystates.keys();
		while (keys.hasMoreElements()) {
			String curkey = keys.nextElement().toString();
			if (Integer.parseInt(curkey) == notifyCurrentVal)
				notifyCurrentStr = "selected";
			else
				notifyCurrentStr = "";
			out.println("<option " + notifyCurrentStr + " value=" + curkey + ">" + notifystates.get(curkey).toString()
					+ "</option>");
		}
		out.println("</select>");
		out.println("<input type=submit name=button value=Change>");
		out.println("</form>");
	}

	/**
	 * Run by CheckNotifyState: stores the device value, or 99 on a failed read, and releases
	 * display_notifyStates.
	 */
	public void doGetNotifyState() {
		notifyCurrentVal = getNotifyStateVal();
		notifyStateSet = true;
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
		params = req.getParameterNames();
	}

	/**
	 * With the Edit button, shows forms: "acc" shows only the accelerator form with the passed
	 * text, "special" only the special form, and any other value, including the empty one of a
	 * first visit, the full page seeded from the stored messages plus the clear-site button. Any
	 * other button, such as Ok from a preview, commits the message.
	 */
	private void edit_message(ServletOutputStream out, String button, String pi, String text, String title, String tod,
			String priority, String filename, String whichMessage, String specialtext) throws IOException {
		if (button.equals("Edit")) {
			out.println("<title>Notify Channel</title>");
			out.println("<body bgcolor=\"C0C0C0\">");
			out.println("<center><h2>Message Entry for the <cite>Notify Channel</cite></h2></center>\n");

			if (whichMessage.equals("acc")) {
				display_form(out, "acc", "Accelerator", pi, text, priority, title, tod, filename);
			} else if (whichMessage.equals("special")) {
				display_form_special(out, specialtext);
			} else {
				display_notifyStates(out);
				display_form(out, "acc", "Accelerator", pi, accMessage, priority, title, tod, filename);
				display_form_special(out, specialMessage);
				out.println("\n<form method=post action=\"" + SERVLETPATH + "?action=clearsite\">\n");
				out.println("<p>Clear the Site/Sequencer Message? ");
				out.println("<input type=hidden name=whichmessage value=site>");
				out.println("<input type=submit name=button value=\"Clear Site Message\">\n");
				out.println("</form>");
			}
			out.println("<p>Need to restart 'Notify' on channel 13? ");
			out.println("<a href=\"http://display.example:8080/\">www page</a>");

			out.println("<p>Mail comments/problems to ");
			out.println("<a href=\"mailto:webmaster@notify.example\">");
			out.println("webmaster@notify.example</a>");
			out.println("</body>");
		} else {
			if (whichMessage.equals("special")) {
				createSpecialMessage(out, specialtext);
			} else {
				create_message(out, whichMessage, filename, title, text, priority, tod, pi);
			}
		}
	}

	/**
	 * Replaces each default for which an init parameter is present; missing parameters leave the
	 * current value. Being static, values from the last instance initialised win.
	 */
	public void getInitVars(ServletConfig config) throws ServletException {
		if (config.getInitParameter("notify_path") != null) {
			NOTIFY_PATH = config.getInitParameter("notify_path");
		}

		if (config.getInitParameter("http_source") != null) {
			HTTP_SOURCE = config.getInitParameter("http_source");
		}

		if (config.getInitParameter("docroot") != null) {
			DOCROOT = config.getInitParameter("docroot");
		}

		if (config.getInitParameter("combinedurl") != null) {
			COMBINEDURL = config.getInitParameter("combinedurl");
		}

		if (config.getInitParameter("specialurl") != null) {
			SPECIALURL = config.getInitParameter("specialurl");
		}

		if (config.getInitParameter("dae") != null) {
			daeusername = config.getInitParameter("dae");
		}
	}

	/**
	 * Splits each state_text row into a one-character label and the text after index 2, trimmed,
	 * so "2 Some text" gives label "2" and text "Some text". Text shorter than two characters
	 * throws StringIndexOutOfBoundsException, which is not caught. Rows sharing a first character
	 * overwrite each other, and entries are only added or replaced, never removed.
	 */
	private void getNotifyStates() {
		String query = "";
		Connection conn;
		String label = null;
		String text;

		try {
			conn = DbServer.getDbServer("adbs").getConnection();
			try {
				Statement stmt = conn.createStatement();
				query = "select state_text from statesadmin.states_description where vmdi=138948";
				ResultSet result = stmt.executeQuery(query);
				int rownum = 1;
				while (result.next()) {
					text = result.getString(1);
					label = text.substring(0, 1);
					text = text.substring(2).trim();
					notifystates.put(label, text);
					rownum++;
				}
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			System.out.println("Caught - '" + e + "'");
		}
	}

	/**
	 * Returns the device value when the read status is 0, otherwise 99.
	 */
	private int getNotifyStateVal() {
		int retval = 99;
		TempDevice tdwork;

		tdwork = Utilities.readDevice(NOTIFYDEVICE);
		if (tdwork.status == 0) {
			retval = tdwork.val.intValue();
		}
		return retval;
	}

	/**
	 * The query combines the first two bytes of setting_data into one number, high byte first:
	 * bytes 1 and 44 give 256 + 44 = 300, returned as "Store 300". With several rows the last
	 * wins. Returns null when there is no row or the query fails, after printing a contact notice
	 * into the page; service then stops the request.
	 */
	private String getPI(ServletOutputStream out) throws IOException {
		String pi_query = "select (get_byte(setting_data, 0)::int2<<8)+get_byte(setting_data, 1)::int2 from accdb.property_setting where di=26472";
		Connection conn;
		Statement stmt;
		ResultSet result;
		String pi = null;

		try {
			conn = DbServer.getDbServer("adbs").getConnection();
			try {
				stmt = conn.createStatement();
				result = stmt.executeQuery(pi_query);
				if (result.getMetaData().getColumnCount() != 1) {
					out.println("Found invalid number of rows for query to get PI");
					out.println("Contact <a href=\"mailto:webmaster@notify.example\">webmaster@notify.example</a>");
					pi = null;
				}
				while (result.next()) {
					pi = "Store " + (result.getString(1));
				}
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			pi = null;
			out.println("Caught '" + e + "' when getting PI");
			out.println("Contact <a href=\"mailto:webmaster@notify.example\">webmaster@notify.example</a>");
		}
		if (pi == null) {
			out.println("Didn't find a valid PI number.");
			out.println("Contact <a href=\"mailto:webmaster@notify.example\">webmaster@notify.example</a>");
		}
		return pi;
	}

	/**
	 * GenericServlet.init(ServletConfig) calls this method, so it runs at the end of
	 * init(ServletConfig) below.
	 */
	public void init() throws ServletException {
		System.out.println("In servlet init with no params");
		super.init();
	}

	public void init(ServletConfig config) throws ServletException {
		// Runs first because the paths, URLs and user name it sets are used by the steps that
		// follow.
		getInitVars(config);

		// Created before initGlobalValues starts any background work; later updates obtain a user
		// through DaqUser.get().
		new DaqUser("MessagesServlet", daeusername);
		initGlobalValues();

		stateListener = new ListenForUpdates();

		// Called last, so getServletConfig returns null during the setup above.
		super.init(config);
	}

	/**
	 * Loads the priority map and month names, resets and reloads the stored messages, loads the
	 * state labels and starts a background read of the device.
	 */
	public void initGlobalValues() {
		String query;
		Connection conn;

		query = null;
		String label = null;
		String index = null;
		ResultSet result;

		try {
			query = "select * from notifyadmin.v_notify_priority";
			conn = DbServer.getDbServer("adbs").getConnection();
			try {
				Statement stmt = conn.createStatement();
				result = stmt.executeQuery(query);
				int rownum = 1;
				while (result.next()) {
					index = result.getString(1);
					label = result.getString(2);
					priarray.put(index, label);
					if (label.trim().equals("normal")) {
						normal = index;
					}
					rownum++;
				}
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			System.out.println("Caught - '" + e + "'");
		}
		mon[0] = "Jan";
		mon[1] = "Feb";
		mon[2] = "Mar";
		mon[3] = "Apr";
		mon[4] = "May";
		mon[5] = "Jun";
		mon[6] = "Jul";
		mon[7] = "Aug";
		mon[8] = "Sep";
		mon[9] = "Oct";
		mon[10] = "Nov";
		mon[11] = "Dec";
		// readCombined and readSpecial append to these fields, so they are cleared first.
		accMessage = "";
		accDate = "";
		siteMessage = "";
		siteDate = "";
		specialMessage = "";
		readCombined();
		readSpecial();
		getNotifyStates();
		// Set false before the thread starts, so display_notifyStates waits for this read.
		notifyStateSet = false;
		new CheckNotifyState().start();
	}

	/**
	 * Handles every request method. The action comes from the query string; form fields are read
	 * only from a body with a positive content length, a length of -1 meaning unknown. pi is taken
	 * from the form or looked up; when it stays null the page holds only getPI's notices.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String action = null;
		String button = "Edit";
		String pi = null;
		String textarea = "";
		String specialarea = "";
		String title = "";
		String tod = "";
		String whichmessage = "";
		String priority = normal;
		String filename = "";
		String notifystates = "";

		int contentLen = 0;

		res.setContentType("text/html");
		ServletOutputStream out = res.getOutputStream();
		ServletInputStream in = req.getInputStream();
		contentLen = req.getContentLength();
		notifyStateSet = true;
		String query = req.getQueryString();
		if (query == null || query.compareTo("") == 0)
			query = "action=edit";
		// The whole query string must equal this token; it reloads the state labels and then shows
		// the edit page.
		if (query.equals("re-init_notifystate")) {
			getNotifyStates();
			query = "action=edit";
		}
		Hashtable queryTable = HttpUtils.parseQueryString(query);
		if (queryTable.containsKey("action")) {
			action = ((String[]) queryTable.get("action"))[0];
		}

		if (contentLen > 0) {
			Hashtable postTable = HttpUtils.parsePostData(contentLen, in);
			if (postTable.containsKey("button")) {
				button = ((String[]) postTable.get("button"))[0];
			}
			if (postTable.containsKey("pi")) {
				pi = ((String[]) postTable.get("pi"))[0];
				if (pi.equals("")) {
					pi = getPI(out);
				}
			} else {
				pi = getPI(out);
			}
			if (postTable.containsKey("textarea")) {
				textarea = ((String[]) postTable.get("textarea"))[0];
				if (textarea.length() > DOCLEN) {
					textarea = textarea.substring(0, DOCLEN);
				}
			}
			if (postTable.containsKey("specialarea")) {
				specialarea = ((String[]) postTable.get("specialarea"))[0];
			}
			// Read after textarea, so the hidden field from a preview replaces it; it is decoded
			// but not cut to DOCLEN again.
			if (postTable.containsKey("text")) {
				textarea = ((String[]) postTable.get("text"))[0];
				textarea = normalizeQuery(textarea);
			}
			if (postTable.containsKey("specialtext")) {
				specialarea = ((String[]) postTable.get("specialtext"))[0];
				specialarea = normalizeQuery(specialarea);
			}
			if (postTable.containsKey("title")) {
				title = ((String[]) postTable.get("title"))[0];
			}

			if (postTable.containsKey("tod")) {
				tod = ((String[]) postTable.get("tod"))[0];
			}

			if (postTable.containsKey("priority")) {
				priority = ((String[]) postTable.get("priority"))[0];
			}

			if (postTable.containsKey("filename")) {
				filename = ((String[]) postTable.get("filename"))[0];
			}

			if (postTable.containsKey("whichmessage")) {
				whichmessage = ((String[]) postTable.get("whichmessage"))[0];
			}
			if (postTable.containsKey("notifystates")) {
				notifystates = ((String[]) postTable.get("notifystates"))[0];
			}
		} else {
			pi = getPI(out);
		}

		if (pi == null)
			return;

		if (action == null)
			action = "edit";
		// An empty button, as from pressing Enter, is treated as Edit.
		if (button.equals(""))
			button = "Edit";

		if (action.equals("edit")) {
			edit_message(out, button, pi, textarea, title, tod, priority, filename, whichmessage, specialarea);

		} else if (action.equals("check")) {
			check_message(out, button, pi, textarea, title, tod, priority, filename, whichmessage);

		} else if (action.equals("checkspecial")) {
			check_special(out, button, specialarea);
		} else if (action.equals("notifystates")) {
			change_notifystate(out, notifystates);
		} else if (action.equals("clearsite")) {
			clearSiteMessage(out);
		} else {
			put_error(out, "Invalid action");
		}
	}

	/**
	 * Turns null into the string "null" so callers can use equals.
	 */
	private String nullCheck(String chk) {
		return (chk == null ? "null" : chk);
	}

	/**
	 * Replaces the five HTML-special characters with entities, so a<"b"> becomes
	 * a&lt;&quot;b&quot;&gt;. null is returned as is.
	 */
	private String escapeHtml(String s) {
		if (s == null)
			return s;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (c == '&')
				sb.append("&amp;");
			else if (c == '"')
				sb.append("&quot;");
			else if (c == '\'')
				sb.append("&#39;");
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Canonical forms resolve "..", "." and symbolic links. True only when the file's canonical
	 * parent equals the folder's: folder /d with file /d/x/../y.html gives parent /d and true.
	 */
	private boolean isDirectChild(File folder, File file) throws IOException {
		File parent = file.getCanonicalFile().getParentFile();
		return parent != null && parent.equals(folder.getCanonicalFile());
	}

	/**
	 * Writes the message unescaped; callers pass fixed text.
	 */
	public void put_error(ServletOutputStream out, String error) throws IOException {
		out.println("<title>" + error + "</title>");
		out.println("<h2>" + error + "</h2>");
	}

	/**
	 * Reads the combined message over HTTP from COMBINEDURL. The first non-empty line becomes
	 * accDate and every later line, blank ones included, is joined with "\n": lines "", "D", "m1",
	 * "", "m2" give date "D" and message "m1\n\nm2". If the URL cannot be opened, both fields keep
	 * their values.
	 */
	private void readCombined() {
		URL combinedURL = null;
		try {
			new String();
			String newline = "";
			String line = "";
			InputStream input = null;
			InputStreamReader reader = null;
			BufferedReader source = null;

			combinedURL = new URL(COMBINEDURL);

			try {
				input = combinedURL.openStream();
			} catch (IOException e) {
				System.out.println("Caught reading combined");
				e.printStackTrace();
				return;
			}
			reader = new InputStreamReader(input);
			source = new BufferedReader(reader);
			try {
				// first non-empty line is the date, everything after it is the message
				boolean gotdate = false;
				while ((line = source.readLine()) != null) {
					if (!line.equals("") && gotdate == false) {
						gotdate = true;
						accDate = line;
						continue;
					}
					if (gotdate) {
						accMessage = accMessage + newline + line;
						newline = "\n";
					}
				}
				if (input != null)
					input.close();
				source.close();
			} catch (IOException e) {
				System.out.println("Trouble reading combined file " + e);
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads every line from SPECIALURL and joins them with "\n" into specialMessage.
	 */
	private void readSpecial() {
		URL specialURL = null;
		try {
			new String();
			String line = "";
			InputStream input = null;
			InputStreamReader reader = null;
			BufferedReader source = null;

			specialURL = new URL(SPECIALURL);

			try {
				input = specialURL.openStream();
			} catch (IOException e) {
				System.out.println("Caught reading special");
				e.printStackTrace();
				return;
			}
			reader = new InputStreamReader(input);
			source = new BufferedReader(reader);
			String newline = "";
			try {
				while ((line = source.readLine()) != null) {
					specialMessage = specialMessage + newline + line;
					newline = "\n";
				}
				if (input != null)
					input.close();
				source.close();
			} catch (IOException e) {
				System.out.println("Trouble reading combined file " + e);
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses URLEncoder.encode with the platform default charset; "a b&c" becomes "a+b%26c".
	 */
	private String transferQuery(String query) {
		String newQuery = null;
		newQuery = URLEncoder.encode(query);
		return newQuery;
	}

	/**
	 * Reverses transferQuery, turning "+" back into a space.
	 */
	private String normalizeQuery(String query) {
		String newQuery = null;
		newQuery = URLDecoder.decode(query);
		return newQuery;
	}

	/**
	 * Runs doGetNotifyState off the init thread so start-up does not wait for the device read.
	 */
	class CheckNotifyState extends Thread {
		public void run() {
			doGetNotifyState();
		}
	}

	/**
	 * Builds a one-shot job that writes a setting to the named device, and runs it on its own
	 * thread.
	 */
	class SendUpdateNotify extends Thread {
		DaqUser daqUser = null;
		AcceleratorDevice notifyDevice = null;
		AcceleratorDevicesItem what = null;
		DataEvent when = null;
		DataSource from = null;
		AcceleratorDisposition to = null;
		DaqJobControl jcl = null;
		DaqJob job = null;

		SendUpdateNotify(DaqUser user, String devname) {
			daqUser = user;
			// notifyCurrentVal is captured here, so the value sent is the one current when the
			// thread is constructed, not when it runs.
			notifyDevice = new AcceleratorDevice(devname, 13, 0, 0, new SettingHolder(
					new Double(notifyCurrentVal)));
			what = new AcceleratorDevicesItem();
			what.addDevice(notifyDevice);

			// Current Setting immediate
			when = new OnceImmediateEvent();
			from = new UserSettingSource();
			to = new AcceleratorDisposition();
			to.enableSettings(true);
			jcl = new DaqJobControl(null, null, null, true);
			job = new DaqJob(from, to, what, when, daqUser, jcl);
		}

		/**
		 * Exceptions from start are only logged; waitForCompletion is still called afterwards.
		 */
		public void run() {
			try {
				job.start();
			} catch (Exception e) {
				System.out.println("In sendUpdateNotify caught: " + e);
			}
			job.waitForCompletion();
		}
	}
}
