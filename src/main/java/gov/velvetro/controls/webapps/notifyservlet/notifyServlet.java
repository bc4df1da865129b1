/*
 * Serves an HTML status page built from template files in which comment markers are replaced by
 * device readings, clock-event timing rows, state values, the current date and two message texts
 * read from configured URLs. init reads the init parameters and parses an XML configuration into
 * one display description per mode. It also registers clock and state events on a shared event
 * item and starts a listener whose state value picks the display mode and restarts the one-second
 * device-reading job. Clock and state callbacks arrive through update and change static maps that
 * doGet reads when rendering a page.
 */
package gov.velvetro.controls.webapps.notifyservlet;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;


/**
 * This class has a notify servlet for accelerator personnel.
 * It gathers device readings, clock events, states and messages,
 * and formats them on the web for easy perusal.
 *
 */

public class notifyServlet extends HttpServlet implements java.io.Serializable, DataEventObserver, AcnetErrorCallback {
	// Variables specific to getting page ready to return to browser
	static final String tagbegin = "<!--";
	/**
	 * Together with tagbegin this forms the <!--name--> markers that templates carry; a marker
	 * with no matching value stays an HTML comment and so is not shown.
	 */
	static final String tagend = "-->";
	static final String HTMLSPACE = "&nbsp;";
	static final String TABLETICK = "|";
	/**
	 * Milliseconds; init uses it as the period of the delta time event that drives the display
	 * job.
	 */
	static final int ONESECOND = 1000;
	static final int VALIDLENGTH = ONESECOND * 2;
	/**
	 * Appended to a device name to form the map key of a method 13 or method 4 reading, so one
	 * device can be listed in several forms without the keys colliding, and a template can name
	 * each one, e.g. <!--g:sctime_set-->.
	 */
	static final String SETTINGIND = "_set";
	static final String STATUSIND = "_status";

	/**
	 * Defaults for paths and URLs; getInitVars replaces each one whose init parameter is present,
	 * and the static value is then shared by every request.
	 */
	static String URLOF = "/notifyservlet/www";
	static String HTTP_SOURCE = "http://www.notify.example";
	static String DOCROOT = "/var/apache/htdocs";
	static String NOTIFYSERVLETPATH = "/notify/notifyservlet";
	static String NOTIFYCOMBINEDPATH = "/notify/combined";

	static String COMBINEDURL = "http://www.notify.example/notify/combined";
	static String SPECIALURL  = "http://www.notify.example/notify/special";

	/**
	 * Both texts are rewritten by readMessages at startup and on each mode change, and printBottom
	 * prints them HTML-escaped on every non-outside page.
	 */
	static String messagetext = "";
	static String specialtext = "";

	/**
	 * Used by getSuperCycle whenever the cycle-length read reports an error status or returns no
	 * value.
	 */
	final static long SCLENDEFAULT = 80;
	/**
	 * Set from the clockState element of the configuration and compared in update with the
	 * trimmed, lower-cased name of each state event.
	 */
	String clockstatename = "";
	int currentSupercycleLen = 0;

	// Other fields
	final static int STUDIES = 5;
	final static int INITING = -1;
	/**
	 * Starts at a value no mode uses, so the first updateDisplayMode call is never skipped by its
	 * equal-mode check.
	 */
	static int displayMode = -99;
	final static int OUTSIDEDISPLAY = 99;

	/**
	 * A device entry containing commas must split into exactly MAXDEVICEDECLENGTH+1 = 4 parts: the
	 * name plus three numbers.
	 */
	private static final int MAXDEVICEDECLENGTH = 3;

	/**
	 * Parts of the repeating display job assembled by startJob; what is replaced by the current
	 * mode's device list before each start.
	 */
	static DaqJob job = null;
	static DaqUser user = null;

	static AcceleratorDevicesItem what = null;
	static DataEvent when = null;
	static DataSource from = null;
	static MonitorChangeDisposition to = null;
	static DaqJobControl jcl = null;

	/**
	 * Replaced by the daename element of the configuration, then passed to the DaqUser built in
	 * init.
	 */
	static String daeusername = "notifyuser";

	ModeListener modeListen = null;

	// Data structures for the clock events
	static HashMap clockEventRows = new HashMap();

	// the states information
	static HashMap states = new HashMap();

	static notifyServlet instance = null;

	/**
	 * Maps each configured state value (as an Integer) to its DisplayInfoObj; filled by
	 * buildDisplayInfo and read by updateDisplayMode and putDisplayValues.
	 */
	HashMap displayModeInformation = new HashMap();

	static Pattern patcomma	= Pattern.compile(",");
	static Pattern patclocktable = Pattern.compile(tagbegin+"clocktable"+tagend);
	/**
	 * Matches a number, whitespace, optional dashes and a second number, e.g. "57 -3" gives groups
	 * "57", "-" and "3"; putDisplayObject turns such values into error links.
	 */
	static Pattern errorFind	= Pattern.compile("(\\d+)\\s+(-*)(\\d+)");
	static Pattern datepat = Pattern.compile(tagbegin+"date"+tagend);
	static Pattern slashpat = Pattern.compile("/");

	/**
	 * currentdio is the description of the current mode, set by updateDisplayMode; clockstateedi
	 * is created in init before the configuration is read, because getDisplayInfo registers events
	 * on it.
	 */
	static DisplayInfoObj currentdio = null;
	static EventDataItem currentedi = null;
	static EventDataItem clockstateedi = null;

	/**
	 * Only logs the source; the error number is not used.
	 */
	public void acnetError(Object whoItIsFrom, int whatErrorIsIt) {
		System.out.println("IN acneterror on StatesPanel: "+whoItIsFrom.toString());
	}

	/**
	 * Turns one display element of the configuration into a DisplayInfoObj keyed by its
	 * statevalue, with the template file name and the devices to read. It returns false, storing
	 * nothing, when statevalue is not an integer. Each devicelist entry is either a plain device
	 * name or "device,method,retries,tries". Accepted devices go both into a map keyed for
	 * template substitution and into the AcceleratorDevicesItem the job reads. A later display
	 * with the same statevalue replaces an earlier one.
	 */
	public boolean buildDisplayInfo(Element inStates) {
		org.jdom.Element curr = null;
		Integer statevalue = null;

		try {
			curr = inStates.getChild("statevalue");
			statevalue = new Integer(curr.getText());
		}
		catch (NumberFormatException nfe) {
			System.out.println("Caught getting state value");
			nfe.printStackTrace();
			return false;
		}

		String statename = inStates.getChild("statename").getText();
		String tfile = inStates.getChild("tmplatefile").getText();

		HashMap items = new HashMap();
		what = new AcceleratorDevicesItem();

		List devlist = inStates.getChild("devicelist").getChildren();

		Iterator iterthree = devlist.iterator();
		while (iterthree.hasNext()) {
			Element device = (Element)iterthree.next();
			String currentitem = device.getText();
			DeviceItem currentdev = null;
			// an entry is either a device name or 'device,method,retries,tries'
			if (currentitem.indexOf(",") != -1) {
				// Pattern.split drops trailing empty strings, so an entry like "X," yields one
				// part; it is then stored under the whole entry text, comma included.
				Vector everything = splitit(patcomma,currentitem);
				if (everything.size() == 1) {
					currentdev = new DeviceItem(currentitem,"");
					items.put(currentitem,currentdev);
				}
				else if (everything.size() != MAXDEVICEDECLENGTH+1) {
					System.out.println("Can't use '"+currentitem+"");
					continue;
				}
				else {
					String device1 = (String)everything.get(0);
					int method = Integer.parseInt((String)everything.get(1));
					// Method codes other than 12, 13 and 4 fall back to 12.
					if (method != 12 && method != 13 && method != 4) {
						method = 12;
					}
					int retries = 2;;
					int tries = 1;
					// If either number fails to parse, both fall back to the defaults: "D,13,x,0"
					// ends up with retries 2 and tries 1, even though tries itself was valid.
					try {
						retries = Integer.parseInt((String)everything.get(2));
						tries = Integer.parseInt((String)everything.get(3));
					} catch (NumberFormatException nfe) {
						System.out.println("Parameter of wrong type - need int '"+device1+"'");
						retries = 2;
						tries = 1;
					}
					// tries is kept only as 0 or 1; any other value, e.g. 3, becomes 1.
					if (!(tries == 0 || tries == 1)) {
						tries = 1;
					}
					// The key depends on the method: "g:sctime" read with method 13 is stored as
					// "g:sctime_set", with method 4 as "g:sctime_status", otherwise under the bare
					// name. putDisplayObject looks up exactly "g:sctime" and "g:sctime_set" for
					// its tick row.
					if (method == 13) {
						currentdev = new DeviceItem(device1,method,retries,tries);
						items.put(device1+SETTINGIND,currentdev);
					}
					else if (method == 4) {
						currentdev = new DeviceItem(device1,method,retries,tries);
						items.put(device1+STATUSIND,currentdev);
					}
					else {
						currentdev = new DeviceItem(device1,method,retries,tries);
						items.put(device1,currentdev);
					}
				}
			}
			else {
				// plain device name with no read parameters
				currentdev = new DeviceItem(currentitem,"");
				items.put(currentitem,currentdev);
			}
			// The same DeviceItem object is held by the map and by the job's device list, so
			// whatever the job stores in it is what template substitution later reads.
			what.addDevice(currentdev);
		}

		DisplayInfoObj currentone = new DisplayInfoObj(statevalue.intValue(),statename,tfile,items,what);
		displayModeInformation.put(statevalue,currentone);

		return true;
	}


	/**
	 * Stops the display job first, then the clock and state observation, then the mode listener,
	 * before the container's own destroy.
	 */
	public void destroy() {
		stopJob();
		System.out.println("After stopjob");
		if (clockstateedi != null)
			clockstateedi.stopObserving();
		System.out.println("After clockstatedi stop");
		if (modeListen != null)
			modeListen.stop();
		System.out.println("After modelisten stop");
		super.destroy();
	}

	// reads the super cycle length; a changed length is not acted on
	public void doStateEvent() {
		// getSuperCycle does a blocking one-shot device read, so this call waits for that read to
		// finish.
		long newsclen = getSuperCycle();
		if (newsclen != currentSupercycleLen) {
		}
	}

	/**
	 * Puts one clock event into its row. The row is a list of cell strings indexed by time slot
	 * within the supercycle, and whichind is the slot computed in update. The cell text is the
	 * second character of the row name in upper case, or the whole name if it has one character:
	 * row "1d" shows "D", row "8" shows "8". Cells between the previous event and this one are
	 * blanked, so events edited out of the cycle do not linger. A negative slot is logged and
	 * leaves the row untouched.
	 */
	public void fillRow(ClockRowInfo cri, int whichind, String rowname) {
		ArrayList whichrow = cri.clockRowList;

		if (whichrow == null)
			return;

		String whichstring = rowname;;
		if (rowname.length() > 1) {
			whichstring = rowname.substring(1, 2);
		}

		// When a supercycle reset is pending, the previous index belongs to the old cycle, so
		// blanking starts from slot 0 instead.
		int lastupindex = cri.currentInd;
		int therowsize = whichrow.size();

		// really if we have a new supercycle, the current index we find
		// should be less than last index
		if (cri.haveNewSuperCycle) {
			lastupindex = -1;
			cri.haveNewSuperCycle = false;
		}

		int endIndex = therowsize - 1;
		if (whichind < 0) {
			System.out.println("Can't do anything with value of '"+whichind+"'");
			return;
		}

		// The row grows to fit. Example: size 5, last index 1, slot 7: cells 2 to 4 are blanked,
		// cells 5 to 7 are added as spaces, and then cell 7 gets the letter, leaving size 8.
		if (endIndex < whichind) {
			// blank out the rest of the row, then grow it up to the actual index
			for (int i = (lastupindex+1); i <= endIndex; i++) {
				whichrow.set(i,HTMLSPACE);
			}
			for (int i = therowsize; i <= whichind; i++) {
				whichrow.add(i,HTMLSPACE);
			}
			// now fill in the value
			if (whichrow.size() == 0 && whichind == 0)
				whichrow.add(0,whichstring.toUpperCase());
			else
				whichrow.set(whichind,whichstring.toUpperCase());

		}
		else {
			// need to make sure we blank out any intermediate values that hadn't been
			// set due to editing out events
			for (int i = (lastupindex+1); i < whichind; i++) {
				// Example: size 10, last index 2, slot 6: cells 3 to 5 are blanked and cell 6 gets
				// the letter.
				whichrow.set(i,HTMLSPACE);
			}
			whichrow.set(whichind,whichstring.toUpperCase());
		}

		// currentInd is the cell putDisplayObject highlights and the slot checkForOld compares
		// against; haveEvents lets checkForOld blank the row later.
		cri.currentInd = whichind;
		cri.haveEvents = true;
	}

	public String formatDate() {
		// A new formatter is made on each call, so no formatter state is shared between request
		// threads; the server's default time zone and locale apply.
		SimpleDateFormat formatter = new SimpleDateFormat ("MMM dd yyyy-HH:mm:ss");
		StringBuffer whattoreturn = new StringBuffer();
		Date current = new Date();
		whattoreturn.append(formatter.format(current));
		return whattoreturn.toString();
	}


	/**
	 * Parses notifyservlet.xml under DOCROOT and NOTIFYSERVLETPATH, which must already be set by
	 * getInitVars. It registers the clock-state event, each clock event and each state device on
	 * clockstateedi, which must already exist. It creates one ClockRowInfo or StateItem for each,
	 * then builds one display per display element. A parse failure is logged and returns early,
	 * leaving the maps empty and the defaults in place.
	 */
	public void getDisplayInfo() {

		Document docinfo = null;
		SAXBuilder parser = new SAXBuilder();
		// external entities are not resolved from the configuration file
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		File configFile = new File(DOCROOT+"/"+
											NOTIFYSERVLETPATH+"/notifyservlet.xml");


		if (configFile == null) {
			System.out.println("I may need to assign some defaults somewhere");
			return;
		}

		try {
			docinfo = parser.build(configFile);
		} catch (org.jdom.JDOMException | java.io.IOException jde) {
			System.out.println("Caught building doc info");
			jde.printStackTrace();
		}
		if (docinfo == null) {
			System.out.println("docinfo is null");
			return;
		}

  	Element rootElement = docinfo.getRootElement();
		if (rootElement == null) {
			System.out.println("rootElement is null");
			return;
		}

		// what is the DAE username we are able to use at the moment
		String daeinfo = rootElement.getChild("daename").getText();
		if (daeinfo != null)
			daeusername = daeinfo;

		// The clock-state event is registered with this servlet as observer and error callback, so
		// its readings arrive in update.
		clockstatename = rootElement.getChild("clockState").getText();
		StateEvent tmp = new StateEvent(clockstatename,(byte)(4));
		clockstateedi.add(tmp,this,this,this);

		Element curr = null;
		// need to add the events
		List clock = rootElement.getChild("clockevents").getChildren();
		Iterator tmpiter1 = clock.iterator();
		while (tmpiter1.hasNext()) {
			curr = (Element)tmpiter1.next();
			String currentEvent = curr.getText();
        // Each entry is parsed as hex, so "1d" registers event 29. The row stays keyed by the raw
        // text, and update looks rows up with Integer.toHexString, which is lower case without
        // leading zeros. So "1D" or "01d" in the configuration registers the event but never fills
        // its row.
        ClockEvent ce = new ClockEvent(Integer.parseInt(currentEvent,16));
			clockstateedi.add(ce,this);
			// need to initialize the x-axis for each clock time
			clockEventRows.put(currentEvent,new ClockRowInfo(currentEvent));
		}

		Element states = null;

		// need to add the state devices to watch
		List stateslist = rootElement.getChild("statelist").getChildren();

		// The local Element named states hides the static map, which is why the map is reached as
		// this.states below. update looks states up by trimmed lower-case device name, so only
		// names written that way in the configuration get values.
		Iterator ioi = stateslist.iterator();
		while (ioi.hasNext()) {
			states = (Element)ioi.next();

			String stateinfo = states.getText();
			StateEvent a = new StateEvent(stateinfo,(byte)(4));

			StateItem stmp = new StateItem(stateinfo);
			this.states.put(stateinfo,stmp);
			clockstateedi.add(a,this,this,this);
		}

		// get the display(s) information
		Element display = null;
		List dlist = rootElement.getChild("displays").getChildren();
		Iterator iterfour = dlist.iterator();
		while (iterfour.hasNext()) {
			display = (Element)iterfour.next();
			// The boolean result is ignored; a display with a non-integer statevalue is simply
			// absent from displayModeInformation.
			buildDisplayInfo(display);
		}
	}

	/**
	 * Each of the seven init parameters overrides its static default only when it is present.
	 */
	private void getInitVars(ServletConfig config) {
		if (config.getInitParameter("urlof" ) != null) {
			URLOF = config.getInitParameter("urlof" );
		}
		if (config.getInitParameter("http_source" ) != null) {
			HTTP_SOURCE = config.getInitParameter("http_source" );
		}
		if (config.getInitParameter("docroot" ) != null) {
			DOCROOT = config.getInitParameter("docroot" );
		}
		if (config.getInitParameter("notifyservletpath" ) != null) {
			NOTIFYSERVLETPATH = config.getInitParameter("notifyservletpath" );
		}
		if (config.getInitParameter("notifycombinedpath" ) != null) {
			NOTIFYCOMBINEDPATH = config.getInitParameter("notifycombinedpath" );
		}
		if (config.getInitParameter("combinedurl" ) != null) {
			COMBINEDURL = config.getInitParameter("combinedurl" );
		}
		if (config.getInitParameter("specialurl" ) != null) {
			SPECIALURL = config.getInitParameter("specialurl" );
		}
	}

	/**
	 * Reads the cycle length with method 13 through a blocking one-shot job. It falls back to
	 * SCLENDEFAULT when the read reports a non-zero status or returns no value. A value such as
	 * "120.0" is parsed as a double and truncated to 120.
	 */
	private long getSuperCycle() {
		// read the super cycle length setting
		long supercyclen = 0;
		DeviceItem sclen = readDevice("G:SCTIME", (byte)(13));
		if (sclen.deviceStatus != 0) {
				System.out.println("return on G:SCTIME setting is in error.  Setting to default of "+SCLENDEFAULT);
				supercyclen = SCLENDEFAULT;
		}
		else if (sclen == null || sclen.deviceValue == null) {
				System.out.println("return on G:SCTIME setting is null.  Setting to default of "+SCLENDEFAULT);
				supercyclen = SCLENDEFAULT;
		}
		else
			supercyclen = Double.valueOf(sclen.deviceValue).longValue();
		return supercyclen;
	}

	/**
	 * Templates are resolved relative to DOCROOT and NOTIFYSERVLETPATH, using the file name from
	 * the display's tmplatefile element.
	 */
	public String getTmplateHTML(DisplayInfoObj dio, PrintWriter out) throws IOException {
		String filename = DOCROOT+"/"+NOTIFYSERVLETPATH+"/"+dio.tmplate;
		return getTmplateFile(filename,out);
	}

	/**
	 * Returns the whole file with a newline before each line, so the text starts with "\n". If the
	 * file is missing or cannot be read, it writes a message into the page and returns null;
	 * callers must stop on null.
	 */
	public String getTmplateFile(String filename, PrintWriter out) throws IOException {
		String inputline = null;
		StringBuffer filetoreturn = new StringBuffer();

		BufferedReader tmpfile = null;
		try {
    		tmpfile = new BufferedReader(new FileReader(filename));
		} catch (FileNotFoundException e) {
			out.println("Couldn't find template file for '"+DOCROOT+"/"+NOTIFYSERVLETPATH+"/"+filename+"'");
			return null;
		}
		try {
			while ((inputline = tmpfile.readLine()) != null) {
				filetoreturn.append("\n").append(inputline);
			}
			tmpfile.close();
		} catch (IOException ioe) {
			out.println("Couldn't ready file '"+filename+"' "+ioe.toString());
			return null;
		}
		return (filetoreturn.toString());
	}

	/**
	 * Order matters here. Init variables come first because getDisplayInfo builds its path from
	 * them. clockstateedi must exist before getDisplayInfo registers events on it. The
	 * configuration must be parsed before updateDisplayMode looks up mode STUDIES, and observation
	 * starts only after clock events 0 and 2 are added. If mode 5 is not configured, no display
	 * job runs until the mode listener reports a configured state.
	 */
	public void init (ServletConfig config) throws ServletException {
		instance = this;
		getInitVars(config);
		clockstateedi = new EventDataItem();
		getDisplayInfo();

		OnceImmediateEvent s = new OnceImmediateEvent();
		s.addObserver(new CheckSuperCycle());

		// Create a daq user for this servlet
		DaqUser userNameBuilder = new DaqUser("NotifyServlet",daeusername);
    	user = DaqUser.get();
    
		// Create the device list.
		what = new AcceleratorDevicesItem();
    
		// Create a delta time event with a period of one second
		when = new DeltaTimeEvent(ONESECOND);
    
		// Create an AcceleratorSource
		from = new AcceleratorSource();
    
		// Create a MonitorChangeDisposition
		to = new MonitorChangeDisposition();
    
		// Create the job's control specification
		jcl = new DaqJobControl(null, null, null, true);

		// displayMode starts at -99, so this call always gets past the equal-mode check.
		updateDisplayMode(STUDIES);

		// read the special and combined messages
		readMessages();

		clockstateedi.add(new ClockEvent(0),this); // super cycle reset
		clockstateedi.add(new ClockEvent(2),this); // checks rows for stale events
		clockstateedi.startObserving(new AcceleratorSource(),0);

		modeListen = new ModeListener();
		modeListen.start();
	}

	/**
	 * Reads four query parameters. project keeps only "HD" or "outside" and otherwise becomes
	 * empty. infolinks is top, bottom or none, defaulting to top. refresh defaults to off, and
	 * display is a mode number. The page is then written as top, display body and bottom.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		String project = "";
		String refresh = null;
		String rawrefresh = "10"; // how long to wait before refreshing
		String infolinks = null;
		int displaynum = -1;
		String pathInfo = request.getQueryString();
		// A missing query, or one with no key=value pair, is replaced so parseQueryString still
		// gets a pair and project becomes empty.
		if (pathInfo == null || pathInfo.compareTo("") == 0 || pathInfo.indexOf('=') == -1)
		{
			pathInfo = "project=";
		}
		Hashtable args = HttpUtils.parseQueryString(pathInfo);
		
		if (args.containsKey("project")) {
			String tmp[] = (String[])args.get("project");
			project = tmp[0];
		}
		if (project.equals("outside"))
			project = "outside";

		// HD pages reload every 2 seconds and all others every 10 seconds, but only when refresh
		// is not "off".
		if (project.equals("HD"))
			rawrefresh = "2";
		if (!project.equals("HD") && !project.equals("outside"))
			project = "";

		if (args.containsKey("infolinks")) {
			String tmp[] = (String[])args.get("infolinks");
			infolinks = tmp[0];
		}


		if (infolinks == null)
			infolinks = "top";

		// top and bottom are matched ignoring case but none only exactly, so "None" becomes top.
		if (!infolinks.equalsIgnoreCase("top") && !infolinks.equalsIgnoreCase("bottom") && !infolinks.equals("none")) {
			infolinks = "top";
		}

		if (args.containsKey("refresh")) {
			String tmp[] = (String[])args.get("refresh");
			refresh = tmp[0];
		}

		if (refresh == null)
			refresh = "off";

		String nextrefresh = "on";
		String netherrefresh = "";

		// decide if I need to refresh or not...
		if (refresh.equals("off"))
			netherrefresh = "";
		else {
			// issue the http stuff
			netherrefresh = "<meta http-equiv=\"Refresh\" content=\""+rawrefresh+";url="+HTTP_SOURCE+URLOF+"?project="+project+"&refresh=on&infolinks="+infolinks+"\">\n";
			// nextrefresh is the word shown on the toggle link. With ?project=HD&refresh=on the
			// meta tag reloads every 2 seconds with refresh=on, and the link reads "Turn
			// refreshing off".
			nextrefresh = "off";
		}

		if (args.containsKey("display")) {
			String tmp[] = (String[])args.get("display");
			// A display number asks for that mode's layout regardless of the current mode;
			// putDisplayValues rejects numbers outside 1 to 6.
			displaynum = Integer.parseInt(tmp[0]);
		}

		// ok, do something now.
		response.setContentType("text/html");
		PrintWriter toout  = response.getWriter();

	  	// stuff above before main text
		printTop(project,netherrefresh,nextrefresh,infolinks,toout);

		// should I do a special display?
		if (displaynum != -1)
			putDisplayValues(displaynum,project,toout);
		else // just the current one
			putDisplayValues(project,toout);

		// stuff below after main text
		printBottom(project,netherrefresh,nextrefresh,infolinks,toout);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
	    throws ServletException, IOException {
		doGet(request,response);
	}

	/**
	 * Returns the servlet most recently initialised, as stored in the static field by init.
	 */
	public notifyServlet sharedInstance() {
		return instance;
	}

	public void presentError(String whattosay) {
		System.out.println(whattosay);
	}

	/**
	 * Writes the special text in red, then the message text, both escaped so markup characters in
	 * them show as text. When infolinks is bottom, it adds the info file and the two link cells.
	 * Last come bottom_<project>.html and the closing tags. Outside pages get only the bottom
	 * file.
	 */
	public void printBottom(String project, String netherrefresh,String refresh,String infolinks, PrintWriter toout) throws IOException {

		if (!project.equals("outside")) {
			// put in messages - error messages or other messages
			toout.println("<p><font color=red><pre>");
			toout.println(StringEscapeUtils.escapeHtml4(specialtext));
			toout.println("</pre></font>");

			toout.println("<p><pre>");
			toout.println(StringEscapeUtils.escapeHtml4(messagetext));
			toout.println("</pre>");

			if (infolinks.equals("bottom")) {
				toout.println("<p>");
				putFile(DOCROOT+"/"+
													NOTIFYSERVLETPATH+"/info.html",toout);
				toout.println("<table class=\"noframe\" border=0 width=100%>");
				toout.println("<tr>");
				toout.println("<td align=left>");
				toout.println("<a href=\""+HTTP_SOURCE+URLOF+"?project="+project+"&refresh="+refresh+"&infolinks="+infolinks);
				toout.println("\">Turn refreshing "+refresh+"</a>");
				toout.println("</td>");

				// refresh here is the toggle word, so its opposite is the current refresh state;
				// moving the links keeps that state. Example: refreshing on gives the word "off",
				// and nextstate is "on".
				String nextstate = "off";
				if (refresh.equals("off"))
					nextstate = "on";

				toout.println("<td class=\"align_right\">");
				toout.println("<a href=\""+HTTP_SOURCE+URLOF+"?project="+project+"&refresh="+nextstate+"&infolinks=top\">");
				toout.println("Move links to top</a>");
				toout.println("</td>");

				toout.println("</tr></table>");
			}
		}

		// With an empty project the file read is bottom_.html.
		putFile(DOCROOT+NOTIFYSERVLETPATH+"/bottom_"+project+".html",toout);
		toout.println("</body>\n</html>");
	}

	/**
	 * Writes the head, the optional refresh meta tag and top_<project>.html. Unless the project is
	 * outside, it adds the info file and the refresh and move-to-bottom links when infolinks is
	 * top; the mirror of printBottom's link block.
	 */
	public void printTop(String project, String netherrefresh,String refresh,String infolinks, PrintWriter toout) throws IOException {
		// put in top - webpage designer info here etc...
		toout.println("<html><head>");
		toout.println("<title>Accelerator Division Notification</title>");
		toout.println("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">");
		toout.println("</head>");

		// add html refresh here if needed
		toout.println(netherrefresh);

		putFile(DOCROOT+"/"+
											NOTIFYSERVLETPATH+"/top_"+project+".html",toout);

		if (!project.equals("outside") && infolinks.equals("top")) {
			putFile(DOCROOT+"/"+
													NOTIFYSERVLETPATH+"/info.html",toout);

			toout.println("<table class=\"noframe\" border=0 width=100%>");
			toout.println("<tr>");
			toout.println("<td align=left>");
			toout.println("<a href=\""+HTTP_SOURCE+URLOF+"?project="+project+"&refresh="+refresh+"&infolinks="+infolinks);
			toout.println("\">Turn refreshing "+refresh+"</a>");
			toout.println("</td>");

			String nextstate = "off";
			if (refresh.equals("off"))
				nextstate = "on";

			toout.println("<td class=\"align_right\">");
			toout.println("<a href=\""+HTTP_SOURCE+URLOF+"?project="+project+"&refresh="+nextstate+"&infolinks=bottom\">");
			toout.println("Move links to bottom</a>");
			toout.println("</td>");

			toout.println("</tr></table>");
		}
		toout.println("<p>");
	}


	// This routine is where the "state" of the accelerator gets put on the web
	// page - this is what's returned to the browser, essentially.
	public void putDisplayObject(DisplayInfoObj dio, String project, PrintWriter toout) throws IOException {
		if (toout == null) {
			System.out.println("Don't have an output stream");
			return;
		}
		else if (dio == null) {
			toout.println("Don't know what to display - mode is '"+displayMode+"'");
			return;
		}

		int superCycleNum = 0;

		// first get the template file
		String tmplatex = null;
		if (project.equals("outside"))
			tmplatex = getTmplateFile(DOCROOT+"/"+NOTIFYSERVLETPATH+"/outsidedata.html",toout);
		else
			tmplatex = getTmplateHTML(dio,toout);
		if (tmplatex == null)
			return;

		StringBuffer tablevalues = new StringBuffer();
		long currentInd = 0;

		StringBuffer toreturn = new StringBuffer();

		tablevalues.append("<table border=1>");
		// g:sctime gives the current position and g:sctime_set the cycle length. Example: "3.0"
		// and "8" give three blank cells, the tick in cell 3, then blank cells 4 to 7, eight cells
		// in all.
		DeviceItem dreturn = (DeviceItem)dio.devices.get("g:sctime");
		DeviceItem dreturn1 = (DeviceItem)dio.devices.get("g:sctime"+SETTINGIND);

		// A missing reading, or one still "na", leaves out the tick row, and superCycleNum stays
		// 0, so no row is trimmed below.
		if (dreturn == null || dreturn1 == null) {
			System.out.println("don't have values for g:sctime");
		}
		else if (dreturn.deviceValue.equals("na") || dreturn1.deviceValue.equals("na")) {
			// do nothing currently
		}
		else {
			toreturn.append("<tr>");

			// On a parse failure currentInd stays 0 and the tick is drawn in the first cell.
			try {
				int tmpposition = Double.valueOf(dreturn.deviceValue).intValue();
				currentInd = tmpposition;
			} catch (NumberFormatException nfe) {
				System.out.println("Caught number format");
				nfe.printStackTrace();
			} catch (NullPointerException npe) {
				System.out.println("Caught null");
				npe.printStackTrace();
			}
			for (int i = 0; i < currentInd; i++)
				toreturn.append("<td>"+HTMLSPACE+"</td>");

			toreturn.append("<td>"+TABLETICK+"</td>");

			try {
				int sltmp = Double.valueOf(dreturn1.deviceValue).intValue();
				superCycleNum = sltmp;
			} catch (NumberFormatException nfe) {
				System.out.println("Caught number format");
				nfe.printStackTrace();
			} catch (NullPointerException npe) {
				System.out.println("Caught null");
				npe.printStackTrace();
			}
			for (int i = (int)currentInd+1; i < superCycleNum; i++)
				toreturn.append("<td>"+HTMLSPACE+"</td>");

			toreturn.append("</tr>\n");
		}

		if (toreturn.length() != 0)
			tablevalues.append(toreturn);

		// HashMap order decides the row order, so rows are not sorted by event. Each row is first
		// trimmed to the cycle length; empty rows are skipped, and the cell of the row's latest
		// event gets a highlighted background.
		Iterator crii = clockEventRows.keySet().iterator();
		while (crii.hasNext()) {
			String currentClockTime = (String)crii.next();
			ClockRowInfo currentCRI = (ClockRowInfo)clockEventRows.get(currentClockTime);
			ArrayList currentRow = null;
			currentCRI.checkArraySize(superCycleNum);
			currentRow = currentCRI.clockRowList;
			if (currentRow.size() == 0) {
				continue;
			}
			// The tick row was copied into tablevalues when appended, so the buffer can be cleared
			// and reused for each row.
			toreturn.setLength(0);
			toreturn.append("<tr>");
			for (int i = 0; i < currentRow.size(); i++) {
				String addition = "";
				if (i == currentCRI.currentInd) {
   				addition = "<td bgcolor=\"DFE9FF\">"+((String)currentRow.get(i))+"</td>";
				}
				else {
					addition = "<td>"+((String)currentRow.get(i))+"</td>";
				}
				toreturn.append(addition);
			}
			toreturn.append("</tr>\n");
			tablevalues.append(toreturn);
		}
		tablevalues.append("</table>");
		// need to substitute the tablevalues into the template
		Matcher mathit = patclocktable.matcher(tmplatex);

		String nowittablevalues = mathit.replaceAll(tablevalues.toString());


		Iterator dioit = dio.devices.keySet().iterator();
		while (dioit.hasNext()) {
			String currentkey = (String)dioit.next();
			// escape brackets so the device name can be used in a pattern
			String substituted = currentkey;
			// Keys like "x[2]" become "x\[2\]" so the marker pattern matches the literal brackets.
			substituted = substituted.replaceAll("\\[","\\\\[");
			substituted = substituted.replaceAll("\\]","\\\\]");
			DeviceItem currentitem = (DeviceItem)dio.devices.get(currentkey);
			// if I have an error code, make it a link so one
			// can get an error string
			Matcher tomatch =  errorFind.matcher(currentitem.deviceValue);
			// A value of "57 -3" becomes a link whose text is "57 -3" and whose query ends in
			// "57+-3"; values without that pattern pass through unchanged.
			String whatval = tomatch.replaceAll("<a href=\"http://www.notify.example/scripts/acnet_error?$1+$2$3\">$1 $2$3<\\/a>");

			Pattern forreplacement = Pattern.compile(tagbegin+substituted+tagend);
			Matcher mymatcher =  forreplacement.matcher(nowittablevalues);
			nowittablevalues = mymatcher.replaceAll(whatval);

			forreplacement = Pattern.compile(tagbegin+substituted+"_units"+tagend);
			whatval = currentitem.deviceUnits;
			// outside temperature also gets shown in Celsius
			if (currentkey.indexOf("outtmp") >= 0 || currentkey.indexOf("OUTTMP") >= 0) {
				try {
					// Example: 50 gives (50 - 32) * 5 / 9 = 10, so " (10... C)", shortened by
					// chopString, is appended to the units. A non-numeric value is caught and
					// leaves the units text alone.
					Double startval = Double.valueOf(currentitem.deviceValue);
					double subone = startval.doubleValue() - 32;
					subone = subone * 5 / 9;;
					String outTmp = currentitem.chopString(String.valueOf(subone));
					whatval += " ("+outTmp;
					whatval += " C";
					whatval += ")";
				} catch (Exception e) {
					System.out.println("Couldn't convert  '"+currentitem.deviceValue+"'\n");
				}
			}
			mymatcher =  forreplacement.matcher(nowittablevalues);
			nowittablevalues = mymatcher.replaceAll(whatval);

		}

		// now the date
		Pattern forreplacement = datepat;
		// Every <!--date--> marker receives the time at which the page is built.
		Matcher mymatcher =  forreplacement.matcher(nowittablevalues);
		nowittablevalues = mymatcher.replaceAll(formatDate());

		// now any present state information
		Iterator stateit = states.keySet().iterator();
		while (stateit.hasNext()) {
			String currentstateval = (String)stateit.next();
			StateItem currentsi = (StateItem)states.get(currentstateval);
			// stateValue stays null until the first event for that state, so its marker stays
			// hidden until then. updateTime starts empty, so the _time marker is blanked until a
			// non-initial reading arrives.
			if (currentsi.stateValue != null) {
				Pattern forreplacement1 = Pattern.compile(tagbegin+currentstateval+tagend);
				Matcher mymatcher1 =  forreplacement1.matcher(nowittablevalues);
				nowittablevalues = mymatcher1.replaceAll(currentsi.stateValue.toString());
			}
			if (currentsi.updateTime != null) {
				Pattern forreplacement1 = Pattern.compile(tagbegin+currentstateval+"_time"+tagend);
				Matcher mymatcher1 =  forreplacement1.matcher(nowittablevalues);
				nowittablevalues = mymatcher1.replaceAll(currentsi.updateTime);
			}

		}

		// nowittablevalues now has everything in it
		toout.println(nowittablevalues);
	}


	// this is called when I have no special arguments for display - eg you should be
	// displaying the current mode
	public void putDisplayValues(String project, PrintWriter toout) throws IOException {
		putDisplayObject(currentdio,project,toout);
	}

	// get the correct information from the hashmap and put the display to
	// the browser
	public void putDisplayValues(int wantedval, String project, PrintWriter toout) throws IOException {
		DisplayInfoObj dio = null;
		if (!(wantedval >= 1 && wantedval <= (STUDIES+1))) {
			System.out.println("Don't have a valid display value");
			return;
		}
		dio = (DisplayInfoObj)displayModeInformation.get(new Integer(wantedval));

		if (dio == null || dio.items == null) {
			System.out.println("Don't have a valid display");
			return;
		}
		putDisplayObject(dio,project,toout);
	}

	/**
	 * Copies a file line by line straight into the page. A missing or unreadable file puts a short
	 * message in its place instead of failing the request.
	 */
	public void putFile(String fileName, PrintWriter toout) throws IOException {
		String inputline = null;
		StringBuffer filetoreturn = new StringBuffer();

		BufferedReader tmpfile = null;
		try {
    		tmpfile = new BufferedReader(new FileReader(fileName));
		} catch (FileNotFoundException e) {
			toout.println("Couldn't find file for chosen project");
			return;
		}
		try {
			while ((inputline = tmpfile.readLine()) != null) {
				toout.println(inputline);
			}
			tmpfile.close();
		} catch (IOException ioe) {
			toout.println("Couldn't read file for chose project");
		}
	}

	/**
	 * Reads one device once with the given method by running a separate one-shot job and waiting
	 * for it. Being static and synchronized, it runs only one such read at a time across the
	 * class. A failed start is only logged, and the returned DeviceItem is what callers check for
	 * status and value.
	 */
	public static synchronized DeviceItem readDevice(String whichDevice,byte meth) {
		DaqUser user = DaqUser.get();
		AcceleratorDevicesItem devices = new AcceleratorDevicesItem();

		OnceImmediateEvent when = new OnceImmediateEvent();

		// start new job etc. for reading the device once
		AcceleratorSource src = new AcceleratorSource();
		MonitorChangeDisposition dsp = new MonitorChangeDisposition();
		DaqJobControl jobCtrl = new DaqJobControl(null, null, null, true);
		DeviceItem tmp = new DeviceItem(whichDevice,"",meth);
		devices.addDevice(tmp);
		DaqJob stjob = new DaqJob(src, dsp, devices, when, user, jobCtrl);

		try {
			stjob.start();
		} catch (Exception e) {
			System.out.println("My job.start failed "+e.getMessage());
		}
		stjob.waitForCompletion();

		return tmp;
	}

	private void readMessages() {
		InputStream is = null;
		URL url = null;
		BufferedReader reader = null;
		System.out.println("Reading messages");
		// Reset first so special text from a previous read does not survive a failed or empty
		// read.
		specialtext = "";
		try {
			url = new URL(SPECIALURL);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			System.out.println("Can't print message");
			return;
		}
		// If the special URL cannot be opened, this part is skipped but the combined message is
		// still read.
		try {
			is = url.openStream();
		} catch (IOException ioe) {
			System.out.println("Caught IOE in reading: "+ioe);
		}
		if (is != null) {
			InputStreamReader r = new InputStreamReader(is);
			reader = new BufferedReader(r);
			String newLine = "";
			String separator = "";
			StringBuffer bufferedline = new StringBuffer();
			// The special text is kept only if at least one line is non-blank; lines are joined
			// with "\n" and no trailing newline.
			boolean not_empty = false;
			try {
				while ((newLine = reader.readLine()) != null) {
					if (!newLine.trim().equals(""))
						not_empty = true;
					bufferedline.append(separator+newLine);
					separator = "\n";
				}
				if (is != null)
					is.close();
				reader.close();
				if (not_empty)
					specialtext = bufferedline.toString();
			} catch (IOException ioe) {
				System.out.println("Caugth in reading loop: "+ioe);
				ioe.printStackTrace();
			}
		}

		url = null;
		try {
			// A malformed URL or a failed open returns here and leaves the previous messagetext in
			// place.
			url = new URL(COMBINEDURL);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			System.out.println("Can't print message");
			return;
		}
		try {
			is = url.openStream();
		} catch (IOException ioe) {
			System.out.println("Caught IOE in reading: "+ioe);
			return;
		}
		InputStreamReader r = new InputStreamReader(is);
		reader = new BufferedReader(r);
		String newLine = "";
		try {
			StringBuffer bufferedline = new StringBuffer();
			while ((newLine = reader.readLine()) != null) {
				bufferedline.append(newLine);
				bufferedline.append("\n");
			}
			// Unlike the special text, every line here ends with "\n" and blank content still
			// replaces the old message.
			messagetext = bufferedline.toString();
			if (is != null)
				is.close();
			reader.close();
		} catch (IOException ioe) {
			System.out.println("Caugth in reading loop: "+ioe);
			ioe.printStackTrace();
		}
	}

	/**
	 * Wraps Pattern.split in a Vector; trailing empty strings are dropped, so "a,,b" gives three
	 * parts but "a,b," gives two.
	 */
	private Vector splitit(Pattern tosplit, String whatsplitting) {
		Vector ret = new Vector();
		String[] retval = tosplit.split(whatsplitting);
		for (int i = 0; i < retval.length; i++) {
			ret.add(retval[i]);
		}
		return ret;
	}


	/**
	 * Replaces any running job with a new one built from the shared static parts, using the what
	 * set by updateDisplayMode. The disposition is made fresh on each start. A failed start is
	 * only reported, leaving job set to the unstarted job.
	 */
	public void startJob() {
		// stop any running job first
		if (job != null) {
			stopJob();
		}
		// need to make one, since might have stopped
		to = new MonitorChangeDisposition();
		job = new DaqJob(from, to, what,when, user, jcl);
		if (job == null) {
			presentError("Can't create a job to ask for data");
			return;
		}
		try {
			// start the job
			System.out.println("Starting a job");
			job.start();
		} catch (Exception e) {
			presentError("Can't start the job");
			e.printStackTrace();
		}
	}

	/**
	 * job is cleared only when stop succeeds; if stop throws, the field keeps the job, so the next
	 * startJob tries to stop it again.
	 */
	public void stopJob() {
		if (job == null)
			return;

		// stop the job
		System.out.println("Stopping job");
		try {
			job.stop();
			job = null;
		} catch (Exception e) {
			 System.out.println("Couldn't stop job");
		}
	}

	/**
	 * Receives both clock and state events. Event 0 closes a supercycle for every row. Event 2
	 * checks rows for stale cells. Other clock events fill their row at the slot given by time
	 * within the supercycle. State events store a value in the matching StateItem.
	 */
	public void update(DataEvent radioSelection,DataEvent evt) {
		if (evt instanceof ClockEvent) {
			// need to mark end of things
			if (((ClockEvent)evt).getClockEventNumber() == 0) {
				// for each clock time, I want to mark the end of before blanking
				// everything out
				Iterator iter = clockEventRows.keySet().iterator();
				while (iter.hasNext()) {
					ClockRowInfo cri = (ClockRowInfo)clockEventRows.get((String)iter.next());
					ArrayList currentRow = cri.clockRowList;
					// Resets alternate. The first reset after events blanks the cells after the
					// last event and sets the flag, and fillRow clears it again. If the flag is
					// still set at the next reset, no event came during a whole supercycle, so the
					// row is emptied and putDisplayObject then skips it.
					if (cri.haveNewSuperCycle) {
						currentRow.clear();
						cri.haveNewSuperCycle = false;
					}
					else {
						for (int i = cri.currentInd+1; i < currentRow.size(); i++) {
							currentRow.set(i,HTMLSPACE);
						}
						cri.haveNewSuperCycle = true;
					}
				}
			}
			else {
				// The time is divided by 1,000,000 and floored, so 3,400,000 gives slot 3.
				int clocki = (int)Math.floor(((ClockEvent)evt).timeInSuperCycle()/1000000);
				
				// this currently just looks for event two - 0x02
				if (((ClockEvent)evt).getClockEventNumber() == 2) {
					// each one of the events so I can delete events that maybe didn't show at the
					// end of a super cycle
					Iterator iter = clockEventRows.keySet().iterator();
					// Event 2 is only used for this check and is never placed in a row, even if it
					// is configured.
					while (iter.hasNext()) {
						ClockRowInfo tmpclocki = (ClockRowInfo)clockEventRows.get((String)iter.next());
						// blow away if I haven't seen something equal or greater with this name
						tmpclocki.checkForOld(clocki);
					}
					return;
				}
				// Integer.toHexString gives lower case without leading zeros, e.g. 0x1D gives
				// "1d", which must equal the configured row key.
				String currentevent = Integer.toHexString(((ClockEvent)evt).getClockEventNumber());
				if (clockEventRows.containsKey(currentevent)) {
					fillRow((ClockRowInfo)clockEventRows.get(currentevent),clocki,currentevent);
				}
				else {
					System.out.println("Have a problem - don't have place for '"+currentevent+"' clock");
				}
			}
		}
		else if (evt instanceof StateEvent) {
			// which state event is it
			String whatevt = ((StateEvent)evt).deviceName();

			// Names are trimmed and lower-cased before lookup, so only lower-case state names from
			// the configuration ever match.
			whatevt = whatevt.trim().toLowerCase();

			if (whatevt.equals(clockstatename)) {
				// nothing is done for the clock state here
			}

			StateItem currentsi = (StateItem)states.get(whatevt);

			try {
			if (currentsi != null) {
				if (evt == null || ((StateEvent)evt).description() == null)
					return;
				String sv = ((StateEvent)evt).description();
				String tmpstr = null;
				// The value kept is the description after its first space, trimmed: "3 Beam on"
				// gives "Beam on"; a description with no space is kept whole.
				if (sv.indexOf(" ") == -1)
					tmpstr = sv;
				else
					tmpstr = sv.substring(sv.indexOf(" ")+1).trim();
				// Initial readings set the value but not the update time, so the time shown is
				// that of the last real change.
				if (((StateEvent)evt).initialReading())
					currentsi.setValue(tmpstr,true);
				else
					currentsi.setValue(tmpstr,false);
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			System.out.println("In update for display and don't have a state event");
		}
	}

	/**
	 * Repeating the current mode does nothing. Otherwise the mode's description becomes currentdio
	 * and its device list becomes the job's what, then the job is restarted. A mode with no
	 * configured display still records displayMode and a null currentdio, leaving any running job
	 * as it is, and the default page then says it doesn't know what to display.
	 */
	public void updateDisplayMode(int whichmode) {
		System.out.println("In updateDisplayMode mode is '"+whichmode+"'");
		if (whichmode == displayMode)
			return;

		displayMode = whichmode;
		currentdio = (DisplayInfoObj)displayModeInformation.get(new Integer(displayMode));

		if (currentdio == null || currentdio.items == null) {
			System.out.println("Returning without starting a job");
			return;
		}

		what = currentdio.items;

		// start a job
		startJob();
	}


	/**
	 * One mode's display: devices maps template keys to readings, items is the list handed to the
	 * job, and tmplate is the template file name.
	 */
	class DisplayInfoObj {
		int stateValue;
		String stateName;
		String tmplate;
		HashMap devices;

		AcceleratorDevicesItem items = null;

		DisplayInfoObj(int retvalue, String wstate, String whichtmplate, HashMap devices, AcceleratorDevicesItem retadi) {
			this.stateValue = retvalue;
			this.stateName = wstate;
			this.tmplate = whichtmplate;
			this.devices = devices;
			this.items = retadi;
		}
	}

	/**
	 * Last reported value of one state device and when it last changed.
	 */
	class StateItem {
		String stateName;
		String stateValue;
		String updateTime = "";

		StateItem(String sName) {
			this.stateName = sName;
		}

		/**
		 * The value is trimmed; the time is replaced only for non-initial readings.
		 */
		void setValue(String sValue, boolean isinitreading) {

			this.stateValue = sValue.trim();
			if (!isinitreading) {
				this.updateTime = (new Date()).toString();
				this.updateTime = slashpat.matcher(this.updateTime).replaceAll("\\/");
			}
		}
	}


	/**
	 * One table row per configured clock event. clockRowList holds one cell per time slot,
	 * currentInd is the slot of the latest event, and haveNewSuperCycle marks a reset not yet
	 * followed by an event. haveEvents records that fillRow has filled the row since it was last
	 * blanked.
	 */
	class ClockRowInfo {
		ArrayList clockRowList = new ArrayList();

		boolean haveNewSuperCycle = false;
		boolean haveEvents = false;

		int currentInd = 0;

		String whichevent = "";

		ClockRowInfo(String withinfo) {
			this.whichevent = withinfo;
		}

		/**
		 * Blanks the whole row when a reset has passed, the row had events, and the event-2 slot
		 * is already past the row's last event. Example: last event at 4, reset seen, event 2 at
		 * slot 6: every cell is blanked and both flags are cleared.
		 */
		private void checkForOld(int currentClock) {
			// last index is less than current clock time
			// have a new supercycle and
			// I have events already
			if (currentInd < currentClock && haveNewSuperCycle && haveEvents) {
				System.out.println("yep - old last ind '"+currentInd+"' and current secs '"+currentClock+"' for "+this.whichevent);
				for (int x = 0; x < clockRowList.size(); x++) {
					clockRowList.set(x,HTMLSPACE);
				}
				haveNewSuperCycle = false;
				haveEvents = false;
			}
		}

		// make sure the arraylist size is limited
		private void checkArraySize(int howbig) {
			if (howbig == 0)
				return;
			if (currentInd > howbig) {
				currentInd = howbig-1;
			}

			synchronized (this.clockRowList) {
				int arraysize = this.clockRowList.size();
				if (this.clockRowList.size() > howbig) {
					// blow away the end elements of the ArrayList
					this.clockRowList.subList(howbig,arraysize).clear();
				}
			}
		}
	}


	/**
	 * Observer whose only job is to run doStateEvent on the enclosing servlet when its event
	 * fires.
	 */
	class CheckSuperCycle implements DataEventObserver {
		public void update(DataEvent radioSelection, DataEvent evt) {
			notifyServlet.this.doStateEvent();
		}
	}


	/**
	 * Watches one state device through its own event item. A state value from 1 to 6 switches the
	 * display mode through updateDisplayMode and rereads both messages; other values are only
	 * logged. The constructor registers the event, start begins observing, and destroy calls stop.
	 */
	class ModeListener implements DataEventObserver, AcnetErrorCallback {
		EventDataItem edi = null;

		public ModeListener() {
			edi = new EventDataItem();
			StateEvent tmp = new StateEvent("V:NOTIFY",(byte)(4));
			edi.add(tmp,this,this,this);
		}

		public void acnetError(Object whoItIsFrom, int whatErrorIsIt) {
			System.out.println("IN mode Listener acnet error");
		}

		public void start() {
			edi.startObserving(new AcceleratorSource(),0);
		}

		public void stop() {
			edi.stopObserving();
		}

		public void update(DataEvent radioSelection, DataEvent evt) {
			if (evt instanceof StateEvent) {
				// which state event is it
				String whichstate = ((StateEvent)evt).deviceName().trim();

				int s = ((StateEvent)evt).state();
				System.out.println("What is my state value '"+s+"'");
				if (s >= 1 && s <= 6) {
					updateDisplayMode(s);

					// read messages too
					readMessages();
				}
			}
			else {
				System.out.println("In update for display and don't have a state event");
			}
		}
	}
};
