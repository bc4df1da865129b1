/*
 * Serves an admin page where a signed-in user edits their own contact entries and browses a
 * filterable admin log. GET dispatches on bare query-string tokens: none gives a link page,
 * "editContacts" renders the contact form, and "viewLog" renders the log view. POST dispatches on
 * the submitButton label to processUpdate or processLogFilter. The contact form names its fields
 * by contact id and pairs each editable field with a hidden "_cur_" copy of its starting value.
 * processUpdate compares each pair, keeps only ids that ownContacts finds for the same principal,
 * and runs the collected statements in one executeUpdate call before logging them. viewLog reads
 * Utilities.logFile line by line and renders the entries that pass the user and date filters.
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

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Has no instance fields, so each request builds all of its state in locals. The only shared value
 * is the static Utilities.sc, which init assigns.
 */
public class MonitorServletAdmin extends HttpServlet implements DbServer.Constants {

    // Utilities logs through the servlet context, as in MonitorServlet and MonitorServletConfig
    @Override
    public void init(ServletConfig config) throws ServletException {
        // The base class keeps the config here, which keeps the inherited getters such as
        // getServletConfig working.
        super.init(config);
        // sc is static, so whichever servlet's init runs last leaves its context in it.
        Utilities.sc = config.getServletContext();
    }

    /**
     * Each '&'-separated token must equal a keyword exactly, so "editContacts=1" matches nothing.
     * "?editContacts&viewLog" writes header plus contacts, then header plus log, then one footer.
     * An unknown token writes only the footer.
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        PrintWriter out = response.getWriter();
        String title = "Monitor Configuration Administration";
        // Stays null when the request carries no authenticated principal.
        String whoshere = null;
        
        if (request.getUserPrincipal() != null) {
            whoshere = request.getUserPrincipal().getName();
        }
        
        request.getRemoteUser();
        String qstr = request.getQueryString();
        
        // With no query string, the method writes a landing page with one link and returns early,
        // so the footer at the end is not written a second time.
        if (qstr == null) {
            Utilities.putHeader(response, out, title, "admin");
            out.println("<a href=\"" + Utilities.SERVLETPATH + "admin?editContacts\">Edit Your Contacts</a><br>\n");
            Utilities.putFooter(out);
            return;
        }
        
        String[] qstrs = qstr.split("&");
        
        for (int ii=0; ii<qstrs.length; ii++) {
            if (qstrs[ii].equals("editContacts")) {
                Utilities.putHeader(response, out, title, "admin");
                editContacts(request, whoshere, out);
            }
            else if (qstrs[ii].equals("viewLog")) {
                Utilities.putHeader(response, out, title, "viewLog");
                // Passing null for the filter, begin and end values turns off all three filters,
                // so every well-formed log entry is listed.
                viewLog(request, whoshere, null, null, null, out);
            }
        }
        
        Utilities.putFooter(out);
    }

    /**
     * The submitButton value is the visible label of the button that was pressed: "Update Contact"
     * comes from editContacts and "Filter" comes from viewLog. Any other label produces only the
     * header and footer.
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String title = "Monitor Config";
        PrintWriter out = response.getWriter();
        Utilities.putHeader(response, out, title, "editContacts");
        String action = request.getParameter("submitButton");
        String op = null;
        
	if (action.equals("Update Contact")) {
            processUpdate(request, out);
        }
        else if (action.equals("Filter")) {
            processLogFilter(request, out);
        }
        
        Utilities.putFooter(out);
    }

    /**
     * Finds the single ad_app_people row whose kerberos column equals the principal. Zero or
     * several rows show an error and stop. That row's email, with '|' removed, is the key for
     * Utilities.getUserInfo. The contact_address it returns is a " == "-separated list of
     * "id,address === immediate" entries, and each entry becomes one table row of inputs.
     */
    private void editContacts(HttpServletRequest inp, String who, PrintWriter out) throws IOException {
        Object[] row = null;
        
        try {
            // Utilities.dbext is appended to every table name here and to the raw log file name in
            // viewLog.
            CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery("select email from monowner.ad_app_people" + Utilities.dbext + " where kerberos=" + DbServer.PQLQuote(who));
            if (rs.size() == 0) {
                Utilities.showError("Error looking for person with principal '" + who + "'", out);
                return;
            }
            if (rs.size() > 1) {
                Utilities.showError("Found more than one person with principal '" + who + "'", out);
                return;
            }

            // After the size checks exactly one row remains, so the loop leaves row holding that
            // row.
            for (int ii=0; ii<rs.size(); ii++) {
                row = rs.getRow(ii);
            }
        }
        catch (Exception ex) {
        }

        out.println("<form method=POST action=\"" + Utilities.ACTIONPATH + "/admin\">");
        
        // Strips '|' in the same way ownContacts does, so both methods resolve the same user info
        // for a principal.
        String whoName = row[0].toString().replaceAll("\\|", "");
        Hashtable info = Utilities.getUserInfo(whoName, out, who);

        if (info == null) {
            out.println("Didn't find user info for '" + whoName + "'");
            return;
        }

        out.println("<table border=0 width=100%>");
        out.println("<tr><td align=left>");
        out.println(info.get("fname"));
        out.println(" ");
        out.println(info.get("lname"));
        out.println("</td><td align=right>");

        out.println("</td></tr></table>");

        // These hidden fields carry the user's identity into the POST. processUpdate prints
        // employee and puts it in the change log.
        out.println("<input type=hidden name=fnal_id value=\"" + info.get("fnal_id") + "\">");
        out.println("<input type=hidden name=employee value=\"" + info.get("fname") + " " + info.get("lname") + "\">");
        out.println("<input type=hidden name=email value=\"" + info.get("email") + "\">");

        // get the user's contact info and show it on the page
        String contactList = (String) info.get("contact_address");
        
        // A null contact_address ends the page before the form's submit button is written.
        if (contactList == null) {
            out.println("dont' have any contact info for '" + info.get("email") + "'<br>");
            return;
        }

        // "12,a@b === 1 == 15,url:x === 0" splits into two entries, one for id 12 and one for id
        // 15.
        String[] contactArray = contactList.split(" == ");
        String checked = "";
        String readonly = "";

        if (contactArray.length > 0) {
            out.println("<br><b>Your contact options:</b><br>");
            out.println("<table cellpadding=10>" + "<tr><th>Contact</th><th>Name</th><th>&nbsp;</th></tr>");

            for (int ii=0; ii<contactArray.length; ii++) {
                // cc[0] is the contact id and becomes the field-name prefix, which processUpdate's
                // patterns read back as the digits before each suffix.
                String[] cc = contactArray[ii].split(",");
                // For "12,a@b === 1", cc is ["12", "a@b === 1"] and subParts is ["a@b", "1"],
                // which are the address and the immediate flag.
                String[] subParts = cc[1].split(" === ");
                
                // The row holding the user's own email is read-only. A readonly input is still
                // submitted, so its value still reaches processUpdate unchanged.
                if (subParts[0].equals(whoName) == true) {
                    readonly = "readonly";
                }
                else {
                    readonly = "";
                }

                // getUserInfo gives id,address === immediate: no name, so the name field starts empty
                String contactName = "";
                
                out.print("<tr bgcolor=white><td>");
                // The visible "12_contact" field and the hidden "12_cur_contact" field start
                // equal. processUpdate treats any difference between them as an edit.
                out.print("<input " + readonly + " type=text name=" + cc[0] + "_contact value=\"" + htmlEscape(subParts[0]) + "\">");
                out.print("<input type=hidden name=" + cc[0] + "_cur_contact value=\"" + htmlEscape(subParts[0]) + "\">");
                out.print("</td><td>");
                // Both name fields start empty. An untouched name therefore never triggers an
                // update on its own.
                out.print("<input type=text name=" + cc[0] + "_contact_name value=\"" + htmlEscape(contactName) + "\">");
                out.print("<input type=hidden name=" + cc[0] + "_cur_contact_name value=\"" + htmlEscape(contactName) + "\">");
                out.print("</td><td>");

                // For url: addresses the flag travels only in hidden fields with its current
                // value, so it cannot be toggled here. Every other address gets a checkbox.
                if (subParts[0].startsWith("url:") == true) {
                    out.print("<input type=hidden name=" + cc[0] + "_immediate value=" + subParts[1] + ">");
                    out.print("<input type=hidden name=" + cc[0] + "_cur_immediate value=" + subParts[1] + ">");
                }
                else {
                    // Only the exact string "1" pre-checks the box.
                    if (subParts[1].equals("1") == true) {
                        checked = "checked";
                    }
                    else {
                        checked = "";
                    }

                    // A checked box submits "1", while an unchecked box submits nothing.
                    // processUpdate turns a missing value into "0".
                    out.print("<input type=checkbox name=" + cc[0] + "_immediate " + checked + " value=1> Allow Immediate?");
                    out.print("<input type=hidden name=" + cc[0] + "_cur_immediate value=" + subParts[1] + ">");
                }
                
                out.println("</td></tr>");
            }
            
            out.println("</table>");
        }
        
        // This label must match the string that doPost compares against.
        out.println("<input type=submit name=submitButton value=\"Update Contact\">");
        out.println("<br>");
        out.println("</form>");
    }

    /**
     * Missing who, beginDate or endDate parameters become "", which viewLog treats as no filter.
     * The typed "who" value becomes viewLog's by filter, and the caller's principal is passed
     * separately.
     */
    private void processLogFilter(HttpServletRequest inp, PrintWriter out) throws IOException {
        Map m = inp.getParameterMap();
        String who = inp.getParameter("who");
        
        if (who == null) {
            who = "";
        }
        
        String beginDate = inp.getParameter("beginDate");
        
        if (beginDate == null) {
            beginDate = "";
        }
        
        String endDate = inp.getParameter("endDate");
        
        if (endDate == null) {
            endDate = "";
        }
        
        viewLog(inp, inp.getUserPrincipal().getName(), who, beginDate, endDate, out);
    }
    
    /**
     * Sorts the posted fields into six tables keyed by contact id. For each id it compares the new
     * value with its "_cur_" copy and appends an update statement and a readable log line for each
     * difference. Ids missing from ownContacts are skipped. All statements are sent as one string,
     * and success or failure is written to the admin log.
     */
    private void processUpdate(HttpServletRequest inp, PrintWriter out) throws IOException {
        String update;

        // matchers for parameters associated with contact info
        Pattern p = Pattern.compile("(\\d+)_contact");
        Pattern p1 = Pattern.compile("(\\d+)_cur_contact");
        Pattern p2 = Pattern.compile("(\\d+)_contact_name");
        Pattern p3 = Pattern.compile("(\\d+)_cur_contact_name");
        Pattern p4 = Pattern.compile("(\\d+)_immediate");
        Pattern p5 = Pattern.compile("(\\d+)_cur_immediate");
        
        String insert = null;

        // Each table maps the digit id string, such as "12", to the posted value.
        Hashtable contactAddr = new Hashtable();
        Hashtable curContactAddr = new Hashtable();
        Hashtable contactName = new Hashtable();
        Hashtable curContactName = new Hashtable();
        Hashtable immediate = new Hashtable();
        Hashtable curImmediate = new Hashtable();

        // Extract the parameter names from the POST form
        Map m = inp.getParameterMap();
        String contact_id = "";
        String fnal_id = inp.getParameter("fnal_id");
        String employee = inp.getParameter("employee");
        String email = inp.getParameter("email");
        String whoshere = inp.getUserPrincipal().getName();
        // The owned set comes from the server-side principal lookup, not from the form, so ids
        // posted outside it are ignored.
        Hashtable owned = ownContacts(whoshere, out);

        // employee comes from the request, so it is escaped before it is written to the page.
        out.println("Update contacts for " + htmlEscape(employee) + "<br>");
        
        // The order of parameter names does not matter, because each value lands in a table under
        // its own id.
        for (Object obj : m.keySet()) {
            Matcher mm = null;
            
            update = obj.toString();
            // Names are tested before addresses because find() also matches "_contact" inside
            // "12_contact_name". "12_cur_contact_name" escapes p2 only because "cur", not a digit,
            // comes right before "_contact_name".
            mm = p2.matcher(update);
            
            if (mm.find() == true) {
                // have a contact name
                contactName.put(mm.group(1), inp.getParameter(update));
                continue;
            }
            mm = p3.matcher(update);
            
            if (mm.find() == true) {
                // have old contact name
                curContactName.put(mm.group(1), inp.getParameter(update));
                continue;
            }
            mm = p.matcher(update);
            
            if (mm.find() == true) {
                // have a contact address
                contactAddr.put(mm.group(1), inp.getParameter(update));
                continue;
            }
            mm = p1.matcher(update);
            
            if (mm.find() == true) {
                // have old contact address
                curContactAddr.put(mm.group(1), inp.getParameter(update));
                continue;
            }
            mm = p4.matcher(update);
            
            if (mm.find() == true) {
                immediate.put(mm.group(1), inp.getParameter(update));
                continue;
            }
            mm = p5.matcher(update);
            
            if (mm.find() == true) {
                curImmediate.put(mm.group(1), inp.getParameter(update));
            }
        }
        
        // The text begins with the " === FUNCTION: " marker that viewLog splits entries on,
        // followed by the function name.
        StringBuffer log = new StringBuffer(" === FUNCTION: Change Contact for " + employee);
        StringBuffer sb = new StringBuffer();
        String allStatements = "";

        // now that we have all of the contact parameters, compare them with the current values
        // and build update statements for whatever changed
        for (Object obj : curContactAddr.keySet()) {
            contact_id = obj.toString();

            if (owned.containsKey(contact_id) == false) {
                // only the contacts editContacts lists for the logged-in user are changed
                continue;
            }

            // Either change updates both columns together. For example, if 12_cur_contact is "a@b"
            // and 12_contact is "c@d", one statement sets the new address and the posted name for
            // contact 12.
            if (curContactAddr.get(contact_id).equals(contactAddr.get(contact_id)) == false || curContactName.get(contact_id).equals(contactName.get(contact_id)) == false) {
                // contact_id is written unquoted. This works because the id was captured by \d+
                // and so holds only digits.
                sb.append("update monowner.monitor_contacts" + Utilities.dbext + " set contact_address=" + 
                          DbServer.PQLQuote(contactAddr.get(contact_id).toString()) + ", " +
                          "contact_name=" + 
                          DbServer.PQLQuote(contactName.get(contact_id).toString()) + " " +
                          " where contact_id=" + contact_id + "\n ; ");
                log.append(" === contact from '" + curContactAddr.get(contact_id) + "' to '" + contactAddr.get(contact_id) + "' or contact name from '" + curContactName.get(contact_id) + "' to '" + contactName.get(contact_id) + "'\n");
            }
            
            // the flag goes into the statement unquoted, so only digits are accepted
            if (immediate.get(contact_id) == null || !immediate.get(contact_id).toString().matches("\\d+")) {
                // An unchecked box gives no value, so it becomes "0". If 12_cur_immediate was "1",
                // an allow_immediate=0 statement is then appended.
                immediate.put(contact_id, "0");
            }
            
            // Compared as strings, so "1" and "01" count as different.
            if (curImmediate.get(contact_id).equals(immediate.get(contact_id)) == false ) {
                sb.append("update monowner.monitor_contacts" + Utilities.dbext + " set allow_immediate=" + immediate.get(contact_id) + " where contact_id=" + contact_id + "\n ; ");
                log.append(" === immediate flag from '" + curImmediate.get(contact_id) + "' to '" + immediate.get(contact_id) + "'\n");
            }
        }

        try {
            // Every statement collected above goes in this single call, each ending with "\n ; ".
            DbServer.getDbServer("adbs").executeUpdate("OPSWEB", sb.toString());
        }
        catch (SQLException ex) {
            Utilities.showError("Couldn't do the insert.  More information should be available by contacting <a href=\"mailto:support@contacts.example\">support@contacts.example</a>", out);
            // Records the full statement text and the exception under the caller's principal.
            Utilities.logItAdmin("Couldn't do the insert with '" + sb.toString() + "' and exception '" + ex.toString() + "'", whoshere);
            return;
        }
        
        // The admin log gets the SQL, and the monitor update log gets the readable change text
        // built above.
        Utilities.logItAdmin("Success update with '" + sb.toString() + "'", whoshere);
        Utilities.logMonitorUpdate(log.toString(), whoshere);
        out.println("<p>Successfully updated");
    }

    // the contacts of the logged-in user, keyed by contact id, found as editContacts finds them
    private Hashtable ownContacts(String who, PrintWriter out) throws IOException {
        // Stays empty whenever the lookup fails or the principal does not match exactly one row.
        // processUpdate then skips every id.
        Hashtable owned = new Hashtable();
        
        try (Connection conn = DbServer.getDbServer("adbs").getConnection();
             PreparedStatement ps = conn.prepareStatement("select email from monowner.ad_app_people" + Utilities.dbext + " where kerberos=?")) {
            ps.setString(1, who);
            CachedResultSet rs = DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
            // Applies the same rule as editContacts: only a single match yields user info.
            Hashtable info = (rs.size() == 1) ? Utilities.getUserInfo(rs.getRow(0)[0].toString().replaceAll("\\|", ""), out, who) : null;
            
            if (info != null && info.get("contact_address") != null) {
                for (String contact : ((String) info.get("contact_address")).split(" == ")) {
                    // The key is the text before the first comma, which is the id, and the value
                    // is the whole entry. "12,a@b === 1" is stored under "12".
                    owned.put(contact.split(",")[0], contact);
                }
            }
        }
        catch (Exception ex) {
        }
        
        return owned;
    }

    /**
     * Parses optional begin and end bounds, writes the filter form, then lists each log line that
     * starts with a date and passes the user and date filters. Each line becomes a row colored by
     * its function kind.
     */
    private void viewLog(HttpServletRequest inp, String who, String by, String beginDate, String endDate, PrintWriter out) throws IOException {
        StringBuffer sb = new StringBuffer();
        String color = "white";
        // All four patterns use greedy groups. p4 extends p3 with an Acknowledgement part, and the
        // add/update branch tries p4 before p3.
        Pattern p1 = Pattern.compile("Contact: (.*) On What: (.*) Do: (.*)");             // contact/condition/do
        Pattern p2 = Pattern.compile("Contact: (.*) On What: (.*) Do: (.*) Suspend: (.*)");               // contact/condition/do/suspend
        Pattern p3 = Pattern.compile("Contact: (.*) On What: (.*) Do: (.*) Throttle: (.*) Suspend: (.*)");
        Pattern p4 = Pattern.compile("Contact: (.*) On What: (.*) Do: (.*) Throttle: (.*) Suspend: (.*) Acknowledgement: (.*)");
        boolean flip = false;
        String[] bd;
        String[] times;
        Calendar earlyDateCal = null;
        Calendar lateDateCal = null;

        // Both "" and the literal text "null" mean the bound is absent.
        if (beginDate != null && !beginDate.equals("null") && !beginDate.equals("")) {
            // The value is expected as "MMM DD YYYY HH:MM:SS" and is split on spaces into month
            // name, day, year and time. The time is then split on ':' into hour, minute and
            // second.
            bd = beginDate.split(" ");
            
            // A wrong field count prints a message and leaves the bound null, so that side of the
            // range stays open.
            if (bd.length != 4) {
                out.println("Don't have the correct format for the begin date");
            }
            else {
                try {
                    earlyDateCal = Calendar.getInstance();
                    times = bd[3].split(":");
                    // Calendar.set takes year, month index, day, hour, minute and second, and
                    // Utilities.monthIndexes turns the month name into the index. An unknown month
                    // name or a non-numeric field lands in the catch below.
                    earlyDateCal.set(Integer.parseInt(bd[2]), 
                                     Utilities.monthIndexes.get(bd[0]).intValue(),
                                     Integer.parseInt(bd[1]),
                                     Integer.parseInt(times[0]), 
                                     Integer.parseInt(times[1]), 
                                     Integer.parseInt(times[2]));
                }
                catch (Exception ex) {
                    out.println("<b>Note:</b> Caught an exception working with the supplied begin date." + 
                                "  This is very picky about the format");
                    // A failed parse drops the bound instead of ending the page.
                    earlyDateCal = null;
                }
            }
        }

        if (endDate != null && !endDate.equals("null") && !endDate.equals("")) {
            bd = endDate.split(" ");
            
            if (bd.length != 4) {
                out.println("Don't have the correct format for the end date");
            }
            else {
                try {
                    lateDateCal = Calendar.getInstance();
                    times = bd[3].split(":");
                    lateDateCal.set(Integer.parseInt(bd[2]), 
                                    Utilities.monthIndexes.get(bd[0]).intValue(),
                                    Integer.parseInt(bd[1]),
                                    Integer.parseInt(times[0]), 
                                    Integer.parseInt(times[1]), 
                                    Integer.parseInt(times[2]));
                }
                catch (Exception ex) {
                    out.println("<b>Note:</b> Caught an exception working with the supplied end date." + 
                                "  This is very picky about the format");
                    lateDateCal = null;
                }
            }
        }
        
        out.println("<table width=100%><tr><td align=right>");
        out.println("<a href=\"/javaapplications/html_write/monitor/logs/admin" + Utilities.dbext + ".log\">Raw Log File</a>");
        out.println("</td></tr></table><p>");
            
        out.println("<form method=POST action=\"" + Utilities.ACTIONPATH + "/admin\">");
        
        // A null or empty filter is rendered as an empty field.
        if (by == null || by.equals("") == true) {
            by = "";
        }
        
        out.print("Filter by Who Updated the Entry:");
        out.println("<input type=text name=who value=\"" + htmlEscape(by) + "\">");
        out.print("<br>Update Date (MMM DD YYYY HH:MM:SS): ");
        
        // Clears "null" so the form does not echo it back as text.
        if (beginDate == null || beginDate.equals("null") == true) {
            beginDate = "";
        }
        
        if (endDate == null || endDate.equals("null") == true) {
            endDate = "";
        }
        
        out.print("<input id=beginDate type=text name=beginDate value=\"" + htmlEscape(beginDate) + "\">");
        out.println("<a href=\"javascript:NewCal('beginDate','MMMDDYYYY', true, 24)\"><img src=\"/monitor/images/cal.gif\" border=0 " + "title=\"Pick a start date\" alt=\"Pick a start date\"></a>");
        out.println(" to ");
        out.print("<input id=endDate type=text name=endDate value=\"" + htmlEscape(endDate) + "\">");
        out.println("<a href=\"javascript:NewCal('endDate','MMMDDYYYY', true, 24)\"><img src=\"/monitor/images/cal.gif\" border=0 title=\"Pick an end date\" " + "alt=\"Pick an end date\"></a>");
        out.println("<input type=submit name=submitButton value=\"Filter\">");
        out.println("</form>");

        BufferedReader reader = null;
        
        try {
            // FileReader decodes the file with the platform default charset.
            reader = new BufferedReader(new FileReader(Utilities.logFile));
        }
        catch (FileNotFoundException ex) {
            out.println("Couldn't find log file '" + Utilities.logFile + "'");
            ex.printStackTrace();
            return;
        }

        String[] sections;
        String[] times2;
        String[] bd2;        
        StringBuffer functionString;
        // One Calendar is reused for every line. Each set call overwrites the year, month, day,
        // hour, minute and second.
        Calendar curDateCal = Calendar.getInstance();

        try {
            String line;

            out.println("<table id=results width=100% bgcolor=" + Utilities.HEADERCOLOR + ">");
            out.println("<thead>");
            out.println("<tr bgcolor=" + Utilities.LTCOLOR + "><th>Update Date</th><th>Update By</th><th>Function</th><th>Info</th></tr>");
            out.println("</thead>");
            
            while ((line = reader.readLine()) != null) {            
                // Only lines that begin with a three-letter capitalised month, a day, a four-digit
                // year and "HH:" are kept, so continuation lines and blank lines are skipped.
                if (line.isEmpty() == true || line.matches("^[A-Z][a-z]{2}+ \\d{1,2}+ \\d\\d\\d\\d \\d\\d:.*") == false) {
                    continue;
                }

                // sections[0] holds "<date> User: <name>" and sections[1] holds the function text.
                // times then splits the first part into the date and the user name.
                sections = line.split(" === FUNCTION: ");
                times = sections[0].split(" User: ");
                
                // The user filter is an exact, case-sensitive comparison with the name after
                // "User: ".
                if (by == null || by.equals("") == true || by.equals(times[1]) == true) {
                    bd2 = times[0].split(" ");
                    times2 = bd2[3].split(":");
                    curDateCal.set(Integer.parseInt(bd2[2]), 
                                   Utilities.monthIndexes.get(bd2[0]).intValue(),
                                   Integer.parseInt(bd2[1]),
                                   Integer.parseInt(times2[0]), 
                                   Integer.parseInt(times2[1]), 
                                   Integer.parseInt(times2[2]));
                    
                    // Both bounds are inclusive, and a null bound leaves that side of the range
                    // open.
                    if ((earlyDateCal == null || curDateCal.compareTo(earlyDateCal) >= 0) && 
                        (lateDateCal == null || curDateCal.compareTo(lateDateCal) <= 0)) {
                        out.print("<tr bgcolor=white>");
                        out.print("<td valign=top>" + htmlEscape(times[0]) + "</td>" + "<td valign=top>" + htmlEscape(times[1]) + "</td>");
                        
                        functionString = new StringBuffer();
                        color = "white";
                        
                        // The limit of 2 makes fnArray[0] the function name and fnArray[1]
                        // everything after the first " === ", with any later separators kept in
                        // it.
                        String[] fnArray = sections[1].split(" === ", 2);
                        
                        // Deletes are pink; names starting with "Changing ", "update", "Update",
                        // "Suspend" or "Enable" are yellow; everything else is green.
                        if (fnArray[0].startsWith("Delete Monitor") == true) {
                            color = "lightpink";
                        }
                        else if (fnArray[0].startsWith("Changing ") == true || fnArray[0].startsWith("update") == true || fnArray[0].startsWith("Update") == true || fnArray[0].startsWith("Suspend") == true || fnArray[0].startsWith("Enable") == true) {
                            color = "lightyellow";
                        }
                        else {
                            color = "lightgreen";
                        }

                        functionString.append("<td valign=top bgcolor=" + color + ">");
                        functionString.append(htmlEscape(fnArray[0]) + "</td>");
                        functionString.append("<td bgcolor=" + color + ">");

                        if (fnArray[0].startsWith("Delete Monitor") == true) {
                            functionString.append("<table >");
                            // Each " === "-separated part of a delete entry is one contact, read
                            // as contact, condition and action.
                            String[] cArray = fnArray[1].split(" === ");                            
                            
                            for (int ii=0; ii<cArray.length; ii++) {
                                Matcher m = p1.matcher(cArray[ii]);
                                m.matches();
                                functionString.append("<tr><td width=10%><b>Contact</b></td><td align=left>" + htmlEscape(m.group(1)) + "</td></tr>");
                                functionString.append("<tr><td width=10%><b>On What</b></td><td align=left>" + htmlEscape(m.group(2)) + "</td></tr>");
                                functionString.append("<tr><td width=10%><b>Do</b></td><td align=left>" + htmlEscape(m.group(3)) + "</td></tr>");
                                functionString.append("<tr><td colspan=2><hr></td></tr>");
                            }
                            
                            functionString.append("</table></td>");
                        }
                        else if (fnArray[0].startsWith("Update ") == true || fnArray[0].startsWith("add monitor") == true || fnArray[0].startsWith("Add Monitor") == true || fnArray[0].startsWith("update") == true) {
                            // additions or updates
                            functionString.append("<table width=100% cellpadding=-5>");
                            // handle acknowledgement if present
                            boolean haveUrl = false;
                            // Tries the pattern with Acknowledgement first. If it does not match,
                            // group() throws IllegalStateException, and the catch retries with the
                            // throttle/suspend pattern.
                            Matcher m = p4.matcher(fnArray[1]);
                            
                            try {
                                // see if this one has an acknowledgement or not by default
                                m.matches();
                                // This call only checks whether matches() succeeded. Reaching the
                                // next line means the acknowledgement groups exist.
                                String temp = m.group(1);
                                haveUrl = true;
                            }
                            catch (IllegalStateException ex) {
                                // this particular type doesn't have it, so fall back to the pattern without it
                                m = p3.matcher(fnArray[1]);
                                m.matches();
                            }

                            functionString.append("<tr><td valign=top>");
                            functionString.append("<table><tr><td><b>Contact</b></td><td>" + htmlEscape(m.group(1)) + "</td></tr>");
                            functionString.append("<tr><td><b>On What</b></td><td>" + htmlEscape(m.group(2)) + "</td></tr>");
                            functionString.append("<tr><td><b>Do</b></td><td>" + htmlEscape(m.group(3)) + "</td></tr>");
                            functionString.append("<tr><td><b>Throttle</b></td><td>" + htmlEscape(m.group(4)) + "</td></tr>");
                            functionString.append("<tr><td><b>Suspend</b></td><td>" + htmlEscape(m.group(5)) + "</td></tr>");
                            
                            if (haveUrl == true) {
                                // The sixth group is shown only for entries that matched the
                                // acknowledgement pattern.
                                functionString.append("<tr><td colspan=2>" + htmlEscape(m.group(6)) + "</td></tr>");
                            }
                            
                            functionString.append("</table></td></tr>");
                            functionString.append("</table></td>");
                        }
                        else if (fnArray[0].startsWith("Changing ") == true) {
                            // suspending or enabling
                            functionString.append("<table >");
                            // Suspend and enable entries list one part per contact, each with a
                            // Suspend value read by p2.
                            String[] cArray = fnArray[1].split(" === ");
                                                        
                            for (int ii=0; ii<cArray.length; ii++) {
                                Matcher m = p2.matcher(cArray[ii]);                            
                                m.matches();
                                functionString.append("<tr><td width=10%><b>Contact</b></td><td align=left>" + htmlEscape(m.group(1)) + "</td></tr>");
                                functionString.append("<tr><td width=10%><b>On What</b></td><td align=left>" + htmlEscape(m.group(2)) + "</td></tr>");
                                functionString.append("<tr><td width=10%><b>Do</b></td><td align=left>" + htmlEscape(m.group(3)) + "</td></tr>");
                                functionString.append("<tr><td width=10%><b>Suspend</b></td><td align=left>" + htmlEscape(m.group(4)) + "</td></tr>");
                                functionString.append("<tr><td colspan=2><hr></td></tr>");
                            }

                            functionString.append("</table></td>");
                        }
                        else {
                            // Any other function shows its remaining text as-is, after escaping.
                            functionString.append(htmlEscape(fnArray[1]) + "</td>");
                        }
                        out.print(functionString.toString());
                        out.println("</tr>");
                    }
                }
            }
            
            out.println("</table>");
            // Attaches floatHeader to the table with id "results" once the document is ready,
            // using 250 ms fade timings.
            out.println("<script>jQuery(document).ready(function() {\n");
            out.println("	jQuery('#results').floatHeader({\n");
            out.println("		fadeIn: 250,\n");
            out.println("		fadeOut: 250\n");
            out.println("	});\n");
            out.println("});\n");
            out.println("</script>\n");
            reader.close();
        }
        catch (IOException ex) {
            out.println("Couldn 't read log file '" + Utilities.logFile + "'");
            ex.printStackTrace();
            return;
        }
    }

    /**
     * String.valueOf turns null into "null", so null values render as that text. The method
     * escapes the five characters that matter in text and double-quoted attributes, so "a<b &
     * \"c\"" becomes "a&lt;b &amp; &quot;c&quot;".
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
