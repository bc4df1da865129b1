/*
 * Holds the Notify application's shared static settings, layout, mode and state constants, and the
 * helpers the rest of the program calls directly. Panel settings come from two classpath resource
 * files scanned line by line for a prefix. Text comes from a URL or a local file, and per-user
 * plot and window values come from JNLP muffins that are written as runs of UTF strings and read
 * back in the same order. Device readings and units come from one-shot data-acquisition jobs and
 * scaling lookups. Errors go to a shared ExceptionFrame created when the class loads, and also to
 * an optional popup; the ticker helpers share the tickerparent field, so createTickerPanel has to
 * run before createNewTickerPanel.
 */
package gov.velvetro.controls.applications.notify;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.errors.ExceptionFrame;
import gov.velvetro.controls.tools.splashscreen.SplashScreen;
import gov.velvetro.controls.tools.ticker.Ticker;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import javax.jnlp.BasicService;
import javax.jnlp.FileContents;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * This class contains static data and methods used by the Notify application.
 */
public class Utilities implements DbServer.Constants {
    /**
     * Hold initial connection setup state
     */
    static boolean connected = false;
    /**
     * Use a local server in the application to get the text
     */
    public static boolean server = false;
    /**
     * Create SVG for printing
     */
    public static boolean createSVG = false;
    /**
     * A popup message window to show new messages
     */
    public static SplashScreen messageWindow = new SplashScreen();
    /**
     * Plot Ch13
     */
    public static boolean plotCh13 = false;
    /**
     * Plot in it's own window
     */
    public static boolean plotOwnWindow = false;
    /**
     * debugging
     */
    public static boolean debug = false;
    /**
     * Run this as an Application
     */
    public static boolean application = false;
    /**
     * verbose debugging
     */
    public static boolean verbosedebug = false;

    /**
     * ON/OFF for the Ticker Panel
     */
    public static boolean tickerOn = true;
    /**
     * ON/OFF for the MenuBar
     */
    public static boolean menubarOn = true;
    /**
     * ON/OFF for the State Panel
     */
    public static boolean statePanelOn = true;
    /**
     * ON/OFF for the Bottom Panel
     */
    public static boolean bottomPanelOn = true;
    /**
     * use small title
     */
    public static boolean smallTitles = false;
    /**
     * Panel has one clock digit
     */
    public static boolean singleClockDigit = false;
    /**
     * ON/OFF for the States Ticker
     */
    public static boolean statesTickerOn = true;
    public static boolean staticDisplay = false;
    /**
     * Width given to every ticker panel built here as its preferred width; FULLHEIGHT is not read
     * in this class.
     */
    public static int FULLWIDTH = 595;
    public static int FULLHEIGHT = 900;
    /**
     * Durations in milliseconds, 1000 per second as the names say.
     */
    public static int ONESECOND = 1000;
    public static int TWOSECOND = 2000;
    public static int FIVESECOND = 5000;
    /**
     * Application String Font
     */
    public static Font appFont = new Font("Helvetica", Font.BOLD, 12);
    /**
     * Application Title String Font
     */
    public static Font titleFont = new Font("Helvetica", Font.BOLD, 12);
    public static final int DEVICEINFOSIZE = 6;
    public static final int ARRAYDEVICEINFOSIZE = 5;
    public static final int DOUBLE = 0;
    public static final int INTEGER = 1;
    /**
     * Mode numbers run from 1 to 6, with testing set apart at 101.
     */
    public static final int MODESHUTDOWN = 1;
    public static final int MODEPROTONLOAD = 2;
    public static final int MODEANTIPROTON = 3;
    public static final int MODECOLLIDEROP = 4;
    public static final int MODESTUDIES = 5;
    public static final int MODELARGEMSG = 6;
    public static final int MODETESTING = 101;
    /**
     * One on/off flag per mode; nothing in this class reads or sets them.
     */
    public static boolean modeShutdownFlag = false;
    public static boolean modeProtonloadFlag = false;
    public static boolean modeAntiProtonloadFlag = false;
    public static boolean modeColliderOpFlag = false;
    public static boolean modeTestingFlag = false;
    public static boolean modeStudiesFlag = false;
    public static boolean modeLargeMsgFlag = false;
    /**
     * These bounds match the mode range: STATEMIN equals MODESHUTDOWN and STATEMAX equals
     * MODELARGEMSG.
     */
    public static final int STATEMIN = 1;
    public static final int STATEMAX = 6;
    /**
     * These are the titles when displayed in "ticker" form.
     */
    public static ArrayList<String> modeTitles = new ArrayList<>();

    static {
        // Titles are stored at explicit positions 0 to 5, one below the matching mode number, so
        // MODEPROTONLOAD (2) sits at index 1 as "Notify: Proton Load".
        modeTitles.add(0, "Notify: Shutdown");
        modeTitles.add(1, "Notify: Proton Load");
        modeTitles.add(2, "Notify: AntiProton Load");
        modeTitles.add(3, "Notify: High Energy Physics");
        modeTitles.add(4, "Notify: Studies");
        modeTitles.add(5, "Notify: Shutdown");
    }

    public static final int NOTIFYSTATE = -1;
    public static final int NOTIFYLARGEMSG = 1;
    public static final int NOTIFYSTUDIES = 2;
    public static final int NOTIFYQUIET = 3;
    public static final int NOTIFYSHUTDOWN = 4;
    public static final int NOTIFYSHOTSETUP = 5;
    public static final int NOTIFYCOLLIDER = 6;
    public static final int NOTIFYTESTING = 101;
    /**
     * Starts at NOTIFYSTATE (-1), a value that none of the other NOTIFY constants use.
     */
    public static int notifyStateValue = -1;
    public static final int YTRACEAXIS = 0;
    public static final int XTRACEAXIS = 1;
    /**
     * Default list of devices to plot
     */
    public final static String[] plotDevices = {"G:MIBEP", "I:IB", "I:QXRMI",
            "R:BEAMDC"};
    /**
     * The error frame
     */
    static ExceptionFrame ef;
    /**
     * This is a little popup window to use when there is a single error.
     */
    static MyOptionPane myOptionPane = null;
    /**
     * Name of the configuration file for the panel devices
     */
    static String configDevicesName = "/gov/velvetro/controls/applications/notify/externals/PanelDevices";
    /**
     * Name of the configuration file for the panel colors
     */
    static String configColorsName = "/gov/velvetro/controls/applications/notify/externals/PanelColors";
    public static String NORMALDISPLAY = "normal";
    public static String MESSAGEDISPLAY = "largemessage";
    public final static String ACCMESSPATH = "/notify/acc_messages";
    public static final String SITEMESSPATH = "/notify/site_messages";
    /**
     * Display layout constant used for appearance of the messages on the display
     * panel.
     */
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;
    static Socket notifySocket = null;
    static PrintWriter out = null;
    static BufferedReader in = null;
    /**
     * This is for a ticker
     */
    public static Ticker tickerPanel = null;
    /**
     * Frame handed to createTickerPanel and reused by createNewTickerPanel, which takes no frame
     * argument; it stays null until createTickerPanel has run.
     */
    static JFrame tickerparent = null;

    /**
     * Create the Error Frame
     */
    static {
        // Builds the error frame when the class loads; a failure is only printed and leaves ef
        // null, which setErrorMessage checks before writing.
        try {
            ef = new ExceptionFrame();
        } catch (Exception e) {
            System.out.println("Caught :" + e);
        }
    }

    /**
     * This method is used to create the Ticker panel that will be attached to
     * the bottom of the main program.
     */
    public static void createTickerPanel(JApplet parent, JFrame tparent) {
        // The frame is kept so that later tickers from createNewTickerPanel attach to the same
        // parent.
        tickerparent = tparent;
        tickerPanel = new Ticker(parent, tickerparent, 0, appFont.getFontName(),
                appFont.getSize());
        // Height is two text lines plus 30 pixels of padding, e.g. the 12-point appFont gives 2 *
        // 12 + 30 = 54.
        int newsize = appFont.getSize();
        int height = 2 * newsize + 30;
        tickerPanel.setPreferredSize(new Dimension(FULLWIDTH, height));
    }

    /**
     * Builds an extra ticker with no applet, using the frame stored by createTickerPanel and the
     * same size rule, 2 * font size + 30 high and FULLWIDTH wide.
     */
    public static Ticker createNewTickerPanel() {
        Ticker tp;
        tp = new Ticker(null, tickerparent, 0, appFont.getFontName(),
                appFont.getSize());
        int fsize = appFont.getSize();
        int height = 2 * fsize + 30;
        tp.setPreferredSize(new Dimension(FULLWIDTH, height));
        return tp;
    }

    /**
     * Replaces the shared ef with a new frame, so messages written to the old frame stay there and
     * later ones go to this one.
     */
    public static void createErrorFrame() {
        try {
            ef = new ExceptionFrame();
            ef.setTitle("Notify Messages");
            // An alpha of 0 together with setOpaque(false) on the content pane and on the frame
            // lets whatever is behind the frame show through.
            ef.getContentPane().setBackground(new java.awt.Color(192, 192, 192,
                    0));
            ((JComponent) ef.getContentPane()).setOpaque(false);
            ef.setOpaque(false);
            ef.setClosable(false);
            ef.setIconifiable(false);
            ef.setMaximizable(false);
            ef.setResizable(false);
        } catch (Exception e1) {
            System.out.println("Caught: " + e1);
        }
    }

    /**
     * Only hides the frame; ef is kept, so setErrorMessage can go on writing to it.
     */
    public static void destroyErrorFrame() {
        ef.setVisible(false);
    }

    /**
     * Return a substring here that is between start and end given
     */
    public static String findStringBetween(String inputstring, String matchstart, String matchend) {
        // The start is the first index after the first matchstart; the end is the first matchend
        // found from the start of the whole string. For "a<b>c" with "<" and ">", start = 1 + 1 =
        // 2 and end = 3, giving "b". When matchend comes before the text, as in "x>y<z>", end 1 <=
        // start 4 and "" is returned.
        int start = 0, end = 0;
        String retstring = "";
        start = inputstring.indexOf(matchstart);
        if (start < 0)
            return retstring;
        start = start + matchstart.length();
        end = inputstring.indexOf(matchend);
        if ((start < 0) || (end > inputstring.length()) || (end <= start))
            return retstring;
        retstring = inputstring.substring(start, end);
        return retstring;
    }

    /**
     * Format the date from the database for presentation
     */
    public static String formatTheDate(String date) {
        ArrayList<String> tokenlist;
        ArrayList<String> tlist;
        ArrayList<String> strlist = new ArrayList<>(12);
        // Month numbers 1 to 12 select strlist entries 0 to 11.
        String alphamonth = "", day = "", year = "", time = "", retstring = "Err In Date";
        int monthnumber = 0;
        strlist.add(0, "Jan");
        strlist.add(1, "Feb");
        strlist.add(2, "Mar");
        strlist.add(3, "Apr");
        strlist.add(4, "May");
        strlist.add(5, "Jun");
        strlist.add(6, "Jul");
        strlist.add(7, "Aug");
        strlist.add(8, "Sep");
        strlist.add(9, "Oct");
        strlist.add(10, "Nov");
        strlist.add(11, "Dec");

        // Expects "year-month-day time". The first space-separated token is split on "-" and the
        // second token is used as the time, so month 03 gives "Mar <day> <year>-<time>". Anything
        // after a second space is dropped.
        tokenlist = splitString(date, " ");
        tlist = splitString(tokenlist.get(0).toString(), "-");
        // Input with no space, fewer than two dashes, a non-numeric month or a month outside 1 to
        // 12 throws here or on the next lines, so the "Err In Date" default is never returned.
        monthnumber = Integer.parseInt(tlist.get(1).toString());
        alphamonth = strlist.get(monthnumber - 1).toString();
        day = tlist.get(2).toString();
        year = tlist.get(0).toString();
        time = tokenlist.get(1).toString();
        retstring = alphamonth + " " + day + " " + year + "-" + time;
        return retstring;
    }

    /**
     * Names match regardless of case. Any text that is neither a listed name nor a 7-character
     * "#RRGGBB" value gives black.
     */
    public static Color getColor(String color) {
        Color retcolor = Color.black;
        if (color.equalsIgnoreCase("black"))
            retcolor = Color.black;
        else if (color.equalsIgnoreCase("blue"))
            retcolor = Color.blue;
        else if (color.equalsIgnoreCase("cyan"))
            retcolor = Color.cyan;
        else if (color.equalsIgnoreCase("darkGray"))
            retcolor = Color.darkGray;
        else if (color.equalsIgnoreCase("gray"))
            retcolor = Color.gray;
        else if (color.equalsIgnoreCase("green"))
            retcolor = Color.green;
        else if (color.equalsIgnoreCase("lightGray"))
            retcolor = Color.lightGray;
        else if (color.equalsIgnoreCase("magenta"))
            retcolor = Color.magenta;
        else if (color.equalsIgnoreCase("orange"))
            retcolor = Color.orange;
        else if (color.equalsIgnoreCase("pink"))
            retcolor = Color.pink;
        else if (color.equalsIgnoreCase("red"))
            retcolor = Color.red;
        else if (color.equalsIgnoreCase("white"))
            retcolor = Color.white;
        else if (color.equalsIgnoreCase("yellow"))
            retcolor = Color.yellow;
        else if (color.startsWith("#") && color.length() == 7) {
            // Each pair of hex digits becomes one channel from 0 to 255, e.g. "#FF8000" gives 255,
            // 128, 0. A non-hex digit throws NumberFormatException.
            int red = Integer.parseInt(color.substring(1, 3), 16);
            int grn = Integer.parseInt(color.substring(3, 5), 16);
            int blu = Integer.parseInt(color.substring(5), 16);
            retcolor = new Color(red, grn, blu);
        }
        return retcolor;
    }

    /**
     * Read the user's plot colors from the muffin file. An empty list is
     * returned when an entry can't be parsed.
     */
    public static ArrayList<Color> getUserPlotColors() {
        // Entries come back from the muffin in saved order. The result lists one color per entry,
        // or is empty if any entry lacks a marker.
        ArrayList<Comparable> holder = null;
        ArrayList<Color> returnV = new ArrayList<>();
        String entry = "";
        Color onav = null;
        int start = 0, end = 0;
        int r, g, b;
        r = g = b = 0;
        // each entry looks like ch1[r=255,g=0,b=0]
        holder = getUserInfo("NotifyPlotColors");
        int i;
        // I need to give a Color back to the plot so I will have to read this and create it
        for (i = 0; i < holder.size(); i++) {
            entry = holder.get(i).toString();
            if (debug) System.out.println("What am I working with '" + holder.get(i) + "'");
            // Only the '=', ',' and ']' markers are used, so a java.awt.Color toString form such
            // as "java.awt.Color[r=255,g=0,b=0]" parses as well as "ch1[r=255,g=0,b=0]".
            start = entry.indexOf('=');
            end = entry.indexOf(',');
            if ((start != -1) && (end != -1))
                r = Integer.parseInt(entry.substring(start + 1, end));  // this can throw an error
            else {
                System.out.println("Have a problem getting red value");
                // Giving up returns a new empty list, so colors already parsed from earlier
                // entries are dropped as well.
                return new ArrayList<>();
            }
            // Each search starts from the previous comma. For "ch1[r=255,g=0,b=0]", red is taken
            // from positions 6 to 9 ("255"), then '=' is found at 11 and ',' at 13 ("0"), then '='
            // at 15 and ']' at 17 ("0").
            start = entry.indexOf('=', end);
            end = entry.indexOf(',', end + 1);
            if ((start != -1) && (end != -1))
                g = Integer.parseInt(entry.substring(start + 1, end));  // this can throw an error
            else {
                System.out.println("Have a problem getting green value");
                return new ArrayList<>();
            }
            start = entry.indexOf('=', end);
            end = entry.indexOf(']', end + 1);
            if ((start != -1) && (end != -1))
                b = Integer.parseInt(entry.substring(start + 1, end));  // this can throw an error
            else {
                System.out.println("Have a problem getting blue value");
                return new ArrayList<>();
            }

            // Channel values outside 0 to 255 make the Color constructor throw
            // IllegalArgumentException, which this method does not catch.
            onav = new Color(r, g, b); // this may throw errors
            returnV.add(onav);
        }
        return returnV;
    }

    /**
     * Like the other getters below, this returns the saved entries as strings, in the order
     * saveUserValues wrote them.
     */
    public static ArrayList<Comparable> getUserPlotYMax() {
        return getUserInfo("NotifyPlotYMax");
    }

    public static ArrayList<Comparable> getUserPlotYMin() {
        return getUserInfo("NotifyPlotYMin");
    }

    public static ArrayList<Comparable> getUserWindow() {
        return getUserInfo("NotifyWindow");
    }

    /**
     * Get the user information from the muffin file which is tne name of the passed string
     * @param name - name of muffin file
     */
    private static ArrayList<Comparable> getUserInfo(String name) {
        // Builds the muffin URL from the code base and the given name, then reads UTF strings
        // until the stream runs out. Any failure, such as no JNLP services or a missing muffin, is
        // printed and the entries read so far are returned, or an empty list if nothing was read.
        ArrayList<Comparable> returnV = new ArrayList<>();
        try {
            // Lookup the javax.jnlp.PersistenceService
            PersistenceService ps = (PersistenceService) ServiceManager.lookup("javax.jnlp.PersistenceService");
            BasicService basicService = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
            URL codebase = basicService.getCodeBase();
            URL my1stUrl = new URL(codebase, name);

            // Get the FileContents for MyFile that is stored in the PersistenceService
            FileContents fileContents = ps.get(my1stUrl);
            DataInputStream dis = new DataInputStream(fileContents.getInputStream());
            String s = "";
            try {
                // readUTF never returns null, so the loop ends only when EOFException is thrown at
                // the end of the data.
                while ((s = dis.readUTF()) != null) {
                    returnV.add(s);
                    if (debug) System.out.println("What is my get object? '" +
                            s.toString() + "' for '" + name + "'");
                }
                dis.close();
            } catch (EOFException e1) {
                if (debug)
                    System.out.println("Caught end of file");
            }
        } catch (Exception mue) {
            System.out.println("Caught getting " + name);
            if (debug) mue.printStackTrace();
        }
        return returnV;
    }

    /**
     * SVG setup hook; does nothing.
     */
    public static void initSVGStuff() {
    }

    /**
     * The name is resolved as a resource of obj's class. A null name or a resource that can't be
     * found gives null.
     */
    public static AudioClip loadAudioClip(String name, MainApplet obj) {
        AudioClip clip;
        URL url;

        clip = null;
        if (name == null)
            return null;
        url = obj.getClass().getResource(name);
        if (url != null)
            return Applet.newAudioClip(url);
        System.out.println("no resource getting audio: " + name);
        return null;
    }

    /**
     * Method to load an image for the Icon of a toolbutton
     */
    public static ImageIcon loadImageIcon(String name, String desc,
                                          JApplet parent) {
        String fullname = new String();
        fullname = name;
        ImageIcon icon;
        // With no applet, the name is handed to ImageIcon as a file name; otherwise it is looked
        // up as a resource of the applet's class.
        if (parent == null) {
            icon = new ImageIcon(name, desc);
            return icon;
        }
        try {
            icon = new ImageIcon(parent.getClass().getResource(name), desc);
        } catch (Exception t) {
            System.err.println("error " + t);
            t.printStackTrace();
            return null;
        }
        return icon;
    }

    /**
     * Look up the common units string for a device.
     */
    public static String lookupUnits(String devicename) {
        // Returns the trimmed common-units text. If the scaling lookup throws AcnetException, the
        // failure is printed and null is returned.
        ReadSetScaling rss = null;
        try {
            rss = new ReadSetScaling(devicename, 12);
        } catch (AcnetException e) {
            System.out.println("Caught in scaling String lookup for " + devicename);
        }
        if (rss == null)
            return null;
        return String.valueOf(rss.getCommonUnits()).trim();
    }

    /**
     * Look up the common units string for each device in the list.
     */
    public static ArrayList<String> lookupUnits(ArrayList devicenames) {
        // The single try around the loop means the first failing device ends the lookup. The
        // result then holds only the earlier devices' units, so it lines up with the input only up
        // to that point.
        ArrayList<String> retarray = new ArrayList<>();
        ReadSetScaling rss;
        int i;
        try {
            for (i = 0; i < devicenames.size(); i++) {
                rss = new ReadSetScaling(devicenames.get(i).toString(), 12);
                retarray.add(String.valueOf(rss.getCommonUnits()).trim());
            }
        } catch (AcnetException e) {
            System.out.println("Caught in Scaling");
        }
        return retarray;
    }

    public static void messageWindowSetup() {
    }

    /**
     * Forwards the device name and status to the shared popup window.
     */
    public static void messageWindowUpdate(String devicename, String status) {
        messageWindow.splashUpdate(devicename, status);
    }

    /**
     * method to return the minimum value for a vector of Double's.
     */
    public static Double minDouble(ArrayList arr) {
        // The search starts at 999999.0, so an empty list, or one where every value is larger,
        // returns 999999.0; for [5.0, 2.5] it returns 2.5.
        Double minvalue = new Double(999999.0);
        int i;
        // Elements are parsed from their toString text, so the list can hold strings as well as
        // numbers; text that isn't numeric throws NumberFormatException.
        for (i = 0; i < arr.size(); i++)
            if (minvalue.compareTo(Double.valueOf(arr.get(i).toString())) > 0)
                minvalue = Double.valueOf(arr.get(i).toString());
        return minvalue;
    }

    /**
     * Passes the new length and flag on to the shared MainApplet instance.
     */
    public static void newSuperCycleLength(double tp, boolean gen) {
        MainApplet.sharedInstance().newSuperCycleLength(tp,gen);
    }

    /**
     * Both overloads are static synchronized and lock the class, so only one read runs at a time.
     */
    public static synchronized TempDevice readDevice(String devicename) {
        return readDevice(devicename, (byte) 12);
    }

    /**
     * Builds a one-shot job from a fresh item list that holds only this TempDevice.
     * waitForCompletion blocks the caller until the job ends, and the TempDevice returned is the
     * object the job filled in.
     */
    public static synchronized TempDevice readDevice(String devicename,
                                                     byte event) {
        // just read one device once and not change the screen
        DaqUser quser = DaqUser.get();
        AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
        OnceImmediateEvent oi = new OnceImmediateEvent();
        AcceleratorSource as = new AcceleratorSource();
        MonitorChangeDisposition mcd = new MonitorChangeDisposition();
        DaqJobControl djc = new DaqJobControl(null, null, null, true);
        TempDevice td = new TempDevice(devicename, event);
        adi.addDevice(td);

        DaqJob job = new DaqJob(as, mcd, adi, oi, quser, djc);
        try {
            // A start failure is only printed; the method still waits and returns the TempDevice.
            job.start();
        } catch (Exception e) {
            System.out.println("My job.start failed " + e.getMessage());
        }
        job.waitForCompletion();
        return td;
    }

    /**
     * Read a text file relative to the applet code base, or from the local file
     * system when there is no applet. Returns null if the file can't be opened.
     */
    public static String readFile(String name, JApplet parent) {
        StringBuffer results = new StringBuffer();
        String line;
        BufferedReader bin = null;
        InputStream in = null;
        InputStreamReader inr;

        URL target1 = null;
        // With an applet, the name is appended to the code base text, so it has to be a path
        // relative to that base; without one, it is opened as a local file.
        if (parent != null) {
            try {
                target1 = new URL(parent.getCodeBase().toString() + name);
            } catch (MalformedURLException e) {
                System.out.println("Caught reading file: " + e);
                return null;
            }
            in = null;
            try {
                in = target1.openStream();
            } catch (IOException e) {
                System.out.println("Caught IOE in reading file: " + e);
                return null;
            }
            inr = new InputStreamReader(in);
            bin = new BufferedReader(inr);
        } else {
            try {
                bin = new BufferedReader(new FileReader(name));
            } catch (FileNotFoundException e) {
                System.out.println("Caught trying to open: " + e);
            }
        }
        if (bin == null) {
            return null;
        }
        try {
            while ((line = bin.readLine()) != null) {
                // Every line, the first one too, gets a leading newline: lines "a" and "b" give
                // "\na\nb", and an empty file gives "". An error part way through returns the text
                // read so far.
                results.append("\n");
                results.append(line);
            }
            if (in != null)
                in.close();
            bin.close();
        } catch (IOException e) {
            System.out.println("Caugth in reading loop: " + e);
        }
        return results.toString();
    }

    public static String readFile(URL target1) {
        StringBuffer results = new StringBuffer();
        String line = null;
        BufferedReader bin = null;
        InputStream in = null;
        InputStreamReader inr;

        // The port goes only to the security check: the URL's own port if it has one, otherwise
        // 80.
        int port = 80;

        if (target1.getPort() != -1)
            port = target1.getPort();

        SecurityManager security = System.getSecurityManager();
        try {
            // When a security manager refuses the connection, the SecurityException caught below
            // makes the method return null.
            if (security != null) {
                security.checkConnect(target1.getHost(), port);
            }

            try {
                in = target1.openStream();
            } catch (IOException e) {
                System.out.println("Caught IOE in reading: " + e);
                return null;
            }

            if (in == null) return null;

            inr = new InputStreamReader(in);

            if (inr == null) return null;

            bin = new BufferedReader(inr);

            if (bin == null) return null;

            try {
                // Lines get the same leading newline as in the other readFile, so callers see the
                // same text from either source.
                while ((line = bin.readLine()) != null) {
                    results.append("\n");
                    results.append(line);
                }
                if (in != null)
                    in.close();
                bin.close();
            } catch (IOException e) {
                System.out.println("Caugth in reading loop: " + e);
            } catch (NullPointerException e) {
                System.out.println("Caught trying to get information:");
                e.printStackTrace();
                return null;
            }
        } catch (SecurityException e) {
            if (Utilities.debug) System.out.println("---- In caught a security exception in messages - need the relay");
            return null;
        }
        return results.toString();
    }

    /**
     * Uses the shared MainApplet instance as the class whose resources are searched.
     */
    public static Color readPanelColor(String desc) {
        return readPanelColor(desc, MainApplet.sharedInstance());
    }

    /**
     * This method returns a color for a given string for the panel color file.
     * These are black, blue, cyan, darkGray, gray, green, lightGray, magenta,
     * orange, pink, red, white or yellow. Or it may be that the color is passed
     * in using the #RGB hexadecimal notation.
     */
    public static Color readPanelColor(String desc, Object parentApplet) {
        String line;
        BufferedReader bin = null;
        InputStream in = null;
        InputStreamReader inr;
        String retstring = new String();
        // With no applet to load resources through, black is returned without reading the file.
        if (parentApplet == null) {
            if (debug) System.out.println("parentApplet is null");
            return Color.black;
        }

        String filename = Utilities.configColorsName;
        if (parentApplet.getClass() == null)
            System.out.println("get class is null");
        // This check only prints a warning; the stream is opened again on the next lines.
        if (parentApplet.getClass().getResourceAsStream(filename) == null) {
            System.out.println("stream is going to be null for file '" + filename + "'");
        }
        // the matching line is desc, one separator character, then the color
        in = parentApplet.getClass().getResourceAsStream(filename);
        inr = new InputStreamReader(in);
        bin = new BufferedReader(inr);
        try {
            while ((line = bin.readLine()) != null) {
                // Matching is by prefix and the first matching line wins. One separator character
                // after desc is skipped, so "background:red" with desc "background" gives "red".
                if (line.startsWith(desc)) {
                    retstring = line.substring(desc.length() + 1);
                    break;
                }
            }
            if (in != null)
                in.close();
            bin.close();
        } catch (IOException e) {
            System.out.println("Caugth in reading loop: " + e);
        }
        // If no line matched, retstring is still empty and getColor falls back to black.
        return getColor(retstring);
    }

    public static ArrayList<String> readPanelInfo(String index) {
        return readPanelInfo(index, MainApplet.sharedInstance());
    }

    /**
     * Collects every line of the devices file whose first ';' field equals index. Index "3"
     * matches "3;..." but not "30;...", because the ';' is part of the prefix. With no MainApplet,
     * an empty list is returned.
     */
    public static ArrayList<String> readPanelInfo(String index, MainApplet ma) {
        String line = null;
        BufferedReader bin = null;
        InputStream in = null;
        InputStreamReader inr;
        ArrayList<String> lines = new ArrayList<>();
        if (ma == null) {
            return lines;
        }
        String filename = Utilities.configDevicesName;
        in = ma.getClass().getResourceAsStream(filename);
        inr = new InputStreamReader(in);
        bin = new BufferedReader(inr);
        try {
            while ((line = bin.readLine()) != null) {
                if (line.startsWith(index + ";")) {
                    lines.add(line);
                }
            }
            if (in != null)
                in.close();
            bin.close();
        } catch (IOException e) {
            System.out.println("Caugth in reading loop: " + e);
        }
        return lines;
    }

    /**
     * This method returns a string for a given string for the panel state
     * definition file.
     */
    public static String readPanelState(String desc) {
        return readPanelState(desc, MainApplet.sharedInstance());
    }

    /**
     * Reads the devices file, not the colors file. It returns the text after desc and one
     * separator character from the first line starting with desc, "" when nothing matches, and ""
     * with a printed note when ma is null.
     */
    public static String readPanelState(String desc, MainApplet ma) {
        String line;
        BufferedReader bin = null;
        InputStream in = null;
        InputStreamReader inr;
        String retstring = new String();
        if (ma == null) {
            System.out.println("parentApplet is null");
            return "";
        }
        String filename = Utilities.configDevicesName;
        in = ma.getClass().getResourceAsStream(filename);
        inr = new InputStreamReader(in);
        bin = new BufferedReader(inr);
        try {
            while ((line = bin.readLine()) != null) {
                if (line.startsWith(desc)) {
                    retstring = line.substring(desc.length() + 1);
                    break;
                }
            }
            if (in != null)
                in.close();
            bin.close();
        } catch (IOException e) {
            System.out.println("Caugth in reading loop: " + e);
        }
        return retstring;
    }

    /**
     * These are the methods to store data from each user as JNLP muffins.
     * Because they are all storing similar information they have been bundled
     * into one method.
     */
    public static void saveUserPlotColors(ArrayList<Serializable> colorset) {
        // Each wrapper passes 1024 as the maximum muffin size in bytes for
        // PersistenceService.create.
        saveUserValues(colorset, "NotifyPlotColors", 1024);
    }

    public static void saveUserPlotMaxY(ArrayList<Serializable> maxys) {
        saveUserValues(maxys, "NotifyPlotYMax", 1024);
    }

    public static void saveUserPlotMinY(ArrayList<Serializable> miny) {
        saveUserValues(miny, "NotifyPlotYMin", 1024);
    }

    /**
     * save this array of information into a new/old muffin
     */
    private static void saveUserValues(ArrayList<Serializable> colorset, String muffinname, int size) {

        // Saving replaces the whole muffin, so each call has to pass the full list. Every error is
        // only printed, so callers can't tell whether the save worked.
        PersistenceService ps = null;
        BasicService basicService = null;
        URL codebase = null;

        try {
            if (debug) System.out.println("Write " + muffinname);
            // Lookup the javax.jnlp.PersistenceService
            ps = (PersistenceService) ServiceManager.lookup("javax.jnlp.PersistenceService");
            // Lookup the javax.jnlp.BasicService
            basicService = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
            // Create a URL for the file
            codebase = basicService.getCodeBase();
            if (Utilities.debug) System.out.println("CodeBase was " + codebase);
            URL my1stUrl = new URL(codebase, muffinname);

            // Replace any existing muffin and get its FileContents
            try {
                // Deleting first lets create start a fresh muffin; when there is nothing to
                // delete, the exception is printed and saving goes on.
                ps.delete(my1stUrl);
            } catch (Exception e) {
                System.out.println("Nothing to delete");
            }
            ps.create(my1stUrl, size);
            FileContents fileContents = ps.get(my1stUrl);
            // The muffin was just created empty, so a stream that appends rather than overwrites
            // still writes from the start.
            DataOutputStream dis = new DataOutputStream(fileContents.getOutputStream(false));
            int i;
            for (i = 0; i < colorset.size(); i++) {
                if (debug) System.out.println("Writing to muffin '" + colorset.get(i).toString() + "'");
                // Each element is stored as its toString text, which is what getUserInfo reads
                // back with readUTF.
                dis.writeUTF(colorset.get(i).toString());
            }
            dis.flush();
            dis.close();
        } catch (UnavailableServiceException e) {
            System.out.println("In saveUserValues: " + e);
            if (Utilities.debug) e.printStackTrace();
        } catch (IOException e) { // this can be thrown for FileNotFound (does not exist) or IO errors
            System.out.println("In saveUserValues: " + e);
            if (Utilities.debug) e.printStackTrace();
        } catch (Exception e) {
            System.out.println("In saveUserValues: " + e);
            if (Utilities.debug) e.printStackTrace();
        }
    }

    public static void saveUserWindowLocation(int x, int y, int width, int height) {
    	// Saved in the order x, y, width, height, so getUserWindow returns these four values as
    	// strings at positions 0 to 3.
    	ArrayList<Serializable> save = new ArrayList<>();
        save.add(new Integer(x));
        save.add(new Integer(y));
        save.add(new Integer(width));
        save.add(new Integer(height));
        saveUserValues(save, "NotifyWindow", 1024);
    }

    /**
     * Set the panel colors file name
     */
    public static void setConfName(String name) {
        // Only the colors file is changed; later readPanelColor calls use the new name, while the
        // devices file name stays as it is.
        configColorsName = name;
    }

    /**
     * Show an error message in the error frame and, when popup errors are
     * enabled, in a popup window; the message is also printed.
     */
    public static void setErrorMessage(String message) {
        // A null ef, from a failed static or createErrorFrame setup, is reported on the console
        // instead.
        if (ef != null) {
            try {
                ef.println(message, 7, 0);
            } catch (SQLException e) {
                System.out.println("Caught SQL : " + e);
            } catch (Exception e) {
                System.out.println("Caught Exception : " + e);
            }
        } else
            System.out.println("error Frame not created yet");
        // The popup is built on the first error and reused after that, with its text replaced by
        // each new message.
        if (DDisplay.sharedInstance().popupErrors) {
            if (myOptionPane == null)
                myOptionPane = new MyOptionPane("Error", message);
            else
                myOptionPane.setMessage(message);
        }
        System.out.println(message);
    }

    /**
    *  Splits a String into a Vector of token
    *  <p>
    *  @param str String to split
    *  @param delims delimiter string
    * 	@param delim not used
    * 	@return Vector of String tokens
    */
    public static Vector<String> splitString(String str, String delims, String delim) {
        // An empty string gives an empty list. Otherwise each single-character delimiter adds one
        // token, empty ones included, so "a,,b" on "," gives "a", "", "b".
        Vector<String> list = new Vector<>();
        int indexi = 0;
        if (str.length() == 0)
            return list;
        int indexof = str.indexOf(delims);
        while (indexof != -1) {
            list.addElement(str.substring(indexi, indexof));
            indexi = indexof + 1;
            indexof = str.indexOf(delims, indexi);
        }
        list.addElement(str.substring(indexi));
        return list;
    }

    /**
     * Splits a String on every occurrence of the delimiter string.
     */
    public static ArrayList<String> splitString(String str, String delims) {
        // Scanning moves past the whole delimiter, so "a--b" on "--" gives "a" and "b". A trailing
        // delimiter adds a final empty token, e.g. "x " on " " gives "x" and "". An empty input
        // string gives an empty list.
        ArrayList<String> list = new ArrayList<>();
        int indexi = 0;
        if (str.length() == 0)
            return list;
        int indexof = str.indexOf(delims);
        while (indexof != -1) {
            list.add(str.substring(indexi, indexof));
            indexi = indexof + delims.length();
            indexof = str.indexOf(delims, indexi);
        }
        list.add(str.substring(indexi));
        return list;
    }

}
