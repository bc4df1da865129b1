/*
 * A desktop Thinlet tool that loads a list of SDA shots from a web server and, for chosen BPM
 * devices, shots and set numbers, fetches collection indices and shows the read data in a results
 * window. Shot lists come back as gzipped XML and are parsed through the overridden
 * startElement/endElement, whose behaviour is switched by the whatToParse field. Data reads run on
 * a single background executor: for each device leaf an XML request is posted to colList, its
 * response is turned into tuples, and the tuples are passed to MiBpmScaler.readDirectly and then
 * to MiBpmResults. A shared static Calendar backs all of the T1/T2 date dialog helpers.
 */
package gov.velvetro.controls.applications.thinlet.bpmdata;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;
import gov.velvetro.controls.daq.bpm.MiBpmScaler;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.AWTEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import thinlet.FrameLauncher;

public class MISdaBpmExtractor extends CommonThinlet {
  
  /**
   * Read from the resource bundle in the constructor. WebServer is the base URL that both the
   * shotList and colList requests are appended to.
   */
  private String DAEServer;
  private String WebServer;
  
  public MISdaBpmExtractor() {
    // The main layout is required for everything else, so a parse failure ends the process.
    try {
      add(parse("MISdaBpm.xml"));
    } catch(Exception exc) {
      exc.printStackTrace();
      System.exit(1);
    }
    // read some values from the resource bundle:
    try {
      // Any failure here, such as a missing bundle or a missing key, replaces both values with the
      // defaults, even if the first key was read.
      ResourceBundle rb = ResourceBundle.getBundle("gov/velvetro/controls/applications/thinlet/bpmdata/SdaBpmExtractor");
      DAEServer = rb.getString("application.DAEServer");
      WebServer = rb.getString("application.WebServer");
    } catch(Exception exc) {
      DAEServer = "dae-server.example";
      WebServer = "http://sda-web.example/SDAViewersServlets/";
    }
    // Guarantees the trailing slash so that request paths can be appended directly, for example
    // "shotList" or "colList".
    if(!WebServer.endsWith("/")) WebServer += "/";
    init();
  }
  
  /**
   * Mode for the parse callbacks: 0 is normal Thinlet layout parsing, 2 fills the collider shot
   * list, and 3 fills the Pbar transfer list. tryToRead also sets it to 3 around parseDOM.
   */
  private int whatToParse = 0;
  private boolean wasInitialized = false;
    
  protected void processEvent(AWTEvent e) {
    // The first AWT event the component receives triggers exactly one readShots, which loads the
    // initial shot list.
    if(!wasInitialized) {
      wasInitialized = true;
      readShots();
    }
    super.processEvent(e);
  }
  
  public void exit() {
    System.exit(0);
  }
  
  public void about() {
    initializeContextFromApplet();
    if(aboutDialog == null) {
      try {
        aboutDialog = parse("aboutDialog.xml");
      } catch(Exception exc) {
        return;
      }
    }
    add(aboutDialog);
  }
  
  public void init() {
  }  
  
  protected Object node = null;

  /**
   * In modes 2 and 3, each "shot" element becomes one list item, and other elements are ignored.
   * For example, file_alias "12", file_index "345", start "a" and stop "b" produce the text "12
   * (345) a - b". file_index and file_alias must be integer strings, and type must be present, or
   * this throws.
   */
  public void startElement(String name, Hashtable aList) {
    switch(whatToParse) {
    case 0:
      super.startElement(name, aList);
      break;
    case 2:
    case 3:
      if("shot".equalsIgnoreCase(name)) {
        Object list = (whatToParse == 2) ? find("ColliderShot list")
                                         : find("PbarTransferShot list");
        Object ch = create("item");
        setString(ch, "text", aList.get("file_alias") +
                              " (" + aList.get("file_index") + ") " +
                              aList.get("start") + " - " + aList.get("stop")
        );
        // Shots of type CollidingBeams are coloured blue in the list.
        if("CollidingBeams".equalsIgnoreCase(aList.get("type").toString()
                                              .trim())) setString(ch, "color", "blue");
        // Property order: index, alias, start, stop, type, title, old. tryToRead relies on slot 0
        // as the file index and slot 1 as the alias.
        putProperty(ch, "props", new Object[] {
          new Integer((String)aList.get("file_index")),
          new Integer((String)aList.get("file_alias")),
          aList.get("start"),
          aList.get("stop"),
          aList.get("type"),
          aList.get("title"),
          aList.get("old")
        });
        add(list, ch);
      }
      break;
    }
  }
  
  public void endElement() {
    // Only layout parsing is forwarded, so shot data never reaches Thinlet's own element stack.
    switch(whatToParse) {
    case 0:
      super.endElement();
      break;
    default:
      break;
    }
  }
  
  public static void pln(Object o) {
    System.out.println(o);
  }
  
  /**
   * Looks up sibling widgets in the same panel as o. from/to are enabled only while the fa or fi
   * radio is selected, and lastN only while last is selected.
   */
  public void checkTextFieldsRT(Object o) {
    Object panel = getParent(o);
    setBoolean(find(panel, "from"), "enabled",
               getBoolean(find(panel, "fa"), "selected") ||
               getBoolean(find(panel, "fi"), "selected")
              );
    setBoolean(find(panel, "to"), "enabled",
               getBoolean(find(panel, "fa"), "selected") ||
               getBoolean(find(panel, "fi"), "selected")
              );
    setBoolean(find(panel, "lastN"), "enabled", 
                getBoolean(find(panel, "last"), "selected")
              );
  }
  
  private Object aboutDialog = null;
  private Object t1t2Dialog = null;
  private Object progressDialog = null;
  private Object t1t2 = null;
  private Object askOnlineParametersDialog;
  protected SimpleDateFormat sdf =
    new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
  protected SimpleDateFormat exactSDF =
    new SimpleDateFormat("MM/dd/yyyy HH:mm:ss (SSS)");
  /**
   * Static and shared by getTime, setTime, roll and setRelative, each of which overwrites it.
   * Calls must not interleave, and values do not persist between calls.
   */
  static Calendar cal = GregorianCalendar.getInstance();
  
  /**
   * Stores o so that OK and Cancel know which widget receives the "datetimes" property. The dialog
   * is parsed once and reused. A range saved earlier is shown again; otherwise the defaults are T2
   * now and T1 24 hours earlier.
   */
  public void t1t2Action(Object o) {
    initializeContextFromApplet();
    checkTextFieldsRT(o);
    t1t2 = o;
    if(t1t2Dialog == null) {
      try {
        t1t2Dialog = parse("T1T2Dialog.xml");
      } catch(Exception exc) {
        return;
      }
    }
    Date[] t = (Date[])getProperty(t1t2, "datetimes");
    if(t != null) {
      setTime("t1", t[0]);
      setTime("t2", t[1]);
    } else {
      setT2Now();
      setTime("t1", new Date(System.currentTimeMillis() - 1000L*60*60*24));
    }
    add(t1t2Dialog);
  }
  
  public void t1t2Cancel() {
    // Without a chosen range, the selection falls back to the "last" radio in the same panel.
    remove(t1t2Dialog);
    setBoolean(find(getParent(t1t2), "last"), "selected", true);
  }
  
  public void t1t2OK() {
    remove(t1t2Dialog);
    // readShots later sends these two Dates as t1 and t2 in milliseconds.
    Date[] t = new Date[] {getTime("t1"), getTime("t2")};
    putProperty(t1t2, "datetimes", t);
  }
  
  public void setT2Now() {
    setTime("t2", new Date());
  }
  
  /**
   * Calendar.roll does not carry into larger fields, so for fields other than YEAR the carry into
   * the year is done by hand. Example: MONTH is 1 (February) and n is -3, giving cur = -2; adding
   * 1 + 11 gives 10 (November), and the year rolls back by 1.
   */
  private void roll(int what, int n) {
    int cur = cal.get(what) + n;
    switch(what) {
    case Calendar.YEAR:
      cal.roll(what, n);
      break;
    default:
      // carry over/under-flow of the field into the year
      while(cur < 0) {
        cur += 1 + cal.getMaximum(what);
        cal.roll(Calendar.YEAR, -1);
      }
      while(cur > cal.getMaximum(what)) {
        cur -= 1 + cal.getMaximum(what);
        cal.roll(Calendar.YEAR, 1);
      }
      cal.set(what, cur);
    }
  }
  
  public void setRelative(Object o) {
    // The first two characters of the button name pick the field group, such as "t1" or "t2". A
    // count that does not parse falls back to 1.
    String prefix = getString(o, "name").substring(0, 2);
    String what = getString(find(t1t2Dialog, prefix + "_what"), "text");
    String num = getString(find(t1t2Dialog, prefix + "_rel"), "text");
    int n;
    try {
      n = Integer.parseInt(num);
    } catch(Exception exc) {
      n = 1;
    }
    if(what.equals("year ago")) {
      cal.setTime(new Date());
      roll(Calendar.YEAR, -n);
    } else if(what.equals("month ago")) {
      cal.setTime(new Date());
      roll(Calendar.MONTH, -n);
    } else if(what.equals("weeks ago")) {
      // The long literals keep the product from overflowing int. For example, 3 weeks is 3 *
      // 604,800,000 = 1,814,400,000 ms.
      cal.setTimeInMillis(System.currentTimeMillis() 
                          - n * 7L * 24 * 60 * 60 * 1000);
    } else if(what.equals("days ago")) {
      cal.setTimeInMillis(System.currentTimeMillis()
                          - n * 24L * 60 * 60 * 1000);
    } else if(what.equals("hours ago")) {
      cal.setTimeInMillis(System.currentTimeMillis()
                          - n * 60L * 60 * 1000);
    } else if(what.equals("min ago")) {
      cal.setTimeInMillis(System.currentTimeMillis()
                          - n * 60L * 1000);
    } else if(what.equals("now")) {
      cal.setTimeInMillis(System.currentTimeMillis());
    } else if(what.equals("yesterday")) {
      cal.setTimeInMillis(System.currentTimeMillis()
                          - 60L * 60 * 24 * 1000);
    } else if(what.equals("year before T2")) {
      // getTime itself overwrites cal, so its result is read first and then set back into cal.
      cal.setTime(getTime("t2"));
      roll(Calendar.YEAR, -n);
    } else if(what.equals("month before T2")) {
      cal.setTime(getTime("t2"));
      roll(Calendar.MONTH, -n);
    } else if(what.equals("weeks before T2")) {
      cal.setTimeInMillis(getTime("t2").getTime() 
                          - n * 7L * 24 * 60 * 60 * 1000);
    } else if(what.equals("days before T2")) {
      cal.setTimeInMillis(getTime("t2").getTime()
                          - n * 24L * 60 * 60 * 1000);
    } else if(what.equals("hours before T2")) {
      cal.setTimeInMillis(getTime("t2").getTime()
                          - n * 60L * 60 * 1000);
    } else if(what.equals("min before T2")) {
      cal.setTimeInMillis(getTime("t2").getTime()
                          - n * 60L * 1000);
    } else if(what.equals("year after T1")) {
      cal.setTime(getTime("t1"));
      roll(Calendar.YEAR, n);
    } else if(what.equals("month after T1")) {
      cal.setTime(getTime("t1"));
      roll(Calendar.MONTH, n);
    } else if(what.equals("weeks after T1")) {
      cal.setTimeInMillis(getTime("t1").getTime() 
                          + n * 7L * 24 * 60 * 60 * 1000);
    } else if(what.equals("days after T1")) {
      cal.setTimeInMillis(getTime("t1").getTime()
                          + n * 24L * 60 * 60 * 1000);
    } else if(what.equals("hours after T1")) {
      cal.setTimeInMillis(getTime("t1").getTime()
                          + n * 60L * 60 * 1000);
    } else if(what.equals("min after T1")) {
      cal.setTimeInMillis(getTime("t1").getTime()
                          + n * 60L * 1000);
    }
    // An unmatched choice leaves cal at whatever it last held, and that value is written to the
    // fields.
    setTime(prefix, cal.getTime());
  }
  
  public Date getTime(String prefix) {
    // The month comes from the combo's selected index, 0-based like Calendar.MONTH. Non-numeric
    // text throws NumberFormatException. Milliseconds are not reset, so they keep cal's previous
    // value.
    cal.set(Integer.parseInt(getString(find(t1t2Dialog, prefix + "_year"), "text")),
            getInteger(find(t1t2Dialog, prefix + "_month"), "selected"),
            Integer.parseInt(getString(find(t1t2Dialog, prefix + "_mday"), "text")),
            Integer.parseInt(getString(find(t1t2Dialog, prefix + "_h"), "text")),
            Integer.parseInt(getString(find(t1t2Dialog, prefix + "_min"), "text")),
            Integer.parseInt(getString(find(t1t2Dialog, prefix + "_sec"), "text"))
    );
    return cal.getTime();
  }
  
  public void setTime(String prefix, Date d) {
    cal.setTime(d);
    // Inverse of getTime: writes each calendar field into the six widgets named by the prefix.
    setString(find(t1t2Dialog, prefix + "_year"), "text", Integer.toString(cal.get(Calendar.YEAR)));
    setInteger(find(t1t2Dialog, prefix + "_month"), "selected", cal.get(Calendar.MONTH));
    setString(find(t1t2Dialog, prefix + "_mday"), "text", Integer.toString(cal.get(Calendar.DAY_OF_MONTH)));
    setString(find(t1t2Dialog, prefix + "_h"), "text", Integer.toString(cal.get(Calendar.HOUR_OF_DAY)));
    setString(find(t1t2Dialog, prefix + "_min"), "text", Integer.toString(cal.get(Calendar.MINUTE)));
    setString(find(t1t2Dialog, prefix + "_sec"), "text", Integer.toString(cal.get(Calendar.SECOND)));
  }
  
  public void readShots() {
    // Tab 0 is the collider list; any other tab is the Pbar transfer list.
    boolean cShot = (0 == getInteger(find("tPane"), "selected"));
    // construct url
    StringBuffer sb = new StringBuffer(WebServer + "shotList?zip=true");
    // Example of a result: WebServer + "shotList?zip=true&test=true&last=10" when test shots are
    // shown and the last 10 are asked for.
    if(!getBoolean(find("HideTestShots"), "selected")) {
      sb.append("&test=true");
    }
    if(!getBoolean(find("all"), "selected")) {
      if(getBoolean(find("last"), "selected")) {
        sb.append("&last=").append(getString(find("lastN"), "text"));
      } else if(getBoolean(find("t1t2"), "selected")) {
        Date[] t = (Date[])getProperty(find("t1t2"), "datetimes");
        // The t1t2 filter is unusable until its dialog has been confirmed with OK.
        if(t == null) { messageBox("addParameters fails for t1t2"); return; }
        sb.append("&t1=").append(Long.toString(t[0].getTime()))
          .append("&t2=").append(Long.toString(t[1].getTime()));
      } else if(getBoolean(find("fa"), "selected")) {
        // An empty "to" or "-1" asks for the single value "from", sent as both the minimum and the
        // maximum.
        if("-1".equals(getString(find("to"), "text").trim())
            || getString(find("to"), "text").trim().length() == 0) {
          sb.append("&famin=").append(getString(find("from"), "text"))
            .append("&famax=").append(getString(find("from"), "text"));
        } else {
          sb.append("&famin=").append(getString(find("from"), "text"))
            .append("&famax=").append(getString(find("to"), "text"));
        }
      } else if(getBoolean(find("fi"), "selected")) {
        if("-1".equals(getString(find("to"), "text").trim())
            || getString(find("to"), "text").trim().length() == 0) {
          sb.append("&fimin=").append(getString(find("from"), "text"))
            .append("&fimax=").append(getString(find("from"), "text"));
        } else {
          sb.append("&fimin=").append(getString(find("from"), "text"))
            .append("&fimax=").append(getString(find("to"), "text"));
        }
      }
    }
    // The target list is cleared before fetching, so it is replaced rather than appended to, and
    // it stays empty if the request fails.
    if(cShot) {
      removeAll(find("ColliderShot list"));
    } else {
      removeAll(find("PbarTransferShot list"));
      sb.append("&owner=PbarTransferShot");
    }
    // read SDA shots
    pln(sb.toString());
    try {
      final URL url = new URL(sb.toString());
      // The zip=true parameter makes the response gzipped.
      final InputStream is = new GZIPInputStream(url.openStream());
      whatToParse = cShot ? 2 : 3;
      try {
        parseXML(is);
      } finally {
        // Resetting in finally returns later layout parses to Thinlet even if the shot XML fails.
        whatToParse = 0;
      }
      try{is.close();}catch(Exception ignore){}
    } catch(Exception exc) {
      exc.printStackTrace();
    }
  }
  
  public void readBinary() {
    // Validates the selection before asking for set numbers. A device counts as teal when the
    // item, its parent or its grandparent has that colour.
    boolean cShot = (0 == getInteger(find("tPane"), "selected"));
    final Object[] selDevices = getSelectedItems(find( cShot ? "ColliderShot"
                                                             : "PbarTransferShot"));
    if(selDevices == null || selDevices.length == 0) {
      messageBox("Please select some device(s)!");
      return;
    }
    boolean blue = false;
    boolean needOnline = false;
    boolean onlineOnly = true;
    for(int i = 0; i < selDevices.length; i++) {
      if("blue".equalsIgnoreCase(getString(getParent(selDevices[i]), "color"))
          || "blue".equalsIgnoreCase(getString(selDevices[i], "color"))
          || "blue".equalsIgnoreCase(getString(getParent(getParent(selDevices[i])), "color"))) {
        blue = true;
        onlineOnly = false;
      } else if("teal".equalsIgnoreCase(getString(getParent(selDevices[i]), "color"))
                  || "teal".equalsIgnoreCase(getString(selDevices[i], "color"))
                  || "teal".equalsIgnoreCase(getString(getParent(getParent(selDevices[i])), "color"))) {
        needOnline = true;
      } else {
        onlineOnly = false;
      }
    }
    final Object[] selShots = getSelectedItems(find((cShot ? "ColliderShot list"
                                                       : "PbarTransferShot list")));
    // The shot check is skipped when a teal device is selected, but that case stops at the next
    // check anyway.
    if((selShots == null || selShots.length == 0) && !needOnline) {
      messageBox("Please select some shots!");
      return;
    }
    if(needOnline) {
      messageBox("Online is not implemented!");
      return;
    }
    askSetNumber();
  }

  /**
   * Created lazily with a single thread, so queued reads run one at a time off the event thread.
   * It is shut down in destroy and on window close.
   */
  private ExecutorService qe = null;
  private FrameLauncher resultsFrame = null;
  /**
   * The results component and its frame are built on the first successful read and reused
   * afterwards.
   */
  private MiBpmResults res = null;
  private static Integer zero = new Integer(0);
  /**
   * A null sets array asks the server for all sets.
   */
  public void tryToRead(final int[] sets) {
    pln("try to read data ...");
    if(qe == null) {
      qe = Executors.newSingleThreadExecutor();
    }
    try {
      if(progressDialog == null) {
        progressDialog = parse("ProgressDialog.xml");
      }
      qe.execute(new Runnable() {
        public boolean getSDAData() {
          boolean cShot = (0 == getInteger(find("tPane"), "selected"));
          add(progressDialog);
          setString(find(progressDialog, "message"), "text", "preparing structures");
          setInteger(find(progressDialog, "progress"), "value", 0);

          final Object[] selShots = getSelectedItems(find((cShot ? "ColliderShot list"
                                                                 : "PbarTransferShot list")));
          final int[] shotsIdx = new int[selShots.length];
          final Map fi2fa = new HashMap();
          for(int i = 0; i < shotsIdx.length; i++) {
            // shotsIdx collects the file index from props slot 0. fi2fa maps each file index to
            // its alias so that tuples can carry both.
            shotsIdx[i] = ((Integer)((Object[])getProperty(selShots[i], "props"))[0]).intValue();
            fi2fa.put(((Object[])getProperty(selShots[i], "props"))[0],
                      ((Object[])getProperty(selShots[i], "props"))[1]
            );
          }
          final Object[] selDevices = getSelectedItems(find(cShot ? "ColliderShot"
                                                                  : "PbarTransferShot"));
          // Expands each selected node up to two levels down into leaves. Example: a node with
          // children A (3 children) and B (none) yields A's 3 children plus B, 4 leaves.
          final List realSelDevices = new ArrayList();
          int count = 0;
          for(int i = 0; i < selDevices.length; i++) {
            if(getCount(selDevices[i]) > 0) {
              for(int j = 0; j < getCount(selDevices[i]); j++) {
                if(getCount(getItem(selDevices[i], j)) > 0) {
                  for(int k = 0; k < getCount(getItem(selDevices[i], j)); k++) {
                    realSelDevices.add(getItem(getItem(selDevices[i], j), k));
                  }
                } else {
                  realSelDevices.add(getItem(selDevices[i], j));
                }
              }
            } else {
              realSelDevices.add(selDevices[i]);
            }
          }
          setString(find(progressDialog, "message"), "text", "read collection indices");
          setInteger(find(progressDialog, "progress"), "value", 3);
          final List<Object[]> corteges = new ArrayList<Object[]>();
          boolean needOnline = false;
          for(int i = 0; i < realSelDevices.size(); i++) {
            String devName = (String)getProperty(realSelDevices.get(i), "devname");
            String description = (String)getProperty(realSelDevices.get(i), "desc");
            Object caseNode = getParent(realSelDevices.get(i));
            // Walks up to the nearest ancestor that carries case-alias. Leaves without one are
            // skipped, and alias 0 is also skipped.
            while(caseNode != null && getProperty(caseNode, "case-alias") == null) {
              caseNode = getParent(caseNode);
            }
            if(caseNode == null) continue;

            int ca = Integer.parseInt(getProperty(caseNode, "case-alias").toString());
            if(ca == 0) { needOnline = true; continue; }
            
            String caseName = getString(caseNode, "text");
            // One request per device leaf: the device, its case, one shot element per selected
            // shot, then either the listed set numbers or set n='all'.
            StringBuffer request = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<detalization zip='true'>\n");
            request.append("<device name='").append(devName).append("'/>\n");
            request.append("<case idx='").append(ca).append("'/>\n");
            for(int j = 0; j < shotsIdx.length; j++) {
              request.append("<shot idx='").append(shotsIdx[j]).append("'/>\n");
            }
            if(sets == null) {
              request.append("<set n='all'/>\n");
            } else { 
              for(int j = 0; j < sets.length; j++) {
                request.append("<set n='").append(sets[j]).append("'/>\n");
              }
            }
            request.append("</detalization>\n");
            Object dom;
            whatToParse = 3;
            try {
              final URL url = new URL(WebServer + "colList");
              final HttpURLConnection conn =
                  (HttpURLConnection)url.openConnection();
              conn.setRequestMethod("POST");
              conn.setDoInput(true);
              conn.setDoOutput(true);
              OutputStream os = conn.getOutputStream();
              os.write(request.toString().getBytes());
              try{os.close();}catch(Exception ignore){}
              InputStream is = new GZIPInputStream(conn.getInputStream());
              dom = parseDOM(is);
              try{is.close();}catch(Exception ignore){}
            } catch(Exception exc) {
              // Any failure aborts the whole read for every device and closes the progress dialog.
              exc.printStackTrace();
              messageBox("cannot read collection indices!");
              remove(progressDialog);
              return false;
            } finally {
              whatToParse = 0;
            }
            // di comes from the response root. Each collection element adds one 14-slot tuple,
            // laid out as listed below, with slots 8 and 9 left null here.
            Integer di = new Integer(getDOMAttribute(dom, "di"));
            for(int j = 0; j < getDOMCount(dom, "collection"); j++) {
              Object node = getDOMNode(dom, "collection", j);
              // 0--deviceName,
              // 1--fileAlias, 2--fileIdx, 3--ci, 4--caseAlias,
              // 5--setAlias, 6--length, 7--offset
              corteges.add(new Object[] {
                devName,
                fi2fa.get(new Integer(getDOMAttribute(node, "fi"))),
                new Integer(getDOMAttribute(node, "fi")),
                new Integer(getDOMAttribute(node, "ci")),
                new Integer(getDOMAttribute(node, "ca")),
                new Integer(getDOMAttribute(node, "sa")),
                new Integer(getDOMAttribute(node, "l")),
                new Integer(getDOMAttribute(node, "off")),
                null,
                null,
                description,
                caseName, // case name
                di,
                cShot ? "Collider Shot" : "Pbar Transfer Shot"
              });
            }
          }
          // Nothing to read, for example when every device was skipped or the server returned no
          // collections.
          if(corteges.size() == 0) {
            messageBox("cannot collect file or collection indices!");
            remove(progressDialog);
            return false;
          }
          setString(find(progressDialog, "message"), "text", "read data");
          setInteger(find(progressDialog, "progress"), "value", 20);
          // Runs synchronously on the executor thread, between the 20 and 95 progress marks.
          MiBpmScaler.getInstance().readDirectly(corteges);
          
          setString(find(progressDialog, "message"), "text", "fill ouput table");
          setInteger(find(progressDialog, "progress"), "value", 95);
          if(res == null) {
            res = new MiBpmResults(corteges);
            resultsFrame = new FrameLauncher("MI SDA BPM results", res, 800, 600);
            // Replaces the frame's own window listener, so closing the results window only hides
            // it.
            resultsFrame.removeWindowListener(resultsFrame);
            resultsFrame.addWindowListener(new WindowAdapter() {
              public void windowClosing(WindowEvent e) {
                resultsFrame.setVisible(false);
              }
            });
          } else {
            resultsFrame.setVisible(false);
            res.init(corteges);
          }
          remove(progressDialog);
          res.setFont(getFont());
          resultsFrame.setVisible(true);
          resultsFrame.setLocation(0, 0);
          resultsFrame.toFront();

          // Always returns false; run ignores the value.
          return false;
        }
        public void run() {
          getSDAData();
          repaint();
        }
      });
    } catch(Exception ignore) {
    }
  }
  
  private Object snDialog = null;
  public void askSetNumber() {
    if(snDialog == null) {
      try {
        // Parsed once and reused; a parse failure ends the process.
        snDialog = parse("SetNumbersDialog.xml");
      } catch(Exception exc) {
        exc.printStackTrace();
        System.exit(1);
      }
    }
    add(snDialog);
  }

  public void setNumbersOK(Object butt) {
    // Parses a comma list into sorted, distinct set numbers. "1,3-5" gives {1,3,4,5}, and "5,2,2"
    // gives {2,5}. "all" anywhere, or empty text, leaves the set empty, so all sets are read. A
    // range with from greater than to adds nothing. A leading '-' makes the token parse as a
    // negative number. Non-numeric text throws.
    closeDialog(butt);
    String sets = getString(find(snDialog, "set numbers"), "text");
    StringTokenizer sn = new StringTokenizer(sets, ",");
    Set al = new TreeSet();
    while(sn.hasMoreTokens()) {
      String token = sn.nextToken().trim();
      if("all".equalsIgnoreCase(token)) { al.clear(); break; }
      int i = token.indexOf('-');
      if(i > 0) {
        int from = Integer.parseInt(token.substring(0, i).trim());
        int to = Integer.parseInt(token.substring(i + 1).trim());
        for(int k = from; k <= to; k++) al.add(new Integer(k));
      } else {
        al.add(new Integer(token));
      }
    }
    if(al.size() == 0) {
      tryToRead(null);
    } else {
      int i = 0;
      int[] idx = new int[al.size()];
      Iterator iter = al.iterator();
      while(iter.hasNext()) {
        idx[i++] = ((Integer)iter.next()).intValue();
      }
      al.clear();
      tryToRead(idx);
    }
  }
  
  public boolean destroy() {
    // shutdownNow interrupts a read in progress as well as dropping queued ones.
    if(qe != null) qe.shutdownNow();
    super.destroy();
    return true;
  }
  
  public static void main(String[] argv) {
    pln("Privet - main!");
    try {
      // A missing or failing ApplicationManager is ignored, and the extractor starts anyway.
      Class.forName("gov.velvetro.controls.framework.ApplicationManager");
      ApplicationManager.init(argv);
    } catch(Exception exc) {
    }
    final MISdaBpmExtractor sbe = new MISdaBpmExtractor();
    FrameLauncher fl = new FrameLauncher("MI Sda Bpm Extractor", sbe, 800, 600) {
      // Stops the background executor before exiting the process.
      public void windowClosing(WindowEvent e) {
        pln("windowClosing !!!");
        if(sbe.qe != null) {
          sbe.qe.shutdownNow();
        }
        System.exit(0);
      }
    };
    fl.setVisible(true);
  }
}
