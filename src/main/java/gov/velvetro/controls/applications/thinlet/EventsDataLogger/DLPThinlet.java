/*
 * A desktop form that pulls event-triggered windows of logger data from an HTTP service and writes
 * them to a tab-separated file. The constructor builds the UI from XML, sets the time range to the
 * last 24 hours and opens a Preferences node. saveConf and loadConf open a dialog whose OK button
 * calls saveConfOK or loadConfOK; these copy form fields to or from Preferences keys named
 * "<configuration>.<field>". getData reads the form, builds one request URL for the trigger row
 * ("y name 64") and one for channel rows 0 to NCH-1, then starts the worker thread th. That thread
 * finds trigger times, fetches a data window around each one, writes one frame per trigger, and
 * stop interrupts it.
 */
package gov.velvetro.controls.applications.thinlet.EventsDataLogger;

import gov.velvetro.controls.applications.thinlet.D44.AbstractDLP;
import gov.velvetro.controls.framework.ApplicationManager;

import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.prefs.Preferences;
import java.util.zip.GZIPInputStream;

import javax.swing.JFileChooser;

import thinlet.FrameLauncher;

public class DLPThinlet extends AbstractDLP {

  private static final long serialVersionUID = 1L;

  /**
   * The layout file is parsed and added; a parse failure is only printed, so the form may come up
   * empty. A Preferences failure leaves prefs null, which prepareConfDialog checks before any
   * configuration work.
   */
  protected DLPThinlet(String file) {

    // Base URL that getData reads through getContext and prefixes to both request URLs.
    context = "http://datalogger.example/D44/";

    setFont (new java.awt.Font("Monospaced", 0, 12));

    try {
      add (parse (file));
    }
    catch (Exception exc) {
      exc.printStackTrace();
    }

    setT2Now();

    // 24 * 60 * 60 * 1000 = 86,400,000 ms, so t1 starts one day before t2.
    setTime ("t1", new Date (System.currentTimeMillis() - (24 * 60 * 60 * 1000)));

    try {
      prefs = java.util.prefs.Preferences.userNodeForPackage (DLPThinlet.class);
    }
    catch (Exception exc) {
      prefs = null;
    }
  }

  public DLPThinlet() {
    this("dlp_thinlet.xml");
  }

  public void proceed() {
  }

  public void init() {
  }

  public void about() {
  }

  /**
   * Map that getData uses to turn a typed node name, upper-cased, into a node id when no list item
   * is selected.
   */
  java.util.Map<String,String> getAllNodes() {
    return allNodes;
  }

  String getContext() {
    return context;
  }

  /**
   * Needs setProgress to have run first, since that call parses progressDialog; the worker thread
   * calls setProgress before showProgress for this reason.
   */
  void showProgress() {
    add (progressDialog);
  }

  void hideProgress() {
    remove (progressDialog);
  }

  void setSlider (int val) {
    setInteger (find (progressDialog, "progress"), "value", val);
  }

  /**
   * The dialog is parsed once and reused. Each call resets the slider to 0, so callers that want
   * another value call setSlider afterwards.
   */
  public void setProgress (String what, String stop) {
    if (progressDialog == null) {
      try {
        progressDialog = parse ("/gov/velvetro/controls/applications/thinlet/D44/progressDialog.xml");
      }
      catch (Exception exc) {
        messageBox ("progressDialog.xml not found!");
        return;
      }
    }

    setString (find (progressDialog, "what"), "text", what);
    setString (find (progressDialog, "stop"), "text", stop);
    setInteger (find (progressDialog, "progress"), "value", 0);
  }


  /**
   * Worker thread started by getData. stop interrupts it, and run polls interrupted() between
   * stream reads to stop early.
   */
  Thread th = null;
  private Preferences prefs;

  public void stop() {
    if (th != null) th.interrupt();
  }

  /**
   * Items 1 to 3 of the sync panel and the "Collect NaNs" box follow the sync checkbox. The
   * options panel is enabled only when sync is on and "Collect NaNs" is also selected.
   */
  public void switchSync() {
    Object panel = find ("sync panel");
    boolean flag = getBoolean (find ("sync"), "selected");
    for (int i = 1; i <= 3; i++) {
      setBoolean (getItem (panel,i), "enabled", flag);
    }

    setBoolean (find ("Collect NaNs"), "enabled", flag);

    if (flag) {
      switchOptEnabled (getBoolean (find ("Collect NaNs"), "selected"));
    }
    else {
      switchOptEnabled (false);
    }
  }

  /**
   * The loop starts at index 1, so item 0 of the options panel is never toggled. The
   * predefined-value field is then re-enabled only if its radio button is selected.
   */
  public void switchOptEnabled (boolean sel) {
    Object panel = find ("opt panel");
    for (int i = 1; i < getCount (panel); i++) {
      setBoolean (getItem (panel,i), "enabled", sel);
    }
    if (sel){
      setBoolean (find("predefined value"),"enabled",getBoolean (find ("Use predefined value"), "selected"));
    }
  }

  public void switchTxTEnabled() {
     setBoolean (find("predefined value"),"enabled",getBoolean (find ("Use predefined value"), "selected"));
  }

  /**
   * In-memory copy of the tab-separated "configurations" preference, rebuilt by prepareConfDialog
   * and extended by saveConfOK.
   */
  private List<String>   configurations = null;
  private Object confDialog = null;

  public void saveConf() {
    Object d = prepareConfDialog (true);
    if (d != null) add (d);
  }

  public void loadConf() {
    Object d = prepareConfDialog (false);
    if (d != null) add (d);
  }

  /**
   * Returns the dialog to show, or null on failure. The list is editable only when saving, so the
   * user can type a new name. The OK button is bound to saveConfOK or loadConfOK depending on the
   * mode.
   */
  public Object prepareConfDialog (boolean save) {

    if (prefs == null) {
      messageBox ("Cannot read preferences!");
      // Without preferences the cached dialog is returned unchanged, and it may still be null.
      return confDialog;
    }

    try {
      // sync pulls in values stored by other sessions before the name list is read.
      prefs.sync();
    }
    catch (Exception exc) {
      messageBox ("prefs.sync unsuccessful!");
      return null;
    }

    if (configurations == null) {
      configurations = new java.util.LinkedList<String>();
    }
    // rebuilt from the stored list each time the dialog opens
    configurations.clear();

    // StringTokenizer skips empty tokens, so the leading tab saveConfOK writes into an empty list
    // is harmless. For example, "\trun1" gives just ["run1"]. With nothing stored, the single
    // entry "default" is shown.
    java.util.StringTokenizer st = new java.util.StringTokenizer (prefs.get ("configurations","default"), "\t");

    while (st.hasMoreTokens()) {
      configurations.add (st.nextToken());
    }

    if (confDialog == null) {
      try {
        confDialog = parse ("dlp_conf.xml");
      }
      catch (Exception exc) {
        confDialog = null;
        messageBox ("Cannot load configuration dialog!");
        return confDialog;
      }
    }

    Object confList = find (confDialog, "conf_list");
    removeAll (confList);

    Iterator<String> iter = configurations.iterator();
    String c;
    Object choice;
    while (iter.hasNext()) {
      c = iter.next();
      choice = create ("choice");
      setString (choice, "text", c);
      add (confList, choice);
    }

    setBoolean (confDialog, "resizable", true);
    setBoolean (confList, "editable", save);

    Object button = find (confDialog, "ok button");

    if (button != null) {
      // Thinlet calls the named method on this object when the button fires, passing the button as
      // its argument.
      setMethod (button, "action", save ? "saveConfOK" : "loadConfOK", button, this);
    }
    else {
     pln ("button==null!");
    }

    return confDialog;
  }

  /**
   * The dialog is removed first, so it closes however the name is resolved. A selection of -1
   * means a typed name. Tabs and spaces become underscores, so "my run" is stored as "my_run" and
   * cannot split the tab-separated list.
   */
  public String getConfName() {
    remove (confDialog);
    Object confList = find (confDialog, "conf_list");
    int sel = getInteger (confList, "selected");
    if (sel < 0) {
      return (getString (confList, "text").replace ('\t','_')).replace (' ','_');
    }
    else {
      return (getString (getItem (confList, sel), "text").replace ('\t','_')).replace (' ','_');
    }
  }

  public void saveConfOK() {
    int i;
    String confName = getConfName();
    // A name is added to the stored list only once; saving again under the same name just
    // overwrites its keys.
    if (!configurations.contains (confName)) {
      configurations.add (confName);
      prefs.put ("configurations", prefs.get ("configurations","") + "\t" + confName);
    }

    // Times are stored as text in the sdf pattern, so they keep only whole seconds.
    prefs.put (confName+".t1", sdf.format (getTime ("t1")));
    prefs.put (confName+".t2", sdf.format (getTime ("t2")));

    prefs.putBoolean (confName+".sync", getBoolean (find ("sync"), "selected"));
    prefs.put (confName+".deltaT", getString (find ("deltaT"), "text"));

    prefs.putBoolean (confName+".NaNs_en", getBoolean (find ("Collect NaNs"), "enabled"));
    prefs.putBoolean (confName+".NaNs", getBoolean (find ("Collect NaNs"), "selected"));
    prefs.putBoolean (confName+".prevNaNs", getBoolean (find ("Use previous value"), "selected"));
    prefs.put (confName+".defval", getString (find ("predefined value"), "text"));

    // trigger device
    i=64;
    prefs.put (confName+".devname_" + i, getString (find ("y name "+i), "text"));
    prefs.putInt (confName+".devnode_" + i, getInteger (find ("y node "+i), "selected"));

    prefs.putBoolean (confName+".NaNs_en", getBoolean (find ("Collect NaNs"), "enabled"));
    prefs.put (confName+".trigger_value", getString (find ("trigger_value"), "text"));
    prefs.put (confName+".plus_delta", getString (find ("plus_delta"), "text"));
    prefs.put (confName+".minus_delta", getString (find ("minus_delta"), "text"));
    prefs.putInt(confName + ".minus_units", getInteger (find ("minus_time_units"), "selected"));
    prefs.putInt(confName + ".plus_units", getInteger (find ("plus_time_units"), "selected"));

    // Channel rows 0 to NCH-1 each store their use flag, device name and node selection.
    for (i=0; i<NCH; i++) {
      prefs.putBoolean (confName+".use_" + i, getBoolean (find ("y use "+i), "selected"));
      prefs.put (confName+".devname_" + i, getString (find ("y name "+i), "text"));
      prefs.putInt (confName+".devnode_" + i, getInteger (find ("y node "+i), "selected"));
    }

    try {
      prefs.sync();
    }
    catch (Exception exc) {
      messageBox ("prefs.sync unsuccessful!");
    }
  }

  /**
   * Each field is read with its current widget value as the default, so keys missing from the
   * configuration leave that field unchanged.
   */
  public void loadConfOK() {

    try {
      prefs.sync();
    }
    catch (Exception exc) {
      messageBox ("prefs.sync unsuccessful!");
      return;
    }

    String confName = getConfName();

    String s = null;

    // If a stored time fails to parse, the failure is only logged and the field keeps its current
    // time.
    try {
      s = prefs.get (confName+".t1", sdf.format (getTime ("t1")));
      setTime ("t1", sdf.parse (s));
    }
    catch (Exception ignore) {
      pln ("Exception in " + s);
    }

    try {
      s = prefs.get (confName+".t2", sdf.format (getTime ("t2")));
      setTime ("t2", sdf.parse (s));
    }
    catch (Exception ignore) {
      pln ("Exception in " + s);
    }

    setBoolean (find ("sync"), "selected", prefs.getBoolean (confName+".sync", getBoolean (find ("sync"), "selected")));

    setBoolean (find ("Collect NaNs"), "selected", prefs.getBoolean (confName+".NaNs", getBoolean (find ("Collect NaNs"), "selected")));

    // Only one of the two radio buttons is set to selected here; the other is not explicitly
    // cleared.
    if (prefs.getBoolean (confName+".prevNaNs", getBoolean (find ("Use previous value"), "selected"))) {
      setBoolean (find ("Use previous value"), "selected", true);
    }
    else {
      setBoolean (find ("Use predefined value"), "selected", true);
    }

    setString (find ("deltaT"), "text", prefs.get (confName+".deltaT", getString (find ("deltaT"), "text")));
    setString (find ("predefined value"), "text", prefs.get (confName+".defval", getString (find ("predefined value"), "text")));
    setBoolean (find ("Collect NaNs"), "enabled", prefs.getBoolean (confName+".NaNs_en", getBoolean (find ("Collect NaNs"), "enabled")));

    setString (find ("trigger_value"), "text", prefs.get (confName+".trigger_value", getString (find ("trigger_value"), "text")));
    setString (find ("plus_delta"), "text", prefs.get (confName+".plus_delta", getString (find ("plus_delta"), "text")));
    setString (find ("minus_delta"), "text", prefs.get (confName+".minus_delta", getString (find ("minus_delta"), "text")));
    setInteger (find ("minus_time_units"), "selected", prefs.getInt (confName+".minus_units", getInteger (find ("minus_time_units"), "selected")));
    setInteger (find ("plus_time_units"), "selected", prefs.getInt (confName+".plus_units", getInteger (find ("plus_time_units"), "selected")));

    String name;

    // trigger device
    int i=64;
        name = prefs.get (confName+".devname_" + i, getString (find ("y name "+i), "text"));

        // A blank stored name clears the row and still goes through yName with the empty text.
        if (name.trim().length() == 0) {
          setString (find ("y name "+i), "text", "");
          yName ("y name "+i, getString (find ("y name "+i), "text"));
        }
        else {
            setString (find ("y name "+i), "text", name);

            // Everything from '[' onward is dropped when the name contains ']'. For example,
            // "DEV[2]" is looked up as "DEV".
            String name2find = (name.indexOf (']') < 0) ? name : name.substring (0, name.indexOf ('['));

            pln (name2find);

            yName ("y name "+i, name2find);

            // give the node list of the device a moment to fill
            try {
              synchronized (this) { this.wait (100);}
            }
            catch (Exception exc) {
            }

          setInteger (find ("y node "+i), "selected", prefs.getInt (confName+".devnode_" + i, getInteger (find ("y node "+i), "selected")));

          // The selected item's text is copied into the combo so the visible text matches the
          // restored index.
          Object choice = getItem (find ("y node "+i), getInteger (find ("y node "+i), "selected"));
          if (choice != null) setString (find ("y node "+i), "text", getString (choice, "text"));

        }

    // Same restore steps as for the trigger row, repeated for each channel row with its use flag
    // first.
    for (i=0; i<NCH; i++) {
      setBoolean (find ("y use "+i), "selected",     prefs.getBoolean (confName+".use_" + i,     getBoolean (find ("y use "+i),     "selected")));

        name = prefs.get (confName+".devname_" + i, getString (find ("y name "+i), "text"));

        if (name.trim().length() == 0) {
          setString (find ("y name "+i), "text", "");
          yName ("y name "+i, getString (find ("y name "+i), "text"));
        }
        else {
            setString (find ("y name "+i), "text", name);

            String name2find = (name.indexOf (']') < 0) ? name : name.substring (0, name.indexOf ('['));

            pln (name2find);

            yName ("y name "+i, name2find);

            try {
              synchronized (this) { this.wait (100);}
            }
            catch (Exception exc) {
            }

            setInteger (find ("y node "+i), "selected", prefs.getInt (confName+".devnode_" + i, getInteger (find ("y node "+i), "selected")));

            Object choice = getItem (find ("y node "+i), getInteger (find ("y node "+i), "selected"));
            if (choice != null) setString (find ("y node "+i), "text", getString (choice, "text"));

        }
    }

    // Repaint once at the end so all restored fields are shown.
    repaint();
  }

  private JFileChooser chooser = null;

  /**
   * Directories are accepted so the user can navigate. File names only need to end in "txt" or
   * "xls"; no dot is required.
   */
  private javax.swing.filechooser.FileFilter txtFilter = new  javax.swing.filechooser.FileFilter() {
    public final boolean accept (java.io.File f) {
      if (f.isDirectory()) return true;
      if (f.getName().endsWith ("txt")) return true;
      if (f.getName().endsWith ("xls")) return true;
      return false;
    }

    public final String getDescription() {
      return "text and Excel files";
    }
  };

  /**
   * The chosen name's extension is made to match the "ftype" combo, where 0 means .txt and
   * anything else .xls. For example, "out.xls" with ftype 0 becomes "out.txt", and "out" with
   * ftype 1 becomes "out.xls".
   */
  public void browseOutFName() {
   try {
    if (chooser == null) chooser = new JFileChooser();
     chooser.setFileFilter (txtFilter);

     int returnVal = chooser.showSaveDialog ((java.awt.Frame) getParent());

    if(returnVal != JFileChooser.APPROVE_OPTION) return;

    String fname = chooser.getSelectedFile().getAbsolutePath();
    int ftype = getInteger (find ("ftype"), "selected");

    String ext = (ftype == 0) ? ".txt" : ".xls";

    if ((fname.endsWith (".xls") && ftype == 0) || (fname.endsWith (".txt") && ftype == 1)) {
      fname = fname.substring (0,fname.length()-4) + ext;
    }
    else if (!fname.endsWith (".txt") && !fname.endsWith (".xls")) {
      fname += ext;
    }

    setString (find ("out_fname"), "text", fname);
   }
   catch (Exception ee) {
     ee.printStackTrace();
     messageBox ("Error in browsing local File System!");
   }
  }

  /**
   * Shared pattern: hours:minutes:seconds, then month/day/year. It is used both for stored times
   * and for output timestamps, from the UI thread and the worker thread.
   */
  static private final SimpleDateFormat sdf = new SimpleDateFormat ("HH:mm:ss MM/dd/yyyy");
  /**
   * Number of channel rows, 0 to 15. The trigger row uses the separate index 64.
   */
  static private int NCH = 16;

  // the data stream carries only double[] and long[] arrays (plus primitive ints)
  private static ObjectInputStream openDataStream (String url) throws IOException {
    return new ObjectInputStream (new GZIPInputStream (new URL (url).openStream())) {
      protected Class<?> resolveClass (ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String name = desc.getName();
        if ("[D".equals (name) || "[J".equals (name)) {
          return super.resolveClass (desc);
        }
        throw new InvalidClassException (name, "unexpected class in data stream");
      }

      protected Class<?> resolveProxyClass (String[] interfaces) throws IOException, ClassNotFoundException {
        throw new InvalidClassException ("unexpected proxy class in data stream");
      }
    };
  }

  /**
   * The form is read on the calling thread and captured in final locals for the worker, so edits
   * made after the click do not affect the running extraction.
   */
  public void getData() {

    boolean sync = getBoolean (find ("sync"), "selected");
    boolean keepNaN = getBoolean (find ("Collect NaNs"), "selected");
    boolean prevVal = keepNaN & getBoolean (find ("Use previous value"), "selected");

    double val = Double.NaN;
    try {
      // An unparsable predefined value leaves NaN, and NaN is what gets written for missing
      // samples.
      val = Double.parseDouble (getString (find ("predefined value"), "text").trim());
    }
    catch (Exception ignore) {}
    final double predefinedValue = val;

    val = Double.NaN;
    try {
      // A blank or unparsable trigger value stays NaN, which never equals a rounded sample, so no
      // trigger is found and the "No data" message appears.
      val = Double.parseDouble (getString (find ("trigger_value"), "text").trim());
    }
    catch (Exception ignore) {}

    final double triggerValue = val;

    // milliseconds per unit: minutes, seconds, milliseconds, hours, days
    long[] multiplier = {1000*60,  1000,  1, 1000*60*60, 1000*60*60*24};

    // Long.MAX_VALUE remains if parsing fails. templ is not reset between the two parses, so
    // plusDelta falls back to whatever minusDelta received.
    long templ = Long.MAX_VALUE;

    try {
      templ = Long.parseLong (getString (find ("minus_delta"), "text").trim()) * multiplier[getInteger (find ("minus_time_units"), "selected")];
    }
    catch (Exception ignore) {}

    final long minusDelta = templ;

    try {
      templ = Long.parseLong (getString (find ("plus_delta"), "text").trim()) * multiplier[getInteger (find ("plus_time_units"), "selected")];
    }
    catch (Exception ignore) {}

    final long plusDelta = templ;

    final String url1;

    final StringBuffer firstLink = new StringBuffer (getContext());

    final long t1 = getTime ("t1").getTime();
    final long t2 = getTime ("t2").getTime();

    // deltaT is given in seconds and converted to milliseconds, so "0.5" gives 500. This parse is
    // not caught, so bad text leaves getData before the worker starts.
    final int prec = (int) (Float.parseFloat (getString (find ("deltaT"), "text")) * 1000);

    // request for the trigger device ("y name 64")
    firstLink.append ("binary?devices=").append (getString (find ("y name 64"), "text")).append ("&loggers=");

    int nodeIdx = getInteger (find ("y node 64"), "selected");

    String nodeId = null;

    // -1 means the node was typed, so the upper-cased text is looked up in the node map; otherwise
    // the list item's "name" property is the id.
    if (nodeIdx == -1){
      String node =  getString (find ("y node 64"), "text").toUpperCase();
      nodeId = getAllNodes().get (node);
    }
    else {
      nodeId = getString (getItem (find ("y node 64"), nodeIdx), "name").trim();
    }

    firstLink.append (nodeId).append ("&events=");

    firstLink.append (getProperty (getItem (find ("y node 64"), nodeIdx), "event"));

    firstLink.append ("&start=").append (t1).append ("&finish=").append (t2);

    url1 = firstLink.toString();

    final String url2;

    StringBuffer theLink = new StringBuffer (getContext());

    theLink.append ("binary?devices=");

    // flag marks that an entry has already been written, so commas go only between entries.
    boolean flag = false;

    // Slot i stays null for unused rows; the output header later keeps this row order.
    final String[] devices = new String[NCH];
    Arrays.fill (devices, null);
    final String[] nodeLines = new String[NCH];
    Arrays.fill (nodeLines, null);

    for (int i=0; i<NCH; i++) {
      if (getBoolean (find ("y use "+i), "selected")) {

        String dev = getString (find ("y name "+i), "text").trim();

        if (dev.length() == 0) continue;

        if (flag) theLink.append (',');
        theLink.append (dev);
        flag = true;

        devices[i] = dev;
      }
    }

    theLink.append ("&loggers=");

    flag=false;

    for (int i=0; i<NCH; i++) {

      if (getBoolean (find ("y use "+i), "selected")) {

        String node;

        String dev = getString (find ("y name "+i), "text").trim();

        if (dev.length() == 0) continue;

        nodeIdx = getInteger (find ("y node "+i), "selected");

        nodeId = null;

        if (nodeIdx == -1){
          node =  getString (find ("y node "+i), "text").toUpperCase();
          nodeId = getAllNodes().get (node);
        }
        else {
          nodeId = getString (getItem (find ("y node "+i), nodeIdx), "name").trim();
        }

        // Rows whose node cannot be resolved are left out of the loggers list but remain in the
        // devices list.
        if (nodeId == null || nodeId.length() == 0) continue;

        if (flag) theLink.append (',');
        theLink.append (nodeId);
        flag = true;

        if (nodeIdx == -1) {
          nodeLines[i] = (getString (find ("y node "+i), "text"));
        }
        else {
          nodeLines[i] = (getString (getItem (find ("y node "+i), nodeIdx), "text").trim());
        }
      }
    }

    theLink.append ("&events=");

    flag=false;

    for (int i=0; i<NCH; i++) {

      if (getBoolean (find ("y use "+i), "selected")) {

        String dev = getString (find ("y name "+i), "text").trim();

        if (dev.length() == 0) continue;

        nodeIdx = getInteger (find ("y node "+i), "selected");

        // Event properties are joined with '|' rather than commas, and rows without one add
        // nothing.
        if (getProperty (getItem (find ("y node "+i), nodeIdx), "event") != null) {
          if (flag) theLink.append ('|');
          flag = true;
          theLink.append (getProperty (getItem (find ("y node "+i), nodeIdx), "event"));
        }
      }
    }

    url2 = theLink.toString();

    final String outFname = getString (find ("out_fname"), "text");

    // The thread is never started without an output file.
    if (outFname.length() == 0) {
      messageBox ("Please specify output file!");
      return;
    }

    th = new Thread() {
      public void run() {

        // A TreeSet gives sorted, de-duplicated trigger times.
        final TreeSet<Long> timestamps = new TreeSet<Long>();

        ObjectInputStream ois = null;

        double[] rawdata;
        long[] ms;

        setProgress ("Reading trigger device.", "Stop taking data");

        showProgress();

        setSlider (5);

        try {

          ois = openDataStream (url1);

          double prevValue = Double.NaN;

          // The trigger stream alternates a double[] of values and a long[] of times until
          // EOFException ends it.
          while (!interrupted()) {

            rawdata = (double[]) ois.readObject();
            if (interrupted()) break;

            ms = (long[]) ois.readObject();

            if (interrupted()) break;

            // values and times arrive delta-encoded
            for (int j=0; j<rawdata.length; j++) {
              if (j != 0) {
                rawdata[j] += rawdata[j-1];
                ms[j]      += ms[j-1];
              }
              // A trigger is recorded on each transition into the trigger value, and prevValue
              // carries across chunks. With trigger 3, the values 2, 3, 3, 4, 3 give triggers at
              // the second and fifth samples. Dividing the time by 1000 puts it on the millisecond
              // scale of t1 and Date.
              if (Math.round (rawdata[j]) == triggerValue && prevValue != rawdata[j]) {
                timestamps.add (new Long (ms[j]/1000L));
              }
              prevValue = rawdata[j];
            }
          }

          setProgress ("Trigger device read.", "Stop taking data");
          setSlider (25);
          ois.close();
          ois = null;
        }
        catch (EOFException exc) {
        }
        catch (Exception exc) {
          exc.printStackTrace();
          javax.swing.JOptionPane.showMessageDialog (null, "exc:" + exc);
        }
        finally {
          if (ois != null) {
            try {ois.close();} catch (Exception eee) {}
          }
          ois = null;
        }

        // No trigger means no output file is created, and the progress dialog is closed here.
        if (timestamps.size() == 0) {
            messageBox ("No data was collected, please check trigger value!");
            hideProgress();
            repaint();
            return;
        }

        long t;

        String header;

        FileOutputStream fos;

        try {
          fos = new FileOutputStream (outFname);

          StringBuffer headerLine = new StringBuffer();

          int N = 0;

          // In sync mode there is one shared timestamp column; otherwise each device gets its own
          // TimeStamp and value pair. N counts the used devices, and trace numbers from the stream
          // index columns 0 to N-1.
          if (sync) {
            headerLine.append ("timestamp\t");
          }

          for (int i=0; i<devices.length; i++) {
            if (devices[i] != null) {
              if (sync) {
                headerLine.append (devices[i]).append ('\t');
              }
              else {
                headerLine.append ("TimeStamp\t").append (devices[i]).append ('\t');
              }
              N++;
            }
          }

          headerLine.append ('\n');
          header = headerLine.toString();

          int intN = 0;

          int intS = timestamps.size();

          for (Iterator<Long> iter = timestamps.iterator(); iter.hasNext();) {

            setProgress ("Reading devices.", "Stop taking data");
            // The slider moves from 25 toward 100. With 4 triggers it shows 25, 43, 62 and 81.
            setSlider (25 + (75 * intN++)/ intS);

            t = iter.next();

            // Each trigger is removed once taken, so the set empties as frames are written.
            iter.remove();

            // The window runs from trigger + minusDelta to trigger + plusDelta, both in
            // milliseconds.
            final long tStart = t + minusDelta;
            final long tStop = t + plusDelta;

            final TreeMap<Integer,double[]> data = (sync) ? new TreeMap<Integer,double[]>() : null;

            final List[] lData = (sync) ? (List[])null : new List[N];
            if (!sync) {
              for (int i=0; i<N; i++) lData[i] = new ArrayList<double[]>();
            }

            try {

              ois = openDataStream (url2+"&start="+tStart+"&finish="+tStop);

              int trace;

              // Each record is an int trace index followed by delta-encoded values and times,
              // repeated until EOFException.
              while (true) {
                trace = ois.readInt();

                if (interrupted()) break;

                rawdata = (double[]) ois.readObject();

                if (interrupted()) break;

                ms = (long[]) ois.readObject();

                if (interrupted()) break;

                for (int j=0; j<rawdata.length; j++) {

                  if (j != 0) {
                    rawdata[j] += rawdata[j-1];
                    ms[j]      += ms[j-1];
                  }

                  if (sync) {

                    // bucket the sample into a slot of prec milliseconds since t1
                    Integer key = new Integer ((int) (ms[j]/1000 - t1) / prec);

                    double[] arr = null;

                    if (data.containsKey (key)) {
                      arr = data.get (key);
                    }
                    else {
                      arr = new double[N];
                      // NaN marks channels that have no sample in this slot; the output step then
                      // fills, skips or prints them.
                      Arrays.fill (arr, Double.NaN);
                      data.put (key, arr);
                    }

                    arr[trace] = rawdata[j];

                  }
                  else {

                    // Each entry holds the offset from t1 in milliseconds and the value.
                    lData[trace].add (new double[]{ms[j]/1000L-t1, rawdata[j]});
                  }
                }
              }

              ois.close();
              ois = null;
            }
            catch (EOFException exc) {
            }
            catch (Exception exc) {
              exc.printStackTrace();
              javax.swing.JOptionPane.showMessageDialog (null, "exc:" + exc);
            }
            finally {
              if (ois != null) {
                try {ois.close();} catch (Exception eee) {}
              }
              ois = null;
            }

            StringBuffer frame = new StringBuffer ("Frame:\ttriggered at\t");
            frame.append (sdf.format (new Date (t))).append ("\t data interval from \t");
            frame.append (sdf.format (new Date (tStart))).append ("\t to \t");
            frame.append (sdf.format (new Date (tStop))).append ('\n');
            frame.append (header);

            double[] prevArr = null;

            if (sync) {

              for (Iterator ime = data.entrySet().iterator(); ime.hasNext();) {

                Map.Entry me = (Map.Entry) ime.next();
                ime.remove();

                // The slot number is turned back into its start time. For example, slot 2 with
                // prec 1000 gives t1 + 2000.
                long ts = ((Number) me.getKey()).intValue() * prec + t1;

                frame.append (sdf.format (new Date (ts))).append ('\t');

                double[] arr = (double[]) me.getValue();

                boolean hasNaN = false;

                // The scan stops at the first NaN, because one missing channel is enough to choose
                // the fill path.
                for (int i=0; i<N && !hasNaN; i++) {
                  hasNaN = Double.isNaN (arr[i]);
                }


                // When NaNs are not collected, a row with a gap keeps only its timestamp. With
                // fill enabled, gaps take either the previous row's stored value or the predefined
                // value.
                if (hasNaN && keepNaN) {
                  for (int i=0; i<N; i++) {

                    if (Double.isNaN (arr[i])) {
                      if (prevVal) {
                        frame.append (prevArr [i]).append ('\t');
                      }
                      else {

                        frame.append (predefinedValue).append ('\t');
                      }
                    }
                    else {
                      frame.append (arr [i]).append ('\t');
                    }

                  }
                }
                else if (!hasNaN) {
                  for (int i=0; i<N; i++) {
                    frame.append (arr [i]).append ('\t');
                  }
                }

                frame.append ('\n');
                // The previous row is kept as stored, including its NaNs, for the next row's fill.
                prevArr = arr;

              }
            }
            else {
               // Rows are printed in lock-step, taking one sample from each trace per row. Emptied
               // lists are set to null and shown as blank cells. The loop ends after a row where
               // every list is empty, so each frame ends with one blank row.
               boolean allNull;
               do {
                 allNull = true;
                 for (int i=0; i<N; i++) {

                   if (lData[i] != null && lData[i].size() == 0) {
                     lData[i] = null;
                   }

                   if (lData[i] == null) {
                     frame.append (" \t \t");
                   }
                   else {
                     allNull = false;
                     double[] arr = (double[]) lData[i].remove (0);
                     frame.append (sdf.format (new Date (t1+ (long) arr[0]))).append ('\t').append (arr[1]).append ('\t');
                   }

                 }

                 frame.append ('\n');

               } while (!allNull);
            }

            frame.append ("\n\n");
            // Frames are written one at a time using the platform default charset.
            fos.write (frame.toString().getBytes());
          }

          fos.close();
        }
        catch (Exception exc) {
          exc.printStackTrace();
        }

        // The progress dialog is closed whether writing succeeded or not.
        hideProgress();
        repaint();


      }
    };

    th.start();

  }

  public static void main (String[] args) {
    try {
      // ApplicationManager is initialised with the command-line arguments before the window is
      // built. A failure here is printed and the launch continues.
      Class.forName ("gov.velvetro.controls.framework.ApplicationManager");
      ApplicationManager.init (args);
    }
    catch (Exception exc) {
      exc.printStackTrace();
    }

    DLPThinlet dlp = null;

    // Opens the form in a 970x640 window.
    FrameLauncher fl = new FrameLauncher ("Events Data Logger Extractor", dlp = new DLPThinlet(), 970, 640);
  }
}
