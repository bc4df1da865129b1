/*
 * Serves the HTML pages for setting up and viewing monitor events, and sends trigger values to a
 * control-system device through the DAQ library. doGet reads the raw query string and shows either
 * a who form or, for action=view, the listing built by Utilities.showCurrent; doPost does the same
 * listing only for the "View All Monitor" button. init stores the servlet context in Utilities,
 * loads shared lookup data there, creates a DaqUser and starts a StateListener thread. The private
 * show helpers each print one table cell of a form, using the "onwhat" entry of an options
 * Hashtable to decide what is pre-checked or pre-filled. SendUpdateMonitor threads build a
 * one-shot setting job and share the static alreadySleeping flag, which merges delayed updates.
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

/**
 * Besides its own members, it also uses the constants of DbServer.Constants.
 */
public class MonitorServlet extends HttpServlet implements DbServer.Constants {

  double readit = 0;
  int errorreading = 0;
  String timestring = "";
  int devicedi = 0;

  static DaqJob  job              = null;
  /**
   * Device name that sendTrigger passes to every SendUpdateMonitor it creates.
   */
  static String  whichdevice      = "v:monitr";
  static Hashtable validateID     = new Hashtable();
  /**
   * Cache of file text keyed by the name passed to showFileContents; being static, it is shared by
   * all requests and instances for the life of the class.
   */
  static Hashtable fileContents   = new Hashtable();

  /**
   * Static flag shared by all SendUpdateMonitor threads: while one thread waits out its
   * five-minute delay, non-alarm threads return without starting their own job.
   */
  static boolean alreadySleeping  = false;

  int TRUE  = 1;
  int FALSE = 0;

  int currentTrigger;

  /**
   * The alarm-only and all-update codes map to Utilities constants; in run only a value equal to
   * Utilities.ALARMUPDATE is sent at once.
   */
  static int triggerOACOnly       = Utilities.MONITORUPDATE;
  static int triggerAlarmOnly     = 2;
  static int triggerAll           = Utilities.ALARMUPDATE;

  int triggerval;

  /**
   * Any non-null string counts as a caller, including an empty one.
   */
  public boolean checkWho(String who) {
    if ( who == null )
      return ( false );
    else
      return ( true );
  }

  public void destroy() {
  }

  public void doGet(HttpServletRequest  request,
                    HttpServletResponse response)
                    throws ServletException, IOException {
    PrintWriter pw = response.getWriter();
	Utilities.putHeader( response, pw, "Monitor Configuration", request.getSession(true));

    String thequery = request.getQueryString();
    // With no query string the page shows the who form and the contact and log links, then returns
    // before any footer is written.
    if ( thequery == null ) {
      showWhoForm(pw);
      pw.println("<table cellpadding=10 cellspacing=10 bgcolor=" + Utilities.HEADERCOLOR + " width=100%>");
      pw.print("<tr bgcolor=white>");
      pw.print("<td>");
      pw.println("<a href=\"" + Utilities.SERVLETPATH + "admin?editContacts\">Edit Your Contacts</a>" ) ;
      pw.print("</td><td align=right>");
      pw.print("<a href=\"" + Utilities.SERVLETPATH + "admin?viewLog\">View Log</a>" ) ;
      pw.println("</td></tr></table><br>");
      return;
    }

    // Parameters are split on '&' and matched by prefix, and values are taken from the raw query
    // without URL decoding; for example "email=a@b&action=view" gives emailfromweb "a@b" and
    // action "view".
    String[]       qparts          = thequery.split("&");
    String         emailfromweb    = null;
    // Any action other than "view", including this default, prints only the footer once an email
    // is present.
    String         action          = "config"; // must have default
    String         orderby         = null;

    for (int i = 0; i < qparts.length; i++) {
      if ( qparts[i].startsWith("email=") )
        emailfromweb = qparts[i].substring(6);
      else if ( qparts[i].startsWith("action=") )
        action = qparts[i].substring(7);
      else if ( qparts[i].startsWith("monitor_what_id=") )
        Integer.parseInt(qparts[i].substring(16));
      else if ( qparts[i].startsWith("orderby=") )
        orderby = qparts[i].substring(8);
    }
	// Without an email value the who form is shown again with a contacts link, and nothing is
	// listed.
	if ( emailfromweb == null ) {
		showWhoForm(pw);
	    pw.println("<a href=\"" +  Utilities.SERVLETPATH + "admin?editContacts\">Edit Your Contacts</a><br>\n" ) ;
        Utilities.putFooter(pw);
		return;
	}

    if ( action.equals("view"))
      showCurrent(emailfromweb, orderby, pw);
	Utilities.putFooter( pw );
  }

  public void doPost(HttpServletRequest  request,
                     HttpServletResponse response)
                     throws ServletException, IOException {

    String title    = "Monitor Config";

    PrintWriter pw      = response.getWriter();

	Utilities.putHeader( response, pw, title, request.getSession(true));

    // Only the exact button text "View All Monitor", which showWhoForm's second form submits,
    // leads to the listing; any other post echoes a notice and the remote user.
    String submit  = request.getParameter("submitButton");
    if ( submit != null && submit.equals("View All Monitor")) {
      showCurrent(request, pw);
    }
    else {
          pw.println("Got a different kind of request");
          pw.println("Remote User: " + request.getRemoteUser() );
    }

	Utilities.putFooter( pw );
  }

  public void init(ServletConfig config) throws ServletException {
    // super.init must run first so that getServletContext and the other inherited accessors see
    // this config.
    super.init(config);

    // The context is stored in a static Utilities field before the two Utilities loads that
    // follow, so the whole servlet sees one shared context.
    Utilities.sc = config.getServletContext();

    Utilities.getContactTypes();

    Utilities.getCurrentEventOptions();

    // The new DaqUser is not kept here; sendTrigger later gets a user from DaqUser.get().
    new DaqUser("MonitorServlet");

    StateListener sl = new StateListener();
    sl.start();
  }

  private void sendTrigger(int trig, PrintWriter pw) throws IOException {

	  // Under the "_test" database extension no thread is started, so no setting is sent;
	  // otherwise each call starts its own thread.
	  if ( Utilities.dbext != "_test" ) {
	  // Start the thread
    SendUpdateMonitor info = new SendUpdateMonitor( DaqUser.get(), whichdevice, trig );
    info.start();
	  }
  }

  private void showAlarmOptions( Hashtable options, PrintWriter pw ) throws IOException {
	  String alarmnote   = "" ;
	  String alarmnames   = "" ;
	  String alarmanalog = "" ;
	  String alarmdigital = "" ;
	  
          if ( options != null ) {
            // When options is given, it must hold "onwhat", since toString is called on the value
            // directly.
            String what = options.get("onwhat").toString();
            if ( what.startsWith("AnalogAlarm") || what.startsWith("DigitalAlarm") ) {
            alarmnote = "checked" ;
            if ( what.startsWith("AnalogAlarm") ) {
              alarmanalog = "checked";
              // The prefix and every ')' are removed, so "AnalogAlarm(a b)" gives the alarm names
              // "a b" for the text area.
              String temp = what.replace("AnalogAlarm(", "");
              alarmnames = temp.replace(")", "");
            }
            else {
              alarmdigital = "checked";
              String temp = what.replace("DigitalAlarm(", "");
              alarmnames = temp.replace(")", "");
            }
            }
          }
          // When nothing is chosen yet, the Analog radio is pre-checked so that one alarm type is
          // always selected.
          if ( alarmanalog.equals("") && alarmdigital.equals("") )
            alarmanalog = "checked";
          pw.println("<td>");
          pw.println("<input " + alarmnote + " type=radio name=notifyWhen value=alarm>On Alarm<br>");
          pw.println("<table border=0><tr><td>");
          pw.println("<textarea name=alarmnames row=2 cols=25>" + alarmnames + "</textarea>");
          pw.println("</td><td>");
          pw.println("<input " + alarmanalog + " type=radio name=alarmtype value=\"AnalogAlarm\">");
          pw.println("Analog");
          pw.println("<input " + alarmdigital + " type=radio name=alarmtype value=\"DigitalAlarm\">");
          pw.println("Digital");
          pw.println("</td></tr></table>");
          pw.println("</td>");
  }
  
  private void showCalendarEvents( Hashtable options, PrintWriter pw ) throws IOException {
	  String calendarnote = "" ;
	  String when        = "";
	  
          if ( options != null ) {
            when = options.get("onwhat").toString();
            // Only an "onwhat" starting with "Date" fills the calendar box and checks its radio;
            // any other value leaves the box empty.
            if ( when.startsWith("Date") ) {
              calendarnote = "checked";
            }
            else
              when  = "";
          }
          pw.println("<td>");
          pw.println("<input " + calendarnote
                             + " onClick = 'window.open(\"/controls/monitor/dataevent/calendarpick.html\", \"Calendar\", \"menubar=no,location=no,resizable=yes,status=no,scrollbars=yes,height=550,width=550,dependent=yes\"); return true;' type=radio id=notifyWhenCal name=notifyWhen value=calendar> Calendar Event<br>");
          pw.println( "<input onChange='checkNotifyWhen(\"notifyWhenCal\"); return false;' type=text id=calendarwhen name=calendarwhen value=\"" + when + "\" onKeyPress=\"return supressEnter(event)\">");
          pw.println("</td>");
  }

  public void showCurrent( HttpServletRequest request, PrintWriter pw ) throws IOException {
    String whosthere    = request.getParameter("whosthere");
    String orderby      = request.getParameter("orderby");
	// The "whosthere" field takes precedence, and "email" is used only when it is absent.
	if ( ( whosthere == null ) && ( request.getParameter("email") != null))
		whosthere       = request.getParameter("email");
	showCurrent(whosthere, orderby, pw);
  }

  public void showCurrent( String whosthere, String orderby, PrintWriter pw ) throws IOException {
  
    String wwwid        = "" ;
    String dateadd      = "";
    String throttle     = "";
    String tableheader  =
      "<tr><td valign=top>CNTER</td><td valign=top>PNAME</td><td>DATEADD</td>" +
                  "<td>THROTTLE</td><td>CONTACTADDR</td><td>ONWHAT</td><td>DOWHAT</td></tr>\n";

    String tablenames =
      "<tr><td valign=top>CNTER</td><td>DATEADD</td><td>THROTTLE</td><td>CONTACTADDR</td><td>ONWHAT</td><td>DOWHAT</td></tr>\n";

	// The listing itself is built and written by Utilities.showCurrent, which gets the caller, the
	// sort order and the header row.
	Utilities.showCurrent(whosthere, orderby, tableheader, tableheader, pw);
    return;
  }

  private void showCurrentEventOptions( Hashtable options, PrintWriter pw ) throws IOException {
          // -1 stays when "onwhat" is missing or not numeric, so then the radio is not checked.
          Integer which = -1;
          String markit = "";
          String selected = "";
          if ( options != null ) {
            try {
              which = Integer.parseInt(options.get("onwhat").toString());
              if ( which >= 0 )
                markit = "checked";
            }
            catch(NumberFormatException e) {}
          }
          pw.println("<td>");
          pw.println("<input type=radio " + markit + " id=notifyWhen name=notifyWhen value=predefined > Predefined Events<br>");
          pw.println("<select name=currentevents id=currentevents onChange='checkNotifyWhen(\"notifyWhen\"); return false;'>");
          // Options come out in Hashtable key order, which is not fixed, so the dropdown order can
          // vary.
          Enumeration en = Utilities.eventOptions.keys();
          while ( en.hasMoreElements() ) {
            String eventName = (String) en.nextElement();
            Integer eventVal = (Integer) Utilities.eventOptions.get(eventName);
            
            if ( eventVal.compareTo( which ) == 0 )
              selected = "selected";
            else
              selected = "";
            // Each option value has the form "number == name", for example "3 == Beam Off", and
            // the option whose number equals the stored "onwhat" is pre-selected.
            pw.println("<option " + selected + " value=\"" + eventVal + " == " +  eventName + "\">" + eventName );
          }
    
          pw.println("</select>");
          pw.println("</td>");
  }

  private void showFileContents(String which, PrintWriter pw) throws IOException {

    // After the first call for a name, the cached text is printed with one println instead of
    // reading the file again.
    if ( fileContents.containsKey(which)) {
      pw.println(fileContents.get(which));
      return;
    }
    String fname = Utilities.DIRPATH + "/" + which;
    StringBuffer savefile = new StringBuffer();
    try {
      String newline;
      BufferedReader br = new BufferedReader(new FileReader(fname));
      String line = new String();
      // Lines are echoed to the page as they are read and also appended to the buffer that is
      // cached below.
      while (( newline = br.readLine() ) != null) {
        pw.println(newline);
        savefile.append(newline);
      }
      br.close();
    }
    catch (FileNotFoundException e) {
      Utilities.logItAdmin("=== Couldn't find file '" + fname + "'");
    }
    fileContents.put(which, savefile.toString());
  }

  public void showUserContactInfo(Hashtable who, Hashtable contact_info, PrintWriter pw ) throws IOException {
    pw.println("<table border=0 width=100%>");
    pw.println("<tr><td align=left>");
    pw.println("Got information for ");
    pw.println(who.get("fname"));
    pw.println(" ");
    pw.println(who.get("lname"));
    pw.println("<input type=submit name=submitButton value=\"View Monitor\">");
    pw.println("</td><td align=right>");
    pw.println("</td></tr></table>");

    pw.println("<input type=hidden name=fnal_id value=\"" + who.get("fnal_id") + "\">");
    pw.println("<input type=hidden name=employee value=\"" + who.get("fname") + " " + who.get("lname") + "\">");
    pw.println("<input type=hidden name=email value=\"" + who.get("email") + "\">");
	// "contact_address" holds entries separated by " == "; with none, the method returns before
	// printing the contact action buttons.
	String contacts = (String)who.get("contact_address");
	if ( contacts == null) {
      pw.println("don't have any contact info for '" + who.get("email") + "'<br>");
      return;
    }
	String[] contact_list = contacts.split(" == ");
    int i;
	String checked = "checked";
   String cntr_id = "";
   // The contact whose id matches contact_info's "contact_id" has its checkbox pre-checked.
   if ( contact_info != null )
     cntr_id = contact_info.get("contact_id").toString();

    if ( contact_list.length > 0 ) {
		pw.println("<br><b>How would you like contacted?</b><br>");
		pw.println("<table cellpadding=5>");

		for ( i = 0; i < contact_list.length; i++ ) {
			pw.println("<tr><td>");
			// Each entry is comma-separated: field 0 is the contact id and field 2 is "label ===
			// flag"; for example "7,x,Home === 1" shows "Home" with the Allow Immediate note
			// because the flag is "1".
			String[] contact_array = contact_list[i].split(",");
	  String[] notes = contact_array[2].split(" === ");
	  String contstat = "";
        if ( contact_array[0].equals(cntr_id) ) {
           contstat = "checked";
        }
	  pw.print("<input "  + contstat + " type=checkbox name=contact_address value=\"" + contact_list[i] + "\">");
	  pw.print("</td><td>");
	  pw.print(notes[0]);
	  if ( notes[1].equals("1") ) {
	    pw.print("(<font size=-1>Allow Immediate</font>)");
	  }
	  pw.print("</td><td>");
	  // The notes box is pre-filled with the whole raw entry, not just its label.
	  pw.print("<input type=text name=notes value=\"" + contact_list[i] + "\">");
	  pw.println("</td></tr>");
	}
	}
	pw.println("<input type=submit name=submitButton value=\"Add a new contact\">");
	pw.println("<input type=submit name=submitButton onClick='return removePrompt();' value=\"Remove Selected Contact\"> <font size=-2>(This will not remove the default LAB e-mail address)</font>");
    pw.println("<input type=submit name=submitButton value=\"Update Selected Contact Info\">");
    pw.println("<br>");
    return;
  }

  private void showOneTimeImmediate(PrintWriter pw) throws IOException {
          pw.println("<td colspan=4>");
          pw.println("<input type=radio name=notifyWhen id=notifyWhenImmediate value=immediate>One Time Immediate<br>");
          pw.println("Message to be sent");
          pw.println("<textarea name=\"onetimetext\" onChange='checkNotifyWhen(\"notifyWhenImmediate\"); return false;' cols=60 rows=2 onKeyUp='limiter(255, \"onetimetext\", \"onetimetext_count\");'></textarea>");
          // The counter starts at 255, the same limit passed to the limiter script on key-up.
          pw.println("<input type=text size=3 name=onetimetext_count value=255 onKeyPress=\"return supressEnter(event)\">");
          pw.println("</td>");
  }

  private void showUserDefinedEvents( Hashtable options, PrintWriter pw ) throws IOException {
          String userwhen = "";
          String markit = "";
          if ( options != null ) {
            try {
              userwhen = options.get("onwhat").toString();
              // "onwhat" is kept and the radio checked only when DataEventFactory can parse it
              // into an event; a null result or any exception clears the box.
              if ( DataEventFactory.stringToEvent(userwhen) != null ) {	
                markit = "checked";
              }
              else {
                Utilities.logItAdmin( "IN show user = not this type - before empty '" + userwhen + "'") ;
                userwhen = "";
                Utilities.logItAdmin( "IN show user = not this type - after empty '" + userwhen + "'") ;
              }
            }
            catch(Exception e) {
                userwhen = "";
			}
          }
          pw.println("<td>");
          pw.println("<input " + markit + " onClick = 'window.open(\"/controls/monitor/dataevent/dataevent.html\", \"DataEvent\", \"menubar=no,location=no,resizable=yes,status=no,scrollbars=yes,height=650,width=600,dependent=yes\"); return true;' type=radio id=notifyWhenUser name=notifyWhen value=userDefined> User Specified Data Event<br>");
	  pw.println ( "<input onChange='checkNotifyWhen(\"notifyWhenUser\"); return false;' type=text id=userwhen name=userwhen size=20 value=\"" + userwhen + "\" onKeyPress=\"return supressEnter(event)\">");
          pw.println("<br><font size=-2>(Based on built value)</font>");
          pw.println("</td>");
  }

  public void showWhoForm(PrintWriter pw) throws IOException {

    // The first form posts the "whosthere" field, pre-filled with the lab mail domain, to the
    // configuration action path.
    pw.println("<form method=POST name=whoform action=\"" +  Utilities.ACTIONPATHCONFIG + "\">");
    pw.println("<table cellpadding=10 cellspacing=10 width=100% bgcolor=" + Utilities.FNALBLUE + ">");
    pw.println("<tr bgcolor=white><td>");
    pw.println("Configure Monitor Events for Whom: ") ;
    pw.println("<input type=text name=whosthere size=20 value=\"@lab.example\" onKeyPress=\"return supressEnter(event)\">");
    pw.println("<input type=submit name=submitButton value=\"Edit Monitor\">");
    pw.println("<input type=submit name=submitButton value=\"View/Edit Monitor\">");
    pw.println("</form>");

    // The second form sends the "View All Monitor" button that doPost checks for.
    pw.println("<form method=POST name=whoform action=\"" + Utilities.ACTIONPATH + "www\">");
    pw.println("<input type=submit name=submitButton value=\"View All Monitor\">");
    pw.println("</td></tr></table>");

    pw.println("</form>");
  }

  /**
   * Builds, in its constructor, a DAQ job that writes one setting to a named device, and starts
   * the job in run.
   */
  class SendUpdateMonitor extends Thread {

    DaqUser daqUser             = null;

    AcceleratorDevice          notifyDevice = null;
    AcceleratorDevicesItem     what         = null;
    DataEvent                  when         = null;
    DataSource                 from         = null;
    AcceleratorDisposition     to           = null;
    DaqJobControl              jcl          = null;

    DaqJob                     job          = null;

    int                        valToSend    = 0;

    SendUpdateMonitor( DaqUser daqUser, String devname, int trig ) {

      Utilities.logItAdmin(" --- Set up to send trigger val of " + trig + ", daquser is ");
   if ( daqUser != null )
     Utilities.logItAdmin(daqUser.toString());
   else
     Utilities.logItAdmin("+++++++ DaqUser is null +++++++ ");
		  
      this.valToSend     = trig;
      this.daqUser       = daqUser;

      // The trigger value is wrapped as a Double in the setting that the job sends to the device.
      notifyDevice = new AcceleratorDevice( devname,
                                            13,
                                            0,
                                            0,
                                            new SettingHolder(new Double(valToSend) ));

      what = new AcceleratorDevicesItem();

      what.addDevice(notifyDevice);

      // A once-immediate event, a user setting source and a disposition with settings enabled make
      // the job send the value a single time.
      when = new  OnceImmediateEvent();

      from = new  UserSettingSource();

      to   = new  AcceleratorDisposition();

      to.enableSettings(true);

      jcl  = new DaqJobControl(  null, null, null, true );

      // The job is only built here; it is started in run.
      job  = new DaqJob( from, to, what, when, this.daqUser, jcl );
   if ( job == null )
     Utilities.logItAdmin(" ++++++ job is null +++++++ ");
  }

    public void run() {
      // An alarm update outside the "_test" extension is started at once, with no delay and
      // without checking alreadySleeping.
      if ( valToSend == Utilities.ALARMUPDATE && Utilities.dbext != "_test" ) {

        try {
          job.start();
        }
        catch (Exception ex) {
		  System.out.println("In sendUpdateMonitor caught: " + ex);
       Utilities.logItAdmin("Caught trying to start job '" + ex.toString() + "'");
        }
        // The thread blocks until the job finishes, even if start threw.
        job.waitForCompletion();
		  return;
      }
      // A non-alarm update that arrives while another thread is waiting is dropped, so updates
      // within one wait collapse into the job of the waiting thread.
      if ( alreadySleeping )
        return;

      try {
        alreadySleeping = true;
        // The wait is 300000 ms, which is five minutes, before the job is started.
        this.sleep(300000);
        job.start();
      }
      catch (Exception ex) {
		  System.out.println("In sendUpdateMonitor caught: " + ex);
       Utilities.logItAdmin("Caught trying to start job '" + ex.toString() + "'");
      }
      finally {
        // Clearing the flag in finally lets later updates wait again even if the sleep or the
        // start fails.
        alreadySleeping = false;
      }
      job.waitForCompletion();
    }

  }

}
