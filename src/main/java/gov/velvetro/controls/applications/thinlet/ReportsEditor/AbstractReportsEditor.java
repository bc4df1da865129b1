/*
 * Base for a report editor built on the Thinlet UI toolkit. It opens dialogs that are parsed on
 * first use, loads file listings and report files from URLs, and checks formula expressions
 * against a device structure tree. One pair of XML callbacks, startElement and endElement, is
 * steered by parseFlag: 1 builds file-tree nodes, 2 passes elements to the subclass, 3 builds the
 * structure tree, and any other value goes to the parent class. Each loader sets parseFlag and
 * parsingTree before parseXML and resets them in finally. The field node is shared: the current
 * parent while parsing, and the chosen target in the save dialog.
 */
package gov.velvetro.controls.applications.thinlet.ReportsEditor;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;
import gov.velvetro.controls.tools.expressions.Expression;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.StringTokenizer;

//=============================================================================
public abstract class AbstractReportsEditor extends CommonThinlet {

	/**
	 * Base URL of the listing that fills the file trees of both the open and the save dialog.
	 */
	protected String openUrl;
	protected String saveUrl;
	/**
	 * URL of the report being edited; null means it has no location yet, so save() falls through
	 * to saveAs().
	 */
	protected String projectURL = null;
	protected String aboutDialogName;

	/**
	 * Each dialog is parsed once and then kept. If parsing fails the field stays null, so the next
	 * call tries again.
	 */
	protected Object aboutDialog = null;
	protected Object loginDialog = null;
	protected Object openDialog = null;
	protected Object saveDialog = null;
	protected Object loadReportURLDialog = null;
	protected Object saveReportURLDialog = null;
	protected Object loginContextURLDialog = null;

	/**
	 * Tree that receives new nodes while parseFlag is 1 or 3; it is reset to null after each load.
	 */
	protected Object parsingTree = null;
	protected Object node = null;

	protected Object theRow = null;
	/**
	 * Parse mode read by startElement and endElement. It goes back to 0 after every load, so
	 * unrelated parses reach the parent class.
	 */
	protected int parseFlag = 0;

	/**
	 * Names of the table-row controls that switchRowsControlsState enables or disables as a group.
	 */
	protected String[] rowControls = new String[]{"moveUp", "moveDown", "delete", "editRow", "deleteRowM",
	   												"edit row", "moveUpM", "moveDownM", "update", "updateM"};

	/**
	 * Called once per element while a report is parsed with parseFlag 2, during doOpenReport.
	 */
	public abstract void startElementReportIntoTable(String name, Hashtable attributelist);
	public abstract void newReport();
	public abstract void doSave();

	protected void switchRowsControlsState() {
		// A negative index means no row of the table is selected.
		int idx = getSelectedIndex(find("theTable"));
		if (idx < 0) {
			disableControls(rowControls);
		}
		else {
			enableControls(rowControls);
		}
	}

	/**
	 * Escapes a text for a double-quoted XML attribute in the saved report; null is returned as is.
	 */
	protected static String escapeXml(String s) {
		if (s == null)
			return s;
		// The ampersand is replaced first; otherwise the ampersands added by the later
		// replacements would be escaped again, giving "&amp;lt;" instead of "&lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public void about() {
		initializeContextFromApplet();
		if (aboutDialog == null) {
			try {
				aboutDialog = parse(aboutDialogName);
			}
			catch (Exception exc) {
				return;
			}
		}
		add(aboutDialog);
	}
	public void closeAboutDialog() {
		remove(aboutDialog);
	}

	public void help() {
	}

	public void showLoginDialog() {
		initializeContextFromApplet();
		try {
			InetAddress addr = InetAddress.getLocalHost();  
// login is allowed only from hosts inside the site network
			if ((addr.getAddress()[0]&0xff) != 131 || (addr.getAddress()[1]&0xff) != 225) {
    		messageBox("It is not allowed to log in outside of Acme Site! " + (addr.getAddress()[0]&0xff) + ", " + (addr.getAddress()[1]&0xff));
				return;
			}
 		}
  	catch(Exception exc) {
  		messageBox("Cannot check IP address!");
    	return;
    }

		if (loginDialog == null) {
			try {
				loginDialog = parse("/gov/velvetro/controls/applications/thinlet/ReportsEditor/loginDialog.xml");
			}
			catch (Exception exc) {
				return;
			}
		}
		add(loginDialog);
	}
	public void closeLoginDialog() {
		remove(loginDialog);
	}
	public void doLogin() {
		super.doLogin();
		// The dialog is removed whether or not the login worked; loggedIn is read only after the
		// parent's doLogin has run.
		remove(loginDialog);
		if (!loggedIn) messageBox("login unsucceful, please try again!");
	}

	/**
	 * Clears the tree and resets node so the first element attaches at the root. parseFlag 1 makes
	 * startElement create one node per element. Returns false on any open or parse failure, and
	 * finally clears the parse state in every case.
	 */
	protected boolean fillOpenDialog(Object tree, String url) {
		if (tree == null) return false;
		removeAll(tree);
		parsingTree = tree;
		node = null;
		try {
			InputStream is = new URL(url).openStream();
			parseFlag = 1;
			parseXML(is);
			is.close();
		}
		catch (Exception exc) {
			return false;
		}
		finally {
			parsingTree = null;
			parseFlag = 0;
		}
		return true;
	}

	public void doOpenReport () {
		remove(openDialog);
		Object selNode = getSelectedItem(find(openDialog, "theTree"));
		if (selNode == null) return;
		// The report is reset before parsing so rows from the previous report don't remain. The
		// title shows the new URL while loading; a failed load clears it again.
		newReport();
		
		// The node's "name" holds the URL that startElement copied from the listing's url
		// attribute.
		projectURL = getString(selNode, "name");
		showTitle();
		
		try {
			InputStream is = new URL(projectURL).openStream();
			parseFlag = 2;
			parseXML(is);
			is.close();
		}
		catch (Exception exc) {
			projectURL = null;
			showTitle();
			messageBox("Cannot open report: " + exc);
			return;
		}
		finally {
			parseFlag = 0;
		}
	}
	public void closeOpenDialog () {
		remove(openDialog);
	}
	public void enableOpen() {
		// Only non-directory entries carry dir = "false". On directories the property is absent,
		// so the button stays disabled.
		setBoolean(find(openDialog, "openReport"), "enabled", "false".equals(getProperty(getSelectedItem(find(openDialog, "theTree")), "dir")));
	}

	public void enableSave() {
		setBoolean(find(saveDialog, "save"), "enabled", "false".equals(getProperty(getSelectedItem(find(saveDialog, "theTree")), "dir")));
	}
	public void enableSave2() {
		// Enables saving no matter what is selected, for example when a new file name is typed.
		setBoolean(find(saveDialog, "save"), "enabled", true);
	}

	/**
	 * Items with enabled false sort before enabled ones, and ties sort by text. Example: b
	 * (enabled), c and a (both disabled) become a, c, b. Disabled items are then sorted the same
	 * way and collapsed.
	 */
	protected void sortFileNames(Object root) {
		Object[] rows = getItems(root);
		Arrays.sort(rows, new Comparator() {
			public int compare(Object o1, Object o2) {
        if (!	getBoolean(o1, "enabled") &&  getBoolean(o2, "enabled")) return -1;
        if (	getBoolean(o1, "enabled") && !getBoolean(o2, "enabled")) return 1;
				String s1 = getString(o1, "text");
				String s2 = getString(o2, "text");
				return s1.compareTo(s2);
			}
			public boolean equals(Object that) {
				return false;
			}
		});
		for (int i = 0; i < rows.length; i++) {
			// Each row is removed and inserted again at its sorted index, which rebuilds the child
			// order from the sorted snapshot.
			remove(rows[i]);
			add(root, rows[i], i);
			if (!getBoolean(rows[i], "enabled")) {
				sortFileNames(rows[i]);
				setBoolean(rows[i], "expanded", false);
			}

		}
	}

	public void startElement(String name, Hashtable attributelist) {
		switch (parseFlag) {
		case 1:
			{
				if (parsingTree == null) return;
				Object curNode = create("node");
				setString(curNode, "text", (String)attributelist.get("name"));
				setString(curNode, "name", (String)attributelist.get("url"));
				// Marks every entry that is not a "dir" element as a file; enableOpen and
				// enableSave test this mark.
				if (!"dir".equals(name)) putProperty(curNode, "dir", "false");
				if (node != null)
					add(node, curNode);
				else
					add(parsingTree, curNode);
				node = curNode;
			}
			break;
		case 2:
			startElementReportIntoTable(name, attributelist);
			break;
		case 3:
			startElementStructure(name, attributelist);
			break;
		default:
			super.startElement(name, attributelist);
		}
	}
	public void endElement() {
		switch (parseFlag) {
		// Modes 1 and 3 both build trees by moving node, so both close an element by going up one
		// level. Mode 2 reaches the parent class.
		case 1:
		case 3:
			if (parsingTree != null && node != null)
				node = getParent(node);
			break;
		default:
			super.endElement();
		}
	}


	public void open() {
		initializeContextFromApplet();
		if (openDialog == null) {
			try {
				openDialog = parse("/gov/velvetro/controls/applications/thinlet/ReportsEditor/openDialog.xml");
			}
			catch (Exception exc) {
				exc.printStackTrace();
				return;
			}
		}
// need to fill the TreeView
		if (!fillOpenDialog(find(openDialog, "theTree"), openUrl)) return;

		sortFileNames(getItem(find(openDialog, "theTree"), 0));

		add(openDialog);
	}

	public void save() {
		if (projectURL == null) {
			saveAs();
			return;
		}
		
		doSave();
	}

	public void saveAs() {
		initializeContextFromApplet();
		if (saveDialog == null) {
			try {
				saveDialog = parse("/gov/velvetro/controls/applications/thinlet/ReportsEditor/saveDialog.xml");
			}
			catch (Exception exc) {
				exc.printStackTrace();
				return;
			}
		}
		if (!fillOpenDialog(find(saveDialog, "theTree"), openUrl)) return;

		sortFileNames(getItem(find(saveDialog, "theTree"), 0));
		// Clears the target, so doSaveAs and createDir use the first tree item until feedFName
		// records a selection.
		node = null;
		add(saveDialog);
	}
	public void doSaveAs() {
		remove(saveDialog);
		String theName = getString(find(saveDialog, "fname"), "text");
		// An empty name silently cancels; the dialog has already been removed.
		if (theName.length() == 0) return;
		if (node == null) {
			node = getItem(find(saveDialog, "theTree"), 0);
		}
		// If the typed name equals the selected entry, that entry's URL is kept. Under a disabled
		// entry the name is appended to its URL. Otherwise the name replaces the part after the
		// last '/': "dir/a.xml" with "b.xml" gives "dir/b.xml".
		if (theName.equals(getString(node, "text"))) {
			projectURL = getString(node, "name");
		}
		else if (!getBoolean(node, "enabled")) {
			projectURL = getString(node, "name") + theName;
		}
		else {
			String anotherName = getString(node, "name");
			int i = anotherName.lastIndexOf('/');
			projectURL = getString(node, "name").substring(0, i + 1) + theName;
		}
		
		if (projectURL != null) {
			doSave();
		}
	}
	public void closeSaveAsDialog () {
		remove(saveDialog);
	}
	public void feedFName() {
		// The selected entry becomes the save target, and its text fills the name field.
		node = getSelectedItem(find(saveDialog, "theTree"));
		setString(find(saveDialog, "fname"), "text", getString(node, "text"));
		enableSave();
	}
	/**
	 * Adds a node to the local tree only. Its URL is built as in doSaveAs, and the node goes under
	 * a disabled target or beside an enabled one. Nothing happens if the typed name equals the
	 * target's text.
	 */
	public void createDir() {
		if (node == null) {
			node = getItem(find(saveDialog, "theTree"), 0);
		}
		String theName = getString(find(saveDialog, "fname"), "text");
		if (theName.equals(getString(node, "text"))) return;
		Object newNode = create("node");
		setString(newNode, "text", theName);
		if (!getBoolean(node, "enabled")) {
			setString(newNode, "name", getString(node, "name") + theName);
			add(node, newNode);
		}
		else {
			String anotherName = getString(node, "name");
			int i = anotherName.lastIndexOf('/');
			setString(newNode, "name", getString(node, "name").substring(0, i + 1) + theName);
			add(getParent(node), newNode);
		}
	}

	public void moveUp() {
		initializeContextFromApplet();
		int idx = getSelectedIndex(find("theTable"));
		// The check idx <= 0 covers both no selection (-1) and the first row. Example: the row at
		// 3 is removed and inserted at 2.
		if (idx <= 0) return;
		theRow = getSelectedItem(find("theTable"));
		remove(theRow);
		add(find("theTable"), theRow, idx-1);
	}
	public void moveDown() {
		initializeContextFromApplet();
		int idx = getSelectedIndex(find("theTable"));
		// No selection or the last row leaves the table unchanged. Otherwise the row at idx moves
		// to idx+1.
		if (idx == -1 || idx == getCount(find("theTable"))-1) return;
		theRow = getSelectedItem(find("theTable"));
		remove(theRow);
		add(find("theTable"), theRow, idx+1);
	}
	public void delete() {
		Object row = getSelectedItem(find("theTable"));
		if (row != null) remove(row);
		// theRow is cleared even when nothing was selected.
		theRow = null;
	}

	public void showTitle() {
		setString(find("main"), "text", "Reports Editor" + (projectURL == null ? "" : ", project " + projectURL));
	}

	public void showLoadReportURL() {
		initializeContextFromApplet();
		if (loadReportURLDialog == null) {
			try {
				loadReportURLDialog = parse("/gov/velvetro/controls/applications/thinlet/ReportsEditor/loadReportURLDialog.xml");
			}
			catch (Exception exc) {
				return;
			}
		}
		setString(find(loadReportURLDialog, "theUrl"), "text", openUrl);
		add(loadReportURLDialog);
	}
	public void showSaveReportURL() {
		initializeContextFromApplet();
		if (saveReportURLDialog == null) {
			try {
				saveReportURLDialog = parse("/gov/velvetro/controls/applications/thinlet/ReportsEditor/saveReportURLDialog.xml");
			}
			catch (Exception exc) {
				return;
			}
		}
		setString(find(saveReportURLDialog, "theUrl"), "text", saveUrl);
		add(saveReportURLDialog);
	}
	public void showLoginContextURL() {
		initializeContextFromApplet();
		if (loginContextURLDialog == null) {
			try {
				loginContextURLDialog = parse("/gov/velvetro/controls/applications/thinlet/ReportsEditor/loginContextURLDialog.xml");
			}
			catch (Exception exc) {
				return;
			}
		}
		setString(find(loginContextURLDialog, "theUrl"), "text", context);
		add(loginContextURLDialog);
	}

	public void okLoadReportURL() {
		remove(loadReportURLDialog);
		openUrl = getString(find(loadReportURLDialog, "theUrl"), "text");
		// A new listing URL detaches the current report, so the next save goes through Save As.
		projectURL = null;
		showTitle();
	}
	public void okSaveReportURL() {
		remove(saveReportURLDialog);
		saveUrl = getString(find(saveReportURLDialog, "theUrl"), "text");
		projectURL = null;
		showTitle();
	}
	public void okLoginContextURL() {
		// A new context drops the login: controls are disabled before the login dialog, with its
		// address check, is shown again.
		loggedIn = false;
		disableControls();
		context = getString(find(loginContextURLDialog, "theUrl"), "text");
		remove(loginContextURLDialog);
		showLoginDialog();
	}
	public void closeLoadReportURLDialog() {
		remove(loadReportURLDialog);
	}
	public void closeSaveReportURLDialog() {
		remove(saveReportURLDialog);
	}
	public void closeLoginContextURLDialog() {
		remove(loginContextURLDialog);
	}

	protected Object	errorDialog = null;

	public boolean checkExpression(String expr) {
		// A null result from checkExpressionS means the expression is valid; any other text is
		// shown in the error dialog.
		String error = checkExpressionS(expr);
		if (error == null) return true;
		showError(error);
		return false;
	}

	public String checkExpressionS(String expr) {
		// Null, blank, "NaN" and text starting with '#' are accepted without parsing.
		if (expr == null) return null;
		if ((expr.trim()).length() == 0) return null;
		if ("NaN".equalsIgnoreCase(expr.trim())) return null;
		if ((expr.trim()).startsWith("#")) return null;
		Expression ex = new Expression();
		try {
			ex.parse(expr);
			Object[] vars = ex.getVars();
			StringBuffer sb = new StringBuffer();
			// When "validate" is selected, each variable is also looked up in the structure tree,
			// which loads that tree on first use.
			boolean validateFlag = getBoolean(find("validate"), "selected");
			for (int i = 0; i < vars.length; i++) {
				String var = (String)vars[i];
				if ("PI".equals(var) || "E".equals(var)) continue;
// must be variable of kind devName?caseName:set
				StringTokenizer st = new StringTokenizer(var, "?");
				if (st.countTokens() != 2) {
					sb.append("Error in ").append(var).append('\n');
					continue;
				}
				String devName = st.nextToken();
				String caseName = st.nextToken("?:");

				if (st.hasMoreTokens()) {
					String set = st.nextToken();

					if (st.hasMoreTokens()) 
						sb.append("Some tokens after set '").append(var).append("'\n");
					else {
						// The set must be "*", "last" in any case, or an integer. Each problem
						// adds one line to sb.
						if (!("*".equals(set) || "last".equalsIgnoreCase(set))) {
							try {
								Integer.parseInt(set);
							}
							catch (Exception eee) {
								sb.append("Set should be '*', 'last' or digit for '").append(var).append('\n');
								continue;
							}
						}
						if (validateFlag) validate(var, devName,	caseName, set, sb);
					}
				}
				else {
					sb.append("Empty set part for ").append(var).append('\n');
				}
				
			} // for
			 
			if (sb.length() == 0) return null;
			return sb.toString();
		}
		catch (Exception exc) {
		}
		// Any exception, including one from parsing or validate, gives this one message instead of
		// the per-variable list.
		return "syntax error in expression";
	}

	protected void validate(String var, String devName,	String caseName, String set, StringBuffer sb) {
		// A '|' in the case name is turned into ':' before matching. A name that is not numeric
		// gives ca 0, which matches by case name only.
		caseName = caseName.replace('|', ':');
		int ca  = 0;
		try {
			ca = Integer.parseInt(caseName);
		}
		catch (Exception eee) {
			ca = 0;
		}
		// Loads the structure tree without showing the dialog.
		openSdaStructureDialog(false);
		Object caseNode = null;
		Object[] shots = getItems(find(sdaStructureDialog, "sdaTree"));
		// Scans the first three top-level nodes and flips the sign of ca after each. For case 5,
		// nodes 0 and 2 match alias "5" and node 1 matches "-5". A case-insensitive "case name"
		// match is accepted in each pass.
		for (int i = 0; i < 3 && caseNode == null; i++) {
			Object[] cases = getItems(shots[i]);
			String caStr = Integer.toString(ca);
			for (int j = 0; j < cases.length && caseNode == null; j++) {
				if ((ca != 0 && caStr.equals(getProperty(cases[j], "alias"))) ||
						caseName.equalsIgnoreCase((String)getProperty(cases[j], "case name")) )
					caseNode = cases[j];
			}
			ca = -ca;
		}
		if (caseNode == null) {
			sb.append("case '").append(caseName).append("' not found for '").append(var).append("'");
			return;
		}
		Object[] devices = getItems(caseNode);
		// The device part is cut at the first '[', ']' or '>', so "DEV[2]" is matched as "DEV".
		StringTokenizer st = new StringTokenizer(devName, "[]>");
		devName = st.nextToken();
		for (int i = 0; i < devices.length; i++) {
			if (devName.equalsIgnoreCase(getString(devices[i], "name"))) return;
		}
		sb.append("device '").append(devName).append("' not found in case '").append(caseName).append("' for '").append(var).append("'");
	}

	public void closeErrorDialog() {
		remove(errorDialog);
	}
	public void showError(String err) {
		initializeContextFromApplet();
		if (errorDialog == null) {
			try {
				errorDialog = parse("/gov/velvetro/controls/applications/thinlet/ReportsEditor/ErrorDialog.xml");
			}
			catch (Exception exc) {
				exc.printStackTrace();
				return;
			}
		}

		// The text of this dialog is replaced on each call; earlier errors are not kept.
		setString(find(errorDialog, "errors description"), "text", err);

		add(errorDialog);
	}



	// structure
	protected boolean structureInitialized = false;

	/**
	 * Three structure documents, parsed in this order into the same tree.
	 */
	protected String structColliderURL = "http://sda.example/SDAMisc/ColliderShot.jsp";
	protected String structPbarURL = "http://sda.example/SDAMisc/PbarTransferShot.jsp";
	protected String structRecyclerURL = "http://sda.example/SDAMisc/RecyclerShot.jsp";


	protected Object	sdaStructureDialog = null;

	public void openSdaStructureDialog() {
		openSdaStructureDialog(true);
	}
	public void openSdaStructureDialog(boolean open) {

		initializeContextFromApplet();
		if (sdaStructureDialog == null) {
			try {
				sdaStructureDialog = parse("/gov/velvetro/controls/applications/thinlet/ReportsEditor/sdaStructureDialog.xml");
			}
			catch (Exception exc) {
				exc.printStackTrace();
				return;
			}
		}

		if (!structureInitialized) {
			Object tree = find(sdaStructureDialog, "sdaTree");
			if (tree == null) return;
			removeAll(tree);
			parsingTree = tree;
			try {
				parseFlag = 3;
				InputStream is = new URL(structColliderURL).openStream();
				// node is reset before each document so its top element attaches at the root of
				// the tree, not inside the previous document.
				node = null;
				parseXML(is);
				is.close();
				is = new URL(structPbarURL).openStream();
				node = null;
				parseXML(is);
				is.close();
				is = new URL(structRecyclerURL).openStream();
				node = null;
				parseXML(is);
				is.close();
			}
			catch (Exception exc) {
				exc.printStackTrace();
				return;
			}
			finally {
				parsingTree = null;
				parseFlag = 0;
			}
			structureInitialized = true;
			sortDevices(null);
		}

		if (open) add(sdaStructureDialog);
	}
	/**
	 * Children are sorted by name only under a node whose name is "case", which is where device
	 * nodes sit. Disabled children are ordered with sortFileNames and collapsed.
	 */
	public void sortDevices(Object root) {
		if (root == null) root = find(sdaStructureDialog, "sdaTree");
		Object[] rows = getItems(root);
		if ("case".equals(getString(root, "name"))) {
			Arrays.sort(rows, new Comparator() {
				public int compare(Object o1, Object o2) {
					String s1 = getString(o1, "name");
					String s2 = getString(o2, "name");
					return s1.compareTo(s2);
				}
				public boolean equals(Object that) {
					return false;
				}
			});
		}
		for (int i = 0; i < rows.length; i++) {
			remove(rows[i]);
			add(root, rows[i], i);
			if (!getBoolean(rows[i], "enabled")) {
				sortFileNames(rows[i]);
				setBoolean(rows[i], "expanded", false);
			}

		}
	}
	public void closeSdaStructureDialog() {
		remove(sdaStructureDialog);
	}


	public void startElementStructure(String name, Hashtable attributelist) {
		// Only device, case and shot elements create nodes. The node text is "name - desc".
		if (!"device".equals(name) && 
				!"case".equals(name) && 
				!"shot".equals(name)) {
			return;
		}
		Object curNode = create("node");
		setString(curNode, "text", (String)attributelist.get("name") + " - " + (String)attributelist.get("desc"));
		if ("case".equals(name)) {
			// The alias is the text of desc after its first 11 characters. validate compares it
			// with the numeric case.
			putProperty(curNode, "alias", ((String)attributelist.get("desc")).substring(11));
			putProperty(curNode, "case name", (String)attributelist.get("name"));
		}
		// Devices store their own name, which validate and insertVariable read. Cases and shots
		// store their element kind, which sortDevices tests for "case".
		if ("device".equals(name)) 
			setString(curNode, "name", (String)attributelist.get("name"));
		else
			setString(curNode, "name", name);

		if (node != null)
			add(node, curNode);
		else
			add(parsingTree, curNode);
		node = curNode;
	}

	public void enableInsert() {
		// Insert is enabled only when the selected node's name has ':' as its second character.
		setBoolean(find(sdaStructureDialog, "insert"), "enabled", getString(getSelectedItem(find(sdaStructureDialog, "sdaTree")), "name").charAt(1) == ':');
	}
	public void insertVariable() {
		Object cur = getSelectedItem(find(sdaStructureDialog, "sdaTree"));
		StringBuffer var = new StringBuffer(getString(find("expression"), "text"));
		// Appends "device?case:*" in quotes to the expression, for example "X?C:*", taking the
		// case name from the parent node. checkExpressionS accepts it with set "*".
		var.append('\"').append(getString(cur, "name")).append('?');
		cur = getParent(cur);
		var.append(getProperty(cur, "case name")).append(":*\"");
		setString(find("expression"), "text", var.toString());
	}

}
