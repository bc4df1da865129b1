package gov.velvetro.controls.webapps.ParameterPage;

import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/** This servlet contains handlers for XHTML and XML doGet methods, as
well the handlers for the doPost method. */
public class OldPPCatalogServlet extends HttpServlet implements DbServer.Constants {

    /** Script URLs read from the ppCatalog resource bundle. */
    protected String crjURL, xparseURL, xmlURL;

    /**
     * The field initializers run before this body, so the user and password start as their
     * initializer values and the URLs start as null. A missing key stops the reads, which leaves
     * that field and every later one at its starting value.
     */
    public OldPPCatalogServlet() {
	try {
	    ResourceBundle rb = ResourceBundle.getBundle("ppCatalog");
	    ADBSUser = rb.getString("ADBSUser");
	    ADBSPass = rb.getString("ADBSPass");
	    crjURL = rb.getString("controlRJURL");
	    xparseURL = rb.getString("xparseURL");
	    xmlURL = rb.getString("xmldom_xparseURL");
	    pln("debug ADBSUser=" + ADBSUser);
	}
	catch (MissingResourceException x) {
	    // keep the defaults for whatever was not found
	}
    }
    
    /** Performs the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {
        doGet(request, response);
    }

    /** Processes requests for both HTTP <code>GET</code> and <code>POST</code>
     * methods.
     * @param request servlet request
     * @param response servlet response
     */
    public void doGet(HttpServletRequest request,
		      HttpServletResponse response)
	throws IOException, ServletException {
	
	// Without the "xml" parameter the page is returned as XHTML,
	// with it as XML.  Without the "page" parameter the catalog of
	// all pages is returned, otherwise the named page.

	if (request.getParameter("xml") == null) {
	    Writer out = response.getWriter();
	    response.setContentType("text/html");
	    
	    out.write("<!doctype html public \"-//w3c//dtd html 4.0 transitional//en\">");
	    out.write("<html>");
	    out.write("<head>");
	    out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=windows-1251\">");
	    out.write("<meta name=\"Author\" content=\"Jordan Sample\">");
	    out.write("<meta name=\"GENERATOR\" content=\"Mozilla/4.75 [en] (Windows NT 5.0; U) [Netscape]\">");
	    out.write("<title>param page</title>");
	    out.write("</head>");

	    out.write("<body ONLOAD=\"handle_onload()\">");
	    if (request.getParameter("page") == null)
		generateFirstPage(out, "frames.jsp");
	    else
		generatePage(out, request.getParameter("page").trim());
	    out.write("</body></html>");
	}
	else {
	    PrintWriter out = response.getWriter();
	    response.setContentType("text/xml");
	    Document xdoc;
	    try {
		// A "page" parameter selects one page's tree, otherwise the whole catalog is built.
		xdoc = request.getParameter("page") == null ?
		generateFirstPageXML() :
		generatePageXML(request.getParameter("page").trim());
	    }
	    catch (SQLException sqle) {
		Element errNode = new Element("error");
		errNode.addContent(sqle.toString());
		xdoc = new Document(errNode);
	    }
	    if (xdoc == null) {
		Element errNode = new Element("error");
		errNode.addContent("database authorization on server side, please contact administrator");
		xdoc = new Document(errNode);
	    }
	    XMLOutputter xmlout = new XMLOutputter();
	    xmlout.setIndent(true);
	    xmlout.setIndentSize(4);
	    xmlout.setNewlines(true);
	    xmlout.output(xdoc, out);
	}
    }

    public static void pln(String s) {System.out.println(s);}

    /** Builds the tree of a parameter page, which can then be written
	either as XML (generatePageXML) or as XHTML (generatePage).
	*/
    protected static class Helper {
	/**
	 * Starting at -1 makes the first subpage row always count as a new subpage.
	 */
	int curCSBPageID = -1;
	Object txt[] = new Object[8]; // label text columns, split into blocks by init()
	Element node0 = null, // name of parameter page (from param_page_header)
	    node1 = null, // first level of hierarchy (if any)
	    node2 = null, // second level of hierarcy
	    node3 = null;	// third level
	int ndim1 = -1, // number of house entries
	    ndim2 = -1, // number of level 2 nodes per level 1 node
	    ndim3 = -1;
	int index0 = -1, index1 = -1, index2 = -1; // counters while fetching
	int oldIndex0 = -1, oldIndex1 = -1, oldIndex2 = -1; // previous values
	// of each index
	String hstext = null;
	String[] hsArr = null;

	/**
	 * Each label column must hold at least 68 characters and ndim2 must be positive. With ndim2 =
	 * 4 the blocks are 17 characters long. With ndim2 = 3 they are 22 long, and characters 66 and
	 * 67 are dropped.
	 */
	void init() {
	    // Split each 68-character label column into ndim2 equal blocks.
	    for (int i = 0; i < txt.length; ++i) {
		String[] tmp = new String[ndim2];
		int blkSize = 68 / ndim2;
		for (int j = 0; j < ndim2; ++j)
		    tmp[j] = ((String)txt[i]).substring(j * blkSize, (j + 1) * blkSize);
		txt[i] = tmp;
	    }
	    // prepare lables for the house listbox
	    if (hstext != null) {
		hsArr = new String[ndim1];
		// House labels are two characters each, so an hstext of "ABCD" with ndim1 = 2 gives "AB"
		// and "CD". hstext needs at least 2*ndim1 characters.
		for (int j = 0; j < ndim1; ++j)
		    hsArr[j] = hstext.substring(j * 2, (j + 1) * 2);
	    }
	    else {
		// no house text: number the entries from 1
		hsArr = new String[ndim1];
		for (int i = 1; i <= ndim1; ++i)
		    hsArr[i-1] = Integer.toString(i);
	    }
	}

	/**
	 * Only a row whose csbpag_id differs from the previous row's is handled. The rows come sorted
	 * by csbpag, so each new position extends the tree in order.
	 */
	void insertNewNode(ResultSet rset) throws SQLException {

	    /***
	     * upon entry, the ResultSet contains the following fields per
	     * record: csbpag_id, csbpag
	     */
	    if (curCSBPageID != rset.getInt(1)) {
		curCSBPageID = rset.getInt(1);
		// compute counter indeces
		int ptr = rset.getInt(2) - 1;
		index0 = ptr % ndim1;
		// -1 marks a level that is collapsed because its dimension and the ones above it are 1.
		index1 = (ndim3 == 1 && ndim2 == 1) ? -1 : ptr / ndim1 % ndim2;
		index2 = ndim3 == 1 ? -1 : ptr / (ndim1 * ndim2);
		
		// With ndim3 = 1 no level1 nodes are made, and level2 nodes hang directly under the page
		// node.
		if (ndim3 == 1)
		    node1 = node0;
		else if (oldIndex2 != index2) {
		    oldIndex2 = index2;
		    // Resetting the lower indexes forces the first child under a new parent to be created,
		    // even when its index equals the last one used under the previous parent.
		    oldIndex0 = oldIndex1 = -1;
		    node1 = new Element("level1");
		    node1.addContent("L1 "+index2);
		    node0.addContent(node1);
		}
		if (ndim3 == 1 && ndim2 == 1)
		    node2 = node1;
		else if (oldIndex1 != index1) {
		    oldIndex1 = index1;
		    oldIndex0 = -1;
		    // With one third-level block, label column 0 supplies the level2 text. Otherwise
		    // column index2 does, so index2 must stay below 8.
		    if (ndim3 == 1 && txt[0] != null && ((String[])txt[0]).length > index1) {
			node2 = new Element("level2");
			node2.addContent(((String[])txt[0])[index1]);
		    }
		    else if (ndim3 != 1) {
			node2 = new Element("level2");
			node2.addContent(((String[])txt[index2])[index1]);
		    }			
		    else { // ndim3 == 1 without label text
			node2 = new Element("level2");
			node2.addContent("L2 "+index1);
		    }
		    // recWrite joins these two attributes into the radio button value.
		    node2.setAttribute("index1",Integer.toString(index1));
		    if (index2 != -1)
			node2.setAttribute("index2",Integer.toString(index2));
		    else node2.setAttribute("index2","minusOne");
		    node1.addContent(node2);
		}
		// In the collapsed case node2 is an existing node, so any missing index attribute is
		// filled in here.
		if (node2.getAttributeValue("index2") == null)
		    node2.setAttribute("index2","minusOne");
		if (node2.getAttributeValue("index1") == null)
		    node2.setAttribute("index1","minusOne");

		if (oldIndex0 != index0) {
		    oldIndex0 = index0;
		    node3 = new Element("level3");
		    // index0 comes from ptr % ndim1, so it always lies inside hsArr.
		    node3.addContent(hsArr[index0]);
		    node3.setAttribute("index0", Integer.toString(index0));
		    node2.addContent(node3);
		}
	    }
	}
    }

    protected Document generatePageXML(String pageName) throws SQLException {
	Helper realHelp = generatePageHelper(pageName);
	return new Document(realHelp.node0);
    }

    /**
     * When no header row matches, init is never run. The dimensions stay -1, and node0 holds only
     * the page name.
     */
    protected Helper generatePageHelper(String pageName) throws SQLException {

	// operates with ADBSUser/ADBSPass

	// SQL commands
	StringBuffer pageBuf = new StringBuffer("SELECT ");
	// The getString/getInt column numbers used below depend on this column order: 1-8 label text,
	// 9-11 dimensions, 12 use_hstext, 13 hstext, 14 nrows.
	pageBuf.append("dim2_3_txt0,  dim2_3_txt1, dim2_3_txt2, dim2_3_txt3, dim2_3_txt4, dim2_3_txt5, dim2_3_txt6, dim2_3_txt7, ");
	pageBuf.append("ndim1, ndim2, ndim3, use_hstext, hstext, nrows ");
	pageBuf.append("FROM smeding.param_page_header WHERE index_page = ").append(DbServer.PQLQuote(pageName));
	StringBuffer spBuf = new StringBuffer("SELECT DISTINCT csbpag_id, csbpag ");
	spBuf.append("FROM smeding.param_page_subpage WHERE index_page = ").append(DbServer.PQLQuote(pageName)).append(" ORDER BY csbpag");

	Connection conn = null;
	Statement stmt = null;
	ResultSet rset = null;

	// execute the queries
	long loopTime = System.currentTimeMillis();

	Element ppNode = new Element("level0");

	ppNode.addContent(pageName);
	Helper realHelp = new Helper(); // helper for interior node creation
	try {
	    long timeStart = System.currentTimeMillis();
	    DbServer dbs = DbServer.getDbServer("adbs");
	    conn = dbs.getConnection(ADBSUser, ADBSPass);
	    
	    stmt = conn.createStatement();
	    pln("getConnection & createStatement - " + (System.currentTimeMillis() - timeStart));
	    
	    loopTime = System.currentTimeMillis();
	    
	    // Read in header data for this page
	    rset = stmt.executeQuery(pageBuf.toString());
	    if (rset.next()) {
		ppNode.setAttribute("nrows", rset.getString(14));
		ppNode.setAttribute("page_name", pageName);
		for (int j = 0; j < realHelp.txt.length; ++j)
		    realHelp.txt[j] = rset.getString(j + 1);
		realHelp.ndim1 = rset.getInt(9);
		realHelp.ndim2 = rset.getInt(10);
		realHelp.ndim3 = rset.getInt(11);
		if (rset.getInt(12) != 0)	// use the house letters
		    realHelp.hstext = rset.getString(13);
		realHelp.init();
	    }
	    realHelp.node0 = ppNode;
	    rset.close();
	    
	    // Read in the subpages and build the tree
	    rset = stmt.executeQuery(spBuf.toString());
	    while (rset.next())
		realHelp.insertNewNode(rset);
	}
        catch (SQLException sqle) {
	    printExc("generatePageXML: \n", sqle);
	    throw sqle;
        }
	finally {
	    try {
		if (rset != null) rset.close();
		if (stmt != null) stmt.close();
		if (conn != null) conn.close();
	    }
	    catch (SQLException sqle) {
		printExc("generatePageXML, finally block:\n", sqle);
		sqle.printStackTrace();
	    }
	}
	// The tree is built entirely in memory, so it stays usable after the connection is closed.
	return realHelp;
    }

    /* This method doesn't handle paramaterless GET.
       */
    public void generatePage(Writer out, String pageName)
	throws IOException, ServletException {

	try {
	    // operates with ADBSUser/ADBSPass

	    Helper realHelp = generatePageHelper(pageName);
	    Element ppNode = realHelp.node0;

	    out.write("<form  name='main' onSubmit='cancelSubmit()'>\n");
	    out.write("<input type=button name='Start' value='Start' onClick='" + "doStartStop()' />");
	    out.write("&nbsp <input type=button name='pages_catalog' value='Pages Catalog' onClick=\"parent.location='/pp'\">");
	    out.write("<hr>\n");
	    out.write("<input type=button name='Event' value='Event' onClick='eventMenu()'   />\n");
	    out.write("<input type=hidden name='page'  value='" + htmlEscape(pageName) + "'/>\n");
	    out.write("<input type=hidden name='nrows' value='" + ppNode.getAttributeValue("nrows") + "'/>\n");
	    out.write("<select name='Source' size='1'>\n");
	    out.write("<option value='Accelerator'>Accelerator</option>\n");
	    out.write("<option value='Mirror'>Mirror</option>\n");
	    out.write("</select><br><hr>\n");
	    
	    out.write("\n<table border=0>\n");
	    // Reset so that the first level2 radio button written for this page is the checked one.
	    firstDev = true;
	    out.write("<select name='house' size='1' onChange='restartIfNeeded()'>");
	    // The option value is the house index index0, and its label is the matching hsArr entry.
	    for (int i=0; i<realHelp.ndim1; i++) {
		out.write("<option value='");
		out.write(Integer.toString(i));
		out.write("'>");
		out.write(realHelp.hsArr[i]);
		out.write("</option>\n");
	    }
	    out.write("</select><br>");

	    // the recursion does all of the work

	    recWrite(out, ppNode); // ppNode is a jdom "Element"

	    out.write("\n</table>\n");

	    // columns
	    out.write("<hr><h4>Columns</h4><ol>\n");
	    // colValues and colNames are parallel, 17 entries each, so the checkboxes are named
	    // column_0 to column_16.
	    for (int i = 0; i < colNames.length; ++i) {
		out.write("<li><input type='checkbox' name='column_"+i+
			  "' onClick='createTable()'");
		if (colValues[i])
		    out.write(" checked='true'");
		out.write("/> " + colNames[i] + "</li>");
	    }
	    out.write("</ol>\n");

	    out.write("</form>");
	    out.write("<script LANGUAGE='JavaScript' src='" + crjURL + "'> </script>\n");
	    out.write("<script LANGUAGE='JavaScript' src='" + xparseURL + "'> </script>\n");
	    out.write("<script LANGUAGE='JavaScript' src='" + xmlURL + "'> </script>\n");
	}
	catch (SQLException sqle) {
	    printExc("generatePage: \n", sqle);
	    throw new ServletException(sqle);
	}
    }

    /** Escapes text for use inside an HTML attribute value. */
    static String htmlEscape(String s) {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < s.length(); ++i) {
	    char c = s.charAt(i);
	    switch (c) {
	    case '&': sb.append("&amp;"); break;
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '"': sb.append("&quot;"); break;
	    case '\'': sb.append("&#39;"); break;
	    default: sb.append(c);
	    }
	}
	return sb.toString();
    }

    /* Default checked state and names of the selectable columns. */
    public static boolean colValues[] = {
	true, true, false, false, false, false, false,
	false, true, true, true, true, false, false, false, false,
	false};
    public static String colNames[] = {
	"name", "comment", "di", "raw setting", "raw reading",
	"physical setting", "physical reading", "physical units",
	"setting", "reading", "units", "dig. status", "min", "max",
	"node", "nominal", "tolerance"};
    

    /* Splits a space-delimited string into an array of String.
       Returns null for null or blank input.
       */

    public static String[] split(String s) {
	if (s == null) return null;
	s = s.trim();
	if (s == null || s.length() == 0) return null;
	// StringTokenizer skips runs of spaces, so " a  b " gives {"a", "b"}.
	StringTokenizer xk = new StringTokenizer(s, " ");
	
	String ablock[] = new String[xk.countTokens()];
	for (int j = 0; j < ablock.length; ++j)
	    ablock[j] = xk.nextToken();
	return ablock;
    }

    /* recWrite does the recursive descent in the tree.
       this variable is set to true before routine invocation,
       set to false after the first node is written. */
    boolean firstDev = true;

    /**
     * An element without children writes nothing. Only the first child is checked to decide
     * whether this node is a heading with a nested table or a radio button.
     */
    void recWrite(Writer out, Element tn) throws IOException {
	if (tn.hasChildren()) {
	    Element childNode = (Element)tn.getChildren().get(0);
	    out.write("<tr><td valign='top'>\n");
	    if (childNode.hasChildren()) {
		// Only the page node built by generatePageHelper has no parent, so only the page name is
		// set in bold.
		if (tn.getParent() == null) out.write("<b><font size=+1>\n");
		out.write(tn.getText());
		if (tn.getParent() == null) out.write("</b></font>\n");
		out.write("</td></tr><tr><td>&nbsp;</td><td><table valign='top' border='0'>"); // indent in Table
		List childList = tn.getChildren();
		for (Iterator i = childList.iterator(); i.hasNext(); )
		    recWrite(out, (Element)i.next());
		out.write("</table></td></tr>");
	    }
	    else {
		// This gives values like "1_0", or "minusOne_2" when index2 is collapsed.
		String theValue = tn.getAttributeValue("index2") + "_" +
		    tn.getAttributeValue("index1");
		out.write("<input name='level2' type=radio value='");
		out.write(theValue);
		out.write("' ");
		// Only the first radio button written after firstDev is reset gets checked.
		if (firstDev) out.write("checked='true' ");
		firstDev = false;
		out.write("onClick='restartIfNeeded()' />");
		out.write(tn.getText());
		out.write("</td></tr>");
	    }
	}
    }

    /** returns a TreeMap keyed on upper-case first letters sorted
	ascending.  The values are ArrayLists of the names of the
	parameter pages starting with that letter. */

    public static TreeMap generatePPLists(String user, String password) throws SQLException {
	// The Character keys sort by char value, so the letter folders come out in ascending order.
	TreeMap lists = new TreeMap();

	Connection conn = null;
	Statement stmt = null;
	ResultSet rset = null;
	try {
	    DbServer dbs = DbServer.getDbServer("adbs");

	    conn = dbs.getConnection(user, password);
	    stmt = conn.createStatement();
	    String qry = 
		"SELECT * FROM smeding.param_page_header ORDER BY index_page";
	    rset = stmt.executeQuery(qry);
	    char curLetter = ' ';
	    while (rset.next()) {
		String pagename = rset.getString("index_page");
		// The rows arrive ordered by index_page. A new list is put the first time an upper-cased
		// first letter is seen.
		if (curLetter != Character.toUpperCase(pagename.charAt(0))) {
		    // New "letter" folder
		    curLetter = Character.toUpperCase(pagename.charAt(0));
		    if (!lists.containsKey(new Character(curLetter)))
			lists.put(new Character(curLetter), new ArrayList());
		}
		((ArrayList)lists.get(new Character(curLetter))).
		    add(pagename);
	    }
	}
	catch (SQLException sqle) {
	    printExc("generatePPLists: \n", sqle);
	    throw sqle;
	}
	finally {
	    try {
		if (rset != null) rset.close();
		if (stmt != null) stmt.close();
		if (conn != null) conn.close();
	    }
	    catch (SQLException sqle) {
		printExc("generatePPLists, finally block:\n", sqle);
		sqle.printStackTrace();
	    }
	}
	return lists;
    }

    /** Used to sort the parameter page names in ascending order. */ 

    protected transient Comparator sorter = new Comparator() {
	    // Every name in one list shares its first letter, so only the rest is compared, as an int:
	    // "A9" sorts before "A10". A name with no number after its first letter counts as equal to
	    // the other name.
	    public int compare(Object p1, Object p2) {
		String s1 = (String)p1;
		String s2 = (String)p2;
		try {
		    // These are names like A09 vs A10.  Therefore the string
		    // must be broken into 2 parts.  The numerical part is
		    // then compared as int rather than a String.
		    int n1 = Integer.parseInt(s1.substring(1).trim());
		    int n2 = Integer.parseInt(s2.substring(1).trim());
		    return n1 > n2 ? 1 : n1 == n2 ? 0 : -1;
		}
		catch (Exception x) {}
		return 0;
	    }
	    public boolean equals(Object arg) {return false;}
	};

    public void generateFirstPage(Writer out, String action) throws IOException, ServletException {
	TreeMap lists = null;
	try {
	    lists = generatePPLists(ADBSUser, ADBSPass);
	}
	catch (SQLException sqle) {
	    printExc("generateFirstPage: \n", sqle);
	    throw new ServletException(sqle);
	}
		
	out.write("<p align=center >");
	for (Iterator i = lists.keySet().iterator(); i.hasNext(); ) {
	    Character lets = (Character)i.next();
	    // Each index link points at the heading anchor of the same name written below.
	    out.write("<a href=#" + lets + ">" + lets + "</a>&nbsp;&nbsp;");
	}
	out.write("</p>");

	for (Iterator i = lists.keySet().iterator(); i.hasNext(); ) {
	    Character lets = (Character)i.next();
	    out.write("<h3 align=center><a NAME=" + lets + " >"+lets+"</a></h3><p>");
	    out.write("<p align=center >");
	    ArrayList pages = (ArrayList)lists.get(lets);
	    Collections.sort(pages, sorter);
	    for (int k = 0; k < pages.size(); ++k)
		out.write("<a href=" + action + "?page=" + pages.get(k) + ">" +
			  pages.get(k) + "</a>&nbsp;");
	    out.write("</p>");
	}
    }

    public Document generateFirstPageXML() throws IOException, ServletException {
	TreeMap lists = null;
	try {
	    lists = generatePPLists(ADBSUser, ADBSPass);
	}
	catch (SQLException sqle) {
	    printExc("generateFirstPage: \n", sqle);
	    throw new ServletException(sqle);
	}
	if (lists == null) return null;
	Element pagelist = new Element("pages");
	for (Iterator i = lists.keySet().iterator(); i.hasNext(); ) {
	    Character lets = (Character)i.next();
	    Element parent = new Element(lets.toString().toUpperCase());
	    pagelist.addContent(parent);
	    ArrayList pages = (ArrayList)lists.get(lets);
	    Collections.sort(pages, sorter);
	    for (int k = 0; k < pages.size(); ++k)
		parent.addContent(new Element(pages.get(k).toString().trim().toUpperCase()));
	}
	return new Document(pagelist);
    }

    protected String ADBSUser = "GUEST";
    protected String ADBSPass = "<ADBS_PASSWORD>";

    static void printExc(String msg, SQLException sqle) {
	StringBuffer sb = new StringBuffer(msg);
	if (!msg.endsWith("\n")) sb.append('\n');
	sb.append("SQLException: ").append(sqle.getMessage()).append('\n');
	sb.append("SQLState:     ").append(sqle.getSQLState()).append('\n');
	sb.append("VendorError:  ").append(sqle.getErrorCode()).append('\n');
	pln(sb.toString());
    }
}
