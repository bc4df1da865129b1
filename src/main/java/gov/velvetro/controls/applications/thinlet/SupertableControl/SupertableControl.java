/*
 * Builds a Thinlet panel for starting and watching server-side rebuilds of a wide table, choosing
 * which columns to show, reordering them, editing per-cell overrides and saving or loading these
 * settings. The constructor reads column headers from a remote XML listing, fills the order list
 * and the cells column chooser, then loads the cells table. Column choices live in checkboxes
 * "col0" to "col142"; their states travel as a comma-separated string of 1s and 0s in view, save
 * and rebuild requests. Rebuild and recount requests start a Progress thread that polls the server
 * status and keeps the controls disabled while it runs. The XML callbacks startElement, characters
 * and endElement share the fields parseFlag, accum, node and curCellsRow, and each caller sets
 * parseFlag before parseXML and resets it to 0 afterwards.
 */
package gov.velvetro.controls.applications.thinlet.SupertableControl;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;

import java.applet.AppletContext;
import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import thinlet.AppletLauncher;
import thinlet.FrameLauncher;

/**
 *	<p>
 *  Class SupertableControl is a GUI control for rebuilding Supertable.
 * </p>
 *
 */
public class SupertableControl extends CommonThinlet {
	private static final long serialVersionUID = 1L;
  /**
   * Column names from readHeaders, indexed by original column position; used to label the order
   * list items, the cells column choices and the rebuild dialog checkboxes.
   */
  String headers[] = null;
  /**
   * Number of column checkboxes expected in each form; every flag string built here has exactly
   * this many entries.
   */
  public static final int nColumns = 143;
  
  /**
   * Order matters: the form must be added before any find call, headers must exist before
   * setBoxNames labels the checkboxes, and the cells file is parsed last, in mode 4.
   */
  public SupertableControl() {
    super();
    try {
      add(parse("form_thinlet.xml"));
    } catch (Exception exc) {
      exc.printStackTrace();
    }
    this.controls = new String[] {"hide_NaN", "save", "not_completed", "last_N",
      "latest", "n_shots", "all", "check status", "shot_num_for_comments",
      "get_comment", "comment", "substitute", "append", "recountCDF", "recountD0",
      "recountBoth", "order list", "up", "down", "save order", "cells_save",
      "top", "bottom"};
      
    headers = readHeaders();
    // Each header becomes an order list item carrying its original index as "header_original_idx",
    // plus a matching choice; entry 0 is disabled in both, so it cannot be moved or picked.
    for (int i = 0; i < headers.length; i++) {
      if (headers[i] != null) {
        Object item = create("item");
        setString(item, "text", headers[i]);
        putProperty(item, "header_original_idx", new Integer(i));
        if (i == 0)
          setBoolean(item, "enabled", false);
        add(find("order list"), item);
        Object choice = create("choice");
        setString(choice, "text", headers[i]);
        if (i == 0)
          setBoolean(choice, "enabled", false);
        add(find("cells_column"), choice);
      }
    }
    // Selects index 1 because entry 0 is disabled.
    setInteger(find("cells_column"), "selected", 1);
    
    setBoxNames();
    
    InputStream is;
    // parseFlag 4 routes the parser callbacks to the cells branch; the finally block resets it to
    // 0 even when the download or parse fails.
    try {
			is = new URL("http://controls.example/javaapplications/xml_write/supertable/cells.xml").openStream();
	    parseFlag = 4;
			parseXML(is);
			is.close();
		} catch (Exception exc) {
      exc.printStackTrace();
			return;
		} finally {
			parseFlag = 0;
		}
  }
  
  public void setBoxNames() {
    Object[] items = getItems(find("order list"));
    for (int i = 0; i < items.length; i++) {
      if (items[i] != null)
        setString(find("col" + i), "text", getString(items[i], "text"));
    }
  }
  
  public static void main(String[] args) {
    new FrameLauncher("Supertable Control", new SupertableControl(), 800, 600);
  }

  /**
   * Scans each line for "line" tags whose name attribute comes before an n attribute, keyed by n
   * in a TreeMap, so names come out sorted by n and a repeated n keeps the last name. Any failure
   * while reading discards what was gathered and returns nColumns placeholders named "col I".
   */
  static String[] readHeaders() {
    Pattern headersPattern = Pattern.compile("<line[^>]+name=\"([^\"]+)\"[^>]+n=\"(\\d+)\"");
    TreeMap<Integer,String> names = new TreeMap<Integer,String>();
    try {
      URL u = new URL("http://controls.example/javaapplications/xml_write/sda_reports/supertable.xml");
      BufferedReader br = new BufferedReader(new InputStreamReader(u.openStream()));
      String line = null;
      do {
        line = br.readLine();
        if (line != null) {
          Matcher m = headersPattern.matcher(line);
          // A loop rather than one find, because one line can hold several matching tags.
          while (m.find())
            names.put(new Integer(m.group(2)), m.group(1));
        }
      } while (line != null);
      try {
        br.close();
      } catch (Exception exc) {
      }
    } catch (Exception exc) {
      exc.printStackTrace();
      String[] n = new String[nColumns];
      for (int i = 0; i < nColumns; i++) {
        n[i] = "col " + Integer.toString(i);
      }
      return n;
    }
    // The array has at least nColumns entries. Entries are filled in key order and prefixed with
    // their position, not with n: keys 0, 1 and 5 named a, b and c give "0.a", "1.b", "2.c", and
    // the remaining slots become "col 3", "col 4" and so on.
    String[] n = new String[Math.max(nColumns, names.size())];
    for (int i = 0; i < n.length; i++) {
      if (names.size() > 0)
        n[i] = Integer.toString(i) + "." + names.remove(names.firstKey()).replaceAll("&gt;", ">");
      else
        n[i] = "col " + Integer.toString(i);
    }
    return n;
  }

  public void moveSelTop() {
    moveSel(-2);
  }

  public void moveSelBottom() {
    moveSel(2);
  }
  
  public void moveSelUp() {
    moveSel(-1);
  }

  public void moveSelDown() {
    moveSel(1);
  }
  
  /**
   * Step codes: -2 top, 2 bottom, -1 up, 1 down. The search starts at index 1 because item 0 stays
   * pinned, so sel 0 means nothing movable is selected. After the remove, the list is one shorter,
   * so index items.length - 1 is its end and index 1 is just below the pinned item. Example: sel 3
   * with step 1 is removed and reinserted at 4, one place lower.
   */
  private void moveSel(int step) {
    if (getSelectedItem(find("order list")) == null)
      return;
    Object[] items = getItems(find("order list"));
    int sel = 0;
    for (int i = 1; i < items.length; i++)
      if (getBoolean(items[i], "selected")) {
        sel = i;
        break;
      }
    if (sel == 0) {
      messageBox("Store should be on the first place!");
      return;
    }
    if (step == -1 && sel == 1) {
      messageBox("Store should be on the first place!");
      return;
    }
    if (step == 1 && sel == items.length - 1) {
      messageBox("Selected item is already the last one!");
      return;
    }
    if (step == 2) {
      remove(items[sel]);
      add(find("order list"), items[sel], items.length - 1);
    } else
    if (step == -2) {
      remove(items[sel]);
      add(find("order list"), items[sel], 1);
    } else {
      remove(items[sel]);
      add(find("order list"), items[sel], sel + step);
    }
  }
  
  /**
   * The two hide_NaN checkboxes mirror each other, so either one reflects the same setting.
   */
  public void hideNaNSync() {
    boolean selected = getBoolean(find("hide_NaN"), "selected");
    setBoolean(find("hide_NaN_main"), "selected", selected);
  }
  
  public void hideNaNSyncMain() {
    boolean selected = getBoolean(find("hide_NaN_main"), "selected");
    setBoolean(find("hide_NaN"), "selected", selected);
  }
  
  /**
   * Also switches the tabbed container, which the inherited version does not touch.
   */
  public void enableControls() {
    super.enableControls();
    setBoolean(find("tabbed"), "enabled", true);
  }
  
  public void disableControls() {
    super.disableControls();
    setBoolean(find("tabbed"), "enabled", false);
  }
  
  /**
   * Does nothing unless the panel runs inside an AppletLauncher. The URL carries hideNaN from the
   * main checkbox and the flags of all nColumns checkboxes; "new window" chooses the named target
   * "supertable" instead of the current page.
   */
  public void openSupertable() {
    initializeContextFromApplet();
    Component parent = this.getParent();
    if (parent instanceof AppletLauncher) {
      AppletContext ac = ((AppletLauncher)parent).getAppletContext();
      boolean newWin = getBoolean(find("new window"), "selected");
      StringBuffer parameters = new StringBuffer(context);
      parameters.append("supertable_main.jsp?hideNaN=").append(getBoolean(find("hide_NaN_main"), "selected"));
      parameters.append("&flags=");
      for (int i = 0; i < nColumns; i++) {
        if (i != 0)
          parameters.append(',');
        parameters.append(getBoolean(find("col" + i), "selected") ? '1' : '0');
      }
    	try {
        if (newWin)
          ac.showDocument(new URL(parameters.toString()), "supertable");
        else
    	    ac.showDocument(new URL(parameters.toString()));
      } catch (Exception exc) {
        exc.printStackTrace();
      }
    }
  }

  /**
   * Opens a fixed page in a named browser window, only when hosted by an AppletLauncher; failures
   * are only printed.
   */
  public void openReportsEditor() {
    initializeContextFromApplet();
    Component parent = this.getParent();
    if (parent instanceof AppletLauncher) {
      AppletContext ac = ((AppletLauncher)parent).getAppletContext();
    	try {
        ac.showDocument(new URL("http://controls.example/SDA_Viewer/ReportsEditor.html"), "reports_editor");
      } catch (Exception exc) {
        exc.printStackTrace();
      }
    }
  }
  
  public void openSupertableExcel() {
    initializeContextFromApplet();
    Component parent = this.getParent();
    if (parent instanceof AppletLauncher) {
      AppletContext ac = ((AppletLauncher)parent).getAppletContext();
    	try {
        ac.showDocument(new URL("http://controls.example/SDAMisc/supertable.xls"), "supertable");
      } catch (Exception exc) {
        exc.printStackTrace();
      }
    }
  }

  public void openIndexPage() {
    initializeContextFromApplet();
    Component parent = this.getParent();
    if (parent instanceof AppletLauncher) {
      AppletContext ac = ((AppletLauncher)parent).getAppletContext();
    	try {
        ac.showDocument(new URL("http://controls.example/SDAMisc/supertable_views.jsp"), "index page");
      } catch (Exception exc) {
        exc.printStackTrace();
      }
    }
  }
  
  /**
   * Raw first two lines captured by readConfig and applied at login; null when the reader had
   * fewer lines.
   */
  private String hideNaN;
  private String flags;
  
  /**
   * Consumes only the first two lines and closes the reader it was given.
   */
  public void readConfig(BufferedReader br) throws IOException {
    hideNaN = br.readLine();
    flags = br.readLine();
    br.close();
  }

  /**
   * Stored settings apply only after the superclass has set loggedIn; "true" or "1", in any case,
   * selects both hide_NaN checkboxes.
   */
  public void doLogin() {
    super.doLogin();
    if (loggedIn) {
      enableControls();
      if (hideNaN != null) {
        setBoolean(find("hide_NaN_main"), "selected", "true".equalsIgnoreCase(hideNaN) || "1".equalsIgnoreCase(hideNaN));
        setBoolean(find("hide_NaN"), "selected", "true".equalsIgnoreCase(hideNaN) || "1".equalsIgnoreCase(hideNaN));
      }
      setFlags(flags);
    }
  }
  
  /**
   * The dialog is parsed on first use and the same object is reused afterwards.
   */
  public void save() {
    if (saveDialog == null)
      try {
        saveDialog = parse("saveDialog.xml");
      } catch (Exception exc) {
        exc.printStackTrace();
        messageBox("cannot load saveDialog.xml");
        return;
      }
    add(saveDialog);
  }
  
  /**
   * A name of "default", in any case, skips the file save. Otherwise the name is placed under the
   * login name and given an ".xml" suffix, so "mine" becomes "loginName/mine.xml" under the fixed
   * base address before doSave runs. The settings are then posted to st_save.jsp in both cases,
   * and any error there is ignored.
   */
  public void saveSettings() {
    remove(saveDialog);
    String theName = getString(find(saveDialog, "fname"), "text");
    if (!"default".equalsIgnoreCase(theName)) {
      theName = loginName + "/" + theName;
      if (!theName.endsWith(".xml"))
        theName = theName + ".xml";
      theName = "http://controls.example/javaapplications/xml_write/supertable/" + theName;
      doSave(theName);
    }
    initializeContextFromApplet();
    StringBuffer sb = new StringBuffer();
    sb.append("login=").append(loginName).append("&psw=").append(psw).append("&hideNaN=");
    // This local shadows the hideNaN field, so the stored login value is left unchanged.
    boolean hideNaN = getBoolean(find("hide_NaN"), "selected");
    sb.append(hideNaN).append("&flags=").append(getFlags());
    try {
      URL  srv = new URL(context + "st_save.jsp");
      HttpURLConnection connection = (HttpURLConnection)srv.openConnection();
      connection.setDoOutput(true); // POST: the password goes in the body, not in the URL
      connection.getOutputStream().write(sb.toString().getBytes("UTF-8"));
      // Reading the response code makes the request actually go out and waits for the reply; the
      // code itself is not checked.
      connection.getResponseCode();
    } catch (Exception esc) {}
  }
  
  /**
   * Tokens are split on commas or spaces; "1" selects and any other token deselects. Example:
   * "1,0,1" selects col0 and col2 and clears col1. Checkboxes past the last token keep their
   * state, and tokens past nColumns are ignored.
   */
  private void setFlags(String flags) {
    if (flags != null) {
      StringTokenizer st = new StringTokenizer(flags, ", ");
      for (int i = 0; i < nColumns && st.hasMoreTokens(); i++)
        setBoolean(find("col" + i), "selected", "1".equals(st.nextToken()));
    }
  }
  
  /**
   * Produces nColumns entries such as "1,0,1,...", the same format setFlags reads back.
   */
  private String getFlags() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < nColumns; i++) {
      if (i != 0)
        sb.append(',');
      sb.append(getBoolean(find("col" + i), "selected") ? '1' : '0');
    }
    return sb.toString();
  }
  
  /**
   * Flags are appended only once the rebuild columns dialog has been opened; until then
   * getRebuildFlags returns null. Progress starts whatever response code comes back.
   */
  public void rebuildNotCompleted() {
    initializeContextFromApplet();
    StringBuffer sb = new StringBuffer(context);
    sb.append("st_rebuild.jsp?all_not_completed=true");
    String flags = getRebuildFlags();
    if (flags != null)
      sb.append("&flags=").append(flags);
    try {
      URL  srv = new URL(sb.toString());
      HttpURLConnection connection = (HttpURLConnection)srv.openConnection();
      int resp = connection.getResponseCode();
      Progress progress = new Progress();
      progress.start();
    } catch (Exception esc) {}
  }
  
  public void rebuildTheLatest() {
    initializeContextFromApplet();
    StringBuffer sb = new StringBuffer(context);
    sb.append("st_rebuild.jsp?the_last=true");
    String flags = getRebuildFlags();
    if (flags != null)
      sb.append("&flags=").append(flags);
    try {
      URL  srv = new URL(sb.toString());
      HttpURLConnection connection = (HttpURLConnection)srv.openConnection();
      int resp = connection.getResponseCode();
      Progress progress = new Progress();
      progress.start();
    } catch (Exception esc) {}
  }
  
  public void rebuildSomeShots() {
    initializeContextFromApplet();
    StringBuffer sb = new StringBuffer(context);
    // The shot text goes into the URL as typed, and despacify then processes the whole URL.
    sb.append("st_rebuild.jsp?shots=").append(getString(find("n_shots"), "text"));
    String flags = getRebuildFlags();
    if (flags != null)
      sb.append("&flags=").append(flags);
    try {
      URL  srv = new URL(despacify(sb.toString()));
      HttpURLConnection connection = (HttpURLConnection)srv.openConnection();
      connection.getResponseCode();
      Progress progress = new Progress();
      progress.start();
    } catch (Exception esc) {}
  }
  
  /**
   * Confirmation dialog for a full rebuild, parsed once and reused.
   */
  private Object dialog;
  
  /**
   * Shows the confirmation, disables the main controls while it is open and focuses its "no"
   * button; closeDialog enables them again.
   */
  public void rebuildAll() {
    try {
      if (dialog == null)
        dialog = parse("RebuildAllDialog.xml");
      add(dialog);
      disableControls();
      requestFocus(find(dialog, "no"));
    } catch (Exception exc) {
      exc.printStackTrace();
    }
  }

  public void closeDialog() {
    enableControls();
    remove(dialog);
  }
 
  /**
   * closeDialog re-enables the controls first; the Progress thread then disables them again while
   * the rebuild runs.
   */
  public void doRebuildAll() {
    closeDialog();
    initializeContextFromApplet();
    StringBuffer sb = new StringBuffer(context);
    sb.append("st_rebuild.jsp?all=true");
    String flags = getRebuildFlags();
    if (flags != null)
      sb.append("&flags=").append(flags);
    try {
      URL  srv = new URL(sb.toString());
      HttpURLConnection connection = (HttpURLConnection)srv.openConnection();
      int resp = connection.getResponseCode();
      Progress progress = new Progress();
      progress.start();
    } catch (Exception esc) {}
  }
  
  /**
   * Shows the first response line verbatim and parses its leading integer, using space, percent,
   * comma and newline as delimiters: "45%, ..." sets the bar to 45 and returns 45. A negative
   * value leaves the bar at 0 and, when returned, ends the Progress loop. A non-200 reply or any
   * exception returns 0, which keeps polling.
   */
  private final int checkStatus() {
    initializeContextFromApplet();
    try {
      URL  srv = new URL(context + "st_rebuild.jsp?status=true");
      HttpURLConnection connection = (HttpURLConnection)srv.openConnection();
      int resp = connection.getResponseCode();
      if (resp != 200) {
        return 0;
      }
      BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      String statusPers = br.readLine();
      br.close();
      setString(find("server_status"), "text", statusPers);
      setInteger(find("status"), "value", 0);
      StringTokenizer st = new StringTokenizer(statusPers, " %,\n");
      int stat = Integer.parseInt(st.nextToken());
      if (stat >= 0)
        setInteger(find("status"), "value", stat);
      return stat;
    } catch (Exception exc) {
    }
    return 0;
  }
  
  public void checkServerStatus() {
    checkStatus();
  }
  
  /**
   * Rebuilds the body with a '\n' after every line, so the text always ends with a newline; on a
   * non-200 reply the comment field is left as it was.
   */
  public void getComment() {
    initializeContextFromApplet();
    try {
      URL  srv = new URL(context + "st_comments.jsp?read=true&shot=" + getString(find("shot_num_for_comments"), "text"));
      HttpURLConnection connection = (HttpURLConnection)srv.openConnection();
      int resp = connection.getResponseCode();
      if (resp == 200) {
        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        StringBuffer sb = new StringBuffer();
        String line;
        while ((line = br.readLine()) != null)
          sb.append(line).append('\n');
        br.close();
        setString(find("comment"), "text", sb.toString());
      }
    } catch (Exception esc) {}
  }
  
  /**
   * "%" is escaped first so the "%" signs added by the later replacements are not escaped again:
   * "a+b" becomes "a%2Bb". Spaces are left to despacify, and the reply is not checked.
   */
  public void overwriteComments() {
    initializeContextFromApplet();
    StringBuffer sb = new StringBuffer(context);
    sb.append("st_comments.jsp?overwrite=true&shot=").append(getString(find("shot_num_for_comments"), "text"));
    sb.append("&comment=").append(
    getString(find("comment"), "text").replaceAll("%", "%25").replaceAll("\\+", "%2B").replaceAll("\\&", "%26").replaceAll("\\?", "%3F")
    );
    try {
      URL  srv = new URL(despacify(sb.toString()));
      HttpURLConnection connection = (HttpURLConnection)srv.openConnection();
      connection.getResponseCode();
    } catch (Exception esc) {}
  }
  
  /**
   * Same encoding as overwriteComments, with "append=true" so the server adds to the existing
   * comment.
   */
  public void appendComments() {
    initializeContextFromApplet();
    StringBuffer sb = new StringBuffer(context);
    sb.append("st_comments.jsp?append=true&shot=").append(getString(find("shot_num_for_comments"), "text"));
    sb.append("&comment=").append(
    getString(find("comment"), "text").replaceAll("%", "%25").replaceAll("\\+", "%2B").replaceAll("\\&", "%26").replaceAll("\\?", "%3F")
    );
    try {
      URL  srv = new URL(despacify(sb.toString()));
      HttpURLConnection connection = (HttpURLConnection)srv.openConnection();
      connection.getResponseCode();
    } catch (Exception esc) {}
  }

  
  /**
   * Milliseconds the Progress thread waits between status polls.
   */
  private long updateTime = 5000;
  // Polls the server status until it reports a negative value, keeping controls disabled meanwhile.
  private class Progress extends Thread {
    public final void run() {
      disableControls();
      while (true) {
        try {
          // An interrupt during the sleep ends polling; every exit from the loop reaches
          // enableControls.
          sleep(updateTime);
        } catch (Exception exc) {
          break;
        }
        if (checkStatus() < 0)
          break;
      }
      enableControls();
    }
  }
  
  public void recountCDF() {
    recount("CDF");
  }
  
  public void recountD0() {
    recount("D0");
  }
 
  public void recountBoth() {
    recount("Both");
  }
  
  /**
   * The argument is passed unchanged as the recount parameter; afterwards the status is polled as
   * for a rebuild.
   */
  private final void recount(String what) {
    initializeContextFromApplet();
    try {
      URL  srv = new URL(context + "st_rebuild.jsp?recount=" + what);
      HttpURLConnection connection = (HttpURLConnection)srv.openConnection();
      int resp = connection.getResponseCode();
      Progress progress = new Progress();
      progress.start();
    } catch (Exception esc) {}
  }
  
  /**
   * Covers every checkbox from col0 up.
   */
  public void selectAll() {
    for (int i = 0; i < nColumns; i++) {
      setBoolean(find("col" + i), "selected", true);
    }
  }
  
  /**
   * Starts at 1, so col0 stays selected; the dialog versions below follow the same rule.
   */
  public void deselectAll() {
    for (int i = 1; i < nColumns; i++) {
      setBoolean(find("col" + i), "selected", false);
    }
  }
  
  /**
   * Opens the description page under the applet's context address in a named window, only when
   * hosted by an AppletLauncher.
   */
  public void openDescription() {
    initializeContextFromApplet();
    Component parent = this.getParent();
    if (parent instanceof AppletLauncher) {
      AppletContext ac = ((AppletLauncher)parent).getAppletContext();
      StringBuffer parameters = new StringBuffer(context);
      parameters.append("SuperTableDescription.jsp");
    	try {
        ac.showDocument(new URL(parameters.toString()), "supertable_description");
      } catch (Exception exc) {
        exc.printStackTrace();
      }
    }
  }
  
  /**
   * Null until the column dialog is first opened; getRebuildFlags treats null as no column
   * selection at all.
   */
  private Object rebuildColumnsDialog = null;
  
  /**
   * The dialog is parsed and labeled from headers once; later openings reuse it with the earlier
   * selections.
   */
  public void selectColumnsToRebuild() {
    if (rebuildColumnsDialog == null) {
      try {
        this.rebuildColumnsDialog = parse("ColumnSelectDialog.xml");
        for (int i = 0; i < this.headers.length; i++)
          setString(find(rebuildColumnsDialog, "col" + i), "text", this.headers[i]);
      } catch (Exception exc) {
        exc.printStackTrace();
        return;
      }
    }
    add(rebuildColumnsDialog);
  }
  
  /**
   * Only hides the dialog; its checkbox states stay in place for getRebuildFlags.
   */
  public void okColumnsToRebuildDialog() {
    remove(rebuildColumnsDialog);
  }
  
  /**
   * Index groups toggled by the dialog's group buttons; 100 appears in both osdaIdx and reportIdx,
   * so clearing either group clears that column for the other as well.
   */
  private int[] osdaIdx = {29, 32, 34, 35, 36, 37, 39, 40, 41, 42, 44, 45, 46, 47, 48, 50, 51,
    52, 53, 54, 55, 57, 58, 59, 60, 61, 63, 64, 65, 66, 67, 68, 70, 71, 72, 73, 74, 100, 101, 102, 103, 104,
    105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 138, 139,
    140, 141, 142};
  private int[] reportIdx = {10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 
    30, 31, 33, 38, 43, 49, 56, 62, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 
    90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100, 120, 135, 136, 137};
  private int[] dbIdx = {1, 2, 3, 4, 5, 6, 7, 8, 69};
  
  /**
   * These handlers act only on the dialog's checkboxes, never on the main "col" checkboxes, and
   * they assume the dialog has already been parsed.
   */
  public void selectAllDialog() {
    for (int i = 0; i < nColumns; i++) {
      setBoolean(find(rebuildColumnsDialog, "col" + i), "selected", true);
    }
  }
  
  public void deselectAllDialog() {
    for (int i = 1; i < nColumns; i++) {
      setBoolean(find(rebuildColumnsDialog, "col" + i), "selected", false);
    }
  }
  
  public void selectOSDADialog() {
    for (int i = 0; i < osdaIdx.length; i++) {
      setBoolean(find(rebuildColumnsDialog, "col" + osdaIdx[i]), "selected", true);
    }
  }
  
  public void deselectOSDADialog() {
    for (int i = 0; i < osdaIdx.length; i++) {
      setBoolean(find(rebuildColumnsDialog, "col" + osdaIdx[i]), "selected", false);
    }
  }

  public void selectReportDialog() {
    for (int i = 0; i < reportIdx.length; i++) {
      setBoolean(find(rebuildColumnsDialog, "col" + reportIdx[i]), "selected", true);
    }
  }
  
  public void deselectReportDialog() {
    for (int i = 0; i < reportIdx.length; i++) {
      setBoolean(find(rebuildColumnsDialog, "col" + reportIdx[i]), "selected", false);
    }
  }

  public void selectDBDialog() {
    for (int i = 0; i < dbIdx.length; i++) {
      setBoolean(find(rebuildColumnsDialog, "col" + dbIdx[i]), "selected", true);
    }
  }
  
  public void deselectDBDialog() {
    for (int i = 0; i < dbIdx.length; i++) {
      setBoolean(find(rebuildColumnsDialog, "col" + dbIdx[i]), "selected", false);
    }
  }
  
  /**
   * Same format as getFlags, but read from the dialog's checkboxes.
   */
  public String getRebuildFlags() {
    if (rebuildColumnsDialog == null)
      return null;
    StringBuffer parameters = new StringBuffer();
    for (int i = 0; i < nColumns; i++) {
      if (i != 0)
        parameters.append(',');
      parameters.append(getBoolean(find(rebuildColumnsDialog, "col" + i), "selected") ? '1' : '0');
    }
    return parameters.toString();
  }
  
  /**
   * Opens the log browser launch file in a named window, only when hosted by an AppletLauncher.
   */
  public void logBrowser() {
    initializeContextFromApplet();
    Component parent = this.getParent();
    if (parent instanceof AppletLauncher) {
      AppletContext ac = ((AppletLauncher)parent).getAppletContext();
    	try {
        ac.showDocument(new URL("http://controls.example/SDAMisc/STLogBrowser.jnlp"), "log browser");
      } catch (Exception exc) {
        exc.printStackTrace();
      }
    }
  }

  /**
   * openUrl lists the saved configurations for the open dialog; saveUrl receives PUT bodies, with
   * the target location passed in its "url" parameter.
   */
  private String openUrl = "http://controls.example/SDA_Viewer/supertable";
  private String saveUrl = "http://controls.example/SDA_Viewer/save_supertable";
  private Object openDialog = null;
  private Object saveDialog = null;
  /**
   * parsingTree and node are used only in parse mode 1: the tree being filled and the node that
   * new children attach to.
   */
  private Object parsingTree = null;
  private Object node = null;
  /**
   * Row built by the latest cell element in mode 4; endElement fills its comment cell.
   */
  private Object curCellsRow = null;
  /**
   * Selects the callback branch: 1 config listing, 2 configuration file, 4 cells file; other
   * values go to the superclass.
   */
  protected int parseFlag = 0;
  /**
   * Element depth in mode 2; returns to 0 when the root "conf" element closes.
   */
  protected int parseCount = 0;
  
  public void startElement(final String name, final Hashtable attributelist) {
    switch (parseFlag) {
    case 1:
      // Elements after fillOpenDialog has cleared parsingTree are ignored.
      if (parsingTree == null)
        return;
			// Each element becomes a tree node: its text is the name attribute and its Thinlet
			// name holds the url attribute, which doLoadConfig opens later. Elements other than
			// "dir" are marked dir=false, which enableOpen checks.
			Object curNode = create("node");
			setString(curNode, "text", (String)attributelist.get("name"));
			setString(curNode, "name", (String)attributelist.get("url"));
			if (!"dir".equals(name))
				putProperty(curNode, "dir", "false");
			if (node != null)
				add(node, curNode);
			else
				add(parsingTree, curNode);
			node = curNode;
      break;
    case 2:
      // "conf" resets the depth count and "config" starts collecting flag text. Each "column"
      // element stores its idx on the item currently at position original-idx in the order list,
      // ready for sorting when the root closes.
      if ("conf".equals(name)) {
        parseCount = 0;
      }
      if ("config".equals(name)) {
        accum = new StringBuffer();
      }
      parseCount++;
      if ("column".equals(name)) {
        int idx = Integer.parseInt((String)attributelist.get("idx"));
        int orig = Integer.parseInt((String)attributelist.get("original-idx"));
        putProperty(this.getItem(find("order list"), orig), "idx", new Integer(idx));
      }
      break;
    case 4:
      // Each "cell" element becomes a five-cell row: shot, column, value, modified and an empty
      // comment cell that endElement fills from the element text.
      if ("cell".equals(name)) {
        accum = new StringBuffer();
        curCellsRow = create("row");
        Object cell = create("cell");
        setString(cell, "text", (String)attributelist.get("shot"));
        add(curCellsRow, cell);
        cell = create("cell");
        setString(cell, "text", (String)attributelist.get("column"));
        add(curCellsRow, cell);
        cell = create("cell");
        setString(cell, "text", (String)attributelist.get("value"));
        add(curCellsRow, cell);
        cell = create("cell");
        setString(cell, "text", (String)attributelist.get("modified"));
        add(curCellsRow, cell);
        cell = create("cell");
        add(curCellsRow, cell);
        add(find("cells_table"), curCellsRow);
      }
      break;
    default:
      super.startElement(name, attributelist);
      return;
    }
  }
  
  private StringBuffer accum = null;
	/**
	 * Text is gathered only in modes 2 and 4 while an element has started accum.
	 */
	public void characters(final String text) {
    if ((parseFlag == 2 || parseFlag == 4) && accum != null)
      accum.append(text);
  }
  
  public void endElement() {
    switch (parseFlag) {
    // Climbs back to the parent so the next sibling attaches at the right level.
    case 1:
      if (parsingTree != null && node != null)
        node = getParent(node);
      else
        return;
      break;
    case 2:
      // The first end tag after "config" opened applies the gathered flag string to the
      // checkboxes.
      if (accum != null) {
         setFlags(accum.toString().trim());
         accum = null;
      }
      parseCount--;
      // Depth zero means the root has closed: items are sorted by their idx property and re-added
      // in that order. An item without idx compares equal to every other item.
      if (parseCount == 0) {
        Object[] items = getItems(find("order list"));
        Arrays.sort(items, new Comparator() {
          public int compare(Object item1, Object item2) {
            Integer i1 = (Integer)getProperty(item1, "idx");
            Integer i2 = (Integer)getProperty(item2, "idx");
            if (i1 != null && i2 != null)
              return i1.compareTo(i2);
            else
              return 0;
          }
          public boolean equals(Object o) {return false;}
        });
        removeAll(find("order list"));
        for (int i = 0; i < items.length; i++)
          add(find("order list"), items[i]);
      }
      break;
    case 4:
      // Entities are unescaped with "&amp;" last, so "&amp;lt;" becomes "&lt;" rather than "<".
      // Clearing accum afterwards keeps the closing root tag from overwriting the last row's
      // comment.
      if (accum != null && curCellsRow != null) {
        setString(getItem(curCellsRow, 4), "text", accum.toString().trim().replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&quot;", "\"").replace("&amp;", "&"));
      }
      accum = null;
      break;
    default:
      super.endElement();
      return;
    }
  }

  /**
   * Returns false when the tree is null or anything fails while reading; on failure the tree is
   * left cleared. The finally block always detaches the tree and resets the mode.
   */
  protected boolean fillOpenDialog(Object tree, String url) {
    if (tree == null)
      return false;
    removeAll(tree);
    parsingTree = tree;
    node = null;
    InputStream is;
    try {
      is = new URL(url).openStream();
      parseFlag = 1;
			parseXML(is);
			is.close();
    } catch (Exception exc) {
      return false;
    } finally {
      parsingTree = null;
      parseFlag = 0;
    }
    return true;
  }
  
  /**
   * The dialog is shown only after the listing has loaded; only the children of the tree's first
   * item are sorted.
   */
  public void loadSettings() {
		initializeContextFromApplet();
    if (openDialog == null) {
      try {
        openDialog = parse("openDialog.xml");
      } catch (Exception exc) {
        exc.printStackTrace();
        return;
      }
    }
    if (!fillOpenDialog(find(openDialog, "theTree"), openUrl))
      return;
    sortFileNames(getItem(find(openDialog, "theTree"), 0));
    add(openDialog);
  }
  
  /**
   * Disabled rows come before enabled ones and ties sort by text. Each row is removed and
   * reinserted at its sorted position; disabled rows are sorted recursively and collapsed.
   */
  protected void sortFileNames(Object root) {
    Object[] rows = getItems(root);
    Arrays.sort(rows, new Comparator() {
      public int compare(Object o1, Object o2) {
        if (!getBoolean(o1, "enabled") && getBoolean(o2, "enabled"))
          return -1;
        if (getBoolean(o1, "enabled") && !getBoolean(o2, "enabled"))
          return 1;
        String s1 = getString(o1, "text");
        String s2 = getString(o2, "text");
        return s1.compareTo(s2);
      }
      public boolean equals(Object obj) {return false;}
    });
    for (int i = 0; i < rows.length; i++) {
      remove(rows[i]);
      add(root, rows[i], i);
      if (!getBoolean(rows[i], "enabled")) {
        sortFileNames(rows[i]);
        setBoolean(rows[i], "expanded", false);
      }
    }
  }
  
  /**
   * The open button is enabled only for nodes marked dir=false, that is nodes built from elements
   * other than "dir".
   */
  public void enableOpen() {
    setBoolean(find(openDialog, "openReport"), "enabled", "false".equals(getProperty(getSelectedItem(find(openDialog, "theTree")), "dir")));
  }
  
  /**
   * The dialog is removed before the selection is read, and the selected node's Thinlet name holds
   * the configuration's URL. Errors end the load silently.
   */
  public void doLoadConfig() {
    remove(openDialog);
    Object selNode = getSelectedItem(find(openDialog, "theTree"));
    if (selNode == null)
      return;
    String projectURL = getString(selNode, "name");
    InputStream is;
    try {
      is = new URL(projectURL).openStream();
	    parseFlag = 2;
			parseXML(is);
			is.close();
		} catch (Exception exc) {
			return;
		} finally {
			parseFlag = 0;
		}
	}
  
  /**
   * Writes a conf document: a config element holding the flags, then one column element per order
   * list item. idx is the item's current position, original-idx is the text before the first '.'
   * or, when there is no dot, the header_original_idx property, and name is the text after it.
   * Example: "12.Foo" at position 3 gives idx='3' original-idx='12' name='Foo'.
   */
  public void doSave(String projectURL) {
    StringBuffer sb = new StringBuffer("\n");
    Object[] items = getItems(find("order list"));
    for (int i = 0; i < items.length; i++) {
      String txt = getString(items[i], "text");
      int idx = txt.indexOf('.');
      String n = idx < 0 ? String.valueOf(getProperty(items[i], "header_original_idx")) : txt.substring(0, idx);
      String name = txt.substring(idx + 1);
      sb.append("<column idx='").append(i).append("' original-idx='").append(n).append("' name='").append(name).append("'/>\n");
    }
    try {
      // The target location is URL-encoded so it fits in the query parameter.
      URL url = new URL(saveUrl + "?url=" + URLEncoder.encode(projectURL, "UTF-8"));
      HttpURLConnection conn = (HttpURLConnection)url.openConnection();
      conn.setRequestMethod("PUT");
      conn.setDoOutput(true);
      conn.setDoInput(true);
      conn.connect();
      OutputStream os = conn.getOutputStream();
      os.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n".getBytes());
      os.write("<conf>\n".getBytes());
      os.write("<config>\n".getBytes());
      os.write(getFlags().getBytes());
      os.write("</config>\n".getBytes());
      os.write(sb.toString().getBytes());
      os.write("</conf>\n".getBytes());
      os.close();
      if (conn.getResponseCode() == 200)
        messageBox("successfully saved to" + projectURL);
      else
        messageBox("error saving, server code is " + conn.getResponseCode());
      conn.disconnect();
    } catch (Exception exc) {
      exc.printStackTrace();
      messageBox("error saving, " + exc);
    }
  }
  
  /**
   * Writes the same column list as doSave under an "order" root to a fixed target, then relabels
   * the checkboxes to the current order.
   */
  public void doSaveOrder() {
    StringBuffer sb = new StringBuffer();
    Object[] items = getItems(find("order list"));
    for (int i = 0; i < items.length; i++) {
      String txt = getString(items[i], "text");
      int idx = txt.indexOf('.');
      String n = idx < 0 ? String.valueOf(getProperty(items[i], "header_original_idx")) : txt.substring(0, idx);
      String name = txt.substring(idx + 1);
      sb.append("<column idx='").append(i).append("' original-idx='").append(n).append("' name='").append(name).append("'/>\n");
    }
    try {
      URL url = new URL(saveUrl + "?url=http://controls.example/javaapplications/xml_write/supertable/order.xml");
      HttpURLConnection conn = (HttpURLConnection)url.openConnection();
      conn.setRequestMethod("PUT");
      conn.setDoOutput(true);
      conn.setDoInput(true);
      conn.connect();
      OutputStream os = conn.getOutputStream();
      os.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n".getBytes());
      os.write("<order>\n".getBytes());
      os.write(sb.toString().getBytes());
      os.write("</order>\n".getBytes());
      os.close();
      if (conn.getResponseCode() == 200)
        messageBox("successfully saved");
      else
        messageBox("error saving, server code is " + conn.getResponseCode());
      conn.disconnect();
    } catch (Exception exc) {
      exc.printStackTrace();
      messageBox("error saving, " + exc);
    }
    setBoxNames();
  }
  
  /**
   * Enables set and remove only while a row is selected and copies that row into the edit fields.
   * The column choice is matched by exact text and stays as it was when nothing matches; the
   * modified time is not copied.
   */
  public void cellsTableAction() {
    Object selRow = getSelectedItem(find("cells_table"));
    boolean selected = null != selRow;
    setBoolean(find("cells_set"), "enabled", selected);
    setBoolean(find("cells_remove"), "enabled", selected);
    if (selected) {
      setString(find("cells_shot"), "text", getString(getItem(selRow, 0), "text"));
      String txt = getString(getItem(selRow, 1), "text");
      for (int i = 0; i < getCount(find("cells_column")); i++)
        if (getString(getItem(find("cells_column"), i), "text").equals(txt)) {
          setInteger(find("cells_column"), "selected", i);
          break;
        }
      setString(find("cells_value"), "text", getString(getItem(selRow, 2), "text"));
      setString(find("cells_comment"), "text", getString(getItem(selRow, 4), "text"));
    }
  }
  
  /**
   * Inserts the new row at the top; the modified cell gets the current time as a day name,
   * month/day/two-digit year and a 12-hour time with AM/PM. Nothing is stored on the server until
   * doSaveCells.
   */
  public void cellsAddRow() {
    String shot = getString(find("cells_shot"), "text").trim();
    SimpleDateFormat sdf = new SimpleDateFormat("EEE MM/dd/yy hh:mm a");
    Object row = create("row");
    Object cell = create("cell");
    setString(cell, "text", shot);
    add(row, cell);
    
    cell = create("cell");
    setString(cell, "text", getString(find("cells_column"), "text"));
    add(row, cell);
    
    cell = create("cell");
    setString(cell, "text", getString(find("cells_value"), "text"));
    add(row, cell);
    
    cell = create("cell");
    setString(cell, "text", sdf.format(new Date()));
    add(row, cell);
    
    cell = create("cell");
    setString(cell, "text", getString(find("cells_comment"), "text"));
    add(row, cell);
    
    add(find("cells_table"), row, 0);
  }
  
  /**
   * Refreshes the button states afterwards, so set and remove turn off once nothing is selected.
   */
  public void cellsRemove() {
    Object selRow = getSelectedItem(find("cells_table"));
    if (selRow != null)
      remove(selRow);
    cellsTableAction();
  }
  
  /**
   * Overwrites the selected row in place and stamps a new modified time; does nothing without a
   * selection.
   */
  public void cellsSet() {
    String shot = getString(find("cells_shot"), "text").trim();
    SimpleDateFormat sdf = new SimpleDateFormat("EEE MM/dd/yy hh:mm a");
    Object row = getSelectedItem(find("cells_table"));
    if (row == null)
      return;
    setString(getItem(row, 0), "text", shot);
    setString(getItem(row, 1), "text", getString(find("cells_column"), "text"));
    setString(getItem(row, 2), "text", getString(find("cells_value"), "text"));
    setString(getItem(row, 3), "text", sdf.format(new Date()));
    setString(getItem(row, 4), "text", getString(find("cells_comment"), "text"));
    repaint();
  }
  
  /**
   * "&" is replaced first so the entities added afterwards are not escaped twice: "a<b" becomes
   * "a&lt;b". This is the reverse of the unescaping in endElement.
   */
  private static String escapeXml(String s) {
    if (s == null)
      return s;
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
  }
  
  /**
   * Each row becomes a cell element with four escaped attributes and the escaped comment as text
   * wrapped in newlines; endElement trims that text, so the newlines do not build up across save
   * and reload.
   */
  public void doSaveCells() {
    StringBuffer sb = new StringBuffer();
    Object[] items = getItems(find("cells_table"));
    for (int i = 0; i < items.length; i++) {
      sb.append("<cell shot='").append(escapeXml(getString(getItem(items[i], 0), "text"))).append("'");
      sb.append(" column='").append(escapeXml(getString(getItem(items[i], 1), "text"))).append("'");
      sb.append(" value='").append(escapeXml(getString(getItem(items[i], 2), "text"))).append("'");
      sb.append(" modified='").append(escapeXml(getString(getItem(items[i], 3), "text"))).append("'");
      sb.append(">\n").append(escapeXml(getString(getItem(items[i], 4), "text"))).append("\n</cell>\n");
    }
    try {
      URL url = new URL(saveUrl + "?url=http://controls.example/javaapplications/xml_write/supertable/cells.xml");
      HttpURLConnection conn = (HttpURLConnection)url.openConnection();
      conn.setRequestMethod("PUT");
      conn.setDoOutput(true);
      conn.setDoInput(true);
      conn.connect();
      OutputStream os = conn.getOutputStream();
      os.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n".getBytes());
      os.write("<cells>\n".getBytes());
      os.write(sb.toString().getBytes());
      os.write("</cells>\n".getBytes());
      os.close();
      if (conn.getResponseCode() == 200)
        messageBox("successfully saved");
      else
        messageBox("error saving, server code is " + conn.getResponseCode());
      conn.disconnect();
    } catch (Exception exc) {
      exc.printStackTrace();
      messageBox("error saving, " + exc);
    }
    setBoxNames();
  }
  
  /**
   * Enables each order list item exactly when the checkbox for its original column is selected;
   * because it uses header_original_idx, reordering does not change the result.
   */
  public void grayout() {
    Object[] items = getItems(find("order list"));
    for (int i = 0; i < items.length; i++) {
      int j = ((Integer)getProperty(items[i], "header_original_idx")).intValue();
      setBoolean(items[i], "enabled", getBoolean(find("col" + j), "selected"));
    }
  }

}
