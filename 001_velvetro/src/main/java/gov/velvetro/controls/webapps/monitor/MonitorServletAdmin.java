/*
 * Serves an admin page for monitor contacts and a viewer for an admin log file, writing HTML
 * straight to the response between Utilities header and footer calls. A GET with no query string
 * shows a menu link, and otherwise each query token picks a section: editContacts renders a form
 * of the logged-in user's contacts, and viewLog renders a filter form plus a table parsed from the
 * log. A POST dispatches on the submitButton value: "Update Contact" goes to processUpdate, which
 * updates only the contact ids that ownContacts finds for the same user, and "Filter" reruns
 * viewLog through processLogFilter.
 */
package gov.velvetro.controls.webapps.monitor;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("serial")
public class MonitorServletAdmin extends HttpServlet implements DbServer.Constants
{
	String whoshere = null;

	/**
	 * Without a query string only the menu link is written before returning. Otherwise each
	 * &-separated token equal to "editContacts" or "viewLog" adds its section with its own header,
	 * so a repeated token renders twice, and unknown tokens add nothing (only the footer is
	 * written if none match).
	 */
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
				throws ServletException, IOException {
		PrintWriter pw = resp.getWriter();
		String title = "Monitor Configuration Administration";
		// Stays null when the request has no authenticated principal, and is passed on to
		// editContacts as the kerberos name.
		String whoshere = null;
		if (req.getUserPrincipal() != null)
 			whoshere = req.getUserPrincipal().getName();
		req.getRemoteUser();
		String query_string = req.getQueryString();
		
		if (query_string == null) {
			Utilities.putHeader(resp, pw, title, "admin");
			pw.println("<a href=\"" + Utilities.SERVLETPATH +
				"admin" + "?editContacts\">Edit Your Contacts</a><br>\n");
			Utilities.putFooter(pw);
			return;
		}
		
		// Tokens are compared as whole strings, so "editContacts=1" matches neither branch.
		String []types = query_string.split("&");
		for(int i = 0; i < types.length; i++) {
			if (types[i].equals("editContacts")) {
				Utilities.putHeader(resp, pw, title, "admin");
				editContacts(req, whoshere, pw);
			} else if (types[i].equals("viewLog")) {
				Utilities.putHeader(resp, pw, title, "viewLog");
				viewLog(req, whoshere, null, null, null, pw);
			} else 
				continue;
		}
		
		Utilities.putFooter(pw);

	}
	
	/**
	 * Expects an authenticated principal and a submitButton parameter; any button value other than
	 * the two handled yields just the header and footer.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {
		
		String title = "Monitor Config";
		whoshere = req.getUserPrincipal().getName();			
		PrintWriter pw = resp.getWriter();
		
		Utilities.putHeader(resp, pw, title, "editContacts");
		String motive = req.getParameter("submitButton");
		Object []values = null;
		
		if (motive.equals("Update Contact")) {
			processUpdate(req, pw);
		} else if (motive.equals("Filter")) {
			processLogFilter(req,pw);
		}
		Utilities.putFooter(pw);

		
	}
	
	/**
	 * Finds the user's email in ad_app_people by kerberos name and requires exactly one row. It
	 * fetches the user info through Utilities.getUserInfo and prints a form whose field names
	 * processUpdate parses. contact_address holds entries separated by " == ", each "id,address
	 * === flag". For example, "12,a@b === 1" yields inputs 12_contact, 12_cur_contact, a checked
	 * 12_immediate and 12_cur_immediate=1.
	 */
	private void editContacts(HttpServletRequest req, String kerberosName, PrintWriter pw) throws IOException
	{
		Object []values = null;
		
		// look up the e-mail address of the logged-in user
		CachedResultSet crs = null;
		try {
			DbServer dbs = DbServer.getDbServer("adbs");
			crs = dbs.executeQuery("select email from appowner.ad_app_people" + Utilities.dbext
				+ " where kerberos=" + DbServer.PQLQuote(kerberosName));
			
				
			// Zero or several matching people stop here, before the form is opened.
			if (crs.size() == 0) {
				Utilities.showError("Error looking for person with principal '" + kerberosName + "'", pw);
				return;
			} else if (crs.size() > 1) {
				Utilities.showError("Found more than one person with principal '" + kerberosName + "'", pw);
				return;			
			}
			
			values = crs.getRow(0);	
		} catch (Exception e) {
		}
		
		
		pw.println("<form method=POST action=\"" + Utilities.ACTIONPATH + "/admin\">");
		// '|' characters are stripped from the stored email; the cleaned value is also compared
		// below to spot the user's own address.
		String email = ((String)values[0]).replaceAll("\\|", "");
		Hashtable userInfo = Utilities.getUserInfo(email, pw, kerberosName);
		
		if (userInfo == null) {
			pw.println("Didn't find user info for '" + email + "'");
			return;
		}
		
		pw.println("<table border=0 width=100%>");
		pw.println("<tr><td align=left>");
		pw.println(userInfo.get("fname"));
		pw.println(" ");		
		pw.println(userInfo.get("lname"));
		pw.println("</td><td align=right>");
		
		pw.println("</td></tr></table>");
		
		pw.println("<input type=hidden name=fnal_id value=\"" + userInfo.get("fnal_id") + "\">");
		// The employee display name comes back to processUpdate for its heading and its log entry.
		pw.println("<input type=hidden name=employee value=\"" + 
			userInfo.get("fname") + " " + 
			userInfo.get("lname") + "\">");
		pw.println("<input type=hidden name=email value=\"" + userInfo.get("email") + "\">");
	

		String contact_address = (String)userInfo.get("contact_address");
		
		if (contact_address == null) {
			pw.println("dont' have any contact info for '" + userInfo.get("email") + "'<br>");
			return;
		}
		
		String pieces[] = contact_address.split(" == ");
		int i;
		
		String text_box = "";
		String check_box = "";
		
		// Now, get all the contacts we have set up already
		if (pieces.length > 0) {
			pw.println("<br><b>How would you like contacted?</b><br>");
			
			// p0[0] is the contact id and becomes the numeric prefix of every field name for that
			// entry.
			for(i = 0; i < pieces.length; i++) {
				String []p0 = pieces[i].split(",");
				String []p1 = p0[1].split(" === ");
				String isAbleDisabled = "";
				// The entry whose address equals the login email is made read-only in the form.
				if (p1[0].equals(email))
					isAbleDisabled = "readonly";
			
				pw.print("<input " + isAbleDisabled + " type=text name=" + p0[0] + "_contact value=\"" + p1[0] + "\">");
				// The hidden cur_ copy lets processUpdate detect which values the user changed.
				pw.print("<input type=hidden name=" + p0[0] + "_cur_contact value=\"" + p1[0] + "\">");
			
				// Addresses starting with "url:" echo their flag only as hidden fields, so it
				// cannot be changed; other addresses get a checkbox, and an unchecked box sends
				// nothing, which processUpdate reads as "0".
				if (p1[0].startsWith("url:")) {
					pw.print("<input type=hidden name=" + p0[0] + "_immediate value=" + p1[1] + ">");
					pw.print("<input type=hidden name=" + p0[0] + "_cur_immediate value=" + p1[1] + ">");					
				} else {
					isAbleDisabled="";
					if (p1[1].equals("1"))
						isAbleDisabled="checked";
					pw.print("<input type=checkbox name=" + p0[0] + "_immediate " + isAbleDisabled + " value=1> Allow Immediate?");
					pw.print("<input type=hidden name=" + p0[0] + "_cur_immediate value=" + p1[1] + ">");
				}
				pw.println("<br>");
			}
		}
		
		pw.println("<input type=submit name=submitButton value=\"Update Contact\">");
		pw.println("<br>");
		pw.println("</form>");
		
		
	}
	
	/**
	 * Missing parameters become empty strings, which viewLog treats as no filter.
	 */
	private void processLogFilter(HttpServletRequest req, PrintWriter pw) throws IOException
	{
		req.getParameterMap();
		
		String who = req.getParameter("who");
		if (who == null) who = "";
		
		String beginDate = req.getParameter("beginDate");
		if (beginDate == null) beginDate = "";
		
		String endDate = req.getParameter("endDate");
		if (endDate == null) endDate = "";
		
		viewLog(req, req.getUserPrincipal().getName(), who, beginDate, endDate, pw);
	}
	
	/**
	 * Sorts the posted parameters into four tables keyed by their numeric id, then builds one
	 * batch of update statements for the contacts that changed. Because find() is used rather than
	 * matches(), a name that merely contains the pattern also counts; "x12_contact" is keyed as
	 * "12". The four patterns cannot overlap, since "12_cur_contact" has no digits directly before
	 * "_contact".
	 */
	private void processUpdate(HttpServletRequest req, PrintWriter pw) throws IOException
	{
		String contact_ext = "(\\d+)_contact";
		String cur_contact_ext = "(\\d+)_cur_contact";
		String immed_ext = "(\\d+)_immediate";
		String cur_immed_ext = "(\\d+)_cur_immediate";
		Object []values = null;
		Hashtable contacts = new Hashtable();
		Hashtable cur_contacts = new Hashtable();
		Hashtable immediates = new Hashtable();
		Hashtable cur_immediates = new Hashtable();
		String whoshere = req.getUserPrincipal().getName();
		// Only ids present in this table are updated; if the lookup fails it is empty and no
		// statements are built.
		Hashtable owned = ownContacts(whoshere, pw);
		
		Map mp = req.getParameterMap();
		
		req.getParameter("fnal_id");
		String employee = req.getParameter("employee");
		req.getParameter("email");
				
		pw.println("Update contacts for " + htmlEscape(employee) + "<br>");
		for(Object test: mp.keySet()) {
			String parameter = test.toString();
			
			// Make a matcher
			Pattern pat = Pattern.compile(contact_ext);
			Matcher regex_matcher = pat.matcher(parameter);
			boolean found = regex_matcher.find();
			
			if (found) {
				contacts.put(regex_matcher.group(1), req.getParameter(parameter));
				continue;
			}
			
			pat = Pattern.compile(cur_contact_ext);
			regex_matcher = pat.matcher(parameter);
			found = regex_matcher.find();
			if (found) {
				cur_contacts.put(regex_matcher.group(1), req.getParameter(parameter));
				continue;
			}
			
			pat = Pattern.compile(immed_ext);
			regex_matcher = pat.matcher(parameter);
			found = regex_matcher.find();
			if (found) {
				immediates.put(regex_matcher.group(1), req.getParameter(parameter));
				continue;			
			}
			
			pat = Pattern.compile(cur_immed_ext);
			regex_matcher = pat.matcher(parameter);
			found = regex_matcher.find();
			if (found) {
				cur_immediates.put(regex_matcher.group(1), req.getParameter(parameter));
				continue;			
			}			
		}
		
		StringBuffer log_buff = new StringBuffer(" === FUNCTION: Change Contact for " + employee);
		StringBuffer buff = new StringBuffer();
		
		String NEWLINE="\n";
		
        // The loop is driven by the hidden cur_contact ids, so a contact whose cur_ field was not
        // posted is never touched.
        for(Object test: cur_contacts.keySet()) {
        	Object key = test;
			if (!owned.containsKey(key)) {
				// only the contacts editContacts lists for the logged-in user are changed
				continue;
			}
			// A changed address adds an update statement plus a readable line to log_buff; the key
			// is digits only, coming from the (\d+) group.
			if (!cur_contacts.get(key).equals(contacts.get(key))) {
				buff.append("update appowner.monitor_contacts" + Utilities.dbext + " set contact_address=" + 
					DbServer.PQLQuote(contacts.get(key).toString()) + " where contact_id=" + (String)key + NEWLINE
					+ " ; ");
				log_buff.append(" === contact from '" + cur_contacts.get(key) + "' to '" + contacts.get(key) + "'" + NEWLINE);
			}
			
			// An unchecked checkbox posts no _immediate value, so it counts as "0". For example,
			// cur_immediate "1" with no 12_immediate becomes "0", differs, and sets
			// allow_immediate to '0'.
			if (immediates.get(key) == null)
				immediates.put(key, "0");
			
			if (!cur_immediates.get(key).equals(immediates.get(key))) {
				buff.append("update appowner.monitor_contacts" + Utilities.dbext + " set allow_immediate=" + DbServer.PQLQuote(immediates.get(key).toString())
							 + " where contact_id=" + (String)key + NEWLINE + " ; ");
				log_buff.append(" === immediate flag from '" + cur_immediates.get(key) + "' to '" + immediates.get(key) + "'" + NEWLINE);
			}
		}
		
		// All statements, joined by " ; ", go to executeUpdate in a single call under "OPSWEB".
		try {
			DbServer dbs = DbServer.getDbServer("adbs");			
			dbs.executeUpdate("OPSWEB", buff.toString());
		} catch (SQLException se) {
			// On failure the error is shown and the failed SQL is logged, and the method returns
			// before the success logs are written.
			Utilities.showError("Couldn't do the insert.  More information should be available by contacting <a href=\"mailto:webmaster@monitor.example\">webmaster@monitor.example</a>", pw);
			Utilities.logItAdmin("Couldn't do the insert with '" + buff.toString() + "' and exception '" + se.toString() + "'", whoshere);
			return;
		}
		// Now we should log that the change happened.
		
		Utilities.logItAdmin("Success update with '" + buff.toString() + "'", whoshere);
		Utilities.logMonitorUpdate(log_buff.toString(), whoshere);
		pw.println("<p>Successfully updated");	
	}
	
	// the contacts of the logged-in user, keyed by contact id, found as editContacts finds them
	private Hashtable ownContacts(String kerberosName, PrintWriter pw) throws IOException
	{
		// Keys are the text before the first comma of each " == " entry, matching the ids
		// editContacts puts in field names. Any exception, or a lookup that does not return
		// exactly one person, leaves the table empty.
		Hashtable owned = new Hashtable();
		
		// The kerberos name is bound as a statement parameter, and try-with-resources closes the
		// statement and connection.
		try (Connection conn = DbServer.getDbServer("adbs").getConnection();
			 PreparedStatement ps = conn.prepareStatement("select email from appowner.ad_app_people" + Utilities.dbext + " where kerberos=?")) {
			ps.setString(1, kerberosName);
			CachedResultSet crs = DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
			Hashtable userInfo = (crs.size() == 1) ? Utilities.getUserInfo(((String)crs.getRow(0)[0]).replaceAll("\\|", ""), pw, kerberosName) : null;
			
			if (userInfo != null && userInfo.get("contact_address") != null) {
				for (String contact : ((String)userInfo.get("contact_address")).split(" == "))
					owned.put(contact.split(",")[0], contact);
			}
		} catch (Exception e) {
		}
		
		return owned;
	}
	
	/**
	 * Renders the filter form, echoing the current filters, then reads the log file line by line.
	 * Each line shaped "<Mon D YYYY HH:MM:SS> User: <who> === FUNCTION: <function> === <info>"
	 * becomes one table row. Rows are dropped when who differs from the filter or the date falls
	 * outside the optional bounds, and the info cell is laid out by the function name's prefix.
	 */
	private void viewLog(HttpServletRequest req, String whoshere, String filtered, 
				String beginDate, String endDate, PrintWriter pw) throws IOException
	{
		StringBuffer sb = new StringBuffer();

		String bgcolor="white";

		Pattern add_pat = 
			Pattern.compile("Contact: (.*) On What: (.*) Do: (.*)");
		Pattern update_pat = 
			Pattern.compile("Contact: (.*) On What: (.*) Do: (.*) Suspend: (.*)");
		Pattern log_add_pat = 
			Pattern.compile("Contact: (.*) On What: (.*) Do: (.*) Throttle: (.*) Suspend: (.*)");
		
		// Same as log_add_pat, with a trailing acknowledgement
		Pattern log_add_pat_with_ok = 
			Pattern.compile("Contact: (.*) On What: (.*) Do: (.*) Throttle: (.*) Suspend: (.*) Acknowledgement: (.*)");
					
		int format = 1;
		
		Calendar beginCal = null;
		Calendar endCal = null;
		// The literal text "null" is treated like an empty value, and in those cases no lower
		// bound is applied.
		if (beginDate != null && !beginDate.equals("null") && !beginDate.equals("")) {
			String []components = beginDate.split(" ");
			// The date must split on spaces into exactly four parts (month name, day, year, time);
			// anything else prints a note and leaves the bound unset.
			if (components.length != 4) {
				pw.println("Don't have the correct format for the begin date");
			} else {
				try {
					beginCal = Calendar.getInstance();
					String []time = components[3].split(":");
					// The month number comes from Utilities.monthIndexes; a month name missing
					// from it or a bad number falls into the catch. Milliseconds keep the value
					// from getInstance.
					beginCal.set(Integer.parseInt(components[2]), Utilities.monthIndexes.get(components[0]).intValue()
						,Integer.parseInt(components[1]),
						Integer.parseInt(time[0]),Integer.parseInt(time[1]),Integer.parseInt(time[2]));
				} catch (Exception exception) {
					pw.println("<b>Note:</b> Caught an exception working with the supplied begin date.  This is very picky about the format");
					beginCal = null;
				}
					
			}
		}
		// The end bound is parsed the same way as the begin bound.
		if (endDate != null && !endDate.equals("null") && !endDate.equals("")) {
			String []components = endDate.split(" ");
			if (components.length != 4) {
				pw.println("Don't have the correct format for the end date");
			} else { 
				try {
					endCal = Calendar.getInstance();
					String []time = components[3].split(":");
					endCal.set(Integer.parseInt(components[2]),Utilities.monthIndexes.get(components[0]).intValue()
						,Integer.parseInt(components[1]),
						Integer.parseInt(time[0]),Integer.parseInt(time[1]),Integer.parseInt(time[2]));
				} catch (Exception exception) {
					pw.println("<b>Note:</b> Caught an exception working with the supplied end date.  This is very picky about the format");
					endCal = null;
				}
			}
		}
		
		pw.println("<table width=100%><tr><td align=right>");
		pw.println("<a href=\"/javaapplications/html_write/monitor/logs/admin" + Utilities.dbext + ".log\">Raw Log File</a>");
		pw.println("</td></tr></table><p>");
		pw.println("<form method=POST action=\"" + Utilities.ACTIONPATH + "/admin\">");

		// The filter is echoed escaped into the form, so the user sees what was applied.
		if (filtered == null || filtered.equals("")) {
			filtered="";
		}
		pw.print("Filter by Who Updated the Entry:");
		pw.println("<input type=text name=who value=\"" + htmlEscape(filtered) + "\">");
		
		pw.print("<br>Update Date (MMM DD YYYY HH:MM:SS): ");
		if (beginDate == null || beginDate.equals("null")) beginDate="";
		if (endDate == null || endDate.equals("null")) endDate="";
			
		pw.print("<input id=beginDate type=text name=beginDate value=\"" + htmlEscape(beginDate) + "\">");
		pw.println("<a href=\"javascript:NewCal('beginDate','MMMDDYYYY', true, 24)\"><img src=\"" + 
			"/monitor/images/" + "cal.gif\" border=0 title=\"Pick a start date\" alt=\"Pick a start date\"></a>");
		
		pw.println(" to ");
		pw.print("<input id=endDate type=text name=endDate value=\"" + htmlEscape(endDate) + "\">");
		pw.println("<a href=\"javascript:NewCal('endDate','MMMDDYYYY', true, 24)\"><img src=\"" + 
			"/monitor/images/" + "cal.gif\" border=0 title=\"Pick an end date\" alt=\"Pick an end date\"></a>");
		
		pw.println("<input type=submit name=submitButton value=\"Filter\">");
		pw.println("</form>");

		Object []values = null;
		
		BufferedReader br = null;
		try {
			// A missing log file prints a message and returns, after the filter form has already
			// been written.
			br = new BufferedReader(new FileReader(Utilities.logFile));
		} catch (FileNotFoundException e) {		
			pw.println("Couldn't find log file '" + Utilities.logFile + "'");
			e.printStackTrace();
			return;
		}
		
		// One Calendar is reused for every line; each set call overwrites its date and time
		// fields.
		Calendar c = Calendar.getInstance();
		try {
				pw.println("<table id=results width=100% bgcolor=" + Utilities.HEADERCOLOR + ">");
				pw.println("<thead>");
				pw.println("<tr bgcolor=" + Utilities.LTCOLOR + "><th>Update Date</th><th>Update By</th><th>Function</th><th>Info</th></tr>");
				pw.println("</thead>");
				for (String line = br.readLine(); line != null; line = br.readLine()) {
					if (line.isEmpty()) continue;
					// Only lines beginning with a three-letter month name, day, four-digit year
					// and hour are parsed; continuation or malformed lines are skipped.
					if (!line.matches("^[A-Z][a-z]{2}+ \\d{1,2}+ \\d\\d\\d\\d \\d\\d:.*")) continue;
					String []pieces = line.split(" === FUNCTION: ");

					String []components = pieces[0].split(" User: ");
					
					// The user filter is an exact, case-sensitive comparison against the name
					// after " User: ".
					if (filtered != null && !filtered.equals("") && !filtered.equals(components[1])) {
						continue;
					}

					String []dateparts = components[0].split(" ");
					String []timeparts = dateparts[3].split(":");	
					c.set(Integer.parseInt(dateparts[2]), Utilities.monthIndexes.get(dateparts[0]).intValue()
								,Integer.parseInt(dateparts[1]),Integer.parseInt(timeparts[0]),Integer.parseInt(timeparts[1]),Integer.parseInt(timeparts[2]));
				
					// Both bounds are inclusive: a line stamped exactly at a bound is kept.
					if (beginCal != null) {
						if (c.compareTo(beginCal) < 0)
							continue;
					}
					if (endCal != null) {
						if (c.compareTo(endCal) > 0)
							continue;
					}
				
					pw.print("<tr bgcolor=white>");
				
					pw.print("<td valign=top>" + htmlEscape(components[0]) + "</td>" +
						"<td valign=top>" + htmlEscape(components[1]) + "</td>");
				
					// A limit of 2 keeps any further " === " separators inside the info text,
					// where the per-function parsers split them.
					components = pieces[1].split(" === ", 2);					
					String bgcolor2="white";
				
					// Deletions are coloured pink; entries starting with "Changing ", "update",
					// "Update", "Suspend" or "Enable" are yellow; everything else is green.
					if (components[0].startsWith("Delete Monitor")) {
						bgcolor2 = "lightpink";
					} else if (components[0].startsWith("Changing ") || components[0].startsWith("update") || components[0].startsWith("Update") ||
							components[0].startsWith("Suspend") || components[0].startsWith("Enable")) {
						bgcolor2="lightyellow";
					} else {
						bgcolor2="lightgreen";
					}
				
					sb = new StringBuffer("<td valign=top bgcolor=" + bgcolor2 + ">");
					sb.append(htmlEscape(components[0]) +"</td>");
					sb.append("<td bgcolor=" + bgcolor2 + ">");
					
					// Delete entries list one or more " === "-separated parts, each parsed with
					// the three-group add_pat.
					if (components[0].startsWith("Delete Monitor")) {
						sb.append("<table >");
						String parts[] = components[1].split(" === ");
						for(int i = 0; i < parts.length; i++) {
							Matcher matcher = add_pat.matcher(parts[i]);
							boolean found = matcher.matches();
							sb.append("<tr><td width=10%><b>Contact</b></td><td align=left>" + htmlEscape(matcher.group(1)) + "</td></tr>");
							sb.append("<tr><td width=10%><b>On What</b></td><td align=left>" + htmlEscape(matcher.group(2)) + "</td></tr>");
							sb.append("<tr><td width=10%><b>Do</b></td><td align=left>" + htmlEscape(matcher.group(3)) + "</td></tr>");
							sb.append("<tr><td colspan=2><hr></td></tr>");
						}
						sb.append("</table>");
						
						sb.append("</td>");
					} else if (components[0].startsWith("Update ") || components[0].startsWith("add monitor") || components[0].startsWith("Add Monitor")
							|| components[0].startsWith("update")){
						sb.append("<table width=100% cellpadding=-5>");
						
						boolean found_with_ok = true;
						Matcher matcher = log_add_pat_with_ok.matcher(components[1]);
						try {
							boolean found = matcher.matches();
							matcher.group(1);
						} catch (IllegalStateException ise) {
							// don't have one to find, couldn't match pattern
							found_with_ok = false;
							matcher = log_add_pat.matcher(components[1]);
							boolean found = matcher.matches();
						}

						// Now, we have groups to put out
						sb.append("<tr><td valign=top>");
						sb.append("<table><tr><td><b>Contact</b></td><td>" + htmlEscape(matcher.group(1)) + "</td></tr>");
						sb.append("<tr><td><b>On What</b></td><td>" + htmlEscape(matcher.group(2)) + "</td></tr>");
						sb.append("<tr><td><b>Do</b></td><td>" + htmlEscape(matcher.group(3)) + "</td></tr>");
						sb.append("<tr><td><b>Throttle</b></td><td>" + htmlEscape(matcher.group(4)) + "</td></tr>");
						sb.append("<tr><td><b>Suspend</b></td><td>" + htmlEscape(matcher.group(5)) + "</td></tr>");
						
						if (found_with_ok) {
							sb.append("<tr><td colspan=2>" + htmlEscape(matcher.group(6)) + "</td></tr>");
						}
						sb.append("</table></td></tr>");
						
						sb.append("</table></td>");
						
					} else if (components[0].startsWith("Changing ")) {
						// We're updating
						sb.append("<table >");
						String parts[] = components[1].split(" === ");
						for(int i = 0; i < parts.length; i++) {
							Matcher matcher = update_pat.matcher(parts[i]);
							boolean found = matcher.matches();
							sb.append("<tr><td width=10%><b>Contact</b></td><td align=left>" + htmlEscape(matcher.group(1)) + "</td></tr>");
							sb.append("<tr><td width=10%><b>On What</b></td><td align=left>" + htmlEscape(matcher.group(2)) + "</td></tr>");
							sb.append("<tr><td width=10%><b>Do</b></td><td align=left>" + htmlEscape(matcher.group(3)) + "</td></tr>");
							sb.append("<tr><td width=10%><b>Suspend</b></td><td align=left>" + htmlEscape(matcher.group(4)) + "</td></tr>");
							sb.append("<tr><td colspan=2><hr></td></tr>");
						}
						sb.append("</table></td>");						
					} else {
						sb.append(htmlEscape(components[1]) + "</td>");
					}
					
					pw.print(sb.toString());
					pw.println("</tr>");
				}
			pw.println("</table>");
			
			// Makes the results table header float while scrolling, through jQuery's floatHeader
			// on the element id results.
			pw.println("<script>jQuery(document).ready(function() {\n");
		    pw.println("\tjQuery('#results').floatHeader({\n");
		    pw.println("\t\tfadeIn: 250,\n");
		    pw.println("\t\tfadeOut: 250\n");
		    pw.println("\t});\n");
			pw.println("});\n");
			pw.println("</script>" + "\n"); 
			br.close();
			
		} catch (IOException ioe) {
			pw.println("Couldn 't read log file '" + Utilities.logFile + "'");
			ioe.printStackTrace();
			return;
		}
	}

	/**
	 * String.valueOf turns null into "null". Each of the five HTML-special characters becomes an
	 * entity, so "a<b" becomes "a&lt;b" and a value is safe inside a double-quoted attribute.
	 */
	private static String htmlEscape(Object o) {
		String s = String.valueOf(o);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(ch);
			}
		}
		return out.toString();
	}
}
