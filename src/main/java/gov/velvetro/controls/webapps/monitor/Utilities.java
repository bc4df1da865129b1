/*
 * Static helpers for the monitor web pages. They read lookup tables from the "adbs" database
 * through DbServer into static maps, build per-monitor and per-user hashtables, write log lines
 * and mail, and render HTML headers, footers and the table of current monitors. The static
 * initializers run in textual order, so hostname, dbext and ACTIONPATH are set before any field
 * that is built from them. Every query appends dbext to its table names. showCurrent reads
 * eventOptionsById, filled by getCurrentEventOptions, and through buildBackUpInfo reads
 * contactByID, filled by getContactByID, so those loaders must run first. logItAdmin writes
 * through sc, so sc must be assigned before anything logs.
 */
package gov.velvetro.controls.webapps.monitor;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeMap;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 
 *          Utility functions for the Monitor application.
 */
public class Utilities implements DbServer.Constants
{
	/**
	 * Pattern gives the abbreviated month name, the day without padding, a four-digit year and
	 * 24-hour time; logItAdmin, logMonitorUpdate, getReadableDate and showCurrent all format
	 * through this one instance.
	 */
	static SimpleDateFormat formatter = new java.text.SimpleDateFormat("MMM d yyyy HH:mm:ss");
	/**
	 * Month abbreviations map to zero-based numbers, the same numbering Calendar uses for its
	 * MONTH field.
	 */
	static Hashtable<String, Integer> monthIndexes = new Hashtable<String, Integer>();
	static
	{
		// add months 0-11
		monthIndexes.put("Jan", new Integer(0));
		monthIndexes.put("Feb", new Integer(1));
		monthIndexes.put("Mar", new Integer(2));
		monthIndexes.put("Apr", new Integer(3));
		monthIndexes.put("May", new Integer(4));
		monthIndexes.put("Jun", new Integer(5));
		monthIndexes.put("Jul", new Integer(6));
		monthIndexes.put("Aug", new Integer(7));
		monthIndexes.put("Sep", new Integer(8));
		monthIndexes.put("Oct", new Integer(9));
		monthIndexes.put("Nov", new Integer(10));
		monthIndexes.put("Dec", new Integer(11));
	}

	/**
	 * Passed to getUserInfo's query as the contact_type_id that selects which
	 * ad_app_people_contacts row joins each person.
	 */
	public static int EXT1 = 0;
	/**
	 * Suffix added to every table name in the queries here; it stays empty unless the static block
	 * below sets it for a test host.
	 */
	public static String dbext = "";
	/**
	 * Contact type name to contact type id, rebuilt by getContactTypes; a TreeMap, so iteration
	 * runs in name order.
	 */
	public static TreeMap contactTypes;
	/**
	 * Event name to event id, rebuilt by getCurrentEventOptions.
	 */
	public static Hashtable eventOptions;
	/**
	 * Event id, as a String, to event name; showCurrent looks up on_what text here to show a name
	 * in place of an id.
	 */
	public static Hashtable eventOptionsById;
	/**
	 * Servlet context that logItAdmin writes through; it must be assigned before the first log
	 * call.
	 */
	public static ServletContext sc = null;
	public static String hostname = null;
	public static String DIRPATH;
	public static String SERVLETPATH;
	public static String ACTIONPATH;
	public static String logFile;
	

	static
	{
		// determine the host; test hosts use the _test tables
		try
		{
			// The host name decides below whether dbext gets its test suffix and where mailMessage
			// delivers.
			hostname = InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			logItAdmin(e.toString());
		}
		DIRPATH = "/usr/local/dae/www/apache2/htdocs/monitor";
		SERVLETPATH = "/monitor/";
		ACTIONPATH = SERVLETPATH;

		// The comparison runs once at class load, so dbext is fixed before any query method can
		// build its SQL.
		if (hostname.equals("testhost1.example") || hostname.equals("testhost2.example"))
		{
			dbext = "_test";
			logFile = "/export/users/html_write/monitor/logs/admin_test.log";
		}
		logFile = "/export/users/html_write/monitor/logs/admin.log";
	}
	// group id of each grouped monitor, keyed by monitor id
	public static Hashtable<Integer, Integer> groupMonitorByMonitorID = new Hashtable<Integer, Integer>();
	/**
	 * Static fields initialize in textual order, so the static block above has already set
	 * ACTIONPATH to "/monitor/" and this becomes "/monitor/config".
	 */
	public static String ACTIONPATHCONFIG = ACTIONPATH + "config";
	// colors for use in the pages - font colors are right now set by default
	static String FNALBLUE = "003399";
	static String LTCOLOR = "99CCFF";
	static String MEDCOLOR = "3366CC";
	static String HEADERCOLOR = FNALBLUE;
	static String HEADERFONTCOLOR = "white";

	// flags come back from the database as 0/1
	static int TRUE = 1;
	static int FALSE = 0;
	/**
	 * Put into the TRIGGERVAL tag of a showCurrent row when on_what names an alarm; MONITORUPDATE
	 * is used for every other row.
	 */
	static int ALARMUPDATE = 3;
	static int MONITORUPDATE = 1;
	static int EMAILTYPE = 0;
	/**
	 * Contact id to contact address, filled by getContactByID and read by buildBackUpInfo to name
	 * the backup contacts.
	 */
	public static Hashtable<Integer, String> contactByID = new Hashtable<Integer, String>();

	/**
	 * 
	 *            used to build string that holds information about what
	 *            information to send to backups after a period of time
	 */
	private static String buildBackUpInfo(int ackType, String ackTime, String[] ackBackup, PrintWriter out)
			throws IOException
	{

		// Only ackType 1 yields text; any other value returns an empty string, and showCurrent
		// still uses that to replace the ", CONTACTADDR" placeholder, which removes it.
		String delimiter = "";
		StringBuffer sb = new StringBuffer("");
		if (ackType == 1)
		{
			// Example: ackTime "15", ackBackup {"3","7"}, with contactByID mapping 3 to a and 7 to
			// b, gives "<hr>Backups Notified after 15 minutes: a, b".
			sb.append("<hr>Backups Notified after " + ackTime + " minutes: ");
			for (int i = 0; i < ackBackup.length; i++)
			{
				sb.append(delimiter);
				// Each entry must be a plain integer string, or new Integer throws
				// NumberFormatException; an id absent from contactByID prints as "null" through
				// String.valueOf.
				sb.append(escapeHtml(String.valueOf(contactByID.get(new Integer(ackBackup[i])))));
				delimiter = ", ";
			}
		}
		return sb.toString();
	}

	public static void getContactByID()
	{
		// Rows are added without clearing contactByID first, so a reload overwrites ids that still
		// exist and keeps ids that have since vanished.
		String cmd = "select contact_id, contact_address::text from appowner.monitor_contacts" + dbext;
		try
		{
			CachedResultSet results = DbServer.getDbServer("adbs").executeQuery(cmd);
			for (int i = 0; i < results.size(); i++)
			{
				Object[] row = results.getRow(i);
				contactByID.put(new Integer(row[0].toString()), row[1].toString());
			}
		}
		catch (SQLException e)
		{
			// On an SQL error the map keeps whatever it held before, and the stack trace goes to
			// standard error.
			e.printStackTrace();
		}
	}
	/**
	 * 
	 *            Loads the contact types, keyed by name, from the
	 *            monitor_contact_types table
	 */
	public static void getContactTypes()
	{
		// A fresh map replaces the old one on every call, so types removed from the table drop out
		// after a reload.
		contactTypes = new TreeMap();
		String cmd = "select contact_type_id, contact_type_name::text from appowner.monitor_contact_types" + dbext;
		try
		{
			CachedResultSet results = DbServer.getDbServer("adbs").executeQuery(cmd);
			for (int i = 0; i < results.size(); i++)
			{
				Object[] row = results.getRow(i);
				// Keyed by name with the id as the value, in the form the result set returns it.
				contactTypes.put(row[1], row[0]);
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return;
	}

	public static String getAlarmDevices(int monitorWhatID)
	{
		// The devices are joined with ", ", for example two rows D1 and D2 give "D1, D2"; no rows
		// or an SQL error give an empty string.
		String cmd = "select device::text from appowner.monitor_alarm" + dbext + " " + "where monitor_what_id="
				+ monitorWhatID;
		Object[] row = null;
		StringBuffer strBuf = new StringBuffer();
		String delimiter = "";
		try
		{
			CachedResultSet results = DbServer.getDbServer("adbs").executeQuery(cmd);
			for (int i = 0; i < results.size(); i++)
			{
				String device = (String) results.getRow(i)[0];
				strBuf.append(delimiter);
				strBuf.append(device);
				delimiter = ", ";
			}
		}
		catch (SQLException e)
		{
			logItAdmin("Couldn't get alarm devices '" + cmd + "' with exception '" + e.toString() + "'");
		}
		return strBuf.toString();
	}

	/**
	 * 
	 *            Loads all of the monitor events by name and by id
	 */
	static void getCurrentEventOptions()
	{
		// Both maps are replaced before the query, so after an SQL error they are empty rather
		// than stale.
		eventOptions = new Hashtable();
		eventOptionsById = new Hashtable();
		String cmd = "select monitor_event_id, monitor_event_name::text from appowner.monitor_events" + dbext;
		try
		{
			CachedResultSet results = DbServer.getDbServer("adbs").executeQuery(cmd);
			for (int i = 0; i < results.size(); i++)
			{
				Object[] row = results.getRow(i);
				eventOptions.put(row[1], row[0]);
			// The id is stored as a String because showCurrent looks it up with the on_what text
			// of a monitor.
			eventOptionsById.put(row[0].toString(), row[1]);
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return;
	}

	/**
	 * find and hold the group_id of every grouped monitor in the monitor_what
	 * table
	 */
	public static void getGroupMonitorList()
	{

		// Only rows with group_id of 0 or more are grouped monitors; the map is never cleared, so
		// repeated calls accumulate entries.
		String cmd = "select monitor_what_id, group_id from appowner.monitor_what" + dbext + " where group_id>= 0\n";
		try
		{
			CachedResultSet results = DbServer.getDbServer("adbs").executeQuery(cmd);
			for (int i = 0; i < results.size(); i++)
			{
				Object[] row = results.getRow(i);
				groupMonitorByMonitorID.put(new Integer(row[0].toString()), new Integer(row[1].toString()));
			}
		}
		catch (SQLException e)
		{
			logItAdmin("Couldn't get monitor group information with '" + cmd + "' and exception '" + e.toString() + "'");
		}
		return;
	}

	/**
	 * retrieves the maximum contact id from the monitor_contacts table
	 */
	public static int getMaxContactID()
	{
		String cmd = "select max(contact_id) from appowner.monitor_contacts" + dbext + "";
		// -99 is returned when the query gives no row or fails; the aggregate gives at most one
		// row, which the loop reads.
		int ret = -99;
		try
		{
			CachedResultSet results = DbServer.getDbServer("adbs").executeQuery(cmd);
			for (int i = 0; i < results.size(); i++)
			{
				Object[] row = results.getRow(i);
				ret = (Integer.parseInt(row[0].toString()));
			}
		}
		catch (SQLException e)
		{
			logItAdmin("Couldn't get max contact id '" + cmd + "' with exception '" + e.toString() + "'");
		}
		return ret;
	}

	/**
	 * finds the max value in the group_id field so a new group can be added
	 * without overwriting data
	 */
	public static int getMaxGroupID()
	{
		String cmd = "select max(group_id) from appowner.monitor_what_group" + dbext + "";
		// Here a null maximum, which an empty table gives, returns 0, while -99 still signals a
		// failed query.
		int ret = -99;
		try
		{
			CachedResultSet results = DbServer.getDbServer("adbs").executeQuery(cmd);
			for (int i = 0; i < results.size(); i++)
			{
				Object[] row = results.getRow(i);
				if (row[0] == null)
				{
					return 0;
				}
				else
					ret = (Integer.parseInt(row[0].toString()));
			}
		}
		catch (SQLException e)
		{
			logItAdmin("Couldn't get max group id '" + cmd + "' with exception '" + e.toString() + "'");
		}
		return ret;
	}

	/**
	 * Get information about an entry in the monitor_what table
	 * 
	 */

	public static Hashtable getMonitorInfo(int monitor_what_id, PrintWriter out) throws IOException
	{
		// A negative groupID sends the overload below down its single-monitor branch.
		return getMonitorInfo(monitor_what_id, -99, out);
	}

	public static Hashtable getMonitorInfo(int monitor_what_id, int groupID, PrintWriter out) throws IOException
	{
		Hashtable ret = new Hashtable();
		String cmd = "select m.contact_id, m.on_what::text, m.do_what::text, m.throttle, m.suspend, "
				+ "p.email::text, m.monitor_what_id, c.contact_address::text, "
				+ "m.acknowledge, m.ack_time, m.ack_backup::text from " + "appowner.monitor_what" + dbext + " m, "
				+ "appowner.ad_app_people" + dbext + " p, " + "appowner.monitor_contacts" + dbext + " c where ";
		// A group lookup returns one row per monitor in the group, each with its own contact;
		// otherwise only the one monitor_what_id matches.
		if (groupID >= 0)
			cmd += "group_id=" + groupID;
		else
		{
			System.out.println("In get MonitorInfo - don't have a valid group id");
			cmd += "monitor_what_id=" + monitor_what_id;
		}
		// Joins the monitor to its contact and the contact to the person, so a monitor whose
		// contact or person is missing yields no row.
		cmd += " and m.contact_id=c.contact_id and c.fnal_id=p.fnal_id";
		StringBuffer backupIDs = new StringBuffer();
		StringBuffer contactIDs = new StringBuffer();
		StringBuffer contact_address = new StringBuffer();
		String delimiter = "";
		Object[] row = null;
		try
		{
			CachedResultSet results = DbServer.getDbServer("adbs").executeQuery(cmd);
			// No matching row returns null, and callers must check for that before reading any
			// key.
			if (results.size() == 0)
			{
				return null;
			}
			for (int i = 0; i < results.size(); i++)
			{
				row = results.getRow(i);
				backupIDs.append(delimiter);
				contact_address.append(delimiter);
				contactIDs.append(delimiter);
				backupIDs.append(row[6]);
				contactIDs.append(row[0]);
				contact_address.append(row[7]);
				// Values from successive rows are separated by " === ": monitor ids 12 and 13
				// accumulate as "12 === 13". The scalar keys below are overwritten on each row, so
				// the last row wins.
				delimiter = " === ";
				ret.put("onwhat", row[1]);
				System.out.println("Adding to onwhat '" + row[1] + "'");
				ret.put("dowhat", row[2]);
				ret.put("throttle", row[3]);
				ret.put("suspend", row[4]);
				ret.put("email", row[5]);
				ret.put("acknowledge", row[8]);
				// Hashtable rejects null values, so a missing ack_time or ack_backup is stored as
				// an empty string.
				if (row[9] == null)
					ret.put("ack_time", "");
				else
					ret.put("ack_time", row[9]);
				if (row[10] == null)
					ret.put("ack_backup", "");
				else
					ret.put("ack_backup", row[10]);
			}
		}
		catch (SQLException e)
		{
			logItAdmin("Getting monitor information caught an exception with command '" + cmd + "' " + "and exception "
					+ e.toString());
			return null;
		}
		// These three keys hold StringBuffers rather than Strings, so callers need toString before
		// comparing them.
		ret.put("monitor_what_id", backupIDs);
		ret.put("contact_id", contactIDs);
		ret.put("contact_address", contact_address);
		// For alarm monitors the device list is folded into "onwhat", for example "AnalogAlarm"
		// with devices D1 and D2 becomes "AnalogAlarm(D1, D2)".
		if (ret.get("onwhat").equals("AnalogAlarm") || ret.get("onwhat").equals("DigitalAlarm"))
		{
			// need to add alarm devices to what
			StringBuffer devices = new StringBuffer();
			String delim = "";
			cmd = "select device::text from appowner.monitor_alarm" + dbext + " where monitor_what_id="
					+ monitor_what_id;
			try
			{
				CachedResultSet results = DbServer.getDbServer("adbs").executeQuery(cmd);
				// With no alarm devices the plain on_what value is kept and the table is returned
				// as built.
				if (results.size() == 0)
				{
					return ret;
				}
				for (int i = 0; i < results.size(); i++)
				{
					row = results.getRow(i);
					devices.append(delim);
					devices.append(row[0]);
					delim = ", ";
				}
			}
			catch (SQLException e)
			{
				logItAdmin("Getting monitor information caught an exception with command '" + cmd + "' "
						+ "and exception " + e.toString());
				return null;
			}
			StringBuffer sb = new StringBuffer();
			sb.append(ret.get("onwhat"));
			sb.append("(");
			sb.append(devices);
			sb.append(")");
			ret.put("onwhat", sb.toString());
		}
		return ret;
	}

	public static String getReadableDate(String date)
	{
		String retVal = "";
		// The first ";" field must hold a millisecond count between its first two single quotes,
		// for example "x='1000';y" parses 1000. Without two quotes, substring or parseLong throws.
		String[] a = date.split(";");
		// the time in milliseconds is quoted in the first field
		int index1 = a[0].indexOf('\'');
		int index2 = a[0].indexOf('\'', index1 + 1);
		long d = Long.parseLong(a[0].substring(index1 + 1, index2));
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTimeInMillis(d);
		// The count is interpreted in the JVM default time zone and rendered with the shared
		// pattern.
		retVal = formatter.format(cal.getTime());
		return retVal;
	}

	/**
	 * Returns a hash table of the user information for a supplied email
	 * acccount.
	 */

	public static Hashtable getUserInfo(String email, PrintWriter out, String user) throws IOException
	{
		Hashtable ret = new Hashtable();
		String cmd = "select p.fnal_id::text, p.fname::text, p.lname::text, e.contact::text, "
				+ "c.contact_address::text, c.contact_id, c.contact_type_id, "
				+ "t.contact_type_name::text, c.allow_immediate from " + "appowner.ad_app_people" + dbext + " p "
				+ "left outer join " + "appowner.monitor_contacts" + dbext + " c on (p.fnal_id=c.fnal_id) "
				+ "left outer join " + "appowner.monitor_contact_types" + dbext
				+ " t on (c.contact_type_id=t.contact_type_id), " + "appowner.ad_app_people_contacts" + dbext + " e  "
				+ "where p.person_id=e.person_id and " + "e.contact_type_id=" + EXT1 + " and p.email="
				+ DbServer.PQLQuote(email) + " and c.date_delete IS null " + "order by p.lname, p.fname, p.fnal_id, "
				+ "c.contact_address";
		logItAdmin("Tring for '" + cmd + "'");
		// Stored before the query, but the whole table is discarded if no row or an error follows.
		ret.put("email", email);
		try
		{
			CachedResultSet results = DbServer.getDbServer("adbs").executeQuery(cmd);
			if (results.size() == 0)
			{
				return null;
			}
			for (int i = 0; i < results.size(); i++)
			{
				Object[] row = results.getRow(i);
				ret.put("fnal_id", row[0]);
				ret.put("fname", row[1]);
				ret.put("lname", row[2]);
				// add contact information
				String addr = row[5] + "," + row[4]; // id, address
				if (ret.containsKey("contact_address"))
				{
					String contactInfo = (String) ret.get("contact_address");
					ret.put("contact_address", contactInfo + " == " + addr + " === " + row[8]);
				}
				else
					ret.put("contact_address", addr + " === " + row[8]);
			}
		}
		catch (SQLException e)
		{
			logItAdmin("Getting user information caught an exception with command '" + cmd + "' " + "and exception "
					+ e.toString(), user);
			return null;
		}
		return ret;
	}

	public static void logItAdmin(String message)
	{
		logItAdmin(message, null);
	}

	/**
	 * Prefixes the formatted current time and, when given, appends the user, then writes to the
	 * servlet log.
	 */
	public static void logItAdmin(String message, String userid)
	{
		Date date = new Date();
		String d = Utilities.formatter.format(date);
		if (userid != null)
			message = message + " with user '" + userid + "'";
		sc.log(d + " " + message);
	}

	/**
	 * Opens the log file in append mode on each call and closes it at once, putting a blank line
	 * before every entry. The from text goes right before the message, which should therefore
	 * begin with a space.
	 */
	public static void logMonitorUpdate(String message, String from)
	{
		Date date = new Date();
		String d = formatter.format(date);
		if (from != null)
			message = " User: " + from + message;
		try
		{
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
			out.println("\n" + d + " " + message);
			out.close();
		}
		catch (IOException e)
		{
			System.out.println("Caught creating log file: " + e);
		}
	}

	/**
	 * Returns an empty string on success and a short error text otherwise, which callers can
	 * append to their output; "url:" destinations are refused before any mail is built.
	 */
	public static String mailMessage(String to, String message, String subject)
	{
		logItAdmin("In mailMessage mailing to '" + to + "'");
		String errMsg = "";
		if (to.startsWith("url:"))
		{
			errMsg = "\nThis feature can not be used to send to a URL";
			return errMsg;
		}

		// on test hosts all mail goes to the developer
		if (hostname.equals("testhost1.example") || (hostname.equals("testhost2.example")))
		{
			message = "really to who '" + to + "'\n\n" + message;
			to = "developer@mail.example";
			subject = "TESTING " + subject;
		}
		logItAdmin("In mailMessage after server check mailing to '" + to + "'");

		Properties props = new Properties();
		props.put("mail.smtp.host", "smtp.mail.example");
		// Session.getDefaultInstance hands back one shared session, so the properties of the first
		// call are the ones later calls get.
		Session session = Session.getDefaultInstance(props, null);
		try
		{
			Message msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress("webmaster@mail.example"));
			msg.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
			msg.setSubject(subject);
			msg.setSentDate(new Date());
			msg.setText(message);
			Transport.send(msg);
		}
		catch (MessagingException e)
		{
			logItAdmin("error sending message to '" + to + "' with stack '" + e.toString() + "'");
			errMsg = "\n<br>Error sending message to '" + to + "'";
		}
		return errMsg;
	}

	/**
	 * Writes the footer of the html page.
	 */
	public static void putFooter(PrintWriter out) throws IOException
	{
		out.println("<p>Main <a href=\"/monitor\">Monitor</a> page");
		out.println("<center><p><font size=-2> Contact <a href=\"mailto:webmaster@mail.example\">webmaster@mail.example</a></font></center><br>");
		out.println("<body>");
	}

	/**
	 * Writes the header of the html page.
	 */
	public static void putHeader(HttpServletResponse response, PrintWriter out, String title)
			throws ServletException, IOException
	{
		// The shorter overloads pass an empty help anchor and a null session to the full version.
		putHeader(response, out, title, "", null);
	}

	public static void putHeader(HttpServletResponse response, PrintWriter out, String title, String page_help_link)
			throws ServletException, IOException
	{
		putHeader(response, out, title, page_help_link, null);
	}

	public static void putHeader(HttpServletResponse response, PrintWriter out, String title, HttpSession session)
			throws ServletException, IOException
	{
		putHeader(response, out, title, "", session);
	}

	public static void putHeader(HttpServletResponse response, PrintWriter out, String title, String page_help_link,
			HttpSession session) throws ServletException, IOException
	{
		// Page assets and the script block are written before the blue title banner and the help
		// link row.
		response.setContentType("text/html");
		out.println("<link rel=stylesheet href=\"/monitor/style/body-styles.css\" type=\"text/css\">");
		out.println("<link rel=stylesheet href=\"/monitor/style/style.css\" type=\"text/css\">");
		out.println("<script language=javascript src=\"/monitor/javascript/datetimepicker.js\">");
		out.println("</script>");
		out.println("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\"/>");
		out.println("<title>" + title + "</title>");
		out.println("<body bgcolor=\"FFFFFF\">");
		putScript(out);
		out.println("<table width=100% border=0>");

		out.println("<tr bgcolor=" + HEADERCOLOR + "><td><center><h2>");
		out.println("<font color=" + HEADERFONTCOLOR + ">" + title + "</font>");
		out.println("</h2></center></td>");
		out.println("</tr>");
		out.println("<tr><td align=right>");
		// The popup opens howto.html at the anchor page_help_link; the empty default opens the top
		// of that page.
		out.println("<a href=\"\" onclick='window.open(\"/monitor/help/howto.html#" + page_help_link
				+ "\",\"Help\",\"menubar=no,location=no,resizable=yes,status=no,"
				+ "scrollbars=yes,height=450,width=680,dependent=yes\");" + "return false;'>How To</a>");
		out.println("</td></tr>");
		out.println("</table><p>\n");
	} // end of putHeader

	/**
	 * Emits the script includes and a jQuery ready handler that applies tablesorter to the table
	 * with id reportlist, the id showCurrent gives its results table.
	 */
	private static void putScript(PrintWriter out) throws IOException {
		out.println("<script language=javascript src=\"/monitor/javascript/monitor.js\">");
		out.println("</script>");
		out.println("<script language=javascript src=\"/monitor/javascript/form.js\">");
		out.println("</script>");
		out.println("<script launguage=javascript src=\"/monitor/javascript/jquery.min.js\"></script>\n");
		out.println("<script launguage=javascript src=\"/monitor/javascript/jquery.floatheader.js\"></script>\n");
		out.println("<script language=javascript src=\"/monitor/javascript/datetimepicker.js\">");
		out.println("</script>");
		out.println("<script language=javascript src=\"/monitor/javascript/jquery.js\">");
		out.println("</script>");
		out.println("<script type=\"text/javascript\">");
		out.println("$(document).ready(function() {");
		out.println("\t$(\"#reportlist\").tablesorter();");
		out.println("\tfunction tablesorter() {");
		out.println("\t\tif(startval=='') {");
		out.println("\t\t\tstartval=tempstartval;");
		out.println("\t\t}");
		out.println("\t\telse if(startval=='next'){");
		// Paging steps by 20 rows: "next" adds 20 to the stored start, "prev" subtracts 20 and
		// falls back to 0 when the result is below 20.
		out.println("\t\t\tstartval=parseInt(tempstartval)+parseInt(20);");
		out.println("\t\t\ttempstartval=startval;");
		out.println("\t\t}");
		out.println("\t\telse if(startval=='prev'){");
		out.println("\t\t\tstartt=parseInt(tempstartval)-parseInt(20);");
		out.println("\t\t\tif(startt>=20){");
		out.println("\t\t\t\tstartval=startt;}");
		out.println("\t\t\telse{");
		out.println("\t\t\t\tstartval=0;");
		out.println("\t\t\t}");
		out.println("\t\t\ttempstartval=startval;");
		out.println("\t\t}");
		out.println("\t\telse {");
		out.println("\t\t\ttempstartval=startval;");
		out.println("\t\t}");
		out.println("\t\tif(type=='') {");
		out.println("\t\t\ttype=temptyp;");
		out.println("\t\t\tclmnam=tempclmnam;");
		out.println("\t\t}");
		out.println("\t\telse{");
		out.println("\t\t\ttemptyp=type;");
		out.println("\t\t\ttempclmnam=clmnam;");
		out.println("\t\t}");
		out.println("\t}");
		out.println("\tfunction setPageSize(table,size) {");
		out.println("\t\tvar c = table.config;");
		out.println("\t\tc.size = size;");
		out.println("\t\tc.totalPages = Math.ceil(c.totalRows / c.size);");
		out.println("\t\tc.pagerPositionSet = false;");
		out.println("\t\tmoveToPage(table);");
		out.println("\t\tfixPosition(table);");
		out.println("\t}");
		out.println("");
		out.println("\tfunction fixPosition(table) {");
		out.println("\t\tvar c = table.config;");
		out.println("\t\tif(!c.pagerPositionSet && c.positionFixed) {");
		out.println("\t\t\tvar c = table.config, o = $(table);");
		out.println("\t\t\tif(o.offset) {");
		out.println("\t\t\t\tc.container.css({");
		out.println("\t\t\t\t\ttop: o.offset().top + o.height() + 'px',");
		out.println("\t\t\t\t\tposition: 'absolute'");
		out.println("\t\t\t\t});");
		out.println("\t\t\t}");
		out.println("\t\t\tc.pagerPositionSet = true;");
		out.println("\t\t}");
		out.println("\t}");
		out.println("");
		out.println("\tfunction moveToFirstPage(table) {");
		out.println("\t\tvar c = table.config;");
		out.println("\t\tc.page = 0;");
		out.println("\t\tmoveToPage(table);");
		out.println("\t}");
		out.println("");
		out.println("\tfunction moveToLastPage(table) {");
		out.println("\t\tvar c = table.config;");
		out.println("\t\tc.page = (c.totalPages-1);");
		out.println("\t\tmoveToPage(table);");
		out.println("\t}");
		out.println("");
		out.println("\tfunction moveToNextPage(table) {");
		out.println("\t\tvar c = table.config;");
		out.println("\t\tc.page++;");
		out.println("\t\tif(c.page >= (c.totalPages-1)) {");
		out.println("\t\t\tc.page = (c.totalPages-1);");
		out.println("\t\t}");
		out.println("\t\tmoveToPage(table);");
		out.println("\t}");
		out.println("");
		out.println("\tfunction moveToPrevPage(table) {");
		out.println("\t\tvar c = table.config;");
		out.println("\t\tc.page--;");
		out.println("\t\tif(c.page <= 0) {");
		out.println("\t\t\tc.page = 0;");
		out.println("\t\t}");
		out.println("\t\tmoveToPage(table);");
		out.println("\t}");
		out.println("");
		out.println("");
		out.println("\tfunction moveToPage(table) {");
		out.println("\t\tvar c = table.config;");
		out.println("\t\tif(c.page < 0 || c.page > (c.totalPages-1)) {");
		out.println("\t\t\tc.page = 0;");
		out.println("\t\t}");
		out.println("");
		out.println("\t}");
		out.println("}");
		out.println("");
		out.println(");");
		out.println("");
		out.println("</script>");
	}

	/**
	 * Shows current data in the monitor_what table for a supplied user email
	 * account.
	 */
	public static void showCurrent(String email, String sortby, String typeCntCol, String typeRow,
			PrintWriter out) throws IOException 
			{
		// build data
		String psid = "";
		String throttleHdr = "";
		String actions = "";
		// backID, ackBackArray and ackBackTime hold the acknowledgement settings of the group now
		// being built in toPut, until buildBackUpInfo consumes them when that group is closed.
		String[] ackBackArray = null;
		String ackTime = "";
		int ackVal = 0;
		String delim = "";
		String nxtCol = "";
		String ackOark = "";
		String ackBackTime = "";
		int backID = 0;
		// Edit link template whose MONITORID, GROUPID and WHO tags are replaced for each row.
		String tmpact = "<a href=\"/monitor/config?action=edit&monitor_what_id=MONITORID&group_id=GROUPID&email=WHO\"><img src=\"/monitor/images/draw.png\" border=0 title=Edit>";
		// Only the ONWHAT tag, so the On What cell gets the processed on_what text.
		String onwhatTemplate = "ONWHAT";
		String tmpthroth = new String("");
		if (email == null)
			email = "";
		if (sortby == null)
			sortby = "";
		String emailAttr = escapeHtml(email);
		// URL-encoded for the query string, then HTML-escaped so it can sit inside an href
		// attribute.
		String emailParam = escapeHtml(URLEncoder.encode(email, "UTF-8"));
		// "@velvetro.gov" or an empty address lists every person's monitors, with no email filter
		// and no Add link.
		if (!email.equals("@velvetro.gov") && !email.equals("")) {
			psid = " and email=" + DbServer.PQLQuote(email) + " ";
			out.println("<p><a href=\"" + ACTIONPATHCONFIG + "?email=" + emailParam
				+ "&action=config\">Add</a> Monitor Configuration<p>");
		}
		// sortby goes straight into the SQL, so only column lists are accepted
		if (sortby.equals("") || !sortby.matches("[A-Za-z0-9_., ]+"))
			sortby = "w.date_add";
		// Hidden fields written after the table carry the email and the sort order with the form.
		String hiddenVals = "<input type=hidden name=email id=email value=\""
				+ emailAttr + "\">\n";
		hiddenVals = hiddenVals
				+ "<input type=hidden name=orderby id=orderby value=\""
				+ sortby + "\">\n";

		// Rows come ordered by person, then group, then sortby, so all rows of a person, and of
		// each group within that person, are adjacent; the grouping loop below depends on that
		// order.
		String cmd = "select p.fnal_id::text, p.lname::text, p.fname::text, "
			+ "p.email::text, c.contact_id, c.contact_address::text, "
			+ "c.contact_type_id, t.contact_type_name::text, "
			+ "t.text_message, w.monitor_what_id, w.contact_id, "
			+ "w.group_id, w.on_what::text, w.do_what::text, w.throttle, w.date_add, "
			+ "w.suspend, w.acknowledge, w.ack_time, w.ack_backup::text "
			+ "from appowner.ad_app_people" + dbext + " p, "
			+ "appowner.monitor_contacts" + dbext + " c, "
			+ "appowner.monitor_contact_types" + dbext + " t, "
			+ "appowner.monitor_what" + dbext + " w "
			+ "where  w.date_delete IS null  and p.fnal_id = c.fnal_id and "
			+ "c.contact_id=w.contact_id and c.contact_type_id = t.contact_type_id "
			+ "and c.date_delete IS null " + psid + " order by p.lname, p.fname, p.fnal_id, "
			+ "w.group_id, ";
		cmd = cmd + sortby;
		CachedResultSet results;
		try {
			results = DbServer.getDbServer("adbs").executeQuery(cmd);
			// An empty result prints a notice and returns before the form and table are opened.
			if (results.size() == 0) {
				out.println("Didn't find any events being monitored");
				logItAdmin("Didn't find any events being monitored with '" + cmd + "'\n");
				return;
			}
			// Holds the HTML rows of the current person, still carrying the ROWSPAN and
			// CONTACTADDR tags until the person or group is closed.
			StringBuffer toPut = new StringBuffer();
			Integer lastGgroupID = null;
			out.println("Results<br>");
			out.println("<form name=addconfig id=addconfig method=POST action=\"" + ACTIONPATHCONFIG + "\">");
			out.println("<table id=reportlist class=tablesorter width=100% border=1>");

			out.println("<thead>");
			out.println("<tr>");
			out.println("<th>#</th>");
			// With "checkbox" in the first-row template, three extra header cells are written, so
			// the caller's templates must supply matching cells.
			if (typeCntCol.contains("checkbox")) {
				// put checkbox in for removing rows, suspend, and edit
				out.println("<th>Remove?</th><th>Suspend</th><th>Edit</th>");
			}
			out.println("<th>Name</th>");
			out.println("<th>Date Added</th>");
			out.println("<th>Throttle</th><th>Contact</th>");
			out.println("<th><u>On What</u></th>");
			out.println("<th><u>Send What</u></th></tr>");
			out.println("</thead>");
			int cnter = 0;
			// initialize these here so counting and duplicate elimination works correctly
			String prevPerson = "";
			// Number of groups written for the current person, put into ROWSPAN so the person's
			// cells span them all.
			int count = 0;
				
			for (int i = 0; i < results.size(); i++) {
				Object[] row = results.getRow(i);
				// fnal_id is the key that tells one person from the next.
				String thisPName = (String) row[0];
				String pName = escapeHtml((String) row[2] + " " + (String) row[1]);
				String pEmail = (String) row[3];
				Integer contactID = (Integer) row[4];
				String contactACAddress = escapeHtml(String.valueOf(row[5]));
				String conType = (String) row[7];
				Integer tmID = (Integer) row[8];
				Integer mwhatID = (Integer) row[9];
				Integer testGroup = (Integer) row[11];
				String currentGroupID = testGroup.toString();
				String onwhat = (String) row[12];
				
				int monitorType = MONITORUPDATE;
				// Alarm monitors get their devices in parentheses and the alarm trigger type.
				if (onwhat.contains("Alarm")) {
					onwhat = onwhat + "(" + getAlarmDevices(mwhatID.intValue()) + ")";
					monitorType = ALARMUPDATE;
				} else if (onwhat.contains("Date")) {
					String[] v = onwhat.split(";");
					String rdate = getReadableDate(onwhat);
					onwhat = rdate + " " + v[1];
				} else
                                        monitorType = MONITORUPDATE;
				String dowhat = escapeHtml((String) row[13]);
				// An empty or single-space action becomes a non-breaking space so the cell still
				// renders.
				if (dowhat.equals("") || dowhat.equals(" "))
					dowhat = "&nbsp;";
				String throttle = row[14].toString();
				String dateAdd = formatter.format((Date) row[15]);
				int susp = ((Integer) row[16]).intValue();
				String checked = "";
				if (susp == TRUE)
					checked = "checked";
				ackVal = Integer.parseInt(row[17].toString());
				if (row[18] != null)
					ackTime = row[18].toString();
				else
					ackTime = "";
				String[] rowBackArray;
				// ack_backup is a comma-separated list of contact ids, later resolved to addresses
				// by buildBackUpInfo.
				if (row[19] != null)
					rowBackArray = row[19].toString().split(",");
				else
					rowBackArray = null;
				// Runs after the alarm and date rewriting, so only on_what text that exactly
				// equals an event id is swapped for the event name.
				if (eventOptionsById.containsKey(onwhat))
					onwhat = (String) eventOptionsById.get(onwhat);
				onwhat = escapeHtml(onwhat);
				// list user in first column
				if (!thisPName.equals(prevPerson)) {
					// finish off prior row if more after
					if (!prevPerson.equals("")) {
						// Closing the previous person: ROWSPAN becomes the group count, and the
						// last open ", CONTACTADDR" is swapped for that group's backup text. The
						// very first row skips this because prevPerson starts empty.
						String grpRow = toPut.toString().replace("ROWSPAN", count + "");
						actions = buildBackUpInfo(backID, ackBackTime, ackBackArray, out);
						out.println(grpRow.replace(", CONTACTADDR", actions));
					}
					// The new person's first group becomes the open group whose acknowledgement
					// settings will be rendered when it closes.
					backID = ackVal;
					ackBackArray = rowBackArray;
					ackBackTime = ackTime;
					toPut.setLength(0);
					// user row
					cnter++;
					// fill in the tags of the first-row template
					String firstRow = typeCntCol
							.replace("CNTER", cnter + "")
							.replace("MONITORID", mwhatID.toString())
							.replaceAll("TRIGGERVAL",
								Integer.toString(monitorType))
							.replace("PNAME", pName)
							.replace("DATEADD", dateAdd)
							.replace("SUSPEND", String.valueOf(susp))
							.replace("SUSPCHECKED", checked)
							.replace("EDIT", tmpact.replace("MONITORID",mwhatID.toString())
							.replace("GROUPID", currentGroupID)
							.replace("WHO", emailParam))
							.replace("CONTACTADDR",
								contactACAddress + ", CONTACTADDR")
							.replace(
								"ONWHAT",
								onwhatTemplate.replace("ONWHAT", onwhat)
										.replace("MONITORID",
												mwhatID.toString())
										.replaceAll(
												"TRIGGERVAL",
												Integer.toString(monitorType))
										.replace("WHO", emailParam))
							.replace("DOWHAT", dowhat)
							.replace("THROTTLE", throttle);
							
					
					// The contact cell ends in ", CONTACTADDR", so further contacts of the same
					// group can be chained in before the group closes.
					toPut.append(firstRow);
					prevPerson = thisPName;
					lastGgroupID = testGroup;
					count = 1;
				
				} else {
					// user already added so check if this is same group as prior
					// if not then add it
					if (testGroup != null && testGroup.equals(lastGgroupID)
							&& lastGgroupID != null) {
						// Same group: only the open group still has the tag, so addresses a then b
						// turn "a, CONTACTADDR" into "a, b, CONTACTADDR".
						String str = toPut.toString().replace(
								"CONTACTADDR", contactACAddress + ", CONTACTADDR");
						toPut = new StringBuffer(str);
					} else {
						// not part of group so add
						actions=buildBackUpInfo(backID,ackBackTime, ackBackArray, out);
						// CONTACTADDR will have any backup information stored
						String addMeTo = toPut.toString().replace(", CONTACTADDR", actions);
						
						// The previous group of this person is closed, its placeholder already
						// replaced with its backup text, before the new group's row is appended.
						toPut = new StringBuffer(addMeTo);
						backID = ackVal;
						// keeps track of when to notify backups
						ackBackTime = ackTime;
						ackBackArray = rowBackArray;
						cnter++;
						// Later groups of the same person use typeRow in place of the first-row
						// template typeCntCol.
						String firstRow = typeRow
							.replace("CNTER", cnter + "")
							.replace("MONITORID", mwhatID.toString())
							.replaceAll("TRIGGERVAL",
								Integer.toString(monitorType))
							.replace("PNAME", pName)
							.replace("DATEADD", dateAdd)
							.replace("SUSPEND", String.valueOf(susp))
							.replace("SUSPCHECKED", checked)
							.replace("EDIT", tmpact.replace("MONITORID",mwhatID.toString()).replace("GROUPID", currentGroupID).replace("WHO", emailParam))
							.replace("CONTACTADDR",
								contactACAddress + ", CONTACTADDR")
							.replace(
								"ONWHAT",
								onwhatTemplate.replace("ONWHAT", onwhat)
										.replace("MONITORID",
												mwhatID.toString())
										.replaceAll(
												"TRIGGERVAL",
												Integer.toString(monitorType))
										.replace("WHO", emailParam))
							.replace("DOWHAT", dowhat)
							.replace("THROTTLE", throttle);
						toPut.append(firstRow);
						// Each extra group widens the person's ROWSPAN by one.
						count++;						
						lastGgroupID = testGroup;
					}
				} 
			}
			// The loop only closes a person when the next one starts, so the last person's rows
			// are finished and printed here.
			actions = buildBackUpInfo(backID, ackBackTime,ackBackArray, out);
			out.println(toPut.toString().replace("ROWSPAN", count + "").replace(", CONTACTADDR", actions));
			// add closing table info
			out.println("</table>");
			out.println(hiddenVals);
		} catch (SQLException e) {
			// An SQL error is reported in the page itself and the form is left unclosed.
			out.println("Problem with command '" + e.toString() + "'");
			e.printStackTrace();
		}
		return;
			} // end of showCurrent

	/**
	 * 
	 * handles printing the out.println error with some user friendly
	 * information surrounding it.
	 */
	public static void showError(String msg, PrintWriter out)
			throws IOException {
		out.println("<h2>Error</h2>");
		out.println(msg);
	}

	/**
	 * encodes text for use inside html content or attribute values
	 */
	private static String escapeHtml(String s) {
		// Replaces the five characters that are special in HTML text and attributes: "a<b & 'c'"
		// becomes "a&lt;b &amp; &#39;c&#39;". A null argument throws, so callers wrap nullable
		// values in String.valueOf.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * show name with first in upper case and everything else lower case
	 * 
	 */
	public static String ucFirst(String name) {
		// The name must be non-empty, since x[0] is read directly; "jOHN" becomes "John".
		char[] x = name.toCharArray();
		StringBuffer toRet = new StringBuffer();
		toRet.append(Character.toUpperCase(x[0]));
		for (int i = 1; i < x.length; i++)
			toRet.append(Character.toLowerCase(x[i]));
		return toRet.toString();
	}
}
