/*
 * Drives a Thinlet desktop viewer that loads a tree of owners, shots, cases and sets from one HTTP
 * service, lets the user select parts of it, and fetches scalar values for the selection into a
 * table shown in a second frame. Both downloads come back as XML, which parseXML feeds to the
 * overridden startElement, endElement and characters callbacks. The parseFlag field, guarded by
 * parseLock, tells those callbacks what to do: build tree nodes (1), build table rows and columns
 * (2), collect a server progress message (3) or do ordinary layout parsing (0). On a background
 * thread, doGetData asks a second service which scalars exist in the chosen collections, keeps
 * only the devices of the view held by SDAViewEditor, and then polls a data service with a session
 * cookie until the table arrives. Computed rows and columns from the view are then evaluated with
 * ObjectExpression against two contexts that read cell values from the finished table.
 */
package gov.velvetro.controls.applications.thinlet.SDAViewer;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.tools.comparators.IntArrayComparator;
import gov.velvetro.controls.tools.expressions.DefaultObjectContext;
import gov.velvetro.controls.tools.expressions.ObjectExpression;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JOptionPane;

import thinlet.FrameLauncher;

public class SDAViewer extends CommonThinlet {
    private static final long serialVersionUID = 1L;
    private String treeServlet;
    private String dataServlet;
    private String scalarsInCollServlet;
    private String aboutDialogName;

    /**
     * Query string added to the tree service URL; doReloadTree rebuilds it, and it is either empty
     * or starts with '?'.
     */
    private String treeRequestParameters = "";

    /**
     * Parsed on the first call to about() and reused afterwards.
     */
    private Object  aboutDialog = null;
    /**
     * Tree node that receives children during tree parsing; startElement moves it down to each new
     * node and endElement moves it back to the parent.
     */
    private Object  cur = null;

    /**
     * Both dialogs are parsed once on first use and then re-added each time they are shown.
     */
    private Object  reloadTreeDialog = null;
    private Object  t1t2Dialog = null;
    /**
     * Parsed in the constructor and reused for every data request; its "theTable" widget is
     * cleared and refilled each time.
     */
    private Object  dataPanel;

    /**
     * Row that currently receives parsed values: either the primary row or an array-element row
     * made for an indexed element.
     */
    private Object  row;
    /**
     * Cell whose text is being collected; endElement sets it to null, so text only lands in a cell
     * opened by the latest "colval".
     */
    private Object  cell;
    /**
     * Row made by the most recent "row" element; array-element rows are attached to its "array"
     * property.
     */
    private Object  primaryRow;

    /**
     * Non-null only while the getData thread runs, so doGetData updates its "message" label only
     * in that case.
     */
    private Object progressDialog = null;
    /**
     * Widget that was clicked to open the T1/T2 dialog; t1t2OK stores the chosen times on it as
     * the "datetimes" property.
     */
    private Object t1t2 = null;

    /**
     * Each frame stays null until first opened; the data frame's close handler sets it back to
     * null so the next fetch builds a new frame.
     */
    FrameLauncher dataFrame = null;
    FrameLauncher viewsFrame = null;
    /**
     * Assigned by the thread started in the constructor, so it can still be null right after
     * construction; the view-related actions check for that.
     */
    private SDAViewEditor viewThinlet;

    /**
     * Shows the about dialog by adding it to this Thinlet; if the layout cannot be parsed the call
     * silently does nothing.
     */
    public void about() {
        initializeContextFromApplet();

        if (aboutDialog == null) {
            try {aboutDialog = parse(aboutDialogName);}
            catch (Exception exc) {
                return;
            }
        }
        add(aboutDialog);
    }

    /**
     * Builds the tree window, preparses the data panel, reads the three service URLs, and starts
     * the view editor on a separate thread. If DataFrame.xml fails, the method returns early and
     * the service URLs and font stay unset.
     */
    public SDAViewer() {
        try {add(parse("SDAViewerTree.xml"));}
        catch (Exception exc) {exc.printStackTrace(); }

        try {dataPanel = parse("DataFrame.xml");}
        catch (Throwable exc) {
            messageBox("Cannot open dataFrame.xml!");
            exc.printStackTrace();
            return;
        }

        aboutDialogName = "aboutDialog.xml";
        try
        {
            // The three keys must all be in the bundle; a missing bundle or key throws
            // MissingResourceException and the built-in defaults below are used for all three.
            ResourceBundle rb = ResourceBundle.getBundle("gov.velvetro.controls.applications.thinlet.SDAViewer.sdaTreeServlets");
            treeServlet  = rb.getString("scalars_servlet");
            scalarsInCollServlet = rb.getString("scalarsInCollection_servlet");
            dataServlet  = rb.getString("scalarsData_servlet");
        }
        catch(MissingResourceException E)
        {
            treeServlet  = "http://sda-servlets.example/SDAViewersServlets/scalarsTree";
            scalarsInCollServlet = "http://sda-servlets.example/SDAViewersServlets/scalarsInCollection";
            dataServlet = "http://sda-servlets.example/SDAViewersServlets/scalarsDataWithSessions";
        }
	// SDAViewEditor is built on a separate thread, so the constructor does not wait for it; until
	// viewThinlet is set, the view actions report that views are not available yet.
	Thread th = new Thread() {
	    public void run() {
		 SDAViewEditor ttt = new SDAViewEditor(SDAViewer.this);
		 viewThinlet=ttt;
		 viewThinlet.setFont(new Font("Monospaced", Font.PLAIN, 12));
	    }
	};
	th.start();
        setFont(new Font("Monospaced", Font.PLAIN, 12));
    }

    /**
     * Starts the application in an 800x600 frame; closing the window destroys the viewer and ends
     * the JVM.
     */
    public static void main(String[] args) {

	try {
	    // Any failure to load or initialize the application manager is ignored, so the viewer
	    // still starts without it.
	    Class.forName("gov.velvetro.controls.framework.ApplicationManager");
	    ApplicationManager.init(args);
	} catch(Exception exc) {
	}

        final SDAViewer sdav = new SDAViewer();
        new FrameLauncher("SDA Viewer version 4", sdav,  800, 600) {
            private static final long serialVersionUID = 1L;

            public void windowClosing(WindowEvent e) {
                sdav.destroy();
                System.exit(0);
            }
        };
    }

    /**
     * Set by the first AWT event, so the tree is downloaded once, when the component first starts
     * receiving events rather than in the constructor.
     */
    protected boolean wasInitialized = false;
    protected void processEvent(AWTEvent e) {
        if(!wasInitialized) {
            wasInitialized = true;
            loadTree();
        }
        super.processEvent(e);
    }

    /**
     * sdf formats the epoch-millisecond "time" attributes shown in tree labels; exactSDF adds
     * milliseconds in parentheses for cell tooltips.
     */
    protected SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    protected SimpleDateFormat exactSDF = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss (SSS)");

    /**
     * Parser mode read by startElement and endElement: 0 layout parsing, 1 tree nodes, 2 data
     * table, 3 progress text inside a data reply.
     */
    protected int parseFlag = 0;
    /**
     * Held while parseFlag is non-zero, so a tree reload and a data parse cannot both run the
     * shared callbacks at once.
     */
    private final Object parseLock = new Object();
    /**
     * Clears the tree and refills it by streaming the tree service reply through the callbacks in
     * mode 1. The URL is treeServlet followed by treeRequestParameters, e.g. "?" plus filter terms
     * after a reload dialog.
     */
    public void loadTree() {
        Object tree = find("theTree");
        removeAll(tree);
        synchronized(parseLock) {
        try {
            URL url = new URL(treeServlet+treeRequestParameters);
            parseFlag = 1;

            // cur starts null so the first parsed element becomes a top-level node of "theTree".
            cur = null;
            InputStream is = url.openStream();
            parseXML(is);
            try {is.close();} catch(Exception eee) {}
            parseFlag = 0;
        }
        catch (Exception exc) {
            exc.printStackTrace();
            return;
        }
        }

        // When "show over" is unchecked, nodes whose labels carry the " over " marker added for
        // old entries are pruned after loading.
        if(!getBoolean(find("show over"), "selected")) {
            removeOver(tree);
        }
    }

    /**
     * Removes matching children at this level, then recurses into each remaining child that has
     * children of its own.
     */
    private void removeOver(Object tree) {
        for(int i=0; i<getCount(tree); i++)
            if(getString(getItem(tree, i), "text").indexOf("over") > 0) {
                remove(getItem(tree, i));
                // Removing an item shifts the next one into index i, so i is decremented to test
                // that position again.
                i--;
            }
        for(int i=0; i<getCount(tree); i++)
            if(getCount(getItem(tree, i)) > 0) removeOver(getItem(tree, i));
    }

    /**
     * Used when a data element has no attributes, so the lookups below return null instead of
     * failing on a null table.
     */
    private static Hashtable  emptyhash = new Hashtable();
    /**
     * Callback for each opening XML tag. In mode 1 every element becomes a tree node with a
     * formatted label and its key attributes stored as properties; in mode 2 elements build table
     * columns, rows and cell values; other modes go to Thinlet's own handling.
     */
    public void startElement(String name, Hashtable attributelist) {
        switch(parseFlag) {
        case 1: {
            // A new node is added under cur and becomes cur, so nesting in the XML becomes nesting
            // in the tree.
            Object node = create("node");
            if(cur != null) {
                    add(cur, node);
                    cur = node;
            }
            else  {
                    Object o = find("theTree");
                    cur = node;
                    add(o, node);
            }

            // Labels are built from padded fields so the monospaced font lines them up in columns.
            StringBuffer    nodeString = new StringBuffer();
            if("sda".equals(name)) {
                nodeString.append("sda");
                setString(cur, "color", "darkolivegreen");
            }
            else if("file".equals(name)) {
                setBoolean(cur, "expanded", false);
                putProperty(cur, "fi", attributelist.get("fi") );
                putProperty(cur, "fa", attributelist.get("fa") );

                // Shot label: the "fa" value, the formatted "time", an " over " marker when "old"
                // is true, and the shot index "fi".
                nodeString.append((String)attributelist.get("fa")).append("    ");

                // The color shows the mapping: "mapped-to" starting with "pbar,rec" gives dark
                // cyan, "rec" gives forest green, any other mapped value royal blue.
                if(attributelist.get("mapped") != null &&
                    ((String)attributelist.get("mapped-to")).startsWith("pbar,rec"))
                        setString(cur, "color", "darkcyan");
                else if(attributelist.get("mapped") != null &&
                   ((String)attributelist.get("mapped-to")).startsWith("rec"))
                        setString(cur, "color", "forestgreen");
                else if(attributelist.get("mapped") != null)
                        setString(cur, "color", "royalblue");

                // "notCompleted" is checked last, so crimson overrides any mapping color.
                if(attributelist.get("notCompleted") != null)
                    setString(cur, "color", "crimson");

                // "time" holds epoch milliseconds as decimal text; a missing or non-numeric value
                // throws out of the parse.
                nodeString.append(sdf.format(new Date(Long.parseLong( (String)attributelist.get("time")) ))).append("    ");
                nodeString.append("true".equalsIgnoreCase((String)attributelist.get("old")) ?  " over " : "").append("    ");

                nodeString.append(" shot index ").append((String)attributelist.get("fi")).append("    ");
            }
            else if("case".equals(name)) {
                setBoolean(cur, "expanded", false);
                // The case name is padded to 32 characters, e.g. a 3-character name gets 29
                // spaces, so the times that follow line up.
                nodeString.append((String)attributelist.get("case_name"));
                while(nodeString.length() < 32) nodeString.append(' ');

                nodeString.append(sdf.format(new Date(Long.parseLong( (String)attributelist.get("time")) ))).append("  ");
                nodeString.append(" case ").append((String)attributelist.get("ca")).append("  ");
                // Single-digit case numbers get one extra space, so "case 7" and "case 12" take
                // the same width.
                if(Integer.parseInt((String)attributelist.get("ca")) < 10) nodeString.append(' ');

                // "ca" and "case" are read back by addCase/addSet to build the collection request.
                putProperty(cur, "ca", attributelist.get("ca") );
                putProperty(cur, "case", attributelist.get("case_name") );

                // A case that carries its own set number also stores "ci" and "sa"; addCase uses
                // the presence of "ci" to emit the case directly instead of walking set children.
                if(attributelist.get("sa") != null) {
                    nodeString.append(" set ").append((String)attributelist.get("sa")).append("  ");
                    if(Integer.parseInt((String)attributelist.get("sa")) < 10) nodeString.append(' ');
                    nodeString.append(" collection ").append((String)attributelist.get("ci")).append("  ");

                    putProperty(cur, "ci", attributelist.get("ci") );
                    putProperty(cur, "sa", attributelist.get("sa") );
                }

                nodeString.append("true".equalsIgnoreCase((String)attributelist.get("old")) ? " over " : "");

                // When an owner is given, the case also carries shot data ("fi", "fa") so getFI,
                // getFA and getOwner find them without going further up the tree.
                if(attributelist.get("owner") != null) {
                    if("RecyclerShot".equalsIgnoreCase((String)attributelist.get("owner"))) setString(cur, "color", "forestgreen");
                    else                                                                    setString(cur, "color", "royalblue");

                    putProperty(cur, "owner", attributelist.get("owner") );
                    putProperty(cur, "fi", attributelist.get("fi") );
                    putProperty(cur, "fa", attributelist.get("fa") );

                    nodeString.append(" shot ").append((String)attributelist.get("fa")).append("  ");
                    nodeString.append(" shot index ").append((String)attributelist.get("fi")).append("  ");
                    nodeString.append(" owner ").append((String)attributelist.get("owner")).append("  ");
                }
            }
            else if("set".equals(name)) {
                // Set label: set number padded for single digits, time, over marker and collection
                // number; "ci" and "sa" feed addSet.
                nodeString.append("set ").append((String)attributelist.get("sa")).append("  ");
                if(Integer.parseInt((String)attributelist.get("sa")) < 10) nodeString.append(' ');

                nodeString.append(sdf.format(new Date(Long.parseLong( (String)attributelist.get("time")) ))).append("  ");
                nodeString.append("true".equalsIgnoreCase((String)attributelist.get("old")) ? " over " : "");
                nodeString.append(" collection ").append((String)attributelist.get("ci")).append("  ");

                putProperty(cur, "ci", attributelist.get("ci") );
                putProperty(cur, "sa", attributelist.get("sa") );
            }
            else {
                // Any other element, including the top-level ones, is labelled with its tag name.
                nodeString.append( name );
                setString(cur, "color", "darkolivegreen");
            }

            setString(cur, "text", nodeString.toString());
        };
        break;
        case 2: {
            // Mode 2 handles the data reply: "progress" means the server is not ready yet,
            // "column" adds a header column, "row" starts a device, r/r_N/s elements mark data or
            // array elements, and "colval" opens a value cell.
            if(attributelist == null) attributelist = emptyhash;

            // Switching to mode 3 and opening cellContent makes characters() collect the progress
            // text; doGetData then sees parseFlag is not 2 and polls again.
            if("progress".equals(name)) {
                parseFlag = 3;
                cellContent = new StringBuffer();
            }
            else if("column".equals(name)) {
                Object col = create("column");

                String[] arr;
                // Property array layout used later by ColumnContext: 0 fa, 1 case, 2 ca, 3 sa, 4
                // fi, 5 ci, 6 "over" or empty, 7 owner.
                putProperty(col, "props",
                        arr = new String[]{ (String)attributelist.get("fa"),
                                            (String)attributelist.get("case"),
                                            (String)attributelist.get("ca"),
                                            (String)attributelist.get("sa"),
                                            (String)attributelist.get("fi"),
                                            (String)attributelist.get("ci"),
                                            ("true".equals(attributelist.get("old")) ? "over":""),
                                            (String)attributelist.get("owner")
                                          }
                );
                // Header text is fa:case:sa, e.g. "1234:abc:2".
                setString(col, "text", arr[0]+":"+arr[1]+":"+arr[3]);

            setInteger(col, "width", 120);
            // Inserted before the last header column, so the Units column stays at the right end.
            add(getWidget(find(dataPanel, "theTable"), "header"), col,
                getCount(getWidget(find(dataPanel, "theTable"), "header")) -1);
            cell =null;
        }
        else if("row".equals(name)) {
            // A device row starts with name and description cells and is padded with empty cells
            // up to the header width, so later "colval" indices and the last (units) cell exist.
            primaryRow = row = create("row");
            cell = create("cell");
                setString(cell, "text"  , (String)attributelist.get("name"));
                add(row, cell);
            cell = create("cell");
                setString(cell, "text"  , (String)attributelist.get("descr"));
                add(row, cell);
            while(getCount(row) < getCount(getWidget(find(dataPanel, "theTable"), "header")))
                            add(row, create("cell"));
            // Marks rows that come from the reply, as opposed to computed rows ("comp") and
            // array-element rows.
            putProperty(row, "primary", "true");
            add(find(dataPanel, "theTable"), row);
            cell = null;
        }
        else if(name.equals("r") || name.startsWith("r_") || name.startsWith("s")) {
            // Elements whose names start with "s" color the device name blue in the primary row.
            if(name.startsWith("s")) setString(getItem(primaryRow, 0), "color", "blue");

            if(row==null) {
                messageBox("name is "+name+", row==null!");
                return;
            }

            // The "units" attribute goes into the last cell of the current row, which sits under
            // the Units column.
            if(attributelist.get("units") != null)
                setString(getItem(row, getCount(row)-1), "text", (String)attributelist.get("units"));
            
            // The first data element for a primary row only records that data exists and, for an
            // indexed name, appends the index; e.g. "r_3" turns name N into "N[3]", and its values
            // stay in the primary row.
            if(row == primaryRow && getProperty(primaryRow, "has data")==null) {
                if(name.startsWith("r_") || name.startsWith("s_")) {
                    int index = Integer.parseInt(name.substring(2));
                    setString(getItem(row, 0), "text", getString(getItem(row, 0), "text")+"["+index+"]");
                }

                putProperty(primaryRow, "has data", "true");
                break;
            }

            // Later indexed elements start new rows; the number after the two-character prefix is
            // the array index.
            if(name.startsWith("r_") || name.startsWith("s_")) {
                int index = Integer.parseInt(name.substring(2));
                String primName = getString(getItem(primaryRow, 0), "text");
                // Index 0 on a primary row whose name has no index yet is treated as the primary
                // row itself, which is renamed to "N[0]".
                if(index == 0 && primName.indexOf('[') < 0) {
                    setString(getItem(primaryRow, 0), "text", primName+"[0]");
                    row = primaryRow;
                } else {
                    // Olive drab on the primary name marks a device that has array elements.
                    setString(getItem(primaryRow, 0), "color", "olivedrab");

                    // The array-element row copies name (with its bracketed index replaced by the
                    // new one), description and units from the primary row, then gets empty cells
                    // inserted before the units cell until it is as wide as the primary row.
                    row = create("row");
                    putProperty(row, "array_element", "true");
                    cell = create("cell");
                        setString(cell, "text", getString(getItem(primaryRow, 0), "text").replaceFirst("\\[\\d+\\]", "["+index+"]"));
                        add(row, cell);
                    cell = create("cell");
                        setString(cell, "text", getString(getItem(primaryRow, 1), "text"));
                        add(row, cell);
                    cell = create("cell");
                        setString(cell, "text", getString(getItem(primaryRow, getCount(primaryRow)-1), "text"));
                        add(row, cell);

                    while(getCount(row) < getCount(primaryRow)) add(row, create("cell"), getCount(row)-1);

                    // Element rows are kept in the primary row's "array" list and are not added to
                    // the table here; RowsContext looks them up there.
                    if(getProperty(primaryRow, "array")==null)
                        putProperty(primaryRow, "array", new ArrayList());
                    List l = (List)getProperty(primaryRow, "array");
                    l.add(row);
                }

                cell = null;
            }
        }
        else if(name.startsWith("colval")) {
            // "n" is the cell index in the current row; an index with no cell prints diagnostics
            // and skips the value.
            int n = Integer.parseInt((String)attributelist.get("n"));
            cell = getItem(row, n);
            if(cell==null) {
                pln(attributelist);
                pln(getString(getItem(primaryRow,0), "text"));
                pln(""+(primaryRow==row));
                return;
            }
            // Tooltip shows the value's "ts" timestamp (epoch milliseconds) down to milliseconds.
            setString(cell, "tooltip",
              exactSDF.format(new Date(Long.parseLong( (String)attributelist.get("ts")))) );

            // "color" has its first character dropped and the rest is read as a hexadecimal RGB
            // number; without it the value text is green.
            if(attributelist.get("color") != null) {
                setColor( cell, "foreground",
                 new Color(Integer.parseInt(
                       ((String)attributelist.get("color")).substring(1), 16)));
            } else setString(cell, "color", "green");
            
            // Opening cellContent starts text collection for this cell; endElement turns the text
            // into the cell's value.
            cellContent = new StringBuffer();
          }
        };
        break;
        default:
            super.startElement(name, attributelist);
        }
    }

    /**
     * Non-null only while element text should be collected: inside a "colval" or a "progress"
     * element.
     */
    private StringBuffer cellContent=null;

    /**
     * Numbers are shown with exactly three decimals, e.g. 1.5 becomes "1.500".
     */
    DecimalFormat df = new DecimalFormat("########0.000");
    /**
     * A NaN result keeps its raw text only when that text is one word, optionally followed by
     * spaces and a second word; otherwise it is shown as "NaN".
     */
    private Pattern meaningful = Pattern.compile("^\\w+\\s*\\w*$");
    /**
     * Callback for each closing tag: mode 0 goes to Thinlet, mode 1 moves cur up to the parent
     * node, mode 2 finishes a value cell. In mode 3 nothing happens, so progress text stays in
     * cellContent for doGetData.
     */
    public void endElement() {
        switch(parseFlag) {
        case 0:
            super.endElement();
            break;
        case 1:
            cur = getParent(cur);
            break;
        case 2:
            // Numeric text gets the three-decimal display and a Double "value" property used by
            // the computed rows and columns; text that is not a number throws, is caught, and is
            // shown unchanged without a value.
            if(cellContent != null && cell != null) {
                String res = cellContent.toString();
                try {
                    double val = Double.parseDouble(res);
                    if(Double.isNaN(val)) {
                        Matcher m = meaningful.matcher(res);
                        if( ! m.matches() ) res = "NaN";
                    } else res = df.format(val);

                    putProperty(cell, "value", new Double(val));
                } catch(Exception exc) {}

                setString(cell, "text", res);
            }
            // Both are cleared, so text outside a "colval" element is not collected.
            cellContent=null;
            cell=null;
        }
    }

    /**
     * Adds element text only while a value cell or progress message is being collected.
     */
    public void characters(String text) {
        if(cellContent != null) cellContent.append(text);
    }

    /**
     * Shows the tree filter dialog; doReloadTree applies it.
     */
    public void reloadTree() {
        initializeContextFromApplet();
        if(reloadTreeDialog == null) {
            try {reloadTreeDialog = parse("reloadTreeDialog.xml");}
            catch (Exception exc) {
                return;
            }
        }
        add(reloadTreeDialog);
    }

    /**
     * Builds the query string from four filter panels, in a fixed order, and reloads the tree with
     * it.
     */
    public void doReloadTree() {
        remove(reloadTreeDialog);

        StringBuffer par = new StringBuffer();
        addParameters(find(reloadTreeDialog, "cs"), par);
        addParameters(find(reloadTreeDialog, "e835"), par);
        addParameters(find(reloadTreeDialog, "pbar"), par);
        addParameters(find(reloadTreeDialog, "recycler"), par);

        treeRequestParameters = par.toString();
        loadTree();
    }

    /**
     * Starts the query string with '?' and separates later terms with '&'.
     */
    private void divider(StringBuffer sb) {
                                if(sb.length() == 0) sb.append('?');
                                else                 sb.append('&');

    }

    /**
     * Appends one panel's filter terms; each parameter name is the panel's own text followed by
     * the term, e.g. text P with "last" and lastN 10 gives P+"last=10". A selected "none" adds
     * nothing, and only the first selected choice among all, last, t1t2, fa and fi is used.
     */
    private void addParameters(Object panel, StringBuffer sb) {
        if(getBoolean(find(panel, "none"), "selected")) return;

        // Test shots are requested only when "HideTestShots" is unchecked.
        if(! getBoolean(find(panel, "HideTestShots"), "selected")) {
            divider(sb);
            sb.append(getString(panel, "text")).append("test=true");
        }
        if(getBoolean(find(panel, "all"), "selected")) {
            divider(sb);
            sb.append(getString(panel, "text")).append("last=all");
        } else if(getBoolean(find(panel, "last"), "selected")) {
            divider(sb);
            sb.append(getString(panel, "text")).append("last=").append(getString(find(panel, "lastN"), "text"));
        } else if(getBoolean(find(panel, "t1t2"), "selected")) {
            // The times come from the T1/T2 dialog's OK button; without them the panel gets an
            // error message and adds no time terms.
            Date[] t = (Date[])getProperty(find(panel, "t1t2"), "datetimes");
            if(t == null) {
                messageBox("addParameters fails for t1t2 of "+getString(panel, "text"));
                return;
            }
            divider(sb);
            sb.append(getString(panel, "text")).append("t1=").append( Long.toString(t[0].getTime()) );
            divider(sb);
            sb.append(getString(panel, "text")).append("t2=").append( Long.toString(t[1].getTime()) );
        } else if(getBoolean(find(panel, "fa"), "selected")) {
            // A "to" value that is blank or "-1" means a single value; otherwise the from/to pair
            // is sent as min and max.
            if("-1".equals(getString(find(panel, "to"), "text").trim()) || 0==getString(find(panel, "to"), "text").trim().length()) {
                divider(sb);
                sb.append(getString(panel, "text")).append("fa=").append(getString(find(panel, "from"), "text"));
            } else {
                divider(sb);
                sb.append(getString(panel, "text")).append("famin=").append(getString(find(panel, "from"), "text"));
                divider(sb);
                sb.append(getString(panel, "text")).append("famax=").append(getString(find(panel, "to"), "text"));
            }
        } else if(getBoolean(find(panel, "fi"), "selected")) {
            if("-1".equals(getString(find(panel, "to"), "text").trim()) || 0==getString(find(panel, "to"), "text").trim().length()){
                divider(sb);
                sb.append(getString(panel, "text")).append("fi=").append(getString(find(panel, "from"), "text"));
            } else {
                divider(sb);
                sb.append(getString(panel, "text")).append("fimin=").append(getString(find(panel, "from"), "text"));
                divider(sb);
                sb.append(getString(panel, "text")).append("fimax=").append(getString(find(panel, "to"), "text"));
            }
        }
    }

    public static void pln(Object o) {System.out.println(o);}
    /**
     * Enables the from/to fields only while "fa" or "fi" is selected, and the count field only
     * while "last" is selected, in the panel that holds the clicked widget.
     */
    public void checkTextFieldsRT(Object o) {
        Object panel = getParent(o);
        setBoolean(find(panel, "from"), "enabled",
            getBoolean(find(panel, "fa"), "selected") || getBoolean(find(panel, "fi"), "selected"));
        setBoolean(find(panel, "to"), "enabled",
            getBoolean(find(panel, "fa"), "selected") || getBoolean(find(panel, "fi"), "selected"));
        setBoolean(find(panel, "lastN"), "enabled", getBoolean(find(panel, "last"), "selected"));
    }

    /**
     * One shared calendar is used as scratch space by roll, setRelative, getTime and setTime; each
     * call overwrites its state.
     */
    static Calendar cal = GregorianCalendar.getInstance();
    /**
     * Opens the time-range dialog for the clicked panel, filling it from times chosen earlier or,
     * at first, from 24 hours ago (86,400,000 ms) until now.
     */
    public void t1t2Action(Object o) {
        initializeContextFromApplet();

        checkTextFieldsRT(o);
        t1t2 = o;

        if(t1t2Dialog == null) {
            try {t1t2Dialog = parse("T1T2Dialog.xml");}
            catch (Exception exc) {
                return;
            }
        }

        Date[] t = (Date[])getProperty(t1t2, "datetimes");
        if(t != null) {
            setTime("t1", t[0]);
            setTime("t2", t[1]);
        } else {
            setT2Now();
            setTime("t1", new Date(System.currentTimeMillis()-86400000L));
        }

        add(t1t2Dialog);
    }

    /**
     * Cancelling switches the panel back to "last", so the time choice is not left selected
     * without times.
     */
    public void t1t2Cancel() {
        remove(t1t2Dialog);
        setBoolean(find(getParent(t1t2), "last"), "selected", true);
    }
    /**
     * Saves both times as a Date pair on the widget that opened the dialog, where addParameters
     * reads them.
     */
    public void t1t2OK() { remove(t1t2Dialog);
                           Date[] t = new Date[]{getTime("t1"), getTime("t2")};
                           putProperty(t1t2, "datetimes", t);
                          }

    public void setT2Now() { setTime("t2", new Date()); }

    /**
     * Moves a calendar field by n while carrying the overflow into the year. E.g. MONTH in March
     * (2) minus 5 gives -3, which becomes 9 (October) with the year rolled back by one.
     */
    private void roll(int what, int n) {
        int cur = cal.get(what)+n;
        switch(what) {
            case Calendar.YEAR: { cal.roll(what, n); break; }
            default: {
                // Each wrap adds or removes one full cycle of the field (getMaximum + 1, e.g. 12
                // months) and moves the year to match.
                while(cur < 0) {cur += 1+cal.getMaximum(what); cal.roll(Calendar.YEAR, -1); }
                while(cur > cal.getMaximum(what)) {
                    cur -= (cal.getMaximum(what)+1);
                    cal.roll(Calendar.YEAR, +1);
                }
                cal.set(what, cur);
                break;
            }
        }
    }

    /**
     * Sets T1 or T2 from a relative choice such as "days ago" or "weeks before T2", using the
     * count field; e.g. "days ago" with 3 gives now minus 259,200,000 ms.
     */
    public void setRelative(Object o) {
        // The first two characters of the clicked widget's name select the dialog fields, e.g.
        // "t1" reads t1_what and t1_rel and writes the t1 fields.
        String prefix = getString(o, "name").substring(0,2);
        String what = getString(find(t1t2Dialog, prefix+"_what"), "text");
        String num = getString(find(t1t2Dialog, prefix+"_rel"), "text");

        int n ;
        // A count that is not a number falls back to 1.
        try {n = Integer.parseInt(num);}
        catch(Exception  exc){ n=1; }

        // Year and month steps use calendar arithmetic because their length varies; the other
        // units subtract or add a fixed number of milliseconds.
        if(what.equals("year ago")) {
            cal.setTime(new Date());
            roll(Calendar.YEAR, -n);
        } else  if(what.equals("month ago")) {
            cal.setTime(new Date());
            roll(Calendar.MONTH, -n);
        } else  if(what.equals("weeks ago")) {
            cal.setTimeInMillis(System.currentTimeMillis()-(long)n*7L*24L*60L*60L*1000L);
        } else  if(what.equals("days ago")) {
            cal.setTimeInMillis(System.currentTimeMillis()-(long)n*24L*60L*60L*1000L);
        } else  if(what.equals("hours ago")) {
            cal.setTimeInMillis(System.currentTimeMillis()-(long)n*60L*60L*1000L);
        } else  if(what.equals("min ago")) {
            cal.setTimeInMillis(System.currentTimeMillis()-(long)n*60L*1000L);
        } else  if(what.equals("now")) {
            cal.setTimeInMillis(System.currentTimeMillis());
        } else  if(what.equals("yesterday")) {
            cal.setTimeInMillis(System.currentTimeMillis() - 86400000L);
        } else  if(what.equals("year before T2")) {
            cal.setTime(getTime("t2"));
            roll(Calendar.YEAR, -n);
        } else  if(what.equals("month before T2")) {
            cal.setTime(getTime("t2"));
            roll(Calendar.MONTH, -n);
        } else  if(what.equals("weeks before T2")) {
            cal.setTimeInMillis(getTime("t2").getTime()-(long)n*7L*24L*60L*60L*1000L);
        } else  if(what.equals("days before T2")) {
            cal.setTimeInMillis(getTime("t2").getTime()-(long)n*24L*60L*60L*1000L);
        } else  if(what.equals("hours before T2")) {
            cal.setTimeInMillis(getTime("t2").getTime()-(long)n*60L*60L*1000L);
        } else  if(what.equals("min before T2")) {
            cal.setTimeInMillis(getTime("t2").getTime()-(long)n*60L*1000L);
        } else  if(what.equals("year after T1")) {
            cal.setTime(getTime("t1"));
            roll(Calendar.YEAR, n);
        } else  if(what.equals("month after T1")) {
            cal.setTime(getTime("t1"));
            roll(Calendar.MONTH, n);
        } else  if(what.equals("weeks after T1")) {
            cal.setTimeInMillis(getTime("t1").getTime()+(long)n*7L*24L*60L*60L*1000L);
        } else  if(what.equals("days after T1")) {
            cal.setTimeInMillis(getTime("t1").getTime()+(long)n*24L*60L*60L*1000L);
        } else  if(what.equals("hours after T1")) {
            cal.setTimeInMillis(getTime("t1").getTime()+(long)n*60L*60L*1000L);
        } else  if(what.equals("min after T1")) {
            cal.setTimeInMillis(getTime("t1").getTime()+(long)n*60L*1000L);
        }

        // An unrecognized choice leaves the calendar as it was after the last use, and that time
        // is written back.
        setTime(prefix, cal.getTime());
    }

    /**
     * Reads the six dialog fields for the prefix; the month combo's selected index is used
     * directly as the zero-based Calendar month, matching setTime. Non-numeric fields throw
     * NumberFormatException, and milliseconds keep whatever the shared calendar last held.
     */
    public Date getTime(String prefix) {
        cal.set(
            Integer.parseInt(getString(find(t1t2Dialog, prefix+"_year"), "text")),
            getInteger(find(t1t2Dialog, prefix+"_month"), "selected"),
            Integer.parseInt(getString(find(t1t2Dialog, prefix+"_mday"), "text")),
            Integer.parseInt(getString(find(t1t2Dialog, prefix+"_h"), "text")),
            Integer.parseInt(getString(find(t1t2Dialog, prefix+"_min"), "text")),
            Integer.parseInt(getString(find(t1t2Dialog, prefix+"_sec"), "text"))
        );

        return cal.getTime();
    }

    /**
     * Writes a date into the six dialog fields for the prefix, using the same zero-based month
     * index that getTime reads back.
     */
    public void setTime(String prefix, Date d) {
        cal.setTime(d);
        setString(find(t1t2Dialog, prefix+"_year"), "text", Integer.toString(cal.get(Calendar.YEAR)));
        setInteger(find(t1t2Dialog, prefix+"_month"), "selected",cal.get(Calendar.MONTH));
        setString(find(t1t2Dialog, prefix+"_mday"), "text", Integer.toString(cal.get(Calendar.DAY_OF_MONTH)));
        setString(find(t1t2Dialog, prefix+"_h"), "text", Integer.toString(cal.get(Calendar.HOUR_OF_DAY)));
        setString(find(t1t2Dialog, prefix+"_min"), "text", Integer.toString(cal.get(Calendar.MINUTE)));
        setString(find(t1t2Dialog, prefix+"_sec"), "text", Integer.toString(cal.get(Calendar.SECOND)));
    }

    /**
     * Depth below the top tree node: its direct children are level 0 (owners), then 1 (shots), 2
     * (cases), 3 (sets); walking off the top returns -1.
     */
    private int level(Object node) {
        Object root = getItem(find("theTree"), 0);
        int lev = 0;
        while(getParent(node) != root) {node=getParent(node); lev++; if(node == null) return -1;}
        return lev;
    }

    /**
     * Column filter from the view editor, refreshed on every request; when null, addCase and
     * addSet emit every collection.
     */
    private Set<Object[]> phCols = null;

    /**
     * Builds the XML request listing one collection element per selected case or set, expanding
     * selected owners and shots into their descendants. Returns null when nothing is selected.
     */
    public String formCollectionsRequest() {
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?><scalars_request>");

        Object[] selected = getSelectedItems(find("theTree"));
        // phCols is refreshed before the empty-selection check, so even a null return updates the
        // filter.
        if(viewThinlet!=null) phCols = viewThinlet.getPhColumns();
        if(selected==null || selected.length==0) return null;

        // A node whose direct parent is also selected is dropped, because expanding the parent
        // already covers it.
        for(int i=0; i<selected.length; i++) {
            Object node = selected[i];
            Object parent = getParent(node);
            for(int j=0; j<selected.length; j++) if(selected[j] == parent) node = null;
            if(node == null) selected[i] = null;
        }

        for(int i=0; i<selected.length; i++) {
            if(selected[i] == null) continue;
            // Selections at other depths, such as the top node itself (-1), add nothing.
            switch(level(selected[i])) {
              case 0: addOwner(selected[i], sb); break;
              case 1: addShot(selected[i], sb); break;
              case 2: addCase(selected[i], sb); break;
              case 3: addSet(selected[i], sb); break;
            }
        }

        sb.append("</scalars_request>");
        return sb.toString();
    }

    /**
     * Owners and shots just descend: every shot under an owner, every case under a shot.
     */
    private void addOwner(Object o, StringBuffer sb) {
        for(int i=0; i<getCount(o); i++) addShot(getItem(o, i), sb);
    }

    private void addShot(Object o, StringBuffer sb) {
        for(int i=0; i<getCount(o); i++) addCase(getItem(o, i), sb);
    }

    /**
     * A case with its own "ci" is one collection; otherwise each set child is one collection.
     */
    private void addCase(Object o, StringBuffer sb) {
        if(getProperty(o, "ci") == null) {
            for(int i=0; i<getCount(o); i++) addSet(getItem(o, i), sb);
            return;
        }

        String owner = getOwner(o);
        String ca = (String)getProperty(o, "ca");
        String sa = (String)getProperty(o, "sa");

        // owner and ca/sa must match the view's column filter for the collection to be sent.
        if(phCols == null || phCols.contains(new Object[]{owner, new Integer(ca), sa})) {
            sb.append("<collection ci=\"").append(getProperty(o, "ci")).append("\" fi=\"").append(getFI(o)).append('"');
            sb.append(" fa=\"").append(getFA(o)).append("\" owner=\"").append(owner).append('"');
            sb.append(" case=\"").append(getProperty(o, "case")).append('"');
            sb.append(" ca=\"").append(ca).append("\" sa=\"").append(sa).append("\"/>");
        }
    }

    /**
     * Sets take their case number and case name from the parent case node.
     */
    private void addSet(Object o, StringBuffer sb) {
        String owner = getOwner(o);
        String ca = (String)getProperty(getParent(o), "ca");
        String sa = (String)getProperty(o, "sa");

        if(phCols == null || phCols.contains(new Object[]{owner, new Integer(ca), sa})) {
            sb.append("<collection ci=\"").append(getProperty(o, "ci")).append("\" fi=\"").append(getFI(o)).append('"');
            sb.append(" fa=\"").append(getFA(o)).append("\" owner=\"").append(owner).append('"');
            sb.append(" case=\"").append(getProperty(getParent(o), "case")).append('"');
            sb.append(" ca=\"").append(ca).append("\" sa=\"").append(sa).append("\"/>");
        }
    }

    /**
     * getFA and getFI return the nearest value on the path up to the top node, or "unknown" when
     * none is found.
     */
    private String getFA(Object o) {
        Object root = getItem(find("theTree"), 0);
        while(root != o) {
            if(getProperty(o, "fa") != null) return (String)getProperty(o, "fa");
            o=getParent(o);
        }
        return "unknown";
    }
    private String getFI(Object o) {
        Object root = getItem(find("theTree"), 0);
        while(root != o) {
            if(getProperty(o, "fi") != null) return (String)getProperty(o, "fi");
            o=getParent(o);
        }
        return "unknown";
    }
    /**
     * Returns the nearest "owner" property below the owner level, or else the label of the level-0
     * ancestor, which is the owner node.
     */
    private String getOwner(Object o) {
        Object root = getItem(find("theTree"), 0);
        while(root != getParent(o)) {
            if(getProperty(o, "owner") != null) return (String)getProperty(o, "owner");
            o=getParent(o);
        }
        return getString(o, "text");
    }

    /**
     * Finds each self-closing device element; group 2 is its name, one letter, a colon and word
     * characters or hyphens.
     */
    private Pattern devP = Pattern.compile("(<device[^/>]+name=\"([a-zA-Z]:(?:\\w|-)+)\"[^/>]+/>)");
    /**
     * emptyColP matches a collection with no content; emptyReqP matches a request with no
     * collections.
     */
    private Pattern emptyColP = Pattern.compile("<collection[^/>]+>\\s*</collection>");
    private Pattern emptyReqP = Pattern.compile("<scalars_request>\\s*</scalars_request>");

    /**
     * Full fetch, run by getData on a background thread. It sends the collection request to the
     * scalars-in-collection service, keeps only view devices in the reply, posts the result to the
     * data service and polls until the table XML arrives. It then adds computed rows and columns
     * and rows for missing devices, sorts by the view's device order, and shows the data frame.
     */
    public void doGetData() {
        String req = formCollectionsRequest();
        if(req == null) return;

        // A request with no collections means the view's column filter removed every selected
        // collection.
        Matcher m = emptyReqP.matcher(req);
        if(m.matches()) {
            messageBox("Current view filters all collections out!");
            return;
        }

        String sincReply = null;
        if(progressDialog != null)
            setString(find(progressDialog, "message"), "text", "getting scalars in collections");
        try {
            // The request is posted as plain bytes; the reply is gzip-compressed and read line by
            // line, and the lines are joined without separators.
            URL sincURL = new URL(scalarsInCollServlet);

            HttpURLConnection conn = (HttpURLConnection)sincURL.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.connect();
            OutputStream os = conn.getOutputStream();
                os.write( req.getBytes() );
              os.close();

            if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new Exception("Response Code from servletsInCollection is bad:"+conn.getResponseCode());

            StringBuffer sb = new StringBuffer();
            BufferedReader br = new BufferedReader(
                new InputStreamReader(new GZIPInputStream(conn.getInputStream())));

            String line = null;
            while(true) {
                line = br.readLine();
                if(line != null) sb.append(line);
                else            break;
            };
            br.close();

            sincReply = sb.toString();
        }
        catch(Exception exc) {
            messageBox("error reading scalarsInCollections Request");
            System.out.println(req);
            exc.printStackTrace();
            return;
        }

        // Thread.interrupted both tests and clears the flag set by stopThread, so each check point
        // ends the fetch quietly.
        if(Thread.interrupted()) return;

        if(sincReply == null) {
            messageBox("Strange: reply from scalars in collections is null ...");
            return;
        }

        // Maps upper-case device names to their position in the view; null means no view, so no
        // filtering and no reordering.
        Map devices = viewThinlet==null ? null : viewThinlet.getDevices();

        if(Thread.interrupted()) return;

        // keep only the devices of the view
        Set<String> devices2add =  null;
        if(devices != null) {
            // Starts as the view's device set; each device found in the reply is removed, so what
            // is left afterwards are view devices the reply lacks.
            devices2add  = viewThinlet.getPhDevices();

            if(progressDialog != null)
                setString(find(progressDialog, "message"), "text", "filtering devices");
            StringBuffer sb = new StringBuffer();
            // Device elements not in the view are replaced by nothing; names are trimmed and
            // upper-cased before the lookup.
            m = devP.matcher(sincReply);
            while(m.find()) {
                if(!devices.containsKey(m.group(2).trim().toUpperCase())) m.appendReplacement(sb, "");
                else  devices2add.remove(m.group(2).trim().toUpperCase());
            }

            // sb holds text only when at least one device was dropped, and only then is the reply
            // replaced with the rewritten text.
            if(sb.length() != 0) {
                m.appendTail(sb);
                sincReply = sb.toString();
            }

            // Both patterns are tested against the whole reply with matches(), so these branches
            // apply only when the entire reply is a single empty element.
            m = emptyColP.matcher(sincReply);
            if(m.matches()) sincReply = m.replaceAll("");
            m = emptyReqP.matcher(sincReply);
            if(m.matches()) {
                messageBox("Current view filters all devices out!");
                return;
            }

        }

        if(progressDialog!=null)
           setString(find(progressDialog, "message"), "text", "load data panel description");

        // The table is reset to the three fixed columns Device, Description and Units; parsed
        // "column" elements are inserted before Units.
        if(dataPanel == null) {
            try {dataPanel = parse("DataFrame.xml");}
            catch (Throwable exc) {
                messageBox("Cannot open dataFrame.xml!");
                exc.printStackTrace();
                return;
            }
        } else {
              removeAll(getWidget(find(dataPanel, "theTable"), "header"));
              removeAll(find(dataPanel, "theTable"));
                System.gc();

            Object col = create("column");
                setString(col, "text", "Device");
                setInteger(col, "width", 120);
                add( getWidget(find(dataPanel, "theTable"), "header"), col);

            col = create("column");
                setString(col, "text", "Description");
                setInteger(col, "width", 120);
                add( getWidget(find(dataPanel, "theTable"), "header"), col);

            col = create("column");
                setString(col, "text", "Units");
                add( getWidget(find(dataPanel, "theTable"), "header"), col);
        }

        // The reply becomes the data request: an XML declaration is added if missing, and the root
        // element asks for converted, zipped data.
        if(!sincReply.startsWith("<?xml")) sincReply = "<?xml version=\"1.0\"?>"+sincReply;
        sincReply = sincReply.replaceFirst("<scalars_request", "<scalars_request convert=\"true\" zip=\"true\"");

        int devCount = 0;
        // Requests with more than 5000 device elements are refused before anything is sent.
        m = devP.matcher(sincReply);
        while(m.find()) devCount++;
        System.out.println("dev count in request is "+devCount);
        if(devCount > 5000) {
            messageBox("Request is too big!\n"+devCount+" devices ...");
            return;
        }

        String cookie = null;
        if(progressDialog != null)
            setString(find(progressDialog, "message"), "text", "sending data request");
        // Leaving this block with "break received" continues to table building; any other exit
        // ends the method without a table.
        received: {
        try {
            do {
                URL dataURL = new URL(dataServlet);
                HttpURLConnection conn = (HttpURLConnection)dataURL.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // After the first reply, the session cookie is sent with every poll.
                if(cookie != null) conn.setRequestProperty("Cookie", cookie);

                conn.connect();
                // The request body is sent gzip-compressed, and the reply is gzip-compressed too.
                OutputStream os = new GZIPOutputStream( conn.getOutputStream() );
                  os.write( sincReply.getBytes() );
                os.close();

                if(progressDialog != null && cookie == null)
                    setString(find(progressDialog, "message"), "text", "waiting for reply");
                if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new Exception("Response Code from dataServlet is bad:"+conn.getResponseCode());

                InputStream is = new GZIPInputStream(conn.getInputStream());
                boolean gotData;
                StringBuffer reply;
                // The reply is parsed in mode 2; a "progress" element switches the mode to 3, so
                // afterwards parseFlag is 2 only when real data arrived, and cellContent then
                // holds the progress text.
                synchronized(parseLock) {
                parseFlag = 2;
                parseXML(is);
                try {is.close();} catch(Exception exxx) {}
                gotData = parseFlag == 2;
                reply = cellContent;
                parseFlag = 0;
                }

                // The first reply's session cookie is kept, and every later poll sends only a
                // short request for the same session.
                if(cookie == null) {
                    cookie = conn.getHeaderField("Set-Cookie");
                    if(cookie != null) sincReply = "<request zip=\"true\"/>";
                }
                try {conn.disconnect();} catch(Exception xxx) {}

                // Data arrived; the table is built below.
                if(gotData) break received;
                if(progressDialog != null)
                    setString(find(progressDialog, "message"), "text", "server reply: "+reply.toString());

                if(Thread.interrupted()) return;
                // Waits half a second between polls; the loop also stops when the thread is
                // interrupted.
                Thread.sleep(500);
            } while( ! Thread.interrupted() );
        }
        catch(Throwable exc) {
            messageBox("error reading scalarsData Request");
            System.out.println(sincReply);
            exc.printStackTrace();
            return;
        }
        finally {
            // The flag goes back to layout parsing even when the exchange threw, so later XML
            // parsing is not routed to the data callbacks.
            synchronized(parseLock) { parseFlag = 0; }
        }
        // interrupted before the data arrived
        return;
        }

        // Computed rows come first, so computed columns are also evaluated for them.
        Object table = find(dataPanel, "theTable");
        computeRows(table);
        computeColumns(table);

        // add rows for the view devices that the reply did not contain
        if(devices2add != null) {
            Iterator<String> iter = devices2add.iterator();
            while(iter.hasNext()) {
                Object r = create("row");
                String missingDevice = iter.next();
                iter.remove();

                Object c = create("cell");
                setString(c, "text", missingDevice);
                add(r, c);
                // Missing-device rows have a name cell plus one red "missing" cell for every other
                // header column, including computed ones.
                for(int i=1; i<getCount(getWidget(table, "header")); i++) {
                    c = create("cell");
                    setString(c, "text", "missing");
                    setString(c, "color", "red");
                    add(r, c);
                }
                add(table, r);
            }
        }

        if(devices != null) {
            Object[] rows = getItems(table);
            // Rows are ordered by the view's device index, with any "[n]" suffix stripped, so
            // array elements sort with their device; rows whose names are not in the view print
            // diagnostics and compare as equal.
            Arrays.sort(rows, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        String s1 = getString(getItem(o1, 0), "text").trim().toUpperCase();
                        String s2 = getString(getItem(o2, 0), "text").trim().toUpperCase();
                        if(s1.indexOf("[") >= 0) s1=s1.substring(0, s1.indexOf("["));
                        if(s2.indexOf("[") >= 0) s2=s2.substring(0, s2.indexOf("["));
                        try {
                            Integer i1 = (Integer)devices.get(s1);
                            Integer i2 = (Integer)devices.get(s2);
                            return i1.compareTo(i2);
                        } catch(Exception exc) {pln(s1); pln(s2);exc.printStackTrace();}
                        return 0;
                    }

                    public boolean equals(Object obj) {return false;}
                });

            // Each row is removed and re-added at its sorted position.
            for(int i=0; i<rows.length; i++) {remove(rows[i]); add(table, rows[i], i);}
        }

        // The data frame and its SDADataPanel are built once and reused by later fetches; closing
        // the window disposes it and clears dataFrame so the next fetch builds a new one.
        if(dataFrame == null) {
	    SDADataPanel dp = dataPanelThinlet = new SDADataPanel(dataPanel, this);
            dataFrame = new FrameLauncher("Data Frame for SDA Viewer", dp, 900, 600);
            dataFrame.addWindowListener (
                new WindowAdapter() {
                    public void windowClosing (WindowEvent e) {
                        dataFrame.setVisible(false);
                        dataFrame.dispose();
                        dataFrame=null;
                    }
                }
            );
        }
	dataPanelThinlet.setFont(getFont());
        dataFrame.setLocation(0,0);
        dataFrame.toFront();
    }

    private boolean wereWarnings = false;
    private Thread th=null;
    /**
     * Warns once about a view without columns and/or devices, if it changed since the last
     * warning, then runs doGetData on a background thread with a progress dialog.
     */
    public void getData() {
        if(viewThinlet!=null) {
            Map<String, Integer> devices = viewThinlet.getDevices();
            phCols = viewThinlet.getPhColumns();
            wereWarnings = false;

            // Clearing "changes" makes each warning appear only once until the view is edited
            // again; answering No cancels the fetch.
            if( (phCols == null || phCols.size()==0) && (devices == null || devices.size()==0) && viewThinlet.changes) {
                viewThinlet.changes = false;
                wereWarnings = true;
                if(JOptionPane.showConfirmDialog(null,
                    "You did not specify a view! Continue?", "warning", JOptionPane.YES_NO_OPTION
                ) == JOptionPane.NO_OPTION) return;
            }
            else if( (phCols == null || phCols.size()==0) && viewThinlet.changes) {
                viewThinlet.changes = false;
                wereWarnings = true;
                if(JOptionPane.showConfirmDialog(null,
                    "You did not specify columns in your view!  Continue?", "warning", JOptionPane.YES_NO_OPTION
                ) == JOptionPane.NO_OPTION) return;
            }
            else if((devices==null || devices.size()==0) && viewThinlet.changes) {
                viewThinlet.changes = false;
                wereWarnings = true;
                if(JOptionPane.showConfirmDialog(null,
                    "You did not specify devices in your view! Continue?", "warning", JOptionPane.YES_NO_OPTION
                ) == JOptionPane.NO_OPTION) return;
            }
        }

        // The progress dialog is created by this thread and removed after doGetData returns,
        // whether it succeeded, failed or was interrupted.
        th = new Thread() {
            public void run() {
                try {progressDialog = parse("ProgressDialog.xml");}
                catch (Exception exc) {
                    messageBox("Cannot open progressDialog.xml!");
                    return;
                }
                add( progressDialog );

                doGetData();

                if(progressDialog != null) remove(progressDialog);
                progressDialog = null;
                repaint();

                th=null;
                if(dataPanelThinlet!=null) {
		    dataPanelThinlet.setFont(getFont());
		    dataPanelThinlet.repaint();
		}
            }
        };
        th.start();
    }

    /**
     * Interrupts the running fetch; doGetData checks the interrupt at its Thread.interrupted
     * points.
     */
    public void stopThread() { th.interrupt(); }

    /**
     * Supplies device values to a computed row's expression, for one data column at a time.
     */
    private class RowsContext extends DefaultObjectContext {
        private Object table = null;
        private HashMap<String, Integer> dev2index = null;
        private int colIndex = -1;

        public void setColIndex(int i) { colIndex=i; }

        /**
         * Indexes rows by device name with any "[n]" removed and upper-cased; computed rows
         * ("comp") are left out, so computed rows cannot refer to each other.
         */
        public RowsContext(Object table) {
            this.table=table;
            dev2index = new HashMap<String, Integer>();
            for(int i=0; i<getCount(table); i++)
                if(getProperty(getItem(table, i), "comp") == null && getItem(getItem(table, i), 0) != null) {
                    String name = getString(getItem(getItem(table, i), 0), "text")
                                  .replaceAll("\\[\\d+\\]", "").toUpperCase().trim();
                    dev2index.put(name, new Integer(i));
                }
        }

        /**
         * Resolves a name such as "A:XYZ" or "A:XYZ[2]" to the number in column colIndex of that
         * device's row, or of the matching array-element row. Names that are not device names go
         * to the default context.
         */
        public Object getObjectValue(String name) {
            // colIndex 0 is the device-name column, so a value lookup needs a data column index
            // set first.
            if(table == null || colIndex<=0 || dev2index.size()==0) return super.getObjectValue(name);
            Matcher m = devnameP.matcher( name.toUpperCase() );
            if( ! m.find() ) return super.getObjectValue(name);

            Integer ind = dev2index.get(m.group(1).toUpperCase());
            if(ind == null) return super.getObjectValue(name);

            Object primRow = getItem(table, ind);
            Object row = null;
            // A name without an index uses the primary row; an indexed name uses the primary row
            // when its label matches exactly, otherwise it is searched in the "array" list and
            // becomes NaN if the device has no array.
            if(name.indexOf('[') < 0) row = primRow;
            else if(getString(getItem(primRow, 0), "text").equalsIgnoreCase(name)) row = primRow;
            else {
                if(getProperty(primRow, "array") == null) return new Double(Double.NaN);
                List array = (List)getProperty(primRow, "array");
                for(int j=0; j<array.size(); j++)
                    if(getString(getItem(array.get(j), 0), "text").equalsIgnoreCase(name)) {
                        row = array.get(j);
                        break;
                    }
            }

            if(row != null) {
                try {
                    // Cells with no "value" give null; a value of another type throws, and the
                    // caller gets NaN.
                    return (Double)getProperty(getItem(row, colIndex), "value");
                } catch(Exception exc) { return new Double(Double.NaN); }
            }

            return super.getObjectValue(name);
        }

        public boolean haveDoubleVal(Object l) {
            if(l instanceof Number) return true;
            return false;
        }

        public double doubleVal(Object l) {
            if(l instanceof Number) return ((Number)l).doubleValue();
            return Double.NaN;
        }
    }

    /**
     * Rewrites "[r_003" to "[3", so element references use the bracketed index form of row names.
     */
    private static Pattern killCrap = Pattern.compile("\\[r_0+");
    /**
     * Device name: one upper-case letter, a colon, one to six word characters, then an optional
     * "[digits]" index.
     */
    private static Pattern devnameP = Pattern.compile("^([A-Z]:\\w{1,6})(?:\\[(\\d+)\\])?$");
    /**
     * Adds one row per computed device from the view, whose fields are name, description,
     * expression and units. The expression is evaluated separately for every data column between
     * Description and Units.
     */
    private void computeRows(Object table) {
        if(table == null) return;
        List l = (viewThinlet==null ? null : viewThinlet.getCompDevices()) ;
        if(l==null) return;
        RowsContext rc = new RowsContext(table);
 
        for(int i=0; i<l.size(); i++) {
            String[] arr  = (String[])l.get(i);
            Object row = create("row");
            putProperty(row, "comp", arr);
                Object cell = create("cell");
                    setString(cell, "text", arr[0]);
                    add(row, cell);
                cell = create("cell");
                    setString(cell, "text", arr[1]);
                    add(row, cell);

                // A parse failure leaves expr null, and every cell of that row then reports the
                // parsing error.
                String exprStr = arr[2];
                Matcher m = killCrap.matcher(exprStr);
                if(m.find()) exprStr = m.replaceAll("[");
                ObjectExpression expr = new ObjectExpression();
                try {expr.parse(exprStr);}
                catch(Exception exc) {expr=null;}

                // Starts after Device and Description and stops before the last header column
                // (Units).
                for(int j=2; j<getCount(getWidget(table, "header")) -1; j++) {
                    cell = create("cell");
                    setString(cell, "color", "red");

                    // The expression "label" makes a heading row with empty green cells.
                    if("label".equalsIgnoreCase(exprStr)) {
                        setString(cell, "text", "");
                        setString(cell, "color", "green");
                    }
                    else {
                        if(expr==null) setString(cell, "text", "Parsing Error in expression");
                        else {
                            rc.setColIndex(j);
                            Object res = expr.computeObject(rc);
                            if(res == null) setString(cell, "text", "Comp.err");
                            else if(res instanceof Number) {
                                if( Double.isNaN(((Number)res).doubleValue()) ) setString(cell, "text", "Comp.err:NaN");
                                else {
                                    String str = df.format(((Number)res).doubleValue());
                                    putProperty(cell, "value", res);
                                    setString(cell, "text", str);
                                    setString(cell, "color", "green");
                                }
                            }
                            else                                            setString(cell, "text", res.toString());
                        }
                    }
                    add(row, cell);
                 }

                cell = create("cell");
                    setString(cell, "text", arr[3]);
                    add(row, cell);
            add(table, row);
        }
    }

    /**
     * Supplies functions to a computed column's expression, for one table row at a time, using the
     * data columns' identifying numbers.
     */
    private class ColumnContext extends DefaultObjectContext {
        private Object table = null;
        private SortedMap<int[], Integer> phcol2index = null;
        private int rowIndex = -1;

        public void setRowIndex(int i) { rowIndex=i; }

        public ColumnContext(Object table) {
            this.table = table;

            // Each data column is keyed by owner position in SDAViewEditor.owners, case, set, fa,
            // fi and ci; owner, case and set come first so phColumnOCS can query a range over the
            // rest.
            phcol2index = new TreeMap<int[], Integer>(new IntArrayComparator());
            for(int i=2; i<getCount(getWidget(table, "header"))-1; i++) {
                Object col = getItem(getWidget(table, "header"), i);
                String[] arr = (String[])getProperty(col, "props");
                int[] key = new int[]{
                    SDAViewEditor.owners.indexOf(arr[7]), // owner
                    Integer.parseInt(arr[2]), // ca
                    Integer.parseInt(arr[3]), // sa
                    Integer.parseInt(arr[0]), // fa
                    Integer.parseInt(arr[4]), // fi
                    Integer.parseInt(arr[5]) // ci
                };
                phcol2index.put(key, new Integer(i));
            }
        }

        public boolean haveDoubleVal(Object l) {
            if(l instanceof Number) return true;
            return false;
        }

        public double doubleVal(Object l) {
            if(l instanceof Number) return ((Number)l).doubleValue();
            return Double.NaN;
        }

        /**
         * Single-argument functions. "isError" is true for null or NaN. average, sum and deviation
         * called with a null argument aggregate over all data columns of the current row. Other
         * functions with a numeric argument go to the default implementation.
         */
        public Object computeObjectFunction(String name, Object arg) {
            if(name.equalsIgnoreCase("isError")) return new Boolean(arg==null || haveDoubleVal(arg) && Double.isNaN(doubleVal(arg)));
            if(!name.equalsIgnoreCase("average") && !name.equalsIgnoreCase("sum") && !name.equalsIgnoreCase("deviation")
                && haveDoubleVal(arg)) return new Double(super.computeFunction(name, doubleVal(arg)));
            // A null argument means the whole row: only cells whose "value" is a Double are
            // counted.
            if(name.equalsIgnoreCase("average") || name.equalsIgnoreCase("sum") || name.equalsIgnoreCase("deviation"))
                if(arg==null) {
                    int count =0, variant=0;
                    double res=0, res1=0;
                    if(name.equalsIgnoreCase("average")) variant=1;
                    else if(name.equalsIgnoreCase("sum")) variant=2;
                    else if(name.equalsIgnoreCase("deviation")) variant=3;

                    Object row=getItem(table, rowIndex);
                    for(Iterator<Integer> cols = phcol2index.values().iterator(); cols.hasNext(); ) {
                        int cn = cols.next().intValue();
                        if(getProperty(getItem(row, cn), "value") != null &&
                            getProperty(getItem(row, cn), "value") instanceof Double ) {
                                double v = ((Double)getProperty(getItem(row, cn), "value")).doubleValue();
                                switch(variant) {
                                    // The deviation case falls through, so it adds to both sums;
                                    // average and sum add only to the plain sum.
                                    case 3:{ res1 += v*v; }
                                    case 1:;case 2:{ res += v; }
                                }
                                count++;
                        }
                    }

                    switch(variant) {
                        case 1: {
                            // An average over no values is positive infinity.
                            if(count != 0) res /= (double)count;
                            else           res = Double.POSITIVE_INFINITY;
                            break;
                        }
                        case 3: {
                            // Sample standard deviation from the two sums: values 1, 2, 3 give (14
                            // - 36/3)/2 = 1, so 1.0; one value or none gives 0.
                            if(count > 1)  res = Math.sqrt( (res1-res*res/(double)count)/(double)(count-1) );
                            else           res = 0.;
                            break;
                        }
                    }
                    return new Double(res);
                }
                else {
                    // With a single value, average and sum return that value and deviation is NaN.
                    if(name.equalsIgnoreCase("average")) return arg;
                    else if(name.equalsIgnoreCase("sum")) return arg;
                    else if(name.equalsIgnoreCase("deviation")) return new Double(Double.NaN);
                }

            return new Double( Double.NaN );
        }

        /**
         * Multi-argument functions. Every argument must be a number, or the result is NaN.
         */
        public Object computeObjectMFunction(String name, Object[] arg) {
            double[] dargs = new double[arg.length];
            for(int i=0; i<arg.length; i++) {
                if(!haveDoubleVal(arg[i])) return new Double(Double.NaN);
                dargs[i] = doubleVal(arg[i]);
            }

            // phColumnOCS(owner, case, set) returns the current row's value from the first data
            // column with that owner and case; a set of -1 means any set.
            if(name.startsWith("phColumnOCS")) {
                int[] fromKey = new int[]{
                    (int)dargs[0], // owner
                    (int)dargs[1], // case
                    Integer.MIN_VALUE,
                    Integer.MIN_VALUE,
                    Integer.MIN_VALUE,
                    Integer.MIN_VALUE
                };
                int[] toKey = new int[]{
                    (int)dargs[0],
                    (int)dargs[1],
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE
                };

                // A set other than -1 fixes the third key field at both ends of the range.
                if((int)dargs[2] != -1) fromKey[2] = toKey[2] = (int)dargs[2];

                SortedMap<int[], Integer> sm = phcol2index.subMap(fromKey, toKey);
                if(sm.size() == 0) return new Double(Double.NaN);

                // Takes the lowest matching key, so several matching columns yield the one that
                // sorts first.
                int cn = sm.get(sm.firstKey()).intValue();
                return (Double)getProperty(getItem(getItem(table, rowIndex), cn), "value");
            }

            // Aggregates over the arguments themselves, with the same formulas as the whole-row
            // form; deviation of a single argument is 0/0, so NaN.
            if(name.equalsIgnoreCase("average") || name.equalsIgnoreCase("sum") || name.equalsIgnoreCase("deviation")) {
                double res=0, res1=0;
                for(int i=0; i<dargs.length; i++) {
                    res1 += dargs[i]*dargs[i];
                    res += dargs[i];
                }

                if(name.equalsIgnoreCase("average")) res /= (double)dargs.length;
                else if(name.equalsIgnoreCase("deviation")) res = Math.sqrt( (res1 - res*res/(double)dargs.length)/(double)(dargs.length-1) );
                return new Double(res);
            }

            return new Double( super.computeMFunction(name, dargs) );
        }
    }

    /**
     * Adds one column per computed column from the view, whose fields are title and expression,
     * inserted before Units. It evaluates the expression for every table row, computed and
     * missing-device rows included.
     */
    private void computeColumns(Object table) {
        if(table == null) return;
        List l =  (viewThinlet == null ? null : viewThinlet.getCompColumns()) ;
        if(l==null) return;
        ColumnContext cc = new ColumnContext(table);

        for(int i=0; i<l.size(); i++) {
            String[] arr  = (String[])l.get(i);
                Object col = create("column");
                putProperty(col, "comp", arr);
                setString(col, "text", arr[0]);
                putProperty(col, "expr", arr[1]);

                String exprStr = arr[1];
                ObjectExpression expr = null;
                if(exprStr != null && exprStr.trim().length()!=0) {
                    Matcher m = killCrap.matcher(exprStr);
                    if(m.find()) exprStr = m.replaceAll("[");
                    expr = new ObjectExpression();
                    try {expr.parse(exprStr);} catch(Exception exc) {expr=null;}
                }

                // cn is the Units position, so the column and each row's new cell go just before
                // Units.
                int cn = getCount(getWidget(table, "header"))-1;
                add(getWidget(table, "header"), col, cn);

                // This loop reuses the row and cell fields that the parser also writes; it runs
                // after the data parse has finished.
                for(int r=0; r<getCount(table); r++) {
                    row = getItem(table, r);
                    cell = create("cell");
                    setString(cell, "color", "red");

                    if(expr == null) setString(cell, "text", "Error in expression parsing");
                    else {
                        cc.setRowIndex(r);
                        Object res = expr.computeObject(cc);
                        if(res == null) setString(cell, "text", "Computing error");
                        else if(res instanceof Number) {
                            if(Double.isNaN(((Number)res).doubleValue()))
                                  setString(cell, "text", "Computing error (NaN)");
                            else {
                                String str = df.format(((Number)res).doubleValue());
                                putProperty(cell, "value", str);
                                setString(cell, "text", str);
                                setString(cell, "color", "green");
                            }
                        }
                        else setString(cell, "text", res.toString());
                    }

                    add(row, cell, cn);
                }
        }
    }

    private SDADataPanel dataPanelThinlet = null;
    /**
     * These actions forward to the data panel, which exists only after the first successful fetch
     * has opened the data frame.
     */
    public void collapseSelected() { dataPanelThinlet.collapseSelected(); }
    public void showDataFormat()   { dataPanelThinlet.showDataFormat(); }
    public void expandSelected()   { dataPanelThinlet.expandSelected(); }
    public void collapseAll()      { dataPanelThinlet.collapseAll(); }
    public void expandAll()        { dataPanelThinlet.expandAll(); }
    public void build2D()          { dataPanelThinlet.build2D(); }
    public void copy2CB()          { dataPanelThinlet.copy2CB(); }
    public void transpose(Object o){ dataPanelThinlet.transpose(o); }
    public void changeState(Object o){ dataPanelThinlet.changeState(o); }
    public void copySelection2CB() { dataPanelThinlet.copySelection2CB(); }
    public void reformatColumns(Object o) { dataPanelThinlet.reformatColumns(o); }
    public void columnHeaderFormat() { dataPanelThinlet.columnHeaderFormat(); }
    public void hideShowColumns() { dataPanelThinlet.hideShowColumns(); }
    public void export2file() { dataPanelThinlet.export2file(); }
    public void export2fileSelected() { dataPanelThinlet.export2fileSelected(); }
    public void columnPlot() { dataPanelThinlet.columnPlot(); }
    public void selectAll() { dataPanelThinlet.selectAll(); }
    public void changePresentation() { dataPanelThinlet.changePresentation(); }
    /**
     * Font changes are passed on to the view editor, and to the data panel when it exists.
     */
    public void setFont16() { super.setFont16(); viewThinlet.setFont(getFont()); if(dataPanelThinlet!=null) dataPanelThinlet.setFont(getFont()); }
    public void setFont12() { super.setFont12(); viewThinlet.setFont(getFont()); if(dataPanelThinlet!=null) dataPanelThinlet.setFont(getFont()); }
    public void setFont14() { super.setFont14(); viewThinlet.setFont(getFont()); if(dataPanelThinlet!=null) dataPanelThinlet.setFont(getFont()); }
    public void boldFont()  { super.boldFont(); viewThinlet.setFont(getFont()); if(dataPanelThinlet!=null) dataPanelThinlet.setFont(getFont()); }

    /**
     * View actions need the editor built by the constructor thread and report when it is not
     * ready.
     */
    public void doOpenView() { if(viewThinlet!=null) viewThinlet.doOpenView(); else messageBox("Views are not available yet - program is still reading the SDA structure tree");}
    public void openView() { if(viewThinlet!=null) viewThinlet.openView(); else messageBox("Views are not available yet - program is still reading the SDA structure tree");}
    public void newView() { if(viewThinlet!=null) viewThinlet.newView();
                            else
                              messageBox("Views are not available yet - program is still reading the SDA structure tree");}
    /**
     * The views editor frame is created once; closing it only hides it, and later calls show it
     * again.
     */
    public void editView(){ if(viewThinlet==null) messageBox("Views are not available yet - program is still reading the SDA structure tree");
                             else {
                                if(viewsFrame == null) {
                                  viewsFrame = new FrameLauncher("SDA Views Editor ", viewThinlet, 800, 600);
                                  viewsFrame.setLocation(0,0);
                                  viewsFrame.addWindowListener (
                                    new WindowAdapter() {
                                        public void windowClosing (WindowEvent e) { viewsFrame.setVisible(false); }
                                    });
                                }
                                else viewsFrame.setVisible(true);
                                viewsFrame.toFront();
                                viewThinlet.showTitle();
                             } }
    public void saveView()  { if(viewThinlet!=null) viewThinlet.save();
                            else  messageBox("Views are not available yet - program is still reading the SDA structure tree");}
    public void saveViewAs()  { if(viewThinlet!=null) viewThinlet.saveAs();
                            else  messageBox("Views are not available yet - program is still reading the SDA structure tree");}
    public void notImplemented() { messageBox("not implemented yet!"); }

    public void exit() { System.exit(0); }

    /**
     * Reloads the tree, so loadTree applies the new "show over" choice.
     */
    public void changeShowOver(Object o) {
        boolean over = getBoolean(o, "selected");
        loadTree();
    }
}
