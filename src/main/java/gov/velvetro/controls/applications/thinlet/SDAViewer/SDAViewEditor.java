/*
 * Edits a view definition held in a Thinlet tree named viewTree, with two fixed branches,
 * "columns" and "rows". Each child node carries a type property (device, comp.device, ph_column or
 * column) plus attributes such as order, expr, owner, ca and sa. The constructor builds the UI,
 * empties the view and loads a structure listing of owners, cases and devices from a URL into the
 * "struct" tree. The open and save dialogs fill a listing tree from another URL, and doOpenView
 * parses the chosen file into the view tree. One set of parser callbacks serves all three XML
 * inputs, chosen by parseFlag, while parsingTree and node carry the insertion point between
 * callbacks, so every load sets them before parseXML and resets them afterwards. activatePage
 * mirrors the selected node into property pages, the update methods write page values back, and
 * doSave serializes the tree and sends it by HTTP PUT.
 */
package gov.velvetro.controls.applications.thinlet.SDAViewer;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SDAViewEditor extends CommonThinlet {
    private static final long serialVersionUID = 1L;
    /**
     * Set to true by doOpenView and by many of the edit methods; no method in this class sets it
     * back to false.
     */
    public boolean changes = false;

    /**
     * Uses the default layout resource ViewsEditor.xml.
     */
    public SDAViewEditor(SDAViewer parent) {
	this(parent, "ViewsEditor.xml");
    }
    private SDAViewer parent;

    protected SDAViewEditor(SDAViewer parent, String xmlFileName) {
        // A layout parse failure is only printed, so construction goes on with whatever was added.
        pln("SDAViewEditor "+xmlFileName);
	this.parent = parent;
	try {
	    addToThis(parse(xmlFileName));
	} catch (Exception exc) {
	    exc.printStackTrace();
	    pln(xmlFileName);
	}
	// newView must run before the structure load so that columns, rows and projectURL are in a
	// known state.
	newView();
	Object tree = find("struct");
	if (tree == null) return;
	// The struct tree is emptied and made the parse target; node is set to null so the first
	// structure element attaches at the tree root.
	removeAll(tree);
	parsingTree = tree;
	// read struct
	pln("SDAViewEditor 6 "+structURL);
	try {
	    // parseFlag 3 routes start tags to startElementStructure, and endElement moves node back
	    // to its parent on every closing tag.
	    parseFlag = 3;
	    InputStream is = new URL(structURL).openStream();
	    node = null;
	    parseXML(is);
	    is.close();
	} catch (Exception exc) {
	    exc.printStackTrace();
	    return;
	} finally {
	    // Reset in finally so a failed read cannot leave the structure handler active for later
	    // parseXML calls.
	    parsingTree = null; parseFlag = 0;
	}
	// Sorts the children of each case by name once the whole tree is built.
	sortDevices(null);
pln("SDAViewEditor done");
    }

    public boolean destroy() {
	// Always reports false, whatever super.destroy returns.
	super.destroy();
	return false;
    }

    /**
     * Orders the children of rows by their Integer order property and re-inserts each one at its
     * sorted index. Every child must carry an Integer order, which startElementView,
     * addEmptyPhDevice and addSelectedDevice set; the compare reads it without a null check.
     * Example: children with orders 2, 0, 1 end at positions 2, 0, 1 in the rebuilt list.
     */
    public void sortViewDevices() {
	Object[] arr = getItems(rows);
	Arrays.sort(arr,new  Comparator() {
	    public int compare(Object o1, Object o2) {
		Integer i1 = (Integer) getProperty(o1, "order");
		Integer i2 = (Integer) getProperty(o2, "order");
		return i1.compareTo(i2);
	    }
	    public boolean equals(Object obj) {return false;}
	});
	// arr is a snapshot, so removing and re-adding at index i rebuilds the list in sorted order
	// regardless of the shifting indices; remove is the overridden one-argument version below.
	for (int i=0; i<arr.length; i++) {
	    remove(arr[i]);
	    add(rows, arr[i], i);
	}
    }

    /**
     * Walks the structure tree from root, or from the struct tree when root is null. Each node
     * named "case" has its children sorted by name and re-inserted in that order. Other nodes are
     * only descended into. The children of a case are not searched further, so a case nested under
     * another case stays unsorted.
     */
    public void sortDevices(Object root) {
	if (root == null) root = find("struct");
	Object[] rows = getItems(root);
	if ("case".equals(getString(root, "name"))) {
	    Arrays.sort(rows,new  Comparator() {
		public int compare(Object o1, Object o2) {
		    String s1 = getString(o1, "name");
		    String s2 = getString(o2, "name");
		    return s1.compareTo(s2);
		}
		public boolean equals(Object obj) {return false;}
	    });
	    for (int i=0; i<rows.length; i++) {
		if (rows[i] == null) continue;
		remove(rows[i]);
		add(root, rows[i], i);
	    }
	} else {
	    for (int i=0; i<rows.length; i++) sortDevices(rows[i]);
	}
    }

    /**
     * Sorts a listing tree level by level. Entries whose enabled is false come first, then enabled
     * ones, and each group is ordered by text ignoring case. Example: b (enabled), A (disabled), a
     * (enabled) become A, a, b. Nodes with children are sorted recursively and left collapsed.
     */
    protected void sortFileNames(Object root) {
	Object[] rows = getItems(root);
	Arrays.sort(rows,new  Comparator() {
	    public int compare(Object o1, Object o2) {
		if (!getBoolean(o1, "enabled") && getBoolean(o2, "enabled"))
		    return -1;
		else if (getBoolean(o1, "enabled") && !getBoolean(o2, "enabled"))
		    return 1;
		else {
		    String s1 = getString(o1, "text");
		    String s2 = getString(o2, "text");
		    return s1.compareToIgnoreCase(s2);
		}
	    }
	    public boolean equals(Object obj) {return false;}
	});
	for (int i=0; i<rows.length; i++) {
	    remove(rows[i]);
	    add(root, rows[i], i);
	    if (getCount(rows[i]) > 0) {
		sortFileNames(rows[i]);
		setBoolean(rows[i], "expanded", false);
	    }
	}
    }

// which XML handler is active: 1 folder listing, 2 view, 3 structure, 0 default
    private int parseFlag = 0;

    /**
     * Climbs the AWT parent chain to the nearest Frame or Applet; returns null when neither is
     * found.
     */
    private Window getFrame() {
	Component c = this;
	while (!(c instanceof Frame) && !(c instanceof Applet) && c != null) c = c.getParent();
	return (Window) c;
    }

    /**
     * When visible, brings the window forward before showing the message; otherwise the parent
     * viewer shows it.
     */
    public void messageBox(String str) {
	if (isVisible()) {
	    getFrame().toFront();
	    super.messageBox(str);
	} else {
	    parent.messageBox(str);
	}
    }

    /**
     * Bypasses the showing check in add, so the layout can be attached in the constructor before
     * the editor is on screen.
     */
    public void addToThis(Object o) {
	super.add(o);
    }

    public void removeFromThis(Object o) {
	super.remove(o);
    }

    /**
     * Adds a top-level component, such as the open and save dialogs, to this editor while it is
     * showing, and to the parent viewer otherwise. This lets openView and saveAs work in either
     * case.
     */
    public void add(Object o) {
	if (isShowing()) {
	    getFrame().toFront();
	    super.add(o);
	} else {
	    parent.add(o);
	}
    }

    /**
     * Same routing as add. The sort, delete and move methods also call this one-argument remove on
     * tree nodes, so while the editor is hidden those calls go to the parent viewer.
     */
    public void remove(Object o) {
	if (isShowing()) {
	    getFrame().toFront();
	    super.remove(o);
	} else {
	    parent.remove(o);
	}
    }

// open view dialog and file browsing
    private Object openDialog = null, saveDialog = null;
    /**
     * parsingTree and node are the parse target and the current insertion node shared by the
     * parser callbacks. node is also reused as the selected node by deleteNode, the move methods
     * and the save dialog. columns and rows are the two branch nodes that newView recreates.
     */
    private Object parsingTree = null, node = null, columns = null, rows = null;
    private String openUrl = "http://sda-host.example/SDA_Viewer/views";
    private String saveUrl = "http://sda-host.example/SDA_Viewer/save_views";
    private String structURL = "http://sda-host.example/SDAMisc/SDAStructure.jsp";
    /**
     * URL of the open view file; null means the view has never been saved, which makes save go
     * through saveAs.
     */
    private String projectURL = null;

    /**
     * Parses the dialog layout once and keeps it. Each call refreshes the listing from openUrl
     * before showing the dialog.
     */
    public void openView() {
	if (openDialog == null) {
	    try {
		openDialog = parse("/gov/velvetro/controls/applications/thinlet/SDAViewer/openDialog.xml");
	    } catch (Exception exc) {
		messageBox("Cannot open file openDialog.xml");
		return;
	    }
	}
	fillOpenDialog(find(openDialog, "theTree"), openUrl);
	add(openDialog);
    }

    /**
     * Fills a tree with the folder listing at url using parseFlag 1. Any read or parse failure
     * returns false and may leave the tree partly filled. On success the tree is sorted and its
     * first item expanded.
     */
    protected boolean fillOpenDialog(Object tree, String url) {
	if (tree == null) return false;
	removeAll(tree);
	// node is set to null so the first listing element attaches directly under tree.
	parsingTree = tree; node = null;
	try { // read views' folder
	    InputStream is = new URL(url).openStream();
	    parseFlag = 1;
	    parseXML(is);
	    is.close();
	} catch (Exception exc) { return false;
	} finally {
	    parsingTree = null; parseFlag = 0;
	}
	sortFileNames(tree);
	setBoolean(getItem(tree, 0), "expanded", true);
	return true;
    }

    /**
     * Takes the name of the selected listing entry, which startElement copied from the url
     * attribute, as the view URL and parses that file with parseFlag 2. The dialog is removed
     * before the selection is checked, so the dialog closes even when nothing is selected. A read
     * failure resets to an empty view.
     */
    public void doOpenView() {
	changes = true;
	remove(openDialog);
	Object selNode = getSelectedItem(find(openDialog, "theTree"));
	if (selNode == null) return;
	newView();
	projectURL = getString(selNode, "name");
	showTitle();
	try {
	    InputStream is = new URL(projectURL).openStream();
	    // The view handler ignores parsingTree: device and row nodes go straight under rows, and
	    // column nodes under columns.
	    parseFlag = 2;
	    parseXML(is);
	    is.close();
	} catch (Exception exc) {
	    newView();
	    messageBox("Cannot open view");
	    return;
	} finally {
	    parseFlag = 0;
	}
	// Devices and rows arrive in file order; sorting by their order values restores the saved
	// sequence.
	sortViewDevices();
	showTitle();
	repaint();
    }

    /**
     * Only a Frame gets the title; when the editor is hosted in an Applet or not showing, nothing
     * changes.
     */
    public void showTitle() {
	if (isShowing()) {
	    Window w = getFrame();
	    if (w != null && w instanceof Frame) 
		((Frame) w).setTitle("SDA Views Editor "+projectURL);
	}
    }

    /**
     * Recreates the two fixed branches in this order. The getters fall back to item 0 of viewTree
     * for columns and item 1 for rows.
     */
    public void newView() {
	Object tree = find("viewTree");
	removeAll(tree);
	columns = create("node");
	setString(columns, "text", "columns");
	add(tree, columns);
	rows = create("node");
	setString(rows, "text", "rows");
	add(tree, rows);
	projectURL = null;
	showTitle();
    }

    public void enableOpen() {
	// Open is enabled only for listing entries whose dir property is "false", which startElement
	// sets on every element other than dir, so folders leave it disabled.
	setBoolean(find(openDialog, "openView"), "enabled", "false".equals(getProperty(getSelectedItem(find(openDialog, "theTree")), "dir")));
	// When the dialog lives in the parent viewer, that viewer is repainted instead.
	if (!isShowing()) parent.repaint();
    }

// XML parser callbacks
    public void startElement(String name, Hashtable attributelist) {
	// Case 1 builds the listing tree. Each element becomes a node with text taken from its name
	// attribute and name taken from its url attribute. Because node tracks the element still open,
	// nested elements become children, and endElement climbs back up.
	switch (parseFlag) {
	case 1: {
	    // read dir
	    if (parsingTree == null) return;
	    Object curNode = create("node");
	    setString(curNode, "text", (String) attributelist.get("name"));
	    setString(curNode, "name", (String) attributelist.get("url"));
	    if (!"dir".equals(name)) putProperty(curNode, "dir", "false");
	    else setBoolean(curNode, "expanded", false);
	    if (node != null) add(node, curNode);
	    else {
		// Top-level entries start expanded so the first level is visible at once.
		add(parsingTree, curNode); setBoolean(curNode, "expanded", true);
	    }
	    node = curNode;
	} break;
	case 2:
	    startElementView(name, attributelist);
	    break;
	case 3:
	    startElementStructure(name, attributelist);
	    break;
	default: super.startElement(name, attributelist); return;
	}
    }

    /**
     * For listings and structures, each closing tag moves node to its parent; a null node means
     * the top level has been closed. For views, node is not moved; only column elements collect
     * text, and that text is stored as their expr.
     */
    public void endElement() {
	switch (parseFlag) {
	case 1:
	case 3:
	    if (parsingTree == null || node == null) return;
	    node = getParent(node);
	    break;
	case 2:
	    if (tagContent != null && tagContent.length() > 0 && parseFlag == 2)
		putProperty(node, "expr", tagContent.toString().trim());
        // Cleared so characters stops collecting until the next column element starts.
        tagContent = null;
	    break;
	default: super.endElement(); return;
	}
    }

    public void characters(String text) {
	// Text is kept only while a column element is open; at any other time tagContent is null and
	// the text is dropped.
	if (tagContent != null) tagContent.append(text);
    }

    public static void pln(Object o) { System.out.println(o);}

    /**
     * Only device, case and shot elements become nodes. The name plus a space is padded so the
     * descriptions line up: 32 characters for a case and 10 for a device, while a shot shows only
     * its desc. Example: device M:OUTTMP plus a space is 9 characters, so one more space is added
     * before desc.
     */
    public void startElementStructure(String name, Hashtable attributelist) {
	if (!"device".equals(name) && !"case".equals(name) && !"shot".equals(name)) return;
	Object curNode =  create("node");
	setBoolean(curNode, "expanded", false);
	StringBuffer sb = new StringBuffer((String) attributelist.get("name"));
	sb.append(' ');
	if ("case".equals(name)) {
	    while (sb.length() < 32) sb.append(' ');
	    // alias is desc with its first 11 characters dropped, then trimmed. addSelectedPhColumn
	    // and changeCurPhCol parse it as the case number ca, so it must be a decimal number.
	    putProperty(curNode, "alias", ((String)attributelist.get("desc")).substring(11).trim());
	    setString(curNode, "name", (String) attributelist.get("name"));
	} else if ("device".equals(name)) {
	    while (sb.length() < 10) sb.append(' ');
	    setString(curNode, "name", (String) attributelist.get("name"));
	} else {
	    sb = new StringBuffer();
	    setString(curNode, "name", (String) attributelist.get("name"));
	}
	sb.append(attributelist.get("desc"));
	setString(curNode, "text", sb.toString());
	if (node != null) add(node, curNode);
	else add(parsingTree, curNode);
	// The new node becomes the insertion point for nested elements until its closing tag.
	node = curNode;
    }

    /**
     * Parallel arrays: flags[i] holds the value of the view attribute anames[i]. The defaults
     * apply until a view file sets a value, and doSave writes the values in this order. newView
     * does not reset them, so values from the last opened view carry over.
     */
    protected boolean[] flags = {true,  true,  false, true,  false, false, false};
    protected String  [] anames = {"show_fa", "show_case_name", "show_ca", "show_sa", "show_fi", "show_ci", "show_old"};
    private StringBuffer tagContent = null;
    /**
     * Writes order as four zero-padded digits in saved files; for example, index 7 becomes 0007.
     */
    private DecimalFormat form = new DecimalFormat("0000");

    /**
     * A view element copies any anames attributes into flags. device and row elements go under
     * rows with an Integer order, and ph_column and column elements go under columns. node stays
     * on the last created item, so a nested r element attaches units to the preceding row and
     * endElement attaches a column's text.
     */
    protected void startElementView(String name, Hashtable alist) {
	if ("position".equals(name)) { // we must implement position.
	} else if ("view".equals(name)) {
	    for (int i=0; i<anames.length; i++)  {
		if (alist.containsKey(anames[i])) {
		    flags[i] = Boolean.parseBoolean((String) alist.get(anames[i]));
		}
	    }
	} else if ("device".equals(name)) {
	    node =  create("node");
	    setString(node, "text", (String) alist.get("name"));
	    // order must be a decimal string; new Integer throws on a missing or malformed value, and
	    // doOpenView then resets to an empty view.
	    putProperty(node, "order", new Integer((String) alist.get("order")));
	    putProperty(node, "type", "device");
	    add(rows, node);
	} else if ("ph_column".equals(name)) {
	    node = create("node");
	    putProperty(node, "type", "ph_column");
	    putProperty(node, "sa", alist.get("sa"));
	    putProperty(node, "ca", new Integer((String) alist.get("ca")));
	    putProperty(node, "owner", alist.get("owner"));
	    // phColName reads the struct tree, so the structure must be loaded before a view with
	    // ph_column entries is opened.
	    setString(node, "text", phColName(node));
	    add(columns, node);
	} else if ("column".equals(name)) {
	    node = create("node");
	    setString(node, "text", (String) alist.get("title"));
	    add(columns, node);
	    tagContent = new StringBuffer();
	    putProperty(node, "type", "column");
	} else if ("row".equals(name)) {
	    node = create("node");
	    setString(node, "text", (String) alist.get("name"));
	    putProperty(node, "type", "comp.device");
	    putProperty(node, "expr", alist.get("expr"));
	    putProperty(node, "descr", alist.get("descr"));
	    putProperty(node, "order", new Integer((String) alist.get("order")));
	    add(rows, node);
	} else if ("r".equals(name)) {
	    putProperty(node, "units", alist.get("units"));
	}
    }

    /**
     * Builds owner:caseName:sa, where caseName is the name of the ca-th (1-based) child of the
     * struct component named by owner. Example: ca 2 and sa * give owner:name of the owner's
     * second case:*. Returns null for nodes that are not ph_column.
     */
    private String phColName(Object node) {
	if (!"ph_column".equals(getProperty(node, "type"))) return null;
	Object owner = find(find("struct"), (String) getProperty(node, "owner"));
	String cname = getString(getItem(owner, ((Integer) getProperty(node, "ca")).intValue()-1), "name");
	return getProperty(node, "owner")+":"+cname+":"+getProperty(node, "sa");
    }

    /**
     * Refills the combobox with one choice per child of the component named ownerName, in child
     * order, so choice index i matches case number i+1.
     */
    private void addNames(String ownerName, Object combo) {
	removeAll(combo);
	Object o = find(ownerName);
	for (int i=0; i<getCount(o); i++) {
	    Object ch = create("choice");
	    setString(ch, "text", getString(getItem(o, i), "name"));
	    add(combo, ch);
	}
    }

    /**
     * Disables all four context buttons first, then picks the property page for the selected node.
     * The branch labels select pages 0 and 1, and the types device, comp.device, ph_column and
     * column select pages 2 to 5 and re-enable their own button. For computed entries, the three
     * built-in expressions select types 0 to 2 (ignoring case) and keep the expression read-only;
     * any other expression selects type 3 and makes it editable.
     */
    public void activatePage() {
	Object node = getSelectedItem(find("viewTree")),
         ccase = find("column case");
	setBoolean(find("change cur ph col"), "enabled", false);
	setBoolean(find("change cur ph device"), "enabled", false);
	setBoolean(find("insert column into comp. column expression"), "enabled", false);
	setBoolean(find("insert device into comp. row expression"), "enabled", false);
	if ("columns".equals(getString(node, "text"))) {
	    setInteger(find("properties"), "selected", 0);
	} else if ("rows".equals(getString(node, "text"))) {
	    setInteger(find("properties"), "selected", 1);
	} else if ("device".equals(getProperty(node, "type"))) {
	    setInteger(find("properties"), "selected", 2);
	    setString(find("dev name for ph. device"), "text", getString(node, "text"));
	    setBoolean(find("change cur ph device"), "enabled", true);
	} else if ("comp.device".equals(getProperty(node, "type"))) {
	    setInteger(find("properties"), "selected", 3);
	    setBoolean(find("insert device into comp. row expression"), "enabled", true);
	    String expr = (String) getProperty(node, "expr");
	    setString(find("comp row expression"), "text", expr);
	    setBoolean(find("comp row expression"), "editable", false);
	    setString(find("comp dev name"), "text", getString(node, "text"));
	    setString(find("comp dev units"), "text", (String) getProperty(node, "units"));
	    setString(find("comp dev descr"), "text", (String) getProperty(node, "descr"));
	    if ("average()".equalsIgnoreCase(expr)) setInteger(find("comp dev type"), "selected", 0);
	    else if ("sum()".equalsIgnoreCase(expr)) setInteger(find("comp dev type"), "selected", 1);
	    else if ("deviation()".equalsIgnoreCase(expr)) setInteger(find("comp dev type"), "selected", 2);
	    else {
		setInteger(find("comp dev type"), "selected", 3);
		setBoolean(find("comp row expression"), "editable", true);
	    }
	} else if ("ph_column".equals(getProperty(node, "type"))) {
	    setInteger(find("properties"), "selected", 4);
	    setBoolean(find("change cur ph col"), "enabled", true);
	    String owner = (String) getProperty(node, "owner"),
	           ca = getProperty(node, "ca").toString(),
	           sa = (String)getProperty(node, "sa");
	    setString(find("column number"), "text", ca);
	    setString(find("column set"), "text", sa);
		 // Each of the four known owners selects its index in the owner combo, refills the case
		 // combo with that owner's cases and selects case ca; for example, ca "3" selects index 2.
		 // Any other owner leaves both combos as they were.
		 if ("ColliderShot".equalsIgnoreCase(owner)) {
		    setInteger(find("column owner"), "selected", 0);
		    addNames("ColliderShot", ccase);
		    setInteger(ccase, "selected", Integer.parseInt(ca)-1);
		 } else if ("E835Store".equalsIgnoreCase(owner)) {
		    setInteger(find("column owner"), "selected", 1);
		    addNames("E835Store", ccase);
		    setInteger(ccase, "selected", Integer.parseInt(ca)-1);
		 } else if ("PbarTransferShot".equalsIgnoreCase(owner)) {
		    setInteger(find("column owner"), "selected", 2);
		    addNames("PbarTransferShot", ccase);
		    setInteger(ccase, "selected", Integer.parseInt(ca)-1);
		 } else if ("RecyclerShot".equalsIgnoreCase(owner)) {
		    setInteger(find("column owner"), "selected", 3);
		    addNames("RecyclerShot", ccase);
		    setInteger(ccase, "selected", Integer.parseInt(ca)-1);
		 }
	} else if ("column".equals(getProperty(node, "type"))) {
	    setInteger(find("properties"), "selected", 5);
	    setBoolean(find("insert column into comp. column expression"), "enabled", true);
	    String expr = (String) getProperty(node, "expr");
	    setBoolean(find("comp column expression"), "editable", false);
	    setString(find("comp column expression"), "text", expr);
	    setString(find("comp column title"), "text", getString(node, "text"));
	    if ("average()".equalsIgnoreCase(expr)) setInteger(find("comp column type"), "selected", 0);
	    else if ("sum()".equalsIgnoreCase(expr)) setInteger(find("comp column type"), "selected", 1);
	    else if ("deviation()".equalsIgnoreCase(expr)) setInteger(find("comp column type"), "selected", 2);
	    else {
		setInteger(find("comp column type"), "selected", 3);
		setBoolean(find("comp column expression"), "editable", true);
	    }
	}
    }

    /**
     * Writes the active page back into the selected node. For computed entries, the type combo
     * decides the expression: indices 0 to 2 store a fixed function name and show it in the field,
     * and index 3 stores the field text and unlocks the field. A ph_column takes only its set from
     * this page; its owner and case change through updateNodeCO, updateNodeCC and updateNodeCN.
     */
    public void updateNode() {
	changes = true;
	Object node = getSelectedItem(find("viewTree"));
	setBoolean(find("insert column into comp. column expression"), "enabled", false);
	setBoolean(find("insert device into comp. row expression"), "enabled", false);
	if ("device".equals(getProperty(node, "type"))) {
	    setString(node, "text", getString(find("dev name for ph. device"), "text"));
	} else if ("comp.device".equals(getProperty(node, "type"))) {
	    setBoolean(find("insert device into comp. row expression"), "enabled", true);
	    setBoolean(find("comp row expression"), "editable", false);
	    switch (getInteger(find("comp dev type"), "selected")) {
	    case 0: setString(find("comp row expression"), "text", "Average()"); putProperty(node, "expr", "Average()"); break;
	    case 1: setString(find("comp row expression"), "text", "Sum()"); putProperty(node, "expr", "Sum()"); break;
	    case 2: setString(find("comp row expression"), "text", "Deviation()"); putProperty(node, "expr", "Deviation()"); break;
	    case 3:
		setBoolean(find("comp row expression"), "editable", true);
		putProperty(node, "expr", getString(find("comp row expression"), "text"));
		break;
	    }
	    setString(node, "text", getString(find("comp dev name"), "text"));
	    putProperty(node, "units", getString(find("comp dev units"), "text"));
	    putProperty(node, "descr", getString(find("comp dev descr"), "text"));
	} else if ("ph_column".equals(getProperty(node, "type"))) {
	    putProperty(node, "sa", getString(find("column set"), "text"));
	    setString(node, "text", phColName(node));
	} else if ("column".equals(getProperty(node, "type"))) {
	    setInteger(find("properties"), "selected", 5);
	    setBoolean(find("insert column into comp. column expression"), "enabled", true);
	    setBoolean(find("comp column expression"), "editable", false);
	    switch (getInteger(find("comp column type"), "selected")) {
	    case 0: setString(find("comp column expression"), "text", "Average()"); putProperty(node, "expr", "Average()"); break;
	    case 1: setString(find("comp column expression"), "text", "Sum()"); putProperty(node, "expr", "Sum()"); break;
	    case 2: setString(find("comp column expression"), "text", "Deviation()"); putProperty(node, "expr", "Deviation()"); break;
	    case 3:
		setBoolean(find("comp column expression"), "editable", true);
		putProperty(node, "expr", getString(find("comp column expression"), "text"));
		break;
	    }
	    setString(node, "text", getString(find("comp column title"), "text"));
	}
	repaint();
    }

    /**
     * Handles a new owner choice. It reloads the case combo for that owner and clamps the current
     * case number to the combo's size. Example: number 7 with an owner that has 5 cases gives
     * index min(6, 4) = 4, so number 5 is stored. The number field must hold an integer, since
     * parseInt throws otherwise.
     */
    public void updateNodeCO() {
	Object node = getSelectedItem(find("viewTree")), comcase = find("column case");
	if (!"ph_column".equals(getProperty(node, "type"))) return;
	int ca = Integer.parseInt(getString(find("column number"), "text"))-1;
	addNames(getString(find("column owner"), "text"), comcase);
	setInteger(comcase, "selected", ca = Math.min(ca, getCount(comcase) - 1));
	setString(find("column number"), "text", Integer.toString(ca+1));
	putProperty(node, "ca", new Integer(ca+1));
	putProperty(node, "owner", getString(find("column owner"), "text"));
	setString(node, "text", phColName(node));
    }

    /**
     * Stores the selected index of the case combo, 1-based, in the number field and in ca; no
     * selection (-1) gives 0.
     */
    public void updateNodeCC() {
	Object node = getSelectedItem(find("viewTree"));
	if (!"ph_column".equals(getProperty(node, "type"))) return;
	setString(find("column number"), "text", Integer.toString(getInteger(find("column case"), "selected")+1));
	putProperty(node, "ca", new Integer(getString(find("column number"), "text")));
	setString(node, "text", phColName(node));
    }

    /**
     * Wraps out-of-range typed numbers. A number above the case count becomes 1, and zero becomes
     * the last case. Example: with 4 cases, 5 turns into 1 and 0 turns into 4.
     */
    public void updateNodeCN() {
	Object node = getSelectedItem(find("viewTree"));
	if (!"ph_column".equals(getProperty(node, "type"))) return;
	int i = Integer.parseInt(getString(find("column number"), "text"));
	if (i > getCount(find("column case"))) {
	    setString(find("column number"), "text", Integer.toString(i = 1));
        } else if (i == 0) {
	    setString(find("column number"), "text", Integer.toString(i = getCount(find("column case"))));
        }
	setInteger(find("column case"), "selected", i-1);
	putProperty(node, "ca", new Integer(getString(find("column number"), "text")));
        setString(node, "text", phColName(node));
    }

    /**
     * Adds a ph_column for the first owner name in owners, case 1 and set *, selects only that
     * node and opens its page. phColName needs that owner to exist in the struct tree with at
     * least one case.
     */
    public void addEmptyPhColumn() {
	changes = true;
	Object node =  create("node"), selPh;
	putProperty(node, "owner", "ColliderShot");
	putProperty(node, "ca", new Integer(1));
	putProperty(node, "sa", "*");
	putProperty(node, "type", "ph_column");
	setString(node, "text", phColName(node));
	add(columns, node);
	if ((selPh = getSelectedItem(find("viewTree"))) != null) setBoolean(selPh, "selected", false);
	setBoolean(node, "selected", true);
	activatePage();
    }

    /**
     * The placeholder device's order equals the current child count of rows, which places it after
     * the existing children when sorted.
     */
    public void addEmptyPhDevice() {
	changes = true;
	Object node =  create("node"), selPh;
	setString(node, "text", "M:OUTTMP");
	putProperty(node, "type", "device");
	putProperty(node, "order", new Integer(getCount(rows)));
	add(rows, node);
	if ((selPh = getSelectedItem(find("viewTree"))) != null) setBoolean(selPh, "selected", false);
	setBoolean(node, "selected", true);
	activatePage();
    }

    /**
     * Maps each device and comp.device name, trimmed and upper-cased, to its index among the
     * children of rows; computed rows count toward the index. A duplicate name keeps the last
     * index. Returns null instead of an empty map.
     */
    public Map<String, Integer> getDevices() {
	HashMap<String, Integer> devs = new HashMap<String, Integer>();
	if (rows == null) rows = getItem(find("viewTree"), 1);
	for (int i=0; i<getCount(rows); i++) {
	    if ("device".equals(getProperty(getItem(rows, i), "type"))
	     || "comp.device".equals(getProperty(getItem(rows, i), "type"))) {
		devs.put(getString(getItem(rows, i), "text").trim().toUpperCase(), new Integer(i));
	    }
	}
	if (devs.size() == 0) return null;
	else return devs;
    }

    /**
     * Same name normalization as getDevices, but only plain devices, without duplicates; returns
     * null when there are none.
     */
    public Set<String> getPhDevices() {
	Set<String> devs = new HashSet<String>();
	if (rows == null) rows = getItem(find("viewTree"), 1);
	for (int i=0; i<getCount(rows); i++) {
	    if ("device".equals(getProperty(getItem(rows, i), "type"))) {
		devs.add(getString(getItem(rows, i), "text").trim().toUpperCase());
	    }
	}
	if (devs.size() == 0) return null;
	else return devs;
    }

    /**
     * Returns the owner, ca and sa triples of all ph_column nodes in a TreeSet ordered by the
     * shared comparator. Mode true is set during insertion, so entries that differ only in sa stay
     * distinct. Mode is reset before returning, so later lookups in the returned set treat an sa
     * of * as matching any set with the same owner and case. The lock keeps concurrent callers
     * from switching the mode during a build.
     */
    public Set<Object[]> getPhColumns() {
	synchronized (phColComp) {
	    phColComp.setMode(true);
	    TreeSet<Object[]> ph = new TreeSet<Object[]>(phColComp);
	    if (columns == null) columns= getItem(find("viewTree"), 0);
	    for (int i=0; i<getCount(columns); i++) {
		if ("ph_column".equals(getProperty(getItem(columns, i), "type"))) {
		    ph.add(new Object[] {
			getProperty(getItem(columns, i), "owner"),
			getProperty(getItem(columns, i), "ca"),
			getProperty(getItem(columns, i), "sa")});
		}
	    }
	    phColComp.setMode(false);
	    if (ph.size() == 0) return null;
	    else return ph;
	}
    }

    /**
     * Orders triples by owner ignoring case, then by case number, then by set ignoring case. In
     * mode false, a set of * compares equal to any set: for example, (A, "2", "1") and (a, 2, "*")
     * compare as 0. A String ca is converted to an Integer inside the caller's array the first
     * time that array is compared.
     */
    private static class PhComp implements Comparator {
	private boolean mode = false;

	public void setMode(boolean flag) {
	    synchronized(this) { mode = flag; }
	}

	public int compare(Object o1, Object o2) {
	    synchronized(this) {
		Object[] arr1 = (Object[])o1, arr2 = (Object[])o2; // owner, ca, sa
		int acc = 0;
		acc = ((String) arr1[0]).compareToIgnoreCase((String) arr2[0]);
		if (acc != 0) return acc;
		if (arr1[1] instanceof String) arr1[1] = new Integer((String)arr1[1]);
		if (arr2[1] instanceof String) arr2[1] = new Integer((String)arr2[1]);
		acc = ((Integer) arr1[1]).compareTo((Integer) arr2[1]);
		if (acc != 0) return acc;
		if (mode)
		    acc = ((String) arr1[2]).compareToIgnoreCase((String) arr2[2]);
		else if (arr1[2].equals("*") || arr2[2].equals("*")) acc = 0;
		else  acc = ((String) arr1[2]).compareToIgnoreCase((String) arr2[2]);
		return acc;
	    }
	}
	public boolean equals(Object o) {
	    return this == o;
	}
    }

    /**
     * One instance is shared by all editors; getPhColumns guards its mode by synchronizing on it.
     */
    private static final PhComp phColComp = new PhComp();

    public void deleteNode() {
	changes = true;
	// Overwrites the shared node field, which the save dialog also reads.
	node = getSelectedItem(find("viewTree"));
	if (node != null) {
	    // After a device is removed, every remaining sibling from index 1 on gets order equal to
	    // its index.
	    if ("device".equals(getProperty(node, "type"))) {
		Object par = getParent(node);
		remove(node);
		Object [] items = getItems(par);
		for (int i=1; i<items.length; i++) 
		    putProperty(items[i], "order", new Integer(i));
	    } else remove(node);
	}
    }

    /**
     * Moves the selected node one place up among its siblings. The first child and the two branch
     * nodes do not move. After a device moves, sibling order values from index 1 on are rewritten
     * to their indices.
     */
    public void moveNodeUp() {
	node = getSelectedItem(find("viewTree"));
	if (node == rows || node == columns || node == null) return;
	Object par = getParent(node);
	Object [] items = getItems(par);
	loop : {
	    for (int i=1; i<items.length; i++) {
		if (node == items[i]) {
		    remove(node);
		    add(par, node, i-1);
		    break loop;
		}
	    }
	} // loop
	if ("device".equals(getProperty(node, "type"))) 
	    for (int i=1; i<items.length; i++) 
		putProperty(items[i], "order", new Integer(i));
    }

    /**
     * Moves the selected node one place down among its siblings; the last child does not move.
     */
    public void moveNodeDown() {
	node = getSelectedItem(find("viewTree"));
	if (node == rows || node == columns || node == null) return;
	Object par = getParent(node);
	Object [] items = getItems(par);
	loop : {
	    for (int i=0; i<items.length-1; i++) {
		if (node == items[i]) {
		    remove(node);
		    add(par, node, i+1);
		    break loop;
		}
	    }
	} // loop
	if ("device".equals(getProperty(node, "type"))) 
	    for (int i=1; i<items.length; i++) 
		putProperty(items[i], "order", new Integer(i));
    }

    /**
     * Accepts either a selected case, which has an alias, or a leaf without an alias, whose parent
     * is then taken as the case. owner comes from the name of the case's parent and ca from the
     * case's alias, so a case must sit directly under its owner node. sa comes from the set field.
     */
    public void addSelectedPhColumn() {
	changes = true;
	Object selPh = getSelectedItem(find("struct")),
               node = create("node");
	putProperty(node, "type", "ph_column");
	if (selPh != null && getCount(selPh) == 0 && getProperty(selPh, "alias") == null)
	    selPh = getParent(selPh);
	else if (selPh == null || getProperty(selPh, "alias") == null) {
	    messageBox("selected node is not a case ...");
	    return;
	}
	putProperty(node, "owner",	getString(getParent(selPh), "name"));
	putProperty(node, "ca",	new Integer((String)getProperty(selPh, "alias")));
	putProperty(node, "sa",	getString(find("set"), "text"));
	setString(node, "text", phColName(node));
	add(columns, node);
	if ((selPh = getSelectedItem(find("viewTree"))) != null) setBoolean(selPh, "selected", false);
	setBoolean(node, "selected", true);
	activatePage();
    }

    /**
     * Only a leaf of the struct tree is accepted as a device. Its name, not its padded text,
     * becomes the row text, and its order is the current child count of rows.
     */
    public void addSelectedDevice() {
	changes = true;
	Object selPh = getSelectedItem(find("struct")),
	       node =  create("node");
	putProperty(node, "type", "device");
	putProperty(node, "order", new Integer(getCount(rows)));
	if (selPh != null && getCount(selPh) == 0) {
	    setString(node, "text", getString(selPh, "name"));
	    add(rows, node);
	    if ((selPh = getSelectedItem(find("viewTree"))) != null) setBoolean(selPh, "selected", false);
	    setBoolean(node, "selected", true);
	    activatePage();
	} else messageBox("selected node is not a device ...");
    }

    /**
     * Uses the same case selection rules as addSelectedPhColumn but rewrites the selected view
     * node in place. It relies on activatePage enabling its button only for ph_column nodes.
     */
    public void changeCurPhCol() {
	changes = true;
	Object node  = getSelectedItem(find("viewTree")),
	       selPh = getSelectedItem(find("struct"));
	if (selPh != null && getCount(selPh) == 0 && getProperty(selPh, "alias") == null)
	    selPh = getParent(selPh);
	else if (selPh == null || getProperty(selPh, "alias") == null) {
	    messageBox("selected struct node is not a case ...");
	    return;
	}
	putProperty(node, "owner",	getString(getParent(selPh), "name"));
	putProperty(node, "ca",	new Integer((String)getProperty(selPh, "alias")));
	putProperty(node, "sa",	getString(find("set"), "text"));
	setString(node, "text", phColName(node));
	activatePage();
	repaint();
    }

    /**
     * Renames the selected view device to the selected struct leaf; activatePage enables this
     * button only for device nodes.
     */
    public void changeCurDevice() {
	changes = true;
	Object selPh = getSelectedItem(find("struct")),
               node  = getSelectedItem(find("viewTree"));
	if (selPh != null && getCount(selPh) == 0)
	    setString(node, "text", getString(selPh, "name"));
	else {
	    messageBox("selected struct node is not a device ...");
	    return;
	}
	activatePage();
	repaint();
    }

    public void notImplemented() {
	messageBox("not Implemented yet!");
    }

// save dialog
    public void enableSave() { 
	// Save is enabled only for entries whose dir property is "false", as in enableOpen.
	setBoolean(find(saveDialog, "save"), "enabled", "false".equals(getProperty(getSelectedItem(find(saveDialog, "theTree")), "dir")));
    }

    /**
     * Enables Save without checking the selection.
     */
    public void enableSave2() { 
	setBoolean(find(saveDialog, "save"), "enabled", true);
    }

    /**
     * A view that was never saved goes through the save dialog; otherwise it is written straight
     * to projectURL.
     */
    public void save() {
	if (projectURL == null) {
	    saveAs(); return;
	} else {
	    doSave();
	}
    }

    /**
     * Reuses the open listing to build the save tree. node is cleared so doSaveAs and createDir
     * fall back to default locations until feedFName records a selection.
     */
    public void saveAs() {
	    initializeContextFromApplet();
	    if (saveDialog == null) {
		try {
		    saveDialog = parse("/gov/velvetro/controls/applications/thinlet/SDAViewer/saveDialog.xml");
		} catch (Exception exc) {
exc.printStackTrace();
		    return;
		}
	    }
	    if (!fillOpenDialog(find(saveDialog, "theTree"), openUrl)) return;
	    sortFileNames(getItem(find(saveDialog, "theTree"), 0));
	    node = null;
	    add(saveDialog);
    }

    /**
     * Builds projectURL from the name field and the remembered node. If the name equals the node's
     * text, the node's URL is reused. A node whose enabled is false gets the name appended to its
     * URL. Otherwise the name replaces the last path segment of the node's URL. Example: dir/a.xml
     * with name b gives dir/b, which doSave extends to dir/b.xml. An empty name closes the dialog
     * without saving.
     */
    public void doSaveAs() {
	remove(saveDialog);
	String theName = getString(find(saveDialog, "fname"), "text");
	if (theName.length() == 0) return;
	// The default target is the first child of the listing's first item.
	if (node == null) node = getItem(getItem(find(saveDialog, "theTree"), 0), 0);
	if (theName.equals(getString(node, "text"))) {
	    projectURL = getString(node, "name");
	} else if (!getBoolean(node, "enabled")) {
	    projectURL = getString(node, "name")+theName;
	} else {
	    String anotherName = getString(node, "name");
	    int i = anotherName.lastIndexOf('/');
	    projectURL = anotherName.substring(0, i+1)+theName;
	}
	if (projectURL != null) doSave();
    }

    public void closeSaveAsDialog() {
	remove(saveDialog);
    }

    public void feedFName() {
	// Remembers the clicked entry in node, which doSaveAs and createDir then use as the target.
	node = getSelectedItem(find(saveDialog, "theTree"));
	setString(find(saveDialog, "fname"), "text", getString(node, "text"));
	enableSave();
    }

    /**
     * Adds a folder node to the save tree only; no request is sent. Its URL is derived with the
     * same rules as doSaveAs. A name equal to the current node's text does nothing.
     */
    public void createDir() {
	if (node == null) node = getItem(find(saveDialog, "theTree"), 0);
	String theName = getString(find(saveDialog, "fname"), "text");
	if (theName.equals(getString(node, "text"))) return;
	Object newNode = create("node");
	setString(newNode, "text", theName);
	if (!getBoolean(node, "enabled")) {
	    setString(newNode, "name", getString(node, "name")+theName);
	    add(node, newNode);
	} else {
	    String anotherName = getString(node, "name");
	    int i = anotherName.lastIndexOf('/');
	    setString(newNode, "name", getString(node, "name").substring(0, i+1)+theName);
	    add(getParent(node), newNode);
	}
    }

    // escapes XML special characters of a value written into the saved view
    private static String xmlEscape(Object o) {
	// String.valueOf turns null into "null", so a missing property is written as that text.
	// Apostrophes pass through unchanged; every attribute that doSave writes is double-quoted.
	String s = String.valueOf(o);
	StringBuffer sb = new StringBuffer(s.length());
	for (int i=0; i<s.length(); i++) {
	    char c = s.charAt(i);
	    switch (c) {
	    case '&': sb.append("&amp;"); break;
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '"': sb.append("&quot;"); break;
	    default: sb.append(c);
	    }
	}
	return sb.toString();
    }

    /**
     * Sends the whole view as one UTF-8 XML document by HTTP PUT to saveUrl, with projectURL
     * URL-encoded in the url query parameter. The document holds the flags, a fixed position
     * element, the computed columns, a ph_columns block, the computed rows and then a ph_devices
     * block. The two wrapper blocks are written only when they have entries.
     */
    public void doSave() {
	// .xml is appended only once, so saving b again still targets b.xml.
	if (!projectURL.endsWith(".xml")) projectURL = projectURL+".xml";
	try {
	    URL url = new URL(saveUrl+"?url="+URLEncoder.encode(projectURL, "UTF-8"));
	    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    conn.setRequestMethod("PUT");
	    conn.setDoOutput(true);
	    conn.setDoInput(true);
	    conn.connect();
	    OutputStream os = conn.getOutputStream();
	    StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<view");
	    for (int i=0; i<anames.length; i++) 
		sb.append(' ').append(anames[i]).append("=\"").append(flags[i]).append('"');
	    sb.append(" show_units=\"true\" show_desc=\"true\">\n" +
	      "<position window_state=\"0\" x=\"560\" y=\"136\" width=\"800\" height=\"600\" />\n");
	    Object [] arr = getItems(columns);
	    for (int i=0; i<arr.length; i++) {
		if ("column".equals(getProperty(arr[i], "type")))
		    sb.append("<column title=\"")
		      .append(xmlEscape(getString(arr[i], "text"))).append("\">")
		      .append(xmlEscape(getProperty(arr[i], "expr"))).append("</column>\n");
	    }
	    boolean first = true;
	    for (int i=0; i<arr.length; i++) {
		if ("ph_column".equals(getProperty(arr[i], "type"))) {
		    if (first) {
			first = false;
			sb.append("<ph_columns>\n");
		    }
		    sb.append("<ph_column sa=\"").append(xmlEscape(getProperty(arr[i], "sa")))
		      .append("\" ca=\"").append(getProperty(arr[i], "ca"));
		    sb.append("\" owner=\"").append(xmlEscape(getProperty(arr[i], "owner"))).append("\"/>\n");
		}
	    }
	    if (!first) sb.append("</ph_columns>\n");
	    arr = getItems(rows);
	    for (int i=0; i<arr.length; i++) {
		if ("comp.device".equals(getProperty(arr[i], "type"))) {
		    // order is the node's index among all children of rows, not its stored order property;
		    // for example, the third child gets 0002. Computed rows and devices share this index,
		    // so sortViewDevices restores their interleaving on reload.
		    sb.append("<row comp=\"true\" order=\"").append(form.format(i))
		      .append("\" name=\"").append(xmlEscape(getString(arr[i], "text")));
		    sb.append("\" descr=\"").append(xmlEscape(getProperty(arr[i], "descr")));
		    sb.append("\" expr=\"").append(xmlEscape(getProperty(arr[i], "expr")))
		      .append("\">\n<r units=\"").append(xmlEscape(getProperty(arr[i], "units")));
		    sb.append("\"/>\n</row>\n");
		}
	    }
	    first = true;
	    for (int i=0; i<arr.length; i++) {
		if ("device".equals(getProperty(arr[i], "type"))) {
		    if (first) {
			first = false;
			sb.append("<ph_devices>\n");
		    }
		    sb.append("<device order=\"").append(form.format(i))
		      .append("\" name=\"").append(xmlEscape(getString(arr[i], "text"))).append("\"/>\n");
		}
	    }
	    if (!first) sb.append("</ph_devices>\n");
	    sb.append("</view>");
	    os.write(sb.toString().getBytes("UTF-8"));
	    // Closing the stream finishes the request body; getResponseCode then waits for the
	    // server's answer.
	    os.close();
	    // Only HTTP 200 counts as saved. An exception prints a trace and shows the failure too.
	    if (conn.getResponseCode() != 200) 
		messageBox("save fails!");
	    else
		messageBox("saved successfully!");
	} catch (Exception exc) {
	    exc.printStackTrace();
	    messageBox("save fails!");
	}
	// Refreshes the title with projectURL, which may now end in .xml.
	showTitle();
    }

    /**
     * Starts with an empty expr, which activatePage shows as custom type 3 with an editable field.
     */
    public void addEmptyCompColumn() {
	Object node =  create("node"), selPh;
	putProperty(node, "expr", "");
	putProperty(node, "type", "column");
	setString(node, "text", "empty comp. column");
	add(columns, node);
	if ((selPh = getSelectedItem(find("viewTree"))) != null) setBoolean(selPh, "selected", false);
	setBoolean(node, "selected", true);
	activatePage();
	changes = true;
    }

    public void addEmptyCompRow() {
	changes = true;
	Object node =  create("node"), selPh;
	// Empty expr, units and descr make doSave write empty attributes rather than the text null.
	putProperty(node, "expr", "");
	putProperty(node, "units", "");
	putProperty(node, "descr", "");
	putProperty(node, "type", "comp.device");
	setString(node, "text", "empty comp. device");
	add(rows, node);
	if ((selPh  = getSelectedItem(find("viewTree"))) != null) setBoolean(selPh, "selected", false);
	setBoolean(node, "selected", true);
	activatePage();
    }

    /**
     * Appends the name of the selected struct leaf to the row expression field. The node itself
     * changes only when updateNode runs with the custom type.
     */
    public void addPhDeviceIntoExpression() {
	changes = true;
	Object selPh = getSelectedItem(find("struct"));
	if (selPh != null && getCount(selPh) == 0) {
	    setString(find("comp row expression"), "text", getString(find("comp row expression"), "text")+getString(selPh, "name"));
	    requestFocus(find("comp row expression"));
	} else
	    messageBox("selected node is not a device ...");
    }

    /**
     * The index in this list is the owner number written into phColumnOCS; an owner not in the
     * list gives -1.
     */
    static List<Object> owners = Arrays.asList(new Object[] {
	"ColliderShot", "E835Store", "PbarTransferShot", "RecyclerShot"});

    /**
     * Appends phColumnOCS(owner,ca,sa), where owner is the index into owners, ca is the case alias
     * and sa is -1 for * or else the set field parsed as an integer. Example: the second owner,
     * alias 3 and set * give phColumnOCS(1,3,-1). Only the field changes; updateNode stores it.
     */
    public void addPhColumnIntoExpr() {
	changes = true;
	Object selPh = getSelectedItem(find("struct"));
	if (selPh != null && getCount(selPh) == 0 && getProperty(selPh, "alias") == null) {
	    selPh = getParent(selPh);
	} else if (selPh == null || getProperty(selPh, "alias") == null) {
	    messageBox("selected node is not a case ...");
	    return;
	}
	int owner =  owners.indexOf(getString(getParent(selPh), "name")),
              ca = Integer.parseInt((String)getProperty(selPh, "alias")),
              sa = "*".equals(getString(find("set"), "text"))? -1:
                 Integer.parseInt(getString(find("set"), "text"));
	setString(find("comp column expression"), "text", getString(find("comp column expression"), "text")+"phColumnOCS("+owner+','+ca+','+sa+')');
	requestFocus(find("comp column expression"));
    }

    /**
     * Returns name, descr, expr and units for each comp.device in tree order; returns null when
     * there are none.
     */
    public List<String []> getCompDevices() {
	List<String []> devs = new ArrayList<String []>();
	if (rows == null) rows = getItem(find("viewTree"), 1);
	for (int i=0; i<getCount(rows); i++) {
	    if ("comp.device".equals(getProperty(getItem(rows, i), "type")))
		devs.add(new String[] {getString(getItem(rows, i), "text"),
		 (String) getProperty(getItem(rows, i), "descr"),
		 (String) getProperty(getItem(rows, i), "expr"),
		 (String) getProperty(getItem(rows, i), "units")});
	}
	if (devs.size() == 0) return null;
	else return devs;
    }

    /**
     * Returns the title and expr of each computed column in tree order; returns null when there
     * are none.
     */
    public List<String []> getCompColumns() {
	List<String []> devs = new ArrayList<String []>();
	if (columns == null) columns = getItem(find("viewTree"), 0);
	for (int i=0; i<getCount(columns); i++) {
	    if ("column".equals(getProperty(getItem(columns, i), "type")))
		devs.add(new String[] {getString(getItem(columns, i), "text"),
		 (String) getProperty(getItem(columns, i), "expr")});
	}
	if (devs.size() == 0) return null;
	else return devs;
    }

}
