/*
 * Starts the notification display, either as an applet or from main as a standalone program, and
 * runs the data acquisition jobs that feed it. Startup settings come from applet parameters in
 * getParams or command-line flags in processArg, and both write static fields on Utilities. init
 * then sets daeName from the local host name, builds the acquisition parts and opens the DDisplay
 * window. Callers register device lists with addJob and addGenericJob. startJob replaces the
 * current indexed job, stopping the previous one first, while startGenericJob runs a separate job
 * over all generic devices. init stores this object in the static instance returned by
 * sharedInstance, so init must run before that is used.
 */
package gov.velvetro.controls.applications.notify;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.kerberos.protocol.Init;

import java.awt.Font;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JApplet;

public class MainApplet extends JApplet {
	private static final long serialVersionUID = 1L;
   /**
    * Created in init and set to null in destroy; newSuperCycleLength, updateFont and startJob use
    * it directly, so they need init to have run.
    */
   public  DDisplay ddisplay;
   /**
    * Set by init and returned by sharedInstance; it stays null until init runs.
    */
   static MainApplet instance;

   
   
   /**
    * Passed to the DaqUser constructor in init; the daename parameter or the -daename= argument
    * can set it before init, and init then assigns it again from the host name.
    */
   static public String daeName = "nova";
   
   /**
    * The one indexed job; startJob replaces it, and stopJob clears it only when stop succeeds.
    */
   DaqJob job       = null;
   /**
    * Job over genericDevices, created by startGenericJob and stopped only in destroy.
    */
   DaqJob globalJob = null;
   
   /**
    * Both maps use the index given to addJob as the key; startJob reads the device list from one
    * and the timing event built from deltaT from the other.
    */
   HashMap<Integer,AcceleratorDevicesItem>  itemMap = new HashMap<Integer,AcceleratorDevicesItem>();
   HashMap<Integer,DeltaTimeEvent>  whenMap = new HashMap<Integer,DeltaTimeEvent>();

   /**
    * Collects the devices from every addGenericJob call; duplicates are not filtered here.
    */
   AcceleratorDevicesItem genericDevices = new AcceleratorDevicesItem();
   
   /**
    * Top-left corner used when staticDisplay fixes the window bounds; nothing in this class
    * changes it from 0,0.
    */
   int upperX = 0;
   int upperY = 0;

   /**
    * init fills both sets of parts; the plain ones feed indexed jobs and the gen-prefixed ones
    * feed the generic job, and startJob reuses from, user and jcl for every job it creates.
    */
   DaqUser                user; 
   DaqUser                genuser; 
   AcceleratorDevicesItem what;
   DataEvent              when;
   DataSource             from;
   DataSource             genfrom;
   MonitorChangeDisposition to;
   MonitorChangeDisposition gento;
   DaqJobControl          jcl;
   DaqJobControl          genjcl;


   /**
    * Leaves every job part null, so init must run before startJob or startGenericJob hands these
    * fields to DaqJob.
    */
   public MainApplet() {
      job       = null;
      globalJob = null;

      user = null; 
      genuser = null; 
      what = null;
      when = null;
      from = null;
      genfrom = null;
      to   = null;
      gento   = null;
      jcl = null;
      genjcl = null;
   }
   
   /**
    * Appends each device of src to the shared generic list; every element returned by getDevices
    * must be an AcceleratorDevice, or the cast throws ClassCastException. The new devices take
    * part only in the next startGenericJob.
    */
   public void addGenericJob(AcceleratorDevicesItem src) {
      Vector<java.io.Serializable> v = src.getDevices();
      for (int i = 0; i < v.size(); i++) {
         genericDevices.addDevice((AcceleratorDevice) v.get(i));
      }
   }
   
   /**
    * Registers the device list and timing for idx without starting anything; a later call with the
    * same idx overwrites both entries.
    */
   public void addJob(int idx, AcceleratorDevicesItem src, int deltaT) {
      itemMap.put(new Integer(idx), src);
      whenMap.put(new Integer(idx), new DeltaTimeEvent(deltaT));
   }

   /**
    * Closes the display first, then stops both jobs.
    */
   public void destroy() {
      ddisplay.destroy();
      ddisplay = null;
      // Both stops share one try block, so if job.stop throws, globalJob.stop is skipped; the
      // exception is printed and the applet teardown still runs.
      try { 
         System.out.println(" ++++++ Stopping job!!");
         if (job != null) {job.stop();}
         if (globalJob != null) {globalJob.stop();}
         System.out.println("After job stop");
      }
      catch (Exception ex) {
         System.out.println("Caught trying to stop job: " + ex);
      }
      super.destroy();
      // In standalone mode this ends the process after cleanup.
      if (Utilities.application) System.exit(0);
   }

   /**
    * Order matters: parameters are read before the host check, the acquisition parts exist before
    * DDisplay is built, and the window is positioned and shown before startStuff is called.
    */
   public void init() 
   {
      
      instance = this;
      if (instance == null) System.out.println("instance is null!!! ");
      

      // A startup message window stays visible while the connection and display are built, and is
      // hidden once the display is shown.
      Utilities.messageWindowSetup();
      Utilities.messageWindow.setVisible(true);
      Utilities.messageWindowUpdate("Initialize ...",
            "/gov/velvetro/controls/applications/notify/externals/images/duke.wave.shadow.gif");

      // Applet parameters are read only when not standalone; in standalone mode processArg has
      // already set the same Utilities fields from the command line.
      if (!Utilities.application) getParams();

      String whosThere = "default";
      InetAddress inetAddress;

      // If the lookup fails, whosThere stays "default" and falls into the final branch below.
      try {
         inetAddress = InetAddress.getLocalHost();
         whosThere = inetAddress.getHostName();
      } catch (UnknownHostException ex) {
         if (Utilities.debug) ex.printStackTrace();
         System.out.println("Couldn't get client"+ex.toString());      
      }

      System.out.println("Who's there!? '"+whosThere+"'");

      // Each branch assigns daeName from the host name: the two display host names give dse01, the
      // development host gives dpe06, and any other host, including the "default" fallback, gives
      // dse03 and also sets menubarOn to true.
      if (whosThere.equalsIgnoreCase("display-host.example") ||
          whosThere.equalsIgnoreCase("display-host"))
      {
          daeName = "dse01";
      }
      else 
         if (whosThere.equals("dev-host.example"))
         {
            daeName = "dpe06"; 
         }
         else {
            daeName = "dse03"; 
            Utilities.menubarOn = true;
         }

      
      System.out.println("Before new DaqUser");
      long t1 = System.currentTimeMillis();
      // The new object is not kept; the timestamps around it only print how long construction
      // took.
      new DaqUser("EventDataItem", daeName);
      long t2 = System.currentTimeMillis();
      System.out.println("------ milli seconds to new daquser " + (t2 - t1));

      // Static display mode fixes the size at 1100 by 750 before DDisplay is built and positioned.
      if (Utilities.staticDisplay) {
         Utilities.FULLWIDTH  = 1100;
         Utilities.FULLHEIGHT = 750;
      }


      user  = DaqUser.get();



      // what goes to DDisplay, and a new disposition replaces to in every startJob call.
      what = new AcceleratorDevicesItem();
      when = new DeltaTimeEvent(5000L);
      from = new AcceleratorSource();
      to   = new MonitorChangeDisposition();
      jcl  = new DaqJobControl(null, null, null, true);

      // genuser comes from the same DaqUser.get call as user.
      genuser  = DaqUser.get();
      genfrom = new AcceleratorSource();
      gento   = new MonitorChangeDisposition();
      genjcl  = new DaqJobControl(null, null, null, true);
      // The display receives this applet and the indexed device list.
      ddisplay = new DDisplay(instance, what);      

      if (Utilities.staticDisplay) {
         ddisplay.setBounds(upperX, upperY,  Utilities.FULLWIDTH, Utilities.FULLHEIGHT);
      }
      else {  //restore the last user position of the window
         // Saved bounds are used only when exactly four entries exist, in the order x, y, width,
         // height. For example, entries 10, 20, 800, 600 give an 800 by 600 window at 10,20. A
         // different count, or an entry that does not parse as an int, falls back to position
         // 250,100 at full size.
         ArrayList uw = Utilities.getUserWindow();
         if (uw.size() != 4) ddisplay.setBounds(250, 100, Utilities.FULLWIDTH, Utilities.FULLHEIGHT);
         else {
            try { 
               int x      = Integer.parseInt(uw.get(0).toString());
               int y      = Integer.parseInt(uw.get(1).toString());
               int width  = Integer.parseInt(uw.get(2).toString());
               int height = Integer.parseInt(uw.get(3).toString());
               ddisplay.setBounds(x, y, width, height);
            }
            catch (Exception e) {
               ddisplay.setBounds(250, 100, Utilities.FULLWIDTH, Utilities.FULLHEIGHT);
            }
         }
      }

      // The display is laid out, shown and raised before the message window is hidden, and
      // startStuff is called last.
      ddisplay.validate();
      ddisplay.setVisible(true);
      ddisplay.requestFocus();
      ddisplay.toFront();
      Utilities.messageWindow.setVisible(false);
      ddisplay.startStuff();


   }

   /**
    * Standalone entry: marks Utilities.application so that init skips applet parameters and
    * destroy exits the process. It then applies each argument and runs init on a new instance.
    */
   public static void main(String[] args) {

      //don't flush prefs to disk too often
      System.setProperty("java.util.prefs.syncInterval", "2000000");   //2 million ms == 2000 seconds == 33 minutes

      // Kerberos authentication is enabled before init creates the DaqUser.
      Init.enableKerberosAuthentication();
      Utilities.application = true;
      Utilities.initSVGStuff();
      // Arguments are applied left to right, so a later flag replaces an earlier one that sets the
      // same field; -font=Large followed by -fontsize=18 ends with an 18-point font.
      if (args.length != 0) {
         for (int i = 0; i < args.length; i++) processArg(args[i]);
      }

      MainApplet seq = new MainApplet();

      seq.init();
   }

   /**
    * Copies applet parameters into Utilities fields; a parameter that is absent leaves its field
    * unchanged. The on/off values compare case-insensitively, and ticker, menubar, statepanel,
    * bottompanel, statesticker and minimalinfo can only switch features off.
    */
   public void getParams() {
      String dbg = getParameter("debug");
      // Only "true" turns debug on; any other value leaves it as it was.
      if (dbg != null && dbg.equalsIgnoreCase("true") ) Utilities.debug = true;

      String verbosedbg  = getParameter("verbosedebug");
      if (verbosedbg != null && verbosedbg.equalsIgnoreCase("true") ) {
         Utilities.debug = true;
         Utilities.verbosedebug  = true;
      }

      String DAE = getParameter("daename");
      if (DAE != null) daeName = DAE;

      
      // Only no and yes change plotCh13; any other value keeps the current setting.
      String plotch13  = getParameter("plotChannel13");
      if (plotch13 != null) {
         if (plotch13.equalsIgnoreCase("No" )) Utilities.plotCh13 = false;
         else if (plotch13.equalsIgnoreCase("yes")) Utilities.plotCh13 = true;
      }
      
      
      // Known size names map to fixed bold fonts from 8 to 28 points. Any other value is taken as
      // a font family name, sized by fontsize when present and 12 points otherwise. parseInt is
      // not caught here, so a non-numeric fontsize with an unknown font name throws
      // NumberFormatException out of getParams.
      String font = getParameter("font");
      if (font != null) {
         if (font.equalsIgnoreCase("xSmall")) {
            Utilities.appFont = new Font("Times New Roman", Font.BOLD, 8);
         }
         else if (font.equalsIgnoreCase("Small")) {
            Utilities.appFont = new Font("Times New Roman", Font.BOLD, 10);
         }
         else if (font.equalsIgnoreCase("Medium")) {
            Utilities.appFont = new Font("Times New Roman", Font.BOLD, 12);
         }
         else if (font.equalsIgnoreCase("Large")) {
            Utilities.appFont = new Font("Times New Roman", Font.BOLD, 14);
         }
         else if (font.equalsIgnoreCase("xLarge24")) {
            Utilities.appFont = new Font("Comic Sans MS Bold", Font.BOLD, 24);
         }
         else if (font.equalsIgnoreCase("xLarge26")) {
            Utilities.appFont = new Font("Comic Sans MS Bold", Font.BOLD, 26);
         }
         else if (font.equalsIgnoreCase("xxLarge")) {
            Utilities.appFont = new Font("Comic Sans MS Bold", Font.BOLD, 28);
         }
         //user selects font name and size
         else if (getParameter("fontsize") != null) {
            String fontstring = getParameter("fontsize");
            Utilities.appFont = new Font(font, Font.BOLD, Integer.parseInt(fontstring));
         }
         else {
            Utilities.appFont = new Font("Times New Roman", Font.BOLD, 12);
         }
      }
      
      //if just fontsize, software picks font
      if (getParameter("fontsize") != null) {
         String fontstring = getParameter("fontsize");
            int size;
            try {
               size = Integer.parseInt(fontstring); 
               Utilities.appFont = new Font("Comic Sans MS Bold", Font.BOLD, size);
            } catch (NumberFormatException e) {
               Utilities.appFont = new Font("Times New Roman", Font.BOLD, 12);
            }
         }


      
      String ticker = getParameter("ticker");
      if (ticker != null) {
         if (ticker.equalsIgnoreCase("no")) Utilities.tickerOn = false;  
         else if (ticker.equalsIgnoreCase("false")) Utilities.tickerOn = false;
      }
      String menubar = getParameter("menubar");
      if (menubar != null) {
         if (menubar.equalsIgnoreCase("no")) Utilities.menubarOn = false;
         else if (menubar.equalsIgnoreCase("false")) Utilities.menubarOn = false;
      }
      String statepanel = getParameter("statepanel");
      if (statepanel != null) {
         if (statepanel.equalsIgnoreCase("no")) Utilities.statePanelOn = false;
         else if (statepanel.equalsIgnoreCase("false")) Utilities.statePanelOn = false;
      }
      String bottompanel = getParameter("bottompanel");
      if (bottompanel != null) {
         if (bottompanel.equalsIgnoreCase("no")) Utilities.bottomPanelOn = false;
         else if (bottompanel.equalsIgnoreCase("false")) Utilities.bottomPanelOn = false;
      }
      // Only tvdisplay and largeFlat switch the color configuration; other values are ignored.
      String location = getParameter("location");
      if (location != null) {
         if (location.equalsIgnoreCase("tvdisplay"))      Utilities.setConfName("/gov/velvetro/controls/applications/notify/externals/PanelColors_TV");
         else if (location.equalsIgnoreCase("largeFlat")) Utilities.setConfName("/gov/velvetro/controls/applications/notify/externals/PanelColors_largeFlat");
      }
      //to force fixed screen size and location
      String staticdisplay = getParameter("staticdisplay");
      if (staticdisplay != null) {
         if (staticdisplay.equalsIgnoreCase("true")) Utilities.staticDisplay = true;
         else if (staticdisplay.equalsIgnoreCase("yes")) Utilities.staticDisplay = true;
      }
      //get rid of last digit in clock 
      staticdisplay = getParameter("singleClockDigit");
      // The staticdisplay variable is reused to hold singleClockDigit here and smalltitles below;
      // either accepts true or yes.
      if (staticdisplay != null) {
         if (staticdisplay.equalsIgnoreCase("true")) Utilities.singleClockDigit = true;
         else if (staticdisplay.equalsIgnoreCase("yes")) Utilities.singleClockDigit = true;
      }
      //use small font type
      staticdisplay = getParameter("smalltitles");
      if (staticdisplay != null) {
         if (staticdisplay.equalsIgnoreCase("true")) Utilities.smallTitles = true;
         else if (staticdisplay.equalsIgnoreCase("yes")) Utilities.smallTitles = true;
      }
      

      // menubar and statepanel are read again with the same effect as the earlier checks.
      String menubarparam = getParameter("menubar");
      if (menubarparam != null) {
         if (menubarparam.equalsIgnoreCase("false")) Utilities.menubarOn = false;
         else if (menubarparam.equalsIgnoreCase("no")) Utilities.menubarOn = false;
      }
      String statepanelparam = getParameter("statepanel");
      if (statepanelparam != null) {
         if (statepanelparam.equalsIgnoreCase("false")) Utilities.statePanelOn = false;
         else if (statepanelparam.equalsIgnoreCase("no")) Utilities.statePanelOn = false;      
      }
      String statestickerparam = getParameter("statesticker");
      if (statestickerparam != null) {
         if (statestickerparam.equalsIgnoreCase("false")) Utilities.statesTickerOn = false;
         else if (statestickerparam.equalsIgnoreCase("no")) Utilities.statesTickerOn = false;      
      }
      
      // Turns off the ticker, the menu bar and the state panel together; any value other than true
      // or yes changes nothing.
      String minimalinfo = getParameter("minimalinfo");
      if (minimalinfo != null) {
         if (minimalinfo.equalsIgnoreCase("true")) {
            Utilities.tickerOn = false;
            Utilities.menubarOn = false;
            Utilities.statePanelOn = false;
         }
         else if (minimalinfo.equalsIgnoreCase("yes")) {
            Utilities.tickerOn = false;
            Utilities.menubarOn = false;
            Utilities.statePanelOn = false;
         }
      }
      
      
   }
   
   /**
    * Passes the length and its validity flag to the display unchanged.
    */
   public void newSuperCycleLength(double len, boolean valid) {
      if (Utilities.debug) System.out.println("In Mainapplet newsupercyclelength");
      ddisplay.newSuperCycleLength(len, valid);      
   }

   /**
    * Tests the argument against each prefix in order and applies only the first match;
    * unrecognized arguments are ignored.
    */
   private static void processArg(String arg) {
      // substring(9) drops the nine-character prefix, so -daename=abc gives abc.
      if(arg.startsWith("-daename=")) {daeName = arg.substring(9);}
      
      else if(arg.startsWith("-font=")) {
         String friendlyfont = arg.substring(6);
         
         if (friendlyfont.equalsIgnoreCase("xSmall")) {
            Utilities.appFont = new Font("Times New Roman", Font.BOLD, 8);
         }
         else if (friendlyfont.equalsIgnoreCase("Small") ) {
            Utilities.appFont = new Font("Times New Roman", Font.BOLD, 10);
         }
         else if (friendlyfont.equalsIgnoreCase("Medium") ) {
            Utilities.appFont = new Font("Times New Roman", Font.BOLD, 12);
         }
         else if (friendlyfont.equalsIgnoreCase("Large") ) {
            Utilities.appFont = new Font("Times New Roman", Font.BOLD, 14);
         }
         else if (friendlyfont.equalsIgnoreCase("xLarge24") ) {
            Utilities.appFont = new Font("Comic Sans MS Bold", Font.BOLD, 24);
         }
         else if (friendlyfont.equalsIgnoreCase("xLarge26") ) {
            Utilities.appFont = new Font("Comic Sans MS Bold", Font.BOLD, 26);
         }
         else if (friendlyfont.equalsIgnoreCase("xxLarge") ) {
            Utilities.appFont = new Font("Comic Sans MS Bold", Font.BOLD, 28);
         }
         else {
            Utilities.appFont = new Font("Times New Roman", Font.BOLD, 12);               
         }
      }
      
      else if (arg.startsWith("-fontsize=")) {
         // substring(10) drops -fontsize=; for example, -fontsize=18 gives an 18-point bold font
         // in the large family.
         String fontstring = arg.substring(10);
         try {
            int size = Integer.parseInt(fontstring); 
            Utilities.appFont = new Font("Comic Sans MS Bold", Font.BOLD, size);
         } catch (NumberFormatException e) {
            Utilities.appFont = new Font("Times New Roman", Font.BOLD, 12);
         }
      }
      
      else if (arg.startsWith("-location=")) {
         String thePath = arg.substring(10);
         
         if (thePath.equalsIgnoreCase("tvdisplay") ) {
            Utilities.setConfName("/gov/velvetro/controls/applications/notify/externals/PanelColors_TV");
         }
         else if (thePath.equalsIgnoreCase("largeflat")) {
            Utilities.setConfName("/gov/velvetro/controls/applications/notify/externals/PanelColors_largeFlat");
         }
      }
      else if (arg.startsWith("-smalltitles")) {
         // Unlike the smalltitles applet parameter, this flag also sets a 2-point plain title
         // font.
         Utilities.titleFont = new Font("Comic Sans MS Bold", Font.PLAIN, 2);
         Utilities.smallTitles = true;
         }
      else if (arg.startsWith("-singleClockDigit")) {
         Utilities.singleClockDigit = true;
         }
      else if (arg.startsWith("-noticker")) Utilities.tickerOn = false;
      else if (arg.startsWith("-nomenubar")) Utilities.menubarOn = false;
      else if (arg.startsWith("-nostatepanel")) Utilities.statePanelOn = false; 
      else if (arg.startsWith("-nobottompanel")) Utilities.bottomPanelOn = false; 
      else if (arg.startsWith("-nostatesticker")) Utilities.statesTickerOn = false; 
      else if (arg.startsWith("-minimalinfo")) {
         Utilities.tickerOn = false; 
         Utilities.menubarOn = false; 
         Utilities.statePanelOn = false; 
      }
      else if (arg.startsWith("-debug")) Utilities.debug = true;  
      else if (arg.startsWith("-verbosedebug")) {
         Utilities.debug = true; 
         Utilities.verbosedebug = true;
      }  
      else if (arg.startsWith("-staticdisplay")) Utilities.staticDisplay = true;
      else if (arg.startsWith("-plotChannel13=")) {
         // substring(15) drops -plotChannel13=; only yes changes the field, so this flag can turn
         // plotting on but never off.
         if (arg.substring(15).equalsIgnoreCase("yes")) Utilities.plotCh13 = true;
      }

   }

   /**
    * Returns the object whose init ran most recently, or null if init has not run.
    */
   public  static MainApplet sharedInstance() {
      return instance;
   }
   
   public void startGenericJob() {
      if (genericDevices == null) {
         System.out.println("Can't start global Job!!!!");
         return;
      }
      
      // Uses a fixed one-second timing and the gen-prefixed parts built in init, over every device
      // added so far.
      DeltaTimeEvent when = new DeltaTimeEvent(Utilities.ONESECOND);
      globalJob = new DaqJob(genfrom, gento, genericDevices, when,  genuser, genjcl);
      if (globalJob == null) {
         Utilities.setErrorMessage("Can't start job - don't have a valid one");
         return;
      }
      // A start failure is only printed, and globalJob keeps the new object.
      try { globalJob.start(); }
      catch (Exception ex) {
         System.out.println("Caught trying to start globalJob");
         if (Utilities.debug) ex.printStackTrace();
      }
   }
   
   /**
    * Stops the current indexed job, then builds and starts a new one from the entries addJob
    * registered for idx.
    */
   public void startJob(int idx) {
      if (Utilities.debug) System.out.println("++++ Which one starting " + idx);
      // A failed stop is reported, and a new job is still created below.
      if (job != null) {
         try { job.stop(); }
         catch (Exception ex) {
            Utilities.setErrorMessage("job.stop failed " + ex);
         }
      }

      AcceleratorDevicesItem what = itemMap.get(new Integer(idx));

      DataEvent          when = (DataEvent)whenMap.get(new Integer(idx));
      
      // With no device list for idx, the old job has already been stopped, so nothing is left
      // running; a missing timing entry instead falls back to one second.
      if (what == null) {
         Utilities.setErrorMessage("Can't create new job for which job " + idx);
         return;
      }
      if (when == null) when = new DeltaTimeEvent(Utilities.ONESECOND);
      

      // Each job gets a fresh disposition, while from, user and jcl are shared with earlier jobs.
      to   = new MonitorChangeDisposition();
      job  = new DaqJob(from, to, what, when,  user, jcl);
      

      
      if (job == null) {
         Utilities.setErrorMessage("Can't start job - don't have a valid one");
         return;
      }
      // A start failure is reported, and the title below is still updated.
      try { job.start(); }
      catch (Exception ex) {
         Utilities.setErrorMessage("job.start failed " + ex.getMessage() );
         if (Utilities.debug) {
            System.out.println("Caught trying to start job");
            ex.printStackTrace();
         }
      }
      
      System.out.println("Which job index '" + idx + "'");
      try {
         // Titles are indexed from 1: idx 1 shows the first entry of modeTitles. An idx with no
         // title, including 0 or a negative number, shows Testing.
         ddisplay.setTitle(Utilities.modeTitles.get(idx - 1).toString());
      }
      catch (IndexOutOfBoundsException ex) {
         ddisplay.setTitle("Testing");
      }
   }
   
   /**
    * Stops whichever indexed job is running unless idx is -1; idx has no other effect. job is
    * cleared only after a successful stop, so after a failure destroy calls stop on it again.
    */
   public void stopJob(int idx) {
      if (Utilities.debug) System.out.println("Which one stopping " + idx);
      if (job != null && idx != -1) {
         try { 
            job.stop(); 
            job = null;
         }
         catch (Exception ex) {
            Utilities.setErrorMessage("job.stop failed " + ex);
         }
      }
      else {
         Utilities.setErrorMessage("No jobs to stop");
      }
   }
   
   /**
    * Stores the font in Utilities before passing it to the display.
    */
   public void updateFont(Font font) {
      Utilities.appFont = font;
      ddisplay.updateFont(font);
   }
   
   public void updateMessage_s(String title, String msg, String severity) {
      System.out.println("Got an update - don't know what to do with it.");
   }
   
}
