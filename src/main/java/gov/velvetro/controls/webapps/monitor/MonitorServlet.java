/*
 * Serves the monitor web pages, writing HTML straight to the response for choosing whose
 * notification settings to configure and for listing current entries through
 * Utilities.showCurrent. doGet reads its parameters from the raw query string, while doPost
 * dispatches on the submitButton value. init fills shared Utilities state (servlet context,
 * contact types, event options) and starts a StateListener thread. The private show* helpers each
 * render one table cell of a notification form, prefilled from a record's "onwhat" field.
 * SendUpdateMonitor runs a DAQ job on its own thread that writes an integer setting to a device:
 * alarm updates go at once, other updates wait five minutes behind a static flag so that
 * overlapping requests collapse into one job.
 */
package gov.velvetro.controls.webapps.monitor;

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
import gov.velvetro.controls.db.DbServer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//----------------------------------------------------------------------------------------
//	This is the servlet that stores and displayes tables data for the monitor web application
//	for the accelerator.
//----------------------------------------------------------------------------------------

public class MonitorServlet extends HttpServlet implements DbServer.Constants
{
	double readit = 0;
	int errorreading = 0;
	String timestring = "";
	int devicedi = 0;
	static DaqJob job = null;
	/**
	 * Device name that sendTrigger passes to every SendUpdateMonitor it starts.
	 */
	static String whichdevice = "v:monitr";
	static Hashtable validateID = new Hashtable();
	/**
	 * Static, so one cache keyed by filename is shared by all requests; showFileContents fills it
	 * on first read and never clears it.
	 */
	static Hashtable fileContents = new Hashtable();

	/**
	 * Set while a SendUpdateMonitor thread sleeps before a non-alarm update; any other such thread
	 * that sees it set returns without starting its job.
	 */
	static boolean alreadySleeping = false;
	// 1 means true 0 false
	int TRUE = 1;
	int FALSE = 0;
	int currentTrigger;
   /**
    * triggerAll equals Utilities.ALARMUPDATE, the one value that SendUpdateMonitor.run sends
    * without the five-minute delay.
    */
   static int triggerOACOnly = Utilities.MONITORUPDATE;
   static int triggerAlarmOnly = 2;
   static int triggerAll = Utilities.ALARMUPDATE;
	int triggerval;
	
	/**
	 * Returns true for any non-null string, the empty string included.
	 */
	public boolean checkWho(String who){
		if (who == null){
			return false;
		}
		return true;
	}

	public void destroy()
	{
	}

	/**
	 * With no query string it writes the who form and two links, then returns before putFooter
	 * runs; otherwise it writes the footer after parsing.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException
	{
		PrintWriter out = response.getWriter();
		Utilities.putHeader(response, out, "Monitor Configuration", request.getSession(true));

      String querystr = request.getQueryString();
		String thisemail = null;
		String orderBy = null;

      if(querystr == null){
         showWhoForm(out);
         out.println("<table cellpadding=10 cellspacing=10 bgcolor=" + Utilities.HEADERCOLOR + " width=100%>");
         out.print("<tr bgcolor=white>");
         out.print("<td>");
		   out.println("<a href=\"" + Utilities.SERVLETPATH + "admin?editContacts\">Edit Your Contacts</a>");
         out.print("</td><td align=right>");
		   out.print("<a href=\"" + Utilities.SERVLETPATH + "admin?viewLog\">View Log</a>");
         out.println("</td></tr></table><br>");
         return;
      }

      // Pairs are split on '&' and taken as they stand, with no URL decoding, so
      // "email=a%40b&action=view" gives thisemail "a%40b". A repeated key keeps its last value,
      // and unknown keys are ignored.
      String[] queryvals = querystr.split("&");
   	int monitor_what_id = -99;
		// Only "view" produces content; with the default "config" or any other action, a request
		// that has an email gets just the header and footer.
		String action = "config";

      // take a single query, which is a key/value pair and
      // get the key, which identifies the item that come next in <form>
      for(int qi = 0; qi < queryvals.length; qi++){

         if(queryvals[qi].startsWith("email=")){
            thisemail = queryvals[qi].substring("email=".length());
         }else if(queryvals[qi].startsWith("action=")){
            action = queryvals[qi].substring("action=".length());
         } else if (queryvals[qi].startsWith("monitor_what_id=")){
         	// A non-numeric value throws NumberFormatException out of doGet, and the parsed id is
         	// not used later in this method.
         	monitor_what_id = Integer.parseInt(queryvals[qi].substring("monitor_what_id=".length()));
         } else if (queryvals[qi].startsWith("orderby=")){
         	orderBy = queryvals[qi].substring("orderby=".length());
         }
      }

      // Without an email the who form is shown again with the contacts link, whatever action was
      // given.
      if (thisemail == null){
         showWhoForm(out);
			out.println("<a href=\"" + Utilities.SERVLETPATH + "admin?editContacts\">Edit Your Contacts</a><br>\n");
      }
      else{
         if (action.equals("view")){
				showCurrent(thisemail, orderBy, out);
         }
      }

		Utilities.putFooter(out);
		return;
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
      String pageTitle = "Monitor Config";
		PrintWriter out = response.getWriter();
		Utilities.putHeader(response, out, pageTitle, request.getSession(true));

		// check and see which submit button was used
		String buttonString = request.getParameter("submitButton");

		// Only the "View All Monitor" button is handled; any other or missing button value prints
		// diagnostic text that includes the remote user.
		if (buttonString != null && buttonString.equals("View All Monitor")){
			showCurrent(request, out);
		} else {
			out.println("Got a different kind of request");
			out.println("Remote User: " + request.getRemoteUser());
		}
		
		Utilities.putFooter(out);
	}

	public void init(ServletConfig config) throws ServletException
	{
		// Must run first so the servlet's config and context are available to the calls below.
		super.init(config);
		// The context goes into a static field on Utilities, so it is in place before the contact
		// types and event options are loaded.
		Utilities.sc = config.getServletContext();
      Utilities.getContactTypes();
      Utilities.getCurrentEventOptions();
		// The new DaqUser is not kept here; sendTrigger later obtains its user through
		// DaqUser.get().
		DaqUser tmpdaquser = new DaqUser("MonitorServlet");
		// create and start a state listener thread
		StateListener stateListener = new StateListener();
		// One listener thread is started on each init call, and destroy does nothing to stop it.
		stateListener.start();

	}

	private void sendTrigger(int val, PrintWriter out) throws IOException
	{
		// Each call starts a separate thread and returns at once; the caller does not wait for the
		// setting to be written.
		if(Utilities.dbext != "_test"){
      	new SendUpdateMonitor(DaqUser.get(), whichdevice, val).start();
		}
	}

	private void showAlarmOptions(Hashtable record, PrintWriter out) throws IOException
	{
		String checked = "";
		String alarmchecked = "";
		String analogchecked = "";
		String digitalchecked = "";


      // get data to determine what what should go on the form
		if (record != null){
			// A non-null record must hold "onwhat", or toString throws. For "AnalogAlarm(A1,A2)"
			// the prefix is removed and every ")" is stripped, so the textarea shows "A1,A2" and
			// the Analog radio is checked.
			String tmpstring = record.get("onwhat").toString();
			if (tmpstring.startsWith("AnalogAlarm") || tmpstring.startsWith("DigitalAlarm")){
				alarmchecked = "checked";
				if (tmpstring.startsWith("AnalogAlarm")){
					analogchecked = "checked";
					digitalchecked = "";
					tmpstring = tmpstring.replace("AnalogAlarm(", "");
				}else{
					digitalchecked = "checked";
					analogchecked = "";
					tmpstring = tmpstring.replace("DigitalAlarm(", "");
				}
				checked = tmpstring.replace(")", "");
			} else {
					checked = "";
			}
		}
		
		// With no alarm record, Analog is preselected so that one alarm type is always chosen.
		if (analogchecked.equals("") && digitalchecked.equals("")){
			analogchecked = "checked";
		}

		out.println("<td>");
		out.println("<input " + alarmchecked + " type=radio name=notifyWhen value=alarm>On Alarm<br>");
		out.println("<table border=0><tr><td>");
		out.println("<textarea name=alarmnames row=2 cols=25>" + checked + "</textarea>");

		out.println("</td><td>");
		out.println("<input " + analogchecked + " type=radio name=alarmtype value=\"AnalogAlarm\">");
		out.println("Analog");
		out.println("<input " + digitalchecked + " type=radio name=alarmtype value=\"DigitalAlarm\">");
		out.println("Digital");
		out.println("</td></tr></table>");
		out.println("</td>");
	}

	private void showCalendarEvents(Hashtable record, PrintWriter out) throws IOException
	{
		String checked = "";
		String calendartext = "";

		// get data to determine what what should go on the form
		if (record != null){
			// Only an "onwhat" beginning with "Date" is shown in the text field; any other value
			// is cleared so that another kind of event is not shown as a calendar entry.
			calendartext = record.get("onwhat").toString();
			if (calendartext.startsWith("Date")){
				checked = "checked";
			} else {
				checked = "";
				calendartext = "";
			}
		}

		out.println("<td>");
		out.println("<input " + checked + " onClick = 'window.open(\"/controls/monitor/dataevent/calendarpick.html\", \"Calendar\", \"menubar=no,location=no,resizable=yes,status=no,scrollbars=yes,height=550,width=550,dependent=yes\"); return true;' type=radio id=notifyWhenCal name=notifyWhen value=calendar> Calendar Event<br>");
		out.println("<input onChange='checkNotifyWhen(\"notifyWhenCal\"); return false;' type=text id=calendarwhen name=calendarwhen value=\"" + calendartext + "\" onKeyPress=\"return supressEnter(event)\">");
		out.println("</td>");

	}

	public void showCurrent(HttpServletRequest request, PrintWriter out) throws IOException{
		
		String theEmail = request.getParameter("whosthere");	
		String orderBy = request.getParameter("orderby");
		// for the benefit of showWhoScreen where the form posts as showCurrent(), but the
		// query string has email so when the post comes check the email part
		if (theEmail == null && request.getParameter("email") != null){
			theEmail = request.getParameter("email");
		}
		
		showCurrent(theEmail, orderBy, out);
		
	}
	
	public void showCurrent(String thisemail, String orderBy, PrintWriter out) throws IOException
	{

      String tdstr = "";
      String atd = "";
      String footer = "";
		String header = "<tr><td valign=top>CNTER</td>" +
							"<td valign=top>PNAME</td>" +
							"<td>DATEADD</td>" +
							"<td>THROTTLE</td>" +
							"<td>CONTACTADDR</td>" +
							"<td>ONWHAT</td>" +
							"<td>DOWHAT</td></tr>\n";

		String headerNOEmp = "<tr><td valign=top>CNTER</td>" + 
							"<td>DATEADD</td>" +
							"<td>THROTTLE</td>" +
							"<td>CONTACTADDR</td>" +
							"<td>ONWHAT</td>" +
							"<td>DOWHAT</td></tr>\n";


		// Delegates the listing to Utilities.showCurrent, passing the seven-column header in both
		// header positions.
		Utilities.showCurrent(thisemail, orderBy, header, header, out);
	}

	private void showCurrentEventOptions(Hashtable record, PrintWriter out) throws IOException{

		// Stays -1 when there is no record or "onwhat" is not an integer, so no option is marked
		// selected.
		Integer eventnum = -1;
		String checked = "";
		String onwhat = "";

		if (record != null){
			try {
				eventnum = Integer.parseInt(record.get("onwhat").toString());
				if (eventnum >= 0){
					checked = "checked";
				}
			} catch (NumberFormatException e){
				// eventnum won't be changed becuase got an error
			}
		}

		out.println("<td>");
		out.println("<input type=radio " + checked + " id=notifyWhen name=notifyWhen value=predefined > Predefined Events<br>");
		out.println("<select name=currentevents id=currentevents onChange='checkNotifyWhen(\"notifyWhen\"); return false;'>");
		// Hashtable enumeration order is unspecified, so the dropdown's option order may differ
		// from run to run.
		Enumeration choices = Utilities.eventOptions.keys();
		while (choices.hasMoreElements()){
			String choice = (String)choices.nextElement();
			Integer eventVal = (Integer)Utilities.eventOptions.get(choice);
			String selected = "";
			if (eventVal.compareTo(eventnum) == 0) {
				selected = "selected";
			}
			// The value joins number and name, so eventOptions {"Beam Off"→5} with onwhat "5"
			// gives the selected option value "5 == Beam Off".
			out.println("<option " + selected + " value=\"" + eventVal + " == " + choice + "\">" + choice);
		}
		out.println("</select>");
		out.println("</td>");
	}

	private void showFileContents(String filename, PrintWriter out) throws IOException
	{
		// A cached entry is printed as one string. The cached text joins lines with no separators,
		// so later calls print the file as a single line.
		if (fileContents.containsKey(filename)){
			out.println(fileContents.get(filename));
			return;
		}

		String thefile = Utilities.DIRPATH + "/" + filename;
		BufferedReader br = null;
		String sCurrentLine ="";
		StringBuffer contents = new StringBuffer();

      try {
        br = new BufferedReader(new FileReader(thefile));

         // The first read streams each line to the response while also collecting it for the
         // cache.
         while((sCurrentLine = br.readLine()) != null){
				out.println(sCurrentLine);
				contents.append(sCurrentLine);
         }
			br.close();
      } catch (FileNotFoundException e){
			// A missing file is only logged; the empty contents are still cached, so later calls
			// print an empty line without trying the file again.
			Utilities.logItAdmin("=== Couldn't find file '" + thefile + "'");
      }
		// Another IOException thrown while reading skips this step and propagates, so nothing is
		// cached and the next call reads the file again.
		fileContents.put(filename, contents.toString());
	}

	public void showUserContactInfo(Hashtable userinfo, Hashtable userrecord, PrintWriter out) throws IOException
	{
		out.println("<table border=0 width=100%>");
		out.println("<tr><td align=left>");
		out.println("Got information for ");
		out.println(userinfo.get("fname"));
		out.println(" ");
		out.println(userinfo.get("lname"));
		out.println("<input type=submit name=submitButton value=\"View Monitor\">");
		out.println("</td><td align=right>");
		out.println("</td></tr></table>");

		out.println("<input type=hidden name=fnal_id value=\"" + userinfo.get("fnal_id") + "\">");
		out.println("<input type=hidden name=employee value=\"" + userinfo.get("fname") + " " + userinfo.get("lname") + "\">");
		out.println("<input type=hidden name=email value=\"" + userinfo.get("email") + "\">");

		// Expected format: entries joined by " == ", each "contactId,label === flag". For example,
		// "7,Email === 1 == 9,Pager === 0" gives two checkboxes, with Email marked Allow
		// Immediate.
		String addy = (String)userinfo.get("contact_address");
		if (addy == null) {
			out.println("don't have any contact info for '" + userinfo.get("email") +"'<br>");
			return;
		}

		// split on a non-null string always returns at least one element, so the heading below is
		// printed whenever a contact address exists.
		String[] addresses = addy.split(" == ");
		String checked = "checked";
		String activecontact = "";
		if (userrecord != null){
			activecontact = userrecord.get("contact_id").toString();
		}

		if (addresses.length > 0){
			out.println("<br><b>How would you like contacted?</b><br>");		}

		for (int i = 0; i < addresses.length; i++){
			String[] parts = addresses[i].split(",");
			// Every entry needs a comma and " === " after it, or the index lookups here and below
			// throw ArrayIndexOutOfBoundsException.
			String[] types = parts[1].split(" === ");

			// Only the entry whose id matches the record's contact_id is checked; with no record,
			// activecontact is empty and nothing is checked.
			if (parts[0].equals(activecontact)){
				 checked = "checked";
			} else {
			  	checked = "";
			}

			out.print("<input " + checked + " type=checkbox name=contact_address value=\"" + addresses[i] + "\">" + types[0]);
			if (types[1].equals("1")){
				out.print("(<font size=-1>Allow Immediate</font>)");
			}
			out.println("<br>");
		}

		out.println("<input type=submit name=submitButton value=\"Add a new contact\">");
		out.println("<input type=submit name=submitButton onClick='return removePrompt();' value=\"Remove Selected Contact\"> <font size=-2>(This will not remove the default FNAL e-mail address)</font>");
		out.println("<br>");

	}

	private void showOneTimeImmediate(PrintWriter out) throws IOException
	{
		
		out.println("<td colspan=4>");
		out.println("<input type=radio name=notifyWhen id=notifyWhenImmediate value=immediate>One Time Immediate<br>");
		out.println("Message to be sent");
		// The limiter script keeps the message to 255 characters and counts down in the
		// onetimetext_count field, which starts at 255.
		out.println("<textarea name=\"onetimetext\" onChange='checkNotifyWhen(\"notifyWhenImmediate\"); return false;' cols=60 rows=2 onKeyUp='limiter(255, \"onetimetext\", \"onetimetext_count\");'></textarea>");
		out.println("<input type=text size=3 name=onetimetext_count value=255 onKeyPress=\"return supressEnter(event)\">");
		out.println("</td>");
	}

	private void showUserDefinedEvents(Hashtable record, PrintWriter out) throws IOException
	{
		String checked = "";
		String onwhat = "";
        String tmpwhat = "";

		if (record != null){
			try{
            tmpwhat = record.get("onwhat").toString();
				// The field is prefilled only when the text parses to a non-null DataEvent; a null
				// result is logged, and any exception just clears the field.
				DataEvent test = DataEventFactory.stringToEvent(tmpwhat);
				if(test != null){
               onwhat = tmpwhat;
				checked = "checked";
            } else {
               Utilities.logItAdmin("IN show user = not this type - before empty '" + tmpwhat + "'");
               onwhat = "";
               Utilities.logItAdmin("IN show user = not this type - after empty '" + onwhat + "'");
            }
			} catch (Exception e){
				onwhat = "";
			}
		}

		out.println("<td>");
		out.println("<input " + checked + " onClick = 'window.open(\"/controls/monitor/dataevent/dataevent.html\", \"DataEvent\", \"menubar=no,location=no,resizable=yes,status=no,scrollbars=yes,height=650,width=600,dependent=yes\"); return true;' type=radio id=notifyWhenUser name=notifyWhen value=userDefined> User Specified Data Event<br>");
		out.println("<input onChange='checkNotifyWhen(\"notifyWhenUser\"); return false;' type=text id=userwhen name=userwhen size=20 value=\"" + onwhat + "\" onKeyPress=\"return supressEnter(event)\">");
		out.println("<br><font size=-2>(Based on built value)</font>");
		out.println("</td>");

	}

	public void showWhoForm(PrintWriter out) throws IOException
	{
		// Renders two forms: the first posts the entered address to the config action with two
		// edit buttons, and the second posts only the View All Monitor button to the ACTIONPATH
		// "www" target.
		out.println("<form method=POST name=whoform action=\"" + Utilities.ACTIONPATHCONFIG + "\">");
		out.println("<table cellpadding=10 cellspacing=10 width=100% bgcolor=" + Utilities.FNALBLUE + ">");
		out.println("<tr bgcolor=white><td>");
		out.println("Configure Monitor Events for Whom: ");

		out.println("<input type=text name=whosthere size=20 value=\"@velvetro.gov\" onKeyPress=\"return supressEnter(event)\">");
		out.println("<input type=submit name=submitButton value=\"Edit Monitor\">");
		out.println("<input type=submit name=submitButton value=\"View/Edit Monitor\">");
		out.println("</form>");
		out.println("<form method=POST name=whoform action=\"" + Utilities.ACTIONPATH + "www\">");
		out.println("<input type=submit name=submitButton value=\"View All Monitor\">");
		out.println("</td></tr></table>");
		out.println("</form>");
	}
	
	/**
	 * Built per request by sendTrigger; the constructor assembles the whole job, and run decides
	 * whether to start it now or after a delay.
	 */
	class SendUpdateMonitor extends Thread
	{
		DaqUser d = null;
	    AcceleratorDevice notifydevice = null;
		AcceleratorDevicesItem where = null;
		DataEvent when = null;
		DataSource what = null;
		AcceleratorDisposition to = null;
		DaqJobControl jcl = null;
		DaqJob job = null;
		int valtosend = 0;
			
		SendUpdateMonitor(DaqUser d, String dev, int valtosend){
		   Utilities.logItAdmin(" --- Set up to send trigger val of " + valtosend + ", daquser is ");
			if (d != null){
		   	Utilities.logItAdmin(d.toString());
			} else {
				Utilities.logItAdmin("+++++++ DaqUser is null +++++++ ");
			}
			this.valtosend = valtosend;
			this.d = d;
			// The value is wrapped in a SettingHolder as a Double, so an int such as 2 is written
			// as the setting 2.0.
			notifydevice = new AcceleratorDevice(dev, 13, 0, 0, new SettingHolder(new Double(this.valtosend)));
	     	where = new AcceleratorDevicesItem();
			where.addDevice(notifydevice);
			// The job fires once, immediately, and uses a user-setting source with a disposition
			// that has settings enabled, so it writes rather than reads.
			when = new OnceImmediateEvent();
			what = new UserSettingSource();
			to = new AcceleratorDisposition();
     		to.enableSettings(true);
			jcl = new DaqJobControl(null, null, null, true);
			job = new DaqJob(what, to, where, when, this.d, jcl);	
			if (job == null){
				Utilities.logItAdmin(" ++++++ job is null +++++++ ");
			}
		}
		public void run()
		{
			// The immediate path applies only to ALARMUPDATE outside the "_test" database; in test
			// mode an alarm update falls through to the delayed path.
			if (valtosend == Utilities.ALARMUPDATE){
					Utilities.logItAdmin("Start job to set device in alarmupdate");
				if(Utilities.dbext != "_test"){
					try {
		           		try{	           
					   		job.start();
				   		} catch (Exception e){
					   		System.out.println("In sendUpdateMonitor caught: " + e);
							Utilities.logItAdmin("Caught trying to start job '" + e.toString() + "'");
						}
		        	}finally{
	    	    	}
					// Reached whether or not start threw; the thread returns here and does not
					// take the delayed path.
					job.waitForCompletion();
        	
					return;
				}
			}
			Utilities.logItAdmin(" Otherwise Start job to set device in update");
			// Collapses bursts: if updates come at 0 and 1 minute, the second returns here and
			// only the first job runs, five minutes after its request.
			if (alreadySleeping){
				Utilities.logItAdmin("alreadySleeping - return");
				return;
			}

		   try{           
				alreadySleeping = true;
				Utilities.logItAdmin("Sleep before doing anything");
				// 300000 ms is five minutes; an interrupt lands in the catch below and the job is
				// not started.
				sleep(300000);
				job.start();
			} catch (Exception e){
				System.out.println("In sendUpdateMonitor caught: " + e);
				Utilities.logItAdmin("Caught trying to start job '" + e.toString() + "'");
			} finally{
				// Cleared in finally, so the next non-alarm update can proceed even when sleep or
				// start throws.
				alreadySleeping = false;
			}
			// Waits for the job even if start failed; no outcome is reported to the servlet.
			job.waitForCompletion();
		}
	}
}
