/*
 * Serves an XML description of a parameter page: the request's page parameter selects one header
 * row and a list of subpage rows from the database, and these become a JDOM tree of up to four
 * levels, level0 to level3. processRequest asks generatePageHelper for the tree. That method fills
 * a Helper from the header row, calls its init once to slice the label texts, then passes each
 * subpage row to insertNewNode in csbpag order. The Helper keeps the open element and the last
 * index seen at each level, so rows must arrive in that order for siblings to merge.
 */
package gov.velvetro.controls.webapps.ParameterPage;

import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class Page extends HttpServlet implements DbServer.Constants {

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        xmlout = new XMLOutputter();
        // Text normalization trims and collapses whitespace in element text, so padding inside the
        // fixed-width label slices is not output as stored.
        xmlout.setTextNormalize(true);
    }
	
    public void destroy() {
        ;
    }
	
    /*
     ** Print reply page.
     */
    protected void processRequest(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
	// The type is set before the stream is obtained, because XMLOutputFilter's wrapper uses this
	// exact "text/xml" value to decide whether to buffer the output and convert it to HTML.
	res.setContentType("text/xml");
	
	OutputStream sos = null;
	Helper helper = null;
	try {
	    String pageName = req.getParameter("page");
	    helper = generatePageHelper(pageName);
	} catch (SQLException e) {
	    // Database errors reach the container as ServletException, after generatePageHelper has
	    // already printed them.
	    throw new ServletException(e);
	}
	sos = res.getOutputStream();
	xmlout.output(helper.node0, sos);
	// Closing the stream ends the reply; under XMLOutputFilter this close is what triggers the
	// XSLT conversion of the buffered XML.
	sos.close();
        sos = null;
	return ;
    }
	

    // 'HttpServlet' functions
	
    protected void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
	processRequest(req, res);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
	processRequest(req, res);
    }

    public String getServletInfo() {
	return "return xml structure of parameter page ";
    }
	
    protected static class Helper {
	/**
	 * Holds the column 1 id of the last subpage row handled; a row whose id matches the one before
	 * it is ignored.
	 */
	int curCSBPageID = -1;
	Object txt[] = new Object[8];
	Element node0 = null, node1 = null, node2 = null, node3 = null;
	int ndim1 = -1, ndim2 = -1, ndim3 = -1;
	int index0 = -1, index1 = -1, index2 = -1;
	/**
	 * Holds the last index at which a group was opened on each level. These are reset to -1 when
	 * an outer group changes, so the inner level opens a fresh element even if its index repeats.
	 */
	int oldIndex0 = -1, oldIndex1 = -1, oldIndex2 = -1;
	String hstext = null;
	String hsArr[] = null;
		
	void init() {
	    int i;
	    // Each of the eight header texts is cut into ndim2 equal slices of 68/ndim2 characters and
	    // replaced by the resulting String[]. For ndim2 = 4 the step is 17, giving slices 0-17,
	    // 17-34, 34-51 and 51-68.
	    for (i=0; i<txt.length; i++) {
		String t[] = new String[ndim2];
		int step = 68/ndim2;
		for (int n=0; n<ndim2; n++) {
		    t[n] = ((String) txt[i]).substring(n*step, (n+1)*step);
		}
		txt[i] = t;
	    }
	    // Level3 labels come from hstext in two-character pieces, one per ndim1 position, or else
	    // are the numbers 1 to ndim1.
	    if (hstext != null) {
		hsArr = new String[ndim1];
		for (int n=0; n<ndim1; n++) {
		    hsArr[n] = hstext.substring(n*2, (n+1)*2);
		}
	    } else {
		hsArr = new String[ndim1];
		for (i=1; i<=ndim1; i++) {
		    hsArr[i-1] = Integer.toString(i);
		}
	    }
	}
		
	void insertNewNode(ResultSet rs) throws SQLException {
	    if (this.curCSBPageID != rs.getInt(1)) {
		this.curCSBPageID = rs.getInt(1);
		// The zero-based csbpag (column 2) is split into mixed-radix digits. With ndim1 = 4, ndim2
		// = 3, ndim3 = 2 and csbpag 18, n = 17 gives index0 = 1, index1 = 4 % 3 = 1 and index2 =
		// 17 / 12 = 1. index2 is -1 when ndim3 is 1, and index1 is -1 when ndim2 and ndim3 are
		// both 1.
		int n = rs.getInt(2) - 1;
		this.index0 = n % this.ndim1;
		this.index1 = (this.ndim3 == 1 && this.ndim2 == 1) ? -1 : ((n / this.ndim1) % this.ndim2);
		this.index2 = (this.ndim3 == 1) ? -1 : (n / (this.ndim1 * this.ndim2));

		// With ndim3 = 1 there is no level1 element, and the level0 root stands in for it.
		if (this.ndim3 == 1) {
		    this.node1 = this.node0;
		} else if (this.oldIndex2 != this.index2) {
		    this.oldIndex2 = this.index2;
		    this.oldIndex0 = this.oldIndex1 = -1;
		    this.node1 = new Element("level1");
		    this.node1.addContent("L1 " + this.index2);
		    this.node0.addContent(this.node1);
		}
	
		if (this.ndim3 == 1 && this.ndim2 == 1) {
		    this.node2 = this.node1;
		} else if (this.oldIndex1 != this.index1) {
		    this.oldIndex1 = this.index1;
		    this.oldIndex0 = -1;
		    // Level2 labels are the slices made by init. With one outer group they come from
		    // txt[0] when it has enough slices. Otherwise txt[index2] labels that outer group's
		    // children. The fallback is "L2 " plus the index.
		    if (this.ndim3 == 1 && txt[0] != null && ((String[]) txt[0]).length > this.index1) {
			this.node2 = new Element("level2");
			this.node2.addContent(((String[]) txt[0])[this.index1]);
		    } else if (this.ndim3 != 1) { 
			this.node2 = new Element("level2");
			this.node2.addContent(((String[]) txt[index2])[this.index1]);
		    } else {
			this.node2 = new Element("level2");
			this.node2.addContent("L2 " + this.index1);
		    }
		    this.node2.setAttribute("index1", Integer.toString(this.index1));
		    if (index2 != -1) {
			this.node2.setAttribute("index2", Integer.toString(this.index2));
		    } else {
			this.node2.setAttribute("index2","minusOne");
		    }
		    this.node1.addContent(this.node2);
		}

		// When level2 is collapsed, node2 is the level0 root, which never received these
		// attributes, so it gets both with the value minusOne.
		if (this.node2.getAttributeValue("index2") == null) {
		    this.node2.setAttribute("index2","minusOne");
		}
		if (this.node2.getAttributeValue("index1") == null) {
		    this.node2.setAttribute("index1","minusOne");
		}

		// A level3 element is opened for each new index0 inside the current level2 group and is
		// labelled from hsArr.
		if (this.oldIndex0 != this.index0) {
		    this.oldIndex0 = this.index0;
		    this.node3 = new Element("level3");
		    this.node3.addContent(this.hsArr[this.index0]);
		    this.node3.setAttribute("index0", Integer.toString(this.index0));
		    this.node2.addContent(this.node3);
		}
	    }
	}
    }
		
    protected Helper generatePageHelper(String page) throws SQLException {
	StringBuffer query = new StringBuffer("SELECT ");
	query.append("dim2_3_txt0,  dim2_3_txt1, dim2_3_txt2, dim2_3_txt3, dim2_3_txt4, dim2_3_txt5, dim2_3_txt6, dim2_3_txt7, ");
	query.append("ndim1, ndim2, ndim3, use_hstext, hstext, nrows ");
	query.append("FROM ");  
	query.append("smeding.param_page_header ");
	query.append("WHERE index_page = ");
	query.append(DbServer.PQLQuote(page));

	StringBuffer query1 = new StringBuffer("SELECT DISTINCT csbpag_id, csbpag ");
	query1.append("FROM " );
	query1.append("smeding.param_page_subpage ");
	query1.append("WHERE index_page = ").append(DbServer.PQLQuote(page));
	query1.append(" ");
	// Ordering by csbpag makes the derived indices advance group by group, which insertNewNode
	// relies on to reuse the open elements.
	query1.append("ORDER BY csbpag");
		
	ResultSet rs = null;

	System.currentTimeMillis();
		
	Element node0 = new Element("level0");
	node0.addContent(page);
		
	Helper helper = new Helper();
	try {
            System.currentTimeMillis();
	    rs = DbServer.getDbServer("adbs").executeQuery(query.toString());
	    // Only the first header row is read. Column 14 gives nrows, and columns 9 to 13 give the
	    // dimensions and hstext, which is kept only when use_hstext is nonzero. If no row matches,
	    // init is skipped and the dimensions stay -1.
	    if (rs.next()) {
		node0.setAttribute("nrows",rs.getString(14));
		node0.setAttribute("page_name",page);
		for (int ii=0; ii<helper.txt.length; ii++) {
		    helper.txt[ii] = rs.getString(ii+1);
		}
		helper.ndim1 = rs.getInt(9);
		helper.ndim2 = rs.getInt(10);
		helper.ndim3 = rs.getInt(11);
		if (rs.getInt(12) != 0) {
		    helper.hstext = rs.getString(13);
		}
		helper.init();
	    }
	    // The root is attached whether or not a header row was found, so the reply carries at
	    // least the page name.
	    helper.node0 = node0;
	    rs.close();

	    rs = DbServer.getDbServer("adbs").executeQuery(query1.toString());
	    while (rs.next()) {
		helper.insertNewNode(rs);
	    }
	} catch (SQLException e) {
	  // Errors are printed to standard output and rethrown; the finally block then closes
	  // whichever result set is current.
	  printExc("generatePageXML: \n", e);
	    throw e;
	} finally {
	    try {
		if (rs != null) rs.close();
	    } catch (SQLException e) {
	        printExc("generatePageXML, finally block:\n", e);
	      e.printStackTrace();
	    }
	}
	return helper;
    }
	
    /*
     ** Print SQLException info.
     */
    static void printExc(String msg, SQLException e) {
	StringBuffer errStr = new StringBuffer(msg);
	// A newline is added only when the message lacks one, so the SQLException, SQLState and vendor
	// code lines each start on a fresh line.
	if (! msg.endsWith("\n")) errStr.append('\n');
	errStr.append("SQLException: ").append(e.getMessage()).append('\n');
	errStr.append("SQLState:     ").append(e.getSQLState()).append('\n');
	errStr.append("VendorError:  ").append(e.getErrorCode()).append('\n');
	System.out.println(errStr.toString());
    }

    private XMLOutputter xmlout;
    private String ADBSUser, ADBSPass;
}
