/*
 * Builds the shared base for data-logger plot applets on the thinlet toolkit: it turns typed
 * device names into node choices fetched from the server, keeps the start and end time fields (t1,
 * t2) in sync with one shared calendar, and lists, opens and saves configurations as XML on the
 * server. A boolean flag, parseFlag, sends the inherited parseXML element callbacks either to a
 * file tree (+1), to a shot-time tree (-1) or to the base class (0); each loader sets it before
 * parsing and resets it in a finally block. Static caches of fetched devices and of the name-to-id
 * node map are shared by every instance. Dialogs are parsed lazily once and reused.
 */
package gov.velvetro.controls.applications.thinlet.D44;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

abstract public class AbstractDLP extends CommonThinlet {
  /**
   * The context is the base that every relative request here ("DLPNodes?...") is appended to, so
   * it must end with a slash.
   */
  public AbstractDLP() {
    context = "https://www.accel-lab.example/D44/";
    setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
  }

  public void help() {
    messageBox("Please, check out\nhttp://www.accel-lab.example/D44/ThinletDL_Description.html");
  }

  abstract public void init();
  abstract public void about();

  abstract public void proceed();

  /**
   * Group 1 is a letter, a ':' or '_' separator and one to six word characters; the optional group
   * 2 is one trailing digit or '+'. For example "M:ABCDEF7" gives group 1 "M:ABCDEF" and group 2
   * "7".
   */
  protected static Pattern devicePattern = Pattern.compile("^(\\p{Alpha}(?::|_|^)\\w{1,6})([\\d+])?$");

  // devices from which we already loaded lists of nodes
  protected static TreeSet<String> devices = new TreeSet();
  /**
   * Maps node name to node id, ignoring case, so doSave can look up upper-cased typed text. It is
   * filled only by createAllNodesDialog. The comparator's equals affects only comparator equality,
   * not ordering.
   */
  protected static Map<String, String> allNodes =
    new TreeMap(
      new java.util.Comparator() {
        public int compare(Object object1, Object object2) {
          return ((String) object1).compareToIgnoreCase((String) object2);
        }

        public boolean equals(Object object)  { return false; }
      }
    );

  /**
   * Either argument may be null, in which case that property is left unset.
   */
  protected Object getChoice(String name, String text) {
    Object choice = create("choice");
    if (text != null) {
      setString(choice, "text", text);
    }
    if (name != null) {
      setString(choice, "name", name);
    }

    return choice;
  }

  // something from keyboard is typed in the configuration stub
  public void yName(String name, String device) {
    // Called on each edit of a "y name N" field; name is that field's widget name, and its last
    // token is the row number.
    initializeContextFromApplet();

    if (name == null || device == null) {
      return;
    }

    // Input that does not match devicePattern, such as an empty or partly typed name, leaves the
    // widgets untouched.
    Matcher matcher = devicePattern.matcher(device.trim());

    if (!matcher.matches()) {
      return;
    }

    String dev = matcher.group(1).toUpperCase();

    Object yNode = find(name);

    // Clears the edited widget's list before cached suggestions may be added to it.
    removeAll(yNode);

    // For a device not yet fetched, the subset runs from dev up to dev padded with 'a' to eight
    // characters. Upper-case letters, digits and '_' sort below 'a', so "M:ABC" gives bound
    // "M:ABCaaa" and takes in cached "M:ABCD". If any cached names match, they are offered as
    // choices (only once the name is longer than 4 characters) and no request is made.
    if (!devices.contains(dev)) {
      StringBuffer buffer = new StringBuffer(dev);
      while (buffer.length() < 8) {
        buffer.append('a');
      }
      SortedSet<String> sortedSet = devices.subSet(dev, buffer.toString());

      if (sortedSet.size() != 0) {
        if (dev.length() > 4) {
          for (String node: sortedSet) {
            add(yNode, getChoice(null, node));
          }
        }
        return;
      }
    }

    Object dom;

    try {
      dom =
        parseDOM(new URL(context + "DLPNodes?devInfo=true&device=" + dev).openStream());
    } catch (Exception e) {
      return;
    }

    // A reply with no dlnode elements and neither attribute checked here counts as an unknown
    // device; it is not cached, so a later keystroke asks again.
    int nNodes = getDOMCount(dom, "dlnode");

    if (
      nNodes == 0 && getDOMAttribute(dom, "units") == null &&
        getDOMAttribute(dom, "descrption") == null
    ) {
      return;
    }

    devices.add(dev);

    // Takes the text after the last space of the widget name, so "y name 3" gives 3 and addresses
    // the row's description, units and node widgets.
    int count = Integer.parseInt(name.substring(name.lastIndexOf(' ')).trim());

    setString(find("y description " + count), "text", getDOMAttribute(dom, "description"));
    setString(find("y units " + count), "text", getDOMAttribute(dom, "units"));

    yNode = find("y node " + count);

    removeAll(yNode);

    // Each choice's name is the node's source_id, which doSave writes as node_id. Its text is the
    // node label, and it carries the event attribute as a property.
    for (int i = 0; i != nNodes; ++i) {
      Object choice =
        getChoice(
          getDOMAttribute(getDOMNode(dom, "dlnode", i), "source_id"),
          getDOMText(getDOMNode(dom, "dlnode", i))
        );
        putProperty(
          choice, "event", getDOMAttribute(getDOMNode(dom, "dlnode", i), "event")
        );
      add(yNode, choice);
    }

    // Shows the first node as current. The trailing "select node" entry is the one that selectNode
    // reacts to by opening the full node list.
    setString(yNode, "text", getDOMText(getDOMNode(dom, "dlnode", 0)));
    setInteger(yNode, "selected", 0);
    add(yNode, getChoice("select", "select node"));
  }

  // keyboard related things ___________________________________________________

  // window for node selection
  protected Object allNodesDialog = null;

  // combo box in which a node is selected
  protected Object combo = null;

  // special case processing for node selection
  public void selectNode(Object choice, String text) {
    // Only the "select node" entry triggers the dialog. The combo is remembered so that
    // nodeSelected, which receives only the clicked button, knows which row to update.
    initializeContextFromApplet();

    if (!text.equals("select node")) {
      return;
    }

    // create allNodesDialog if we don't have one yet
    createAllNodesDialog();
    // createAllNodesDialog leaves the field null when the list cannot be fetched.
    if (allNodesDialog == null) {
      messageBox("cannot load node list");
      return;
    }

    combo = choice;

    add(allNodesDialog);
  }

  // some node was selected in allNodesDialog
  public void nodeSelected(Object button) {
    // remove allNodesDialog
    remove(getParent(button));
    // update screen
    add(combo, getChoice(getString(button, "name"), getString(button, "text")), 0);
    // The picked node is inserted at index 0 and selected, so getInteger(..., "selected") in
    // doSave reads a real index rather than -1. Its name is the node id.
    setString(combo, "text", getString(button, "text"));
    setInteger(combo, "selected", 0);

    // forget this
    combo = null;
  }

  // create table of N option buttons,
  //                 one button per node
  public void createAllNodesDialog() {
    // create the node list dialog if we didn't have it yet
    if (allNodesDialog != null) {
      // The dialog and the allNodes map are built once; later calls reuse them.
      return;
    }

    allNodesDialog = create("dialog");
    setInteger(allNodesDialog, "gap", 4);
    // Six columns give a grid of node buttons; the Cancel button below spans all six.
    setInteger(allNodesDialog, "columns", 6);
    setString(allNodesDialog, "text", "select a node");

    setInteger(allNodesDialog, "left", 4);
    setInteger(allNodesDialog, "right", 4);
    setInteger(allNodesDialog, "top", 4);
    setInteger(allNodesDialog, "bottom", 4);

    setBoolean(allNodesDialog, "modal", true);

    Object dom;
    try {
      System.out.println("create node dialog");
      dom = parseDOM(new URL(context + "DLPNodes?node_list=true").openStream());
      System.out.println(context + "DLPNodes?node_list=true");
    } catch (Exception e) {
      e.printStackTrace();
      // Resetting to null lets the next call retry the download instead of reusing a half-built
      // dialog.
      allNodesDialog = null;
      return;
    }

    if (dom == null) {
      allNodesDialog = null;
      return;
    }

    int count = getDOMCount(dom, "node");

    // Each button's text is the node name and its name is the node id. The same pair goes into
    // allNodes, which doSave uses to resolve node names typed by hand.
    for (int i = 0; i != count ; ++ i) {
      Object button = create("button");
      setMethod(button, "action", "nodeSelected(this)", this, this);
      setString(button, "text", getDOMAttribute(getDOMNode(dom, "node", i), "name"));
      setString(button, "name", getDOMAttribute(getDOMNode(dom, "node", i), "id"));

      allNodes.put(
        getDOMAttribute(getDOMNode(dom, "node", i), "name"),
        getDOMAttribute(getDOMNode(dom, "node", i), "id")
      );

      add(allNodesDialog, button);
    }

    Object button = create("button");
    setString(button, "text", "Cancel");
    setInteger(button, "colspan", 6);

    add(allNodesDialog, button);

    setMethod(button, "action", "closeDialog(this)", this, this);
  }

  /**
   * For example "B:FOO (pressure)" gives "B:FOO". An empty or delimiter-only text throws
   * NoSuchElementException from nextToken.
   */
  protected String getNode(String text) {
    // node name is the text up to the first space or parenthesis
    return new StringTokenizer(text, " (").nextToken();
  }

  // time selection ============================================================

  protected static Calendar cal = GregorianCalendar.getInstance();

  /**
   * Reads the six widgets for the prefix ("t1" or "t2") into the shared cal. The month comes from
   * the combo index, which is 0-based like Calendar.MONTH. Milliseconds keep whatever value cal
   * held before. A non-numeric field throws NumberFormatException.
   */
  public Date getTime(String prefix) {
    cal.set(
      Integer.parseInt(getString(find(prefix + "_year"), "text")),
      getInteger(find(prefix + "_month"), "selected"),
      Integer.parseInt(getString(find(prefix + "_mday"), "text")),
      Integer.parseInt(getString(find(prefix + "_h"), "text")),
      Integer.parseInt(getString(find(prefix + "_min"), "text")),
      Integer.parseInt(getString(find(prefix + "_sec"), "text"))
    );

    return cal.getTime();
  }

  /**
   * The inverse of getTime; the hour field is written as 0–23. It overwrites cal, so any caller
   * that holds cal state must read it first.
   */
  public void setTime(String prefix, Date time) {
    cal.setTime(time);

    setString(find(prefix + "_year"), "text", Integer.toString(cal.get(Calendar.YEAR)));
    setInteger(find(prefix + "_month"), "selected", cal.get(Calendar.MONTH));
    setString(find(prefix + "_mday"), "text", Integer.toString(cal.get(Calendar.DATE)));

    setString(find(prefix + "_h"), "text", Integer.toString(cal.get(Calendar.HOUR_OF_DAY)));
    setString(find(prefix + "_min"), "text", Integer.toString(cal.get(Calendar.MINUTE)));
    setString(find(prefix + "_sec"), "text", Integer.toString(cal.get(Calendar.SECOND)));
  }

  public void setT2Now() {
    setTime("t2", new Date());
  }

  // calendar.roll, extended to support range-free roll
  protected void roll(int what, int howMuch) {
    // Unlike Calendar.roll, a month step that crosses the range carries into the year. For
    // example, February (1) with howMuch -3 gives pos -2; getMaximum(MONTH) is 11, so pos becomes
    // 10 (November) and the year rolls back by one. A YEAR step uses plain roll.
    int pos = cal.get(what) + howMuch;
    switch (what) {
      case Calendar.YEAR:
        cal.roll(what, howMuch);
        break;
      default:
        while (pos < 0) {
          pos += 1 + cal.getMaximum(what);
          cal.roll(Calendar.YEAR, -1);
        }
        while (pos > cal.getMaximum(what)) {
          pos -= cal.getMaximum(what) + 1;
          cal.roll(Calendar.YEAR, 1);
        }
        cal.set(what, pos);
        break;
    }
  }

  public void setRelative(Object choice) {
    // The first two characters of the choice name select the row ("t1..." gives "t1"). The "_rel"
    // field holds the count, which falls back to 1 when it is not a number.
    String prefix = getString(choice, "name").substring(0,2);
    String relDesc = getString(find(prefix + "_what"), "text");
    String relUnits = getString(find(prefix + "_rel"), "text");
    int x;
    try {
      x = Integer.parseInt(relUnits);
    } catch (Exception e) {
      x = 1;
    }

    // Year and month offsets go through roll to keep calendar fields. The shorter units subtract
    // fixed millisecond spans, so they ignore daylight-saving shifts. An unmatched description
    // leaves cal unchanged, and that value is written back.
    if (relDesc.equals("year ago")) {
      cal.setTime(new Date());
      roll(Calendar.YEAR, -x);
    }
    else
   if (relDesc.equals("month ago")) {
      cal.setTime(new Date());
      roll(Calendar.MONTH, -x);
    }
    else
    if (relDesc.equals("weeks ago")) {
      // The 1L makes the product long; 5 weeks is 3,024,000,000 ms, which would overflow int.
      cal.setTimeInMillis(System.currentTimeMillis() - 1L * x * 7 * 24 * 60 * 60 * 1000);
    }
    else
    if (relDesc.equals("days ago")) {
      cal.setTimeInMillis(System.currentTimeMillis() - 1L * x * 24 * 60 * 60 * 1000);
    }
    else
    if (relDesc.equals("hours ago")) {
      cal.setTimeInMillis(System.currentTimeMillis() - 1L * x * 60 * 60 * 1000);
    }
    else
    if (relDesc.equals("min ago")) {
      cal.setTimeInMillis(System.currentTimeMillis() - 1L * x * 60 * 1000);
    }
    else
    if (relDesc.equals("now")) {
      cal.setTimeInMillis(System.currentTimeMillis());
    }
    else
      if (relDesc.equals("yesterday")) {
      cal.setTimeInMillis(System.currentTimeMillis() - 1L * 24 * 60 * 60 * 1000);
    }
    else
      if (relDesc.equals("year before T2")) {
      // getTime already loads cal from the t2 widgets; setTime then repeats that value.
      cal.setTime(getTime("t2"));
      roll(Calendar.YEAR, -x);
    }
    else
   if (relDesc.equals("month before T2")) {
      cal.setTime(getTime("t2"));
      roll(Calendar.MONTH, -x);
    }
    else
    if (relDesc.equals("weeks before T2")) {
      cal.setTimeInMillis(getTime("t2").getTime() - 1L * x * 7 * 24 * 60 * 60 * 1000);
    }
    else
    if (relDesc.equals("days before T2")) {
      cal.setTimeInMillis(getTime("t2").getTime() - 1L * x * 24 * 60 * 60 * 1000);
    }
    else
    if (relDesc.equals("hours before T2")) {
      cal.setTimeInMillis(getTime("t2").getTime() - 1L * x * 60 * 60 * 1000);
    }
    else
    if (relDesc.equals("min before T2")) {
      cal.setTimeInMillis(getTime("t2").getTime() - 1L * x * 60 * 1000);
    }
    else
      if (relDesc.equals("year after T1")) {
      cal.setTime(getTime("t1"));
      roll(Calendar.YEAR, x);
    }
    else
   if (relDesc.equals("month after T1")) {
      cal.setTime(getTime("t1"));
      roll(Calendar.MONTH, x);
    }
    else
    if (relDesc.equals("weeks after T1")) {
      cal.setTimeInMillis(getTime("t1").getTime() + 1L * x * 7 * 24 * 60 * 60 * 1000);
    }
    else
    if (relDesc.equals("days after T1")) {
      cal.setTimeInMillis(getTime("t1").getTime() + 1L * x * 24 * 60 * 60 * 1000);
    }
    else
    if (relDesc.equals("hours after T1")) {
      cal.setTimeInMillis(getTime("t1").getTime() + 1L * x * 60 * 60 * 1000);
    }
    else
    if (relDesc.equals("min after T1")) {
      cal.setTimeInMillis(getTime("t1").getTime() + 1L * x * 60 * 1000);
    }

    setTime(prefix, cal.getTime());
  }

  // open, save etc =============================================================

  // thread to parse
  protected Thread th = null;
  // dialog with tree
  protected Object tableDialog;
  // dialog with text area
  protected Object textDialog;
  // dialog with progress bar
  protected Object progressDialog;
  // to parse times from representation
  protected static final SimpleDateFormat
          forParse =
      new SimpleDateFormat("MM/dd/yy HH:mm:ss (SSS)"),
          forParseWOMS =
      new SimpleDateFormat("MM/dd/yy HH:mm:ss")
      ;

  /**stop db thread */
  public void stop() {
    // terminating thread
    if (th != null) {
      // The interrupt only takes effect if the running thread checks for it.
      th.interrupt();
    }
  }

  /** display progress dialog */
  public void setProgress(String s, String sStop) {
    // The dialog is parsed once. Each call relabels it and resets the bar to 0.
    if (progressDialog == null) {
      try {
        progressDialog = parse("progressDialog.xml");
      } catch (Exception e) {
        messageBox("progressDialog.xml not found!");
        return;
      }
    }

    setString(find(progressDialog,"what"),"text", s);
    setString(find(progressDialog,"stop"),"text", sStop);
    setInteger(find(progressDialog,"progress"),"value", 0);
  }

  // url for open, save etc
  protected String
      projectURL,
      openUrl, saveUrl, aboutDialogName;

  // widget for opening a configuration
  protected Object openDialog = null;
  // widget for saving
  protected Object saveDialog = null;
  // widget to ask for about
  protected Object aboutDialog = null;

  // root of the tree in open save dialog where we parse URLs into
  protected Object parsingTree = null;
  // current node
  protected Object node = null;

  // what kind of parsing is currently performed?
  protected int parseFlag = 0;

  // sorts tree items: disabled (directory) items first, then by text;
  // recurses into directories and collapses them
  protected void sortFileNames(Object tree) {
    // Disabled items are treated as directories, placed first and sorted recursively. Items within
    // each group are ordered by exact, case-sensitive text.
    Object[] a = getItems(tree);

    java.util.Arrays.sort(
      a,
      new Comparator<Object>() {
        public int compare(Object o1, Object o2) {
          // disabled items come first
          if (getBoolean(o1, "enabled") == false && getBoolean(o2, "enabled") == true) {
            return -1;
          } else if (getBoolean(o1, "enabled") == true && getBoolean(o2, "enabled") == false) {
            return 1;
          } else {
            return getString(o1, "text").compareTo(getString(o2, "text"));
          }
        }

        public boolean equals(Object o) {
          return (false);
        }
      }
    );

    // Each item is removed and re-added at its sorted index because the widget keeps its own child
    // order. Directories are also collapsed.
    for (int i = 0; i != a.length; ++i) {
      remove(a[i]);
      add(tree, a[i], i);

      if (getBoolean(a[i], "enabled") == false) {
        sortFileNames(a[i]);
        setBoolean(a[i], "expanded", false);
      }
    }
  }
  /**
   * parseFlag -1 builds the shot tree for the SDA dialog, +1 builds the configuration file tree,
   * and any other value falls through to the base parser.
   */
  @Override
  public void startElement(String name, Hashtable attributes) {
    Object curNode;
    switch (parseFlag) {
      // Every element must carry start and stop; a missing one makes parseLong throw, which
      // loadShot reports as a failed load.
      case -1: // shot times
        curNode = create("node");
        putProperty(
          curNode,
          "t1t2",
          new long[]{
            Long.parseLong((String) attributes.get("start")),
            Long.parseLong((String) attributes.get("stop"))
          }
        );

        // The last "shot" element becomes aNode, the root that loadShot shows.
        if ("shot".equals(name)) {
          this.aNode = curNode;
          setString(curNode, "text", "shot " + attributes.get("alias"));
        } else if ("case".equals(name)) {
          setBoolean(curNode, "expanded", false);
          setString(
            curNode,
            "text",
            "case " + attributes.get("alias") + " - " + attributes.get("name")
          );
        } else if ("set".equals(name)) {
          setString(curNode, "text", "set " + attributes.get("alias"));
        }

        if ("PbarTransferShot".equals(attributes.get("owner"))) {
          setString(curNode, "color", "blue");
        } else if (! "set".equals(name)) {
          setString(curNode, "color", "green");
        }

        // curNode is the current parent; endElement moves it back up so nesting in the XML becomes
        // nesting in the tree.
        if (this.curNode != null) {
          add(this.curNode, curNode);
        }
        this.curNode = curNode;
        break;
      // The node text is the file name and the node name is its URL. The "dir" property, stored as
      // the string "true" or "false", is what enableOpen and enableSave test.
      case +1: // files to parse in
              if (parsingTree == null) {
          return;
        }

        curNode = create("node");
        setString(curNode, "text", (String) attributes.get("name"));
        setString(curNode, "name", (String) attributes.get("url"));
        if (! "dir".equals(name)) {
          putProperty(curNode, "dir", "false");
        } else {
          putProperty(curNode, "dir", "true");
        }

        if (node != null) {
          add(node, curNode);
        } else {
          add(parsingTree, curNode);
        }
        node = curNode;
        break;
      default:
        super.startElement(name, attributes);
        return;
    }
  }
  @Override
  public void endElement() {
    switch (parseFlag) {
      // This mirrors startElement: each closing tag climbs one level, so at the end curNode or
      // node is back at the top.
      case -1:
        if (this.curNode != null) {
          this.curNode = getParent(this.curNode);
        }
        break;
      case +1:
        if (parsingTree == null || node == null) {
          return;
        }
        node = getParent(node);
        break;
      default:
        super.endElement();
        return;
    }
  }

  // called on menu->Open
  public void open() {
    // The dialog is parsed once, but the tree is refilled from openUrl on every call so the
    // server's changes show up.
    initializeContextFromApplet();

    if (openDialog == null) {
      try {
        openDialog = parse("openDialog.xml");
      } catch (Exception e) {
        e.printStackTrace();
        return;
      }
    }

    if (!fillOpenDialog(find(openDialog, "theTree"), openUrl)) {
      messageBox("cannot load saved configirations tree");
      return;
    }
    Object dir = getItem(find(openDialog, "theTree"), 0);
    sortFileNames(dir);

    add(openDialog);
  }

  // called on menu->Save
  public void saveAs() {
    initializeContextFromApplet();

    // save is prohibited outside the lab network
    try {
      // Compares the first two bytes of the local host address with fixed values. The & 0xff turns
      // signed Java bytes into 0–255 so values above 127 can match.
      byte[] a = InetAddress.getLocalHost().getAddress();
      if ((a[0] & 0xff) != 131 || (a[1] & 0xff) != 225) {
        messageBox("Save is prohibited outside of ExampleLab!");
        return;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    if (saveDialog == null) try {
      saveDialog = parse("saveDialog.xml");
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    // The save dialog lists the same openUrl tree as the open dialog.
    if (!fillOpenDialog(find(saveDialog, "theTree"), openUrl)) {
      return;
    }
    Object dir = getItem(find(saveDialog, "theTree"), 0);
    sortFileNames(dir);

    // A fresh dialog starts with no selection, so doSaveAs and createDir fall back to the tree's
    // first item.
    node = null;

    add(saveDialog);
  }

  /**
   * Builds projectURL from the typed name and the selected node. The same name as the node reuses
   * its URL; a directory gets the name appended after a slash; a file gets a sibling in the same
   * folder. For example, node "cfg/a.xml" with name "b" gives "cfg/b", then "cfg/b.xml".
   */
  public void doSaveAs() {
    remove(saveDialog);

    String fname = getString(find(saveDialog, "fname"), "text");
    if (fname.length() == 0) {
      return;
    }

    if (node == null) {
      node = getItem(find(saveDialog, "theTree"), 0);
    }

    if (fname.equals(getString(node, "text"))) {
      projectURL = getString(node, "name");
    }
    else
    // save into the selected directory
    if ("true".equals(getProperty(node, "dir"))) {
      String urlDir = getString(node, "name");
      if (! urlDir.endsWith("/")) {
        urlDir += "/";
      }
      pln(urlDir);
      projectURL = urlDir + fname;
    }
    else {
      int iLastSlash = getString(node, "name").lastIndexOf('/');
      projectURL = getString(node, "name").substring(0, iLastSlash + 1) + fname;
    }

    if (projectURL != null) {
      if (!projectURL.endsWith(".xml")) {
        projectURL += ".xml";
      }

      doSave();
    }
  }

  public void closeSaveAsDialog() {
    remove(saveDialog);
  }

  public void feedFName() {
    // Clicking an item copies its text into the name field, so saving without edits overwrites
    // that item.
    node = getSelectedItem(find(saveDialog, "theTree"));
    setString(find(saveDialog, "fname"), "text", getString(node, "text"));
    enableSave();
  }

  /**
   * Adds the new node only to the dialog tree; no server request is made here. A disabled
   * (directory) node gets the child name appended directly, without adding a slash.
   */
  public void createDir() {
    if (node == null) {
      node = getItem(find(saveDialog, "theTree"), 0);
    }
    String fname = getString(find(saveDialog, "fname"), "text");

    if (fname.equals(getString(node, "text"))) {
      return;
    }

    Object obj = create("node");
    setString(obj, "text", fname);

    if (getBoolean(node, "enabled") == false) {
      setString(obj, "name", getString(node, "name") + fname);
      add(node, obj);
    }
    else {
      int iLastSlash = getString(node, "name").lastIndexOf('/');
      setString(obj, "name", getString(node, "name").substring(0, iLastSlash + 1) + fname);
      add(getParent(node), obj);
    }
  }

  // called by open, save etc to fill corresponded dialog with the URLs available
  protected boolean fillOpenDialog(Object tree, String url) {
    // parsingTree and parseFlag must be set before parseXML so startElement builds into this tree.
    // The finally block clears them even on failure. The method returns false for a null tree or
    // any load error.
    pln("url = " + url);

    if (tree == null) {
      return false;
    }

    removeAll(tree);

    parsingTree = tree;
    node = null;

    try {
      InputStream in = new URL(url).openStream();

      parseFlag = 1;
      this.parseXML(in);
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    } finally {
      parsingTree = null;
      parseFlag = 0;
    }

    pln("done parsing");

    sortFileNames(tree);

    return true;
  }

  /** process "Open configuration" */
  protected void doDoOpenReport() {
    // Clears all rows, then reads y elements from the file's top level. If there are none, it
    // looks inside the first "compatibility" element.
    newReport();

    Object dom;

    // device to node mapping
    try {
      dom = parseDOM(new URL(projectURL).openStream());
    } catch (Exception e) {
      e.printStackTrace();
      messageBox("Exception during load devices");
      return;
    }

    if (getDOMCount(dom, "y") == 0) {
      dom = getDOMNode(dom, "compatibility", 0);
    }

    for (int i = 0; i != getDOMCount(dom, "y"); ++i) {
      // Each entry fills its row's name and calls yName to fetch the device's nodes. It then
      // selects the choice whose name equals the stored node_id. If none matches, the first node
      // stays selected.
      int iY = Integer.parseInt(getDOMAttribute(getDOMNode(dom, "y", i), "index"));

      setString(find("y name " + iY), "text", getDOMAttribute(getDOMNode(dom, "y", i), "name"));
      yName("y name " + iY, getString(find("y name " + iY), "text"));

      for (int j = 0; j != getCount(find("y node " + iY)); ++j) {
        if (getString(getItem(find("y node " + iY), j), "name").equals(
                getDOMAttribute(getDOMNode(dom, "y", i), "node_id"))) {
          setInteger(find("y node " + iY), "selected", j);
          setString(find("y node " + iY), "text", getString(getItem(find("y node " + iY), j), "text"));
          break;
        }
      }
    }
  }

  /** process "Open configuration" */

  public void doOpenReport() {
    // The local node hides the field of the same name. Spaces in the URL become %20 so new URL
    // accepts it.
    remove(openDialog);
    Object openTree = find(openDialog, "theTree");
    Object node = getSelectedItem(openTree);
    if (node == null) {
      return;
    }

    projectURL = getString(node, "name").replaceAll("\\s", "%20");
    doDoOpenReport();
  }
  /** cancel open configuration */

  public void closeOpenDialog() {
    remove(openDialog);
  }

  public void enableOpen() {
    // Open is enabled only when the selected item's dir property is exactly "false", that is a
    // file.
    setBoolean(
      find(openDialog, "openReport"),
      "enabled",
      "false".equals(getProperty(getSelectedItem(find(openDialog, "theTree")), "dir"))
    );
  }

  public void enableSave() {
    setBoolean(
      find(saveDialog, "save"),
      "enabled",
      "false".equals(getProperty(getSelectedItem(find(saveDialog, "theTree")), "dir"))
    );
  }
  /**
   * Enables Save unconditionally, unlike enableSave.
   */
  public void enableSave2() {
    setBoolean(
      find(saveDialog, "save"),
      "enabled",
      true
    );
  }

  /** process "save configuration" */
  public void doSave() {
    // Sends the configuration by HTTP PUT to saveUrl, with projectURL URL-encoded as the url
    // parameter. Rows are written from 0 until 16 or until a "y use" widget is missing. Rows that
    // are unchecked, have a blank name or have no resolvable node are skipped. Any failure shows
    // one message.
    try {
      HttpURLConnection con;
      pln("dosave " + saveUrl + "?url=" + projectURL);
      con =
          (HttpURLConnection)
              new URL(saveUrl + "?url=" + URLEncoder.encode(projectURL, "UTF-8")).openConnection();
      con.setRequestMethod("PUT");
      con.setDoOutput(true);
      con.setDoInput(true);
      con.connect();

      OutputStream out = con.getOutputStream();
      out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n".getBytes());
      out.write("<DLPCryo>\n".getBytes());

      // supposedly, 0..15
      for (int i = 0; i != 16 && find("y use " + i) != null; ++i) {
        if (getBoolean(find("y use " + i), "selected")) {
          String
                  name = getString(find("y name " + i), "text"),
                  node = null;

          if (name.trim().length() == 0) {
            continue;
          }

          int sel = getInteger(find("y node " + i), "selected");
          // An index of -1 means the node text was typed rather than picked. It is then resolved
          // through allNodes, downloading the node list first if the map is empty; an unknown name
          // yields null and skips the row.
          if (sel == -1) {
            // power user is modifying node field manually but not
            // selects node from list
            String s = getString(find("y node " + i), "text").toUpperCase();
            if (allNodes.isEmpty()) {
              createAllNodesDialog();
            }
            node = allNodes.get(s);
          }
          else {
            node = getString(getItem(find("y node " + i), sel), "name").trim();
          }

          if (node == null || node.length() == 0) {
            continue;
          }

          // escape the typed-in name for the XML attribute
          String xmlName = name.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
          out.write(
            ("<y index=\"" + i + "\" name=\"" + xmlName + "\" node_id=\"" + node + "\"/>\n")
              .getBytes()
          );
        }
      }

      out.write("</DLPCryo>\n".getBytes());
      
      out.close();

      // interpret result
      BufferedReader er =
          new BufferedReader(new InputStreamReader(con.getInputStream()));

      String s = null;
      do {
        s = er.readLine();
        pln(s);
      } while (s != null);
    } catch (Exception ex) {
      ex.printStackTrace();
      messageBox("cannot save configuration");
    }
  }

  /** process "New plot" */
  public void newReport() {
    // supposedly, 0..15
    for (int i = 0; i != 16 && find("y use " + i) != null; ++i) {
      // Uses the same 16-row bound as doSave and turns every row's "use" back on.
      setBoolean(find("y use " + i), "selected", true);
      setString(find("y name " + i), "text", "");
      removeAll(find("y node " + i));
      setString(find("y node " + i), "text", "");
      setString(find("y units " + i), "text", "");
      setString(find("y description " + i), "text", "");
    }
  }

  public static void pln(Object s) {
    System.out.println(s);
  }

  // ________ login __________________

  protected Object loginDialog = null;

  public void showLoginDialog() {
    // The dialog is parsed once and then reused.
    initializeContextFromApplet();

    if (loginDialog == null) {
      try {
        loginDialog = parse("loginDialog.xml");
      } catch (Exception e) {
        messageBox("loginDialog.xml not found!");
        return;
      }
    }
    add(loginDialog);
  }

  public void closeLoginDialog() {
    remove(loginDialog);
  }

  /** all applications should take care: supposedly, if application
   * does not define successfull login, no
   * "permitted functionality" should be enabled
   */
  @Override
  public void doLogin() {
    // super.doLogin sets the inherited loggedIn flag, which picks the message.
    super.doLogin();
    remove(loginDialog);
    if (loggedIn) {
      messageBox("login successful!");
    }
    else {
      messageBox("login fails!");
    }
  }

  /** menu->Exit */
  public void exit() {
    System.exit(0);
  }

  // ____ t1/t2 from SDA shots ____________________

  private Object t1t2FromSdaDialog = null;
  /**
   * aNode holds the root "shot" node of the last shot parse; curNode is the current parent while
   * startElement and endElement run.
   */
  private Object aNode = null;
  private Object curNode = null;

  public void t1t2FromSda() {
    // The dialog is loaded once from the classpath resource.
    if (t1t2FromSdaDialog == null) {
      try {
        t1t2FromSdaDialog =
            parse("/gov/velvetro/controls/applications/thinlet/D44/SDATimes.xml");
      } catch (Exception e) {
        messageBox("cannot open SDATimes.xml");
      }
    }

    // t1 and t2 were not changed
    putProperty(find(t1t2FromSdaDialog, "ok"), "t1t2", null);
    
    // Clearing t1t2 first means pressing OK without a tree selection reports "not changed".
    add(t1t2FromSdaDialog);
  }
  public void t1t2FromSdaOK() {
    remove(t1t2FromSdaDialog);

    long[] t1t2 = (long[]) getProperty(find(t1t2FromSdaDialog, "ok"), "t1t2");
    // No selection, or a shot tree that was never loaded, leaves t1 and t2 as they were.
    if (t1t2 == null || t1t2.length == 0) {
      messageBox("t1 and t2 were not changed");
      return;
    }

    setTime("t1", new Date(t1t2[0]));
    setTime("t2", new Date(t1t2[1]));
  }
  public void treeSelected() {
    Object[] nodes = getSelectedItems(find(t1t2FromSdaDialog, "tree"));
    long[] t1t2 = null;
    // maxV ends as the earliest start and minV as the latest stop of all selected nodes. For
    // example, selected [100,200] and [150,300] give t1 100 and t2 300.
    long maxV = Long.MAX_VALUE, minV = Long.MIN_VALUE;

    if (nodes == null || nodes.length == 0) {
      setString(find(t1t2FromSdaDialog, "t1"), "text", "");
      setString(find(t1t2FromSdaDialog, "t2"), "text", "");
      putProperty(find(t1t2FromSdaDialog, "ok"), "t1t2", null);
      return;
    }

    for (int i = 0; i != nodes.length; ++i) {
      t1t2 = (long[]) getProperty(nodes[i], "t1t2");
      if (t1t2[0] < maxV) {
        maxV = t1t2[0];
      }
      if (t1t2[1] > minV) {
        minV = t1t2[1];
      }
    }

    setString(find(t1t2FromSdaDialog, "t1"), "text", forParseWOMS.format(new Date(maxV)));
    setString(find(t1t2FromSdaDialog, "t2"), "text", forParseWOMS.format(new Date(minV)));
    putProperty(find(t1t2FromSdaDialog, "ok"), "t1t2", t1t2 = new long[]{maxV, minV});
  }
  public void loadShot()  {
    // Any earlier selection is dropped before a new shot is loaded.
    putProperty(find(t1t2FromSdaDialog, "ok"), "t1t2", null);

    String shotNo = getString(find(t1t2FromSdaDialog, "shot"), "text").trim();
    int shot = Integer.MIN_VALUE;

    try {
      shot = Integer.parseInt(shotNo);
    } catch (Exception e) {
      messageBox("shot should be integer!");
      return;
    }

    // Switches the element callbacks to shot-tree mode and resets the tree roots. The reply is
    // gzip-compressed, and finally restores the flag even when loading fails.
    parseFlag = -1;
    boolean err = false;

    // parse the shot tree into aNode
    aNode = null;
    curNode = null;
    try {
      URL u = new URL("http://www.accel-lab.example/SDAViewersServlets/shotTime?zip=true&shot=" + shot);
      
      this.parseXML(
        new GZIPInputStream(u.openStream()));
    } catch (Exception e) {
      e.printStackTrace();
      messageBox("cannot load shot tree for " + shot);
      err = true;
    } finally {
      parseFlag = 0;
    }

    // The tree is replaced and OK enabled only when the whole parse succeeded.
    if (! err) {
      removeAll(find(t1t2FromSdaDialog, "tree"));
      add(find(t1t2FromSdaDialog, "tree"), aNode);
      setBoolean(find(t1t2FromSdaDialog, "ok"), "enabled", true);
    }
  }
}
