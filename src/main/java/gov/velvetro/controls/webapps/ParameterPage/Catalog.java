package gov.velvetro.controls.webapps.ParameterPage;

import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/** The Catalog servlet returns a catalog of ACNET parameter pages.  It
reads the names of parameter pages from the param_page_header table in
the ADBS database and groups them into "folders", where, for example,
all pages starting with the letter A form an "A" folder, etc.  The
parameter pages in each folder are contained in that folder.  This
collection of folders is written out as XML. */

public class Catalog extends HttpServlet implements DbServer.Constants {

    /** This servlet only knows how to spit out XML. */
    private XMLOutputter xmlout;

    /** Used to sort the output of parameter page names in ascending order.
	*/
    private transient Comparator sorter = new Comparator() {
	// Every name in one list shares its upper-cased first letter, so only the rest is compared, as
	// an int: "A09" gives 9 and "A10" gives 10, so the result is -1.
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
	    // When either name has no number after its first character, parseInt throws and the two
	    // names count as equal.
	    return 0;
	}
	public boolean equals(Object arg) {return false;}
    };

    /**
     * One outputter is made here and used by every request. Text normalizing collapses whitespace
     * runs in text content.
     */
    public void init(ServletConfig config) throws ServletException {
	super.init(config);
	xmlout = new XMLOutputter();
	xmlout.setTextNormalize(true);
    }

    public void destroy() {
	xmlout = null;
    }

    /** Writes the catalog of parameter pages as XML. */
    protected void processRequest(HttpServletRequest request,
				  HttpServletResponse response)
	throws ServletException, IOException {
	response.setContentType("text/xml");

	// A TreeMap keeps the letter folders sorted as they are inserted.
	// The page names inside each folder are sorted again below, since
	// names like "A9" and "A10" don't sort numerically as Strings.
	TreeMap ppLists = new TreeMap();
	ResultSet rset = null;
	try {
	    DbServer dbs = DbServer.getDbServer("adbs");

	    String q = "SELECT * FROM smeding.param_page_header ORDER "
		+ "BY index_page";
	    rset = dbs.executeQuery(q);
	    // The rows arrive ordered by index_page. A new list is put into the map the first time
	    // an upper-cased first letter is seen.
	    char curLetter = ' ';
	    while (rset.next()) {
		String pagename = rset.getString("index_page");
		if (curLetter != Character.toUpperCase(pagename.charAt(0))) {
		    // New "letter" folder
		    curLetter = Character.toUpperCase(pagename.charAt(0));
		    if (!ppLists.containsKey(new Character(curLetter)))
			ppLists.put(new Character(curLetter), new ArrayList());
		}
		((ArrayList)ppLists.get(new Character(curLetter))).add(pagename);
	    }
	}
	catch (SQLException sqle) {
	    printExc("generatePPLists: \n", sqle);
	    // Wrapping the exception lets the container report the failure instead of sending a
	    // partial catalog.
	    throw new ServletException(sqle);
	}
	finally {
	    try {
		if (rset != null) rset.close();
	    }
	    catch (SQLException sqle) {
		printExc("generatePPLists, finally block:\n", sqle);
		sqle.printStackTrace();
	    }
	}

	Element pagelist = new Element("pages");
	// The TreeMap hands back its Character keys in ascending char order.
	for (Iterator i = ppLists.keySet().iterator(); i.hasNext(); ) {
	    Character lets = (Character)i.next();
	    // Each letter, and below each trimmed upper-cased page name, becomes an element name. JDOM
	    // rejects names that are not legal XML names, such as one starting with a digit.
	    Element parent = new Element(lets.toString().toUpperCase());
	    pagelist.addContent(parent);
	    ArrayList pages = (ArrayList)ppLists.get(lets);
	    Collections.sort(pages, sorter);
	    for (int k = 0; k < pages.size(); ++k) {
		parent.addContent(new Element(pages.get(k).toString().trim().
					      toUpperCase()));
	    }
	}

	OutputStream ostr = response.getOutputStream();
	xmlout.output(pagelist, ostr);
	// Closing the stream ends the response body.
	ostr.close();
    }

    /** Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     */    
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        processRequest(request, response);
    }
    
    /** Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     */  
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        processRequest(request, response);
    }
    
    /** Returns a short description of the servlet.
     */
    public String getServletInfo() {
        return "Returns xml catalog of ACNET parameter pages";
    }

    /** Prints the details of an SQLException to standard output. */
    static void printExc(String msg, SQLException sqle) {
	StringBuffer sb = new StringBuffer(msg);
	if (!msg.endsWith("\n")) sb.append('\n');
	sb.append("SQLException: ").append(sqle.getMessage()).append('\n');
	sb.append("SQLState:     ").append(sqle.getSQLState()).append('\n');
	sb.append("VendorError:  ").append(sqle.getErrorCode()).append('\n');
	System.out.println(sb.toString());
    }
}
