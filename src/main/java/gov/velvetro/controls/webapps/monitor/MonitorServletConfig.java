/*
 * Runs the monitor configuration pages. Each request names a person and lets them add, edit,
 * suspend or delete notification monitors and contacts. doGet routes on hand-parsed query
 * parameters and doPost routes on the submit button's label. The show methods print HTML forms
 * whose field values are later split apart by the POST handlers, so the value formats they print
 * must match what the handlers parse. The POST handlers build multi-statement SQL text, run it on
 * the "adbs" server, print an HTML result and log it. Most write paths end in sendTrigger, which
 * starts a SendUpdateMonitor thread that sets a device through a DaqJob to announce the change.
 */
package gov.velvetro.controls.webapps.monitor;

import gov.velvetro.controls.base.util.Device;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The container normally serves every request with one instance, so the plain instance fields
 * below are shared by all request threads. Only whoshere holds a per-thread value.
 */
public class MonitorServletConfig extends HttpServlet implements DbServer.Constants

{

	   double readit = 0.0;
	   int errorreading = 0;
	   String timestring = "";
	   int devicedi = 0;
	   /**
	    * doGet and doPost clear this and set it again first. Because it is inheritable, the
	    * SendUpdateMonitor threads started during a request log under the same user name.
	    */
	   ThreadLocal<String> whoshere = new InheritableThreadLocal<String>(); // the user of the request this thread (or the one that started it) serves
	   static DaqJob job = null;
	   /**
	    * Name of the device that sendTrigger has SendUpdateMonitor set, with the trigger value as
	    * the setting.
	    */
	   static String whichdevice = "v:monitr";
	   /**
	    * The trigger value sent when alarm monitors changed. SendUpdateMonitor.run starts its job
	    * at once for this value, while any other value waits out a delay. It is also embedded in
	    * the "_"-separated checkbox values that showCurrent's row templates carry.
	    */
	   static int ALARMUPDATE = 3;
	   /**
	    * The trigger value sent for ordinary monitor changes. Each handler resets triggerval to
	    * this before deciding whether alarm entries were touched.
	    */
	   static int MONITORUPDATE = 1;

	   /**
	    * Maps a validation key to the random number mailed by testNewEmailPagerText. The key is
	    * the number halved, as a string.
	    */
	   static Hashtable validateID =  new Hashtable();

	   /**
	    * Caches help-file text by its relative path. showFileContents adds entries on first read,
	    * and the shown code never removes them.
	    */
	   static Hashtable fileContents = new Hashtable();
	   /**
	    * True while one SendUpdateMonitor sleeps before starting a non-alarm job. Other non-alarm
	    * triggers that arrive in that window return without starting their own job.
	    */
	   static boolean alreadySleeping = false;

	   /**
	    * The integer flags written unquoted into SQL for the suspend and acknowledge columns, and
	    * compared with numbers parsed back from forms and query results.
	    */
	   int TRUE = 1;
	   int FALSE = 0;

	   int currentTrigger;
	   static int triggerOACOnly = MONITORUPDATE;
	   static int triggerAlarmOnly = 2;
	   static int triggerAll = ALARMUPDATE;

	   /**
	    * Set by each write handler to MONITORUPDATE and raised to ALARMUPDATE when an alarm entry
	    * is affected. The handler then passes it to sendTrigger.
	    */
	   int triggerval;

	   /**
	    * The text layout expected from the calendar picker. checkCalendar(String, String) uses it
	    * to turn picker text into milliseconds.
	    */
	   static SimpleDateFormat simpledf = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");


   @Override
   public void destroy() {
   }

   /**
    * Ampersands are replaced first, so the entities added by the later replacements are not
    * escaped a second time; for example, a<b becomes a&lt;b and not a&amp;lt;b. Null input returns
    * null.
    */
   private static String escapeHtml(String s)
   {
	   if (s == null)
		   return null;
	   return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
   }

   /**
    * Returns true when opsmon.monitor_immediate already has a row for this contact id whose
    * date_send is less than 10 minutes old. A query failure prints an error, logs it and returns
    * false, so the caller goes on as if nothing had been sent.
    */
   private boolean alreadySent(String contact_id, PrintWriter out) throws IOException

   {

	   // datediff in minutes against CURRENT_TIMESTAMP limits the match to the last 10 minutes: a
	   // message sent 9 minutes ago blocks, one sent 10 minutes ago does not.
	   String query = "select contact_id from opsmon.monitor_immediate" + Utilities.dbext + " where contact_id=" + DbServer.PQLQuote(contact_id) +
	                  " and sybase.datediff('MINUTE', date_send, CURRENT_TIMESTAMP) < 10";


	    try {

	    	// Only the row count matters: no rows means nothing was sent recently.
	    	CachedResultSet r = DbServer.getDbServer("adbs").executeQuery(query);
			if (r.size() < 1)
			  return false;  // didn't find anything

	    } catch (SQLException ex) {

	       Utilities.showError("Couldn't check for immediate messages sent.  More information should be available by contacting <a href=\"mailto:webmaster@lab.example\">webmaster@lab.example</a>", out);
	       Utilities.logItAdmin("Couldn't check for immediate messages sent with '" + query + "' and exception '" + ex.toString() + "'", whoshere.get());
	       return false;
	    }

	    return true;
   }

   /**
    * Turns a comma-separated alarm list into one insert per alarm, each keyed by the literal
    * MONITORID. doMonitor replaces that placeholder with each new monitor id. For example,
    * "A@B,C$D" gives two inserts with the alarms kept in their encoded form. Each statement ends
    * with "\n ; ", so the result can be appended directly to a batch.
    */
   private String buildAlarmInserts(String alarmstring)

   {
	   StringBuffer inserts = new StringBuffer();

	   Utilities.logItAdmin("IN buildAlarmInserts for '" + alarmstring + "'", whoshere.get());

	   String[] alarms = alarmstring.split(",");

	   for (int i = 0; i < alarms.length; i++)

	   {

		   Utilities.logItAdmin(" === building '" + alarms[i] + "'", whoshere.get());

		   inserts.append("insert into opsmon.monitor_alarm" + Utilities.dbext + " values(MONITORID, " +
		   		          DbServer.PQLQuote(alarms[i]) + ")\n ; ");
	   }

	   return inserts.toString();

   }

   /**
    * Reads the raw request body, joins its lines without separators, URL-decodes the whole body,
    * then splits it into "&" pairs. A repeated key collects its values joined by " == ", so
    * a=1&a=2 stores "1 == 2".
    */
   private Hashtable buildPostHash(HttpServletRequest request, PrintWriter out) throws ServletException, IOException

   {
	     Hashtable postHash = new Hashtable();

	     BufferedReader myB = request.getReader();

	     StringBuffer incoming = new StringBuffer(2000);

	     String line = null;

	     while ( ( line = myB.readLine() ) != null) incoming.append(line);

	     myB.close();

	     String contents = URLDecoder.decode(incoming.toString());

	     String[] incomingSet = contents.split("&");

	     for (String k: incomingSet)

	      {

	    	  String[] keyval = k.split("=", 2); // put in array with only 2 elements

	    	  // A key already present takes the new value appended. A first occurrence is stored
	    	  // only when it has an "=" part.
	    	  if (postHash.containsKey(keyval[0]))

	    	   {
	    		    String currentVal = (String) postHash.get(keyval[0]);
	    		    currentVal = currentVal + " == " + keyval[1];
	                postHash.put(keyval[0], currentVal);

	    	   }

	    	  else if (keyval.length > 1)

	    	   postHash.put(keyval[0], keyval[1]);

	     }

	     return postHash;

   }

   /**
    * Returns an HTML error for the first alarm device that cannot be found or lacks the requested
    * alarm property, or "" when every device checks out. doMonitor appends the result to its error
    * buffer and tests its length.
    */
   private String checkAlarms(String val, String analogdigital)

   {

	   Property type = null;

	   Device gotdevice = null;

 	   Utilities.logItAdmin("val looking at '" + val + "'", whoshere.get());

 	   // The property is chosen by a case-insensitive compare: "AnalogAlarm" from the form's radio
 	   // button selects the analog alarm property, and any other text falls back to the digital
 	   // one.
 	   if (analogdigital.equalsIgnoreCase("analogalarm"))
 	   {
 		   type = Property.Constants.PRANAB;
 	   }

 	   else
 	   {
 		  type = Property.Constants.PRDABL;
 	   }

 	   // Undoes formatDevice's property markers (@, _, &, |, $) by turning each into ":" so
 	   // Device.getDevice sees a plain name. "|" and "$" are escaped because replaceAll takes a
 	   // regex. For example, "A@B,C$D" becomes the names "A:B" and "C:D".
 	   String[] allAlarms = val.replaceAll("@", ":").replaceAll("_", ":").
 	                             replaceAll("&", ":").replaceAll("\\|", ":").replaceAll("\\$",":").split(",");


 	   for (int i = 0; i < allAlarms.length; i++)

 		{

 			try {

 				gotdevice = Device.getDevice(allAlarms[i]);

 				// A device that exists but does not have the chosen alarm property is rejected
 				// with its own message.
 				if (!gotdevice.hasProperty(type))
 					return "<br>\nMalformed Alarm String: " + val + ".  Found an invalid device '" + allAlarms[i] + "'.  May not  have the alarm type asked for.";

 				Utilities.logItAdmin("got a Device for '" + allAlarms[i] + "' of '" + gotdevice.toString() + "'", whoshere.get());

 			}

 			catch (SQLException e)
			{

 				Utilities.logItAdmin("Caught trying to create device with '" + allAlarms[i] + "'", whoshere.get());
 				return "<br>\nMalformed Alarm String: " + val + ".  Found an invalid device '" + allAlarms [i] + "'";

			}

			catch (Device.NoDeviceException v)
			{

				Utilities.logItAdmin("Caught NoDeviceException trying to create device with '" + allAlarms[i] + "'", whoshere.get());
			    return "<br>\nMalformed Alarm String: " + val + ".  Found an invalid device '" + allAlarms[i] + "'";

			}

 		}

 		// Reached only when every name was found and has the property.
 		return "";

   }

   /**
    * Parses picker text with simpledf and returns a pair: {stored on_what string, error text}. On
    * success the first entry is "Date('<millis>');" plus the repeat type, for example
    * "Date('60000');repeatHourly", and the error is "". On a parse failure the first entry is ""
    * and the second holds the message.
    */
   private String[] checkCalendar(String otherwhen, String repeattype)

   {

      String newotherwhen = "";
      String datestring = "";

           try {

        	   Date valdate = simpledf.parse(otherwhen);

               // The Calendar round trip yields the same millisecond value as the parsed Date. It
               // is then embedded as a number in the stored string.
               Calendar cal = Calendar.getInstance();
               cal.setTime(valdate);

               long valtime = cal.getTimeInMillis();

               datestring = "Date('" + valtime + "');" + repeattype;

           } catch (ParseException ex) {
               System.out.println("Error getting date " + ex);
               newotherwhen = "Error getting date from '" + otherwhen + "'";
           }

       return new String[] {datestring, newotherwhen};
   }

   /**
    * Checks a date string in one of two forms and returns "" when valid or an HTML error. The form
    * "Date('<millis>');<repeat>", written by checkCalendar(String, String), is checked by reading
    * the number between the first two single quotes. For example, "Date('60000');repeatNone"
    * yields 60000. Anything else must parse with a default SimpleDateFormat.
    */
   private String checkCalendar(String otherwhen)

   {

      String newotherwhen = "";

      // A picker value looks like Date('<milliseconds>');<repeat type>
      if (otherwhen.indexOf(';') >= 0)

      {

    	 // Only the part before the first ";" is examined; the repeat type after it is not checked
    	 // here.
    	 String timestring = otherwhen.substring(0, otherwhen.indexOf(';'));

    	 if (timestring.startsWith("Date('"))

    	 {

    		int beg = timestring.indexOf('\'');
    	    int end =  timestring.indexOf('\'', beg + 1);

    		long timeinmilli = Long.parseLong(timestring.substring(beg + 1, end));

    		try {
                Date valdate = new Date(timeinmilli);
            } catch (Exception ex) {
               return ("<br>\nMalformed Date: " + otherwhen + ".  If the picker used contact monitor-admin@lab.example.");
            }

            return newotherwhen;
    	}
       }

      try {
            // A SimpleDateFormat built with no pattern uses the locale's default short date and
            // time style, so the accepted text depends on the server locale.
            SimpleDateFormat df = new SimpleDateFormat();
            Date valdate = df.parse(otherwhen);
      } catch (ParseException ex) {
        return("<br>\nMalformed Date: " + otherwhen + ".  Use the picker by clicking on the Calendar Event Radio button.");
      }

      return newotherwhen;
   }

   /**
    * Accepts exactly one letter, then ";" or ":", then word characters. Pattern.matches must match
    * the whole string, so "M:ABC1" passes while "M_ABC" and "MM:ABC" fail. formatDevice calls this
    * after removing spaces and before swapping in the property marker.
    */
   private boolean checkDevice(String dev)

   {

    final String validregex = "[a-zA-Z][;:]\\w*";

   	if (Pattern.matches(validregex, dev))
    return true;

    return false;

   }

   /**
    * After a monitor group is written, lists other live monitors on the same alarm devices for the
    * same contact addresses, each with an edit link, grouped by address. contactData is a SQL
    * select of contact addresses built by doMonitor and spliced in as a subquery. mwid is one of
    * the monitors just inserted, used to look up its alarm devices and its group.
    */
   private void checkDuplicates(int mwid, int groupid, String contactData, PrintWriter out) throws IOException

   {

	        StringBuffer query = new StringBuffer("SELECT w.contact_id, w.group_id, a.monitor_what_id, a.device::text, c.contact_address::text");
	        query.append(" FROM opsmon.monitor_alarm");
	        query.append(Utilities.dbext);
	        query.append(" a, ");

	        query.append(" opsmon.monitor_what"); query.append(Utilities.dbext); query.append(" w, ");
	        query.append(" opsmon.monitor_contacts"); query.append(Utilities.dbext); query.append(" c ");

	        query.append(" WHERE a.device in ");

	        // The device list comes from the alarm rows of monitor mwid, so only alarm monitors
	        // can produce matches.
	        query.append("( SELECT device from opsmon.monitor_alarm"); query.append(Utilities.dbext);

	        query.append(" WHERE monitor_what_id="); query.append(mwid); query.append(" ");

	        query.append("    ) ");
	        query.append(" AND c.contact_address in ("); query.append(contactData); query.append(" ");
	        query.append(" ) ");

	        // Rows in the group just written are excluded, so the new monitors do not report
	        // themselves as duplicates.
	        query.append(" AND w.group_id not in ( select group_id from opsmon.monitor_what"); query.append(Utilities.dbext); query.append(" where monitor_what_id="); query.append(mwid); query.append(" ");
	        query.append(" ) ");

	        query.append(" AND w.monitor_what_id=a.monitor_what_id ");
	        query.append(" AND w.contact_id=c.contact_id ");
	        // Soft-deleted monitors, those with date_delete set, are not counted.
	        query.append(" AND w.date_delete IS null");


	 	    try {

	 	    	CachedResultSet r = DbServer.getDbServer("adbs").executeQuery(query.toString());

	 	    	// The query text is echoed into the page as an HTML comment.
	 	    	out.println("<!-- execing dupfinder '" + query + "' -->");

	 	    	if (r.size() < 1)
	 	    	{

	 	    		return;

	 	    	}

	 	    	// saw that there are duplicates, getIds and emails

	 	    	Hashtable DupShow = new Hashtable();
	 	    	Object[] row = null;
	 	    	String dup;

	 	    	StringBuffer dupStore;

	 	    	for (int i = 0; i < r.size(); i++)

	 	    	 {

	 	    		 row = r.getRow(i);
	 	    		 // Column positions follow the select list: contact id, group id, monitor id,
	 	    		 // device and contact address.
	 	    		 Integer cont = (Integer) row[0];
	 	    		 Integer group = (Integer) row[1];
	 	    		 Integer mw = (Integer) row[2];
	 	    		 String devduplicate = (String) row[3];
	 	    		 String addr = (String) row[4];

	 	    		 // The first row for an address seeds its heading, and later rows for that
	 	    		 // address append their links to it.
	 	    		 if (!DupShow.containsKey(addr))
	 	    		   DupShow.put(addr, "This entry creates a duplicate watch on:<p>");

	 	    		 // The edit link carries the same action, monitor_what_id, group_id and email
	 	    		 // parameters that doGet parses for its edit path.
	 	    		 dup = "<a href=\"/monitor/config?action=edit&monitor_what_id=" + mw + "&group_id=" + group + "&email=" + addr + "\">" +
	 	    		 devduplicate + "</a><br>";

	 	    		 dupStore = new StringBuffer(DupShow.get(addr).toString());

	 	    		 dupStore.append(dup);

	 	    		 DupShow.put(addr, dupStore.toString());


	 	    	 }


	 	    	out.println("<p><font color=red>Notice:</font> This entry has created monitors for duplicate devices for the following:<br>");

	 	    	// Hashtable enumeration order is unspecified, so addresses may print in any order.
	 	    	for (Enumeration e = DupShow.keys(); e.hasMoreElements();)

	 	    	  {
	 	    		 String email = (String) e.nextElement();
	 	    		 String dups = (String) DupShow.get(email);

	 	    		 out.println(email);
	 	    		 out.println("<blockquote>");
	 	    		 out.println(dups);
	 	    		 out.println("</blockquote>");
	 	    	  }

	 	    } catch (SQLException ex) {

	 	       Utilities.showError("Couldn't check for duplicates.  More information should be available by contacting <a href=\"mailto:webmaster@lab.example\">webmaster@lab.example</a>", out);
	 	       Utilities.logItAdmin("Couldn't check for duplicates with '" + query + "' and exception '" + ex.toString() + "'", whoshere.get());
	 	       return;
	 	    }

   }

   /**
    * Asks DataEventFactory.stringToEventEx to parse the event text and returns "" when it
    * succeeds. A ParseException gives a message ending in "Not a valid event". A
    * NumberFormatException or any other exception gives the same message without that ending.
    */
   private String checkUserDefined(String val)

  {

	   String possibleerror = "";

	   boolean badFormat = false;

	 	try {

	 		DataEventFactory.stringToEventEx(val);

	 	} catch (NumberFormatException e)
	 	  {
	 		badFormat = true;
	 	  }

	 	catch (ParseException n)
	 	  {
	 		 possibleerror = "<br>\nMalformed event string: " + val + ".  See the class DataEventFactory or use the event picker.  Not a valid event";
	 	  }

	 	catch (Exception e)
	 	  {
	 	     badFormat = true;
	 	  }


	 	if (badFormat)
        {

	       possibleerror = "<br>\nMalformed event string: " + val + ".  See the class DataEventFactory or use the event picker.";

        }

	 return possibleerror;

  }

    /**
     * Only a null name is rejected; an empty string passes.
     */
    public boolean checkWho(String who)
   {

    if (who == null)
    	return false;

    return true;

   }

   /**
    * Adds a contact submitted from doAddNewContact's form. The contact and its confirmation must
    * match exactly. The new id is the current maximum contact id plus one, substituted for the CID
    * placeholder before the insert runs. Nothing is written when the maximum cannot be read or the
    * insert fails.
    */
   private void commitNewContact(HttpServletRequest request, PrintWriter out) throws IOException

   {

	   String email = request.getParameter("email");
       String fnal_id = request.getParameter("fnal_id");
       String name = request.getParameter("employee");
       String contact = request.getParameter("contact");
       String contactType = request.getParameter("contactType");
       String immediate = request.getParameter("immediate");
       String contact_conf = request.getParameter("contact_confirm");

       // Only the checkbox value "1" enables immediate messages; a missing box leaves FALSE.
       int immediateval = FALSE;
       if (immediate != null && immediate.equals("1"))
        immediateval = TRUE;

       Date now = new Date();

       String nowtext = Utilities.formatter.format(now);

     if (!contact.equals(contact_conf))

     {

    	 Utilities.showError("Confirmation contact does not match contact.  Please go back and try again.", out);
    	 return;

     }

     // The contactType option value is "<type id> == <type name>", as printed by doAddNewContact,
     // so newval[0] is the type id stored in the row.
     String[] newval = contactType.split(" == ");

	 String insert = "insert into opsmon.monitor_contacts" + Utilities.dbext + " values(CID, " +
	                 DbServer.PQLQuote(fnal_id) + ", " + DbServer.PQLQuote(contact) + ", " +
	 				DbServer.PQLQuote(newval[0]) + ", " + immediateval + ", " +
	 	            DbServer.PQLQuote(nowtext) + ", null)";


	 // A negative result is the failure signal used by Utilities.getMaxContactID, and this method
	 // stops on it.
	 int maxid = Utilities.getMaxContactID();

	 if (maxid < 0)

	  {

		 Utilities.showError("A problem occured querying the contact database.  The contact list can not be updated.  More information should be available by contacting <a href=\"mailto:webmaster@lab.example\">webmaster@lab.example</a>", out);
		 return;

	  }

	 maxid++;


	 // The placeholder is filled only after the id is known, so the SQL text can be built before
	 // the lookup. For example, a maximum of 41 makes the row's id 42.
	 insert = insert.replace("CID", maxid + "");

     try {

		DbServer.getDbServer("adbs").executeUpdate("OPSWEB", insert);

		Utilities.logItAdmin("Executed '" + insert + "'", whoshere.get());

     } catch (SQLException ex) {

     	Utilities.showError("Couldn't do the contact insert.  More information should be available by contacting <a href=\"mailto:webmaster@lab.example\">webmaster@lab.example</a>", out);
     	Utilities.logItAdmin("Couldn't update contact information with '" + insert + "' and exception '" + ex.toString() + "'", whoshere.get());
        return;
     }

   Utilities.logItAdmin("Update contact information with '" + insert + "'", whoshere.get());

   // The user-facing audit log records the name, address and immediate flag, while logItAdmin
   // above holds the SQL.
   Utilities.logMonitorUpdate(" === FUNCTION: Add contact === for '" + name + "' at '" + contact + "' allow immediate is '" + immediateval + "'", whoshere.get());


   out.println("Successfully added new contact.  View your <a href=\"" + Utilities.ACTIONPATHCONFIG + "?email=" + email + "&action=view\">information</a>");
   out.println(" or update your <a href=\"" + Utilities.ACTIONPATHCONFIG + "?email=" + email + "&action=config\">configuration</a>");

   }

   /**
    * Prints the form that posts "Add Contact", which doPost sends to commitNewContact. The
    * person's name, email and fnal_id travel as hidden fields; each is HTML-escaped because it is
    * echoed back from request parameters.
    */
   private void doAddNewContact(HttpServletRequest request, PrintWriter out) throws IOException

   {

	   String fnal_id = request.getParameter("fnal_id");
       String name = request.getParameter("employee");
       String person = request.getParameter("email");

       out.println("<form method=POST action=\"" + Utilities.ACTIONPATHCONFIG + "\">");
       out.println("<table>");
       out.println("<tr><td>");
       out.println("Add a new contact for " + escapeHtml(name));
       out.println("<input type=hidden name=employee value=\"" + escapeHtml(name) + "\">");
       out.println("<input type=hidden name=email value=\"" + escapeHtml(person) + "\">");
       out.println("<input type=hidden name=fnal_id value=\"" + escapeHtml(fnal_id) + "\">");
       out.println("</td><td>");

       out.println("<input type=text name=contact value=\"\" size=20 onKeyPress=\"return supressEnter(event)\">");
       out.println("</td></tr><td align=right>Confirm</td><td>");
       out.println("<input type=text name=contact_confirm value=\"\" size=20 onKeyPress=\"return supressEnter(event)\">");
       out.println("</td></tr></table>");

       out.println("Allow immediate (on demand) messages? ");
       out.println("<input type=checkbox name=immediate value=\"1\"><br>");


       out.println("<select name=contactType>");
       // Each option value is "<type id> == <type name>", which commitNewContact splits on " == ".
       for (String k: (Set<String>) Utilities.contactTypes.keySet())
         out.println("<option value=\"" + Utilities.contactTypes.get(k) + " == " + k + "\">" + k);
       out.println("</select>");

       out.println("<input type=submit name=submitButton value=\"Add Contact\">");

       out.println("</form>");
       out.println("<p>\n");

       showFileContents(request, "help/contactDesc.html", out);

   }

   /**
    * Splits the raw query string on "&" and reads email, action, monitor_what_id, group_id and
    * orderby by prefix, then routes. With no query string, or no email, it shows the who form.
    * action defaults to "config" (new monitor form), "view" lists current entries and "edit" loads
    * one monitor. For example, ?email=x%40y&action=view calls showCurrent("x@y", null, out).
    */
   @Override
   public void doGet(HttpServletRequest request,  HttpServletResponse response)
    throws ServletException, IOException
   {

     PrintWriter out = response.getWriter();


     String title = "Monitor Configuration";

     // Clearing first stops a reused container thread from keeping the previous request's user
     // when this request has no principal.
     whoshere.remove();
     if (request.getUserPrincipal() != null)

     {
    	 whoshere.set(request.getUserPrincipal().getName());
     }

     Utilities.putHeader(response, out, title);

      // The string is not decoded as a whole; only the email, action and orderby values are
      // URL-decoded, while the ids are parsed as integers directly.
      String query = request.getQueryString();

      if (query == null)

       {

    	    showWhoForm(out);

    	    out.println("<a href=\"" + Utilities.SERVLETPATH + "admin?editContacts\">Edit Your Contacts</a><br>\n");

    	    return;

       }

      String action = "config";
      String who = null;
      String orderby = null;
      // -99 marks an id that was not supplied and is passed through as is.
      int mw_id = -99;
      int gid = -99;

      String[] getval = query.split("&");

      for (int i = 0; i < getval.length; i++)
      {
    	  if (getval[i].startsWith("email="))
    		  who = URLDecoder.decode(getval[i].substring(6), "UTF-8");

    	  else
    		if (getval[i].startsWith("action="))
      		  action = URLDecoder.decode(getval[i].substring(7), "UTF-8");

    	  else
        if (getval[i].startsWith("monitor_what_id="))
    		  mw_id = Integer.parseInt(getval[i].substring(16));

    	  else

    	   if (getval[i].startsWith("group_id="))
    	     {

    		    // An empty group_id= keeps the -99 marker instead of failing to parse.
    		    String curgid = getval[i].substring(9);

    		    if (!curgid.equals(""))
    	         gid = Integer.parseInt(curgid);

    	     }

    	  else

    	   if (getval[i].startsWith("orderby="))
    		  orderby = URLDecoder.decode(getval[i].substring(8), "UTF-8");

      }

        // Any action value other than config, view or edit prints nothing between header and
        // footer.
        if (who == null)
    	{
    	    showWhoForm(out);

    	    out.println("<a href=\"" + Utilities.SERVLETPATH + "admin?editContacts\">Edit Your Contacts</a><br>\n");
    	}

      else

    	if (action.equals("config"))
    	  showConfigForm(request, who, out);

    	else

      if (action.equals("view"))
         showCurrent(who, orderby, out);

      else

    if (action.equals("edit"))
    	showConfigForm(request, mw_id, gid, out);


   Utilities.putFooter(out);

  }


   /**
    * Sends the "One Time Immediate" message. Each selected contact_address value is "<contact
    * id>,<address> === <allow immediate>". A contact is skipped with an error when it does not
    * allow immediate messages or was sent one within the last 10 minutes. For each remaining
    * contact it mails the text at once and queues an insert into opsmon.monitor_immediate. The
    * queued inserts run as one batch only when no error text was collected.
    */
   private void doImmediate(HttpServletRequest request, PrintWriter out) throws IOException

   {

 	   StringBuffer errors = new StringBuffer();

 	   String sep = "";
 	   StringBuffer ids = new StringBuffer();
 	   StringBuffer names = new StringBuffer();
 	   String[] vals;

 	   String fnal_id = request.getParameter("fnal_id");
 	   String name = request.getParameter("employee");
 	   String person = request.getParameter("email");
 	   String msg = request.getParameter("onetimetext");

 	   Date now = new Date();

 	   String nowtext = Utilities.formatter.format(now);

 	   StringBuffer insert = new StringBuffer();

 	   String[] address = request.getParameterValues("contact_address");

 	   // No checkbox selected means there is nothing to send, so the method stops before building
 	   // anything.
 	   if (address == null)
 	    {
 		   out.println("Some errors where found:<br>\nPick how you would like to be notified.<br>");
 		   return;
 	    }

 	   // More than 10 selected contacts is refused outright; 11 contacts send nothing and write
 	   // nothing.
 	   int MAXCONTACTS = 10;

 	   if (address.length > MAXCONTACTS)

 	    {
 		   errors.append("<br>\nToo many contacts found to send to.  Found " + address.length + " and the max is " + MAXCONTACTS);
 		   out.println("Some errors where found:<br>" + errors.toString() + "<br>");
 		   return;
 	    }

 	   for (int i = 0; i < address.length; i++)

 		  {

 			 // vals[0] is the contact id and vals[1] is "<address> === <flag>"; the flag must be
 			 // "1".
 			 vals = address[i].split(",");

 			 // one val is the id, the other the email
 			 String[] contactdoimmediate = vals[1].split(" === ");

 			 if (!contactdoimmediate[1].equals("1"))
 			  errors.append("<br>Contact '" + contactdoimmediate[0] + "' does not allow an immediate message");
 			 else
 			 {

 				 if (alreadySent(vals[0], out))
 	 	    	   errors.append("\n<br>A message has already been sent to this contact recently.  Try again later.");

 				 else
 				 {

 				   // Rows record contact id, message and send time. alreadySent reads those rows
 				   // to enforce the 10-minute gap.
 				   insert.append("insert into opsmon.monitor_immediate" + Utilities.dbext +
							   " values(" + DbServer.PQLQuote(vals[0]) + ", " + DbServer.PQLQuote(msg) + ", " + DbServer.PQLQuote(nowtext) + ")\n ; ");

 				   ids.append(sep);
 				   names.append(sep);

 				   ids.append(vals[0]);
 				   names.append(contactdoimmediate[0]);

 		 	       sep = ",";

 				   // Whatever Utilities.mailMessage returns is appended to errors, so a non-empty
 				   // return prevents the database insert below.
 				   errors.append(Utilities.mailMessage(contactdoimmediate[0], msg, "Monitor Immediate Message"));

 				 }

 			}

 		  }  // end for each contact address

 	   // Any collected error text, including a refusal for only one contact, skips the insert for
 	   // all of them.
 	   if (errors.length() > 0 )

 		  {

 			 out.println("Some errors where found:<br>" + errors.toString() + "<br>");
 	    	 return;

 		  }

 	   try {

 				DbServer.getDbServer("adbs").executeUpdate("OPSWEB", insert.toString());

 	     } catch (SQLException ex) {

 	     	Utilities.showError("Couldn't do the insert.  More information should be available by contacting <a href=\"mailto:webmaster@lab.example\">webmaster@lab.example</a>", out);
 	     	Utilities.logItAdmin("Couldn't do the insert with '" + insert.toString() + "' and exception '" + ex.toString() + "'", whoshere.get());
 	        return;
 	     }


 	   out.println("<p>Successfully sent message to:<br>" + names + "<br>\n");


 	   // The audit log names the recipients that made it into the insert.
 	   Utilities.logMonitorUpdate(" === FUNCTION: Sent immediate message === '" + names + "'", whoshere.get());

   }


   /**
    * Routes on the exact submitButton label printed by the form methods, so a label changed in one
    * place must be changed in the other. An unrecognized label prints only the header and footer.
    * Every branch writes into the same page between putHeader and putFooter.
    */
   public void doPost(HttpServletRequest request,  HttpServletResponse response)
    throws ServletException, IOException
   {
    String title = "Monitor Config";

    whoshere.remove();
    if (request.getUserPrincipal() != null)

        {
       	 whoshere.set(request.getUserPrincipal().getName());
        }

       	PrintWriter out = response.getWriter();

       	Utilities.putHeader(response, out, title, "addContact");

       		String submit = request.getParameter("submitButton");

       		if (submit.equals("Edit Monitor"))
       		  showConfigForm(request, out);

       		else

       		if (submit.equals("View/Edit Monitor"))
       		  showCurrent(request, out);

       		else

         if (submit.equals("Add Monitor Notification"))
           doAddNewMonitor(request, out);

         else

        if (submit.equals("Update Monitor Notification"))
           doUpdateMonitor(request, out);

         else

        if (submit.equals("Add a new contact"))
          doAddNewContact(request, out);

        else

       if (submit.equals("Remove Selected Contact"))
          doRemoveContact(request, out);

       else

      if (submit.equals("Add Contact"))
         commitNewContact(request, out);

      else

     if (submit.equals("Update Suspended Status on Entries"))
        doSuspendContactEntry(request, out);

     else

    if (submit.equals("Suspend All"))
       doSuspendAll(request, out);

    else

   if (submit.equals("Enable All"))
         doEnableAll(request, out);

   else

 if (submit.equals("Remove Selected Entries"))
      doRemoveContactEntry(request, out);

  Utilities.putFooter(out);

  }


/**
 * Clears the suspend flag on every monitor row whose contact belongs to the person with this
 * email. The person's email is matched in ad_app_people, then mapped through fnal_id to their
 * contact ids. The trigger is ALARMUPDATE when any of the rows about to be enabled is a live alarm
 * monitor.
 */
private void doEnableAll(HttpServletRequest request, PrintWriter out) throws IOException

{

	String email = request.getParameter("email");

	triggerval = MONITORUPDATE;

	String updateSQL;

		  // The alarm check must run before the update: afterwards no row would still have
		  // suspend=TRUE, and the check would always find nothing.
		  String chkalarm =  "select on_what from opsmon.monitor_what" + Utilities.dbext +

		 		 " where date_delete IS null and suspend=" + TRUE +
		 		 " and (on_what SIMILAR TO '%AnalogAlarm%' or on_what SIMILAR TO '%DigitalAlarm%')" +
		 		 " and contact_id in (select contact_id from opsmon.monitor_contacts" + Utilities.dbext +
		 		 " c, opsmon.ad_app_people" + Utilities.dbext + " e where e.email=" + DbServer.PQLQuote(email) + " and e.fnal_id=c.fnal_id) ; \n";

		  try {

			   // Any matching row is enough; the on_what values themselves are not read.
			   CachedResultSet r = DbServer.getDbServer("adbs").executeQuery(chkalarm);

			   if (r.size() > 0)
			   	triggerval = ALARMUPDATE;

		    } catch (SQLException ex) {


			   // A failed check stops the method before any row is changed and without sending a
			   // trigger.
			   Utilities.showError("Couldn't view monitor entries for '" + email + "'.  Monitors not enabled.  More information should be available by contacting <a href=\"mailto:webmaster@lab.example\">webmaster@lab.example</a>", out);
		       Utilities.logItAdmin("Couldn't view monitor entries information.  Monitors not enabled.  with '" + chkalarm.toString() + "' and exception '" + ex.toString() + "'", whoshere.get());
		       return;

		    }

		 // Unlike the check, this update does not filter on date_delete or on_what, so deleted and
		 // non-alarm rows of the person are cleared too.
		 updateSQL =
		 "update opsmon.monitor_what" + Utilities.dbext + " set suspend=" + FALSE +
		 " where contact_id in (select contact_id from opsmon.monitor_contacts" + Utilities.dbext +
		 " c, opsmon.ad_app_people" + Utilities.dbext + " e where e.email=" + DbServer.PQLQuote(email) + " and e.fnal_id=c.fnal_id) ; \n";

		 try {

			DbServer.getDbServer("adbs").executeUpdate("OPSWEB", updateSQL.toString());

			Utilities.logItAdmin("Executed '" + updateSQL + "'", whoshere.get());

  } catch (SQLException ex) {


	 Utilities.showError("Couldn't enable all the contact entries for '" + email + "'.  More information should be available by contacting <a href=\"mailto:webmaster@lab.example\">webmaster@lab.example</a>", out);
	 Utilities.logItAdmin("Couldn't enable contact entries information with '" + updateSQL.toString() + "' and exception '" + ex.toString() + "'", whoshere.get());
       return;

 }

 out.println("<p>Success enabling contact entries.  <a href=\"" + Utilities.ACTIONPATHCONFIG + "?email=" + email + "&action=view\">View</a> or <a href=\"" + Utilities.ACTIONPATHCONFIG + "?email=" + email + "&action=config\">Add</a> Monitor" );
 Utilities.logItAdmin("Success enabling contact entries with '" + updateSQL.toString() + "'", whoshere.get());

 Utilities.logMonitorUpdate(" === FUNCTION: Enabled ALL Monitor Entries === for '" + email + "'", whoshere.get());


sendTrigger(triggerval, out);


}

/**
 * Soft-deletes selected contacts and all their monitor rows by setting date_delete to now. The
 * address equal to the page's email is always skipped. Afterwards it checks whether any of those
 * monitors were alarm monitors to choose the trigger value.
 */
private void doRemoveContact(HttpServletRequest request, PrintWriter out) throws IOException

{

	String email = request.getParameter("email");

	// need something, better get something to remove

	if (request.getParameter("contact_address") == null)
	 {
	   Utilities.showError("No contact was picked to be removed.", out);
	   return;
	 }

	 Date now = new Date();

	 String nowtext = Utilities.formatter.format(now);


	 StringBuffer stupdate = new StringBuffer();

	 StringBuffer checkalarms = new StringBuffer();

	 String sep = "";
	 StringBuffer ids = new StringBuffer();

	 Object[] rowval;

	 String[] delcontacts = request.getParameterValues("contact_address");

	 for (int i = 0; i < delcontacts.length; i++)

	  {

		 // Each value is "<contact id>,<address> === <flag>"; vals[0] is the id and the address is
		 // compared with email.
		 String[] vals = delcontacts[i].split(",");

		 String[] contactNAndState = vals[1].split(" === ");

		 if (contactNAndState[0].equals(email))
			continue; // the default address is never removed

		 stupdate.append("update opsmon.monitor_contacts" + Utilities.dbext + " set date_delete=" + DbServer.PQLQuote(nowtext) +
				 		    " where contact_id=" + DbServer.PQLQuote(vals[0]) + " ; \n");

		 stupdate.append("update opsmon.monitor_what" + Utilities.dbext + " set date_delete=" + DbServer.PQLQuote(nowtext) +
		 		    " where contact_id=" + DbServer.PQLQuote(vals[0]) + " ; \n");

		 // The alarm check is queued per contact. Its select does not filter on date_delete, so it
		 // still finds the rows just soft-deleted.
		 checkalarms.append("select on_what::text from opsmon.monitor_what" + Utilities.dbext + " where contact_id=" + DbServer.PQLQuote(vals[0]) +
				           " and (on_what SIMILAR TO '%AnalogAlarm%' or on_what SIMILAR TO '%DigitalAlarm%') ; \n");


		 ids.append(sep);

		 ids.append(contactNAndState[0]);

	     sep = ",";
	  }

	 // An empty batch means every selected contact was the default address, so nothing is run.
	 if (stupdate.toString().equals(""))

	 {

		  Utilities.showError("No contact was picked to be removed.  (Note: The default lab e-mail can not be removed.)", out);
		   return;

	 }

	 try {

		DbServer.getDbServer("adbs").executeUpdate("OPSWEB", stupdate.toString());

		Utilities.logItAdmin("Executed '" + stupdate + "'", whoshere.get());

	} catch (SQLException ex) {

		Utilities.showError("Couldn't remove the contact.  More information should be available by contacting <a href=\"mailto:webmaster@lab.example\">webmaster@lab.example</a>", out);
		Utilities.logItAdmin("Couldn't update contact information with '" + stupdate.toString() + "' and exception '" + ex.toString() + "'", whoshere.get());
        return;
	}

 Utilities.logItAdmin("Update contact information with '" + stupdate.toString() + "'", whoshere.get());

 triggerval = MONITORUPDATE;

 try {

		// The check runs after the deletes. Any row returned raises the trigger. A failure in this
		// query is swallowed, leaving MONITORUPDATE.
		CachedResultSet r = DbServer.getDbServer("adbs").executeQuery(checkalarms.toString());

		for (int i = 0; i < r.size(); i++)
		  {
			rowval = r.getRow(i);
			String v = (String) rowval[0];

			triggerval = ALARMUPDATE;
		}

 } catch (Exception e)
   {

   }

 out.println("<p>Deleted " + ids.toString() + ".  View your <a href=\"" + Utilities.ACTIONPATHCONFIG + "?email=" + email + "&action=view\">information</a>");
 out.println(" or update your <a href=\"" + Utilities.ACTIONPATHCONFIG + "?email=" + email + "&action=config\">configuration</a>");

 Utilities.logMonitorUpdate(" === FUNCTION: Deleted contacts === " + ids.toString(), whoshere.get());

sendTrigger(triggerval, out);


}

/**
 * Deletes the monitor entries ticked in showCurrent's table. Each deleteContact value is "<monitor
 * id>_<trigger value>". Each id is mapped through Utilities.groupMonitorByMonitorID to its group,
 * and the whole group is soft-deleted, which removes the monitors written for all of that group's
 * contacts. The trigger is ALARMUPDATE if any selected entry carried that value.
 */
private void doRemoveContactEntry(HttpServletRequest request, PrintWriter out) throws IOException

{

	if (request.getParameter("deleteContact") == null)
	{
		out.println("Didn't find anything selected to delete");
		return;
	}

	// Refreshes the monitor-to-group map read below, so it reflects groups written since the last
	// call.
	Utilities.getGroupMonitorList();

	String[] remarray =  request.getParameterValues("deleteContact");
	String email = request.getParameter("email");

	StringBuffer removecontact = new StringBuffer();

	Date now = new Date();

	String nowtext = Utilities.formatter.format(now);

	StringBuffer funclog = new StringBuffer(" === FUNCTION: Delete Monitor");

    triggerval = MONITORUPDATE;


   for (int i = 0; i < remarray.length; i++)
	{

	  // value is <monitor id>_<trigger value>
	  String[] forms = remarray[i].split("_");

	    // forms[0] is the monitor id; Integer keys are used because the map is looked up by
	    // Integer.
	    Integer destroy = new Integer(forms[0].toString());

	    if (Utilities.groupMonitorByMonitorID.containsKey(destroy))
	    {

	    	// Statements are joined by prefixing " ; \n" to each update instead of ending each one
	    	// with it.
	    	removecontact.append(" ; \n update opsmon.monitor_what" + Utilities.dbext +
	    		          " set date_delete=" + DbServer.PQLQuote(nowtext) + " where group_id=" +  Utilities.groupMonitorByMonitorID.get(destroy));
	    }

	    else

	     System.out.println("Error getting group Info");

		// forms[1] is the trigger value that showCurrent's template wrote for this row.
		if (Integer.parseInt(forms[1]) == ALARMUPDATE)
	      triggerval = ALARMUPDATE;

		// The monitor's details are read only to build the audit log line, not to choose what gets
		// deleted.
		Hashtable deleteinfo = Utilities.getMonitorInfo(Integer.parseInt(forms[0]), out);

		 String onwhat = "";

 		// A predefined event's on_what holds its id, which eventOptionsById maps to a readable
 		// name. Other kinds are logged as stored.
 		if (Utilities.eventOptionsById.containsKey(deleteinfo.get("onwhat")))
 			onwhat = (String) Utilities.eventOptionsById.get(deleteinfo.get("onwhat"));

 		else

 			onwhat = (String) deleteinfo.get("onwhat");

 		// Line breaks are removed so each entry stays on one line of the audit log.
 		onwhat = onwhat.replaceAll("\\n", "");
 		onwhat = onwhat.replaceAll("\\r", "");

 		String contact = deleteinfo.get("contact_address").toString().replaceAll(" === ", "");

		funclog.append(" === Contact: " + contact + " On What: " + onwhat + " Do: " + deleteinfo.get("dowhat"));

	}

	 try {

			DbServer.getDbServer("adbs").executeUpdate("OPSWEB", removecontact.toString());

			Utilities.logItAdmin("Executed '" + removecontact + "'", whoshere.get());

	 } catch (SQLException ex) {

			Utilities.showError("Couldn't remove the contact entries.  More information should be available by contacting <a href=\"mailto:webmaster@lab.example\">webmaster@lab.example</a>", out);

			Utilities.logItAdmin("Couldn't update contact entries information with '" + removecontact.toString() + "' and exception '" + ex.toString() + "'", whoshere.get());

        return;
	 }

 Utilities.logItAdmin("Update contact entries information with '" + removecontact.toString() + "'", whoshere.get());

 // With no email parameter, the result links back to the main page instead of the person's view
 // and config pages.
 if (email == null || email.equals(""))
   out.println("Success removing contact entries.  Back to <a href=\"" + Utilities.ACTIONPATH + "\">Monitor Configuration</a>");
 else
   out.println("<p>Success removing contact entries.  <a href=\"" + Utilities.ACTIONPATHCONFIG + "?email=" + email + "&action=view\">View</a> or <a href=\"" + Utilities.ACTIONPATHCONFIG + "?email=" + email + "&action=config\">Add</a> Monitor");

 sendTrigger(triggerval, out);

 Utilities.logMonitorUpdate(funclog.toString(), whoshere.get());


}

/**
 * Sets the suspend flag on every monitor row of the person with this email, found through
 * ad_app_people and fnal_id. The trigger becomes ALARMUPDATE when any live, currently unsuspended
 * alarm monitor is among them.
 */
private void doSuspendAll(HttpServletRequest request, PrintWriter out) throws IOException

{

	String email = request.getParameter("email");

	triggerval = MONITORUPDATE;

	String updateSQL;

		  // The check looks for suspend=FALSE rows and must run before the update, which would
		  // otherwise leave none to find.
		  String chkalarm =  "select on_what from opsmon.monitor_what" + Utilities.dbext +

		 		 " where date_delete IS null and suspend=" + FALSE +
		 		 " and (on_what SIMILAR TO '%AnalogAlarm%' or on_what SIMILAR TO '%DigitalAlarm%')" +
		 		 " and contact_id in (select contact_id from opsmon.monitor_contacts" + Utilities.dbext +
		 		 " c, opsmon.ad_app_people" + Utilities.dbext + " e where e.email=" + DbServer.PQLQuote(email) + " and e.fnal_id=c.fnal_id) ; \n";

		  try {

			   CachedResultSet r = DbServer.getDbServer("adbs").executeQuery(chkalarm);

			   if (r.size() > 0)

			   	triggerval = ALARMUPDATE;


		    } catch (SQLException ex) {


			   Utilities.showError("Couldn't view monitor entries for '" + email + "'.  Monitors not suspended.  More information should be available by contacting <a href=\"mailto:webmaster@lab.example\">webmaster@lab.example</a>", out);
		       Utilities.logItAdmin("Couldn't view monitor entries information.  Monitors not suspended.  with '" + chkalarm.toString() + "' and exception '" + ex.toString() + "'", whoshere.get());
		       return;

		    }

		 // The update is not limited by date_delete or on_what, so every row of the person's
		 // contacts gets suspend=TRUE.
		 updateSQL =
		 "update opsmon.monitor_what" + Utilities.dbext + " set suspend=" + TRUE +
		 " where contact_id in (select contact_id from opsmon.monitor_contacts" + Utilities.dbext +
		 " c, opsmon.ad_app_people" + Utilities.dbext + " e where e.email=" + DbServer.PQLQuote(email) + " and e.fnal_id=c.fnal_id) ; \n";


		 try {

			DbServer.getDbServer("adbs").executeUpdate("OPSWEB", updateSQL.toString());

			Utilities.logItAdmin("Executed '" + updateSQL + "'", whoshere.get());

   } catch (SQLException ex) {


	 Utilities.showError("Couldn't suspend all the contact entries for '" + email + "'.  More information should be available by contacting <a href=\"mailto:webmaster@lab.example\">webmaster@lab.example</a>", out);
	 Utilities.logItAdmin("Couldn't suspend contact entries information with '" + updateSQL.toString() + "' and exception '" + ex.toString() + "'", whoshere.get());
       return;

  }

 Utilities.logItAdmin("Suspend contact entries information with '" + updateSQL.toString() + "'", whoshere.get());

 out.println("<p>Success suspending contact entries.  <a href=\"" + Utilities.ACTIONPATHCONFIG + "?email=" + email + "&action=view\">View</a> or <a href=\"" + Utilities.ACTIONPATHCONFIG + "?email=" + email + "&action=config\">Add</a> Monitor" );

sendTrigger(triggerval, out);

Utilities.logMonitorUpdate(" === FUNCTION: Suspended ALL Monitor Entries === for '" + email + "'", whoshere.get());

}

/**
 * Compares the suspend checkboxes with the state recorded when the table was printed and updates
 * only the groups that changed. suspendContact holds the ticked monitor ids. Each hidden
 * cursuspendContact value is "<monitor id>_<suspend then>_<trigger>". For example, hidden "42_0_1"
 * with 42 ticked suspends 42's group, and hidden "43_1_3" with 43 unticked re-enables 43's group
 * and raises the trigger to ALARMUPDATE.
 */
private void doSuspendContactEntry(HttpServletRequest request, PrintWriter out) throws IOException

{

	if (request.getParameter("suspendContact") == null);

	// Refreshes the monitor-to-group map used to turn each changed monitor into its group.
	Utilities.getGroupMonitorList();

	String[] existingSuspens = request.getParameterValues("cursuspendContact");
	// Unticked boxes are not submitted at all, which is why the hidden values are needed to detect
	// un-suspending.
	String[] newSuspens = new String[0];  // Can get this without anything seleced so make an empty list

	if (request.getParameter("suspendContact") != null)
		newSuspens =  request.getParameterValues("suspendContact");

	String email = request.getParameter("email");

	StringBuffer changeSuspens = new StringBuffer();

	HashMap hnew = new HashMap();
	HashMap hcur = new HashMap();

	String[] split;

    triggerval = MONITORUPDATE;

	String get = "";

	for (int i = 0; i < newSuspens.length; i++)
	{
	  // Only the keys matter; membership means "ticked now".
	  hnew.put(newSuspens[i], TRUE);
	}


	Hashtable sendtrigmap = new Hashtable();

	for (int i = 0; i < existingSuspens.length; i++)
	{
	  // value is <monitor id>_<current suspend>_<trigger value>
	  split = existingSuspens[i].split("_");
      // hcur maps monitor id to its suspend flag when the page was built, and sendtrigmap maps it
      // to its trigger value. Both use the same string ids as hnew, so the lookups below match.
      hcur.put(split[0], Integer.valueOf(split[1].toString()));

      sendtrigmap.put(split[0], Integer.valueOf(split[2].toString()));

	}

	StringBuffer funclog = new StringBuffer(" === FUNCTION: Changing Suspension Values");

	for (Object k: hcur.keySet())

	{

		 Integer changeid = new Integer(k.toString());

		// Ticked now but not suspended before: the group is to be suspended.
		if (hnew.containsKey(k)  &&  (Integer.valueOf(hcur.get(k).toString())) != TRUE)

           {

			if (Utilities.groupMonitorByMonitorID.containsKey(changeid) )
			{

				changeSuspens.append(" ; \n update opsmon.monitor_what" + Utilities.dbext + " set suspend=" + TRUE +
						          " where group_id=" + Utilities.groupMonitorByMonitorID.get(changeid));
			}

			else

			{

				System.out.println("in update don't have a valid group");

			}

			// A changed row whose trigger value is ALARMUPDATE raises the trigger for the whole
			// request.
			if (Integer.valueOf(sendtrigmap.get(k).toString()) == ALARMUPDATE)
			   triggerval = ALARMUPDATE;

			 // Monitor details feed only the audit log text built below.
			 Hashtable suspendhook = Utilities.getMonitorInfo(Integer.parseInt(k.toString()), out);

			 String now = "";

		 		if (Utilities.eventOptionsById.containsKey(suspendhook.get("onwhat")))
		 			now = (String) Utilities.eventOptionsById.get(suspendhook.get("onwhat"));

		 		else
		 		   now = (String) suspendhook.get("onwhat");

		 		now = now.replaceAll("\\n", "");
		 		now = now.replaceAll("\\r", "");

		 		String contact = suspendhook.get("contact_address").toString().replaceAll(" === ", "");

		 		get =  "Contact: " + contact + " On What: " + now + " Do: " + suspendhook.get("dowhat") + " Suspend: true";

		 		funclog.append(" === " + get);

           }

		  // Not ticked now but suspended before: the group is to be re-enabled.
		  if (!hnew.containsKey(k)  &&  (Integer.valueOf(hcur.get(k).toString())) == TRUE)

		   {
			 if (Utilities.groupMonitorByMonitorID.containsKey(changeid) )

			  {
				changeSuspens.append(" ; \n update opsmon.monitor_what" + Utilities.dbext + " set suspend=" + FALSE +
						" where group_id=" + Utilities.groupMonitorByMonitorID.get(changeid));

			  }


			else

			 {

			  System.out.println("Suspend update dont' have a valid group id");

			 }

			 if (Integer.valueOf(sendtrigmap.get(k).toString()) == ALARMUPDATE)
				   triggerval = ALARMUPDATE;

			 Hashtable unsuspendhook = Utilities.getMonitorInfo(Integer.parseInt(k.toString()), out);

			 String now = "";

		 	if (Utilities.eventOptionsById.containsKey(unsuspendhook.get("onwhat")))
		 	  now = (String) Utilities.eventOptionsById.get(unsuspendhook.get("onwhat"));

		 	else
		 		now = (String) unsuspendhook.get("onwhat");

		 	now = now.replaceAll("\\n", "");
		 	now = now.replaceAll("\\r", "");

		 	String contact = unsuspendhook.get("contact_address").toString().replaceAll(" === ", "");

		 	      get = "Contact: " + contact + " On What: " + now + " Do: " + unsuspendhook.get("dowhat") + " Suspend: " + "false";

			      funclog.append(" === " + get);

		   }
	}

	// With no state change there is no update, no trigger and no audit entry; only a short message
	// and an admin log line.
	if (changeSuspens.toString().equals(""))

	{
		out.println("No change found.  Back to <a href=\"" + Utilities.ACTIONPATH + "\">Monitor Configuration</a>");
		Utilities.logItAdmin("Suspend entries but nothing changed cmd '" + changeSuspens.toString() + "'");

		return;

	}

	 try {

			DbServer.getDbServer("adbs").executeUpdate("OPSWEB", changeSuspens.toString());

			Utilities.logItAdmin("Executed '" + changeSuspens + "'", whoshere.get());

	 } catch (SQLException ex) {

			Utilities.showError("Couldn't suspend the contact entries.  More information should be available by contacting <a href=\"mailto:webmaster@lab.example\">webmaster@lab.example</a>", out);
			Utilities.logItAdmin("Couldn't suspend contact entries information with '" + changeSuspens.toString() + "' and exception '" + ex.toString() + "'", whoshere.get());
        return;
	 }

	 Utilities.logItAdmin("Suspend contact entry information with '" + changeSuspens.toString() + "'", whoshere.get());

	 if (email == null || email.equals(""))
	    out.println("Success suspending contact entries.  Back to <a href=\"" + Utilities.ACTIONPATH + "\">Monitor Configuration</a>");
	 else
	 {
		 out.println("<p>Success suspending contact entries.  <a href=\"" + Utilities.ACTIONPATHCONFIG + "?email=" + email + "&action=view\">View</a> or <a href=\"" + Utilities.ACTIONPATHCONFIG + "?email=" + email + "&action=config\">Add</a> Monitor" );
	 }

	 sendTrigger(triggerval, out);

	 Utilities.logMonitorUpdate(funclog.toString(), whoshere.get());

}

 /**
  * Turns a device name and its chosen type into the stored form, or returns null when it is
  * rejected. Spaces are removed first. "userspecified" text is returned without further checks.
  * Any other type must pass checkDevice, ";" becomes ":", and every type except reading then swaps
  * ":" for a marker: setting "_", control "&", status "|", digitalalarm "$", analogalarm "@". For
  * example, "m ;abc" as a setting gives "m_abc", which doMonitor upper-cases. An unknown type
  * returns null.
  */
 private String formatDevice(String addrval, String devicetype, PrintWriter out) throws IOException


  {
   	 String val;

   	 addrval = addrval.replace(" ", "");

     if (devicetype.equalsIgnoreCase("userspecified"))
       return addrval;

     if (checkDevice(addrval))
      val = addrval.replace(";", ":");

     else
       return null;

     // the property is encoded by the separator after the device class letter
     if (!devicetype.equalsIgnoreCase("reading"))

     {
      // Apart from reading and userspecified, the type names are compared case-sensitively, which
      // matches the option values showConfigForm prints.
      if (devicetype.equals("setting"))
        val = val.replace(":", "_");

       else
     	 if (devicetype.equals("control"))
     		val = val.replace(":", "&");

     	 else
     		 if (devicetype.equals("status"))
     			val = val.replace(":", "|");

     		 else
     			 if (devicetype.equals("digitalalarm"))
        			val = val.replace(":", "$");

     			 else

     				 if (devicetype.equals("analogalarm"))
     			  		val = val.replace(":", "@");

       			 else

       			 {

       				 Utilities.logItAdmin("have a bad device type '" + devicetype + "'", whoshere.get());
					    return null;

       			 }

    }

    return val;
}

 private void doAddNewMonitor(HttpServletRequest request, PrintWriter out) throws IOException

 {
   doMonitor("add", request, out);

 }



 /**
  * Shared by add and update. It validates the whole form and collects every problem into one
  * message; if there is any, it returns having written nothing. Otherwise it echoes a summary and
  * builds one SQL batch. For update, the batch first deletes the old group. It then inserts a new
  * group row and one monitor_what row per chosen contact, plus alarm rows for alarm monitors.
  * After running the batch it sends the trigger, writes the audit log and checks for duplicates.
  * The "immediate" choice is handed to doImmediate instead.
  */
 private void doMonitor(String action, HttpServletRequest request, PrintWriter out) throws IOException

 {

     String actionName = Utilities.ucFirst(action);

     // inserts holds the audit log text, not SQL.
     StringBuffer inserts = new StringBuffer(" === FUNCTION: " + actionName + " Monitor === ");

	 StringBuffer errors = new StringBuffer();

	 StringBuffer contacts = new StringBuffer();
	 StringBuffer contactIds = new StringBuffer();

	 String nowas = "";

	 String whatval = "";

	 String pickedAlarm = "";

	 triggerval = MONITORUPDATE;

	 if (request.getParameter("contact_address") == null)
	  {
		 errors.append("\n<br>Pick how you would like to be notified.");
	  }
	 else

	  {

		 String sep = "";

		 String[] getAddress = request.getParameterValues("contact_address");

		 for (int i = 0; i < getAddress.length; i++)

		  {

			 // Each value is "<contact id>,<address> === <flag>". contactIds keeps the ids for the
			 // inserts, and contacts keeps the addresses for display.
			 String[] vals = getAddress[i].split(",");
			 // 0 is the contact id and vals[1] the email

			 contactIds.append(sep);
			 contacts.append(sep);

			 contactIds.append(vals[0]);
			 contacts.append(vals[1].split(" === ")[0]);

			 sep = ",";
		  }

	  }

	 if (request.getParameter("notifyWhen") == null)
	  {

		errors.append("<br>\nDon't know when to send notification.  Select the predefined, user definded, calendar, or Alarm radio button");

	  }

	 else

      {

	    String notifytype = request.getParameter("notifyWhen");

     if (notifytype.equals("predefined"))

	  {
    	// currentevents values are "<event id> == <event name>", as printed by
    	// showCurrentEventOptions. The id is stored in on_what and the name is shown.
    	String[] onwhen = request.getParameter("currentevents").split(" == ");

		 whatval = onwhen[0];

		 nowas = onwhen[1];

	  }

 	 else

	  if (notifytype.equals("userDefined"))

	   {

	     // The typed event text is stored as entered; checkUserDefined only adds an error when it
	     // does not parse.
	     String userwhen =  request.getParameter("userwhen");

	     errors.append(checkUserDefined(userwhen));

	     whatval = userwhen;

	     nowas = "Device " + userwhen;

	    }

     else

	  if (notifytype.equals("calendar"))

	   {

	      String otherwhen = request.getParameter("calendarwhen");
	      String eventsOnly = request.getParameter("repeattype");


          // Entry 0 is the stored "Date('<millis>');<repeat>" string and entry 1 is any error
          // text.
          String[] whatandErr = checkCalendar(otherwhen, eventsOnly);

          errors.append(whatandErr[1]);

          nowas = "On calendar time of " + otherwhen + " " + eventsOnly;

          whatval = whatandErr[0];

        }
      else
	 if (notifytype.equals("alarm"))

	  {

		 // An alarm monitor always sends ALARMUPDATE, so the trigger job runs without the delay.
		 triggerval = ALARMUPDATE;

	     whatval = request.getParameter("alarmtype");

 	     String alarmnames = request.getParameter("alarmnames");

 	     // Whitespace is stripped and the text upper-cased before checking, so "a@b, c@d" becomes
 	     // "A@B,C@D" for both the check and the inserts.
 	     alarmnames = alarmnames.replaceAll(" ", "");
 	     alarmnames = alarmnames.replaceAll("\\t", "");
 	     alarmnames = alarmnames.replaceAll("\\n", "");
 	     alarmnames = alarmnames.replaceAll("\\r", "");

 	     alarmnames = alarmnames.toUpperCase();

 	     errors.append(checkAlarms(alarmnames, whatval));

 	     // Alarm inserts are built only when no error has been collected so far, from any earlier
 	     // field as well.
 	     if (errors.length() == 0)

 	       {

 	          pickedAlarm = buildAlarmInserts(alarmnames);

 	       }

 	     nowas = "Alarm " + alarmnames;

	}
 	 else

 	if (notifytype.equals("immediate"))

 	  {


 		// Returning here skips all the remaining validation; doImmediate reads its own fields.
 		doImmediate(request, out);
 		return;

 	  }

 	 else

 	  {

 		 errors.append("<br>\nHave an invalid specification on when to notify");
 	  }


 	  }

	 String who = request.getParameter("fnal_id");
	 String whoname = request.getParameter("employee");
	 String whoemail = request.getParameter("email");

	 String sep = "";

	 StringBuffer dowhat = new StringBuffer();

	 // Device checkboxes carry "<name>, <type>" as printed by showConfigForm, so the value is
	 // split on ", ".
	 if (!(request.getParameter("getdevice") == null || request.getParameter("getdevice").equals("")))

 	{

	 String[] getval = request.getParameterValues("getdevice");

	 for (int i = 0; i < getval.length; i++)

	 {

		 String[] vals = getval[i].split(", ");

		 // A null result from formatDevice means the name or type was rejected.
		 String mavalval = formatDevice(vals[0], vals[1], out);

		 if (mavalval == null)

		  {
			errors.append("<br>\nAn invalid device was specified '" + vals[1] + "' - '" + vals[0] + "'");
		  }

		 else

		  {

			 // Stored device names are upper-cased, matching how the alarm names were handled.
			 mavalval = mavalval.toUpperCase();

		     dowhat.append(sep);
		     dowhat.append(mavalval);

		     sep = ",";

		  }

	}

	}

	 // The free-text message is appended as the last comma-separated entry of do_what.
	 // showConfigForm later tells it apart from device entries when editing.
	 if (!request.getParameter("message").equals(""))

     {
		 dowhat.append(sep);
		 dowhat.append(request.getParameter("message"));

     }

     String throttlestr = "";

     // The throttle is written into the SQL unquoted, so it has to be an integer; an empty field
     // and non-numeric text give separate messages.
     if (request.getParameter("throttle").equals(""))
       errors.append("<br>\nA throttle value must be entered.");

     else

 	  {
 		throttlestr = request.getParameter("throttle");

 		try {

 			Integer.parseInt(throttlestr);

 		} catch (NumberFormatException e)
 		  {
 			errors.append("<br>\nUse an integer for the throttle value.");
 		  }


 	  }

     int suspend;

     String sus = request.getParameter("suspend");

 	// New monitors post a hidden "0", while an edited one posts "1" from the checkbox or nothing.
 	// Any other non-empty value also counts as suspended.
 	if (sus != null && !sus.equals("") && !sus.equals("0"))
 	   suspend = TRUE;
     else
       suspend = FALSE;

 	String acknowledge = request.getParameter("acknowledge");
 	String ackTimeStr = request.getParameter("ack_time");
 	String[] ackBackups = request.getParameterValues("ack_backup");

 	// -1 is stored as the wait time whenever acknowledgement is off.
 	int ackTime = -1;

 	StringBuffer backupIds = new StringBuffer();
 	StringBuffer backupContacts = new StringBuffer();

 	String ackinfo = "";
 	String backupSep = "";

 	int ackval;

 	// Acknowledgement needs an integer wait time and at least one backup contact; each missing
 	// part adds its own error.
 	if (acknowledge != null && !acknowledge.equals(""))

 	 {

 		ackval = TRUE;

 		try {

 			ackTime = Integer.parseInt(ackTimeStr);

 		} catch (NumberFormatException e)
 		  {
 			errors.append("<br>\nSpecify an integer for the wait time on the acknowledgement.");
 		  }

 		if (ackBackups != null && ackBackups.length != 0)

 		 {

 			for (int i = 0; i < ackBackups.length; i++)

 			 {

 				// Backup values use the same "<id>,<address> === ..." layout, so the part before
 				// the first comma is the contact id.
 				int backupId = Integer.parseInt(ackBackups[i].split(",")[0]);

 				backupIds.append(backupSep);
 				backupIds.append(backupId);

 				String backupAddr = ackBackups[i].split(",")[1];

 				backupContacts.append(backupSep);
 				backupContacts.append(backupAddr.split(" === ")[0]);

 				backupSep = ",";

 			 }

 		 }

 		else

 			errors.append("<br>\nBackup contacts must be picked.");

 		ackinfo = "Acknowledegment expected within " + ackTime + " minutes when the following backups will be notified: " + backupContacts;

 	 }

 	else

 		ackval = FALSE;


    // This is the single gate: nothing below runs when any field failed.
    if (errors.length() > 0 )

    {

	out.println("Some errors where found.  Please go back and fix them:<br>" + errors.toString() + "<br>");
   	return;

    }

 	// Values taken from the request are HTML-escaped before being echoed into the page.
 	out.println("<b>Notify</b> " + escapeHtml(whoname) + "<br>");
 	out.println("<b>At:</b> " + escapeHtml(contacts.toString()));
 	out.println("<br>");
 	out.println("<b>When what happens:</b> ");
 	out.println(escapeHtml(nowas));

 	out.println("<br><b>and send what:</b> ");
 	out.println(escapeHtml(dowhat.toString()));
 	out.println("<br><b>No more than every " + escapeHtml(throttlestr) + " minutes</b>");
 	out.println("<br>" + escapeHtml(ackinfo));

 	inserts.append("Contact: " + contacts.toString());
 	inserts.append(" On What: ");
 	inserts.append(nowas.replaceAll("\\n", "").replaceAll("\\r", ""));
 	inserts.append(" Do: ");
 	inserts.append(dowhat.toString());
 	inserts.append(" Throttle: " + throttlestr + " minutes");
 	inserts.append(" Suspend: ");

 	// suspend is either TRUE or FALSE here, and FALSE is 0.
 	if (suspend == 0)
 		inserts.append("false");
 	else
 		inserts.append("true");

 	inserts.append(" Acknowledgement: " + ackinfo);

    Date nowtemp = new Date();

 	String nowtext = Utilities.formatter.format(nowtemp);

 	String currentAction = "added new";

 	StringBuffer doinsert = new StringBuffer();

 	// An update removes the old group completely and writes it again under a new group id. The
 	// alarm rows go first because their delete finds monitor ids through the monitor_what rows of
 	// that group, which are deleted last.
 	if (action.equals("update")) {

 		currentAction = "updated";

 		int changeGroup = -99;

 	   // Without a group_id the marker -99 is used, which deletes nothing, so the update then
 	   // behaves as an add.
 	   if (request.getParameter("group_id") != null)
 		changeGroup = Integer.parseInt(request.getParameter("group_id"));

 	   // the old group is removed and written again below

 	   StringBuffer wholeUpdate = new StringBuffer();

 	   wholeUpdate.append("delete from opsmon.monitor_alarm" + Utilities.dbext + " where monitor_what_id in ( select monitor_what_id from opsmon.monitor_what" + Utilities.dbext + " where group_id=" + changeGroup + ") ; \n");
 	   wholeUpdate.append("delete from opsmon.monitor_what_group" + Utilities.dbext + " where group_id=" + changeGroup + " ; \n");
 	   wholeUpdate.append("delete from opsmon.monitor_what" + Utilities.dbext + " where group_id=" + changeGroup + " ; \n");



 	   doinsert.append(wholeUpdate.toString());

 	}

 	// This select of the chosen contacts' addresses is passed to checkDuplicates as its contact
 	// subquery.
 	StringBuffer cont = new StringBuffer("select contact_address from opsmon.monitor_contacts" + Utilities.dbext + " where ");

	String andval = "";

 	// getCurrentMaxID has already printed an error when it returns -1, so this just stops with
 	// nothing written.
 	int maxmonitorid = getCurrentMaxID(out);

 	if (maxmonitorid < 0)
 		return;

 	String[] doids = contactIds.toString().split(",");

 	// The new group takes the next group id even on update, because the old group was deleted in
 	// the same batch.
 	int commitgrpid = Utilities.getMaxGroupID() + 1;

 	doinsert.append(" ; \n insert INTO opsmon.monitor_what_group" + Utilities.dbext + " values(" + commitgrpid + ", null, 0)");

 	// The new monitors get consecutive ids after the current maximum and share one group. For
 	// example, a maximum of 100 with two contacts gives monitors 101 and 102 in the same group.
 	for (int i = 0; i < doids.length; i++)

 	 {

 		maxmonitorid++;

 		// Values follow the table's column order. Throttle, acknowledge flag, wait time and
 		// suspend go in unquoted; the backup id list is quoted, or null when empty.
 		doinsert.append(" ; \n insert INTO opsmon.monitor_what" + Utilities.dbext + " values(");
 		doinsert.append(maxmonitorid + ", ");
 		doinsert.append(DbServer.PQLQuote(doids[i]));

 		cont.append(andval);
 		cont.append("contact_id = " + DbServer.PQLQuote(doids[i]));

 		andval = " or ";

 		doinsert.append(", ");
 		doinsert.append(commitgrpid);
 		doinsert.append(", " + DbServer.PQLQuote(whatval));
 		doinsert.append(", " + DbServer.PQLQuote(dowhat.toString()));
 		doinsert.append(", " + throttlestr);
 		doinsert.append(", " + ackval);
 		doinsert.append(", " + ackTime);

 		if (backupIds.toString().equals(""))
 			doinsert.append(", null");
 		else
 			doinsert.append(", " + DbServer.PQLQuote(backupIds.toString()));

 		doinsert.append(", " + DbServer.PQLQuote(nowtext));
 		doinsert.append(",null, " + suspend + ") ; \n");

 		// Each monitor gets its own copy of the alarm rows, with MONITORID replaced by that
 		// monitor's id.
 		if (!pickedAlarm.equals(""))
 			doinsert.append(pickedAlarm.replaceAll("MONITORID", "" + maxmonitorid));

 	 }

 	Utilities.logItAdmin("=== doing insert '" + doinsert + "'", whoshere.get());

	try {

		// The whole batch, including any deletes for an update, is sent in a single executeUpdate
		// call.
		DbServer.getDbServer("adbs").executeUpdate("OPSWEB", doinsert.toString());

 } catch (SQLException ex) {

 	Utilities.showError("Couldn't do the insert.  More information should be available by contacting <a href=\"mailto:webmaster@lab.example\">webmaster@lab.example</a>", out);
 	Utilities.logItAdmin("Couldn't do the insert with '" + doinsert.toString() + "' and exception '" + ex.toString() + "'", whoshere.get());
   return;
 }

 Utilities.logItAdmin("Do the insert with '" + doinsert.toString() + "'", whoshere.get());

 out.println("<p>Successfully " + currentAction + " monitor event.  <a href=\"" + Utilities.ACTIONPATHCONFIG + "?email=" + whoemail + "&action=view\">View</a> or <a href=\"" + Utilities.ACTIONPATHCONFIG + "?email=" + whoemail + "&action=config\">Add</a> Monitor Configuration");

     sendTrigger(triggerval, out);

     Utilities.logMonitorUpdate(inserts.toString(), whoshere.get());

     // Uses the last monitor id of the group, whose alarm devices are the same as every other
     // monitor written in this group.
     checkDuplicates(maxmonitorid, commitgrpid, cont.toString(), out);

 }

 private void doUpdateMonitor(HttpServletRequest request, PrintWriter out) throws IOException

 {
   doMonitor("update", request, out);

 }

   /**
    * Starts a background SendUpdateMonitor with the given trigger value when the Utilities.dbext
    * check passes. It returns at once, so the page does not wait for the device setting.
    */
   private void sendTrigger(int triggerval, PrintWriter out) throws IOException

    {

    	if (Utilities.dbext != "_test")
    	{

           SendUpdateMonitor snds = new SendUpdateMonitor(DaqUser.get(), whichdevice, triggerval);
           snds.start();

    	}

    }

    /**
     * A thread that sets whichdevice to the trigger value through a one-shot DaqJob. The job is
     * built in the constructor, on the request thread. run either starts the job at once, for
     * ALARMUPDATE, or sleeps five minutes first, with at most one such delayed start pending.
     */
    class SendUpdateMonitor extends Thread

    {

		DaqUser daquser = null;
		AcceleratorDevice devicetoset = null;
		AcceleratorDevicesItem to_list = null;
		DataEvent once_now = null;
		DataSource from_list = null;
		AcceleratorDisposition snd_list = null;
		DaqJobControl jcl = null;
		DaqJob udjob = null;
		int send = 0;

		SendUpdateMonitor(DaqUser du, String v, int s)
		 {

			Utilities.logItAdmin(" --- Set up to send trigger val of " + s + ", daquser is ", whoshere.get());

			if (du != null)
				Utilities.logItAdmin(du.toString(), whoshere.get());
			else
				Utilities.logItAdmin("+++++++ DaqUser is null +++++++ ", whoshere.get());

			send = s;
			daquser = du;

			// The trigger value becomes the device's setting, wrapped as a Double in a
			// SettingHolder.
			devicetoset = new AcceleratorDevice(v, 13, 0, 0, new SettingHolder(new Double(send)));
			to_list = new AcceleratorDevicesItem();
			to_list.addDevice(devicetoset);
			// OnceImmediateEvent makes the job act a single time, as soon as it is started.
			once_now = new OnceImmediateEvent();
			from_list = new UserSettingSource();
			snd_list = new AcceleratorDisposition();

			snd_list.enableSettings(true);

			jcl = new DaqJobControl(null, null, null, true);

			// The job joins the user setting source, the disposition, the device list, the
			// one-shot event, the DaqUser and the job control.
			udjob = new DaqJob(from_list, snd_list, to_list, once_now, daquser, jcl);

			if (udjob == null)
				Utilities.logItAdmin(" ++++++ job is null +++++++ ", whoshere.get());

		 }

		 @Override
		 public void run() {

			// Alarm changes are sent without the delay and without touching alreadySleeping.
			if (send == ALARMUPDATE)
			{

			Utilities.logItAdmin("Start job to set device in alarmupdate", whoshere.get());

				if (Utilities.dbext != "_test")
				 {
					try {
					  udjob.start();

					} catch (Exception e)
					{
					    System.out.println("In sendUpdateMonitor caught: " + e);
					    Utilities.logItAdmin("Caught trying to start job '" + e.toString() + "'", whoshere.get());
					}

					// Waiting blocks only this background thread; the request finished when
					// start() returned.
					udjob.waitForCompletion();
					return;

				 }
			}

			Utilities.logItAdmin(" Otherwise Start job to set device in update", whoshere.get());

			// only one delayed update is pending at a time
			if (alreadySleeping == true)
			 {

				Utilities.logItAdmin("alreadySleeping - return", whoshere.get());

				return;

			 }

			try {

				// Later non-alarm triggers that arrive during the sleep return early, so the
				// single job started after the wait covers them. In the shown callers every
				// non-alarm trigger is MONITORUPDATE, so they would all send the same value.
				alreadySleeping = true;

				Utilities.logItAdmin("Sleep before doing anything", whoshere.get());

				// 300000 ms is five minutes.
				sleep(300000);

				udjob.start();

			} catch (Exception e)
			{
			    System.out.println("In sendUpdateMonitor caught: " + e);
			    Utilities.logItAdmin("Caught trying to start job '" + e.toString() + "'", whoshere.get());
			} finally
			 {
				// Cleared in finally, so an interrupted sleep or a failed start still lets the
				// next trigger schedule a job.
				alreadySleeping = false;
			 }

			udjob.waitForCompletion();

		 }

		}




 /**
  * Returns the largest monitor_what_id, or -1 after printing an error when the query fails or
  * returns no row. The select has a single row, so the loop leaves its value in maxid.
  */
 private int getCurrentMaxID(PrintWriter out) throws IOException

   {

 	Object[] rowval;

 	Integer maxid = null;

     String window;

 	window = "select max(monitor_what_id) from opsmon.monitor_what" + Utilities.dbext;

 	try {

 		CachedResultSet r = DbServer.getDbServer("adbs").executeQuery(window);

 		if (r.size() == 0)
 		 {
 			out.println("Couldn't get max id");
 			Utilities.logItAdmin("Couldn't get max id with '" + window + "'\n", whoshere.get());
 			return -1;
 		 }

 	    for (int i = 0; i < r.size(); i++)

 	    {
 	    	rowval = r.getRow(i);
 	    	maxid = (Integer) rowval[0];

 	    }


  } catch (SQLException ex) {

    	Utilities.showError("Couldn't get current ID max.  More information should be available by contacting <a href=\"mailto:webmaster@lab.example\">webmaster@lab.example</a>", out);
    	Utilities.logItAdmin("Couldn't get current ID max with '" + window + "' and exception '" + ex.toString() + "'", whoshere.get());
       return -1;
   }

  return maxid;

  }

 /**
  * Runs once before any request. It stores the servlet context in Utilities.sc and calls the
  * Utilities loaders for contacts, contact types and event options, which the form methods later
  * read. It then creates a DaqUser and starts a StateListener thread.
  */
 public void init(ServletConfig config) throws ServletException
  {
  	super.init(config);

  	Utilities.sc = config.getServletContext();

  	Utilities.getContactByID();
    Utilities.getContactTypes();
    Utilities.getCurrentEventOptions();

  	DaqUser du = new DaqUser("MonitorServlet");

  	StateListener m = new StateListener();
  	m.start();

  }

 /**
  * Prints a multi-select of every live contact belonging to a person who owns at least one
  * monitor, ordered by last then first name. It pre-selects the contacts whose ids appear in
  * checkList and returns one "name (address)" HTML line for each pre-selected contact. Option
  * values are "<id>,<address> === <contact type id>". doMonitor uses only the id and address of
  * the ack_backup values.
  */
 private String putPickMonitorContacts(String getter, String[] checkList, PrintWriter out) throws IOException

 {

	 StringBuffer prettyPrint = new StringBuffer();

	 String cont = "select c.contact_id, c.contact_address::text, c.contact_type_id, p.lname::text, p.fname::text from opsmon.monitor_contacts" + Utilities.dbext +
	        	   " c, opsmon.ad_app_people" + Utilities.dbext + " p" +
	 		   	   " where c.fnal_id=p.fnal_id and c.date_delete IS null and c.fnal_id in (" +
	 		   	   "select c.fnal_id from opsmon.monitor_contacts" + Utilities.dbext + " c, opsmon.monitor_what" + Utilities.dbext + " w" +
	        	   " where c.contact_id=w.contact_id)" +
	        	   " order by p.lname, p.fname";


	        try {

		        CachedResultSet r = DbServer.getDbServer("adbs").executeQuery("OPSWEB", cont);

		        Utilities.logItAdmin("Executed '" + cont + "'", whoshere.get());

		        if (r.size() < 0)
		         {
		        	Utilities.showError("Couldn't get the contact list.  More information should be available by contacting <a href=\"mailto:webmaster@lab.example\">webmaster@lab.example</a>", out);
		        	Utilities.logItAdmin("Couldn't get the contact list with '" + cont + "'", whoshere.get());
		        	return "";
		         }

		        out.println("<select name=\"" + getter + "\" size=5 multiple>");

		        Object[] row;
		        Integer  id;
		        String val;
		        Integer type;
		        String lname;
		        String fname;

		        String checkstr;

		        for (int i = 0; i < r.size(); i++)
		         {

		        	checkstr = "";

		        	row = r.getRow(i);
		        	id = (Integer) row[0];
		        	val = (String) row[1];
		        	type = (Integer) row[2]; // contact type
		        	lname = (String) row[3];
		        	fname = (String) row[4];

        	       // Ids are compared as strings, so a stored backup entry "17" selects the row
        	       // whose contact id is 17.
        	       if (checkList != null)
		        	 {
		        		for (int k = 0; k < checkList.length; k++)
		        		 {

		        			if (checkList[k].equals(id.toString()))
           			     {
	        				  checkstr = "selected";
	        				  prettyPrint.append(fname + " " + lname + " (" + val + ")<br>\n");
        			     }
		        		 }
		        	 }

		        	out.println("<option " + checkstr + " value=\"" + id + "," + val + " === " + type + "\">" + fname + " " + lname + " (" + val + ")");

		        }

		        out.println("</select>");

	   } catch (SQLException ex) {


		   Utilities.showError("Couldn't get the contact list.  More information should be available by contacting <a href=\"mailto:webmaster@lab.example\">webmaster@lab.example</a>", out);
		   Utilities.logItAdmin("Couldn't get the contact list with '" + cont + "' and exception '" + ex.toString() + "'", whoshere.get());

	      return "";

	    }

	return prettyPrint.toString();

    }

    /**
     * Prints the acknowledgement controls. The checkbox block is visible when the monitor needs
     * acknowledgement or is an alarm monitor. The wait-time and backup section is visible only
     * when acknowledgement is on. For a new monitor both start hidden and the page's script shows
     * them. When editing, the stored wait time and backup ids are filled in.
     */
    private void showAcknowledgeInfo(Hashtable userInfo, Hashtable monitorInfo, PrintWriter out) throws IOException

    {

    	String checkR = "";

    	String checkControl = "style='display:none'";
    	String checkParent = "style='display:none'";

    	String ack_time = "";

   		String[] backups = null;


    	if (monitorInfo != null)
    	 {

    		 try {

    			// A non-numeric acknowledge value leaves both sections hidden, but the wait time
    			// and backups below are still read.
    			int ack = Integer.parseInt(monitorInfo.get("acknowledge").toString());

    			if (ack == 1)
    			  {
    				checkR = "checked";
    				checkControl = "style='display:block'";
    				checkParent = "style='display:block'";
    			  }
    			else
    			{

    				 String nowwhat = monitorInfo.get("onwhat").toString();

    				 if (nowwhat.startsWith("AnalogAlarm") || nowwhat.startsWith("DigitalAlarm"))
    					 checkParent = "style='display:block'";

    			}

    		 } catch (NumberFormatException e)
    			{}

    		  ack_time = monitorInfo.get("ack_time").toString();

    		  // The stored backup list "5,17" becomes the ids used to pre-select those contacts.
    		  backups = monitorInfo.get("ack_backup").toString().split(",");

    		 }

    	out.println("<div name=ack_check id=ack_check " + checkParent + ">");
    	out.println("<input type=checkbox " + checkR + " id=acknowledge name=acknowledge value=\"1\" onChange='toggleAcknowledge();'>");
        out.println("<b>Does this monitor need acknowledgement?</b>");
 	    out.println("</div>");

 	    	out.println("<div name=acknowledge_div id=acknowledge_div " + checkControl + ">");
 	    	out.println("Acknowledgment Wait Buffer (minutes):");
 	    	out.println("<input size=5 type=text name=ack_time value=\"" + ack_time + "\" onKeyPress=\"return supressEnter(event)\">");

 	    	out.println("<p>");


 	   	    out.println("<b>Backup Contacts (Selections here will overwrite any previous selections)</b>:<br>");


 	   		String printbut = putPickMonitorContacts("ack_backup", backups, out);


 	   	 	// The list of current backups is shown only when editing an existing monitor.
 	   	 	if (backups != null)
 	    	{

 	   		  out.println("<p><b>Currently selected backups:</b><br>");

 	   		 out.println(printbut);
 	    	}

 	   	    out.println("</div>");

    }


    /**
     * Prints the "On Alarm" choice. When the monitor's on_what starts with AnalogAlarm or
     * DigitalAlarm, the radio is checked, the matching type is selected and the text inside the
     * parentheses goes in the textarea. For example, "AnalogAlarm(A:B,C:D)" shows "A:B,C:D" with
     * Analog selected.
     */
    private void showAlarmOptions(Hashtable monitorInfo,  PrintWriter out) throws IOException

    {

    	String checked = "";

    	String alarmvalues = "";

    	String analogcheck = "";

    	String digitalcheck = "";

    	if (monitorInfo != null)
         {

    		 String nowwhat = monitorInfo.get("onwhat").toString();


    		 if (nowwhat.startsWith("AnalogAlarm") || nowwhat.startsWith("DigitalAlarm"))
    			{
    				 checked = "checked";

    				 if (nowwhat.startsWith("AnalogAlarm"))
    				  {
    					analogcheck = "checked";
    					digitalcheck = "";

    					alarmvalues = nowwhat.replace("AnalogAlarm(", "");

    				  }

    				 else
    				 {
     					digitalcheck = "checked";
     					analogcheck = "";
     					alarmvalues = nowwhat.replace("DigitalAlarm(", "");
    				 }

    				 // Every ")" is removed, not only the closing one.
    				 alarmvalues = alarmvalues.replace(")", "");

    		}
    	  }

    	// Ensures one alarm type is always selected, defaulting to Analog.
    	if (analogcheck.equals("") && digitalcheck.equals(""))
    	  analogcheck = "checked";

    	out.println("<td>");
    	// Choosing alarm shows the acknowledgement checkbox; every other trigger radio hides it.
    	out.println("<input " + checked + " type=radio name=notifyWhen value=alarm onChange='toggleAcknowledgeCheck(\"block\");'>On Alarm<br>");
    	out.println("<table border=0><tr><td>");
        out.println("<textarea name=alarmnames row=2 cols=25>" + alarmvalues + "</textarea>");
        out.println("</td><td>");
        out.println("<input " + analogcheck + " type=radio name=alarmtype value=\"AnalogAlarm\">");
        out.println("Analog<br>");
        out.println("<input " + digitalcheck + " type=radio name=alarmtype value=\"DigitalAlarm\">");
        out.println("Digital");
        out.println("</td></tr></table>");
        out.println("</td>");

    }

    /**
     * Prints the calendar choice and its repeat radios. For an on_what starting with "Date", the
     * radio is checked, the time is shown through Utilities.getReadableDate and the repeat type
     * after ";" is selected. For example, "Date('60000');repeatWeekly" checks Weekly. The radio
     * values must match the text checkCalendar appends, since that stored text is read back here.
     */
    private void showCalendarEvents(Hashtable monitorInfo, PrintWriter out) throws IOException

    {

     	String readable = "";

     	String checked = "";

     	String repeattype = "";

        if (monitorInfo != null)
          {

        	String currentnow = monitorInfo.get("onwhat").toString();

        	if (currentnow.startsWith("Date"))

        	  {

        		checked = "checked";
        		readable = Utilities.getReadableDate(currentnow);

        		repeattype = currentnow.split(";")[1];
        	  }

        	else

        	  readable = "";

          }

       out.println("<td>");

       out.println("<input " + checked + " onClick = \"javascript:NewCal('calendarwhen','MMMDDYYYY',true, 24); \" type=radio id=notifyWhenCal name=notifyWhen value=calendar onChange='toggleAcknowledgeCheck(\"none\");'> Calendar Event" + "<br>");
  	   out.println("<input onClick = \"javascript:NewCal('calendarwhen','MMMDDYYYY',true, 24); \" onChange='checkNotifyWhen(\"notifyWhenCal\"); return false;' type=text id=calendarwhen name=calendarwhen value=\"" + readable + "\" onKeyPress=\"return supressEnter(event)\">");

       out.println("Repeat: ");

       out.println("<br>");

       String eventval = "";

       // compareTo(...) == 0 gives the same result as equals for these strings.
       if (repeattype.compareTo("repeatNone") == 0)
          eventval = "checked";

       out.print("<input type=radio " + eventval + " name=repeattype value=\"repeatNone\">");
       out.println("None");

       eventval = "";

       if (repeattype.compareTo("repeatHourly") == 0)
       eventval = "checked";

       out.print("<input type=radio " + eventval + " name=repeattype value=\"repeatHourly\">");
       out.println("Hourly");

       eventval = "";

       if (repeattype.compareTo("repeatDaily") == 0)
       eventval = "checked";

        out.print("<input type=radio " + eventval + " name=repeattype value=\"repeatDaily\">");
        out.println("Daily");

        eventval = "";

       if (repeattype.compareTo("repeatWeekly") == 0)
 	   eventval = "checked";

        out.print("<input type=radio " + eventval + " name=repeattype value=\"repeatWeekly\">");
        out.println("Weekly");

        out.println("<br>");


        eventval = "";

       if (repeattype.compareTo("repeatBi-Weekly") == 0)
 	   eventval = "checked";

        out.print("<input type=radio " + eventval + " name=repeattype value=\"repeatBi-Weekly\">");
        out.println("Bi-Weekly");

        eventval = "";

       if (repeattype.compareTo("repeatMonthly") == 0)
 	   eventval = "checked";

        out.print("<input type=radio " + eventval + " name=repeattype value=\"repeatMonthly\">");
        out.println("Monthly");

        eventval = "";

       if (repeattype.compareTo("repeatBi-Monthly") == 0)
 	   eventval = "checked";

        out.print("<input type=radio " + eventval + " name=repeattype value=\"repeatBi-Monthly\">");
        out.println("Bi-Monthly");


       out.println("</td>");


    }

    /**
     * Reached from the who form's "Edit Monitor" button; its whosthere field names the person.
     */
    public void showConfigForm(HttpServletRequest request, PrintWriter out) throws IOException

    {

    	showConfigForm(request, request.getParameter("whosthere"), out);

    }

    /**
     * The edit path: the monitor's own stored email picks the person, and its details pre-fill the
     * form.
     */
    public void showConfigForm(HttpServletRequest request, int mw_id, int gid, PrintWriter out) throws IOException

   {

	   Hashtable monitorInfo = Utilities.getMonitorInfo(mw_id, gid, out);

	   showConfigForm (request, monitorInfo.get("email").toString(), monitorInfo, gid, out);


   }

   /**
    * The new-monitor path: no stored details and group -99.
    */
   public void showConfigForm(HttpServletRequest request, String whosthere, PrintWriter out) throws IOException

   {

	   showConfigForm (request, whosthere, null, -99, out);


   }

   /**
    * Prints the monitor form. It posts to the config action and holds, in order: the person's
    * contacts, the acknowledgement controls, the four trigger choices, the immediate message, the
    * device list with message, the throttle and the suspend flag. When monitorInfo is given, its
    * values pre-fill every part, the hidden ids tell doMonitor which group to replace, and the
    * submit label switches to the update branch of doPost.
    */
   public void showConfigForm(HttpServletRequest request, String whosthere, Hashtable monitorInfo, int gid, PrintWriter out) throws IOException


    {
    	String checked = "";

    	if (!checkWho(whosthere))
    	  {
    		Utilities.showError("Don't have a known person", out);
    		return;
    	  }

    	out.println("<form method=POST name=form action=\"" + Utilities.ACTIONPATHCONFIG + "\">");


    	if (monitorInfo != null)
    	{

    		out.println("<input type=hidden name=monitor_what_id value=\"" + monitorInfo.get("monitor_what_id") + "\">");
    		// Posting the group id lets doMonitor delete the old group before writing the new one.
    		out.println("<input type=hidden name=group_id value=\"" + gid + "\">");

    	}

    	Hashtable userInfo = Utilities.getUserInfo(whosthere, out, whoshere.get());

    	if (userInfo == null)
    	 {
    		Utilities.showError("A user was not found matching '" + whosthere + "'", out);
    	    Utilities.logItAdmin("A user was not found matching '" + whosthere + "'", whoshere.get());
    	    return;

    	 }

    	out.println("<table width=100% border=0>");
    	out.println("<tr><td>");
    	showUserContactInfo(userInfo, monitorInfo, out);
    	out.println("</td><td valign=top>");

    	showAcknowledgeInfo(userInfo, monitorInfo, out);
    	out.println("</td></tr></table>");

    	out.println("<p><b>Select when to be notified:</b><br>");

    	out.println("<table width=100% border=1>");

    	out.println("<tr>");

        showCurrentEventOptions(monitorInfo, out);
    	showUserDefinedEvents(monitorInfo, out);
    	showCalendarEvents(monitorInfo, out);
        showAlarmOptions(monitorInfo, out);

        out.println("</tr>");

        out.println("<tr>");
        showOneTimeImmediate(out);
        out.println("</tr>");

        out.println("</table>");

        out.println("<p><b>What should be sent?</b><br>");

        out.println("<table width=100% border=0><tr>");

        out.println("<td valign=top width=50%>");

        out.println("Device value:");
        out.println("<input onKeyPress='return supressEnter(event);' type=text size=10 id=device name=device value=\"\">");
        out.println("<select id=devicetype name=devicetype>");
        out.println("<option value=userspecified>User Specified");
        out.println("<option value=reading>Reading");
        out.println("<option value=setting>Setting");
        out.println("<option value=control>Control");
        out.println("<option value=status>Status");
        out.println("<option value=digitalalarm>Digital Alarm");
        out.println("<option value=analogalarm>Analog Alarm");
        out.println("</select>\n");
        out.println("<input type=submit name=submitButton value=\"Add Device\" onClick='adddevice(); return false;'>");

        out.println("<div id=devicelist>");

        int def = 0;
        String emailmessage = "";
        String alarmObj = "";


        if (monitorInfo != null)
          {

     	    // The stored do_what list is split back apart. Each entry that builds an
     	    // AcceleratorDevice with a positive index becomes a ticked device checkbox. Any other
     	    // entry, including one that throws, is taken as the message text, and the last such
     	    // entry wins.
     	    String[] name = monitorInfo.get("dowhat").toString().split(",");

     	    for (int i = 0; i < name.length; i++)

     	     {

     	    	try {
     	    			AcceleratorDevice devcur = new AcceleratorDevice(name[i]);

     	    			def = devcur.getDeviceIndex();

     	    			// The type is read from the property marker formatDevice put in, checked
     	    			// in this order: ":" or ";" reading, "_" setting, "&" control, "|" status,
     	    			// "$" digital alarm, "@" analog alarm. For example, "M_ABC" is shown as a
     	    			// setting.
     	    			if (name[i].contains(":") || name[i].contains(";"))
     	    				alarmObj = "reading";

     	    			else
     	    				if (name[i].contains("_"))
     	    				alarmObj = "setting";

     	    			else
    	    				if (name[i].contains("&"))
    	    				alarmObj = "control";

     	    			else
     	    				if (name[i].contains("|"))
    	    				alarmObj = "status";

     	    			else
     	    				if (name[i].contains("$"))
    	    				alarmObj = "digitalalarm";

     	    			else
     	    				if (name[i].contains("@"))
    	    				alarmObj = "analogalarm";


     	    			// The checkbox value "<name>, <type>" is exactly what doMonitor splits on
     	    			// ", " and passes to formatDevice.
     	    			if (def > 0)
     	    			  out.println("<input type=checkbox name=getdevice id=getdevice value=\"" + name[i] + ", " + alarmObj + "\" checked>" + name[i] + "<br>");
     	    			else
     	    			  emailmessage = name[i];


     	    	 } catch (Exception o)
     	    	   {
     	    		 emailmessage = name[i];

     	    	   }


     	     } // end for each name

          }

    	out.println("</div>");

        out.println("Message:");
        out.println("<input onKeyPress='return supressEnter(event);' type=text size=70 name=message value=\"" + emailmessage + "\">");
        out.println("<font size=-2>(Text to be sent)</font><br>");

        // New monitors default to one notification per 60 minutes.
        String throttle = "60";

        if (monitorInfo != null)
          throttle = monitorInfo.get("throttle").toString();

        out.println("<p><b>Set a minimum downtime between notifications</b> (i.e. the throttle).<br>");
        out.println("<input type=text size=3 name=throttle value=\"" + throttle + "\" onKeyPress=\"return supressEnter(event)\"> minutes");

        String gotsuspend = "";

         // The suspend checkbox appears only when editing; a new monitor always posts suspend=0.
         if (monitorInfo != null)
           {
        	if (Integer.parseInt(monitorInfo.get("suspend").toString()) == TRUE)
   		      gotsuspend = "checked";

        	out.println("<p><input type=checkbox name=suspend " + gotsuspend + " value=1> Suspend Monitor");
           }
        else
          out.println("<input type=hidden name=suspend value=0>");

         out.println("</td>");


        out.println("<td valign=top width=50%>");

        showFileContents(request, "help/userSpecifiedDevice.html", out);

        out.println("</td></tr></table>");


        // The button label decides whether doPost calls doAddNewMonitor or doUpdateMonitor.
        if (monitorInfo == null)
         {

	   out.println("<input type=submit name=submitButton onClick='return verifyUpdate();' value=\"Add Monitor Notification\">");

         }

        else

          out.println("<input type=submit name=submitButton onClick='return verifyUpdate();' value=\"Update Monitor Notification\">");



    	out.println("</form>");

    }

    /**
     * whosthere comes from the who form; without it, the email hidden field is used.
     */
    public void showCurrent(HttpServletRequest request, PrintWriter out) throws IOException

    {

     	String whosthere = request.getParameter("whosthere");
     	String sortby = request.getParameter("orderby");

     	if (whosthere == null)

     	 {

     		 if (request.getParameter("email") != null)
     			whosthere = request.getParameter("email");

     	 }

     	showCurrent(whosthere, sortby, out);

    }


    /**
     * Prints the current entries through Utilities.showCurrent, using a row template whose
     * uppercase words are placeholders. deleteContact is filled as "<id>_<trigger>" and
     * cursuspendContact as "<id>_<suspend>_<trigger>"; doRemoveContactEntry and
     * doSuspendContactEntry split these on "_". The buttons and the closing form tag are printed
     * here.
     */
    public void showCurrent(String whosthere, String sortby, PrintWriter out) throws IOException

    {

    	String onWho = "<a href=\"/monitor/config?action=edit&monitor_what_id=MONITORID&group_id=GROUPID&email=WHO\"><img src=\"/controls/monitor/images/draw.png\" border=0 title=Edit>";
    	String onWhat = "ONWHAT";

        final String rowtemplate = "<tr><td valign=top>CNTER</td><td><input type=checkbox name=deleteContact value=MONITORID_TRIGGERVAL></td><td><input type=checkbox name=suspendContact SUSPCHECKED value=MONITORID><input type=hidden name=cursuspendContact value=MONITORID_SUSPEND_TRIGGERVAL></td><td>EDIT</td><td valign=top>PNAME</td><td>DATEADD</td><td>THROTTLE</td><td>CONTACTADDR</td><td>ONWHAT</td><td>DOWHAT</td></tr>\n";

        final String rowtemplateexpired = "<tr><td valign=top>CNTER</td><td><input type=checkbox name=deleteContact value=MONITORID_TRIGGERVAL></td><td><input type=checkbox name=suspendContact SUSPCHECKED value=MONITORID><input type=hidden name=cursuspendContact value=MONITORID_SUSPEND_TRIGGERVAL></td><td>EDIT</td><td>DATEADD</td><td>THROTTLE</td><td>CONTACTADDR</td><td>ONWHAT</td><td>DOWHAT</td></tr>\n";

    	Utilities.showCurrent(whosthere, sortby, rowtemplate, rowtemplate, out);

        out.println("<p>");
        out.println("<input type=submit onClick='return removeContactEntry();' name=submitButton value=\"Remove Selected Entries\">");

        // The Suspend All and Enable All buttons appear only for a real person, not for the who
        // form's default text or an empty name.
        if (!whosthere.equals("@lab.example") && !whosthere.equals(""))
        {
          out.println("<input type=submit onClick='return confirmSuspendAll();' name=submitButton value=\"Suspend All\">");

          out.println("<input type=submit onClick='return confirmEnable();' name=submitButton value=\"Enable All\">");

        }

        out.println("<input type=submit onClick='return confirmSuspend();' name=submitButton value=\"Update Suspended Status on Entries\">");

        out.println("</form>");

        out.println("<p>Showing other entries configured is not ready");

    }

    /**
     * Prints the predefined event list. The radio is checked when on_what parses as a non-negative
     * integer, which is a predefined event id. That id's option is then selected; get starts at
     * -1, so nothing is selected for a new monitor. Option values are "<id> == <name>", which
     * doMonitor splits.
     */
    private void showCurrentEventOptions(Hashtable monitorInfo, PrintWriter out) throws IOException

    {

       Integer get;
       int get_test;

       String key;
       Integer val;

       String selval = "";

       get = new Integer(-1);

       String checked = "";

       if (monitorInfo != null)
        {

    	   try {

    		    get =  Integer.parseInt(monitorInfo.get("onwhat").toString());

    		    get_test = get.intValue();

    		    if (get_test  >= 0)
    			  checked = "checked";

    		   }

    		  catch (NumberFormatException e)
    		  { }

        }

       out.println("<td>");

       out.println("<input type=radio " + checked + " id=notifyWhen name=notifyWhen value=predefined onChange='toggleAcknowledgeCheck(\"none\");' > Predefined Events<br>");
       out.println("<select name=currentevents id=currentevents onChange='checkNotifyWhen(\"notifyWhen\"); return false;'>");

   	for(Enumeration e = Utilities.eventOptions.keys(); e.hasMoreElements();)
      {

   		key = (String) e.nextElement();

   		val = (Integer) Utilities.eventOptions.get(key);

   		selval = "";

   		if (val.compareTo(get) == 0)
   			selval = "selected";

   		out.println("<option " + selval +  " value=\"" + val + " == " + key + "\">" + key);

   	   }


   	 out.println("</select>");
   	out.println("</td>");

  }

    /**
     * Prints a help file from the web application's resources. The first call for a path reads it
     * line by line, printing each line and buffering it, then caches the text. Later calls print
     * the cached text.
     */
    private void showFileContents(HttpServletRequest request, String filepath, PrintWriter out) throws IOException

    {

    	String path = request.getRequestURI();

    	  if (fileContents.containsKey(filepath))

    	  {
    		  out.println(fileContents.get(filepath));
    		  return;
    	  }

    	  String purepath = request.getContextPath() + "/" + filepath;

    	  URL url;
    	  InputStream is;
    	  InputStreamReader isr;
    	  BufferedReader r;
    	  StringBuffer fileContentBuffer = new StringBuffer();

    	  try {
			url = getServletContext().getResource("/" + filepath);

			// A missing resource is treated like a bad URL, so both are logged the same way and
			// nothing is printed.
			if (url == null)
				throw new MalformedURLException(purepath);

		} catch (MalformedURLException e)
		{
			Utilities.logItAdmin("=== Couldn't find file '" + purepath + "'", whoshere.get());
			Utilities.logItAdmin("=== " + e.toString());
			return;
		}

    	  try {
			is = url.openStream();
		} catch (IOException e)
		{
			Utilities.logItAdmin("=== Couldn't open stream to '" + purepath + "'");
			Utilities.logItAdmin("=== " + e.toString());
			return;
		}

          isr = new InputStreamReader(is);
          r = new BufferedReader(isr);

          try {
        	  String chars;

        	  while ((chars = r.readLine()) != null)

        	   {
        		    out.println(chars);
        		    fileContentBuffer.append(chars);
        	   }

			r.close();
			is.close();
		} catch (FileNotFoundException e)
		{
			Utilities.logItAdmin("=== Couldn't find file '" + purepath + "'", whoshere.get());
		}

          fileContents.put(filepath, fileContentBuffer.toString());

	}

    /**
     * Lists two kinds of other people's monitors: those whose contact shares one of this person's
     * addresses, and those naming one of this person's contact ids as an acknowledgement backup.
     * It returns quietly for the who form's default text, an empty name or an unknown person.
     */
    private void showOtherEntries(String whosthere, PrintWriter out) throws IOException

    {

    	if (whosthere.equals("@lab.example") || whosthere.equals(""))
    		return;

    	Hashtable userInfo = Utilities.getUserInfo(whosthere, out, whoshere.get());

    	if (userInfo == null)
    		return;

    	// contact ids of this person, used to find monitors where they are a backup
    	Hashtable contactIds = new Hashtable();

    	StringBuffer backupWhere = new StringBuffer();

    	// The contact list is entries "<id>,<address> === <flag>" joined by " == ".
    	String[] contactList = ((String) userInfo.get("contact_address")).split(" == ");

    	StringBuffer addressWhere = new StringBuffer();

    	String addrSep = "";
    	String backupSep = "";
    	String backupJoin = "";

    	if (contactList.length > 0)
    	 {

    		for (int i = 0; i < contactList.length; i++)
    		 {

    			String[] idAndAddr = contactList[i].split(",");
    			String[] addrAndState = idAndAddr[1].split(" === ");

    			addressWhere.append(addrSep);
    			addressWhere.append("contact_address=" + DbServer.PQLQuote(addrAndState[0]));

    			backupWhere.append(backupSep);
    			// SIMILAR TO with % on both sides matches the id anywhere in the backup list, so
    			// the rows are checked exactly again further down.
    			backupWhere.append("w.ack_backup SIMILAR TO  " + DbServer.PQLQuote("%" + idAndAddr[0] + "%"));

    			contactIds.put(idAndAddr[0], "gotit");

    			addrSep = " or ";
    			backupSep = " or ";
    			backupJoin = " and ";

    		 }

    	 }

    	String fnal_id = (String) userInfo.get("fnal_id");

    	String otherContacts = "select contact_id from opsmon.monitor_contacts" + Utilities.dbext + " where fnal_id != " +
    	                       DbServer.PQLQuote(fnal_id) + " and ( " + addressWhere + " ) ";

    	String otherMonitors = "select w.monitor_what_id, w.group_id, w.on_what::text, p.lname::text, p.fname::text, p.email::text from opsmon.monitor_what" +
    	                       Utilities.dbext + " w, opsmon.monitor_contacts" + Utilities.dbext + " c, opsmon.ad_app_people" + Utilities.dbext +
    	                       " p  where w.contact_id=c.contact_id and c.fnal_id=p.fnal_id and w.date_delete IS null ";

    	String backupMonitors = "select w.monitor_what_id, w.group_id, w.on_what::text, p.lname::text, p.fname::text, p.email::text, w.ack_backup::text from opsmon.monitor_what" +
    	                        Utilities.dbext + " w, opsmon.monitor_contacts" + Utilities.dbext + " c, opsmon.ad_app_people" + Utilities.dbext +
    	                        " p  where w.contact_id=c.contact_id and c.fnal_id=p.fnal_id and w.date_delete IS null and c.fnal_id != " +
    	                        DbServer.PQLQuote(fnal_id) + " ";

    	StringBuffer contactWhere = new StringBuffer();

    	String contactSep = "";
    	String contactJoin = "";

    	try {

    		// Contacts of other people with the same addresses add their ids to both the owner
    		// filter and the backup filter. Any error here is swallowed.
    		CachedResultSet r = DbServer.getDbServer("adbs").executeQuery(otherContacts);

    		for (int i = 0; i < r.size(); i++)
    		 {

    			contactJoin = " and ";

    			Object[] row = r.getRow(i);

    			contactWhere.append(contactSep);
    			contactWhere.append("w.contact_id=" + row[0]);

    			backupWhere.append(backupSep);
    			backupWhere.append("w.ack_backup SIMILAR TO  " + DbServer.PQLQuote("%" + row[0] + "%"));

    			contactIds.put(row[0].toString(), "gotit");

    			contactSep = " or ";
    			backupSep = " or ";

    		 }

    	} catch (Exception e)
    	  {}

    	String otherQuery = otherMonitors + contactJoin + " ( " + contactWhere.toString() + " )";

    	try {

    		CachedResultSet r = DbServer.getDbServer("adbs").executeQuery(otherQuery);

    		if (r.size() > 0)
    		 {

    			out.println("<p><table width=100% bgcolor=003399><tr><th><font color=white>Other Monitors Configured:</font></th></tr></table><p>");
    			out.println("<table bgcolor=003399>");
    			out.println("<tr bgcolor=B4DDFF><th>Configured by</th><th>On What</th></tr>");

    			for (int i = 0; i < r.size(); i++)
    			 {

    				out.println("<tr bgcolor=E0EEFF>");

    				Object[] row = r.getRow(i);

    				out.println("<td>");
    				out.print(row[4]);
    				out.print(" ");
    				out.print(row[3]);
    				out.print(" ");
    				out.print(row[5]);
    				out.print("</td><td>");
    				out.print(row[2]);

    				if (row[2].toString().contains("Alarm"))
    					out.println(Utilities.getAlarmDevices(Integer.parseInt(row[0].toString())));

    				out.println("</tr>");

    			 }

    			out.println("</table>");

    		 }

    	} catch (Exception e)
    	  {
    		e.printStackTrace();
    	  }

    	Hashtable seenGroups = new Hashtable();

    	String backupQuery = backupMonitors + backupJoin + " ( " + backupWhere.toString() + " )";

    	try {

    		CachedResultSet r = DbServer.getDbServer("adbs").executeQuery(backupQuery);

    		int isBackup = FALSE;

    		if (r.size() > 0)
    		 {

    			out.println("<p><table width=100% bgcolor=003399><tr><th><font color=white>Scheduled to backup for:</font></th></tr></table><p>");
    			out.println("<table bgcolor=003399>");
    			out.println("<tr bgcolor=B4DDFF><th>Configured by</th><th>On What</th></tr>");

    			for (int i = 0; i < r.size(); i++)
    			 {

    				Object[] row = r.getRow(i);

    				// A group is listed once even though it has one row per contact.
    				if (row[1] != null)
    				 {
    					if (seenGroups.containsKey(row[1]))
    						continue;

    					seenGroups.put(row[1], "gotit");
    				 }

    				String[] backups = row[6].toString().split(",");

    				isBackup = FALSE;

    				// The exact comparison removes false matches from the pattern. For example,
    				// with contact id 17, a backup list "117,5" matches %17% but neither entry
    				// equals 17, so the row is skipped.
    				for (int k = 0; k < backups.length; k++)
    				 {
    					if (contactIds.containsKey(backups[k]))
    					 {
    						isBackup = TRUE;
    						break;
    					 }
    				 }

    				if (isBackup == TRUE)
    				 {

    					out.println("<tr bgcolor=E0EEFF>");
    					out.println("<td>");
    					out.print(row[4]);
    					out.print(" ");
    					out.print(row[3]);
    					out.print(" ");
    					out.print(row[5]);
    					out.print("</td><td>");
    					out.print(row[2]);

    					if (row[2].toString().contains("Alarm"))
    						out.println(Utilities.getAlarmDevices(Integer.parseInt(row[0].toString())));

    					out.println("</tr>");

    				 }

    			 }

    			out.println("</table>");

    		 }

    	} catch (Exception e)
    	  {
    		e.printStackTrace();
    	  }

    }

    /**
     * Prints the person's name and their contact checkboxes, plus the hidden fnal_id, employee and
     * email fields every POST handler reads. Each checkbox value is the raw entry "<id>,<address>
     * === <flag>", which doMonitor, doImmediate and doRemoveContact split. When editing, the
     * monitor's contact ids pre-tick the matching boxes.
     */
    public void showUserContactInfo(Hashtable userInfo, Hashtable monitorInfo, PrintWriter out) throws IOException

    {

    	out.println("<table border=0 width=100%>");
    	out.println("<tr><td align=left>");
    	out.println("Got information for ");
    	out.println(userInfo.get("fname"));
    	out.println(" ");
    	out.println(userInfo.get("lname"));
    	out.println("<input type=submit name=submitButton value=\"View/Edit Monitor\">");
    	out.println("</td><td align=right>");
    	out.println("</td></tr></table>");

    	out.println("<input type=hidden name=fnal_id value=\"" + userInfo.get("fnal_id") + "\">");
    	out.println("<input type=hidden name=employee value=\"" + userInfo.get("fname") + " " + userInfo.get("lname") + "\">");
    	out.println("<input type=hidden name=email value=\"" + userInfo.get("email") + "\">");

    	String contactInfo = (String) userInfo.get("contact_address");

    	if (contactInfo == null)
    	 {
    		out.println("don't have any contact info for '" + userInfo.get("email") + "'<br>");
    		return;
    	 }

    	// each entry is <contact id>,<address> === <allow immediate>
    	String[] contactList = contactInfo.split(" == ");

    	String[] selectedIds = null;

    	if (monitorInfo != null)
    		selectedIds = monitorInfo.get("contact_id").toString().split(" === ");

    	if (contactList.length > 0)
    	 {

    		out.println("<br><b>How would you like contacted?</b><br>");

    		for (int i = 0; i < contactList.length; i++)
    		 {

    			// The limit of 2 keeps any further commas inside the address part.
    			String[] idAndRest = contactList[i].split(",", 2);
    			String[] addrAndState = idAndRest[1].split(" === ");

    			String check = "";

    			if (selectedIds != null)
    			 {
    				for (int k = 0; k < selectedIds.length; k++)
    				 {
    					if (selectedIds[k].equals(idAndRest[0]))
    						check = "checked";
    				 }
    			 }

    			out.print("<input " + check + " type=checkbox name=contact_address value=\"" + contactList[i] + "\">" + addrAndState[0]);

    			// The flag after " === " is the same "1" that doImmediate requires before sending.
    			if (addrAndState != null && addrAndState.length > 1 && addrAndState[1].equals("1"))
    				out.print("(<font size=-1>Allow Immediate</font>)");

    			out.println("<br>");

    		 }

    	 }

    	out.println("<input type=submit name=submitButton value=\"Add a new contact\">");
    	out.println("<input type=submit name=submitButton onClick='return removePrompt();' value=\"Remove Selected Contact\"> <font size=-2>(This will not remove the default lab e-mail address)</font>");
    	out.println("<br>");

    }


    /**
     * The "immediate" radio makes doMonitor hand the request to doImmediate. The page's limiter
     * script keeps the message within 255 characters as it is typed.
     */
    private void showOneTimeImmediate(PrintWriter out) throws IOException

    {

        out.println("<td colspan=4>");

        out.println("<input type=radio name=notifyWhen id=notifyWhenImmediate value=immediate onChange='toggleAcknowledgeCheck(\"none\");'>One Time Immediate<br>");

        out.println("Message to be sent");

        out.println("<textarea name=\"onetimetext\" onChange='checkNotifyWhen(\"notifyWhenImmediate\"); return false;' cols=60 rows=2 onKeyUp='limiter(255, \"onetimetext\", \"onetimetext_count\");'></textarea>");

        out.println("<input type=text size=3 name=onetimetext_count value=255 onKeyPress=\"return supressEnter(event)\">");

        out.println("</td>");

    }

    /**
     * Pre-fills the user-defined event text when DataEventFactory.stringToEvent parses the stored
     * on_what into a non-null event. A null result or any exception leaves the field blank and the
     * radio unchecked. Clicking the radio opens the event builder in a new window.
     */
    private void showUserDefinedEvents(Hashtable monitorInfo, PrintWriter out) throws IOException

    {

        String checked = "";

    	String readable = "";

    	if (monitorInfo != null)

    	 {

    		try {

    			   readable = monitorInfo.get("onwhat").toString();

    			   if (DataEventFactory.stringToEvent(readable) != null)
    			   {
    				  checked = "checked";
    			   }

    			   else
    				{
    				   Utilities.logItAdmin("IN show user = not this type - before empty '" + readable + "'", whoshere.get());
    				   readable = "";
    				   Utilities.logItAdmin("IN show user = not this type - after empty '" + readable + "'", whoshere.get());
					}

				} catch (Exception o)
				  {

					 readable = "";

				  }

    	}

    	out.println("<td>");
    	out.println("<input " + checked + " onClick = 'window.open(\"/monitor/dataevent/dataevent.jnlp\", \"DataEvent\", \"menubar=no,location=no,resizable=yes,status=no,scrollbars=yes,height=650,width=600,dependent=yes\"); return true;' type=radio id=notifyWhenUser name=notifyWhen value=userDefined onChange='toggleAcknowledgeCheck(\"none\");'> User Specified Data Event<br>");
        out.println("<input onChange='checkNotifyWhen(\"notifyWhenUser\"); return false;' type=text id=userwhen name=userwhen size=20 value=\"" + readable + "\" onKeyPress=\"return supressEnter(event)\">");
        out.println("<br><font size=-2>(Based on built value)</font>");
        out.println("</td>");

    }

    /**
     * The starting form. Its two buttons route in doPost to showConfigForm and showCurrent, and
     * both read the whosthere field.
     */
    public void showWhoForm(PrintWriter out) throws IOException

    {


		out.println("<form method=POST name=whoform action=\"" + Utilities.ACTIONPATHCONFIG + "\">");
		out.println("<table cellpadding=10 cellspacing=10 width=100% bgcolor=" + Utilities.FNALBLUE + ">");
		out.println("<tr bgcolor=white><td>");
		out.println("Configure Monitor Events for Whom: ");
		out.println("<input type=text name=whosthere size=20 value=\"@lab.example\" onKeyPress=\"return supressEnter(event)\">");
		out.println("<input type=submit name=submitButton value=\"Edit Monitor\">");
		out.println("<input type=submit name=submitButton value=\"View/Edit Monitor\">");
		out.println("</td></tr></table>");
		out.println("</form>");

    }


    /**
     * Only contacts starting with "url:http" are tested; the first four characters, "url:", are
     * stripped before the check.
     */
    private void testNewApplication(String fnalid, String employee, String contacttype, String contact, String email, String immediate, PrintWriter out) throws IOException

    {

    	if (contact.startsWith("url:http"))

    	 {

    		testNewURLHttp(fnalid, employee, contacttype, contact.substring(4), email, out);

    	 }

    }

    /**
     * Routes on the type name after " == " in contactType; an unrecognized type does nothing.
     */
    private void testNewContact(HttpServletRequest request, PrintWriter out) throws IOException

    {


    	String fnalid =  request.getParameter("fnal_id");
    	String employee =  request.getParameter("employee");
    	String contact = request.getParameter("contact");
    	String contacttype = request.getParameter("contactType");
    	String email =  request.getParameter("email");
    	String immediate = request.getParameter("immediate");

    	String[] contact_type = contacttype.split(" == ");

    	if (contact_type[1].equals("Pager"))
    	  testNewPager(fnalid, employee, contacttype, contact, email, immediate, out);

    	else
    		if (contact_type[1].equals("E-mail"))
    	        testNewEmail(fnalid, employee, contacttype, contact, email, immediate, out);

    	else
    		if (contact_type[1].equals("Text Message"))
    	        testNewTextMessage(fnalid, employee, contacttype, contact, email, immediate, out);

    	else
    		if (contact_type[1].equals("Application"))
    	        testNewApplication(fnalid, employee, contacttype, contact, email, immediate, out);

    }

    private void testNewEmail(String fnalid, String employee, String contacttype, String contact, String email, String immediate, PrintWriter out) throws IOException

    {

    	testNewEmailPagerText("email", fnalid, employee, contacttype, contact, email, immediate, out);

    }

    private void testNewPager(String fnalid, String employee, String contacttype, String contact, String email, String immediate, PrintWriter out) throws IOException

    {

    	testNewEmailPagerText("pager", fnalid, employee, contacttype, contact, email, immediate, out);

    }

    private void testNewTextMessage(String fnalid, String employee, String contacttype, String contact, String email, String immediate, PrintWriter out) throws IOException

    {

    	testNewEmailPagerText("text message", fnalid, employee, contacttype, contact, email, immediate, out);

    }



    /**
     * Mails a random number between 0 and 9999 to the new contact and prints a confirmation form.
     * The number is stored in validateID under half its value, and that key rides in the form. For
     * example, 4821 is stored under "2410". Two numbers such as 4820 and 4821 share that key, so
     * the later put replaces the earlier one.
     */
    private void testNewEmailPagerText(String what, String fnalid, String employee, String contacttype, String contact, String email, String immediate, PrintWriter out) throws IOException

    {

    	int testing = new SecureRandom().nextInt(10000);

    	int returnno = testing / 2;

    	String add = "" + returnno;

    	validateID.put(add, testing);

    	Utilities.mailMessage(contact, testing + "", "Test " + what);

    	out.println("<form method=POST action=\"" + Utilities.ACTIONPATHCONFIG + "\">");

        out.println("You should be receiving a number to the " + what + " entered.  Put that number in this text box to confirm the right " + what + " and then it will be added to your list of contacts.<br>\n");
        out.println("<input type=hidden name=validationid value=\"" + add + "\">");
        out.println("<input type=hidden name=fnal_id value=\"" + fnalid + "\">");
        out.println("<input type=hidden name=employee value=\"" + employee + "\">");
    	out.println("<input type=hidden name=contact value=\"" + contact + "\">");
    	out.println("<input type=hidden name=contactType value=\"" + contacttype + "\">");
    	out.println("<input type=hidden name=email value=\"" + email + "\">");
    	out.println("<input type=hidden name=immediate value=\"" + immediate + "\">");
    	out.println("<input type=text name=confirmtext value=\"\" onKeyPress=\"return supressEnter(event)\"><br>\n");

    	out.println("<input type=submit name=submitButton value=\"Commit New " + what + " Contact\"><br>");

    	out.println("</form>\n");

    }

	private void testNewURLHttp(String fnalid, String employee, String contacttype, String contact, String email, PrintWriter out) throws IOException

    {

		String host = null;
		String service = null;
		int port = -1;

    	Pattern doprot = Pattern.compile("(.*)://([^/]+)/(.*)");
		Matcher m = doprot.matcher(contact);

    	if (m.find())
    	 {

    		 // Group 2 is everything between "://" and the next "/", so a port, if present, is
    		 // split off after the ":".
    		 host = m.group(2);

    		 if (host.indexOf(":") >= 0)
    		 {

    			String[] gotPort = host.split(":");

    			port = Integer.parseInt(gotPort[1]);

    			host = gotPort[0];

    		 }

    		 if ((!host.startsWith("203.0.113.")) && !host.endsWith(".lab.example"))

    		  {
    			Utilities.showError("Only allowing access to local (.lab.example or 203.0.113.) machines.<br>", out);
    			return;
    		  }

    		 // This pattern always has three groups, so a match always sets service to "/" plus
    		 // the path.
    		 if (m.groupCount() == 3)
    		  {
    			 service = "/" + m.group(3);
    		  }

    	}
    	else
    	 {
    		Utilities.showError("don't have a valid application specification<br>", out);
    		return;
    	 }


    	if (service == null)

    	  {
    		Utilities.showError("Don't have anything on " + host + " to access<br>\n", out);
    		return;
    	  }

    	// The test flag becomes the query string, or is appended to an existing one. For example,
    	// "/app" is sent as "/app?%20--test" and "/app?x=1" as "/app?x=1%20--test".
    	String context = service + "?%20--test";

    	if (service.contains("?"))
    		context = service + "%20--test";

    	// A port of -1 makes the URL use the scheme's default port.
    	URL url = new URL(m.group(1), host, port, context);

    	out.println("Trying: '" + m.group(1) + "' on machine '" + host + "' at ");

    	if (port == -1)
    	  out.println("default port");
    	else
    	  out.println("port '" + port + "'");

    	out.println(" sending '" + context + "'<p>");

    	HttpURLConnection hurlc;
    	int responce;
    	String returned;
    	BufferedReader returnedin;

    	try {

    		hurlc = (HttpURLConnection) url.openConnection();

    		responce = hurlc.getResponseCode();

    		if (responce == 200)
    		{

				out.println("Everything is aok<br>\n");

    	     	returned = null;

    	    	returnedin = new BufferedReader(new InputStreamReader((InputStream)hurlc.getContent()));

    	    	while ((returned = returnedin.readLine()) != null)
    				out.println("Returned: '" + returned + "'<br>");

    		}

    		else
    		 {
    			Utilities.showError("Something went wrong with the connection to '" + contact + "' and have a return code of '" + responce + "'", out);
    			return;


    		 }


		} catch (IOException e)
		{

			Utilities.showError("Error with connection", out);

			Utilities.logItAdmin("Error with connection. to " + host + " port '" + port + "' and sending '" + context + "' " + e.toString(), whoshere.get());

			return;


		}


    		Date now = new Date();

         	String nowtext = Utilities.formatter.format(now);

     	  String[] contact_type = contacttype.split(" == ");

         String insert = "insert into opsmon.monitor_contacts" + Utilities.dbext + " values(CID, " +
         DbServer.PQLQuote(fnalid) + ", " + DbServer.PQLQuote("url:" + contact) + ", " + DbServer.PQLQuote(contact_type[0]) + ", " +

        DbServer.PQLQuote(nowtext) + ", null)";



         // As in commitNewContact, the new id is the current maximum contact id plus one, and a
         // negative result stops the insert.
         int maxid = Utilities.getMaxContactID();

         if (maxid < 0)

          {

        	 Utilities.showError("A problem occured querying the contact database.  The contact list can not be updated.  More information should be available by contacting <a href=\"mailto:webmaster@lab.example\">webmaster@lab.example</a>", out);
        	 return;

          }

         maxid++;


         insert = insert.replace("CID", maxid + "");

      try {

      		DbServer.getDbServer("adbs").executeUpdate("OPSWEB", insert);

      		Utilities.logItAdmin("Executed '" + insert + "'", whoshere.get());

       } catch (SQLException ex) {

           Utilities.showError("Couldn't do the contact insert.  More information should be available by contacting <a href=\"mailto:webmaster@lab.example\">webmaster@lab.example</a>", out);
           Utilities.logItAdmin("Couldn't update contact information with '" + insert + "' and exception '" + ex.toString() + "'", whoshere.get());
          return;
        }


        Utilities.logItAdmin("Update contact information with '" + insert + "'", whoshere.get());


       out.println("Successfully added new contact.  View your <a href=\"" + Utilities.ACTIONPATHCONFIG + "?email=" + email + "&action=view\">information</a>");
       out.println(" or update your <a href=\"" + Utilities.ACTIONPATHCONFIG + "?email=" + email + "&action=config\">configuration</a>");


    }

}
